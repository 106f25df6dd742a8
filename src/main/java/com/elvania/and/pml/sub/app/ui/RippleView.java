package com.elvania.and.pml.sub.app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Rings that grow from the centre and fade out, repeating from start() until the view leaves the
 * window. The dashboard's splash uses it behind the pin.
 */
public class RippleView extends View {

	private static final int RING_COUNT = 3;
	private static final long DURATION = 3000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;
	private float progress = 0;

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF4A90D9);
	}

	public void start() {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (animator == null) {
			return;
		}
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
		for (int i = 0; i < RING_COUNT; i++) {
			// The rings are spaced evenly over one cycle; each grows and fades as it goes.
			float fraction = (progress + (float) i / RING_COUNT) % 1f;
			paint.setAlpha((int) (120 * (1f - fraction)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		super.onDetachedFromWindow();
	}
}
