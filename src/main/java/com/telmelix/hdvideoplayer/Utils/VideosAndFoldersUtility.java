package com.telmelix.hdvideoplayer.Utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.telmelix.hdvideoplayer.Model.Folder;
import com.telmelix.hdvideoplayer.Model.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the videos of the media store and groups them into folders; deletes videos with their
 * media store rows.
 */
public class VideosAndFoldersUtility {
    private static final String[] PROJECTION = {
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};

    private Context context;
    /** The videos that fetchAllVideos read last; fetchAllFolders groups them. */
    private List<Video> videos = new ArrayList<Video>();

    public VideosAndFoldersUtility(Context context) {
        this.context = context;
    }

    public List<Video> fetchAllVideos() {
        videos = new ArrayList<Video>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, null);
        if (cursor == null) {
            return videos;
        }
        while (cursor.moveToNext()) {
            videos.add(new Video(cursor.getString(1), cursor.getString(2), cursor.getString(0), cursor.getLong(3),
                    cursor.getString(4), cursor.getString(5), cursor.getLong(6), cursor.getLong(7)));
        }
        cursor.close();
        return videos;
    }

    /** One folder per directory that directly holds videos of the last fetchAllVideos. */
    public List<Folder> fetchAllFolders() {
        Map<String, List<Video>> byFolder = new LinkedHashMap<String, List<Video>>();
        for (Video video : videos) {
            String path = new File(video.getData()).getParent();
            if (!byFolder.containsKey(path)) {
                byFolder.put(path, new ArrayList<Video>());
            }
            byFolder.get(path).add(video);
        }
        List<Folder> folders = new ArrayList<Folder>();
        for (Map.Entry<String, List<Video>> entry : byFolder.entrySet()) {
            long size = 0;
            for (Video video : entry.getValue()) {
                size += video.getSize();
            }
            folders.add(new Folder(new File(entry.getKey()).getName(), entry.getKey(), entry.getValue().size(), size));
        }
        return folders;
    }

    /** The videos whose file lies directly in the folder at path. */
    public List<Video> fetchVideosByFolder(String path) {
        return fetchVideosByFolders(Collections.singletonList(path));
    }

    /** The videos whose file lies directly in one of the folders at those paths, read in one query. */
    private List<Video> fetchVideosByFolders(List<String> paths) {
        List<Video> inFolders = new ArrayList<Video>();
        for (Video video : fetchAllVideos()) {
            if (paths.contains(new File(video.getData()).getParent())) {
                inFolders.add(video);
            }
        }
        return inFolders;
    }

    /** Deletes each file and its media store row. */
    public void deleteVideos(List<Video> videos) {
        for (Video video : videos) {
            new File(video.getData()).delete();
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?", new String[]{video.getData()});
        }
    }

    /** Deletes the videos of each folder; a folder that this leaves empty goes too. */
    public void deleteFolders(List<String> paths) {
        deleteVideos(fetchVideosByFolders(paths));
        for (String path : paths) {
            // File.delete removes a directory only when it is empty
            new File(path).delete();
        }
    }
}
