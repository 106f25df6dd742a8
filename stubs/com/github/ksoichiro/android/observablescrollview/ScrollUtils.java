// Stand-in for the Android-ObservableScrollView class com.github.ksoichiro.android.observablescrollview.ScrollUtils (not the real library).
package com.github.ksoichiro.android.observablescrollview;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ScrollUtils {

	private ScrollUtils() {
	}

	/** baseColor's RGB with an alpha of alpha (0 to 1, clamped) times 255. */
	public static int getColorWithAlpha(float alpha, int baseColor) {
		int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
		return a + (0x00ffffff & baseColor);
	}

	/** Runs the runnable once, at the view's next global layout. */
	public static void addOnGlobalLayoutListener(final View view, final Runnable runnable) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				runnable.run();
			}
		});
	}
}
