/*
 * Builds a confirmation-style dialog from the dialog_confirm layout. The constructor inflates the
 * layout and fills in the icon, title and text. The chainable setters then change buttons, colours
 * or confetti on that same inflated view, and show() wraps the view in an AlertDialog and displays
 * it. The dialog field stays null until show() runs. The view field is typed Any, so each use
 * casts it to View.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.ui3.ActionClickListener2
import app.ui3.CancelListener
import app.ui3.ChatActionClickListener
import app.ui3.DismissListener
import app.ui3.DualActionClickListener
import app.ui3.NavigationClickListener
import app.ui3.setBackgroundTintRes
import messenger.messenger.messenger.messenger.R
import nl.dionsegijn.konfetti.KonfettiView
import com.soltetix.messenger.showConfetti
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

/**
 * The setters cast view to View. Each setter returns this, so calls can be chained before show().
 */
@SuppressLint("InflateParams")
class MessageDialog {

    /**
     * Declared as Any, so each use casts it. Because it is a val, the compiler smart-casts it
     * after the first cast in a method, which is why later lines in applyDarkStyle call View
     * methods without a cast.
     */
    val view: Any
    /**
     * Null until show() runs. It then holds the AlertDialog from the latest show() call, and a
     * second call replaces the reference.
     */
    var dialog: AlertDialog? = null

    constructor(context: Context, iconRes: Int, title: String, text: String) {
        // Initialize
        view = LayoutInflater
            .from(context)
            .inflate(R.layout.dialog_confirm, null)

        // Image
        (view as View)
            .findViewById<ImageView>(R.id.imageView)
            .setImageResource(iconRes)

        // Title
        (view as View).findViewById<TextView>(R.id.textView_title).apply {
            this.text = title
            // An empty title collapses the title view with GONE, so no blank line remains above
            // the text. A non-empty title keeps the visibility the layout gives it.
            if (title.isEmpty()) {
                visibility = View.GONE
            }
        }

        // Content
        (view as View).findViewById<TextView>(R.id.textView_text).text = text

        // Root click listener
        (view as View).findViewById<View>(R.id.layout_root).setOnClickListener(ActionClickListener2(this, 0))
    }

    /**
     * The button is looked up on each call, so callers can change it further after or instead of
     * setPositiveButton.
     */
    fun getPositiveButton(): Button {
        return (view as View).findViewById(R.id.button_positive)
    }

    fun applyDarkStyle(): MessageDialog {
        // Background
        (view as View).findViewById<View>(R.id.layout_root).apply {
            // The root gets the black_transparent colour as its backdrop.
            setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.black_transparent, null))
            // Clearing the listener drops the root click handler set in the constructor, so taps
            // on the dark backdrop no longer trigger it.
            setOnClickListener(null)
        }
        // Resource id 0 removes the window's background, so the transparent root shows behind the
        // content.
        view
            .findViewById<View>(R.id.layout_window)
            .setBackgroundResource(0)

        // Texts
        view.findViewById<TextView>(R.id.textView_title)
            .setTextColor(ResourcesCompat.getColor(view.context.resources, R.color.white, null))
        view.findViewById<TextView>(R.id.textView_text)
            .setTextColor(ResourcesCompat.getColor(view.context.resources, R.color.white, null))

        return this
    }

    /**
     * The close button is tinted and made visible only by this call. The action may be null.
     */
    fun setCloseButton(action: (() -> Unit)? = null): MessageDialog {
        // Button
        (view as View)
            .findViewById<ImageButton>(R.id.button_close)
            .apply {
                setBackgroundTintRes(R.color.textLight)
                visibility = View.VISIBLE
                setOnClickListener(DualActionClickListener(this@MessageDialog, action, 0))
            }

        return this
    }

    /**
     * Unlike setNegativeButton, this never changes the button's visibility, so it keeps whatever
     * the layout sets.
     */
    fun setPositiveButton(text: String, @DrawableRes iconRes: Int = 0, action: (() -> Unit)? = null): MessageDialog {
        // Button
        (view as View)
            .findViewById<Button>(R.id.button_positive)
            .apply {
                this.text = text
                setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
                if (iconRes != 0) {
                    // With an icon, the end padding grows by the icon's intrinsic width to balance
                    // the start drawable. For example, a 24 px icon and 16 px end padding give 40
                    // px. If the drawable can't be resolved, 0 is added.
                    setPaddingRelative(paddingStart, paddingTop, (ResourcesCompat.getDrawable((view as View).context.resources, iconRes, null)?.intrinsicWidth
                        ?: 0) + paddingEnd, paddingBottom)
                }
                setOnClickListener(NavigationClickListener(this@MessageDialog, action, 0))
            }

        return this
    }

    fun setNegativeButton(title: String, @DrawableRes iconRes: Int = 0, action: (() -> Unit)? = null): MessageDialog {
        // Button
        (view as View)
            .findViewById<Button>(R.id.button_negative)
            .apply {
                text = title
                setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
                setOnClickListener(ChatActionClickListener(this@MessageDialog, action, 0))
                // This is the only place the negative button's visibility is set.
                visibility = View.VISIBLE
            }

        return this
    }

    fun showConfetti(): MessageDialog {
        // Show confetti
        ((view as View).findViewById<KonfettiView>(R.id.confettiView)).showConfetti()

        return this
    }

    fun show(
        onDismiss: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
    ): MessageDialog {
        // Builds and displays the dialog around the already-configured view with the translucent
        // theme. The dismiss and cancel callbacks may each be null and are wrapped in listener
        // objects.
        dialog = AlertDialog
            .Builder((view as View).context, R.style.AppTheme_Translucent)
            .setView(view)
            .setOnDismissListener(DismissListener(onDismiss))
            .setOnCancelListener(CancelListener(onCancel))
            .show()

        return this
    }
}
