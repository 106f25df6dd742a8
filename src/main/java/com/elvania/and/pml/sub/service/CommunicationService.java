/*
 * Stores, fetches and announces chat messages and server notifications for the logged-in user.
 * Read and update calls each open a new CommunicationDBHandler on the shared context. The two sync
 * methods request items newer than a time kept in the cached app state, split each '~'-separated
 * reply value and save it locally. XMPP messages go through createCommInAppDB, so the stored
 * last-message time and text move forward, while notifications are written straight to the
 * handler. getXmppLoginId supplies the user's own address for stored records, and
 * createNotification broadcasts an incoming message and posts a system notification that opens the
 * dashboard or the notification list.
 */
package com.elvania.and.pml.sub.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.NotificationData;
import com.elvania.and.common.vo.RowVO;
import com.elvania.and.common.vo.TableVO;
import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.ui.DashboardActivity;
import com.elvania.and.pml.sub.app.ui.NotificationListActivity;
import com.elvania.and.pml.sub.db.handler.CommunicationDBHandler;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommunicationService extends CommonService {

	public CommunicationService(Context context) {
		super(context);
	}

	/**
	 * Same query as getMessageList_App, with a last-fetch value of 0 and a null search text.
	 */
	public ArrayList<NotificationData> getCommunicationMessageDataFromAppDB(String toObjectId, String sortOrder){
		CommunicationDBHandler dbHandler = new CommunicationDBHandler(context);
		return dbHandler.getMessageDataList(toObjectId, sortOrder, 0, null);
	}

	public ArrayList<NotificationData> getMessageList_App(String toObjectId, String sortOrder, long lastFetch, String searchText){
		CommunicationDBHandler dbHandler = new CommunicationDBHandler(context);
		return dbHandler.getMessageDataList(toObjectId, sortOrder, lastFetch, searchText);
	}

	public int getUnreadMessageCount(String selectedOption){
		CommunicationDBHandler dbHandler = new CommunicationDBHandler(context);
		return dbHandler.getUnreadMessageCount(selectedOption);
	}

	/**
	 * Marks the messages for the given person as read by writing status Y.
	 */
	public void updateMessageReadStatus(String toPersonId){
		CommunicationDBHandler dbHandler = new CommunicationDBHandler(context);
		dbHandler.updateMessageReadStatus(toPersonId, "Y");
	}

	public void updateServerNotificationId(int appId, int serverId){
		CommunicationDBHandler dbHandler = new CommunicationDBHandler(context);
		dbHandler.updateServerNotificationId(appId, serverId);
	}

	public void deleteAppMessage(int messageId){
		CommunicationDBHandler dbHandler = new CommunicationDBHandler(context);
		dbHandler.deleteAppMessage(messageId);
	}

	public String getToPersonName(String objectId){
		CommunicationDBHandler dbHandler = new CommunicationDBHandler(context);
		return dbHandler.getToPersonName(objectId);
	}

	public ArrayList<NotificationData> getOfflineMessageList(String frmXmppId){
		CommunicationDBHandler dbHandler = new CommunicationDBHandler(context);
		return dbHandler.getOfflineMessageList(frmXmppId);
	}

	public long createCommInAppDB(NotificationData notificationData){
		// A stored message newer than the last XMPP message becomes the last XMPP message.
		// syncXmppNotificationWithServer sends its time and text as lastMsgTime and lastMsgText,
		// so the sync point only moves forward, including for messages that came from a sync.
		if(notificationData.getCreatedTime().getTime() > PMLAppCache.getAppState(context).getLastXmppMsgTime()){
			new AppService(context).updateLastXmppMsgTime(notificationData.getCreatedTime().getTime());
			new AppService(context).updateLastXmppMsg(notificationData.getMessage());
		}
		CommunicationDBHandler dbHandler = new CommunicationDBHandler(context);
		return dbHandler.createCommunicationMessageInAppDB(notificationData);
	}

	public void updateMessageId(String frmXmppId, String status, String packetId, int appId){
		CommunicationDBHandler dbHandler = new CommunicationDBHandler(context);
		dbHandler.updateMessageId(frmXmppId, status, packetId, appId);
	}

	public void updateMessageStatus(String toXmppId, String status, String packetId){
		CommunicationDBHandler dbHandler = new CommunicationDBHandler(context);
		dbHandler.updateMessageStatus(toXmppId, status, packetId);
	}

	/**
	 * Returns the subscriber person id for SUB or VND users, the facility id for any other user
	 * type, and 0 when no subscriber is logged in; the type test ignores case.
	 */
	public int getObjectId(){
		return PMLAppCache.isSubscriberLoggedIn(context) ?
				"SUB".equalsIgnoreCase(PMLAppCache.getSubscriberConfig(context).getUserType())
				|| "VND".equalsIgnoreCase(PMLAppCache.getSubscriberConfig(context).getUserType())
						? PMLAppCache.getSubscriberConfig(context).getSubscriberPersonId() : PMLAppCache.getSubscriberConfig(context).getFacilityId(): 0;
	}

	/**
	 * Prefers the configured XMPP login id. When it is blank, the id is built from the user type:
	 * SUB with person id 42 gives SUB42, VND gives VND plus the person id, and any other type
	 * gives FA plus the facility id. Without a login the result is an empty string.
	 */
	public String getXmppLoginId(){
		return  PMLAppCache.isSubscriberLoggedIn(context)
				?
				AppUtil.isNotBlank(PMLAppCache.getSubscriberConfig(context).getXmppLoginId())
						? PMLAppCache.getSubscriberConfig(context).getXmppLoginId() :
						"SUB".equalsIgnoreCase(PMLAppCache.getSubscriberConfig(context).getUserType()) ?
								"SUB"+PMLAppCache.getSubscriberConfig(context).getSubscriberPersonId() :
										"VND".equalsIgnoreCase(PMLAppCache.getSubscriberConfig(context).getUserType()) ?
												"VND"+PMLAppCache.getSubscriberConfig(context).getSubscriberPersonId() :
												"FA"+PMLAppCache.getSubscriberConfig(context).getFacilityId() : "";

	}

	/**
	 * Pulls the XMPP messages the server holds after the stored last message time and text. A
	 * reply value such as hi~5000~SUB7 becomes message hi, created at epoch millisecond 5000, from
	 * SUB7, addressed to this user's own login id with status N and an empty packet id.
	 */
	public void syncXmppNotificationWithServer() throws ApplicationException {
		CommunicationService communicationService = new CommunicationService(context);
		String xmppLoginId = communicationService.getXmppLoginId();
		String lastMssagetext = PMLAppCache.getAppState(context).getLastXmppMsg();
		lastMssagetext = AppUtil.isBlank(lastMssagetext) ? "" : lastMssagetext;
		long lastSyncTime = PMLAppCache.getAppState(context).getLastXmppMsgTime();
		// With no stored time, the request starts one day back, as computed by
		// AndroidAppUtil.getTime.
		if(lastSyncTime==0){
			lastSyncTime = new Date().getTime()-AndroidAppUtil.getTime(1, AndroidAppConstants.UNIT_DAY);
		}

		Map<String, String> requestData = createRequestObject(PMLAppCache.getSubscriberConfig(context));
		requestData.put("xmppId", xmppLoginId);
		requestData.put("lastMsgTime", String.valueOf(lastSyncTime));
		requestData.put("lastMsgText", lastMssagetext);
		TableVO tableVO = processServerRequestInAsyncMode(requestData, "a1022", "s1291").getTable();
		if (tableVO.isEmpty()) {
			return;
		}

		RowVO rowVO = tableVO.getRow(0);
		Iterator<String> it = rowVO.keySet().iterator();
		// The keys are not used; each value must hold at least three '~' fields, because indexes 0
		// to 2 are read without a length check.
		while (it.hasNext()) {
			String xmppId = it.next();
			String data = rowVO.get(xmppId);
			String[] dataArray = data.split("~");
			NotificationData notificationData = new NotificationData();
			notificationData.setMessage(dataArray[0]);
			notificationData.setCreatedTime(new Date(AppUtil.parseLong(dataArray[1])));
			notificationData.setFrmObjectXMPPId(dataArray[2]);
			notificationData.setToObjectXMPPId(new CommunicationService(context).getXmppLoginId());
			notificationData.setPacketId("");
			notificationData.setStatus("N");
			// Saving through createCommInAppDB moves the stored last message forward, so the next
			// sync asks only for later messages.
			communicationService.createCommInAppDB(notificationData);
		}
	}

	/**
	 * Pulls the notifications since the stored notification sync time and saves each one; this
	 * method does not update that time itself.
	 */
	public void syncNotificationWithServer() throws ApplicationException {
		long lastSyncTime = PMLAppCache.getAppState(context).getLastNotifSyncTime();
		// With no stored time, the request starts two calendar days back from now.
		if(lastSyncTime==0){
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -2);
			lastSyncTime = cal.getTimeInMillis();
		}

		AppGenericData appGenericData = PMLAppCache.getSubscriberConfig(context);
		Map<String, String> requestData = createRequestObject(appGenericData);

		HashMap<Integer, String> personExtnMap = null;
		HashMap<String, String> eventMap = null;
		// Admins send person id 0 and load no lookup maps. Other users send their own id and load
		// the extension-name map and the event-name map, with the event map chosen by whether the
		// organization type is SCHL.
		if(AndroidAppUtil.isAdmin(appGenericData)){
			requestData.put("personId", "0");
		}else{
			requestData.put("personId", ""+appGenericData.getSubscriberPersonId());
			personExtnMap = new PersonService(context).getPersonExtnMapFromDB(appGenericData.getSubscriberPersonId());
			eventMap = new PersonService(context).getEventMap("SCHL".equals(appGenericData.getOrganizationType()));
		}

		requestData.put("time", String.valueOf(lastSyncTime));
		requestData.put("orgType", appGenericData.getOrganizationType());
		TableVO tableVO = processServerRequestInAsyncMode(requestData, "a1019", "s1504").getTable();
		if (tableVO.isEmpty()) {
			return;
		}

		RowVO rowVO = tableVO.getRow(0);
		Iterator<String> it = rowVO.keySet().iterator();
		while (it.hasNext()) {
			String notificationId = it.next();
			String data = rowVO.get(notificationId);
			// The key is the notification id, and each value reads
			// message~time~latitude~longitude~extension; only subscribers read the last three
			// fields.
			String[] dataArray = data.split("~");
			NotificationData notificationData = new NotificationData();
			notificationData.setNotificationId(AppUtil.parseInt(notificationId));
			notificationData.setCreatedTime(new Date(AppUtil.parseLong(dataArray[1])));
			// Sender and recipient are both set to the user's own login id.
			notificationData.setFrmObjectXMPPId(new CommunicationService(context).getXmppLoginId());
			notificationData.setToObjectXMPPId(new CommunicationService(context).getXmppLoginId());
			notificationData.setPacketId("");
			notificationData.setStatus("N");

			// For subscribers the message is rebuilt. It starts with the extension's name plus "-
			// " when the extension is positive and named, then gives the event map's text for the
			// code, or the code itself. Extension 3 named Car with code IGN mapped to Ignition on
			// gives "Car- Ignition on", plus a map-link line when both coordinates are non-zero.
			if(AndroidAppUtil.isSubcriber(appGenericData)){
				double latitude = AppUtil.parseDouble(dataArray[2]);
				double longitude = AppUtil.parseDouble(dataArray[3]);
				int extn = AppUtil.parseInt(dataArray[4]);
				String extnName = "";
				if(extn>0){
					extnName = personExtnMap.get(extn);
				}
				extnName = AppUtil.isNotBlank(extnName) ? extnName+"- " : "";
				String message = dataArray[0];
				message = extnName+(eventMap.get(message)!=null?eventMap.get(message):message);
				// A map link is added only when both coordinates are non-zero. A value of
				// 0 is treated as no location.
				if(latitude!=0 && longitude!=0){
					message = message+"\nLocation: https://maps.google.com/maps?q="+latitude+","+longitude;
				}	
				notificationData.setMessage(message);
			}else{
				notificationData.setMessage(dataArray[0]);
			}
			// Written straight through the handler rather than createCommInAppDB, so the last XMPP
			// message time and text stay unchanged.
			new CommunicationDBHandler(context).createCommunicationMessageInAppDB(notificationData);
		}
	}

	/**
	 * Broadcasts the incoming message first, then posts a system notification. The notify id is
	 * newUnreadMessageCount, so a later call with the same count replaces the earlier
	 * notification.
	 */
	public void createNotification(String message, int newUnreadMessageCount, String senderId, int carrierId, Uri defaultSoundUri) {
		Intent intent = new Intent("XMPP_MSG_RECEIVED_INTENT");
		intent.putExtra("message", message);
		intent.putExtra("fromObjectId", senderId);

		context.sendBroadcast(intent);

		Intent i;
		// A positive carrier id opens the dashboard in a fresh task, flagged as coming from a
		// notification. Otherwise the notification list for the facility opens, reusing an
		// instance already on top.
		if(carrierId>0){
			i = new Intent(context, DashboardActivity.class);
			i.putExtra("carrierId", carrierId);
			i.putExtra("nav2LtfromNotif", true);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}else{
			i = new Intent(context, NotificationListActivity.class);
			i.putExtra("toObjectId", "facility");
			i.putExtra("name", "facility");
			i.putExtra("carrierId", carrierId);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		// The carrier id is the request code, so each carrier gets its own pending intent, and
		// FLAG_ONE_SHOT lets it be sent once.
		PendingIntent pi = PendingIntent.getActivity(context, carrierId, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The channel id is the cached id, or the current time in milliseconds when none is
		// cached; a newly made value is not saved here.
		long notifChannelId = 0;
		if(PMLAppCache.getAppState(context).getNotifChannelId()==0){
			notifChannelId = new Date().getTime();
		}else{
			notifChannelId = PMLAppCache.getAppState(context).getNotifChannelId();
		}

		NotificationCompat.Builder mBuilder;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// Remove all other existing channels before (re)creating the current one
			List<NotificationChannel> notifyChannelList = notificationManager.getNotificationChannels();
			for(NotificationChannel notChannel : notifyChannelList){
				if(!(notifChannelId+"").equals(notChannel.getId())){
					notificationManager.deleteNotificationChannel(notChannel.getId());
				}
			}
			NotificationChannel notChannel = notificationManager.getNotificationChannel(notifChannelId+"");
			if(notChannel==null){
				NotificationChannel notificationChannel = new NotificationChannel(notifChannelId +"", "Notification",  NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.enableVibration(true);
				notificationChannel.setLightColor(Color.GREEN);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				AudioAttributes attributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
				notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
				// Android fixes a channel's sound when the channel is created, so a changed sound
				// setting applies only once a different channel id is used; the setting N gives a
				// silent channel.
				notificationChannel.setSound("N".equalsIgnoreCase(PMLAppCache.getAppState(context).getNotificationSound()) ? null : defaultSoundUri, attributes);
				notificationManager.createNotificationChannel(notificationChannel);
			}

			mBuilder = new NotificationCompat.Builder(context, notifChannelId +"");
			mBuilder.setContentTitle("iSpot4u")
					.setSmallIcon(R.drawable.notification_icon)
					.setContentText(message)
					.setDefaults(Notification.DEFAULT_LIGHTS)
					.setAutoCancel(true)
					.setContentIntent(pi)
					.setTicker("New message from " + "iSpot4u")
					.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			// On Android O and later the channel's sound governs, and this builder sound is used
			// only where channels are ignored.
			if(!"N".equalsIgnoreCase(PMLAppCache.getAppState(context).getNotificationSound())) {
				mBuilder.setSound(defaultSoundUri);
			}
		}else{
			// Before Android O there are no channels, so the notification carries its own sound
			// and priority.
			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setSmallIcon(R.drawable.notification_icon);
			mBuilder.setContentTitle("iSpot4u");
			mBuilder.setContentText(message);
			mBuilder.setTicker("New message from " + "iSpot4u");
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setAutoCancel(true);
			mBuilder.setOngoing(false);
			mBuilder.setPriority(100);
			mBuilder.setContentIntent(pi);
			if(!"N".equalsIgnoreCase(PMLAppCache.getAppState(context).getNotificationSound())) {
				mBuilder.setSound(defaultSoundUri);
			}
		}

		notificationManager.notify(newUnreadMessageCount, mBuilder.build());
	}


}
