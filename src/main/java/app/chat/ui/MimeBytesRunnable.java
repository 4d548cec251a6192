/*
 * Sends the bytes collected in a buffer as an attachment of the captured MIME type through the
 * chat activity, passing null as the first argument.
 */
package app.chat.ui;

import java.io.ByteArrayOutputStream;

public final class MimeBytesRunnable implements Runnable {
    public final ChatBaseActivity f$0;
    public final String f$1;
    public final ByteArrayOutputStream f$2;

    public MimeBytesRunnable(ChatBaseActivity chatBaseActivity, String str, ByteArrayOutputStream byteArrayOutputStream) {
        this.f$0 = chatBaseActivity;
        this.f$1 = str;
        this.f$2 = byteArrayOutputStream;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ChatBaseActivity chatBaseActivity = this.f$0;
        String mimeType = this.f$1;
        ByteArrayOutputStream byteArrayOutputStream = this.f$2;
        // toByteArray copies the buffer when the runnable executes, so everything written before
        // then is sent.
        byte[] bytes = byteArrayOutputStream.toByteArray();
        chatBaseActivity.sendAttachment(null, mimeType, bytes);
    }
}
