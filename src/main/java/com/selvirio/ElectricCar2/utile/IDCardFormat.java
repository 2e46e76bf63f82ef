/*
 * Validates an 18-character ID number in three stages: its shape by regex, its birth date by
 * strict parsing, then its weighted check character. The first stage that fails returns false.
 */
package com.selvirio.ElectricCar2.utile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class IDCardFormat {
	private static final Pattern FORM = Pattern.compile("[1-8]\\d{16}[0-9Xx]");
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/** Mainland 18-digit ID: valid birth date (digits 7-14) and ISO 7064 MOD 11-2 check digit. */
	public static boolean checkIDCard(String id) {
		if (id == null || !FORM.matcher(id).matches()) {
			return false;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Non-lenient parsing rejects dates such as month 13 or February 30 instead of rolling
		// them over.
		df.setLenient(false);
		try {
			Date birth = df.parse(id.substring(6, 14));
			if (birth.after(new Date()) || birth.before(df.parse("19000101"))) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		// Example: a weighted sum of 24 gives 24 % 11 = 2, so the last character must be X or x.
		return Character.toUpperCase(id.charAt(17)) == CHECK_CODES.charAt(sum % 11);
	}
}
