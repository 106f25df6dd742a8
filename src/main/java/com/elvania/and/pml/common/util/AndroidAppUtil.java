package com.elvania.and.pml.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.AppState;
import com.elvania.and.pml.sub.app.ui.DashboardActivity;
import com.elvania.and.pml.sub.app.ui.TicketListActivity;
import com.elvania.and.pml.sub.service.MiscService;
import com.elvania.common.codevalues.service.CodeValueConstants;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;
import com.google.android.gms.maps.model.LatLng;

/**
 * Static helpers shared by the screens, services and data handlers: resources and UI, notifications,
 * device and network state, app folders, server URLs, the user's role, time, numbers and geo math.
 */
public class AndroidAppUtil {

	private static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 101;
	private static final double EARTH_RADIUS_METERS = 6371000d;
	private static final long AUTH_CODE_SLOT_MILLIS = 30L * 60 * 1000;

	private static Typeface clanProTypeface = null;

	// ------------------------------------------------------------------------------
	// Resources and UI
	// ------------------------------------------------------------------------------

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static void showToast(Context context, String msg) {
		AndroidToastUtil.showToast(context, msg);
	}

	/**
	 * A short fade used as the press feedback of buttons and cards.
	 */
	public static Animation getClickAnimation() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.4f);
		animation.setDuration(100);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}

	/**
	 * Fades out and in again, without end, until the view's animation is cleared.
	 */
	public static Animation getBlinkAnimation() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}

	/**
	 * Vertical move from the offset fromY to the offset toY, relative to the view's own position.
	 */
	public static TranslateAnimation getTranslateAnimation(float fromY, float toY, long durationInMillis, Interpolator interpolator) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
		animation.setDuration(durationInMillis);
		animation.setInterpolator(interpolator);
		return animation;
	}

	public static void addShadowToText(TextView textView) {
		textView.setShadowLayer(2f, 1f, 1f, Color.BLACK);
	}

	/**
	 * Loaded once from the app's assets.
	 */
	public static Typeface getClanProTypeface(Context context) {
		if (clanProTypeface == null) {
			clanProTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ClanPro.otf");
		}
		return clanProTypeface;
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int getScreenWidth(Activity activity) {
		return AnimationUtil.getDisplayHeightWidth(activity)[0];
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Keeps the keyboard from opening for the field when the screen opens, and closes it if it is
	 * already open for the field.
	 */
	public static void hideEditTextKeyboard(Activity activity, EditText editText) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * The trimmed text of the EditText with the given id.
	 */
	public static String parseEditText(Activity activity, int viewId) {
		EditText editText = (EditText) activity.findViewById(viewId);
		return editText.getText().toString().trim();
	}

	public static boolean isActivityDestroyed(Activity activity) {
		return activity == null || activity.isFinishing() || activity.isDestroyed();
	}

	public static void launchActivity(Activity activity, Class<?> activityClass, Bundle extras) {
		Intent intent = new Intent(activity, activityClass);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Brings the dashboard back to the top, closing the screens above it.
	 */
	public static void launchHomeActivity(Activity activity) {
		Intent intent = new Intent(activity, DashboardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static boolean wasLaunchedFromRecents(Intent intent) {
		return (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
	}

	/**
	 * Opens this app's page in the Play Store app.
	 */
	public static void gotoAppPlaystore(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	/**
	 * From Android 13 notifications need a runtime permission; it is asked for once it is missing.
	 */
	public static void requestPermissionsForNotification(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.POST_NOTIFICATIONS }, REQUEST_CODE_NOTIFICATION_PERMISSION);
		}
	}

	public static boolean checkPermissionForFineLocation(Activity activity) {
		return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	// ------------------------------------------------------------------------------
	// Notifications
	// ------------------------------------------------------------------------------

	/**
	 * Opens the dashboard. With autoCancel false the notification stays until removeNotification.
	 */
	public static void createNotification(Context context, String msg, int notificationId, boolean autoCancel, Uri soundUri) {
		Intent intent = new Intent(context, DashboardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notify(context, msg, notificationId, autoCancel, soundUri, intent);
	}

	/**
	 * Opens the app's page in the Play Store.
	 */
	public static void createNotificationForAppUpdate(Context context, String msg, int notificationId, boolean autoCancel, Uri soundUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notify(context, msg, notificationId, autoCancel, getSoundAsSet(context, soundUri), intent);
	}

	/**
	 * The notification id is the route id, so each route keeps one ETA notification. It opens live
	 * tracking through the dashboard, as a message about a carrier does.
	 */
	public static void createNotificationForETA(Context context, String msg, int routeId, boolean autoCancel, Uri soundUri) {
		notify(context, msg, routeId, autoCancel, getSoundAsSet(context, soundUri), getLiveTrackingIntent(context));
	}

	public static void createNotificationWithoutSound(Context context, String msg, int notificationId, boolean autoCancel) {
		notify(context, msg, notificationId, autoCancel, null, getLiveTrackingIntent(context));
	}

	/**
	 * Opens the ticket list, which names the updated ticket.
	 */
	public static void createNotificationForTicket(Context context, String msg, int notificationId, boolean autoCancel, Uri soundUri, int ticketId) {
		Intent intent = new Intent(context, TicketListActivity.class);
		intent.putExtra("ticketId", ticketId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notify(context, msg, notificationId, autoCancel, getSoundAsSet(context, soundUri), intent);
	}

	public static void removeNotification(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

	/**
	 * The ringtone chosen in the app settings, else the device's default notification sound.
	 */
	public static Uri getRingtoneUri(Context context) {
		AppState appState = PMLAppCache.getAppState(context);
		if (appState != null && AppUtil.isNotBlank(appState.getCustomRingtoneUri())) {
			return Uri.parse(appState.getCustomRingtoneUri());
		}
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}

	/**
	 * No sound when the notification sound setting is "N", as CommunicationService does.
	 */
	private static Uri getSoundAsSet(Context context, Uri soundUri) {
		AppState appState = PMLAppCache.getAppState(context);
		if (appState != null && "N".equalsIgnoreCase(appState.getNotificationSound())) {
			return null;
		}
		return soundUri;
	}

	private static Intent getLiveTrackingIntent(Context context) {
		Intent intent = new Intent(context, DashboardActivity.class);
		intent.putExtra("nav2LtfromNotif", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

	/**
	 * A channel's sound cannot change once it is created, so each sound gets its own channel and a
	 * silent notification goes to a silent channel.
	 */
	private static void notify(Context context, String msg, int notificationId, boolean autoCancel, Uri soundUri, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String channelId = soundUri == null ? "app_silent" : "app_sound_" + Integer.toHexString(soundUri.toString().hashCode());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
			NotificationChannel channel = new NotificationChannel(channelId, "Notification", NotificationManager.IMPORTANCE_HIGH);
			channel.enableVibration(true);
			channel.setLightColor(Color.GREEN);
			if (soundUri == null) {
				channel.setSound(null, null);
			} else {
				AudioAttributes attributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
				channel.setSound(soundUri, attributes);
			}
			notificationManager.createNotificationChannel(channel);
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(msg)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setWhen(System.currentTimeMillis())
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setAutoCancel(autoCancel)
				.setOngoing(!autoCancel)
				.setContentIntent(pendingIntent);
		if (soundUri != null) {
			builder.setSound(soundUri);
		}
		notificationManager.notify(notificationId, builder.build());
	}

	// ------------------------------------------------------------------------------
	// Device and network
	// ------------------------------------------------------------------------------

	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Tells the user when there is no connection.
	 */
	public static boolean isInternetAvailableWithMsg(Context context) {
		boolean available = isInternetAvailable(context);
		if (!available) {
			showToast(context, getString(context, R.string.internetNotAvailable));
		}
		return available;
	}

	public static boolean isGpsEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Whether the device has a GPS provider at all, enabled or not.
	 */
	public static boolean isGpsProviderAvailable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	public static boolean isKitkatAndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Empties the app's cache folder and the WebView cookies.
	 */
	public static void clearAppCacheAndCookies(Context context) {
		try {
			File[] files = context.getCacheDir().listFiles();
			if (files != null) {
				for (File file : files) {
					deleteRecursive(file);
				}
			}
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookies(null);
			cookieManager.flush();
		} catch (Throwable t) {
			AppLoggingUtility.logError(context, "Error while clearing cache and cookies. " + t.getMessage());
		}
	}

	private static void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursive(child);
				}
			}
		}
		file.delete();
	}

	public static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * {versionName, versionCode}.
	 */
	public static String[] getAppVersionInfo(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return new String[] { packageInfo.versionName, String.valueOf(packageInfo.versionCode) };
		} catch (PackageManager.NameNotFoundException e) {
			return new String[] { "", "0" };
		}
	}

	// ------------------------------------------------------------------------------
	// Files: <external files dir, or internal files dir>/AppData/{Database,Client,Server,Video}
	// ------------------------------------------------------------------------------

	public static String getBaseFolderPath(Context context) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		return new File(root, "AppData").getAbsolutePath();
	}

	public static String getDatabaseFolderPath(Context context) {
		return new File(getBaseFolderPath(context), "Database").getAbsolutePath();
	}

	/**
	 * Files made on this device (photos, documents) before they are uploaded.
	 */
	public static String getClientFolderPath(Context context) {
		return new File(getBaseFolderPath(context), "Client").getAbsolutePath();
	}

	public static String getClientFilePath(Context context, String fileName) {
		return getClientFile(context, fileName).getAbsolutePath();
	}

	public static File getClientFile(Context context, String fileName) {
		return new File(getClientFolderPath(context), fileName);
	}

	/**
	 * Files downloaded from the server (profile pictures, images).
	 */
	public static String getServerFolderPath(Context context) {
		return new File(getBaseFolderPath(context), "Server").getAbsolutePath();
	}

	public static String getServerFilePath(Context context, String fileName) {
		return getServerFile(context, fileName).getAbsolutePath();
	}

	public static File getServerFile(Context context, String fileName) {
		return new File(getServerFolderPath(context), fileName);
	}

	public static String getVideoFolderPath(Context context) {
		return new File(getBaseFolderPath(context), "Video").getAbsolutePath();
	}

	public static String getVideoFilePath(String fileName, Context context) {
		return new File(getVideoFolderPath(context), fileName).getAbsolutePath();
	}

	/**
	 * Total bytes of the files under the folder.
	 */
	public static long getFolderSize(File folder) {
		long size = 0;
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getFolderSize(file) : file.length();
			}
		}
		return size;
	}

	/**
	 * Copies everything and closes both streams.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			try { in.close(); } catch (IOException e) {}
			out.close();
		}
	}

	/**
	 * A content URI that the camera app may write to, through the FileProvider of this package.
	 */
	public static Uri getUriForFile(Context context, File file) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	// ------------------------------------------------------------------------------
	// Server URLs and config
	// ------------------------------------------------------------------------------

	/**
	 * Ends in "?", so "_action=...&_subAction=..." can follow directly.
	 */
	public static String getAppRequestProcessorURL(Context context) {
		return new MiscService(context).getBaseUrl() + AndroidAppConstants.URLPART_RequestProcessor;
	}

	/**
	 * The web page of a module and screen; callers append the login parameters.
	 */
	public static String getWebURL(Context context, String moduleCode, String screenCode) {
		return new MiscService(context).getBaseUrl() + AndroidAppConstants.URLPART_WebRequests
				+ "_action=" + moduleCode + "&_subAction=" + screenCode;
	}

	/**
	 * The logged-in user's facility, 0 when no one is logged in.
	 */
	public static int resolveFacilityId(Context context) {
		AppGenericData config = PMLAppCache.getSubscriberConfig(context);
		return config == null ? 0 : config.getFacilityId();
	}

	// ------------------------------------------------------------------------------
	// Roles and config predicates
	// ------------------------------------------------------------------------------

	public static String getUserType(AppGenericData data) {
		return data.getUserType();
	}

	/**
	 * The object type that stands for the user: a facility admin is the facility, an organisation
	 * admin the organisation. Subscriber, vendor and teacher share their codes with their user types.
	 */
	public static String getObjectType(AppGenericData data) {
		String userType = data.getUserType();
		if (CodeValueConstants.USERTYPE_FacilityAdmin.equals(userType)) {
			return CodeValueConstants.OBJECT_TYPE_Facility;
		} else if (CodeValueConstants.USERTYPE_OrganizationAdmin.equals(userType)) {
			return CodeValueConstants.OBJECT_TYPE_Organization;
		}
		return userType;
	}

	public static boolean isSubcriber(AppGenericData data) {
		return data != null && CodeValueConstants.USERTYPE_Subscriber.equals(data.getUserType());
	}

	public static boolean isFacilityAdmin(AppGenericData data) {
		return data != null && CodeValueConstants.USERTYPE_FacilityAdmin.equals(data.getUserType());
	}

	private static boolean isOrgAdmin(AppGenericData data) {
		return data != null && (CodeValueConstants.USERTYPE_OrganizationAdmin.equals(data.getUserType())
				|| CodeValueConstants.ADMIN_USER_MODES_OrganizationAdmin.equals(data.getUserMode()));
	}

	private static boolean isOrgManager(AppGenericData data) {
		return data != null && (CodeValueConstants.USERTYPE_OperationManager.equals(data.getUserType())
				|| CodeValueConstants.ADMIN_USER_MODES_OrganizationMgr.equals(data.getUserMode()));
	}

	/**
	 * Portal, support, organisation and facility admins and managers.
	 */
	public static boolean isAdmin(AppGenericData data) {
		if (data == null) return false;
		String userType = data.getUserType();
		return CodeValueConstants.USERTYPE_PortalAdmin.equals(userType)
				|| CodeValueConstants.USERTYPE_SupportAdmin.equals(userType)
				|| isFacilityAdmin(data) || isOrgAdmin(data) || isOrgManager(data);
	}

	public static boolean isFaAdminOrOrgAdmin(AppGenericData data) {
		return isFacilityAdmin(data) || isOrgAdmin(data);
	}

	public static boolean isFaAdminOrOrgAdminOrOrgManager(AppGenericData data) {
		return isFaAdminOrOrgAdmin(data) || isOrgManager(data);
	}

	public static boolean isOffice(AppGenericData data) {
		return data != null && CodeValueConstants.ORGANIZATION_TYPE_OfficeBus.equalsIgnoreCase(data.getOrganizationType());
	}

	public static boolean isDetailView(Context context) {
		AppGenericData config = PMLAppCache.getSubscriberConfig(context);
		return config != null && AndroidAppConstants.SUBAPPVIEW_DetailView.equals(config.getSubAppView());
	}

	/**
	 * The profile's debug mode holds a log level.
	 */
	public static boolean isDebug(Context context) {
		AppGenericData config = PMLAppCache.getSubscriberConfig(context);
		return config != null && CodeValueConstants.LOGS_LEVEL_Debug.equals(config.getDebugMode());
	}

	public static boolean isInfo(Context context) {
		AppGenericData config = PMLAppCache.getSubscriberConfig(context);
		return config != null && CodeValueConstants.LOGS_LEVEL_Info.equals(config.getDebugMode());
	}

	/**
	 * True when the profile names a version above this app's version code.
	 */
	public static boolean isForceUpgrade(Activity activity, AppGenericData data) {
		return data != null && data.getForceUpgradeVersion() > getAppVersionCode(activity);
	}

	/**
	 * Today's start of the tracking hours, in epoch milliseconds.
	 */
	public static long getStartTime(AppGenericData data) {
		return getTodayAt(data.getStartTrackHr(), data.getStartTrackMin());
	}

	/**
	 * Today's end of the tracking hours, in epoch milliseconds. It may be earlier than the start
	 * when the hours run past midnight.
	 */
	public static long getEndTime(AppGenericData data) {
		return getTodayAt(data.getEndTrackHr(), data.getEndTrackMin());
	}

	private static long getTodayAt(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Whether now falls within the tracking hours. Hours that end before they start run past
	 * midnight; equal start and end times mean the whole day.
	 */
	public static boolean isLifecycleActive(Context context, AppGenericData data) {
		long start = getStartTime(data);
		long end = getEndTime(data);
		long now = new Date().getTime();
		if (start == end) {
			return true;
		} else if (start < end) {
			return now >= start && now < end;
		} else {
			return now >= start || now < end;
		}
	}

	/**
	 * A six-digit code from the person id and the current half-hour, the same for the whole
	 * half-hour: an HMAC-SHA256 of both keyed with the secret (the account's stored password), so the
	 * person id and the time alone don't give it.
	 */
	public static String getAuthCode(int subscriberPersonId, String secret) {
		long slot = System.currentTimeMillis() / AUTH_CODE_SLOT_MILLIS;
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			long mixed = ByteBuffer.wrap(mac.doFinal((subscriberPersonId + ":" + slot).getBytes(StandardCharsets.UTF_8))).getLong();
			return String.valueOf(100000 + Math.floorMod(mixed, 900000L));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------------------
	// Security and text
	// ------------------------------------------------------------------------------

	/**
	 * Base64 of the UTF-8 bytes; getDecryptPassword reverses it.
	 */
	public static String getEncryptedPassword(String password) {
		if (password == null) return null;
		return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String getDecryptPassword(String encryptedPassword) {
		if (encryptedPassword == null) return null;
		return new String(Base64.decode(encryptedPassword, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	/**
	 * Every character but the last four becomes an X, e.g. "9876543210" gives "XXXXXX3210".
	 */
	public static String maskStringByXXXX(String value) {
		if (value == null) return "";
		int keep = Math.min(4, value.length());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length() - keep; i++) {
			sb.append('X');
		}
		return sb.append(value.substring(value.length() - keep)).toString();
	}

	// ------------------------------------------------------------------------------
	// Time, numbers and arrays
	// ------------------------------------------------------------------------------

	/**
	 * count units of unitInMillis, multiplied in long.
	 */
	public static long getTime(int count, int unitInMillis) {
		return (long) count * unitInMillis;
	}

	public static double getTimeDifferenceInMin(long time1, long time2) {
		return Math.abs(time2 - time1) / (double) AndroidAppConstants.UNIT_MIN;
	}

	/**
	 * Whole hours between the two times.
	 */
	public static long getTimeDifferenceInHours(long time1, long time2) {
		return Math.abs(time2 - time1) / AndroidAppConstants.UNIT_HR;
	}

	/**
	 * Compares the calendar days only: negative, 0 or positive as date1 is before, on or after
	 * date2's day.
	 */
	public static int compareOnlyDates(Date date1, Date date2) {
		return Integer.compare(getDayNumber(date1), getDayNumber(date2));
	}

	private static int getDayNumber(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
	}

	public static boolean isDateSame(Date date1, Date date2) {
		if (date1 == null || date2 == null) return false;
		return compareOnlyDates(date1, date2) == 0;
	}

	public static boolean isSatSun() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
	}

	/**
	 * A duration for display, e.g. "1 day 2 hrs 5 mins" or "40 secs".
	 */
	public static String calculateTotalDuration(long durationInMillis) {
		long totalSecs = Math.abs(durationInMillis) / AndroidAppConstants.UNIT_SECOND;
		long days = totalSecs / 86400;
		long hrs = (totalSecs % 86400) / 3600;
		long mins = (totalSecs % 3600) / 60;
		long secs = totalSecs % 60;

		StringBuilder sb = new StringBuilder();
		if (days > 0) sb.append(days).append(days == 1 ? " day " : " days ");
		if (hrs > 0) sb.append(hrs).append(hrs == 1 ? " hr " : " hrs ");
		if (mins > 0) sb.append(mins).append(mins == 1 ? " min " : " mins ");
		if (sb.length() == 0) sb.append(secs).append(secs == 1 ? " sec" : " secs");
		return sb.toString().trim();
	}

	public static String formatSpeedSubscriber(Context context, float speed) {
		return formatSpeedSubscriber(context, speed, false);
	}

	/**
	 * Speed in km/h, shown in miles per hour when the profile's speed reporting unit is MPH. With
	 * roundOff the value has no decimals.
	 */
	public static String formatSpeedSubscriber(Context context, float speed, boolean roundOff) {
		AppGenericData config = PMLAppCache.getSubscriberConfig(context);
		boolean inMiles = config != null && AndroidAppConstants.SPEED_UNIT_MilesPerHR.equals(config.getSpeedReporting());
		double value = inMiles ? speed * 0.621371d : speed;
		String unit = inMiles ? " mph" : " km/h";
		if (roundOff) {
			return Math.round(value) + unit;
		}
		return String.format(Locale.US, "%.1f", value) + unit;
	}

	/**
	 * The value at the index, or "" when the array is shorter.
	 */
	public static String getValAtIndex(String[] values, int index) {
		if (values == null || index < 0 || index >= values.length || values[index] == null) {
			return "";
		}
		return values[index];
	}

	public static int getIntValAtIndex(String[] values, int index) {
		return AppUtil.parseInt(getValAtIndex(values, index));
	}

	public static long getLongValAtIndex(String[] values, int index) {
		return AppUtil.parseLong(getValAtIndex(values, index));
	}

	// ------------------------------------------------------------------------------
	// Geo
	// ------------------------------------------------------------------------------

	/**
	 * The first address found for the point, its lines joined with ", "; null when none is found.
	 */
	public static String decodeAddress(Context context, double latitude, double longitude) {
		try {
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address address = addresses.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				if (sb.length() > 0) sb.append(", ");
				sb.append(address.getAddressLine(i));
			}
			return sb.length() > 0 ? sb.toString() : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Distance in metres.
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}

	/**
	 * Initial great-circle bearing from the first point to the second, 0-360 degrees from north.
	 */
	public static float getBearing(double lat1, double lng1, double lat2, double lng2) {
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double dLambda = Math.toRadians(lng2 - lng1);
		double y = Math.sin(dLambda) * Math.cos(phi2);
		double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLambda);
		return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
	}

	/**
	 * The great-circle midpoint of the two points.
	 */
	public static LatLng midPoint(double lat1, double lng1, double lat2, double lng2) {
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double lambda1 = Math.toRadians(lng1);
		double dLambda = Math.toRadians(lng2 - lng1);
		double bx = Math.cos(phi2) * Math.cos(dLambda);
		double by = Math.cos(phi2) * Math.sin(dLambda);
		double phi3 = Math.atan2(Math.sin(phi1) + Math.sin(phi2),
				Math.sqrt((Math.cos(phi1) + bx) * (Math.cos(phi1) + bx) + by * by));
		double lambda3 = lambda1 + Math.atan2(by, Math.cos(phi1) + bx);
		return new LatLng(Math.toDegrees(phi3), normalizeLongitude(Math.toDegrees(lambda3)));
	}

	/**
	 * The point distanceInMeters away along the bearing; a negative distance goes the opposite way.
	 */
	public static LatLng getPointAt(double lat, double lng, double distanceInMeters, float bearing) {
		double delta = distanceInMeters / EARTH_RADIUS_METERS;
		double theta = Math.toRadians(bearing);
		double phi1 = Math.toRadians(lat);
		double lambda1 = Math.toRadians(lng);
		double phi2 = Math.asin(Math.sin(phi1) * Math.cos(delta) + Math.cos(phi1) * Math.sin(delta) * Math.cos(theta));
		double lambda2 = lambda1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(phi1),
				Math.cos(delta) - Math.sin(phi1) * Math.sin(phi2));
		return new LatLng(Math.toDegrees(phi2), normalizeLongitude(Math.toDegrees(lambda2)));
	}

	private static double normalizeLongitude(double lng) {
		return ((lng + 540) % 360) - 180;
	}
}
