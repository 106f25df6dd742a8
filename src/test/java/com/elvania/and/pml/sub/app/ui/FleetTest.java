/*
 * Runs the fleet administrator's dashboard jobs end to end under Robolectric. A test opens the
 * dashboard for a logged-in user, taps a card, picks an item from the list dialog it shows, and
 * follows each started screen by building the next activity from its intent. Views are found by
 * their text, fields are filled in, and permission, camera and gallery results are delivered by
 * hand. Background work is awaited with waitFor. Results are checked in local data and in the
 * server's stored records and files, read through records and server.file. The member test puts
 * its changes back because the server keeps data across tests.
 */
package com.elvania.and.pml.sub.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.AppTestSupport;
import com.elvania.and.pml.sub.app.service.AppDataSyncJobIntentService;
import com.elvania.and.pml.sub.db.handler.VehicleDBHandler;
import com.elvania.and.pml.sub.service.CarrierService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.pml.user.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The fleet administrator's jobs from the dashboard's cards against the stub server: documents,
 * fuel slips, meter readings, anti-theft mode, members and cameras.
 */
public class FleetTest extends AppTestSupport {

	/**
	 * One JPEG is built once and shared by every test, so uploaded bytes can be compared exactly
	 * with the bytes supplied.
	 */
	private static final byte[] JPEG = jpeg();

	@Test
	public void driverDocumentAddedWithGalleryFileIsListedAndItsFileOpens() throws Exception {
		DashboardActivity dash = dashboard("officeadmin", "admin123");
		// Document Upload shows a list dialog, and its Driver Document item starts the driver
		// document list.
		DashboardTest.card(dash, "Document Upload").performClick();
		chooseItem("Driver Document");
		ActivityController<DocumentListDriverActivity> list = next(dash, DocumentListDriverActivity.class);
		AutoCompleteTextView drivers = list.get().findViewById(R.id.spinnerDrivers);
		// Drivers load in the background; the test waits until the adapter holds more than one
		// entry, which shows the list has arrived.
		waitFor(() -> drivers.getAdapter() != null && drivers.getAdapter().getCount() > 1);
		pick(drivers, "Vikram Das");
		// A driver with no documents shows the empty-list text.
		waitFor(() -> list.get().findViewById(R.id.textViewNoSchedule).getVisibility() == View.VISIBLE);

		clickText(list.get(), "Add Document");
		DocumentUploadDriverActivity upload = next(list.get(), DocumentUploadDriverActivity.class).get();
		// The list is paused while the upload screen covers it, so resuming it later makes it load
		// the new document.
		list.pause();
		select(upload.findViewById(R.id.docTypeSpinner), "Police Verification");
		// The picked file is written to the app cache so that its file Uri can be read as a
		// gallery result.
		File picked = new File(context.getCacheDir(), "picked.jpg");
		Files.write(picked.toPath(), JPEG);
		upload.findViewById(R.id.btnAttachFile).performClick();
		// Attaching first asks for the camera permission; the grant is delivered by calling the
		// callback directly with request code 44, and then the source dialog appears.
		assertEquals(android.Manifest.permission.CAMERA, shadowOf(upload).getLastRequestedPermission().requestedPermissions[0]);
		upload.onRequestPermissionsResult(44, new String[] {android.Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		chooseItem("Choose from Gallery");
		ShadowActivity.IntentForResult gallery = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		// The gallery result is a plain intent carrying the file's Uri; the add button becoming
		// visible marks the file as attached.
		shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> upload.findViewById(R.id.btnAddDocument).getVisibility() == View.VISIBLE);
		assertEquals("File attached successfully", ShadowToast.getTextOfLatestToast());
		((TextView) upload.findViewById(R.id.etComment)).setText("Verified at the station");
		upload.findViewById(R.id.btnAddDocument).performClick();
		assertEquals("Document upload request submitted successfully.", ShadowToast.getTextOfLatestToast());
		// The upload finishes the screen, after which the server holds a document record for the
		// chosen driver, objId 7004.
		waitFor(() -> upload.isFinishing() && !records("document", "objId", "7004").isEmpty());
		Map<String, String> doc = records("document", "objId", "7004").get(0);
		// The type is stored as a code rather than its label, and the chosen type is stored as
		// "6".
		assertEquals("6", doc.get("type"));
		assertEquals("Verified at the station", doc.get("comments"));
		// server.file returns the bytes stored under the record's file name, so the upload must
		// round-trip byte for byte.
		assertArrayEquals(JPEG, server.file(doc.get("file")));

		list.resume();
		ListView docs = list.get().findViewById(R.id.listViewDocument);
		waitFor(() -> docs.getVisibility() == View.VISIBLE && docs.getAdapter() != null && docs.getAdapter().getCount() == 1);
		View row = docs.getAdapter().getView(0, null, docs);
		assertTrue(((TextView) row.findViewById(R.id.tvDocInfo)).getText().toString().startsWith("Police Verification\nStart Date: "));
		// Tapping the row opens the upload screen again for that document, with its type already
		// selected.
		row.performClick();
		DocumentUploadDriverActivity edit = next(list.get(), DocumentUploadDriverActivity.class).get();
		assertEquals("Police Verification", ((Spinner) edit.findViewById(R.id.docTypeSpinner)).getSelectedItem());
		edit.findViewById(R.id.tvFileLink).performClick();
		// The file link starts an ACTION_VIEW intent, and its URL is fetched over HTTP to prove it
		// serves the uploaded bytes.
		Intent view = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertArrayEquals(JPEG, get(view.getData().toString()));
	}

	@Test
	public void vehicleDocumentNeedsTypeRefusesExpiryBeforeStartAndIsAddedWithPhotoAndListed() throws Exception {
		DashboardActivity dash = dashboard("officeadmin", "admin123");
		DashboardTest.card(dash, "Document Upload").performClick();
		chooseItem("Vehicle Document");
		ActivityController<DocumentListVehicleActivity> listing = next(dash, DocumentListVehicleActivity.class);
		DocumentListVehicleActivity list = listing.get();
		AutoCompleteTextView vehicles = list.findViewById(R.id.spinnerVehicles);
		// Vehicles load in the background, just as the drivers do in the test above.
		waitFor(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getCount() > 1);
		pick(vehicles, "KA05CD8765");
		clickText(list, "Add Document");
		DocumentUploadVehicleActivity upload = next(list, DocumentUploadVehicleActivity.class).get();
		// The listing is paused as in the driver test, so resuming it later reloads its rows.
		listing.pause();

		upload.findViewById(R.id.btnAttachFile).performClick();
		// Without a document type, attach is refused before any permission is requested.
		assertEquals("Please select document type first.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(upload).getLastRequestedPermission());

		select(upload.findViewById(R.id.docTypeSpinner), "RC Book");
		// A cancelled camera attaches nothing, so upload still asks for a file.
		upload.findViewById(R.id.btnAttachFile).performClick();
		upload.onRequestPermissionsResult(44, new String[] {android.Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		chooseItem("Take Photo");
		// A camera result of RESULT_CANCELED with null data must leave no file attached.
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		upload.findViewById(R.id.btnAddDocument).performClick();
		assertEquals("Please add file first.", ShadowToast.getTextOfLatestToast());

		upload.findViewById(R.id.btnAttachFile).performClick();
		upload.onRequestPermissionsResult(44, new String[] {android.Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		chooseItem("Take Photo");
		ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent names its output Uri. The test writes the JPEG to the client file
		// named by that Uri's last segment, where the photo is expected, and then reports
		// RESULT_OK with no data.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(AndroidAppUtil.getClientFile(context, output.getLastPathSegment()).toPath(), JPEG);
		shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals("Photo attached successfully", ShadowToast.getTextOfLatestToast());
		// Once a file is attached, the attach button is relabelled.
		assertEquals("Change File", ((TextView) upload.findViewById(R.id.btnAttachFile)).getText().toString());

		upload.findViewById(R.id.toDate).performClick();
		// The date field opens a popup window holding a DatePicker and a set button, reached
		// through the application's latest popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Calendar dayBefore = Calendar.getInstance();
		dayBefore.add(Calendar.DAY_OF_MONTH, -1);
		((DatePicker) popup.findViewById(R.id.datePicker)).updateDate(dayBefore.get(Calendar.YEAR), dayBefore.get(Calendar.MONTH), dayBefore.get(Calendar.DAY_OF_MONTH));
		popup.findViewById(R.id.setButton).performClick();
		// Counting s1440 requests before and after the refused submit shows whether any request
		// was sent.
		int sent = records("request", "_subAction", "s1440").size();
		upload.findViewById(R.id.btnAddDocument).performClick();
		assertEquals("Expiry date can not be less than start date.", ShadowToast.getTextOfLatestToast());
		// Idling the main looper runs any posted work before the count is checked again.
		shadowOf(Looper.getMainLooper()).idle();
		// The count is unchanged and the screen stays open, so a refused date sends nothing.
		assertEquals(sent, records("request", "_subAction", "s1440").size());
		assertFalse(upload.isFinishing());

		// With the expiry a year on, the document is sent with its photo and the vehicle's list shows it.
		upload.findViewById(R.id.toDate).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		((DatePicker) popup.findViewById(R.id.datePicker)).updateDate(nextYear.get(Calendar.YEAR), nextYear.get(Calendar.MONTH), nextYear.get(Calendar.DAY_OF_MONTH));
		popup.findViewById(R.id.setButton).performClick();
		upload.findViewById(R.id.btnAddDocument).performClick();
		// The finished upload leaves a document record for the chosen vehicle, objId 14.
		waitFor(() -> upload.isFinishing() && !records("document", "objId", "14").isEmpty());
		Map<String, String> doc = records("document", "objId", "14").get(0);
		// Vehicle documents are stored with obj set to "V".
		assertEquals("V", doc.get("obj"));
		assertArrayEquals(JPEG, server.file(doc.get("file")));
		listing.resume();
		ListView docs = list.findViewById(R.id.listViewDocument);
		waitFor(() -> docs.getVisibility() == View.VISIBLE && docs.getAdapter() != null && docs.getAdapter().getCount() == 1);
		String info = ((TextView) docs.getAdapter().getView(0, null, docs).findViewById(R.id.tvDocInfo)).getText().toString();
		assertTrue(info, info.startsWith("RC Book\nStart Date: "));
		// The expiry is shown as dd/MM/yyyy. Computing it from nextYear keeps the test valid on
		// any run date.
		assertTrue(info, info.endsWith("\nExpiration Date: " + new java.text.SimpleDateFormat("dd/MM/yyyy").format(nextYear.getTime())));
	}

	@Test
	public void fuelSlipWithPhotoIsCreatedSyncedAndListed() throws Exception {
		DashboardActivity dash = dashboard("officeadmin", "admin123");
		DashboardTest.card(dash, "Document Upload").performClick();
		// Refreshing the driver and vehicle lists and fetching carriers fills the local data that
		// the fuel slip screen reads.
		chooseItem("Refresh Driver & Vehicle List");
		waitFor(() -> "Driver and Vehicle list synced successfully.".equals(ShadowToast.getTextOfLatestToast()));
		syncCarriers();

		DashboardTest.card(dash, "Fuel Slip").performClick();
		chooseItem("Create Fuel Slip");
		FuelSlipCreateActivity create = next(dash, FuelSlipCreateActivity.class).get();
		AutoCompleteTextView vehicles = create.findViewById(R.id.vehicleSpinner);
		waitFor(() -> vehicles.getAdapter() != null);
		pick(vehicles, "KA05CD8765");
		// Picking the vehicle fills in its driver on its own.
		assertEquals("Vikram Das", ((TextView) create.findViewById(R.id.autoCompleteTv4DriverList)).getText().toString());
		select(create.findViewById(R.id.spinnerFuelType), "Petrol");
		((TextView) create.findViewById(R.id.etFuelRate)).setText("102.5");
		((TextView) create.findViewById(R.id.etQuantity)).setText("20");
		// The amount is derived as rate times quantity: 102.5 × 20 = 2050.
		assertEquals(2050f, Float.parseFloat(((TextView) create.findViewById(R.id.etAmount)).getText().toString()), 0.001f);
		((TextView) create.findViewById(R.id.etMeterReading)).setText("46000");
		((TextView) create.findViewById(R.id.etReceiptNo)).setText("R-2002");
		((TextView) create.findViewById(R.id.etFuelLimit)).setText("60");

		String photo = takePhoto(create);
		// These bytes, read back from the client file, are what the server must hold after the
		// sync.
		byte[] photoBytes = Files.readAllBytes(AndroidAppUtil.getClientFile(context, photo).toPath());

		clickText(create, "Submit");
		assertEquals("Fuel slip data submitted successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(create.isFinishing());
		// The slip reaches the server through the data sync job run here with type 3.
		syncData(3);
		Map<String, String> slip = records("fuelslip", "receipt", "R-2002").get(0);
		assertEquals("14", slip.get("vehicle"));
		assertEquals("7004", slip.get("driver"));
		// The fuel type is sent as one letter, and Petrol is stored as "P".
		assertEquals("P", slip.get("ft"));
		assertEquals("46000", slip.get("mr"));
		// The amount is stored as a float string, so 2050 becomes "2050.0".
		assertEquals("2050.0", slip.get("amt"));
		assertEquals("60", slip.get("limit"));
		// The photo is stored on the server after the slip, so the test waits until the file
		// exists.
		waitFor(() -> server.file(photo) != null);
		assertArrayEquals(photoBytes, server.file(photo));
		// The file record's objectId is the slip's server id, which links the photo to the slip.
		assertEquals(slip.get("id"), records("file", "name", photo).get(0).get("objectId"));

		DashboardTest.card(dash, "Fuel Slip").performClick();
		chooseItem("Fuel Slip List");
		FuelSlipListActivity slips = next(dash, FuelSlipListActivity.class).get();
		// The list shows rows only after SHOW is tapped.
		clickText(slips, "SHOW");
		ListView rows = slips.findViewById(R.id.listViewFuelSlip);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertTrue(((TextView) row.findViewById(R.id.tvFuelSlipTitle)).getText().toString().startsWith("KA05CD8765 - "));
		String details = ((TextView) row.findViewById(R.id.tvFuelSlipDetails)).getText().toString();
		assertTrue(details, details.startsWith("Petrol, Qty: 20.0, Amount: "));
		assertTrue(details, details.contains("Meter reading: 46000, Fuel limit: 60\nCreated by: Anita Rao"));
	}

	@Test
	public void fuelSlipPhotoGoesThroughPhpUploadWhenProfileSaysSo() throws Exception {
		// This user's profile sends the fuel slip photo through the request with _action php,
		// checked below.
		DashboardActivity dash = dashboard("schooladmin", "school123");
		DashboardTest.card(dash, "Fuel Slip").performClick();
		chooseItem("Create Fuel Slip");
		FuelSlipCreateActivity create = next(dash, FuelSlipCreateActivity.class).get();
		AutoCompleteTextView vehicles = create.findViewById(R.id.vehicleSpinner);
		waitFor(() -> vehicles.getAdapter() != null);
		pick(vehicles, "KA01AB1234");
		((TextView) create.findViewById(R.id.etFuelRate)).setText("95");
		((TextView) create.findViewById(R.id.etQuantity)).setText("30");
		((TextView) create.findViewById(R.id.etMeterReading)).setText("12500");
		String photo = takePhoto(create);
		byte[] photoBytes = Files.readAllBytes(AndroidAppUtil.getClientFile(context, photo).toPath());
		clickText(create, "Submit");

		syncData(3);
		// Vehicle "1" is the vehicle picked above; with no fuel type chosen, the slip carries "D".
		Map<String, String> slip = records("fuelslip", "vehicle", "1").get(0);
		assertEquals("D", slip.get("ft"));
		waitFor(() -> server.file(photo) != null);
		assertArrayEquals(photoBytes, server.file(photo));
		// The photo upload appears among the received requests under its file name, with object
		// type FSL and the slip's id as objectId.
		Map<String, String> upload = records("request", "fileName", photo).get(0);
		assertEquals("php", upload.get("_action"));
		assertEquals("FSL", upload.get("objectType"));
		assertEquals(slip.get("id"), upload.get("objectId"));
	}

	@Test
	public void meterReadingRefusedBelowAnEarlierDaysReadingLoweredTheSameDayAndSynced() throws Exception {
		DashboardActivity dash = dashboard("officeadmin", "admin123");
		// Sync type 2 runs first so that vehicle 3 exists locally before its last reading is
		// rewritten.
		syncData(2);
		// The vehicle's last reading was taken two days ago.
		new VehicleDBHandler(context).updateLastMeterReading(3, 45210, System.currentTimeMillis() - 2 * 86400000L);
		DashboardTest.card(dash, "Meter Reading").performClick();
		ActivityController<VehicleMeterReadingsListActivity> list = next(dash, VehicleMeterReadingsListActivity.class);

		AddVehicleMeterReadingActivity add = openReading(list, "KA05CD4321");
		((TextView) add.findViewById(R.id.etMeterReading)).setText("45000");
		clickText(add, "Submit");
		// 45000 is below the earlier day's 45210, so the screen starts a message screen naming
		// that reading and stays open.
		assertEquals("Your last meter reading was 45210. Please enter meter reading above 45210", shadowOf(add).getNextStartedActivity().getStringExtra("msg"));
		assertFalse(add.isFinishing());
		((TextView) add.findViewById(R.id.etMeterReading)).setText("45300");
		// 45300 is above 45210, so it is accepted.
		clickText(add, "Submit");
		assertEquals("Meter reading added successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		list.resume();

		// 45250 is below the 45300 entered today but is still accepted, because the last reading
		// now dates from the same day.
		add = openReading(list, "KA05CD4321");
		((TextView) add.findViewById(R.id.etMeterReading)).setText("45250");
		clickText(add, "Submit");
		assertTrue(add.isFinishing());
		list.resume();
		TextView reading = meterRow(list.get(), "KA05CD4321").findViewById(R.id.tvMeterReading);
		assertEquals("45250 km", reading.getText().toString());
		// The new reading is drawn red while it is unsynced and turns black after the sync below.
		assertEquals(Color.RED, reading.getCurrentTextColor());

		clickText(list.get(), "Sync Data");
		assertEquals("Meter reading data syncing started.", ShadowToast.getTextOfLatestToast());
		// The Sync Data button only reports that syncing has started, so the job is run here
		// directly with type 0; the newest meter record for vehicle 3 must carry 45250.
		syncData(0);
		List<Map<String, String>> readings = records("meter", "vehicle", "3");
		assertEquals("45250", readings.get(readings.size() - 1).get("reading"));
		assertEquals(Color.BLACK, ((TextView) meterRow(list.get(), "KA05CD4321").findViewById(R.id.tvMeterReading)).getCurrentTextColor());
	}

	@Test
	public void antiTheftModeToggledPerVehicleAndImmobilizerSmsOpened() throws Exception {
		DashboardActivity dash = dashboard("officeadmin", "admin123");
		DashboardTest.card(dash, "Protect Vehicle").performClick();
		ProtectVehicleActivity protect = next(dash, ProtectVehicleActivity.class).get();
		ListView vehicles = protect.findViewById(R.id.vehicleListView);
		waitFor(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getCount() == 2);
		View row = vehicles.getAdapter().getView(0, null, vehicles);
		assertEquals("KA05CD4321", ((TextView) row.findViewById(R.id.vehicleName)).getText().toString());
		TextView mode = row.findViewById(R.id.btnMode);
		assertEquals("ENABLE ANTI THEFT MODE", mode.getText().toString());

		// Toggling sets both the app-wide anti-theft flag and vehicle 3's stored flag to Y, and
		// flips the button label.
		mode.performClick();
		assertEquals("DISABLE ANTI THEFT MODE", mode.getText().toString());
		assertEquals("Y", PMLAppCache.getAppState(context).getAntiTheftMode());
		assertEquals("Y", new SubscriberPersonService(context).getVehicleData(3).getAntiTheftMode());
		// Lock starts an SMS intent to the vehicle's number with the body "IMB ON".
		row.findViewById(R.id.btnLock).performClick();
		Intent sms = shadowOf(protect).getNextStartedActivity();
		assertEquals("sms:9900000003", sms.getDataString());
		assertEquals("IMB ON", sms.getStringExtra("sms_body"));

		// The theft alert push opens the alert for that vehicle (its alarm sound playing); Stop Vehicle opens the same SMS.
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		// vehId 3 selects the vehicle whose name the alert shows.
		TheftAlertActivity alert = Robolectric.buildActivity(TheftAlertActivity.class, new Intent(context, TheftAlertActivity.class).putExtra("vehId", 3)).setup().get();
		assertEquals("KA05CD4321", ((TextView) alert.findViewById(R.id.tvVehicleName)).getText().toString());
		alert.findViewById(R.id.textViewStopVehicle).performClick();
		assertEquals("sms:9900000003", shadowOf(alert).getNextStartedActivity().getDataString());
		// Stop Vehicle also closes the alert.
		assertTrue(alert.isFinishing());

		// A second tap turns the mode back off and sets the flag to N.
		mode.performClick();
		assertEquals("ENABLE ANTI THEFT MODE", mode.getText().toString());
		assertEquals("N", PMLAppCache.getAppState(context).getAntiTheftMode());
	}

	@Test
	public void theftAlertIgnoredOrTrackedSilencesItsAlarmAndTrackOpensLiveTracking() throws Exception {
		login("officeadmin", "admin123");
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		TheftAlertActivity alert = theftAlert();
		// mp is the alert's MediaPlayer; it is kept so that its state can be checked after the
		// activity finishes.
		MediaPlayer alarm = alert.mp;
		assertTrue(alarm.isPlaying());
		alert.findViewById(R.id.textViewIgnore).performClick();
		assertTrue(alert.isFinishing());
		assertNull(shadowOf(alert).getNextStartedActivity());
		// END is the state a MediaPlayer reaches after release, so Ignore released the alarm
		// rather than only pausing it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());

		alert = theftAlert();
		alarm = alert.mp;
		alert.findViewById(R.id.textViewTrackVehicle).performClick();
		assertTrue(alert.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
		// Track Vehicle starts the dashboard, and the dashboard then starts live tracking.
		DashboardActivity dash = next(alert, DashboardActivity.class).get();
		assertEquals(LiveTrackingActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void memberRenamedFromTheMembersReport() throws Exception {
		DashboardActivity dash = dashboard("fieldlead", "field123");
		// Carriers are fetched first so that the members report lists both members.
		syncCarriers();
		DashboardTest.card(dash, "Reports").performClick();
		chooseItem("Members");
		NewCarrierActivity members = next(dash, NewCarrierActivity.class).get();
		ListView rows = members.findViewById(R.id.trackeeDetailsListView);
		assertEquals(2, rows.getAdapter().getCount());
		// Row 1 is the member whose details change below.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("Lata Field", ((TextView) row.findViewById(R.id.trackeeDescTextView)).getText().toString());
		row.findViewById(R.id.updateTrackeeButton).performClick();
		UpdateCarrierActivity update = next(members, UpdateCarrierActivity.class).get();
		assertEquals("lata6", ((TextView) update.findViewById(R.id.trackeeActivationIdView)).getText().toString());

		// Tapping the contact number opens a popup, and its call button starts a tel: intent for
		// that number.
		update.findViewById(R.id.contactNumberText).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.callButton).performClick();
		assertEquals("tel:9877777777", shadowOf(update).getNextStartedActivity().getDataString());

		TextView name = update.findViewById(R.id.trackeeName);
		// An empty name is refused with a toast before anything is sent.
		name.setText("");
		clickText(update, "Update");
		assertEquals("Please fill in the required fields.", ShadowToast.getTextOfLatestToast());
		// The finally block restores the member's original name and phone on the server even if an
		// assertion fails, because later tests read them.
		try {
			name.setText("Lata Fieldworker");
			((TextView) update.findViewById(R.id.contactNumber)).setText("9877700006");
			clickText(update, "Update");
			waitFor(update::isFinishing);
			assertEquals("Carrier updated successfully !!!", ShadowToast.getTextOfLatestToast());
			Map<String, String> carrier = records("carrier", "id", "6").get(0);
			assertEquals("Lata Fieldworker", carrier.get("name"));
			assertEquals("9877700006", carrier.get("phone"));
			// The local carrier copy is updated as well as the server record.
			assertEquals("Lata Fieldworker", new CarrierService(context).getCarrierData(6).getName());
		} finally {
			// The original values go back through a direct server call with a form-encoded body.
			post("a1019", "s1143", "facilityId=31&carrierId=6&carrierName=Lata+Field&carrierPhone=9877777777");
		}
	}

	@Test
	public void cameraRegisteredAndItsStreamStartedAndStopped() throws Exception {
		login("officeadmin", "admin123");
		RegisterCameraActivity register = Robolectric.buildActivity(RegisterCameraActivity.class).setup().get();
		((TextView) register.findViewById(R.id.etRequestId)).setText(" ");
		clickText(register, "Submit");
		assertEquals("Please enter all the details.", shadowOf(register).getNextStartedActivity().getStringExtra("msg"));
		((TextView) register.findViewById(R.id.etCameraId)).setText("gate-cam");
		((TextView) register.findViewById(R.id.etRTSPUrl)).setText("ws://127.0.0.1:8126");
		((TextView) register.findViewById(R.id.etRequestId)).setText("REQ-7");
		clickText(register, "Submit");
		assertEquals("Camera registered successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());
		// A second registration with the same camera id is refused.
		register = Robolectric.buildActivity(RegisterCameraActivity.class).setup().get();
		((TextView) register.findViewById(R.id.etCameraId)).setText("gate-cam");
		clickText(register, "Submit");
		assertEquals("Camera is already registered.", ShadowToast.getTextOfLatestToast());

		LiveStreamingActivity live = Robolectric.buildActivity(LiveStreamingActivity.class).setup().get();
		clickText(live, "Start Camera");
		// Start is refused until a camera is chosen; after choosing the registered one, the screen
		// sends a start record to the server.
		assertEquals("Please select camera first.", ShadowToast.getTextOfLatestToast());
		select(live.findViewById(R.id.cameraSpinner), "gate-cam");
		clickText(live, "Start Camera");
		waitFor(() -> "Camera started successfully fetching live stream".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> start = records("camera", "cameraId", "gate-cam").get(0);
		assertEquals("start", start.get("action"));
		assertEquals("ws://127.0.0.1:8126", start.get("rtspURL"));
		assertEquals("REQ-7", start.get("requestId"));
		TextView button = live.findViewById(R.id.btnStartCamera);
		// While it waits for the stream, the button is relabelled and disabled.
		assertEquals("Fetching Live Stream", button.getText().toString());
		assertFalse(button.isEnabled());

		// The player (which never fetches the fixed video address here) reports the stream ready; Stop Camera sends the stop.
		ShadowVideoView video = shadowOf((VideoView) live.findViewById(R.id.videoView));
		// The video URI comes from a fixed address plus the camera id, not from the URL given at
		// registration.
		assertEquals("rtsp://203.0.113.10:1935/live/gate-cam", video.getVideoURIString());
		// The prepared listener is called by hand, and passing null is enough for this screen's
		// listener.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(View.VISIBLE, live.findViewById(R.id.parentView).getVisibility());
		clickText(live, "Stop Camera");
		// Stop completes later; the button text returning to Start Camera marks the end.
		waitFor(() -> "Start Camera".contentEquals(button.getText()));
		// The stop is the second camera record and carries the request id from registration.
		Map<String, String> stop = records("camera", "cameraId", "gate-cam").get(1);
		assertEquals("stop", stop.get("action"));
		assertEquals("REQ-7", stop.get("requestId"));
		assertEquals(View.INVISIBLE, live.findViewById(R.id.parentView).getVisibility());
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
	}

	// ------------------------------------------------------------------ helpers

	/** Opens the theft alert for a vehicle with the intent the theft push starts. */
	private TheftAlertActivity theftAlert() {
		// vehId 3 is the same vehicle the anti-theft test uses.
		return Robolectric.buildActivity(TheftAlertActivity.class, new Intent(context, TheftAlertActivity.class).putExtra("vehId", 3)).setup().get();
	}

	/** Taps a vehicle's row in the meter reading list and opens the screen it starts (the list pauses meanwhile). */
	private static AddVehicleMeterReadingActivity openReading(ActivityController<VehicleMeterReadingsListActivity> list, String vehicle) {
		meterRow(list.get(), vehicle).performClick();
		// The list is paused while the add screen covers it, so its later resume reloads the rows.
		list.pause();
		return next(list.get(), AddVehicleMeterReadingActivity.class).get();
	}

	private static View meterRow(VehicleMeterReadingsListActivity list, String vehicle) {
		RecyclerView rows = list.findViewById(R.id.rvVehicleList);
		// Measuring and laying out at a fixed 480×800 makes the RecyclerView create its visible
		// rows for getChildAt; a row outside that area cannot be found.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 800);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (vehicle.contentEquals(((TextView) row.findViewById(R.id.tvVehicleName)).getText())) return row;
		}
		// fail throws, so the return after it is never reached and exists only to satisfy the
		// compiler.
		fail("No row " + vehicle);
		return null;
	}

	/** Opens the fuel slip's camera, lets the camera deliver a picture, and returns its file name. */
	private static String takePhoto(FuelSlipCreateActivity create) {
		clickText(create, "Take Photo");
		// Take Photo shows a camera frame inside this screen instead of starting another app.
		assertEquals(View.VISIBLE, create.findViewById(R.id.cameraFrameLayout).getVisibility());
		SurfaceView preview = (SurfaceView) ((ViewGroup) create.findViewById(R.id.previewFrame)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The fake holder does not fire its callbacks on its own. surfaceCreated is called on a
		// copy of the callback list, so a callback that changes the list doesn't disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
		clickText(create, "Capture");
		// The camera hands its JPEG to the callback that Capture gave it.
		Camera.PictureCallback jpegCallback = ReflectionHelpers.getField(create.camera, "mJpegCallback");
		jpegCallback.onPictureTaken(JPEG, create.camera);
		assertEquals("Image Attached \u2713", ((TextView) create.findViewById(R.id.takePhotoButton)).getText().toString());
		// imageName is the name the screen gave the saved picture; it is used to find the file on
		// disk and on the server.
		return create.imageName;
	}

	/**
	 * Fetches the carriers (each with its vehicle and driver) with the end-of-day sync's carrier
	 * call; the service itself also runs the licence check, which the stub never passes.
	 */
	private void syncCarriers() {
		// Calls the service directly with the cached subscriber config rather than going through
		// the sync job.
		new SubscriberUserService(context).getCarriersAssiciatedWithSubFromServer(PMLAppCache.getSubscriberConfig(context));
	}

	/** Runs the data sync job as AndroidServiceManager.appDataSyncService_start enqueues it. */
	private void syncData(int type) {
		AppDataSyncJobIntentService service = Robolectric.buildService(AppDataSyncJobIntentService.class).create().get();
		Intent work = new Intent().putExtra("SyncDataType", type).putExtra("showToast", true);
		// onHandleWork is called by reflection, so the job runs on this thread instead of being
		// enqueued.
		ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, work));
		// With showToast set, the job reports that it has finished through a toast, which is what
		// this wait looks for.
		waitFor(() -> "Data synced successfully.".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs the user in and opens the dashboard as the login screen does. */
	private DashboardActivity dashboard(String loginId, String password) throws Exception {
		login(loginId, password);
		return Robolectric.buildActivity(DashboardActivity.class).setup().get();
	}

	/** Taps the item with this label in the latest list dialog. */
	private static void chooseItem(String label) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			// contentEquals compares the String with any CharSequence label, including styled
			// text.
			if (label.contentEquals(items[i])) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		fail("No item " + label);
	}

	/** Starts the screen that the given one has just started, with its intent. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next screen
		// that was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup takes the new activity through create, start, resume and visible, as a launch
		// would.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Picks an entry of an autocomplete field's drop-down. */
	private static void pick(AutoCompleteTextView field, String text) {
		ListAdapter adapter = field.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (text.equals(String.valueOf(adapter.getItem(i)))) {
				// A throwaway ListView holding the same adapter is passed as the parent, so a
				// listener that reads the item through its parent finds it; position and id are
				// both i.
				ListView dropDown = new ListView(field.getContext());
				dropDown.setAdapter(adapter);
				field.getOnItemClickListener().onItemClick(dropDown, null, i, i);
				return;
			}
		}
		fail("No entry " + text);
	}

	private static void select(Spinner spinner, String text) {
		for (int i = 0; i < spinner.getCount(); i++) {
			// equals with a String matches only items that are Strings with exactly this text.
			if (text.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				return;
			}
		}
		fail("No entry " + text);
	}

	/** Clicks the view that shows this text, as a user taps a button. */
	private static void clickText(Activity activity, String text) {
		// The search starts from this activity's decor view, so views in dialogs or popups, which
		// live in other windows, are not found.
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("No view " + text, view);
		view.performClick();
	}

	private static View find(View view, String text) {
		// Only shown views match, so a hidden view with the same text is skipped; the first match
		// in depth-first order wins.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The stub's records of a kind ("request": the calls it received) whose field has this value. */
	private static List<Map<String, String>> records(String kind, String field, String value) {
		List<Map<String, String>> out = "request".equals(kind) ? server.requests() : server.records(kind);
		// removeIf filters the returned list in place, keeping only entries whose field equals the
		// value.
		out.removeIf(r -> !value.equals(r.get(field)));
		return out;
	}

	/** A small real JPEG, as a gallery or a camera gives one. */
	private static byte[] jpeg() {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			// A new 8×8 RGB image is all black; encoding it with ImageIO gives valid JPEG bytes.
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			// The IOException is rethrown unchecked, so a failure shows up when the class loads.
			throw new IllegalStateException(e);
		}
	}

	/** Sends a call to the stub server directly (to put back data that other tests use). */
	private static void post(String action, String subAction, String body) throws Exception {
		// The URL is built from the server's base, the app's server context and the action pair,
		// in the same form as the app's own requests.
		HttpURLConnection con = (HttpURLConnection) new URL(server.getUrl() + "/" + AndroidAppConstants.SERVER_CONTEXT + "/AppRequestProcessor?_action=" + action + "&_subAction=" + subAction).openConnection();
		con.setDoOutput(true);
		con.getOutputStream().write(body.getBytes("UTF-8"));
		// Reading the whole response makes sure the call has completed before the test goes on.
		con.getInputStream().readAllBytes();
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// try-with-resources closes the stream once all its bytes have been read.
		try (InputStream in = con.getInputStream()) {
			return in.readAllBytes();
		}
	}
}

