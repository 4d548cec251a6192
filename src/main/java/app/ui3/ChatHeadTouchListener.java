/*
 * Lets the user drag a floating chat head through the window manager, snaps it to the left or
 * right edge on release, and treats a touch without a drag as a click. A drag starts only once the
 * finger moves past the touch slop from the down point. After that, each move repositions the
 * window. The release saves the side and the vertical position to preferences, and the next drag
 * uses that position as its base.
 */
package app.ui3;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.soltetix.messenger.App;
import com.soltetix.messenger.ChatHeadService;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ChatHeadTouchListener implements View.OnTouchListener {
    /**
     * These are mutable holders for the raw down point and the drag flag. They keep state between
     * events and are written in place, so whoever passed them in sees the same values.
     */
    public final Ref.FloatRef downX;
    public final Ref.FloatRef downY;
    public final Ref.BooleanRef moving;
    public final int touchSlop;
    public final ChatHeadService chatHead;
    public final App app;
    public final WindowManager windowManager;
    public final DisplayMetrics displayMetrics;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Ref.FloatRef downX = this.downX;
        Ref.FloatRef downY = this.downY;
        Ref.BooleanRef moving = this.moving;
        int touchSlop = this.touchSlop;
        ChatHeadService chatHead = this.chatHead;
        App app = this.app;
        WindowManager windowManager = this.windowManager;
        DisplayMetrics displayMetrics = this.displayMetrics;
        Intrinsics.checkNotNullParameter(downX, "$downX");
        Intrinsics.checkNotNullParameter(downY, "$downY");
        Intrinsics.checkNotNullParameter(moving, "$moving");
        Intrinsics.checkNotNullParameter(chatHead, "this$0");
        Intrinsics.checkNotNullParameter(app, "$app");
        Intrinsics.checkNotNullParameter(windowManager, "$windowManager");
        Intrinsics.checkNotNullParameter(displayMetrics, "$displayMetrics");
        int action = event.getAction();
        boolean handled = false;
        switch(action) {
            // Each gesture starts fresh: record the raw down point and clear the drag flag.
            case MotionEvent.ACTION_DOWN:
                downX.element = event.getRawX();
                downY.element = event.getRawY();
                moving.element = false;
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moving.element) {
                    float dx = Math.abs(event.getRawX() - downX.element);
                    float slop = (float)touchSlop;
                    // Crossing the slop on either axis starts a drag. With slop 8, down at
                    // (100,200) and a move to (105,209), dx 5 falls short but dy 9 reaches 8, so
                    // dragging starts and both labels are hidden.
                    if (dx >= slop || Math.abs(event.getRawY() - downY.element) >= slop) {
                        moving.element = true;
                        TextView label = chatHead.leftLabel;
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }

                        label = chatHead.rightLabel;
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }
                    }
                }

                if (moving.element) {
                    WindowManager.LayoutParams params = chatHead.layoutParams;
                    if (params != null) {
                        params.gravity = Gravity.TOP | Gravity.START;
                    }

                    if (params != null) {
                        // Centres the head horizontally on the finger. The width is halved with
                        // integer division before the subtraction: a width of 121 gives 60, so
                        // rawX 400 yields x 340.
                        params.x = (int)(event.getRawX() - (chatHead.chatHeadView != null ? chatHead.chatHeadView.getMeasuredWidth() : 0) / 2);
                    }

                    if (params != null) {
                        // The finger's offset from the down point is added to the saved chatHeadY,
                        // which is 100 if never saved. That value changes only on release, so the
                        // base stays fixed during a drag: saved 300, down at 500 and finger at 550
                        // give y 350.
                        params.y = (int)(event.getRawY() - downY.element + (float)app.getPrefs().prefs.getInt("chatHeadY", 100));
                    }

                    windowManager.updateViewLayout(chatHead.chatHeadView, chatHead.layoutParams);
                }
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                if (moving.element) {
                    WindowManager.LayoutParams params = chatHead.layoutParams;
                    if (params != null) {
                        AppPreferences prefs = app.getPrefs();
                        int side;
                        // Picks the side from the head's x: on a display 1080 pixels wide, x 540
                        // or less is side 0 (start) and x 600 is side 1 (end).
                        if (params.x <= displayMetrics.widthPixels / 2) {
                            side = 0;
                        } else {
                            side = 1;
                        }

                        prefs.prefs.edit().putInt("chatHeadX", side).apply();
                        prefs = app.getPrefs();
                        int y = params.y;
                        prefs.prefs.edit().putInt("chatHeadY", y).apply();
                        // Gravity comes from the side read back after the write, so it follows the
                        // stored value. Once gravity gives the edge, x 0 puts the head flush
                        // against it.
                        params.gravity = Gravity.TOP | (app.getPrefs().getChatHeadX() == 0 ? Gravity.START : Gravity.END);
                        params.x = 0;
                        windowManager.updateViewLayout(chatHead.chatHeadView, chatHead.layoutParams);
                    }
                } else {
                    // No drag took place, so the touch counts as a tap and runs the view's click
                    // listener.
                    v.performClick();
                }
                handled = true;
                break;
        }

        // Down, move and up are consumed. Any other action, such as cancel, returns false and
        // leaves the drag flag as it was.
        return handled;
    }

    public ChatHeadTouchListener(Ref.FloatRef downX, Ref.FloatRef downY, Ref.BooleanRef moving, int touchSlop, ChatHeadService chatHead, App app, WindowManager windowManager, DisplayMetrics displayMetrics) {
        this.downX = downX;
        this.downY = downY;
        this.moving = moving;
        this.touchSlop = touchSlop;
        this.chatHead = chatHead;
        this.app = app;
        this.windowManager = windowManager;
        this.displayMetrics = displayMetrics;
    }
}
