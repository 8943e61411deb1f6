/*
 * Collects a guardian's name, relation, phone and email, checks them in order, and sends them to
 * the bus service as a CreateGuardianRequest. onCreate loads the layout and preference helper,
 * then initUi binds the views and wires the button so that a valid click closes the keyboard and
 * passes the request to initAddParent. That method disables the button and shows progress while
 * the call runs asynchronously, and both callbacks restore them. A successful response sets the
 * "refresh_guardian" preference and finishes the activity; any other outcome shows a generic error
 * toast.
 */
package com.project.verbosetech.bustracker.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.CreateGuardianRequest;
import com.project.verbosetech.bustracker.model.Guardian;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddGuardianActivity extends AppCompatActivity {

    /**
     * Bound in initUi, which runs from onCreate before any click can reach the listener that reads
     * them.
     */
    private EditText guardianName, guardianRelation, guardianContactNumber, guardianContactEmail;
    private Button addParent;
    private ProgressBar progressBar;
    private SharedPreferenceUtil sharedPreferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_guardian);
        // Created before initUi because the submit path reads the API key through this helper.
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        initUi();
    }

    private void initUi() {
        guardianName = findViewById(R.id.guardianName);
        guardianRelation = findViewById(R.id.guardianRelation);
        guardianContactNumber = findViewById(R.id.guardianContactNumber);
        guardianContactEmail = findViewById(R.id.guardianContactEmail);
        progressBar = findViewById(R.id.progressBar);
        addParent = findViewById(R.id.addParent);

        addParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run top to bottom and return at the first failure, so each click
                // shows at most one toast; for example, an empty name with a bad email reports
                // only the name.
                if (TextUtils.isEmpty(guardianName.getText())) {
                    Toast.makeText(AddGuardianActivity.this, R.string.validation_required_guardian_name, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(guardianRelation.getText())) {
                    Toast.makeText(AddGuardianActivity.this, R.string.validation_required_guardian_relation, Toast.LENGTH_SHORT).show();
                    return;
                }

                // An empty field does not match either pattern, so the phone and email checks also
                // reject blank input.
                if (!Patterns.PHONE.matcher(guardianContactNumber.getText()).matches()) {
                    Toast.makeText(AddGuardianActivity.this, R.string.validation_required_guardian_phone, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!Patterns.EMAIL_ADDRESS.matcher(guardianContactEmail.getText()).matches()) {
                    Toast.makeText(AddGuardianActivity.this, R.string.validation_required_guardian_email, Toast.LENGTH_SHORT).show();
                    return;
                }

                Helper.closeKeyboard(addParent);
                CreateGuardianRequest request = new CreateGuardianRequest(guardianName.getText().toString(), guardianRelation.getText().toString(), guardianContactNumber.getText().toString(), guardianContactEmail.getText().toString());
                initAddParent(request);
            }
        });
    }

    private void initAddParent(CreateGuardianRequest request) {
        // Blocks repeat submissions while a request is in flight; both callbacks turn clicking
        // back on.
        addParent.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        BusService service = ApiUtils.getClient().create(BusService.class);
        // The key is stored under "api key"; if it was never saved, null is sent.
        Call<Guardian> call = service.addGuardian(sharedPreferenceUtil.getStringPreference("api key", null), request);
        call.enqueue(new Callback<Guardian>() {
            @Override
            public void onResponse(Call<Guardian> call, Response<Guardian> response) {

                addParent.setClickable(true);
                progressBar.setVisibility(View.INVISIBLE);

                // Non-2xx HTTP responses arrive here rather than in onFailure, so both paths end
                // in the same error toast.
                if (response.isSuccessful()) {
                    // Set before finish so the flag is already stored in shared preferences when
                    // this screen closes.
                    sharedPreferenceUtil.setBooleanPreference("refresh_guardian", true);
                    finish();
                } else
                    Toast.makeText(AddGuardianActivity.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<Guardian> call, Throwable t) {
                // Reached on network or response-conversion errors, where no HTTP response is
                // available.
                addParent.setClickable(true);
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(AddGuardianActivity.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
