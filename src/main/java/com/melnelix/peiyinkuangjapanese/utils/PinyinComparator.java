/*
 * Orders group members by their index letter: members whose letter is neither a single A–Z nor "#"
 * come first, then A to Z, then "#".
 */
package com.melnelix.peiyinkuangjapanese.utils;

import com.melnelix.peiyinkuangjapanese.txIM.model.GroupMemberModel;

import java.util.Comparator;

/**
 * 群成员按分组字母排序：群主、管理员等分组在前，A-Z 居中，"#" 在最后
 */
public class PinyinComparator<T extends GroupMemberModel> implements Comparator<T> {

    private static int rank(String letters) {
        if ("#".equals(letters)) {
            return 2;
        }
        return letters != null && letters.matches("[A-Z]") ? 1 : 0;
    }

    @Override
    public int compare(T o1, T o2) {
        int r = Integer.compare(rank(o1.getLetters()), rank(o2.getLetters()));
        // Members within rank 0 or rank 2 compare as equal, so a stable sort keeps their incoming
        // order; only A–Z members are compared by letter, "B" before "D".
        if (r != 0 || rank(o1.getLetters()) != 1) {
            return r;
        }
        return o1.getLetters().compareTo(o2.getLetters());
    }
}
