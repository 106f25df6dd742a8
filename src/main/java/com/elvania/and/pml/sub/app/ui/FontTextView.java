/*
 * Text view that loads its typeface from the asset path given in the fontAssetPath attribute, and
 * keeps the default font when the attribute is missing or blank.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

public class FontTextView extends TextView {

	Typeface tf = null;

	public FontTextView(Context context) {
		this(context, null);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		String fontPath = null;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontText);
		if(typedArray != null) {
			fontPath = typedArray.getString(R.styleable.FontText_fontAssetPath);
			// Recycled right after the single read.
			typedArray.recycle();
		}
		if(!AppUtil.isBlank(fontPath)) tf = Typeface.createFromAsset(context.getAssets(), fontPath);
		if(tf != null) {
			setTypeface(tf);
		}
	}
}
