/*
 * Decodes standard Base64 text (A–Z, a–z, 0–9, '+', '/' and '=' padding) into bytes, returning
 * null for malformed input. A static block fills decodeTable, which maps each ASCII char to its
 * 6-bit value or -1. decode first removes whitespace from the char array in place and requires a
 * multiple of four characters. It then decodes every group of four except the last in a loop, and
 * decodes the last group separately so that '=' padding can shorten the result.
 */
package com.bravedor.reader.util;

/**
 * 提供Base64的解码功能。
 *
 */
public final class Base64Codec
{

    private static final char[] encodeTable = new char[64];

    /**
     * Indexed by char code below 128; -1 marks chars outside the alphabet, including '='.
     */
    private static final byte[] decodeTable = new byte[128];

    static
    {
        // initialize decode table
        for (int i = 0; i < 128; i++)
        {
            decodeTable[i] = (byte) -1;
        }

        // 'A'..'Z' map to 0..25, 'a'..'z' to 26..51 and '0'..'9' to 52..61; for example, 'c' gives
        // 99 - 97 + 26 = 28.
        for (int i = (short) 'Z'; i >= (short) 'A'; i--)
        {
            decodeTable[i] = (byte) (i - (short) 'A');
        }

        for (int i = (short) 'z'; i >= (short) 'a'; i--)
        {
            decodeTable[i] = (byte) (i - (short) 'a' + 26);
        }

        for (int i = (short) '9'; i >= (short) '0'; i--)
        {
            decodeTable[i] = (byte) (i - (short) '0' + 52);
        }

        decodeTable[(short) '+'] = 62;
        decodeTable[(short) '/'] = 63;

        // initialize encode table
        for (int i = 0; i <= 25; i++)
            encodeTable[i] = (char) ('A' + i);

        for (int i = 0, j = 26; i <= 25; i++, j++)
            encodeTable[j] = (char) ('a' + i);

        for (int i = 0, j = 52; i <= 9; i++, j++)
            encodeTable[j] = (char) ('0' + i);

        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * 把输入的char数组中的'\t', '\n', '\r'和' '字符去掉，其余字符依次前移。
     *
     * @param chars char数组。
     * @return  返回新数组的长度。
     */
    private static int stripWhitespace(char[] chars) {
        if (chars == null) {
            return 0;
        }
        int outLen = 0;
        for (char c : chars) {
            if (!isWhitespace(c)) {
                // Writing in place is possible because outLen never passes the read position;
                // entries past outLen keep old chars, and decode ignores them.
                chars[outLen++] = c;
            }
        }
        return outLen;
    }

    /**
     * 判断是否是空字符
     * @param c char
     * @return true | false
     */
    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    /**
     * Base64解码
     * @param encoded base64编码。
     * @return 解码后的byte数组。
     */
    public static byte[] decode(String encoded)
    {
        if (encoded == null)
        {
            return null;
        }

        final char[] base64Chars = encoded.toCharArray();

        int validCharCount = stripWhitespace(base64Chars);

        // After stripping, the length must be a multiple of four, so "QQ" without padding gives
        // null rather than a byte.
        if ((validCharCount % 4) != 0)
        {
            return null;
        }

        int quadruplesCount = validCharCount / 4;
        // Empty or whitespace-only input decodes to an empty array, not null.
        if (quadruplesCount == 0)
        {
            return new byte[0];
        }

        // Sized for full groups; a padded last group is copied into a shorter array instead.
        byte[] decodedBytes = new byte[quadruplesCount * 3];

        int encodedIndex = 0;
        int decodedIndex = 0;

        // Groups before the last cannot hold padding: '=' fails isValidChar and the method returns
        // null.
        for (int i = 0; i < quadruplesCount - 1; i++)
        {
            char c0 = base64Chars[encodedIndex++];
            char c1 = base64Chars[encodedIndex++];
            char c2 = base64Chars[encodedIndex++];
            char c3 = base64Chars[encodedIndex++];

            if ((!isValidChar(c0)) || (!isValidChar(c1)) || (!isValidChar(c2)) ||
                    (!isValidChar(c3)))
            {
                return null;
            }

            byte b0 = decodeTable[(short) c0];
            byte b1 = decodeTable[(short) c1];
            byte b2 = decodeTable[(short) c2];
            byte b3 = decodeTable[(short) c3];

            // Packs four 6-bit values into three bytes; for example, "TWFu" gives 19, 22, 5, 46
            // and then bytes 77, 97, 110, which is "Man".
            decodedBytes[decodedIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
            decodedBytes[decodedIndex++] = (byte) ((b1 & 0x0f) << 4 | ((b2 >> 2) & 0x0f));
            decodedBytes[decodedIndex++] = (byte) ((b2 << 6) | b3);
        }

        char c0 = base64Chars[encodedIndex++];
        char c1 = base64Chars[encodedIndex++];

        if ((!isValidChar(c0)) || (!isValidChar(c1)))
        {
            return null;
        }

        byte b0 = decodeTable[(short) c0];
        byte b1 = decodeTable[(short) c1];

        char c2 = base64Chars[encodedIndex++];
        char c3 = base64Chars[encodedIndex++];

        if ((!isValidChar(c2)) || (!isValidChar(c3)))
        {
            // "==" yields one byte, and the low 4 bits of b1 must be zero or the input is
            // rejected; "TQ==" gives 19<<2 | 16>>4 = 77.
            if ((isPadding(c2)) && (isPadding(c3)))
            {
                if ((b1 & 0x0f) != 0)
                {
                    return null;
                }

                byte[] tmp = new byte[(quadruplesCount - 1) * 3 + 1];
                System.arraycopy(decodedBytes, 0, tmp, 0, (quadruplesCount - 1) * 3);
                // decodedIndex here equals (quadruplesCount - 1) * 3, the first free slot in tmp.
                tmp[decodedIndex] = (byte) (b0 << 2 | b1 >> 4);

                return tmp;
            }
            else if ((!isPadding(c2)) && (isPadding(c3)))
            {
                // A single '=' yields two bytes, and the low 2 bits of b2 must be zero.
                byte b2 = decodeTable[(short) c2];
                if ((b2 & 3) != 0)
                {
                    return null;
                }

                byte[] tmp = new byte[(quadruplesCount - 1) * 3 + 2];

                System.arraycopy(decodedBytes, 0, tmp, 0, (quadruplesCount - 1) * 3);
                tmp[decodedIndex++] = (byte) (b0 << 2 | b1 >> 4);
                tmp[decodedIndex++] = (byte) ((b2 >> 2 & 0x0f) | (b1 & 0x0f) << 4);

                return tmp;
            }

            // Any other mix, such as '=' followed by a letter, is invalid.
            return null;
        }

        byte b2 = decodeTable[(short) c2];
        byte b3 = decodeTable[(short) c3];

        decodedBytes[decodedIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
        decodedBytes[decodedIndex++] = (byte) ((b1 & 0x0f) << 4 | ((b2 >> 2) & 0x0f));
        decodedBytes[decodedIndex] = (byte) (b3 | (b2 << 6));

        return decodedBytes;
    }

    private static boolean isPadding(char octect)
    {
        return (octect == '=');
    }

    private static boolean isValidChar(char octect)
    {
        // The < 128 check keeps non-ASCII chars from indexing past the end of decodeTable.
        return ((octect < 128) && (decodeTable[octect] != -1));
    }
}
