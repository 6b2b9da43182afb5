package com.alterix.minigolfking.resources;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int app_icon = 0x7f080091;
    public static final int app_icon_new = 0x7f080093;
    public static final int ic_launcher_background = 0x7f080121;
    public static final int ic_launcher_foreground = 0x7f080122;

    private drawable() {}
  }

  public static final class integer {
    public static final int google_play_services_version = 0x7f0b000d;

    private integer() {}
  }

  public static final class string {
    public static final int Local_Push_Text2_CH_1 = 0x7f120006;
    public static final int Local_Push_Text2_CH_2 = 0x7f120007;
    public static final int Local_Push_Text2_G = 0x7f120008;
    public static final int Local_Push_Text2_GemExchage = 0x7f120009;
    public static final int Local_Push_Text2_H = 0x7f12000a;
    public static final int Local_Push_Text2_I = 0x7f12000b;
    public static final int Local_Push_Text2_J = 0x7f12000c;
    public static final int Local_Push_Text2_K_1 = 0x7f12000d;
    public static final int Local_Push_Text2_Kingsland_Start = 0x7f12000e;
    public static final int Local_Push_Text2_Kingsland_ZoneLost = 0x7f12000f;
    public static final int Local_Push_Text2_M_1 = 0x7f120010;
    public static final int Local_Push_Text2_QuestSeason_Start = 0x7f120011;
    public static final int Local_Push_Text2_ReturnGift_PushMSG_Over60 = 0x7f120012;
    public static final int Local_Push_Text2_ReturnGift_PushMSG_Under60 = 0x7f120013;
    public static final int Local_Push_Text2_T_1 = 0x7f120014;
    public static final int Local_Push_Text2_T_2 = 0x7f120015;
    public static final int Local_Push_Text2_T_3 = 0x7f120016;
    public static final int Local_Push_Text2_Team_Chest_1 = 0x7f120017;
    public static final int Local_Push_Text2_Team_Chest_2 = 0x7f120018;
    public static final int Local_Push_Text2_Team_Gift_2 = 0x7f120019;
    public static final int Local_Push_Text2_Tour_1 = 0x7f12001a;
    public static final int Local_Push_Text2_Weekend = 0x7f12001b;
    public static final int Local_Push_Text2_WinStreak_1 = 0x7f12001c;
    public static final int Local_Push_Text_CH_1 = 0x7f12001d;
    public static final int Local_Push_Text_CH_2 = 0x7f12001e;
    public static final int Local_Push_Text_G = 0x7f12001f;
    public static final int Local_Push_Text_GemExchange = 0x7f120020;
    public static final int Local_Push_Text_H = 0x7f120021;
    public static final int Local_Push_Text_I = 0x7f120022;
    public static final int Local_Push_Text_I1 = 0x7f120023;
    public static final int Local_Push_Text_J = 0x7f120024;
    public static final int Local_Push_Text_K_1 = 0x7f120025;
    public static final int Local_Push_Text_K_2 = 0x7f120026;
    public static final int Local_Push_Text_Kingsland_Start = 0x7f120027;
    public static final int Local_Push_Text_Kingsland_ZoneLost = 0x7f120028;
    public static final int Local_Push_Text_L_1 = 0x7f120029;
    public static final int Local_Push_Text_L_2 = 0x7f12002a;
    public static final int Local_Push_Text_M_1 = 0x7f12002b;
    public static final int Local_Push_Text_M_2 = 0x7f12002c;
    public static final int Local_Push_Text_QuestSeason_Start = 0x7f12002d;
    public static final int Local_Push_Text_ReturnGift_PushMSG_Over60 = 0x7f12002e;
    public static final int Local_Push_Text_ReturnGift_PushMSG_Under60 = 0x7f12002f;
    public static final int Local_Push_Text_T_1 = 0x7f120030;
    public static final int Local_Push_Text_T_2 = 0x7f120031;
    public static final int Local_Push_Text_T_3 = 0x7f120032;
    public static final int Local_Push_Text_Team_Chest_1 = 0x7f120033;
    public static final int Local_Push_Text_Team_Chest_2 = 0x7f120034;
    public static final int Local_Push_Text_Team_Gift_2 = 0x7f120035;
    public static final int Local_Push_Text_Tour_1 = 0x7f120036;
    public static final int Local_Push_Text_Weekend = 0x7f120037;
    public static final int Local_Push_Text_WinStreak_1 = 0x7f120038;
    public static final int Local_Push_TitleText_CH_1 = 0x7f120039;
    public static final int Local_Push_TitleText_CH_2 = 0x7f12003a;
    public static final int Local_Push_TitleText_G = 0x7f12003b;
    public static final int Local_Push_TitleText_GemExchage = 0x7f12003c;
    public static final int Local_Push_TitleText_I = 0x7f12003d;
    public static final int Local_Push_TitleText_J = 0x7f12003e;
    public static final int Local_Push_TitleText_K_1 = 0x7f12003f;
    public static final int Local_Push_TitleText_Kingsland_Start = 0x7f120040;
    public static final int Local_Push_TitleText_Kingsland_ZoneLost = 0x7f120041;
    public static final int Local_Push_TitleText_M_1 = 0x7f120042;
    public static final int Local_Push_TitleText_QuestSeason_Start = 0x7f120043;
    public static final int Local_Push_TitleText_ReturnGift_PushMSG_Over60 = 0x7f120044;
    public static final int Local_Push_TitleText_ReturnGift_PushMSG_Under60 = 0x7f120045;
    public static final int Local_Push_TitleText_T_1 = 0x7f120046;
    public static final int Local_Push_TitleText_T_2 = 0x7f120047;
    public static final int Local_Push_TitleText_T_3 = 0x7f120048;
    public static final int Local_Push_TitleText_Team_Chest_1 = 0x7f120049;
    public static final int Local_Push_TitleText_Team_Chest_2 = 0x7f12004a;
    public static final int Local_Push_TitleText_Team_Gift_2 = 0x7f12004b;
    public static final int Local_Push_TitleText_Tour_1 = 0x7f12004c;
    public static final int Local_Push_TitleText_Weekend = 0x7f12004d;
    public static final int Local_Push_TitleText_WinStreak_1 = 0x7f12004e;

    private string() {}
  }
}
