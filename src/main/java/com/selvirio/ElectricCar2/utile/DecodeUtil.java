/*
 * Encrypts text with AES in ECB mode with PKCS5 padding, using a key taken from the MD5 of the key
 * string, and returns the Base64 of the ciphertext. Any failure is rethrown as a RuntimeException.
 */
package com.selvirio.ElectricCar2.utile;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口协议的编码：AES/ECB/PKCS5Padding，密钥为key的MD5，结果为Base64
 */
public class DecodeUtil {

	public static String encode(String text, String key) {
		try {
			// The 16-byte MD5 digest gives an AES-128 key whatever the length of the key string.
			byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
			return java.util.Base64.getEncoder().encodeToString(
					cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
