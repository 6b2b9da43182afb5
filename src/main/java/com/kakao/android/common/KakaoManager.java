/*
 * Lazily builds one shared Kakao client and ties it to a private SharedPreferences file so that
 * its tokens persist across launches. A listener saves both tokens when both are non-empty and
 * removes the pair otherwise. At creation, the stored pair is loaded back into the client. Later
 * calls return the cached client without touching preferences.
 */
package com.kakao.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kakao.api.Kakao;

public class KakaoManager {
	private static Kakao kakao = null;

	public static Kakao getKakao(final Context context) {
		if (kakao != null) {
			return kakao;
		}

		try {
			kakao = new Kakao(context, C.CLIENT_ID, C.CLIENT_SECRET, C.CLIENT_REDIRECT_URI);
		} catch (Exception e1) {

			e1.printStackTrace();
		}

		kakao.setLogLevel(Kakao.LogLevel.Release);

		final SharedPreferences pref = context.getSharedPreferences("vlslrtmrpdlatmwnwnqjqmf", Context.MODE_PRIVATE);

		Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
			@Override
			public void onSetTokens(String accessToken, String refreshToken) {
				if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
					pref.edit().putString("dortptmsxhzms", accessToken).putString("flvmfptnlxhzms", refreshToken)
							.commit();
				} else {
					pref.edit().remove("dortptmsxhzms").remove("flvmfptnlxhzms").commit();
				}
			}
		};

		kakao.setTokenListener(tokenListener);

		// Both values are null when nothing has been stored yet, for example on the first run.
		final String accessToken = pref.getString("dortptmsxhzms", null);
		final String refreshToken = pref.getString("flvmfptnlxhzms", null);
		kakao.setTokens(accessToken, refreshToken);

		return kakao;
	}
}
