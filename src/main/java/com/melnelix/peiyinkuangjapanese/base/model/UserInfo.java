/*
 * Serializable holder for a user's profile, login tokens, membership data and chat permission
 * flags. It is filled either by the 15-argument constructor or field by field through plain
 * setters, none of which validate or convert values; ten fields, including the permission flags
 * and their prompts, are reachable only through setters.
 */
package com.melnelix.peiyinkuangjapanese.base.model;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {

    /**
     * 用户昵称
     */
    private String userName;

    /**
     * 登录方式
     */
    private String identity;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 头像地址
     */
    private String headPicture;
    /**
     * 用户邮箱
     */
    private String email;

    /**
     * 用户手机号码
     */
    private String phone;

    /**
     * 会员过期时间
     */
    private long expiryTime;

    /**
     * 会员权限，单个用英文逗号分隔
     */
    private String buyVip;

    /**
     * 登录方式
     */
    private String loginWay;

    /**
     * 登录返回的token
     */
    private String userToken;

    /**
     * token过期时间
     */
    private long tokenExpire;

    /**
     * 个人中心背景图
     */
    private String bgImage;

    /**
     * rongCloudToken, pwdIden and signature lack doc comments but are still set by the full
     * constructor, as its last three arguments.
     */
    private String rongCloudToken;

    private String pwdIden;

    private String signature;
    /**
     * Only four key strings are declared, and their text need not match the field names:
     * KEY_HEAD_PICTURE is "portrait" for headPicture and KEY_USER_ID is "userid" for userId;
     * toString reuses "username" and "portrait" as labels.
     */
    public static final String KEY_USER_NAME = "username";
    public static final String KEY_HEAD_PICTURE = "portrait";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_FACE_SURROUND = "faceSurround";

    /**
     * userLevel, userSig and sex are outside the full constructor, so after it they stay 0 or null
     * until setUserLevel, setUserSig or setSex runs.
     */
    private int userLevel;//用户等级

    private String userSig;//IM登录签名


    private String sex; //性别


    //=============================== 音色认证和私信权限  =================================
    private int timberAuthenticate = 1;//音色认证
    /**
     * directMessage and groupCreateOrAdd, like timberAuthenticate above, start at 1 in every
     * instance whichever constructor runs, and change only through their setters; this class
     * attaches no meaning to 1 or any other value.
     */
    private int directMessage = 1;//私信权限
    private int groupCreateOrAdd = 1;//群聊创建加入权限

    /**
     * The prompt strings start null and are never derived from the flags or from each other.
     */
    private String directMessageTitle; //私信认证提示词
    private String toDirectMessageTitle; //私信认证提示词
    private String groupCreateOrAddTitle; //群聊创建加入权限提示词


    /**
     * faceSurround pairs with KEY_FACE_SURROUND but is left out of both the full constructor and
     * toString.
     */
    private String faceSurround; //头像框


    /**
     * Leaves every String null and every number 0, apart from the three permission flags at 1.
     */
    public UserInfo() {
    }

    /**
     * @param userName    用户昵称
     * @param identity    登录方式
     * @param userId      用户ID
     * @param headPicture 头像地址
     * @param email       用户邮箱
     * @param phone       用户手机号码
     * @param expiryTime  会员过期时间
     * @param buyVip      会员权限，单个用英文逗号分隔
     * @param loginWay    登录方式
     * @param userToken   登录返回的token
     * @param tokenExpire token过期时间
     * @param bgImage     个人中心背景图
     */
    public UserInfo(String userName, String identity, String userId, String headPicture, String email, String phone, long expiryTime, String buyVip, String loginWay, String userToken, long tokenExpire, String bgImage, String rongCloudToken, String pwdIden, String signature) {
        // Copies each argument straight into the field of the same name, with no null check or
        // validation; many parameters are adjacent Strings, so passing two in the wrong order
        // compiles and stores them in each other's fields.
        this.userName = userName;
        this.identity = identity;
        this.userId = userId;
        this.headPicture = headPicture;
        this.email = email;
        this.phone = phone;
        this.expiryTime = expiryTime;
        this.buyVip = buyVip;
        this.loginWay = loginWay;
        this.userToken = userToken;
        this.tokenExpire = tokenExpire;
        this.bgImage = bgImage;
        this.rongCloudToken = rongCloudToken;
        this.pwdIden = pwdIden;
        this.signature = signature;
    }

    /**
     * toDirectMessageTitle is a separate prompt from directMessageTitle; setting one leaves the
     * other unchanged.
     */
    public String getToDirectMessageTitle() {
        return toDirectMessageTitle;
    }

    public void setToDirectMessageTitle(String toDirectMessageTitle) {
        this.toDirectMessageTitle = toDirectMessageTitle;
    }

    public String getBgImage() {
        return bgImage;
    }

    /**
     * buyVip comes back as the single stored string; no split into the separate permissions
     * happens here.
     */
    public String getBuyVip() {
        return buyVip;
    }

    public int getDirectMessage() {
        return directMessage;
    }

    public String getDirectMessageTitle() {
        return directMessageTitle;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the stored long as is; neither this nor tokenExpire fixes a time unit or compares
     * against the clock.
     */
    public long getExpiryTime() {
        return expiryTime;
    }

    public String getFaceSurround() {
        return faceSurround;
    }

    public int getGroupCreateOrAdd() {
        return groupCreateOrAdd;
    }

    public String getGroupCreateOrAddTitle() {
        return groupCreateOrAddTitle;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public String getIdentity() {
        return identity;
    }

    public String getLoginWay() {
        return loginWay;
    }

    public String getPhone() {
        return phone;
    }

    public String getPwdIden() {
        return pwdIden;
    }

    public String getRongCloudToken() {
        return rongCloudToken;
    }

    public String getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public int getTimberAuthenticate() {
        return timberAuthenticate;
    }

    public long getTokenExpire() {
        return tokenExpire;
    }

    /**
     * userId comes back exactly as stored, which is null after the no-arg constructor until set.
     */
    public String getUserId() {
        return userId;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserSig() {
        return userSig;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setBuyVip(String buyVip) {
        this.buyVip = buyVip;
    }

    public void setDirectMessage(int directMessage) {
        this.directMessage = directMessage;
    }

    public void setDirectMessageTitle(String directMessageTitle) {
        this.directMessageTitle = directMessageTitle;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setFaceSurround(String faceSurround) {
        this.faceSurround = faceSurround;
    }

    public void setGroupCreateOrAdd(int groupCreateOrAdd) {
        this.groupCreateOrAdd = groupCreateOrAdd;
    }

    public void setGroupCreateOrAddTitle(String groupCreateOrAddTitle) {
        this.groupCreateOrAddTitle = groupCreateOrAddTitle;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setLoginWay(String loginWay) {
        this.loginWay = loginWay;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPwdIden(String pwdIden) {
        this.pwdIden = pwdIden;
    }

    public void setRongCloudToken(String rongCloudToken) {
        this.rongCloudToken = rongCloudToken;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimberAuthenticate(int timberAuthenticate) {
        this.timberAuthenticate = timberAuthenticate;
    }

    public void setTokenExpire(long tokenExpire) {
        this.tokenExpire = tokenExpire;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public String toString() {
        // Prints the constructor fields plus userLevel, labelled level, and sex; it omits userSig,
        // faceSurround, the three permission flags and their three prompt strings, so two
        // instances that differ only there print identically.
        return "UserInfo{" +
                "username='" + userName + '\'' +
                ", identity='" + identity + '\'' +
                ", userId='" + userId + '\'' +
                ", portrait='" + headPicture + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", expiryTime=" + expiryTime +
                ", buyVip='" + buyVip + '\'' +
                ", loginWay='" + loginWay + '\'' +
                ", userToken='" + userToken + '\'' +
                ", tokenExpire=" + tokenExpire +
                ", bgImage='" + bgImage + '\'' +
                ", rongCloudToken='" + rongCloudToken + '\'' +
                ", pwdIden='" + pwdIden + '\'' +
                ", signature='" + signature + '\'' +
                ", level=" + userLevel +
                ", sex='" + sex + '\'' +
                '}';
    }
}
