package com.dorrino.college.common;

/**
 * Callbacks for nearing a list's end, with the last visible position, or its start.
 */
public interface OnLoadMoreListener {
    void onLoadMore(int cursor);
    void onLoadLess();
}
