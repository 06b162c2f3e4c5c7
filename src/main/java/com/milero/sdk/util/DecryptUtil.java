/*
 * Encrypts by UTF-8 encoding, XOR with a repeating key, then Base64 without line breaks; decrypts
 * by running the same steps backwards, since XOR with the same key undoes itself.
 */
package com.milero.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reversible encoding of the passwords kept in tab_account: XOR with a fixed key, then Base64.
 */
public class DecryptUtil {
    private static final byte[] KEY = "yp_account_store".getBytes(StandardCharsets.UTF_8);

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats: byte i uses KEY[i % KEY.length], so data longer than the key wraps
            // around to its start.
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    public static String encrypt(String plain) {
        return Base64.encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String stored) {
        return new String(xor(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
