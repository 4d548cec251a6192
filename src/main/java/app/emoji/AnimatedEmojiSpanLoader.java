/*
 * Acts as the EmojiParser transformer for an EmojiTextView: for each emoji found, it puts a span
 * over that emoji's range in the given spannable and returns an empty string. When the view is
 * animated and the helper lists the emoji as animated, it tries to get a Lottie composition, first
 * from the cache and then, off the main thread, from a JSON file in app storage. If it finds one,
 * the emoji gets an image span. Otherwise the emoji is recorded in the shared pending list and
 * still gets the plain typeface span.
 */
package app.emoji;

public final class AnimatedEmojiSpanLoader implements com.vdurmont.emoji.EmojiParser.EmojiTransformer {
    public final com.soltetix.messenger.emoji.EmojiTextView textView;

    /**
     * Owned by the caller; receives a Candidate for each animated emoji whose composition could
     * not be obtained here.
     */
    public final java.util.ArrayList pendingAnimationLoads;

    public final com.soltetix.messenger.App app;

    /**
     * May be null; then no span is set, but every path still returns an empty string.
     */
    public final android.text.Spannable spannable;
    public AnimatedEmojiSpanLoader(com.soltetix.messenger.emoji.EmojiTextView textView, com.soltetix.messenger.App app, java.util.ArrayList pendingAnimationLoads, android.text.Spannable spannable) {
        this.textView = textView;
        this.app = app;
        this.pendingAnimationLoads = pendingAnimationLoads;
        this.spannable = spannable;
    }
    @java.lang.Override
    public final java.lang.String transform(com.vdurmont.emoji.EmojiParser.UnicodeCandidate candidate) {
        com.soltetix.messenger.emoji.EmojiTextView emojiTextView = this.textView;
        com.soltetix.messenger.App application = this.app;
        java.util.ArrayList pendingLoads = this.pendingAnimationLoads;
        android.text.Spannable text = this.spannable;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emojiTextView, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(application, "$app");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pendingLoads, "$pendingAnimationLoads");
        if ((emojiTextView.getAnimated()) && (application.getEmojiHelper().getAnimatedEmoji().contains(candidate.getEmoji().getUnicode()))) {
            java.lang.String unicode = candidate.getEmoji().getUnicode();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(unicode, "candidate.emoji.unicode");
            // Animations are keyed by the first code point in upper-case hex
            int codePoint = unicode.codePointAt(0);
            kotlin.text.CharsKt.checkRadix(16);
            java.lang.String hex = java.lang.Integer.toString(codePoint, 16);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hex, "java.lang.Integer.toStri\u2026(this, checkRadix(radix))");
            java.util.Locale root = java.util.Locale.ROOT;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(root, "ROOT");
            java.lang.String code = hex.toUpperCase(root);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(code, "(this as java.lang.String).toUpperCase(locale)");
            com.airbnb.lottie.model.LottieCompositionCache compositionCache = com.airbnb.lottie.model.LottieCompositionCache.getInstance();
            com.airbnb.lottie.LottieComposition composition = compositionCache.get(code);
            // Disk is read only off the main thread; a cache miss on the main thread goes straight
            // to the pending list.
            if (composition == null && !(kotlin.jvm.internal.Intrinsics.areEqual(android.os.Looper.myLooper(), android.os.Looper.getMainLooper()))) {
                try {
                    android.content.ContentResolver resolver = emojiTextView.getContext().getContentResolver();
                    java.io.File file = new java.io.File(emojiTextView.getContext().getFilesDir(), "animated/" + code + ".json");
                    // code is passed as the cache key, matching the lookup above; a missing file
                    // or a read error is caught and logged, and composition stays null.
                    composition = com.airbnb.lottie.LottieCompositionFactory.fromJsonInputStreamSync(resolver.openInputStream(android.net.Uri.fromFile(file)), code).getValue();
                } catch (java.lang.Exception e) {
                    com.soltetix.messenger.App.Companion.logError("EmojiTextView.setText", e);
                }
            }
            if (composition != null) {
                if (text == null) {
                    return "";
                }
                android.text.style.ImageSpan imageSpan = new android.text.style.ImageSpan(emojiTextView.createEmojiDrawable(composition), 0);
                // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE; ending at the Fitzpatrick end index lets
                // one span cover a trailing skin-tone modifier too.
                text.setSpan(imageSpan, candidate.getEmojiStartIndex(), candidate.getFitzpatrickEndIndex(), 33);
                return "";
            }
            // No return here: the pending entry records the same range, and the emoji also
            // receives the typeface span below.
            emoji.EmojiHelper.Candidate pendingAnimation = new emoji.EmojiHelper.Candidate(code, candidate.getEmojiStartIndex(), candidate.getFitzpatrickEndIndex(), null);
            pendingLoads.add(pendingAnimation);
        }
        if (text!=null) {
            EmojiSpan emojiSpan = new EmojiSpan(application.getEmojiHelper().getTypeface());
            text.setSpan(emojiSpan, candidate.getEmojiStartIndex(), candidate.getFitzpatrickEndIndex(), 33);
        }
        return "";
    }

}
