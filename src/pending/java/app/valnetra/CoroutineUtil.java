package app.valnetra;

import common.ItemTransformer;

import errors.ThrowableUtils;

import handlers.CoroutineExceptionFallback;

import kotlinx.coroutines.CoroutineExceptionHandler;

import image.pipeline.Options;

import coroutines.CoroutineContext;

import items.Item;

public class CoroutineUtil implements ItemTransformer {
    public static final CoroutineUtil instance = new CoroutineUtil();

    public CoroutineUtil() {}

    public CoroutineUtil(String name, long id) {}

    @Override
	public Item transform(Item acc, Options element) {
		return acc;
	}

	/**
	 * Builds a two-level Huffman lookup table. Each entry holds the code length
	 * in the high 16 bits and the symbol (or the offset of a second-level
	 * table) in the low 16 bits.
	 */
	public static void buildInflateTable(int[] table, int offset, int rootBits, int[] length, int codes) {
	    // Every length value must be 0 to 15, or count[length[sym]] throws, and table must hold
	    // the root table plus all second-level tables.
	    int[] work = new int[codes];	// symbols sorted by code length
	    int[] count = new int[16];		// number of codes of each length
	    int[] offs = new int[16];		// offsets into work for each length
	    int key = 0;					// bit-reversed code being filled

	    // Zero-length symbols are counted in count[0] but are never placed in work.
	    for (int sym = 0; sym < codes; sym++) {
	        count[length[sym]]++;
	    }

	    /* Generate offsets into symbol table for each length for sorting */
	    offs[1] = 0;
	    // Offsets are running totals. Counts 1, 1, 2 for lengths 1, 2, 3 give offs[1]=0,
	    // offs[2]=1, offs[3]=2.
	    for (int len = 1; len < 15; len++) {
	    	offs[len + 1] = offs[len] + count[len];
	    }

	    /* Sort symbols by length, by symbol order within each length */
	    for (int sym = 0; sym < codes; sym++) {
	    	if (length[sym] != 0) {
	    		work[offs[length[sym]]++] = sym;
	    	}
	    }

	    // After sorting, offs[15] has advanced to the number of nonzero-length symbols, so the
	    // check below means exactly one symbol is coded.
	    int tableSize = 1 << rootBits;

	    /* A single code fills the whole root table */
	    if (offs[15] == 1) {
	        for (int fill = 0; fill < tableSize; fill++) {
	            // That entry is the bare symbol, with 0 in the length bits.
	            table[offset + fill] = work[0];
	        }
	        return;
	    }

	    int step = 2;		// replication step for second-level tables
	    int sym = 0;		// current symbol in work
	    int len = 1;		// current code length
	    // A len-bit code repeats every 2^len root slots. With rootBits 3, a 1-bit code at key 0
	    // fills slots 6, 4, 2, 0.
	    int rootStep = 2;	// replication step for the root table

	    /* Fill the root table with codes not longer than rootBits */
	    while (len <= rootBits) {
	        while (count[len] > 0) {
	            int base = offset + key;
	            int entry = (len << 16) | work[sym];
	            sym++;
	            int fill = tableSize;
	            do {
	                fill -= rootStep;
	                table[base + fill] = entry;
	            } while (fill > 0);
	            // key is kept bit-reversed, so its low bits index the table directly.
	            key = reverseIncrement(key, len);
	            count[len]--;
	        }
	        len++;
	        rootStep <<= 1;
	    }

	    /* Longer codes go into second-level tables linked from the root table */
	    int mask = tableSize - 1;
	    // Starting at -1 forces the first long code to open a new second-level table.
	    int low = -1;
	    int next = offset;
	    len = rootBits + 1;
	    while (len <= 15) {
	        while (count[len] > 0) {
	            int lowBits = key & mask;
	            if (lowBits != low) {
	                // Second-level tables are laid out back to back after the root table.
	                // tableSize here is still the previous table's size.
	                next += tableSize;
	                // The table grows while codes of the current length leave slots in it
	                // unfilled, so one sub-table can cover several longer lengths.
	                int left = 1 << (len - rootBits);
	                int subLen = len;
	                while (subLen < 15) {
	                    int rest = left - count[subLen];
	                    if (rest <= 0) {
	                        break;
	                    }
	                    subLen++;
	                    left = rest << 1;
	                }
	                int subBits = subLen - rootBits;
	                tableSize = 1 << subBits;
	                // The root slot stores the total bits in the high half and, in the low half,
	                // the distance from that slot to its sub-table.
	                table[offset + lowBits] = ((subBits + rootBits) << 16) | (next - offset - lowBits);
	                low = lowBits;
	            }
	            // The code's bits beyond rootBits index within the sub-table.
	            int base = next + (key >> rootBits);
	            int entry = ((len - rootBits) << 16) | work[sym];
	            sym++;
	            int fill = tableSize;
	            do {
	                fill -= step;
	                table[base + fill] = entry;
	            } while (fill > 0);
	            key = reverseIncrement(key, len);
	            count[len]--;
	        }
	        len++;
	        step <<= 1;
	    }
	}


	/** Returns the next bit-reversed code of the given length. */
	public static int reverseIncrement(int n, int len) {
	    // Example with len 3: n=2 (010) gives 6 (110). For an all-ones n, bit shifts down to 0 and
	    // n is returned unchanged.
	    int bit = 1 << (len - 1);
	    while ((n & bit) != 0) {
	        bit >>= 1;
	    }
	    return (n & (bit - 1)) + bit;
	}


	/**
	 * Uses the context's handler if present. If that handler throws something else, it is wrapped
	 * with the original added as suppressed, and the fallback receives it.
	 */
	public static final void handleCoroutineException(CoroutineContext context, Throwable exception) {
		try {
			CoroutineExceptionHandler coroutineExceptionHandler = (CoroutineExceptionHandler) context.get(CoroutineExceptionHandler.Key);
			if (coroutineExceptionHandler != null) {
				coroutineExceptionHandler.handleException(context, exception);
				return;
			}
		}
		catch (Throwable t) {
			Throwable cause = exception;
			if (t != cause) {
				RuntimeException runtimeExc = new RuntimeException("Exception while trying to handle coroutine exception", t);
				ThrowableUtils.addSuppressed(runtimeExc, cause);
				cause = runtimeExc;
			}
			exception = cause;
		}
		CoroutineExceptionFallback.handle(context, exception);
	}

}
