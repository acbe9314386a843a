package android.support.a;

public final class R {

    public static final class id {
        public static final int action_container = 2131296273;
        public static final int action_divider = 2131296275;
        public static final int action_image = 2131296278;
        public static final int action_text = 2131296287;
        public static final int actions = 2131296288;
        public static final int async = 2131296306;
        public static final int blocking = 2131296312;
        public static final int chronometer = 2131296351;
        public static final int forever = 2131296421;
        public static final int icon = 2131296441;
        public static final int icon_group = 2131296442;
        public static final int info = 2131296532;
        public static final int italic = 2131296534;
        public static final int line1 = 2131296626;
        public static final int line3 = 2131296627;
        public static final int normal = 2131296668;
        public static final int notification_background = 2131296669;
        public static final int notification_main_column = 2131296670;
        public static final int notification_main_column_container = 2131296671;
        public static final int right_icon = 2131296699;
        public static final int right_side = 2131296700;
        public static final int tag_transition_group = 2131296755;
        public static final int text = 2131296758;
        public static final int text2 = 2131296759;
        public static final int time = 2131296765;
        public static final int title = 2131296766;
    }

    public static final class styleable {
        public static final int[] FontFamily = { 2130968795, 2130968796, 2130968797, 2130968798, 2130968799, 2130968800 };
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130968793, 2130968801, 2130968802 };
        public static final int FontFamily_fontProviderAuthority = 0x0;
        public static final int FontFamily_fontProviderCerts = 0x1;
        public static final int FontFamily_fontProviderFetchStrategy = 0x2;
        public static final int FontFamily_fontProviderFetchTimeout = 0x3;
        public static final int FontFamily_fontProviderPackage = 0x4;
        public static final int FontFamily_fontProviderQuery = 0x5;
        public static final int FontFamilyFont_android_font = 0x0;
        public static final int FontFamilyFont_android_fontStyle = 0x2;
        public static final int FontFamilyFont_android_fontWeight = 0x1;
        public static final int FontFamilyFont_font = 0x3;
        public static final int FontFamilyFont_fontStyle = 0x4;
        public static final int FontFamilyFont_fontWeight = 0x5;
    }
}
