/*
 * Static string helpers: validators, byte- and character-based truncation, positional replacement,
 * and HTML stripping and escaping. Each isX method trims its input and tests the whole of it
 * against the pattern returned by its paired regularX method. String.matches needs the entire text
 * to match, so the anchors in the patterns change nothing. htmlEncode is built on regReplace, and
 * main only prints sample calls. No state is kept, so calls may come in any order.
 */
package com.zenbemex.dataprotocol;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 说    明：字符串辅助工具
 */
public class StringUtils {
    /**
     * 判断字符串是否日期
     *
     * @return
     */
    public static boolean isDate(String date) {
        // A null input returns false. Trimming first means surrounding spaces never fail a check;
        // every isX method below repeats this step.
        if (date != null)
            return date.trim().matches(regularDate());
        return false;
    }

    /**
     * 判断字符串是否日期时间
     *
     * @return
     */
    public static boolean isDateTime(String datetime) {
        // Both the date and the time parts are needed, so "2001-02-29" alone returns false here.
        if (datetime != null)
            return datetime.trim().matches(regularDateTime());
        return false;
    }

    /**
     * 判断字符创是否英文字符
     *
     * @return
     */
    public static boolean isEChar(String eChar) {
        if (eChar != null)
            return eChar.trim().matches(regularEChar());
        return false;
    }

    /**
     * 判断字符创是否英文字符或数字或"._"
     *
     * @return
     */
    public static boolean isECharOrNum(String eChar) {
        if (eChar != null)
            return eChar.trim().matches(regularECharOrNum());
        return false;
    }

    /**
     * 判断字符串是否邮箱
     *
     * @return
     */
    public static boolean isEmail(String email) {
        if (email != null)
            return email.trim().matches(regularEmail());
        return false;
    }

    /**
     * 判断字符串是否小数
     *
     * @return
     */
    public static boolean isFloat(String fnum) {
        // Whole numbers also pass: "12" and "12." match, but ".5" fails because a digit must come
        // first.
        if (fnum != null)
            return fnum.trim().matches(regularFloat());
        return false;
    }

    /**
     * 判断字符串是否数字
     *
     * @return
     */
    public static boolean isNum(String num) {
        // An optional leading minus is accepted, so "-1" is true and "1.0" is false.
        if (num != null)
            return num.trim().matches(regularNum());
        return false;
    }

    /**
     * 判断字符串是否电话
     *
     * @return
     */
    public static boolean isTel(String tel) {
        if (tel != null)
            return tel.trim().matches(regularTel());
        return false;
    }

    /**
     * 判断字符串是否时间
     *
     * @return
     */
    public static boolean isTime(String time) {
        if (time != null)
            return time.trim().matches(regularTime());
        return false;
    }

    /**
     * 完美截取字符串。支持中文
     *
     * @param str       原字符串
     * @param len       截取长度
     * @param tailorStr 截取后是否要加后缀，加入“...”,可以输入任意字符串
     * @return
     */
    public static String getSubString(String str, int len, String tailorStr) {
        // len counts double-width characters, so the byte budget is twice its value. A null str,
        // or a budget of zero or less, returns str unchanged and without tailorStr.
        int length = len * 2;
        if (null != str && length > 0) {
            try {
                // The platform default charset decides how many bytes each non-ASCII character
                // takes.
                byte[] bytes = str.getBytes();
                if (length >= bytes.length) {
                    // Text that already fits is returned without tailorStr appended.
                    return str;
                }

                int n = 0;
                // Counts kept bytes that have the high bit set, resetting at two. n therefore ends
                // as 1 only when an odd number of them is kept.
                for (int i = 0; i < length; i++) {
                    if (bytes[i] < 0) {
                        n++;
                    }
                    if (n == 2) {
                        n = 0;
                    }
                }

                if (n == 1) {
                    // An odd count is taken as half of a two-byte character, so that byte is
                    // dropped.
                    length -= 1;
                } else if (n == 2) {
                    length += 1;
                }
                // A cut inside a longer character (three bytes in UTF-8) moves back to its start.
                while (length > 0 && (bytes[length] & 0xC0) == 0x80) {
                    length--;
                }
                // Trace for "abcdef" with len 2: the budget is 4 and no byte has the high bit set.
                // Byte 4 is 'e', which is not a continuation byte, so the result is "abcd" plus
                // tailorStr.
                str = new String(bytes, 0, length);
                if (null != tailorStr) {
                    str += tailorStr;
                }
            } catch (Exception e) {
                // The truncated value is assigned only after decoding, so on failure the original
                // str is returned.
                e.printStackTrace();
            }
        }
        return str;
    }

    public static void main(String[] args) {
        System.out.println(isFloat("1.0"));
        System.out.println("-1 isnum " + isNum("1"));
        System.out.println(isTel("(01)123123--"));
        System.out.println("ss9s1A9A_1A-91-1-_".matches("[a-zA-Z0-9_-]+"));
        System.out.println(replaceByPos("13000000000", 0, 2, "**********"));
        System.out.println(htmlEncode("<script></script>"));
        System.out.println(cutString("测试测试测测试测试试试测测试测试试试", 18));
        System.out.println(isDate("2001-02-29"));
        System.out.println(isDateTime("2001-02-29"));
        System.out.println(isTime("2001-02-29"));
    }

    /**
     * transfer Obj to String
     *
     * @param Obj
     * @return
     */
    public static String parseObjToStr(Object Obj) {
        if (Obj == null) {
            return null;
        }
        return Obj.toString();
    }

    /**
     * 用正则替换字符串
     *
     * @param srcStr 要替换的字符串
     * @param regexp 正则表达式
     * @param replacement 替换字符串
     */
    public static String regReplace(String regexp, String replacement, String srcStr) {
        // Any null argument returns srcStr unchanged. Note the argument order: pattern,
        // replacement, then source.
        if (srcStr != null && regexp != null && replacement != null)
            try {
                Pattern p = Pattern.compile(regexp);
                Matcher m = p.matcher(srcStr);
                // replaceAll treats '$' and '\' in the replacement as group references and
                // escapes.
                srcStr = m.replaceAll(replacement);
            } catch (Exception e) {
            }
        // An invalid pattern is swallowed silently, and srcStr comes back untouched.
        return srcStr;
    }

    /**
     * 去除html格式
     *
     * @param srcStr 源字符串
     * @return
     */
    public static String removeHtmlFormat(String srcStr) {
        // Null yields an empty string. Only named entities of one to ten letters are stripped, so
        // numeric ones such as "&#39;" remain.
        if (srcStr == null)
            return "";
        else {
            // Entities such as "&nbsp;" are removed before tags.
            return srcStr.replaceAll("&[a-zA-Z]{1,10};", "")
                    .replaceAll("<[^>]*>", "");
        }
    }

    /**
     * 去除html中script脚本
     *
     * @param srcStr 源字符串
     * @return
     */
    public static String removeHtmlScript(String srcStr) {
        if (srcStr == null)
            return "";
        else {
            // (?s) lets '.' cross newlines, and the lazy '.*?' ends each match at the nearest
            // closing tag, so text between two script blocks survives. (?i) makes the tag names
            // case-insensitive.
            return srcStr.replaceAll("(?s)<(?i)SCRIPT[^>]*?>.*?</(?i)SCRIPT>", "");
        }
    }

    /**
     * 按位置替换字符串中的一段
     *
     * @param srcStr 要转换的字符串
     * @param start 开始替换处
     * @param len 结束位置
     * @param replacementStr 替换字符串
     * @return
     */
    public static String replaceByPos(String srcStr, int start, int len,
                                      String replacementStr) {
        try {
            if (srcStr != null) {
                if (srcStr.length() > 0) {
                    // start is 1-based and len is a 0-based exclusive end, so indices start-1
                    // through len-1 are replaced.
                    if (start < 0 || len < 0) {
                        return srcStr;
                    }
                    // An empty string, an invalid range, a null replacement or a start at or past
                    // the end all return the input unchanged.
                    if (start > len) {
                        return srcStr;
                    }
                    if (replacementStr == null) {
                        return srcStr;
                    }
                    if (srcStr.length() <= start) {
                        return srcStr;
                    }
                    if (start == 0) {
                        // A start of 0 is treated as 1.
                        start = 1;
                    }

                    // Trace of main's call: "13000000000" with start 0 and len 2. start becomes 1,
                    // giving "" plus ten asterisks plus substring(2), the nine zeros. A len past
                    // the end drops the tail.
                    srcStr = srcStr.substring(0, start - 1) + replacementStr
                            + (srcStr.length() >= len ? srcStr.substring(len)
                            : "");
                }
            }
        } catch (Exception e) {
            // The exception is printed, and the original string is returned.
            e.printStackTrace();
        }
        return srcStr;
    }

    /**
     * 过滤html代码
     *
     * @param s html源字符串
     * @return
     */
    public static String htmlEncode(String s) {
        if (s == null)
            return "";

        // 替换常用的需要过滤html代码
        s = regReplace("&", "&amp;", s);
        // '&' was escaped first, so the entities created here are not escaped again. Escaping it
        // later would turn "&lt;" into "&amp;lt;".
        s = regReplace("<", "&lt;", s);
        s = regReplace(">", "&gt;", s);
        s = regReplace("\"", "&quot;", s);
        s = regReplace("'", "&#39;", s);

        return s;
    }

    public static String cutString(String strContent, int iCutLen) {
        // Truncates by char count, not bytes, and null comes back as null. For longer text,
        // iCutLen must not be negative, or substring throws.
        String result = strContent;
        if (strContent != null && strContent != "")
            if (strContent.length() > iCutLen)
                result = strContent.substring(0, iCutLen);
        return result;
    }

    /**
     * 校验日期格式 yyyy-MM-dd
     *
     * @return
     */
    public static String regularDate() {
        // Days are checked against the length of each month. February accepts 01 to 29 without
        // looking at the year, so "2001-02-29" passes.
        return "^[0-9]{4}-(((0[13578]|(10|12))-(0[1-9]|[1-2][0-9]|3[0-1]))|(02-(0[1-9]|[1-2][0-9]))|((0[469]|11)-(0[1-9]|[1-2][0-9]|30)))$";
    }

    /**
     * 校验日期格式 HH:mm:ss
     *
     * @return
     */
    public static String regularTime() {
        // Hours and minutes may have one digit, and seconds are optional, so both "9:5" and
        // "23:59:59" match.
        return "^(([0-1]?[0-9])|([2][0-3])):([0-5]?[0-9])(:([0-5]?[0-9]))?$";
    }

    /**
     * 校验日期格式 yyyy-MM-dd HH:mm:ss
     *
     * @return
     */
    public static String regularDateTime() {
        // The year may have two or four digits, and the dashes, space and colons are each
        // optional, so "20010229123000" matches. Months may be 00–12 and days 00–31. All three
        // time fields are required.
        return "(\\d{2}|\\d{4})(?:\\-)?([0]{1}\\d{1}|[1]{1}[0-2]{1})(?:\\-)?([0-2]{1}\\d{1}|[3]{1}[0-1]{1})(?:\\s)?([0-1]{1}\\d{1}|[2]{1}[0-3]{1})(?::)?([0-5]{1}\\d{1})(?::)?([0-5]{1}\\d{1})";
    }

    /**
     * 校验英文字符
     */
    public static String regularEChar() {
        return "[a-zA-Z]+";
    }

    /**
     * 校验英文字符或数字或'.'或'_'
     *
     * @return
     */
    public static String regularECharOrNum() {
        return "^[A-Za-z0-9_.]+$";
    }

    /**
     * 校验email
     *
     * @return
     */
    public static String regularEmail() {
        return "^[a-z0-9A-Z]([_\\-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    }

    /**
     * 校验浮点数
     *
     * @return
     */
    public static String regularFloat() {
        return "^-?\\d+\\.?\\d{0,}$";
    }

    /**
     * 校验数字
     *
     * @return
     */
    public static String regularNum() {
        // The empty alternative makes the minus optional.
        return "(|-)[0-9]+";
    }

    /**
     * 校验电话
     *
     * @return
     */
    public static String regularTel() {
        // Only the character set is checked, so any nonempty run of digits, parentheses and
        // hyphens passes, such as "(01)123123--".
        return "[()0-9-]+";
    }
}
