// Stand-in for Umeng share's per-platform content holder (unused content).
package com.umeng.socialize;

public class ShareContent {
}
