// Stand-in for the Android-ObservableScrollView interface com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks (not the real library).
package com.github.ksoichiro.android.observablescrollview;

public interface ObservableScrollViewCallbacks {

	void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

	void onDownMotionEvent();

	void onUpOrCancelMotionEvent(ScrollState scrollState);
}
