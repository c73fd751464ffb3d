/*
 * Shows the user's blocked list, titled HATERS, first from the local store and then from the
 * server. onCreateView calls init to create the adapter and list, fills that adapter from
 * TableHelper.getHaters, and then getBlockedList requests the server copy. On a successful
 * response the local store is rebuilt entry by entry from the server data, and a new adapter
 * replaces the cached one in the list. onBack returns to the features screen.
 */
package com.veltenor.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltenor.MainActivity;
import com.veltenor.MyApplication;
import com.veltenor.R;
import com.veltenor.TableHelper;
import com.veltenor.adapter.BlockedListAdapter;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.BlockHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Blocked extends BaseFragment {

    private View rootView;
    private BlockedListAdapter adapter;
    private ListView listView;
    private ApplicationHelper applicationHelper;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_blocked, null);

        applicationHelper = new ApplicationHelper(getActivity());

        // Must come before the font setup and cached rows below, since it creates the list view
        // and adapter they use.
        init();
        applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        ((TextView)getActivity().findViewById(R.id.txtTitle)).setText("HATERS");
        // Cached haters appear at once; this adapter stays in the list until a successful server
        // response installs its replacement.
        adapter.addItems(new TableHelper().getHaters(getActivity()));
        adapter.notifyDataSetChanged();
        getBlockedList();
        return rootView;
    }

    public void getBlockedList() {
        String url = "http://api.example/gtalk/blockuserlist.php?userid={userId}";

        url = url.replace("{userId}", new Appprefence(getActivity()).getuserid());

        // The adapter field is replaced before the request is sent, so after onCreateView returns
        // it points at this empty adapter while the list still shows the cached one.
        adapter = new BlockedListAdapter((MainActivity) getActivity());
        final MainActivity activity = (MainActivity) getActivity(); // the answer may come after this screen is left

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Runs before parsing, so it takes effect even when the response reports
                        // failure or cannot be parsed.
                        new TableHelper().deleteHater(activity);

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("result")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    BlockHelper blockHelper = new BlockHelper();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    blockHelper.id = jsonObject1.getString("id");
                                    blockHelper.imei = jsonObject1.getString("imei");
                                    blockHelper.blockid = jsonObject1.getString("blockid");
                                    blockHelper.blockage = jsonObject1.getString("blockage");
                                    blockHelper.userId = jsonObject1.getString("userid");
                                    blockHelper.blockcity = jsonObject1.getString("blockcity");
                                    blockHelper.blockname = jsonObject1.getString("blockname");
                                    blockHelper.blockimage = jsonObject1.getString("blockimage");
                                    blockHelper.time = jsonObject1.getString("time");
                                    adapter.addItem(blockHelper);
                                    adapter.notifyDataSetChanged();
                                    // Each parsed entry is written back to the store, so if
                                    // parsing stops part way only the entries before that point
                                    // are saved.
                                    new TableHelper().insertHater(activity, blockHelper);
                                }
                                // Installed only when result is true; on a false result the cached
                                // list stays visible.
                                listView.setAdapter(adapter);
                                // The empty-list message appears only for a successful response
                                // with zero entries.
                                if (adapter.getCount() == 0) {
                                    Dialog dialog = applicationHelper.showMessageDialog("No haters found!");
                                    // The dismiss listeners here do nothing, so dismissing only
                                    // closes the dialog.
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                        }
                                    });
                                }
                            } else {
                                Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed response shows the generic message and leaves the list
                            // view on whichever adapter it already had.
                            e.printStackTrace();
                            applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                } else {
                    applicationHelper.showMessageDialog(error.toString());
                }
            }
        });

        // Tagged block, separate from the nearby tag used by the comment requests.
        MyApplication.getInstance().addToRequestQueue(stringRequest, "block");
    }

    public void init() {
        // The list keeps this instance, filled from the local store by onCreateView, until a
        // successful server response.
        adapter = new BlockedListAdapter((MainActivity) getActivity());
        listView = (ListView) rootView.findViewById(R.id.block_list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBack() {
        // Back leads to a new Fragment_features shown under the tag feature, whichever screen
        // opened this one.
        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.setFragmentVisible(new Fragment_features(), "feature");
    }
}
