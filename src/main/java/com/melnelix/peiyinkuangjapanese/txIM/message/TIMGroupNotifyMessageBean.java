/*
 * Carries a single title, read from the payload key title after the base class has parsed the
 * shared fields.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

public class TIMGroupNotifyMessageBean extends BaseTIMMessageBean {

    private String title;

    public String getTitle() {
        // Never returns null; a null title, as on a bean never parsed, comes back as an empty
        // string.
        return title == null ? "" : title;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        title = GeneralUtils.getV(map,"title","");
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
