/*
 * Static menu hook that ignores its menu, activity and context and always returns true.
 */
package com.elvania.and.pml.sub.app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;

public class PMLOptionMenu {
	
	public static boolean onPrepareOptionsMenu(Menu menu, Activity activity, Context context){
		return true;
	}

}
