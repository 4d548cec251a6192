/*
 * Covers a parent ViewGroup with a full-size overlay inflated from a layout. The overlay holds a
 * default-SMS-app button, a permissions text and a terms text with tappable links. The constructor
 * builds and attaches the overlay only when the parent has no overlay child yet, and sets a
 * blurred snapshot of the target view as its background. The companion's removeOverlay detaches
 * the first overlay found among the parent's direct children.
 */
package app.ui2

import android.graphics.drawable.BitmapDrawable
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.chat.ui.DialogClickListener
import app.chat.ui.PickerClickListener
import blur.BlurUtil
import messenger.messenger.messenger.messenger.R

class DefaultSmsOverlay(parent: ViewGroup, targetView: View) : ConstraintLayout(parent.getContext()) {

    var active: Boolean = true

    /**
     * When an overlay already exists, nothing is inflated or attached, so this instance stays
     * empty and outside the view tree.
     */
    init {
        if (!hasOverlay(parent)) {
            inflate(getContext(), R.layout.view_defaultsmsappoverlay, this)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Elevation needs API 21. 20 dp becomes 20 × density pixels, e.g. 40 px at density
                // 2.0.
                elevation = 20 * getResources().displayMetrics.density
            }
            // Setting any click listener makes the view clickable, so taps on the overlay's empty
            // area are consumed instead of reaching views underneath.
            setOnClickListener(NoOpClickListener.INSTANCE)
            findViewById<Button>(R.id.button_defaultSmsApp).setOnClickListener(DialogClickListener(this, 4))
            findViewById<TextView>(R.id.textView_permissions).setOnClickListener(PickerClickListener(this, 4))
            val textView = findViewById<TextView>(R.id.textView_terms)
            val colorHex = ContextCompat.getColor(textView.getContext(), R.color.textLight)
            val htmlText = getContext().getString(R.string.defaultSmsApp_terms,
                "https://app.example/docs/processing_of_personal_data.pdf",
                "https://app.example/docs/terms.pdf")
            // Two document addresses fill the string's placeholders, and flag 0 is the legacy HTML
            // mode. The LinkMovementMethod set below is what makes the resulting links respond to
            // taps.
            textView.text = HtmlCompat.fromHtml(htmlText, 0)
            textView.setMovementMethod(LinkMovementMethod())
            textView.setLinkTextColor(colorHex)
            parent.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // A view that has not been laid out yet has width 0, so the snapshot is skipped then.
            // The layout listener is registered either way.
            if (targetView.getWidth() > 0) {
                setBackground(BitmapDrawable(targetView.getResources(), BlurUtil.blur(targetView, 0.2f, 16f)))
            }
            targetView.getViewTreeObserver().addOnGlobalLayoutListener(BlurLayoutListener(this, targetView))
        }
    }

    companion object {
        const val FLAG_NONE = 0

        private fun hasOverlay(parent: ViewGroup): Boolean {
            val count = parent.getChildCount()
            for (i in 0 until count) {
                if (parent.getChildAt(i) is DefaultSmsOverlay) {
                    return true
                }
            }
            return false
        }

        fun removeOverlay(parent: ViewGroup) {
            val count = parent.getChildCount()
            for (i in 0 until count) {
                if (parent.getChildAt(i) is DefaultSmsOverlay) {
                    // Stopping right after the removal avoids reading indices that have shifted
                    // down, so only the first overlay is removed.
                    parent.removeViewAt(i)
                    break
                }
            }
        }
    }

}
