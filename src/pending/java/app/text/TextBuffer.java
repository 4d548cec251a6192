package app.text;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import app.number.DecimalParser;

/**
 * TextBuffer: character buffer that accumulates text either by referencing a shared
 * input buffer, in one contiguous segment, or in a list of filled segments.
 * 
 * === Storage Models ===
 * 
 * **Model 1: Shared Input (start >= 0)**
 * 
 * ```
 * - `buffer`: Reference to input buffer
 * - `start`: Start offset in input buffer 
 * - `length`: Length of content
 * ```
 * No data is copied, the input buffer is referenced directly.
 * 
 * **Model 2: Contiguous Storage (start < 0, segmented = false)**
 * 
 * ```
 * - `current`: Buffer with accumulated content [0..count)
 * - `count`: Number of valid characters in current
 * - `segmentsLength`: 0
 * ```
 * 
 * **Model 3: Segmented Storage (start < 0, segmented = true)**
 * 
 * ```
 * - `segments`: ArrayList of filled segment buffers
 * - `segmentsLength`: Total length of all segments
 * - `current`: Current buffer being filled  
 * - `count`: Number of valid chars in current buffer
 * ```
 * Total content = segmentsLength + count. Each new segment is 1.5 times the size
 * of the previous one, at least 1000 and at most 256k chars.
 * 
 * === Caching ===
 * 
 * - `cachedString`: String representation of current content
 * - `cachedChars`: char[] representation of current content
 * 
 * Both are cleared by {@link #startNew()}, {@link #clear()} and {@link #setBuffer}.
 */
public final class TextBuffer
{
    // === CONSTANTS ===
    
    /** Empty char array for efficiency */
    public static final char[] EMPTY = new char[0];

    // === POOL INTEGRATION ===
    
    /**
     * Allocator for new buffers; if null, plain arrays are allocated.
     */
    public final BufferAllocator allocator;
    
    // === SHARED INPUT (Model 1) ===

    /**
     * Shared input buffer, used when `start >= 0`.
     */
    public char[] buffer;

    /**
     * Length of the shared content in `buffer`.
     */
    public int length;

    /**
     * Start offset. Special values:
     * - >= 0: Direct from input buffer (index into `buffer`)
     * - < 0: Using contiguous or segmented storage
     */
    public int start;
    
    // === SEGMENTED STORAGE (Model 3) ===
    //
    // Used once the current segment fills up.
    
    /**
     * True if using segmented storage for large content.
     * When false, all content is in `current` buffer.
     */
    public boolean segmented;

    /**
     * Collection of filled segment buffers. Each entry is a complete char[]
     * that has been finalized and won't be reallocated.
     */
    public ArrayList<char[]> segments;

    /**
     * Total length of all content in all completed segments.
     * Current segment content is tracked separately by `count`.
     */
    public int segmentsLength;
    
    /**
     * Current buffer being filled with content.
     */
    public char[] current;

    /**
     * Number of valid characters in `current` buffer.
     */
    public int count;

    // === STRING CACHING ===
    //
    // Cache string representations to avoid repeated conversions.

    /**
     * Lazily-constructed String representation of current content.
     * Cleared when the buffer is reset.
     */
    public String cachedString;

    /**
     * Lazily-constructed char[] representation of current content.
     * Cleared when the buffer is reset.
     */
    public char[] cachedChars;
    
    // === PUBLIC API ===
    
    public TextBuffer(BufferAllocator acc) {
        // A null allocator is allowed; allocate then falls back to plain arrays of at least 1000
        // chars.
        allocator = acc;
    }
    
    // === HELPERS ===
    
    public final char[] allocate(int size)
    {
        // buffer from the allocator when there is one, else at least 1000 chars
        return (allocator != null) ?
                allocator.obtain(2, size) : new char[Math.max(size, 1000)];
    }

    /**
     * Only called while segmented is true, and flushSegment creates the list before setting that
     * flag, so segments is non-null here. Resetting count also drops the content of current, but
     * the list and current stay allocated for reuse.
     */
    public final void clearSegments()
    {
        segmented = false;
        segments.clear();
        segmentsLength = count = 0;
    }

    /**
     * Returns all content as a char array, caching the result.
     */
    public char[] toCharArray()
    {
        // The result is cached until startNew, clear or setBuffer. An existing cachedString is
        // converted rather than rebuilt from storage.
        if (cachedChars == null) {
            if (cachedString != null) {
                cachedChars = cachedString.toCharArray();
            } else {
                char[] chars;
                if (start >= 0) { // direct
                    if (length < 1) {
                        chars = EMPTY;
                    } else {
                        // Copies only the shared slice; e.g. start 5, length 3 copies
                        // buffer[5..8).
                        chars = (start == 0) ? Arrays.copyOf(buffer, length) : Arrays.copyOfRange(buffer, start, start + length);
                    }
                } else { // contiguous or segmented
                    int len = length();
                    if (len < 1) {
                        chars = EMPTY;
                    } else {
                        chars = new char[len];
                        int offset = 0;
                        // The list can exist but be empty after clearSegments. Each segment is
                        // copied whole, because flushSegment counts its full array length into
                        // segmentsLength.
                        if (segments != null) { // longer segmented
                            for (int i = 0, size = segments.size(); i < size; ++i) {
                                char[] curr = segments.get(i);
                                int currLen = curr.length;
                                System.arraycopy(curr, 0, chars, offset, currLen);
                                offset += currLen;
                            }
                        }
                        // Content of current always comes last, after all flushed segments.
                        System.arraycopy(current, 0, chars, offset, count);
                    }
                }
                cachedChars = chars;
            }
        }
        return cachedChars;
    }

    /**
     * Tries cheapest sources first: cached chars, then the shared slice, then current alone when
     * nothing was flushed, and only then builds a full copy.
     */
    public BigDecimal toBigDecimal() throws NumberFormatException {
        // Ok, use cached first if we have it, no matter what
        if (cachedChars != null) {
            return DecimalParser.parseBigDecimal(cachedChars, 0, cachedChars.length);
        }
        if (start >= 0 && buffer != null) {
            return DecimalParser.parseBigDecimal(buffer,start, length);
        }
        if (segmentsLength == 0 && current != null) {
            return DecimalParser.parseBigDecimal(current, 0, count);
        }
        char[] chars = toCharArray();
        return DecimalParser.parseBigDecimal(chars,0, chars.length);
    }

    /**
     * With negative set, the first char is taken as the sign and skipped, then the result is
     * negated; e.g. "-42" parses "42" and returns -42. Non-shared content is read from current
     * alone, so it must not be segmented.
     */
    public int parseInt(boolean negative) {
        if (start >= 0 && buffer != null) {
            return negative ?
                    -DecimalParser.parseInt(buffer, start + 1, length - 1):
                    DecimalParser.parseInt(buffer, start, length);
        }
        return negative ?
                -DecimalParser.parseInt(current, 1, count - 1):
                DecimalParser.parseInt(current, 0, count);
    }

    /**
     * Accessor that constructs and returns a String out of buffered content.
     * Note that content is <b>not</b> cleared.
     * 
     * @return String that contains current buffered text
     */
    public String asString()
    {
        if (cachedString == null) {
            if (cachedChars != null) {
                cachedString = new String(cachedChars);
            } else {
                String str;
                if (start >= 0) { // direct
                    if (length < 1) {
                        str = "";
                    } else {
                        str = new String(buffer, start, length);
                    }
                } else { // contiguous or segmented
                    int segLen = segmentsLength;
                    int currLen = count;

                    // segmentsLength of zero means nothing was flushed, so current holds
                    // everything.
                    if (segLen == 0) { // only current segment
                        str = (currLen != 0) ? new String(current, 0, currLen) : "";
                    } else { // longer segmented
                        // Capacity is the exact total length, so the builder never resizes.
                        StringBuilder sb = new StringBuilder(segLen + currLen);
                        // First stored segments
                        if (segments != null) {
                            for (int i = 0, size = segments.size(); i < size; ++i) {
                                char[] curr = segments.get(i);
                                sb.append(curr, 0, curr.length);
                            }
                        }
                        // And finally, current segment:
                        sb.append(current, 0, count);
                        str = sb.toString();
                    }
                }
                cachedString = str;
            }
        }
        return cachedString;
    }

    /*
    /**********************************************************
    /* Methods to (re)build contents
    /**********************************************************
     */

    /**
     * Clears all content and returns the current segment, allocating it if needed.
     */
    public char[] startNew()
    {
        // Switches back to contiguous storage while keeping the current array for reuse.
        start = -1;
        count = 0;
        length = 0;
        buffer = null;
        cachedString = null;
        cachedChars = null;

        if (segmented) {
            clearSegments();
        }
        // Allocated only on first use; later calls hand back the same array.
        if (current == null) {
            current = allocate(0);
        }
        return current;
    }

    /**
     * Pushes the whole current array, so segmentsLength grows by its length, not by count; call
     * this only once current is full. Next sizes, e.g. 400 -> 1000, 1000 -> 1500, 200000 ->
     * 262144.
     */
    public final void flushSegment()
    {
        if (segments == null) {
            segments = new ArrayList<char[]>();
        }
        char[] cb = current;
        segmented = true;
        segments.add(cb);
        segmentsLength += cb.length;
        count = 0;

        // And then... let's increase size of segments, up to a point.
        int newSize = cb.length + (cb.length >> 1);
        if (newSize < 1000) { // at least 1000 chars
            newSize = 1000;
        } else if (newSize > 256 * 1024) { // but also at most 256k chars (512k bytes)
            newSize = 256 * 1024;
        }
        current = new char[newSize];
    }
    
    /**
     * Method called to expand size of the current segment, to
     * accommodate for more contiguous content.
     * 
     * @return Expanded current segment
     */
    public char[] grow()
    {
        // Keeps content contiguous by copying into one larger array. Below the cap it grows 1.5x
        // (1000 -> 1500); above it only 1.25x (300000 -> 375000), so size is never capped, only
        // slowed.
        char[] old = current;
        int len = old.length;
        int newLen = len + (len >> 1); // 1.5x
        if(newLen > 256 * 1024) { // but also at most 256k chars (512k bytes)
            newLen = len + (len >> 2); // if even more, then only increment by 1.25
        }
        current = Arrays.copyOf(old, newLen);
        return current;
    }

    /**
     * Same steps as flushSegment, returning the fresh empty segment.
     */
    public char[] flushSegmentAndGet()
    {
        if (segments == null) {
            segments = new ArrayList<char[]>();
        }
        segmented = true;
        segments.add(current);
        segmentsLength += current.length;
        count = 0;
        // And then... let's increase size of segments, up to a point.
        int len = current.length;
        int newSize = len + (len >> 1);
        if (newSize < 1000) { // at least 1000 chars
            newSize = 1000;
        } else if (newSize > 256 * 1024) { // but also at most 256k chars (512k bytes)
            newSize = 256 * 1024;
        }
        current = new char[newSize];
        return current;
    }

    /**
     * Makes sure that the content is not shared with the input buffer and that
     * the current segment has room for at least one more character.
     *
     * @return Current segment buffer, to which contents may be appended
     */
    public char[] ensureCapacity()
    {
        // Shared content must be copied out before anything can be appended.
        if (start >= 0) { // has some data in input buffer?
            expandTo(1); // always at least one char expansion
        } else {
            char[] cur = current;
            if (cur == null) {
                current = allocate(0);
            } else if (count >= cur.length) {
                flushSegment();
            }
        }
        return current;
    }
    
     /**
     * Returns the array holding the contents: the input buffer when shared
     * (see {@link #getStart()} for the offset), the current segment when not
     * segmented, else a full copy of the contents. Calling this method will
     * NOT reset contents; reset only occurs with a call to {@link #startNew}.
     */
    public char[] asCharArray()
    {
        // direct? simple
        if (start >= 0) {
            // Returns the whole input array; the text starts at getStart() and spans length()
            // chars.
            return buffer;
        }
        // cached?
        if (cachedChars != null) {
            return cachedChars;
        }
        if (cachedString != null) {
            return (cachedChars = cachedString.toCharArray());
        }
        // current itself is returned and may be longer than the content; only the first length()
        // chars are valid.
        if (!segmented) { // one segment: return directly
            if (current == null) return EMPTY;
            return current;
        }
        return toCharArray();
    }
    
    /**
     * Accessor for finding out the offset of the current text within the array
     * returned by {@link #asCharArray()}.
     */
    public int getStart() {
        // Non-shared content always starts at index 0.
        return (start < 0) ? 0 : start;
    }
    
    public void clear()
    {
        // current is kept for reuse; only content and caches are dropped.
        start = -1;
        count = 0;
        length = 0;
        buffer = null;
        cachedString = null;
        cachedChars = null;
        if (segmented) {
            clearSegments();
        }
    }

    /**
     * References the caller's array without copying, so the caller must not change it while it is
     * shared.
     */
    public void setBuffer(char[] buffer, int offset, int length)
    {
        cachedString = null;
        cachedChars = null;
        this.buffer = buffer;
        this.start = offset;
        this.length = length;
        if (segmented) {
            clearSegments();
        }
    }

    @Override
    public String toString() {
        return asString();
    }

    /**
     * @return Length of contents of the buffer
     */
    public int length()
    {
        // Cached values are checked before storage counts.
        if (start >= 0) return length;
        if (cachedChars != null) return cachedChars.length;
        if (cachedString != null) return cachedString.length();
        return segmentsLength + count;
    }

    // Copies shared input content into the current segment, with room
    // for `needed` more characters
    public final void expandTo(int needed)
    {
        // needed is extra room beyond the shared length; e.g. length 10, needed 1 makes current
        // hold at least 11 chars.
        int len = length;
        char[] oldArray = buffer;
        // Regardless, need to clear old references now
        length = 0;
        buffer = null;
        int oldStart = start;
        start = -1;
        needed += len;
        if (current == null || needed > current.length) {
            current = allocate(needed);
        }
        if (len > 0) {
            System.arraycopy(oldArray, oldStart, current, 0, len);
        }
        segmentsLength = 0;
        count = len;
    }
}
