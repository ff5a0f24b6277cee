package com.telmelix.hdvideoplayer.Model;

/**
 * A directory that holds videos, with how many it holds directly and their summed size.
 */
public class Folder {
    private String name;
    private String path;
    private int totalVideos;
    private long totalSize;

    public Folder(String name, String path, int totalVideos, long totalSize) {
        this.name = name;
        this.path = path;
        this.totalVideos = totalVideos;
        this.totalSize = totalSize;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    /** Bytes. */
    public long getTotalSize() {
        return totalSize;
    }
}
