package com.alnovex.plugin;

/**
 * Keys are checked in pairs: the capitalised name first, then the lower-case fallback.
 */
public class GcmConstants {
  static final String PNAME = "com.alterix.minigolfking"; // 패키지 이름

  /**
   * GCM 메시지 Json 형태로 날아올때 Key 값 지정
   */
  static final String NTitle = "Title"; // 타이틀
  /**
   * Fallback for NTitle when the payload uses lower-case style keys.
   */
  static final String NTitle2 = "contentTitle"; // 타이틀
  static final String NTicker = "Ticker"; // 티커 스트링
  static final String NTicker2 = "tickerText"; // 티커 스트링
  static final String NMsg = "Message";
  static final String NMsg2 = "message";
}
