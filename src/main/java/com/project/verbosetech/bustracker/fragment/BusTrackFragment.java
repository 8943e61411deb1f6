/*
 * Shows where a student is and which bus serves them. newInstance stores the Student in the
 * arguments bundle, so it is still there if the fragment is recreated. onCreateView reads the
 * Student back and returns a single TextView built in code, with bus_status filled by the current
 * location and the bus number. The icon on the left is chosen from the location text.
 */
package com.project.verbosetech.bustracker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.model.Student;

/**
 * The student's status, with its icon, and the bus number.
 */
public class BusTrackFragment extends Fragment {

    public static BusTrackFragment newInstance(Student student) {
        BusTrackFragment fragment = new BusTrackFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("student", student);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This expects arguments set by newInstance; a fragment made with the bare constructor has
        // none.
        Student student = getArguments().getParcelable("student");
        // A missing route or a missing bus both give null, which is displayed as "-".
        String busNumber = student.getRoute() != null && student.getRoute().getBus() != null ? student.getRoute().getBus().getBus_number() : null;
        TextView view = new TextView(getContext());
        view.setText(getString(R.string.bus_status, student.getCurrent_location(), busNumber == null ? "-" : busNumber));
        // Only the left drawable is set; the zeros leave the top, right and bottom drawables
        // empty.
        view.setCompoundDrawablesWithIntrinsicBounds(student.getCurrent_locationIconDrawable(), 0, 0, 0);
        return view;
    }
}
