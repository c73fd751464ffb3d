/*
 * Shows a set of user photos in a swipeable ViewPager and lets the viewer delete the photo on
 * screen after confirming, by sending a GET request. The caller hands over the photo list through
 * setAdapter and the chosen photo's URL, id and owner id through setArguments. setArguments
 * searches the list for that URL, so the list must be set first or the pager opens at index 0.
 * onCreateView changes the host activity's toolbar and shows the delete icon unless a non-empty
 * owner id differs from the stored user id. After a delete reply is parsed, the server message is
 * shown and the activity goes back once that message is dismissed.
 */
package com.veltenor.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.veltenor.adapter.ImageAdaper;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.UserPhotoHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_ImageViewer extends BaseFragment {

    private ViewPager viewPager;
    /**
     * Starts empty and is replaced by the list passed to setAdapter, which both setArguments and
     * onCreateView read.
     */
    private ArrayList<UserPhotoHelper> list = new ArrayList<>();
    private View rootView;
    private String imageurl, imageid, userid;
    public static String IMAGE="image";
    public static String IMAGEID="imageid";
    public static String USERID="userid";
    private ImageAdaper adapter;
    /**
     * Page index shown first; it stays 0 when no photo URL matches the argument.
     */
    private int selectedIndex = 0;
    public ApplicationHelper applicationHelper;

    /**
     * Stores the caller's list itself, so it must run before setArguments and before the view is
     * created.
     */
    public void setAdapter(ArrayList<UserPhotoHelper> list)
    {
        this.list = list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.image_viewer, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        adapter = new ImageAdaper(getActivity());
        adapter.setArrayList(list);
        viewPager.setAdapter(adapter);
        // Uses the index computed in setArguments from the image URL.
        viewPager.setCurrentItem(selectedIndex);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        // The delete icon is visible by default; the owner check below may hide it again.
        getActivity().findViewById(R.id.ic_delete).setVisibility(View.VISIBLE);
        ((TextView)getActivity().findViewById(R.id.txtTitle)).setText("PHOTOS");

        // With an empty owner id this check is skipped, so the icon stays visible.
        if(userid!=null && userid.toString().length()!=0)
        {
            Appprefence appprefence=new Appprefence(getActivity());
            if(userid.toString().equals(appprefence.getuserid()))
            {
                getActivity().findViewById(R.id.ic_delete).setVisibility(View.VISIBLE);
            }
            else
            {
                getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
            }
        }

        applicationHelper=new ApplicationHelper(getActivity());
        // The listener goes on the activity's shared delete icon and replaces any listener set
        // there earlier.
        getActivity().findViewById(R.id.ic_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        getActivity());
                // Setting Dialog Title
                alertDialog.setTitle("Confirm Delete...");

                // Setting Dialog Message
                alertDialog.setMessage("Are you sure you want delete this?");

                // Setting Icon to Dialog
                alertDialog.setIcon(R.drawable.block);

                // Setting Positive "Yes" Button
                alertDialog.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                int which) {
                               // Only the YES button starts the delete; NO just closes the dialog.
                               Deleteimage();
                            }
                        });

                // Setting Negative "NO" Button
                alertDialog.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                // Showing Alert Message
                alertDialog.show();
            }
        });
        return rootView;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Missing keys fall back to empty strings, so these fields are non-null after this call.
        imageurl = args.getString(IMAGE, "");
        imageid = args.getString(IMAGEID, "");
        userid=args.getString(USERID,"");
        // When several photos share the URL the last match wins: if indexes 1 and 2 both match,
        // selectedIndex ends as 2.
        for(int i=0;i<list.size();i++) {

            if(list.get(i).url.equals(imageurl))
            {
                selectedIndex=i;
            }
        }

    }

    public void Deleteimage()
    {
        String url = "http://backend.example/gtalk/deleteuserimage.php?imageid={imageid}";
        // The id comes from the page shown now, not from the imageid argument, so a photo the user
        // swiped to is the one deleted.
        url = url.replace("{imageid}", list.get(viewPager.getCurrentItem()).id);
        final Dialog progressDialog = applicationHelper.showProgressDialog(getActivity(), false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The local row is removed only when the server reports success, but its
                    // message is shown in both cases.
                    if (jsonObject.getBoolean("result"))
                        new TableHelper().deletePhoto(getActivity(), list.get(viewPager.getCurrentItem()).id);
                    Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            // Navigation back happens when the message dialog closes, whatever the
                            // result was.
                            MainActivity activity = (MainActivity) getActivity();
                            activity.onBack();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Timeouts and lost connections get a generic message; any other error shows its
                // own text.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                } else {

                    applicationHelper.showMessageDialog(error.toString());
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest, "deletphoto");
    }

    @Override
    public void onBack() {
        ((MainActivity) getActivity()).onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delete icon was made visible for this screen, so it is hidden again when the
        // fragment is destroyed.
        getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
    }
}
