/*
 * Gathers the app's shared constants in one class: SQLite table and column names, goal type codes,
 * key strings, request codes for screens and popups, response codes, server base addresses, and
 * codes for animation, sorting, views, locales, colors and fonts, plus font file paths. Nothing
 * here runs logic; other classes compare against or pass these values, so changing one changes
 * every place that uses it. Most fields are static final, but a few are plain statics that any
 * code can reassign at run time.
 */
package com.h2m.goal.manager;

import android.content.Intent;

public class Definition {
    /**
     * Neither final nor initialized, so it starts as false and keeps that value until some code
     * sets it.
     */
    public static boolean DEBUG_MODE;
    /**
     * Reassignable at run time like DEBUG_MODE, but given an explicit starting value.
     */
    public static boolean ADMIN_MODE = false;

    /* DB */
    public static final int DB_VERSION = 1;
    /**
     * Holds the same value as DB_VERSION but is a separate, reassignable field, so changing one
     * leaves the other at 1.
     */
    public static int DATABASE_VERSION = 1;
    /**
     * The table names are plain statics rather than compile-time constants, so callers read the
     * current value each time instead of a copy fixed when they were compiled.
     */
    public static String DATABASE_GOAL_TABLE = "GoalData";
    public static String DATABASE_CATEGORY_TABLE = "CategoryData";
    public static String DATABASE_COMPLETE_TABLE = "CompleteData";
    public static String DATABASE_ALARM_TABLE = "AlarmData";
    /**
     * Database file name, also reassignable at run time.
     */
    public static String DB_NAME = "apps.sqlite";
    /**
     * Column names for the goal table; as static final Strings they are inlined into every class
     * that uses them, so a renamed column takes effect only once those classes are rebuilt.
     */
    public static final String KEY_GOAL_ID = "GoalID";
    public static final String KEY_GOAL_STATE = "GoalState";
    public static final String KEY_GOAL_CREATE_DATE = "CreateDate";     // 생성된 일시
    public static final String KEY_GOAL_TITLE = "Title";
    public static final String KEY_GOAL_TYPE = "GoalType";              // GOAL_TYPE_* 값
    public static final String KEY_GOAL_WEEKDAY = "Weekday";
    public static final String KEY_GOAL_STARTDATE = "StartDate";
    public static final String KEY_GOAL_ENDDATE = "EndDate";
    public static final String KEY_GOAL_GOAL_NUM = "GoalNum";           // 목표 숫자
    public static final String KEY_GOAL_START_NUM = "StartNum";         // 시작 숫자
    public static final String KEY_GOAL_UNIT = "GoalUnit";              // 단위
    public static final String KEY_GOAL_INDECR = "Indecr";              // 증가, 감소
    public static final String KEY_GOAL_COMPLETE = "GoalComplete";      // 완료표시
    public static final String KEY_GOAL_COMPLETE_DATE = "CompleteDate"; // 완료일
    public static final String KEY_GOAL_REPEAT = "GoalRepeat";          // 반복
    public static final String KEY_GOAL_ALARM = "AlarmFlag";            // 알람 사용 여부
    public static final String KEY_GOAL_ALARM_TIME = "AlarmTime";       // 알람시간
    public static final String KEY_GOAL_COLOR = "GoalColor";            // 목표 색상
    public static final String KEY_GOAL_ORDER = "GoalOrder";            // 순서
    public static final String KEY_GOAL_DELETE_DATE = "DeleteDate";

    // Goal Type
    public static final int GOAL_TYPE_NUM = 0;
    /**
     * Together with GOAL_TYPE_NUM, these codes run from 0 to 4 with no gaps.
     */
    public static final int GOAL_TYPE_COUNT = 1;
    public static final int GOAL_TYPE_CALENDAR = 2;
    public static final int GOAL_TYPE_TIME = 3;
    public static final int GOAL_TYPE_CHECK = 4;

    /**
     * Column names for the category table.
     */
    public static final String KEY_CATEGORY_ID = "CategoryID";
    public static final String KEY_CATEGORY_STATE = "CategoryState";
    public static final String KEY_CATEGORY_NAME = "CategoryName";
    public static final String KEY_CATEGORY_ORDER = "CategoryOrder";
    public static final String KEY_CATEGORY_DATE = "CategoryDate";


    public static final String KEY_COMPLETE_ID = "CompleteID";          // 완료내역 ID
    public static final String KEY_COMPLETE_MEMO = "Memo";              // 메모
    public static final String KEY_COMPLETE_DATE = "CompleteDate";      // 완료내역 추가 일시
    public static final String KEY_COMPLETE_PROGRESS = "Progress";

    /**
     * Column names for the alarm table; KEY_ALARM_REPEAT_START and KEY_REPEAT_START hold the same
     * string, as do the two weekday keys, so either name reaches the same column.
     */
    public static final String KEY_ALARM_ID = "AlarmID";
    public static final String KEY_ALARM_STATE = "AlarmState";
    public static final String KEY_REPEAT_ID = "RepeatID";
    public static final String KEY_REPEAT_START = "RepeatStart";
    public static final String KEY_REPEAT_WEEKDAY = "RepeatWeekday";
    public static final String KEY_ALARM_REPEAT_START = "RepeatStart";
    public static final String KEY_ALARM_REPEAT_INTERVAL = "RepeatInterval";        // 몇일 간격으로 반복하는지
    public static final String KEY_ALARM_REPEAT_WEEKDAY = "RepeatWeekday";
    public static final String KEY_ALARM_TIME = "AlarmTime";
    public static final String KEY_ALARM_DATE = "AlarmDate";





    // License
    public static final String ACCESS_KEY = "access_key";
    /**
     * Key strings; each must stay distinct from every other key kept in the same store, or two
     * values would overwrite each other.
     */
    public static final String ACCESS_DATE = "access_date";

    // Achivement
    public static final String COIN_POST = "coin_post";
    /**
     * Key strings for coin and star counters, grouped by the names they share.
     */
    public static final String COIN_FUN = "coin_fun";
    public static final String COIN_GET_STAR = "coin_get_star";
    public static final String STAR_POST = "star_post";
    public static final String STAR_FUN = "star_fun";

    public static final String H2M_REWARD_AGREEMENT = "h2m_reward_agreement";

    // App Information
    public static final String OPEN_NUM = "app_open_num";

    /**
     * Key strings for app-wide information.
     */
    public static final String USER_ID = "user_id";
    public static final String ALIGNMENT_CHANGE = "alignment_changed";


    // Goal Setting
    public static final String VIEW_DIVIDER = "view_divider";

    /**
     * Key strings for display and guide settings.
     */
    public static final String LOCKSCREEN = "lockscreen";
    public static final String LOCKSCREEN_GUIDE = "lockscreen_guide";
    public static final String LOCKSCREEN_FRONT = "lockscreen_front";
    public static final String LOCKSCREEN_TMP = "lockscreen_tmp";
    public static final String SHORTCUT_ICON = "shortcut_icon";
    public static final String GUIDE_HOME = "guide_home";
    public static final String INAPP_PURCHASED = "inapp_purchased";
    public static final String TUTORIAL_INTRO = "tutorial_intro";
    public static final String GOOD_WORD = "good_word";

    public static final String AD_ENABLE = "ad_enable";

    public static final String TEST_WHAT = "test_what";
    public static final String SELECTED_FONT = "selected_font";
    public static final String TEXT_ALIGNMENT = "text_alignment";
    public static final String MEAN_SHOW_MODE = "mean_show_mode";

    // MOVE TO
    public static final String MOVE_TO_URL_VALUE = "move_to_url";


    // Notice
    public static final String NOTICE_LATEST = "notice_latest";
    public static final String NOTICE_ALARM_FLAG = "notice_alarm_flag";

    /**
     * Key strings for update information.
     */
    public static final String UPDATE_MESSAGE = "update_message";
    public static final String UPDATE_VERSION = "update_version";
    public static final String UPDATE_URL = "update_url";


    public static final String POPUP_SETTING = "popup_setting";

    /**
     * Key strings for the FCM value and its registration.
     */
    public static final String FCM_VALUE = "fcm_value";
    public static final String FCM_REGISTRATION = "fcm_registration";

    /** Intents **/
    public static final int INTENT_FLAG = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;


    public static final String REVIEW_COUNT = "review_count";


    /** Notification **/
    public static final int NOTIFICATION_ID = 55555;
    /**
     * Differs from NOTIFICATION_ID so that both notifications can be shown together; posting a
     * notification with an id already in use replaces the earlier one.
     */
    public static final int NOTIFICATION_SERVICE_ID = 55556;
    /**
     * Channel id string; on Android 8 and later every notification needs a channel, and a new id
     * string creates a separate channel with its own user settings.
     */
    public static final String NOTIFICATION_CHANNEL = "notification_channel_new";

    /** Request Constant **/
    public static final int REQ_QUIZ_ACTIVITY = 1000;
    /**
     * If passed to FragmentActivity.startActivityForResult, a request code must fit in the lower
     * 16 bits, that is 0 to 65535; every code in this class is within that range.
     */
    public static final int REQ_INAPP_ACTIVITY = 5000;
    public static final int REQ_H2M_AD_CONFIRM = 5001;
    public static final int REQ_H2M_AD_INSTALL = 5002;
    public static final int REQ_H2M_AD_AGREEMENT = 5003;

    /**
     * A result handler can tell two requests apart only when their codes differ, so a new code
     * should be checked against every value in this class.
     */
    public static final int REQ_GOAL_ADD_ACTIVITY = 1003;
    public static final int REQ_GOAL_DETAILS_ACTIVITY = 1005;
    public static final int REQ_DONE_DETAILS_ACTIVITY = 1006;
    public static final int REQ_RESTORE_DB_ACTIVITY = 1006;
    public static final int REQ_RESTORE_CONFIRM_ACTIVITY = 1007;
    public static final int REQ_BACKUP_DB_ACTIVITY = 1008;
    public static final int REQ_BACKUP_CONFIRM_ACTIVITY = 1009;
    public static final int REQ_DONE_ACTIVITY = 1010;
    public static final int REQ_CALENDAR_ACTIVITY = 1011;
    public static final int REQ_BACKGROUND_ACTIVITY = 1012;
    public static final int REQ_RESTORE_ACTIVITY = 1013;

    public static final int REQ_IMAGE_PICKER = 1015;
    public static final int REQ_GOAL_MODIFY_ACTIVITY = 1016;
    public static final int REQ_SIDE_MENU = 1017;
    public static final int REQ_TAG_SIDE_MENU = 1018;
    public static final int REQ_TAG_ACTIVITY = 1019;

    public static final int REQ_EDITOR_TEXT = 1020;
    public static final int REQ_EDITOR_GIF = 1021;
    public static final int REQ_EDITOR_LINK = 1022;
    public static final int REQ_EDITOR_TAG = 1023;


    /**
     * Popup request codes are not in numeric order, so a free value has to be found by checking
     * the whole list, not by taking the last entry.
     */
    public static final int REQ_POPUP_MODIFY_NUM = 1995;
    public static final int REQ_POPUP_MODIFY_COUNT = 1064;

    public static final int REQ_POPUP_MODIFY_CHECK = 3010;
    public static final int REQ_POPUP_MODIFY_TIME = 1994;
    public static final int REQ_POPUP_SIDE = 3020;
    public static final int REQ_POPUP_ADD_NUM = 1066;
    public static final int REQ_POPUP_ADD_CALENDAR = 1076;
    public static final int REQ_POPUP_ADD_CHECK = 1070;
    public static final int REQ_POPUP_ADD_TIME = 1067;
    public static final int REQ_POPUP_ADD_COUNT = 1068;
    public static final int REQ_POPUP_CANCEL = 1071;
    public static final int REQ_POPUP_CANCEL_CALENDAR = 1077;
    public static final int REQ_POPUP_FRIEND = 1055;
    public static final int REQ_POPUP_REVIEW = 1054;
    public static final int REQ_POPUP_MAIN_MENU = 1052;
    public static final int REQ_POPUP_MAIN_DELETE = 1057;
    public static final int REQ_POPUP_UPDATE = 1053;
    public static final int REQ_POPUP_SELECT_COLOR = 1056;
    public static final int REQ_POPUP_CATEGORY_ADD = 1049;
    public static final int REQ_POPUP_CATEGORY_MANAGE = 1050;
    public static final int REQ_POPUP_CATEGORY_SELECT = 1051;
    public static final int REQ_POPUP_CATEGORY_NAME_MODIFY = 1064;
    public static final int REQ_POPUP_SETTING_DISPLAY = 1065;
    public static final int REQ_POPUP_DELETE = 1063;
    public static final int REQ_POPUP_MENU = 1072;
    public static final int REQ_POPUP_GOAL_MENU = 1073;
    public static final int REQ_POPUP_GOAL_DELETE_TOTAL = 1074;
    public static final int REQ_POPUP_GOAL_DELETE_THIS = 1075;
    public static final int REQ_POPUP_NUMBERPAD = 1996;
    public static final int REQ_POPUP_NUMBERPAD_START = 1998;
    public static final int REQ_POPUP_NUMBERPAD_GOAL = 1997;
    public static final int REQ_POPUP_NUMBERPAD_HOUR = 1061;
    public static final int REQ_POPUP_NUMBERPAD_MIN = 1062;
    public static final int REQ_POPUP_NUMBERPAD_DAY = 1060;



    /**
     * Codes in the 2000s, below the 3000s used by the side and check popups and the shop.
     */
    public static final int REQ_POPUP_COMPLETE = 2060;
    public static final int REQ_POPUP_SETTING_SYSTEM = 2061;

    /**
     * Shop purchase codes, ten apart.
     */
    public static final int REQ_SHOP_PURCHASE_BONUS = 3030;
    public static final int REQ_SHOP_PURCHASE_RECASH = 3040;

    /** Response Result **/
    public static final int ERR_SUCCESS = 0;
    /**
     * ERR_SUCCESS is the only zero among these result codes, so comparing a result with 0
     * separates success from every listed failure.
     */
    public static final int ERR_FAILED = 9900;
    public static final int ERR_MISSING_PARAMETER = 1000;
    public static final int ERR_INVALID_PARAMETER = 1001;

    // Server
    public static final String SSL_URL = "https://service-host.example/";
    /**
     * Same host as SSL_URL but over plain HTTP instead of HTTPS; both end in a slash, so a
     * relative path is appended without adding one.
     */
    public static final String COMMON_URL = "http://service-host.example/";

    /**
     * Key strings for guide settings.
     */
    public static final String GUIDE_LOCALIZATION = "guide_localization";
    public static final String GUIDE_HIDESHOW = "guide_hideshow";

    public static final String BACKGROUND = "background_bg";


    /**
     * Animation flags run from 0 to 3, with 0 meaning no animation.
     */
    public static final int ANI_FLAG_NOANIM   = 0;
    public static final int ANI_FLAG_FADEIN = 1;                // 뜰 때 페이드 인
    public static final int ANI_FLAG_SIDE_ENTER = 2;            // 뜰 때 우측방향으로 들어옴
    public static final int ANI_FLAG_SIDE_ENTER_LEFT = 3;      // 뜰 때 좌측방향으로 들어옴


    // Dictionary Word Progress
    public static final int WORD_PROGRESS_NO = 0;
    /**
     * Together with WORD_PROGRESS_NO, three states numbered 0 to 2.
     */
    public static final int WORD_PROGRESS_ING = 1;
    public static final int WORD_PROGRESS_COMPLETE = 2;

    // Settings List Type
    public static final int LISTTYPE_KEYWORD = 0;
    /**
     * List type codes 0 and 1.
     */
    public static final int LISTTYPE_SCRAP = 1;

    // View Type
    public static final int VIEWTYPE_LINEAR = 0;
    /**
     * View types 0 to 2 and the ad types 3 to 5 below do not overlap, so one int can carry either
     * kind without ambiguity.
     */
    public static final int VIEWTYPE_GRID = 1;
    public static final int VIEWTYPE_LIST = 2;

    // Ad Type
    public static final int ADTYPE_LINEAR = 3;
    /**
     * Each ad type is its matching view type plus 3: ADTYPE_GRID is 4, that is VIEWTYPE_GRID 1
     * plus 3.
     */
    public static final int ADTYPE_GRID = 4;
    public static final int ADTYPE_LIST = 5;

    // Subject
    public static final int SUBJECT_MAIN = 0;
    /**
     * Subject codes 0 and 1.
     */
    public static final int SUBJECT_SUB = 1;

    // Locale
    public static final int LOCALE_US = 0;
    /**
     * Locale codes 0 to 7, one per country, with no gaps.
     */
    public static final int LOCALE_KOREA = 1;
    public static final int LOCALE_UK = 2;
    public static final int LOCALE_JAPAN = 3;
    public static final int LOCALE_CHINA = 4;
    public static final int LOCALE_FRANCE = 5;
    public static final int LOCALE_ITALY = 6;
    public static final int LOCALE_GERMANY = 7;

    // Color Condition
    public static final int COLOR_CATEGORY_RED_1 = 0;
    /**
     * Color codes run from 0 to 23 as six hues of four shades each, so code = hue index × 4 +
     * shade − 1, with hues in the order red, yellow, green, blue, purple, black; BLUE_3 is 3 × 4 +
     * 3 − 1 = 14.
     */
    public static final int COLOR_CATEGORY_RED_2 = 1;
    public static final int COLOR_CATEGORY_RED_3 = 2;
    public static final int COLOR_CATEGORY_RED_4 = 3;
    public static final int COLOR_CATEGORY_YELLOW_1 = 4;
    public static final int COLOR_CATEGORY_YELLOW_2 = 5;
    public static final int COLOR_CATEGORY_YELLOW_3 = 6;
    public static final int COLOR_CATEGORY_YELLOW_4 = 7;
    public static final int COLOR_CATEGORY_GREEN_1 = 8;
    public static final int COLOR_CATEGORY_GREEN_2 = 9;
    public static final int COLOR_CATEGORY_GREEN_3 = 10;
    public static final int COLOR_CATEGORY_GREEN_4 = 11;
    public static final int COLOR_CATEGORY_BLUE_1 = 12;
    public static final int COLOR_CATEGORY_BLUE_2 = 13;
    public static final int COLOR_CATEGORY_BLUE_3 = 14;
    public static final int COLOR_CATEGORY_BLUE_4 = 15;
    public static final int COLOR_CATEGORY_PURPLE_1 = 16;
    public static final int COLOR_CATEGORY_PURPLE_2 = 17;
    public static final int COLOR_CATEGORY_PURPLE_3 = 18;
    public static final int COLOR_CATEGORY_PURPLE_4 = 19;
    public static final int COLOR_CATEGORY_BLACK_1 = 20;
    public static final int COLOR_CATEGORY_BLACK_2 = 21;
    public static final int COLOR_CATEGORY_BLACK_3 = 22;
    public static final int COLOR_CATEGORY_BLACK_4 = 23;

    // Font Type
    public static final String FONT_NOTO_BOLD = "fonts/NotoSans-Bold.otf";
    /**
     * Font file paths under a shared fonts folder; most are .otf, but the Roboto and Jalnan files
     * are .ttf, so each extension must match the real file.
     */
    public static final String FONT_NOTO_REGULAR = "fonts/NotoSans-Regular.otf";
    public static final String FONT_ROBOTO_ITALIC = "fonts/Roboto-LightItalic.ttf";
    public static final String FONT_NANUMMYUNGJO_REGULAR = "fonts/NanumMyeongjo.otf";
    public static final String FONT_HANNA_REGULAR = "fonts/hanna.otf";
    public static final String FONT_YEONSUNG_REGULAR = "fonts/yeonsung.otf";
    public static final String FONT_JUA_REGULAR = "fonts/jua.otf";
    public static final String FONT_DOHYUN_REGULAR = "fonts/dohyun.otf";
    public static final String FONT_ONGOTHIC_REGULAR = "fonts/ongothic.otf";
    public static final String FONT_GODO_REGULAR = "fonts/godom.otf";
    public static final String FONT_JALNAN_REGULAR = "fonts/jalnan.ttf";

    /**
     * Nine files share one naming pattern, SCDream1 to SCDream9, and differ only in the digit.
     */
    public static final String FONT_SCORE_DREAM_1 = "fonts/SCDream1.otf";
    public static final String FONT_SCORE_DREAM_2 = "fonts/SCDream2.otf";
    public static final String FONT_SCORE_DREAM_3 = "fonts/SCDream3.otf";
    public static final String FONT_SCORE_DREAM_4 = "fonts/SCDream4.otf";
    public static final String FONT_SCORE_DREAM_5 = "fonts/SCDream5.otf";
    public static final String FONT_SCORE_DREAM_6 = "fonts/SCDream6.otf";
    public static final String FONT_SCORE_DREAM_7 = "fonts/SCDream7.otf";
    public static final String FONT_SCORE_DREAM_8 = "fonts/SCDream8.otf";
    public static final String FONT_SCORE_DREAM_9 = "fonts/SCDream9.otf";

    /**
     * Integer font codes 0 to 8 form a separate set from the path strings; ONGOTHIC is 8 although
     * its path is listed before GODO and JALNAN.
     */
    public static final int FONT_NOTO = 0;
    public static final int FONT_MYUNGJO = 1;
    public static final int FONT_HANNA = 2;
    public static final int FONT_YEONSUNG = 3;
    public static final int FONT_JUA = 4;
    public static final int FONT_DOHYUN = 5;
    public static final int FONT_GODO = 6;
    public static final int FONT_JALNAN = 7;
    public static final int FONT_ONGOTHIC = 8;

    /**
     * Two counts kept as plain ints.
     */
    public static final int BG_IMAGE_NUM = 74;
    public static final int BG_COLOR_NUM = 10;


    // Sort types
    public static final int SORT_CREATEDATE_LATEST = 0;
    /**
     * Sort codes run from 0 to 6, but PROGRESS_UNKNOWN takes 4 and PROGRESS_KNOWN takes 5, the
     * reverse of their listing order, so any code that depends on the numbers must follow the
     * values, not the order shown here.
     */
    public static final int SORT_CREATEDATE_OLDEST = 1;
    public static final int SORT_NAME_ATOZ = 2;
    public static final int SORT_NAME_ZTOA = 3;
    public static final int SORT_PROGRESS_KNOWN = 5;
    public static final int SORT_PROGRESS_UNKNOWN = 4;
    public static final int SORT_RANDOM = 6;





    /**
     * Key strings for sound, sorting and display settings.
     */
    public static final String SOUND = "sound";
    public static final String SOUND_WORD_LOCALE = "sound_word_locale";
    public static final String SOUND_MEAN_LOCALE = "sound_mean_locale";
    public static final String SELECTED_CATEGORY = "selected_category";
    public static final String WORD_SORT = "word_sort";
    public static final String WORD_SHOW_MODE = "word_show_mode";
    public static final String SOUND_SPEED = "sound_speed";
    public static final String SPEAK_SPEED = "speak_speed";
    public static final String SAVE_COUNT = "save_count";
    public static final String VIDEO_MULTIPLE = "video_multiple";

    /**
     * Destination codes numbered 0 to 6 with no gaps.
     */
    public static final int MOVE_TO_URL = 0;
    public static final int MOVE_TO_MYPAGE = 1;
    public static final int MOVE_TO_POST = 2;
    public static final int MOVE_TO_FRIEND_INVITE = 3;
    public static final int MOVE_TO_RANKING = 4;
    public static final int MOVE_TO_REWARD = 5;
    public static final int MOVE_TO_MISSION = 6;

    /**
     * Paired size and quality values for talk and post images; the post pair is higher on both
     * counts.
     */
    public static final int TALK_RESIZE = 600;
    public static final int TALK_QUALITY = 70;
    public static final int POST_RESIZE = 1024;
    public static final int POST_QUALITY = 80;



    /**
     * Popup setting codes are declared out of numeric order: GET_PROCESS is 0, USER_STATS is 1 and
     * GET_PROC is 2.
     */
    public static final int POPUP_SETTING_USER_STATS = 1;
    public static final int POPUP_SETTING_GET_PROCESS = 0;
    public static final int POPUP_SETTING_GET_PROC = 2;

    public static final int POST_TYPE_IMAGE = 1;
    public static final int POST_TYPE_LINK = 2;
    public static final int POST_TYPE_VIDEO = 2;
    public static final int POST_TYPE_TEXT = 0;

}
