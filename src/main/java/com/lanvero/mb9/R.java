package com.lanvero.mb9;

public final class R {
    public static final class attr {

        public static final int buttonBarButtonStyle = 2130771969;
        public static final int buttonBarStyle = 2130771968;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 2131099648;
    }

    public static final class drawable {

        public static final int backgroundimage = 2130837504;
        public static final int book = 2130837505;
        public static final int bookcredits = 2130837506;
        public static final int certificate = 2130837507;
        public static final int comment1 = 2130837508;
        public static final int comment2 = 2130837509;
        public static final int comment3 = 2130837510;
        public static final int comment4 = 2130837511;
        public static final int flag_de = 2130837512;
        public static final int flag_en = 2130837513;
        public static final int flag_es = 2130837514;
        public static final int flag_fr = 2130837515;
        public static final int flag_ru = 2130837516;
        public static final int flag_uk = 2130837517;
        public static final int goback = 2130837518;
        public static final int lastpage = 2130837519;
        public static final int launch_icon = 2130837520;
        public static final int moka = 2130837521;
        public static final int p10 = 2130837522;
        public static final int p11 = 2130837523;
        public static final int p12 = 2130837524;
        public static final int p13 = 2130837525;
        public static final int p14 = 2130837526;
        public static final int p15 = 2130837527;
        public static final int p16 = 2130837528;
        public static final int p17 = 2130837529;
        public static final int p18 = 2130837530;
        public static final int p19 = 2130837531;
        public static final int p20 = 2130837532;
        public static final int p21 = 2130837533;
        public static final int p3 = 2130837534;
        public static final int p4 = 2130837535;
        public static final int p5 = 2130837536;
        public static final int p6 = 2130837537;
        public static final int p7 = 2130837538;
        public static final int p8 = 2130837539;
        public static final int p9 = 2130837540;
        public static final int reader_no = 2130837541;
        public static final int reader_yes = 2130837542;
        public static final int recommend = 2130837543;
        public static final int settings = 2130837544;
        public static final int title_de = 2130837545;
        public static final int title_en = 2130837546;
        public static final int title_es = 2130837547;
        public static final int title_fr = 2130837548;
        public static final int title_ru = 2130837549;
        public static final int title_uk = 2130837550;
    }

    public static final class style {

        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int ButtonBar = 2131230723;
        public static final int ButtonBarButton = 2131230724;
        public static final int FullscreenActionBarStyle = 2131230725;
        public static final int FullscreenTheme = 2131230722;
    }

    public static final class layout {

        public static final int bookviewcontroller = 2130903040;
        public static final int credits = 2130903041;
        public static final int lastpage = 2130903042;
        public static final int library = 2130903043;
        public static final int pagevc = 2130903044;
        public static final int purchaserequestvc = 2130903045;
        public static final int segmentvc = 2130903046;
        public static final int selectionwindowviewcontroller = 2130903047;
        public static final int sidebar = 2130903048;
    }

    public static final class id {

        public static final int IconBack = 2131361822;
        public static final int IconCredit = 2131361818;
        public static final int IconFlag = 2131361828;
        public static final int IconReader = 2131361824;
        public static final int IconRecommend = 2131361826;
        public static final int IconSettings = 2131361797;
        public static final int ImageV = 2131361805;
        public static final int LabelCode = 2131361801;
        public static final int LayoutImagePager = 2131361806;
        public static final int LayoutLeft = 2131361796;
        public static final int LayoutRight = 2131361799;
        public static final int LayoutSidebar = 2131361798;
        public static final int LayoutTMP = 2131361792;
        public static final int LayoutTMP2 = 2131361814;
        public static final int Mokacomments = 2131361807;
        public static final int MokacommentsTMP = 2131361793;
        public static final int MokacommentsTMP2 = 2131361815;
        public static final int Title = 2131361817;
        public static final int action_settings = 2131361830;
        public static final int backgroundimage = 2131361809;
        public static final int bookcredits = 2131361800;
        public static final int button1 = 2131361811;
        public static final int button2 = 2131361812;
        public static final int introplayerV = 2131361820;
        public static final int lastpage = 2131361803;
        public static final int mainWebView = 2131361804;
        public static final int pager = 2131361808;
        public static final int pagerPage = 2131361795;
        public static final int textMokaSpeech = 2131361810;
        public static final int textSegment = 2131361813;
        public static final int textSegmentTMP = 2131361794;
        public static final int textSegmentTMP2 = 2131361816;
        public static final int textView1 = 2131361819;
        public static final int textViewCopyright = 2131361802;
        public static final int tmp1 = 2131361821;
        public static final int tmp2 = 2131361823;
        public static final int tmp3 = 2131361825;
        public static final int tmp4 = 2131361827;
        public static final int tmp5 = 2131361829;
    }

    public static final class menu {

        public static final int selection_window_view_controller = 2131296256;
    }

    public static final class color {

        public static final int black_overlay = 2131034112;
    }

    public static final class string {

        public static final int action_settings = 2131165190;
        public static final int app_name = 2131165184;
        public static final int copyright = 2131165192;
        public static final int dummy_button = 2131165185;
        public static final int dummy_content = 2131165186;
        public static final int hello_world = 2131165191;
        public static final int title_activity_bookviewcontroller = 2131165187;
        public static final int title_activity_pagevc = 2131165188;
        public static final int title_activity_selection_window_view_controller = 2131165189;
    }

    public static final class raw {

        public static final int intro_1024x768 = 2130968576;
        public static final int intro_320x240 = 2130968577;
    }

    public static final class styleable {

        public static final int[] ButtonBarContainerTheme = {R.attr.buttonBarStyle, R.attr.buttonBarButtonStyle};
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
    }
}
