/*
 * Runs one playlist storage job off the main thread and reports on it: deleting a whole playlist
 * with its files, deleting one track, saving a track as a local file into a playlist, or fetching
 * every playlist id. doInBackground picks the job from the fields the chosen constructor set,
 * testing action == -1, then removeFile, then !fetchAll, and otherwise fetching. onPreExecute
 * shows the host's progress indicator, the job leaves any outcome text in resultMessage, and
 * onPostExecute turns that text into a toast, sets success and hands the result to listener.
 */
package com.software.cohen.avi.amplitube;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.software.cohen.avi.amplitube.fragments.MediaCache;
import com.software.cohen.avi.amplitube.room.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileTask extends AsyncTask
{
	/**
	 * Set only by the activity-only constructor; when no earlier branch applies, it makes
	 * doInBackground fetch the playlist ids.
	 */
	private boolean fetchAll = false;
	/**
	 * Only -1 has meaning in doInBackground, where it selects deleting the playlist and its files.
	 */
	private int action = 0;
	/**
	 * onPostExecute calls this without a null check, so it has to be assigned before the task
	 * completes.
	 */
	public DataCallback listener = null;
	private String playlistId, resultMessage;
	private List<String> playlistIds;
	private boolean success = true;
	/**
	 * playlistTrack is only exposed through isPlaylistTrack and does not steer doInBackground;
	 * removeFile true selects deleteTrack.
	 */
	private boolean playlistTrack, removeFile = false;
	private Activity activity;
	private AudioItem track;
	public FileTask(Activity activity, int action, String playlistId)
	{
		if (activity != null)
			this.activity = activity;
		this.action = action;
		this.playlistId = playlistId;
	}
	public FileTask(Activity activity)
	{
		if (activity != null)
			this.activity = activity;
		this.fetchAll = true;
		playlistIds = new ArrayList<>();
	}
	public FileTask(Activity activity, String playlistId, AudioItem track, boolean removeFile)
	{
		if (activity != null)
			this.activity = activity;
		this.playlistId = playlistId;
		this.track = track;
		this.removeFile = removeFile;
	}
	public FileTask(Activity activity, boolean playlistTrack, String playlistId, AudioItem track)
	{
		if (activity != null)
			this.activity = activity;
		this.playlistTrack = playlistTrack;
		this.playlistId = playlistId;
		this.track = track;
	}
	private void loadPlaylistIds(String playlistId)
	{
		try
		{
			playlistIds = DatabaseHelper.getInstance(activity).getAllPlaylistIds();
		}
		catch (Exception ex)
		{
			resultMessage = ex.getMessage();
		}
	}
	private void deleteTrack()
	{
		try
		{
			DatabaseHelper.getInstance(activity).deletePlaylistEntry(playlistId, track.getId());
			// The track id doubles as the file path, so the database entry is dropped first and
			// then the file at that path.
			AmpliTubeUtils.deleteQuietly(new File(track.getId()));
		}
		catch (Exception ex)
		{
			resultMessage = ex.getMessage();
		}
	}
	private void deletePlaylistFiles()
	{
		try
		{
			// Paths are collected before deletePlaylist runs, so the file list reflects the
			// playlist as it stood before removal; null paths are skipped.
			List<String> trackPaths = DatabaseHelper.getInstance(activity).getIdsByPlaylist(playlistId);
			DatabaseHelper.getInstance(activity).deletePlaylist(playlistId);
			if (trackPaths != null && !trackPaths.isEmpty())
			{
				for (String path : trackPaths)
				{
					if (path != null)
					{
						File file = new File(path);
						AmpliTubeUtils.deleteQuietly(file);
					}
				}
			}
		}
		catch (Exception ex)
		{
			resultMessage = ex.getMessage();
		}
	}
	private void saveRecording()
	{
		try
		{
			// The file name is the current epoch milliseconds followed by .mp3.
			String path, name = new Date().getTime() + ".mp3";
			// Kind 0 tracks are downloaded from their id; any other kind is copied from the local
			// media it names.
			if (track.getKind() == 0)
				path = MediaCache.getInstance().downloadToFile(activity, track.getId(), name);
			else
				path = MediaCache.getInstance().copyToMedia(activity, track.getId(), name);
			// A null path stores nothing and leaves resultMessage null, so no toast appears and
			// success stays true.
			if (path != null)
			{
				SongHolder holder = new SongHolder();
				holder.setPlaylistId(playlistId);
				// The AudioItem is changed in place, so anyone holding it sees the new local path
				// and kind 1.
				track.setId(path);
				track.setChannelName(path);
				track.setKind(1);
				track.setDownloadTime(new Date().getTime());
				holder.setSong(track);
				DatabaseHelper.getInstance(activity).insertVideo(holder);
				// onPostExecute matches this exact text to tell success from failure; changing one
				// side alone turns successes into error toasts.
				resultMessage = "Successfully saved.";
			}
		}
		catch (Exception ex)
		{
			resultMessage = ex.getMessage();
		}
	}
	public String getPlaylistId()
	{
		return playlistId;
	}
	public boolean isPlaylistTrack()
	{
		return playlistTrack;
	}
	public boolean isFetchAll()
	{
		return fetchAll;
	}
	public boolean isRemoveFile()
	{
		return removeFile;
	}
	@Override protected Object doInBackground(Object[] objects)
	{
		resultMessage = null;
		if (action == -1)
		{
			deletePlaylistFiles();
		}
		/**
		 * Remove a track file from its playlist
		 */
		else if (removeFile)
		{
			deleteTrack();
		}
		/**
		 * Save the track to a file and store it in the playlist
		 */
		else if (!fetchAll)
		{
			saveRecording();
		}
		/**
		 * Fetch all the stored playlists
		 */
		else
		{
			loadPlaylistIds(null);
		}
		return resultMessage;
	}
	public int getAction()
	{
		return action;
	}
	public List<String> getPlaylistIds()
	{
		return playlistIds;
	}
	public boolean isSuccess()
	{
		return success;
	}
	public AudioItem getTrack()
	{
		return track;
	}
	@Override protected void onPostExecute(Object result)
	{
		if (activity != null)
		{
			if (resultMessage != null && !resultMessage.isEmpty())
			{
				Toast toast;
				if ("Successfully saved.".equals(resultMessage))
				{
					toast = AmpliTubeUtils.makeToast(activity, resultMessage, Toast.LENGTH_SHORT);
				}
				else
				{
					// Any other non-empty message counts as an error and is shown in a long toast.
					success = false;
					toast = AmpliTubeUtils.makeToast(activity, "Oops! Something went wrong. (" + resultMessage + ")", Toast.LENGTH_LONG);
				}
				toast.show();
				resultMessage = null;
			}
			// A closing activity suppresses the listener call; with no activity at all the
			// listener is still called.
			if (activity.isFinishing()) return;
		}
		/**
		 * Report data to the ui
		 */
		listener.onData(result);
	}
	@Override protected void onPreExecute()
	{
		if (activity != null)
		{
			// Each supported host type is cast to reach its own showProgress; other activities get
			// no indicator.
			if (activity instanceof MainActivity)
				((MainActivity)activity).showProgress();
			else if (activity instanceof AudioThumbnailsActivity)
				((AudioThumbnailsActivity)activity).showProgress();
			else if (activity instanceof EditArtistsActivity)
				((EditArtistsActivity)activity).showProgress();
		}
	}
}
