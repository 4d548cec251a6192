package unnamed;

/**
 * Runs the deferred action once the ad has finished.
 */
public final class AdFinishedAction implements AdCallback {
    public final PendingAction action;
    public final int kind;

    public AdFinishedAction(PendingAction action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void invoke() {
        action.invoke();
    }
}
