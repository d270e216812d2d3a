/*
 * Built in PreviewActivity's music picker from each audio row's data and duration columns.
 */
package com.sysatia.photovideomoviemaker.model;

/**
 * One audio track of the device: its file path and its duration in milliseconds.
 */
public class MusicItem {
    public String path;
    public long duration;

    public MusicItem(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }
}
