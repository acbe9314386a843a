package com.app.icrushiflushapp.adapters;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessGridScrollListener extends RecyclerView.OnScrollListener
{
	public static String TAG = EndlessGridScrollListener.class.getSimpleName();

	// The current offset index of data you have loaded
	private int currentPage = 1;
	// The total number of items in the dataset after the last load
	private int previousTotal = 0;
	// True if we are still waiting for the last set of data to load.
	private boolean loading = true;
	// How close to the end the list may get before more is loaded
	private int visibleThreshold = 1;
	int firstVisibleItem, visibleItemCount, totalItemCount;

	private GridLayoutManager layoutManager;


	public EndlessGridScrollListener(GridLayoutManager layoutManager)
	{
		this.layoutManager = layoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy)
	{
		super.onScrolled(recyclerView, dx, dy);
		visibleItemCount = recyclerView.getChildCount();
		// Once there are more than two items, the last four are not counted. For example, 20 items
		// count as 16, and 3 or 4 items count as -1 or 0.
		totalItemCount = layoutManager.getItemCount() > 2 ? layoutManager.getItemCount() - 4 : layoutManager.getItemCount();
		firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
		if (loading)
		{
			// Loading ends only when the count grows by at least two past the last load. A single
			// added item keeps it waiting.
			if (totalItemCount > previousTotal + 1)
			{
				loading = false;
				previousTotal = totalItemCount;
			}
		}
		// Fires when no more than visibleThreshold items lie past the visible range. For example,
		// a total of 16 with 6 visible and the first at 9 gives 10 <= 10. currentPage starts at 1,
		// so the first request is for page 2.
		if (!loading && totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold))
		{
			// End has been reached
			currentPage++;
			onLoadMore(currentPage);
			loading = true;
		}
	}

	/**
	 * Defines the process for actually loading more data based on page
	 *
	 * @param page
	 */
	public abstract void onLoadMore(int page);
}
