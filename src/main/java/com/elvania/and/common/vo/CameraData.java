/*
 * Holds three strings about one camera through plain accessors, with no checks on any value.
 */
package com.elvania.and.common.vo;

public class CameraData {

    /*
     * This model contain details about camera details.
     */
    String cameraId;
    /**
     * These fields have no access modifier, so classes in this package can read or change them
     * directly, bypassing the setters.
     */
    String rtspURL;
    String requestId;

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getRtspURL() {
        return rtspURL;
    }

    public void setRtspURL(String rtspURL) {
        this.rtspURL = rtspURL;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
