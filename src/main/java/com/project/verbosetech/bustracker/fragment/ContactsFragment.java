/*
 * Lists the guardians cached in preferences in a RecyclerView built in code, using GuardianAdapter
 * for the rows. The cache is read once, when the view is created. Changes made to the cache
 * afterwards show only once the view is created again.
 */
package com.project.verbosetech.bustracker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.verbosetech.bustracker.adapter.GuardianAdapter;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.Student;

/**
 * The cached guardians, the people to call about the student.
 */
public class ContactsFragment extends Fragment {

    public static ContactsFragment newInstance(Student student) {
        return new ContactsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = new RecyclerView(getContext());
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        // Helper.getGuardians never returns null, so an absent cache gives an empty list and no
        // rows.
        view.setAdapter(new GuardianAdapter(getContext(), Helper.getGuardians(new SharedPreferenceUtil(getContext()))));
        return view;
    }
}
