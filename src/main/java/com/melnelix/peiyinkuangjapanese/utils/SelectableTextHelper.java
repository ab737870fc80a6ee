/*
 * Makes a TextView's text selectable and adds a "翻译" item to its selection menu; choosing that
 * item hands the selected text to the listener. The Builder collects the highlight color, handle
 * color and handle size, and build() applies them to the view at once. The listener can be set
 * after build, since the menu callback reads it only when the item is clicked.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * 长按文字选择，选择菜单中多一项“翻译”，点击时把选中的文字交给 OnNotesClickListener
 */
public class SelectableTextHelper {

    public interface OnNotesClickListener {
        void onTextSelected(CharSequence content);
    }

    /**
     * Item id checked on click to tell this item apart from the system's own selection items.
     */
    private static final int MENU_NOTES = 0x7f0a1000;

    private final TextView textView;
    private OnNotesClickListener notesClickListener;

    private SelectableTextHelper(Builder builder) {
        textView = builder.textView;
        textView.setTextIsSelectable(true);
        textView.setHighlightColor(builder.selectedColor);
        // Handle drawables can only be read from API 29 on, so older versions keep the default
        // handles; at density 3, 24 dp becomes 72 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int size = Math.round(builder.cursorHandleSizeInDp * textView.getResources().getDisplayMetrics().density);
            tint(textView.getTextSelectHandleLeft(), builder.cursorHandleColor, size);
            tint(textView.getTextSelectHandleRight(), builder.cursorHandleColor, size);
        }
        // Replaces any selection callback the view had before.
        textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Added next to the system items; returning true lets the menu show.
                menu.add(Menu.NONE, MENU_NOTES, 0, "翻译");
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // false tells the system the menu was not changed on this pass.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() != MENU_NOTES) {
                    // Other items return false so the TextView handles them itself.
                    return false;
                }
                // Selection start can be -1 when nothing is selected; clamping it to 0 and keeping
                // end at least start gives subSequence a valid range, empty at worst.
                int start = Math.max(0, textView.getSelectionStart());
                int end = Math.max(start, textView.getSelectionEnd());
                if (notesClickListener != null) {
                    notesClickListener.onTextSelected(textView.getText().subSequence(start, end));
                }
                // Closes the menu after the text has been delivered, and also when no listener is
                // set.
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    private static void tint(Drawable handle, int color, int size) {
        if (handle != null) {
            handle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            handle.setBounds(0, 0, size, size);
        }
    }

    public void setOnNotesClickListener(OnNotesClickListener listener) {
        this.notesClickListener = listener;
    }

    public static class Builder {
        private final TextView textView;
        /**
         * Defaults kept unless the setters below change them.
         */
        private int selectedColor = 0xFFAFE1F4;
        private int cursorHandleColor = 0xFF1379D6;
        private float cursorHandleSizeInDp = 24;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }

        public Builder setCursorHandleColor(int cursorHandleColor) {
            this.cursorHandleColor = cursorHandleColor;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float cursorHandleSizeInDp) {
            this.cursorHandleSizeInDp = cursorHandleSizeInDp;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }
}
