/*
 * Groups screen helpers around one Context: message and progress dialogs, applying an asset font
 * to a view tree, reading the chat id, network and running-service checks, and a file copy.
 * Dialogs and fonts use the context given at construction, and an AlertDialog needs an Activity
 * context to be shown; the static methods take their own context.
 */
package com.veltenor.helper;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApplicationHelper {

    private Context context;

    public ApplicationHelper(Context context) {
        this.context = context;
    }

    /** Shows the message with an OK button and returns the shown dialog. */
    public Dialog showMessageDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create();
        dialog.show();
        return dialog;
    }

    /** A "please wait" dialog, not yet shown. */
    public Dialog showProgressDialog(Context context, boolean cancelable) {
        // Uses the context passed in, not the field.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** Sets the asset font on every TextView under the group. */
    public void setTypeFace(ViewGroup group, String font) {
        // The typeface is loaded once here and shared by the whole recursive walk.
        setTypeFace(group, Typeface.createFromAsset(context.getAssets(), font));
    }

    private void setTypeFace(ViewGroup group, Typeface typeface) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // EditText and Button are TextView subclasses and get the font too.
            if (child instanceof TextView)
                ((TextView) child).setTypeface(typeface);
            else if (child instanceof ViewGroup)
                setTypeFace((ViewGroup) child, typeface);
        }
    }

    /** The chat id MyApplication uses: the device id, or the stored user id where the device has none. */
    public String getimei() {
        Appprefence appprefence = new Appprefence(context);
        // Once issetimei is true the stored user id is returned without reading the device.
        if (appprefence.issetimei())
            return appprefence.getuserid();
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without the phone-state permission; that is caught and the
            // user id is used instead.
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            // no device id to be read
        }
        return deviceId != null ? deviceId : appprefence.getuserid();
    }

    public boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public void noInternetConnection() {
        showMessageDialog("Please check your internet connection");
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by full class name across all running services the system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public static void copyFile(String from, String to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            // FileOutputStream truncates an existing target; if opening it fails, the outer
            // finally still closes the input.
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8192-byte chunks; read returns -1 only at end of file, and a short
                // read writes only the bytes read.
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
