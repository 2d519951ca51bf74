package com.obradex.androidrecyclebin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obradex.androidrecyclebin.navarxius.Llistat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way its host does: a device folder as the primary storage, Llistat launched,
 * and every service that it starts created and started in turn while the main looper idles.
 */
public final class Aplicacio {

    private Aplicacio() {
    }

    public static void dispositiu(File carpeta) {
        carpeta.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(carpeta.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static ActivityController<Llistat> obre() {
        ActivityController<Llistat> controller = Robolectric.buildActivity(Llistat.class).setup();
        executa(3000);
        return controller;
    }

    /** Creates and starts each service that was asked for, idling the main looper, for ms. */
    public static void executa(long ms) {
        long fi = System.currentTimeMillis() + ms;
        int id = 0;
        do {
            ShadowLooper.idleMainLooper();
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> classe = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                    Robolectric.buildService(classe, intent).create().startCommand(0, ++id);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                ShadowLooper.idleMainLooper();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < fi);
        ShadowLooper.idleMainLooper();
    }

    /** Selects each tab in turn and tells what it shows: title, texts, then one line per row. */
    public static String pantalla(Activity activity) {
        StringBuilder text = new StringBuilder();
        ActionBar bar = activity.getActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            bar.selectTab(bar.getTabAt(i));
            ShadowLooper.idleMainLooper();
            text.append("[").append(bar.getTabAt(i).getText()).append("]\n");
            View arrel = activity.findViewById(android.R.id.content);
            ListView llista = (ListView) arrel.findViewById(android.R.id.list);
            text.append("  ").append(String.join(" | ", textos(arrel, llista))).append("\n");
            ListAdapter adapter = llista.getAdapter();
            for (int r = 0; adapter != null && r < adapter.getCount(); r++) {
                text.append("  - ").append(String.join(" | ", textos(adapter.getView(r, null, llista), null))).append("\n");
            }
        }
        return text.toString();
    }

    static List<String> textos(View view, View llevat) {
        List<String> textos = new ArrayList<String>();
        if (view == llevat) return textos;
        if (view instanceof TextView && !(view instanceof android.widget.Button) && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            textos.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textos.addAll(textos(((ViewGroup) view).getChildAt(i), llevat));
            }
        }
        return textos;
    }
}
