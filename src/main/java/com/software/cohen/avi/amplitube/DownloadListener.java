package com.software.cohen.avi.amplitube;

import java.io.File;

/**
 * Reports the title together with the local file it produced.
 */
public interface DownloadListener {
    void onDownloaded(String title, File file);
}
