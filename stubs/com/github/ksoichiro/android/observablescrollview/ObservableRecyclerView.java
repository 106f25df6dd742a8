// Stand-in for the Android-ObservableScrollView class com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView (not the real library), built on AndroidX RecyclerView.
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that reports to its ObservableScrollViewCallbacks: onScrollChanged with the
 * vertical scroll offset on every scroll, onDownMotionEvent when a touch starts and
 * onUpOrCancelMotionEvent when it ends, with the direction the content last moved during it.
 */
public class ObservableRecyclerView extends RecyclerView {

	private ObservableScrollViewCallbacks callbacks;
	private int prevScrollY;
	private boolean firstScroll;
	private boolean dragging;
	private ScrollState scrollState = ScrollState.STOP;

	public ObservableRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
		callbacks = listener;
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		if (callbacks == null) {
			return;
		}
		int scrollY = computeVerticalScrollOffset();
		callbacks.onScrollChanged(scrollY, firstScroll, dragging);
		if (dragging) {
			firstScroll = false;
		}
		if (prevScrollY < scrollY) {
			scrollState = ScrollState.UP;
		} else if (scrollY < prevScrollY) {
			scrollState = ScrollState.DOWN;
		}
		prevScrollY = scrollY;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (callbacks != null) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					firstScroll = true;
					dragging = true;
					scrollState = ScrollState.STOP;
					callbacks.onDownMotionEvent();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					dragging = false;
					callbacks.onUpOrCancelMotionEvent(scrollState);
					break;
				default:
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
