package com.elvania.and.pml.sub.app.ui;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;

/**
 * Applies a typeface and a text size in sp to a span, e.g. menu titles in the app font.
 */
public class CustomeTypefaceSpan extends TypefaceSpan {

	private final Typeface newType;
	private final int size;

	public CustomeTypefaceSpan(String family, Typeface type, int size) {
		super(family);
		this.newType = type;
		this.size = size;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyCustomTypeFace(ds);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyCustomTypeFace(paint);
	}

	private void applyCustomTypeFace(Paint paint) {
		paint.setTypeface(newType);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, Resources.getSystem().getDisplayMetrics()));
	}
}
