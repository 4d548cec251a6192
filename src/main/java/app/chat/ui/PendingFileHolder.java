/*
 * Pairs a one-argument Kotlin callback with a file; both are fixed at construction and exposed as
 * public final fields.
 */
package app.chat.ui;

import java.io.File;

import kotlin.jvm.functions.Function1;

public final class PendingFileHolder {
    public final Function1 source;
    public final File file;

    public PendingFileHolder(Function1 callback, File file) {
        this.source = callback;
        this.file = file;
    }
}
