/*
 * Scheduler that runs tasks by posting them to an Android Handler, so they execute on that
 * Handler's looper thread. Direct scheduling posts a ScheduledRunnable straight away. Workers from
 * a() tag each message with themselves, so one dispose() call removes all of their pending tasks.
 * Each ScheduledRunnable can also be disposed alone, and it passes any exception from its task to
 * g8.a_2.b instead of letting it escape.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Message;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import m7.o_2;

public final class MainThreadScheduler extends o_2 {
    public final Handler handler;

    public MainThreadScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public o_2.b_2 a() {
        return new HandlerWorker(this.handler);
    }

    public static final class HandlerWorker extends o_2.b_2 {
        public final Handler handler;
        /**
         * Volatile so that a dispose on one thread is seen by scheduling on another.
         */
        public volatile boolean disposed;

        public HandlerWorker(Handler handler) {
            this.handler = handler;
        }

        @Override
        public o7.b_2 c(Runnable run, long delay, TimeUnit unit) {
            o7.b_2 disposable = s7.c_2.INSTANCE;

            Objects.requireNonNull(run, "run == null");
            Objects.requireNonNull(unit, "unit == null");
            // After disposal nothing is posted, and the shared s7.c_2.INSTANCE is returned.
            if (this.disposed) {
                return disposable;
            }
            ScheduledRunnable scheduledRunnable = new ScheduledRunnable(this.handler, run);
            Message obtain = Message.obtain(this.handler, scheduledRunnable);
            // Tag the message with this worker so dispose() can remove all of its messages.
            obtain.obj = this;

            // The delay is truncated to milliseconds; for example, 2 seconds becomes 2000 ms and
            // 500 microseconds becomes 0.
            this.handler.sendMessageDelayed(obtain, unit.toMillis(delay));
            // Checked again because dispose may run on another thread between the first check and
            // the post; if it did, the task just posted is removed here.
            if (!this.disposed) {
                return scheduledRunnable;
            }
            this.handler.removeCallbacks(scheduledRunnable);
            return disposable;
        }

        @Override
        public void dispose() {
            this.disposed = true;
            this.handler.removeCallbacksAndMessages(this);
        }
    }

    public static final class ScheduledRunnable implements Runnable, o7.b_2 {
        public final Handler handler;
        public final Runnable task;
        public volatile boolean disposed;

        public ScheduledRunnable(Handler handler, Runnable run) {
            this.handler = handler;
            this.task = run;
        }

        @Override
        public void dispose() {
            this.disposed = true;
            // Removes this runnable only if it is still queued; a run already in progress is not
            // stopped.
            this.handler.removeCallbacks(this);
        }

        @Override // java.lang.Runnable
        public void run() {
            try {
                this.task.run();
            } catch (Throwable error) {
                // Task failures go to g8.a_2.b instead of escaping to the Handler's looper.
                g8.a_2.b(error);
            }
        }
    }

    @Override
    public o7.b_2 c(Runnable run, long delay, TimeUnit unit) {
        Objects.requireNonNull(run, "run == null");
        Objects.requireNonNull(unit, "unit == null");
        ScheduledRunnable scheduledRunnable = new ScheduledRunnable(this.handler, run);
        // Unlike the worker path, the message is untagged, so only disposing the returned runnable
        // cancels it.
        this.handler.postDelayed(scheduledRunnable, unit.toMillis(delay));
        return scheduledRunnable;
    }
}
