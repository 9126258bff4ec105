/*
 * Lists the current user's interactions of one type and lets the user open a profile or start a
 * call with the person in an item. onStart fetches the list and hands it to an InterActionAdapter,
 * with this fragment as the item listener. A call tap goes through a permission round trip:
 * callClicked stores the item, registers this fragment with MainActivity and asks for the call
 * permission, and permissionGranted then asks the server to connect the two users. Both steps
 * share the interActionResponse and isCalling fields, so permissionGranted does nothing unless
 * callClicked ran first.
 */
package com.ellebex.ellebex.ui.fragments.interactions;

import android.Manifest;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.interfaces.InteractionItemListener;
import com.ellebex.ellebex.models.Call;
import com.ellebex.ellebex.models.InterActionResponse;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.ui.activities.MainActivity;
import com.ellebex.ellebex.ui.activities.UserActivity;
import com.ellebex.ellebex.ui.adapters.InterActionAdapter;
import com.ellebex.ellebex.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyInteractionDetailFragment extends Fragment implements InteractionItemListener,PermissionListener {
    View rootView;
    RecyclerView recyclerView;
    Functions functions;
    /**
     * The item whose call button was last tapped, kept until the permission reply arrives.
     */
    InterActionResponse interActionResponse;
    /**
     * Set by callClicked; permissionGranted returns early while it is false.
     */
    boolean isCalling = false;



    public static MyInteractionDetailFragment newInstance(int position) {
        Bundle args = new Bundle();
        // The int is stored as text under "type"; MyInteractionFragment uses 3, 1 and 2 for its
        // three tabs.
        args.putString("type", position+"");
        MyInteractionDetailFragment fragment = new MyInteractionDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_my_interactions, container, false);
        functions = new Functions(rootView.getContext());
        recyclerView = rootView.findViewById(R.id.rv_interactions);


        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout manager is set again on each start, before the request, so the list can lay
        // out whatever adapter the reply installs.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Without an attached activity no request is made, since the user token is read through
        // it.
        if(getActivity() != null){

            HashMap<String,String> params = new HashMap<>();
            params.put("user_token",functions.getUser(getActivity()).getUser_token());
            params.put("type",getArguments().getString("type"));

            // The stored type goes out under the key "type", while the call list request uses
            // "call_type".
            functions.getApiService().getInteractions(params, new Callback<ServiceResult<ArrayList<InterActionResponse>>>() {
                @Override
                public void success(ServiceResult<ArrayList<InterActionResponse>> interActionResults, Response response) {
                    // Each successful response replaces the adapter with the returned data, unless
                    // the fragment was detached meanwhile.
                    if(!isAdded())return;
                    InterActionAdapter interActionAdapter =
                            new InterActionAdapter(getActivity(),interActionResults.getData(),MyInteractionDetailFragment.this);
                    recyclerView.setAdapter(interActionAdapter);

                }

                // Failures show the generic message, and the list keeps whatever adapter it already
                // had.
                @Override
                public void failure(RetrofitError error) {
                    if(isAdded())
                        Toast.makeText(getActivity(),getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    public void userClicked(InterActionResponse interActionResponse) {
        // Navigation happens only while attached and only when the item carries a non-empty
        // user_interaction_id; otherwise the tap is ignored.
        if(isAdded()){
            if(interActionResponse.getUser_interaction_id() != null)
                if(!interActionResponse.getUser_interaction_id().isEmpty()){
                    Intent userIntent = new Intent(getActivity(), UserActivity.class);
                    userIntent.putExtra("user_id",interActionResponse.getUser_interaction_id());
                    startActivity(userIntent);
                }
        }
    }

    @Override
    public void callClicked(InterActionResponse interActionResponse) {

        // State is stored before asking for permission, so that permissionGranted, which may run
        // later, knows which item to call.
        isCalling = true;
        this.interActionResponse = interActionResponse;
        ((MainActivity)getActivity()).setPermissionListener(this);
        ((MainActivity)getActivity()).requestPermission(new String[]{Manifest.permission.CALL_PHONE});
        // 259 is the request code for the call permission
        ((MainActivity)getActivity()).checkPermission(getResources().getString(R.string.explation_camera), 259);
    }


    @Override
    public void permissionGranted(int requestCode) {
        // The requestCode is not checked; the guards are attachment, a stored item and the
        // isCalling flag.
        if(!isAdded() || interActionResponse == null || !isCalling)return;
        String user_id = functions.getUser(getActivity()).getId(),
            receiver_user_id = interActionResponse.getUser_id();

        // Both the current user's id and the item's user_id are required; if either is null, only
        // the generic message is shown.
        if(receiver_user_id != null && user_id != null){

            // callingToUser gets the caller id first and the receiver id second, and its reply
            // decides between the dialog, the server's message and the generic error.
            functions.callingToUser(user_id, receiver_user_id, new Callback<ServiceResult<Call>>() {
                @Override
                public void success(ServiceResult<Call> callServiceResult, Response response) {
                    if(callServiceResult.getStatus().equals("success")){

                        // The call id is saved only when the server returned call data; the
                        // notice dialog is shown then too, while the fragment is still added.
                        if(callServiceResult.getData() != null){



                            if(isAdded()){
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());


                                alertDialog.setMessage("Birazdan 02125550100 nolu telefondan sizi aradığınız kişiye bağlıyor olacağız.")
                                        .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.create();
                                alertDialog.show();
                            }

                            // Saving does not depend on isAdded, so the id is stored even after
                            // the fragment detaches.
                            functions.saveCallId(callServiceResult.getData().getCall_id());
                        }
                    }else{
                        // A non-success status shows the server's message instead, and nothing is
                        // saved.
                        if(isAdded())
                            Toast.makeText(getActivity(),callServiceResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if(isAdded()){
                        Toast.makeText(getActivity(),getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }else{
            Toast.makeText(getActivity(), getResources().getString(R.string.unexpected),Toast.LENGTH_SHORT).show();
        }


    }
}
