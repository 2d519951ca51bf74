package com.obradex.androidrecyclebin.papeleraw;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.obradex.androidrecyclebin.R;
import com.obradex.androidrecyclebin.papelera.Enllasalabasededades;
import com.obradex.androidrecyclebin.papelera.arxiusesborratsdatasource;

import java.io.File;

/**
 * Picks the full-bin or empty-bin layout for every widget, depending on whether ".frb" holds any
 * regular file.
 */
public class WidgetProvider extends AppWidgetProvider {
	public static final String TAG = "androidrecyclebin";

	public static final String SETTING_UPDATE = "com.obradex.androidrecyclebin.papeleraw.WidgetProvider.SETTING_UPDATE";
	public static final String BASEDADES_CAMBIAT = "com.obradex.androidrecyclebin.papeleraw.WidgetProvider.BASEDADES_CAMBIAT";
	public static arxiusesborratsdatasource datasource = null;
	public static boolean buidar = false;
	public static boolean buida_pt0 = false;
	public static boolean buida_pt1 = false;
	public static boolean buida_pt2 = false;
	public static boolean buida_pt3 = false;

	String where = null;
	String wherecompost = null;
	String ordenarper = null;
	int cont = 0;
	Enllasalabasededades enllas = null;
	static File filerutapublica = null;
	public static String rutapublica = "/sdcard";
	static boolean nhihanelements = false;

	/**
	 * Refreshes the widgets when the database changes or the date changes;
	 * any other intent gets the default handling.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			final String action = intent.getAction();
			// getAction can return null. equalsIgnoreCase then throws, the catch logs it, and
			// super.onReceive is not called.
			if (action.equalsIgnoreCase(BASEDADES_CAMBIAT) == true
					|| (action.equalsIgnoreCase(Intent.ACTION_DATE_CHANGED) == true)) {
				// Extract the widget component name
				final AppWidgetManager gm = AppWidgetManager.getInstance(context);
				final int[] appWidgetIds = gm.getAppWidgetIds(new ComponentName(
						context,
						WidgetProvider.class));
				// Calls onUpdate directly with all of this provider's widget ids, so refreshing
				// does not wait for the system's update schedule.
				this.onUpdate(context, gm,
						appWidgetIds);

			} else
				super.onReceive(context, intent);
		} catch (Exception ee) {
			ee.printStackTrace();
			ee.getCause();
		}

	}

	/**
	 * Updates every widget with the layout for a full or an empty recycle bin,
	 * using RemoteViews
	 * */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		try {
			int N = appWidgetIds.length;
			// The static flag is reset on every update. With a count of 0 the folder is not
			// checked and the empty layout is used.
			nhihanelements = false;
			int numdispositius = 0;
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);

			if (settings != null) {
				numdispositius = Integer.valueOf(settings.getString(
						"Numdispositius", "0"));
			}
			if (numdispositius > 0) {

					// A null external files dir or a missing ".frb" folder throws. The catch then
					// leaves every widget on its previous layout.
					filerutapublica = context.getExternalFilesDir(null);
					
				rutapublica = filerutapublica.getAbsolutePath();
				String rutapapelera = rutapublica + "/.frb/";
				File papelera = new File(rutapapelera);
				File[] list = papelera.listFiles();
				for (int i = 0; i < list.length; i++) {
					if (list[i].isFile()) {
						nhihanelements = true;
						break;
					}
				}
			}
			if (nhihanelements == true) {
				// Perform this loop procedure for each App Widget that belongs
				// to
				// this provider
				for (int i = 0; i < N; i++) {
					int appWidgetId = appWidgetIds[i];

					// Create an Intent to launch DialogWidgetActivity
					Intent iLaunchMainActivity = new Intent(context,
							DialogWidgetActivity.class);
					iLaunchMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Same request code 0 and flags for every widget, so all of them share one
					// PendingIntent that opens the same dialog.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 0, iLaunchMainActivity, 0);

					// Get the layout for the App Widget and attach an on-click
					// listener
					// to its root
					RemoteViews views = new RemoteViews(
							context.getPackageName(),
							R.xml.widget_final_layout);

					// The root view ids differ: widget_root2 in the full layout and widget_root in
					// the empty one. Each id must exist in its own layout.
					views.setOnClickPendingIntent(R.id.widget_root2,
							pendingIntent);
					appWidgetManager.updateAppWidget(appWidgetId, views);

				}
			} else {
				for (int i = 0; i < N; i++) {
					int appWidgetId = appWidgetIds[i];

					// Create an Intent to launch DialogWidgetActivity
					Intent iLaunchMainActivity = new Intent(context,
							DialogWidgetActivity.class);
					iLaunchMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 0, iLaunchMainActivity, 0);

					// Get the layout for the App Widget and attach an on-click
					// listener
					// to its root
					RemoteViews views2 = new RemoteViews(
							context.getPackageName(),
							R.xml.widget_initial_layout);
					views2.setOnClickPendingIntent(R.id.widget_root,
							pendingIntent);
					appWidgetManager.updateAppWidget(appWidgetId, views2);
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			ee.getCause();
		}
	}
}
