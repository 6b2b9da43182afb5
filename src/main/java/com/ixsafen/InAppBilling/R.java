package com.ixsafen.InAppBilling;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130968771;

        public static final int fontProviderAuthority = 2130968773;

        public static final int fontProviderCerts = 2130968774;

        public static final int fontProviderFetchStrategy = 2130968775;

        public static final int fontProviderFetchTimeout = 2130968776;

        public static final int fontProviderPackage = 2130968777;

        public static final int fontProviderQuery = 2130968778;

        public static final int fontStyle = 2130968780;

        public static final int fontWeight = 2130968782;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131099783;

        public static final int notification_icon_bg_color = 2131099784;

        public static final int notification_material_background_media_default_color = 2131099785;

        public static final int primary_text_default_material_dark = 2131099790;

        public static final int ripple_material_light = 2131099795;

        public static final int secondary_text_default_material_dark = 2131099796;

        public static final int secondary_text_default_material_light = 2131099797;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131165345;

        public static final int compat_button_inset_vertical_material = 2131165346;

        public static final int compat_button_padding_horizontal_material = 2131165347;

        public static final int compat_button_padding_vertical_material = 2131165348;

        public static final int compat_control_corner_material = 2131165349;

        public static final int notification_action_icon_size = 2131165365;

        public static final int notification_action_text_size = 2131165366;

        public static final int notification_big_circle_margin = 2131165367;

        public static final int notification_content_margin_start = 2131165368;

        public static final int notification_large_icon_height = 2131165369;

        public static final int notification_large_icon_width = 2131165370;

        public static final int notification_main_column_padding_top = 2131165371;

        public static final int notification_media_narrow_margin = 2131165372;

        public static final int notification_right_icon_size = 2131165373;

        public static final int notification_right_side_padding_top = 2131165374;

        public static final int notification_small_icon_background_padding = 2131165375;

        public static final int notification_small_icon_size_as_large = 2131165376;

        public static final int notification_subtext_size = 2131165377;

        public static final int notification_top_pad = 2131165378;

        public static final int notification_top_pad_large_text = 2131165379;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131231012;

        public static final int notification_bg = 2131231013;

        public static final int notification_bg_low = 2131231014;

        public static final int notification_bg_low_normal = 2131231015;

        public static final int notification_bg_low_pressed = 2131231016;

        public static final int notification_bg_normal = 2131231017;

        public static final int notification_bg_normal_pressed = 2131231018;

        public static final int notification_icon_background = 2131231019;

        public static final int notification_template_icon_bg = 2131231020;

        public static final int notification_template_icon_low_bg = 2131231021;

        public static final int notification_tile_bg = 2131231022;

        public static final int notify_panel_notification_icon_bg = 2131231023;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 2131361831;

        public static final int action_container = 2131361839;

        public static final int action_divider = 2131361841;

        public static final int action_image = 2131361842;

        public static final int action_text = 2131361849;

        public static final int actions = 2131361850;

        public static final int async = 2131361933;

        public static final int blocking = 2131361942;

        public static final int cancel_action = 2131361952;

        public static final int chronometer = 2131361959;

        public static final int end_padder = 2131361992;

        public static final int forever = 2131362008;

        public static final int icon = 2131362013;

        public static final int icon_group = 2131362014;

        public static final int info = 2131362020;

        public static final int italic = 2131362024;

        public static final int line1 = 2131362031;

        public static final int line3 = 2131362032;

        public static final int media_actions = 2131362037;

        public static final int normal = 2131362052;

        public static final int notification_background = 2131362053;

        public static final int notification_main_column = 2131362054;

        public static final int notification_main_column_container = 2131362055;

        public static final int right_icon = 2131362079;

        public static final int right_side = 2131362080;

        public static final int status_bar_latest_event_content = 2131362113;

        public static final int text = 2131362133;

        public static final int text2 = 2131362134;

        public static final int time = 2131362138;

        public static final int title = 2131362139;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131427333;

        public static final int status_bar_notification_info_maxnum = 2131427344;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131558477;

        public static final int notification_action_tombstone = 2131558478;

        public static final int notification_media_action = 2131558479;

        public static final int notification_media_cancel_action = 2131558480;

        public static final int notification_template_big_media = 2131558481;

        public static final int notification_template_big_media_custom = 2131558482;

        public static final int notification_template_big_media_narrow = 2131558483;

        public static final int notification_template_big_media_narrow_custom = 2131558484;

        public static final int notification_template_custom_big = 2131558485;

        public static final int notification_template_icon_group = 2131558486;

        public static final int notification_template_lines_media = 2131558487;

        public static final int notification_template_media = 2131558488;

        public static final int notification_template_media_custom = 2131558489;

        public static final int notification_template_part_chronometer = 2131558490;

        public static final int notification_template_part_time = 2131558491;
    }

    public static final class string {
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 2131886380;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131951896;

        public static final int TextAppearance_Compat_Notification_Info = 2131951897;

        public static final int TextAppearance_Compat_Notification_Info_Media = 2131951898;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131951899;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131951900;

        public static final int TextAppearance_Compat_Notification_Media = 2131951901;

        public static final int TextAppearance_Compat_Notification_Time = 2131951902;

        public static final int TextAppearance_Compat_Notification_Time_Media = 2131951903;

        public static final int TextAppearance_Compat_Notification_Title = 2131951904;

        public static final int TextAppearance_Compat_Notification_Title_Media = 2131951905;

        public static final int Widget_Compat_NotificationActionContainer = 2131952016;

        public static final int Widget_Compat_NotificationActionText = 2131952017;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = {2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779};

        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontVariationSettings = 4;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_android_ttcIndex = 3;

        public static final int FontFamilyFont_font = 5;

        public static final int FontFamilyFont_fontStyle = 6;

        public static final int FontFamilyFont_fontVariationSettings = 7;

        public static final int FontFamilyFont_fontWeight = 8;

        public static final int FontFamilyFont_ttcIndex = 9;

        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968771, 2130968780, 2130968781, 2130968782, 2130968933};

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        public static final int FontFamily_fontProviderSystemFontFamily = 6;
    }
}
