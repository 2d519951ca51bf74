package com.obradex.androidrecyclebin;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obradex.androidrecyclebin.navarxius.Llistat;
import com.obradex.androidrecyclebin.papelera.Servici1;
import com.obradex.androidrecyclebin.papelera.Servicifill00;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.WatchService;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way its host does: a device folder as the primary storage, Llistat launched,
 * and every service that it starts created and started in turn while the main looper idles.
 */
public final class Aplicacio {

    private Aplicacio() {
    }

    /** Starts a test clean, then makes the folder the primary storage device, mounted. */
    public static void dispositiu(File carpeta) {
        reinicia();
        carpeta.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(carpeta.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Several devices: the first is the primary storage, each other one a mounted storage volume
     * that the system reports.
     */
    public static void dispositius(File... carpetes) {
        dispositiu(carpetes[0]);
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        for (int i = 1; i < carpetes.length; i++) {
            carpetes[i].mkdirs();
            shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("volum" + i, carpetes[i], "volum" + i,
                    UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        }
    }

    public static ActivityController<Llistat> obre() {
        ActivityController<Llistat> controller = Robolectric.buildActivity(Llistat.class).setup();
        espera(Aplicacio::protegit, 30000);
        executa(300);
        return controller;
    }

    /** Whether the fill services are up and hold open every file that Servici1 scanned. */
    public static boolean protegit() {
        if (!SERVEIS.containsKey(Servicifill00.class.getName())) return false;
        int oberts = 0;
        try {
            for (int n = 0; n < 20; n++) {
                Map<?, ?> fill = (Map<?, ?>) Class.forName(String.format("%s%02d", Servicifill00.class.getName().replace("00", ""), n))
                        .getField("arxiusobertsfill").get(null);
                oberts += fill == null ? 0 : fill.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return oberts >= Servici1.numberoffiles;
    }

    /** The services that are running, as the host keeps them: one instance of each class. */
    static final Map<String, ServiceController<? extends Service>> SERVEIS = new LinkedHashMap<>();

    /**
     * Runs the host for ms: idles the main looper, destroys each service that was stopped, and
     * creates each service that was started (a running one gets the command again), reporting them
     * to the activity manager as running.
     */
    public static void executa(long ms) {
        long fi = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper();
            ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
            Intent intent;
            while ((intent = host.getNextStoppedService()) != null) {
                ServiceController<? extends Service> servei = SERVEIS.remove(intent.getComponent().getClassName());
                if (servei != null) servei.destroy();
            }
            while ((intent = host.getNextStartedService()) != null) {
                String nom = intent.getComponent().getClassName();
                ServiceController<? extends Service> servei = SERVEIS.get(nom);
                try {
                    if (servei == null) {
                        @SuppressWarnings("unchecked")
                        Class<? extends Service> classe = (Class<? extends Service>) Class.forName(nom);
                        servei = Robolectric.buildService(classe, intent).create();
                        SERVEIS.put(nom, servei);
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                servei.withIntent(intent).startCommand(0, SERVEIS.size());
                ShadowLooper.idleMainLooper();
            }
            List<ActivityManager.RunningServiceInfo> enmarxa = new ArrayList<>();
            for (String nom : SERVEIS.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(RuntimeEnvironment.getApplication().getPackageName(), nom);
                enmarxa.add(info);
            }
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(enmarxa);
            vigilants();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < fi);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the app (see executa) until the condition holds, for ms at most; tells whether it held. */
    public static boolean espera(BooleanSupplier condicio, long ms) {
        long fi = System.currentTimeMillis() + ms;
        while (!condicio.getAsBoolean()) {
            if (System.currentTimeMillis() > fi) return false;
            executa(100);
        }
        return true;
    }

    /**
     * Gives the app's static fields back the values that their initialisers give: each app class
     * is initialised again in a throwaway loader, and each value that is null, a primitive or a
     * plain Java object (an empty list, a format) is copied over. Values of the app's or Android's
     * own classes (handlers) are left as they are.
     */
    public static void reinicia() {
        SERVEIS.clear();
        paraobservadors();
        ClassLoader sandbox = Aplicacio.class.getClassLoader();
        String llistat = Llistat.class.getResource("Llistat.class").toString();
        URL classes;
        try {
            classes = new URL(llistat.substring(0, llistat.indexOf("com/obradex/")));
        } catch (java.net.MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        try (URLClassLoader fresc = new URLClassLoader(new URL[] {classes}, sandbox) {
            @Override
            protected Class<?> loadClass(String nom, boolean resol) throws ClassNotFoundException {
                if (!nom.startsWith("com.obradex.androidrecyclebin.") || nom.endsWith(".R") || nom.contains(".R$")) {
                    return super.loadClass(nom, resol);
                }
                synchronized (getClassLoadingLock(nom)) {
                    Class<?> classe = findLoadedClass(nom);
                    return classe != null ? classe : findClass(nom);
                }
            }
        }) {
            Path arrel = Paths.get(classes.toURI());
            List<Path> fitxers;
            try (Stream<Path> cami = Files.walk(arrel.resolve("com/obradex/androidrecyclebin"))) {
                fitxers = cami.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path fitxer : fitxers) {
                String nom = arrel.relativize(fitxer).toString().replace('/', '.').replaceAll("\\.class$", "");
                if (nom.endsWith(".R") || nom.contains(".R$")) continue;
                Class<?> vella = Class.forName(nom, false, sandbox);
                Class<?> nova = Class.forName(nom, true, fresc);
                for (Field camp : vella.getDeclaredFields()) {
                    int mod = camp.getModifiers();
                    if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || camp.isSynthetic()) continue;
                    Field nou = nova.getDeclaredField(camp.getName());
                    nou.setAccessible(true);
                    camp.setAccessible(true);
                    Object valor = nou.get(null);
                    if (valor == null || valor.getClass().getClassLoader() == null) {
                        camp.set(null, valor);
                    }
                }
            }
        } catch (Exception | LinkageError e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file watchers that the app has made since the test began (a restart replaces them). */
    static final Set<FileObserver> VIGILANTS = new LinkedHashSet<>();

    static void vigilants() {
        Map<?, ? extends FileObserver> vigilants = ReflectionHelpers.getStaticField(Servici1.class, "arxiusescanejatsfileobservers");
        if (vigilants != null) VIGILANTS.addAll(vigilants.values());
    }

    /**
     * Stops the file watchers that the last test left and closes the watch service behind each:
     * the host never closes them, and the system allows a process only so many.
     */
    static void paraobservadors() {
        vigilants();
        for (FileObserver observador : VIGILANTS) {
            List<FileObserver> observadors = new ArrayList<>();
            observadors.add(observador);
            List<? extends FileObserver> fills = ReflectionHelpers.getField(observador, "mObservers");
            if (fills != null) observadors.addAll(fills);
            observador.stopWatching();
            for (FileObserver o : observadors) {
                try {
                    ((WatchService) ReflectionHelpers.getField(Shadow.extract(o), "watchService")).close();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        VIGILANTS.clear();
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
