/*
 * Formats counts for display and marks keywords in text. The count formatters switch to units of
 * ten thousand at 10000 and truncate to one decimal. matcherSearchTitle gives every
 * case-insensitive match its own colour span, built by a span factory. matcherSearchClickTitle
 * marks only the first match with the exact case.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字处理
 */
public class TextUtil {

    /** 数量显示：一万以上写成“1.2万” */
    public static String intFormatFloat(int count) {
        return formatCount(count);
    }

    /** 数量显示：一万以上写成“1.2w” */
    public static String intFormatFloat2(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // For example, 12345 becomes 1.2345, which is truncated to 1.2 and shown as "1.2w". 20000
        // becomes 2.0, which is stripped to "2w".
        return oneDecimal(count / 10000d) + "w";
    }

    public static String formatCount(double count) {
        if (count < 10000) {
            // Below 10000 the cast drops any fraction, so 9999.9 shows as "9999".
            return String.valueOf((long) count);
        }
        return oneDecimal(count / 10000d) + "万";
    }

    private static String oneDecimal(double value) {
        // RoundingMode.DOWN cuts toward zero, so 1.29 becomes "1.2". toPlainString after
        // stripTrailingZeros keeps 100000 as "10" rather than "1E+1".
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
    }

    /** 文字中与关键字相同的部分（不分大小写）标成 color */
    public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
        return matcherSearch(text, keyword, () -> new ForegroundColorSpan(color));
    }

    /** 文字中第一处关键字加上 span（可点击） */
    public static SpannableString matcherSearchClickTitle(String text, String keyword, CharacterStyle span) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        // Unlike matcherSearch, this uses an exact-case indexOf. A null or empty keyword leaves
        // the text unmarked.
        int start = TextUtils.isEmpty(keyword) ? -1 : s.toString().indexOf(keyword);
        if (start >= 0) {
            s.setSpan(span, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * A new span is needed for each match, because setting the same span object again on a
     * SpannableString moves it rather than adding a second range.
     */
    private interface SpanFactory {
        Object create();
    }

    private static SpannableString matcherSearch(String text, String keyword, SpanFactory factory) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return s;
        }
        // Pattern.quote makes regex characters in the keyword match literally, so "c++" matches
        // the text "C++".
        Matcher m = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(s);
        while (m.find()) {
            s.setSpan(factory.create(), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /** 是否含有汉字 */
    public static boolean checkNameChinese(String name) {
        // The range U+4E00 to U+9FA5 covers the common CJK ideographs. find means a single such
        // character anywhere in the name is enough.
        return name != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(name).find();
    }
}
