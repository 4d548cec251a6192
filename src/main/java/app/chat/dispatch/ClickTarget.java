package app.chat.dispatch;

/**
 * Entry point of the dispatch state for back presses.
 */
public final class ClickTarget {
    private ClickTarget() {
    }

    /** True once a dispatcher is installed. */
    public static boolean isAvailable() {
        return Dispatcher.instance != null;
    }
}
