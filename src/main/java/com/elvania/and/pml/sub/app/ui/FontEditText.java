/*
 * Edit field that takes its typeface from a font file in the app assets, named by the
 * fontAssetPath attribute in XML. It also turns focus in touch mode back on whenever the field is
 * touched.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

public class FontEditText extends EditText {

	Typeface tf = null;

	public FontEditText(Context context) {
		this(context, null);
	}

	public FontEditText(Context context, AttributeSet attrs) {
		// Uses the platform edit-text style as the default so the field still looks and behaves
		// like an EditText when built from code.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public FontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		String fontPath = null;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextFont);
		if(typedArray != null) {
			fontPath = typedArray.getString(R.styleable.EditTextFont_fontAssetPath);
			typedArray.recycle();
		}
		// With no path set, the platform font is kept.
		if(!AppUtil.isBlank(fontPath)) tf = Typeface.createFromAsset(context.getAssets(), fontPath);
		if(tf != null) {
			setTypeface(tf);
		}
		init();
	}
	
    void init() {
        // make the field focusable again whenever it is touched
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                FontEditText.this.setFocusableInTouchMode(true);
                // Returning false lets normal touch handling, such as cursor placement and the
                // keyboard, still run.
                return false;
            }
        });
    }
}
