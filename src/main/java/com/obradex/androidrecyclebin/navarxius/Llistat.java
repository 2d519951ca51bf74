package com.obradex.androidrecyclebin.navarxius;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.vending.billing.Botiga;
import com.google.android.gms.ads.InterstitialAd;
import com.obradex.androidrecyclebin.papelera.Enllasalabasededades;
import com.obradex.androidrecyclebin.papelera.Servici1;

import java.io.File;

/**
 * Launcher activity: one tab per counted device (Pestanyacero..Pestanyatres, at most four) and
 * the apps tab. The tabs cast their activity to it, show its interstitial and ask it for the
 * secure-erase purchase.
 */
public class Llistat extends Activity {

	public static final String SECUREERASE = "secureerase";

	/**
	 * Built in onCreate and never set back to null: the tabs call it from click handlers.
	 */
	public static InterstitialAd interstitial = null;

	SharedPreferences settings = null;
	int numdispositius = 0;

	private final BroadcastReceiver tancarllistat = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		interstitial = new InterstitialAd(this);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		numdispositius = Integer.valueOf(settings.getString("Numdispositius", String.valueOf(0)));
		// With no known devices, Enllasalabasededades is built and the count is read again.
		if (numdispositius <= 0) {
			new Enllasalabasededades(this);
			numdispositius = Integer.valueOf(settings.getString("Numdispositius", String.valueOf(0)));
		}
		// The tabs open the bin's database as they start, before Servici1 has made its folders.
		new File(getExternalFilesDir(null), ".frb/.databases").mkdirs();
		if (!estaservici1enmarxa())
			startService(new Intent(this, Servici1.class));
		registerReceiver(tancarllistat, new IntentFilter("tancarllistat"));

		ActionBar actionbar = getActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		Fragment[] pestanyes = {new Pestanyacero(), new Pestanyaun(), new Pestanyados(), new Pestanyatres()};
		for (int i = 0; i < Math.min(numdispositius, pestanyes.length); i++) {
			afegeixpestanya(actionbar, new File(settings.getString(String.valueOf(i), "/sdcard")).getName(), pestanyes[i]);
		}
		afegeixpestanya(actionbar, "APK", new PestanyaApp());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tabs registered their receivers in onStart: tell them which secure-erase icon to show.
		avisapestanyes(settings.getBoolean("secureerasepurchase", false));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(tancarllistat);
		super.onDestroy();
	}

	/**
	 * Asks the store for the secure-erase purchase and keeps its answer in "secureerasepurchase".
	 */
	public void comprarsecureerase() {
		new Botiga().compra(SECUREERASE, new Botiga.Resposta() {
			@Override
			public void comprat(String producte, boolean pagat) {
				settings.edit().putBoolean("secureerasepurchase", pagat).commit();
				avisapestanyes(pagat);
			}
		});
	}

	private void avisapestanyes(boolean comprat) {
		sendBroadcast(new Intent(comprat ? "ponericonosecureerase" : "ponericonosecureerasecarrito"));
	}

	private void afegeixpestanya(ActionBar actionbar, String titol, final Fragment pestanya) {
		actionbar.addTab(actionbar.newTab().setText(titol).setTabListener(new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				if (pestanya.isDetached())
					ft.attach(pestanya);
				else
					ft.add(android.R.id.content, pestanya);
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				ft.detach(pestanya);
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
	}

	private boolean estaservici1enmarxa() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (Servici1.class.getName().equals(service.service.getClassName()))
				return true;
		}
		return false;
	}
}
