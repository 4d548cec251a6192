/*
 * Phone rows come from a CursorLoader and are folded into a MatrixCursor with one row per contact.
 * Avatars are a LetterAvatarDrawable coloured by colorForKey, shown directly or used as Glide's
 * placeholder and error image for the round photo; createContactBitmap paints the same choice into
 * a plain bitmap.
 */
package app.ui2

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.ContactsContract
import android.widget.ImageView
import android.widget.TextView
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import java.util.Locale

/**
 * Contact rows (contact id, name, number, photo) and round contact avatars: the photo when there
 * is one, else the name's first letter on a colour taken from the key.
 */
object ContactCursorHelper {
    /**
     * Columns of the folded cursor, in the order deduplicateContacts fills them; _ID is "_id", the
     * row id CursorRecyclerAdapter reads, and the name and photo columns match the phone query's,
     * so the getters below read both cursors.
     */
    private val columns = arrayOf(
        ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.Contacts.PHOTO_URI
    )

    /**
     * Phone rows of all contacts matching the selection, sorted by name.
     */
    fun buildContactsQuery(context: Context, selection: String, selectionArgs: Array<String>?): Loader<Cursor> =
        CursorLoader(
            context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_URI
            ),
            selection, selectionArgs,
            "lower(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC"
        )

    /**
     * One row per contact (its first phone row), with the contact id as "_id". The extra row, if
     * given, comes first.
     */
    fun deduplicateContacts(cursor: Cursor, extraRow: Array<Any?>?): Cursor {
        val result = MatrixCursor(columns)
        // The extra row must hold four values in this column order, or MatrixCursor.addRow throws.
        if (extraRow != null) result.addRow(extraRow)
        val seen = HashSet<Long>()
        val idColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
        // Rewinds, so a cursor that was already read is walked again from its first row.
        cursor.moveToPosition(-1)
        while (cursor.moveToNext()) {
            val id = cursor.getLong(idColumn)
            // add is false for a contact id seen before: phone rows for ids 7, 7, 9 give rows 7
            // and 9, keeping the first number in the cursor's order.
            if (seen.add(id)) {
                result.addRow(arrayOf<Any?>(id, getContactName(cursor),
                    cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),
                    getPhotoUri(cursor)))
            }
        }
        return result
    }

    fun getContactName(cursor: Cursor): String {
        val i = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
        return (if (i >= 0) cursor.getString(i) else null) ?: ""
    }

    fun getPhotoUri(cursor: Cursor): String? {
        val i = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)
        return if (i >= 0) cursor.getString(i) else null
    }

    fun bindContact(nameView: TextView?, avatarView: ImageView, name: String, number: String, photoUri: String?) {
        nameView?.text = name
        loadAvatar(null, avatarView, name, number, photoUri, null)
    }

    fun bindContactView(nameView: TextView, avatarView: ImageView, name: String, key: String, photoUri: String?, textColor: Int) {
        nameView.text = name
        nameView.setTextColor(textColor)
        loadAvatar(null, avatarView, name, key, photoUri, null)
    }

    /**
     * Loads the round photo into the view, or shows the letter avatar in the given colour (a
     * colour from the key when null).
     */
    fun loadAvatar(requestManager: RequestManager?, avatarView: ImageView?, name: String?, key: String?, photoUri: String?, color: Int?) {
        avatarView ?: return
        val glide = requestManager ?: Glide.with(avatarView)
        val avatar = createAvatarDrawable(avatarView.context, name, key, color)
        if (photoUri != null) {
            // The letter avatar shows while the photo loads and stays if the load fails.
            glide.load(Uri.parse(photoUri)).apply(RequestOptions.circleCropTransform()).placeholder(avatar).error(avatar).into(avatarView)
        } else {
            // Cancels a load still pending for a recycled view, which would otherwise replace the
            // letter avatar later.
            glide.clear(avatarView)
            avatarView.setImageDrawable(avatar)
        }
    }

    fun createAvatarDrawable(context: Context, name: String?, key: String?, color: Int?): Drawable {
        // An empty or null name gives no letter, only the coloured circle.
        val letter = if (name.isNullOrEmpty()) "" else name.substring(0, 1).uppercase(Locale.getDefault())
        // Colour order: the given colour, else one from the key, else from the name, else from an
        // empty string.
        return LetterAvatarDrawable(letter, color ?: colorForKey(key ?: name ?: ""))
    }

    /**
     * A round bitmap of sizeDp: the contact photo, or the letter avatar when it can't be read.
     */
    fun createContactBitmap(context: Context, name: String?, key: String?, photoUri: String?, sizeDp: Int): Bitmap {
        // dp to pixels: 48 dp at density 2.0 gives a 96 px square.
        val size = (sizeDp * context.resources.displayMetrics.density).toInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val photo = photoUri?.let {
            try {
                context.contentResolver.openInputStream(Uri.parse(it))?.use { input -> BitmapFactory.decodeStream(input) }
            } catch (e: Exception) {
                null
            }
        }
        if (photo != null) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
            // With SRC_IN the photo is kept only where the circle was just drawn, giving a round
            // image; the whole photo is stretched to the square, whatever its aspect ratio.
            paint.xfermode = android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(photo, Rect(0, 0, photo.width, photo.height), Rect(0, 0, size, size), paint)
        } else {
            val avatar = createAvatarDrawable(context, name, key, null)
            // draw reads bounds, so they must be set first.
            avatar.setBounds(0, 0, size, size)
            avatar.draw(canvas)
        }
        return bitmap
    }

    private fun colorForKey(key: String): Int =
        Color.HSVToColor(floatArrayOf((Math.abs(key.hashCode()) % 360).toFloat(), 0.5f, 0.8f))

    private class LetterAvatarDrawable(private val letter: String, color: Int) : Drawable() {
        private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
            textAlign = Paint.Align.CENTER
        }

        override fun draw(canvas: Canvas) {
            val b = bounds
            // The circle fits the smaller side: bounds of 100×60 give radius 30.
            val radius = Math.min(b.width(), b.height()) / 2f
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, circlePaint)
            textPaint.textSize = radius
            // ascent is negative, so shifting the baseline by half of descent plus ascent puts the
            // glyphs' middle at the centre.
            canvas.drawText(letter, b.exactCenterX(), b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        }

        override fun setAlpha(alpha: Int) {
            circlePaint.alpha = alpha
            textPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            // The filter tints only the circle; the letter stays white.
            circlePaint.colorFilter = colorFilter
        }

        // Translucent, since the corners outside the circle stay transparent.
        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
