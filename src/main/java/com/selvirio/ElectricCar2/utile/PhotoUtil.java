/*
 * Turns an image file into a Base64 string of its GZIP-compressed bytes, reading the bytes through
 * ImageUtils.getimage with 540 and 960.
 */
package com.selvirio.ElectricCar2.utile;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

import org.kobjects.base64.Base64;

public class PhotoUtil {

	/**
	 * 获取压缩后图片的Base64字符串
	 */
	public static String getbyte(String fileName) {
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			OutLog.v("TestFileSD card is not avaiable/writeable right now.");
			// Null means storage is not mounted; an empty string means the file is missing or
			// produced no bytes.
			return null;
		} else {
			byte[] image = null;
			if (new File(fileName).exists()) {
				image = ImageUtils.getimage(fileName, 540, 960);
				image = encryptGZIP(image);
			}
			return image == null ? "" : Base64.encode(image);
		}
	}

	/**
	 * 字节流--压缩
	 */
	public static byte[] encryptGZIP(byte[] data) {
		// GZIP压缩
		byte[] gzipByte = null;
		if (data == null || data.length == 0) {
			return gzipByte;
		}

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzipOut = new GZIPOutputStream(out);
			gzipOut.write(data);
			// Closing the GZIP stream writes its trailer, so the bytes must be read after it; null
			// or empty input returns null.
			gzipOut.close();
			gzipByte = out.toByteArray();
			out.flush();
			out.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return gzipByte;
	}

}
