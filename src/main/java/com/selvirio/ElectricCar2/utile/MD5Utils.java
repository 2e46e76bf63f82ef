/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 32-character lowercase hex form.
 */
package com.selvirio.ElectricCar2.utile;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Utils {

	/** 小写十六进制的MD5 */
	public static String string2MD5(String text) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				// x & 0xff turns each byte into the range 0..255, so -1 prints as ff.
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
