package com.melnelix.peiyinkuangjapanese.utils

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import com.zenbemex.dataprotocol.JsonUtils

/**
 * MMKV工具类
 */

object MMKVUtils {


    /**
     * Must run before any other method here, because defaultMMKV and mmkvWithID need MMKV to be
     * initialized. Library logging is turned off.
     */
    fun initialize(context: Context) {
        MMKV.initialize(context, MMKVLogLevel.LevelNone)
    }

    /**
     * 保存map类
     * @param key String
     * @param value HashMap<String, Any>
     */
    fun saveMapWithDef(key: String, value: HashMap<String, Any>) {
        val mapString = JsonUtils.mapToJsonString(value)//map 转 jsonString
        // If the map converts to null JSON, nothing is written and any earlier value under the key
        // is kept.
        mapString?.let { MMKV.defaultMMKV().encode(key, it) }
    }

    /**
     * 读取Map类
     * @param key String
     * @return Map<*, *>
     */
    fun getMap(key: String): Map<*, *> {
        val mapString = MMKV.defaultMMKV().decodeString(key)
        // A missing key, an empty string and a null conversion result all produce an empty map, so
        // callers never get null.
        return if (null != mapString) {
            if (mapString.isNotEmpty()) {
                val resultMap = JsonUtils.jsonStringToMap(mapString)//jsonString 转 Map
                resultMap ?: HashMap<Any?, Any?>()
            } else HashMap<Any?, Any?>()
        } else HashMap<Any?, Any?>()
    }


    /**
     * 保存布尔数据
     * @param key String
     * @param content Boolean
     */
    fun saveBooleanWithDef(key: String, content: Boolean) {
        MMKV.defaultMMKV().encode(key, content)
    }

    /**
     * 读取布尔数据
     * @param key String
     * @return Boolean
     */
    fun getBooleanWithDef(key: String, def_values: Boolean): Boolean {
        return MMKV.defaultMMKV().decodeBool(key, def_values)
    }

    /**
     * 保存Int数据
     * @param key String
     * @param content Int
     */
    fun saveIntWithDef(key: String, content: Int) {
        MMKV.defaultMMKV().encode(key, content)
    }

    /**
     * 读取Int数据
     * @param key String
     * @return Int
     */
    fun getIntWithDef(key: String, def_values: Int): Int {
        return MMKV.defaultMMKV().decodeInt(key, def_values)
    }

    /**
     * 保存String数据
     * @param key String
     * @param value String
     */
    fun saveStringWithDef(key: String, value: String) {
        MMKV.defaultMMKV().encode(key, value)
    }

    /**
     * 读取String数据
     * @param key String
     * @return String
     */
    fun getStringWithDef(key: String, defValue: String): String {
        return MMKV.defaultMMKV().decodeString(key, defValue)
    }

    /**
     * 保存long数据
     * @param key String
     * @param content Long
     */
    fun saveLongWithDef(key: String, content: Long) {
        MMKV.defaultMMKV().encode(key, content)
    }

    /**
     * 读取long数据
     * @param key String
     * @return Long
     */
    fun getLongWithDef(key: String, def_values: Long): Long {
        return MMKV.defaultMMKV().decodeLong(key, def_values)
    }


    /**
     * 删除指定key值数据
     * @param key String
     */
    fun removeKeyValue(key: String) {
        MMKV.defaultMMKV().removeValueForKey(key)
    }


    /**
     * 保存离线资源key
     * @param key String
     * @param content String
     */
    fun saveGrammarOfflineResource(key: String, content: String) {
        LogUtils.i("$key:$content")
        // Grammar, paper and unit-course entries each use their own MMKV instance and also prefix
        // the key. For example, key "a1" is stored here as "grammar_a1".
        MMKV.mmkvWithID("grammar_offline_resource").encode("grammar_" + key, content)
    }

    /**
     * 读取离线资源key
     * @param key String
     * @return String
     */
    fun getGrammarOfflineResource(key: String): String? {
        val mmkv = MMKV.mmkvWithID("grammar_offline_resource")
        // When nothing is stored, this returns the empty default rather than null.
        return mmkv.decodeString("grammar_" + key, "")
    }

    /**
     * 保存离线资源key
     * @param key String
     * @param content String
     */
    fun savePaperOfflineResource(key: String, content: String) {
        MMKV.mmkvWithID("paper_offline_resource").encode("paper_" + key, content)
    }

    /**
     * 读取离线资源key
     * @param key String
     * @return String
     */
    fun getPaperOfflineResource(key: String): String? {
        val mmkv = MMKV.mmkvWithID("paper_offline_resource")
        return mmkv.decodeString("paper_" + key, "")
    }

    /**
     * 保存离线资源key
     * @param key String
     * @param content String
     */
    fun saveUnitCourseOfflineResource(key: String, content: String) {
        LogUtils.i("$key:$content")
        MMKV.mmkvWithID("unit_course_offline_resource")
            .encode("unit_course_" + key, content)
    }

    /**
     * 读取离线资源key
     * @param key String
     * @return String
     */
    fun getUnitCourseOfflineResource(key: String): String? {
        val mmkv = MMKV.mmkvWithID("unit_course_offline_resource")
        return mmkv.decodeString("unit_course_" + key, "")
    }
}
