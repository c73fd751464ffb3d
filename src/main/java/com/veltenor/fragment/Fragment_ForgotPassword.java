/*
 * Lets a user request a password reset by email. The submit listener checks the address with
 * validate(), then sends it URL-encoded in a GET request while a progress dialog is shown. The
 * server's "message" text is then displayed, and once the user dismisses it the host activity's
 * onBack runs. Failures show either a generic message or the Volley error text.
 */
package com.veltenor.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.veltenor.helper.ApplicationHelper;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_ForgotPassword extends BaseFragment {

    private View rootView;
    private EditText email;
    private ApplicationHelper applicationHelper;
    /**
     * Built when the fragment is created but runs only on a click, after onCreateView has assigned
     * applicationHelper, which both this listener and validate() use.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (validate()) {

                String url = "http://app-server.example/gtalk/user_api.php?cmd=forgot-password&user-email={email}";
                // The trimmed address is URL-encoded so that characters such as '+' or '@' reach
                // the server as part of the query value.
                url = url.replace("{email}", URLEncoder.encode(email.getText().toString().trim()));

                final Dialog progressDialog = applicationHelper.showProgressDialog(getActivity(), false);
                progressDialog.show();

                // Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // The dialog is dismissed in both the success and the error
                                // callback, so it closes whatever the outcome.
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A reply without a "message" field throws JSONException and
                                    // falls through to the generic message instead; otherwise,
                                    // once the server's message is dismissed, the host activity's
                                    // onBack runs.
                                    Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {

                                            MainActivity activity = (MainActivity) getActivity();
                                            activity.onBack();

                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();

                                // Timeouts and lost connections get the generic text; other errors
                                // are shown with their own toString text.
                                if(error instanceof TimeoutError || error instanceof NoConnectionError ){
                                    //show error message
                                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                                }
                                else
                                    applicationHelper.showMessageDialog(error.toString());
                            }
                        });

                // Adding request to request queue
                MyApplication.getInstance().addToRequestQueue(stringRequest, "forgot_password_api");

            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forgot_pass, null);

        //initialize views
        init();
        applicationHelper = new ApplicationHelper(getActivity());

        //set type face
        applicationHelper.setTypeFace(((ViewGroup) rootView), "AvenirLTStd-Light.otf");

        //set visibility
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        // Unlike the flirt screen, the toolbar's back button is hidden here.
        getActivity().findViewById(R.id.btnBack).setVisibility(View.GONE);

        //set title
        ((TextView) getActivity().findViewById(R.id.txtTitle)).setText("FORGOT PASSWORD");


        return rootView;
    }

    private void init() {

        //find views
        email = (EditText) rootView.findViewById(R.id.edtEmail);

        //set listeners
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(submitClickListener);

    }

    public boolean validate() {

        boolean valid = false;

        //check for email address
        if (email.getText().toString().trim().length() <= 0) {

            //show message
            applicationHelper.showMessageDialog("Please fill your email address");
            email.requestFocus();
            return valid;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {

            //show message
            applicationHelper.showMessageDialog("Please fill valid email address");
            email.requestFocus();
            return valid;
        }

        valid = true;

        return valid;
    }

    /**
     * Back from this screen returns to the login screen.
     */
    @Override
    public void onBack() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setFragmentVisible(new Fragment_Login(), "login");
    }
}
