/*
 * Holds the app's shared constants and small static helpers: absolute server endpoint URLs,
 * storage directory paths built from one root, image-loading shortcuts, input validators, an
 * error-report sender and a click throttle. The path fields start from APP_PATH. Field
 * initializers and the static block fill them in textual order at class load, and setValues
 * rebuilds most of them after APP_PATH is reassigned. Every image helper builds a
 * DisplayImageOptions set and hands it to the Universal Image Loader singleton, which must already
 * be configured. Besides the paths, the only mutable shared state is the last click time that
 * isFastClick reads and writes.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.PathUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.store.JsonStore;

/**
 * 公用类
 */

public class GlobalUtil {

    /**
     * Rebuilds the derived directory fields from the current APP_PATH. Their initializers and the
     * static block ran only once at class load, so without this call they keep the old prefix. For
     * example, after APP_PATH is set to "/x/app/", TEMP_PATH becomes "/x/app/temp/" and
     * MY_BGM_DOWNLOAD_PATH becomes "/x/app/download/bgm/". FM_DOWNLOAD_PATH, APATCH_PATH and both
     * DUB_DOWNLOAD_PATH fields are not touched here and keep the values computed at class load.
     */
    public static void setValues() {
        MY_DOWNLOAD_PATH = APP_PATH + "download/";
        // Must run after the line above, because it extends MY_DOWNLOAD_PATH rather than APP_PATH.
        // Swapping the two would nest the bgm folder under the previous download directory.
        MY_BGM_DOWNLOAD_PATH = MY_DOWNLOAD_PATH + "bgm/";
        MY_PICTURE_PATH = APP_PATH + "picture/";
        LAUNCH_PICTURE_PATH = APP_PATH + "launch_picture/";
        HEAD_PORTRAIT_PATH = APP_PATH + "head_portrait/";
        DUB_FILE_PATH = APP_PATH + "dub_file/";
        DRAFTS_BOX_PATH = APP_PATH + "drafts_box/";
        USER_RECORD_PATH = APP_PATH + "record/";
        DYNAMIC_RECORD_PATH = APP_PATH + "dynamic_record/";
        VOICE_CACHE_PATH = APP_PATH + "cache/voice/";
        VIDEO_CACHE_PATH = APP_PATH + "cache/video/";
        CACHE_DRAFTS_BOX = APP_PATH + "cache/drafts_box/";
        DB_CACHE_PATH = APP_PATH + "cache/drafts_db/";
        SCREEN_SHOT_PATH = APP_PATH + "screen_shot/";
        TEMP_PATH = APP_PATH + "temp/";
        // A full file path, not a directory, so it has no trailing slash and is used directly as
        // the file name to write or open.
        APK_FILE_PATH = APP_PATH + "peiyinkuangjapanese.apk";
        // These two do not depend on APP_PATH. Assigning them here only restores the fixed
        // literals in case the public fields were changed elsewhere.
        ADVERT_IMG_PATH = "/advert/advert_img/";
        APATCH_APK_PATH = "/advert/advert_apk/";
        LOG_PATH = APP_PATH + "log/";
    }

    /*当获取失败时code值为-1*/
    public static final int REQUEST_CODE_ERROR = -1;
    public static final int PAGE_ROW = 20; //分页每页数
    /**
     * Each endpoint constant spells out the complete server prefix instead of being concatenated
     * from IP, API, APP or VERSION_1. Changing IP alone therefore redirects none of them, and
     * every constant must be edited where it is written.
     */
    public static final String SHARE_DATA = "https://dubserver.example/api/app/news/detail";
    public static final  String EXTENSION_EXPIRE_TIME ="https://dubserver.example/api/app/v1/dubCompetition/extensionExpireTime";
    public static final  String COMPETITION_SUBMIT = "https://dubserver.example/api/app/v1/dubCompetition/competitionSubmit";
    public static final  String AUDIT_TASKS ="https://dubserver.example/api/app/v1/element/auditTasks";
    public static final String MY_AUDIT_TASKS = "https://dubserver.example/api/app/v1/element/myAuditTasks";
    public static final String ELEMENT_CREATE ="https://dubserver.example/api/app/v1/element/elementCreate";
    public static final  String MY_ELEMENTS = "https://dubserver.example/api/app/v1/element/userElements";
    /**
     * Static images on the content server are also addressed by full URL, so they can be passed
     * straight to the image helpers below as imgUrl.
     */
    public static final String ELEMENT_COURSE_FOR_PC ="https://cdn.langapp.example/images/linshi/elementCourseForPC.png";
    public static final  String AUDIT_RESULT_SUBMIT ="https://dubserver.example/api/app/v1/element/auditResultSubmit";

    public static final  String AUDIT_RULE ="https://dubserver.example/api/app/v1/element/auditRule";
    public static final String GET_AUDIT_TASK ="https://dubserver.example/api/app/v1/element/getAuditTask";
    public static final  String GET_COURSE = "https://dubserver.example/api/app/v1/element/getCourse";
    public static final  String GET_WINNER_INFO ="https://dubserver.example/api/app/v1/dubCompetition/getWinnerInfo";
    public static final  String SELECT_ELEMENT_INFO ="https://dubserver.example/api/app/v1/element/selectElementInfo";
    public static final  String SELECT_ELEMENTS = "https://dubserver.example/api/app/v1/element/selectElements";
    public static final  String SELECT_USER_ELEMENTS = "https://dubserver.example/api/app/v1/element/selectUserElements";
    public static final  String SELECT_LANGUAGES = "https://dubserver.example/api/app/v1/element/selectLanguages";

    public static  final  String INVITE_ATTENTION_LIST ="https://dubserver.example/api/app/v1/vshowJoin/inviteAttentionList";
    public static  final  String INDEX_LIKE_DUB ="https://dubserver.example/api/app/v1/vshow/indexLikeDub";
    public static  final  String SEARCH_USER_DUB_LIST ="https://dubserver.example/api/app/v1/vshow/userDubList";
    public static  final  String LISTEN_DETAIL ="https://dubserver.example/api/app/v1/fm/listenDetail";
    public static  final  String SELECT_LISTENS = "https://dubserver.example/api/app/v1/fm/selectListens";
    public static  final  String SELECT_LISTEN_VIDEO = "https://dubserver.example/api/app/v1/vshow/selectListenVideo";
    public static  final  String USER_TOP_HOT_DUB = "https://dubserver.example/api/app/v1/vshowRim/userTopHotDub";
    public static  final  String SELECT_UN_AUDIT_HOT_DUB = "https://dubserver.example/api/app/v1/vshowRim/selectUnauditHotDub";
    public static  final  String SELECT_AUDIT_HOT_DUB = "https://dubserver.example/api/app/v1/vshowRim/selectUnauditHotDubByAuditId";
    public static  final  String USER_AUDIT_HOT_DUB = "https://dubserver.example/api/app/v1/vshowRim/userAuditHotDub";
    public static  final  String HOT_DUB_AUDIT_LIST = "https://dubserver.example/api/app/v1/vshow/hotDubAuditList";
    public static  final  String EXPERT_AUDIT_LIST = "https://dubserver.example/api/app/v1/vshow/expertAuditList";
    public static  final  String SHOW_V2_SEARCH = "https://dubserver.example/api/app/v3/vshow/search";
public static  final  String SELECT_SINGER_BY_NAME = "https://dubserver.example/api/app/music/selectSingerByName";
public static  final  String UPDATE_FORWARD_COUNT = "https://dubserver.example/api/app/music/updateForwardCount";
    public static  final  String SELECT_USER_FACE_SURROUND_BUY_LOGS = "https://dubserver.example/api/app/v1/prop/decorate/selectUserFaceSurroundBuyLogs";
    public static  final  String SELECT_SELL_FACE_SURROUND = "https://dubserver.example/api/app/v1/prop/decorate/selectSellFaceSurround";
    public static  final  String USE_FACE_SURROUND = "https://dubserver.example/api/app/v1/prop/decorate/useFaceSurround";
    public static  final  String INTEGRAL_BUY_FACE_SURROUND = "https://dubserver.example/api/app/v1/prop/decorate/integralBuyFaceSurround";
    public static  final  String SELECT_USER_FACE_SURROUND = "https://dubserver.example/api/app/v1/prop/decorate/selectUserFaceSurround";
    public static  final  String LEVEL_RULE_IMG = "https://cdn.langapp.example/images/levelIcon/level_rule.png";
    public static  final  String SELECT_USER_LEVEL = "https://dubserver.example/api/app/v1/user/selectUserLevel";
    public static  final  String SELECT_GROUP_VIDEOS = "https://dubserver.example/api/app/v1/dubCompetition/selectGroupVideos";
    public static  final  String UPDATE_GROUP_VIDEO = "https://dubserver.example/api/app/v1/dubCompetition/updateGroupVideo";
    public static  final  String SELECT_COMPETITION_USER = "https://dubserver.example/api/app/v1/dubCompetition/selectCompetitionUser";
    public static  final  String SEARCH_JURY_USER = "https://dubserver.example/api/app/v1/dubCompetition/searchJuryUser";
    public static  final  String SELECT_JURY_INVITE = "https://dubserver.example/api/app/v1/dubCompetition/selectJuryInvite";
    public static  final  String SELECT_REWARD_RECORD = "https://dubserver.example/api/app/account/selectRewardRecord";
    public static  final  String UPDATE_JURY_STATUS = "https://dubserver.example/api/app/v1/dubCompetition/updateJuryStatus";
    public static  final  String SELECT_REWARD_ACCOUNT = "https://dubserver.example/api/app/account/selectRewardAccount";
    public static  final  String REWARD_TO_CASH = "https://dubserver.example/api/app/account/rewardToCash";
    public static  final  String SELECT_CASH_PAY_LOG = "https://dubserver.example/api/app/account/selectCashPayLog";
    public static  final  String SAVE_CASH_ACCOUNT_INFO = "https://dubserver.example/api/app/account/saveCashAccountInfo";
    public static  final  String SELECT_CASH_ACCOUNT = "https://dubserver.example/api/app/account/selectCashAccount";
    public static  final  String INFORM_JURY = "https://dubserver.example/api/app/v1/dubCompetition/informJury";
    public static  final  String REMOVE_JURY = "https://dubserver.example/api/app/v1/dubCompetition/removeJury";
    public static  final  String INVITE_JURY = "https://dubserver.example/api/app/v1/dubCompetition/inviteJury";
    public static  final  String REMOVE_COMPETITION_GROUP_USER = "https://dubserver.example/api/app/v1/dubCompetition/removeGroupUser";
    public static  final  String SELECT_DUB_INVITE_COMMENT_INFO = "https://dubserver.example/api/app/v1/vshowRim/selectDubInviteCommentInfo";
    public static  final  String UPDATE_INVITE_COMMENT_STATUS = "https://dubserver.example/api/app/v1/vshowRim/updateInviteCommentStatus";
    public static  final  String WORD_TRANSLATE = "https://dubserver.example/api/app/v1/vshowRim/wordTranslate";
    public static  final  String SELECT_SUB_TITLES = "https://dubserver.example/api/app/v1/vshowRim/selectSubTitlesByInfoId";
    public static  final  String SELECT_DIY_SUB_TITLE_INFOS = "https://dubserver.example/api/app/v1/vshowRim/selectDiySubTitleInfos";
    public static  final  String DEL_DIY_SUB_TITLE = "https://dubserver.example/api/app/v1/vshowRim/delDiySubTitle";
    public static  final  String SUB_TITLE_SUBMIT = "https://dubserver.example/api/app/v1/vshowRim/subTitleSubmit";
    public static  final  String SUB_TITLE_REPORT = "https://dubserver.example/api/app/v1/vshowRim/subTitleReport";
    public static  final  String SELECT_DUB_INVITE_COMMENTS = "https://dubserver.example/api/app/v1/vshowRim/selectDubInviteComments";
    public static  final  String GENERATE_DUB_PRODUCT = "https://dubserver.example/api/app/v1/vshowJoin/generateDubProduct";



    public static  final  String RM_DYNAMIC_BLACK_LIST = "https://dubserver.example/api/app/v1/dynamic/rmBlacklist";
    public static  final  String ADD_DYNAMIC_BLACK_LIST = "https://dubserver.example/api/app/v1/dynamic/addBlacklist";
    public static  final  String SELECT_USER_BLACK_LIST = "https://dubserver.example/api/app/v1/dynamic/selectUserBlacklist";
    public static  final  String DYNAMIC_COLLECT_LIST = "https://dubserver.example/api/app/v1/dynamic/dynamicCollectList";
    public static  final  String SAVE_DYNAMIC_COLLECT = "https://dubserver.example/api/app/v1/dynamic/saveDynamicCollect";
    public static  final  String DYNAMIC_COMMENT_REPORT = "https://dubserver.example/api/app/v1/dynamic/commentReport";
    public static  final  String DYNAMIC_INFO = "https://dubserver.example/api/app/v1/dynamic/dynamicInfo";

    public static  final  String GET_COMPETITION_RULE = "https://dubserver.example/api/app/v1/dubCompetition/getCompetitionRule";
    public static  final  String SELECT_COMPETITION_BY_ID = "https://dubserver.example/api/app/v1/dubCompetition/selectCompetitionById";
public static  final  String USER_INFO = "https://dubserver.example/api/app/v1/group/userInfo";
/**
 * IP ends with a slash, while IP2 and IP3 do not. A caller appending a path writes IP + "path" but
 * IP2 + "/path"; mixing the two styles yields a doubled or missing separator.
 */
public static  final  String IP3 = "https://jpfiles.example";
public static  final  String IP2 = "https://cdn.langapp.example";
public static  final  String IP = "https://dubserver.example/";
public static  final  String SELECT_SET_BY_ID = "https://dubserver.example/api/app/v1/vshow/selectSetById";
public static  final  String CHANGE_USER_PWD = "https://dubserver.example/api/app/userLogin/changeUserPwd";
/**
 * Has no trailing slash, so a caller must add "/" before the file name it appends.
 */
public static  final  String VIDEO_TITLE = "https://cdn.langapp.example/Video";
public static  final  String SELECT_TIMBERS = "https://dubserver.example/api/app/v1/vshowRim/selectTimbers";
public static  final  String INTEGRAL_SELL_LIST = "https://dubserver.example/api/app/v1/integral/integralSellList";

    public static  final  String MUSIC_ADD_COMMENT = "https://dubserver.example/api/app/music/addComment";
    public static  final  String MUSIC_BG_IMG = "https://cdn.langapp.example/Image/music-bg-170388-unsplash-m45in(2).png";
    public static  final  String RECOMMEND_MUSIC = "https://dubserver.example/api/app/music/recommendMusic";
    public static  final  String DEL_MUSIC = "https://dubserver.example/api/app/music/delMusic";
    public static  final  String ADD_MUSIC = "https://dubserver.example/api/app/music/addMusic";
    public static  final  String INSERT_SHARE_DUB = "https://dubserver.example/api/app/v1/vshow/v1/insertShareDub";
    public static  final  String SELECT_VIP_PRICE = "https://dubserver.example/api/app/v1/pay/selectVipPrice";
    public static  final  String GET_SHARE_DUB_TEMPLATE = "https://dubserver.example/api/app/setting/getShareDubTemplate";
    public static  final  String HUAWEI_PAY_VERIFY = "https://dubserver.example/api/app/v1/pay/huaweiPayVerify";
    public static  final  String INTEGRAL_USE = "https://dubserver.example/api/app/v1/integral/integralUse";
    public static  final  String SELECT_COURSE_BY_ID = "https://dubserver.example/api/app/v1/course/selectCourseById";
    public static  final  String PAY_CANCEL = "https://dubserver.example/api/app/pay/android/payCancel";
    public static  final  String BILL_BOARD = "https://dubserver.example/api/app/v1/vshow/billboard";
    public static  final  String MUSIC_PRAISE = "https://dubserver.example/api/app/music/musicPraise";
    public static  final  String MUSIC_COMMENT_PRAISE = "https://dubserver.example/api/app/music/commentPraise";
    public static  final  String MUSIC_PLAY = "https://dubserver.example/api/app/music/musicPlay";
    public static  final  String SELECT_PAGE_MUSIC_LIST = "https://dubserver.example/api/app/music/selectpageMusicList";
    public static  final  String SELECT_PAGE_RECOMMEND_LIST = "https://dubserver.example/api/app/music/selectpageRecommendList";
    public static  final  String MY_COURSE_LIST = "https://dubserver.example/api/app/v1/course/myCourses";
    public static  final  String SELECT_MY_COURSE_BY_ID = "https://dubserver.example/api/app/v1/course/selectMyCourseById";
    public static  final  String DEL_USER_DUB = "https://dubserver.example/api/app/v1/vshow/delUserDub";
    public static  final  String COURSE_ORDER_READY_PAY = "https://dubserver.example/api/app/v1/pay/courseOrderReadyPay";
    public static  final  String COURSE_ORDER_DETAIL = "https://dubserver.example/api/app/v1/pay/courseOrderDetail";
    public static  final  String COMBINATION_ORDER_DETAIL = "https://dubserver.example/api/app/v1/pay/combinationOrderDetail";
    public static  final  String VIP_ADD_COURSE = "https://dubserver.example/api/app/v1/course/vipAddCourse";
    public static  final  String COMBINATION_COURSE_ORDER_READY_PAY = "https://dubserver.example/api/app/v1/pay/combinationCourseOrderReadyPay";
    public static  final  String SEARCH_COMBINATION_COURSE_PRICE = "https://dubserver.example/api/app/v1/pay/searchCombinationCoursePrice";
    public static  final  String USER_PROP = "https://dubserver.example/api/app/sign/userProp";
    public static  final  String INTEGRAL_AMOUNT = "https://dubserver.example/api/app/v1/integral/integralAmount";
    public static  final  String INTEGRAL_INDEX = "https://dubserver.example/api/app/v1/integral/index";
    public static  final  String USER_PROP_DETAIL = "https://dubserver.example/api/app/sign/userPropDetail";
    public static  final  String USER_USE_DETAIL = "https://dubserver.example/api/app/sign/userUseProp";
    public static  final  String INTEGRAL_READY_PAY = "https://dubserver.example/api/app/v1/pay/integralReadyPay";
    public static  final  String SELECT_USER_CARD_LOG = "https://dubserver.example/api/app/selectUserCardLog";
    public static  final  String SELECT_INTEGRAL_INFO = "https://dubserver.example/api/app/v1/integral/selectIntegralInfo";
    public static  final  String SELECT_INTEGRAL_USE = "https://dubserver.example/api/app/v1/integral/selectIntegralUse";
    public static  final  String SEARCH_VIP_ORDER_DETAIL = "https://dubserver.example/api/app/vipPay/android/searchVipOrderDetail";
    public static  final  String VIP_ORDER_READY_PAY = "https://dubserver.example/api/app/vipPay/android/vipOrderReadyPay";
    public static  final  String SELECT_PAGE_REWARD_PRAISE_LIST = "https://dubserver.example/api/app/v1/vshow/selectpageRewardPraiseList";
    public static  final  String MONTH_ACTIVE_USER = "https://dubserver.example/api/app/v1/vshow/monthActiveUser";
    public static  final  String SHOW_INDEX = "https://dubserver.example/api/app/v1/vshow/index";
    public static  final  String SELECT_DUB_PATH = "https://dubserver.example/api/app/vshow/dub/selectDubPath";
    public static  final  String COMMENT_DEMO = "https://dubserver.example/api/app/v1/vshow/commentDemo";
    public static  final  String DUB_COMMENT_REPORT = "https://dubserver.example/api/app/v1/vshow/dubCommentReport";
    public static  final  String USER_STAR_SEARCH_USER = "https://dubserver.example/api/app/v1/userStar/searchUser";
    public static  final  String SELECT_VIDEO_BY_ID = "https://dubserver.example/api/app/v1/vshow/selectVideoById";
    public static  final  String DUB_JOIN_PLAZA = "https://dubserver.example/api/app/v1/vshowJoin/dubJoinPlaza";
    public static  final  String SELECT_UNTOP_HOT_DUB_LIST = "https://dubserver.example/api/app/v1/vshowRim/selectUntopHotDubList";
    public static  final  String INVITED_COMMENT_DUB = "https://dubserver.example/api/app/v1/vshowRim/invitedCommentDub";
    public static  final  String INVITE_COMMENT_DUB = "https://dubserver.example/api/app/v1/vshowRim/inviteCommentDub";
    public static  final  String DUB_READY = "https://dubserver.example/api/app/v1/vshowJoin/dubReady";
    public static  final  String SELECT_PAGE_USER_JOIN = "https://dubserver.example/api/app/v1/vshowJoin/selectpageUserJoin";
    public static  final  String HOT_DUB_RECOMMEND = "https://dubserver.example/api/app/v1/vshow/hotDubRecommend";
    public static  final  String EXHIBITION_DUB_COMMENT = "https://dubserver.example/api/app/v1/vshowRim/exhibitionDubComment";
    public static  final  String TIMBER_AUTHENTICATE = "https://dubserver.example/api/app/v1/vshowRim/timberAuthenticate";
    public static  final  String SAVE_USER_BG_IMAGE = "https://dubserver.example/api/app/v1/user/saveUserBgImage";
    public static  final  String SAVE_INVITE_COMMENT_SWITCH = "https://dubserver.example/api/app/v1/setting/saveInviteCommentSwitch";
    public static  final  String DUB_INTIVE_COMMENT_DEIGN = "https://dubserver.example/api/app/v1/vshowRim/dubIntiveCommentDeign";
    public static  final  String INVITE_DUB_JOIN = "https://dubserver.example/api/app/v1/vshowJoin/inviteDubJoin";
    public static  final  String SELECT_DUB_JOIN_INFO = "https://dubserver.example/api/app/v1/vshowJoin/selectDubJoinInfo";
    public static  final  String UPDATE_COMPETITION = "https://dubserver.example/api/app/v1/dubCompetition/updateCompetition";
    public static  final  String SUBMIT_DUB = "https://dubserver.example/api/app/v1/dubCompetition/submitDub";
    public static  final  String COMMENT_DUB = "https://dubserver.example/api/app/v1/dubCompetition/commentDub";
    public static  final  String JOIN_COMPETITION_BY_NO = "https://dubserver.example/api/app/v1/dubCompetition/joinCompetitionByNo";
    public static  final  String BATCH_DEL_USER_COURSE = "https://dubserver.example/api/app/v1/course/batchDelUserCourse";
    public static  final  String SELECT_COMMENT_INVITE_USER = "https://dubserver.example/api/app/v1/vshowRim/selectCommentInviteUser";
    public static  final  String INVITE_COMMENT_SWITCH = "https://dubserver.example/api/app/v1/setting/inviteCommentSwitch";
    public static  final  String CREATE_PERMIT = "https://dubserver.example/api/app/v1/dubCompetition/createPermit";
    public static  final  String COMPETITION_LIST = "https://dubserver.example/api/app/v1/dubCompetition/competitionList";
    public static  final  String SELECT_DUB_BY_ID = "https://dubserver.example/api/app/v1/vshow/selectDubById";
    public static  final  String DUB_DOWN = "https://dubserver.example/api/app/v1/vshowRim/dubDown";
    public static  final  String DUB_JOIN_SUBMIT = "https://dubserver.example/api/app/v1/vshowJoin/dubJoinSubmit";
    public static  final  String CLOSE_COMPETITION = "https://dubserver.example/api/app/v1/dubCompetition/closeCompetition";
    public static  final  String START_COMPETITION = "https://dubserver.example/api/app/v1/dubCompetition/startCompetition";
    public static  final  String UPDATE_PLAY_LOG = "https://dubserver.example/api/app/v1/speak/updatePlayLog";
    public static  final  String INSERT_USER_COMPLETE_TASK = "https://dubserver.example/api/app/v1/groupTask/insertUserCompleteTask";
    public static  final  String GROUP_TASK_INFO = "https://dubserver.example/api/app/v1/groupTask/groupTaskInfo";
    public static  final  String GROUP_DUB_LIST = "https://dubserver.example/api/app/v1/dubCompetition/groupDubList";
    public static  final  String INSERT_GROUP = "https://dubserver.example/api/app/v1/group/insertGroup";
    public static  final  String GROUP_DUBTASK_INFO = "https://dubserver.example/api/app/v1/groupTask/groupDubTaskInfo";
    public static  final  String UPDATE_GROUP = "https://dubserver.example/api/app/v1/group/updateGroup";
    public static  final  String DELETE_GROUP_TASK = "https://dubserver.example/api/app/v1/groupTask/deleteGroupTask";
    public static  final  String INSERT_QUALIFIED = "https://dubserver.example/api/app/v1/group/insertQualified";
    public static  final  String INSERT_GROUP_TASK = "https://dubserver.example/api/app/v1/groupTask/insertGroupTask";
    public static  final  String USER_HOME = "https://dubserver.example/api/app/v1/user/userHome";
    public static  final  String SELECT_HOT_DUB_LIST = "https://dubserver.example/api/app/v1/vshow/selectHotDubList";
    public static  final  String SAVE_USER_TIMBER = "https://dubserver.example/api/app/v1/user/saveUserTimber";
    public static  final  String SQUARE_GROUP_LIST = "https://dubserver.example/api/app/v1/group/squareGroupList";
    public static  final  String UPDATE_GROUP_USER = "https://dubserver.example/api/app/v1/group/updateGroupUser";
    public static  final  String ADD_COMMENT = "https://dubserver.example/api/app/v1/dynamic/addComment";
    public static  final  String COMMENT_LIST = "https://dubserver.example/api/app/v1/dynamic/commentList";
    public static  final  String DELETE_COMMENT = "https://dubserver.example/api/app/v1/dynamic/deleteComment";
    public static  final  String ADD_GROUP_USER = "https://dubserver.example/api/app/v1/group/addGroupUser";
    public static  final  String DELETE_DYNAMIC = "https://dubserver.example/api/app/v1/dynamic/deleteDynamic";
    public static  final  String STAT_PRAISE = "https://dubserver.example/api/app/v1/user/statPraise";
    public static  final  String USER_FEED_BACK = "https://dubserver.example/api/app/setting/userFeedback";
    public static  final  String GROUP_INFO_LIST = "https://dubserver.example/api/app/v1/group/groupInfoList";
    public static  final  String GROUP_INFO = "https://dubserver.example/api/app/v1/group/groupInfo";
    public static  final  String GET_DATA_LIST_SUB = "https://dubserver.example/api/app/setting/getDataListSub";
    public static  final  String GET_DATA_LIST_SUB_HTML = "https://dubserver.example/api/app/setting/getDataListSubHtml";
    public static  final  String CONTENT_REPORT = "https://dubserver.example/api/app/v1/group/contentReport";
    public static  final  String QUIT_GROUP = "https://dubserver.example/api/app/v1/group/quitGroup";
    public static  final  String DISMISS_GROUP = "https://dubserver.example/api/app/v1/group/dismissGroup";
    public static  final  String REQUEST_ADD_GROUP = "https://dubserver.example/api/app/v1/group/requestAddGroup";
    public static  final  String GROUP_LABEL_TYPE = "https://dubserver.example/api/app/v1/group/groupLabelType";
    public static  final  String REQUEST_GROUP_USER = "https://dubserver.example/api/app/v1/group/batchInviteUser";
    public static  final  String DYNAMIC_LIST = "https://dubserver.example/api/app/v1/dynamic/dynamicList";
    public static  final  String DYNAMIC_PRAISE = "https://dubserver.example/api/app/v1/dynamic/dynamicPraise";
    public static  final  String DYNAMIC_PUBLISH = "https://dubserver.example/api/app/v1/dynamic/dynamicPublish";

    /**
     * Ends with the query key itself, so a caller appends the JSON value directly after it.
     * Nothing in this class encodes that value.
     */
    public static  final  String LISTEN_RESULT = "https://dubserver.example/api/app/v1/vshow/ListenResult?json=";
    public static  final  String LISTEN_SHARE = "https://dubserver.example/api/app/fm/listenShare";
    public static  final  String TONGUE_SCENE = "https://dubserver.example/api/app/speak/tongueScene";
    /**
     * Ends with a slash, so the trailing segment is appended directly to form the page address.
     */
    public static  final  String INFORMATION_CONTENT = "https://dubserver.example/news/detail_wap/";
    public static  final  String SELECT_STATEMENTS = "https://dubserver.example/api/app/v1/speak/selectStatements";
    public static  final  String SELECT_TOPICS = "https://dubserver.example/api/app/v1/speak/selectTopics";
    public static  final  String STATEMENT_COLLECT = "https://dubserver.example/api/app/v1/speak/statementCollect";
    public static  final  String SELECT_USER_COLLECTS = "https://dubserver.example/api/app/v1/speak/selectUserCollects";
    public static  final  String USER_DUB_REPRESENT = "https://dubserver.example/api/app/v1/vshow/userDubRepresent";
    public static  final  String SET_DUB_COVER = "https://dubserver.example/api/app/v1/dub/setDubCover";
    public static  final  String TOP_DUB_SPONSOR = "https://dubserver.example/api/app/v1/vshowJoin/topDubSponsor";
    public static  final  String BIND_PHONE = "https://dubserver.example/api/app/userLogin/bindPhone";
    public static  final  String REGISTER_SMS_SEND = "https://dubserver.example/api/app/userLogin/registerSmsSend";
    public static  final  String FORGET_PWD_VALID_CODE = "https://dubserver.example/api/app/userLogin/forgetPwdValidCode";
    public static  final  String VALID_USER_PHONE = "https://dubserver.example/api/app/userLogin/validUserPhone";
    public static  final  String USER_SMS_SEND = "https://dubserver.example/api/app/userLogin/userSmsSend";
    public static  final  String SET_NEW_PASSWORD = "https://dubserver.example/api/app/userLogin/setNewPassword";

    public static  final  String USER_COLLECT_LIST = "https://dubserver.example/api/app/v1/vshow/getUserCollects";
    public static  final  String LIKE_VIDEO = "https://dubserver.example/api/app/v1/vshow/likeVideo";
    public static  final  String ADD_SHOW_COLLECT = "https://dubserver.example/api/app/v1/vshow/videoCollect";
    public static  final  String OFTEN_VIDEO = "https://dubserver.example/api/app/v1/vshow/oftenVideo";
    public static  final  String ADD_COURSE_COMMENT = "https://dubserver.example/api/app/v1/course/addCourseComment";
    public static  final  String SELECT_COURSE_COMMENTS = "https://dubserver.example/api/app/v1/course/selectCourseComments";
    public static  final  String ADD_FAVOUR = "https://dubserver.example/api/app/v1/course/addFavour";
    public static  final  String UPDATE_COURSE_PLAY_LOG = "https://dubserver.example/api/app/v1/course/updateCoursePlayLog";
    public static  final  String USER_RECOMMEND_DUB_LIST = "https://dubserver.example/api/app/v1/vshow/userRecommendDubList";
    public static  final  String SEARCH_USER_DUB = "https://dubserver.example/api/app/v1/vshow/searchUserDub";
    public static  final  String SEARCH_BY_NAME = "https://dubserver.example/api/app/v1/vshow/searchByName";
    public static  final  String SEARCH_LABEL_BY_NAME = "https://dubserver.example/api/app/v1/vshow/searchLabelByName";
    public static  final  String ADD_BLACK_LIST = "https://dubserver.example/api/app/v1/user/addBlacklist";
    public static  final  String SELECT_USER_RIM_DATA = "https://dubserver.example/api/app/v1/user/selectUserRimData";
    public static  final  String HIDE_VISITOR_SWITCH = "https://dubserver.example/api/app/v1/setting/hideVisitorSwitch";
    public static  final  String SAVE_REMARK_NAME = "https://dubserver.example/api/app/v1/user/saveRemarkName";
    public static  final  String SAVE_USER_SIMPLE_INFO = "https://dubserver.example/api/app/v1/user/saveUserSimpleInfo";
    public static  final  String GET_TASK_GIVE = "https://dubserver.example/api/app/sign/getTaskGive";
    public static  final  String BLACK_LIST = "https://dubserver.example/api/app/v1/user/blacklist";
    public static  final  String SELECT_DUB_TYPE_LIST = "https://dubserver.example/api/app/v1/vshow/selectDubTypeList";
    public static  final  String SELECT_USER_DUB_BGM = "https://dubserver.example/api/app/v1/vshowRim/selectUserDubBgms";
    public static  final  String RM_BLACK_LIST = "https://dubserver.example/api/app/v1/user/rmBlacklist";
    public static  final  String SELECT_DUB_SPRONSOR = "https://dubserver.example/api/app/v1/vshowJoin/selectDubSponsorByVideoId";
    public static  final  String BEFORE_CANCEL_USER = "https://dubserver.example/api/app/v1/user/beforeCancelUser";
    public static  final  String CANCEL_USER = "https://dubserver.example/api/app/v1/user/cancelUser";
    public static  final  String MANAGER_SETTING = "https://dubserver.example/api/app/v1/group/managerSetting";
    public static  final  String SELECT_USER_OTHER_DUB = "https://dubserver.example/api/app/v1/vshow/selectUserOtherDub";
    public static  final  String SELECT_USER_LISTEN = "https://dubserver.example/api/app/v1/vshow/selectUserListen";
    public static  final  String FRIEND_DUB = "https://dubserver.example/api/app/v1/vshow/friendDub";
    public static  final  String DUB_SPONSOR = "https://dubserver.example/api/app/v1/vshowJoin/dubSponsor";
    public static  final  String SET_MUTE = "https://dubserver.example/api/app/v1/group/setMute";
    public static  final  String GAG_GROUP_USER = "https://dubserver.example/api/app/v1/group/gagGroupUser";
    public static  final  String USER_TASK_LIST = "https://dubserver.example/api/app/sign/userTaskList";
    public static  final  String BATCH_UPLOAD_REPATH = "https://dubserver.example/api/app/apiFileUpload/batchUploadRePath";
    public static  final  String SIGN_UPLOAD_RESULT_PATH = "https://dubserver.example/api/app/apiFileUpload/signUploadResultPath";
    public static  final  String REJECT_JOIN = "https://dubserver.example/api/app/v1/vshowJoin/rejectJoin";
    public static  final  String SUPERIOR_LIST = "https://dubserver.example/api/app/v1/vshow/superiorList";
    public static  final  String LOCK_JOIN = "https://dubserver.example/api/app/v1/vshowJoin/lockJoin";
    public static  final  String DEBLOCK_JOIN = "https://dubserver.example/api/app/v1/vshowJoin/deblockJoin";
    public static  final  String CLOSE_DUB_SPONSOR = "https://dubserver.example/api/app/v1/vshowJoin/closeDubSponsor";
    public static  final  String RULE_NAME_MODIFY = "https://dubserver.example/api/app/v1/vshowRim/ruleNameModify";
    public static  final  String RULE_SEX_MODIFY = "https://dubserver.example/api/app/v1/vshowRim/ruleSexModify";
    public static  final  String ADD_DUB_SHOW_COMMENT = "https://dubserver.example/api/app/v1/vshow/dubCommentSubmit";
    public static  final  String DUB_COMMENT_LIST = "https://dubserver.example/api/app/v1/vshow/dubCommentList";
    public static  final  String DELETE_DUB_COMMENT = "https://dubserver.example/api/app/v1/vshow/deleteDubComment";
    public static  final  String DUB_COMMENT_PRAISE = "https://dubserver.example/api/app/v1/vshow/DubCommentPraise";
    public static  final  String DUB_SHARE_TEMPLATE_INDEX = "https://dubserver.example/api/app/setting/dubShareTemplateIndex";
    /**
     * Declared without public, so only classes in this utils package can read it. The same holds
     * for LOGIN further down.
     */
    static  final  String QUICK_LOGIN = "https://dubserver.example/api/app/v1/quickLogin/quickLogin";
    public static  final  String CHECK_TOKEN = "https://dubserver.example/api/app/v1/quickLogin/checkToken";
    public static  final  String SPEAK_INDEX = "https://dubserver.example/api/app/v1/speak";
    public static  final  String MUSIC_INDEX = "https://dubserver.example/api/app/music/index";
    public static  final  String GET_LANGUAGE_COURSES = "https://dubserver.example/api/app/course/getLanguageCourses";
    public static  final  String CHECK_USER_ON_FORGET_PWD = "https://dubserver.example/api/app/userLogin/checkUserOnForgetPwd";
    public static  final  String SUPERIORS = "https://dubserver.example/api/app/v1/vshow/superiors";
    public static  final  String DUB_SHOW_LIST = "https://dubserver.example/api/app/v1/vshow/dubShowList";
    public static  final  String FANS_LIST = "https://dubserver.example/api/app/v1/user/fansList";
    public static  final  String FOCUS = "https://dubserver.example/api/app/v1/user/focus";
    public static  final  String GET_ADVERTISEMENT = "https://dubserver.example/api/app/advertisement/getAdvertisement";
    public static  final  String START_SHOW = "https://dubserver.example/api/app/v1/appAdvert/startShow";
    public static  final  String GET_APP_RAND_CODE = "https://dubserver.example/getAppRandCode";   //获取激活码地址
    public static  final  String WX_QUICK_LOGIN = "https://dubserver.example/api/app/v1/quickLogin/wxLogin"; //微信快速登录地址
    public static  final  String MY_GROUPS = "https://dubserver.example/api/app/v1/group/myGroups";
    public static  final  String HW_QUICK_LOGIN = "https://dubserver.example/api/app/v1/quickLogin/huaweiLogin";//华为快速登录地址
    public static  final  String SINA_QUICK_LOGIN = "https://dubserver.example/api/app/v1/quickLogin/sinaLogin";//微博快速登录地址
    public static final  String USER_STAR = "https://dubserver.example/api/app/v1/userStar";
    public static final  String CHECK_UPDATE = "https://dubserver.example/api/app/setting/v1/checkUpdate"; //检测更新用地址
    public static final  int EXPERIENCE_TIMES = 5;
    public static final  String GROUP_USER_LIST = "https://dubserver.example/api/app/v1/group/groupUserList";
    public static final  String SHOW_SEARCH         = "https://dubserver.example/api/app/v1/vshow/search"; //作品搜索
    public static final  String SHOW_SET          = "https://dubserver.example/api/app/v1/vshow/selectSetById"; //选集
    public static final  String ABSTRACT_SEARCH = "https://dubserver.example/api/app/v1/vshow/abstractSearch";
    public static final  String ADD_DYNAMIC_INFORM = "https://dubserver.example/api/app/v1/dynamic/addDynamicInform";
    /**
     * Uses the same root-relative style as ADVERT_IMG_PATH and APATCH_APK_PATH, which both begin
     * with this prefix.
     */
    public static final  String ADVERT_PATH = "/advert/";
    public static final  String COURSE = "https://dubserver.example/api/app/v1/course";
    public static final  String DELETE_COURSE = "https://dubserver.example/api/app/v1/course/delUserCourse";
    public static final  String DEL_COMMENT = "https://dubserver.example/api/app/music/delComment";
    public static final  String DEL_COMPETITION = "https://dubserver.example/api/app/v1/dubCompetition/delCompetition";
    public static final  String DUB_PRAISE = "https://dubserver.example/api/app/v1/vshow/dubPraise";
    public static final  String DUB_SUBMIT = "https://dubserver.example/api/app/v1/vshow/dubSubmit";
    public static final  String EMAIL_SEND_ON_FORGET_PWD = "https://dubserver.example/api/app/v1/user/emailSendOnForgetPwd";
    public static final  String EXPERT_RECOMMEND = "https://dubserver.example/api/app/v1/vshow/expertRecommend";
    public static final  String EXPIRED_GROUP_TASK_LIST = "https://dubserver.example/api/app/v1/groupTask/expiredGroupTaskList";
    public static final  String GET_ID_MAP = "https://dubserver.example/api/app/v1/fm";
    public static final  String GET_WINNERS = "https://dubserver.example/api/app/v1/dubCompetition/getWinners";
    public static final  String GROUP_USER_COUNT_LIMIT_UPGRADE = "https://dubserver.example/api/app/v1/group/groupUserCountLimitUpgrade";
    public static final  String GROUP_USER_INFO = "https://dubserver.example/api/app/v1/group/groupUserInfo";
    public static final  String JOIN_COMPETITION = "https://dubserver.example/api/app/v1/dubCompetition/joinCompetition";
    public static final  String JOIN_TO_SIMPLE = "https://dubserver.example/api/app/v1/vshowJoin/joinToSimple";
    /**
     * LOCAL_VIDEO and NETWORK_VIDEO are plain tags whose values equal their names. Code comparing
     * them should use equals, and the two must stay distinct for callers to tell the sources
     * apart.
     */
    public static final  String LOCAL_VIDEO = "LOCAL_VIDEO";
    static final  String LOGIN = "https://dubserver.example/api/app/v1/quickLogin";
    public static final  String NETWORK_VIDEO = "NETWORK_VIDEO";
    public static final  String PAST_HOT_DUB_LIST = "https://dubserver.example/api/app/v1/vshow/pastHotDubList";
    /**
     * Ends with a slash, so only a file name is appended to reach an image in that folder.
     */
    public static final  String PIC_TITLE = "https://cdn.langapp.example/Image/course/middle/";
    public static final  String RECALL_CANCEL_USER = "https://dubserver.example/api/app/v1/user/recallCancelUser";
    public static final  String REGISTER = "https://dubserver.example/api/app/userLogin/register";
    public static final  String REMOVE_GROUP_USER = "https://dubserver.example/api/app/v1/group/removeGroupUser";
    public static final  String SAVE_HIDE_VISITOR_SWITCH = "https://dubserver.example/api/app/v1/setting/saveHideVisitorSwitch";
    public static final  String SAVE_USER_PHONE = "https://dubserver.example/api/app/userLogin/saveUserPhone";
    public static final  String SELECT_COMMENT_LIST = "https://dubserver.example/api/app/music/selectCommentList";
    public static final  String SELECT_DUB = "https://dubserver.example/api/app/v1/dubCompetition/selectDub";
    public static final  String SELECT_MUSIC_BY_ID = "https://dubserver.example/api/app/music/selectMusicById";
    public static final  String SELECT_USER_COMMENT_PERMIT = "https://dubserver.example/api/app/v1/setting/selectUserCommentPermit";
    public static final  String SET_USER_COMMENT_PERMIT = "https://dubserver.example/api/app/v1/setting/setUserCommentPermit";
    public static final  String SMS_SEND_ON_FORGET_PWD = "https://dubserver.example/api/app/v1/user/smsSendOnForgetPwd";
    public static final  String UPLOAD_HEAD_PORTRAIT = "https://dubserver.example/api/app/v1/user/setHeadPortrait";
    public static final  String USER_RECOMMEND_SUPEROIR = "https://dubserver.example/api/app/v1/vshow/userRecommendSuperoir";
    public static final  String USER_REQUEST_INFO = "https://dubserver.example/api/app/v1/group/userRequestInfo";
    public static final  String USER_REQUEST_LIST = "https://dubserver.example/api/app/v1/group/userRequestList";
    public static final  String VIDEO_ACTIVATE = "https://dubserver.example/api/app/v1/vshow/videoActivate";
    public static final  String VISITOR_LIST = "https://dubserver.example/api/app/v1/user/visitorList";
    /**
     * Computed once at class load from GeneralUtils.getDefaultStorageDirectory() plus the app
     * folder name, and final. If that call returned "/storage/emulated/0", the root would be
     * "/storage/emulated/0/peiyinkuangjapanese/". The trailing slash lets every derived path below
     * append a bare folder name.
     */
    public static final  String APP_PATH_SD = GeneralUtils.getDefaultStorageDirectory() + "/peiyinkuangjapanese/";
    /**
     * Public and reassignable, unlike APP_PATH_SD. The fields below copy its value when they are
     * initialized, so after changing it setValues must be called or they keep pointing under the
     * old root.
     */
    public static String APP_PATH = APP_PATH_SD;
    /**
     * Field initializers run in textual order, so APP_PATH is already set here.
     * MY_BGM_DOWNLOAD_PATH on the next line likewise relies on MY_DOWNLOAD_PATH being assigned
     * first.
     */
    public static String MY_DOWNLOAD_PATH = APP_PATH + "download/";
    public static String MY_BGM_DOWNLOAD_PATH = MY_DOWNLOAD_PATH + "bgm/";
    public static String MY_PICTURE_PATH = APP_PATH + "picture/";
    public static String LAUNCH_PICTURE_PATH = APP_PATH + "launch_picture/";
    public static String HEAD_PORTRAIT_PATH = APP_PATH + "head_portrait/";
    public static String DUB_FILE_PATH = APP_PATH + "dub_file/";
    public static String DRAFTS_BOX_PATH = APP_PATH + "drafts_box/";
    public static String USER_RECORD_PATH = APP_PATH + "record/";
    public static String DYNAMIC_RECORD_PATH = APP_PATH + "dynamic_record/";
    public static String VOICE_CACHE_PATH = APP_PATH + "cache/voice/";
    public static String VIDEO_CACHE_PATH = APP_PATH + "cache/video/";
    public static String CACHE_DRAFTS_BOX = APP_PATH + "cache/drafts_box/";
    public static String DB_CACHE_PATH = APP_PATH + "cache/drafts_db/";
    /**
     * Set only here at class load. setValues does not rebuild it, so it keeps the original
     * APP_PATH prefix even after APP_PATH changes.
     */
    public static String FM_DOWNLOAD_PATH = APP_PATH + "FMDownload/";
    /**
     * Final, so it is assigned exactly once, in the static block below, and setValues cannot
     * change it.
     */
    public static final  String DUB_DOWNLOAD_PATH; //配音作品下载路径
    public static final  String DUB_DOWNLOAD_PATH_ABSOLUTE;
    public static String SCREEN_SHOT_PATH;
    public static String TEMP_PATH;
    public static String APK_FILE_PATH;
    /**
     * These advert and patch paths start at "/" and are not joined to APP_PATH, so as written they
     * do not lie under the app folder.
     */
    public static String ADVERT_IMG_PATH = "/advert/advert_img/";
    public static String APATCH_APK_PATH = "/advert/advert_apk/";
    public static String APATCH_PATH = "/down_apatch/";
    public static String LOG_PATH;
    /**
     * Only a file name; callers must join it with a directory to get a usable path.
     */
    public static final String TAKE_PHOTO_CROP_NAME = "temp_crop.jpg";
    private static final String VERSION_1 = "v1/";
    private static final String APP = "app/";
    private static final String API = "api/";

    static {
        // Environment.DIRECTORY_DCIM is the bare folder name "DCIM", so this is the relative path
        // "DCIM/Camera" with the platform separator, not an absolute path.
        DUB_DOWNLOAD_PATH = Environment.DIRECTORY_DCIM + File.separator + "Camera";
        // This is the absolute counterpart: the value of PathUtils.getExternalDcimPath() with "Camera" appended as a
        // child directory.
        DUB_DOWNLOAD_PATH_ABSOLUTE = PathUtils.getExternalDcimPath() + File.separator + "Camera";
        // The static block runs after all field initializers declared above it, so APP_PATH is
        // already set when these are built. With APP_PATH "/r/", this gives SCREEN_SHOT_PATH
        // "/r/screen_shot/" and LOG_PATH "/r/log/".
        SCREEN_SHOT_PATH = APP_PATH + "screen_shot/";
        TEMP_PATH = APP_PATH + "temp/";
        APK_FILE_PATH = APP_PATH + "peiyinkuangjapanese.apk";
        ADVERT_IMG_PATH = "/advert/advert_img/";
        APATCH_APK_PATH = "/advert/advert_apk/";
        APATCH_PATH = "/down_apatch/";
        LOG_PATH = APP_PATH + "log/";
    }

    // 显示本地图片
    public static void displayFromSDCard(ImageView imgCover, String imgPath) {

        ImageLoader.getInstance().displayImage("file://" + imgPath, imgCover);
    }

    // 获取当前系列时间
    public static long getCurrentTime() {
        // Wall-clock milliseconds since the epoch. This can jump if the device clock is changed,
        // so the difference between two readings is not guaranteed to be non-negative.
        return System.currentTimeMillis();
    }

    // 从网络获取图片
    public static Bitmap getHttpBitmap(String url) {
        // Stays null unless every step below succeeds. Null is therefore the single failure signal
        // for bad URLs, network errors and undecodable data.
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);
            // The cast assumes an https URL. For a plain http URL, openConnection yields a
            // different connection class, the cast throws ClassCastException, and the catch below
            // turns that into a null result. The call blocks, so it must not run on the main
            // thread, where Android rejects network access.
            HttpsURLConnection conn = (HttpsURLConnection) myFileUrl.openConnection();
            // Only the connect phase is limited, to 6000 ms. No read timeout is set here, so a
            // stalled transfer after connecting is bounded only by the connection's default.
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Delegates to the default verifier, so host checking behaves the same as if no
            // verifier were set.
            conn.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // 使用系统默认的主机名校验
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            InputStream is = conn.getInputStream();
            // BitmapFactory.decodeStream returns null when the bytes are not a decodable image,
            // and that null is returned as-is without an exception.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            // Any failure is only printed; callers see nothing but the null bitmap.
            e.printStackTrace();
        }
        return bitmap;
    }

    // 普通图片
    public static void imageLoad(ImageView photo, String imgUrl) {
        // Uses the default placeholder while loading and on failure, memory and disk caching,
        // RGB_565 decoding and a 200 ms fade-in once the image arrives. RGB_565 takes 2 bytes per
        // pixel instead of the 4 of ARGB_8888 and drops alpha. A 1000 x 1000 image thus needs
        // about 2 MB instead of 4 MB, but transparent areas render opaque.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_load_image) // 设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.default_load_image) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
                .displayer(new FadeInBitmapDisplayer(200))// 是否图片加载好后渐入的动画时间
                .build();
        // The request is asynchronous: the method returns at once, and the loader later sets the
        // placeholder, then the image, on the view. The ImageLoader singleton must have been
        // initialized with a configuration before any helper here runs.
        ImageLoader.getInstance().displayImage(imgUrl, photo, options);
    }

    public static void imageLoadNoLoadingPic(ImageView photo, String imgUrl) {
        // No loading placeholder, and unlike the other overloads this one does not cache on disk.
        // Each new process downloads the image again unless it is still in memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_load_image) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, photo, options);
    }

    public static void imageLoadNoLoadingPic(ImageView photo, String imgUrl, boolean cacheInMem) {
        // Same as the two-argument form, except that disk caching is on and the caller decides
        // memory caching. Passing false keeps large or one-off images out of the shared memory
        // cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_load_image) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(cacheInMem) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, photo, options);
    }

    public static void imageLoadNoLoadingPic(ImageView photo, String imgUrl, boolean cacheInMem, Bitmap.Config config) {
        // ImageScaleType.NONE decodes the image at full size instead of subsampling it to the
        // view, and the caller picks the bitmap config, so memory grows with the source. A 4000 x
        // 3000 image needs about 48 MB in ARGB_8888, or 24 MB in RGB_565.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_load_image) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(cacheInMem) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(config)// 设置图片以如何的编码方式显示
                .imageScaleType(ImageScaleType.NONE) //原图显示;
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, photo, options);
    }

    public static void imageLoadNoDisplay(ImageView photo, String imgUrl) {
        // Same options as imageLoad(photo, imgUrl) except that no fade-in displayer is set, so the
        // bitmap appears at once when loaded.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_load_image) // 设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.default_load_image) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, photo, options);
    }

    public static void imageLoadNoDefault(ImageView photo, String imgUrl) {
        // Sets neither a loading nor a failure drawable, so these options give the view no
        // placeholder in either state. Caching and RGB_565 decoding match the other helpers.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, photo, options);
    }

    public static void imageLoadWithDisplayer(ImageView photo, String imgUrl) {
        // Builds exactly the options of imageLoad(photo, imgUrl): default placeholders, both
        // caches, RGB_565 and a 200 ms fade. The two methods give the same result.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_load_image) // 设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.default_load_image) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
                .displayer(new FadeInBitmapDisplayer(200))// 是否图片加载好后渐入的动画时间
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, photo, options);
    }

    // 加载期间显示透明占位,不使用默认图片;
    public static void imageLoadWithNull(ImageView photo, String imgUrl) {
        // The ARGB colour "#00000000" has zero alpha, so the loading drawable is fully
        // transparent. No failure drawable is set in these options.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#00000000")))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, photo, options);
    }

    // 使用圆形默认图加载图片
    public static void imageLoadRoundPic(ImageView photo, String imgUrl) {
        // Uses the round default drawable both while loading and on failure, with the same
        // caching, RGB_565 decoding and 200 ms fade as imageLoad.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_load_round_image) // 设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.default_load_round_image)// 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(200))// 是否图片加载好后渐入的动画时间
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, photo, options);
    }

    public static void imageLoadRoundPic(ImageView photo, String imgUrl, int errRes) {
        // The caller-supplied errRes, which must be a drawable resource id, replaces the round
        // failure drawable. Unlike the two-argument form, this overload has no fade-in displayer.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_load_round_image) // 设置图片在下载期间显示的图片
                .showImageOnFail(errRes)// 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, photo, options);
    }

    //加载用户背景图;
    public static void imageLoadUserBg(ImageView photo, String imgUrl, int loadingResId, int failResId, boolean cacheInMemory, boolean cacheOnDisk) {
        // Leaves to the caller every option that differs among the other helpers. The builder
        // calls may come in any order, because each one sets a single field of the options.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(failResId) // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnLoading(loadingResId)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, photo, options);
    }

    public static void imageLoad(ImageView photo, String imgUrl, int errRes) {
        // Like imageLoad(photo, imgUrl), but the failure drawable is errRes and no fade-in is
        // applied.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_load_image) // 设置图片在下载期间显示的图片
                .showImageOnFail(errRes) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, photo, options);
    }

    public static void imageLoad(ImageView imageView, String imgUrl, Drawable drawable) {
        // Shows the caller's Drawable while loading and the default drawable on failure, with no
        // fade-in.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable) // 设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.default_load_image) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
    }

    public static void imageLoad(ImageView defaultImgId, String imgUrl, boolean cacheInMemory) {
        // Same as imageLoad(photo, imgUrl), fade included, except that memory caching follows
        // cacheInMemory; disk caching stays on. The parameter named defaultImgId is the target
        // ImageView, not a resource id.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_load_image) // 设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.default_load_image) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(cacheInMemory) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
                .displayer(new FadeInBitmapDisplayer(200))// 是否图片加载好后渐入的动画时间
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, defaultImgId, options);
    }

    public static void imageLoad(ImageView defaultImgId, String imgUrl, boolean cacheInMemory, boolean cacheOnDisk) {
        // No loading placeholder and no fade; both caches are caller-controlled. Passing false,
        // false makes the loader fetch the image again on each call.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_load_image) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(cacheInMemory) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(cacheOnDisk) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, defaultImgId, options);
    }

    public static void imageLoadWithViewGroup(final ViewGroup viewGroup, String imgUrl) {
        // Uses loadImage instead of displayImage because the target is a ViewGroup background, not
        // an ImageView. The placeholder drawables in these options never reach viewGroup, since
        // only the listener below touches it.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_load_image) // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnLoading(R.drawable.default_load_image)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
                .build();
        ImageLoader.getInstance().loadImage(imgUrl, options, new ImageLoadingListener() {
            // Nothing happens on start or failure, so a failed load leaves the background as it
            // was before.
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Wraps the decoded bitmap so it can be set as the background, replacing whatever
                // background the group had.
                Drawable drawable = new BitmapDrawable(loadedImage);
                viewGroup.setBackground(drawable);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // On cancellation, the same URI is loaded again with loadImageSync, which blocks
                // until it finishes, and the result becomes the background. loadImageSync here
                // uses the configured default options, not the options built above.
                Drawable drawable = new BitmapDrawable(ImageLoader.getInstance().loadImageSync(imageUri));
                viewGroup.setBackground(drawable);
            }
        });
    }

    /**
     * 发送错误反馈，用于捕获异常
     *
     * @param context
     */
    public static void sendErrorFailure(final Context context, String errorSource, String realEX, boolean isCheckInfo) {
        // 获取用户ID
        String userId;
        // Reads the stored user. When none is stored, the id is the empty string, which later
        // means the userId key is left out of the report.
        UserInfo userInfo = SettingUtil.getUserInfo(context);
        if (userInfo != null) {
            userId = userInfo.getUserId();
        } else {
            userId = "";
        }
        // 手机型号
        String phoneModel = android.os.Build.MODEL;
        // 平台
        String platform = "android";
        // 获取手机系统版本号
        String sysVersion;
        // MODEL and RELEASE both come from android.os.Build and are sent as-is, the release being
        // a string such as "13".
        sysVersion = android.os.Build.VERSION.RELEASE;
        // 获取版本名称
        PackageManager packageManager = context.getPackageManager();
        String version = "";
        String appVersionName = "";
        try {
            // Both reads share one try block. If the package lookup throws NameNotFoundException,
            // the label line is skipped too, so version and appVersionName both stay empty.
            version = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            appVersionName = packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup only prints a trace; the report is still built and sent with the
            // empty version fields.
            e.printStackTrace();
        }
        // Prefixes the error source with the app label in brackets. With label "App" and source
        // "Login" the remark is "[App] Login"; after a failed lookup it is "[] Login".
        final String remidingInfo = "[" + appVersionName + "] " + errorSource;
        JsonStore store = new JsonStore();
        try {
            // An empty user id means no stored user, so the key is omitted rather than sent as an
            // empty value.
            if (!"".equals(userId)) {
                store.putPojo("userId", userId);
            }
            store.putPojo("phoneModel", phoneModel);
            store.putPojo("version", version);
            // Joins platform and release with a space, giving for example "android 13".
            store.putPojo("platform", platform + " " + sysVersion);
            store.putPojo("remark", remidingInfo);
            store.putPojo("error", realEX);

            // When isCheckInfo is false, a single space is sent as the email field. When it is
            // true, no email key is added at all.
            if (!isCheckInfo) {
                String email = " ";
                store.putPojo("email", email);
            }

            // Posts the collected JSON to USER_FEED_BACK through HttpUtil.sendPostNotResponse,
            // with 0L as its last argument. Nothing is returned to the caller, and any exception
            // thrown while building or sending is only printed, so this method does not throw.
            HttpUtil.sendPostNotResponse(store.toJson(), USER_FEED_BACK, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getPermission(Context context){
            return false;
    }

    /**
     * Starts targetClass with one or two string extras packed into a single Bundle.
     */
    public static void passAndJump(Context activity, Class<?> targetClass, String key, String value, String otherKey, String otherValue) {
        Intent intent = new Intent();
        intent.setClass(activity, targetClass);
        Bundle bundle = new Bundle();
        // key is always written, even when value is null or empty.
        bundle.putString(key, value);
        // TextUtils.isEmpty is true for both null and "", so the second pair is added only when
        // otherValue has text. otherKey itself is never checked.
        if (!TextUtils.isEmpty(otherValue)) {
            bundle.putString(otherKey, otherValue);
        }
        intent.putExtras(bundle);
        // The started activity reads the extras back from its intent with the same keys.
        activity.startActivity(intent);
    }

    /**
     * 判断是否是4位验证码
     *
     * @param code
     * @return
     */
    public static boolean isCode(String code) {
        // The pattern is compiled on each call and matches exactly four digits 0 to 9 with nothing
        // else: "1234" matches, while "12345" and "12a4" do not. A null code makes matcher throw
        // NullPointerException, unlike isPhone, which returns false.
        Pattern p = Pattern.compile("^\\d{4}$");
        Matcher m = p.matcher(code);
        return m.matches();
    }

    /**
     * 判断是以.pcm结尾
     *
     * @param fileName
     * @return
     */
    public static boolean isNumberPcm(String fileName) {
        // One or more digits followed by ".pcm" at the end. "123.pcm" matches, while ".pcm",
        // "a1.pcm" and "123.PCM" do not, since the match is case-sensitive.
        Pattern p = Pattern.compile("^\\d+\\.pcm$");
        Matcher m = p.matcher(fileName);
        return m.matches();
    }

    /**
     * 验证邮箱格式
     *
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(]?)$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 验证密码
     *
     * @param pass
     * @return
     */
    public static boolean isPass(String pass) {
        // \w covers ASCII letters, digits and underscore, and the length must be 6 to 16. "abc_12"
        // passes, "abc12" is too short, and "abc-123" fails on the hyphen.
        Pattern p = Pattern.compile("^\\w{6,16}$");
        Matcher m = p.matcher(pass);
        return m.matches();
    }

    /**
     * 验证手机号
     *
     * @param mobiles
     * @return
     */
    public static boolean isPhone(String mobiles) {
        // Null and empty input return false before any matching, so this is the only validator
        // here that accepts null.
        if (TextUtils.isEmpty(mobiles)) return false;
        // Eleven digits in total: a leading 1, a second digit from 3 to 9, then nine more digits.
        // "13000000000" passes, "12000000000" fails on the second digit, and spaces or a "+"
        // prefix are rejected.
        Pattern p = Pattern.compile("^[1][3456789][0-9]{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    //点击快速判断，规定时间内只能点击一次的方法。
    private static long lastClickTime;

    /**
     * 跳转到应用的系统详情页面
     *
     * @param context
     */
    public static void jumpToSetting(Context context) {
        // Builds a "package:" URI from this app's package name; the details-settings action reads
        // it to know which app's page to open.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
    }

    /**
     * Synchronized because lastClickTime is static state shared by every caller. It returns true
     * when less than 2000 ms have passed since the last accepted click, and only an accepted click
     * updates the time, so a burst of taps does not push the window forward. Starting from 0, a
     * tap at t=10000 is accepted, t=11500 is rejected, and t=12100 is accepted, 2100 ms after the
     * last accepted one.
     */
    public static synchronized boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // The comparison is strictly less than, so a click exactly 2000 ms after the last accepted
        // one is accepted. One window is shared by all callers, so a tap handled through one
        // button also blocks a tap on another within those 2000 ms.
        if (currentTime - lastClickTime < 2000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
