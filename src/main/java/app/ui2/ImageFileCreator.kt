/*
 * Returns unique file paths in the app's private images directory, named with a random UUID and an
 * extension taken from a MIME type.
 */
package app.ui2

import android.content.Context
import java.io.File
import java.util.Locale
import java.util.UUID

class ImageFileCreator(val context: Context) {

    fun createFileForMimeType(mimeType: String): File {
        val isVcard = mimeType.lowercase(Locale.ROOT) == "text/x-vcard" || mimeType.lowercase(Locale.ROOT) == "text/vcard"
        // vCard types map to vcf, and other types use the text after the last slash: image/jpeg
        // gives jpeg. A type with no slash is used whole.
        val extension = if (isVcard) { "vcf" } else { mimeType.substring(mimeType.lastIndexOf('/') + 1) }
        return newImageFile(extension)
    }

    fun newImageFile(extension: String): File {
        val imagesDir = File(context.getFilesDir(), "images")
        if (!imagesDir.exists()) {
            imagesDir.mkdirs()
        }

        // png and .png both yield a name ending in .png. Only the directory is created here, never
        // the file itself.
        val filename = UUID.randomUUID().toString() + (if (extension.startsWith(".")) { extension } else { "." + extension })
        return File(imagesDir, filename)
    }

}
