/*
 * Carries an invitation's avatar, title, poster, body text, jury id and creation time.
 * onParseDataMap fills them through the setters, using the payload map after the base class has
 * parsed the shared fields.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 类描述: 大赛评审邀请消息
 */
public class TIMCompetitionJuryInviteMessageBean extends BaseTIMMessageBean {

    private String fromHeadPicture;//邀请人头像
    private String title;//标题
    private String posterPath;//海报
    private String context;//内容
    /**
     * Starts at 0. Parsing also defaults a missing createTime to 0, so 0 means no time was given.
     */
    private long createTime = 0;//发起时间
    private String juryId;//评审id

    public String getContext() {
        return context;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public String getJuryId() {
        return juryId;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {

        // Each string key is read with an empty-string default and passed through its setter. A
        // subclass that overrides a setter therefore changes how that key is stored.
        setFromHeadPicture(GeneralUtils.getV(map, "fromHeadPicture", ""));
        setJuryId(GeneralUtils.getV(map, "juryId", ""));
        setPosterPath(GeneralUtils.getV(map, "posterPath", ""));
        // The long default 0L matches the primitive long parameter of setCreateTime.
        setCreateTime(GeneralUtils.getV(map, "createTime", 0L));
        setTitle(GeneralUtils.getV(map, "title", ""));
        // The body text comes from the payload key context, which is separate from the base
        // class's content key.
        setContext(GeneralUtils.getV(map, "context", ""));
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFromHeadPicture(String fromHeadPicture) {
        this.fromHeadPicture = fromHeadPicture;
    }

    public void setJuryId(String juryId) {
        this.juryId = juryId;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
