/*
 * String codes for app identities, one constant each: "01" through "41" in declaration order, then
 * "00" last. Every code is distinct and zero-padded to two characters, so matching must compare
 * strings with equals; "1" will not match "01".
 */
package com.melnelix.peiyinkuangjapanese.base.model;

public class AppIden {

    /**
     * Because they are static final Strings initialised with literals, these are compile-time
     * constants: callers inline the literal at compile time and can use them as switch case
     * labels.
     */
    public static final String englishDub = "01";
    public static final String japanDub = "02";
    public static final String englishSpoken = "03";
    public static final String koreanSpeediness = "04";
    public static final String dub = "05";
    public static final String japanSpeediness = "06";
    public static final String japanSpoken = "07";
    public static final String cantonese = "08";
    public static final String frenchSpeediness = "09";
    public static final String learnSpanish = "10";
    public static final String germanSpeediness = "11";
    public static final String englishDubShow = "12";
    public static final String japanDubShow = "13";
    public static final String learnArabic = "14";
    public static final String russianSpeediness = "15";
    public static final String englishDubBao = "16";
    public static final String japanDubBao = "17";
    public static final String japanDubAmusing = "18";
    public static final String englishSpeediness = "19";
    public static final String businessEnglish = "20";
    public static final String standardJapanese = "21";
    public static final String zeroBasicJapanese = "22";
    public static final String zeroBasicEnglish = "23";
    public static final String fluencyEnglish = "24";
    public static final String fluencyJapanese = "25";
    public static final String newConceptEnglish = "26";
    public static final String dubLearnJapanese = "27";
    public static final String dubLearnEnglish = "28";
    public static final String basicEnglishShow = "29";
    public static final String fastLearnEnglish = "30";
    public static final String englishListen = "31";  //英语听力
    public static final String zeroBasicKorean = "32";  //零基础韩语
    public static final String newConceptEnglishSpeediness = "33";
    public static final String englishSpokenUrgent = "34";   //英语口语速成
    public static final String zeroBasicRussian = "35";   //零基础俄语
    public static final String abroadEnglish = "36";  //出国英语
    /**
     * NewConceptEnglishNewVersion is the one constant starting with a capital letter, so
     * references must use that exact spelling.
     */
    public static final String NewConceptEnglishNewVersion = "37";  //新概念英语(新版)
    public static final String standardJapaneseNewVersion = "38";  //新标准日本语(新版)
    public static final String englishSoundmarkSpeediness = "39";  //英语音标速成
    public static final String englishLevelFour = "40";  //英语四级
    public static final String cambridgeEnglish = "41";  //剑桥英语
    /**
     * "00" is declared after "41" yet sorts before "01" when codes are compared as strings.
     */
    public static final String zenbemex = "00";  //外语
}
