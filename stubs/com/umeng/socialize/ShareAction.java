// Stand-in for Umeng share's ShareAction: the board is a simple list dialog and sharing goes
// through Android's own share chooser (ACTION_SEND, text/plain).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private UMShareListener[] listeners = new UMShareListener[0];
	private ShareBoardlistener boardListener;
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private String text, title, targetUrl;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	/**
	 * The contents are ignored, unlike Umeng, which uses them per platform.
	 */
	public ShareAction setContentList(ShareContent... contents) {
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		this.targetUrl = url;
		return this;
	}

	/**
	 * The image is dropped and only text is sent, unlike Umeng, which attaches it.
	 */
	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener l) {
		boardListener = l;
		return this;
	}

	public ShareAction setListenerList(UMShareListener... l) {
		listeners = l;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA p) {
		platform = p;
		return this;
	}

	public ShareAction setCallback(UMShareListener l) {
		callback = l;
		return this;
	}

	/** Shows the board; a pick goes to the board callback, or is shared with the matching listener. */
	public void open() {
		String[] labels = new String[displayList.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = displayList[i].getLabel();
		}
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SHARE_MEDIA picked = displayList[which];
				if (boardListener != null) {
					boardListener.onclick(new SnsPlatform(picked), picked);
				} else {
					platform = picked;
					callback = listeners.length == 0 ? null : listeners[Math.min(which, listeners.length - 1)];
					share();
				}
			}
		}).show();
	}

	/** Starts the system share chooser; the listener hears onResult, or onError if nothing can share. */
	public void share() {
		String body = text == null ? "" : text;
		if (targetUrl != null && !body.contains(targetUrl)) {
			body = body.length() == 0 ? targetUrl : body + "\n" + targetUrl;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, body);
		try {
			// The picked SHARE_MEDIA does not choose the app, and onResult fires once the chooser
			// opens; Umeng opens that platform and reports a finished share.
			activity.startActivity(Intent.createChooser(send, title));
			if (callback != null) {
				callback.onResult(platform);
			}
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onError(platform, e);
			}
		}
	}
}
