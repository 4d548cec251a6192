package unnamed;

/**
 * An action that runs later, e.g. once on the next resume.
 */
public interface PendingAction {
    void invoke();
}
