/*
 * Makes a TextView whose text can be selected and whose selection menu can carry caller-chosen
 * items. Each time the menu is created, the callback fills it through an ActionMenu wrapper and
 * decides whether the system items stay. Custom items are told apart from system ones because
 * their item id is Menu.NONE. Clicking a custom item hands its title and the selected substring to
 * the callback and closes the menu, while system items keep their default handling.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

/**
 * 可选中文字的 TextView：选中后弹出自定义菜单项，点击后回调菜单项文字和选中的文字
 */
public class SelectableTextView extends AppCompatTextView {

    public interface CustomActionMenuCallBack {
        /** Return true to keep the system items (copy, select all…) beside the custom ones. */
        boolean onCreateCustomActionMenu(ActionMenu menu);

        void onCustomActionItemClicked(String itemTitle, String selectedText);
    }

    /** The custom items of the selection menu. */
    public static class ActionMenu {
        private final Menu menu;
        private int actionMenuBgColor;
        private int menuItemTextColor;

        /**
         * Wraps the live selection menu, so items added here appear in it directly.
         */
        ActionMenu(Menu menu) {
            this.menu = menu;
        }

        public void setActionMenuBgColor(int color) {
            actionMenuBgColor = color;
        }

        public void setMenuItemTextColor(int color) {
            menuItemTextColor = color;
        }

        /**
         * Each title is added with Menu.add(title), which gives it the id Menu.NONE; the click
         * handler relies on that id, and a duplicate title adds a second item.
         */
        public void addCustomMenuItem(List<String> items) {
            for (String item : items) {
                menu.add(item);
            }
        }
    }

    private CustomActionMenuCallBack callBack;

    public SelectableTextView(Context context) {
        this(context, null);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextIsSelectable(true);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                if (callBack == null) {
                    return true;
                }
                boolean keepSystem = callBack.onCreateCustomActionMenu(new ActionMenu(menu));
                if (!keepSystem) {
                    // Walks from the end so that removing an item never shifts an index not yet
                    // visited.
                    for (int i = menu.size() - 1; i >= 0; i--) {
                        int itemId = menu.getItem(i).getItemId();
                        if (itemId != Menu.NONE) {
                            menu.removeItem(itemId);
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Returning false leaves system items such as copy to the default handling.
                if (callBack == null || item.getItemId() != Menu.NONE) {
                    return false;
                }
                int start = Math.max(0, getSelectionStart());
                // Raising end to at least start keeps subSequence from getting a reversed range;
                // with no selection both are -1, both become 0, and the text passed on is empty.
                int end = Math.max(start, getSelectionEnd());
                callBack.onCustomActionItemClicked(String.valueOf(item.getTitle()),
                        getText().subSequence(start, end).toString());
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    public void setCustomActionMenuCallBack(CustomActionMenuCallBack callBack) {
        this.callBack = callBack;
    }
}
