/*
 * Lets the user pick a subscribed camera, asks the subscriber service to start or stop it, and
 * plays the camera's RTSP stream in a video view. onCreate fills the camera spinner. Each button
 * tap runs onClickStartCamera, which builds the stream URI and camera data and then launches a
 * ServerTask. The task's background step sends a start or stop request according to the shared
 * isCameraStarted flag. onPostExecute then updates the player, button and progress indicator on
 * the UI thread. The activity, the task and the player listeners all read and write the same
 * fields.
 */
package com.elvania.and.pml.sub.app.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.CameraData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

public class LiveStreamingActivity extends PMLCommonActivity {
    VideoView videoView = null;
    /**
     * Decides whether the next tap starts or stops the camera. The task sets it, and a successful
     * stop or a second playback error resets it.
     */
    boolean isCameraStarted = false;
    Uri vidUri = null;
    Button btnStartCamera = null;
    Spinner spinner;
    /**
     * Records that the single playback retry has been used. Each successful start resets it.
     */
    boolean error = false;
    /**
     * Remembers the running camera so that a stop goes to the same camera even if the spinner
     * selection has changed.
     */
    String startedCameraName = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_streaming);
        setToolbar(true, "LIVE STREAMING");
        videoView =(VideoView)findViewById(R.id.videoView);
        btnStartCamera = (Button)findViewById(R.id.btnStartCamera);

        SubscriberUserService subService = new SubscriberUserService(this);
        ArrayList<String> subscribedCameraNamesList = subService.getCameraNames();
        // When the service returns no names, one fallback name is added, so the spinner always
        // offers a camera besides the prompt.
        if (subscribedCameraNamesList.size() == 0) {
            subscribedCameraNamesList.add("camera30");
        }

        spinner = (Spinner) findViewById(R.id.cameraSpinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,R.layout.spinner_row, subscribedCameraNamesList);
        // The prompt is inserted at index 0, so the initial selection is the prompt rather than a
        // camera.
        dataAdapter.insert( AndroidAppUtil.getString(this, R.string.selectValue), 0);
        dataAdapter.setDropDownViewResource(R.layout.spinner_row);
        spinner.setAdapter(dataAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onClickStartCamera(View v) {
        // Returns without sending anything when there is no network.
        if (!AndroidAppUtil.isInternetAvailableWithMsg(this)) {
            return;
        }
        // While a camera runs, the remembered name wins over the spinner. For example, start
        // camera A, switch the spinner to B, then tap: the stop request is sent for A.
        String cameraName = isCameraStarted && startedCameraName != null ? startedCameraName : spinner.getSelectedItem().toString();
        if (AppUtil.isBlank(cameraName) || "Select Value".equals(cameraName)) {
            AndroidToastUtil.showToast(this,"Please select camera first.");
            return;
        }
        startedCameraName = cameraName;

        // Set before the task starts because the prepared listener, the error listener and the
        // retry all read this URI later.
        vidUri = Uri.parse("rtsp://203.0.113.10:1935/live/" + cameraName);
        SubscriberUserService appService = new SubscriberUserService(this);
        CameraData cameraData = appService.getCameraData(cameraName);
        // When the service has no data for this name, fallback camera data with a fixed id, URL
        // and request id is built so the request can still be sent.
        if (cameraData == null) {
            cameraData = new CameraData();
            cameraData.setCameraId("camera30");
            cameraData.setRtspURL("ws://203.0.113.10:8126");
            cameraData.setRequestId("REQUEST_ID_PLACEHOLDER");
        }
        findViewById(R.id.progressCircle).setVisibility(View.VISIBLE);
        ServerTask task = new ServerTask(this, cameraData);
        // Runs on the thread pool executor, so the task does not queue behind other AsyncTasks on
        // the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ServerTask extends PMLCommonTask {
        boolean res = false;
        CameraData cameraData;

        public ServerTask(AppCompatActivity act, CameraData cameraData) {
            super(act, true);
            this.cameraData = cameraData;
        }

        /**
         * One task serves both start and stop: the flag picks which request is sent. A start sets it
         * only when the request succeeds; a stop clears it once the call returns. If the call throws,
         * the flag keeps its old value.
         */
        @Override
        protected Void doInBackground(Void... values) {

            try {
                SubscriberUserService appService = new SubscriberUserService(actContext);
                if (!isCameraStarted) {
                    res = appService.processStartCameraRequest(cameraData);
                    isCameraStarted = res;
                } else {
                    res = appService.processStopCameraRequest(cameraData);
                    isCameraStarted = false;
                }
                // Status 1 marks success and 2 marks failure; onPostExecute branches on it.
                if (res) {
                    status = 1;
                } else {
                    status = 2;
                }
            } catch (Throwable t) {
                status = 2;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            if (status == 1) {

                // A successful start leaves the flag true and a successful stop leaves it false,
                // so the flag picks the branch here.
                if (isCameraStarted) {
                    error = false;
                    // The listeners are registered before setVideoURI so that callbacks from this
                    // load reach them.
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Retry playback once before asking the user to start again
                            if (!error) {
                                videoView.setVideoURI(vidUri);
                                videoView.requestFocus();
                                videoView.start();
                                error = true;
                            } else {
                                findViewById(R.id.progressCircle).setVisibility(View.INVISIBLE);
                                isCameraStarted = false;
                                btnStartCamera.setText("Start Camera");
                                btnStartCamera.setEnabled(true);
                                AndroidToastUtil.showToast(actContext, "Please start camera again");
                            }
                            // Returning true marks the error as handled, so VideoView does not
                            // show its own error dialog.
                            return true;
                        }
                    });
                    // Called once the stream is ready. It hides the progress indicator, shows the
                    // player and re-enables the button as a stop control.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            findViewById(R.id.progressCircle).setVisibility(View.INVISIBLE);
                            findViewById(R.id.parentView).setVisibility(View.VISIBLE);
                            btnStartCamera.setText("Stop Camera");
                            btnStartCamera.setEnabled(true);
                        }
                    });
                    videoView.setVideoURI(vidUri);
                    videoView.requestFocus();
                    videoView.start();
                    // The button stays disabled until the stream is prepared or the second error
                    // arrives, so no stop request can be sent while the stream is loading.
                    btnStartCamera.setEnabled(false);
                    btnStartCamera.setText("Fetching Live Stream");
                    AndroidToastUtil.showToast(actContext, "Camera started successfully fetching live stream");
                } else {
                    // A successful stop ends playback and returns the screen to its idle state.
                    videoView.stopPlayback();
                    findViewById(R.id.progressCircle).setVisibility(View.INVISIBLE);
                    findViewById(R.id.parentView).setVisibility(View.INVISIBLE);
                    btnStartCamera.setText("Start Camera");
                    isCameraStarted = false;
                    btnStartCamera.setEnabled(true);
                }
            } else {
                // On failure the flag keeps the value set in doInBackground, and the button keeps
                // its current label.
                findViewById(R.id.progressCircle).setVisibility(View.INVISIBLE);
                findViewById(R.id.parentView).setVisibility(View.INVISIBLE);
                AndroidToastUtil.showToast(actContext, "Error occurred while sending request");
            }
        }
    }
}
