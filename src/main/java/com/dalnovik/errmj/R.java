package com.dalnovik.errmj;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int app_icon=0x7f010000;
        public static final int unity_static_splash=0x7f010001;
    }
    public static final class string {
        public static final int app_name=0x7f020003;
        public static final int CHANNEL_ID=0x7f020000;
        public static final int CHANNEL_VER=0x7f020001;

        public static final int WX_APP_ID=0x7f020002;
    }
    public static final class style {
        public static final int UnityThemeSelector=0x7f030000;
    }
}
