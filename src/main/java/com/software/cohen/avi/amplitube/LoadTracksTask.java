/*
 * Loads recent tracks from the database on a background thread and signals completion on the UI
 * thread. The callback receives the null returned by doInBackground, so the results must be read
 * through getTracks.
 */
package com.software.cohen.avi.amplitube;

import android.app.Activity;
import android.os.AsyncTask;

import com.software.cohen.avi.amplitube.room.DatabaseHelper;

import java.util.List;

public class LoadTracksTask extends AsyncTask {
    private Activity activity;
    public TracksLoadedCallback callback = null;
    private List<AudioItem> tracks;

    public LoadTracksTask(Activity activity) {
        if(activity != null)
            this.activity = activity;
    }

    public List<AudioItem> getTracks() {
        return tracks;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        tracks = DatabaseHelper.getInstance(activity).getRecentVideos();
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // The callback is skipped while the activity is finishing.
        if (activity != null && activity.isFinishing()) return;

        callback.onTracksLoaded(o);
    }

}
