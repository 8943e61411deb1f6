/*
 * Lets the guardian choose four notification switches and the pickup and drop reminder distances,
 * then sends them to the server. One Guardian object is read from the shared-preference cache in
 * onCreate. onViewCreated copies it into the labels and checkboxes, and the two reminder dialogs
 * change its reminder values in place. The "done" button, or "set" in either dialog, calls
 * updateCall. updateCall posts the current checkbox states together with the guardian's reminder
 * values and the Firebase token. On a successful reply it caches the guardian the server returns.
 * The views must exist before onViewCreated and onClick use them, which the fragment lifecycle
 * order ensures.
 */
package com.project.verbosetech.bustracker.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.Guardian;
import com.project.verbosetech.bustracker.model.GuardianUpdateRequest;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private TextView selectAllText,pickupReminderText, dropReminderText;
    private ProgressBar progressBar;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private BusService busService;
    private Guardian guardian;

    /**
     * Notification choices are held only in these checkboxes, never copied into guardian;
     * updateCall reads them directly when it builds the request.
     */
    private CheckBox pickupBox, dropBox, reachedSchoolBox, leftSchoolBox;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceUtil = new SharedPreferenceUtil(getContext());
        busService = ApiUtils.getClient().create(BusService.class);
        // Read once. Both reminder dialogs change this same object (skip puts the value back), and
        // updateCall sends its values.
        guardian = Helper.getGuardian(sharedPreferenceUtil);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_layout, container, false);

        pickupBox = v.findViewById(R.id.pickupbox);
        dropBox = v.findViewById(R.id.dropbox);
        reachedSchoolBox = v.findViewById(R.id.reachedbox);
        leftSchoolBox = v.findViewById(R.id.leftbox);
        progressBar = v.findViewById(R.id.progressBar);

        pickupReminderText = v.findViewById(R.id.pickupReminderText);
        dropReminderText = v.findViewById(R.id.dropReminderText);

        selectAllText =  v.findViewById(R.id.select_all);
        selectAllText.setOnClickListener(this);

        v.findViewById(R.id.pickup_change).setOnClickListener(this);
        v.findViewById(R.id.drop_change).setOnClickListener(this);
        v.findViewById(R.id.done).setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both labels fill a string resource template with the cached reminder value, and the
        // "set" handlers repeat this after an edit.
        dropReminderText.setText(String.format(getString(R.string.reminder_drop), guardian.getDrop_reminder()));
        pickupReminderText.setText(String.format(getString(R.string.reminder_pickup), guardian.getPickup_reminder()));

        pickupBox.setChecked(guardian.isNotification_pickup());
        dropBox.setChecked(guardian.isNotification_drop());
        reachedSchoolBox.setChecked(guardian.isNotification_reached_school());
        leftSchoolBox.setChecked(guardian.isNotification_left_school());

        // The label reads "unselect" only when all four boxes are checked, and "select" when any
        // one is clear; onClick uses this label to decide its action.
        selectAllText.setText(getString((pickupBox.isChecked() && dropBox.isChecked() && reachedSchoolBox.isChecked() && leftSchoolBox.isChecked()) ? R.string.unselect : R.string.select));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_all:
                // The action is chosen from the label text. If it reads "select", all four boxes
                // are checked and the label becomes "unselect". If it reads "unselect", all four
                // are cleared and the label becomes "select". The label changes only here and in
                // onViewCreated, not when single boxes are ticked.
                boolean select = selectAllText.getText().toString().equals(getString(R.string.select));
                pickupBox.setChecked(select);
                dropBox.setChecked(select);
                reachedSchoolBox.setChecked(select);
                leftSchoolBox.setChecked(select);
                selectAllText.setText(select ? R.string.unselect : R.string.select);
                break;
            case R.id.done:
                updateCall();
                break;
            case R.id.pickup_change:
                final Dialog pickupDialog = new Dialog(getContext(),R.style.dialog_full_90);
                // The dialog cannot be cancelled with back or an outside touch, so it closes only
                // through its skip or set buttons.
                pickupDialog.setCancelable(false);
                pickupDialog.setCanceledOnTouchOutside(false);
                pickupDialog.setContentView(R.layout.pickup_drop_dialog);
                pickupDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                final TextView pickupDistance = pickupDialog.findViewById(R.id.distance);
                pickupDistance.setText(String.format(getString(R.string.unit_km), guardian.getPickup_reminder()));
                // The value is saved before any edit, because add and sub change guardian
                // directly. Skip puts it back: starting at 5, two adds give 7, and skip restores
                // 5.
                final int pickupReminder = guardian.getPickup_reminder();
                pickupDialog.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guardian.setPickup_reminder(pickupReminder);
                        pickupDialog.dismiss();
                    }
                });
                pickupDialog.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edited guardian is cached locally first, then the label is
                        // refreshed, then the server update is sent, so the cache holds the new
                        // value whatever the request's outcome.
                        Helper.setGuardian(sharedPreferenceUtil, guardian);
                        pickupReminderText.setText(String.format(getString(R.string.reminder_pickup), guardian.getPickup_reminder()));
                        updateCall();
                        pickupDialog.dismiss();
                    }
                });
                pickupDialog.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Add has no upper limit; each tap raises the value by one and redraws the
                        // distance text.
                        guardian.setPickup_reminder(guardian.getPickup_reminder() + 1);
                        pickupDistance.setText(String.format(getString(R.string.unit_km), guardian.getPickup_reminder()));
                    }
                });
                pickupDialog.findViewById(R.id.sub).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sub lowers the value only while it is above 3, so 3 is the floor. From 4
                        // a tap gives 3; at 3, or any value below it, taps change nothing.
                        if (guardian.getPickup_reminder()>3){
                            guardian.setPickup_reminder(guardian.getPickup_reminder() - 1);
                            pickupDistance.setText(String.format(getString(R.string.unit_km), guardian.getPickup_reminder()));
                        }
                    }
                });
                pickupDialog.show();
                break;
            case R.id.drop_change:
                // The drop dialog reuses the pickup layout, then sets its own title and second
                // line of text.
                final Dialog dropDialog = new Dialog(getContext(),R.style.dialog_full_90);
                dropDialog.setCancelable(false);
                dropDialog.setCanceledOnTouchOutside(false);
                dropDialog.setContentView(R.layout.pickup_drop_dialog);
                dropDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                ((TextView)dropDialog.findViewById(R.id.title)).setText(R.string.set_drop_reminder);
                ((TextView)dropDialog.findViewById(R.id.text2)).setText(R.string.before_drop_point);
                final TextView dropDistance = dropDialog.findViewById(R.id.distance);
                dropDistance.setText(String.format(getString(R.string.unit_km), guardian.getDrop_reminder()));
                // The same snapshot-and-restore applies here, so skip undoes drop changes made
                // with add and sub.
                final int dropReminder = guardian.getDrop_reminder();
                dropDialog.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guardian.setDrop_reminder(dropReminder);
                        dropDialog.dismiss();
                    }
                });
                dropDialog.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same order as the pickup dialog: cache the guardian, update the label,
                        // then send to the server.
                        Helper.setGuardian(sharedPreferenceUtil, guardian);
                        dropReminderText.setText(String.format(getString(R.string.reminder_drop), guardian.getDrop_reminder()));
                        updateCall();
                        dropDialog.dismiss();
                    }
                });
                dropDialog.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guardian.setDrop_reminder(guardian.getDrop_reminder() + 1);
                        dropDistance.setText(String.format(getString(R.string.unit_km), guardian.getDrop_reminder()));
                    }
                });
                dropDialog.findViewById(R.id.sub).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (guardian.getDrop_reminder()>3){
                            guardian.setDrop_reminder(guardian.getDrop_reminder() - 1);
                            dropDistance.setText(String.format(getString(R.string.unit_km), guardian.getDrop_reminder()));
                        }
                    }
                });
                dropDialog.show();
                break;
        }
    }

    private void updateCall(){
        // The progress bar is shown for the duration of the request and hidden again in both
        // callbacks.
        progressBar.setVisibility(View.VISIBLE);
        // The request sends the guardian's current reminder values, including dialog edits that
        // were not skipped, and the live state of the four checkboxes. The boxes do not need to be
        // saved anywhere first.
        busService.updateGuardian(sharedPreferenceUtil.getStringPreference("api key",null),
                new GuardianUpdateRequest(FirebaseInstanceId.getInstance().getToken(),guardian.getPickup_reminder(),guardian.getDrop_reminder(),
                        pickupBox.isChecked(),dropBox.isChecked(),reachedSchoolBox.isChecked(),leftSchoolBox.isChecked()))
                .enqueue(new Callback<Guardian>() {
                    @Override
                    public void onResponse(Call<Guardian> call, Response<Guardian> response) {
                        // Results are applied only while progressBar is non-null.
                        if (progressBar !=null){
                            progressBar.setVisibility(View.INVISIBLE);
                            if (response.isSuccessful()){
                                // The guardian returned by the server replaces the cached copy;
                                // the fragment's own guardian field is left as it was.
                                Helper.setGuardian(sharedPreferenceUtil, response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Guardian> call, Throwable t) {
                        // A failure only hides the progress bar. Reminder values that a dialog's
                        // "set" already cached stay in the cache.
                        if (progressBar !=null){
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

}
