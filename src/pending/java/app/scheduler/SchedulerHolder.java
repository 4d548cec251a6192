/*
 * Holds the shared main-thread scheduler, created through the nested holder class when
 * SchedulerHolder is initialized and stored in MAIN_SCHEDULER. Any failure during creation,
 * including a null instance, is passed to f8.e_2.d and the result is thrown from static
 * initialization.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;

import f8.e_2;

import m7.o_2;

public final class SchedulerHolder {
    public static final class MainSchedulerHolder {
        /**
         * Bound to the main looper, so every task it schedules runs on the main thread.
         */
        public static final o_2 instance = new MainThreadScheduler(new Handler(Looper.getMainLooper()));
    }

    public static final o_2 MAIN_SCHEDULER;

    static {
        o_2 instance;

        try {
            instance = MainSchedulerHolder.instance;

            if (instance == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        }
        catch (Throwable throwable) {
            throw e_2.d(throwable);
        }

        MAIN_SCHEDULER = instance;
    }
}
