/*
 * An edit text that tells the keyboard it accepts images and passes committed image content to an
 * optional listener. A second optional listener can take keys before the keyboard sees them.
 */
package com.soltetix.messenger.utils

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat

class ImeEditText(context: Context, attributeSet: AttributeSet?) : AppCompatEditText(context, attributeSet) {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    private var imeListener: ((keyCode: Int, event: KeyEvent?) -> Boolean)? = null
    private var richContentListener: ((InputContentInfoCompat) -> Unit)? = null

    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection? {
        EditorInfoCompat.setContentMimeTypes(editorInfo, arrayOf("image/*"))
        // invoke returns Unit when a listener is set and null when none is, so content counts as
        // handled only while a listener exists.
        val contentListener = InputConnectionCompat.OnCommitContentListener { info, _, _ -> richContentListener?.invoke(info) != null }
        val ic = super.onCreateInputConnection(editorInfo)

        // Without a base connection there is nothing to wrap, and image support is lost.
        return if (ic == null) {
            null
        } else {
            InputConnectionCompat.createWrapper(ic, editorInfo, contentListener)
        }
    }

    fun setRichContentListener(listener: ((InputContentInfoCompat) -> Unit)?) {
        richContentListener = listener
    }

    fun setImeListener(listener: ((keyCode: Int, event: KeyEvent?) -> Boolean)?) {
        imeListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // When a listener is set, its result is final and the default handling never runs, whether
        // it returns true or false.
        return imeListener?.invoke(keyCode, event) ?: super.onKeyPreIme(keyCode, event)
    }
}
