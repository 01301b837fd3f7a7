/*
 * Main screen of the video player: it asks for storage access, lists video folders in one
 * RecyclerView, and swaps in a video list when a folder, the all-videos item or the history item
 * is chosen. Every show method sets the list's adapter, the shared field shownAdapter and
 * historyShown together. The search watcher and the back key act on whichever adapter those fields
 * name. Tapping a video puts its list in the static Utils.videosList and starts PlayerActivity
 * with only a position, so the player reads its playlist from that field.
 */
package com.lorvivik.mkvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.Toast;

import com.lorvivik.mkvideoplayer.adapter.FoldersListAdapter;
import com.lorvivik.mkvideoplayer.adapter.VideosListAdapter;
import com.lorvivik.mkvideoplayer.model.FolderModel;
import com.lorvivik.mkvideoplayer.model.VideoModel;
import com.lorvivik.mkvideoplayer.utils.DatabaseHelper;
import com.lorvivik.mkvideoplayer.utils.Permission;
import com.lorvivik.mkvideoplayer.utils.RateUsDialog;
import com.lorvivik.mkvideoplayer.utils.Utils;

import java.util.ArrayList;

public class MainActivity extends Activity {

    /**
     * Passed to Permission and checked in onRequestPermissionsResult; results for any other
     * request code are ignored.
     */
    private static final int STORAGE_REQUEST_CODE = 1;

    private RecyclerView listRV;
    /**
     * Adapter now on screen, read by the search watcher and by onBackPressed; null until the first
     * list is shown, which is why the watcher checks it.
     */
    private Filterable shownAdapter;
    /**
     * True only while the recent-files list is shown, so clearing history reloads the list only
     * when it is the one visible.
     */
    private boolean historyShown;
    private Permission permission;
    /**
     * Kept in a field so the dialog's own button callbacks can cancel it once it has been built.
     */
    private RateUsDialog rateUsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listRV = findViewById(R.id.am_list_rv);
        listRV.setLayoutManager(new LinearLayoutManager(this));

        EditText searchET = findViewById(R.id.am_search_et);
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change filters the current adapter; before any list is shown, typing
                // does nothing.
                if (shownAdapter != null) shownAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Both storage permissions are asked for together, and showFolders is the action
        // Permission is given for a grant, so the list stays empty until then.
        permission = new Permission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
            @Override
            public void run() {
                showFolders();
            }
        }, STORAGE_REQUEST_CODE);
        permission.check(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != STORAGE_REQUEST_CODE) return;
        // One denied result is enough: results {GRANTED, DENIED} go to notgrantedPermission and
        // the list stays empty.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permission.notgrantedPermission(this);
                return;
            }
        }
        // Reached only when no result is a denial, which includes an empty results array.
        permission.grantedPermission(this);
    }

    private void showFolders() {
        FoldersListAdapter adapter = new FoldersListAdapter(this, Utils.getAllVideoDirectories(this), new FoldersListAdapter.FLACallbacks() {
            @Override
            public void onItemClick(int position, ArrayList<FolderModel> folderModels) {
                // The tapped folder's bucket id selects its videos; history is false, so
                // historyShown becomes false.
                showVideos(Utils.getVideosList(MainActivity.this, folderModels.get(position).getBucketId()), false);
            }
        });
        listRV.setAdapter(adapter);
        shownAdapter = adapter;
        historyShown = false;
    }

    private void showVideos(ArrayList<VideoModel> videosList, boolean history) {
        VideosListAdapter adapter = new VideosListAdapter(this, history, videosList, new VideosListAdapter.VLACallbacks() {
            @Override
            public void onItemClick(int position, ArrayList<VideoModel> videosList) {
                // The player gets only an index in the extra, so the list that index refers to
                // must be placed in this static field before startActivity.
                Utils.videosList = videosList;
                startActivity(new Intent(MainActivity.this, PlayerActivity.class).putExtra(PlayerActivity.EXTRA_POSITION, position));
            }
        });
        listRV.setAdapter(adapter);
        shownAdapter = adapter;
        historyShown = history;
    }

    private void showHistory() {
        final ArrayList<VideoModel> videosList = new ArrayList<>();
        // showVideos below reads videosList as filled so far, so rows appear only if the helper
        // calls onSuccess before getAllRecentFilesData returns.
        new DatabaseHelper(this).getAllRecentFilesData(new DatabaseHelper.DBListCallbacks() {
            @Override
            public void onSuccess(Cursor result) {
                while (result.moveToNext()) {
                    VideoModel videoModel = new VideoModel();
                    // Columns are read by index, 1 to 4 as title, path, size and duration, so this
                    // order must match the helper's query; column 0 is not read.
                    videoModel.setVideoTitle(result.getString(1));
                    videoModel.setVideoPath(result.getString(2));
                    videoModel.setVideoSize(result.getString(3));
                    videoModel.setVideoDuration(result.getString(4));
                    videosList.add(videoModel);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // On failure the toast shows and an empty history list is still displayed.
                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
        showVideos(videosList, true);
    }

    @Override
    public void onBackPressed() {
        // Any video list, whether a folder's videos, all videos or history, goes back to the
        // folders instead of closing the activity.
        if (shownAdapter instanceof VideosListAdapter) showFolders();
        else super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_all_videos:
                showVideos(Utils.getAllVideosList(this), false);
                return true;
            case R.id.menu_history:
                showHistory();
                return true;
            case R.id.menu_clear_history:
                new DatabaseHelper(this).deleteAllRecentFileData(new DatabaseHelper.DBSimpleCallbacks() {
                    @Override
                    public void onSuccess(String msg) {
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // Reloads history only if it is on screen, so that it now shows empty;
                        // other lists are left as they are.
                        if (historyShown) showHistory();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
                return true;
            case R.id.menu_rate_us:
                rateUsDialog = new RateUsDialog(this, new RateUsDialog.RUCallbacks() {
                    @Override
                    public void onSubmitClick() {
                        // Submit opens the link from the app_share_url string and closes the
                        // dialog; cancel only closes it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_share_url))));
                        rateUsDialog.cancel();
                    }

                    @Override
                    public void onCancelClick() {
                        rateUsDialog.cancel();
                    }
                });
                rateUsDialog.show();
                return true;
            case R.id.menu_share:
                Utils.shareApplication(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
