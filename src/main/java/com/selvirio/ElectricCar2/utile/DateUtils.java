package com.selvirio.ElectricCar2.utile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
	/** Milliseconds of a "yyyy-MM-dd" date (a trailing time is ignored); 0 when it cannot be read. */
	public static long DToNow(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
