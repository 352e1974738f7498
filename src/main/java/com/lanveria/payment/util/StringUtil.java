/*
 * Blank checks for strings, where null and whitespace-only text both count as empty.
 */
package com.lanveria.payment.util;

public class StringUtil {
    
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
    
    /**
     * Returns true at the first blank argument; with no arguments it returns false.
     */
    public static boolean isAnyEmpty(String... strs) {
        boolean result = false;
        for (String str : strs) {
            if (str == null || str.trim().length() == 0) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns false at the first non-blank argument; with no arguments it returns true.
     */
    public static boolean isAllEmpty(String... strs) {
        boolean result = false;
        for (String str : strs) {
            if (str != null && str.trim().length() > 0) {
                return result;
            }
        }
        result = true;
        return result;
    }
}
