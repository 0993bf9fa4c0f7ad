package mobi.quararix.DiaryForGirl2CATEdition_blank;

/** Automatically generated file. DO NOT MODIFY.
 */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int error_connection_screen = 0x7f040001;
        public static final int error_screen = 0x7f040000;
    }
    public static final class drawable {
        public static final int app_icon = 0x7f020000;
        public static final int back = 0x7f020001;
        public static final int back_n = 0x7f020002;
        public static final int close = 0x7f020003;
        public static final int error_connection = 0x7f020004;
        public static final int error_oops = 0x7f020005;
        public static final int forward = 0x7f020006;
        public static final int forward_n = 0x7f020007;
        public static final int progress_bar = 0x7f020008;
        public static final int update = 0x7f020009;
        public static final int update_n = 0x7f02000a;
    }
    public static final class id {
        public static final int back = 0x7f070004;
        public static final int errorImage = 0x7f070003;
        public static final int errorLayout = 0x7f070002;
        public static final int exit = 0x7f070007;
        public static final int forward = 0x7f070005;
        public static final int fullScreenVideoLayout = 0x7f070000;
        public static final int refresh = 0x7f070006;
        public static final int webViewLayout = 0x7f070001;
    }
    public static final class layout {
        public static final int video_loading_progress = 0x7f030000;
        public static final int whole_screen = 0x7f030001;
    }
    public static final class menu {
        public static final int menu = 0x7f060000;
    }
    public static final class string {
        public static final int APP_NAME = 0x7f050000;
        public static final int APP_URL = 0x7f050001;
        public static final int FULLSCREEN_BANNER = 0x7f050008;
        public static final int LOAD_METHOD = 0x7f050002;
        public static final int ORIENTATION = 0x7f050007;
        public static final int SET_SUPPORT_ZOOM = 0x7f050005;
        public static final int SHOW_ACTION_BAR = 0x7f050004;
        public static final int SHOW_PROGRESS_BAR = 0x7f050003;
        public static final int USE_WIDE_VIEW_PORT = 0x7f050006;
    }
}
