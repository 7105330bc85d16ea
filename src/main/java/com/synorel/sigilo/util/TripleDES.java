package com.synorel.sigilo.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SMiT-CHiP tag cipher: two-key triple DES (16-byte keys used as K1|K2|K1), CBC with a zero
 * IV and no padding, so every input must be a multiple of 8 bytes (see padString/padByteArray).
 *
 * A tag holds a key file (phrase 2 encrypted under constructKeyBytes(phrase 1, tag UID)) and a data
 * file (the padded equipment text encrypted under phrase 2). A new cipher starts with phrase 2 as
 * its key.
 */
public class TripleDES {

	// This build's own tag keys: phrase 1 (only its first 9 bytes are used) and phrase 2 (16 bytes).
	private static final String KEY_PHRASE_1 = "SigiloTagUidKey";
	private static final String KEY_PHRASE_2 = "SigiloDataKey#16";

	private SecretKeySpec secretKey;

	public TripleDES() throws Exception {
		setKey(getKeyPhrase2());
	}

	/**
	 * Takes a 16-byte key.
	 */
	public void setKey(byte[] key) throws Exception {
		byte[] fullKey = new byte[24];
		System.arraycopy(key, 0, fullKey, 0, 16);
		System.arraycopy(key, 0, fullKey, 16, 8);
		secretKey = new SecretKeySpec(fullKey, "DESede");
	}

	public byte[] encode(byte[] plain) throws Exception {
		return run(Cipher.ENCRYPT_MODE, plain);
	}

	public byte[] decode(byte[] cipherText) throws Exception {
		return run(Cipher.DECRYPT_MODE, cipherText);
	}

	private byte[] run(int mode, byte[] input) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		cipher.init(mode, secretKey, new IvParameterSpec(new byte[8]));
		return cipher.doFinal(input);
	}

	public static byte[] getKeyPhrase1() throws UnsupportedEncodingException {
		return KEY_PHRASE_1.getBytes("UTF-8");
	}

	public static byte[] getKeyPhrase2() throws UnsupportedEncodingException {
		return KEY_PHRASE_2.getBytes("UTF-8");
	}

	/**
	 * The per-tag key: the first 9 bytes of the phrase interleaved with the 7-byte UID.
	 */
	public static byte[] constructKeyBytes(byte[] keyPhrase, byte[] uid) {
		byte[] output = new byte[16];
		for (int i = 0; i < 8; i++) {
			output[2 * i] = keyPhrase[i];
		}
		output[15] = keyPhrase[8];
		for (int i = 0; i < 7; i++) {
			output[2 * i + 1] = uid[i];
		}
		return output;
	}

	/**
	 * Drops the trailing zero bytes and reads the rest as UTF-8.
	 */
	public static String stripPadding(byte[] data) throws UnsupportedEncodingException {
		int end = data.length;
		while (end > 0 && data[end - 1] == 0) {
			end--;
		}
		return new String(data, 0, end, "UTF-8");
	}

	public static byte[] padString(String original) throws UnsupportedEncodingException {
		return padByteArray(original.getBytes("UTF-8"));
	}

	/**
	 * Zero-pads to a multiple of 8 bytes.
	 */
	public static byte[] padByteArray(byte[] original) {
		return Arrays.copyOf(original, (original.length + 7) / 8 * 8);
	}
}
