/*
 * Picks the ValneTraImpl at class load. It tries a named subclass by reflection and falls back to
 * the base class. Any error raised on the way is logged rather than thrown.
 */
package app.valnetra;

import common.Tracer;

import java.lang.reflect.Constructor;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ValneTra {
  public static ValneTraImpl impl;

  static {
    ValneTraImpl cand = null;
    Throwable err = null;
    Level logLevel = Level.WARNING;
    Class<?> clz = null;
    try {
      clz = Class.forName("io.valnetra.impl.SecretValneTraImpl$ValneTraImpl");
    } catch (ClassNotFoundException cnfe) {
      err = cnfe;
      // A missing class is logged at FINE, and other failures at WARNING.
      logLevel = Level.FINE;
    } catch (Throwable t) {
      err = t;
    }
    if (clz != null) {
      try {
        Constructor<? extends ValneTraImpl> con =
            clz.asSubclass(ValneTraImpl.class).getConstructor(CoroutineUtil.class);
        // The subclass must have a public constructor that takes a CoroutineUtil. It is given the
        // shared rootContext.
        cand = con.newInstance(ValneTraImpl.rootContext);
      } catch (Throwable t) {
        err = t;
      }
    }
    if (cand != null) {
      impl = cand;
    } else {
      impl = new ValneTraImpl(ValneTraImpl.rootContext);
    }
    if (err != null) {
      Logger.getLogger(ValneTra.class.getName()).log(logLevel, "Error during ValneTra.<clinit>", err);
    }
  }

  /**
   * The impl field must be set, but the shared no-op tracer is returned whichever impl was chosen.
   */
  public static Tracer getTracer() {
    Objects.requireNonNull(impl);
    return ValneTraImpl.noopTracer;
  }
}
