/*
 * Static helpers for null-tolerant string equality, a bounded random integer and lenient number
 * parsing that returns defaults instead of throwing.
 */
package com.norreren.sdk;

import java.util.Random;

public final class Helpers {
    /**
     * False whenever s1 is null, even when s2 is null too.
     */
    public static boolean equalsSafe(String s1, String s2) {
        return (s1 != null) && s1.equals(s2);
    }

    /**
     * Both ends are inclusive: min 2, max 5 gives nextInt(4) + 2, so 2 to 5; min equal to max is
     * rejected.
     */
    public static int randomInt(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException(DatSdk$u41bu409u431ub5u45e.a("", -305660700));
        }
        return (new Random()).nextInt(max - min + 1) + min;
    }

    /**
     * Null, empty or unparsable input gives 0.
     */
    public static int parseInt(String input) {
        int output = 0;
        if (input != null) {
            if (input.isEmpty()) {
                return output;
            }
            try {
                output = Integer.valueOf(input);
            } catch (Exception ex) {
                output = 0;
            }
        }
        return output;
    }

    /**
     * Null, empty or unparsable input gives 300, so "abc" yields 300 and "45" yields 45.
     */
    public static long parseLong(String input) {
        long output = 300;
        if (input != null) {
            if (input.isEmpty()) {
                return output;
            }
            try {
                output = Long.valueOf(input);
                DebugTrace.trace("");
            } catch (Exception ex) {
                output = 300;
            }
        }
        return output;
    }
}
