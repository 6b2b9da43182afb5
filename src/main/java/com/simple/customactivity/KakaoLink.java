package com.simple.customactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

/**
 * Builds the KakaoTalk link ("kakaolink://sendurl?...") that KakaoTalk opens to send a message.
 */
public class KakaoLink {
	private static final String KAKAO_LINK_URI = "kakaolink://sendurl";
	private static final String API_VERSION = "2.0";

	private final Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	/**
	 * True when an installed app (KakaoTalk) opens kakaolink URIs.
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(KAKAO_LINK_URI));
		// MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
		// what starting an implicit intent needs.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public void openKakaoLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding) {
		openKakaoAppLink(activity, url, message, appId, appVer, appName, encoding, null);
	}

	/**
	 * metaInfoArray lists, per platform, how to install and start the app; null sends a plain URL
	 * link.
	 */
	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
		try {
			// Each value is URL-encoded in the given charset; for example, "Hello world" in UTF-8
			// becomes "Hello+world". A null value makes URLEncoder throw NullPointerException,
			// which is not caught here.
			StringBuilder link = new StringBuilder(KAKAO_LINK_URI)
					.append("?url=").append(URLEncoder.encode(url, encoding))
					.append("&msg=").append(URLEncoder.encode(message, encoding))
					.append("&appid=").append(URLEncoder.encode(appId, encoding))
					.append("&appver=").append(URLEncoder.encode(appVer, encoding))
					.append("&appname=").append(URLEncoder.encode(appName, encoding))
					.append("&apiver=").append(API_VERSION)
					.append("&type=").append(metaInfoArray == null ? "link" : "app");
			if (metaInfoArray != null) {
				// Each map becomes one JSON object in the array before the whole array is encoded.
				link.append("&metainfo=").append(URLEncoder.encode(new JSONArray(metaInfoArray).toString(), encoding));
			}
			// With no app to handle the link, startActivity throws ActivityNotFoundException;
			// isAvailableIntent checks for this beforehand.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.toString())));
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding name is only logged, and nothing opens.
			e.printStackTrace();
		}
	}
}
