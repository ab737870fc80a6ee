/*
 * Plain mutable holder for one statement of a topic: its ids, texts and file reference, plus two
 * parallel sets of max, progress and playing values, the second set suffixed Slow, and two record
 * flags. It has no logic; each field is read and written only through its getter and setter pair.
 * It implements Serializable, so an instance can pass through Java serialization, such as an
 * Intent extra.
 */
package com.melnelix.peiyinkuangjapanese.ui.speak.model;

import java.io.Serializable;

public class TopicEntity implements Serializable{

    private String statementId;
    private String statementChinese;
    private String statementContent;

    private String filePath;
    private String fileId;
    /**
     * Primitive fields start at 0 or false until set, so an unset count reads as 0 rather than as
     * absent.
     */
    private int count;

    private int collectId;
    private String topicId;
    /**
     * Nothing links progress to max or the Slow pair to the plain pair; the setters accept any
     * value, so callers must keep progress within 0..max themselves.
     */
    private long max;
    private long maxSlow;
    private long progress;
    private long progressSlow;
    private boolean isPlaying;
    private boolean isPlayingSlow;
    private boolean hasRecord;
    private boolean hasShowRecordGroup;



    public String getStatementId() {
        return statementId;
    }

    public void setStatementId(String statementId) {
        this.statementId = statementId;
    }

    public String getStatementChinese() {
        return statementChinese;
    }

    public void setStatementChinese(String statementChinese) {
        this.statementChinese = statementChinese;
    }

    public String getStatementContent() {
        return statementContent;
    }

    public void setStatementContent(String statementContent) {
        this.statementContent = statementContent;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public long getMaxSlow() {
        return maxSlow;
    }

    public void setMaxSlow(long maxSlow) {
        this.maxSlow = maxSlow;
    }

    public long getProgressSlow() {
        return progressSlow;
    }

    public void setProgressSlow(long progressSlow) {
        this.progressSlow = progressSlow;
    }

    public boolean isPlayingSlow() {
        return isPlayingSlow;
    }

    public void setPlayingSlow(boolean playingSlow) {
        isPlayingSlow = playingSlow;
    }

    /**
     * Boolean getters keep the is prefix before the field name, so hasRecord is read through
     * isHasRecord. The setters drop the prefix only for isPlaying and isPlayingSlow, which are
     * written through setPlaying and setPlayingSlow.
     */
    public boolean isHasRecord() {
        return hasRecord;
    }

    public void setHasRecord(boolean hasRecord) {
        this.hasRecord = hasRecord;
    }

    public boolean isHasShowRecordGroup() {
        return hasShowRecordGroup;
    }

    public void setHasShowRecordGroup(boolean hasShowRecordGroup) {
        this.hasShowRecordGroup = hasShowRecordGroup;
    }

    public int getCollectId() {
        return collectId;
    }

    public void setCollectId(int collectId) {
        this.collectId = collectId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
