/*
 * Shows a platform CalendarView created in code, with no layout file and no arguments. The
 * calendar opens on its default date, which is today.
 */
package com.project.verbosetech.bustracker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.project.verbosetech.bustracker.model.Student;

/**
 * A calendar.
 */
public class CalenderFragment extends Fragment {

    public static CalenderFragment newInstance(Student student) {
        return new CalenderFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new CalendarView(getContext());
    }
}
