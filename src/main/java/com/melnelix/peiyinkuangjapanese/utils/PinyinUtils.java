/*
 * Turns Chinese text into pinyin through one shared ICU transliterator, created on first use,
 * either as full syllables or as one initial per character.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（Android 自带的 ICU 转写）
 */
public class PinyinUtils {
    private static Transliterator transliterator;

    private static synchronized String latin(String text) {
        // Synchronized so the one instance is built once and used by one thread at a time; the
        // compound ID first romanizes Han, then folds accented Latin to plain ASCII, which drops
        // the tone marks.
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text);
    }

    /**
     * 全拼，不带声调和空格，例如 "张三" 得到 "zhangsan"；空文本得到 ""
     */
    public static String getPingYin(String text) {
        if (text == null) {
            return "";
        }
        // Han-Latin separates syllables with spaces; removing every space also removes any spaces
        // already in the input.
        return latin(text).replace(" ", "");
    }

    /**
     * 每个字的拼音首字母，例如 "张三" 得到 "zs"；字母和数字照原样保留，"Tom猫" 得到 "Tomm"
     */
    public static String getFirstSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // Each UTF-16 char is converted on its own and trimmed, and only the first letter of
            // the result is kept, so a whole syllable shrinks to its initial; whitespace chars add
            // nothing.
            String word = latin(text.substring(i, i + 1)).trim();
            if (!word.isEmpty() && !Character.isWhitespace(text.charAt(i))) {
                sb.append(word.charAt(0));
            }
        }
        return sb.toString();
    }
}
