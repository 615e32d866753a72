package lx.lib.mywidgetlib;

public final class R {
    public static final class attr {
        public static final int bkColor_sv = 0x7f010018;
        public static final int bkStrokeColor_sv = 0x7f010019;
        public static final int ce_bg = 0x7f01000f;
        public static final int ce_cimg = 0x7f010010;
        public static final int ce_csrc = 0x7f01000b;
        public static final int ce_enable = 0x7f010012;
        public static final int ce_hint = 0x7f01000a;
        public static final int ce_inputtype = 0x7f010015;
        public static final int ce_maxlen = 0x7f010011;
        public static final int ce_mtheme = 0x7f010014;
        public static final int ce_tali = 0x7f010013;
        public static final int ce_tcolor = 0x7f01000d;
        public static final int ce_text = 0x7f010009;
        public static final int ce_thcolor = 0x7f01000e;
        public static final int ce_tsize = 0x7f01000c;
        public static final int info1_sv = 0x7f01001e;
        public static final int info2_sv = 0x7f01001f;
        public static final int selectColor_sv = 0x7f01001a;
        public static final int textColor_sv = 0x7f01001d;
        public static final int textSelectColor_sv = 0x7f01001c;
        public static final int textSize_sv = 0x7f01001b;
    }

    public static final class color {
        public static final int mwg_tran_frame = 0x7f0a001c;
        public static final int mwg_tran_press = 0x7f0a001d;
        public static final int mwg_transparent = 0x7f0a001e;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
    }

    public static final class drawable {
        public static final int cedit_clear = 0x7f020009;
        public static final int cedit_clear_w = 0x7f02000a;
        public static final int tran_bk = 0x7f02001b;
    }

    public static final class id {
        public static final int background_fl_switchview = 0x7f0b0058;
        public static final int black = 0x7f0b0010;
        public static final int btbg_ll_alertdialog = 0x7f0b004e;
        public static final int cannel_btn_blue_alertdialog = 0x7f0b0051;
        public static final int email = 0x7f0b0012;
        public static final int info1_tv_switchview = 0x7f0b005a;
        public static final int info2_tv_switchview = 0x7f0b005b;
        public static final int line_img_blue_alertdialog = 0x7f0b0050;
        public static final int mfalse = 0x7f0b000c;
        public static final int mleft = 0x7f0b000e;
        public static final int mright = 0x7f0b000f;
        public static final int msg_tv_blue_alertdialog = 0x7f0b004d;
        public static final int mtrue = 0x7f0b000d;
        public static final int number = 0x7f0b0013;
        public static final int ok_btn_blue_alertdialog = 0x7f0b004f;
        public static final int password = 0x7f0b0014;
        public static final int phone = 0x7f0b0015;
        public static final int scrollView1 = 0x7f0b004c;
        public static final int selected_ll_switchview = 0x7f0b0059;
        public static final int title_tv_blue_alertdialog = 0x7f0b004a;
        public static final int titleline_blue_alertdialog = 0x7f0b004b;
        public static final int white = 0x7f0b0011;
    }

    public static final class layout {
        public static final int myalertdialog_view = 0x7f04000d;
        public static final int switch_view = 0x7f040011;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080002;
    }

    public static final class styleable {
        public static final int[] ClearEdit = { 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015 };
        public static final int ClearEdit_ce_bg = 6;
        public static final int ClearEdit_ce_cimg = 7;
        public static final int ClearEdit_ce_csrc = 2;
        public static final int ClearEdit_ce_enable = 9;
        public static final int ClearEdit_ce_hint = 1;
        public static final int ClearEdit_ce_inputtype = 12;
        public static final int ClearEdit_ce_maxlen = 8;
        public static final int ClearEdit_ce_mtheme = 11;
        public static final int ClearEdit_ce_tali = 10;
        public static final int ClearEdit_ce_tcolor = 4;
        public static final int ClearEdit_ce_text = 0;
        public static final int ClearEdit_ce_thcolor = 5;
        public static final int ClearEdit_ce_tsize = 3;
        public static final int[] SwicthView = { 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f };
        public static final int SwicthView_bkColor_sv = 0;
        public static final int SwicthView_bkStrokeColor_sv = 1;
        public static final int SwicthView_info1_sv = 6;
        public static final int SwicthView_info2_sv = 7;
        public static final int SwicthView_selectColor_sv = 2;
        public static final int SwicthView_textColor_sv = 5;
        public static final int SwicthView_textSelectColor_sv = 4;
        public static final int SwicthView_textSize_sv = 3;
    }

    public static final class anim {
        public static final int widlib_in = 0x7f050006;
        public static final int widlib_out = 0x7f050007;
    }
}
