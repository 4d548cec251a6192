package app.vcard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds a multi map of vCard parameters. A parameter may have several assigned values.
 */
public class VParameters implements Iterable<Map.Entry<String, List<String>>> {

    /**
     * Keys are matched exactly as stored, so a mix of raw and normalized names splits one
     * parameter across two entries.
     */
    public final Map<String, List<String>> values;

    public VParameters() {
        // LinkedHashMap keeps parameters in insertion order.
        this(new LinkedHashMap<>());
    }

    public VParameters(@NonNull Map<String, List<String>> values) {
        // The given map is kept, not copied, so later changes to it show through here.
        this.values = values;
    }

    @Nullable
    public final List<String> get(@Nullable String name) {
        return values.get(name);
    }

    /**
     * Values are appended, so duplicates are kept. A null name works with a map that takes null
     * keys, such as the default LinkedHashMap.
     */
    public final void add(@Nullable String name, @Nullable String value) {
        List<String> list = values.get(name);
        if (list == null) {
            list = new ArrayList<>();
            values.put(name, list);
        }
        list.add(value);
    }

    /**
     * Gets the charset from the raw "CHARSET" parameter. This may be unsupported on the current
     * platform.
     *
     * @return The charset or null if there is no "CHARSET" parameter value.
     * @throws IllegalCharsetNameException if the given charset name is illegal
     * @throws UnsupportedCharsetException if the charset identified by the name is not supported
     */
    @Nullable
    public Charset getCharset() throws IllegalCharsetNameException, UnsupportedCharsetException {
        // Only the first CHARSET value is used, and an empty list counts as absent.
        List<String> values = get(normalizeKey("CHARSET"));
        final String name = values == null || values.isEmpty() ? null : values.get(0);
        return name != null ? Charset.forName(name) : null;
    }

    /**
     * @return Whether the ENCODING parameter (or a parameter without a name) is "QUOTED-PRINTABLE".
     */
    public boolean isQuotedPrintable() {
        // The null key holds values that came without a parameter name. "ENCODING" matches only
        // when it was stored upper-cased.
        String[] keys = {"ENCODING", null};
        for (String key : keys) {
            List<String> values = get(key);
            if (values != null) {
                for (String value : values) {
                    if ("QUOTED-PRINTABLE".equalsIgnoreCase(value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds a vCard parameter value under the upper-cased parameter name.
     *
     * @param name  The vCard item parameter name (for example "ENCODING").
     * @param value The vCard item parameter value.
     */
    public void addNormalized(@NonNull String name, @NonNull String value) {
        add(normalizeKey(name), value);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass never equals a VParameters.
        if (VParameters.class != obj.getClass()) {
            return false;
        }
        VParameters other = (VParameters) obj;
        return values.equals(other.values);
    }

    @Nullable
    public final String normalizeKey(@Nullable String key) {
        // Upper-casing uses the root locale so the result does not depend on the device locale.
        return key == null ? null : key.toUpperCase(Locale.ROOT);
    }

    @Override
    public int hashCode() {
        // Depends only on the map, which keeps it consistent with equals.
        return values.hashCode();
    }

    @Override
    @NonNull
    public Iterator<Map.Entry<String, List<String>>> iterator() {
        return values.entrySet().iterator();
    }

    @NonNull
    @Override
    public String toString() {
        return values.toString();
    }
}
