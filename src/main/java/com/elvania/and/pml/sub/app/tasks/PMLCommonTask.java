/*
 * Base class for the app's background tasks. It holds the calling activity, that activity's
 * application context, a status code (1 for success and 2 for failure, as the subclasses set it),
 * a message and an optional progress bar. The constructor registers the task as a lifecycle
 * observer of the activity, and onPreExecute creates the bar. onPostExecute stops the bar and
 * unregisters the observer, so a subclass must call super.onPostExecute for that cleanup to
 * happen.
 */
package com.elvania.and.pml.sub.app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.PMLProgressBar;

public abstract class PMLCommonTask extends AsyncTask<Void, String, Void> implements AndroidAppConstants, LifecycleObserver {

    protected AppCompatActivity actContext;
    protected Context appContext;
    private boolean showProgressBar;

    protected PMLProgressBar progressBar;
    /**
     * It starts at 1, so a subclass that never assigns it reports success.
     */
    protected int status = 1;
    protected String statusMsg = "";

    public PMLCommonTask(AppCompatActivity _actContext, boolean _showProgressBar){
        this.actContext = _actContext;
        this.appContext = _actContext.getApplicationContext();
        this.showProgressBar = _showProgressBar;
        this.actContext.getLifecycle().addObserver(this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(showProgressBar)
            progressBar = new PMLProgressBar(actContext);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        dismissProgressBar();
        if(actContext != null && !actContext.isFinishing()){
            actContext.getLifecycle().removeObserver(this);
        }
    }

    protected void dismissProgressBar(){
        if(progressBar != null){
            progressBar.stop();
            progressBar = null;
        }
    }

    public void showProgress(String msg){

    }

    public void executeParallelly(){
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void executeSerially(){
        executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Stops the bar when the activity is destroyed before the task finishes, without clearing the
     * field, so dismissProgressBar later calls stop on it again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        if(progressBar != null) {
            progressBar.stop();
        }
    }
}
