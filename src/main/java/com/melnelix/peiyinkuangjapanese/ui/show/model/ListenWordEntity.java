package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.io.Serializable;

/**
 * One word to pick in the listening challenge; the server's list items are read into it by Gson.
 */
public class ListenWordEntity implements Serializable {
    private int wordId;
    private String word;
    private boolean isSelect;

    public int getWordId() {
        return wordId;
    }

    public String getWord() {
        return word;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
