// Stand-in for Umeng share's image attachment (ignored: the system share sends text only).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, int resId) {
	}
}
