/*
 * Pads the view this listener is set on by the system bar insets, so its content stays clear of
 * the bars. It then consumes the insets, so children below receive none.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.soltetix.messenger.BaseActivity;

/**
 * Pads the content view by the system bars, which the edge-to-edge window draws under.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final BaseActivity activity;
    public final int kind;

    public InsetsListener(BaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // For example, a 63 px status bar and a 126 px navigation bar give top padding 63 and
        // bottom padding 126.
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }
}
