package com.obradex.androidrecyclebin.papelera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Finds the storage devices and writes them in the default preferences: "Numdispositius" (the
 * count, as a String) and "0".."n-1" (each device's root path). It is built for that side effect
 * alone; its callers read the preferences again afterwards.
 */
public class Enllasalabasededades {

	static final int MAXDISPOSITIUS = 4;

	ArrayList<String> rutes = new ArrayList<String>();

	public Enllasalabasededades(Context context) {
		// The primary external storage comes first, then every other mounted volume.
		afegeixdispositiu(Environment.getExternalStorageDirectory());
		StorageManager storagemanager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if (storagemanager != null) {
			for (StorageVolume volum : storagemanager.getStorageVolumes()) {
				if (Environment.MEDIA_MOUNTED.equals(volum.getState()))
					afegeixdispositiu(volum.getDirectory());
			}
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (int i = 0; i < rutes.size(); i++) {
			editor.putString(String.valueOf(i), rutes.get(i));
		}
		editor.putString("Numdispositius", String.valueOf(rutes.size()));
		// commit() writes synchronously: the callers read the count right after the constructor.
		editor.commit();
	}

	/**
	 * Adds a device root unless it is already there, lies inside one that is there, or holds
	 * one that is there; at most MAXDISPOSITIUS roots are kept.
	 */
	private void afegeixdispositiu(File arrel) {
		if (arrel == null || rutes.size() >= MAXDISPOSITIUS)
			return;
		String ruta;
		try {
			ruta = arrel.getCanonicalPath();
		} catch (IOException e) {
			ruta = arrel.getAbsolutePath();
		}
		for (String existent : rutes) {
			if (ruta.equals(existent) || ruta.startsWith(existent + "/") || existent.startsWith(ruta + "/"))
				return;
		}
		rutes.add(ruta);
	}
}
