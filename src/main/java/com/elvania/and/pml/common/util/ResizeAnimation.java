package com.elvania.and.pml.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view's height (and its width, when the two widths differ) over the given
 * time. The constructor starts the animation on the view, so callers need not keep the object.
 */
public class ResizeAnimation extends Animation {

	private View view;
	private int fromHeight;
	private int toHeight;
	private int fromWidth;
	private int toWidth;

	/**
	 * Sizes are in pixels. Equal widths (AndroidToastUtil passes 0 and 0) leave the width as it is.
	 */
	public ResizeAnimation(View view, int duration, int fromHeight, int toHeight, int fromWidth, int toWidth) {
		this.view = view;
		this.fromHeight = fromHeight;
		this.toHeight = toHeight;
		this.fromWidth = fromWidth;
		this.toWidth = toWidth;
		setDuration(duration);
		applySize(0f);
		view.startAnimation(this);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		applySize(interpolatedTime);
	}

	private void applySize(float interpolatedTime) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
		if (fromWidth != toWidth) {
			params.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
		}
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
