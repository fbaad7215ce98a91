/*
 * Static helpers that keep the app's state in the default SharedPreferences: artist names as a
 * string set under "artistsSet", the most-wanted audio items, search history and user themes as
 * Gson JSON strings, and two theme colors, an audio-mode flag and a cleanup flag. Every write of
 * "artistsSet" first calls edit.clear() and then puts back only the seven known keys, so those
 * calls drop any other key in the default preferences. History, themes and most-wanted items
 * follow a load, modify, save cycle through matching get and save methods. Page-label formatting
 * and parsing, an icon list and a media folder listing complete the set.
 */
package com.software.cohen.avi.amplitube;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.software.cohen.avi.amplitube.room.DatabaseTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no state of its own. Each method reads the preferences afresh, so the result of one call
 * depends on the writes committed before it.
 */
public final class AmpliTubePrefs {

    /**
     * Counts every stored name, including the shared entry that findArtistsContaining leaves out.
     * A missing key gives 0, and nothing is written.
     */
    public static int getArtistCount(Context context) {
        Set<String> artists = PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("artistsSet", null);
        if (artists != null) {
            return artists.size();
        }
        return 0;
    }

    public static int parsePageNumber(String pageName) {
        if (pageName != null) {
            Pattern pattern = Pattern.compile("<b>#(.+?)</b>", Pattern.DOTALL);
            Matcher matcher = pattern.matcher(pageName);
            if (matcher.find()) {
                // This reads the label format written by buildPageLabels and returns a zero-based
                // index: "<b>#3</b> &#8226; url" gives 2. Text between the tags that is not an
                // integer throws NumberFormatException. A null name or no match gives 0, the same
                // as the first page.
                return Integer.parseInt(matcher.group(1)) - 1;
            }
        }
        return 0;
    }

    public static List<String> findArtistsContaining(Context context, String part) {
        List<String> result = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> artists = prefs.getStringSet("artistsSet", null);
        // On the first read, when the key is absent, an empty set is stored. Because edit.clear()
        // runs first, only the seven rewritten keys survive, so a plain lookup can drop unrelated
        // preferences.
        if (artists == null) {
            artists = newStringSet();
            SharedPreferences.Editor edit = prefs.edit();
            int appThemeBackground = prefs.getInt("appThemeBackground", android.graphics.Color.WHITE);
            int appThemeColor = prefs.getInt("appThemeColor", -1);
            boolean isAudioMode = prefs.getBoolean("isAudioMode", true); // Default to Audio
            boolean isDispatchedOneTimeEmergencyCleanup = prefs.getBoolean("isDispatchedOneTimeEmergencyCleanup", false);
            String mostWanted = prefs.getString("mostWantedSet", "");
            String searchHistory = prefs.getString("searchHistorySet", "");
            String appThemes = prefs.getString("appThemesSet", "");

            edit.clear();

            edit.putInt("appThemeBackground", appThemeBackground);
            edit.putInt("appThemeColor", appThemeColor);
            edit.putBoolean("isAudioMode", isAudioMode);
            edit.putBoolean("isDispatchedOneTimeEmergencyCleanup", isDispatchedOneTimeEmergencyCleanup);
            edit.putString("mostWantedSet", mostWanted);
            edit.putString("searchHistorySet", searchHistory);
            edit.putString("appThemesSet", appThemes);

            edit.putStringSet("artistsSet", artists);
            edit.commit();
        }
        for (String artist : artists) {
            // This is a case-sensitive substring match, not a prefix test. An empty part
            // matches every non-empty artist, and a null part throws once any artist is
            // non-empty.
            if (artist != null && !artist.isEmpty() && artist.contains(part)) {
                result.add(artist);
            }
        }
        Collections.sort(result, String.CASE_INSENSITIVE_ORDER);
        // The shared entry is excluded from this result. findArtistsContainingNone and getArtists
        // keep it.
        result.remove("Shared with me###!!###");
        return result;
    }

    /**
     * A null artist in the stored set throws at contains. An empty parts array keeps every artist,
     * and an empty string in parts excludes every artist. Unlike findArtistsContaining, the shared
     * entry is kept here.
     */
    public static List<String> findArtistsContainingNone(Context context, String[] parts) {
        List<String> result = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> artists = prefs.getStringSet("artistsSet", null);
        // This is the same first-read initialization as in findArtistsContaining, with the same
        // clearing of unrelated keys.
        if (artists == null) {
            artists = newStringSet();
            SharedPreferences.Editor edit = prefs.edit();
            int appThemeBackground = prefs.getInt("appThemeBackground", android.graphics.Color.WHITE);
            int appThemeColor = prefs.getInt("appThemeColor", -1);
            boolean isAudioMode = prefs.getBoolean("isAudioMode", true); // Default to Audio
            boolean isDispatchedOneTimeEmergencyCleanup = prefs.getBoolean("isDispatchedOneTimeEmergencyCleanup", false);
            String mostWanted = prefs.getString("mostWantedSet", "");
            String searchHistory = prefs.getString("searchHistorySet", "");
            String appThemes = prefs.getString("appThemesSet", "");

            edit.clear();

            edit.putInt("appThemeBackground", appThemeBackground);
            edit.putInt("appThemeColor", appThemeColor);
            edit.putBoolean("isAudioMode", isAudioMode);
            edit.putBoolean("isDispatchedOneTimeEmergencyCleanup", isDispatchedOneTimeEmergencyCleanup);
            edit.putString("mostWantedSet", mostWanted);
            edit.putString("searchHistorySet", searchHistory);
            edit.putString("appThemesSet", appThemes);

            edit.putStringSet("artistsSet", artists);
            edit.commit();
        }
        // keeps only the artists that contain none of the given strings
        for (String artist : artists) {
            boolean containsNone = true;
            for (String part : parts) {
                if (artist.contains(part)) {
                    containsNone = false;
                    break;
                }
            }
            if (containsNone) {
                result.add(artist);
            }
        }
        Collections.sort(result, String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    /**
     * Builds 15 drawable ids in a fixed order. The argument is compared against these ids as a
     * value: if it equals R.mipmap.audio_wave_7, that id moves to index 0 and the other 14 keep
     * their order.
     */
    public static List<Integer> getAudioWaveIcons(Integer themeBackground) {
        List<Integer> audioWaves = new ArrayList<>();
        audioWaves.add(R.mipmap.audio_wave);
        audioWaves.add(R.mipmap.audio_wave_2);
        audioWaves.add(R.mipmap.audio_wave_3);
        audioWaves.add(R.mipmap.audio_wave_4);
        audioWaves.add(R.mipmap.audio_wave_6);
        audioWaves.add(R.mipmap.audio_wave_7);
        audioWaves.add(R.mipmap.audio_wave_8);
        audioWaves.add(R.mipmap.audio_wave_12);
        audioWaves.add(R.mipmap.audio_wave_13);
        audioWaves.add(R.mipmap.audio_wave_16);
        audioWaves.add(R.mipmap.audio_wave_17);
        audioWaves.add(R.mipmap.audio_wave_18);
        audioWaves.add(R.mipmap.audio_wave_19);
        audioWaves.add(R.mipmap.audio_wave_21);
        audioWaves.add(R.mipmap.audio_wave_22);

        // This unboxes themeBackground, so a null argument throws here. Passing -1 keeps the default
        // order.
        if (-1 != themeBackground) {
            // themeBackground is an Integer, so this calls remove(Object) and removes by value, not by
            // index. If the value is not in the list, nothing is removed and the list grows to 16
            // with it in front.
            audioWaves.remove(themeBackground);
            audioWaves.add(0, themeBackground);
        }
        return audioWaves;
    }

    /**
     * Returns null, not an empty list, when no item has a source URL. The numbers follow the
     * position in audioItems, so skipped items leave gaps: for [a, null, c] the labels are "#1"
     * and "#3", and parsePageNumber on the second label gives 2, which is c's index in audioItems,
     * not in this list.
     */
    public static List<String> buildPageLabels(List<AudioItem> audioItems) {
        List<String> pageLabels = null;
        for (int i = 0; i < audioItems.size(); i++) {
            if (audioItems.get(i) != null && audioItems.get(i).getSourceUrl() != null) {
                if (pageLabels == null) {
                    pageLabels = new ArrayList<>();
                }
                pageLabels.add("<b>#" + (i + 1) + "</b> &#8226; " + audioItems.get(i).getSourceUrl());
            }
        }
        return pageLabels;
    }

    /**
     * Treats position as a play counter keyed by source URL. The first item whose URL equals top's
     * gets the new timestamp and its position goes up by one, for example from 2 to 3, and top
     * itself is not added. A new URL enters with position 1. A null URL on top throws at equals.
     */
    public static List<AudioItem> recordMostWantedPlay(List<AudioItem> mostWantedAudioItems, AudioItem top) {
        top.setCreatedTime((new Date()).getTime());
        boolean dupFound = false;
        for (AudioItem audioItem : mostWantedAudioItems) {
            if (top.getSourceUrl().equals(audioItem.getSourceUrl())) {
                dupFound = true;
                audioItem.setCreatedTime(top.getCreatedTime());
                audioItem.setPosition(audioItem.getPosition() + 1);
                break;
            }
        }
        if (!dupFound) {
            top.setPosition(1);
            // At 110 or more entries the result is a subList view of the first 109 items with top
            // appended, so it holds 110 items and the later entries are not in it. Callers must
            // use the returned list, not the one they passed in.
            if (mostWantedAudioItems.size() >= 110) {
                List<AudioItem> newList = mostWantedAudioItems.subList(0, 109);
                newList.add(top);
                return newList;
            } else {
                mostWantedAudioItems.add(top);
            }
        }
        return mostWantedAudioItems;
    }

    /**
     * Returns a new, mutable, empty set on each call.
     */
    public static Set<String> newStringSet() {
        return new HashSet<>();
    }

    /**
     * Renames one entry in the artist set and then starts a DatabaseTask with the old and new
     * names. The check for "###!!###" comes first, so "Mix###!!###" renamed to "Party" becomes
     * "Party###!!###".
     */
    public static void renameArtist(Activity activity, Context context, String artist, String artistNewName) {
        // the new name keeps the playlist-type suffix of the old one
        StringBuilder newName = new StringBuilder(artistNewName);
        if (artist.contains("###!!###")) {
            newName.append("###!!###");
        } else if (artist.contains("!!!##!!!")) {
            newName.append("!!!##!!!");
        }
        // When the name does not change after the suffix is added, nothing is written and no task
        // is started.
        if (artist.equals(newName.toString())) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> artists = prefs.getStringSet("artistsSet", null);
        if (artists == null) {
            artists = new HashSet<>();
        }
        // If the old name is not stored, the set stays the same, but the preferences are still
        // cleared and rewritten and the task below still runs.
        if (artists.contains(artist)) {
            artists.add(newName.toString());
            artists.remove(artist);
        }
        // The set goes to the editor as a separate HashSet copy, not as the instance getStringSet
        // returned.
        Set<String> newArtists = new HashSet<>();
        newArtists.addAll(artists);
        SharedPreferences.Editor edit = prefs.edit();
        int appThemeBackground = prefs.getInt("appThemeBackground", android.graphics.Color.WHITE);
        int appThemeColor = prefs.getInt("appThemeColor", -1);
        boolean isAudioMode = prefs.getBoolean("isAudioMode", true); // Default to Audio
        boolean isDispatchedOneTimeEmergencyCleanup = prefs.getBoolean("isDispatchedOneTimeEmergencyCleanup", false);
        String mostWanted = prefs.getString("mostWantedSet", "");
        String searchHistory = prefs.getString("searchHistorySet", "");
        String appThemes = prefs.getString("appThemesSet", "");

        edit.clear();

        edit.putInt("appThemeBackground", appThemeBackground);
        edit.putInt("appThemeColor", appThemeColor);
        edit.putBoolean("isAudioMode", isAudioMode);
        edit.putBoolean("isDispatchedOneTimeEmergencyCleanup", isDispatchedOneTimeEmergencyCleanup);
        edit.putString("mostWantedSet", mostWanted);
        edit.putString("searchHistorySet", searchHistory);
        edit.putString("appThemesSet", appThemes);

        edit.putStringSet("artistsSet", newArtists);
        edit.commit();
        // Runs after commit() has returned, so the renamed set is already on disk when the task
        // starts.
        new DatabaseTask(activity, new String[]{artist, newName.toString()}, 5).execute();
    }

    public static void setThemeBackground(Context context, int themeBackground) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        // The same editor removes the key and then puts it, so the committed value is
        // themeBackground.
        edit.remove("appThemeBackground");
        edit.putInt("appThemeBackground", themeBackground);
        edit.commit();
    }

    /**
     * Runs the full most-wanted cycle: load, count the play, sort with AudioItem's own ordering,
     * and store. Each step works on the list returned by the step before it.
     */
    public static void recordMostWanted(Context context, AudioItem top) {
        List<AudioItem> mostWantedAudioItems = getMostWanted(context);
        List<AudioItem> newList = recordMostWantedPlay(mostWantedAudioItems, top);
        sortMostWanted(newList);
        saveMostWanted(context, newList);
    }

    /**
     * Adds names as exact strings, so "Beatles" and "beatles" can both end up stored. addArtist
     * instead replaces a match that differs only in case.
     */
    public static void addArtists(Context context, List<String> artistsList) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> artists = prefs.getStringSet("artistsSet", null);
        if (artists == null) {
            artists = new HashSet<>();
        }
        artists.addAll(artistsList);

        Set<String> newArtists = new HashSet<>();
        newArtists.addAll(artists);
        SharedPreferences.Editor edit = prefs.edit();
        int appThemeBackground = prefs.getInt("appThemeBackground", android.graphics.Color.WHITE);
        int appThemeColor = prefs.getInt("appThemeColor", -1);
        boolean isAudioMode = prefs.getBoolean("isAudioMode", true); // Default to Audio
        boolean isDispatchedOneTimeEmergencyCleanup = prefs.getBoolean("isDispatchedOneTimeEmergencyCleanup", false);
        String mostWanted = prefs.getString("mostWantedSet", "");
        String searchHistory = prefs.getString("searchHistorySet", "");
        String appThemes = prefs.getString("appThemesSet", "");

        // Everything apart from the values read just above is erased, and the commit is
        // synchronous.
        edit.clear();

        edit.putInt("appThemeBackground", appThemeBackground);
        edit.putInt("appThemeColor", appThemeColor);
        edit.putBoolean("isAudioMode", isAudioMode);
        edit.putBoolean("isDispatchedOneTimeEmergencyCleanup", isDispatchedOneTimeEmergencyCleanup);
        edit.putString("mostWantedSet", mostWanted);
        edit.putString("searchHistorySet", searchHistory);
        edit.putString("appThemesSet", appThemes);

        edit.putStringSet("artistsSet", newArtists);
        edit.commit();
    }

    /**
     * Moves an item to the front of the list using the caller's spelling. For ["Rock", "jazz"]
     * with "JAZZ" the result is ["JAZZ", "Rock"]. Only the first match that ignores case is
     * removed, and a new string makes the list one longer.
     */
    public static void moveToFrontIgnoreCase(String str, List<String> list) {
        String existingStr = null;
        for (String next : list) {
            if (str.equalsIgnoreCase(next)) {
                existingStr = next;
                break;
            }
        }
        if (existingStr != null) {
            list.remove(existingStr);
        }
        list.add(0, str);
    }

    /**
     * Replaces an entry that differs only in case with the caller's spelling. For {"beatles"} and
     * "Beatles" the result is {"Beatles"}, and the set never holds both.
     */
    public static void addReplacingIgnoreCase(String str, Set<String> set) {
        String existingStr = null;
        for (String next : set) {
            if (str.equalsIgnoreCase(next)) {
                existingStr = next;
                break;
            }
        }
        if (existingStr != null) {
            set.remove(existingStr);
        }
        set.add(str);
    }

    /**
     * Works in place on the list. A null prefix leaves the list as it is, an empty prefix keeps
     * every non-null name, and null names are always removed. Both sides are lowercased with the
     * default locale before startsWith.
     */
    public static void retainArtistsWithPrefix(List<String> filteredArtists, String startsWith) {
        if (startsWith == null) {
            return;
        }
        Iterator<String> artistsIt = filteredArtists.iterator();
        while (artistsIt.hasNext()) {
            String artist = artistsIt.next();
            if (artist == null || !artist.toLowerCase().startsWith(startsWith.toLowerCase())) {
                artistsIt.remove();
            }
        }
    }

    /**
     * Returns the stored names sorted without regard to case, with "Shared with me###!!###" moved
     * to index 0 when it is present. A missing key sets up an empty set, with the same clearing of
     * other keys as findArtistsContaining.
     */
    public static List<String> getArtists(Context context) {
        List<String> artistsList = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> artists = prefs.getStringSet("artistsSet", null);
        if (artists == null) {
            artists = newStringSet();
            SharedPreferences.Editor edit = prefs.edit();
            int appThemeBackground = prefs.getInt("appThemeBackground", android.graphics.Color.WHITE);
            int appThemeColor = prefs.getInt("appThemeColor", -1);
            boolean isAudioMode = prefs.getBoolean("isAudioMode", true); // Default to Audio
            boolean isDispatchedOneTimeEmergencyCleanup = prefs.getBoolean("isDispatchedOneTimeEmergencyCleanup", false);
            String mostWanted = prefs.getString("mostWantedSet", "");
            String searchHistory = prefs.getString("searchHistorySet", "");
            String appThemes = prefs.getString("appThemesSet", "");

            edit.clear();

            edit.putInt("appThemeBackground", appThemeBackground);
            edit.putInt("appThemeColor", appThemeColor);
            edit.putBoolean("isAudioMode", isAudioMode);
            edit.putBoolean("isDispatchedOneTimeEmergencyCleanup", isDispatchedOneTimeEmergencyCleanup);
            edit.putString("mostWantedSet", mostWanted);
            edit.putString("searchHistorySet", searchHistory);
            edit.putString("appThemesSet", appThemes);

            edit.putStringSet("artistsSet", artists);
            edit.commit();
        }
        artistsList.addAll(artists);
        Collections.sort(artistsList, String.CASE_INSENSITIVE_ORDER);
        if (artistsList.contains("Shared with me###!!###")) {
            artistsList.remove("Shared with me###!!###");
            artistsList.add(0, "Shared with me###!!###");
        }
        return artistsList;
    }

    /**
     * Unlike the artist writes, this changes only "appThemeColor" and leaves all other keys as
     * they are.
     */
    public static void setThemeColor(Context context, int themeColor) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("appThemeColor");
        edit.putInt("appThemeColor", themeColor);
        edit.commit();
    }

    /**
     * A null or empty name is stored like any other. Only addReplacingIgnoreCase decides whether
     * an existing entry is replaced.
     */
    public static void addArtist(Context context, String artist) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> artists = prefs.getStringSet("artistsSet", null);
        if (artists == null) {
            artists = new HashSet<>();
        }
        addReplacingIgnoreCase(artist, artists);

        Set<String> newArtists = new HashSet<>();
        newArtists.addAll(artists);
        SharedPreferences.Editor edit = prefs.edit();
        int appThemeBackground = prefs.getInt("appThemeBackground", android.graphics.Color.WHITE);
        int appThemeColor = prefs.getInt("appThemeColor", -1);
        boolean isAudioMode = prefs.getBoolean("isAudioMode", true); // Default to Audio
        boolean isDispatchedOneTimeEmergencyCleanup = prefs.getBoolean("isDispatchedOneTimeEmergencyCleanup", false);
        String mostWanted = prefs.getString("mostWantedSet", "");
        String searchHistory = prefs.getString("searchHistorySet", "");
        String appThemes = prefs.getString("appThemesSet", "");

        edit.clear();

        edit.putInt("appThemeBackground", appThemeBackground);
        edit.putInt("appThemeColor", appThemeColor);
        edit.putBoolean("isAudioMode", isAudioMode);
        edit.putBoolean("isDispatchedOneTimeEmergencyCleanup", isDispatchedOneTimeEmergencyCleanup);
        edit.putString("mostWantedSet", mostWanted);
        edit.putString("searchHistorySet", searchHistory);
        edit.putString("appThemesSet", appThemes);

        edit.putStringSet("artistsSet", newArtists);
        edit.commit();
    }

    public static void saveMostWanted(Context context, List<AudioItem> audioItems) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        String json = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(audioItems);
        edit.remove("mostWantedSet");
        edit.putString("mostWantedSet", json);
        edit.commit();
    }

    public static void sortMostWanted(List<AudioItem> mostWantedAudioItems) {
        Collections.sort(mostWantedAudioItems);
    }

    /**
     * A stored JSON value of null makes Gson return a null list, and that case counts as 0.
     */
    public static int getMostWantedCount(Context context) {
        int result = 0;
        List<AudioItem> mostWanted = getMostWanted(context);
        if (mostWanted != null) {
            result = mostWanted.size();
        }
        return result;
    }

    /**
     * Returns without writing when the name is null or empty or when no set is stored. Otherwise
     * the name is removed by exact match, and the store is cleared and rewritten even if the name
     * was not there.
     */
    public static void removeArtist(Context context, String artist) {
        if (artist == null || artist.isEmpty()) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> artists = prefs.getStringSet("artistsSet", null);
        if (artists == null) {
            return;
        }
        artists.remove(artist);

        Set<String> newArtists = new HashSet<>();
        newArtists.addAll(artists);
        SharedPreferences.Editor edit = prefs.edit();
        int appThemeBackground = prefs.getInt("appThemeBackground", android.graphics.Color.WHITE);
        int appThemeColor = prefs.getInt("appThemeColor", -1);
        boolean isAudioMode = prefs.getBoolean("isAudioMode", true); // Default to Audio
        boolean isDispatchedOneTimeEmergencyCleanup = prefs.getBoolean("isDispatchedOneTimeEmergencyCleanup", false);
        String mostWanted = prefs.getString("mostWantedSet", "");
        String searchHistory = prefs.getString("searchHistorySet", "");
        String appThemes = prefs.getString("appThemesSet", "");

        edit.clear();

        edit.putInt("appThemeBackground", appThemeBackground);
        edit.putInt("appThemeColor", appThemeColor);
        edit.putBoolean("isAudioMode", isAudioMode);
        edit.putBoolean("isDispatchedOneTimeEmergencyCleanup", isDispatchedOneTimeEmergencyCleanup);
        edit.putString("mostWantedSet", mostWanted);
        edit.putString("searchHistorySet", searchHistory);
        edit.putString("appThemesSet", appThemes);

        edit.putStringSet("artistsSet", newArtists);
        edit.commit();
    }

    public static void saveThemes(Context context, List<String> themes) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        String json = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(themes);
        edit.remove("appThemesSet");
        edit.putString("appThemesSet", json);
        edit.commit();
    }

    /**
     * An empty or missing value gives an empty list. Parse errors are logged with the raw JSON and
     * also give an empty list, so callers such as recordMostWanted then start over and replace the
     * stored data on their next save.
     */
    public static List<AudioItem> getMostWanted(Context context) {
        List<AudioItem> audioItems = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString("mostWantedSet", "");
        if (!json.isEmpty()) {
            try {
                audioItems = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, new com.google.gson.reflect.TypeToken<List<AudioItem>>() {
                }.getType());
            } catch (Exception e) {
                Log.e("JsonSyntaxException", json);
                e.printStackTrace();
            }
        }
        return audioItems;
    }

    /**
     * Keeps the items whose id differs from the given one and drops null items. It saves only when
     * the count changed, so removing only nulls also causes a save. A null id throws once any
     * non-null item is checked.
     */
    public static void removeMostWantedById(Context context, String id) {
        List<AudioItem> mostWanted = getMostWanted(context);
        List<AudioItem> newAudioItems = new ArrayList<>(mostWanted.size());
        for (AudioItem audioItem : mostWanted) {
            if (audioItem != null && !id.equals(audioItem.getId())) {
                newAudioItems.add(audioItem);
            }
        }
        if (mostWanted.size() != newAudioItems.size()) {
            saveMostWanted(context, newAudioItems);
        }
    }

    public static void saveSearchHistory(Context context, List<String> searchHistory) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        String json = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(searchHistory);
        edit.remove("searchHistorySet");
        edit.putString("searchHistorySet", json);
        edit.commit();
    }

    /**
     * The defaults come first, then the stored themes. Duplicates between the two are kept, and
     * the stored list is not changed.
     */
    public static List<String> getAllThemes(Context context) {
        List<String> result = getDefaultThemes(context);
        List<String> themes = getThemes(context);
        result.addAll(themes);
        return result;
    }

    /**
     * Matches on the playlist name by exact, case-sensitive equality. Null items are dropped and
     * the save is skipped when nothing was removed, the same as in removeMostWantedById.
     */
    public static void removeMostWantedByArtist(Context context, String artist) {
        List<AudioItem> mostWanted = getMostWanted(context);
        List<AudioItem> newAudioItems = new ArrayList<>(mostWanted.size());
        for (AudioItem audioItem : mostWanted) {
            if (audioItem != null && !artist.equals(audioItem.getPlaylistName())) {
                newAudioItems.add(audioItem);
            }
        }
        if (mostWanted.size() != newAudioItems.size()) {
            saveMostWanted(context, newAudioItems);
        }
    }

    /**
     * Each entry has the form "<number>##theme##<color int>". The first color comes from the
     * resources at call time, and the other four are fixed values. These entries are never stored,
     * because getAllThemes adds them on every read.
     */
    public static List<String> getDefaultThemes(Context context) {
        List<String> list = new ArrayList<>();
        list.add("2131558414##theme##" + context.getResources().getColor(R.color.orange));
        list.add("2131558416##theme##-6102273");
        list.add("2131558445##theme##-50093");
        list.add("2131558422##theme##-5287468");
        list.add("2131558423##theme##-1417095");
        return list;
    }

    /**
     * New themes go to index 0, and the list keeps at most 100. With 100 stored, a new theme makes
     * 101 and the last one, at index 100, is dropped. A theme already present, by exact match, is
     * neither moved nor saved again.
     */
    public static void addTheme(Context context, String theme) {
        List<String> themes = getThemes(context);
        if (!themes.contains(theme)) {
            themes.add(0, theme);
            if (themes.size() > 100) {
                themes.remove(100);
            }
            saveThemes(context, themes);
        }
    }

    /**
     * Falls back the same way as getMostWanted: a missing value or a parse error gives an empty,
     * mutable list.
     */
    public static List<String> getThemes(Context context) {
        List<String> themes = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString("appThemesSet", "");
        if (!json.isEmpty()) {
            try {
                themes = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, new com.google.gson.reflect.TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                Log.e("JsonSyntaxException", json);
                e.printStackTrace();
            }
        }
        return themes;
    }

    /**
     * Removes only the first exact match, and saves only when the theme was found.
     */
    public static void removeTheme(Context context, String theme) {
        List<String> themes = getThemes(context);
        if (themes.contains(theme)) {
            themes.remove(theme);
            saveThemes(context, themes);
        }
    }

    /**
     * Returns Color.WHITE while no background has been set.
     */
    public static int getThemeBackground(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("appThemeBackground", android.graphics.Color.WHITE);
    }

    /**
     * New entries go to the front, and the list is limited to 100 by removing index 100 once. With
     * 100 entries a new term makes 101 and the oldest is dropped. Re-adding a term that differs
     * only in case moves it to the front and keeps the list the same length.
     */
    public static void addSearchHistory(Context context, String searchHistoryItem) {
        List<String> searchHistory = getSearchHistory(context);
        moveToFrontIgnoreCase(searchHistoryItem, searchHistory);
        if (searchHistory.size() > 100) {
            searchHistory.remove(100);
        }
        saveSearchHistory(context, searchHistory);
    }

    /**
     * Returns -1 while no color has been set, the same value that getAudioWaveIcons takes to mean
     * "keep the default order".
     */
    public static int getThemeColor(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("appThemeColor", -1);
    }

    /**
     * An exact, case-sensitive match is required, and only the first occurrence is removed.
     * Nothing is saved when the item is not present.
     */
    public static void removeSearchHistory(Context context, String searchHistoryItem) {
        List<String> searchHistory = getSearchHistory(context);
        if (searchHistory.contains(searchHistoryItem)) {
            searchHistory.remove(searchHistoryItem);
            saveSearchHistory(context, searchHistory);
        }
    }

    /**
     * Reads the flag that purgeLegacyArtists sets to true. The artist writes carry its current
     * value over.
     */
    public static boolean isEmergencyCleanupDone(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("isDispatchedOneTimeEmergencyCleanup", false);
    }

    /**
     * An empty or missing value gives an empty list. Bad JSON is logged and also gives an empty
     * list, which the next addSearchHistory then saves over the old value.
     */
    public static List<String> getSearchHistory(Context context) {
        List<String> searchHistory = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString("searchHistorySet", "");
        if (!json.isEmpty()) {
            try {
                searchHistory = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, new com.google.gson.reflect.TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                Log.e("JsonSyntaxException", json);
                e.printStackTrace();
            }
        }
        return searchHistory;
    }

    // Drops artists carrying a playlist-type suffix, clears most wanted and search history
    // and marks the cleanup as done.
    public static void purgeLegacyArtists(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> artists = prefs.getStringSet("artistsSet", null);
        if (artists == null) {
            artists = new HashSet<>();
        }
        Set<String> newArtistsToPreserve = new HashSet<>();
        for (String artist : artists) {
            // Null names are dropped together with the suffixed ones.
            if (artist != null && !artist.contains("!!!##!!!") && !artist.contains("###!!###")) {
                newArtistsToPreserve.add(artist);
            }
        }

        SharedPreferences.Editor edit = prefs.edit();
        String appThemes = prefs.getString("appThemesSet", "");
        int appThemeBackground = prefs.getInt("appThemeBackground", android.graphics.Color.WHITE);
        int appThemeColor = prefs.getInt("appThemeColor", -1);
        boolean isAudioMode = prefs.getBoolean("isAudioMode", true); // Default to Audio

        // Themes, both colors and the audio mode are kept. Most wanted and search history are
        // reset to "", which their getters read as empty lists.
        edit.clear();

        edit.putString("appThemesSet", appThemes);
        edit.putInt("appThemeBackground", appThemeBackground);
        edit.putInt("appThemeColor", appThemeColor);
        edit.putBoolean("isAudioMode", isAudioMode);
        edit.putBoolean("isDispatchedOneTimeEmergencyCleanup", true);
        edit.putString("mostWantedSet", "");
        edit.putString("searchHistorySet", "");

        edit.putStringSet("artistsSet", newArtistsToPreserve);
        edit.commit();
    }

    /**
     * Returns null when the "media" folder under the app's files directory does not exist, and an
     * empty list when it exists but holds no regular files. Subfolders are skipped.
     */
    public static List<String> getMediaFilePaths(Context context) {
        List<String> mediaFilePaths = null;
        File folder = new File(context.getFilesDir() + "/media");

        if (folder.exists()) {
            mediaFilePaths = new ArrayList<>();
            File[] listOfFiles = folder.listFiles();
            // File.listFiles gives no fixed order, so the order of the paths can change between
            // calls.
            for (int i = 0; i < listOfFiles.length; i++) {
                if (listOfFiles[i].isFile()) {
                    mediaFilePaths.add(folder.getAbsolutePath() + "/" + listOfFiles[i].getName());
                }
            }
        }
        return mediaFilePaths;
    }
}
