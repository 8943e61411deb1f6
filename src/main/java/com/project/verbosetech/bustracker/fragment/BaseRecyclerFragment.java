/*
 * Inflates a shared layout that holds a RecyclerView inside a SwipeRefreshLayout, plus an
 * empty-state text and its container. It turns two gestures into hooks that subclasses implement:
 * a pull calls onSwipeRefresh, and scrolling to the last item calls onRecyclerViewScrolled to load
 * more. The isLoading and allDone flags, which subclasses set, gate the second hook. All view
 * references are nulled in onDestroyView, so a subclass callback that finishes after the view is
 * gone must check them for null.
 */
package com.project.verbosetech.bustracker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.project.verbosetech.bustracker.R;

/**
 * A pull-to-refresh list with an empty view; its view references are null once the view is gone.
 */
public abstract class BaseRecyclerFragment extends Fragment {
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyViewText;
    View emptyViewContainer;
    /**
     * Subclasses set isLoading while a page is being fetched and allDone when nothing more
     * remains; both start false.
     */
    boolean isLoading, allDone;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        emptyViewText = view.findViewById(R.id.emptyViewText);
        emptyViewContainer = view.findViewById(R.id.emptyViewContainer);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // onScrolled runs on every scroll step, so without the isLoading check the hook
                // would fire over and over. As an example, with 20 items it fires once position 19
                // is visible. With no items both sides are -1 (NO_POSITION), so the hook can also
                // run on an empty list.
                if (!isLoading && !allDone && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    onRecyclerViewScrolled();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the references lets the destroyed views be collected while the fragment instance
        // lives on, for example inside the pager.
        recyclerView = null;
        swipeRefresh = null;
        emptyViewText = null;
        emptyViewContainer = null;
    }

    abstract void onSwipeRefresh();

    abstract void onRecyclerViewScrolled();
}
