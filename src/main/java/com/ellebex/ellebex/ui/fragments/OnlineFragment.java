/*
 * Lists online users in a two-column grid whose adapter holds MainActivity.userList itself, so
 * every change to that shared list is followed by an adapter notification. Scrolling down near the
 * end asks the activity for another page and appends a null entry, which the adapter draws as a
 * progress footer. Pull-to-refresh clears the list and asks again. The activity answers through
 * userListChanged or failure, and both pass through setUsers to drop the footer and reset loading.
 * Tapping a user opens their profile when a session user exists; otherwise a dialog offers the
 * login screen.
 */
package com.ellebex.ellebex.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.interfaces.ItemClickListener;
import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.ui.activities.LoginActivity;
import com.ellebex.ellebex.ui.activities.MainActivity;
import com.ellebex.ellebex.ui.activities.UserActivity;
import com.ellebex.ellebex.ui.adapters.OnlineAdapter;
import com.ellebex.ellebex.util.Functions;

import java.util.ArrayList;

public class OnlineFragment extends Fragment implements MainActivity.UserListListener, ItemClickListener<User> {

    Functions functions;
    View rootView = null;
    SwipeRefreshLayout swipeRefreshLayout;
    OnlineAdapter onlineAdapter;
    RecyclerView recyclerView;
    User session;
    GridLayoutManager gridLayoutManager;

    String userLimit = "10";

    // We keep track of the loading state.
    boolean loading = false;

    // The total number of items in the dataset.
    private int totalItemCount;

    // The last item visible to the user.
    private int lastVisibleItem;

    // The number of elements remaining in the dataset until we're at the end
    private int visibleThreshold = 4;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.online_fragment, container, false);
        functions = new Functions(rootView.getContext());
        ((MainActivity) rootView.getContext()).setUserListListener(this);
        this.recyclerView = rootView.findViewById(R.id.rv_online);
        this.swipeRefreshLayout = rootView.findViewById(R.id.swipetorefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the shared list also empties the adapter, which holds the same object,
                // so the grid is emptied before the new page arrives.
                MainActivity.userList.clear();
                recyclerView.getAdapter().notifyDataSetChanged();
                ((MainActivity) rootView.getContext()).callUsers();
            }
        });
        gridLayoutManager = new GridLayoutManager(rootView.getContext(), 2);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(gridLayoutManager);

        onlineAdapter = new OnlineAdapter(rootView.getContext(), MainActivity.userList, OnlineFragment.this);
        this.recyclerView.setAdapter(onlineAdapter);

        // GridLayoutManager extends LinearLayoutManager, so this check passes and the scroll
        // listener is added.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls can trigger a load.
                    if (dy > 0) {
                        totalItemCount = gridLayoutManager.getItemCount();
                        lastVisibleItem = gridLayoutManager
                                .findLastVisibleItemPosition();
                        // With 20 items and item 16 as the last visible one, 20 <= 16 + 4 holds,
                        // so the next page is requested.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached: show the progress footer and load more
                            loading = true;
                            // The request goes out before the footer is appended, so its offset
                            // counts users only.
                            ((MainActivity) rootView.getContext()).callUsers();
                            // The adapter draws this null entry as the footer, and addNewItem
                            // announces it as the last position.
                            MainActivity.userList.add(null);
                            onlineAdapter.addNewItem(null);
                        }
                    }
                }
            });
        }
        session = functions.getUser(rootView.getContext());

        // Users are fetched only when the shared list is empty, so any users already loaded are
        // reused.
        if (MainActivity.userList != null && MainActivity.userList.size() == 0) {

            ((MainActivity) rootView.getContext()).callUsers();
        }
        return rootView;
    }


    @Override
    public void onStart() {
        // Registers again on each start, since MatchesFragment registers itself through the same
        // setter.
        super.onStart();
        ((MainActivity) rootView.getContext()).setUserListListener(this);
    }


    private void setUsers(ArrayList<User> list) {

        // The footer goes first so that new users are appended after the last real user rather
        // than after the null entry.
        if (loading) {
            onlineAdapter.removeProgressBar();
            loading = false;
        }

        if (list != null) {
            // Users are added one at a time so that each addNewItem call matches exactly one
            // append.
            for (User user : list) {
                MainActivity.userList.add(user);
                onlineAdapter.addNewItem(user);
            }
        }
    }

    @Override
    public void userListChanged(ArrayList<User> list) {
        if (swipeRefreshLayout != null) {
            // Ends any pull-to-refresh spinner, whichever way the load started.
            swipeRefreshLayout.setRefreshing(false);
        }
        setUsers(list);
    }

    @Override
    public void failure(String message) {
        // A failed page ends the refresh and drops the footer too, so paging can start again.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        setUsers(null);
        // The toast is skipped once the fragment is detached, when getActivity could return null.
        if (isAdded()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void itemClicked(User user) {
        User sessionUser = functions.getUser(requireContext());

        // Opening a profile needs a session user with an id. Without one, the login prompt is
        // shown instead.
        if (sessionUser != null && sessionUser.getId() != null) {
            // An empty or missing target id is ignored without any message.
            if (isAdded() && user.getUser_id() != null && !user.getUser_id().isEmpty()) {
                startActivity(new Intent(getActivity(), UserActivity.class)
                        .putExtra("user_id", user.getUser_id()));
            }
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());

            alertDialog.setMessage("Lütfen üye olunuz yada giriş yapınız.")
                    .setCancelable(false)
                    .setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // finishAffinity closes this activity and those below it in the task, so only
                    // the login screen is left.
                    startActivity(new Intent(requireContext(), LoginActivity.class));
                    requireActivity().finishAffinity();
                }
            });
            alertDialog.create();
            alertDialog.show();
        }
    }
}
