package com.software.cohen.avi.amplitube;

/**
 * Called when a fetch ends; results are read from the task, not this argument.
 */
public interface SuggestionListener {
  void onSuggestionsReady(Object suggestions);
}
