/*
 * Implemented by ProgressActivity and kept as ServiceHelper's single listener.
 */
package com.sysatia.photovideomoviemaker.appconfig;

/**
 * Told of the video's progress in percent, then of the saved video's path.
 */
public interface ProgressListener {
    void onProgress(float percent);

    void onVideoCreated(String path);
}
