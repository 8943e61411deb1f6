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

/**
 * Edits the cached guardian's pickup and drop reminder distances and its four notification flags,
 * then sends them all to the server.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    private TextView selectAllText,pickupReminderText, dropReminderText;
    private ProgressBar progressBar;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private BusService busService;
    private Guardian guardian;

    private CheckBox checkBox1, checkBox2, checkBox3, checkBox4;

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

        checkBox1 = v.findViewById(R.id.pickupbox);
        checkBox2 = v.findViewById(R.id.dropbox);
        checkBox3 = v.findViewById(R.id.reachedbox);
        checkBox4 = v.findViewById(R.id.leftbox);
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

        dropReminderText.setText(String.format(getString(R.string.reminder_drop), guardian.getDrop_reminder()));
        pickupReminderText.setText(String.format(getString(R.string.reminder_pickup), guardian.getPickup_reminder()));

        checkBox1.setChecked(guardian.isNotification_pickup());
        checkBox2.setChecked(guardian.isNotification_drop());
        checkBox3.setChecked(guardian.isNotification_reached_school());
        checkBox4.setChecked(guardian.isNotification_left_school());

        // The label reads "unselect" only when all four boxes are checked, otherwise "select".
        selectAllText.setText(getString((checkBox1.isChecked() && checkBox2.isChecked() && checkBox3.isChecked() && checkBox4.isChecked()) ? R.string.unselect : R.string.select));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_all:
                // The action depends on the label's current text compared with the localized
                // "select" string, so the label must stay in step with the boxes.
                boolean select = selectAllText.getText().toString().equals(getString(R.string.select));
                checkBox1.setChecked(select);
                checkBox2.setChecked(select);
                checkBox3.setChecked(select);
                checkBox4.setChecked(select);
                selectAllText.setText(select ? R.string.unselect : R.string.select);
                break;
            case R.id.done:
                updateCall();
                break;
            case R.id.pickup_change:
                // The dialog cannot be cancelled or dismissed by an outside touch; only skip or
                // set close it.
                final Dialog dialog = new Dialog(getContext(),R.style.dialog_full_90);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.pickup_drop_dialog);
                // A transparent window background leaves only the layout's own background drawn.
                dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                final TextView distance0 = dialog.findViewById(R.id.distance);
                distance0.setText(String.format(getString(R.string.unit_km), guardian.getPickup_reminder()));
                final int pickupReminder = guardian.getPickup_reminder();
                dialog.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guardian.setPickup_reminder(pickupReminder);
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The value is saved to the cache before the request, so it is kept
                        // locally even if the call fails.
                        Helper.setGuardian(sharedPreferenceUtil, guardian);
                        pickupReminderText.setText(String.format(getString(R.string.reminder_pickup), guardian.getPickup_reminder()));
                        updateCall();
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no upper limit on the distance.
                        guardian.setPickup_reminder(guardian.getPickup_reminder() + 1);
                        distance0.setText(String.format(getString(R.string.unit_km), guardian.getPickup_reminder()));
                    }
                });
                dialog.findViewById(R.id.sub).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Decrements only while above 3, so 3 is the floor: 5 goes to 4 and then
                        // 3, and further taps do nothing.
                        if (guardian.getPickup_reminder()>3){
                            guardian.setPickup_reminder(guardian.getPickup_reminder() - 1);
                            distance0.setText(String.format(getString(R.string.unit_km), guardian.getPickup_reminder()));
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.drop_change:
                // Uses the same layout as the pickup dialog, with its title and caption changed to
                // the drop text.
                final Dialog dialog1 = new Dialog(getContext(),R.style.dialog_full_90);
                dialog1.setCancelable(false);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setContentView(R.layout.pickup_drop_dialog);
                dialog1.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                ((TextView)dialog1.findViewById(R.id.title)).setText(R.string.set_drop_reminder);
                ((TextView)dialog1.findViewById(R.id.text2)).setText(R.string.before_drop_point);
                final TextView distance = dialog1.findViewById(R.id.distance);
                distance.setText(String.format(getString(R.string.unit_km), guardian.getDrop_reminder()));
                final int dropReminder = guardian.getDrop_reminder();
                dialog1.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guardian.setDrop_reminder(dropReminder);
                        dialog1.dismiss();
                    }
                });
                dialog1.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.setGuardian(sharedPreferenceUtil, guardian);
                        dropReminderText.setText(String.format(getString(R.string.reminder_drop), guardian.getDrop_reminder()));
                        updateCall();
                        dialog1.dismiss();
                    }
                });
                dialog1.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guardian.setDrop_reminder(guardian.getDrop_reminder() + 1);
                        distance.setText(String.format(getString(R.string.unit_km), guardian.getDrop_reminder()));
                    }
                });
                dialog1.findViewById(R.id.sub).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same floor of 3 as the pickup reminder.
                        if (guardian.getDrop_reminder()>3){
                            guardian.setDrop_reminder(guardian.getDrop_reminder() - 1);
                            distance.setText(String.format(getString(R.string.unit_km), guardian.getDrop_reminder()));
                        }
                    }
                });
                dialog1.show();
                break;
        }
    }

    /**
     * Sends the whole settings state in one request: the messaging token, both distances, and the
     * pickup, drop, reached-school and left-school flags in that order.
     */
    private void updateCall(){
        progressBar.setVisibility(View.VISIBLE);
        busService.updateGuardian(sharedPreferenceUtil.getStringPreference("api key",null),
                new GuardianUpdateRequest(FirebaseInstanceId.getInstance().getToken(),guardian.getPickup_reminder(),guardian.getDrop_reminder(),
                        checkBox1.isChecked(),checkBox2.isChecked(),checkBox3.isChecked(),checkBox4.isChecked()))
                .enqueue(new Callback<Guardian>() {
                    @Override
                    public void onResponse(Call<Guardian> call, Response<Guardian> response) {
                        // UI work runs only while progressBar is non-null.
                        if (progressBar !=null){
                            progressBar.setVisibility(View.INVISIBLE);
                            if (response.isSuccessful()){
                                // Only the cache takes the server's copy; the guardian field keeps
                                // the local object.
                                Helper.setGuardian(sharedPreferenceUtil, response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Guardian> call, Throwable t) {
                        if (progressBar !=null){
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

}
