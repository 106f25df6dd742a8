/*
 * Registers a camera record locally from three text fields: camera id, RTSP URL and request id.
 * onCreate prefills the fields with fixed values. onClickOfSubmitButton creates the record only
 * when no record with that camera id exists, and finishes the screen afterwards.
 */
package com.elvania.and.pml.sub.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elvania.and.common.vo.CameraData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

public class RegisterCameraActivity extends PMLCommonActivity {

     EditText  etCameraId ;
     EditText  etRTSPUrl  ;
     EditText  etRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_camera_layout);
        setToolbar(true,  "REGISTERATION");

         etCameraId = (EditText)findViewById(R.id.etCameraId);
         etRTSPUrl  = (EditText)findViewById(R.id.etRTSPUrl) ;
         etRequestId= (EditText)findViewById(R.id.etRequestId);

         // These preset values are submitted as they stand unless the user edits them.
         etCameraId.setText("camera30");
         etRTSPUrl.setText("ws://203.0.113.10:8126");
         etRequestId.setText("REQUEST_ID_PLACEHOLDER");
    }


    public void onClickOfSubmitButton(View view) {
        AndroidAppUtil.hideKeyboard(this);

        // The fields are read again by id rather than through the cached members, but both refer
        // to the same views.
        String cameraId = ((EditText)findViewById(R.id.etCameraId)).getEditableText().toString().trim();
        String rtspUrl = ((EditText)findViewById(R.id.etRTSPUrl)).getEditableText().toString().trim();
        String requestId = ((EditText)findViewById(R.id.etRequestId)).getEditableText().toString().trim();

        // Any field that is blank after trimming stops the submit with one alert covering all
        // three.
        if(AppUtil.isBlank(cameraId) || AppUtil.isBlank(rtspUrl) || AppUtil.isBlank(requestId)) {
            new AndroidDialogUtil(this).customAlert("Please enter all the details.", "WA");
        } else {
            // The lookup and insert run directly on the main thread. An existing camera id leaves
            // the stored record unchanged and keeps the screen open.
            CameraData cd = new SubscriberUserService(this).getCameraData(cameraId);
            if(cd == null) {
                cd = new CameraData();
                cd.setCameraId(cameraId);
                cd.setRtspURL(rtspUrl);
                cd.setRequestId(requestId);
                new SubscriberUserService(this).createCameraRecord(cd);
                AndroidToastUtil.showToast(this, "Camera registered successfully.");
                finish();
            } else {
                AndroidToastUtil.showToast(this, "Camera is already registered.");
            }
        }
    }
}
