/*
 * Hosts every screen as a fragment in one container and chooses the first screen from stored
 * preferences. A set verify flag leads to AlertDialogActivity, a Facebook login or a stored email
 * leads to the features screen, and anything else leads to login. Other classes, such as the list
 * adapters, call setFragmentVisible to switch screens, which replaces the container's fragment and
 * pushes an entry on the back stack. The back key and the on-screen back button both go through
 * onBack. When the activity is destroyed, the unread message count is written to the launcher
 * badge.
 */
package com.veltenor;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.FacebookSdk;
import com.veltenor.fragment.BaseFragment;
import com.veltenor.fragment.Fragment_Connect;
import com.veltenor.fragment.Fragment_Connect_Filter;
import com.veltenor.fragment.Fragment_Login;
import com.veltenor.fragment.Fragment_MyMatches;
import com.veltenor.fragment.Fragment_features;
import com.veltenor.fragment.Fragment_nearby;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.ExceptionHandler;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends AppCompatActivity {

    final int REQUEST_CODE_ASK_PERMISSIONS=123;
    final int REQUEST_CODE=45;

    Intent chatIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);
        ((MyApplication) this.getApplication()).setMainActivity(this);
        Appprefence appprefence = new Appprefence(this);

       // When the verify flag is set, the verification dialog opens and this activity finishes, so
       // no fragment is shown behind the dialog.
       if(appprefence.getAccountVerify()){
           Intent i = new Intent(this, AlertDialogActivity.class);
           i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           startActivity(i);
           finish();
       }else {
           findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   onBack();
               }
           });

           // Facebook users always get the features screen first. With the extra start=msg, the
           // nearby screen is pushed on top, giving the stack [features, nearby], and back then
           // returns to features.
           if (appprefence.getfacebook()) {
               setFragmentVisible(new Fragment_features(), "features");
               if (getIntent().getExtras() != null) {
                   if (getIntent().getExtras().containsKey("start")) {
                       if (getIntent().getStringExtra("start").equals("msg")) {
                           setFragmentVisible(new Fragment_nearby(), "nearby");
                       }
                   }
               }
           } else {

               // An empty or whitespace-only stored email counts as not logged in and shows the
               // login screen.
               if (appprefence.getEmail().trim().length() == 0) {
                   setFragmentVisible(new Fragment_Login(), "login");
               } else {
                   setFragmentVisible(new Fragment_features(), "features");
               }
           }
       }
    }


    /**
     * The five top-level screens (features, connect, my matches, connect filter and login) first
     * pop the top back-stack entry, so they replace the current screen in history instead of
     * stacking on it. For example, [features, profile] becomes [features, connect] when connect
     * opens. Every other fragment is simply pushed. The pop is queued before the replace, so it
     * runs first.
     */
    public void setFragmentVisible(BaseFragment fragment, String Tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragment instanceof Fragment_features) {
            fragmentManager.popBackStack();
        }

        if (fragment instanceof Fragment_Connect) {
            fragmentManager.popBackStack();
        }

        if (fragment instanceof Fragment_MyMatches) {
            fragmentManager.popBackStack();
        }    if (fragment instanceof Fragment_Connect_Filter) {
            fragmentManager.popBackStack();
        }
    if (fragment instanceof Fragment_Login) {
        fragmentManager.popBackStack();
    }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        // The back-stack entry is named after the fragment's class name, not after Tag.
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, for example from a network callback. The change may then be lost if the
        // activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the fragment currently in the container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("mainactivity", "onpause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("mainactivity", "onresume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        int cnt = new TableHelper().countUnReadMessages(MainActivity.this);
        // The badge is first cleared and then set to the unread count. With zero unread messages
        // the badge is left unchanged.
        if (cnt > 0) {
            ShortcutBadger.with(MainActivity.this).remove();
            ShortcutBadger.with(MainActivity.this).count(cnt);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Returning true consumes the back key, so the default finish does not run and onBack
        // decides what happens.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBack();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }

        return b;
    }

    public void onBack() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.container);
            // Features is the root screen, so back finishes the activity. From login, back also
            // ends the process.
            if (fragment instanceof Fragment_features) {
                finish();
            } else if (fragment instanceof Fragment_Login) {
                finish();
                System.exit(0);
            } else if (fm.getBackStackEntryCount() > 1) {
                FragmentTransaction ft = fm.beginTransaction();
                fm.popBackStack();
                ft.commitAllowingStateLoss();
            } else {
                // With one entry or none, the fragment in the container handles back itself.
                BaseFragment f = (BaseFragment) fm.findFragmentById(R.id.container);
                f.onBack();
            }

        } catch (Exception e) {
            // Any failure is logged and the activity finishes. This covers a null container (which
            // reaches f.onBack) or a fragment that is not a BaseFragment.
            e.printStackTrace();
            ExceptionHandler.appendLog(e);
            ExceptionHandler.appendLog(" OnBack MainActivity Finishing App");
            finish();
        }
    }
}
