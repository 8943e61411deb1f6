/*
 * Drives MainActivity and AddGuardianActivity under Robolectric and checks the guardian list, the
 * add-guardian form, the offline fallback and the notification settings, reading back what reached
 * the server through call. The helpers read views from whatever activity the main controller
 * holds, so a test must set it up, or replace it, before using them. Many checks go through
 * waitFor because loads and sends finish after the click or setup returns. submit pairs FIELDS
 * with VALUES by index, so the two arrays must keep the same order.
 */
package com.project.verbosetech.bustracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.project.verbosetech.bustracker.activity.*;
import com.project.verbosetech.bustracker.helper.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

/**
 * The main screen: the guardian list, adding a guardian, and the settings tab.
 */
public class MainScreenTest extends AppTest {
    /**
     * Inputs in the order the add screen validates them; the add test expects the message of the
     * first blank field, so reordering this array breaks that test.
     */
    private static final int[] FIELDS = {R.id.guardianName, R.id.guardianRelation, R.id.guardianContactNumber, R.id.guardianContactEmail};
    /**
     * Order of the flags that assertBoxes takes: pickup, drop, reached, left.
     */
    private static final int[] BOXES = {R.id.pickupbox, R.id.dropbox, R.id.reachedbox, R.id.leftbox};
    private static final String[] VALUES = {"Lata Rao", "Aunt", "+91 98450 11111", "lata@example.com"};

    /**
     * Only built here; each test calls setup (or restart, start, resume) before any helper reads a
     * view from it.
     */
    private ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);

    private void click(int id) {
        main.get().findViewById(id).performClick();
    }

    private RecyclerView list() {
        return main.get().findViewById(R.id.recyclerView);
    }

    private Menu menu() {
        return ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu();
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    /**
     * Needs one flag per entry of BOXES; passing fewer throws ArrayIndexOutOfBoundsException.
     */
    private void assertBoxes(boolean... checked) {
        for (int i = 0; i < BOXES.length; i++) {
            assertEquals(checked[i], ((CheckBox) main.get().findViewById(BOXES[i])).isChecked());
        }
    }

    /**
     * Fills the first filled inputs from VALUES and blanks the rest, then presses add; for
     * example, filled 2 leaves phone and email empty.
     */
    private void submit(AddGuardianActivity add, int filled) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) add.findViewById(FIELDS[i])).setText(i < filled ? VALUES[i] : "");
        }
        add.findViewById(R.id.addParent).performClick();
    }

    @Test
    public void listsGuardiansThenAddsOneThroughTheAddAction() throws Exception {
        main.setup();
        // Waits for both the two seeded rows and the add action, the first toolbar item, since
        // either can show up after setup returns.
        waitFor(() -> list().getAdapter().getItemCount() == 2 && menu().getItem(0).isVisible());
        assertEquals("Asha Rao", Helper.getGuardians(preferences).get(0).getName());
        assertEquals("Ravi Rao", Helper.getGuardians(preferences).get(1).getName());

        menu().performIdentifierAction(menu().getItem(0).getItemId(), 0);
        // Pausing and stopping main mirrors leaving it; the add screen is built from the intent
        // main started, so it gets whatever main passed.
        main.pause().stop();
        AddGuardianActivity add = Robolectric.buildActivity(AddGuardianActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        submit(add, 4);
        waitFor(add::isFinishing);
        // Coming back must reload the list: the third row is the new guardian, and
        // refresh_guardian reads false afterwards.
        main.restart().start().resume();
        waitFor(() -> list().getAdapter().getItemCount() == 3);
        assertEquals("Lata Rao", Helper.getGuardians(preferences).get(2).getName());
        assertFalse(preferences.getBooleanPreference("refresh_guardian", true));
    }

    @Test
    public void subGuardianGetsNoAddAction() throws Exception {
        signIn(1, "ravi-key");
        main.setup();
        waitFor(() -> list().getAdapter().getItemCount() == 1);
        // A sub-guardian's toolbar keeps the add action hidden.
        assertFalse(menu().getItem(0).isVisible());
    }

    @Test
    public void failedRequestKeepsCachedRowsAndShowsEmptyViewOnlyWithoutRows() throws Exception {
        stopServer();
        // Server down: on the first pass nothing is cached, so the list is empty and the empty
        // view shows; on the second pass one guardian is cached, so one row shows and the empty
        // view is gone.
        for (int cached = 0; cached < 2; cached++) {
            main = Robolectric.buildActivity(MainActivity.class).setup();
            // The spinner stopping is the sign that the failed request has finished.
            waitFor(() -> !((SwipeRefreshLayout) main.get().findViewById(R.id.swipeRefresh)).isRefreshing());
            assertEquals(cached, list().getAdapter().getItemCount());
            assertEquals(cached == 0 ? View.VISIBLE : View.GONE, main.get().findViewById(R.id.emptyViewContainer).getVisibility());
            // Caches the signed-in guardian as the only list entry, which gives the next pass
            // exactly one row.
            Helper.setGuardians(preferences, new ArrayList<>(List.of(Helper.getGuardian(preferences))));
        }
    }

    @Test
    public void addChecksFieldsInOrderAndToastsOnErrorReplyOrNoServer() throws Exception {
        AddGuardianActivity add = Robolectric.buildActivity(AddGuardianActivity.class).setup().get();
        int[] messages = {R.string.validation_required_guardian_name, R.string.validation_required_guardian_relation,
                R.string.validation_required_guardian_phone, R.string.validation_required_guardian_email};
        // With filled from 0 to 3, input number filled is the first blank one, so each pass
        // expects that input's message and one more toast than the pass before.
        for (int filled = 0; filled < 4; filled++) {
            submit(add, filled);
            assertEquals(add.getString(messages[filled]), ShadowToast.getTextOfLatestToast());
            assertEquals(filled + 1, ShadowToast.shownToastCount());
        }
        // No invalid form reached the server: the caller still has its single sub-guardian.
        assertEquals(1, call("GET", "guardians").getAsJsonArray("sub_guardians").size());

        // The first attempt uses a key that no guardian has; the second runs after stopServer.
        // Both must toast the error, leave the button clickable and keep the screen open.
        preferences.setStringPreference("api key", "wrong-key");
        for (int attempt = 0; attempt < 2; attempt++) {
            // Clears the toast log so waitFor cannot match the toast from the previous attempt.
            ShadowToast.reset();
            submit(add, 4);
            waitFor(() -> add.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(add.findViewById(R.id.addParent).isClickable());
            assertFalse(add.isFinishing());
            stopServer();
        }
    }

    @Test
    public void settingsShowCachedValuesSelectAllAndSendThemWithTheToken() throws Exception {
        main.setup();
        // Cached values: 5 km pickup, 4 km drop, and only the reached box unchecked, so the toggle
        // offers Select all.
        assertEquals("Pickup reminder: 5 km before", text(R.id.pickupReminderText));
        assertEquals("Drop reminder: 4 km before", text(R.id.dropReminderText));
        assertBoxes(true, true, false, true);
        assertEquals("Select all", text(R.id.select_all));

        click(R.id.select_all);
        assertBoxes(true, true, true, true);
        assertEquals("Unselect all", text(R.id.select_all));
        // Done sends the checked boxes; the reached flag is then cached and sent along with the
        // instance-ID token.
        click(R.id.done);
        waitFor(() -> Helper.getGuardian(preferences).isNotification_reached_school());
        JsonObject sent = call("GET", "guardians");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("token").getAsString());
        assertTrue(sent.get("notification_reached_school").getAsBoolean());

        // Pressed again with every box checked, the toggle clears them all.
        click(R.id.select_all);
        assertBoxes(false, false, false, false);
        assertEquals("Select all", text(R.id.select_all));
    }

    @Test
    public void settingDialogsStepTheDistanceDownToThreeAndSetCachesItEvenWithoutServer() throws Exception {
        stopServer();
        main.setup();
        click(R.id.pickup_change);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView distance = dialog.findViewById(R.id.distance);
        // From the cached 5 km, add gives 6 km, but five subs stop at 3 km rather than reaching 1,
        // so 3 km is the floor.
        dialog.findViewById(R.id.add).performClick();
        assertEquals("6 km", distance.getText().toString());
        for (int i = 0; i < 5; i++) {
            dialog.findViewById(R.id.sub).performClick();
        }
        assertEquals("3 km", distance.getText().toString());
        // Set closes the dialog and caches 3 km even though the server is down, and the screen
        // text follows.
        dialog.findViewById(R.id.set).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, Helper.getGuardian(preferences).getPickup_reminder());
        assertEquals("Pickup reminder: 3 km before", text(R.id.pickupReminderText));

        click(R.id.drop_change);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.get().getString(R.string.set_drop_reminder), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Drop starts at 4 km, and two subs stop at the 3 km floor; skip discards that value, so
        // reopening shows 4 km again.
        dialog.findViewById(R.id.sub).performClick();
        dialog.findViewById(R.id.sub).performClick();
        assertEquals("3 km", ((TextView) dialog.findViewById(R.id.distance)).getText().toString());
        dialog.findViewById(R.id.skip).performClick();
        click(R.id.drop_change);
        assertEquals("4 km", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.distance)).getText().toString());
    }
}
