/*
 * Lists the people who viewed the signed-in user's profile. Rows stored locally are added to the
 * adapter first, and then a server fetch replaces both the stored table and the adapter with the
 * response. The delete toolbar button asks for confirmation and then calls the clear endpoint,
 * which on success empties the table and the list and hides the button. The delete icon is shown
 * after a fetch only when the list has rows. Both requests show the same dialogs on network or
 * parsing errors.
 */
package com.veltenor.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import com.veltenor.adapter.ViewedMeAdapter;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.ViewedMeHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_ViewedMe extends BaseFragment {

    private View rootView;
    private ApplicationHelper applicationHelper;
    private ViewedMeAdapter adapter;
    private ListView listView;
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_viewedme, null);
        applicationHelper = new ApplicationHelper(getActivity());
        init();
        applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
        // The cache read below and both request callbacks use this field, so it has to be set
        // before them.
        activity = getActivity();
        // The clear request is sent only after the user confirms with "Yes"; "No" just closes the
        // dialog.
        getActivity().findViewById(R.id.ic_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle);
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteViewMeDetail();
                    }
                });
                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setTitle("Confirmation").setMessage("Are you sure you want to clear this list?");

                AlertDialog dialog = alert.create();
                dialog.show();
            }
        });
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        ((TextView) getActivity().findViewById(R.id.txtTitle)).setText("VIEWED ME");
        // Stored rows from the last fetch are added to the adapter that init bound to the list.
        adapter.addItems(new TableHelper().getViewedme(activity));
        // A fetch is started every time the view is created, whatever the cache holds.
        getViewMeDetail();
        return rootView;
    }

    public void DeleteViewMeDetail() {
        String url = "http://api.example/gtalk/clear_view_list.php?loginid={loginid}";
        Appprefence appprefence = new Appprefence(getActivity());
        url = url.replace("{loginid}", appprefence.getuserid());
        // The server's "message" text is shown on both outcomes. If that key is missing, getString
        // throws and the generic error dialog appears instead.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    boolean result = jsonObj.getBoolean("result");
                    // On success, the local table is emptied, an empty adapter replaces the list,
                    // and the delete icon is hidden, since nothing is left to clear.
                    if (result) {
                        new TableHelper().deleteviewme(activity);
                        adapter = new ViewedMeAdapter((MainActivity) getActivity());
                        listView.setAdapter(adapter);
                        activity.findViewById(R.id.ic_delete).setVisibility(View.GONE);
                        applicationHelper.showMessageDialog(jsonObj.getString("message"));
                    } else {
                        applicationHelper.showMessageDialog(jsonObj.getString("message"));
                    }

                } catch (JSONException e) {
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

        // This request uses the same queue tag, "viewme", as the fetch in getViewMeDetail.
        MyApplication.getInstance().addToRequestQueue(strReq, "viewme");
    }

    public void getViewMeDetail() {
        String url = "http://api.example/gtalk/viewedme.php?type=listviewedme&userid={userid}";
        url = url.replace("{userid}", new Appprefence(getActivity()).getuserid());
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    boolean result = jsonObj.getBoolean("result");
                    // The adapter is filled row by row as the response is parsed, and the table is
                    // cleared first so that it mirrors the response. Rows with a blank imei are
                    // neither shown nor stored.
                    if (result) {
                        adapter = new ViewedMeAdapter((MainActivity) activity);
                        new TableHelper().deleteviewme(activity);
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ViewedMeHelper viewedMeHelper = new ViewedMeHelper();
                            viewedMeHelper.id = object.getString("id");
                            viewedMeHelper.viewid = object.getString("viewid");
                            viewedMeHelper.viewage = object.getString("viewage");
                            viewedMeHelper.userId = object.getString("userid");
                            viewedMeHelper.viewcity = object.getString("viewcity");
                            viewedMeHelper.viewname = object.getString("viewname");
                            viewedMeHelper.viewimage = object.getString("viewimage");
                            viewedMeHelper.time = object.getString("time");
                            viewedMeHelper.imei = object.getString("imei");
                            if (viewedMeHelper.imei.toString().trim().length() != 0) {
                                adapter.addItem(viewedMeHelper);
                                adapter.notifyDataSetChanged();
                                new TableHelper().insertviewedme(activity, viewedMeHelper);
                            }
                        }
                        // The filled adapter replaces the one holding the cached rows.
                        listView.setAdapter(adapter);

                    } else {
                        // On an unsuccessful result, only the server message is shown and the
                        // adapter keeps its current rows.
                        applicationHelper.showMessageDialog(jsonObj.getString("message"));
                    }

                    // The delete icon follows the row count, so an empty list hides it.
                    if (adapter.getCount() > 0) {
                        activity.findViewById(R.id.ic_delete).setVisibility(View.VISIBLE);
                    } else {
                        activity.findViewById(R.id.ic_delete).setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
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

        MyApplication.getInstance().addToRequestQueue(strReq, "viewme");

    }

    /**
     * Creates an empty adapter and binds it to the list view; onCreateView calls this before
     * loading cached rows.
     */
    public void init() {
        adapter = new ViewedMeAdapter((MainActivity) getActivity());
        listView = (ListView) rootView.findViewById(R.id.viedme_list);
        listView.setAdapter(adapter);
    }

    /**
     * Back navigation replaces this screen with the features fragment under the tag "features".
     */
    @Override
    public void onBack() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setFragmentVisible(new Fragment_features(), "features");
    }
}
