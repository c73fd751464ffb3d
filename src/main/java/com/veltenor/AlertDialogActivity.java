/*
 * Tells the user the account could not be verified, in a dialog they cannot dismiss without
 * choosing a button, and either button wipes the local login state. Both handlers clear the
 * Facebook and verify flags and the stored details, remove the launcher badge, log out the
 * Facebook session and stop ChatService if it is running. Verify then reopens MainActivity. With
 * the verify flag now false, MainActivity shows the login or features screen instead of routing
 * back here. Close ends the process.
 */
package com.veltenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.ExceptionHandler;
import com.veltenor.service.ChatService;

import me.leolin.shortcutbadger.ShortcutBadger;

public class AlertDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Facebook SDK is initialised before anything else, so the LoginManager calls in both
        // button handlers find it ready.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, back presses and outside taps do nothing, so the
        // activity only leaves through one of the two buttons.
        builder.setTitle(R.string.app_name).setMessage("Couldn't verify this account. This is likely because you registered your account with GrilTalk on a different phone.").setCancelable(false).
                setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Appprefence appprefence = new Appprefence(AlertDialogActivity.this);
                        appprefence.setfacebook(false);
                        // Clearing the verify flag is what stops MainActivity.onCreate from
                        // sending the user straight back to this activity.
                        appprefence.setAccountVerify(false);
                        appprefence.cleardetail();
                        ShortcutBadger.with(AlertDialogActivity.this).remove();
                        LoginManager.getInstance().logOut();
                        // stopService is only called when ChatService is running at that moment.
                        if (ApplicationHelper.isMyServiceRunning(AlertDialogActivity.this, ChatService.class)) {
                            stopService(new Intent(AlertDialogActivity.this, ChatService.class));
                        }
                        // The activity finishes before MainActivity is started, so it does not
                        // stay on the back stack behind the new screen.
                        finish();
                        Intent i = new Intent(AlertDialogActivity.this, MainActivity.class);
                        startActivity(i);
                        ExceptionHandler.appendLog("verify activity");

                    }
                }).
                setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Appprefence appprefence = new Appprefence(AlertDialogActivity.this);
                        appprefence.setfacebook(false);
                        appprefence.setAccountVerify(false);
                        appprefence.cleardetail();
                        ShortcutBadger.with(AlertDialogActivity.this).remove();
                        LoginManager.getInstance().logOut();
                        if (ApplicationHelper.isMyServiceRunning(AlertDialogActivity.this, ChatService.class)) {
                            stopService(new Intent(AlertDialogActivity.this, ChatService.class));
                        }

                        finish();
                        // After finish, System.exit(0) ends the whole process, so the wiped state
                        // is all that remains at the next launch.
                        System.exit(0);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
