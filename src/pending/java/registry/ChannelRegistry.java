package registry;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import image.pipeline.k_2;

/**
 * Keeps handler entries in named buckets; buckets are visited in the order they were first
 * requested.
 */
public class ChannelRegistry {

  /**
   * The HashMap keeps no order, so lookups walk this list to visit buckets in first-request order.
   */
  public final List<String> keys = new ArrayList<>();
  public final Map<String, List<HandlerEntry<?, ?>>> entriesByKey =
      new HashMap<>();

  public ChannelRegistry() {
  }

  /**
   * Registers the key and an empty list on first use and returns the stored list itself, so
   * entries added to it show up in later lookups.
   */
  public final synchronized List<HandlerEntry<?, ?>> entriesFor(String input) {
    if (!keys.contains(input)) {
      keys.add(input);
    }
    List<HandlerEntry<?, ?>> result = entriesByKey.get(input);
    if (result == null) {
      result = new ArrayList<>();
      entriesByKey.put(input, result);
    }
    return result;
  }

  /**
   * Returns, in bucket and registration order and without duplicates, the resource classes of
   * all entries that accept the given data class and produce a subtype of the given resource
   * class.
   *
   * @param <T> The type of data.
   * @param <R> The type of resource.
   * @param dataClass The data class to obtain resource classes for.
   * @param resourceClass The resource class.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public synchronized <T, R> List<Class<R>> findRegisteredClasses(
      @NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
    List<Class<R>> result = new ArrayList<>();
    for (String input : keys) {
      List<HandlerEntry<?, ?>> entries = entriesByKey.get(input);
      // A key may have been registered without an entry list.
      if (entries == null) {
        continue;
      }
      for (HandlerEntry<?, ?> entry : entries) {
        // A class produced by several entries is listed once, at the position of its first match.
        if (entry.matches(dataClass, resourceClass) && !result.contains(entry.toClass)) {
          result.add((Class<R>) entry.toClass);
        }
      }
    }
    return result;
  }


  public static class HandlerEntry<T, R> {
    public final Class<T> fromClass;
    public final Class<R> toClass;
    public final k_2<T, R> transcoder;

    public HandlerEntry(Class<T> fromClass, Class<R> toClass, k_2<T, R> transcoder) {
      this.fromClass = fromClass;
      this.toClass = toClass;
      this.transcoder = transcoder;
    }

    public boolean matches(Class<?> dataClass, Class<?> resourceClass) {
      // Direction matters: the data class must be a subtype of fromClass, and toClass a subtype of
      // the resource class. An Object-to-String entry matches (Integer, CharSequence).
      return this.fromClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(this.toClass);
    }
  }
}
