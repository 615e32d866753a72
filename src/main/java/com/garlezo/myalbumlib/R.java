package com.garlezo.myalbumlib;

public final class R {
    public static final class anim {
        public static final int down_ma = 2131034112;
        public static final int up_ma = 2131034117;
    }

    public static final class color {
        public static final int black_ma = 2131361794;
        public static final int bule_overlay_ma = 2131361797;
        public static final int gray_back_ma = 2131361811;
        public static final int gray_stroke_ma = 2131361812;
        public static final int gray_text1_ma = 2131361813;
        public static final int gray_text2_ma = 2131361814;
        public static final int maincolor_ma = 2131361819;
        public static final int tran_frame_ma = 2131361840;
        public static final int tran_press_ma = 2131361842;
        public static final int trans_black_ma = 2131361843;
        public static final int transparent_ma = 2131361845;
        public static final int white_ma = 2131361862;
    }

    public static final class drawable {
        public static final int az1 = 2130837504;
        public static final int clear = 2130837517;
        public static final int clear_no = 2130837518;
        public static final int default_photo = 2130837519;
        public static final int ic_launcher = 2130837521;
        public static final int left_c = 2130837526;
        public static final int listp_tran_gray_ma = 2130837527;
        public static final int listp_tran_tran_ma = 2130837528;
        public static final int pic_choose_selector = 2130837529;
        public static final int right_c = 2130837530;
    }

    public static final class id {
        public static final int FrameLayout1 = 2131427358;
        public static final int cannel_bt = 2131427366;
        public static final int frame_tv_album = 2131427390;
        public static final int gv_album = 2131427389;
        public static final int hsv_album = 2131427392;
        public static final int hsv_ll_album = 2131427393;
        public static final int image_view = 2131427414;
        public static final int img_ppathitem = 2131427410;
        public static final int left_bt = 2131427363;
        public static final int line_img_album = 2131427391;
        public static final int name_tv_ppathitem = 2131427411;
        public static final int num_tv_ppathitem = 2131427412;
        public static final int ok_bt = 2131427365;
        public static final int path_tv_album = 2131427394;
        public static final int pic1_pics = 2131427399;
        public static final int pic2_pics = 2131427400;
        public static final int pic3_pics = 2131427401;
        public static final int pic_ima = 2131427362;
        public static final int pic_ll = 2131427361;
        public static final int plist = 2131427413;
        public static final int right_bt = 2131427364;
        public static final int surfaceView1 = 2131427359;
        public static final int takepic_bt = 2131427360;
        public static final int toggle_button = 2131427415;
    }

    public static final class layout {
        public static final int activity_camera = 2130968577;
        public static final int choose_imageview = 2130968583;
        public static final int fragment_album = 2130968585;
        public static final int fragment_pics_ma = 2130968588;
        public static final int photopath_lvitem = 2130968590;
        public static final int plist_view = 2130968591;
        public static final int select_imageview = 2130968592;
    }

    public static final class string {
        public static final int app_name = 2131558401;
        public static final int hello_world = 2131558402;
        public static final int title_activity_main = 2131558403;
    }

    public static final class style {
        public static final int AniUpDown = 2131230721;
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230722;
    }
}
