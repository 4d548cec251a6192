// Stand-in for the JitPack-only alphabet index fast-scroll RecyclerView: a plain RecyclerView that keeps the index bar settings and draws no bar.
package fastscroll.app.fastscrollalphabetindex;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class AlphabetIndexFastScrollRecyclerView extends RecyclerView {
    /**
     * These values are only stored, since no getter or drawing code reads them back.
     */
    private boolean indexBarVisible = true;
    private float indexBarTransparentValue;
    private int indexBarTextColor;

    public AlphabetIndexFastScrollRecyclerView(Context context) {
        super(context);
    }

    public AlphabetIndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphabetIndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIndexBarVisibility(boolean shown) {
        this.indexBarVisible = shown;
    }

    public void setIndexBarTransparentValue(float value) {
        this.indexBarTransparentValue = value;
    }

    public void setIndexBarTextColor(int colorRes) {
        this.indexBarTextColor = colorRes;
    }
}
