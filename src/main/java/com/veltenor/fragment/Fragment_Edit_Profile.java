/*
 * Shows the signed-in user's profile as an editable form, lets the user save it to the server or
 * delete the account, and keeps the locally stored profile in step with the server. onCreateView
 * inflates the layout and calls init, which binds the text fields and spinners and gives each
 * spinner its adapter. It then fills the fields from Appprefence, and setSpinnerItem picks the
 * matching spinner entries. The save button runs validate, then builds a query URL and sends it
 * with Volley; the reply is written back into Appprefence. The delete button asks for confirmation
 * and then calls deleteMyAccount, which clears local data, stops the chat service and restarts
 * MainActivity. The spinners share one touch listener and the savedspinner field, which together
 * highlight the row of the spinner being used and reset it once a choice is made.
 */
package com.veltenor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.veltenor.MainActivity;
import com.veltenor.MyApplication;
import com.veltenor.R;
import com.veltenor.TableHelper;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.ExceptionHandler;
import com.veltenor.service.ChatService;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Edit_Profile extends BaseFragment {

    /**
     * Captured in onCreateView so the Volley callbacks, which run later, can reach the host
     * activity through this field.
     */
    public Activity activity;
    private View rootView;
    /**
     * Bound by init. They are filled from Appprefence and read back when the save URL is built.
     */
    private EditText username, zipCode, age, professional, aboutMe, hobbies;
    /**
     * Every spinner's position 0 is its hint, so a selected position of 0 means the user has
     * chosen nothing.
     */
    private MaterialSpinner relationalStatus, ethnicity, bodyType, education, zodiacSign, parent, classification, kids, pol_view, do_smoke, do_drink, do_exercise, fav_movie, ideal_spot, des_self, look_for;
    private ApplicationHelper applicationHelper;
    /**
     * Holds the spinner last touched, set by onTouchListener. All the selection listeners read
     * this one field, so the row they reset is the last one touched, not always the spinner that
     * fired.
     */
    MaterialSpinner savedspinner;
    int count = 0;

    /**
     * The order matters: init must run right after inflating, because the setText and
     * setSpinnerItem calls below need the bound views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Initialises the Facebook SDK before deleteMyAccount can call LoginManager.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        // Inflated with a null parent, so the root's layout_ attributes are not applied against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_update_profile, null);
        init();
        applicationHelper = new ApplicationHelper(activity);
        applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");
        settoobar();

        ((TextView) getActivity().findViewById(R.id.txtTitle)).setText("PROFILE");
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);

        rootView.findViewById(R.id.btnRegister).setOnClickListener(saveClickListener);
        // Asks for confirmation first. Only the positive button calls deleteMyAccount; the
        // negative button just lets the dialog close.
        rootView.findViewById(R.id.btnDeleteAccunt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle);
                alert.setPositiveButton("Yes...Delete My Account", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMyAccount();
                    }
                });
                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setTitle("Are You Sure").setMessage("Are you sure you want to delete your account? After deleting account you won't be able to recover it.");
                alert.create().show();
            }
        });
        // Fills the form from stored values. A spinner is selected only when the stored string
        // exactly equals one of its array entries.
        Appprefence appprefence = new Appprefence(getActivity());
        username.setText(appprefence.getname());
        zipCode.setText(appprefence.getzip_code());
        age.setText(appprefence.getage());
        aboutMe.setText(appprefence.getabout_me());
        professional.setText(appprefence.getprofession());

        hobbies.setText(appprefence.gethobbies());
        setSpinnerItem(R.array.Relationshipstatus, appprefence.getrel_status(), relationalStatus);
        // Body type is read from the value stored as blood_type. The save response writes its
        // body_type field into that same argument of setUserdetails, so the two stay paired.
        setSpinnerItem(R.array.bodytype, appprefence.getblood_type(), bodyType);
        setSpinnerItem(R.array.parent, appprefence.getparent(), parent);
        setSpinnerItem(R.array.education, appprefence.geteducation(), education);
        setSpinnerItem(R.array.kids, appprefence.getkids(), kids);
        setSpinnerItem(R.array.ethnicity, appprefence.getethnicity(), ethnicity);
        setSpinnerItem(R.array.zodiacsigns, appprefence.getzodiac_sign(), zodiacSign);
        setSpinnerItem(R.array.classification, appprefence.getClassification(), classification);
        setSpinnerItem(R.array.here_for, appprefence.getHere_for(), look_for);
        setSpinnerItem(R.array.politicalview, appprefence.getpolitical_view(), pol_view);
        setSpinnerItem(R.array.favorite_movie, appprefence.getfav_movies(), fav_movie);
        setSpinnerItem(R.array.do_drink, appprefence.getdrink(), do_drink);
        setSpinnerItem(R.array.do_smoke, appprefence.getsmoke(), do_smoke);
        setSpinnerItem(R.array.do_exercise, appprefence.getexercise(), do_exercise);
        setSpinnerItem(R.array.idelspot, appprefence.getideal_spot(), ideal_spot);
        setSpinnerItem(R.array.describe_yourself, appprefence.getdescribe_yourself(), des_self);
        return rootView;
    }

    /**
     * Sends a GET request naming the stored user id. The id is put into the URL as stored, without
     * URL encoding.
     */
    public void deleteMyAccount() {
        String url = "http://api-server.example/gtalk/user_api.php?cmd=delete_account&user_id={user_id}";
        Appprefence appprefence = new Appprefence(getActivity());
        url = url.replace("{user_id}", appprefence.getuserid());
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a JSON object with a boolean "result" and a string
                    // "message". If either key is missing, a JSONException is thrown and caught
                    // below, and the user sees no dialog.
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("result")) {
                        applicationHelper.showMessageDialog(object.getString("message"));
                        // Local clean-up on success runs in this order: preference flags and
                        // details, the local user table, the Facebook login session, the chat
                        // service, then finishing this activity and starting MainActivity.
                        Appprefence appprefence=new Appprefence(activity);
                        appprefence.setfacebook(false);
                        appprefence.setAccountVerify(false);
                        appprefence.cleardetail();
                        new TableHelper().deleteUser(activity);
                        LoginManager.getInstance().logOut();
                        // The service is stopped only if it is found running.
                        if(ApplicationHelper.isMyServiceRunning(activity,ChatService.class)){
                            activity.stopService(new Intent(activity,ChatService.class));
                        }
                        activity.finish();
                        Intent intent = new Intent(activity, MainActivity.class);
                        startActivity(intent);
                        // Written to the log only after the restart has been started.
                        ExceptionHandler.appendLog("delete account");
                    } else {
                        applicationHelper.showMessageDialog(object.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ExceptionHandler.appendLog("delete account catch");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and lost connections get a generic retry message. Any other Volley
                // error is shown through its toString text.
                if (error instanceof com.android.volley.TimeoutError || error instanceof NoConnectionError) {
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                } else
                    applicationHelper.showMessageDialog(error.toString());
            }
        });
        // Queued on the application-wide request queue under the tag "viewme". By Volley's
        // default, the listeners above are called on the main thread.
        MyApplication.getInstance().addToRequestQueue(request, "viewme");

    }

    /**
     * Searches the string array in order and selects the first exact match, shifted by one for the
     * hint. For example, with the array {"Single","Married"} and key "Married", the match is at
     * i=1, so position 2 is selected. A null key or an unmatched key leaves the spinner on its
     * hint.
     */
    private void setSpinnerItem(int array, String key, MaterialSpinner spinner) {
        String[] stringArray = getActivity().getResources().getStringArray(array);
        for (int i = 0; i < stringArray.length; i++) {
            if (stringArray[i].equals(key)) {
                // position 0 is taken by the spinner's hint
                spinner.setSelection(i + 1);
                break;
            }
        }
    }

    /**
     * Makes the activity toolbar visible, since the title and icons set in onCreateView live on
     * it.
     */
    public void settoobar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing its message and
     * focusing that field. The name check trims whitespace, while the zip and age emptiness checks
     * use the raw text.
     */
    public boolean validate() {
        boolean ret = false;
        if (username.getText().toString().trim().length() <= 0) {
            applicationHelper.showMessageDialog("Please fill your name");
            username.requestFocus();
        } else if (zipCode.getText().toString().length() <= 0) {
            applicationHelper.showMessageDialog("Please fill your zipcode");
            zipCode.requestFocus();
        } else if (age.getText().toString().length() <= 0) {
            applicationHelper.showMessageDialog("Please fill your age");
            age.requestFocus();
        } else if (Integer.parseInt(age.getText().toString().trim()) < 17) {
            applicationHelper.showMessageDialog("Please fill valid age");
            age.requestFocus();
        } else if (relationalStatus.getSelectedItemPosition() == 0) {
            applicationHelper.showMessageDialog("Please select your relationship status");
            relationalStatus.requestFocus();
        } else if (classification.getSelectedItemPosition() == 0) {
            applicationHelper.showMessageDialog("Please select classification");
            classification.requestFocus();
        } else if (ethnicity.getSelectedItemPosition() == 0) {
            applicationHelper.showMessageDialog("Please select your ethnicity");
            ethnicity.requestFocus();
        } else if (zodiacSign.getSelectedItemPosition() == 0) {
            applicationHelper.showMessageDialog("Please select your zodiac sign");
            zodiacSign.requestFocus();
        } else
            ret = true;
        return ret;
    }

    /**
     * Sends the profile only after validate passes. Each {placeholder} in the template is swapped
     * for a URL-encoded value, and the request is posted.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (validate()) {
                // The template holds named placeholders. String.replace swaps every occurrence of
                // each one, and any placeholder not replaced stays in the URL as literal text.
                String url = "http://api-server.example/gtalk/user_api.php?cmd=update-profile&user-name={name}&user-email={email}&zip-code={zipcode}&age={age}&relationship-status={relationship}&ethnicity={ethnicity}&user_id={user_id}&body-type={bodytype}&parent={parent}&education={education}&profession={profession}&city={city}&zodiac-sign={zodiac}&about-me={about}&gcm-id=1&classification={classification}&looking-for={looking-for}&kids={kids}&political-view={political-view}&smoke={smoke}&drink={drink}&hobbies={hobbies}&exercise={exercise}&fav-movies={fav-movies}&ideal-spot={ideal-spot}&describe-yourself={describe-yourself}";
                Appprefence appprefence = new Appprefence(getActivity());
                // URLEncoder.encode turns spaces, ampersands and similar characters into
                // query-safe form, so a value such as "R&B fan" cannot split into extra
                // parameters.
                url = url.replace("{name}", URLEncoder.encode(username.getText().toString().trim()));
                url = url.replace("{email}", URLEncoder.encode(appprefence.getEmail()));
                url = url.replace("{user_id}", URLEncoder.encode(appprefence.getuserid()));
                url = url.replace("{zipcode}", URLEncoder.encode(zipCode.getText().toString().trim()));
                // Compares the trimmed zip code with the stored one. A change clears the stored
                // matches before the request is even sent, so they are cleared whether or not the
                // save later succeeds.
                if (!zipCode.getText().toString().trim().equals(appprefence.getzip_code())) {
                    new TableHelper().deleteMyMatches(activity);
                }
                url = url.replace("{age}", URLEncoder.encode(age.getText().toString().trim()));
                url = url.replace("{relationship}", URLEncoder.encode(relationalStatus.getSelectedItem().toString().trim()));
                url = url.replace("{ethnicity}", URLEncoder.encode(ethnicity.getSelectedItem().toString().trim()));
                // Optional spinners left on the hint send an empty value. The parameter still
                // appears in the query, for example "body-type=".
                if (bodyType.getSelectedItemPosition() == 0)
                    url = url.replace("{bodytype}", "");
                else
                    url = url.replace("{bodytype}", URLEncoder.encode(bodyType.getSelectedItem().toString().trim()));

                if (parent.getSelectedItemPosition() == 0)
                    url = url.replace("{parent}", "");
                else
                    url = url.replace("{parent}", URLEncoder.encode(parent.getSelectedItem().toString().trim()));

                if (education.getSelectedItemPosition() == 0) {
                    url = url.replace("{education}", "");
                } else {
                    url = url.replace("{education}", URLEncoder.encode(education.getSelectedItem().toString().trim()));
                }
                url = url.replace("{profession}", URLEncoder.encode(professional.getText().toString().trim()));
                // The city comes from stored preferences, not from the form.
                url = url.replace("{city}", URLEncoder.encode(appprefence.getcity()));
                url = url.replace("{zodiac}", URLEncoder.encode(zodiacSign.getSelectedItem().toString().trim()));
                url = url.replace("{about}", URLEncoder.encode(aboutMe.getText().toString().trim()));
                url = url.replace("{classification}", URLEncoder.encode(classification.getSelectedItem().toString().trim()));
                if (look_for.getSelectedItemPosition() == 0) {
                    url = url.replace("{looking-for}", "");
                } else {
                    url = url.replace("{looking-for}", URLEncoder.encode(look_for.getSelectedItem().toString().trim()));
                }
                if (kids.getSelectedItemPosition() == 0) {
                    url = url.replace("{kids}", "");
                } else {
                    url = url.replace("{kids}", URLEncoder.encode(kids.getSelectedItem().toString().trim()));
                }
                if (pol_view.getSelectedItemPosition() == 0) {
                    url = url.replace("{political-view}", "");
                } else {
                    url = url.replace("{political-view}", URLEncoder.encode(pol_view.getSelectedItem().toString().trim()));
                }
                if (do_smoke.getSelectedItemPosition() == 0) {
                    url = url.replace("{smoke}", "");
                } else {
                    url = url.replace("{smoke}", URLEncoder.encode(do_smoke.getSelectedItem().toString().trim()));
                }
                if (do_drink.getSelectedItemPosition() == 0) {
                    url = url.replace("{drink}", "");
                } else {
                    url = url.replace("{drink}", URLEncoder.encode(do_drink.getSelectedItem().toString().trim()));
                }
                url = url.replace("{hobbies}", URLEncoder.encode(hobbies.getText().toString().trim()));
                if (do_exercise.getSelectedItemPosition() == 0) {
                    url = url.replace("{exercise}", "");
                } else {
                    url = url.replace("{exercise}", URLEncoder.encode(do_exercise.getSelectedItem().toString().trim()));
                }
                if (fav_movie.getSelectedItemPosition() == 0) {
                    url = url.replace("{fav-movies}", "");
                } else {
                    url = url.replace("{fav-movies}", URLEncoder.encode(fav_movie.getSelectedItem().toString().trim()));
                }
                if (ideal_spot.getSelectedItemPosition() == 0) {
                    url = url.replace("{ideal-spot}", "");
                } else {
                    url = url.replace("{ideal-spot}", URLEncoder.encode(ideal_spot.getSelectedItem().toString().trim()));
                }
                if (des_self.getSelectedItemPosition() == 0) {
                    url = url.replace("{describe-yourself}", "");
                } else {
                    url = url.replace("{describe-yourself}", URLEncoder.encode(des_self.getSelectedItem().toString().trim()));
                }
                // The request is a POST whose fields travel in the query string. Only the password
                // is carried in the body, through getParams below.
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // On success, each element of "data" overwrites the stored details in
                            // turn, so if several are returned the last one is what remains. The
                            // user id, email and password are carried over from the current
                            // preferences, not from the reply.
                            if (object.getBoolean("result")) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String name = jsonObject.getString("name");
                                    String zip_code = jsonObject.getString("zip_code");
                                    String age = jsonObject.getString("age");
                                    String relationship_status = jsonObject.getString("relationship_status");
                                    String ethnicity = jsonObject.getString("ethnicity");
                                    String blood_type = jsonObject.getString("body_type");
                                    String parent = jsonObject.getString("parent");
                                    String education = jsonObject.getString("education");
                                    String profession = jsonObject.getString("profession");
                                    String zodiac_sign = jsonObject.getString("zodiac_sign");
                                    String about_me = jsonObject.getString("about_me");
                                    String classification = jsonObject.getString("classification");
                                    String here_for = jsonObject.getString("here_for");
                                    String kids = jsonObject.getString("kids");
                                    String political_view = jsonObject.getString("political_view");
                                    // City and state are taken from the reply, so the values the
                                    // server holds replace the local ones.
                                    String city = jsonObject.getString("city");
                                    String state = jsonObject.getString("state");
                                    String smoke = jsonObject.getString("smoke");
                                    String drink = jsonObject.getString("drink");
                                    String hobbies = jsonObject.getString("hobbies");
                                    String exercise = jsonObject.getString("exercise");
                                    String fav_movies = jsonObject.getString("fav_movies");
                                    String ideal_spot = jsonObject.getString("ideal_spot");
                                    String describe_yourself = jsonObject.getString("describe_yourself");
                                    Appprefence appprefence = new Appprefence(getActivity());
                                    appprefence.setUserdetails(name, zip_code, age, relationship_status, city, state, ethnicity, blood_type, parent, education, profession, zodiac_sign, about_me, appprefence.getuserid(), appprefence.getEmail(), appprefence.getPassword(), classification, here_for, kids, political_view, smoke, drink, hobbies, exercise, fav_movies, ideal_spot, describe_yourself);
                                }
                                // The dismiss listener returns to the previous screen through
                                // MainActivity.onBack, which requires the host activity to be a
                                // MainActivity.
                                Dialog dialog = applicationHelper.showMessageDialog(object.getString("message"));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        MainActivity main = (MainActivity) activity;
                                        main.onBack();
                                        dialog.dismiss();
                                    }
                                });

                            } else {
                                // A false result shows the server's message and leaves the form as
                                // it is, so the user can correct it and save again.
                                applicationHelper.showMessageDialog(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only printed; no dialog appears
                            // and the screen stays open.
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof com.android.volley.TimeoutError || error instanceof NoConnectionError) {
                            applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                        } else
                            applicationHelper.showMessageDialog(error.toString());
                    }
                }) {
                    // the password goes in the body, not in the address
                    @Override
                    protected Map<String, String> getParams() {
                        // Uses the Appprefence captured from the enclosing click. Volley calls
                        // getParams when it builds the request body.
                        return Collections.singletonMap("password", appprefence.getPassword());
                    }
                };
                // Queued under the tag "profile" on the shared application queue.
                MyApplication.getInstance().addToRequestQueue(request, "profile");
            }
        }
    };

    /**
     * Binds every field from rootView, so it must run after the layout is inflated. It then gives
     * each spinner its string-array adapter, the touch listener and the selection listener.
     */
    private void init() {
        username = (EditText) rootView.findViewById(R.id.edtusername);
        zipCode = (EditText) rootView.findViewById(R.id.zipcode);
        age = (EditText) rootView.findViewById(R.id.age);
        parent = (MaterialSpinner) rootView.findViewById(R.id.parent);
        professional = (EditText) rootView.findViewById(R.id.profession);
        aboutMe = (EditText) rootView.findViewById(R.id.about_me);
        hobbies = (EditText) rootView.findViewById(R.id.hobby);
        relationalStatus = (MaterialSpinner) rootView.findViewById(R.id.rel_status);
        ethnicity = (MaterialSpinner) rootView.findViewById(R.id.ethinicity);
        bodyType = (MaterialSpinner) rootView.findViewById(R.id.body_type);
        education = (MaterialSpinner) rootView.findViewById(R.id.education);
        zodiacSign = (MaterialSpinner) rootView.findViewById(R.id.zodiac_sign);
        classification = (MaterialSpinner) rootView.findViewById(R.id.classification);
        kids = (MaterialSpinner) rootView.findViewById(R.id.kids);
        pol_view = (MaterialSpinner) rootView.findViewById(R.id.political_view);
        do_smoke = (MaterialSpinner) rootView.findViewById(R.id.smoke);
        do_drink = (MaterialSpinner) rootView.findViewById(R.id.drink);
        do_exercise = (MaterialSpinner) rootView.findViewById(R.id.do_exercise);
        fav_movie = (MaterialSpinner) rootView.findViewById(R.id.fav_movie);
        ideal_spot = (MaterialSpinner) rootView.findViewById(R.id.ideal_spot);
        des_self = (MaterialSpinner) rootView.findViewById(R.id.decribe_yourself);
        look_for = (MaterialSpinner) rootView.findViewById(R.id.here_for);
        setadapter(relationalStatus, R.array.Relationshipstatus);
        setadapter(ethnicity, R.array.ethnicity);
        setadapter(zodiacSign, R.array.zodiacsigns);
        setadapter(classification, R.array.classification);
        setadapter(kids, R.array.kids);
        setadapter(do_drink, R.array.do_drink);
        setadapter(do_smoke, R.array.do_smoke);
        setadapter(do_exercise, R.array.do_exercise);
        setadapter(fav_movie, R.array.favorite_movie);
        setadapter(ideal_spot, R.array.idelspot);
        setadapter(des_self, R.array.describe_yourself);
        setadapter(look_for, R.array.here_for);
        setadapter(parent, R.array.parent);
        setadapter(bodyType, R.array.bodytype);
        setadapter(pol_view, R.array.politicalview);
        setadapter(bodyType, R.array.bodytype);
        setadapter(education, R.array.education);

    }

    /**
     * The same item layout serves both the closed spinner and its dropdown rows. The getView
     * override only defers to ArrayAdapter.
     */
    public void setadapter(MaterialSpinner spinner, int str) {
        ArrayAdapter<String> values = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_filter, getResources().getStringArray(str)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        // All spinners share this one touch listener, which records which spinner was touched last
        // in savedspinner.
        spinner.setOnTouchListener(onTouchListener);
        values.setDropDownViewResource(R.layout.spinner_item_filter);
        spinner.setAdapter(values);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (savedspinner != null) {
                    // Assumes each spinner sits directly inside a RelativeLayout row. It clears
                    // the row's tag, restores its resting colour and swaps any ImageView child
                    // back to the down arrow.
                    RelativeLayout row = (RelativeLayout) savedspinner.getParent();
                    row.setTag(null);
                    row.setBackgroundColor(Color.parseColor("#302D2A"));
                    row.invalidate();
                    for (int i = 0; i <= row.getChildCount(); i++) {
                        if (row.getChildAt(i) instanceof ImageView) {
                            ImageView arrow = (ImageView) row.getChildAt(i);
                            arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow));
                            arrow.invalidate();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (savedspinner != null) {
                    RelativeLayout row = (RelativeLayout) savedspinner.getParent();
                    row.setTag(null);
                    row.setBackgroundColor(Color.parseColor("#302D2A"));
                    row.invalidate();
                    for (int i = 0; i <= row.getChildCount(); i++) {
                        if (row.getChildAt(i) instanceof ImageView) {
                            ImageView arrow = (ImageView) row.getChildAt(i);
                            arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow));
                            arrow.invalidate();
                        }
                    }
                }
            }
        });

    }

    /**
     * If the touched spinner already has focus, its parent row is turned black and its arrow image
     * is flipped to point up. The selection listeners undo this once a choice is made.
     */
    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            savedspinner = (MaterialSpinner) v;
            // The highlight is applied only when the spinner has focus at the moment of the touch.
            if (savedspinner.hasFocus()) {
                View view = (View) v.getParent();
                if (view instanceof RelativeLayout) {
                    view.setBackgroundColor(Color.BLACK);
                    view.invalidate();
                    for (int i = 0; i <= ((RelativeLayout) view).getChildCount(); i++) {
                        if (((RelativeLayout) view).getChildAt(i) instanceof ImageView) {
                            final ImageView arrow = (ImageView) ((RelativeLayout) view).getChildAt(i);
                            arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_uparrow));
                            arrow.invalidate();
                        }
                    }
                }
            }
            // Returning false leaves the touch unconsumed, so the spinner still handles it and
            // opens its dropdown.
            return false;
        }
    };

    /**
     * Going back replaces this screen with Fragment_Profile under the tag "profile". The cast
     * requires the host activity to be a MainActivity.
     */
    @Override
    public void onBack() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setFragmentVisible(new Fragment_Profile(), "profile");
    }
}
