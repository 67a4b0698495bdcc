package com.lorlelix.carsound.UQCommon;

public class Base16Encoder {
    public static String encode(byte[] data){
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking to 0..255 keeps negative bytes at two digits: (byte) -1 gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
    public static byte[] decode(String hex){
        // An odd-length string drops its last digit.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
