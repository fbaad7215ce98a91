/*
 * Loads AudioItem lists for a query, reading the local database first and falling back to a paged
 * remote search. loadSongs picks the source from markers in the query: "###!!###" returns every
 * stored song of that playlist, "!!!##!!!" one stored song, and any other query a cached result
 * keyed by query and opt, or a remote fetch that is then cached. fetchPage advances the page after
 * each non-empty result, and storeSongs writes the advanced page into every song's description, so
 * a later cache hit can restore it. call() makes the loader usable as an executor task.
 */
package com.software.cohen.avi.amplitube;

import android.app.Activity;

import com.software.cohen.avi.amplitube.api.SearchService;
import com.software.cohen.avi.amplitube.api.SearchServiceFactory;
import com.software.cohen.avi.amplitube.api.model.SearchResponse;
import com.software.cohen.avi.amplitube.api.model.TrackInfo;
import com.software.cohen.avi.amplitube.room.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class SongLoader implements Callable {

    private SearchService apiService;

    private Activity activity;
    private List<AudioItem> songs;

    private String query;
    private long delay;

    private String page;

    /**
     * Cache key alongside the query: the requested page, or "DEFAULT" when none was given.
     */
    private String opt;

    public SongLoader(Activity a, String q, long delay, String n) {
        activity = a;
        query = q;
        this.delay = delay;
        page = n;

        // A null or empty page both fall to "DEFAULT", so the first page of a query is always
        // cached under the same key.
        if ((null != page) && !page.isEmpty()) {
            // get the specific page from an existing local playlist
            opt = page;
        } else {
            opt = "DEFAULT";
        }

    }

    /**
     * Rebuilds the list from scratch on each call and skips null hits; both id and channel name
     * are set to the hit's URL, and both file path and playlist name to the query.
     */
    private void storeSongs(List<TrackInfo> results) {
        songs = new ArrayList<AudioItem>();
        for (TrackInfo arHit : results) {
            if (null != arHit) {
                AudioItem song = new AudioItem();

                song.setId(arHit.getUrl());
                song.setChannelName(arHit.getUrl());
                song.setFilePath(query);
                song.setSourceUrl(arHit.getArtist() + " - " + arHit.getTitle());
                song.setArtistName(arHit.getArtist());
                song.setTitle(arHit.getTitle());
                song.setUpdatedTime(new Date().getTime());

                // Hits without an album get "AmpliTube" as the album name and no thumbnail URL.
                if (null != arHit.getAlbum()) {
                    song.setAlbumName(arHit.getAlbum().getTitle());
                    song.setFormat("From the album: " + arHit.getAlbum().getTitle() + ".");

                    if (null != arHit.getAlbum().getThumb()) {
                        song.setThumbnailUrl(arHit.getAlbum().getThumb().getPhotoUrl());
                    }
                } else {
                    song.setAlbumName("AmpliTube");
                    song.setFormat("From the album: AmpliTube.");
                }
                if (null != arHit.getDate()) {
                    // The hit date is in seconds and is converted to milliseconds; for example
                    // 1500000000 becomes 1500000000000.
                    song.setPublishTime(arHit.getDate() * 1000l);
                }
                if (null != arHit.getDuration()) {
                    song.setDurationText(AmpliTubeUtils.formatDuration(arHit.getDuration()));
                    song.setPlayedTime(arHit.getDuration());
                }

                song.setPlaylistName(query);

                // page has already been advanced by fetchPage, so each song carries the next page
                // token rather than the one it came from.
                song.setDescription(page);

                song.setExtra(opt);

                songs.add(song);
            }
        }
    }

    /**
     * Returns null when nothing is found on any path and no earlier call filled the list; a failed
     * fetch also leaves the list as it was.
     */
    public List<AudioItem> loadSongs() {
        if (query.contains("###!!###")) {
            List<SongHolder> oldSongHolders =
                    DatabaseHelper.getInstance(activity).getVideosByPlaylist(query);
            if (null != oldSongHolders && !oldSongHolders.isEmpty()) {
                songs = new ArrayList<AudioItem>(oldSongHolders.size());
                for (SongHolder oldSongHolder : oldSongHolders) {
                    if (null != oldSongHolder) {
                        songs.add(oldSongHolder.getSong());
                    }
                }
            }
        } else if (query.contains("!!!##!!!")) {
            SongHolder oldSongHolder =
                    DatabaseHelper.getInstance(activity).getVideoByPlaylist(query);
            if (null != oldSongHolder) {
                songs = new ArrayList<>(1);
                songs.add(oldSongHolder.getSong());
            }
        } else {
            songs = DatabaseHelper.getInstance(activity).getRecentlyFetched(query, opt);
            if (null != songs && !songs.isEmpty()) {
                // On a cache hit the next page token comes back from the first cached song; after
                // a first fetch from page "0" that is "1".
                page = songs.get(0).getDescription();
            } else {
                refreshPage();
                // Only non-empty remote results are written to the cache database.
                if (null != songs && !songs.isEmpty()) {
                    // store in cache DB
                    DatabaseHelper.getInstance(activity).insertVideoItems(songs);
                }
            }
        }
        return songs;
    }

    public void refreshPage() {
        fetchPage();
    }

    public void fetchPage() {
        // A missing page starts the search at "0".
        if (null == page || page.isEmpty()) {
            page = "0";
        }

        apiService = SearchServiceFactory.createService(0);
        try {
            retrofit2.Response<SearchResponse> response =
                    apiService.search(query, 0, page,
                            SearchServiceFactory.createCallbackName()).execute();

            if (null != response) {
                SearchResponse searchResponse = response.body();
                if (null != searchResponse) {
                    List<TrackInfo> results = searchResponse.getResponse();
                    if (null != results && !results.isEmpty()) {
                        // The page is only advanced for queries without the "!!!##!!!" marker and
                        // only when results came back; for example "0" becomes "1".
                        if (!query.contains("!!!##!!!")) {
                            // up the page number
                            page = String.valueOf(Integer.parseInt(page) + 1);
                        }

                        // parse it
                        storeSongs(results);
                    }
                }
            }
        } catch (IOException e) {
            // IO errors are only logged; songs and page stay unchanged, so loadSongs returns what
            // it held before.
            System.err.println(
                    "There was an IO error: " + e.getCause() + " : " + e.getMessage());
        }
    }

    /**
     * Lets an executor run the loader; it returns the same value as loadSongs.
     */
    @Override
    public Object call() {
        return loadSongs();
    }
}
