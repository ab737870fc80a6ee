/*
 * Holds app-wide constants and some mutable state in one singleton. It covers sound names, image
 * addresses for the home and grading tiles, and key strings for stored data. It also keeps flags
 * for the chat service and the audit state. The string constants are only names: this object does
 * not load, play or persist anything itself, so reading or writing the keyed values happens
 * wherever these keys are passed to a storage layer. The var fields live only in process memory.
 * They fall back to their declared defaults each time the process starts, so isAuditStatus begins
 * true and chatId empty until other code sets them.
 */
package com.melnelix.peiyinkuangjapanese.utils

object GlobalAttributes {


    const val RIGHT_SOUND: String = "right_sound"

    const val WRONG_SOUND: String = "wrong_sound"

    const val BREAK_THROUGH_SUCCESS_SOUND: String = "break_through_success_sound"

    const val BREAK_THROUGH_FAIL_SOUND: String = "break_through_fail_sound"

    /**
     * 专项训练图片
     */
    const val UEE_INDIVIDUAL_TRAINING_IMG: String =
        "https://cdn.example/Images/index/3/1.png"
    const val UEE_SIMULATION_TEST_IMG: String = "https://cdn.example/Images/index/3/2.png"
    const val UEE_BEC_IMG: String = "https://cdn.example/Images/index/3/3.png"
    const val UEE_BREAKTHROUGH_IMG: String = "https://cdn.example/Images/index/3/4.png"
    const val GRADING_N1_IMG: String = "https://cdn.example/Images/index/3/5.png"
    const val GRADING_N2_IMG: String = "https://cdn.example/Images/index/3/6.png"
    const val GRADING_GRAMMAR_TRAINING_IMG: String =
        "https://cdn.example/Images/index/3/7.png"


    const val QUESTION_HOME_BG: String = "https://cdn.example/Images/index/2/1.png"


    /** 语法视频封面 */
    const val GRAMMAR_VIDEO_COVER: String =
        "https://cdn.example/grammar/grammar_video_cover.png"


    /**
     * 练习的资源地址查询key
     * mode: 0=真题;1=模拟
     */
    fun getResourceKey(mode: Int, content: String?): String {
        // Only mode 0 gives the real_ prefix; every other value, not just 1, gives mock_. Example:
        // mode 1 with content N2 yields mock_N2/, and mode 0 with a null content is interpolated
        // as real_null/.
        return "${if (mode == 0) "real_" else "mock_"}${content}/"
    }


    /**
     * 记录上一次检测离线资源更新时间
     */
    const val KEY_OFFLINE_CHECK_UPDATE_TIME: String = "key_offline_check_update_time"


    /**
     * 记录欢迎图地址
     */
    const val KEY_ORZ_WELCOME_PIC: String = "key_orz_welcome_pic"

    /**
     * 记录欢迎图md5串
     */
    const val KEY_ORZ_WELCOME_PIC_MD5: String = "key_orz|_welcome_pic_md5"

    /**
     * 记录欢迎图更新id
     */
    const val KEY_ORZ_WELCOME_PIC_UID: String = "key_orz_welcome_pic_uid"

    /**
     * 图片刷新时间
     */
    const val HOME_PAGE_IMG_REFRESH_TIME: String = "home_page_img_refresh_time"
    //----------------缓存界面数据----------------

    /**
     * 首页数据缓存-Key
     */
    const val KEY_HOME_PAGE_INDEX_DATA_CACHE: String = "key_home_pager_cache_data"
    const val KEY_PLAY_SOUND: String = "key_play_sound"


    /**
     * 语法词库列表数据key
     */
    const val KEY_GRAMMAR_LEXICONS: String = "key_grammar_lexicons"

    /**
     * 语法课程体验次数
     */
    const val KEY_GRAMMAR_EXPERIENCE_TIMES: String = "key_grammar_experience_times"

    /**
     * 各级段体验次数
     */
    const val KEY_COURSE_EXPERIENCE_TIMES: String = "key_course_experience_times"


    /**
     * 是否第一次使用IM服务-key
     */
    var isFirstUseIm: Boolean = false

    /**
     * IM 是否开启消息免打扰模式
     */
    var messageNoDisturb: Boolean = false

    /**
     * IM聊天室Id
     */
    var chatId: String = ""

    /** 审核状态 */
    var isAuditStatus: Boolean = true

    /** 级段列表 */
    const val KEY_CLASS_LEVELS: String = "key_class_levels"
}
