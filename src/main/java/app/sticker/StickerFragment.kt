/*
 * Hosts the sticker keyboard: a ViewPager with one StickerSetFragment page per set, and a
 * TabLayout showing each set's icon. onViewCreated links the tabs to the pager. loadStickerSets
 * then fills stickerSets from StickerManager and installs a pager adapter that reads that list.
 * setIndicatorColor may run before the view exists, so the color is kept in indicatorColor and
 * applied again in onViewCreated. A result with request code 14859 reloads the sets and selects
 * the returned set id.
 */
package app.sticker

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.chat.ui.SettingsClickListener3
import app.ui3.setBackgroundTint
import com.google.android.material.tabs.TabLayout
import com.soltetix.messenger.App
import com.soltetix.messenger.sticker.StickerSet
import messenger.messenger.messenger.messenger.R

class StickerFragment : Fragment(R.layout.keyboard_sticker) {
    @JvmField var indicatorColor: Int = 0
    @JvmField val stickerSets: MutableList<StickerSet> = ArrayList()
    /**
     * These look the view up on every access and give null before the view is created or after it
     * is destroyed.
     */
    private val tabLayout: TabLayout? get() = view?.findViewById(R.id.tabLayout)
    private val viewPager: ViewPager? get() = view?.findViewById(R.id.viewPager)
    private val button_add: View? get() = view?.findViewById(R.id.button_add)

    fun setIndicatorColor(color: Int) {
        indicatorColor = color
        tabLayout?.setSelectedTabIndicatorColor(color)
        button_add?.let { it.setBackgroundTint(color) }
    }

    fun selectStickerSet(id: Long) {
        // A detached fragment has no context, which also ends the delayed retries below.
        if (context == null) return
        if (viewPager != null) {
            // indexOfFirst gives -1 when no loaded set has this id.
            val position = stickerSets.indexOfFirst { it.id == id }
            viewPager!!.currentItem = position
        } else {
            // The pager is not laid out yet, so try again shortly
            Handler().postDelayed({ selectStickerSet(id) }, 100L)
        }
    }

    fun loadStickerSets(context: Context) {
        stickerSets.clear()
        val stickerManager = App.getApp(context).stickerManager
        // The flags ask for the daily gift first, then purchased sets in saved order, then free
        // sets not in that order, unsorted.
        stickerSets.addAll(
                stickerManager.getStickerSetsFiltered(true, true, true, false)
        )
        // A new adapter on each call makes the linked TabLayout rebuild its tabs, so the icons set
        // below land on the fresh tabs.
        viewPager!!.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return stickerSets.size
            }

            // FragmentPagerAdapter tags its pages by this id, so using set ids stops a reloaded
            // list in a new order from reusing a page for the wrong set.
            override fun getItemId(args: Int): Long {
                return stickerSets[args].id
            }

            override fun getItem(position: Int): Fragment {
                val setId = stickerSets[position].id
                val fragment = StickerSetFragment()
                val bundle = Bundle()
                // The set id travels in the arguments bundle, so it survives the page fragment
                // being recreated.
                bundle.putLong("setId", setId)
                fragment.arguments = bundle
                return fragment
            }
        }
        for ((i, stickerSet) in stickerSets.withIndex()) {
            // Icons are decoded on the calling thread; a null stream leaves that tab without an
            // icon.
            context.contentResolver.openInputStream(stickerSet.iconUri)?.use { stream ->
                tabLayout?.getTabAt(i)?.icon = Drawable.createFromResourceStream(context.resources, null, stream, null)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 14859) {
            loadStickerSets(context!!)
            // 0 means no set was chosen, whether the extra or the whole intent is missing.
            val setId = data?.getLongExtra("StickerSetActivity.EXTRA_STICKER_SET_ID", 0L) ?: 0L
            if (setId != 0L) {
                selectStickerSet(setId)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tabLayout?.setupWithViewPager(viewPager)
        tabLayout?.setSelectedTabIndicatorColor(indicatorColor)
        loadStickerSets(view.context)
        button_add!!.setOnClickListener(
                SettingsClickListener3(this, 3)
        )
    }

    companion object {
        const val DEFAULT_TAB = 0
    }
}
