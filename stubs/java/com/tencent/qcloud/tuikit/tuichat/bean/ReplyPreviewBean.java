// Stand-in for TUIKit (TUIChat; not served): the message that a new message quotes (no root) or replies to.
package com.tencent.qcloud.tuikit.tuichat.bean;

/**
 * Keeps only the quoted message's ids, sender and abstract text, without the message type and
 * original message that TUIChat's bean also carries.
 */
public class ReplyPreviewBean {
    private String messageID;
    private String messageRootID;
    private String messageSender;
    private String messageAbstract;

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMessageRootID() {
        return messageRootID;
    }

    public void setMessageRootID(String messageRootID) {
        this.messageRootID = messageRootID;
    }

    public String getMessageSender() {
        return messageSender;
    }

    public void setMessageSender(String messageSender) {
        this.messageSender = messageSender;
    }

    public String getMessageAbstract() {
        return messageAbstract;
    }

    public void setMessageAbstract(String messageAbstract) {
        this.messageAbstract = messageAbstract;
    }
}
