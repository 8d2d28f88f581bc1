/*
 * Holds the data for one lesson file as plain fields behind getters and setters, and can be
 * serialized or cloned. Its fields largely match ClassPart, with parts in place of lessonClassId
 * and classTitle, and the two types share no parent besides Object. Eight String getters turn null
 * into an empty string, and the rest return null when unset. No setter checks or links fields, so
 * paired values such as fileSize and fileSizeInt can disagree.
 */
package com.dorrino.college.model;

import java.io.Serializable;

/*
 *
 * The model for the class item object
 *
 */

public class LessonFile implements Serializable, Cloneable {
    private int id;
    private int lessonId;
    private int serverId;
    private int classOrder;
    private String title;
    private String description;
    private String extension;
    private String fileType;
    /**
     * Text size kept apart from fileSizeInt; setting one leaves the other unchanged.
     */
    private String fileSize;
    private String mimeType;
    private String localUrl;
    private String orginalName;
    private String fileThumbnail;
    private String localThumbnail;
    private String durationString;
    /**
     * Both setDuration overloads write here; the int one widens its argument, so 90 is stored as
     * 90L.
     */
    private long duration;
    private int fileSizeInt;
    private int downloadStatus;
    private int viewCount;
    private int free;
    private int amount;
    private int unitId;
    private int frequency;
    /**
     * Stored as given; no date parsing or format check happens in this class.
     */
    private String lastDate;
    private int index;
    private String downloadingFile;

    /**
     * Both flags start false and change only through their setters.
     */
    private boolean selected;
    private boolean viewed;
    /**
     * Plain int, 0 until set; nothing here checks it against any list.
     */
    private int parts;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        // Returns "" for unset so callers can use String methods without a null check, but an
        // empty title and an unset one then look the same.
        if (title == null) return "";
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtension() {
        if (extension == null) return "";
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFileSize() {
        // Same null-to-empty rule as getTitle, so an unset size reads as "".
        if (fileSize == null) return "";
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        // Not guarded: returns null when never set, unlike getExtension.
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getLocalUrl() {
        if (localUrl == null) return "";
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getOrginalName() {
        return orginalName;
    }

    public void setOrginalName(String orginalName) {
        this.orginalName = orginalName;
    }

    public String getMimeType() {
        // Guarded like getTitle, so an unknown type reads as "" rather than null.
        if (mimeType == null) return "";
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getFileSizeInt() {
        return fileSizeInt;
    }

    public void setFileSizeInt(int fileSizeInt) {
        this.fileSizeInt = fileSizeInt;
    }

    public String getDescription() {
        if (description == null) return "";
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileThumbnail() {
        if (fileThumbnail == null) return "";
        return fileThumbnail;
    }

    public void setFileThumbnail(String fileThumbnail) {
        this.fileThumbnail = fileThumbnail;
    }

    public String getLocalThumbnail() {
        if (localThumbnail == null) return "";
        return localThumbnail;
    }

    public void setLocalThumbnail(String localThumbnail) {
        this.localThumbnail = localThumbnail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDurationString() {
        // Returns null when unset; nothing here builds this string from duration.
        return durationString;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getDownloadingFile() {
        return downloadingFile;
    }

    public void setDownloadingFile(String downloadingFile) {
        this.downloadingFile = downloadingFile;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getClassOrder() {
        return classOrder;
    }

    public void setClassOrder(int classOrder) {
        this.classOrder = classOrder;
    }

    public int getParts() {
        return parts;
    }

    public void setParts(int parts) {
        this.parts = parts;
    }

    /**
     * Object.clone copies every field, so the copy shares the same String references, which is
     * harmless because Strings cannot change. The class implements Cloneable, so the catch is not
     * expected to run; if it did, the same instance would come back and changes to it would reach
     * the original.
     */
    @Override
    public LessonFile clone() {
        try {
            return (LessonFile) super.clone();
        } catch (Exception e) {
            return this;
        }
    }
}
