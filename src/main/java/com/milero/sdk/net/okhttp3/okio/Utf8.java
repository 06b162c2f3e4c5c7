/*
 * Counts how many bytes a Java string, or a char range of it, takes in UTF-8, without encoding it.
 * The one-argument size covers the whole string. The ranged size checks the bounds, then walks the
 * UTF-16 chars and adds 1, 2, 3 or 4 bytes per code point.
 */
package com.milero.sdk.net.okhttp3.okio;

/**
 * 工具类
 */
public final class Utf8 {
    /**
     * Returns the number of bytes used to encode {@code string} as UTF-8.
     *
     * @param string UTF-8的字符串
     * @return 字符串占的字节个数
     */
    public static long size(String string) {
        return size(string, 0, string.length());
    }

    /**
     * 返回使用UTF-8编码‘string’的字节数
     *
     * @param string     UTF-8的字符串
     * @param beginIndex 开始位置
     * @param endIndex   结束位置
     * @return 字符串占的字节个数
     */
    public static long size(String string, int beginIndex, int endIndex) {
        if (string == null)
            throw new IllegalArgumentException("string == null");
        if (beginIndex < 0)
            throw new IllegalArgumentException("beginIndex < 0: " + beginIndex);
        if (endIndex < beginIndex) {
            throw new IllegalArgumentException(
                    "endIndex < beginIndex: " + endIndex + " < " + beginIndex);
        }
        if (endIndex > string.length()) {
            throw new IllegalArgumentException(
                    "endIndex > string.length: " + endIndex + " > " + string.length());
        }

        long result = 0;
        // i advances by 1, or by 2 for a valid surrogate pair, so a pair is never counted as two
        // chars.
        for (int i = beginIndex; i < endIndex; ) {
            char c = string.charAt(i);

            // For example, 'A' (0x41) counts as 1, 'é' (0xE9) as 2 and '中' (0x4E2D) as 3.
            if (c < 0x80) {
                result++;
                i++;
            } else if (c < 0x800) {
                result += 2;
                i++;
            } else if (c < 0xd800 || c > 0xdfff) {
                result += 3;
                i++;
            } else {
                int low = i + 1 < endIndex ? string.charAt(i + 1) : 0;
                if (c > 0xdbff || low < 0xdc00 || low > 0xdfff) {
                    result++;
                    i++;
                } else {
                    result += 4;
                    i += 2;
                }
            }
        }
        return result;
    }

}
