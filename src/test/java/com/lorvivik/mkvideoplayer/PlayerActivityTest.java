/*
 * Robolectric tests for PlayerActivity and the recent-files history it writes, reusing
 * MainActivityTest's media-store setup and row helpers. A play is simulated by tapping a video row
 * and then building PlayerActivity from the intent that tap started. The path the player was given
 * is read from its VideoView's shadow. History is checked by counting the rows of DatabaseHelper's
 * recent-files query.
 */
package com.lorvivik.mkvideoplayer;

import static com.lorvivik.mkvideoplayer.MainActivityTest.alps;
import static com.lorvivik.mkvideoplayer.MainActivityTest.beach;
import static com.lorvivik.mkvideoplayer.MainActivityTest.overflow;
import static com.lorvivik.mkvideoplayer.MainActivityTest.party;
import static com.lorvivik.mkvideoplayer.MainActivityTest.rows;
import static com.lorvivik.mkvideoplayer.MainActivityTest.start;
import static com.lorvivik.mkvideoplayer.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.lorvivik.mkvideoplayer.utils.DatabaseHelper;
import com.lorvivik.mkvideoplayer.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Before
    public void addVideos() throws Exception {
        // Adds the same three videos and sets the static file fields that MainActivityTest's
        // helpers and these checks use.
        new MainActivityTest().addVideos();
    }

    /** Taps a row of the list shown and starts the player as that tap asks. */
    static ShadowVideoView play(MainActivity activity, int row) {
        tap(activity, row, R.id.vli_cover_layout);
        // Builds the player from the next started intent, so only the latest tap's intent is used;
        // the static playlist it reads was set by that same tap.
        return videoView(Robolectric.buildActivity(PlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get());
    }

    static ShadowVideoView videoView(PlayerActivity player) {
        // The player's content view is the VideoView itself, the only child of the content frame.
        return shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0));
    }

    static int historyRows() {
        // An array so the anonymous callback can write the count; it stays 0 if the query fails or
        // does not call back before returning.
        final int[] count = new int[1];
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllRecentFilesData(new DatabaseHelper.DBListCallbacks() {
            @Override
            public void onSuccess(Cursor result) {
                count[0] = result.getCount();
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        });
        return count[0];
    }

    @Test
    public void tappedVideoPlaysThenTheNextAndEachIsRecordedOnce() throws Exception {
        MainActivity activity = start(true);
        tap(activity, 1, R.id.fli_cover_layout);
        // Row 0 of Movies is Alps.
        ShadowVideoView videoView = play(activity, 0);
        assertEquals(alps.getPath(), videoView.getVideoPath());
        // Completion is fired by hand, and the player moves on to index 1, Beach.
        videoView.getOnCompletionListener().onCompletion(null);
        assertEquals(beach.getPath(), videoView.getVideoPath());
        play(activity, 0);
        // Alps was played twice and Beach once, yet history holds two entries, so a repeated video
        // is recorded only once.
        assertEquals(2, historyRows());
    }

    @Test
    public void videoOpenedFromAnotherAppPlaysWithItsFolderAsPlaylist() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(beach), "video/mp4");
        // First checks that the manifest sends a video/mp4 file view intent to PlayerActivity.
        assertEquals(PlayerActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, view).setup().get();
        assertEquals(beach.getPath(), videoView(player).getVideoPath());
        // The playlist is Beach's folder, Movies: two entries with Alps first, and Beach plays
        // because its path matched.
        assertEquals(2, Utils.videosList.size());
        assertEquals(alps.getPath(), Utils.videosList.get(0).getVideoPath());
    }

    @Test
    public void historyListsPlayedVideosDeleteKeepsTheFileAndClearEmptiesIt() throws Exception {
        MainActivity activity = start(true);
        shadowOf(activity).clickMenuItem(R.id.menu_all_videos);
        // In the all-videos list, index 2 is Party and index 1 is Beach.
        play(activity, 2);
        play(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_history);
        // History lists the videos in the order they were played, and sizes come from the stored
        // strings: 100 bytes shows as "100 B".
        assertEquals(Arrays.asList("Party", "Beach"), rows(activity, R.id.vli_video_title_tv));
        assertEquals(Arrays.asList("100 B", "1.5 MB"), rows(activity, R.id.vli_video_size_tv));

        overflow(activity, 0, R.id.action_delete);
        // Deleting from history drops the entry and its row but leaves the file.
        assertTrue(party.exists());
        assertEquals(Arrays.asList("Beach"), rows(activity, R.id.vli_video_title_tv));
        assertEquals(1, historyRows());

        shadowOf(activity).clickMenuItem(R.id.menu_clear_history);
        // Clearing shows the helper's message, and because history is on screen it reloads empty.
        assertEquals("Pending Data Removed Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(activity, R.id.vli_video_title_tv).size());
        assertEquals(0, historyRows());
    }
}
