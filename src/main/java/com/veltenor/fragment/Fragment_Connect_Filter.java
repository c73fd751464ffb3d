/*
 * Builds a search-filter form of drop-down spinners and hands the chosen values to a results
 * screen. Each spinner is filled from a string-array resource by setadapter2, which also installs
 * a shared touch listener and a per-spinner item-selected listener. Touching or clicking a spinner
 * records it in savedspinner and darkens its parent row with an up arrow, and picking an item
 * restores that row. The search button copies every non-placeholder choice into the u_ fields,
 * packs them with an isfilter flag from validate() into a Bundle, and opens Fragment_Connect or
 * Fragment_MyMatches depending on fragment_num. fragment_num comes from the "int" argument, so
 * setArguments must run before the view is created for the profile-picture row to be shown or
 * hidden correctly.
 */
package com.veltenor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltenor.MainActivity;
import com.veltenor.R;

import fr.ganfra.materialspinner.MaterialSpinner;

public class Fragment_Connect_Filter extends BaseFragment {

    private MaterialSpinner profile_pic,ethnicity;
    /**
     * Selected filter values, one per spinner; an empty string means nothing has been chosen for
     * that field.
     */
    String u_classification="",u_age="",u_rel_status="",u_zodiac_sign="",u_kids="",u_occ="",u_ideal_spot="";
    private MaterialSpinner professional,ideal_spot,relationalStatus,age,zodiacSign,fav_movie,kids,do_drink,do_smoke,do_exercise,look_for;
    MaterialSpinner classification;
    /**
     * u_income_level and u_pets have no spinner in this fragment, so they keep their initial empty
     * string unless set from outside. fragment_num holds the "int" argument: "0" hides the
     * profile-picture row and "1" sends results to Fragment_Connect.
     */
    String u_income_level="",u_eth="",u_fav_mov="",u_drink="",u_smoke="",u_exercise="",u_here_for="",fragment_num="",u_pets="",u_profile="";
    Handler handler;
    RelativeLayout lay_profile_pic;
    int frag;
    Button button1;
    /**
     * The last spinner touched or clicked; the item-selected listeners use it to find which row to
     * restore.
     */
    MaterialSpinner  savedspinner;

    // Highlights the row of the tapped spinner and flips its arrow up
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Recorded so the later item-selected callback can reset this spinner's row.
            savedspinner = (MaterialSpinner)v;

            View parent = (View)v.getParent();
            // Only a RelativeLayout parent is restyled; a spinner inside any other container is
            // left unchanged.
            if(parent instanceof RelativeLayout){
                ((RelativeLayout) parent).setBackgroundColor(Color.parseColor("#000000"));
                parent.invalidate();

                for(int i=0;i<=((RelativeLayout) parent).getChildCount();i++){

                    if(((RelativeLayout) parent).getChildAt(i) instanceof ImageView){
                        ImageView imageView =(ImageView) ((RelativeLayout) parent).getChildAt(i);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_uparrow));
                        imageView.invalidate();
                    }
                }
            }

        }
    };
    /**
     * Applies the same highlight as the click listener, but only once the spinner already has
     * focus.
     */
    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            savedspinner = (MaterialSpinner)v;

            if(savedspinner.hasFocus()){
                View parent = (View)v.getParent();

                if(parent instanceof RelativeLayout){
                    ((RelativeLayout) parent).setBackgroundColor(Color.parseColor("#000000"));
                    parent.invalidate();

                    for(int i=0;i<=((RelativeLayout) parent).getChildCount();i++){

                        if(((RelativeLayout) parent).getChildAt(i) instanceof ImageView){
                            ImageView imageView =(ImageView) ((RelativeLayout) parent).getChildAt(i);
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_uparrow));
                            imageView.invalidate();
                        }
                    }
                }
            }
            // Returning false leaves the touch unconsumed, so the spinner still runs its own
            // handling and opens its drop-down.
            return false;
        }
    };
    private View rootView;
    Button buttonSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the fragment manager attaches the returned view later.
        rootView = inflater.inflate(R.layout.fragment_fragment__connect__filter, null);

        // Reconfigures the activity's shared toolbar for this screen: toolbar and back button are
        // shown, and every other action listed here is hidden.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);

        // init looks up its views in rootView, so it must run after the inflate above.
        init();


        return rootView;
    }

    public void init() {


        age = (MaterialSpinner)rootView.findViewById(R.id.age);
        professional= (MaterialSpinner)rootView.findViewById(R.id.profession);
        relationalStatus= (MaterialSpinner)rootView.findViewById(R.id.rel_status);
        ethnicity= (MaterialSpinner)rootView.findViewById(R.id.ethinicity);
        lay_profile_pic= (RelativeLayout) rootView.findViewById(R.id.lay_profile_pic);
        zodiacSign= (MaterialSpinner)rootView.findViewById(R.id.zodiac_sign);
        classification= (MaterialSpinner)rootView.findViewById(R.id.classification);
        kids= (MaterialSpinner)rootView.findViewById(R.id.kids);
        do_smoke= (MaterialSpinner)rootView.findViewById(R.id.smoke);
        do_drink= (MaterialSpinner)rootView.findViewById(R.id.drink);
        do_exercise= (MaterialSpinner)rootView.findViewById(R.id.exercise);
      fav_movie= (MaterialSpinner)rootView.findViewById(R.id.fav_movie);
        ideal_spot= (MaterialSpinner)rootView.findViewById(R.id.ideal_spot);
        profile_pic= (MaterialSpinner)rootView.findViewById(R.id.profile_pic);
        look_for= (MaterialSpinner)rootView.findViewById(R.id.here_for);

        // Besides attaching the adapter, each call wires the highlight and restore listeners onto
        // that spinner.
        setadapter2(relationalStatus,R.array.Relationshipstatus);
        setadapter2(ethnicity,R.array.ethnicity);
        setadapter2(profile_pic,R.array.profile_pic);
        setadapter2(zodiacSign,R.array.zodiacsigns);
        setadapter2(classification,R.array.classification);
        setadapter2(kids,R.array.kids);
        setadapter2(age,R.array.age);
        setadapter2(do_drink,R.array.do_drink);
        setadapter2(do_smoke,R.array.do_smoke);
        setadapter2(do_exercise,R.array.do_exercise);
        setadapter2(fav_movie,R.array.favorite_movie);
        setadapter2(ideal_spot,R.array.idelspot);
        setadapter2(look_for,R.array.here_for);
        setadapter2(professional,R.array.occupation);

        buttonSearch = (Button) rootView.findViewById(R.id.btnSearch);




        // fragment_num "0" hides the profile-picture spinner and its row; null, empty, "1" or any
        // other value shows them.
        if(fragment_num!=null && fragment_num.toString().trim().length()!=0 && fragment_num.equals("0")) {

            profile_pic.setVisibility(View.GONE);
            lay_profile_pic.setVisibility(View.GONE);
        }
        else {
            profile_pic.setVisibility(View.VISIBLE);
            lay_profile_pic.setVisibility(View.VISIBLE);
        }

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the placeholder entry; a field keeps its previous value then
                if (classification.getSelectedItemPosition() != 0) {
                    u_classification = classification.getSelectedItem().toString();
                }
                if (age.getSelectedItemPosition() != 0) {
                    u_age = age.getSelectedItem().toString();
                }
                if (relationalStatus.getSelectedItemPosition() != 0) {
                    u_rel_status = relationalStatus.getSelectedItem().toString();
                }
                if (zodiacSign.getSelectedItemPosition() != 0) {
                    u_zodiac_sign = zodiacSign.getSelectedItem().toString();
                }
                if (kids.getSelectedItemPosition() != 0) {
                    u_kids = kids.getSelectedItem().toString();
                }
                if (professional.getSelectedItemPosition() != 0) {
                    u_occ = professional.getSelectedItem().toString();
                }
                if (ethnicity.getSelectedItemPosition() != 0) {
                    u_eth = ethnicity.getSelectedItem().toString();
                }
                if (fav_movie.getSelectedItemPosition() != 0) {
                    u_fav_mov = fav_movie.getSelectedItem().toString();
                }
                if (do_drink.getSelectedItemPosition() != 0) {
                    u_drink = do_drink.getSelectedItem().toString();
                }
                if (do_smoke.getSelectedItemPosition() != 0) {
                    u_smoke = do_smoke.getSelectedItem().toString();
                }
                if (do_exercise.getSelectedItemPosition() != 0) {
                    u_exercise = do_exercise.getSelectedItem().toString();
                }
                if (ideal_spot.getSelectedItemPosition() != 0) {
                    u_ideal_spot = ideal_spot.getSelectedItem().toString();
                }
                if (look_for.getSelectedItemPosition() != 0) {
                    u_here_for = look_for.getSelectedItem().toString();
                }

                if (profile_pic.getSelectedItemPosition() != 0) {
                    u_profile = profile_pic.getSelectedItem().toString();
                }

                // Every key is always written, with an empty string for a field that was never
                // chosen.
                Bundle bundle = new Bundle();

                bundle.putString("u_classification",u_classification);
                bundle.putString("u_age",u_age);
                bundle.putString("u_rel_status",u_rel_status);
                bundle.putString("u_zodiac_sign",u_zodiac_sign);
                bundle.putString("u_occ", u_occ);
                bundle.putString("u_income_level",u_income_level);
                bundle.putString("u_eth",u_eth);
                bundle.putString("u_kids",u_kids);
                bundle.putString("u_fav_mov",u_fav_mov);
                bundle.putString("u_drink",u_drink);
                bundle.putString("u_smoke",u_smoke);
                bundle.putString("u_exercise",u_exercise);
                bundle.putString("u_ideal_spot",u_ideal_spot);
                bundle.putString("u_pets",u_pets);
                bundle.putString("u_here_for",u_here_for);
                bundle.putString("u_profile_pic", u_profile);

                // isfilter is true when at least one of the collected values is non-blank.
                bundle.putBoolean("isfilter",validate());

                // "1" opens Fragment_Connect; any other value opens Fragment_MyMatches. Both are
                // shown under the tag "connect".
                if(fragment_num.equals("1")) {
                    Fragment_Connect fragment_connect = new Fragment_Connect();
                    fragment_connect.setArguments(bundle);
                    ((MainActivity) getActivity()).setFragmentVisible(fragment_connect, "connect");
                }
                else {


                    Fragment_MyMatches fragment_mymatches = new Fragment_MyMatches();
                    fragment_mymatches.setArguments(bundle);
                    ((MainActivity) getActivity()).setFragmentVisible(fragment_mymatches, "connect");

                }

            }

        });
    }
    /**
     * Captures the "int" argument, which init, the search button and onBack all read.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        fragment_num = args.getString("int");
    }
    /**
     * Returns true as soon as any filter value has non-whitespace text, so the order of checks
     * never changes the result. For example, with every field empty except u_kids = "Yes", it
     * returns true; with u_age = "  " and all others empty, it returns false.
     */
    public Boolean validate(){

        if(u_classification.toString().trim().toString().length() > 0)
            return  true;

       else if(u_age.toString().trim().toString().length() > 0)
            return  true;

        else if(u_rel_status.toString().trim().toString().length() > 0)
            return  true;

        else if(u_zodiac_sign.toString().trim().toString().length() > 0)
            return  true;

        else if(u_occ.toString().trim().toString().length() > 0)
            return  true;

        else if(u_eth.toString().trim().toString().length() > 0)
            return  true;

        else if(u_kids.toString().trim().toString().length() > 0)
            return  true;

        else if(u_fav_mov.toString().trim().toString().length() > 0)
            return  true;

        else if(u_drink.toString().trim().toString().length() > 0)
            return  true;

        else if(u_smoke.toString().trim().toString().length() > 0)
            return  true;

        else if(u_exercise.toString().trim().toString().length() > 0)
            return  true;

        else if(u_ideal_spot.toString().trim().toString().length() > 0)
            return  true;

        else if(u_pets.toString().trim().toString().length() > 0)
            return  true;

        else if(u_here_for.toString().trim().toString().length() > 0)
            return  true;

        else if(u_profile.toString().trim().toString().length() > 0)
            return  true;

        return  false;
    }

    /**
     * Fills a plain Spinner from a string-array resource and preselects its last entry.
     */
    public  void  setadapter(Spinner spinner,int array){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_filter, getResources().getStringArray(array)) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return v;
            }
        };

        adapter.setDropDownViewResource(R.layout.spinner_item_filter);
        spinner.setAdapter(adapter);
        // For an array of 5 items, getCount() is 5, so index 4 is selected.
        spinner.setSelection(adapter.getCount()-1);
    }
    /**
     * Fills a MaterialSpinner from a string-array resource, using the filter item layout for both
     * the closed view and the drop-down. It also adds the shared touch listener and a selection
     * listener that restores the last highlighted row.
     */
    public  void  setadapter2(MaterialSpinner spinner,int array){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_filter, getResources().getStringArray(array)) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };


        // A single listener instance is shared by every spinner, so savedspinner always points at
        // whichever spinner was touched most recently.
        spinner.setOnTouchListener(onTouchListener);

        adapter.setDropDownViewResource(R.layout.spinner_item_filter);
        spinner.setAdapter(adapter);

        // Resets the highlighted row of the last touched spinner once a choice is made
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // savedspinner is null until the first touch or click, so selection callbacks
                // fired before then change nothing.
                if(savedspinner!=null){

                        RelativeLayout parent1 = (RelativeLayout) savedspinner.getParent();

                            // Clears the row's tag, puts back its resting background colour and
                            // turns its arrow back down, undoing the highlight.
                            parent1.setTag(null);
                            parent1.setBackgroundColor(Color.parseColor("#302D2A"));
                            parent1.invalidate();

                            for(int i=0;i<=parent1.getChildCount();i++){

                                if(parent1.getChildAt(i) instanceof ImageView){
                                    ImageView imageView =(ImageView) parent1.getChildAt(i);
                                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow));
                                    imageView.invalidate();
                                }
                            }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Same restore as onItemSelected, for the case where the selection becomes empty.
                if(savedspinner!=null){

                        RelativeLayout parent1 = (RelativeLayout) savedspinner.getParent();

                        parent1.setTag(null);
                        parent1.setBackgroundColor(Color.parseColor("#302D2A"));
                        parent1.invalidate();

                        for(int i=0;i<=parent1.getChildCount();i++){

                            if(parent1.getChildAt(i) instanceof ImageView){
                                ImageView imageView =(ImageView) parent1.getChildAt(i);
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow));
                                imageView.invalidate();
                            }
                        }

                }
            }
        });
    }

    /**
     * Returns to the screen that opened this filter, using fragment_num the same way as the search
     * button. It opens a new instance with no arguments, so no filter values are carried back.
     */
    @Override
    public void onBack() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (fragment_num.equals("1"))
            mainActivity.setFragmentVisible(new Fragment_Connect(), "connect");
        else
            mainActivity.setFragmentVisible(new Fragment_MyMatches(), "mymatches");
    }
}
