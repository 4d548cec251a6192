/*
 * Handles a tap on an emoji grid cell. It looks up the emoji at the stored position and, for grids
 * whose emojiType is not 0, moves it to the front of the saved recently-used list. It then passes
 * an ACTION_EMOJI intent carrying the emoji and a recent-changed flag to an object obtained from
 * the view's context.
 */
package app.emoji;

public final class RecentEmojiClickListener implements android.view.View.OnClickListener {
    public final app.emoji.EmojiTabFragment.EmojiGridAdapter adapter;
    public final int position;
    public RecentEmojiClickListener(app.emoji.EmojiTabFragment.EmojiGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @java.lang.Override
    public final void onClick(android.view.View view) {
        app.emoji.EmojiTabFragment.EmojiGridAdapter gridAdapter = this.adapter;
        int position = this.position;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(gridAdapter, "this$0");
        java.lang.String emoji = gridAdapter.getItem(position);
        // A null item ends the click without sending anything.
        if (emoji != null) {
            k1.a_2 localBroadcastManager = k1.a_2.a(view.getContext());
            android.content.Intent intent = new android.content.Intent("com.soltetix.messenger.emoji.ACTION_EMOJI");
            boolean emojiRecentChanged = true;
            java.lang.Integer it = gridAdapter.emojiType;
            // A type-0 grid leaves the list alone and always reports no change; a null type is
            // treated like any non-zero type.
            if (it == null || it.intValue() != 0) {
                app.ui3.AppPreferences repository = gridAdapter.repository;
                java.util.List<java.lang.String> list = repository.getRecentlyUsedEmoji();
                int index = list.indexOf(emoji);
                emojiRecentChanged = false;
                // Index 0 means the emoji is already first, so nothing is written and the flag
                // stays false. Example: a new emoji in a full list of 32 is not found by remove,
                // the insert makes 33 entries, and the loop drops the last one, leaving 32.
                if (index != 0) {
                    // Move the emoji to the front and keep at most 32 recent ones
                    list.remove(emoji);
                    list.add(0, emoji);
                    while (list.size() > 32) {
                        list.remove(32);
                    }
                    emojiRecentChanged = true;

                    repository.prefs.edit().putString("recentlyUsedEmoji", l8.i_2.o(list, ",", null, null, 0, null, null, 62)).apply();
                }
            } else {
                emojiRecentChanged = false;
            }
            localBroadcastManager.c(intent.putExtra("com.soltetix.messenger.emoji.EXTRA_RECENT_CHANGED", emojiRecentChanged).putExtra("com.soltetix.messenger.emoji.EXTRA_EMOJI", emoji));
        }
    }
}
