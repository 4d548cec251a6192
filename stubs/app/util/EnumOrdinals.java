// Stand-in for the shrinker's enum-unboxing helper (generated into the published build, not served): an unboxed enum's
// values are the ints 1..size.
package app.util;

public final class EnumOrdinals {
    public static int[] values(int size) {
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
