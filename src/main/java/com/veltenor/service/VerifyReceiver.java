/*
 * Handles the verify-account broadcast: it records verification in Appprefence, stops ChatService
 * if it is running, and opens AlertDialogActivity. The flag is written before stopService because
 * ChatService.onDestroy restarts the service while the account is still unverified. A receiver
 * context has no task, so the activity needs NEW_TASK.
 */
package com.veltenor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltenor.AlertDialogActivity;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;

public class VerifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.griltalk.verify_account")) {

            Appprefence appprefence = new Appprefence(context);
            appprefence.setAccountVerify(true);

            if (ApplicationHelper.isMyServiceRunning(context, ChatService.class))
                context.stopService(new Intent(context, ChatService.class));

            Intent i = new Intent(context, AlertDialogActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
