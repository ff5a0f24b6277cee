package com.telmelix.hdvideoplayer;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.telmelix.hdvideoplayer.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the program under Robolectric, its host here: writes a few video files, puts them into
 * the media store stand-in as a device's media scanner would, starts MainActivity and prints the
 * rows of its first screen. The README's start command runs it; the tests share its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Registers the media store stand-in and runs the app's AsyncTasks on the calling thread. */
    static void setUpHost() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Writes a video file of that size and inserts its media store row. */
    static File addVideo(String folder, String name, int size, long durationMs) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", name.substring(0, name.lastIndexOf('.')));
        values.put("_display_name", name);
        values.put("date_added", file.lastModified() / 1000);
        values.put("mime_type", "video/mp4");
        values.put("resolution", "1280x720");
        values.put("duration", durationMs);
        values.put("_size", size);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    @Test
    public void start() throws IOException {
        setUpHost();
        addVideo("Camera", "birthday.mp4", 3_500_000, 200_000);
        addVideo("Camera", "beach.mp4", 1_200_000, 3_725_000);
        addVideo("Movies", "trailer.mp4", 800_000, 95_000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        System.out.println(activity.getTitle());
        ListView list = activity.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                line.append(((TextView) row.getChildAt(j)).getText()).append("   ");
            }
            System.out.println(line);
        }
    }
}
