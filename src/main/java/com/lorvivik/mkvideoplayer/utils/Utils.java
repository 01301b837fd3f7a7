/*
 * Reads video metadata from the MediaStore external content provider and turns each row into a
 * VideoModel with a readable size and duration. It can also group rows into one FolderModel per
 * bucket, with a file count. The three video-list methods differ only in their selection: all
 * videos, one bucket ID, or a path prefix. Each sorts by title ascending and closes its cursor
 * before returning. shareApplication launches a share chooser with the app name and share text.
 */
package com.lorvivik.mkvideoplayer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvivik.mkvideoplayer.R;
import com.lorvivik.mkvideoplayer.model.FolderModel;
import com.lorvivik.mkvideoplayer.model.VideoModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Utils {

    public static ArrayList<VideoModel> videosList;

    public static ArrayList<VideoModel> getAllVideosList(Context context) {
        ArrayList<VideoModel> videosList = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        String sortOrder = MediaStore.Video.Media.TITLE + " ASC";
        ContentResolver contentResolver = context.getContentResolver();
        // A null selection returns every indexed video on external storage.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);

        assert cursor != null;
        // moveToNext starts before the first row, so an empty result skips the loop and returns an
        // empty list.
        while (cursor.moveToNext()){
            VideoModel videoModel = new VideoModel();
            videoModel.setVideoPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
            videoModel.setVideoTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
            long sizeInBytes = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
            // Size and duration are turned into display strings here, so the model receives
            // formatted text, not raw bytes or milliseconds.
            videoModel.setVideoSize(getFileSize(sizeInBytes));
            long miliSeconds = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            videoModel.setVideoDuration(getDurationBreakdown(miliSeconds));
            videosList.add(videoModel);
        }
        cursor.close();
        return videosList;
    }

    public static ArrayList<VideoModel> getVideosList(Context context, String bucket_id){
        ArrayList<VideoModel> videosList = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        String sortOrder = MediaStore.Video.Media.TITLE + " ASC";
        // bucket_id is concatenated straight into the SQL selection rather than bound, so it must
        // be the numeric bucket ID string read from MediaStore.
        String selectionStr = MediaStore.Video.Media.BUCKET_ID + " = " + bucket_id;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selectionStr, null, sortOrder);
        assert cursor != null;
        while (cursor.moveToNext()){
            VideoModel videoModel = new VideoModel();
            videoModel.setVideoPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
            videoModel.setVideoTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
            long sizeInBytes = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
            videoModel.setVideoSize(getFileSize(sizeInBytes));
            long miliSeconds = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            videoModel.setVideoDuration(getDurationBreakdown(miliSeconds));
            videosList.add(videoModel);
        }
        cursor.close();
        return videosList;
    }

    public static ArrayList<VideoModel> getVideosListOutside(Context context, String videoPath){
        ArrayList<VideoModel> videosList = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        String sortOrder = MediaStore.Video.Media.TITLE + " ASC";
        String selectionStr = MediaStore.Video.Media.DATA + " LIKE ?";
        // The pattern matches any file below the directory, nested subfolders included; for
        // example /storage/Movies matches /storage/Movies/a.mp4 and /storage/Movies/x/b.mp4.
        String[] selectionArgs = new String[]{videoPath + "/%"};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selectionStr, selectionArgs, sortOrder);

        assert cursor != null;
        while (cursor.moveToNext()){
            VideoModel videoModel = new VideoModel();
            videoModel.setVideoPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
            videoModel.setVideoTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
            long sizeInBytes = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
            videoModel.setVideoSize(getFileSize(sizeInBytes));
            long miliSeconds = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            videoModel.setVideoDuration(getDurationBreakdown(miliSeconds));
            videosList.add(videoModel);
            Log.d("videoPath", videoModel.toString());
        }
        cursor.close();
        return videosList;
    }

    public static ArrayList<FolderModel> getAllVideoDirectories(Context context) {
        ArrayList<FolderModel> foldersList = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        String sortOrder = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC";
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);

        assert cursor != null;
        String last_bucket_id = "";
        while (cursor.moveToNext()){
            String bucket_id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
            String bucket_name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
            // Rows come back one per video, sorted by display name. A folder is added only when
            // the bucket ID differs from the previous row's, so consecutive rows of the same
            // bucket collapse into one entry.
            if(!last_bucket_id.equals(bucket_id)){
                last_bucket_id = bucket_id;
                // Each new bucket costs one extra provider query to count its videos.
                int bucketCount = getBucketCount(contentResolver, bucket_id);
                FolderModel folderModel = new FolderModel(bucket_id, bucket_name, bucketCount);
                foldersList.add(folderModel);
                Log.d("DATA", folderModel.toString());
            }
        }
        cursor.close();
        return foldersList;
    }

    private static int getBucketCount(ContentResolver contentResolver, String bucketId) {
        String[] projection = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA};
        String selectionStr = MediaStore.Video.Media.BUCKET_ID + " = " + bucketId;
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selectionStr, null, null);
        assert cursor != null;
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Picks the largest 1024-based unit not above the size, using digitGroups = floor(log base
     * 1024 of the byte count). For example 1536 bytes gives log10(1536)/log10(1024) ≈ 1.06, so
     * digitGroups is 1 and 1536/1024 formats as "1.5 KB". 500 bytes gives 0 and "500 B".
     */
    private static String getFileSize(long sizeInBytes) {
        // Zero or negative sizes return "0" with no unit, which also keeps log10 away from
        // non-positive input.
        if (sizeInBytes <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(sizeInBytes) / Math.log10(1024));
        // The format keeps at most one decimal and groups thousands, so 1,048,575 bytes rounds to
        // "1,024 KB".
        return new DecimalFormat("#,##0.#").format(sizeInBytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Splits milliseconds into whole hours, then the minutes and seconds of the remainder, leaving
     * out any part that is zero. For example 3,725,000 ms gives 1 hour, the remaining 125,000 ms
     * give 2 min, and the last 5,000 ms give 5 sec: "1hour 2min 5sec". Leftover milliseconds are
     * dropped, so anything under one second returns an empty string.
     */
    private static String getDurationBreakdown(long millis){
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        StringBuilder sb = new StringBuilder(64);
        if (hours > 0) {
            sb.append(hours);
            // Units follow the number with no space, and a string that ends on hours or minutes
            // keeps a trailing space; exactly 2 minutes gives "2min ".
            sb.append("hour ");
        }
        if (minutes > 0) {
            sb.append(minutes);
            sb.append("min ");
        }
        if (seconds > 0) {
            sb.append(seconds);
            sb.append("sec");
        }
        return(sb.toString());
    }

    /**
     * Opens the system chooser for a plain-text share whose subject is the app name and whose body
     * is the share string resource. The context must be able to start activities, such as an
     * Activity.
     */
    public static void shareApplication(Context mContext) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.app_share_url));
        mContext.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

}
