/*
 * Groups the app's fixed values into nested interfaces, one per area: preference keys, Intent
 * extra keys, request and result codes, service action codes, list item types, analytics event
 * names, server addresses, timings and a few compiled regular expressions. Every field is
 * implicitly public, static and final, and every nested interface is implicitly static, so callers
 * either read them qualified, as Consts.UIConst.TAKE_PHOTO, or implement an interface to use the
 * names unqualified. Most fields are compile-time constants, which javac copies into each class
 * that reads them, so changing a value means rebuilding those classes too. The few fields built
 * from method calls or boxed types are set instead when their interface is first initialized.
 */
package com.lanmebex.android.utils;

import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

public interface Consts {

    interface ApiConst {
        /**
         * The value is larger than an int can hold, so the trailing l suffix is what lets this
         * literal compile as a long; the name marks it as milliseconds, the same unit
         * System.currentTimeMillis() returns.
         */
        long EXPIRES_ON_MILLIS = 1415672318000l;
    }

    interface AccountsConst {
        String KEY_USER = "key_sly_user";
    }

    interface UIConst {

        /**
         * TAKE_PHOTO, SELECT_PHOTO and CROP_PHOTO take the distinct values 2, 1 and 3. A result is
         * matched in onActivityResult only by its integer code, so the codes one screen dispatches
         * must all differ; these share 1 and 2 with REQUEST_CODE_NEW_POST and
         * REQUEST_CODE_SELECT_PHOTO below.
         */
        int TAKE_PHOTO = 2;
        int SELECT_PHOTO = 1;
        long MINIMUM_WAIT = 15 * 1000; // 15 seconds
        long MAXIMUM_WAIT = 30 * 1000; // 30 seconds
        /**
         * On the same millisecond scale as the two waits above: 3 * 1000 gives 3000, three
         * seconds.
         */
        long FRAGMENT_WAIT = 3 * 1000;
        int CROP_PHOTO = 3;

        int REQUEST_CODE_NEW_POST = 1;
        int REQUEST_CODE_SELECT_PHOTO = 2;
        int REQUEST_CODE_SETTINGS = 993123;
        int REQUEST_CODE_FACEBOOK_INVITE = 64206;

        int REQUEST_CODE_EXP_SHOP = 1122;

        /**
         * A custom code for setResult. It differs from the platform's RESULT_OK (-1) and
         * RESULT_CANCELED (0), so the caller can tell a logout apart from an ordinary finish.
         */
        int RESULT_LOGOUT = 86;

        int MOVE_DURATION = 400;

        String COMPLETE_SIGNUP = "completeSignup";
        String COMMENT_ID = "commentId";
        String SECRET_ID = "secretId";
        String POST_PROMOID = "promo_id";
        String IS_FROM_PUSH = "isFromPush";
        String IS_FROM_NOTIF = "isFromNotif";
        String NOTIFY_ID = "notifyId";

        String LEGAL_PAGE_PRIVACY = "privacy";
        String LEGAL_PAGE_TOS = "tos";

        /**
         * Keys for Intent extras. Sender and receiver must use the same constant, because the
         * bundle lookup matches the exact string; a key that is absent yields null, or the default
         * the caller supplies, rather than an error.
         */
        String EXTRA_URL = "extra_url";
        String EXTRA_SECRET_ID = "extra_secred_id";
        String EXTRA_CHANNEL_NAME = "extra_channel_name";
        String EXTRA_PENDING_POST = "extra_pending";
        String EXTRA_GO_TO_STREAM = "extra_go_to_stream";
        String EXTRA_GO_TO_NOTIFS = "extra_go_to_notifs";
        String EXTRA_SYSTEM_NOTIF_TYPE = "extra_from_system_notif";

        /**
         * Four distinct stage numbers, 1 to 4, so a single int can record which stage is current.
         */
        int STAGE_BEGIN = 1;
        int STAGE_FINISH_ANIMATION_AND_GO = 2;
        int STAGE_JUST_GO = 3;
        int STAGE_FAKE_IT = 4;

        /**
         * 160 is the length of one SMS segment in the GSM 7-bit alphabet. Text that needs UCS-2
         * encoding fits only 70 characters per segment.
         */
        int MAX_SMS_CHARS = 160;
        float HEART_ANIMATION_THRESHOLD_VELOCITY = 1.8f;

        String PROPERTY_REG_ID = "prop_reg_id";
        String PROPERTY_APP_VERSION = "prop_app_version";
        String STATE_FETCHED = "state_f";

        /**
         * LoaderManager keys loaders by id within one activity or fragment, so these three ids
         * must stay distinct wherever they share a manager. Calling initLoader with an id that is
         * already in use reconnects to the existing loader instead of creating a new one.
         */
        int LOADER_ID_FEED = 1;
        int LOADER_ID_NOTIFICATIONS = 2;
        int LOADER_ID_SINGLE_SECRET = 3;

        int FETCH_FLAG_FEED = 1;

        int ACTIVE_FEED_CIRCLE = 1;

    }

    interface PrefSettings {

        /**
         * Names the SharedPreferences file. The keys below are looked up by exact string inside
         * it, so renaming the file or any key leaves values saved by earlier runs unread.
         */
        String SHARED_PREF_NAME = "com.lanmebex.android.account";
        String USER = "USER";

        String PREF_APP_RUNNING = "pref_app_running";
        String PREF_SIGN_UP_STAGE = "pref_sign_up_stage";

        String PREF_FEED_BACK_IMG_URL = "pref_feed_back_img_url";
        String PREF_FEED_BACK_IMG_COLOR = "pref_feed_back_img_url_color";
        String PREF_FEED_BACK_ALIAS_ID = "pref_feed_back_alias_id";

        String PREF_LAST_FEED = "pref_last_feed";
        String PREF_FRIEND_COUNT = "pref_friend_count";

        String PREF_LAST_ITEM_OFFSET_CIRCLE = "pref_last_item_offset_circle";
        String PREF_LAST_ITEM_CIRCLE = "pref_last_item_circle";
        String PREF_LAST_ITEM_BEYOND = "pref_last_item_beyond";
        String PREF_LAST_ITEM_OFFSET_BEYOND = "pref_last_item_offset_beyond";
        String PREF_SELECTED_REGION = "pref_selected_region";
        String PREF_NOTIFICATION_FREQUENCY_THROTTLE = "pref_throttle";

        String USER_INFO_GENDER = "user_info_gender";
        String USER_INFO_UNIVERSITY = "user_info_university";
        String USER_INFO_DEPARTMENT = "user_info_department";
        String ALL_CONTACTS_HASH = "ALL_CONTACTS_HASH";
        String CONTACT_LENGTH = "contack_length"; // 联系人的length

        // Secrets Items
        String SECRETS = "SECRETS";
        String SECRETS_POSTED = "SECRETS_POSTED"; // 发出的secrets
        String POST = "POST"; // 发出的post
        String PENDING_POST = "PENDING_POST"; // 公共的pending post
        // Contacts Items
        String DEVICE_TOKEN = "DEVICE_TOKEN"; // 设备id

        String PREF_TIP_BLUR = "pref_tip_blur";
        String PREF_TIP_COLOR = "pref_tip_color";
        String PREF_TIP_TEXTURE = "pref_tip_texture";

        String PREF_NEED_INVITE_CODE = "pref_need_invite_code";

        String PREF_SYNC_CONTACTS = "pref_sync_contacts";

        String SCHOOL_CONTINUATION = "SCHOOL_CONTINUATION"; // schoolfeed的翻页token
        String FRIEND_CONTINUATION = "FRIEND_CONTINUATION"; // 朋友们的翻页token
        /**
         * Like the two keys above, these store paging tokens under fixed names. Each feed has its
         * own key, so the token for one feed never overwrites the token for another.
         */
        String BEYOND_CONTINUATION = "BEYOND_CONTINUATION";
        String MAIN_CONTINUATION = "MAIN_CONTINUATION";


    }


    interface UtilsConst {

        /**
         * These are boxed Integer rather than int, so they are not compile-time constants and
         * cannot serve as switch case labels. An == comparison between two Integer objects tests
         * identity, and 640 lies outside the -128 to 127 range that Integer.valueOf is guaranteed
         * to cache, so two boxes of 640 may be distinct objects.
         */
        Integer IMAGE_WIDTH = 640;
        Integer IMAGE_HEIGHT = 640;
        // 微信和微信朋友圈
        String WECHAT = "Wechat";
        String WECHATMONTS = "WechatMoments";
        /**
         * The string ends with a query parameter that has an empty value, so callers append the
         * data straight after it; reserved characters in that data need URL encoding before they
         * are appended.
         */
        String SHARE_TO_WX_URL = "http://www.app.example/ShareAPost/index.php?data=";
        String SECRET_URL_PREFIX = "secret.ly/p/";
        /**
         * The server addresses carry a scheme but no trailing slash, so any request path appended
         * to one must start with its own slash.
         */
        String PROD_SERVER_ADDR = "http://api.app.example";
        String PROD_SERVER_ADDR_DEBUG = "http://test.app.example";
        String STAGING_SERVER_ADDR = "http://staging.partner.example";
        String HTTP_PREFIX = "http://";
        String CLIENT_ID = "Android/2.0.2";
        String LOG_TAG = "Secret";
        /**
         * By the HTTP standard, header names match case-insensitively, so only the header values
         * need an exact match on the server side.
         */
        String APP_ID_HEADER = "X-App-Id";
        String CLIENT_HEADER = "X-Client";
        String SID_HEADER = "X-Whispr-Sid";
        String ENC_HEADER = "X-Secret-Enc";
        /**
         * These three are counts of seconds: 60, 60 * 60 = 3600, and 86400 = 24 * 3600. Because
         * they are long, a product such as DAY * 1000 = 86,400,000 milliseconds is computed in
         * long arithmetic.
         */
        long MINUTE = 60;
        long HOUR = 60 * 60;
        long DAY = 86400;
        int FAR_RIGHT_EDGE_SWIPE_DISTANCE = 40;
        int MAX_Y_OVERSCROLL_DISTANCE = 50;
        // X times of screen_width
        float MENU_TRIGGER_SCREEN_RATIO = 0.1f;
        // iphone=320dp
        int IPHONE_PT_WIDTH = 320;
        // 每页取回的最大item数
        int MAX_ITEMS = 20;

        /**
         * All of these flags are boolean compile-time constants. javac may drop a branch guarded
         * by one whose value is false, so flipping a flag only takes effect after the classes that
         * read it are rebuilt.
         */
        boolean ENABLE_DEBUG_MENU = true;
        boolean ENABLE_2_FEEDS = true;

        /**
         * FADE_IN_TIME_2X is exactly twice FADE_IN_TIME, at 2 against 1.
         */
        float FADE_IN_TIME = 1;
        float FADE_IN_TIME_2X = 2;
        float DELAY_TIME = 1;

        String INVITE_DOWNLOAD_LINK = "http://download.app.example";


        boolean FORCE_DISPLAY_RATE_APP = false;

        boolean AE2_ENABLED = true;

        Pattern URL_PATTERN = Pattern
                .compile(
                        "((([A-Za-z]{3,9}:(?:\\/\\/)?)(?:[-;:&=\\+\\$,\\w]+@)?[A-Za-z0-9.-]+|(?:www.|[-;:&=\\+\\$,\\w]+@)[A-Za-z0-9.-]+)((?:\\/[\\+~%\\/.\\w\\-_]*)?\\??(?:[-\\+=&;%@.\\w_]*)#?(?:[\\w]*))?)",
                        Pattern.CASE_INSENSITIVE);

        /**
         * The two halves are joined around one element: PATTERN_COMPOSITION_1 + "[a-z]" +
         * PATTERN_COMPOSITION_2 gives \{\{([a-z]+)\}\}, which matches {{name}} and captures name
         * as group 1. The inserted piece must be a single quantifiable element, because the + that
         * follows applies only to that element.
         */
        String PATTERN_COMPOSITION_1 = "\\{\\{(";
        String PATTERN_COMPOSITION_2 = "+)\\}\\}";
        String DEFAULT_ID = "$LruIndexes";

        /**
         * Matches a placeholder in double braces, such as {{name}}, and captures the text inside
         * as group 1. At least one character is required between the braces, so {{}} is not
         * matched.
         */
        Pattern PATTERN_ANY = Pattern.compile("\\{\\{([a-zA-z]+)\\}\\}");

        /**
         * 1000 * 60 * 1 = 60000 milliseconds, one minute. LOCATION_UPDATE_THRESHOLD is 1000 * 60 *
         * 15 = 900000, fifteen minutes. Both products are computed as int and then widened to
         * long, and both fit well within the int range.
         */
        long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;
        long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
        long LOCATION_UPDATE_THRESHOLD = 1000 * 60 * 15;

        boolean I18N_REGEX_ENABLED = true;

        boolean I18N_ENABLED = true;

        String I18N_FLAG_URL = "https://cdn.app.example/_/in/";

        String KEY_APP_KEY = "JPUSH_APPKEY";
        String PREFS_NAME = "JPUSH_EXAMPLE";
        String PREFS_DAYS = "JPUSH_EXAMPLE_DAYS";
        String PREFS_START_TIME = "PREFS_START_TIME";
        String PREFS_END_TIME = "PREFS_END_TIME";

        /**
         * 200 is the HTTP status code for success. A check against this value alone counts other
         * 2xx codes, such as 204, as not OK.
         */
        int HTTP_OK = 200;

    }

    interface UICropConst {

        float SCALE_RATE = 1.25f;
        // Exit status codes
        int NO_STORAGE_ERROR = -1;
        /**
         * Both status codes are negative, which keeps them apart from the positive GROW and MOVE
         * flag values that follow.
         */
        int CANNOT_STAT_ERROR = -2;
        /**
         * GROW_NONE uses bit 0 and the others use bits 1 to 5 (2, 4, 8, 16 and 32), so each flag
         * is a separate bit. Combine flags with | and test them with &: GROW_LEFT_EDGE |
         * GROW_TOP_EDGE = 10, then 10 & GROW_TOP_EDGE is non-zero while 10 & GROW_RIGHT_EDGE is 0.
         * A new flag must take an unused bit; the next one is 1 << 6 = 64.
         */
        int GROW_NONE = 1;
        int GROW_LEFT_EDGE = (1 << 1);
        int GROW_RIGHT_EDGE = (1 << 2);
        int GROW_TOP_EDGE = (1 << 3);
        int GROW_BOTTOM_EDGE = (1 << 4);
        int MOVE = (1 << 5);
        /**
         * Extra keys shared by the screen that starts a crop and the crop screen itself; both
         * sides must use these same strings.
         */
        String IMAGE_PATH = "image-path";
        String CIRCLE_CROP = "circleCrop";
        String SCALE_UP_IF_NEEDED = "scaleUpIfNeeded";
        String ASPECT_X = "aspectX";
        String ASPECT_Y = "aspectY";
        String OUTPUT_X = "outputX";
        String OUTPUT_Y = "outputY";
        String ORIENTATION_IN_DEGREES = "orientation_in_degrees";
        String RETURN_DATA = "return-data";
        String RETURN_DATA_AS_BITMAP = "data";
        String ACTION_INLINE_DATA = "inline-data";
        String SCALE = "scale";

    }

    interface UIChatConst {

        String CHAT_FRIEND = "chat_friend";

        String CHAT_WHISPER_SECRETID = "chat_secret_id";
        String CHAT_WHISPER_SECRETMESSAGE = "chat_secret_message";
        String CHAT_WHISPER_SECRETIMAGE = "chat_secret_image";
        String CHAT_WHISPER_SENDERID = "sender_id";
        String CHAT_WHISPER_ID = "chat_id";
        String CHAT_WHISPER_SENDERNAME = "sender_name";
        String CHAT_WHISPER_RANDOM_URL = "chat_random_url";
        String CHAT_WHISPER_RANDOM_COLOR = "chat_random_color";
        String CHAT_WHISPER_MESSAGE = "chat_message";
        String CHAT_WHISPER_TYPE = "chat_type";


        int SENSOR_SHAKE = 10;

        int REQUEST_END = 20;
        /**
         * Broadcast action strings are global across apps, so this one carries the package name as
         * a prefix to stay distinct. A receiver must register for exactly the same string,
         * including its spelling.
         */
        String MESSAGE_RECEIVED_ACTION = "com.lanmebex.android.MESSAGE_RECEIVED_ACTION";
        String KEY_TITLE = "title";
        String KEY_MESSAGE = "message";
        String KEY_EXTRAS = "extras";

        String NOTIFICATION_RECEIVERD_ACTION = "com.lanmebex.android.NOTIFICATION_RECEIVERD_ACTION";

    }

    interface UILaunchConst {

        /**
         * The four strings after AC_NAME all differ, so one string stored under the AC_NAME key
         * can pick among them.
         */
        String AC_NAME = "activity_name";
        String MAIN_AC = "main_activity";
        String COMMENT_AC = "comment_activity";
        String CHAT_AC = "chat_activity";
        String GROUP_AC = "group_activity";
        String PROMO_AC = "promo_activity";

    }

    interface StartActivityRequestConst {
        int STREAM_AC = 1;
        int TOPIC_AC = 2;
        int MESSAGE_AC = 3;
        int MINE_AC = 4;
    }

    interface DataCache {
        /**
         * Operation codes numbered 0 to 10 with no gaps or repeats, so a single int names exactly
         * one cache operation. A new operation should take the next free number, 11.
         */
        int TYPE_INSERT_OR_UPDATE_WHISPER = 0;
        int TYPE_DELETE_WHISPER = 1;
        int TYPE_SORT_WHISPER_LIST = 2;
        int TYPE_UPDATE_WHISPER_TOPID = 3;
        int TYPE_UPDATE_WHISPER_UNREADCOUNT = 4;
        int TYPE_UPDATE_WHISPER_LASTMESSAGE = 5;
        int TYPE_CLEAR_MESSAGES_BY_WHISPER_ID = 6;
        int TYPE_INSERT_MESSAGES = 7;
        int TYPE_UPDATE_MESSAGE_ID = 8;
        int TYPE_UPDATE_WHISPER_OWNER_NAME = 9;
        int TYPE_UPDATE_WHISPER_OWNER_URL = 10;
    }

    interface Settings {
        /**
         * SETTINGS_PRIVACY and SETTINGS_TOS hold the same strings as UIConst.LEGAL_PAGE_PRIVACY
         * and UIConst.LEGAL_PAGE_TOS, so a comparison against either pair matches the same value.
         */
        String SETTINGS_PRIVACY = "privacy";
        String SETTINGS_TOS = "tos";
        String SETTING_UNLINK_POST = "unlink_posts";
        String SETTING_MANAGE_ACCOUNT = "manage_account";
        String SETTING_LOGOUT = "logout";
        String SETTING_ATTRIBUTION = "attribution";
        String PREF_NOTIFICATION_STREAM_ONLY_JSON = "pref_notif_stream_only";
        String PREF_NOTIFICATION_SECRET_OR_STREAM_JSON = "pref_notif_secret_or_stream";
        String PREF_NOTIFICATION_SECRET_OR_NOTIFS_JSON = "pref_notif_secret_or_notifs";
        String PREF_SYSTEM_ONLY_NOTIFS = "pref_system_only_notifs";

        String PREF_NOTIFICATIONS_ON = "pref_system_notifications_enabled";
        String PREF_DEVICE_ID = "device_id";
        String PREF_LAST_PULL_FEED = "pref_last_pull_feed";
        String PREF_LAST_LOCATION_REQUEST = "pref_last_location_request";
        String PREF_UNREAD_COUNT = "pref_notif_unread_count";

        String PREF_LANGUAGE_DEBUG_ENABLED = "lang_debug_enabled";
        String PREF_LANGUAGE_DEBUG = "lang_debug";

        /**
         * Names a second preferences file, separate from PrefSettings.SHARED_PREF_NAME. The
         * PREF_PUSH_ strings below are short mixed-case keys, and key lookups are case-sensitive,
         * so "Sound" and "sound" would be different entries.
         */
        String PREF_PUSH_FILE_NAME = "com.lanmebex.android.push";

        String PREF_PUSH_RECEIVENEW = "ReceiveNew";
        String PREF_PUSH_SOUND = "Sound";
        String PREF_PUSH_SHOWDETAIL = "ShowDetail";
        String PREF_PUSH_HEART = "Heart";
        String PREF_PUSH_COMMENT = "Comment";
        String PREF_PUSH_FRIENDJOIN = "FriendJoin";
        String PREF_PUSH_FRIENDPOST = "FriendPost";
        String PREF_PUSH_HOTPUSH = "HotPush";
        String PREF_PUSH_SHARK = "Shark";
        String PREF_PUSH_WHISPER = "Whisper";

    }

    interface JPushConst {
        String TYPE_SECRET = "notification"; // 推送类型：发表了新的Secret
        String TYPE_WHISPER = "whisper"; // 推送类型:收到了新的悄悄话
        String TYPE_PROMO = "promo"; // 推送类型:收到了新的promo
    }

    interface PageConst {
        String MINE_MSG_PAGE_NUM = "mine_msg_page_num";
        String MINE_POST_PAGE_NUM = "mine_post_page_num";
    }

    interface SlyServiceConst {

        /**
         * Action codes run from 1 to 33 with no gaps or repeats, so each value selects exactly one
         * action. A new action should take 34.
         */
        int ACTION_CODE_PULL_FEED = 1;
        int ACTION_CODE_SAVE_POSTS = 2;
        int ACTION_CODE_LIKE = 3;
        int ACTION_CODE_UNLIKE = 4;
        int ACTION_CODE_LIKE_COMMENT = 5;
        int ACTION_CODE_UNLIKE_COMMENT = 6;
        int ACTION_CODE_DELETE_COMMENT = 7;
        int ACTION_CODE_PULL_BOTTOM_FEED = 8;
        int ACTION_CODE_COMMENT = 9;
        int ACTION_CODE_POST = 10;
        int ACTION_CODE_PULL_NOTIFICATIONS = 11;
        int ACTION_CODE_GET_POST = 12;
        int ACTION_CODE_DELETE_ALL_DATA = 13;
        int ACTION_CODE_AUTH = 14;
        int ACTION_CODE_DELETE_PROMOS = 15;
        int ACTION_CODE_TICKLE = 16;
        int ACTION_CODE_REPORT_COMMENT = 17;
        int ACTION_CODE_DELETE_POST = 18;
        int ACTION_CODE_MARK_NOTIFICATIONS_READ = 19;
        int ACTION_CODE_MARK_POSTS_READ = 20;
        int ACTION_CODE_DELETE_POST_REMOTELY = 21;
        int ACTION_CODE_DISMISS_PROMO = 22;
        int ACTION_CODE_RELOAD_PROMO = 23;
        int ACTION_CODE_BLOCK_AUTHOR = 24;
        int ACTION_CODE_DELETE_POST_FROM_GROUP = 25;
        int ACTION_CODE_UNLINK = 26;
        int ACTION_CODE_LOGOUT = 27;
        int ACTION_CODE_COLLECT_AND_SEND_CONTACTS = 28;
        int ACTION_CODE_STREAM_READY = 29;
        int ACTION_CODE_RESEND_PHONE_VERIFICATION = 30;
        int ACTION_CODE_RESEND_EMAIL_VERIFICATION = 31;
        int ACTION_CODE_MARK_NOTIFICATION_READ_DB = 32;
        int ACTION_GET_CHANNEL_LIST = 33;

        /**
         * Every EXTRA_ string must be unique within this interface: two constants holding the same
         * string would read and overwrite the same bundle entry.
         */
        String EXTRA_ACTION_CODE = "e_a_c";
        String EXTRA_CLIENT_LOCATION = "e_client_loc";
        String EXTRA_NEW_CIRCLE_POSTS_COUNT = "e_circle_new_posts_count";
        String EXTRA_REASON_PHRASE = "e_r_p";
        String EXTRA_START_TIME = "e_start_time";
        String EXTRA_CONTINUATION_TOKEN = "e_cont_token";
        String EXTRA_NUM_FRIENDS = "e_num_friends";
        String EXTRA_PREFERRED_LANGUAGE = "e_preferred_lang";
        String EXTRA_RATE_COPY = "e_rate_copy";
        String EXTRA_SHOULD_SHOW_RATE_DIALOG = "e_should_show_rate_dialog";
        String EXTRA_SHOULD_INVITE_FRIENDS = "e_should_invite_friends";
        String EXTRA_NEW_PROMO = "e_new_promo";
        String EXTRA_IS_OWNER = "e_is_owner";
        String EXTRA_POST_GROUP = "e_post_group";
        String EXTRA_CALLBACK = "e_callback";
        String EXTRA_POST_IDS = "e_post_ids";
        String EXTRA_LOGGED_OUT = "e_logged_out";
        String EXTRA_DEVICE_ID = "e_device_id";
        String EXTRA_SIGNUP = "e_sign_up";
        // response
        String EXTRA_PROMOS = "e_promos";
        String EXTRA_SCHOOL_POSTS = "e_school";
        String EXTRA_FRIEND_POSTS = "e_friend";
        String EXTRA_POSTS = "e_posts";
        String EXTRA_HOT_PROMO = "e_hot_promo";
        String EXTRA_MARK_READ = "e_mark_read";
        String EXTRA_EXECUTION_CODE = "e_c";
        String EXTRA_POST = "e_post";
        String EXTRA_POST_ID = "e_post_id";
        String EXTRA_COMMENT = "e_comment";
        String EXTRA_COMMENT_ID = "e_comment_id";
        String EXTRA_STATUS_CODE = "e_s_c";
        String EXTRA_PAGE_NUM = "e_page_num";
        String EXTRA_PULL_TO_REFRESH = "e_pull_to_refresh";
        String EXTRA_OLDER = "e_older";
        String EXTRA_USER = "e_user";
        String EXTRA_MESSAGE = "e_message";
        String EXTRA_NOTIFICATIONS = "e_notifs";
        String EXTRA_NOTIFICATION_ID = "e_notif_id";
        String EXTRA_MATCHED_LANGUAGE = "e_matched_lang";
        String EXTRA_FEED_TYPE = "e_f_t";
        String EXTRA_PROMO = "e_promo";
        String EXTRA_FRIEND_CONTINUATION_TOKEN = "e_friend_cont_token";
        String EXTRA_BEYOND_CONTINUATION_TOKEN = "e_beyond_cont_token";
        String EXTRA_PROMO_ID = "e_promo_id";
        String EXTRA_PROMO_ACTION_TYPE = "e_action_type";
        String EXTRA_REQUEST_ID = "e_r_i";
        String EXTRA_APNS = "e_apns";
        String EXTRA_TOKEN = "e_token";
        String EXTRA_GROUP = "e_group";
        String EXTRA_NEW_BEYOND_POSTS_COUNT = "e_beyond_new_posts_count";
        String EXTRA_STREAM_READY = "e_stream_ready";

        String EXTRA_COUNT_COMPLETE = "e_count_complete";
        String EXTRA_STATUS_ID = "e_status_id";
        String EXTRA_COUNT = "e_count";
        /**
         * EXECUTION_COMPLETE and MESSAGE_TYPE_MARK_POST_READ are both 1. They belong to separate
         * value spaces, so neither should be tested against the other's field.
         * MARK_POST_READ_INTERVAL is 1000 * 5 = 5000 milliseconds.
         */
        int EXECUTION_COMPLETE = 1;
        int MESSAGE_TYPE_MARK_POST_READ = 1;
        long MARK_POST_READ_INTERVAL = 1000 * 5;
    }


    interface FragmentType {
        /**
         * Each fragment type has a distinct string, so one string can identify exactly one type.
         */
        String FORGET_PASSWORD = "forget_password";
        String LOGIN = "login";
        String REGISTER = "register";
        String CHOOSE_COLLEGE = "choose_college";
        String CHOOSE_COLLEGE_LIST = "choose_college_list";
        String CHOOSE_UNIVERSITY_LIST = "choose_university_list";
        String INVITE_CODE_FAILED = "invite_code_failed";
        String INVITE_CODE = "invite_code";
        String SPLASH = "splash";
    }

    interface GroupChat {
        String WHISPER_ID = "whisper_id";
        String MESSAGE_ID = "message_id";
        String OWNER_NAME = "owner_name";
        String OWNERAVATARURL = "owner_avatar_url";
        String NAME = "name";
        String BACKGROUNDURL = "backgroundUrl";
        String DESCRIPTION = "description";
        String IS_JOIN_GROUP = "isJoinGruop";
        String IS_FROM_PROMO = "is_from_promo";
        String GROUP_ID = "group_id";
        String MEMBERCOUNT = "member_count";


        //用户信息的返回页面结果码
        int REQUEST_CODE_SELF_INFO = 0;
        int REQUEST_CODE_OTHER_INFO = 1;

        /**
         * These result codes are 1 to 3. The value 1 equals Activity.RESULT_FIRST_USER, the lowest
         * value meant for custom results, and none of the three coincides with RESULT_OK (-1) or
         * RESULT_CANCELED (0).
         */
        int RESULT_QUIT_GROUP = 1;
        int RESULT_CLEAR_MESSAGE = 2;
        int RESULT_CHANGE_INFO = 3;

        String USERINFO_GENDER = "gender";
        String USERINFO_UNIVERSITY = "university";
        String USERINFO_DEPARTMENT = "department";
        String USERINFO_ALIASID = "aliasId";

    }


    interface ExpConst {
        /**
         * These three paths are not compile-time constants. They are built by calling
         * Environment.getExternalStorageDirectory() when ExpConst is first initialized, which
         * happens the first time one of the three is read, and they stay fixed for the rest of the
         * process. Each path is the storage root followed by separator-joined folder names, so a
         * root of /storage/x gives /storage/x/ZhiYa/expression. None ends with a separator, so a
         * file name appended to one needs File.separator first.
         */
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZhiYa" + File.separator + "expression";

        String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZhiYa" + File.separator + "download";

        String expTmpPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZhiYa" + File.separator + "exptmp";

        String EXP_EMOTION_ID = "exp_emotion_id";

        /**
         * The prefix ends with a slash, so a file name can be appended to it directly.
         */
        String STATIC_EMOTION_URL_PREFIX = "http://img.app.example/emotion/";

    }

    interface ModelConst {

        /**
         * These are plain string values. Compare them with equals rather than ==, because strings
         * produced by parsing are separate objects. Matching is also case-sensitive, so
         * FRIEND_OF_FRIEND matches only its exact mixed-case, space-separated text.
         */
        String ACTION = "action";

        String RESHARE = "RESHARE";
        String HOT = "HOT";
        String HIDDEN = "HIDDEN";
        String FRIEND_OF_FRIEND = "Friend of friend";
        String FRIEND = "Friend";
        String CONTACTS = "CONTACTS";
        String DISTANT = "DISTANT";
        String UNKNOWN = "unknown";

        String ANNOUNCEMENT = "announcement";
        String ANNOUNCEMENT_FLAG = "announcement-flag";
        String ACTION_MANAGE_ACCOUNT = "manage-account";
        String ACTION_ENABLE_CONTACTS = "enable-contacts";
        String ACTION_INVITE_FRIENDS = "invite-friends";
        String ACTION_FACEBOOK_CONNECT = "fb-connect";
        String ACTION_DISMISS = "dismiss";
        String ACTION_ADD_PHONE = "add-phone";
        String ACTION_SEND_VERIFICATION_EMAIL = "send-verification-email";
        String ACTION_SEND_VERIFICATION_TEXT = "send-verification-text";
        String COMPOSE_PRETEXT = "compose-text-prefill";
        String ACTION_REFRESH_STREAM = "refresh-stream";
        String COMPOSE_TEXTURE_NAME = "compose-texture-name";
        String COMPOSE_COLOR_NAME = "compose-color-name";
        String ACTION_ENABLE_NEARBY = "enable-nearby";
        String ACTION_BEGIN_SHARE = "begin-share";
        String ACTION_BEGIN_COMPOSE = "begin-compose";
        String MILESTONE = "milestone";
        String INVITE = "invite";
        String WEBVIEW = "webview";
        String ICEBREAKER = "icebreaker";
        String ACTION_BLOCKS = "action-blocks";
        String ACTION_TOPO = "action-topo";
        /**
         * An alpha on the 0 to 1 float scale. On the 0 to 255 integer scale it comes to about 41,
         * since 0.16 * 255 = 40.8.
         */
        float TOPO_BACKGROUND_ALPHA = 0.16f;

    }

    interface UmengEventConst {

        /**
         * Each constant is a separate event-name string, so one value identifies exactly one user
         * action in the reports.
         */
        String ON_PULL_NEW_SECRET = "umeng_on_pull_new_secret";


        /**
         * About Like
         */
        String SEND_LIKE = "umeng_send_like";
        String CANCEL_LIKE = "umeng_cancel_like";
        String ON_SEND_VERSION_CODE = "umeng_on_send_version_code";

        /**
         * About Comments
         */
        // On post item
        String SEND_COMMENT = "umeng_send_comment";
        String SEND_POST = "umeng_send_post";
        String SEND_POST_PIC = "umeng_send_post_with_pic";

        /**
         * About Whisper
         */
        String SEND_WHISPER = "umeng_send_whisper";
        String ON_OPEN_SECRET = "umeng_on_open_secret";
        // On 随便聊聊
        String ON_CONCERN_FROM_WHISPER = "umeng_on_concern_from_whisper";
        // On 随便聊聊
        String ON_UNCONCERN_FROM_WHISPER = "umeng_on_unconcern_from_whisper";

        /**
         * About Share
         */
        // 我点了分享按钮
        String SHARE_POST = "umeng_share_post";
        /**
         * About Group Whisper
         */
        String SEND_GROUP_WHISPER = "umeng_send_group_whisper";
        /**
         * About Random Whisper
         */
        String ON_RANDOM_WHISPER_SHAKED = "umeng_on_random_whisper_shaked";
        String ON_RANDOM_WHISPER_CLICKED = "umeng_on_random_whisper_clicked";
        String ON_RANDOM_WHISPER_CHAT_SUCCEED = "umeng_on_random_whisper_chat_succeed";
        String ON_RANDOM_WHISPER_START_CHAT = "umeng_on_random_whisper_start_chat";

        /**
         * About Feed Back
         */
        String ON_CLICK_MINE_UPLOAD = "umeng_on_click_mine_upload";
        String ON_CLICK_MINE_SEND = "umeng_on_click_mine_send";
        String ON_CLICK_MINE_FEEDBACK = "umeng_on_click_mine_feedback";

        /**
         * About Invite
         */
        String INVITE_CONTACT = "umeng_invite_contact";
        String INVITE_CONTACT_NOR = "umeng_invite_contact_nor";
        String INVITE_FRIEND = "umeng_invite_friend";

        /**
         * About Contact Chat
         */
        String CONTACT_CHAT = "umeng_contact_chat";
        String CONTACT_CHAT_NOR = "umeng_contact_chat_nor";
        String GOTO_CONTACT = "umeng_goto_contact";


        /**
         * About PullToRefresh
         */
        String ON_SCROLL_UP = "umeng_on_scroll_up";
        String ON_SCROLL_DOWN = "umeng_on_scroll_down";

        // on mine page, owner comment the secret
        String ON_OWNER_COMMENT = "umeng_on_owner_comment";
        // on mine page, owner comment the comment
        String ON_COMMENT_TO_COMMENTER = "umeng_on_comment_to_commenter";
        // on mine page, delete the secret
        String ON_DELETE = "umeng_on_delete";
        // on mine page, remove the secret from group
        String ON_REMOVE = "umeng_on_remove";
        String ON_REPORT = "umeng_on_report";
        // on mine page, I delete a comment
        String ON_COMMENT_DELETE = "umeng_on_comment_delete";
        // on mine page, I report a comment
        String ON_COMMENT_REPORT = "umeng_on_comment_report";
        // on subscription
        String ON_SUBSCRIPTION = "umeng_on_subscription";
        // on cancel subscription
        String ON_CANCEL_SUBSCRIPTION = "umeng_on_cancel_subscription";

        // in 随便聊聊 page, I concern from a post
        String ON_CONCERN_FROM_POST = "umeng_on_concern_from_post";
        // in 随便聊聊 page, I UnConcern from a post
        String ON_UNCONCERN_FROM_POST = "umeng_on_unconcern_from_post";
        // I click on push notification
        String ON_CLICK_NOTIFICATION = "umeng_on_click_notification";
        // I delete the push notification
        String ON_DELETE_NOTIFICATION = "umeng_on_delete_notification";


        /**
         * notification and whisper
         */
        String ON_CLICK_SECRET_TO_COMMENT = "umeng_on_click_secret_to_comment";

        String ON_CLICK_COMMENT_HEART = "umeng_on_click_comment_heart";

        String ON_CLICK_COMMENT_ICON_TO_COMMENT = "umeng_on_click_comment_icon";


        /**
         * on promostory item
         */
        String ON_PROMOCELL_ENTER = "umeng_on_promocell_enter";
        String ON_PROMOCELL_HOT_POST = "umeng_on_promocell_hot_post";
        String ON_PROMOCELL_SEND_POST = "umeng_on_promocell_send_post";
        String ON_PROMOCELL_RECENTLY_POST = "umeng_on_promocell_recently_post";
        String ON_PROMOCELL_INVITE_FRIEND = "umeng_on_promocell_invite_friend";
    }

    interface AdaptersConst {

        float MENU_INITIAL_TRANSLATION_X = 1500f;

        boolean ENABLE_PREFETCH = false;

        boolean SHOW_DEBUG_READ = false;

        float PERCENT_FOR_HEART_SUCCESS = 0.55f;
        float ICON_HEART_SCALE_FACTOR = 1.6f;
        float BIG_HEART_SCALE_FACTOR = 1.25f;
        /**
         * On the 0 to 255 alpha scale, 64 gives roughly a quarter of full opacity (64 / 255 ≈
         * 0.25).
         */
        int CIRCLE_ALPHA = 64;
        /**
         * A fraction of a width: applied to 1000 pixels it gives 800.
         */
        float POST_MESSAGE_WIDTH_PERCENTAGE = 0.80f;
    }

    interface FeedItemTypeConst {
        /**
         * Item types run from 0 to 12 with no gaps, so NUM_ITEM_TYPES is 13. A list adapter's view
         * types must each fall below its type count, so a new type should take 13 and raise
         * NUM_ITEM_TYPES to 14.
         */
        int ITEM_TYPE_SECRET = 0;
        int ITEM_TYPE_PENDING = 1;
        int ITEM_TYPE_FAILED = 2;
        int ITEM_TYPE_PROMO_ACTION = 3;
        int ITEM_TYPE_PROMO_ACTION_BLOCKS = 4;
        int ITEM_TYPE_PROMO_ACTION_TOPO = 5;
        int ITEM_TYPE_PROMO_INVITE = 6;
        int ITEM_TYPE_PROMO_WEBVIEW = 7;
        int ITEM_TYPE_PROMO_ANNOUNCEMENT = 8;
        int ITEM_TYPE_PROMO_ANNOUNCEMENT_FLAG = 9;
        int ITEM_TYPE_PROMO_MILESTONE = 10;
        int ITEM_TYPE_PROMO_ICEBREAKER = 11;
        int ITEM_TYPE_PROMO_UNKNOWN = 12;
        int NUM_ITEM_TYPES = 13;
    }

    interface NotificationItemTypeConst {
        /**
         * There is only one item type, value 0, so the type count is 1.
         */
        int TYPE_NOTIFICATION = 0;
        int TYPE_COUNT = 1;
    }

    interface UINewUser {
        /**
         * MotionEvent pointer ids are never negative, so -1 can mark that no pointer is currently
         * being tracked.
         */
        int INVALID_POINTER = -1;
        float FEED_LIST_ALPHA = 0.1f;
    }

    interface RequestInterceptorConst {
        String SPOOFED_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.1; de-; sdk Build/CUPCAKE) AppleWebkit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1";
    }

    interface UICoachConst {
        /**
         * Each key is a distinct string, so each coach mark gets its own stored entry.
         */
        String KEY_COMMENT = "coachmark_comment";
        String KEY_HEART = "coachmark_heart";
        String KEY_MENU = "coachmark_menu";
        String KEY_NOTIFICATION = "coachmark_notification";
        String KEY_UNIQUE_ICON = "coachmark_unique_icon";
        String KEY_WHISPER = "coachmark_whisper";
        String KEY_YOUR_CIRCLE = "coachmark_your_circle";
        String KEY_CROWN_AVATAR = "coachmark_crown_avatar";
        String KEY_FRIEND_LOVED = "coachmark_friend_loved";
        String KEY_CHAT = "coachmark_chat";
        String KEY_STARRED_SECRET = "coachmark_starred";

        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 is computed as int before widening to long. It fits
         * because it is below Integer.MAX_VALUE (2,147,483,647), but the same all-int expression
         * for 25 days or more overflows (25 * 86,400,000 = 2,160,000,000). Longer spans need a
         * long operand such as 1000L.
         */
        long MILLIS_IN_A_DAY = 24 * 60 * 60 * 1000;
        int POINTER_VIEW_HEIGHT_DP = 28;

        int COACHMARK_BOX_MARGINS_DP = 20;
    }


    interface ProviderConst {

        String ILLEGAL_ACCESS = "Do not query a HybridCursor directly.";


    }


}
