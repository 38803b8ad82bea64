package mobi.rennovik.itag;

public final class R {

    public static final class attr {
    }

    public static final class bool {
        public static final int ga_autoActivityTracking = 2131099648;
        public static final int ga_debug = 2131099650;
        public static final int ga_reportUncaughtExceptions = 2131099649;
    }

    public static final class drawable {
        public static final int albumart_mp_unknown = 2130837504;
        public static final int albumart_mp_unknown_list = 2130837505;
        public static final int albumart_mp_unknown_list_loading = 2130837506;
        public static final int btn_search = 2130837507;
        public static final int close = 2130837508;
        public static final int ic_btn_search = 2130837509;
        public static final int ic_menu_info_details = 2130837510;
        public static final int ic_menu_manage = 2130837511;
        public static final int ic_menu_refresh = 2130837512;
        public static final int ic_menu_search = 2130837513;
        public static final int ic_menu_send = 2130837514;
        public static final int ic_mp_sd_card = 2130837515;
        public static final int ic_search_category_default = 2130837516;
        public static final int icon = 2130837517;
        public static final int icon_itag = 2130837518;
        public static final int iconbak = 2130837519;
        public static final int pflx_sdk_adbar_arrow = 2130837520;
        public static final int pflx_sdk_adbar_background = 2130837521;
        public static final int pflx_sdk_divider = 2130837522;
    }

    public static final class id {
        public static final int Aboutbtn = 2131230722;
        public static final int Btn_Feature = 2131230797;
        public static final int Btn_album = 2131230793;
        public static final int Btn_autofetch = 2131230794;
        public static final int Btn_cover_hunter = 2131230743;
        public static final int Btn_goodluck = 2131230726;
        public static final int Btn_match = 2131230752;
        public static final int Btn_register = 2131230796;
        public static final int Btn_removead = 2131230795;
        public static final int Btn_songs = 2131230792;
        public static final int Button01 = 2131230776;
        public static final int Button02 = 2131230777;
        public static final int ButtonClear = 2131230753;
        public static final int ButtonClearCover = 2131230745;
        public static final int ButtonPickPic = 2131230746;
        public static final int CheckBox_cover = 2131230788;
        public static final int CheckBox_syncAlbum = 2131230772;
        public static final int EditText01 = 2131230762;
        public static final int EditText03 = 2131230765;
        public static final int EditTextSearch = 2131230735;
        public static final int ImageButtonSearch = 2131230736;
        public static final int ImageGridView = 2131230733;
        public static final int ImageView01 = 2131230791;
        public static final int LinearLayout003 = 2131230742;
        public static final int LinearLayout01 = 2131230720;
        public static final int LinearLayout02 = 2131230723;
        public static final int LinearLayout03 = 2131230725;
        public static final int LinearLayout04 = 2131230741;
        public static final int LinearLayout05 = 2131230747;
        public static final int LinearLayoutAd = 2131230738;
        public static final int LinearLayoutSearch = 2131230734;
        public static final int Returnbtn = 2131230789;
        public static final int ScrollView01 = 2131230740;
        public static final int TextView01 = 2131230754;
        public static final int TextView02 = 2131230756;
        public static final int TextView03 = 2131230750;
        public static final int TextView04 = 2131230728;
        public static final int TextView05 = 2131230760;
        public static final int TextView06 = 2131230763;
        public static final int TextView07 = 2131230766;
        public static final int TextView08 = 2131230768;
        public static final int TextView09 = 2131230758;
        public static final int TextView11 = 2131230770;
        public static final int TextViewNoticer = 2131230775;
        public static final int TextView_url = 2131230748;
        public static final int abouttext = 2131230721;
        public static final int accept = 2131230799;
        public static final int albumlist = 2131230739;
        public static final int app_description_textview = 2131230781;
        public static final int app_icon_imageview = 2131230779;
        public static final int app_title_textview = 2131230780;
        public static final int btn_remove = 2131230744;
        public static final int btn_save = 2131230773;
        public static final int btn_search = 2131230727;
        public static final int cancel = 2131230731;
        public static final int close_pro = 2131230785;
        public static final int delete = 2131230730;
        public static final int duration = 2131230802;
        public static final int et_album = 2131230757;
        public static final int et_albumartist = 2131230759;
        public static final int et_artist = 2131230755;
        public static final int et_comment = 2131230767;
        public static final int et_genre = 2131230761;
        public static final int et_song_title = 2131230751;
        public static final int et_tracknum = 2131230769;
        public static final int et_tracktotal = 2131230771;
        public static final int et_year = 2131230764;
        public static final int featured_apps_webview = 2131230732;
        public static final int icon = 2131230801;
        public static final int into_pro = 2131230784;
        public static final int iv_cover = 2131230724;
        public static final int line1 = 2131230803;
        public static final int line2 = 2131230804;
        public static final int linearLayout1 = 2131230778;
        public static final int mp3_artist = 2131230774;
        public static final int mp3_filename = 2131230749;
        public static final int mp3_select = 2131230737;
        public static final int negative_button = 2131230783;
        public static final int play_indicator = 2131230805;
        public static final int positive_button = 2131230782;
        public static final int prompt = 2131230729;
        public static final int reject = 2131230800;
        public static final int scrollView1 = 2131230790;
        public static final int sd_icon = 2131230786;
        public static final int sd_message = 2131230787;
        public static final int textView1 = 2131230798;
    }

    public static final class string {
        public static final int about = 2131034176;
        public static final int about_text = 2131034132;
        public static final int about_title = 2131034133;
        public static final int accept = 2131034190;
        public static final int album = 2131034116;
        public static final int albumartist = 2131034165;
        public static final int allowAlbumInList = 2131034149;
        public static final int app_name = 2131034117;
        public static final int artist = 2131034119;
        public static final int btnReturn = 2131034131;
        public static final int btn_goodluck = 2131034130;
        public static final int btn_match = 2131034146;
        public static final int buytoenable = 2131034162;
        public static final int cancel = 2131034184;
        public static final int checkupdate = 2131034178;
        public static final int clearbelow = 2131034150;
        public static final int clearcover = 2131034151;
        public static final int comment = 2131034138;
        public static final int cover_list = 2131034172;
        public static final int cover_list_des = 2131034173;
        public static final int custom_lang = 2131034169;
        public static final int custom_lang_des = 2131034170;
        public static final int dlg_editok_content = 2131034124;
        public static final int dlg_editok_title = 2131034123;
        public static final int dlg_editwarning_content = 2131034144;
        public static final int dlg_editwarning_content_error = 2131034154;
        public static final int dlg_editwarning_memory_error = 2131034155;
        public static final int dlg_editwarning_title = 2131034145;
        public static final int dlg_editwarning_unknown_error = 2131034156;
        public static final int durationformat = 2131034127;
        public static final int fast_scroll_alphabet = 2131034134;
        public static final int featured_apps = 2131034181;
        public static final int feedback = 2131034177;
        public static final int ga_trackingId = 2131034112;
        public static final int genre = 2131034136;
        public static final int getCoverFromDB = 2131034148;
        public static final int getluckycover = 2131034153;
        public static final int lang = 2131034171;
        public static final int langsettingtitle = 2131034179;
        public static final int langsupport = 2131034167;
        public static final int langsupport_des = 2131034168;
        public static final int limitsupport = 2131034166;
        public static final int listsetting_title = 2131034180;
        public static final int no_mp3_info = 2131034120;
        public static final int nomatch = 2131034147;
        public static final int notice = 2131034143;
        public static final int notmp3 = 2131034139;
        public static final int others = 2131034187;
        public static final int pd_msg = 2131034122;
        public static final int pd_savemsg = 2131034163;
        public static final int pd_title = 2131034121;
        public static final int pickpicture = 2131034186;
        public static final int privacy = 2131034189;
        public static final int recommend_app = 2131034183;
        public static final int refresh_cover = 2131034175;
        public static final int reject = 2131034191;
        public static final int save = 2131034114;
        public static final int search_hint = 2131034140;
        public static final int search_picture = 2131034113;
        public static final int search_settings_description = 2131034142;
        public static final int search_title = 2131034141;
        public static final int search_txt = 2131034126;
        public static final int searchnoresult = 2131034129;
        public static final int select_mp3 = 2131034118;
        public static final int setting = 2131034174;
        public static final int setting_summary_app_of_the_day = 2131034195;
        public static final int setting_title_ad = 2131034193;
        public static final int setting_title_app_of_the_day = 2131034194;
        public static final int song_title = 2131034115;
        public static final int songpath = 2131034128;
        public static final int startlist_album = 2131034158;
        public static final int startlist_autofetch = 2131034161;
        public static final int startlist_paidversion = 2131034159;
        public static final int startlist_register = 2131034164;
        public static final int startlist_songs = 2131034157;
        public static final int str_ok = 2131034125;
        public static final int syncalbum = 2131034160;
        public static final int term_of_service = 2131034188;
        public static final int term_of_service_promote = 2131034192;
        public static final int tracknum = 2131034152;
        public static final int tracktotal = 2131034185;
        public static final int try_now = 2131034182;
        public static final int working_albums = 2131034135;
        public static final int year = 2131034137;
    }

    public static final class array {
        public static final int Codepage = 2131165185;
        public static final int Language = 2131165184;
    }

    public static final class layout {
        public static final int about = 2130903040;
        public static final int coverbox = 2130903041;
        public static final int deleteitem = 2130903042;
        public static final int featured_apps = 2130903043;
        public static final int gridimagelist = 2130903044;
        public static final int main = 2130903045;
        public static final int media_picker_activity = 2130903046;
        public static final int mp3_editor = 2130903047;
        public static final int mp3_item = 2130903048;
        public static final int noticer = 2130903049;
        public static final int recommend_app = 2130903050;
        public static final int recommend_big_promotion = 2130903051;
        public static final int sd_error = 2130903052;
        public static final int setting = 2130903053;
        public static final int startup = 2130903054;
        public static final int term = 2130903055;
        public static final int track_list_item = 2130903056;
        public static final int track_list_item_common = 2130903057;
        public static final int updateavailable = 2130903058;
    }

    public static final class styleable {
        public static final int Gallery_android_galleryItemBackground = 0;
        public static final int[] Gallery = {16842828};
    }

    public static final class xml {
        public static final int searchable = 2130968576;
        public static final int setting = 2130968577;
    }
}
