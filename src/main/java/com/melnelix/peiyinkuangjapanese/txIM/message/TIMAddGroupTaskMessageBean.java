/*
 * Carries a group id, the sender's profile and a list of cover entries. onParseDataMap reads them
 * from the payload map after the base class has parsed the shared fields. The cover list is kept
 * exactly as the JSON parser produced it.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMAddGroupTaskMessageBean extends BaseTIMMessageBean {
    private String groupId;
    private String fromUserName;
    private String fromUserId;
    private String fromHeadPicture;
    /**
     * Each entry is a raw JSON object map. Nothing in this class reads inside the entries.
     */
    private List<Map<String,Object>> coverPathList;

    public List<Map<String, Object>> getCoverPathList() {
        return coverPathList;
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        // Parsing goes through the public setters, so any logic added to a setter also runs on
        // incoming messages.
        setGroupId(GeneralUtils.getV(map,"groupId",""));
        setFromUserId(GeneralUtils.getV(map,"fromUserId",""));
        setFromUserName(GeneralUtils.getV(map,"fromUserName",""));
        setFromHeadPicture(GeneralUtils.getV(map,"fromHeadPicture",""));
        // An unchecked cast with no default. A missing key leaves the list null, and a value that
        // is not a list would throw ClassCastException at this line.
        setCoverPathList((List<Map<String, Object>>) map.get("coverPathList"));
    }

    public void setCoverPathList(List<Map<String, Object>> coverPathList) {
        this.coverPathList = coverPathList;
    }

    public void setFromHeadPicture(String fromHeadPicture) {
        this.fromHeadPicture = fromHeadPicture;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
