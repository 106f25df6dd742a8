/*
 * Shows a custom in-window toast by inflating a toast layout into the content FrameLayout of an
 * activity or dialog. It measures the layout's height and schedules a runnable on a shared static
 * Handler to hide it again. If any step throws, it falls back to a short platform Toast. The
 * layout, height, handler and runnable are static, so only one custom toast is tracked at a time:
 * a new call removes the previous view and cancels its pending hide.
 */
package com.elvania.and.pml.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.pml.user.ui.R;

public class AndroidToastUtil {

    private static final String CLASS_ID = "AndroidToastUtil:";
    
    /**
     * Delays in milliseconds, despite the SECONDS_ names.
     */
    private static int SECONDS_2 = 2000; 
    private static int SECONDS_1 = 1000; 
    private static int SECONDS_4 = 4000; 
    private static Handler handler = null;
    private static Runnable runnable = null;
    /**
     * Measured toast height plus 5, stored so the hide runnable can shrink the view from this
     * height.
     */
    private static int height = 0 ;
    /**
     * The last inflated toast view, which the hide runnable reads and resetHandler clears.
     */
    private static View layout;

    /**
     * durationInSecs is converted with UNIT_SECOND, so 3 schedules the hide after 3000 ms.
     */
    public static void showToastMsg(Activity activity, String msg, int durationInSecs) {
		try{
	        LayoutInflater inflater = activity.getLayoutInflater();
	        
	        layout = inflater.inflate(R.layout.toast_layout, null); 
	        TextView text = (TextView) layout.findViewById(R.id.txtViewToastMsg);
	        text.setText(msg);
	        
	        FrameLayout fl = (FrameLayout) activity.findViewById(android.R.id.content);
		    // Finds a toast left by an earlier call and removes it, so only one is ever attached.
		    // This depends on the inflated layout's root carrying the layoutToast id.
		    View view= fl.findViewById(R.id.layoutToast);
			if(view !=null)
			{
				fl.removeView(view);
			}
			   
	        fl.addView(layout);
	        
	        
	        Display display = activity.getWindowManager().getDefaultDisplay(); 
	        int width = display.getWidth(); 
	        int height1 = display.getHeight(); 
	        // Width is fixed to the screen width and height is capped at the screen height, so the
	        // measured height is the height the wrapped content needs.
	        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
	                View.MeasureSpec.makeMeasureSpec(height1, View.MeasureSpec.AT_MOST));
	        height = layout.getMeasuredHeight();
			 
	        height=height+5;
	        ResizeAnimation resize= new ResizeAnimation(layout,SECONDS_1,0,height,0,0);
	        
	        getHandler().postDelayed(getRunnable(activity), durationInSecs*AndroidAppConstants.UNIT_SECOND);
	        
		} catch(Throwable t) {
			showToastShort(activity, msg);
		}
    }
    
    /**
     * Same steps as showToastMsg, but the toast is attached inside the dialog's own content view
     * and always hides after the fixed four-second delay.
     */
    public static void showToastMsgDialog(AlertDialog alert, Activity activity, String msg) {
		try{
	        LayoutInflater inflater = alert.getLayoutInflater();
	        
	        layout = inflater.inflate(R.layout.toast_layout_dialog, null); 
	        TextView text = (TextView) layout.findViewById(R.id.txtViewToastMsg);
	        text.setText(msg);
	        
	        FrameLayout fl = (FrameLayout) alert.findViewById(android.R.id.content);
		    View view= fl.findViewById(R.id.layoutToast);
			if(view !=null)
			{
				fl.removeView(view);
			}
			   
	        fl.addView(layout);
	        
	        
	        Display display = activity.getWindowManager().getDefaultDisplay(); 
	        int width = display.getWidth(); 
	        int height1 = display.getHeight(); 
	        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
	                View.MeasureSpec.makeMeasureSpec(height1, View.MeasureSpec.AT_MOST));
	        height = layout.getMeasuredHeight();
			 
	        height=height+5;
	        ResizeAnimation resize = new ResizeAnimation(layout,SECONDS_1,0,height,0,0);
	        
	        getHandler().postDelayed(getRunnable(activity), SECONDS_4);
	        
		} catch(Throwable t) {
			showToastShort(activity, msg);
		}
    }

	/**
	 * If a hide is already pending, it is cancelled and the same handler is reused, so a second
	 * toast restarts the timer. Otherwise a new Handler is bound to the calling thread's Looper,
	 * which means the first call must come from a thread that has one, such as the main thread.
	 */
	private static Handler getHandler() {
    	if(handler != null && runnable != null){
    		handler.removeCallbacks(runnable);
    	} else{
			handler = new Handler();
    	}
		return handler;
	}

	/**
	 * Hides whichever layout was inflated last, then clears the static handler, runnable and layout so the
	 * next call starts fresh.
	 */
	private static Runnable getRunnable(final Context context) {
		runnable = new Runnable(){
			@Override
			public void run() {
				ResizeAnimation resize = new ResizeAnimation(layout,SECONDS_1,height+5,0,0,0);
				resetHandler();
		        
			}					
		};
		return runnable;
	}
	
	/**
	 * Clearing both handler and runnable makes the next getHandler call create a fresh Handler
	 * instead of cancelling a finished runnable.
	 */
	private static void resetHandler() {
		handler = null;
		runnable = null;
		layout = null;
	}

	/**
	 * Platform toast shown for the long duration. showToastShort below uses the short one and is
	 * also the fallback for the custom toasts.
	 */
	public static void showToast(Context context, String msg) {
	    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	public static void showToastShort(Context context, String msg) {
	    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
