/*
 * Serializable bean for one topic statement: text fields with their ids and a file path, a collect
 * id and a count, and playback and recording state for a normal track and a slow track. Every
 * field is private and read or written only through its plain getter and setter, with no checks or
 * defaults beyond Java's zero, false and null.
 */
package com.melnelix.peiyinkuangjapanese.speak.model;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so Java derives one from the class shape; adding,
 * removing or retyping a field changes it, and instances serialized before the change can no
 * longer be read back.
 */
public class TopicEntity implements Serializable {
    private boolean hasShowRecordGroup;
    private boolean hasRecord;
    private boolean isPlaying;
    /**
     * The setters store max and progress exactly as given, so nothing keeps progress within
     * 0..max; callers that draw a bar from the pair must clamp it themselves.
     */
    private long max;
    private long progress;
    private boolean isPlayingSlow;
    /**
     * This pair for the slow track is independent of max and progress above, so each track keeps
     * its own position and length.
     */
    private long maxSlow;
    private long progressSlow;
    private int collectId;
    private String topicId;
    private String fileId;
    private String filePath;
    private String statementChinese;
    private String statementId;
    private String statementContent;
    /**
     * An int that starts at 0 and changes only through setCount.
     */
    private int count;

    public int getCollectId() {
        return collectId;
    }

    public void setCollectId(int collectId) {
        this.collectId = collectId;
    }

    public boolean isHasShowRecordGroup() {
        return hasShowRecordGroup;
    }

    public void setHasShowRecordGroup(boolean hasShowRecordGroup) {
        this.hasShowRecordGroup = hasShowRecordGroup;
    }

    public boolean isHasRecord() {
        return hasRecord;
    }

    public void setHasRecord(boolean hasRecord) {
        this.hasRecord = hasRecord;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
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

    public boolean isPlayingSlow() {
        return isPlayingSlow;
    }

    public void setPlayingSlow(boolean playingSlow) {
        isPlayingSlow = playingSlow;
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

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getStatementChinese() {
        return statementChinese;
    }

    public void setStatementChinese(String statementChinese) {
        this.statementChinese = statementChinese;
    }

    public String getStatementId() {
        return statementId;
    }

    public void setStatementId(String statementId) {
        this.statementId = statementId;
    }

    public String getStatementContent() {
        return statementContent;
    }

    public void setStatementContent(String statementContent) {
        this.statementContent = statementContent;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
