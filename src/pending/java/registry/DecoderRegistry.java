package registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import image.pipeline.l_2;

/** Looks up a registered {@link l_2} by the type it was registered for. */
public class DecoderRegistry {
  /**
   * Order of this list decides which decoder wins when several types accept the same class.
   */
  public final List<DecoderEntry<?>> entries = new ArrayList<>();

  /** Returns the handler of the first entry whose type accepts {@code des}, or null. */
  @SuppressWarnings("unchecked")
  @Nullable
  public synchronized  <Z> l_2<Z> getDecoder(@NonNull Class<Z> des) {
    final l_2<Z> result;
    int size = entries.size();
    for (int i = 0; i < size; i++) {
      DecoderEntry<?> entry = entries.get(i);
      // The first entry whose type is a supertype of des wins; the cast holds because des is a
      // subtype of that type.
      if (entry.type.isAssignableFrom(des)) {
        result = (l_2<Z>) entry.decoder;
        return result;
      }
    }
    return null;
  }

  @SuppressWarnings("rawtypes")
  public static final class DecoderEntry<T> {
    @NonNull public final Class<T> type;
    @NonNull public final l_2<T> decoder;

    public DecoderEntry(@NonNull Class<T> type, @NonNull l_2<T> decoder) {
      this.type = type;
      this.decoder = decoder;
    }
  }
}
