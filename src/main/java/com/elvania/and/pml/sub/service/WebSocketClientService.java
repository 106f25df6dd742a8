/*
 * Keeps one OkHttp WebSocket open to a tracking server and sends the carrierIds header with the
 * upgrade request. Each text frame goes to the supplied Handler as a Message. Listener callbacks
 * run on OkHttp threads and write wsConnectionStatus. The retry runnable runs on the Handler and
 * reads it, and on failure it reconnects after 60 s only if the socket is still not connected.
 * stop() cancels any pending retry, drops the socket and shuts down the shared client.
 * createLocationListForWS separately turns one comma-separated record into a LocationExtnData,
 * fills it from per-carrier lookup maps and stores it in the local database.
 */
package com.elvania.and.pml.sub.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.vo.LocationExtnData;
import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.handler.SubscriberLocationDBHandler;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketClientService extends CommonService {

    WebSocket webSocket;
    /**
     * Static, so every instance shares it. It is built lazily in connectToWebsocket and set to
     * null in stop(), so stopping one instance makes the next connect on any instance build a new
     * client.
     */
    private static OkHttpClient okHttpClient;
    String carrierIds;
    private Handler mainThreadHandler;

    /**
     * Cleared on every connect and in cleanUp. When true, onFailure also posts a reconnect after 1
     * s, in addition to the 60 s retry.
     */
    boolean reconnect = false;
    /**
     * 60000 ms, so a failed connection is retried one minute later.
     */
    private static final long CONNECTION_RETRY_INTERVAL = 60000L;

    // 1 = disconnected, 2 = connecting, 3 = connected
    public volatile int wsConnectionStatus;

    public WebSocketClientService(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets mainThreadHandler, which message delivery and both retry paths
     * post to.
     */
    public WebSocketClientService(Context appContext, Handler mainThreadHandler, String carrierIds) {
        super(appContext);
        this.mainThreadHandler = mainThreadHandler;
        this.carrierIds = carrierIds;
    }

    public void connectToWebsocket() {
        reconnect = false;
        // Code 1000 is a normal closure. The old socket's onClosed later sees that it is no longer
        // the current socket and leaves the status alone.
        if (webSocket != null) {
            webSocket.close(1000, "Closing due to new connection");
        }

        if(okHttpClient==null){
            okHttpClient = new OkHttpClient();
        }

        // The ws.url system property overrides the default server address.
        Request request = new Request.Builder()
                .addHeader("carrierIds",carrierIds)
                .url(System.getProperty("ws.url", "wss://tracking-server.example:7020")).build();
        // Set before the socket starts, so a retry runnable that fires during the handshake sees
        // Connecting rather than NotConnected and does not open a second socket.
        wsConnectionStatus=AndroidAppConstants.WS_CONNECTION_STATUS_Connecting;
        webSocket = this.okHttpClient.newWebSocket(request, webSocketListener);
    }



    WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);

            wsConnectionStatus=AndroidAppConstants.WS_CONNECTION_STATUS_Connected;
            AppLoggingUtility.logError(context,"WebSocket Connected");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            onReceiveMessage(text);
            AppLoggingUtility.logError(context,"Message"+text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            AppLoggingUtility.logError(context,"Receiving : " + bytes.hex());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            AppLoggingUtility.logError(context,"WebSocket Closing");
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            // A socket replaced by connectToWebsocket closes after the new one is current. The
            // identity check stops that late close from marking the new connection as
            // disconnected.
            if (webSocket == WebSocketClientService.this.webSocket) {
                wsConnectionStatus=AndroidAppConstants.WS_CONNECTION_STATUS_NotConnected;
            }
            AppLoggingUtility.logError(context,"WebSocket closed. Code:" + code + " Reason: " + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);

            wsConnectionStatus=AndroidAppConstants.WS_CONNECTION_STATUS_NotConnected;
            AppLoggingUtility.logError(context,"Connection Error: "+t.toString());

            if(reconnect){
                reconnectToServer();
            }
            // startRetryToConnect first removes any queued retry, so repeated failures leave at
            // most one retry pending.
            startRetryToConnect();

            AppLoggingUtility.logError(context, "WS ERROR: " + (response != null ? ("Response-"+response.toString()) : "") + "  " + t.getMessage());
        }

    };

    private void reconnectToServer(){
        // Waits 1000 ms before reconnecting.
        mainThreadHandler.postDelayed(() -> connectToWebsocket(), 1000);
    }

    Runnable retryConnRunnable = () ->{
        // Skips the reconnect if a connection was made or is being made during the 60 s wait.
        if(wsConnectionStatus == AndroidAppConstants.WS_CONNECTION_STATUS_NotConnected){
            connectToWebsocket();
        }
    };

    private void startRetryToConnect(){
        try{
            stopRetryToConnect();
            mainThreadHandler.postDelayed(retryConnRunnable, CONNECTION_RETRY_INTERVAL);
        }catch(Throwable t){
            AppLoggingUtility.logError(context, " startRetryToConnect: " + t.getMessage());
        }
    }

    private void stopRetryToConnect(){
        try{
            mainThreadHandler.removeCallbacks(retryConnRunnable);
        }catch(Throwable t1){

        }
    }

    /**
     * The text travels under the Bundle key "msg". The Message's what field is left at its default
     * of 0.
     */
    private void onReceiveMessage(String msgBody) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("msg", msgBody);
        msg.setData(b);
        mainThreadHandler.sendMessage(msg);
    }

    private void cleanUp() {
        reconnect = false;
        try {
            if (webSocket != null) {
                // cancel() drops the connection at once, without waiting for the close handshake.
                webSocket.cancel();
            }
            if (webSocket != null) {
                webSocket.close(1000, "Closing connection");
            }
            AppLoggingUtility.logError(context,"Closing connection");
        }catch (Throwable t ){}
        // Cleared so that the next connectToWebsocket has no old socket to close.
        webSocket=null;
    }

    public void stop(){
        stopRetryToConnect();
        cleanUp();
        if(okHttpClient!=null) {
            try {
                // Evicts pooled connections and shuts down the dispatcher's executor. The client
                // is then set to null, because a shut-down executor cannot run the next socket's
                // calls.
                okHttpClient.connectionPool().evictAll();
                okHttpClient.dispatcher().executorService().shutdown();
                okHttpClient = null;
            } catch (Throwable t) {
            }
        }
        AppLoggingUtility.logError(context,"Socket connection service stopped.");
    }

    // obj is a comma separated record: carrierId, latitude, longitude, time, speed, provider, ..., locationId (index 10)
    public void createLocationListForWS(String obj,HashMap<Integer,String> personPhoneMap,
                                        HashMap<Integer,String>vehicleDescMap,HashMap<Integer,String>personDescMap
            ,HashMap<Integer,String>routeNumMap,HashMap<Integer,Integer>routeIdMap){
        new ArrayList<>();
            // The record needs at least 11 fields, or reading data[10] throws
            // ArrayIndexOutOfBoundsException. Fields 6 to 9 are not read. data[0] goes through
            // Integer.parseInt, which throws NumberFormatException on non-numeric text.
            String[] data=obj.split(",");
            LocationExtnData locData = new LocationExtnData();
            locData.setCarrierId(Integer.parseInt(data[0]));
            locData.setLattitude(AppUtil.parseDouble(data[1]));
            locData.setLongitude(AppUtil.parseDouble(data[2]));
            locData.setCreatedTime(new Date(AppUtil.parseLong(data[3])));
            locData.setSpeed(AppUtil.parseFloat(data[4]));
            locData.setProvider(data[5]);
            locData.setLocationId(AppUtil.parseInt(data[10]));
            // Each map is keyed by the carrier id from data[0]. A missing entry or the literal
            // text "null" is stored as "" instead. For example, carrier 12 with a "null"
            // description gets an empty person description.
            if(personDescMap.get(AppUtil.parseInt(data[0]))!=null && !personDescMap.get(AppUtil.parseInt(data[0])).equals("null")) {
                locData.setPersonDesc(personDescMap.get(AppUtil.parseInt(data[0])));
            }else{
                locData.setPersonDesc("");
            }
            if(routeNumMap.get(AppUtil.parseInt(data[0]))!=null&& !routeNumMap.get(AppUtil.parseInt(data[0])).equals("null")) {
                locData.setRouteNumber(routeNumMap.get(AppUtil.parseInt(data[0])));
            }else{
                locData.setRouteNumber("");
            }
            if(vehicleDescMap.get(AppUtil.parseInt(data[0]))!=null && !vehicleDescMap.get(AppUtil.parseInt(data[0])).equals("null")) {
                locData.setVehicleDesc(vehicleDescMap.get(AppUtil.parseInt(data[0])));
            }else{
                locData.setVehicleDesc("");
            }
            if(personPhoneMap.get(AppUtil.parseInt(data[0]))!=null && !personPhoneMap.get(AppUtil.parseInt(data[0])).equals("null")) {
                locData.setPhone1(personPhoneMap.get(AppUtil.parseInt(data[0])));
            }else{
                locData.setPhone1("");
            }
            // A missing route id or a route id of 0 both give 0.
            if(routeIdMap.get(AppUtil.parseInt(data[0]))!=null && routeIdMap.get(AppUtil.parseInt(data[0]))!=0){
                locData.setRouteId(routeIdMap.get(AppUtil.parseInt(data[0])));
            }else{
                locData.setRouteId(0);
            }

        // The record is stored through the subscriber location database handler using this
        // service's context.
        SubscriberLocationDBHandler dbHandler = new SubscriberLocationDBHandler(context);
        dbHandler.createLocationExtnInAppDB(locData);
    }
}
