package com.telmelix.hdvideoplayer.Model;

import com.telmelix.hdvideoplayer.Utils.TheUtility;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One video of the media store. The date and the duration are kept as read there and made
 * readable when asked for.
 */
public class Video implements Serializable {
    private String title;
    private String name;
    private String data;
    private long dateAdded;
    private String mime;
    private String resolution;
    private long duration;
    private long size;

    /**
     * @param dateAdded seconds since the epoch
     * @param duration  milliseconds
     * @param size      bytes
     */
    public Video(String title, String name, String data, long dateAdded, String mime, String resolution,
                 long duration, long size) {
        this.title = title;
        this.name = name;
        this.data = data;
        this.dateAdded = dateAdded;
        this.mime = mime;
        this.resolution = resolution;
        this.duration = duration;
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    /** The file name. */
    public String getName() {
        return name;
    }

    /** The file path. */
    public String getData() {
        return data;
    }

    public String getDateAdded() {
        return DateFormat.getDateTimeInstance().format(new Date(dateAdded * 1000));
    }

    public String getMime() {
        return mime;
    }

    public String getResolution() {
        return resolution;
    }

    /** Minutes and seconds, such as 03:20; hours come first from one hour on, such as 1:02:05. */
    public String getDuration() {
        long seconds = duration / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public long getSize() {
        return size;
    }

    public String getSizeReadable() {
        return TheUtility.humanReadableByteCount(size, false);
    }
}
