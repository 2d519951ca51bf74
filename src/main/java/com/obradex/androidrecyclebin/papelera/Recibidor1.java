/*
 * Runs when its broadcast arrives: it sets a flag in the default shared preferences, waits for
 * external storage to be mounted, and then restarts Servici1 after broadcasting "tancarllistat"
 * and resetting the stored "Numdispositius" count to "0". The static context set at the start of
 * each receive is what the preference helpers and the inner task read, so it must be assigned
 * before any of them run. The inner AsyncTask builds an Enllasalabasededades in the background and
 * afterwards reads the device count back from the same preferences.
 */
package com.obradex.androidrecyclebin.papelera;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

public class Recibidor1 extends BroadcastReceiver {

    topetarutestask task = null;
    Enllasalabasededades enllas = null;

    int numdispositius = 0;
    SharedPreferences settings = null;

    static Context context;


    @Override
    public void onReceive(Context context, Intent intent) {
        // The preference helpers read this static field rather than the parameter, so it has to be
        // set before the first save on the next line.
        Recibidor1.context = context;

        //obricalsharedprefrences per saber el numero real de dispositius
        settings = PreferenceManager.getDefaultSharedPreferences(context);

        SavePreferencesBoolean("nhihaarranquejaenmarxa", true);
        intent.getAction();
        // espera fins a 15 segons que la memoria externa estigui muntada
        String sdcard = Environment.getExternalStorageState();
        // Polls once a second, counting down from 15, so after 15 checks that find storage still
        // unmounted the loop gives up and continues anyway; an interrupted sleep also ends the
        // wait early.
        int totalime = 15;
        while (!sdcard.equals(Environment.MEDIA_MOUNTED)) {

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
            sdcard = Environment.getExternalStorageState();
            totalime--;
            if (totalime <= 0) {
                break;
            }
        }

        // The stop is requested before the start, so the start below is issued after any running
        // instance has been told to stop; the count is reset to "0" in between, and commit writes
        // it synchronously.
        Intent service1 = new Intent(context, Servici1.class);
        context.stopService(service1);
        context.sendBroadcast(new Intent("tancarllistat"));

        SavePreferences("Numdispositius", "0");

        context.startService(service1);


    }

    public class topetarutestask extends AsyncTask<Void, Void, Enllasalabasededades> {
        @Override
        protected Enllasalabasededades doInBackground(Void... params) {

            try {
                enllas = new Enllasalabasededades(context);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return enllas;
        }

        @Override
        protected void onPostExecute(Enllasalabasededades enllas) {

            // Runs on the main thread after the background work; the default "0" gives 0, while a
            // stored value that is not a number would throw NumberFormatException here.
            numdispositius = Integer.valueOf(settings.getString("Numdispositius", "0"));

        }
    }

    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();

    }

    private void SavePreferencesBoolean(String key, Boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();

    }
    private boolean estaservici1enmarxa(){
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for Integer.MAX_VALUE entries lists all running services; the first whose class
        // name equals package + ".papelera.Servici1", ignoring case, gives true.
        for (ActivityManager.RunningServiceInfo service2 : manager.getRunningServices(Integer.MAX_VALUE)) {
            String rutadelservici = context.getPackageName() + ".papelera.Servici1";
            if (rutadelservici.equalsIgnoreCase(service2.service.getClassName())) {
                return true;
            }
        }
        return false;
    }




}
