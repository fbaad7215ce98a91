/*
 * DatabaseHelper wraps every method declared here. AppDatabase_Impl creates one VideoDao_Impl per
 * database on the first getVideoDao call and returns that same object on later calls.
 */
package com.software.cohen.avi.amplitube.room;

import com.software.cohen.avi.amplitube.AudioItem;
import com.software.cohen.avi.amplitube.SongHolder;

import java.util.List;

// Data access methods for the videos and playlists tables
public interface VideoDao {

    void insertVideo(SongHolder video);

    void insertVideoItems(List<AudioItem> videoItems);

    List<SongHolder> getVideos(String query);

    List<SongHolder> getVideosByPlaylist(String playlistId);

    /**
     * DatabaseHelper passes 100 for recent videos and 5000 for top videos.
     */
    List<AudioItem> getItems(int limit);

    SongHolder getVideoByPlaylist(String playlistId);

    /**
     * timestamp is in epoch milliseconds; DatabaseHelper passes the current time minus 900,000 ms.
     */
    List<AudioItem> getRecentlyFetched(String query, String currentPageToken, long timestamp);

    void updateVideoQuery(String playlistName, String newPlaylistName);

    void updateVideo(SongHolder video);

    List<SongHolder> getVideosByIds(List<String> ids);

    void deleteVideosByQueryAndPageToken(String query, String token);

    void deleteVideosByQueryAndId(String query, String videoId);

    void updateVideos(List<SongHolder> videos);

    List<String> getIdsByPlaylist(String playlistId);

    List<String> getAllQueries();

    List<String> getAllPlaylistIds();

    void deletePlaylistEntry(String playlistId, String videoId);

    void deletePlaylist(String playlistId);

    void updatePlaylistIdAndQuery(String playlistId, String newPlaylistId, String newQuery);

    void deleteAllVideos();

    void deleteVideosByQuery(String query);
}
