package com.software.cohen.avi.amplitube;

import java.io.File;

/**
 * Reports the source URL together with the local file it produced.
 */
public interface DownloadListener {
    void onDownloaded(String url, File file);
}
