package android.support.b;

public final class R {

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130968739;
        public static final int font = 2130968793;
        public static final int fontProviderAuthority = 2130968795;
        public static final int fontProviderCerts = 2130968796;
        public static final int fontProviderFetchStrategy = 2130968797;
        public static final int fontProviderFetchTimeout = 2130968798;
        public static final int fontProviderPackage = 2130968799;
        public static final int fontProviderQuery = 2130968800;
        public static final int fontStyle = 2130968801;
        public static final int fontWeight = 2130968802;
        public static final int keylines = 2130968845;
        public static final int layout_anchor = 2130968852;
        public static final int layout_anchorGravity = 2130968853;
        public static final int layout_behavior = 2130968854;
        public static final int layout_dodgeInsetEdges = 2130968857;
        public static final int layout_insetEdge = 2130968858;
        public static final int layout_keyline = 2130968859;
        public static final int statusBarBackground = 2130968990;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689742;
        public static final int TextAppearance_Compat_Notification_Info = 2131689743;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689745;
        public static final int TextAppearance_Compat_Notification_Time = 2131689748;
        public static final int TextAppearance_Compat_Notification_Title = 2131689750;
        public static final int Widget_Compat_NotificationActionContainer = 2131689873;
        public static final int Widget_Compat_NotificationActionText = 2131689874;
        public static final int Widget_Support_CoordinatorLayout = 2131689886;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = { 2130968845, 2130968990 };
        public static final int[] CoordinatorLayout_Layout = { 16842931, 2130968852, 2130968853, 2130968854, 2130968857, 2130968858, 2130968859 };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0x0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 0x1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 0x2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 0x3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 0x4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 0x5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 0x6;
        public static final int CoordinatorLayout_keylines = 0x0;
        public static final int CoordinatorLayout_statusBarBackground = 0x1;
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
