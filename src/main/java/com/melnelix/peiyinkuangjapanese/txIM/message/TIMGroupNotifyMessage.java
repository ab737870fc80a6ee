/*
 * A custom IM message that adds only a title to the base content.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.txIM.model.TIMBaseCustomExtraContent;

public class TIMGroupNotifyMessage extends TIMBaseCustomExtraContent {

    private String title;

    public String getTitle() {
        // Never returns null: an unset title reads as an empty string.
        if (title == null)
            return "";
        else
            return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
