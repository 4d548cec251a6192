/*
 * Describes one animation segment that runs from a start value to an end value over a frame span.
 * Its frame numbers are turned into progress values using two members of the composition. Progress
 * values are computed on first request and then cached in the fields that carry the sentinel. A
 * keyframe without a composition spans progress 0 to 1. A keyframe with no interpolator is a hold.
 */
package keyframes;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import r2.e_2;

/**
 * One segment of an animation: a start value and an end value placed between a start frame
 * and an optional end frame of a composition.
 */
public class Keyframe<T> {
  public final e_2 composition;
  @Nullable public final T startValue;
  public T endValue;

  public final float startFrame;
  public Float endFrame;
  public final Interpolator interpolator;

  // Float.MIN_VALUE marks a progress value that has not been computed yet.
  public float startProgress = Float.MIN_VALUE;
  public float endProgress = Float.MIN_VALUE;

  public Keyframe(e_2 composition, @Nullable T startValue, T endValue,
      @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = interpolator;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  /**
   * Creates a keyframe without a composition that holds a single value.
   */
  public Keyframe(T startValue) {
    this.composition = null;
    this.startValue = startValue;
    this.endValue = startValue;
    this.interpolator = null;
    this.startFrame = Float.MIN_VALUE;
    this.endFrame = Float.MAX_VALUE;
  }

  public boolean containsProgress(float progress) {
    // The range is half-open. With no composition, 0 and 0.99 are contained but 1 is not.
    return progress >= getStartProgress() && progress < getEndProgress();
  }

  public float getEndProgress() {
    if (composition == null) {
      return 1;
    } else if (endProgress == Float.MIN_VALUE) {
      // A missing end frame extends the segment to progress 1.
      if (endFrame == null) {
        endProgress = 1f;
      } else {
        float startProgress = getStartProgress();
        // Example: startFrame 30, endFrame 50, composition.k 10 and c() 40 give a start of 0.5 and
        // an end of 0.5 + 20/40 = 1.0. Once computed, the result is not recalculated when endFrame
        // later changes.
        float duration = endFrame - startFrame;
        float durationFrames = duration / composition.c();
        endProgress = startProgress + durationFrames;
      }
    }

    return endProgress;
  }

  public float getStartProgress() {
    if (composition == null) {
      return 0;
    } else if (startProgress == Float.MIN_VALUE) {
      // (startFrame − k) / c(). With k 10 and c() 40, a startFrame of 30 gives 0.5.
      startProgress = (startFrame - composition.k) / composition.c();
    }

    return startProgress;
  }

  public boolean isHold() {
    return interpolator == null;
  }

  @NonNull @Override public String toString() {
    return "Keyframe{" +
        "startValue=" + startValue +
        ", endValue=" + endValue +
        ", startFrame=" + startFrame +
        ", endFrame=" + endFrame +
        ", interpolator=" + interpolator +
        '}';
  }

  public float startValueFloat = -3.9876458E6f;
  public float endValueFloat = -3.9876458E6f;

  public int startValueInt = 784923401;
  public int endValueInt = 784923401;

  public PointF startValuePoint = null;
  public PointF endValuePoint = null;
}
