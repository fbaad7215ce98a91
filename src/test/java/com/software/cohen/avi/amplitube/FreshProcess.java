package com.software.cohen.avi.amplitube;

import androidx.core.content.FileProvider;

import com.software.cohen.avi.amplitube.fragments.MediaCache;
import com.software.cohen.avi.amplitube.room.AppDatabase;
import com.software.cohen.avi.amplitube.room.DatabaseHelper;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Each Robolectric test is a fresh process with its own folders, while the JVM keeps the app's
 * process-wide holders: the database, the media cache and FileProvider's paths would still point
 * at the first test's folders. Also creates the manifest's Picasso provider, as the system does.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void start() throws Exception {
        closeDatabase();
        field(MediaCache.class, "instance").set(null, null);
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        PlaybackSessionHolder.getInstance().reset();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Closes the open database, as when the process ends. */
    public static void closeDatabase() throws Exception {
        AppDatabase open = (AppDatabase) field(DatabaseHelper.class, "database").get(null);
        if (open != null) open.close();
        field(DatabaseHelper.class, "database").set(null, null);
        field(DatabaseHelper.class, "instance").set(null, null);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
