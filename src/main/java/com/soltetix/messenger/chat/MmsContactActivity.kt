/*
 * Shows one vCard passed as text in EXTRA_VCARD: its formatted name in a header, and below it a
 * two-line list of the card's phone numbers followed by its email addresses. onCreate parses the
 * text with ez-vcard, keeps only the first card in vcard, and builds an inline adapter that reads
 * that card. List positions cover the phones first and then the emails. The send button gets a
 * QuickReplyOrContactClickListener.
 */
package com.soltetix.messenger.chat

import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui3.BaseAdActivity
import app.chat.ui.QuickReplyOrContactClickListener
import ezvcard.Ezvcard
import ezvcard.VCard
import messenger.messenger.messenger.messenger.R

class MmsContactActivity : BaseAdActivity() {
    /**
     * Assigned in onCreate before the adapter is built. The adapter reads it on every count and
     * bind, so it must be set first.
     */
    lateinit var vcard: VCard

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mms_contact)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Button>(R.id.button_send).setOnClickListener(
            QuickReplyOrContactClickListener(
                this,
                1
            )
        )
        // first() needs at least one parsed card. If the text holds none, it throws
        // NoSuchElementException.
        this.vcard = Ezvcard.parse(intent.getStringExtra(EXTRA_VCARD)).first()
        // A card without a formatted name sets null here, which leaves the name view empty.
        findViewById<TextView>(R.id.textView_name).text = this.vcard.formattedName?.value

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this@MmsContactActivity)
        findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount(): Int {
                    // One row per phone plus one per email. For example, 2 phones and 1 email give
                    // 3 rows.
                    return vcard.telephoneNumbers.size + vcard.emails.size
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    holder.itemView.setPadding(0, 0, 0, 0)
                    holder.itemView.findViewById<TextView>(android.R.id.text1)
                        .setTextColor(ResourcesCompat.getColor(resources, R.color.textDark, null))
                    holder.itemView.findViewById<TextView>(android.R.id.text2)
                        .setTextColor(ResourcesCompat.getColor(resources, R.color.textLight, null))
                    // Positions below the phone count are phones, and the rest map into emails
                    // after subtracting that count. With 2 phones, position 2 becomes emails[0].
                    if (position < vcard.telephoneNumbers.size) {
                        val phone = vcard.telephoneNumbers[position]
                        holder.itemView.findViewById<TextView>(android.R.id.text1).text = phone.text
                        holder.itemView.findViewById<TextView>(android.R.id.text2).text =
                            phone.types.firstOrNull()?.value
                    } else {
                        val email = vcard.emails[position - vcard.telephoneNumbers.size]
                        holder.itemView.findViewById<TextView>(android.R.id.text1).text =
                            email.value
                        holder.itemView.findViewById<TextView>(android.R.id.text2).text =
                            email.types.firstOrNull()?.value
                    }
                }

                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): RecyclerView.ViewHolder {
                    // The row is the platform's two-line list item, whose text1 and text2 views
                    // onBindViewHolder fills.
                    return WallpaperViewHolder(
                        layoutInflater.inflate(
                            android.R.layout.simple_list_item_2,
                            parent,
                            false
                        )
                    )
                }
            }
    }

    companion object {
        const val DEFAULT_VALUE = 0
        const val EXTRA_VCARD = "com.soltetix.messenger.chat.EXTRA_VCARD"
    }
}
