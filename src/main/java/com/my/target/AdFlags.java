/*
 * Decodes an integer bit mask into thirteen read-only booleans, one per bit from 1 up to 4096, and
 * keeps the raw mask beside them. The constructor is private, so instances come only from the two
 * shared constants or from fromBits.
 */
package com.my.target;

public final class AdFlags {
    /**
     * Only bit 4096 is set, so flag12 is true and the other twelve flags are false.
     */
    public static final AdFlags DEFAULT = new AdFlags(4096);
    /**
     * Only bit 64 is set, so flag6 alone is true.
     */
    public static final AdFlags COMPACT = new AdFlags(64);
    public final boolean flag0;
    public final boolean flag1;
    public final boolean flag2;
    public final boolean flag3;
    public final boolean flag4;
    public final boolean flag5;
    public final boolean flag6;
    public final boolean flag7;
    public final boolean flag8;
    public final boolean flag9;
    public final boolean flag10;
    public final boolean flag11;
    public final boolean flag12;
    final int bits;

    private AdFlags(int bits) {
        this.bits = bits;
        // Each flag tests one power of two. For bits 65 (64 + 1), flag0 and flag6 are true. Bits
        // above 4096 are kept in bits but map to no flag.
        this.flag0 = (bits & 1) == 1;
        this.flag1 = (bits & 2) == 2;
        this.flag2 = (bits & 4) == 4;
        this.flag3 = (bits & 8) == 8;
        this.flag4 = (bits & 16) == 16;
        this.flag5 = (bits & 32) == 32;
        this.flag6 = (bits & 64) == 64;
        this.flag7 = (bits & 128) == 128;
        this.flag8 = (bits & 256) == 256;
        this.flag9 = (bits & 512) == 512;
        this.flag10 = (bits & 1024) == 1024;
        this.flag11 = (bits & 2048) == 2048;
        this.flag12 = (bits & 4096) == 4096;
    }

    public static AdFlags fromBits(int bits) {
        return new AdFlags(bits);
    }
}
