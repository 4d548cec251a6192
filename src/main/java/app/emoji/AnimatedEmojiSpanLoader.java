package app.emoji;

/**
 * Runs once per matched emoji and sets spans on `spannable` as a side effect. The returned string
 * is always empty.
 */
public final class AnimatedEmojiSpanLoader implements q6.e_2.a_2 {
    public final com.soltetix.messenger.emoji.EmojiTextView textView;

    public final java.util.ArrayList pendingAnimationLoads;

    public final com.soltetix.messenger.App app;

    public final android.text.Spannable spannable;
    public AnimatedEmojiSpanLoader(com.soltetix.messenger.emoji.EmojiTextView textView, com.soltetix.messenger.App app, java.util.ArrayList pendingAnimationLoads, android.text.Spannable spannable) {
        this.textView = textView;
        this.app = app;
        this.pendingAnimationLoads = pendingAnimationLoads;
        this.spannable = spannable;
    }
    @java.lang.Override
    public final java.lang.String a(q6.e_2.b_2 candidate) {
        com.soltetix.messenger.emoji.EmojiTextView emojiTextView = this.textView;
        com.soltetix.messenger.App application = this.app;
        java.util.ArrayList pendingLoads = this.pendingAnimationLoads;
        android.text.Spannable text = this.spannable;
        int defaultFlags = com.soltetix.messenger.emoji.EmojiTextView.DEFAULT_FLAGS;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emojiTextView, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(application, "$app");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pendingLoads, "$pendingAnimationLoads");
        // The animation path runs only for an animated view and an emoji in the animated set.
        // Everything else gets the font span below.
        if ((emojiTextView.getAnimated()) && (application.getEmojiHelper().animatedEmoji.contains(candidate.a.e))) {
            java.lang.String unicode = candidate.a.e;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(unicode, "candidate.emoji.unicode");
            // Animations are keyed by the first code point in upper-case hex
            int codePoint = unicode.codePointAt(0);
            u4.h1_2.d(16);
            // Example: U+1F600 gives "1f600", then "1F600", which is both the cache key and the
            // file animated/1F600.json.
            java.lang.String hex = java.lang.Integer.toString(codePoint, 16);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hex, "java.lang.Integer.toStri\u2026(this, checkRadix(radix))");
            // Locale.ROOT keeps the upper-casing independent of the device locale.
            java.util.Locale root = java.util.Locale.ROOT;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(root, "ROOT");
            java.lang.String code = hex.toUpperCase(root);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(code, "(this as java.lang.String).toUpperCase(locale)");
            w2.g_2 compositionCache = w2.g_2.b;
            r2.e_2 composition = compositionCache.a.get(code);
            // The file is read only off the main thread. On the main thread a cache miss becomes a
            // pending load instead, and so does a failed read after it is logged.
            if (composition == null && !(kotlin.jvm.internal.Intrinsics.areEqual(android.os.Looper.myLooper(), android.os.Looper.getMainLooper()))) {
                try {
                    android.content.ContentResolver resolver = emojiTextView.getContext().getContentResolver();
                    java.io.File file = new java.io.File(emojiTextView.getContext().getFilesDir(), "animated/" + code + ".json");
                    composition = (r2.e_2) r2.f_2.c(resolver.openInputStream(android.net.Uri.fromFile(file)), code).a;
                } catch (java.lang.Exception e) {
                    com.soltetix.messenger.App.Companion.logError("EmojiTextView.setText", e);
                }
            }
            if (composition != null) {
                // With no text there is nothing to attach the span to.
                if (text == null) {
                    return "";
                }
                // Alignment 0 is ALIGN_BOTTOM, and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                android.text.style.ImageSpan imageSpan = new android.text.style.ImageSpan(emojiTextView.createDrawable(composition), 0);
                text.setSpan(imageSpan, candidate.c, candidate.a(), 33);
                return "";
            }
            // The pending record lets the animation be applied later. Until then the emoji still
            // gets the font span below.
            EmojiSpans.PendingAnimation pendingAnimation = new EmojiSpans.PendingAnimation(code, candidate.c, candidate.a(),null,8);
            pendingLoads.add(pendingAnimation);
        }
        if (text!=null) {
            EmojiSpans.EmojiSpan emojiSpan = new EmojiSpans.EmojiSpan(application.getEmojiHelper().getTypeface());
            text.setSpan(emojiSpan, candidate.c, candidate.a(), 33);
        }
        return "";
    }

}
