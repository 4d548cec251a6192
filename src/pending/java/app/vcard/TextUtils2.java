package app.vcard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class TextUtils2 {

    /**
     * Appends the specified value to this {@link Appendable}, converted by the given
     * {@link Function1} if there is one.
     */
    public static final void appendValue(
            @NonNull Appendable appendable, @Nullable Object value, @Nullable Function1 f) {
        try {

            // A converter, when given, takes priority over the type checks, and its result must be
            // a CharSequence.
            if (f != null) {
                appendable.append((CharSequence) f.invoke(value));
            } else if (value == null || value instanceof CharSequence) {
                // Appendable appends the four characters "null" for a null CharSequence.
                appendable.append((CharSequence) value);
            } else if (value instanceof Character) {
                appendable.append((Character) value);
            } else {
                appendable.append(String.valueOf(value));
            }
        } catch (Throwable e)
        {
            // sneakyThrow never returns; the throw only lets this branch end without a value.
            throw sneakyThrow(e);
        }

    }

    /**
     * Replaces each CR, LF or CRLF pair with a backslash and 'n'. For example, "a\r\nb" becomes
     * "a\nb" with a literal backslash. The same instance is returned when there is no line break.
     */
    @NonNull
    public static String escapeNewlines(@NonNull String value) {
        StringBuilder sb = null;
        char pc = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\r' || c == '\n') {
                if (sb == null) {
                    // The builder is created only at the first line break, and twice the length
                    // leaves room for every escape.
                    sb = new StringBuilder(value.length() * 2);
                    sb.append(value, 0, i);
                }
                // An LF right after a CR is skipped, so a CRLF pair gives one escape, not two.
                if (c != '\n' || pc != '\r') {
                    sb.append("\\n");
                }
            } else if (sb != null) {
                sb.append(c);
            }
            pc = c;
        }
        return sb != null ? sb.toString() : value;
    }


    /**
     * Starts {@code block}; anything thrown while starting it is delivered to
     * {@code completion} as a failure instead.
     */
    public static final void startCoroutineCatching(m8.d_2 block,

                                        m8.d_2 completion) {
        try {
            d1.a_2.g(c0.a_2.b(block), Unit.INSTANCE, null);
        } catch (Throwable e) {
            ((c9.a_2) completion).resumeWith(c7.c_2.b(e));
        }
    }


    /**
     * If this is an instance of {@link VirtualMachineError}, {@link ThreadDeath} or
     * {@link LinkageError}, then throw it immediately.
     *
     * @param e the exception
     */
    public static void rethrowFatal(Throwable e)
    {
        // Any other throwable returns normally, so callers still have to handle it.
        if (e instanceof VirtualMachineError) {
            throw (VirtualMachineError) e;
        } else if (e instanceof ThreadDeath) {
            throw (ThreadDeath) e;
        } else if (e instanceof LinkageError) {
            throw (LinkageError) e;
        }
    }

    /** Rethrows any throwable, checked or not, without having to declare it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so checked exceptions pass through without a throws
        // clause.
        throw (T) thrown;
    }

}
