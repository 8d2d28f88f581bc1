/*
 * Scroll tracking works only after enable is called on a RecyclerView whose layout manager is
 * already a LinearLayoutManager. Downward scrolls compare the last visible position with the item
 * count, and upward scrolls compare the first visible position with the top. Every scroll event
 * inside that zone calls the listener again. The loading flag changes only through setLoaded,
 * which is the sole way to hold off repeat calls while a fetch runs.
 */
package com.dorrino.college.common;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrino.college.model.Log;

// Notifies the listener when scrolling gets near either end of a LinearLayoutManager list
public class EnableInfiniteRecycler
{

    /**
     * How many positions from either end count as near it.
     */
    private int visibleThreshold = 10;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;

    public EnableInfiniteRecycler(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
    }

    public void enable()
    {
        // If the view is null or uses another layout manager, nothing is attached. Each call adds
        // one more scroll listener.
        if(recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    // A dy of 0 triggers neither branch.
                    if (dy > 0) { //down scroll
                        Log.e("Scrolling","=DOWN");
                        loadMore();
                    }else if (dy < 0) {//up scroll
                        Log.e("Scrolling","=UP");
                        if(onLoadMoreListener != null) {
                            loadLess();
                        }
                    }
                }
            });
        }
    }

    private void loadLess()
    {
        // Stores the first visible position in lastVisibleItem. E.g. first visible 7 gives 7 - 10
        // <= 0, so onLoadLess fires unless loading is true.
        lastVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        Log.e("Scrolling UP="+loading, "=" + totalItemCount + " Last=" + lastVisibleItem);

        if (!loading && (lastVisibleItem - visibleThreshold <= 0)) {

            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadLess();
            }

        }
    }

    private void loadMore()
    {
        totalItemCount = linearLayoutManager.getItemCount();
        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

        Log.e("Scrolling="+loading, "=" + totalItemCount + " Last=" + lastVisibleItem);

        // E.g. 50 items with last visible 40: 50 <= 40 + 10, so onLoadMore(40) fires; with last
        // visible 39 it does not.
        if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {

            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore(lastVisibleItem);
            }

        }
    }

    public void setLoaded(boolean value) {
        loading = value;
    }

    public boolean getLoaded(){
        return loading;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

}
