/*
 * A fixed bitset of e 64-bit words stored in pages of up to 4096 longs, all full except possibly
 * the last, with at most 100 pages. a(long) sets one bit; the other accessors expose word count,
 * page count and raw pages.
 */
package com.startapp.b.a.a;

import java.io.Serializable;

public class f implements Serializable {
	private int e;
    private final int f;
	private final long[][] d;
    private static boolean a = true;
	
	public f(long size) {
		super();
		
		this.e = b(size);
        int wordsPerPage = 4096;
        int remainder = e % wordsPerPage;
        int fullPages = e / wordsPerPage;
        // Example: 10000 words gives 2 full pages plus 1808, so 3 pages.
        f = fullPages + (remainder == 0 ? 0 : 1);
        int maxSupportedPageCount = 100;
        if (f > maxSupportedPageCount) {
            throw new RuntimeException("HighPageCountException pageCount = " + f);
        }

        d = new long[f][];
        for (int i = 0; i < fullPages; i++) {
            d[i] = new long[wordsPerPage];
        }
        if (remainder != 0) {
            d[d.length - 1] = new long[remainder];
        }
    }
	
	final long a() {
		// Capacity in bits is words times 64.
		return (long) e << 6;
	}
	
	final void a(long index) {
        // Index 130 maps to word 2, bit 2, page 0.
        int wordNumber = (int) (index >> 6);
        if (wordNumber >= e) {
            int requiredSize = b(index + 1);
            if (!a && requiredSize > e) {
                throw new AssertionError("Growing of paged bitset is not supported");
            }
            e = wordNumber + 1;
        }

        final long bit = 1L << ((int)index & 0x3F);
        d[wordNumber / 4096][wordNumber % 4096] |= bit;
    }

	public final int b() {
		return e;
	}

    public final int c() {
        return f;
    }

    public final long[] a(int idx) {
        return d[idx];
    }

    /**
     * Rounds bits up to whole words: 64 gives 1, 65 gives 2.
     */
    private static int b(long bits) {
        return (int)((bits - 1 >>> 6) + 1);
    }
}
