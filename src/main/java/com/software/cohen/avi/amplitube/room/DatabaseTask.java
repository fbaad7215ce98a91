/*
 * Runs one database operation, chosen by an integer action code, on an AsyncTask worker thread and
 * reports some results back on the main thread. The constructor decides which inputs are set: args
 * for codes 1, 5, 0, -1 and 14, video for 8, ids for 9, and videos for 15, while codes 2, 3, 4, 6
 * and 7 need only the activity. doInBackground stores any result in a field. onPostExecute passes
 * it to the callback only for codes 4, 6, 9 and 15; other codes, including unknown ones, report
 * nothing.
 */
package com.software.cohen.avi.amplitube.room;

import android.app.Activity;
import android.os.AsyncTask;

import com.software.cohen.avi.amplitube.AudioItem;
import com.software.cohen.avi.amplitube.SongHolder;

import java.util.ArrayList;
import java.util.List;

public class DatabaseTask extends AsyncTask {
    /**
     * Stays null under the constructors that take no callback, and onPostExecute then does
     * nothing.
     */
    private ResultCallback callback;

    private Activity activity;
    /**
     * Chooses the branch in both doInBackground and onPostExecute; a value that matches no case
     * does no work.
     */
    private int action;
    private List<SongHolder> videos;
    /**
     * items and queries are filled in doInBackground and read in onPostExecute, which AsyncTask
     * runs afterwards on the main thread.
     */
    private List<AudioItem> items;
    private SongHolder video;
    private String[] args;
    private List<String> ids;
    private List<String> queries;

    public DatabaseTask(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    public DatabaseTask(Activity activity, int action, ResultCallback callback) {
        this.activity = activity;
        this.action = action;
        this.callback = callback;
    }

    public DatabaseTask(Activity activity, int action, List<String> ids, ResultCallback callback) {
        this.activity = activity;
        this.action = action;
        this.ids = ids;
        this.callback = callback;
    }

    public DatabaseTask(Activity activity, List<SongHolder> videos, int action, ResultCallback callback) {
        this.activity = activity;
        this.action = action;
        this.videos = videos;
        this.callback = callback;
    }

    public DatabaseTask(Activity activity, SongHolder video, int action) {
        this.activity = activity;
        this.action = action;
        this.video = video;
    }

    public DatabaseTask(Activity activity, String[] args, int action) {
        this.activity = activity;
        this.action = action;
        this.args = args;
    }

    /**
     * Every input comes from fields set by the chosen constructor, and each case calls getInstance
     * again, so it uses whichever database is current.
     */
    @Override
    protected Object doInBackground(Object[] objects) {

        // Runs the database operation selected by the action code
        switch (action) {
            case 1:
                // args[0] is passed as the query.
                DatabaseHelper.getInstance(activity).deleteVideosByQuery(args[0]);
                break;
            // Besides deleting all videos, this stamps lastCleanupTimestamp with the current time.
            case 3:
                DatabaseHelper.getInstance(activity).clearCache(activity);
                break;
            case 4:
                queries = DatabaseHelper.getInstance(activity).getAllQueries();
                break;
            case 5:
                // args[0] is the query and args[1] the page token, so args needs at least two
                // entries.
                DatabaseHelper.getInstance(activity).deleteVideosByQueryAndPageToken(args[0], args[1]);
                break;
            case 6:
                items = DatabaseHelper.getInstance(activity).getTopVideos();
                break;
            case 7:
                // Closes the database, deletes its file and clears the helper instance; the next
                // getInstance call from any task opens a new one.
                DatabaseHelper.getInstance(activity).resetDatabase(activity);
                break;
            case 8:
                DatabaseHelper.getInstance(activity).updateVideo(video);
                break;
            // Null entries are skipped. When the lookup returns null or empty, items stays
            // null and onSearchResults receives null.
            case 9: {
                // This local videos hides the field, so the field keeps its constructor value
                // (null here) and code 9 never reads it in onPostExecute.
                List<SongHolder> videos = DatabaseHelper.getInstance(activity).getVideosByIds(ids);
                if (videos != null && !videos.isEmpty()) {
                    // Sized for every entry; skipped nulls only leave the list shorter.
                    items = new ArrayList<>(videos.size());
                    for (SongHolder video : videos) {
                        if (video != null) {
                            items.add(video.getSong());
                        }
                    }
                }
                break;
            }
            case 0:
                // args[0] and args[1] fill updateVideoQuery's playlistName and newPlaylistName, in
                // that order.
                DatabaseHelper.getInstance(activity).updateVideoQuery(args[0], args[1]);
                break;
            case -1:
                DatabaseHelper.getInstance(activity).deleteVideosByQueryAndId(args[0], args[1]);
                break;
            case 2:
                // Deletes all videos only when the recorded cleanup is at least an hour old.
                DatabaseHelper.getInstance(activity).cleanupIfStale(activity);
                break;
            case 14:
                // Needs three args: the current playlist id, the new playlist id and the new
                // query.
                DatabaseHelper.getInstance(activity).updatePlaylistIdAndQuery(args[0], args[1], args[2]);
                break;
            case 15:
                DatabaseHelper.getInstance(activity).updateVideos(videos);
                break;
        }
        return  null;
    }

    /**
     * Runs on the main thread once doInBackground has returned.
     */
    @Override
    protected void onPostExecute(Object o) {
        if (callback != null) {
            switch (action) {
                case 4:
                    callback.onIdsLoaded(queries);
                    break;
                case 6:
                    callback.onItemsLoaded(items);
                    break;
                case 9:
                    callback.onSearchResults(items);
                    break;
                case 15:
                    // success is always true, and the list passed back is the same one given to
                    // the constructor.
                    callback.onSaved(true, videos);
                    break;
            }
        }
    }
}
