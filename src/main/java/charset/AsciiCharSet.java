/*
 * Represents a set of characters as a 128-bit BitSet of ASCII members plus a negated flag that
 * decides whether every character at or above 128 matches. Builder fills the bits through ranges
 * or strings and build() wraps them. inverted() makes a complement that flips both the ASCII bits
 * and the flag, and describe() lists the ASCII members in code order. build() passes the builder's
 * own BitSet, so later builder calls also change sets that were already built.
 */
package charset;


import java.util.BitSet;


public class AsciiCharSet {

    public final BitSet bits;
    /**
     * When true, all non-ASCII characters count as members and their bits are never consulted.
     */
    public final boolean negated;

    public AsciiCharSet(BitSet bits, boolean negated) {
        this.bits = bits;
        this.negated = negated;
    }

    /**
     * Check whether all the characters in the string are in this character set.
     */
    public boolean matchesAll(String s) {
        // An empty string has no character to fail on, so it returns true.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 128) {
                if (!bits.get(c))
                    return false;
            } else if (!negated) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the complement of this set; whether non-ASCII characters match is flipped as well.
     */
    public AsciiCharSet inverted() {
        // Cloned so the receiver keeps its bits. Only indices 0 to 127 are flipped.
        BitSet newSet = (BitSet) bits.clone();
        newSet.flip(0, 128);
        return new AsciiCharSet(newSet, !negated);
    }

    /**
     * Lists the ASCII members, naming whitespace and either numbering or skipping control characters.
     */
    public String describe(boolean skipControlChars) {
        StringBuilder sb = new StringBuilder().append('[');
        for (int i = 0; i < 128; i++) {
            if (bits.get(i)) {
                String strRep = null;
                // Newline, carriage return, tab and space are matched before the default branch,
                // so they are named even when skipControlChars is true.
                switch ((char) i) {
                    case '\n':
                        strRep = "\\n";
                        break;
                    case '\r':
                        strRep = "\\r";
                        break;
                    case '\t':
                        strRep = "\\t";
                        break;
                    case ' ':
                        strRep = "<space>";
                        break;
                    default:
                        // Example: bit 7 gives "(7)", or is left out when skipping. A set holding
                        // only space and 'a' prints "[ <space> a ]", and an empty set prints "[
                        // ]".
                        if (i < 32 || i == 127) {
                            if (skipControlChars) {
                                continue;
                            }
                            strRep = "(" + i + ")";
                        }
                }
                sb.append(' ');
                if (strRep == null) {
                    sb.append((char) i);
                } else {
                    sb.append(strRep);
                }
            }
        }
        return sb.append(" ]").toString();
    }

    @Override
    public String toString() {
        return describe(false);
    }

    /**
     * Builder for AsciiCharSet instances
     */
    public static class Builder {
        public final BitSet bits = new BitSet(128);
        public boolean negated = false;

        /**
         * Passing false as the second argument removes the characters instead of adding them.
         */
        public final void setChars(String chars, boolean to) {
            for (int i = 0; i < chars.length(); i++) {
                char c = chars.charAt(i);
                bits.set(c, to);
            }
        }

        public Builder addRange(int from, int to) {
            // BitSet.set excludes its upper bound, so the +1 makes the range inclusive. Printable
            // ASCII, 0x20 to 0x7E, sets 95 bits.
            bits.set(from, to + 1);
            return this;
        }

        public Builder addPrintableAscii() {
            addRange(0x20, 0x7E);
            return this;
        }

        public AsciiCharSet build() {
            return new AsciiCharSet(bits, negated);
        }
    }
}
