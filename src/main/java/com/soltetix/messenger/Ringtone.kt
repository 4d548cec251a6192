/*
 * Wraps a ringtone as a URI string where null means the default and a "music:", "custom:" or
 * "system:" prefix marks its kind; equality and hashing use only the uri, so instances with
 * different names are equal.
 */
package com.soltetix.messenger

import android.net.Uri
import java.util.LinkedHashMap
import java.util.Locale

class Ringtone(val uri: String?, val name: String? = null) {

    val isMusic: Boolean
        get() = uri != null && uri.startsWith("music:")

    val isCustom: Boolean
        get() = uri != null && uri.startsWith("custom:")

    val isDefault: Boolean
        get() = uri == null

    fun isSystem(): Boolean {
        return uri != null && uri.startsWith("system:")
    }

    val notificationUri: Uri? get() {
        var uri = this.uri
        if (uri == null) return null
        val i = uri.indexOf(':')
        if (i != -1) uri = uri.substring(i + 1)
        return Uri.parse(uri)
    }

    override fun equals(obj: Any?): Boolean {
        return obj is Ringtone && uri == obj.uri
    }

    override fun hashCode(): Int {
        return uri?.hashCode() ?: 0
    }

    companion object {
        class Custom {
            var filename: String = ""
            var names: MutableMap<String, String> = LinkedHashMap()

            fun getName(): String {
                // Falls back from the device language to English, then any stored name, then
                // "???".
                return names[Locale.getDefault().language]
                    ?: names["en"]
                    ?: names.values.firstOrNull()
                    ?: "???"
            }
        }
    }
}
