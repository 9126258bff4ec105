/*
 * Shows one list of calls fetched from the server, for one call type picked by the code that
 * creates it. newInstance stores that type as a string argument. onCreateView builds the list view
 * and the Functions helper, and onStart uses both to request the list with the current user's
 * token. A successful reply becomes a CallAdapter whose item clicks open UserActivity for that
 * call's user, while any other status or a failed request shows a toast. onStart depends on
 * onCreateView having run first, since it reads functions and recyclerView set there.
 */
package com.ellebex.ellebex.ui.fragments.call;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.Call;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.ui.activities.UserActivity;
import com.ellebex.ellebex.ui.adapters.CallAdapter;
import com.ellebex.ellebex.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CallDetailFragment extends Fragment {
    View rootView = null;
    Functions functions;
    CallAdapter callAdapter;
    RecyclerView recyclerView;

    /**
     * The int is kept as text under "type"; CallsFragment passes the page index plus one, so its
     * two pages load types "1" and "2".
     */
    public static CallDetailFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putString("type", position+"");
        CallDetailFragment fragment = new CallDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_call_detail, container, false);
        functions = new Functions(rootView.getContext());
        recyclerView = rootView.findViewById(R.id.rv_calls);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();


        // The request runs on every onStart, so the list is fetched again each time the fragment
        // restarts, and a successful reply replaces the adapter.
        HashMap<String,String> params = new HashMap<>();
        params.put("user_token",functions.getUser(getActivity()).getUser_token());
        params.put("call_type",getArguments().getString("type"));

        functions.getApiService().getCallList(params, new Callback<ServiceResult<ArrayList<Call>>>() {
            @Override
            public void success(ServiceResult<ArrayList<Call>> callServiceResult, Response response) {
                // A reply that comes after the fragment was detached is dropped.
                if(!isAdded())return;
                // Only a status equal to "success" builds the adapter; any other status shows the
                // server's message and leaves the list as it was.
                if(callServiceResult.getStatus().equals("success")){

                    // The same type string sent in the request is handed to the adapter as well,
                    // and a click opens UserActivity with that call's user id.
                    callAdapter = new CallAdapter(getActivity(), callServiceResult.getData(), new CallAdapter.OnClickItemlistener() {
                        @Override
                        public void itemClicked(Call call) {
                            Intent userIntent = new Intent(getActivity(), UserActivity.class);
                            userIntent.putExtra("user_id",call.getUser_id());
                            getActivity().startActivity(userIntent);
                        }
                    },getArguments().getString("type"));
                    recyclerView.setAdapter(callAdapter);
                }else{
                    Toast.makeText(getActivity(),callServiceResult.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport or parsing failures show only a generic message, with no retry, while
                // the fragment is attached.
                if(isAdded())
                    Toast.makeText(getActivity(),getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
