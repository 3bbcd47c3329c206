package com.pelvilin.launcher;

public final class R {

    public static final class color {

        public static int accent_orange = 2131034139;

        public static int accent_orange_light = 2131034140;

        public static int bg_card = 2131034147;

        public static int bg_dark = 2131034148;

        public static int header_bg = 2131034209;

        public static int text_primary = 2131034885;

        public static int text_secondary = 2131034886;

        private color() {
        }
    }

    public static final class drawable {

        public static int badge_update_bg = 2131165305;

        public static int bg_launcher = 2131165306;

        public static int btn_action_bg = 2131165307;

        public static int btn_community_bg = 2131165312;

        public static int btn_donate_bg = 2131165313;

        public static int btn_faq_bg = 2131165314;

        public static int btn_glow = 2131165315;

        public static int btn_news_bg = 2131165316;

        public static int btn_primary_bg = 2131165317;

        public static int btn_ripple = 2131165322;

        public static int btn_ripple_dark = 2131165323;

        public static int btn_secondary_bg = 2131165324;

        public static int divider_gradient = 2131165330;

        public static int glow_top = 2131165331;

        public static int gradient_overlay = 2131165332;

        public static int ic_arrow_back = 2131165333;

        public static int ic_delete = 2131165343;

        public static int ic_donate = 2131165344;

        public static int ic_download = 2131165345;

        public static int ic_logo = 2131165347;

        public static int ic_news = 2131165355;

        public static int ic_play = 2131165356;

        public static int ic_telegram = 2131165358;

        public static int ic_update = 2131165359;

        public static int ic_vk = 2131165360;

        public static int news_card_bg = 2131165420;

        public static int progress_bar_style = 2131165434;

        public static int splash_dot = 2131165435;

        public static int splash_glow_bg = 2131165436;

        public static int splash_line_left = 2131165437;

        public static int splash_line_right = 2131165438;

        public static int warning_bg = 2131165442;

        private drawable() {
        }
    }

    public static final class id {

        public static int btn_donate = 2131230818;

        public static int btn_download = 2131230819;

        public static int btn_faq = 2131230820;

        public static int btn_faq_back = 2131230821;

        public static int btn_launch = 2131230822;

        public static int btn_news = 2131230823;

        public static int btn_news_back = 2131230824;

        public static int btn_telegram = 2131230825;

        public static int btn_update = 2131230826;

        public static int btn_vk = 2131230827;

        public static int btn_webview_back = 2131230828;

        public static int dl_progress_bar = 2131230888;

        public static int faq_container = 2131230915;

        public static int faq_progress = 2131230916;

        public static int iv_background = 2131230962;

        public static int iv_logo = 2131230963;

        public static int layout_community = 2131230968;

        public static int news_container = 2131231047;

        public static int news_progress = 2131231048;

        public static int progress_bar = 2131231092;

        public static int splash_glow = 2131231146;

        public static int splash_line_left = 2131231147;

        public static int splash_line_right = 2131231148;

        public static int splash_root = 2131231149;

        public static int tv_description = 2131231217;

        public static int tv_dl_description = 2131231218;

        public static int tv_dl_percent = 2131231219;

        public static int tv_dl_progress = 2131231220;

        public static int tv_dl_warning = 2131231221;

        public static int tv_download_warning = 2131231222;

        public static int tv_faq_answer = 2131231223;

        public static int tv_faq_arrow = 2131231224;

        public static int tv_faq_error = 2131231225;

        public static int tv_faq_question = 2131231226;

        public static int tv_news_body = 2131231227;

        public static int tv_news_date = 2131231228;

        public static int tv_news_error = 2131231229;

        public static int tv_news_title = 2131231230;

        public static int tv_progress = 2131231231;

        public static int tv_splash_mobile = 2131231232;

        public static int tv_splash_sub = 2131231233;

        public static int tv_splash_wizzi = 2131231234;

        public static int tv_status = 2131231235;

        public static int tv_title = 2131231236;

        public static int tv_update_badge = 2131231237;

        public static int tv_webview_title = 2131231238;

        public static int webview = 2131231253;

        public static int webview_progress = 2131231254;

        private id() {
        }
    }

    public static final class layout {

        public static int activity_download = 2131427356;

        public static int activity_faq = 2131427357;

        public static int activity_main = 2131427358;

        public static int activity_news = 2131427359;

        public static int activity_splash = 2131427360;

        public static int activity_webview = 2131427361;

        public static int item_faq_card = 2131427380;

        public static int item_news_card = 2131427381;

        private layout() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher = 2131558400;

        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {

        public static int app_name = 2131689500;

        public static int btn_download = 2131689508;

        public static int btn_launch = 2131689509;

        public static int btn_loading = 2131689510;

        public static int btn_update = 2131689511;

        public static int status_checking = 2131689643;

        private string() {
        }
    }

    public static final class style {

        public static int Theme_PelviLin = 2131755633;

        public static int Theme_PelviLin_Splash = 2131755634;

        private style() {
        }
    }

    public static final class xml {

        public static int file_paths = 2131886080;

        private xml() {
        }
    }

    private R() {
    }
}
