/*
 * Drives MainActivity under Robolectric on three videos, two in Camera and one in Movies, and
 * checks both list screens: opening folders and videos, playing, the write-settings check,
 * selection colours, and the Delete and Details dialogs. setUpHost runs AsyncTasks inline, so most
 * tests see results after idle. holdTasks swaps in a collecting executor, so a test can change the
 * selection between confirming a delete and its work running.
 */
package com.telmelix.hdvideoplayer;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.telmelix.hdvideoplayer.Activities.MainActivity;
import com.telmelix.hdvideoplayer.Activities.VideoPlayerActivity;
import com.telmelix.hdvideoplayer.Adapters.FolderAdapter;
import com.telmelix.hdvideoplayer.Adapters.VideoAdapter;
import com.telmelix.hdvideoplayer.Fragments.AllVideos;
import com.telmelix.hdvideoplayer.Model.Folder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the two fragments, from MainActivity on three videos in two folders. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private File birthday;
    private File beach;
    private File trailer;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Start.setUpHost();
        // Insert order fixes list order, so Camera's two videos come first; beach, at 3725000 ms,
        // is the one over an hour.
        birthday = Start.addVideo("Camera", "birthday.mp4", 3_000_000, 200_000);
        beach = Start.addVideo("Camera", "beach.mp4", 1_000_000, 3_725_000);
        trailer = Start.addVideo("Movies", "trailer.mp4", 500_000, 95_000);
        // setup takes the activity through its start-up lifecycle, and the tests read the folder
        // list straight after.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ListView list() {
        // Both screens' lists have this id, so each lookup finds the current screen's list.
        return activity.findViewById(R.id.listview);
    }

    private void idle() {
        // Runs the main-looper work due within the next second, which includes fragment commits
        // and the posted results of tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void openAllVideos() {
        // Goes through onOptionsItemSelected, which puts AllVideos on the back stack; the commit
        // runs at the idle.
        shadowOf(activity).clickMenuItem(R.id.all_videos);
        idle();
    }

    private void check(int... positions) {
        for (int position : positions) {
            // Checking rows starts the selection mode that shows "N selected" and marks the rows
            // in the adapter.
            list().setItemChecked(position, true);
        }
        idle();
    }

    private ArrayList<View> shown(String text) {
        ArrayList<View> views = new ArrayList<>();
        // Searches the whole window, so the action mode's title and items are found as well as the
        // list's rows.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    /** Clicks the action mode's item of that title and returns the dialog that it opens. */
    private Dialog action(String title) {
        shown(title).get(0).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int mediaStoreRows() {
        // A null projection and selection count every video row that is left.
        return activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount();
    }

    private int rowColor(int position) {
        // A null convertView makes getView inflate a fresh row, and since it always calls
        // setBackgroundColor, the background is a ColorDrawable.
        return ((ColorDrawable) list().getAdapter().getView(position, null, list()).getBackground()).getColor();
    }

    /** Holds the app's next AsyncTasks until runHeld. */
    private ArrayList<Runnable> holdTasks() {
        ArrayList<Runnable> tasks = new ArrayList<>();
        // Replaces setUpHost's inline executor for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        return tasks;
    }

    /** Runs the held tasks' background work and lays the list out before their results arrive. */
    private void runHeld(ArrayList<Runnable> tasks) {
        tasks.forEach(Runnable::run);
        // Lays the list out while the results still wait on the main looper, so the list is
        // redrawn before idle hands them over.
        ReflectionHelpers.callInstanceMethod(list(), "layoutChildren");
        idle();
    }

    private void setCanWrite(int mode) {
        // This app's WRITE_SETTINGS mode decides whether a video click plays or sends the user to
        // the settings.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void startsOnFoldersAndTheMenuOpensAllVideos() {
        assertEquals("All Videos", activity.getTitle());
        assertTrue(list().getAdapter() instanceof FolderAdapter);
        openAllVideos();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof AllVideos);
        assertEquals("All Videos", activity.getTitle());
        VideoAdapter videos = (VideoAdapter) list().getAdapter();
        assertEquals(3, videos.getCount());
        // birthday, inserted first, is row 0 and trailer is row 2.
        assertEquals("birthday.mp4", videos.getItem(0).getName());
        assertEquals(trailer.getPath(), videos.getItem(2).getData());
    }

    @Test
    public void listsEachFolderThatHoldsVideos() {
        FolderAdapter folders = (FolderAdapter) list().getAdapter();
        assertEquals(2, folders.getCount());
        // Camera, whose videos were inserted first, is row 0.
        Folder camera = folders.getItem(0);
        assertEquals("Camera", camera.getName());
        assertEquals(birthday.getParent(), camera.getPath());
        assertEquals(2, camera.getTotalVideos());
        // The 3000000 and 1000000 bytes of its two videos.
        assertEquals(4_000_000, camera.getTotalSize());
        assertEquals("Movies", folders.getItem(1).getName());
    }

    @Test
    public void aFolderOpensItsVideosAndBackReturns() {
        // Position 1 is Movies; the click shows that folder's videos and titles the screen by the
        // folder's name.
        list().performItemClick(null, 1, 1);
        idle();
        assertEquals("Movies", activity.getTitle());
        assertEquals(1, list().getCount());
        assertEquals("trailer.mp4", ((VideoAdapter) list().getAdapter()).getItem(0).getName());
        // Back pops that screen and brings back the two folders and the title.
        activity.onBackPressed();
        idle();
        assertEquals("All Videos", activity.getTitle());
        assertEquals(2, list().getCount());
    }

    @Test
    public void aClickPlaysTheVideoAndNextMovesThroughTheList() {
        setCanWrite(AppOpsManager.MODE_ALLOWED);
        openAllVideos();
        // Position 1 is beach, so the player starts at index 1 of the three.
        list().performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Building the player from the captured intent hands it the bundle with the list and the
        // index.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView videoView = player.findViewById(R.id.video_view);
        assertEquals(beach.getPath(), shadowOf(videoView).getVideoPath());
        // The controller is held in a private VideoView field, and its next and prev buttons carry
        // android's own ids.
        MediaController controller = ReflectionHelpers.getField(videoView, "mMediaController");
        View next = controller.findViewById(Resources.getSystem().getIdentifier("next", "id", "android"));
        next.performClick();
        assertEquals(trailer.getPath(), shadowOf(videoView).getVideoPath());
        // A second next would go to index 3, past the end, so play returns and the path stays
        // trailer.
        next.performClick();
        assertEquals(trailer.getPath(), shadowOf(videoView).getVideoPath());
        controller.findViewById(Resources.getSystem().getIdentifier("prev", "id", "android")).performClick();
        assertEquals(beach.getPath(), shadowOf(videoView).getVideoPath());
    }

    @Test
    public void withoutThePermissionTheSettingsOpenAndTheActivityCloses() {
        // With the mode errored, a click shows a toast and opens the write-settings screen for a
        // result instead of playing.
        setCanWrite(AppOpsManager.MODE_ERRORED);
        openAllVideos();
        list().performItemClick(null, 0, 0);
        assertEquals("Permission is required", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // A cancelled result brings the second toast and finishes the activity.
        shadowOf(activity).receiveResult(settings, MainActivity.RESULT_CANCELED, null);
        assertEquals("This permission is required.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkedRowsAreSelectedUntilTheModeEnds() {
        openAllVideos();
        int plain = rowColor(0);
        check(0, 2);
        assertFalse(shown("2 selected").isEmpty());
        assertTrue(rowColor(0) != plain && rowColor(2) != plain);
        assertEquals(plain, rowColor(1));
        // Back ends the selection mode, which must clear both the adapter's marks and the list's
        // checks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(plain, rowColor(0));
        assertEquals(0, list().getCheckedItemCount());
    }

    @Test
    public void deleteVideosAsksFirst() {
        openAllVideos();
        check(0, 1);
        // Cancel leaves the files and all three rows.
        action("Delete").findViewById(R.id.btn_cancel).performClick();
        assertTrue(birthday.exists());
        assertEquals(3, list().getCount());
        // Confirm deletes the files and media store rows of rows 0 and 1, birthday and beach, and
        // ends the selection.
        action("Delete").findViewById(R.id.btn_ok).performClick();
        idle();
        assertFalse(birthday.exists() || beach.exists());
        assertTrue(trailer.exists());
        assertEquals(1, mediaStoreRows());
        assertEquals(1, list().getCount());
        assertEquals(0, list().getCheckedItemCount());
    }

    @Test
    public void aVideoDeleteRemovesTheConfirmedVideosFromTheListOnceDone() {
        openAllVideos();
        ArrayList<Runnable> tasks = holdTasks();
        check(0, 1);
        action("Delete").findViewById(R.id.btn_ok).performClick();
        // Unchecking row 1 before the work runs must not spare beach: the delete keeps to the
        // videos confirmed in the dialog.
        list().setItemChecked(1, false);
        runHeld(tasks);
        assertFalse(birthday.exists() || beach.exists());
        assertEquals(1, list().getCount());
    }

    @Test
    public void videoDetailsOfOneAndOfSeveral() {
        openAllVideos();
        check(0);
        Dialog dialog = action("Details");
        // The title is the file name without its extension, as addVideo stores it.
        assertEquals("birthday", text(dialog, R.id.video_title));
        assertEquals("birthday.mp4", text(dialog, R.id.video_name));
        assertEquals(birthday.getPath(), text(dialog, R.id.video_path));
        assertFalse(text(dialog, R.id.video_date_added).isEmpty());
        assertEquals("video/mp4", text(dialog, R.id.video_mime));
        assertEquals("1280x720", text(dialog, R.id.video_resolution));
        // 200000 ms is 200 s, or 3 minutes and 20 seconds.
        assertEquals("03:20", text(dialog, R.id.video_duration));
        // 3000000 / 1048576 = 2.86, shown with one decimal.
        assertEquals("2.9 MiB", text(dialog, R.id.video_size));
        dialog.findViewById(R.id.btn_ok).performClick();
        check(1);
        dialog = action("Details");
        // With two rows checked the dialog shows a count and the summed size: 4000000 bytes is
        // 3.81 MiB.
        assertEquals("2", text(dialog, R.id.total_selected));
        assertEquals("3.8 MiB", text(dialog, R.id.video_size));
    }

    @Test
    public void deleteFolderAsksFirstAndDeletesItsVideos() {
        check(0);
        action("Delete").findViewById(R.id.btn_cancel).performClick();
        assertEquals(2, list().getCount());
        action("Delete").findViewById(R.id.btn_ok).performClick();
        idle();
        // Both videos go, and the emptied Camera directory goes with them.
        assertFalse(birthday.exists() || beach.exists() || birthday.getParentFile().exists());
        assertEquals(1, mediaStoreRows());
        assertEquals(1, list().getCount());
        assertEquals("Movies", ((FolderAdapter) list().getAdapter()).getItem(0).getName());
    }

    @Test
    public void aFolderDeleteKeepsToTheConfirmedFoldersWhenANewSelectionStarts() {
        ArrayList<Runnable> tasks = holdTasks();
        check(0);
        // The delete is confirmed for Camera; checking Movies afterwards starts a new selection
        // before the held work runs, and only Camera's videos may go.
        action("Delete").findViewById(R.id.btn_ok).performClick();
        check(1);
        runHeld(tasks);
        assertFalse(birthday.exists());
        assertTrue(trailer.exists());
        assertEquals("Movies", ((FolderAdapter) list().getAdapter()).getItem(0).getName());
    }

    @Test
    public void folderDetailsOfOneAndOfSeveral() {
        check(0);
        Dialog dialog = action("Details");
        assertEquals("Camera", text(dialog, R.id.folder_name));
        assertEquals(birthday.getParent(), text(dialog, R.id.folder_path));
        assertEquals("2", text(dialog, R.id.total_videos));
        // Camera's 4000000 bytes is 3.81 MiB.
        assertEquals("3.8 MiB", text(dialog, R.id.size));
        dialog.findViewById(R.id.btn_ok).performClick();
        check(1);
        dialog = action("Details");
        assertEquals("2", text(dialog, R.id.total_selected));
        // Camera and Movies together hold 4500000 bytes, 4.29 MiB.
        assertEquals("4.3 MiB", text(dialog, R.id.video_size));
    }

    @Test
    public void theDialogsOpenWhenTheirThemeHasNoTitleDivider() {
        // Each dialog below, on both screens and for one or several rows, must open under this
        // theme without throwing.
        activity.setTheme(android.R.style.Theme_Material_Light);
        openAllVideos();
        check(0);
        action("Details").findViewById(R.id.btn_ok).performClick();
        check(1);
        action("Details").findViewById(R.id.btn_ok).performClick();
        action("Delete").findViewById(R.id.btn_cancel).performClick();
        activity.onBackPressed();
        idle();
        check(0);
        action("Details").findViewById(R.id.btn_ok).performClick();
        assertTrue(action("Delete").isShowing());
    }

    @Test
    public void eachFragmentAsksForTheInterstitial() {
        // Counts log lines under that tag: one from the Folders screen made at start, and one more
        // from AllVideos.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        openAllVideos();
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}
