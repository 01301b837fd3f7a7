/*
 * Immutable record of one video folder: its bucket id, which MainActivity passes to
 * Utils.getVideosList to fetch that folder's videos, its display name and the number of video
 * files in it.
 */
package com.lorvivik.mkvideoplayer.model;

public class FolderModel {

    private String bucketId;
    private String folderName;
    private int totalFiles;

    public FolderModel(String bucketId, String folderName, int totalFiles) {
        this.bucketId = bucketId;
        this.folderName = folderName;
        this.totalFiles = totalFiles;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    @Override
    public String toString() {
        return "FolderModel{bucketId=" + bucketId + ", folderName=" + folderName + ", totalFiles=" + totalFiles + "}";
    }
}
