/*
 * Restarts Servici1 when it receives the TORNAAPROTEGIR action and the service is not already
 * among the running services. Before the start request it commits the "nhihaarranquejaenmarxa"
 * flag as true in the default shared preferences, the same key Recibidor1 sets.
 */
package com.obradex.androidrecyclebin.papelera;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Recibidortornaaprotegir extends BroadcastReceiver {

    static Context context;

    /**
     * onReceive compares this string with the intent action, ignoring case, so senders must use
     * this text.
     */
    public static String TORNAAPROTEGIR = "com.obradex.androidrecyclebin.papelera.Recibidor2.TORNAAPROTEGIR";

    @Override
    public void onReceive(Context context, Intent intent) {

        Recibidortornaaprotegir.context = context;
        String action = intent.getAction();
        if (action.equalsIgnoreCase(TORNAAPROTEGIR)) {
            //encengue el servici1 cas que encara no estigue en marxa
            if (!estaservici1enmarxa()) {
                // commit writes synchronously, so the flag is stored before the start request is
                // made.
                SavePreferencesBoolean("nhihaarranquejaenmarxa", true);
                Intent service1 = new Intent(context, Servici1.class);
                context.startService(service1);

            }
        }
    }

    private boolean estaservici1enmarxa() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Lists all running services and looks for a class name equal to package +
        // ".papelera.Servici1", ignoring case.
        for (ActivityManager.RunningServiceInfo service2 : manager.getRunningServices(Integer.MAX_VALUE)) {
            String rutadelservici = context.getPackageName() + ".papelera.Servici1";
            if (rutadelservici.equalsIgnoreCase(service2.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void SavePreferencesBoolean(String key, Boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
