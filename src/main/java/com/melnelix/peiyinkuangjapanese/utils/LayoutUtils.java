/*
 * Static helpers for RecyclerView paging checks, EditText input filters and view sizing. The two
 * load-more checks compare the last visible position with the adapter's item count once scrolling
 * stops. Each filter method appends one InputFilter after the filters already set, so the earlier
 * ones still run. The size helpers write width or height into the view's existing layout params
 * and reapply them; the screen-based variants compute pixels from ScreenUtils.getScreenWidth().
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LayoutUtils {

    /**
     * Returns true only when scrolling has just gone idle, the last visible position is the final
     * adapter item, and at least one child is laid out. Example: with 20 items, last visible
     * position 19 and state IDLE give true, and position 18 gives false. The layout manager must
     * be a GridLayoutManager or the cast throws, and an adapter must be set.
     */
    public static boolean getGridRcvIsLoadMore(RecyclerView recyclerView, int newState) {
        LinearLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = recyclerView.getAdapter().getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        final int visibleItemCount = recyclerView.getChildCount();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount - 1 && visibleItemCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same rule for any LinearLayoutManager, which includes GridLayoutManager because it
     * extends it.
     */
    public static boolean getLinerRcvIsLoadMore(RecyclerView recyclerView, int newState) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = recyclerView.getAdapter().getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        final int visibleItemCount = recyclerView.getChildCount();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount - 1 && visibleItemCount > 0) {
            return true;
        }
        return false;
    }

    public static void setEditTextEmojiInputSpeChat(EditText editText) {
        // Copies the current filters into an array one slot longer, and the new filter fills the
        // last slot.
        InputFilter[] inputFilters = Arrays.copyOf(editText.getFilters(), editText.getFilters().length + 1);
        // 过滤代理对字符（emoji）
        inputFilters[inputFilters.length - 1] = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                // Emoji outside the Basic Multilingual Plane arrive as UTF-16 surrogate pairs. A
                // single surrogate half rejects the whole inserted span, including ordinary
                // characters typed or pasted with it.
                if (type == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        };
        editText.setFilters(inputFilters);
    }

    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter[] inputFilters = Arrays.copyOf(editText.getFilters(), editText.getFilters().length + 1);
        inputFilters[inputFilters.length - 1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                // Only the ASCII space is checked, so tabs and full-width spaces pass. A pasted
                // chunk that contains one space is rejected entirely, and returning null keeps the
                // input as typed.
                if (source.subSequence(start, end).toString().contains(" ")) {
                    return "";
                }
                return null;
            }
        };
        editText.setFilters(inputFilters);
    }

    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        InputFilter[] inputFilters = Arrays.copyOf(editText.getFilters(), editText.getFilters().length + 1);
        inputFilters[inputFilters.length - 1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The character class covers ASCII and full-width punctuation. One match anywhere
                // in source rejects the insertion, and the pattern is compiled again on every
                // filter call.
                String num = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern p = Pattern.compile(num);
                Matcher m = p.matcher(source.toString());
                if (m.find()) {
                    return "";
                }
                return null;
            }
        };
        editText.setFilters(inputFilters);
    }

    public static void setLayoutHeight(View myView, int height) {
        if (myView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = myView.getLayoutParams();
        // Layout params are null until the view has been given some, for example before it is
        // added to a parent. In that case the call does nothing.
        if (layoutParams == null) {
            return;
        }
        layoutParams.height = height;
        myView.setLayoutParams(layoutParams);
    }

    public static void setLayoutHeightForMultiple(View myView, float multiple) {
        if (myView == null) {
            return;
        }
        // The height is the screen width times the multiple, truncated. For example, 1080 px times
        // 0.5625 gives 607.5, which is stored as 607.
        setLayoutHeight(myView, (int) (ScreenUtils.getScreenWidth() * multiple));
    }

    public static void setLayoutParams(View myView, int width, int height) {
        if (myView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = myView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        myView.setLayoutParams(layoutParams);
    }

    public static void setLayoutWidth(View myView, int width) {
        if (myView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = myView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = width;
        myView.setLayoutParams(layoutParams);
    }

    public static void setLayoutWidthForMultiple(View myView, float multiple) {
        if (myView == null) {
            return;
        }
        setLayoutWidth(myView, (int) (ScreenUtils.getScreenWidth() * multiple));
    }

    public static void setLayoutWidthForScreenHalfWidth(View myView) {
        // Integer division rounds down, so an odd width of 1081 gives 540. A null view is handled
        // by setLayoutWidth.
        setLayoutWidth(myView, ScreenUtils.getScreenWidth() / 2);
    }

    public static void setLayoutWidthForScreenWidth(View myView) {
        setLayoutWidth(myView, ScreenUtils.getScreenWidth());
    }

}
