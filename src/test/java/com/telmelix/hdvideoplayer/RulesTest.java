/*
 * Checks the grouping and deleting rules of VideosAndFoldersUtility on the media store, and the
 * byte formatting of TheUtility, with no screen involved.
 */
package com.telmelix.hdvideoplayer;

import com.telmelix.hdvideoplayer.Model.Folder;
import com.telmelix.hdvideoplayer.Model.Video;
import com.telmelix.hdvideoplayer.Utils.TheUtility;
import com.telmelix.hdvideoplayer.Utils.VideosAndFoldersUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void aFolderHoldsOnlyTheVideosDirectlyInIt() throws Exception {
        Start.setUpHost();
        File trailer = Start.addVideo("Movies", "trailer.mp4", 500, 95_000);
        // old.mp4 lies in a subfolder of Movies and lasts 3725000 ms.
        File old = Start.addVideo("Movies/Old", "old.mp4", 700, 3_725_000);
        // This file is not a video, so deleting the videos will not empty Movies.
        File notes = new File(trailer.getParentFile(), "notes.txt");
        notes.createNewFile();
        VideosAndFoldersUtility utility = new VideosAndFoldersUtility(RuntimeEnvironment.getApplication());
        List<Video> videos = utility.fetchAllVideos();
        // Row 1 is old: 3725 s reach an hour, so hours lead, giving 1 h 2 min 5 s.
        assertEquals("1:02:05", videos.get(1).getDuration());
        List<Folder> folders = utility.fetchAllFolders();
        // Movies and Movies/Old are separate folders, since each video is grouped by its direct
        // parent.
        assertEquals(2, folders.size());
        assertEquals("Old", folders.get(1).getName());
        assertEquals(700, folders.get(1).getTotalSize());
        // Only trailer counts, since old's parent is Movies/Old.
        assertEquals(1, utility.fetchVideosByFolder(trailer.getParent()).size());

        // The folder that still holds another file stays, as does the video of its subfolder
        utility.deleteFolders(Collections.singletonList(trailer.getParent()));
        assertFalse(trailer.exists());
        assertTrue(notes.exists() && old.exists());
        // Only old's row is left in the media store.
        assertEquals(1, utility.fetchAllVideos().size());
    }

    @Test
    public void byteCountsAcrossTheUnitBorders() {
        assertEquals("500 B", TheUtility.humanReadableByteCount(500, false));
        assertEquals("1023 B", TheUtility.humanReadableByteCount(1023, false));
        // 1024 is the first count to take a unit: 1024 / 1024 = 1.0, with K and i.
        assertEquals("1.0 KiB", TheUtility.humanReadableByteCount(1024, false));
        assertEquals("1.5 KiB", TheUtility.humanReadableByteCount(1536, false));
        assertEquals("1.0 MiB", TheUtility.humanReadableByteCount(1024 * 1024, false));
        // 3000000000 / 1024^3 = 2.79 after three divisions, so the letter is G.
        assertEquals("2.8 GiB", TheUtility.humanReadableByteCount(3_000_000_000L, false));
        assertEquals("999 B", TheUtility.humanReadableByteCount(999, true));
        // With si true the divisor is 1000, the first letter is lower-case k and no i follows.
        assertEquals("1.5 kB", TheUtility.humanReadableByteCount(1500, true));
        assertEquals("1.0 MB", TheUtility.humanReadableByteCount(1_000_000, true));
    }
}
