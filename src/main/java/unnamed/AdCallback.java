package unnamed;

/**
 * Runs when an interstitial ad has finished.
 */
public interface AdCallback {
    void invoke();
}
