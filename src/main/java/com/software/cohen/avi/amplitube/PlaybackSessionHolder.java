/*
 * Process-wide singleton holding one MediaSessionCompat and the playback state that goes with it:
 * title, activity type, index, pin flag, paging tokens, shuffle queries, and the queue and recent
 * item lists. The session is created lazily by getSession and dropped by release or
 * releaseIfInactive. reset clears the state fields without touching the session.
 */
package com.software.cohen.avi.amplitube;

import android.app.Activity;
import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;

public class PlaybackSessionHolder {
    private MediaSessionCompat mediaSession;
    /**
     * Boxed so it can be null; releaseIfInactive treats null the same as false.
     */
    private Boolean active;
    private String title;
    private Integer activityType;
    private Integer secondaryIndex;
    private Boolean pinned;
    private String nextPageToken;

    private List<String> shuffleNextPageTokens;
    private List<String> shuffleQueries;

    private List<AudioItem> queueItems;
    private List<AudioItem> recentItems;

    private boolean ready;

    private static PlaybackSessionHolder instance;

    private PlaybackSessionHolder() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; the other
     * methods are not synchronized.
     */
    public static synchronized PlaybackSessionHolder getInstance() {
        if (null == instance) {
            instance = new PlaybackSessionHolder();
        }

        return instance;
    }

    /**
     * Only the first call after creation or release uses its context and activity; later calls
     * return the existing session and ignore their arguments.
     */
    public MediaSessionCompat getSession(Context context, Activity activity) {
        if (null == mediaSession) {
            mediaSession = AmpliTubeUtils.createMediaSession(context, activity);
        }
        return mediaSession;
    }
    
    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setActivityType(Integer activityType) {
        this.activityType = activityType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShuffleNextPageTokens(List<String> shuffleNextPageTokens) {
        this.shuffleNextPageTokens = shuffleNextPageTokens;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Unlike getSession this never creates a session, so it returns null before the first
     * getSession and after release.
     */
    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public void setPinned(Boolean pinned) {
        this.pinned = pinned;
    }

    public void setSecondaryIndex(Integer secondaryIndex) {
        this.secondaryIndex = secondaryIndex;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setShuffleQueries(List<String> shuffleQueries) {
        this.shuffleQueries = shuffleQueries;
    }

    /**
     * Clearing the field after releasing lets the next getSession build a fresh session.
     */
    public void release() {
        if (null != mediaSession) {
            AmpliTubeUtils.releaseSession(mediaSession);
            mediaSession = null;
        }
    }

    public void setQueueItems(List<AudioItem> queueItems) {
        this.queueItems = queueItems;
    }
    
    public void releaseIfInactive() {
        // Only an explicit TRUE keeps the session; false or null releases it.
        if (!Boolean.TRUE.equals(active)) {
            release();
        }
    }

    public void setRecentItems(List<AudioItem> recentItems) {
        this.recentItems = recentItems;
    }

    public Boolean getActive() {
        return active;
    }

    public String getTitle() {
        return title;
    }

    public Integer getActivityType() {
        return activityType;
    }

    public Integer getSecondaryIndex() {
        return secondaryIndex;
    }

    public Boolean getPinned() {
        return pinned;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<String> getShuffleNextPageTokens() {
        return shuffleNextPageTokens;
    }

    public List<String> getShuffleQueries() {
        return shuffleQueries;
    }

    public List<AudioItem> getQueueItems() {
        return queueItems;
    }

    public List<AudioItem> getRecentItems() {
        return recentItems;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * active becomes false rather than null, and mediaSession and recentItems are left as they
     * are, so recent items survive a reset.
     */
    public void reset() {
        active = false;
        title = null;
        activityType = null;
        secondaryIndex = null;
        pinned = null;
        nextPageToken = null;
        shuffleNextPageTokens = null;
        shuffleQueries = null;
        queueItems = null;
        ready = false;
    }
}
