// Stand-in for the pull-to-refresh widget library (com.handmark.pulltorefresh.library): told of each scroll of the list (a(dy)) and of each scroll start (a()).
package com.handmark.pulltorefresh.library;

public interface OnListViewScrollListener {

    void a(int offset);

    void a();
}
