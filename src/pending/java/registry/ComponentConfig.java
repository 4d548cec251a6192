package registry;

import j4.i_2;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import p3.j_2;
import p3.t_2;

/**
 * Holds a shared default {@link t_2} built for {@link Object} classes, a map of
 * {@link t_2} instances keyed by {@link i_2}, and a reusable key.
 */
public class ComponentConfig {
  /**
   * Static, so every ComponentConfig shares one instance; its only list entry is a single j_2
   * built for Object classes with an empty list.
   */
  public static final t_2<?, ?, ?> defaultConfig =
          new t_2<>(
                  Object.class,
                  Object.class,
                  Object.class,
                  Collections.singletonList(
                          new j_2<>(
                                  Object.class, Object.class, Object.class ,
                                  Collections.emptyList(),
                                  new l7.c_2(),
                                  null)),
                  null);
  public final u.a_2<i_2, t_2<?, ?, ?>> factories =
      new u.a_2<>();
  /**
   * Kept in an AtomicReference so threads can read and swap the key without a lock.
   */
  public final AtomicReference<i_2> lookupKey = new AtomicReference<>();
}
