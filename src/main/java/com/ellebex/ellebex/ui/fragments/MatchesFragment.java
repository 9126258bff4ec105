/*
 * Shows users as a swipeable card stack fed from the activity-wide MainActivity.userList. A right
 * swipe sends an accept interaction for the swiped user, and when four cards remain the activity
 * is asked for more users. The activity reports results back through userListChanged or failure.
 * setUsers appends each new page to both the shared list and the card adapter, so their indexes
 * stay aligned. The view is built once and reused on later onCreateView calls.
 */
package com.ellebex.ellebex.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.Interaction;
import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.ui.activities.MainActivity;
import com.ellebex.ellebex.ui.adapters.MatchesAdapter;
import com.ellebex.ellebex.util.Functions;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.SwipeDirection;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MatchesFragment extends Fragment implements MainActivity.UserListListener {
    View rootView = null;
    MatchesAdapter matchesAdapter;
    Functions functions;
    CardStackView cardStackView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment keeps its first view, so the listener, adapter and initial load are set up
        // only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_matches, container, false);

            functions = new Functions(rootView.getContext());

            ((MainActivity) rootView.getContext()).setUserListListener(this);

            matchesAdapter = new MatchesAdapter(rootView.getContext());
            cardStackView = rootView.findViewById(R.id.activity_main_card_stack_view);
            cardStackView.setCardEventListener(new CardStackView.CardEventListener() {

                @Override
                public void onCardDragging(float percentX, float percentY) {
                    Log.d("CardStackView", "onCardDragging");
                }

                @Override
                public void onCardSwiped(SwipeDirection direction) {
                    Log.d("CardStackView", "onCardSwiped: " + direction.toString());
                    Log.d("CardStackView", "topIndex: " + cardStackView.getTopIndex());

                    if (direction == SwipeDirection.Right) {
                        User sessionUser = functions.getUser(rootView.getContext());
                        // Likes are only sent when a stored user exists. A failed request shows the
                        // generic error message.
                        if (sessionUser != null) {
                            Interaction interaction = new Interaction();
                            interaction.setUser_id(sessionUser.getId());
                            interaction.setUser_token(sessionUser.getUser_token());
                            // The top index has already moved past the swiped card, so the swiped
                            // user is at topIndex - 1. Swiping the first card gives topIndex 1 and
                            // reads userList entry 0. This relies on the shared list and the
                            // adapter holding users in the same order.
                            interaction.setUser_interection_id(MainActivity.userList.get(cardStackView.getTopIndex() - 1).getUser_id());

                            functions.getApiService().setAccept(interaction, new Callback<Response>() {
                                // Nothing is done on success, since the card has already left the
                                // stack.
                                @Override
                                public void success(Response response, Response response2) {

                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Toast.makeText(rootView.getContext(), rootView.getContext().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    // The exact equality fires one request when the top card reaches that index.
                    // With 20 cards it fires at topIndex 16, leaving four cards.
                    if (cardStackView.getTopIndex() == matchesAdapter.getCount() - 4) {
                        ((MainActivity) rootView.getContext()).callUsers();
                    }
                }

                @Override
                public void onCardReversed() {
                    Log.d("CardStackView", "onCardReversed");
                }

                @Override
                public void onCardMovedToOrigin() {
                    Log.d("CardStackView", "onCardMovedToOrigin");
                }

                @Override
                public void onCardClicked(int index) {
                    Log.d("CardStackView", "onCardClicked: " + index);
                }
            });

            cardStackView.setAdapter(matchesAdapter);

            // Users already in the shared list are shown at once. Otherwise the first page is
            // requested and arrives through userListChanged.
            if (MainActivity.userList != null && MainActivity.userList.size() > 0) {
                matchesAdapter.addAll(MainActivity.userList);
                matchesAdapter.notifyDataSetChanged();
            } else {
                ((MainActivity) rootView.getContext()).callUsers();
            }
        }


        return rootView;
    }

    @Override
    public void onStart() {
        // Registers again on each start, since OnlineFragment registers itself through the same
        // setter.
        super.onStart();
        ((MainActivity) rootView.getContext()).setUserListListener(this);
    }

    private void setUsers(ArrayList<User> list) {
        // The page goes into the shared list first and the adapter second, in the same order,
        // which keeps the index lookup in onCardSwiped valid.
        MainActivity.userList.addAll(list);
        cardStackView.setPaginationReserved();
        matchesAdapter.addAll(list);
        matchesAdapter.notifyDataSetChanged();
    }


    @Override
    public void userListChanged(ArrayList<User> list) {
        setUsers(list);
    }

    @Override
    public void failure(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }


}
