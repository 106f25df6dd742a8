/*
 * Small helpers: one builds a float property animator with decelerating easing and a set duration,
 * and the other reads the display size in pixels.
 */
package com.elvania.and.pml.common.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.animation.DecelerateInterpolator;

public class AnimationUtil {
	
	/**
	 * The animator is returned without being started, so the caller must call start(). The
	 * property name is resolved by reflection, so "alpha" needs a setAlpha(float) method on obj.
	 */
	public static ObjectAnimator getObjectAnimator(Object obj, String propertyName, long durationInMillis, final float from, float to) {
		ObjectAnimator animation = ObjectAnimator.ofFloat(obj, propertyName, from, to);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(durationInMillis);
		return animation;
	}
	
	public static int[] getDisplayHeightWidth(Context context){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Width comes first at index 0 and height at index 1. Both are raw pixels, not dp.
        return new int[]{width, height};
	}
}
