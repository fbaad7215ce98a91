/*
 * Lazily creates one process-wide SimpleCache under cacheDir/export and uses it to fetch URLs over
 * HTTP, so a repeated request for the same URL can be read from disk. The two download methods
 * build a CacheDataSource over that cache and read the whole response into a growing in-memory
 * buffer. One returns the bytes; the other writes them under filesDir/media. The copy methods skip
 * the network and copy an existing file into filesDir/media or into the cache directory, and
 * getInstance and getCache are synchronized so that concurrent callers share one instance.
 */
package com.software.cohen.avi.amplitube.fragments;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class MediaCache {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static MediaCache instance;


    /**
     * Built by the first getCache call that succeeds and reused after that, so every
     * CacheDataSource created here wraps the same SimpleCache on the export directory.
     */
    private SimpleCache cache;
    /**
     * Holds the cache index, which is created once and read only through getDatabaseProvider;
     * getCache calls that method while it holds the instance lock.
     */
    private com.google.android.exoplayer2.database.DatabaseProvider databaseProvider;


    private MediaCache() {

    }

    public synchronized static MediaCache getInstance() {
        if (instance == null) {
            instance = new MediaCache();
        }

        return instance;
    }

    private com.google.android.exoplayer2.database.DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null)
            databaseProvider = new com.google.android.exoplayer2.database.ExoDatabaseProvider(context);

        return databaseProvider;
    }

    /**
     * The cache lives in cacheDir/export. If building it throws, the exception is printed and
     * passed on, and the next call tries again because the field is still null.
     */
    public synchronized com.google.android.exoplayer2.upstream.cache.Cache getCache(Context context) {
        if (cache == null) {
            try {
                File cacheDir = new File(
                        context.getCacheDir(), "export");
                // NoOpCacheEvictor never removes content, so cached downloads stay on disk until
                // something else deletes them.
                NoOpCacheEvictor evictor = new NoOpCacheEvictor();
                cache = new SimpleCache(cacheDir, evictor, getDatabaseProvider(context));
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        return cache;
    }

    /**
     * Returns the full response body for url. CacheDataSource reads from the cache when it already
     * holds the content; otherwise it streams over HTTP and writes into the cache as it goes. The
     * finally block closes the source even when open or read throws, and the IOException still
     * reaches the caller.
     */
    public byte[] downloadBytes(Context context, String url, String fileName) throws IOException {
        DataSource dataSource = null;
        try {
            // Reads through the cache, writing cached chunks of at most 5 MiB
            dataSource = new com.google.android.exoplayer2.upstream.cache.CacheDataSource(getCache(context),
                    new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "AmpliTube")).createDataSource(), new FileDataSource(),
                    new com.google.android.exoplayer2.upstream.cache.CacheDataSink(getCache(context), CacheDataSink.DEFAULT_FRAGMENT_SIZE), 0, null);
            dataSource.open(new DataSpec(Uri.parse(url)));
            byte[] data = new byte[1024];
            int bytesRead = 0;
            int totalRead = 0;
            // The buffer doubles whenever it is full before a read, so the length passed to read
            // is never zero. For example, a 3000-byte body grows the buffer from 1024 to 2048 to
            // 4096 bytes, and the final copy trims it to 3000; an empty body returns an empty
            // array.
            while (bytesRead != -1) {
                if (totalRead == data.length) {
                    data = Arrays.copyOf(data, data.length * 2);
                }
                bytesRead = dataSource.read(data, totalRead, data.length - totalRead);
                if (bytesRead != -1) {
                    totalRead += bytesRead;
                }
            }
            return Arrays.copyOf(data, totalRead);
        } finally {
            if (dataSource != null)
                dataSource.close();
        }
    }

    /**
     * Does the same cached read as downloadBytes, then writes the bytes to
     * filesDir/media/fileName, replacing any existing file, and returns its absolute path. The
     * whole body is held in memory before the write.
     */
    public String downloadToFile(Context context, String url, String fileName) throws IOException {
        DataSource dataSource = null;
        try {
            dataSource = new com.google.android.exoplayer2.upstream.cache.CacheDataSource(getCache(context),
                    new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "AmpliTube")).createDataSource(), new FileDataSource(),
                    new com.google.android.exoplayer2.upstream.cache.CacheDataSink(getCache(context), CacheDataSink.DEFAULT_FRAGMENT_SIZE), 0, null);
            dataSource.open(new DataSpec(Uri.parse(url)));
            byte[] data = new byte[1024];
            int bytesRead = 0;
            int totalRead = 0;
            while (bytesRead != -1) {
                if (totalRead == data.length) {
                    data = Arrays.copyOf(data, data.length * 2);
                }
                bytesRead = dataSource.read(data, totalRead, data.length - totalRead);
                if (bytesRead != -1) {
                    totalRead += bytesRead;
                }
            }

            File downloadToFile = new File(
                    context.getFilesDir(), "media/" + fileName);
            // FileUtils.writeByteArrayToFile creates the media directory if it does not exist.
            org.apache.commons.io.FileUtils.writeByteArrayToFile(downloadToFile, Arrays.copyOf(data, totalRead));
            return downloadToFile.getAbsolutePath();
        } finally {
            if (dataSource != null)
                dataSource.close();
        }
    }

    /**
     * The target is filesDir/media/resultFile, and its absolute path is returned after both files
     * are passed to FileUtils.copyFile.
     */
    public String copyToMedia(Context context, String internalFile, String resultFile) throws IOException {

        File downloadToFile = new File(
                context.getFilesDir(), "media/" + resultFile);
        org.apache.commons.io.FileUtils.copyFile(
                new File(internalFile), downloadToFile
        );

        return downloadToFile.getAbsolutePath();
    }

    /**
     * The target sits under cacheDir/export, the directory that getCache hands to the cache.
     * Returns what FileUtils.readFileToByteArray gives for that file.
     */
    public byte[] exportBytes(Context context, String internalFile, String resultFile) throws IOException {

        File exportedFile = new File(
                context.getCacheDir(), "export/" + resultFile);
        org.apache.commons.io.FileUtils.copyFile(
                new File(internalFile), exportedFile
        );

        return org.apache.commons.io.FileUtils.readFileToByteArray(exportedFile);
    }

}
