/*
 * Exposes native encode and decode over byte arrays, with a self-test.
 */
package com.PrisaTro;

public class CDes {
    CDes() {}

    public static native byte[] Encode(byte[] raw, byte[] key);
    public static native byte[] Decode(byte[] raw, byte[] key);
    
    /**
     * Round-trips a fixed sample that also serves as its own key, cuts the decoded text at the
     * first NUL past index 0, and returns 0 on a match or -1 otherwise.
     */
    public static int Check() {
        String test = "aaaaaaaaaaaaaaaaaaaabfdfd";
        byte[] data = test.getBytes();
        byte[] key = test.getBytes();
        byte[] encode = CDes.Encode(data, key);
        byte[] decode = CDes.Decode(encode, key);

        String x = new String(decode);
        int pos = x.indexOf(0);
        String y = x.substring(0, pos > 0 ? pos : x.length());

        int r = y.compareTo(test) == 0 ? 0 : -1;
        return r;
    }
}
