/*
 * Two emptiness checks: isEmpty treats only null and "" as empty, while isEmptyOrNull also counts
 * blank text and the word null.
 */
package com.ct.realname.util;

/**
 * 字符串判空工具
 */
public class TextUtil {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null、空白串或文本 "null"（接口常把空值写成 "null"）都算空
     */
    public static boolean isEmptyOrNull(String str) {
        if (str == null) {
            return true;
        }
        String s = str.trim();
        // Example: "  NULL " trims to "NULL", which equalsIgnoreCase matches, so it counts as
        // empty.
        return s.length() == 0 || "null".equalsIgnoreCase(s);
    }
}
