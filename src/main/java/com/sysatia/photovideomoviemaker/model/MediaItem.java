/*
 * A plain holder that ServiceHelper.start fills from MediaStore's data column.
 */
package com.sysatia.photovideomoviemaker.model;

/**
 * One image of the device's gallery, by file path.
 */
public class MediaItem {
    public String imagePath;
}
