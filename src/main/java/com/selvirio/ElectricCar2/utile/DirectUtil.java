/*
 * Maps a heading in degrees to one of eight Chinese compass names, each covering 45 degrees
 * centred on its direction.
 */
package com.selvirio.ElectricCar2.utile;

public class DirectUtil {

	/**
	 * 获取方向--中文
	 */
	public static String GetCoureNameCN(double course) {
		String coureName = "";
		// North wraps around zero, so 350 and 10 both give 正北; inputs below 0, at or above 360, or
		// NaN match no branch and return an empty string.
		if ((course >= 0 && course < 22.5) || (course >= 337.5 && course < 360)) {
			coureName = "正北";
		} else if (course >= 22.5 && course < 67.5) {
			coureName = "东北";
		} else if (course >= 67.5 && course < 112.5) {
			coureName = "正东";
		} else if (course >= 112.5 && course < 157.5) {
			coureName = "东南";
		} else if (course >= 157.5 && course < 202.5) {
			coureName = "正南";

		} else if (course >= 202.5 && course < 247.5) {
			coureName = "西南";

		} else if (course >= 247.5 && course < 292.5) {
			coureName = "正西";

		} else if (course >= 292.5 && course < 337.5) {
			coureName = "西北";

		}

		return coureName;
	}

}
