package com.lorvivik.mkvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Filterable;

import com.lorvivik.mkvideoplayer.adapter.FoldersListAdapter;
import com.lorvivik.mkvideoplayer.adapter.VideosListAdapter;
import com.lorvivik.mkvideoplayer.model.FolderModel;
import com.lorvivik.mkvideoplayer.model.VideoModel;
import com.lorvivik.mkvideoplayer.utils.Permission;
import com.lorvivik.mkvideoplayer.utils.Utils;

import java.util.ArrayList;

public class MainActivity extends Activity {

    private static final int STORAGE_REQUEST_CODE = 1;

    private RecyclerView listRV;
    private Filterable shownAdapter;
    private Permission permission;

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
                if (shownAdapter != null) shownAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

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
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permission.notgrantedPermission(this);
                return;
            }
        }
        permission.grantedPermission(this);
    }

    private void showFolders() {
        FoldersListAdapter adapter = new FoldersListAdapter(this, Utils.getAllVideoDirectories(this), new FoldersListAdapter.FLACallbacks() {
            @Override
            public void onItemClick(int position, ArrayList<FolderModel> folderModels) {
                showVideos(Utils.getVideosList(MainActivity.this, folderModels.get(position).getBucketId()), false);
            }
        });
        listRV.setAdapter(adapter);
        shownAdapter = adapter;
    }

    private void showVideos(ArrayList<VideoModel> videosList, boolean history) {
        VideosListAdapter adapter = new VideosListAdapter(this, history, videosList, new VideosListAdapter.VLACallbacks() {
            @Override
            public void onItemClick(int position, ArrayList<VideoModel> videosList) {
            }
        });
        listRV.setAdapter(adapter);
        shownAdapter = adapter;
    }

    @Override
    public void onBackPressed() {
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
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
