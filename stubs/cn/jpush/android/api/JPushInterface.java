// Stand-in for the JPush Android client's JPushInterface: keeps alias/tags locally, no push server.
// Pushes arrive as broadcasts with the ACTION_* actions and EXTRA_* keys below.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	// Letters, digits, '_', Chinese and @!#$&*+=.| ; 1 to 40 characters.
	private static final Pattern VALID_TAG = Pattern.compile("[\\w\\u4e00-\\u9fa5@!#$&*+=.|]{1,40}");

	private static String alias;
	private static Set<String> tags = new LinkedHashSet<String>();

	public static void init(Context context) {
		// Nothing to connect to.
	}

	public static Set<String> filterValidTags(Set<String> in) {
		Set<String> out = new LinkedHashSet<String>();
		if (in != null) {
			for (String t : in) {
				if (t != null && VALID_TAG.matcher(t).matches()) {
					out.add(t);
				}
			}
		}
		return out;
	}

	public static String getRegistrationID(Context context) {
		String hex = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString().replace("-", "");
		return "1" + hex.substring(0, 18);
	}

	/** null leaves the alias or the tags unchanged. The callback gets 0 on the main thread. */
	public static void setAliasAndTags(Context context, final String newAlias, Set<String> newTags,
			final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			if (newAlias != null) {
				alias = newAlias;
			}
			if (newTags != null) {
				tags = new LinkedHashSet<String>(newTags);
			}
		}
		if (callback != null) {
			final Set<String> given = newTags;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, newAlias, given);
				}
			});
		}
	}

	/** Test hook: the alias last set. */
	public static synchronized String getAlias(Context context) {
		return alias;
	}

	/** Test hook: the tags last set. */
	public static synchronized Set<String> getTags(Context context) {
		return Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
	}
}
