/*
 * Robolectric tests that drive MainActivity through its lists, search, menu items and row actions,
 * then check the rows shown, the files on disk, the store's rows and the intents and toasts that
 * result. Before each test, MediaStoreProvider is registered for the media authority and three
 * videos are added, each with a real one-byte file. The activity is launched through the package's
 * launcher intent. The static helpers for reading, tapping and searching rows are shared with
 * PlayerActivityTest. Row counts come from getChildCount, which works because the RecyclerView in
 * stubs creates one child view for each item.
 */
package com.lorvivik.mkvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorvivik.mkvideoplayer.utils.RateUsDialog;
import com.lorvivik.mkvideoplayer.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import media.MediaStoreProvider;

/** Starts the app as its launcher does, on a media store that holds Movies (Alps, Beach) and Camera (Party). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Static so PlayerActivityTest can check the same files; each setup run assigns them again.
     */
    static File alps, beach, party;

    @Before
    public void addVideos() throws Exception {
        // Sends the app's MediaStore queries, inserts and deletes to this provider, so they see
        // only the rows added below.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File root = Environment.getExternalStorageDirectory();
        // The store reports these sizes and durations, not the one-byte contents: 2048 bytes shows
        // as 2 KB and 3600000 ms as one hour, while 1572864 bytes, 1.5 × 1048576, shows as 1.5 MB
        // and 65000 ms as 1 min 5 s.
        alps = addVideo(new File(root, "Movies/Alps.mp4"), 2048, 3600000);
        beach = addVideo(new File(root, "Movies/Beach.mp4"), 1572864, 65000);
        party = addVideo(new File(root, "Camera/Party.mp4"), 100, 5000);
    }

    static File addVideo(File file, long size, long duration) throws Exception {
        file.getParentFile().mkdirs();
        // A byte is written so the file exists on disk and the delete and rename tests can check
        // that it is gone or moved.
        Files.write(file.toPath(), new byte[]{1});
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.DURATION, duration);
        // Inserted into the external video table, the same URI the rename test queries afterwards.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    @SuppressWarnings("unchecked")
    static MainActivity start(boolean granted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting before launch lets the first permission check pass; without it the activity has
        // to ask, and the list starts empty.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Launches whichever activity the manifest's launcher intent names, so the cast below
        // fails unless that is MainActivity.
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so the permission
        // check and the first list are done before this returns.
        return (MainActivity) Robolectric.buildActivity(launcherClass, launcher).setup().get();
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.am_list_rv);
    }

    /** The text of the view textId in each row shown. */
    static List<String> rows(Activity activity, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            texts.add(((TextView) list(activity).getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static void tap(Activity activity, int row, int viewId) {
        // The row index counts the rows shown, so while a search is active row 0 is the first
        // match, not the first video.
        list(activity).getChildAt(row).findViewById(viewId).performClick();
    }

    static void overflow(Activity activity, int row, int itemId) {
        tap(activity, row, R.id.overflow);
        // Takes the popup that the overflow tap just built and calls its click listener directly,
        // as choosing the item would.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.am_search_et)).setText(text);
    }

    @Test
    public void startShowsEachFolderWithItsVideoCount() throws Exception {
        MainActivity activity = start(true);
        // Camera is listed first though Movies was added first; a single video is labelled in the
        // singular.
        assertEquals(Arrays.asList("Camera", "Movies"), rows(activity, R.id.fli_folder_name_tv));
        assertEquals(Arrays.asList("1 Video", "2 Videos"), rows(activity, R.id.fli_folder_files_tv));
    }

    @Test
    public void startAsksForStorageAndFollowsTheAnswer() throws Exception {
        MainActivity activity = start(false);
        assertEquals(0, list(activity).getChildCount());
        // Takes the request the activity made so the test can answer it by hand, as the system
        // would.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, permissions.length);

        // One denial out of two is enough for the refusal toast and an empty list.
        activity.onRequestPermissionsResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed"));
        assertEquals(0, list(activity).getChildCount());

        // The grants are also recorded on the application, so permission checks made after this
        // answer agree with it.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("The Application has been granted Successful.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Camera", "Movies"), rows(activity, R.id.fli_folder_name_tv));
    }

    @Test
    public void folderTapListsItsVideosWithSizeDurationAndThumbnail() throws Exception {
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addMetadata(beach.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(beach.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(beach.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        // The frame is registered for Beach at 32500000 microseconds, half of the 65000 ms
        // duration given above.
        ShadowMediaMetadataRetriever.addFrame(beach.getPath(), 32500000, frame);
        // Runs AsyncTask work on the calling thread, so background thumbnail work is done within
        // the tap.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        MainActivity activity = start(true);
        tap(activity, 1, R.id.fli_cover_layout);
        // Runs what is posted to the main looper, such as AsyncTask results, so they reach the row
        // views before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Alps", "Beach"), rows(activity, R.id.vli_video_title_tv));
        assertEquals(Arrays.asList("2 KB", "1.5 MB"), rows(activity, R.id.vli_video_size_tv));
        // A duration of 3600000 ms prints as "1hour " with a trailing space and no minutes, and
        // 65000 ms as "1min 5sec".
        assertEquals(Arrays.asList("1hour ", "1min 5sec"), rows(activity, R.id.vli_video_duration_tv));
        ImageView thumbnail = list(activity).getChildAt(1).findViewById(R.id.vli_video_iv);
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

        // Back from a video list returns to the folders rather than leaving the app.
        activity.onBackPressed();
        assertEquals(Arrays.asList("Camera", "Movies"), rows(activity, R.id.fli_folder_name_tv));
    }

    @Test
    public void allVideosMenuListsEveryVideo() throws Exception {
        MainActivity activity = start(true);
        shadowOf(activity).clickMenuItem(R.id.menu_all_videos);
        assertEquals(Arrays.asList("Alps", "Beach", "Party"), rows(activity, R.id.vli_video_title_tv));
    }

    @Test
    public void searchFiltersTheShownRowsAndClearingBringsThemBack() throws Exception {
        MainActivity activity = start(true);
        type(activity, "mov");
        // The folder search ignores case: "mov" matches Movies.
        assertEquals(Arrays.asList("Movies"), rows(activity, R.id.fli_folder_name_tv));
        type(activity, "");
        assertEquals(Arrays.asList("Camera", "Movies"), rows(activity, R.id.fli_folder_name_tv));

        shadowOf(activity).clickMenuItem(R.id.menu_all_videos);
        type(activity, "P");
        // "P" keeps Alps and Party, so the title filter ignores case and matches anywhere in the
        // title; "Pa" then leaves only Party.
        assertEquals(Arrays.asList("Alps", "Party"), rows(activity, R.id.vli_video_title_tv));
        type(activity, "Pa");
        assertEquals(Arrays.asList("Party"), rows(activity, R.id.vli_video_title_tv));
        type(activity, "");
        // Clearing the field brings back the full list.
        assertEquals(Arrays.asList("Alps", "Beach", "Party"), rows(activity, R.id.vli_video_title_tv));
    }

    @Test
    public void deleteRemovesTheFileItsStoreRowAndItsRow() throws Exception {
        MainActivity activity = start(true);
        tap(activity, 1, R.id.fli_cover_layout);
        // Row 0 of Movies is Alps; delete removes its file, its store row and its list row.
        overflow(activity, 0, R.id.action_delete);

        assertFalse(alps.exists());
        // The store now holds two videos, Beach and Party.
        assertEquals(2, Utils.getAllVideosList(activity).size());
        assertEquals(Arrays.asList("Beach"), rows(activity, R.id.vli_video_title_tv));

        type(activity, "Be");
        // Deleting while filtered also removes Beach from the full list, so once the search is
        // cleared Movies shows no rows.
        overflow(activity, 0, R.id.action_delete);
        type(activity, "");
        assertEquals(0, list(activity).getChildCount());
    }

    @Test
    public void renameNeedsATitleThenRenamesTheFileItsStoreRowAndItsRow() throws Exception {
        MainActivity activity = start(true);
        tap(activity, 1, R.id.fli_cover_layout);
        overflow(activity, 0, R.id.menu_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText titleET = dialog.findViewById(R.id.urlEdt);

        // An empty title is refused with an error on the field, and the file stays where it was.
        dialog.findViewById(R.id.downBtn).performClick();
        assertEquals("Please Enter Title", titleET.getError().toString());
        assertTrue(alps.exists());

        titleET.setText("Sunset");
        dialog.findViewById(R.id.downBtn).performClick();
        // The new name keeps the .mp4 extension, in the same folder.
        File sunset = new File(alps.getParentFile(), "Sunset.mp4");
        assertTrue(sunset.exists());
        assertFalse(alps.exists());
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.TITLE}, MediaStore.Video.Media.DATA + "=?", new String[]{sunset.getPath()}, null);
        assertTrue(cursor.moveToFirst());
        // The store row's title becomes the new file name with its extension, and the list row
        // shows that too, while Beach keeps its bare title.
        assertEquals("Sunset.mp4", cursor.getString(0));
        assertEquals(Arrays.asList("Sunset.mp4", "Beach"), rows(activity, R.id.vli_video_title_tv));
        assertFalse(dialog.isShowing());

        overflow(activity, 1, R.id.menu_rename);
        dialog = ShadowDialog.getLatestDialog();
        titleET = dialog.findViewById(R.id.urlEdt);
        titleET.setText("Sunset");
        // A second rename to the same title is refused: the error shows, the file stays and the
        // rows do not change.
        dialog.findViewById(R.id.downBtn).performClick();
        assertEquals("Unable to rename this video", titleET.getError().toString());
        assertTrue(beach.exists());
        assertEquals(Arrays.asList("Sunset.mp4", "Beach"), rows(activity, R.id.vli_video_title_tv));
    }

    @Test
    public void rateUsGivesBackWhatWasEnteredAndSubmitOpensTheStorePage() throws Exception {
        MainActivity activity = start(true);
        shadowOf(activity).clickMenuItem(R.id.menu_rate_us);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.wrd_review_rb)).setRating(4);
        ((EditText) dialog.findViewById(R.id.wrd_review_et)).setText("Plays everything");
        // Reads the dialog kept in the activity's field to check the rating and review it reports
        // for what was typed.
        RateUsDialog rateUsDialog = ReflectionHelpers.getField(activity, "rateUsDialog");
        assertEquals(4f, rateUsDialog.getRatingValue(), 0f);
        assertEquals("Plays everything", rateUsDialog.getReviewText());

        dialog.findViewById(R.id.wrd_submit_btn).performClick();
        // Submit should start a view intent for the app_share_url string and close the dialog.
        Intent storePage = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, storePage.getAction());
        assertEquals(activity.getString(R.string.app_share_url), storePage.getDataString());
        assertFalse(dialog.isShowing());

        shadowOf(activity).clickMenuItem(R.id.menu_rate_us);
        dialog = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog.
        dialog.findViewById(R.id.wrd_cancel_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareOffersTheAppNameAndStoreLink() throws Exception {
        MainActivity activity = start(true);
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser; the wrapped intent carries the app name as subject and
        // the store link as text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("MK Video Player", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.app_share_url), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
