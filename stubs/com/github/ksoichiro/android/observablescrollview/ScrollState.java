// Stand-in for the Android-ObservableScrollView enum com.github.ksoichiro.android.observablescrollview.ScrollState (not the real library).
package com.github.ksoichiro.android.observablescrollview;

/** Which way the content moved during the last gesture: UP when it scrolled further down the list (scrollY grew). */
public enum ScrollState {
	STOP,
	UP,
	DOWN
}
