package app.chat.dispatch;

/**
 * Holds the one dispatch state that back presses close first (BaseAdActivity.onBackPressed).
 * There is no dispatcher until one is installed in {@link #instance}.
 */
public final class Dispatcher {
    public static Dispatcher instance;

    public final State state = new State();

    public static final class State {
        public boolean active;

        /** Called after {@link #active} changed; nothing in the app draws this state. */
        public void refresh() {
        }
    }
}
