/*
 * Fills the horizontal avatar strip of ProfileActivity with as many cells as the activity asks
 * for. With one avatar the only cell is sized to the given size and shows the saved avatar. With
 * more, each cell gets a posted animation runnable and a click listener that carries its adapter
 * position.
 */
package com.soltetix.messenger.main

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ItemAnimationRunnable
import app.ui.ProfilePositionClickListener
import messenger.messenger.messenger.messenger.R

class AvatarAdapter(private val count: Int, private val activity: ProfileActivity, private val size: Float) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	override fun getItemCount(): Int {
		return count
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val imageView = holder.itemView.findViewById<ImageView>(R.id.imageView_avatar)
		// The position modulo avatarCount makes the avatars repeat along the list, so with 3
		// avatars position 601 loads index 1. Passing -1 makes loadAvatar use the saved
		// avatarIndex instead.
		ProfileActivity.loadAvatar(imageView, if(activity.avatarCount == 1) -1 else position % activity.avatarCount)

		if(activity.avatarCount == 1) {
			imageView.layoutParams.width = size.toInt()
			imageView.layoutParams.height = size.toInt()
		}
		else {
			imageView.post(ItemAnimationRunnable(activity, holder, size))
			imageView.setOnClickListener(ProfilePositionClickListener(activity, position))
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return SimpleViewHolder(activity.layoutInflater.inflate(R.layout.listitem_avatar, parent, false))
	}
}
