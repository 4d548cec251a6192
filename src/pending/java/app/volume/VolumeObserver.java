/*
 * Content observer that tracks the volume of audio stream 3 as a fraction from 0 to 1 and pushes
 * changes to a volume target. On each change notification it recomputes the fraction from
 * AudioManager and, only when the fraction differs from the last one, stores it and forwards it to
 * every sink the target lists. The constructor computes no initial value, so the first
 * notification is compared against 0.
 */
package app.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.adcolony.sdk.k3_2;

import java.util.Objects;

import o5.k_2;

import q5.f_2;

public final class VolumeObserver extends ContentObserver {
    public final AudioManager audioManager;
    public final Context context;
    public final k3_2 settings;
    public final n5.a_2 target;
    public float volume;

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float currentVolumeFraction = currentVolumeFraction();
        // Equal fractions are skipped, so a notification that leaves the level unchanged pushes
        // nothing.
        if (!(currentVolumeFraction == this.volume)) {
            this.volume = currentVolumeFraction;
            pushVolume();
        }
    }

    public final void pushVolume() {
        n5.a_2 volumeTarget = this.target;
        float currentVolume = this.volume;
        // The target must be an f_2; any other n5.a_2 implementation fails this cast with
        // ClassCastException.
        f_2 volumeState = (f_2) volumeTarget;
        volumeState.a = currentVolume;
        // A null e field is filled with q5.a_2.c before its sinks are iterated.
        if (volumeState.e == null) volumeState.e = q5.a_2.c;
        for (k_2 sink : volumeState.e.b()) {
            sink.e.b(currentVolume);
        }
    }

    public final float currentVolumeFraction() {
        float fraction;
        int streamVolume = this.audioManager.getStreamVolume(3);
        int streamMaxVolume = this.audioManager.getStreamMaxVolume(3);

        // Throws NullPointerException when settings is null, before any fraction is computed.
        Objects.requireNonNull(settings);
        // Example: level 7 of 15 gives about 0.467. A zero level or zero maximum gives 0, which
        // avoids dividing by zero, and the result is capped at 1.
        if (streamMaxVolume > 0 && streamVolume > 0) {
            fraction = (float) streamVolume / streamMaxVolume;
            if (fraction > 1.0f) {
                fraction = 1.0f;
            }
        } else {
            fraction = 0.0f;
        }

        return fraction;
    }

    public VolumeObserver(Handler handler, Context context, k3_2 settings, n5.a_2 volumeTarget) {
        super(handler);
        this.context = context;

        Object systemService = context.getSystemService(Context.AUDIO_SERVICE);
        this.audioManager = (AudioManager) systemService;
        this.settings = settings;

        this.target = volumeTarget;
    }
}
