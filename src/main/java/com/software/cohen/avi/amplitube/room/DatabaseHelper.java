/*
 * Shared entry point to the Room database. getInstance builds one AppDatabase on its first call,
 * and most other methods forward to that database's VideoDao. The helper and the database sit in
 * static fields, so every caller shares them until resetDatabase closes the database, deletes its
 * file and clears the instance; the next getInstance then builds a fresh one. Cache age is kept in
 * default SharedPreferences under lastCleanupTimestamp. clearCache and cleanupIfStale delete all
 * videos and record the time, but cleanupIfStale skips deletion when less than an hour has passed.
 */
package com.software.cohen.avi.amplitube.room;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.room.Room;

import com.software.cohen.avi.amplitube.AudioItem;
import com.software.cohen.avi.amplitube.SongHolder;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Database helper class that provides access to database
 */
public class DatabaseHelper {
    /**
     * Set together with database in getInstance. resetDatabase clears only this field, and the
     * next getInstance then replaces database as well.
     */
    private static DatabaseHelper instance = null;
    private static AppDatabase database = null;

    private DatabaseHelper() {
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // Because the method is synchronized, concurrent first calls build only one database.
        // fallbackToDestructiveMigration lets Room drop and recreate the tables, losing their
        // rows, when a stored schema version has no migration path, instead of failing.
        if (instance == null) {

            // Create new instance
            instance = new DatabaseHelper();

            // Create database instance
            database = Room.databaseBuilder(context, AppDatabase.class, "database-amplitube").fallbackToDestructiveMigration().build();
        }
        return instance;
    }

    /**
     * Deletes the database file with its journal, write-ahead log and shared-memory files.
     */
    public void deleteDatabaseFile(Context context, String databaseName) {

        File dbDir = new File(context.getApplicationInfo().dataDir + "/databases");
        File dbFile = new File(dbDir, databaseName);
        // SQLiteDatabase.deleteDatabase removes the main file together with its -journal, -shm and
        // -wal files and returns true only if deletion succeeded. The result is printed, not
        // returned to the caller.
        if (SQLiteDatabase.deleteDatabase(dbFile)) {
            System.out.println("Database deleted");
        } else {
            System.out.println("Failed to delete database");
        }
        // The exists() check keeps a missing journal from being reported as a failed deletion.
        File journalFile = new File(dbDir, databaseName + "-journal");
        if (journalFile.exists()) {
            if (journalFile.delete()) {
                System.out.println("Database journal deleted");
            } else {
                System.out.println("Failed to delete database journal");
            }
        }

    }

    public List<String> getAllQueries() {
        return database.getVideoDao().getAllQueries();
    }

    public void insertVideo(SongHolder video) {
        database.getVideoDao().insertVideo(video);
    }

    public   void updatePlaylistIdAndQuery(String playlistId, String newPlaylistId, String newQuery) {
        database.getVideoDao().updatePlaylistIdAndQuery(playlistId, newPlaylistId, newQuery);
    }

    public List<AudioItem> getRecentVideos() {
        // Uses a limit of 100; getTopVideos calls the same DAO method with 5000.
        return database.getVideoDao().getItems(100);
    }

    public List<SongHolder> getVideos(String query) {
        return database.getVideoDao().getVideos(query);
    }

    public   List<AudioItem> getRecentlyFetched(String query, String currentPageToken) {
        // Cutoff is 15 * 60 * 1000 = 900,000 ms before now.
        return database.getVideoDao().getRecentlyFetched(query, currentPageToken, new Date().getTime() - (15 * 60 * 1000));
    }

    public   List<SongHolder> getVideosByIds(List<String> ids) {
        return database.getVideoDao().getVideosByIds(ids);
    }

    public   void clearCache(Context context) {
        // The time is read before the deletion and saved after it, so a cleanupIfStale within the
        // next hour finds it recent and deletes nothing.
        long timestamp = Calendar.getInstance().getTimeInMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        deleteAllVideos();
        saveCleanupTimestamp(prefs, timestamp);
    }

    public void updateVideo(SongHolder video) {
        database.getVideoDao().updateVideo(video);

    }

    public void deleteVideosByQuery(String query) {
        database.getVideoDao().deleteVideosByQuery(query);
    }

    public   void deleteVideosByQueryAndPageToken(String query, String token) {
        database.getVideoDao().deleteVideosByQueryAndPageToken(query, token);
    }

    public   void insertVideoItems(List<AudioItem> videoItems) {
        database.getVideoDao().insertVideoItems(videoItems);
    }

    public   List<AudioItem> getTopVideos() {
        return database.getVideoDao().getItems(5000);
    }

    public List<SongHolder> getVideosByPlaylist(String playlistId) {
        return database.getVideoDao().getVideosByPlaylist(playlistId);
    }


    public   void cleanupIfStale(Context context) {
        long timestamp = Calendar.getInstance().getTimeInMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored value the default is now, so the first call ever deletes nothing and only
        // records the time.
        long value = prefs.getLong("lastCleanupTimestamp", timestamp);
        if (timestamp != value) {
            // Example: stored 1,000,000 ms, now 2,800,000 ms; the elapsed 1,800,000 is below
            // INTERVAL_HOUR (3,600,000), so the method returns without deleting or saving, and the
            // hour keeps counting from the last cleanup. A stored time later than now gives a
            // negative difference and also returns.
            if (timestamp - value < AlarmManager.INTERVAL_HOUR) {
                return;
            }
            // At least an hour has passed, so every video row is removed and the new time is saved
            // below.
            deleteAllVideos();
        }

        saveCleanupTimestamp(prefs, timestamp);
    }

    /**
     * commit writes to storage on the calling thread before it returns, which is one reason
     * DatabaseTask runs clearCache and cleanupIfStale in the background.
     */
    public void saveCleanupTimestamp(SharedPreferences prefs, long timestamp) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("lastCleanupTimestamp");
        edit.putLong("lastCleanupTimestamp", timestamp);
        edit.commit();
    }


    public void updateVideoQuery(String playlistName, String newPlaylistName) {
        database.getVideoDao().updateVideoQuery(playlistName, newPlaylistName);
    }

    public   void updateVideos(List<SongHolder> videos) {
        database.getVideoDao().updateVideos(videos);
    }

    public List<String> getIdsByPlaylist(String playlistId) {
        return database.getVideoDao().getIdsByPlaylist(playlistId);
    }

    public   void deleteAllVideos() {
        database.getVideoDao().deleteAllVideos();
    }

    public   void resetDatabase(Context context) {
        // Must use the same name getInstance opened the database with. The next getInstance
        // builds a new database on the new file.
        database.close();
        deleteDatabaseFile(context, "database-amplitube");
        // Only the helper reference is cleared; the next getInstance sees null and builds a new
        // database in the static field.
        instance = null;
    }

    public void deleteVideosByQueryAndId(String query, String videoId) {
        database.getVideoDao().deleteVideosByQueryAndId(query, videoId);
    }

    public   SongHolder getVideoByPlaylist(String playlistId) {
        return database.getVideoDao().getVideoByPlaylist(playlistId);
    }

    public List<String> getAllPlaylistIds() {
        return database.getVideoDao().getAllPlaylistIds();
    }

    public void deletePlaylistEntry(String playlistId, String videoId) {
        database.getVideoDao().deletePlaylistEntry(playlistId, videoId);
    }

    public void deletePlaylist(String playlistId) {
        database.getVideoDao().deletePlaylist(playlistId);
    }
}
