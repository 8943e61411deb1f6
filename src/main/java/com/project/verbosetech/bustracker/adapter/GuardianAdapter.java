/*
 * Binds each Guardian of a list to the platform's two-line row. The name goes on the first line,
 * and the relation, contact number and email are formatted into the second. The adapter holds the
 * caller's list by reference, so the caller must call one of RecyclerView's notify methods after
 * changing it for the rows to refresh.
 */
package com.project.verbosetech.bustracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.model.Guardian;

import java.util.ArrayList;

/**
 * A row for each guardian of the given list, which the caller changes in place.
 */
public class GuardianAdapter extends RecyclerView.Adapter<GuardianAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<Guardian> guardians;

    public GuardianAdapter(Context context, ArrayList<Guardian> guardians) {
        this.context = context;
        this.guardians = guardians;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // simple_list_item_2 supplies the text1 and text2 views that ViewHolder looks up once per
        // inflated row.
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // RecyclerView passes positions from 0 to getItemCount() - 1, which is guardians.size() -
        // 1.
        Guardian guardian = guardians.get(position);
        holder.name.setText(guardian.getName());
        // The three values fill the guardian_details format arguments in this order; under
        // String.format rules a null value prints as "null".
        holder.details.setText(context.getString(R.string.guardian_details, guardian.getRelation(), guardian.getContact_number(), guardian.getEmail()));
    }

    @Override
    public int getItemCount() {
        return guardians.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The views are looked up once in the constructor, so binding a row never repeats
         * findViewById.
         */
        final TextView name, details;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
            details = itemView.findViewById(android.R.id.text2);
        }
    }
}
