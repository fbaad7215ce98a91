/*
 * Loads the track list for a query off the main thread and reports it through the listener. The
 * query string picks the source: text containing "###!!###" names a stored playlist, text
 * containing "!!!##!!!" names one stored song, and anything else is a search that first tries
 * database rows cached under query plus pageKey, then calls the search API and caches what it
 * returns. getTracks, getPage and getQuery give the outcome once the task is done. errorMessage
 * becomes a toast and is also passed to the listener's onError as the result, null on success.
 */
package com.software.cohen.avi.amplitube;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.software.cohen.avi.amplitube.api.SearchServiceFactory;
import com.software.cohen.avi.amplitube.api.SearchService;
import com.software.cohen.avi.amplitube.api.model.SearchResponse;
import com.software.cohen.avi.amplitube.api.model.TrackInfo;
import com.software.cohen.avi.amplitube.room.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchTask extends AsyncTask {
    public ErrorCallback listener = null;
    private Activity activity;
    /**
     * Null or TRUE lets fresh API results be cached; only FALSE turns that off.
     */
    private Boolean cacheEnabled;
    private SearchService apiService;
    private List<AudioItem> tracks;
    private String errorMessage;
    private String query;
    /**
     * The page sent to the API; after a non-empty fetch it holds the next page to ask for.
     */
    private String page;
    private String pageKey;

    /**
     * A null or empty page means the first page. pageKey is then "DEFAULT"; otherwise it reuses
     * the page string, so cached rows are looked up by query plus pageKey.
     */
    public SearchTask(Activity activity, String query, String page) {
        if (activity != null)
            this.activity = activity;

        this.query = query;
        this.page = page;
        if (this.page == null || this.page.isEmpty())
            pageKey = "DEFAULT";
        else
            pageKey = this.page;
    }

    public SearchTask(Activity activity, String query, String page, Boolean cacheEnabled) {
        this(activity, query, page);
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Replaces tracks rather than appending to it, and skips null entries. Each item stores the
     * query, page and pageKey so cached rows can be matched later.
     */
    private void addTracks(List<TrackInfo> response) {
        tracks = new ArrayList<>();
        for (TrackInfo track : response) {
            if (track != null) {
                AudioItem audioItem = new AudioItem();
                // The track URL serves as both id and channel name.
                audioItem.setId(track.getUrl());
                audioItem.setChannelName(track.getUrl());
                audioItem.setFilePath(query);
                // Artist "A" and title "B" give "A - B".
                audioItem.setSourceUrl(track.getArtist() + " - " + track.getTitle());
                audioItem.setArtistName(track.getArtist());
                audioItem.setTitle(track.getTitle());

                audioItem.setUpdatedTime(new Date().getTime());
                if (track.getAlbum() != null) {
                    audioItem.setAlbumName(track.getAlbum().getTitle());
                    audioItem.setFormat("From the album: " + track.getAlbum().getTitle() + ".");
                    if (track.getAlbum().getThumb() != null)
                        audioItem.setThumbnailUrl(track.getAlbum().getThumb().getPhotoUrl());
                } else {
                    audioItem.setAlbumName("AmpliTube");
                    audioItem.setFormat("From the album: AmpliTube.");
                }

                // The long multiplier makes the product a long, so large values don't overflow
                // int; 5 becomes 5000.
                if (track.getDate() != null)
                    audioItem.setPublishTime(track.getDate() * 1000L);

                if (track.getDuration() != null) {
                    audioItem.setDurationText(AmpliTubeUtils.formatDuration(track.getDuration()));
                    audioItem.setPlayedTime(track.getDuration());
                }

                audioItem.setPlaylistName(query);
                // Holds page after loadPage has advanced it, so cached rows remember the next page
                // to fetch.
                audioItem.setDescription(page);
                audioItem.setExtra(pageKey);
                tracks.add(audioItem);
            }
        }
    }

    /**
     * Fetches the next page of tracks for the query from the API.
     */
    public void loadPage() {
        // pageStart records whether this is the first page, so only an empty first page counts as
        // "No results found."; an empty later page leaves tracks as it was.
        int pageStart = 1;
        if (page == null || page.isEmpty()) {
            pageStart = 0;
            page = "0";
        }

        apiService = SearchServiceFactory.createService(0);
        try {
            retrofit2.Response<SearchResponse> response = apiService.search(
                    query, 0, page, SearchServiceFactory.createCallbackName()).execute();
            if (response != null) {
                SearchResponse searchResponse = response.body();
                if (searchResponse != null) {
                    List<TrackInfo> results = searchResponse.getResponse();
                    if (results != null && !results.isEmpty()) {
                        // Integer.parseInt needs page to be digits; a NumberFormatException is not
                        // caught here. After a non-empty result page "3" becomes "4" for the next
                        // call.
                        if (!query.contains("!!!##!!!"))
                            page = String.valueOf(Integer.parseInt(page) + 1);

                        addTracks(results);
                    } else if (pageStart == 0)
                        errorMessage = "No results found.";
                }
            }

        } catch (IOException ex) {
            // A network failure leaves tracks as it was and shows a long toast.
            errorMessage = "Oops! Something went wrong.";
            System.err.println("There was an IO error: " +
                    ex.getCause() + " : " + ex.getMessage());
        }
    }

    public String getQuery() {
        return query;
    }

    public List<AudioItem> getTracks() {
        return tracks;
    }

    public String getPage() {
        return page;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        errorMessage = null;

        if (query.contains("###!!###")) {
            List<SongHolder> songs;
            if (query.equals("Shared with me###!!###")) {
                songs = DatabaseHelper.getInstance(activity).getVideos(query);
            } else {
                songs = DatabaseHelper.getInstance(activity).getVideosByPlaylist(query);
            }
            if (songs != null && !songs.isEmpty()) {
                tracks = new ArrayList<>(songs.size());
                for (SongHolder song : songs) {
                    if (song != null)
                        tracks.add(song.getSong());
                }
            } else {
                errorMessage = "No results found.";
            }
        } else if (!query.contains("!!!##!!!")) {
            // Cached rows win over the network. On a miss with a null page, "0" is requested, page
            // advances to "1" and rows are stored with description "1" and extra "DEFAULT"; a
            // later search with a null page finds them by "DEFAULT" and restores page "1" from the
            // first row.
            tracks = DatabaseHelper.getInstance(activity).getRecentlyFetched(query, pageKey);
            if (tracks == null || tracks.isEmpty()) {
                loadPage();

                // Only freshly fetched, non-empty results are inserted.
                if (!Boolean.FALSE.equals(cacheEnabled) && tracks != null && !tracks.isEmpty()) {
                    DatabaseHelper.getInstance(activity).insertVideoItems(tracks);
                }
            } else {
                page = tracks.get(0).getDescription();
            }
        } else {
            SongHolder song = DatabaseHelper.getInstance(activity).getVideoByPlaylist(query);
            if (song != null) {
                tracks = new ArrayList<>(1);
                tracks.add(song.getSong());
            } else {
                errorMessage = "No results found.";
            }
        }
        // Returned so onPostExecute receives it as result.
        return errorMessage;
    }

    @Override
    protected void onPostExecute(Object result) {
        // show a message if an error occur
        if (activity != null && (errorMessage != null && !errorMessage.isEmpty())) {
            AmpliTubeUtils.makeToast(
                    activity, errorMessage, "No results found.".equals(errorMessage) ?
                            Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();

            errorMessage = null;
        }

        // A finishing activity still gets the toast but not the callback.
        if (activity != null && activity.isFinishing()) return;

        listener.onError(result);
    }

    @Override
    protected void onPreExecute() {
        if (activity != null) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showProgress();
            } else if (activity instanceof AudioThumbnailsActivity) {
                ((AudioThumbnailsActivity) activity).showProgress();
            } else if (activity instanceof EditArtistsActivity) {
                ((EditArtistsActivity) activity).showProgress();
            }
        }
    }
}
