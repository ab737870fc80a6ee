/*
 * Describes a user in an invite list: creator id, user name and head picture, plus two separate
 * flags, isSelect and isInvite. It is Serializable and offers an empty constructor, which leaves
 * the id 0, the strings null and both flags false, and one that sets all five fields.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.io.Serializable;

public class InviteMemberEntity implements Serializable {

    private int createId;
    private String createUserName;
    private String headPicture;
    /**
     * isSelect and isInvite are independent; setting one never changes the other, so both can be
     * true at once.
     */
    private boolean isSelect;
    private boolean isInvite;

    public InviteMemberEntity() {
    }

    public int getCreateId() {
        return createId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public boolean isInvite() {
        return isInvite;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setCreateId(int createId) {
        this.createId = createId;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public void setInvite(boolean invite) {
        isInvite = invite;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public InviteMemberEntity(int createId, String createUserName, String headPicture, boolean isSelect, boolean isInvite) {
        this.createId = createId;
        this.createUserName = createUserName;
        this.headPicture = headPicture;
        this.isSelect = isSelect;
        this.isInvite = isInvite;
    }
}
