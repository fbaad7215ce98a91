/*
 * Searches several queries in the background and hands one merged, shuffled list to a callback.
 * The constructor stores the queries and optional page tokens. onPreExecute shows progress,
 * doInBackground calls runSearch, and onPostExecute shows a toast for any error before calling
 * listener. runSearch replaces pageTokens and titles with values read from each result's first
 * item, so getPageTokens and getTitles describe the next page only after the task has run.
 * errorMessage is the only value carried from the worker thread to the callback.
 */
package com.software.cohen.avi.amplitube;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs one loader per non-empty query in parallel, then merges the items into one shuffled list
 * without duplicate ids.
 */
public class ShuffleTask extends AsyncTask
{
	/**
	 * Must be set before the task finishes. onPostExecute calls onResult without a null check
	 * whenever the activity is null or not finishing.
	 */
	public ResultCallback listener = null;
	private String errorMessage;
	private List<String> queries;
	private List<AudioItem> results;
	private List<String> pageTokens, titles;
	private Activity activity;
	private ExecutorService executor;
	public ShuffleTask(Activity activity, List<String> queries, List<String> pageTokens)
	{
		this.results = new ArrayList<>();
		this.titles = new ArrayList<>();
		if (activity != null)
			this.activity = activity;
		this.queries = queries;
		this.pageTokens = pageTokens;
	}
	/**
	 * False for a null list, an empty list or a list whose tokens are all null or empty. One
	 * usable token is enough to make it true.
	 */
	private boolean hasPageTokens()
	{
		boolean status = false;
		if (pageTokens != null && !pageTokens.isEmpty())
		{
			for (String token : pageTokens)
			{
				if (token != null && !token.isEmpty())
				{
					status = true;
					break;
				}
			}
		}
		return status;
	}
	/**
	 * Returns 50 for any totalQueries. The value is passed to every SongLoader as the argument
	 * after the query.
	 */
	public long getDelayFor(int totalQueries)
	{
		return 50;
	}
	protected void runSearch()
	{
		try
		{
			// At most ten loaders run at once, and any extra ones wait in the pool's queue.
			executor = Executors.newFixedThreadPool(10);
			// The 5 is only an initial capacity. The list grows to one entry per non-empty query.
			final List<Callable<List<AudioItem>>> tasks = new ArrayList<>(5);
			/**
			 * Add searchable items to parallel tasks and invoke all at once
			 * The assigned tasks will run in parallel, and the return order
			 * is the same as the order the tasks were added.
			 */
			for (int i = 0; i < queries.size(); i++)
			{
				SongLoader loader;
				if (queries.get(i) != null && queries.get(i).length() > 0)
				{
					// When page tokens are given, the list needs an entry for every query
					// index.
					loader = new SongLoader(activity, queries.get(i), getDelayFor(queries.size()), pageTokens != null ? pageTokens.get(i) : null);
					tasks.add(loader);
				}
			}
				// This is taken before the list is cleared. The list and the titles are then
				// rebuilt from each result's first item.
				final boolean hasPageTokens = hasPageTokens();
				pageTokens = null;
				titles.clear();
				// Blocks until every loader finishes. Futures come back in task order, and skipped
				// empty queries shift the indexes.
				final List<Future<List<AudioItem>>> resultList = executor.invokeAll(tasks);

				if (resultList != null)
				{
					boolean found;
					for (int i = 0; i < resultList.size(); i++)
					{
						try
						{
							final Future<List<AudioItem>> task = resultList.get(i);
							// A loader that threw is skipped, and the others still count.
							final List<AudioItem> items = task.get();
							// A null or empty result adds neither a token nor items.
							if (items != null && items.size() > 0)
							{
								if (items.get(0).getDescription() != null)
								{
									// pageTokens was set to null before invokeAll, so the list is
									// created again by the first result that carries a
									// description. If no result carries one, getPageTokens returns
									// null.
									if (pageTokens ==  null)
										pageTokens = new ArrayList<>();
									pageTokens.add(items.get(0).getDescription());
									// Token and title are always added together, so both lists
									// keep the same length and index order.
									titles.add(items.get(0).getPlaylistName());
								}
								// Items whose id was already collected are dropped, so the first
								// one is kept.
								for (AudioItem item : items)
								{
									found = false;
									// This scans everything collected so far. Three new distinct
									// items therefore cost up to 0 + 1 + 2 = 3 id comparisons when
									// results starts empty.
									for (AudioItem resItem : results)
									{
										if (item.getId().equals(resItem.getId()))
										{
											found = true;
											break;
										}
									}
									if (!found)
									{
										results.add(item);
									}
								}
							}
						} catch (ExecutionException e) {}
					}
					// "No results found." is set only when the input carried no page token.
					if (results != null && !results.isEmpty())
						Collections.shuffle(results);
					else if (!hasPageTokens)
						errorMessage = "No results found.";
				}
		}
		catch (InterruptedException ie) {}
		finally
		{
			// shutdownNow interrupts any loader still running and drops queued ones. Every
			// runSearch creates its own pool, so clearing the field loses nothing.
			if (executor != null)
			{
				/**
				 * Stop any threads that are still running
				 */
				executor.shutdownNow();
				executor = null;
			}
		}
	}
	/**
	 * Returns the task's own list, which is empty until runSearch adds items. Once filled, it is
	 * shuffled and holds no two items with the same id.
	 */
	public List<AudioItem> getResults()
	{
		return results;
	}
	public List<String> getPageTokens()
	{
		return pageTokens;
	}
	public List<String> getTitles()
	{
		return titles;
	}
	/**
	 * The params are ignored, because all input comes from the constructor.
	 */
	@Override protected Object doInBackground(Object[] objects)
	{
		errorMessage = null;
		runSearch();
		// Null when results were found. The same value becomes the result that onPostExecute
		// passes to listener.onResult.
		return errorMessage;
	}
	@Override protected void onPostExecute(Object result)
	{
		if (activity != null)
		{
			if (errorMessage != null && !errorMessage.isEmpty())
			{
				Toast toast;
				// Only this exact message gets the short duration, and any other message is shown
				// long.
				if ("No results found.".equals(errorMessage))
				{
					toast = AmpliTubeUtils.makeToast(activity, errorMessage, Toast.LENGTH_SHORT);
				}
				else
				{
					toast = AmpliTubeUtils.makeToast(activity, errorMessage, Toast.LENGTH_LONG);
				}
				toast.show();
				// Only the field is cleared. The result argument still holds the message that
				// listener receives.
				errorMessage = null;
			}
			// A finishing activity still gets the toast but not the listener call.
			if (activity.isFinishing()) return;
		}
		/**
		 * Report data to the ui
		 */
		listener.onResult(result);
	}
	@Override protected void onPreExecute()
	{
		if (activity != null)
		{
			if (activity instanceof MainActivity)
				((MainActivity)activity).showProgress();
			else if (activity instanceof AudioThumbnailsActivity)
				((AudioThumbnailsActivity)activity).showProgress();
		}
	}
}
