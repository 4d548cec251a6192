/*
 * Declares one operation, cancel, whose boolean result reports its outcome.
 */
package app.cancel;

public interface Cancellable {
  boolean cancel();
}
