package com.kakao.android.common;

public class C {

	/**
	 * These are placeholder values for the app's Kakao registration.
	 */
	public static final String CLIENT_ID = "YOUR_KAKAO_CLIENT_ID";

	public static final String CLIENT_SECRET = "YOUR_KAKAO_CLIENT_SECRET";

	public static final String CLIENT_REDIRECT_URI = "kakaoYOUR_KAKAO_CLIENT_ID://exec";
}
