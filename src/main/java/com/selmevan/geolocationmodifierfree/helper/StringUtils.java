/*
 * Two stateless helpers. digitValue('7') gives 7 by subtracting '0', and only the ASCII digits 0
 * to 9 count.
 */
package com.selmevan.geolocationmodifierfree.helper;

// 字符串工具
public final class StringUtils {
    // 是否为 null 或空字符串
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() <= 0;
    }

    // 数字字符的值，非数字字符为 0
    public static int digitValue(char c) {
        return ('0' <= c && c <= '9') ? c - '0' : 0;
    }
}
