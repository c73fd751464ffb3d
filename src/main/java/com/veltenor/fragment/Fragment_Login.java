/*
 * Runs the sign-in screen and sends either a sign-in or a registration request from the same form.
 * Both buttons run validate first, with the name required only for registration, then call send,
 * which adds the email, password and chat id to the parameters, shows a progress dialog and posts
 * them with Volley. A reply goes to loginResponse, which on success stores the returned profile in
 * Appprefence and replaces this screen with Fragment_features; a network failure goes to the error
 * listener. onCreateView must run before any click, since it finds the fields and builds the
 * applicationHelper that the listeners use.
 */
package com.veltenor.fragment;

import android.app.Dialog;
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
import com.veltenor.helper.ApiHelper;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.ExceptionHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Login extends BaseFragment {

    private View rootView;
    private EditText name, email, password;
    private ApplicationHelper applicationHelper;

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // false skips the name check, since signing in needs only email and password; send
            // adds those to the empty map.
            if (validate(false)) {

                send(ApiHelper.LOGIN, new HashMap<String, String>());
            }
        }
    };

    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (validate(true)) {

                // Registration adds only the name here; send fills in the rest of the form.
                Map<String, String> params = new HashMap<>();
                params.put("user-name", name.getText().toString().trim());
                send(ApiHelper.REGISTER, params);
            }
        }
    };

    // sign-in and registration both post the email, password and chat id, and answer with the user
    private void send(String url, final Map<String, String> params) {
        // Read once and captured, so loginResponse stores what was sent even if the fields change
        // while the request runs.
        final String userEmail = email.getText().toString().trim();
        final String userPassword = password.getText().toString().trim();
        params.put("user-email", userEmail);
        params.put("password", userPassword);
        params.put("imei", applicationHelper.getimei());

        // showProgressDialog only builds the dialog, so it is shown here; false makes it
        // uncancelable until the reply or error listener dismisses it.
        final Dialog progressDialog = applicationHelper.showProgressDialog(getActivity(), false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Both listeners dismiss the dialog before anything else, so a failure
                        // inside loginResponse still leaves the screen usable.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        loginResponse(response, userEmail, userPassword);
                    }
                }, errorListener(progressDialog)) {
            // Volley calls getParams when it builds the POST body and form-encodes this map, so
            // every key put into params before queuing is sent.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(stringRequest, "login_api");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No parent is passed, so layout parameters on the layout's root are not applied by the
        // inflater.
        rootView = inflater.inflate(R.layout.fragment_login, null);

        //initialize views
        init();
        // Must come before setTypeFace below and before any click, as the fonts and every listener
        // use it; init only wires listeners and does not touch it.
        applicationHelper = new ApplicationHelper(getActivity());

        //set type face
        applicationHelper.setTypeFace(((ViewGroup) rootView), "AvenirLTStd-Light.otf");

        //set visibility
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        // Hides each toolbar icon, including the logo and logout that Fragment_features shows.
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.GONE);

        //set title
        ((TextView) getActivity().findViewById(R.id.txtTitle)).setText("SIGN IN");

        return rootView;
    }

    private void init() {

        //find views
        name = (EditText) rootView.findViewById(R.id.edtName);
        email = (EditText) rootView.findViewById(R.id.edtEmail);
        password = (EditText) rootView.findViewById(R.id.edtPassword);

        //set listeners
        rootView.findViewById(R.id.btnLogin).setOnClickListener(loginClickListener);
        rootView.findViewById(R.id.btnRegister).setOnClickListener(registerClickListener);
        // The forgot-password screen replaces this one through MainActivity under the tag
        // forgot_password.
        rootView.findViewById(R.id.btnForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setFragmentVisible(new Fragment_ForgotPassword(), "forgot_password");
            }
        });
    }

    private Response.ErrorListener errorListener(final Dialog progressDialog) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The null check covers callers that pass no dialog; send always passes one.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                ExceptionHandler.appendLog(error);
                // Timeouts and a missing connection get a generic message; any other Volley error
                // shows its own toString text to the user.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    //show error message
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                } else
                    applicationHelper.showMessageDialog(error.toString());
            }
        };
    }

    // store the signed-in user and open the home
    private void loginResponse(String response, String userEmail, String userPassword) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getBoolean throws when result is missing or not a boolean, which lands in the catch
            // below with the dialog already gone and no message shown; a false result shows the
            // server's message and keeps this screen.
            if (!jsonObject.getBoolean("result")) {
                applicationHelper.showMessageDialog(jsonObject.getString("message"));
                return;
            }
            // Only the first element of the data array is read as the user.
            JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
            Appprefence appprefence = new Appprefence(getActivity());
            // optString gives an empty string for any missing field; email falls back to the typed
            // address, and the password stored is the typed one, not taken from the reply.
            appprefence.setUserdetails(data.optString("name"), data.optString("zip_code"), data.optString("age"),
                    data.optString("relationship_status"), data.optString("city"), data.optString("state"),
                    data.optString("ethnicity"), data.optString("body_type"), data.optString("parent"),
                    data.optString("education"), data.optString("profession"), data.optString("zodiac_sign"),
                    data.optString("about_me"), data.optString("user_id"), data.optString("email", userEmail),
                    userPassword, data.optString("classification"), data.optString("here_for"),
                    data.optString("kids"), data.optString("political_view"), data.optString("smoke"),
                    data.optString("drink"), data.optString("hobbies"), data.optString("exercise"),
                    data.optString("fav_movies"), data.optString("ideal_spot"), data.optString("describe_yourself"));
            // setImage is called only when the reply carries a picture.
            if (data.has("user_profile_pic")) {
                appprefence.setImage(data.getString("user_profile_pic"));
            }

            ((MainActivity) getActivity()).setFragmentVisible(new Fragment_features(), "features");
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply is only logged; nothing tells the user and the screen stays as it
            // was.
            ExceptionHandler.appendLog(e);
        }
    }

    /**
     * Checks run in order, name (registration only), email present, email format, password
     * present, and stop at the first failure, e.g. registering with both name and email empty
     * reports only the name. Every value is trimmed first, so a field of spaces counts as empty.
     */
    public boolean validate(boolean register) {
        if (register && name.getText().toString().trim().length() <= 0)
            return refuse("Please fill your name", name);
        String userEmail = email.getText().toString().trim();
        if (userEmail.length() <= 0)
            return refuse("Please fill your email address", email);
        if (!Patterns.EMAIL_ADDRESS.matcher(userEmail).matches())
            return refuse("Please fill valid email address", email);
        if (password.getText().toString().trim().length() <= 0)
            return refuse("Please fill your password", password);
        return true;
    }

    /**
     * Always returns false so a check can refuse and return in one statement, after showing the
     * message and focusing the field.
     */
    private boolean refuse(String message, EditText field) {
        applicationHelper.showMessageDialog(message);
        field.requestFocus();
        return false;
    }

    @Override
    public void onBack() {
        // Back from sign-in closes the activity instead of returning to an earlier screen.
        getActivity().finish();
    }
}
