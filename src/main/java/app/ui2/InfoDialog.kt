/*
 * Builds an AlertDialog whose content is a vertical list: a bold title, a smaller subtitle, then
 * one tappable row per add call. The rows go into the same container that the constructor sets as
 * the dialog view. Each add method returns the dialog, so calls can be chained.
 */
package app.ui2

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.chat.ui.ActionClickListener
import messenger.messenger.messenger.messenger.R

class InfoDialog(context: Context, title: String, subtitle: String) : AlertDialog(context, 0) {

    val container: LinearLayoutCompat
    val padding: Int

    init {
        container = LinearLayoutCompat(context)
        // 10 dp converted to whole pixels and truncated, so density 2.75 gives 27. The title and
        // subtitle use 4.2 times this on the start side: 27 × 42 / 10 = 113 px with integer
        // division.
        padding = (10 * context.getResources().displayMetrics.density).toInt()

        container.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        container.setOrientation(LinearLayoutCompat.VERTICAL)
        container.setPadding(padding, padding, padding, padding)

        val titleView = TextView(context)
        titleView.setText(title)
        titleView.setTextColor(ContextCompat.getColor(context, R.color.textBlack))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        titleView.setTypeface(Typeface.create(titleView.typeface, Typeface.BOLD))
        titleView.setPadding(padding * 42 / 10, padding, padding * 2, 0)
        container.addView(titleView)

        val descView = TextView(context)
        descView.setText(subtitle)
        descView.setTextColor(ContextCompat.getColor(context, R.color.textLight))
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        descView.setPadding(padding * 42 / 10, 0, padding * 2, padding)
        container.addView(descView)

        setView(container)
    }

    fun addItem(iconId: Int, title: String, onClick: () -> Unit): InfoDialog {
        addItemWithIcons(iconId, 0, title, onClick)
        return this
    }

    fun addItemWithIcons(iconId: Int, endIconId: Int, title: String, onClick: () -> Unit): InfoDialog {
        val icon = if (iconId != 0) { ResourcesCompat.getDrawable(context.getResources(), iconId, null) } else { null }
        // The second id is read as a color resource, not a drawable, and later tints the start
        // icon. 0 means no tint.
        val endIcon = if (endIconId != 0) { ResourcesCompat.getColor(context.getResources(), endIconId, null) } else { null }
        addItemView(icon, endIcon, title, onClick)
        return this
    }

    fun addItemView(icon: Drawable?, endIcon: Int?, text: String, onClick: () -> Unit): InfoDialog {
        val view = TextView(getContext())
        view.setText(text)
        view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.textBlack))
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        view.setPadding(padding, padding, padding, padding)
        view.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        // mutate keeps the tint below from changing other users of the same drawable resource.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon?.mutate(), null, null, null)
        if (icon != null) {
            // SRC_ATOP paints the whole icon shape in the given color, while a null filter leaves
            // the icon's own colors.
            view.getCompoundDrawablesRelative()[0].setColorFilter(if (endIcon != null) { PorterDuffColorFilter(endIcon, PorterDuff.Mode.SRC_ATOP) } else { null })
        }
        view.setCompoundDrawablePadding((8 * view.getContext().getResources().displayMetrics.density).toInt())
        val outValue = TypedValue()
        // Resolves the theme's selectable background so that rows show press feedback. With
        // resolveRefs true, the result carries a resource id.
        view.getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true)
        view.setBackgroundResource(outValue.resourceId)
        view.setOnClickListener(ActionClickListener(this, onClick, 2))
        container.addView(view)
        return this
    }

}
