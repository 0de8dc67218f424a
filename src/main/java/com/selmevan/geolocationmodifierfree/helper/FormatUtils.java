/*
 * Builds display strings: a zero-padded "yyyy-MM-dd HH:mm:ss" timestamp from epoch milliseconds,
 * file sizes in B to TB rounded to two decimals, and small joins of CharSequences. The methods
 * don't depend on each other. Only formatTimestamp shares state, the static calendar. Several
 * methods return a new StringBuilder typed as CharSequence, not a String.
 */
package com.selmevan.geolocationmodifierfree.helper;

import java.util.GregorianCalendar;

// 格式化工具
public final class FormatUtils {
    /**
     * Only the first ten characters are used: each decimal digit 0 to 9 indexes its own character.
     */
    private static final char[] hexDigits = "0123456789abcdef".toCharArray();
    
    /**
     * One shared calendar for all callers. formatTimestamp changes its time and then reads it
     * back, so it is synchronized.
     */
    private static final GregorianCalendar calendar = new GregorianCalendar();
    
    // 获取两数之比，四舍五入保留两位小数
    private static float percent(long count, long base) {
        // Rounds count/base to hundredths. For example, count 1536 and base 1024 give 1536000/1024
        // = 1500, then (1500 + 5) / 10 = 150, which becomes 1.5. A zero base yields 0 and avoids
        // division by zero.
        long percent = base == 0L ? 0L : ((count * 1000L / base) + 5L) / 10L;
        return percent / 100F;
    }
    
    // 获取“整数 + 分隔字符串 + 整数”，非正整数显示为 0
    public static CharSequence concatWithSeparator(int value1, int value2, CharSequence separator) {
        StringBuilder result = new StringBuilder();
        // Negative or zero values print as 0. For example, (3, -1, "/") gives "3/0".
        result.append(value1 <= 0 ? 0 : value1).append(separator).append(value2 <= 0 ? 0 : value2);
        return result;
    }
    
    // 格式化时间，显示毫秒及其以内的单位时，不要调用本方法
    public static synchronized CharSequence formatTimestamp(long ms) {
        // Negative input returns an empty string before the shared calendar is touched.
        if (ms < 0L) {
            return "";
        }
        // A template with the fixed separators in place; only the digit slots are overwritten
        // below. The fields are read in the calendar's default time zone.
        char[] cs = { '0', '0', '0', '0', '-', '0', '0', '-', '0', '0', ' ', '0', '0', ':', '0', '0', ':', '0', '0' };
        calendar.setTimeInMillis(ms);
        int year = calendar.get(GregorianCalendar.YEAR);
        if (year < 0) {
            return "";
        }
        // Only the lowest four decimal digits of the year are written, zero-padded. For example,
        // year 987 becomes "0987".
        cs[0] = hexDigits[((year % 10000) / 1000) % 10];
        cs[1] = hexDigits[((year % 1000) / 100) % 10];
        cs[2] = hexDigits[((year % 100) / 10) % 10];
        cs[3] = hexDigits[year % 10];
        // MONTH is zero-based, so 0 becomes 1 and prints as "01".
        int month = calendar.get(GregorianCalendar.MONTH) + 1;
        if (month <= 0 || month > 12) {
            return "";
        }
        cs[5] = hexDigits[((month % 100) / 10) % 10];
        cs[6] = hexDigits[month % 10];
        int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
        if (day <= 0 || day > 31) {
            return "";
        }
        cs[8] = hexDigits[((day % 100) / 10) % 10];
        cs[9] = hexDigits[day % 10];
        int hour = calendar.get(GregorianCalendar.HOUR_OF_DAY);
        if (hour < 0 || hour > 24) {
            return "";
        }
        cs[11] = hexDigits[((hour % 100) / 10) % 10];
        cs[12] = hexDigits[hour % 10];
        int minute = calendar.get(GregorianCalendar.MINUTE);
        if (minute < 0 || minute > 60) {
            return "";
        }
        cs[14] = hexDigits[((minute % 100) / 10) % 10];
        cs[15] = hexDigits[minute % 10];
        int second = calendar.get(GregorianCalendar.SECOND);
        if (second < 0 || second > 60) {
            return "";
        }
        cs[17] = hexDigits[((second % 100) / 10) % 10];
        cs[18] = hexDigits[second % 10];
        return new String(cs, 0, 19);
    }
    
    // 获取“前缀 + 字符串 + 后缀”，前缀或后缀为 null 时不添加
    public static CharSequence concatOptional(CharSequence prefix, CharSequence suffix, CharSequence content) {
        StringBuilder result = new StringBuilder();
        if (prefix != null) {
            result.append(prefix);
        }
        result.append(content);
        if (suffix != null) {
            result.append(suffix);
        }
        return result;
    }
    
    // 获取“多个字符串以换行符连接”，空字符串会被忽略
    public static CharSequence joinNonEmptyLines(CharSequence... lines) {
        StringBuilder result = new StringBuilder();
        int count = lines.length;
        // A newline goes before each line that follows an earlier non-empty one, so the output
        // never ends with one.
        for (int i = 0; i < count; i++) {
            if (StringUtils.isEmpty(lines[i])) {
                continue;
            }
            // For example, ("a", "", "b") gives "a\nb".
            result.append(result.length() > 0 ? "\n" : "").append(lines[i]);
        }
        return result;
    }
    
    // 获取格式化后的文件大小
    public static CharSequence formatFileSize(long size) {
        // Negative sizes also land here, so -5 gives "-5 B".
        if (size < 1024L) {
            return new StringBuilder().append(size).append(" B");
        }
        if (size < 1024L * 1024L) {
            // Each unit's branch divides by that unit. For example, 1536 becomes 1.50 KB.
            // String.format uses the default locale, so the decimal mark can differ.
            return String.format("%.2f KB", percent(size, 1024L));
        }
        if (size < 1024L * 1024L * 1024L) {
            return String.format("%.2f MB", percent(size, 1024L * 1024L));
        }
        if (size < 1024L * 1024L * 1024L * 1024L) {
            return String.format("%.2f GB", percent(size, 1024L * 1024L * 1024L));
        }
        return String.format("%.2f TB", percent(size, 1024L * 1024L * 1024L * 1024L));
    }
}
