/*
 * Carries a shared dub as an IM message: the dub's ID and name, plus the sharer's name, avatar and
 * dub cover. A bean is built either by one of the two field constructors or by onParseDataMap,
 * which fills all five fields from a map and then passes the inherited content value to setExtra.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/*
    * 分享给好友的消息类型，参数解释：
    *   dubId：  用户配音的配音ID
    *   dubName：用户配音的原配音名称
    *   userName：  分享人所带的用户名
    *   userPhoto：  分享人头像全路径
    *   dubPhoto:  分享人配音封面全路径
    * */
public class TIMShareDubMessageBean extends BaseTIMMessageBean {
    private String dubId;
    private String dubName;
    private String userName;
    private String userPhoto;
    private String dubPhoto;

    public String getDubId() {
        return dubId;
    }

    public String getDubName() {
        return dubName;
    }

    public String getDubPhoto() {
        return dubPhoto;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setDubId(String dubId) {
        this.dubId = dubId;
    }

    public void setDubName(String dubName) {
        this.dubName = dubName;
    }

    public void setDubPhoto(String dubPhoto) {
        this.dubPhoto = dubPhoto;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public TIMShareDubMessageBean() {
    }

    public TIMShareDubMessageBean(String dubId, String dubName, String userName, String userPhoto, String dubPhoto) {
        this.dubId = dubId;
        this.dubName = dubName;
        this.userName = userName;
        this.userPhoto = userPhoto;
        this.dubPhoto = dubPhoto;
    }

    /**
     * businessID is stored twice, in the inherited businessID and sysMsgTypeIden fields, so both
     * hold the same value; the five-argument constructor sets neither of them.
     */
    public TIMShareDubMessageBean(String businessID, String dubId, String dubName, String userName, String userPhoto, String dubPhoto) {
        this.businessID = businessID;
        this.sysMsgTypeIden = businessID;
        this.dubId = dubId;
        this.dubName = dubName;
        this.userName = userName;
        this.userPhoto = userPhoto;
        this.dubPhoto = dubPhoto;
    }

    @Override
    public void onParseDataMap(HashMap hashMap) {
        // Each key matches its field name and passes "" to getV as the fallback.
        dubId = GeneralUtils.getV(hashMap, "dubId", "");
        dubName = GeneralUtils.getV(hashMap, "dubName", "");
        userName = GeneralUtils.getV(hashMap, "userName", "");
        userPhoto = GeneralUtils.getV(hashMap, "userPhoto", "");
        dubPhoto = GeneralUtils.getV(hashMap, "dubPhoto", "");
        // Runs after the five fields are filled and passes content as it already stands on the
        // base class; this method itself never assigns content.
        setExtra(content);
    }
}
