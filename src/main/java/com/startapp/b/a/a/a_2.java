/*
 * Builds a bloom-style bitset from strings: each string's bytes are hashed twice with a 64-bit
 * hash, the second call seeded with the first result, and hashCount positions are derived by
 * double hashing. The bitset holds hashCount * bitsPerSlot bits rounded up to whole 64-bit words
 * and is split into hashCount equal segments, so position i always lands in segment i. An empty
 * list yields an all-zero bitset.
 */
package com.startapp.b.a.a;

import com.startapp.b.a.c.c;

import java.nio.ByteBuffer;
import java.util.List;

public final class a_2 {
    private final int a;
    private final int b;

    public a_2(int hashCount, int bitsPerSlot) {
        super();

        this.a = hashCount;
        this.b = bitsPerSlot;
    }
    
    public final f a(final List<String> elems) {
        final f bitset = new f(a * b);
        for (String elem : elems) {
            // getBytes uses the platform default charset, so the same string can hash differently
            // across platforms.
            ByteBuffer elemBytes = ByteBuffer.wrap(elem.getBytes());
            long size = bitset.a();

            long[] hash = new long[a];
            // Example: hashCount 3, bitsPerSlot 100 gives f(300), rounded to 5 words or 320 bits,
            // so segments are 106 bits and bits 318 and 319 are never set.
            long actualSize = size / a;
            long hash1 = a(elemBytes, elemBytes.position(), elemBytes.remaining(), 0L);
            // Only the low 32 bits of hash1 act as seed, because the hash masks its seed.
            long hash2 = a(elemBytes, elemBytes.position(), elemBytes.remaining(), hash1);
            for (int i = 0; i < a; i++) {
                // The remainder lies between -(actualSize-1) and actualSize-1, so abs keeps the
                // offset within its segment; i*actualSize is computed in long.
                hash[i] = (i * actualSize) + Math.abs((hash1 + ((long) i) * hash2) % actualSize);
            }
            for (long loc : hash) {
                bitset.a(loc);
            }
        }

        return bitset;
    }

    // 64-bit MurmurHash variant; tail bytes are sign-extended
    private static long a(ByteBuffer key, int offset, int length, long seed) {
        // Reads the buffer by absolute index without moving its position, mixes each 8-byte
        // little-endian block into h, folds in the tail and finishes with shift-xor-multiply
        // steps.
        final long m = 0xc6a4a7935bd1e995L;
        final int r = 47;

        // length * m is computed in long because m is long.
        long h = (seed & 0xffffffffL) ^ (length * m);

        int length8 = length / 8;

        for (int i = 0; i < length8; i++) {
            final int i8 = i * 8;
            long k = ((long) key.get(offset + i8) & 0xff) + (((long) key.get(offset + i8 + 1) & 0xff) << 8)
                    + (((long) key.get(offset + i8 + 2) & 0xff)<<16) + (((long) key.get(offset + i8 + 3) & 0xff)<<24)
                    + (((long) key.get(offset + i8 + 4) & 0xff)<<32) + (((long) key.get(offset + i8 + 5) & 0xff)<<40)
                    + (((long) key.get(offset + i8 + 6) & 0xff)<<48) + (((long) key.get(offset + i8 + 7) & 0xff)<<56);

            k *= m;
            k ^= k >>> r;
            k *= m;

            h ^= k;
            h *= m;
        }

        // Cases fall through deliberately: a tail of 3 runs cases 3, 2 and 1, xoring the last
        // three bytes at shifts 16, 8 and 0, then multiplies once.
        switch (length % 8) {
            case 7:
                h ^= (long) key.get(offset + length - length % 8 + 6) << 48;
            case 6:
                h ^= (long) key.get(offset + length - length % 8 + 5) << 40;
            case 5:
                h ^= (long) key.get(offset + length - length % 8 + 4) << 32;
            case 4:
                h ^= (long) key.get(offset + length - length % 8 + 3) << 24;
            case 3:
                h ^= (long) key.get(offset + length - length % 8 + 2) << 16;
            case 2:
                h ^= (long) key.get(offset + length - length % 8 + 1) << 8;
            case 1:
                h ^= (long) key.get(offset + length - length % 8);
                h *= m;
            default:
                break;
        }

        h ^= h >>> r;
        h *= m;
        h ^= h >>> r;

        return h;
    }

    /**
     * Null input returns null rather than throwing.
     */
    public static String a(byte[] data) {
        return data == null ? null : new String(data, c.a);
    }
}
