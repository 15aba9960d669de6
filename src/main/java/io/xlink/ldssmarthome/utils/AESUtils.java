/*
 * Both directions go through doFinal, which builds a new Cipher on each call and turns any
 * exception, such as a bad key length or bad padding, into null, so callers must check the result
 * for null.
 */
package io.xlink.ldssmarthome.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding, the cipher of the gateway's payloads; the key is 16, 24 or 32 bytes.
 * Both return null when the key or the data are not valid.
 */
public class AESUtils {

	public static byte[] encrypt(byte[] data, byte[] key) {
		return doFinal(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		return doFinal(Cipher.DECRYPT_MODE, data, key);
	}

	/**
	 * A Cipher object is not shared, because Cipher instances are not thread-safe.
	 */
	private static byte[] doFinal(int mode, byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
