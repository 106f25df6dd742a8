package com.elvania.and.pml.sub.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that reports every touch on the map to a listener before the map handles it.
 * The listener cannot consume the touch: the map still pans and zooms.
 */
public class TouchSupportMapFragment extends SupportMapFragment {

	public interface NonConsumingTouchListener {
		boolean onTouch(MotionEvent event);
	}

	private NonConsumingTouchListener nonConsumingTouchListener;

	public void setNonConsumingTouchListener(NonConsumingTouchListener listener) {
		this.nonConsumingTouchListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
		wrapper.addView(mapView);
		return wrapper;
	}

	private class TouchableWrapper extends FrameLayout {

		public TouchableWrapper(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			if (nonConsumingTouchListener != null) {
				nonConsumingTouchListener.onTouch(event);
			}
			return super.dispatchTouchEvent(event);
		}
	}
}
