package keyframes;

import com.airbnb.lottie.value.LottieFrameInfo;

/**
 * A callback that supplies a value for the given frame information.
 *
 * @param <T> The type of the value callback.
 */
public interface ValueCallback<T> {
  /**
   * Returns the value to use for the given frame information.
   */
  T getValue(LottieFrameInfo<T> frameInfo);
}
