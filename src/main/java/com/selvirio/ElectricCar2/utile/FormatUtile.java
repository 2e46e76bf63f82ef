/*
 * Checks that the whole string is an 11-digit mobile number. Null gives false instead of throwing.
 */
package com.selvirio.ElectricCar2.utile;

import java.util.regex.Pattern;

public class FormatUtile {
	// Mainland mobile number: 11 digits, "1" then 3-9.
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

	public static boolean checkMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
