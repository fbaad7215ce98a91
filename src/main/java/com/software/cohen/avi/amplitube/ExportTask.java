/*
 * Builds a shareable .amp3 archive off the main thread: a zip holding, for each track, an .mp3
 * entry with its audio and a .txt entry from AmpliTubeUtils.serializeSong, both named by the same
 * millisecond stamp. The mode picks the source: 0 exports the track given to the constructor, 1
 * looks up one song for the share key, 2 exports the songs of the playlist named by the share key.
 * doInBackground leaves title, exportFile and errorMessage set; onPostExecute shows any error as a
 * toast, then hands title and file to the listener unless the activity is finishing. The listener
 * has to be set before the task runs.
 */
package com.software.cohen.avi.amplitube;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.software.cohen.avi.amplitube.fragments.MediaCache;
import com.software.cohen.avi.amplitube.room.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExportTask extends AsyncTask {
    public DownloadListener listener = null;
    private String errorMessage;

    /**
     * 0, 1 or 2 as handled in doInBackground; any other value only yields "Nothing to share.".
     */
    private int mode;
    private String shareKey;
    private String title;
    private File exportFile;
    private List<SongHolder> songs;
    private AudioItem track;
    private Activity activity;

    public ExportTask(Activity activity, AudioItem track, int mode) {
        if (activity != null)
            this.activity = activity;

        this.track = track;
        this.mode = mode;
    }

    public ExportTask(Activity activity, String shareKey, int mode) {
        if (activity != null)
            this.activity = activity;

        this.shareKey = shareKey;
        this.mode = mode;
    }

    /**
     * Clears the whole export folder first, so only the newest archive remains there. Audio comes
     * from the download path for kind 0 and the export path otherwise; if no bytes come back, no
     * archive is written and exportFile stays null.
     */
    private void exportTrack() {
        try {
            title = track.getSourceUrl();

            long currentTimeMillis = new Date().getTime();
            AmpliTubeUtils.deleteQuietly(new File(activity.getCacheDir(), "export"));
            AmpliTubeUtils.ensureDirectory(activity.getCacheDir() + "/export");

            // A stamp of 1000 gives 1000.mp3 and 1000.txt inside AmpliTube_1000.amp3.
            String audioFilename = currentTimeMillis + ".mp3";
            byte[] audio;
            if (track.getKind() == 0)
                audio = MediaCache.getInstance()
                        .downloadBytes(activity, track.getId(), audioFilename);
            else
                audio = MediaCache.getInstance()
                        .exportBytes(activity, track.getId(), audioFilename);

            if (audio != null) {
                exportFile = new File(activity.getCacheDir(), "export/AmpliTube_" + currentTimeMillis + ".amp3");
                ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(exportFile));

                zos.putNextEntry(new ZipEntry(audioFilename));
                zos.write(audio, 0, audio.length);
                zos.closeEntry();

                String textFilename = currentTimeMillis + ".txt";
                zos.putNextEntry(new ZipEntry(textFilename));
                // The playlist name written for a single track is the text before the separator,
                // "Shared with me".
                byte[] text = AmpliTubeUtils.serializeSong(
                        track, "Shared with me###!!###".split("###!!###")[0], audioFilename).getBytes();
                zos.write(text, 0, text.length);
                zos.closeEntry();

                zos.close();
            }
        } catch (Exception ex) {
            // A failed archive is not handed on, and a failure without a message still shows.
            errorMessage = null != ex.getMessage() ? ex.getMessage() : ex.toString();
            exportFile = null;
        }
    }

    /**
     * Writes every usable song into one archive; null entries, entries without a song and songs
     * whose audio comes back null are skipped, so the archive can hold fewer pairs than songs,
     * even none.
     */
    private void exportTracks() {
        try {
            // The title is the share key's text before the separator.
            title = shareKey.split("###!!###")[0];

            long currentTimeMillis = new Date().getTime();
            AmpliTubeUtils.deleteQuietly(new File(activity.getCacheDir(), "export"));
            AmpliTubeUtils.ensureDirectory(activity.getCacheDir() + "/export");
            exportFile = new File(activity.getCacheDir(), "export/AmpliTube_" + currentTimeMillis + ".amp3");
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(exportFile));

            for (SongHolder song : songs) {
                if (song != null && song.getSong() != null) {
                    // track is overwritten for each song, so after the loop it holds the last song
                    // visited.
                    track = song.getSong();
                    // Taken fresh for each song, and always past the previous song's, so every pair
                    // gets its own names: ZipOutputStream rejects a duplicate entry name.
                    currentTimeMillis = Math.max(new Date().getTime(), currentTimeMillis + 1);

                    // Two songs read at the same clock value 1000 get 1000.mp3 and 1001.mp3.
                    String audioFilename = currentTimeMillis + ".mp3";
                    byte[] audio;
                    if (track.getKind() == 0)
                        audio = MediaCache.getInstance()
                                .downloadBytes(activity, track.getId(), audioFilename);
                    else
                        audio = MediaCache.getInstance()
                                .exportBytes(activity, track.getId(), audioFilename);

                    if (audio != null) {
                        zos.putNextEntry(new ZipEntry(audioFilename));
                        zos.write(audio, 0, audio.length);
                        zos.closeEntry();

                        String textFilename = currentTimeMillis + ".txt";
                        zos.putNextEntry(new ZipEntry(textFilename));
                        byte[] text = AmpliTubeUtils.serializeSong(
                                track, shareKey.split("###!!###")[0], audioFilename).getBytes();
                        zos.write(text, 0, text.length);
                        zos.closeEntry();
                    }
                }
            }

            // Closing writes the zip's central directory; an exception before this point skips the
            // close and sets exportFile to null.
            zos.close();
        } catch (Exception ex) {
            // Any failure becomes the toast text, and the partial archive is not handed on.
            errorMessage = null != ex.getMessage() ? ex.getMessage() : ex.toString();
            exportFile = null;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Always returns null; the outcome travels through the fields that onPostExecute reads.
        switch (mode) {
            case 0:
                // export audio
                exportTrack();
                break;

            case 1:
                // Mode 1 reuses exportTrack with the song found for the share key.
                SongHolder song = DatabaseHelper.getInstance(activity).getVideoByPlaylist(shareKey);
                if (song != null)
                    track = song.getSong();
                else {
                    errorMessage = "Nothing to share.";
                    return null;
                }

                // export audio
                exportTrack();
                break;

            case 2:
                // An empty or missing playlist is reported instead of producing an archive.
                songs = DatabaseHelper.getInstance(activity).getVideosByPlaylist(shareKey);
                if (songs != null && !songs.isEmpty())
                    exportTracks();
                else
                    errorMessage = "Nothing to share.";
                break;

            default:
                errorMessage = "Nothing to share.";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // show a message if an error occur
        if (activity != null && (errorMessage != null && !errorMessage.isEmpty())) {
            // The no-content message shows briefly; exception texts show longer.
            AmpliTubeUtils.makeToast(
                    activity, errorMessage, "Nothing to share.".equals(errorMessage) ?
                            Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();

            errorMessage = null;
        }

        // A finishing activity still gets the toast but not the result.
        if (activity != null && activity.isFinishing()) return;

        // set the result
        listener.onDownloaded(title, exportFile);
    }

    @Override
    protected void onPreExecute() {
        // Only the listed activity types show a progress indicator; any other activity gets none.
        if (activity != null) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showProgress();
            } else if (activity instanceof AudioThumbnailsActivity) {
                ((AudioThumbnailsActivity) activity).showProgress();
            } else if (activity instanceof MainActivity) {
                ((MainActivity) activity).showProgress();
            }
        }
    }
}
