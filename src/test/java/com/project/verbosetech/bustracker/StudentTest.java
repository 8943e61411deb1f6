/*
 * Opens StudentDetailActivity for the first seeded student, optionally with some coordinates
 * changed, and checks the details, the map's markers, route and camera, the tabs and bottom sheet,
 * the live bus marker and the photo upload. The last test does the same for BuyPromtActivity and
 * its daily alarm. open replaces controller and screen, so the helpers always read the screen
 * opened last. The map fragment's view here is a TextView holding the map's text, so map checks
 * are substring matches. settle runs the main looper for a second so that delayed posts, such as
 * the camera move and the sheet animations, take effect.
 */
package com.project.verbosetech.bustracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.*;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.project.verbosetech.bustracker.activity.*;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.model.Student;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

/**
 * The student screen (details, map, route, live bus, photo), and the demo prompt it opens with
 * its daily reminder.
 */
public class StudentTest extends AppTest {
    /**
     * Polyline-cache key expected for the seeded student's three points, each written as lat,lng,
     * all joined by commas.
     */
    private static final String POINTS_KEY = "12.9716,77.5946,12.9592,77.6974,12.9352,77.6245";
    private ActivityController<StudentDetailActivity> controller;
    private StudentDetailActivity screen;

    /**
     * changes are name/value pairs: an empty value sets the field to JSON null, and any other
     * value is parsed as a double. For example, open("drop_location_long", "") removes the drop
     * longitude. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private StudentDetailActivity open(String... changes) throws Exception {
        JsonObject student = seed("students").get(0).getAsJsonObject();
        for (int i = 0; i < changes.length; i += 2) {
            student.addProperty(changes[i], changes[i + 1].isEmpty() ? null : Double.valueOf(changes[i + 1]));
        }
        Intent intent = StudentDetailActivity.newIntent(RuntimeEnvironment.getApplication(), new Gson().fromJson(student, Student.class));
        controller = Robolectric.buildActivity(StudentDetailActivity.class, intent).setup();
        return screen = controller.get();
    }

    private TextView mapView() {
        return (TextView) screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    private String map() {
        return mapView().getText().toString();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The resource id that the tab's icon was created from, used to tell the orange icon from the
     * grey one.
     */
    private int iconOf(int tab) {
        return shadowOf(((TabLayout) screen.findViewById(R.id.tab_host)).getTabAt(tab).getIcon()).getCreatedFromResId();
    }

    @Test
    public void showsTheStudentThePointsAndTheRouteItCaches() throws Exception {
        open();
        assertEquals("Meera Rao", text(R.id.student_name));
        assertEquals("In the bus", text(R.id.status));
        assertEquals(R.drawable.ic_bus, shadowOf(((ImageView) screen.findViewById(R.id.statusIcon)).getDrawable()).getCreatedFromResId());
        // Waits for the route, then checks that all three markers are present.
        waitFor(() -> map().contains("Route of 3 points"));
        assertTrue(map().contains("Marker Pickup") && map().contains("Marker Drop") && map().contains("Marker School"));
        assertTrue(Helper.getPolyLineCache(preferences).containsKey(POINTS_KEY));
        // The camera fit comes later than the route. Its bounds take the minimum and maximum of
        // each coordinate over the three points: lat 12.9352 to 12.9716, lng 77.5946 to 77.6974.
        settle();
        assertTrue(map().contains("Camera fitted to 12.93520,77.59460 - 12.97160,77.69740"));
        // Opening the screen also starts the demo prompt.
        assertEquals(BuyPromtActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // With no server, the second open still shows the three-point route without waiting, so it
        // comes from the cache stored above.
        stopServer();
        open();
        assertTrue(map().contains("Route of 3 points"));
    }

    @Test
    public void missingPointIsLeftOffAndNoRouteIsAsked() throws Exception {
        // With this property set and the settings JSON cached, the school marker is expected at
        // the settings' coordinates; finally clears the property so it cannot reach other tests.
        System.setProperty("single_school", "true");
        preferences.setStringPreference("settings", "{\"latitude\": 12.99, \"longitude\": 77.7}");
        try {
            open("drop_location_long", "");
            // The expected result is an absence, which waitFor cannot wait for, so the test sleeps
            // and then drains the looper.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(map().contains("Marker School (drawable 0x" + Integer.toHexString(R.drawable.ic_school) + ") at 12.99000,77.70000"));
            assertFalse(map().contains("Drop") || map().contains("Route"));
            assertTrue(Helper.getPolyLineCache(preferences).isEmpty());
        } finally {
            System.clearProperty("single_school");
        }
    }

    @Test
    public void pointsUnder300MetresApartCentreAtZoom17() throws Exception {
        // The new pickup and drop are about 100 m apart, so a centred camera at zoom 17 is
        // expected instead of a bounds fit; 12.9592,77.6974 is also the midpoint of these two
        // points.
        open("pickup_location_lat", "12.9590", "pickup_location_long", "77.6970", "drop_location_lat", "12.9594", "drop_location_long", "77.6978");
        waitFor(() -> map().contains("Route"));
        assertTrue(map().contains("Camera centred on 12.95920,77.69740 at zoom 17.0"));
    }

    @Test
    public void tabsSwapIconsAndExpandTheSheetWhichBackCollapsesBeforeClosing() throws Exception {
        open();
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(screen.findViewById(R.id.bottom_sheet));
        assertEquals(R.drawable.ic_query_builder_orange_24dp, iconOf(0));
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2);
        settle();
        assertEquals(R.drawable.ic_query_builder_grey_24dp, iconOf(0));
        assertEquals(R.drawable.ic_date_range_orange_24dp, iconOf(2));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals("Map", text(R.id.view_in_map));

        // Back with the sheet expanded only collapses it; the screen stays open.
        screen.onBackPressed();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertFalse(screen.isFinishing());
        // The map button expands the sheet; a second press follows before navigate-up, which
        // finishes the screen.
        screen.findViewById(R.id.view_in_map).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        screen.findViewById(R.id.view_in_map).performClick();
        settle();
        screen.onSupportNavigateUp();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void busMarkerIsAddedOnceThenMoved() throws Exception {
        open();
        // Positions are written under buses/3 with the keys lat and lang.
        DatabaseReference bus = FirebaseDatabase.getInstance().getReference().child("buses").child("3");
        Map<String, Double> position = new HashMap<>(Map.of("lat", 12.95, "lang", 77.6));
        bus.setValue(position);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map().contains("Marker KA 01 F 2345 (pin of hue 0.0) at 12.95000,77.60000"));
        position.put("lat", 12.96);
        // Two writes before the looper runs: the first moves the bus to lat 12.96, and the second
        // lacks lang. The checks expect one bus marker at the moved position, so the incomplete
        // update does not move it or add another.
        bus.setValue(position);
        position.remove("lang");
        bus.setValue(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Splitting on the title prefix gives one piece more than there are bus markers.
        assertEquals(1, map().split("Marker KA").length - 1);
        assertTrue(map().contains("KA 01 F 2345 (pin of hue 0.0) at 12.96000,77.60000"));
        // Keeps the view so it can be read after destroy; a later write must not reach it, so the
        // listener is expected to be gone after destroy.
        TextView map = mapView();
        controller.destroy();
        bus.setValue(Map.of("lat", 12.97, "lang", 77.6));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(map.getText().toString().contains("12.97000,77.60000"));
    }

    @Test
    public void photoIsPickedAfterPermissionsUploadedAndItsUrlSent() throws Exception {
        open();
        // Without permissions the click asks for all three instead of showing the source dialog;
        // denying them brings no second request, since the last request is still the same object.
        screen.findViewById(R.id.studentImageEdit).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(3, asked.requestedPermissions.length);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1});
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        screen.findViewById(R.id.studentImageEdit).performClick();
        // Drops earlier starts, such as the demo prompt, so the next started activity is the
        // picker that the negative button opens.
        shadowOf(screen).clearNextStartedActivities();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File photo = new File(screen.getCacheDir(), "photo.png");
        // Copies a real image into the cache so the picker result points at readable bytes.
        Files.copy(Paths.get("src/main/res/drawable/placeholder.png"), photo.toPath());
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        // The URL the screen sent for student 7 ends in profile_image7, and its path is a local
        // file with the photo's bytes.
        Uri stored = Uri.parse(call("PUT", "students/7").get("image_url").getAsString());
        assertEquals("profile_image7", stored.getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(Paths.get(stored.getPath())));
    }

    @Test
    public void failedUploadReenablesTheEditControl() throws Exception {
        open();
        // A chosen image whose file does not exist: the edit control is disabled while the upload
        // runs and enabled again when it fails, with a toast naming the file.
        ChosenImage missing = new ChosenImage();
        missing.setOriginalPath(new File(screen.getCacheDir(), "gone.png").getPath());
        screen.onImagesChosen(List.of(missing));
        assertFalse(screen.findViewById(R.id.studentImageEdit).isClickable());
        waitFor(() -> screen.findViewById(R.id.studentImageEdit).isClickable());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.png"));
    }

    @Test
    public void firstCloseSchedulesTheDailyReminderWhichNotifiesAndStopsRescheduling() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        BuyPromtActivity prompt = Robolectric.buildActivity(BuyPromtActivity.class).setup().get();
        prompt.findViewById(R.id.contactWhatsapp).performClick();
        assertEquals(Helper.queryWhatsapp, shadowOf(prompt).getNextStartedActivity().getDataString());

        // Closing the prompt stores demo_notified_at and sets exactly one alarm that repeats
        // daily.
        prompt.findViewById(R.id.close).performClick();
        assertTrue(prompt.isFinishing());
        String dismissedAt = preferences.getStringPreference("demo_notified_at", null);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).getIntervalMs());

        // Firing the alarm's PendingIntent posts a notification that opens the prompt again.
        alarms.getScheduledAlarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BuyPromtActivity.class.getName(), opens.getComponent().getClassName());

        settle();
        // Leaving the reopened prompt with back changes neither demo_notified_at nor the alarm,
        // which still fires at that stored value read as epoch milliseconds.
        Robolectric.buildActivity(BuyPromtActivity.class, opens).setup().get().onBackPressed();
        assertEquals(dismissedAt, preferences.getStringPreference("demo_notified_at", null));
        assertEquals(Long.parseLong(dismissedAt), alarms.getScheduledAlarms().get(0).getTriggerAtMs());
    }
}
