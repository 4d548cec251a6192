/*
 * Holds the shared root context and the no-op tracer.
 */
package app.valnetra;

import common.Tracer;

public class ValneTraImpl {
  public static final CoroutineUtil rootContext = new CoroutineUtil("", Long.MIN_VALUE);
  public static final Tracer noopTracer = new Tracer(Long.MIN_VALUE);

  public ValneTraImpl(CoroutineUtil rootContext) {
    // The check compares identity, so only the shared instance passes.
    if (rootContext != this.rootContext) {
      throw new AssertionError("nope");
    }
  }
}
