/*
 * Runs the confirmation shown when the widget is tapped: it looks for any plain file in the ".frb"
 * folder under the app's external files directory and either asks whether to empty the bin or says
 * there is nothing to empty. On confirmation a worker thread shows a progress dialog, then for
 * each device index opens that device's data source in Servici1.datasources, drops and recreates
 * both of its tables and deletes the folder's files. It then hides the dialog, broadcasts
 * "refresca" and asks WidgetProvider to redraw. The worker thread reaches the UI only through the
 * two Handlers, and the preference "estembuidantlapapelerasansera" is set true when files are
 * found and false when emptying ends.
 */
package com.obradex.androidrecyclebin.papeleraw;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.obradex.androidrecyclebin.R;
import com.obradex.androidrecyclebin.navarxius.Pestanyacero;
import com.obradex.androidrecyclebin.papelera.Enllasalabasededades;
import com.obradex.androidrecyclebin.papelera.Servici1;
import com.obradex.androidrecyclebin.papelera.arxiusesborratsdatasource;

import java.io.File;
import java.util.ArrayList;

public class DialogWidgetActivity extends Activity {
	/**
	 * Set to the current instance in onCreate; the worker thread locks on it and both Handlers
	 * show their dialog with it.
	 */
	static Context context ;
	/**
	 * Set by HandlerShowDialogBuidar and cancelled then cleared by HandlerHideDialogBuidar, so the
	 * hide must follow a show.
	 */
	static ProgressDialog dialogtemp=null;
	static boolean nhihanelements=false;
	static boolean nhiharenombrat=false;
	WidgetProvider wp=new WidgetProvider();
	File tempfile=null;
	static String carpetarenombrada=null;
	static File filerutapublica=null;
	/**
	 * Replaced in onCreate by the app's external files directory; WidgetProvider reads ".frb"
	 * under the same directory.
	 */
	static String rutapublica="/sdcard";
	int numdispositius=0;
	SharedPreferences settings =null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		try {
			filerutapublica=DialogWidgetActivity.this.getExternalFilesDir(null);
			rutapublica=filerutapublica.getAbsolutePath();
		
			if(estaservici1enmarxa()==false){
				Intent intent = new Intent(DialogWidgetActivity.this, Servici1.class);
				DialogWidgetActivity.this.startService(intent);
			}
			settings = PreferenceManager.getDefaultSharedPreferences(this);
			
			if (settings!=null){
				// The count is stored as a string; a non-numeric value throws
				// NumberFormatException, which the outer catch takes, and then no dialog is shown.
				numdispositius = Integer.valueOf(settings.getString("Numdispositius", "0"));
			}
			if (numdispositius<=0)
			{
				new Enllasalabasededades(this);
				// The count is read again after Enllasalabasededades is built, so a value it may
				// have saved is picked up.
				numdispositius = Integer.valueOf(settings.getString("Numdispositius", "0"));
			}
			
			nhihanelements=false;
			if (numdispositius>0)
				{
				for (int d = 0; d < numdispositius; d++) {
					if (settings!=null){
						numdispositius = Integer.valueOf(settings.getString("Numdispositius", String.valueOf(0)));
					}
					File papelera = new File(rutapublica + "/.frb/");
					// listFiles returns null while ".frb" does not exist yet (Servici1, started
					// above, makes it later): the bin is then empty.
					File[] list = papelera.listFiles();
					for (int i = 0; list != null && i < list.length; i++) {
						if (list[i].isFile()) {
							nhihanelements=true;
							// The flag is raised as soon as one file is found, before the user
							// confirms.
							SavePreferencesBoolean ("estembuidantlapapelerasansera",true);
							break;
						}
					}
				}
				}
			if (nhihanelements)
			{
			// Confirm path: "yes" starts the emptying thread, and "no" only dismisses the dialog,
			// leaving the activity to finish when it leaves the foreground.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.segurbuidar)
					.setCancelable(false)
					.setPositiveButton(R.string.si,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// The work runs off the UI thread, so the dialogs are posted
									// through the Handlers instead of being shown here.
									new Thread(new Runnable() {
										public void run() {
											// Locking on the shared context lets only one emptying
											// run at a time for a given instance.
											synchronized (context) {
												// Nuestro código para eliminar
												// ficheros

												HandlerShowDialogBuidar.sendMessage(HandlerShowDialogBuidar
														.obtainMessage());

												try {
													if (estaservici1enmarxa() == false) {
														Intent intent = new Intent(
																context,
																Servici1.class);
														context.startService(intent);
														// The 5 second wait gives the just-started service
														// time before its datasources list is read.
														Thread.sleep(5000);
													}
													for (int d = 0; d < numdispositius; d++) {
														// Without Servici1's list, the list is made on the first
														// pass and each pass adds its own device's data source.
														if (Servici1.datasources == null || Servici1.datasources.size() <= d) {
															tempfile = new File(
																	rutapublica);
															if (Servici1.datasources == null) Servici1.datasources = new ArrayList<arxiusesborratsdatasource>();
															Servici1.datasources
																	.add(d,
																			new arxiusesborratsdatasource(
																					context,
																					d,
																					tempfile.getAbsolutePath()
																							+ "/.frb/",
																					this.getClass()
																							.getSimpleName()));
															if (Servici1.datasources
																	.get(d).database != null) {
																if (Servici1.datasources
																		.get(d).database
																		.isOpen() == false) {
																	Servici1.datasources
																			.get(d)
																			.open();
																}
															} else {
																Servici1.datasources
																		.get(d)
																		.open();
															}

														} else {
															// An existing data source is opened before its
															// tables are used.
															Servici1.datasources
																	.get(d)
																	.open();
														}
														// Dropping and then recreating both tables clears
														// every record of device d while keeping the schema.
														Servici1.datasources
																.get(d).database
																.execSQL("DROP TABLE IF EXISTS "
																		+ Servici1.datasources
																				.get(d).dbHelper.TABLE_ESBORRATS);
														Servici1.datasources.get(d).database.execSQL("DROP TABLE IF EXISTS "
														+ Servici1.datasources.get(d).dbHelper.TABLE_ESCANEJATS);

														Servici1.datasources
																.get(d).database
																.execSQL(Servici1.datasources
																		.get(d).dbHelper.DATABASE_CREATE_TABLE_ESBORRATS);
														Servici1.datasources
																.get(d).database
																.execSQL(Servici1.datasources
																		.get(d).dbHelper.DATABASE_CREATE_TABLE_ESCANEJATS);		

														// Waits one second, then broadcasts "refresca" once
														// per device so views reload the emptied tables.
														Thread.sleep(1000);
														Intent refrescant = new Intent(
																"refresca");
														context.sendBroadcast(refrescant);
														try {
															File temp = new File(
																	rutapublica
																			+ "/.frb/");
															File[] arxiuenesim = temp
																	.listFiles();
															// Only plain files are deleted; subdirectories of
															// ".frb" stay.
															for (int i = 0; i < arxiuenesim.length; i++) {
																if ((arxiuenesim[i].exists() == true)
																		&& (arxiuenesim[i]
																				.isFile() == true)) {
																	arxiuenesim[i]
																			.delete();
																}

															}
														} catch (Exception ee) {
															ee.printStackTrace();
														}
													}

													HandlerHideDialogBuidar
															.sendMessage(HandlerHideDialogBuidar
																	.obtainMessage());

													// The selection state on Pestanyacero is reset
													// because the listed items no longer exist.
													Pestanyacero.estantotsseleccionats = false;

													Intent refrescant = new Intent(
															"refresca");
													context.sendBroadcast(refrescant);
													nhihanelements=false;
													// Sends the update intent so WidgetProvider finds no
													// files and switches to the empty-bin layout.
													sendupdateintent(context);
													
													SavePreferencesBoolean ("estembuidantlapapelerasansera",false);

												} catch (Exception ee) {
													ee.printStackTrace();
													// A failed emptying ends too: the progress dialog and the
													// activity close and the flag is cleared.
													HandlerHideDialogBuidar.sendMessage(HandlerHideDialogBuidar.obtainMessage());
													SavePreferencesBoolean ("estembuidantlapapelerasansera",false);
												}
											}

										}
									}).start();

								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			}else{
				// Nothing-to-empty path: the only button clears the flag and closes the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getString(R.string.nohihares))
						.setCancelable(false)
						
						.setNegativeButton(context.getString(R.string.tancar),
								new DialogInterface.OnClickListener() {
									public void onClick (DialogInterface dialog, int id) {
										nhihanelements=false;
										finish();
									}
								});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		} catch (Exception e) {
		e.printStackTrace();
		}

	}

	/**
	 * Built in a field initializer on the main thread, so handleMessage runs there. The dialog is
	 * indeterminate and cannot be cancelled by the user.
	 */
	Handler HandlerShowDialogBuidar = new Handler() {

		public void handleMessage(Message msg) {
			try {
				context.getApplicationContext();
				dialogtemp = ProgressDialog.show(context, null,
						getString(R.string.limpiarpapelera), true, false);
				dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
				dialogtemp.show();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	};

	/**
	 * Closing the dialog and finishing the activity happen together, on success and in the
	 * worker's catch alike.
	 */
	Handler HandlerHideDialogBuidar = new Handler() {

		public void handleMessage(Message msg) {
			try {
				dialogtemp.cancel();
				finish();
				dialogtemp = null;
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}

	};

	/**
	 * Finishing here and in onStop closes the activity whenever it leaves the foreground, and it
	 * is never resumed.
	 */
	public void onPause() {
		super.onPause();
		finish();
	}

	public void onStop() {
		super.onStop();
		finish();
	}

	
	/**
	 * Static so it works with any Context; the explicit BASEDADES_CAMBIAT broadcast makes
	 * WidgetProvider.onReceive call onUpdate for every widget it owns.
	 */
	public static void sendupdateintent(Context context) {
		try {
			// Asks the widget provider to refresh the widgets
			Intent updateintent = new Intent(context, WidgetProvider.class);
			updateintent
					.setAction("com.obradex.androidrecyclebin.papeleraw.WidgetProvider.BASEDADES_CAMBIAT");
			context.sendBroadcast(updateintent); 
		} catch (Exception ef) {
			ef.printStackTrace();
		}
	}

	/**
	 * Builds the full name package + ".papelera.Servici1" and compares it, ignoring case, with
	 * each running service, returning true at the first match.
	 */
	private boolean estaservici1enmarxa() {

		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		boolean esta = false;
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			String rutadelservici=this.getPackageName();
			rutadelservici=rutadelservici+".papelera.Servici1";
			if ((rutadelservici).equalsIgnoreCase(service.service
					.getClassName()) == true) {
				esta = true;
				return esta;
			}
		}
		return esta;
	}

	/**
	 * commit writes synchronously before returning; the method is called both on the UI thread and
	 * on the worker thread.
	 */
	private void SavePreferencesBoolean (String key, boolean value){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);		
		SharedPreferences.Editor editor = sharedPreferences.edit();		
		editor.putBoolean(key, value);		
		editor.commit();		
	}
	
}
