/*
 * Converts an Object that is a String, Number or Boolean into an int, long, float or boolean.
 * Strings are parsed, numbers are narrowed, and Booleans map to 1 and 0. A null argument yields
 * zero or false, and any other type throws IllegalArgumentException.
 */
package com.ralraria.ad.util;

public final class ValueCaster {
    public static int intValue(Object obj) throws IllegalArgumentException {
        if (obj != null) {
            // Integer.parseInt accepts no spaces or decimals, so " 7" or "1.5" throws
            // NumberFormatException, a subclass of IllegalArgumentException, while a Double of 3.9
            // truncates to 3.
            if (obj instanceof String)
                return Integer.parseInt((String)obj);
            else if (obj instanceof Number)
                return   ((Number) obj).intValue();
            else if (obj instanceof Boolean)
                return ((Boolean)obj).booleanValue() ? 1 : 0;
            else
                throw new IllegalArgumentException();
        }
        return 0;
    }

    public static long longValue(Object obj) throws IllegalArgumentException {
        if (obj != null) {
            // Long.parseLong is just as strict as the int case; a Number is narrowed with
            // longValue, so 2.7 becomes 2.
            if (obj instanceof String)
                return Long.parseLong((String)obj);
            else if (obj instanceof Number)
                return   ((Number) obj).longValue();
            else if (obj instanceof Boolean)
                return ((Boolean)obj).booleanValue() ? 1 : 0;
            else
                throw new IllegalArgumentException();
        }
        return 0;
    }

    public static float floatValue(Object obj) throws IllegalArgumentException {
        if (obj != null) {
            // Unlike the int and long cases, Float.parseFloat tolerates surrounding whitespace and
            // exponents, so " 1e3 " gives 1000.0.
            if (obj instanceof String)
                return Float.parseFloat((String)obj);
            else if (obj instanceof Number)
                return   ((Number) obj).floatValue();
            else if (obj instanceof Boolean)
                return ((Boolean)obj).booleanValue() ? 1.0f : 0.0f;
            else
                throw new IllegalArgumentException();
        }
        return 0f;
    }

    public static boolean boolValue(Object obj) throws IllegalArgumentException {
        if (obj != null) {
            if (obj instanceof String) {
                // Only the first character after trimming decides the result: "true", "yes", "1"
                // and "42" are true, while "0", "0.5", "-1", "false" and "no" are false.
                String str = ((String)obj).trim();
                if (str.length() != 0) {
                    char c = str.charAt(0);
                    return
                            c == 't' || c == 'T' || c == 'Y' || c == 'y' || (c >= '1' && c <= '9')
                                    ;
                }
                else
                    return false;
            }
            else if (obj instanceof Boolean)
                return ((Boolean)obj).booleanValue();
            else
            if (obj instanceof Number)
                return ((Number) obj).doubleValue() != 0;
            else
                throw new IllegalArgumentException();
        }
        return false;
    }
}
