/*
 * Plays videos full screen from the shared playlist Utils.videosList. It starts at the index in
 * the intent extra or, when a file is opened by another app, at that file within the list of its
 * own folder's videos. Each video played is passed to DatabaseHelper to be recorded, and on
 * completion the next index plays until the end of the list.
 */
package com.lorvivik.mkvideoplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.lorvivik.mkvideoplayer.model.VideoModel;
import com.lorvivik.mkvideoplayer.utils.DatabaseHelper;
import com.lorvivik.mkvideoplayer.utils.Utils;

import java.io.File;

public class PlayerActivity extends Activity {

    public static final String EXTRA_POSITION = "position";

    private VideoView videoView;
    /**
     * Index into Utils.videosList of the video now playing; the completion listener reads it to
     * choose the next one.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops after the last entry: with two videos, completion at index 1 plays
                // nothing, since 2 is not less than 2.
                if (position + 1 < Utils.videosList.size()) play(position + 1);
            }
        });
        setContentView(videoView);

        Uri uri = getIntent().getData();
        if (uri != null) { // opened from another app: its folder is the playlist
            File file = new File(uri.getPath());
            Utils.videosList = Utils.getVideosListOutside(this, file.getParent());
            for (int i = 0; i < Utils.videosList.size(); i++) {
                // There is no break, so the last match wins; if no path matches, position keeps
                // its default 0 and the folder's first video plays.
                if (Utils.videosList.get(i).getVideoPath().equals(file.getAbsolutePath())) position = i;
            }
        } else {
            position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        }
        play(position);
    }

    private void play(int position) {
        this.position = position;
        VideoModel videoModel = Utils.videosList.get(position);
        videoView.setVideoPath(videoModel.getVideoPath());
        videoView.start();
        // Every start, including one made by the completion listener, asks the helper to record
        // the video; success is silent.
        new DatabaseHelper(this).addNewRecentFileData(videoModel, new DatabaseHelper.DBSimpleCallbacks() {
            @Override
            public void onSuccess(String msg) {
            }

            @Override
            public void onFailure(String errorMessage) {
                Toast.makeText(PlayerActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
