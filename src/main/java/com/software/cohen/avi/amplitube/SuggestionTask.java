/*
 * Fetches search suggestions for a single query on a background thread, keeps at most ten with
 * each word capitalized, and notifies a listener on the UI thread. fetchSuggestions performs the
 * HTTP request and JSON parsing and stores the result in a field. The value passed to
 * onSuggestionsReady is the null returned by doInBackground, so the listener must call
 * getSuggestions.
 */
package com.software.cohen.avi.amplitube;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class SuggestionTask extends AsyncTask {
  private String[] suggestions;
  private String query;
  public SuggestionListener listener = null;

  public SuggestionTask(String query) {
    this.query = query;
  }

  /**
   * Reads one byte at a time until end of stream and decodes with the platform default charset. An
   * IOException yields an empty string, which then fails JSON parsing and leaves suggestions
   * unset.
   */
  private String readStream(InputStream in) {
    try {

      ByteArrayOutputStream bo = new ByteArrayOutputStream();

      int i = in.read();

      while (i != -1) {
        bo.write(i);
        i = in.read();
      }

      return bo.toString();

    } catch (IOException e) {
      return "";
    }
  }

  /**
   * Example: "heavy metal" with a null delimiter array becomes "Heavy Metal". Null and empty input
   * are returned unchanged. Each delimiter is copied as is and makes the next code point title
   * case.
   */
  public static String capitalizeWords(String str, char... delimiters) {
    if (str == null || str.isEmpty()) return str;

    final Set<Integer> delimiterSet = toCodePointSet(delimiters);

    final int strLen = str.length();
    final int[] newCodePoints = new int[strLen];

    int outOffset = 0;

    boolean capitalizeNext = true;

    for (int index = 0; index < strLen; ) {
      final int codePoint = str.codePointAt(index);

      if (delimiterSet.contains(codePoint)) {
        capitalizeNext = true;

        newCodePoints[outOffset++] = codePoint;

        index += Character.charCount(codePoint);
      } else if (capitalizeNext) {
        final int titleCaseCodePoint = Character.toTitleCase(codePoint);

        newCodePoints[outOffset++] = titleCaseCodePoint;

        index += Character.charCount(titleCaseCodePoint);
        capitalizeNext = false;
      } else {
        newCodePoints[outOffset++] = codePoint;

        index += Character.charCount(codePoint);
      }
    }

    return new String(newCodePoints, 0, outOffset);
  }

  // A null array means "split on spaces"; an empty one means no delimiters
  private static Set<Integer> toCodePointSet(char[] delimiters) {
    final Set<Integer> delimiterSet = new HashSet<>();

    if (delimiters == null || delimiters.length == 0) {
      if (delimiters == null) {
        delimiterSet.add(Character.codePointAt(new char[] {' '}, 0));
      }
      return delimiterSet;
    }

    for (int index = 0; index < delimiters.length; index++) {
      delimiterSet.add(Character.codePointAt(delimiters, index));
    }

    return delimiterSet;
  }

  public void fetchSuggestions() {
    HttpURLConnection urlConnection = null;

    try {
      // The system property amplitube.suggest.url overrides the built-in endpoint, and the query
      // is URL-encoded as UTF-8 and appended directly.
      URL url =
          new URL(
              System.getProperty("amplitube.suggest.url", "https://suggestqueries.google.com/complete/search?client=firefox&ds=yt&q=")
                  + URLEncoder.encode(query, "UTF-8"));

      urlConnection = (HttpURLConnection) url.openConnection();

      urlConnection.setRequestMethod("GET");

      InputStream in = new BufferedInputStream(urlConnection.getInputStream());

      String textFromInputStream = readStream(in);

      JSONArray jsonArraySuggestion = new JSONArray(textFromInputStream);

      // Expects a two-element array whose second element holds the suggestion strings; any other
      // shape leaves suggestions null.
      if (jsonArraySuggestion.length() == 2) {

        if (jsonArraySuggestion.get(1) != null) {
          JSONArray jsonArraySuggestions =
              new JSONArray(jsonArraySuggestion.get(1).toString());

          if (jsonArraySuggestions.length() > 0) {
            // The array holds the smaller of the result count and 10, and the break at index 9
            // stops at the tenth entry, so 14 results give 10 entries.
            suggestions = new String[jsonArraySuggestions.length() < 10 ? jsonArraySuggestions.length() : 10];
            for (int current = 0; current < jsonArraySuggestions.length(); current++) {
              // Casting null to char[] passes a null array, so words are split on spaces.
              this.suggestions[current] =
                  capitalizeWords(jsonArraySuggestions.get(current).toString(), (char[]) null);

              if (current == 9) break;
            }
          }
        }
      }

    } catch (Exception ex) {
      // Failures are only printed, and suggestions stays null if it was never assigned.
      System.err.println("There was a service error: " + ex.getMessage());

    } finally {

      // The connection is closed on success and failure alike.
      if (urlConnection != null) urlConnection.disconnect();
    }
  }

    public String[] getSuggestions() {
        return suggestions;
    }

    public String getQuery() {
        return query;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        fetchSuggestions();
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        listener.onSuggestionsReady(o);
    }
}
