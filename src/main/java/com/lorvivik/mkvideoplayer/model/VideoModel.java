/*
 * Mutable holder for one video, filled through setters; MainActivity builds one per history row.
 * Size and duration are kept as display strings, not numbers. PlayerActivity uses the path both to
 * play the file and to find an opened file within its folder.
 */
package com.lorvivik.mkvideoplayer.model;

import android.graphics.Bitmap;

public class VideoModel {

    private String videoPath;
    private String videoTitle;
    private String videoSize;
    private String videoDuration;
    /**
     * Optional thumbnail: null until something sets it, and toString leaves it out.
     */
    private Bitmap videoThumbBitmap;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public Bitmap getVideoThumbBitmap() {
        return videoThumbBitmap;
    }

    public void setVideoThumbBitmap(Bitmap videoThumbBitmap) {
        this.videoThumbBitmap = videoThumbBitmap;
    }

    @Override
    public String toString() {
        return "VideoModel{videoPath=" + videoPath + ", videoTitle=" + videoTitle + ", videoSize=" + videoSize + ", videoDuration=" + videoDuration + "}";
    }
}
