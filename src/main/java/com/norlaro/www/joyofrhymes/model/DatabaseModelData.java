/*
 * Holds one row of the video table as a plain object, with one field per column.
 * DBHelper.getAllData fills it through the eleven-argument constructor, and callers read or change
 * it through getters and setters. Setting a field changes only this object, since nothing here
 * writes back to the database.
 */
package com.norlaro.www.joyofrhymes.model;

public class DatabaseModelData {

    /**
     * A copy of the table's integer key; the other fields keep the text of their columns,
     * including null for empty ones.
     */
    int rowId;
    String dbVideoId;
    String dbVideoName;
    String dbVideoUrl;
    String dbVideoImageUrl;
    String dbVideoStatus;
    String dbVideoCreated;
    String dbVideoUpdated;
    String dbVideoDeleted;
    /**
     * Holds "downloaded" once DBHelper.updateVideoDatabase has run for this video, and otherwise
     * the value given at insert.
     */
    String dbVideoDownload;
    String dbVideoDownloadPath;

    /**
     * Leaves rowId at 0 and every text field null until setters are called.
     */
    public DatabaseModelData() {
    }

    /**
     * Argument order follows DBHelper's column list, so swapping two String parameters here or at
     * the call would store values in the wrong fields without a compile error.
     */
    public DatabaseModelData(int rowId, String dbVideoId, String dbVideoName, String dbVideoUrl,
                             String dbVideoImageUrl, String dbVideoStatus, String dbVideoCreated, String dbVideoUpdated,
                             String dbVideoDeleted, String dbVideoDownload, String dbVideoDownloadPath) {
        this.rowId = rowId;
        this.dbVideoId = dbVideoId;
        this.dbVideoName = dbVideoName;
        this.dbVideoUrl = dbVideoUrl;
        this.dbVideoImageUrl = dbVideoImageUrl;
        this.dbVideoStatus = dbVideoStatus;
        this.dbVideoCreated = dbVideoCreated;
        this.dbVideoUpdated = dbVideoUpdated;
        this.dbVideoDeleted = dbVideoDeleted;
        this.dbVideoDownload = dbVideoDownload;
        this.dbVideoDownloadPath = dbVideoDownloadPath;
    }

    /**
     * Returns the table key copied in at construction, or 0 for an object built with the empty
     * constructor.
     */
    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getDbVideoId() {
        return dbVideoId;
    }

    public void setDbVideoId(String dbVideoId) {
        this.dbVideoId = dbVideoId;
    }

    public String getDbVideoName() {
        return dbVideoName;
    }

    public void setDbVideoName(String dbVideoName) {
        this.dbVideoName = dbVideoName;
    }

    public String getDbVideoUrl() {
        return dbVideoUrl;
    }

    public void setDbVideoUrl(String dbVideoUrl) {
        this.dbVideoUrl = dbVideoUrl;
    }

    public String getDbVideoImageUrl() {
        return dbVideoImageUrl;
    }

    public void setDbVideoImageUrl(String dbVideoImageUrl) {
        this.dbVideoImageUrl = dbVideoImageUrl;
    }

    /**
     * Objects from getAllData always hold "1" here, because that method selects only such rows.
     */
    public String getDbVideoStatus() {
        return dbVideoStatus;
    }

    public void setDbVideoStatus(String dbVideoStatus) {
        this.dbVideoStatus = dbVideoStatus;
    }

    public String getDbVideoCreated() {
        return dbVideoCreated;
    }

    public void setDbVideoCreated(String dbVideoCreated) {
        this.dbVideoCreated = dbVideoCreated;
    }

    public String getDbVideoUpdated() {
        return dbVideoUpdated;
    }

    public void setDbVideoUpdated(String dbVideoUpdated) {
        this.dbVideoUpdated = dbVideoUpdated;
    }

    public String getDbVideoDeleted() {
        return dbVideoDeleted;
    }

    public void setDbVideoDeleted(String dbVideoDeleted) {
        this.dbVideoDeleted = dbVideoDeleted;
    }

    public String getDbVideoDownload() {
        return dbVideoDownload;
    }

    public void setDbVideoDownload(String dbVideoDownload) {
        this.dbVideoDownload = dbVideoDownload;
    }

    public String getDbVideoDownloadPath() {
        return dbVideoDownloadPath;
    }

    /**
     * Holds the path written by DBHelper.updateVideoDatabase; a row never marked as downloaded
     * keeps whatever path its insert supplied, which may be null.
     */
    public void setDbVideoDownloadPath(String dbVideoDownloadPath) {
        this.dbVideoDownloadPath = dbVideoDownloadPath;
    }
}
