/*
 * Shows the signed-in guardian and their sub-guardians in a refreshable list, first from the copy
 * cached in shared preferences and then from the server through a Retrofit call. A successful
 * reply replaces the list with the returned guardian followed by its sub-guardians, writes that
 * list back to the cache, and may send an "ENABLE_ADD" local broadcast. A "refresh_guardian"
 * preference checked in onResume forces a reload. The loading, finished and empty-view state lives
 * in fields shared with BaseRecyclerFragment.
 */
package com.project.verbosetech.bustracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.adapter.GuardianAdapter;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.Guardian;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends BaseRecyclerFragment {
    private GuardianAdapter adapter;
    private int pageNo = 1;
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * The adapter is built on this exact list instance, so the list is only ever cleared and
     * refilled in place and then announced with notifyDataSetChanged; assigning a new list here
     * would leave the adapter showing the old one.
     */
    private ArrayList<Guardian> guardianList;
    private BusService busService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceUtil = new SharedPreferenceUtil(getContext());
        busService = ApiUtils.getClient().create(BusService.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guardianList = Helper.getGuardians(sharedPreferenceUtil);
        adapter = new GuardianAdapter(getContext(),guardianList);
        recyclerView.setAdapter(adapter);
        // The request is queued before the spinner is turned on. Its callback turns the spinner
        // off again once a reply or failure arrives.
        loadItems();
        swipeRefresh.setRefreshing(true);
        emptyViewText.setText(getString(R.string.empty_guardian));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so one setting of it causes exactly one reload,
        // not one on every later resume.
        if (sharedPreferenceUtil.getBooleanPreference("refresh_guardian", false)){
            sharedPreferenceUtil.setBooleanPreference("refresh_guardian", false);
            onSwipeRefresh();
        }
    }

    @Override
    void onSwipeRefresh() {
        pageNo = 1;
        // Old rows are cleared and the adapter notified before the request goes out, so stale
        // guardians are not shown while the reload runs.
        guardianList.clear();
        adapter.notifyDataSetChanged();
        allDone = false;
        loadItems();
        emptyViewContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void loadItems() {
        isLoading = true;
        busService.guardians(sharedPreferenceUtil.getStringPreference("api key", null)).enqueue(new Callback<Guardian>() {
            @Override
            public void onResponse(Call<Guardian> call, Response<Guardian> response) {
                isLoading = false;
                // allDone is true only for a successful reply whose sub-guardian list is present
                // and empty. For example, a guardian with zero sub-guardians gives true, while a
                // failed reply or a null list gives false.
                allDone = response.isSuccessful() && response.body().getSub_guardians() != null && response.body().getSub_guardians().isEmpty();
                // List and view updates run only while swipeRefresh is non-null.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                    if (response.isSuccessful() && response.body().getSub_guardians() != null) {
                        guardianList.clear();
                        // The returned guardian always goes at index 0, ahead of its
                        // sub-guardians; checkAddCapability reads index 0 on that basis.
                        guardianList.add(response.body());
                        guardianList.addAll(response.body().getSub_guardians());
                        adapter.notifyDataSetChanged();
                        Helper.setGuardians(sharedPreferenceUtil, guardianList);
                        checkAddCapability();
                    }
                    // The empty view appears only if nothing is listed after this reply. A reply
                    // without sub-guardians leaves earlier rows in place.
                    if (guardianList.isEmpty()) {
                        emptyViewContainer.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<Guardian> call, Throwable t) {
                isLoading = false;
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                    // On failure any rows already shown, such as the cached list, are kept; the
                    // empty view is used only when there is nothing to show.
                    if (guardianList.isEmpty()) {
                        emptyViewContainer.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Sends "ENABLE_ADD" only when the list is non-empty and its first entry has a null parent
     * guardian id. Otherwise it does nothing.
     */
    private void checkAddCapability(){
        if (guardianList !=null && !guardianList.isEmpty() && guardianList.get(0).getParent_guardian_id()==null){
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ENABLE_ADD"));
        }
    }

    @Override
    void onRecyclerViewScrolled() {

    }
}
