/*
 * Shows the first tab of a recycle bin as a list of deleted-file rows, read from a per-device
 * database through the static arxiusesborratsdatasource, with actions to restore, delete, securely
 * erase, empty, filter, sort and select them. Most state is static and shared by the nested task,
 * the handlers and the receivers. The where, wheresourcemounteddevices and ordenarper parts
 * combine into wherecompost, which SelectDataTask uses to reload values and the adapter. Each
 * destructive action checks there is something to act on and asks for confirmation. It then works
 * on a plain thread that posts messages to Handlers for dialogs and, when done, to mirefresco to
 * reload the list. onStart must run first, since it sets ctx, the settings, the bin path and the
 * data source, and onStop unregisters the receivers onStart registered.
 */
package com.obradex.androidrecyclebin.navarxius;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obradex.androidrecyclebin.R;
import com.obradex.androidrecyclebin.papelera.Enllasalabasededades;
import com.obradex.androidrecyclebin.papelera.Servici1;
import com.obradex.androidrecyclebin.papelera.SqlHelper;
import com.obradex.androidrecyclebin.papelera.arxiuesborrat;
import com.obradex.androidrecyclebin.papelera.arxiusesborratsdatasource;
import com.obradex.androidrecyclebin.papeleraw.WidgetProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Pestanyaun extends ListFragment
{
	/**
	 * Prefix of every bin copy's file name: the copy of a row named nom sits at rutapapelera +
	 * "frb-" + nom, so for a row named a.jpg it is <rutapapelera>frb-a.jpg.
	 */
	public final static String PATROFRB = "frb";

	static final String URI_votam = "http://play.google.com/store/apps/details?id=com.obradex.androidrecyclebin";

	public static HashMap<String, Bitmap> mCacheMap = new HashMap<String, Bitmap>();

	/**
	 * Set by buidar when the bin folder holds at least one regular file; it is cleared only at the
	 * end of a completed empty, so its value carries over between calls.
	 */
	static boolean nhihanelements = false;

	/**
	 * File path shown by the erase and mostradialeg progress dialogs; the delete, restore and
	 * erase loops also set it for each file they handle.
	 */
	static String filename = null;

	/**
	 * Rebuilt on every SelectDataTask run; the detail dialog reads rows from it by position, so
	 * pos always indexes this adapter.
	 */
	static FoundAdapterun adapter = null;

	/**
	 * Cursor for the same selection and order as values, handed to each new adapter.
	 */
	static Cursor currentCursor = null;

	public static int arxiusapestanyaun = 0;

	/**
	 * Tab number; its string form, "1", is the settings key that holds this tab's device path, and
	 * it is also passed to the data source.
	 */
	public static int numpestanya = 1;

	/**
	 * Shared data source for this tab, created by the first onStart and reused by every query and
	 * update in this class.
	 */
	public static arxiusesborratsdatasource datasources = null;

	static ListView listView = null;

	/**
	 * Optional extra filter clause that starts with " AND", set by recerca; most refresh paths
	 * clear it unless the search button is active.
	 */
	static String where = null;

	/**
	 * Full selection passed to the queries: wheresourcemounteddevices followed by where when where
	 * is set.
	 */
	static String wherecompost = null;

	/**
	 * Bin folder path handed to the adapter; onStart sets it to rutapapelera.
	 */
	static String carpetaamboriginals = null;

	/**
	 * Absolute paths of the regular files in the bin folder, filled in onStart and trimmed as
	 * restores remove bin copies; it is also handed to the adapter.
	 */
	static ArrayList<String> arxiusalapapeleraun = new ArrayList<String>();

	/**
	 * Base clause that limits rows to this tab's device, e.g. " rutadeldispositiu = '/sdcard'";
	 * each action appends its own " AND ..." part to it.
	 */
	public static String wheresourcemounteddevices = null;

	/**
	 * Order clause such as "nom ASC", or null for the data source's default; the three sort
	 * methods switch it.
	 */
	public static String ordenarper = null;

	/**
	 * Device count read from the Numdispositius setting; buidar works on this many data sources.
	 */
	static int numdispositius = 0;

	static File filerutapublica;

	static Intent i = null;

	/**
	 * Whether the select-all state is on; refreshes copy it into the select-all checkbox, and each
	 * completed bulk action turns it off.
	 */
	public static boolean estantotsseleccionats = false;

	static Bitmap thumbnail = null;

	/**
	 * True while a search filter is active; refresh paths keep where only while it is set.
	 */
	static boolean botorecercaselect = false;

	public static CheckBox botoseleccionartotsun = null;

	/**
	 * Formats sizes with at most two decimals and no trailing zeros, so 1.5 shows as "1.5" and
	 * 1.430511 as "1.43".
	 */
	static DecimalFormat twoDForm = new DecimalFormat("#.##");

	static Bitmap imageoriginal;

	static final int imageHeight = 128;

	/**
	 * Rows of the last query; SelectDataTask replaces the list and the count label shows its size.
	 */
	static List<arxiuesborrat> values = new ArrayList<arxiuesborrat>();

	/**
	 * Adapter position of the row shown in the detail dialog; the arrows and the detail actions
	 * move it, and -1 means no row has been opened yet.
	 */
	static int pos = -1;

	static Bitmap imatge = null;

	static TextView posicioitotaladetalls;

	static Button capaladreta;

	static Button capalaesquerra;

	static TextView nomaldialog;

	static TextView rutaoriginalaldialog;

	static TextView dataesborrataldialog;

	static TextView tamanyaldialog;

	static ImageView previewaldialog;

	/**
	 * Progress dialog for the scanning broadcasts, kept apart from dialogtemp so each can be
	 * hidden on its own.
	 */
	static ProgressDialog dialogscanning;

	/**
	 * Single slot shared by the restore, delete, erase, empty, select and mostradialeg progress
	 * dialogs; showing a new one replaces the reference to the previous one.
	 */
	static ProgressDialog dialogtemp;

	static ImageView iconaldialog;

	public static Button purchasedeleteadsbutton;

	public static Button purchasereinstalloldappsbutton;

	public static Button purchasesecureerasebutton;

	/**
	 * Row count shown in the label and in the detail dialog's position text; -1 until the first
	 * refresh.
	 */
	public static int quantitataun = -1;

	/**
	 * Hosting activity, set in onStart; the static helpers here read it, so none of them work
	 * before onStart has run.
	 */
	public static Context ctx = null;

	public static TextView quantitatelementsapestanyaun = null;

	public static ImageView tipusorden = null;

	public static ImageView nomorden = null;

	public static ImageView tamanyorden = null;

	public static double screenInches = 2;

	/**
	 * Detail dialog opened by a long press; the detail delete and actualitzadetalls cancel it when
	 * no earlier row is left.
	 */
	static Dialog dialog = null;

	/**
	 * Default shared preferences, read in onStart and reloaded on each refrescallistat.
	 */
	static SharedPreferences settings = null;

	/**
	 * Bin folder, rutapublica + "/.frb/", ending in a separator so the prefixed file names can be
	 * appended directly.
	 */
	public static String rutapapelera = null;

	/**
	 * Dialog shown by the two startup broadcasts and dismissed by the ocultarprogressdialog
	 * receiver.
	 */
	public static ProgressDialog progressdialog = null;

	/**
	 * The app's external files folder; "/sdcard" holds only until onStart replaces it.
	 */
	public static String rutapublica = "/sdcard";

	TextView pestanyaunruta = null;

	String carpetarenombrada = null;

	File tempfile = null;

	/**
	 * Scratch list for the detail restore; it is cleared and set to null at the end of that
	 * method.
	 */
	List<arxiuesborrat> arxiusacopiar;

	/**
	 * Scratch list for the detail delete; cleared and set to null at the end of that method.
	 */
	List<arxiuesborrat> arxiusaesborrar;

	File fesborrantse = null;

	TelephonyManager manager = null;

	String numdisp = null;

	String rutadispositiu = null;

	boolean botodestruiractivat = false;

	/**
	 * Hosting activity cast to Llistat in onStart; comprar calls through it.
	 */
	Llistat llistat = null;

	/**
	 * Purchase dialog hidden on the ocultadialegcomprar broadcast; when it is null the hide
	 * handler's exception is caught.
	 */
	public static Dialog dialogcomprar = null;

	/**
	 * Handler that the worker threads post to when they finish; it reruns SelectDataTask and
	 * updates the checkbox and count. Being static and built with no looper argument, it is bound
	 * to the looper of the thread that initialises the class.
	 */
	public static Handler mirefresco = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// execute() runs onPreExecute on the calling thread before it returns, so values
				// already holds the new rows when its size is read below.
				new SelectDataTask().execute();

				// Clearing where after the reload keeps a filter only while the search button is
				// active; the reload above still used the old value.
				if (!botorecercaselect)
					where = null;

				// Mirrors the select-all flag into the checkbox, which stays null until onStart
				// finds it.
				if (botoseleccionartotsun != null)
					if (estantotsseleccionats)
						botoseleccionartotsun.setChecked(true);
					else
						botoseleccionartotsun.setChecked(false);

				quantitatelementsapestanyaun.setText(String.valueOf(values.size()));
				quantitataun = values.size();
			}//try
			catch (Exception e) 
			{
				// Any failure, such as a null count label before onStart, only hides the progress
				// dialogs.
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}
	};// public static Handler mirefresco

	/**
	 * Consumes every key by returning true; only the back key also hides any progress dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ocultaelsdialegs();
		}
		return true;
	};

	/**
	 * Reloads the rows for wherecompost: the queries run in onPreExecute on the thread that calls
	 * execute, and onPostExecute builds a fresh adapter and attaches it to the list. The
	 * background step has no work and returns null.
	 */
	public static class SelectDataTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			
			try
			{
			
			// Rebuilds the selection from the current where, so a where set just before execute
			// takes effect, e.g. " rutadeldispositiu = '/sdcard' AND ( nom LIKE '%a%' ... )".
			if (where != null)
				wherecompost = wheresourcemounteddevices + where;
			else
				wherecompost = wheresourcemounteddevices;
			// values and currentCursor come from the same selection and order, so the list rows
			// and the cursor match one to one.
			values = datasources.obtindretotselsarxiusesborrats(wherecompost, ordenarper);
			currentCursor = datasources.obtindrecursor(wherecompost, ordenarper);

			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				
			}//catch (Exception e) 
		}

		@Override
		protected String doInBackground(String... params)
		{
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
			// A new adapter per reload, rather than an update of the old one, so each list row
			// reflects the latest values, cursor and bin file list.
			adapter = new FoundAdapterun(ctx, R.layout.filaun, values, currentCursor, numpestanya, arxiusalapapeleraun,carpetaamboriginals);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
			
			
			
		}

	}

	/**
	 * Only inflates the layout; the views inside it are looked up in onStart, once the fragment's
	 * view exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.pestanyaun, container, false);
	}

	@Override
	public void onStart()
	{

		super.onStart();

		try
		{
			// ctx must be set first: the receivers, the static helpers and the data source below
			// all use it.
			ctx = getActivity();

			llistat = (Llistat) getActivity();

			// Each receiver here is paired with an unregister call in onStop, in the same order;
			// the action strings are bare names, so any broadcast with that action reaches this
			// fragment.
			ctx.registerReceiver(refresca, new IntentFilter("refresca"));

			ctx.registerReceiver(ocultadialegcomprar, new IntentFilter("ocultadialegcomprar"));

			ctx.registerReceiver(mostradialeg, new IntentFilter("mostradialeg"));

			ctx.registerReceiver(ocultadialeg, new IntentFilter("ocultadialeg"));

			ctx.registerReceiver(mostradialegescanejantarxiusaprotegir, new IntentFilter("mostradialegescanejantarxiusaprotegir"));

			ctx.registerReceiver(ocultadialegescanejantarxiusaprotegir, new IntentFilter("ocultadialegescanejantarxiusaprotegir"));

			ctx.registerReceiver(ponericonosecureerase, new IntentFilter("ponericonosecureerase"));

			ctx.registerReceiver(ponericonosecureerasecarrito, new IntentFilter("ponericonosecureerasecarrito"));
			
			ctx.registerReceiver(mostrardialogoescaneando, new IntentFilter("mostrardialogoescaneando"));
			
			ctx.registerReceiver(mostrardialogofinalizando, new IntentFilter("mostrardialogofinalizando"));
			
			ctx.registerReceiver(ocultarprogressdialog, new IntentFilter("ocultarprogressdialog"));

			quantitatelementsapestanyaun = (TextView) getView().findViewById(R.id.quantitatelementsapestanyaun);

			pestanyaunruta = (TextView) getView().findViewById(R.id.pestanyaunruta);

			tipusorden = (ImageView) getView().findViewById(R.id.tipusorden);

			nomorden = (ImageView) getView().findViewById(R.id.nomorden);

			tamanyorden = (ImageView) getView().findViewById(R.id.tamanyorden);

			settings = PreferenceManager.getDefaultSharedPreferences(ctx);
			// getExternalFilesDir can return null when external storage is unavailable; the next
			// line then throws and the outer catch only hides dialogs, leaving the rest of this
			// setup undone.
			filerutapublica = ctx.getExternalFilesDir(null);
			rutapublica = filerutapublica.getAbsolutePath();

			if (settings != null)
			{
				// The device path is stored under the tab number as key, "1" for this tab, with
				// "/sdcard" when no value has been saved.
				rutadispositiu = settings.getString(String.valueOf(numpestanya), "/sdcard");
				rutapapelera = rutapublica + "/" + ".frb" + "/";
				// Numdispositius is stored as a string; a value that is not a number throws
				// NumberFormatException into the outer catch.
				numdispositius = Integer.valueOf(settings.getString("Numdispositius", String.valueOf(0)));
			}// if (settings != null)

			if (where != null)
				wherecompost = wheresourcemounteddevices + where;
			else
				wherecompost = wheresourcemounteddevices;

			// Quotes the device path as an SQL literal, e.g. " rutadeldispositiu = '/sdcard'",
			// which all later selections start from.
			wheresourcemounteddevices = " rutadeldispositiu = '" + rutadispositiu + "'";

			// The data source is static and built only once; later onStart calls reuse it as it
			// is.
			if (datasources == null)
			{
					datasources = new arxiusesborratsdatasource(ctx, numpestanya, rutapapelera,this.getClass().getSimpleName());
					if (datasources.database != null)
					{
						// Opens the database only when it exists but is closed, or when it has not
						// been created yet.
						if (!datasources.database.isOpen())
							datasources.open();
					}
					else
					{
						datasources.open();
					}

			}// if (datasources == null)

			// Clears every selection mark when the tab starts, on a worker thread; that thread's
			// message to mirefresco reloads the list again.
			deseleccionartots();
			
			refrescallistat();

			carpetaamboriginals = rutapapelera;

			arxiusalapapeleraun = new ArrayList<String>();

			File papelera = new File(rutapapelera); // carpeta de la paperera
			// listFiles returns null when the bin folder is missing; the loop then throws into the
			// outer catch, and the buttons below are left without listeners.
			File[] list = papelera.listFiles(); // obtenir llista d'arxius tipus File

			for (int j = 0; j < list.length; j++)
			{
				// Only regular files are listed; subfolders in the bin are skipped.
				if (list[j].isFile())
				{
					arxiusalapapeleraun.add(list[j].getAbsolutePath()); // afegim tots els arxius amagats a la llista

				}// if (list[j].isFile())
			}// for (int j = 0; j < list.length; j++)

			arxiusapestanyaun = list.length - 2;
			pestanyaunruta.setText(rutadispositiu);
			// registerForContextMenu makes a long press on a row call onCreateContextMenu, which
			// opens the detail dialog instead of filling a menu.
			listView = getListView();
			registerForContextMenu(listView);
			
			botorestaura = (Button) getView().findViewById(R.id.BotoRestauraun);
			// Each button runs its action and then refreshes at once; most actions only show a
			// dialog and do their work on a thread, so the list is reloaded again when that thread
			// posts to mirefresco.
			botorestaura.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					copiaarxiusarutaoriginal();
					refrescallistat();
				}// onClick (View v)
			});// new View.OnClickListener()

			botoesborrar = (Button) getView().findViewById(R.id.BotoEsborrarun);
			botoesborrar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					esborrararxiusselccionats();
					refrescallistat();
				}// onClick (View v)
			});// new View.OnClickListener()

			botodestruir = (Button) getView().findViewById(R.id.Botodestruir);
			botodestruir.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Secure erase runs only when the secureerasepurchase setting is true;
					// otherwise the purchase flow starts through comprar.
					if ((settings != null) && (settings.getBoolean("secureerasepurchase", false)))
					{
						try
						{
							Borratsegur();
						}// try
						catch (InterruptedException e)
						{
							ocultaelsdialegs();
							e.printStackTrace();
						}// catch (InterruptedException e)
						refrescallistat();
					}// if ((settings != null) && (settings.getBoolean("secureerasepurchase", false)))
					else
					{
						comprar();
					}// else
				}// onClick (View v)
			});// new View.OnClickListener()

			botoesbuidar = (Button) getView().findViewById(R.id.BotoBuidarun);
			botoesbuidar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					buidar();
					refrescallistat();
				}// onClick (View v)
			});// new View.OnClickListener()

			botorecerca = (Button) getView().findViewById(R.id.BotoRecercaun);
			botorecerca.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					recerca();
					refrescallistat();
				}// onClick (View v)
			});// new View.OnClickListener()

			botoordenarpertipus = (Button) getView().findViewById(R.id.BotoTipusun);
			botoordenarpertipus.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ordenarpertipus();
					refrescallistat();
				}// onClick (View v)
			});// new View.OnClickListener()

			botoordenarpernom = (Button) getView().findViewById(R.id.BotoNomun);
			botoordenarpernom.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ordenarpernom();
					refrescallistat();
				}// onClick (View v)
			});// new View.OnClickListener()

			botoordenarpertamany = (Button) getView().findViewById(R.id.BotoTamanyun);
			botoordenarpertamany.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ordenarpertamany();
					refrescallistat();
				}// onClick (View v)
			});// new View.OnClickListener()

			botoseleccionartotsun = (CheckBox) getView().findViewById(R.id.checkallun);
			// The checkbox click flips the select-all state through seleccionartots rather than
			// reading the checkbox's own checked value; the handlers later set the box to match
			// the flag.
			botoseleccionartotsun.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					seleccionartots();
					refrescallistat();
				}// onClick (View v)
			});// new View.OnClickListener()

			refrescallistat();
		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 
		
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Unregisters the eleven receivers registered in onStart; if one call throws, the calls after
	 * it are skipped and the catch only hides dialogs.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		try
		{
			ctx.unregisterReceiver(refresca);
			ctx.unregisterReceiver(ocultadialegcomprar);
			ctx.unregisterReceiver(mostradialeg);
			ctx.unregisterReceiver(ocultadialeg);
			ctx.unregisterReceiver(mostradialegescanejantarxiusaprotegir);
			ctx.unregisterReceiver(ocultadialegescanejantarxiusaprotegir);
			ctx.unregisterReceiver(ponericonosecureerase);
			ctx.unregisterReceiver(ponericonosecureerasecarrito);
			ctx.unregisterReceiver(mostrardialogoescaneando);
			ctx.unregisterReceiver(mostrardialogofinalizando);
			ctx.unregisterReceiver(ocultarprogressdialog);
			
			
		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 

	}// onStop()

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}// onDestroy()

	/**
	 * Static so the worker threads and static helpers here can call it with ctx after each change;
	 * the explicit target class means only WidgetProvider receives the broadcast.
	 */
	public static void sendupdateintent(Context context)
	{
		try
		{
			// Send the update request to the specified AppWidget component
			Intent i = new Intent(context, WidgetProvider.class);
			i.setAction("com.obradex.androidrecyclebin.papeleraw.WidgetProvider.BASEDADES_CAMBIAT");

			context.sendBroadcast(i);
		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 
		
		
	}// public void sendupdateintent()

	/**
	 * Scans the running services, Integer.MAX_VALUE being the largest list size asked for, and
	 * reports whether one's class name equals the package name plus ".papelera.Servici1", ignoring
	 * case. The match holds only while getPackageName() equals com.obradex.androidrecyclebin, the
	 * Java package root of the imported Servici1.
	 */
	private boolean estaservici1enmarxa()
	{
		boolean estaservici1enmarxa = false;

		ActivityManager manager = (ActivityManager) Pestanyaun.ctx.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			String rutadelservici = Pestanyaun.ctx.getPackageName() + ".papelera.Servici1";
			if (rutadelservici.equalsIgnoreCase(service.service.getClassName()))
			{
				estaservici1enmarxa = true;
				break;
			}
		}

		return estaservici1enmarxa;
	}// private boolean estaservici1enmarxa()

	/**
	 * commit writes synchronously, so the value is stored before the caller goes on; its boolean
	 * result is ignored.
	 */
	private void SavePreferencesBoolean(String clau, boolean valor)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(clau, valor);
		editor.commit();
	}// private void SavePreferencesBoolean(String clau, boolean valor)

	/**
	 * Gathers the selected items and, once the user confirms, runs the external tool on each bin
	 * file before removing its row, which goes only when the tool exits 0.
	 */
	public void Borratsegur() throws InterruptedException
	{
		try
		{

			// The " AND selected = 1" clause, also used by restore and delete, limits the query to
			// the checked rows of this device.
			String esborrarwhere = " AND selected = 1";

			String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;


			// This list only decides which dialog to show; it is cleared right after the
			// non-blocking dialog opens, so the worker queries the selection again once the user
			// confirms.
			List<arxiuesborrat> arxiusaesborrar = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost, ordenarper);

			if (arxiusaesborrar.size() > 0)
			{

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.confirmacioesborrarsegur).setCancelable(false)
				.setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{

						new Thread(new Runnable()
						{
							public void run()
							{
								try
								{
									// esborratsegur stays true while the worker runs and is set
									// false after the loop, the refresh and CreateInters.
									SavePreferencesBoolean("esborratsegur", true);

									String esborrarwhere = " AND selected = 1";

									String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
									List<arxiuesborrat> arxiusseleccionatsperaseresborrats = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost, ordenarper);
									for (int i = 0; i < arxiusseleccionatsperaseresborrats.size(); i++)
									{

										// Bin copy path from rutapapelera, the frb- prefix and the
										// row name, e.g. <rutapapelera>frb-a.jpg.
										File f = new File(rutapapelera + Pestanyaun.PATROFRB + "-" + arxiusseleccionatsperaseresborrats.get(i).getNom());
										// Set before the dialog message is posted, because
										// HandlerShowDialogDestruint puts filename into its text.
										filename = f.getAbsolutePath();

										// Rows whose bin copy is missing are skipped entirely and
										// keep their database row.
										if (DocumentFile.fromFile(f).exists())
										{

											HandlerShowDialogDestruint.sendMessage(HandlerShowDialogDestruint.obtainMessage());
											Thread.sleep(500);

											// each argument passed on its own so the file path is never split
											String[] command = { ctx.getFilesDir() + "/app_/" + ".service", "-z", "-f", "-u", "--iterations=16", f.getAbsolutePath() };

											int sortida = -1;
											try
											{
												// waitFor() blocks this worker thread until the
												// external process exits. The row is deleted below
												// only when the process ran and exited 0.
												sortida = Runtime.getRuntime().exec(command).waitFor();
											}
											catch (Exception e) 
											{
												ocultaelsdialegs();
												e.printStackTrace();
											}//catch (Exception e) 


											// The database row goes after the external process has
											// run and exited 0, and only for files that existed in
											// the bin when checked above.
											if (sortida == 0) datasources.deletearxiuesborrat(arxiusseleccionatsperaseresborrats.get(i));
											HandlerHideDialogDeleting.sendMessage(HandlerHideDialogDeleting.obtainMessage());
											Thread.sleep(500);

											if (DocumentFile.fromFile(f).exists())
											{
											}// if(f.exists())

										}// if(f.exists())

									}// for(i=0;i<arxiusseleccionatsperaseresborrats.size();i++)

									// Cleared before the refresh message, so the handler unchecks
									// the select-all box.
									estantotsseleccionats = false;

									// Posts to mirefresco, which reloads the list from the rows
									// that remain.
									mirefresco.sendMessage(mirefresco.obtainMessage());

									arxiusseleccionatsperaseresborrats.clear();
									arxiusseleccionatsperaseresborrats = null;

									sendupdateintent(ctx);
									CreateInters();
									SavePreferencesBoolean("esborratsegur", false);

								}// try
								catch (Exception e) 
								{
									e.printStackTrace();
									ocultaelsdialegs();
								}//catch (Exception e) 


							}// public void run()
						}).start();

					}// onClick()
	
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						CreateInters();
					}// onClick()
				});// setNegativeButton

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}// if(arxiusaesborrar.size()>0)
			else
			{
				// With nothing checked, only a notice is shown and no external process runs.
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

				builder.setMessage(R.string.selecciona_element).setCancelable(false)
						.setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								CreateInters();
							}// onClick()
						});// setNegativeButton

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}// else query
			arxiusaesborrar.clear();
		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 

	}// public void Borratsegur()

	/**
	 * Dismisses the two shared progress dialogs when present and showing, leaving their references
	 * set; most catch blocks here call it so a failure does not leave a progress dialog on screen.
	 */
	public static void ocultaelsdialegs()
	{
		if (dialogtemp != null)
			if (dialogtemp.isShowing())
				dialogtemp.dismiss();

		if (dialogscanning != null)
			if (dialogscanning.isShowing())
				dialogscanning.dismiss();
	}// public static void ocultaelsdialegs()

	/**
	 * Returns true when startActivity accepted the intent and false when no activity can handle
	 * it, instead of letting ActivityNotFoundException escape.
	 */
	private boolean MyStartActivity(Intent aIntent)
	{
		boolean iniciada = false;
		try
		{
			startActivity(aIntent);
			iniciada = true;
		}
		catch (ActivityNotFoundException e)
		{

		}
		return iniciada;
	}// private boolean MyStartActivity(Intent aIntent)

	/**
	 * Restores the checked rows: after confirmation a worker copies each bin copy back to its
	 * original folder, and only a destination that exists afterwards leads to removing the row,
	 * the bin file and its entry in arxiusalapapeleraun. A media scan is then requested for each
	 * destination, and the list and widget are refreshed once the loop ends.
	 */
	public void copiaarxiusarutaoriginal()
	{

		String copiarwhere = " AND selected = 1";

		String copiarwherecompost = wheresourcemounteddevices + copiarwhere;
		// Only checks whether anything is checked; the worker repeats the query after
		// confirmation.
		List<arxiuesborrat> arxiusacopiar = datasources.obtindretotselsarxiusesborrats(copiarwherecompost, ordenarper); // obtindretotselsarxiusesborrats()

		if (arxiusacopiar.size() > 0)
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(getString(R.string.confirmaciorestaurar)).setCancelable(false)
					.setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{

							new Thread(new Runnable()
							{
								public void run()
								{
									try
									{

										// The restoring dialog stays up for the whole loop and is
										// hidden once after it.
										HandlerShowDialogRestoring.sendMessage(HandlerShowDialogRestoring.obtainMessage());

										String copiarwhere = " AND selected = 1";

										String copiarwherecompost = wheresourcemounteddevices + copiarwhere;
										List<arxiuesborrat> arxiusseleccionatsperacopiar = datasources.obtindretotselsarxiusesborrats(copiarwherecompost, ordenarper);

										for (int i = 0; i < arxiusseleccionatsperacopiar.size(); i++)
										{
											String nom = arxiusseleccionatsperacopiar.get(i).getNom();
											String rutadelarxiualapapelera = rutapapelera + Pestanyaun.PATROFRB + "-" + nom;
											// rutaoriginal is used as a folder and the name is
											// appended without a separator, so it must end in one:
											// "/sdcard/DCIM/" plus "a.jpg" gives
											// "/sdcard/DCIM/a.jpg".
											String rutadedestidelarxiu = arxiusseleccionatsperacopiar.get(i).getRutaoriginal();

											File tmpfile = new File(rutadedestidelarxiu);
											// The false second argument grants each permission to
											// every user, not just the owner.
											tmpfile.setReadable(true, false);
											tmpfile.setWritable(true, false);
											tmpfile.setExecutable(true, false);

											if (!tmpfile.exists())
											{
												// Creates the original folder and any missing
												// parents when the folder no longer exists.
												tmpfile.mkdirs();
											}
											rutadedestidelarxiu = rutadedestidelarxiu + nom;
											File tmpfile1 = new File(rutadedestidelarxiu);

											tmpfile1.setReadable(true, false);
											tmpfile1.setWritable(true, false);
											tmpfile1.setExecutable(true, false);

											filename = rutadedestidelarxiu;
											// Copies file
											InputStream in = null;
											FileOutputStream out = null;
											try
											{
												in = new FileInputStream(rutadelarxiualapapelera);
												File outFile = new File(rutadedestidelarxiu);
												out = new FileOutputStream(rutadedestidelarxiu);
												// TAMANY BUFFER
												byte[] buffer = new byte[4096];
												int bytes_read;
												while ((bytes_read = in.read(buffer)) != -1)
													out.write(buffer, 0, bytes_read);
											}
											catch (IOException e)
											{
												ocultaelsdialegs();
												System.err.println("Error");
												// A copy that failed partway is no restore: its
												// partial destination goes, so the check below
												// keeps the row and the bin copy.
												if (out != null) new File(rutadedestidelarxiu).delete();
											}
											finally
											{
												// Both streams are closed in finally whether or not
												// the copy failed; errors on close are ignored.
												if (in != null)
												{
													try
													{
														in.close();
													}
													catch (IOException e)
													{

													}// catch (IOException e)
												}// if (in != null)
												if (out != null)
												{
													try
													{
														out.close();
													}
													catch (IOException e)
													{

													}// catch (IOException e)
												}// if (out != null)
											}// finally

											tempfile = new File(rutadedestidelarxiu);
											// Success is judged only by the destination existing
											// afterwards, not by a byte count.
											if (DocumentFile.fromFile(tempfile).exists())
											{

												// The row is deleted before the bin copy, and the
												// path is then dropped from arxiusalapapeleraun to
												// match the folder.
												datasources.deletearxiuesborrat(arxiusseleccionatsperacopiar.get(i));
												File f = new File(rutadelarxiualapapelera);
												if (DocumentFile.fromFile(f).exists())
												{
													DocumentFile.fromFile(f).delete();
												} // if(f.exists())
												arxiusalapapeleraun.remove(rutadelarxiualapapelera);

												try
												{
													/** treure el ffrrbb del nom del fitxer */
													File fdavant = new File(rutadedestidelarxiu);
													// Removes every "ffrrbb" from the whole destination
													// path, folder names included, e.g.
													// "/sdcard/DCIM/ffrrbba.jpg" becomes
													// "/sdcard/DCIM/a.jpg"; the rename only happens when
													// the restored file exists.
													String ruta2 = rutadedestidelarxiu.replaceAll("ffrrbb", "");

													if (fdavant.exists())
													{
														DocumentFile.fromFile(fdavant).renameTo(ruta2);
													}// if (fdavant.exists())

												}// try
												catch (Exception e) 
												{
													ocultaelsdialegs();

												}//catch (Exception e) 


											}// if(tempfile.exists())
											else
											{

												System.err.println("Error");
											}// else (tempfile.exists())
											tempfile = null;

											// The scan request uses the destination path as
											// copied, whether or not the copy or the rename
											// succeeded.
											Uri data = Uri.parse("file://" + rutadedestidelarxiu);
											ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));

										}// for(int i=0;i<arxiusseleccionatsperacopiar.size();i++)

										HandlerHideDialogRestoring.sendMessage(HandlerHideDialogRestoring.obtainMessage());

										// Cleared so the refresh unchecks the select-all box.
										estantotsseleccionats = false;

										mirefresco.sendMessage(mirefresco.obtainMessage());

										arxiusseleccionatsperacopiar.clear();
										arxiusseleccionatsperacopiar = null;
										sendupdateintent(ctx);
										CreateInters();
									}// try
									catch (Exception e)
									{
										ocultaelsdialegs();
										e.printStackTrace();
										e.getCause();

									}// catch

								}// public void run()
							}).start();

						}// onClick()
					})// setPositiveButton/
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
							CreateInters();
						}// onClick()
					});// setNegativeButton

			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}// if(arxiusacopiar.size()>0)
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

			builder.setMessage(R.string.selecciona_element).setCancelable(false)
					.setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
							CreateInters();
						}// onClick()
					});// setNegativeButton

			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}// else query

	}// public void copiaarxiusarutaoriginal()

	/**
	 * Deletes the checked rows for good: after confirmation a worker removes each row and then its
	 * bin copy if present, and finally refreshes the list and the widget.
	 */
	public void esborrararxiusselccionats()
	{
		try
		{

			String esborrarwhere = " AND selected = 1";

			String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
			List<arxiuesborrat> arxiusaesborrar = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost, ordenarper);

			if (arxiusaesborrar.size() > 0)
			{

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

				builder.setMessage(R.string.confirmacioesborrar).setCancelable(false)
						.setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								new Thread(new Runnable()
								{
									public void run()
									{
										try
										{
											HandlerShowDialogDeleting.sendMessage(HandlerShowDialogDeleting.obtainMessage());

											String esborrarwhere = " AND selected = 1";

											String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
											List<arxiuesborrat> arxiusseleccionatsperaseresborrats = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost, ordenarper);
											for (int i = 0; i < arxiusseleccionatsperaseresborrats.size(); i++)
											{

												// The row goes first and the bin copy after, so a
												// row is removed even when its file is already gone
												// or cannot be deleted.
												datasources.deletearxiuesborrat(arxiusseleccionatsperaseresborrats.get(i));

												File f = new File(rutapapelera + Pestanyaun.PATROFRB + "-" + arxiusseleccionatsperaseresborrats.get(i).getNom());
												filename = f.getAbsolutePath();
												if (DocumentFile.fromFile(f).exists())
												{

													DocumentFile.fromFile(f).delete();

												}// if(f.exists())

											}// for(i=0;i<arxiusseleccionatsperaseresborrats.size();i++)

											HandlerHideDialogDeleting.sendMessage(HandlerHideDialogDeleting.obtainMessage());

											estantotsseleccionats = false;

											mirefresco.sendMessage(mirefresco.obtainMessage());

											arxiusseleccionatsperaseresborrats.clear();
											arxiusseleccionatsperaseresborrats = null;
											sendupdateintent(ctx);
											CreateInters();

										}//try
										catch (Exception e) 
										{
											ocultaelsdialegs();
										}//catch (Exception e) 


									}// public void run()
								}).start();

							}// onClick()
						})// setPositiveButton/
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								CreateInters();
							}// onClick()
						});// setNegativeButton

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}// if(arxiusaesborrar.size()>0)
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

				builder.setMessage(R.string.selecciona_element).setCancelable(false)
						.setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								CreateInters();
							}// onClick()
						});// setNegativeButton

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}// else query
			// Clears only the pre-check list; the worker builds its own list.
			arxiusaesborrar.clear();
		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 

	}// public void esborrararxiusselccionats()

	/**
	 * Restores the single row whose _id matches, from the detail dialog; the id is a long, so the
	 * clause needs no quoting. On confirmation a worker copies the file back while the click
	 * handler at once posts actualitzadetalls to step the dialog back a row.
	 */
	public void copiaarxiusarutaoriginaldesdedetalls(long id)
	{
		try
		{
			arxiusacopiar = new ArrayList<arxiuesborrat>(); // Create an array of arxiuesborrat

			String copiarwhere = " AND _id = " + id;

			String copiarwherecompost = wheresourcemounteddevices + copiarwhere;
			arxiusacopiar = datasources.obtindretotselsarxiusesborrats(copiarwherecompost, ordenarper);

			if (arxiusacopiar.size() > 0)
			{
				// Kept as a final local so the worker can still use the row after this method
				// clears the list.
				final arxiuesborrat arxiux = arxiusacopiar.get(0);
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.confirmaciorestaurardetalls).setCancelable(false)
						.setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{

								new Thread(new Runnable()
								{
									public void run()
									{

										String rutadelarxiualapapelera;
										String rutadedestidelarxiu;
										try
										{

											String nom = arxiux.getNom();

											rutadelarxiualapapelera = rutapapelera + Pestanyaun.PATROFRB + "-" + nom;
											rutadedestidelarxiu = arxiux.getRutaoriginal();

											File tmpfile = new File(rutadedestidelarxiu);
											// Creates the destination folder tree when missing, as
											// the bulk restore does.
											if (!DocumentFile.fromFile(tmpfile).exists())
											{
												tmpfile.mkdirs();

											}

											// Same appending rule as the bulk restore:
											// rutaoriginal must end in a separator.
											rutadedestidelarxiu = rutadedestidelarxiu + nom;
											File tmpfile1 = new File(rutadedestidelarxiu);

											// The FileOutputStream below creates or truncates the
											// destination either way.
											if (!DocumentFile.fromFile(tmpfile1).exists())
											{
												DocumentFile.fromFile(tmpfile1).createFile(null, tmpfile1.getAbsolutePath());
											}

											filename = rutadedestidelarxiu;
											InputStream in = null;
											FileOutputStream out = null;
											try
											{

												File inFile = new File(rutadelarxiualapapelera);
												File outFile = new File(rutadedestidelarxiu);

												in = new FileInputStream(inFile);
												out = new FileOutputStream(rutadedestidelarxiu);

												// TAMANY BUFFER
												byte[] buffer = new byte[4096];
												int bytes_read;
												while ((bytes_read = in.read(buffer)) != -1)
													out.write(buffer, 0, bytes_read);
											}//try
											catch (Exception e) 
											{
												// a failed copy removes its partial destination, so the check below keeps the bin file
												if (out != null) new File(rutadedestidelarxiu).delete();
											}//catch (Exception e) 

											finally
											{
												if (in != null)
												{
													try
													{
														in.close();
													}
													catch (IOException e)
													{

													}// catch (IOException e)
												}// if (in != null)
												if (out != null)
												{
													try
													{
														out.close();
													}
													catch (IOException e)
													{

													}// catch (IOException e)
												}// if (out != null)
											}// finally

											tempfile = new File(rutadedestidelarxiu);
											// As in the bulk restore, only an existing destination
											// leads to removing the row, the bin copy and the list
											// entry.
											if (DocumentFile.fromFile(tempfile).exists())
											{

												datasources.deletearxiuesborrat(arxiux);
												File f = new File(rutadelarxiualapapelera);
												if (DocumentFile.fromFile(f).exists())
												{
													DocumentFile.fromFile(f).delete();
												} // if(f.exists())
												arxiusalapapeleraun.remove(rutadelarxiualapapelera);

												try
												{
													/** treure el ffrrbb del nom del fitxer */
													File fdavant = new File(rutadedestidelarxiu);
													// Strips ffrrbb from the whole path and renames with
													// File.renameTo, which returns false rather than
													// throwing when the rename fails.
													String ruta2 = rutadedestidelarxiu.replaceAll("ffrrbb", "");

													if (fdavant.exists())
													{
														fdavant.renameTo(new File(ruta2));
													}// if (fdavant.exists())
												}// try
												catch (Exception e) 
												{
													ocultaelsdialegs();
												}//catch (Exception e) 

											}// if(tempfile.exists())
											else
											{

												System.err.println("Error");
											}// else (tempfile.exists())
											tempfile = null;

											Uri data = Uri.parse("file://" + rutadedestidelarxiu);
											ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
											// Unlike the bulk restore, the select-all flag is left
											// as it is here.
											mirefresco.sendMessage(mirefresco.obtainMessage());
											sendupdateintent(ctx);
											CreateInters();
										}//try
										catch(Exception e)
										{
											ocultaelsdialegs();
											
										}//catch
										

									}// public void run()
								}).start();

								// Posted from the click handler right after starting the worker,
								// so the detail dialog moves before the copy has finished.
								actualitzadetalls.sendMessage(actualitzadetalls.obtainMessage());

							}// onClick()
						})// setPositiveButton/
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								CreateInters();
							}// onClick()
						});// setNegativeButton

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}// if(arxiusacopiar.size()>0)
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

				builder.setMessage(R.string.selecciona_element).setCancelable(false)
						.setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								CreateInters();
							}// onClick()
						});// setNegativeButton

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}// else query

			// The list was only needed to find the row; arxiux keeps the row for the worker.
			arxiusacopiar.clear();
			arxiusacopiar = null;
		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 

	}// public void copiaarxiusarutaoriginaldesdedetalls(long id)

	/**
	 * Deletes one row by _id from the detail dialog: a worker removes the row and then its bin
	 * copy, while the click handler moves the dialog to the previous row, or closes it at the
	 * first row.
	 */
	public void esborrararxiusselccionatsdesdetalls(long id)
	{
		try
		{
			arxiusaesborrar = new ArrayList<arxiuesborrat>(); // Create an array of arxiuesborrat

			String esborrarwhere = " AND _id = " + id;

			String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
			arxiusaesborrar = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost, ordenarper);

			if (arxiusaesborrar.size() > 0)
			{
				final arxiuesborrat arxiux = arxiusaesborrar.get(0);
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.confirmacioesborrardetalls).setCancelable(false)
						.setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{

								new Thread(new Runnable()
								{
									public void run()
									{

										// Row first, then bin copy, the same order as the bulk
										// delete.
										datasources.deletearxiuesborrat(arxiux);

										File f = new File(rutapapelera + Pestanyaun.PATROFRB + "-" + arxiux.getNom());
										if (DocumentFile.fromFile(f).exists())
										{
											DocumentFile.fromFile(f).delete();
										} // if(f.exists())
										mirefresco.sendMessage(mirefresco.obtainMessage());
										sendupdateintent(ctx);

									}// public void run()
								}).start();

								// Runs right after the worker starts, so the next refresh drops
								// any filter unless search is active.
								if (!botorecercaselect)
									where = null;

								// At pos 2 the dialog moves to pos 1 and shows "Item num. 2 of N",
								// N being the count lowered by one; at pos 0 the count is set to 0
								// and the dialog closes.
								if (pos > 0)
								{
									pos--;
									int poselement = pos + 1;
									refrescaquantitat(quantitataun - 1);
									posicioitotaladetalls.setText("Item num. " + poselement + " of " + quantitataun);
									nomaldialog.setText(adapter.getItem(pos).getNom());
									rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());
									// 1048576 bytes and up show in MB, 1024 and up in KB, else in
									// bytes; e.g. 1572864 shows "1.5 MB" and 2048 shows "2 KB".
									double sizeinbytes = adapter.getItem(pos).getTamany();
									if (sizeinbytes >= 1048576)
										tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1048576) + " MB");
									else if (sizeinbytes >= 1024 && sizeinbytes < 1048576)
										tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");
									else
										tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");
									// Double quotes are stripped from the deletion date before it
									// is shown.
									dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat().replaceAll("\"", ""));
									BitmapFactory.Options options = new BitmapFactory.Options();
									// inSampleSize 2 decodes at half width and height, e.g.
									// 4000x3000 to 2000x1500.
									options.inSampleSize = 2;
									options.inJustDecodeBounds = false;

									String tipus = adapter.getItem(pos).getTipus();
									// Tries to decode any type as an image; a null result, as for
									// files that are not images, falls back to the type icon.
									imatge = BitmapFactory.decodeFile(rutapapelera + Pestanyaun.PATROFRB + "-" + adapter.getItem(pos).getNom(), options);

									if (imatge != null)
									{
										previewaldialog.setImageBitmap(imatge);
									}
									else
									{
										asignaiconosinpreview(tipus);
									}

								}// if(pos>0)
								else
								{
									refrescaquantitat(0);
									Pestanyaun.dialog.cancel();
								}// else((pos>0))

								// Runs on the click thread right after the worker starts, so it
								// can read rows before the delete lands; the worker's own
								// mirefresco message reloads afterwards.
								refrescallistat();
								CreateInters();

							}// onClick()
						})// setPositiveButton/
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								CreateInters();
							}// onClick()
						});// setNegativeButton

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}// if(arxiusaesborrar.size()>0)
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

				builder.setMessage(R.string.selecciona_element).setCancelable(false)
						.setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								CreateInters();
							}// onClick()
						});// setNegativeButton

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}// else query

			arxiusaesborrar.clear();
			arxiusaesborrar = null;
		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 

	}// public void esborrararxiusselccionatsdesdetalls(long id)

	/**
	 * Empties the bin: when the bin folder holds a regular file and the user confirms, a worker
	 * starts Servici1 if needed, drops and recreates both tables in each device's database,
	 * deletes the regular files in the bin folder and refreshes.
	 */
	public void buidar()
	{

		try
		{

			// estembuidantlapapelerasansera stays true from here until the end of a completed run.
			SavePreferencesBoolean("estembuidantlapapelerasansera", true);

			// Each pass lists the same rutapapelera folder, and a pass stops at the first regular
			// file it finds.
			for (int i1 = 0; i1 < numdispositius; i1++)
			{
				File papelera = new File(rutapapelera); // carpeta de la paperera
				File[] list = papelera.listFiles(); // obtenir llista d'arxius tipus File

				for (int u = 0; u < list.length; u++)
				{

					if (list[u].isFile())
					{
						nhihanelements = true;
						break;

					}// if (list[u].isFile())

				}// for (int u = 0; u < list.length; u++)

			}// for (int i1 = 0; i1 < numdispositius; i1++)

			// With numdispositius at 0 the check never runs, so nhihanelements keeps its previous
			// value, false unless an earlier run left it set.
			if (nhihanelements)
			{

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.segurbuidar).setCancelable(false)
						.setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialogfinal, int id)
							{
								new Thread(new Runnable()
								{
									public void run()
									{
										
										// Locks on ctx so two empty runs started from the same
										// context run one after another.
										synchronized (ctx)
										{
										
										HandlerShowDialogBuidar.sendMessage(HandlerShowDialogBuidar.obtainMessage());
										try
										{

											// The service is started only when it is not already
											// running, and a fixed 5-second pause follows.
											if (!estaservici1enmarxa())
											{
												Intent service1 = new Intent(ctx, Servici1.class);
												ctx.startService(service1);
												Thread.sleep(5000);
											}// if (!estaservici1enmarxa())

											for (int i = 0; i < numdispositius; i++)
											{

												// Servici1.datasources is a list indexed by device
												// number i. Without it, the list is made on the first
												// pass and each pass adds device i's data source.
												if (Servici1.datasources == null || Servici1.datasources.size() <= i) // Si encara no s'han creat les baskets...
												{
													tempfile = new File(Pestanyaun.rutapublica);

													if (Servici1.datasources == null) Servici1.datasources = new ArrayList<arxiusesborratsdatasource>();

													Servici1.datasources.add(i,new arxiusesborratsdatasource(Pestanyaun.ctx, i, (tempfile.getAbsolutePath()) + "/.frb/",this.getClass().getSimpleName()));

													if (Servici1.datasources.get(i).database != null)
													{

														if (!Servici1.datasources.get(i).database.isOpen())
															Servici1.datasources.get(i).open();
													}// if (Servici1.datasources.get(i).database != null)
													else
														Servici1.datasources.get(i).open();

												}// if(Servici1.datasources==null)
												else
												{
													// An entry that already exists is reopened on every
													// pass.
													Servici1.datasources.get(i).open();
												}// else

												// borramos la tabla de arxius esborrats
												Servici1.datasources
														.get(i).database
														.execSQL("DROP TABLE IF EXISTS " + SqlHelper.TABLE_ESBORRATS);
												// borramos la tabla de arxius obtinguts gracias al scanning
												Servici1.datasources
														.get(i).database
														.execSQL("DROP TABLE IF EXISTS " + SqlHelper.TABLE_ESCANEJATS);
												// creem la tabla de arxius esborrats
												Servici1.datasources.get(i).database
														.execSQL(Servici1.datasources.get(i).dbHelper.DATABASE_CREATE_TABLE_ESBORRATS);
												// creem la tabla para los arxius encontrados mediante scan
												Servici1.datasources.get(i).database
														.execSQL(Servici1.datasources.get(i).dbHelper.DATABASE_CREATE_TABLE_ESCANEJATS);
												
												// Both tables are now empty; a 1-second pause comes
												// before the refresca broadcast, which reaches this
												// fragment's own receiver and reloads the list.
												Thread.sleep(1000);
												
												ctx.sendBroadcast(new Intent("refresca"));
												
												// Deletes only regular files, leaving subfolders;
												// since the folder is the same on every pass, the
												// files are gone after the first pass.
												try
												{
													File arxiuenesim = new File(rutapapelera);
													File[] arxiusdelcarpetaenesim = arxiuenesim.listFiles();
													// A missing folder makes listFiles return null; the
													// catch hides the dialogs and the loop goes on to
													// the next device.
													for (int h=0;h< arxiusdelcarpetaenesim.length;h++)
														{
														
														if (arxiusdelcarpetaenesim[h].exists() && arxiusdelcarpetaenesim[h].isFile())
														{
														arxiusdelcarpetaenesim[h].delete();
														}//if (arxiusdelcarpetaenesim[h].exists() && arxiusdelcarpetaenesim[h].isFile())
														
														}//for (int h=0;h< arxiusdelcarpetaenesim.length;h++)
												}//try
												catch(Exception e)
												{
													ocultaelsdialegs();
													e.printStackTrace();
												}//catch
												
												
											}// for (int i = 0; i < numdispositius; i++)

											HandlerHideDialogBuidar.sendMessage(HandlerHideDialogBuidar.obtainMessage());
											
											estantotsseleccionats = false;
											mirefresco.sendMessage(mirefresco.obtainMessage());
											// nhihanelements is reset only here, after a full run.
											nhihanelements = false;
											sendupdateintent(ctx);
											SavePreferencesBoolean("estembuidantlapapelerasansera", false);
											CreateInters();
										}//try
										catch (Exception e)
										{
											ocultaelsdialegs();
											e.printStackTrace();
										}//catch
										}//synchronized (ctx)
									}// public void run()
								}).start();

							}// onClick()
						})// setPositiveButton/
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
								CreateInters();
							}// onClick()
						});// setNegativeButton

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}// if(nhihanelements)
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

				builder.setMessage(R.string.nohihares).setCancelable(false)
						.setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
								CreateInters();
							}// onClick()
						});// setNegativeButton

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}// else (nhihanelements)

		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 

	}// public void buidar()

	/**
	 * Toggles the search filter. When off, it opens a dialog whose text becomes a LIKE filter on
	 * name, original path and deletion date, and empty text turns the filter off again. When on,
	 * it turns the filter off and shows a notice.
	 */
	public void recerca()
	{
		try
		{
			if (!botorecercaselect)
			{
				// Remembers the unfiltered row count for the comparison made when the filter is
				// removed.
				numerototalarxiusllista = listView.getCount();
				botorecercaselect = true;
				botorecerca.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recercaselect, 0, 0);

				final Dialog dialog = new Dialog(ctx, R.style.temadialogpersonlalitzat);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.types);
				dialog.setCancelable(false);

				Button botookrecerca = (Button) dialog.findViewById(R.id.BotoFiltrarARecerca);

				botookrecerca.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						EditText caixetadefiltrat = (EditText) dialog.findViewById(R.id.caixetadefiltrat);
						String textefiltrador = caixetadefiltrat.getText().toString();

						if (textefiltrador.length() != 0)
						{
							// single quotes doubled so the filter text stays inside the SQL literal
							String textefiltratsegur = textefiltrador.replace("'", "''");
							where = " AND ( nom LIKE '%" + textefiltratsegur + "%' OR rutaoriginal LIKE '%" + textefiltratsegur + "%' OR dataesborrat LIKE '%" + textefiltratsegur + "%' )";
							// For the text it's, where holds " AND ( nom LIKE '%it''s%' OR
							// rutaoriginal LIKE '%it''s%' OR dataesborrat LIKE '%it''s%' )" after
							// the device clause.
							wherecompost = wheresourcemounteddevices + where;
							
							List<arxiuesborrat> arxiusfiltrats = datasources.obtindretotselsarxiusesborrats(wherecompost, ordenarper);
							// The filtered count is kept for the later comparison with
							// numerototalarxiusllista.
							numeroarxiusfiltrats = arxiusfiltrats.size();
							if (botoseleccionartotsun != null)
								botoseleccionartotsun.setChecked(false);

							estantotsseleccionats = false;
							refrescallistat();

							dialog.cancel();

						}// if(textefiltrador.length()!=0)
						else
						{
							dialog.cancel();
							botorecercaselect = false;
							botorecerca.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recerca_selector, 0, 0);
							where = null;
							if (botoseleccionartotsun != null)
								botoseleccionartotsun.setChecked(false);

							estantotsseleccionats = false;
							refrescallistat();
						}// else
						CreateInters();
					}// onClick (View v)
				});// new View.OnClickListener()

				dialog.show();

			}// if(!botorecercaselect)
			else
			{
				botorecercaselect = false;
				botorecerca.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recerca_selector, 0, 0);
				// The select-all state is cleared only when the filter had hidden rows, e.g. 10
				// total against 3 filtered; with nothing hidden it is kept.
				if (numerototalarxiusllista > numeroarxiusfiltrats)
				{
					estantotsseleccionats = false;
					botoseleccionartotsun.setChecked(false);
				}
				where = null;

				Toast.makeText(ctx, getString(R.string.eliminatfiltre), Toast.LENGTH_LONG).show();
				refrescallistat();
				CreateInters();
			}// else (!botorecercaselect)
		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 

	}// public void recerca()

	/**
	 * The six order clauses the sort methods switch between, naming the tipus, nom and tamany
	 * columns.
	 */
	String ordenarpertipusasc = "tipus ASC";

	String ordenarpertipusdesc = "tipus DESC";

	String ordenarpernomasc = "nom ASC";

	String ordenarpernomdesc = "nom DESC";

	String ordenarpertamanyasc = "tamany ASC";

	String ordenarpertamanydesc = "tamany DESC";

	/**
	 * Rows matched by the last filter, -1 before any filter is applied.
	 */
	int numeroarxiusfiltrats = -1;

	int numerototalarxiusllista = -1;

	/**
	 * Toggles type order: a first press, or a press after another column's order, gives "tipus
	 * ASC", and only a press while already on "tipus ASC" gives "tipus DESC". E.g. from "nom DESC"
	 * presses give "tipus ASC", "tipus DESC", then "tipus ASC" again, with the arrow beside the
	 * type header following.
	 */
	public void ordenarpertipus()
	{
		try
		{
			if (ordenarper == null)
			{
				ordenarper = ordenarpertipusasc;
				tipusorden.setImageResource(R.drawable.aumentant);

			}// if(ordenarper==null)
			else
			{
				if (ordenarper.equalsIgnoreCase(ordenarpertipusasc))
				{
					ordenarper = ordenarpertipusdesc;
					tipusorden.setImageResource(R.drawable.disminuint);

				}// if(ordenarper.equalsIgnoreCase(ordenarpertipusasc))
				else
				{
					ordenarper = ordenarpertipusasc;
					tipusorden.setImageResource(R.drawable.aumentant);

				}// else (ordenarper.equalsIgnoreCase(ordenarpertipusasc))
			}// else (ordenarper==null)
			refrescallistat();
		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 
	}// public void ordenarpertipus()

	/**
	 * Same toggle as the type sort, for the nom column and the arrow beside the name header;
	 * equalsIgnoreCase makes the comparison ignore case.
	 */
	public void ordenarpernom()
	{
		try
		{
			if (ordenarper == null)
			{
				ordenarper = ordenarpernomasc;
				nomorden.setImageResource(R.drawable.aumentant);

			}// if(ordenarper==null)
			else
			{
				if (ordenarper.equalsIgnoreCase(ordenarpernomasc))
				{
					ordenarper = ordenarpernomdesc;
					nomorden.setImageResource(R.drawable.disminuint);

				}// if(ordenarper.equalsIgnoreCase(ordenarpernomasc))
				else
				{
					ordenarper = ordenarpernomasc;
					nomorden.setImageResource(R.drawable.aumentant);

				}// else (ordenarper.equalsIgnoreCase(ordenarpernomasc))
			}// else (ordenarper==null)
			refrescallistat();
		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 
	}// public void ordenarpernom()

	/**
	 * Same toggle for the tamany column and its arrow.
	 */
	public void ordenarpertamany()
	{
		try
		{
			if (ordenarper == null)
			{
				ordenarper = ordenarpertamanyasc;
				tamanyorden.setImageResource(R.drawable.aumentant);
			}// if(ordenarper==null)
			else
			{
				if (ordenarper.equalsIgnoreCase(ordenarpertamanyasc))
				{
					ordenarper = ordenarpertamanydesc;
					tamanyorden.setImageResource(R.drawable.disminuint);

				}// if(ordenarper.equalsIgnoreCase(ordenarpertamanyasc))
				else
				{
					ordenarper = ordenarpertamanyasc;
					tamanyorden.setImageResource(R.drawable.aumentant);

				}// else (ordenarper.equalsIgnoreCase(ordenarpertamanyasc))
			}// else (ordenarper==null)
			refrescallistat();
		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 
	}// public void ordenarpertamany()

	/**
	 * The instance Handlers are built with no looper argument, so each runs on the looper of the
	 * thread that constructs the fragment; workers post empty messages to them. This one shows the
	 * indeterminate, non-cancelable restoring dialog in dialogtemp.
	 */
	Handler HandlerShowDialogRestoring = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
			dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.restaurant) + "...", true, false);
			dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
			dialogtemp.show();
			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}// handleMessage()
	};// HandlerShowDialogRestoring

	/**
	 * Dismisses and clears dialogtemp; when it is already null, the exception is caught and
	 * ocultaelsdialegs runs.
	 */
	Handler HandlerHideDialogRestoring = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
			dialogtemp.dismiss();
			dialogtemp = null;

			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}// handleMessage()
	};// HandlerHideDialogRestoring

	Handler HandlerShowDialogDeleting = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
			dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.esborrant) + "...", true, false);
			dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
			dialogtemp.show();
			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}// handleMessage()
	};// HandlerShowDialogDeleting

	/**
	 * Cancels dialogtemp but leaves the reference set, unlike the restoring hide.
	 */
	Handler HandlerHideDialogDeleting = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
			dialogtemp.cancel();
			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}// handleMessage()
	};// HandlerHideDialogDeleting

	/**
	 * Its text includes filename, so callers set filename before posting.
	 */
	Handler HandlerShowDialogDestruint = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
			dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.esborrant) + " " + filename + "...", true, false);
			dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
			dialogtemp.show();

			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}// handleMessage(Message msg)
	};// HandlerShowDialogDestruint

	Handler HandlerShowDialogBuidar = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
			dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.limpiarpapelera), true, false);
			dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
			dialogtemp.show();
			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}// handleMessage(Message msg)
	};// HandlerShowDialogBuidar

	/**
	 * Cancels and clears dialogtemp after an empty run.
	 */
	Handler HandlerHideDialogBuidar = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
			dialogtemp.cancel();
			dialogtemp = null;
			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}// handleMessage(Message msg)
	};// HandlerHideDialogBuidar

	/**
	 * Ticks the select-all box before showing its dialog, so the box changes while the rows are
	 * still being marked.
	 */
	Handler HandlerShowDialogChecking = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
			botoseleccionartotsun.setChecked(true);

			dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.checkingcheckboxes), true, false);
			dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
			dialogtemp.show();
			
			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}// handleMessage(Message msg)
	};// HandlerShowDialogChecking

	Handler HandlerHideDialogChecking = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
			dialogtemp.dismiss();
			dialogtemp = null;
			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}// handleMessage(Message msg)
	};// HandlerHideDialogChecking

	/**
	 * Unticks the select-all box before showing the unchecking dialog.
	 */
	Handler HandlerShowDialogUnChecking = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			try
			{
			botoseleccionartotsun.setChecked(false);

			dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.uncheckingcheckboxes), true, false);
			dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
			dialogtemp.show();
			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}// handleMessage(Message msg)
	};// HandlerShowDialogUnChecking

	Handler HandlerHideDialogUnChecking = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
			dialogtemp.dismiss();
			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}// handleMessage(Message msg)
	};// HandlerHideDialogUnChecking

	/**
	 * Cancels the purchase dialog only when it is showing; a null dialogcomprar ends in the catch.
	 */
	Handler HandlerHideDialogComprar = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
			if (dialogcomprar.isShowing())
				dialogcomprar.cancel();
			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}// handleMessage(Message msg)
	};// HandlerHideDialogComprar

	/**
	 * Flips the select-all state on a worker: from on it marks every row 0, from off every row 1,
	 * through marcartotselselementsa, between a show and a hide of the matching dialog, then posts
	 * a reload.
	 */
	public void seleccionartots()
	{
		new Thread(new Runnable()
		{
			public void run()
			{

				try
				{
					int actualitzarcaixetaamb = -1;
					if (estantotsseleccionats)
					{
						HandlerShowDialogUnChecking.sendMessage(HandlerShowDialogUnChecking.obtainMessage());
						actualitzarcaixetaamb = 0;
						// The flag flips before the rows are marked; the half-second sleep follows
						// the show message.
						estantotsseleccionats = false;
						Thread.sleep(500);
						datasources.marcartotselselementsa(actualitzarcaixetaamb);
						HandlerHideDialogUnChecking.sendMessage(HandlerHideDialogUnChecking.obtainMessage());

					}// if (estantotsseleccionats)
					else
					{
						HandlerShowDialogChecking.sendMessage(HandlerShowDialogChecking.obtainMessage());
						actualitzarcaixetaamb = 1;
						estantotsseleccionats = true;
						Thread.sleep(500);

						datasources.marcartotselselementsa(actualitzarcaixetaamb);
						HandlerHideDialogChecking.sendMessage(HandlerHideDialogChecking.obtainMessage());

					}// else(estantotsseleccionats)
					if (!botorecercaselect)
						where = null;

					mirefresco.sendMessage(mirefresco.obtainMessage());
				}//try
				catch (Exception e) 
				{
					ocultaelsdialegs();
					e.printStackTrace();
				}//catch (Exception e) 
			}// public void run()
		}).start();
	}// public void seleccionartots()

	/**
	 * Marks every row 0 and turns the select-all flag off on a worker, with no progress dialog,
	 * then posts a reload.
	 */
	public void deseleccionartots()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					if (botoseleccionartotsun != null)
						botoseleccionartotsun.setChecked(false);
					int actualitzarcaixetaamb = 0;
					estantotsseleccionats = false;

					datasources.marcartotselselementsa(actualitzarcaixetaamb);

					if (!botorecercaselect)
						where = null;

					mirefresco.sendMessage(mirefresco.obtainMessage());
				}//try
				catch (Exception e) 
				{
					ocultaelsdialegs();
					e.printStackTrace();
				}//catch (Exception e) 
			}// public void run()
		}).start();
	}// public void deseleccionartots()

	/**
	 * Copies a file in 1024-byte chunks, flushing after each, then, if the destination exists,
	 * deletes the row and the source file. The loop stops when read returns 0 or -1. An
	 * IOException prints Error and hides dialogs, and the row is then kept.
	 */
	public void FileCopy(String arxiuoriginal, String arxiudesti, arxiuesborrat arxiu)
	{
		final String sourceFile = arxiuoriginal;
		final String destinationFile = arxiudesti;

		try
		{
			final arxiuesborrat arxiux = arxiu;

			File inFile = new File(sourceFile);
			File outFile = new File(destinationFile);

			FileInputStream in = new FileInputStream(inFile);

			FileOutputStream out = new FileOutputStream(outFile);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);

				out.flush();

			}// while((len=in.read(buf))>0)
			out.flush();

			in.close();
			out.close();

			tempfile = new File(destinationFile);

			if (DocumentFile.fromFile(tempfile).exists())
			{

				datasources.deletearxiuesborrat(arxiux);
				File f = new File(sourceFile);
				if (DocumentFile.fromFile(f).exists())
				{
					DocumentFile.fromFile(f).delete();
				} // if(f.exists())

			}// if(tempfile.exists())
			else
			{

				System.err.println("Error");
			}// else (tempfile.exists())

		}//try
		catch (IOException e)
		{
			ocultaelsdialegs();
			System.err.println("Error");

		}//catch
		tempfile = null;
	}// public void FileCopy(String arxiuoriginal, String arxiudesti, arxiuesborrat arxiu)

	/**
	 * Opens the detail dialog for the long-pressed row instead of filling the menu: it shows name,
	 * original path, size, deletion date and a preview, with arrows to walk the list and buttons
	 * to restore, delete or close.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		try
		{
		final AdapterView.AdapterContextMenuInfo info;
		try
		{
			// Casts the incoming data object into the type for AdapterView objects.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		}//try 
		catch (ClassCastException e)
		{
			// If the menu object can't be cast, hides the dialogs and returns.
			ocultaelsdialegs();
			return;
		}//catch (ClassCastException e)

		// Re-reads the device path, bin path and device count, as onStart does.
		if (settings != null)
		{
			rutadispositiu = settings.getString(String.valueOf(numpestanya), "/sdcard");
			rutapapelera = rutapublica + "/" + ".frb" + "/";
			numdisp = settings.getString("Numdispositius", String.valueOf(0));
			numdispositius = Integer.valueOf(numdisp);
			numdisp = null;
		}// if (settings != null)

		// With no devices recorded, Enllasalabasededades is constructed with ctx and the count is
		// read again.
		if (numdispositius <= 0)
		{
			new Enllasalabasededades(ctx);

			numdispositius = Integer.valueOf(settings.getString("Numdispositius", "0"));
		}// if(numdispositius<=0)

		// dialog is the static field, so the detail actions and actualitzadetalls later close this
		// same dialog.
		dialog = new Dialog(ctx, R.style.temadialogpersonlalitzat);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.detalls);

		capalaesquerra = (Button) dialog.findViewById(R.id.iconcapalaesquerra);
		capaladreta = (Button) dialog.findViewById(R.id.iconcapaladreta);
		previewaldialog = (ImageView) dialog.findViewById(R.id.previewaldialog);

		posicioitotaladetalls = (TextView) dialog.findViewById(R.id.posicioitotaladetalls);
		// pos starts at the pressed row; all later reads of the shown row go through pos and the
		// adapter.
		pos = info.position;

		int poselement = pos + 1;
		// For the third of ten rows this reads "<elementnum> 3 <de> 10", with the two words taken
		// from string resources.
		posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " " + getString(R.string.de) + " " + quantitataun);

		Button botorestauradesdedetalls = (Button) dialog.findViewById(R.id.BotoRestaurardetalls);
		botorestauradesdedetalls.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The listeners read pos when clicked, so they act on whichever row the arrows
				// have reached.
				copiaarxiusarutaoriginaldesdedetalls(adapter.getItem(pos).getId());
			}// onClick (View v)
		});// new View.OnClickListener()

		Button botoesborrardesdedetalls = (Button) dialog.findViewById(R.id.BotoEsborrardetalls);
		botoesborrardesdedetalls.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				esborrararxiusselccionatsdesdetalls(adapter.getItem(pos).getId());
			}// onClick (View v)
		});// new View.OnClickListener()

		Button bototancardesdedetalls = (Button) dialog.findViewById(R.id.detallsforadaci);
		bototancardesdedetalls.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.cancel();
				CreateInters();
			}// onClick (View v)
		});// new View.OnClickListener()

		nomaldialog = (TextView) dialog.findViewById(R.id.nomaldialog);
		nomaldialog.setText(adapter.getItem(info.position).getNom());

		rutaoriginalaldialog = (TextView) dialog.findViewById(R.id.rutaoriginalaldialog);
		rutaoriginalaldialog.setText(adapter.getItem(info.position).getRutaoriginal());

		tamanyaldialog = (TextView) dialog.findViewById(R.id.tamanyaldialog);

		// Same thresholds as elsewhere: 1048576 bytes and up in MB, 1024 and up in KB.
		double sizeinbytes = adapter.getItem(info.position).getTamany();
		if (sizeinbytes >= 1048576)
			tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1048576) + " MB");
		else if (sizeinbytes >= 1024 && sizeinbytes < 1048576)
			tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");
		else
			tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");

		dataesborrataldialog = (TextView) dialog.findViewById(R.id.dataesborrataldialog);
		dataesborrataldialog.setText(adapter.getItem(info.position).getDataesborrat());

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 4 decodes at a quarter of width and height, e.g. 4000x3000 to 1000x750.
		options.inSampleSize = 4;
		options.inJustDecodeBounds = false;

		String tipus = adapter.getItem(pos).getTipus();
		imatge = null;
		// Image extensions are decoded from the bin copy and video extensions get a MINI_KIND
		// thumbnail; any other type keeps imatge null and gets an icon.
		if (tipus.equalsIgnoreCase("jpg") || tipus.equalsIgnoreCase("jpeg") || tipus.equalsIgnoreCase("png") || tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd")
				|| tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("tif")
				|| tipus.equalsIgnoreCase("x3f") || tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("tiff"))
		{
			imatge = BitmapFactory.decodeFile(rutapapelera + Pestanyaun.PATROFRB + "-" + adapter.getItem(pos).getNom(), options);

		}// image types
		else if (tipus.equalsIgnoreCase("3gp") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("mp4") || tipus.equalsIgnoreCase("flv")
				|| tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mov") || tipus.equalsIgnoreCase("mpg") || tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("asf")
				|| tipus.equalsIgnoreCase("riff"))
		{
			// The call returns null when no
			// frame can be read, and then the fixed icon is used.
			imatge = ThumbnailUtils.createVideoThumbnail(rutapapelera + Pestanyaun.PATROFRB + "-" + adapter.getItem(pos).getNom(), MediaStore.Video.Thumbnails.MINI_KIND);
		}// video types

		if (imatge != null)
		{
			previewaldialog.setImageBitmap(imatge);
		}// if (imatge != null)
		else
		{
			asignaiconosinpreview(tipus);
		}// else (imatge!=null)

		// Steps to the previous row when pos is above 0; at row 0 it only hides itself. It always
		// shows the right arrow again.
		capalaesquerra.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try{
				capaladreta.setVisibility(View.VISIBLE);
				if (pos > 0)
				{

					capalaesquerra.setVisibility(View.VISIBLE);
					pos--;
					int poselement = pos + 1;
					posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " " + getString(R.string.de) + " " + quantitataun);
					nomaldialog.setText(adapter.getItem(pos).getNom());
					rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());

					double sizeinbytes = adapter.getItem(pos).getTamany();
					if (sizeinbytes >= 1048576)
						tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1048576) + " MB");
					else if (sizeinbytes >= 1024 && sizeinbytes < 1048576)
						tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");
					else
						tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");

					dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat());

					String tipus = adapter.getItem(pos).getTipus();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;
					options.inJustDecodeBounds = false;

					imatge = null;

					if (tipus.equalsIgnoreCase("jpg") || tipus.equalsIgnoreCase("jpeg") || tipus.equalsIgnoreCase("png") || tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd")
							|| tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("tif")
							|| tipus.equalsIgnoreCase("x3f") || tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("tiff"))
					{
						imatge = BitmapFactory.decodeFile(rutapapelera + Pestanyaun.PATROFRB + "-" + adapter.getItem(pos).getNom(), options);

					}// image types
					else if (tipus.equalsIgnoreCase("3gp") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("mp4") || tipus.equalsIgnoreCase("flv")
							|| tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mov") || tipus.equalsIgnoreCase("mpg") || tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("asf")
							|| tipus.equalsIgnoreCase("riff"))
					{
						imatge = ThumbnailUtils.createVideoThumbnail(rutapapelera + Pestanyaun.PATROFRB + "-" + adapter.getItem(pos).getNom(), MediaStore.Video.Thumbnails.MINI_KIND);
					}// video types

					if (imatge != null)
					{
						previewaldialog.setImageBitmap(imatge);
					}// if (imatge != null)
					else
					{
						asignaiconosinpreview(tipus);
					}// else (imatge!=null)

				}// if(pos>0)
				else
				{
					capalaesquerra.setVisibility(View.INVISIBLE);

				}// else ((pos>0))
			 }//try
				catch(ArrayIndexOutOfBoundsException e)
				{
							ocultaelsdialegs();
							

				}//catch
			}// public void onClick(View v)
		});// capalaesquerra.setOnClickListener(new OnClickListener()

		capaladreta.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try{
				capalaesquerra.setVisibility(View.VISIBLE);

				// Advances while pos is at most count minus 2, so the last reachable index is
				// count minus 1; with 5 rows, pos 3 moves to 4, and at 4 the right arrow hides.
				if (pos <= listView.getCount() - 2)
				{
					capaladreta.setVisibility(View.VISIBLE);

					pos++;
					int poselement = pos + 1;
					posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " " + getString(R.string.de) + " " + quantitataun);

					nomaldialog.setText(adapter.getItem(pos).getNom());

					rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());

					double sizeinbytes = adapter.getItem(pos).getTamany();
					if (sizeinbytes >= 1048576)
						tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1048576) + " MB");
					else if (sizeinbytes >= 1024 && sizeinbytes < 1048576)
						tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");
					else
						tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");

					dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat());

					String tipus = adapter.getItem(pos).getTipus();
					imatge = null;

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;
					options.inJustDecodeBounds = false;

					if (tipus.equalsIgnoreCase("jpg") || tipus.equalsIgnoreCase("jpeg") || tipus.equalsIgnoreCase("png") || tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd")
							|| tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("tif")
							|| tipus.equalsIgnoreCase("x3f") || tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("tiff"))
					{
						imatge = BitmapFactory.decodeFile(rutapapelera + Pestanyaun.PATROFRB + "-" + adapter.getItem(pos).getNom(), options);

					}// image types
					else if (tipus.equalsIgnoreCase("3gp") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("mp4") || tipus.equalsIgnoreCase("flv")
							|| tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mov") || tipus.equalsIgnoreCase("mpg") || tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("asf")
							|| tipus.equalsIgnoreCase("riff"))
					{
						imatge = ThumbnailUtils.createVideoThumbnail(rutapapelera + Pestanyaun.PATROFRB + "-" + adapter.getItem(pos).getNom(), MediaStore.Video.Thumbnails.MINI_KIND);
					}// video types

					if (imatge != null)
					{
						previewaldialog.setImageBitmap(imatge);
					}// if (imatge != null)
					else
					{
						asignaiconosinpreview(tipus);
					}// else (imatge!=null)

				}// if(pos<=listView.getCount()-2)
				else
				{
					capaladreta.setVisibility(View.INVISIBLE);
				}// else
				}//try
				catch(ArrayIndexOutOfBoundsException e)
				{
							ocultaelsdialegs();

				}//catch

			}// public void onClick(View v)
		});// capaladreta.setOnClickListener(new OnClickListener()

		dialog.show();
		
		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 

	}// public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)

	/**
	 * Sets the large type icon on previewaldialog for a file extension, ignoring case except in
	 * the contains test. Branches are tried in order and the first match wins, so "psd" gets the
	 * Adobe icon and "wmf" the generic image icon before the later lists are reached. Unlisted
	 * types get tipusnpi, and previewaldialog must already belong to an open detail dialog.
	 */
	public static void asignaiconosinpreview(String tipus)
	{

		if (tipus.equalsIgnoreCase("jpg"))
		{
		}// if (tipus.equalsIgnoreCase("jpg"))
		else if (tipus.equalsIgnoreCase("ai") || tipus.equalsIgnoreCase("indd") || tipus.equalsIgnoreCase("psd"))
			previewaldialog.setImageResource(R.drawable.tipusadobeimage512);
		else if (tipus.equalsIgnoreCase("apk"))
			previewaldialog.setImageResource(R.drawable.tipusapk512);
		else if (tipus.equalsIgnoreCase("zip") || tipus.equalsIgnoreCase("rar") || tipus.equalsIgnoreCase("gz") || tipus.equalsIgnoreCase("tar"))
			previewaldialog.setImageResource(R.drawable.tipuscomprimit512);
		else if (tipus.equalsIgnoreCase("mp3"))
			previewaldialog.setImageResource(R.drawable.tipusescoltamp3512);
		else if (tipus.equalsIgnoreCase("ogg"))
			previewaldialog.setImageResource(R.drawable.tipusescoltaogg512);
		else if (tipus.equalsIgnoreCase("ogg"))
			previewaldialog.setImageResource(R.drawable.tipusescoltaogg512);
		else if (tipus.equalsIgnoreCase("wav"))
			previewaldialog.setImageResource(R.drawable.tipusescoltawav512);
		else if (tipus.equalsIgnoreCase("eps"))
			previewaldialog.setImageResource(R.drawable.tipusimageeps512);
		else if (tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("mng") || tipus.equalsIgnoreCase("pcx") || tipus.equalsIgnoreCase("tif")
				|| tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("cr2") || tipus.equalsIgnoreCase("crv")
				|| tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("arw") || tipus.equalsIgnoreCase("dcr") || tipus.equalsIgnoreCase("sr2")
				|| tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf"))
			previewaldialog.setImageResource(R.drawable.tipusimagegeneric512);
		else if (tipus.equalsIgnoreCase("cdr") || tipus.equalsIgnoreCase("dwg") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("dxf"))
			previewaldialog.setImageResource(R.drawable.tipusimagevector512);
		else if (tipus.equalsIgnoreCase("png"))

			previewaldialog.setImageResource(R.drawable.tipusimagepng512);
		else if (tipus.equalsIgnoreCase("cdr"))
			previewaldialog.setImageResource(R.drawable.tipusimagevector512);
		else if (tipus.contains("jpg"))
			previewaldialog.setImageResource(R.drawable.tipusjpg512);
		else if (tipus.equalsIgnoreCase("doc") || tipus.equalsIgnoreCase("docx") || tipus.equalsIgnoreCase("xls") || tipus.equalsIgnoreCase("xlsx") || tipus.equalsIgnoreCase("ppt")
				|| tipus.equalsIgnoreCase("pptx") || tipus.equalsIgnoreCase("mpp"))
			previewaldialog.setImageResource(R.drawable.tipusoffice512);
		else if (tipus.equalsIgnoreCase("odt") || tipus.equalsIgnoreCase("ott") || tipus.equalsIgnoreCase("sxw") || tipus.equalsIgnoreCase("stw"))
			previewaldialog.setImageResource(R.drawable.tipusopenoffice512);
		else if (tipus.equalsIgnoreCase("pdf"))
			previewaldialog.setImageResource(R.drawable.tipuspdf512);
		else if (tipus.equalsIgnoreCase("txt"))
			previewaldialog.setImageResource(R.drawable.tipustxt512);
		else if (tipus.equalsIgnoreCase("3gp"))
			previewaldialog.setImageResource(R.drawable.tipusvideo3gp512);
		else if (tipus.equalsIgnoreCase("mov"))
			previewaldialog.setImageResource(R.drawable.tipusvideomov512);
		else if (tipus.equalsIgnoreCase("mp4"))
			previewaldialog.setImageResource(R.drawable.tipusvideomp4512);
		else if (tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("asf") || tipus.equalsIgnoreCase("dv") || tipus.equalsIgnoreCase("flv")
				|| tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mpg") || tipus.equalsIgnoreCase("rm") || tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("riff"))
			previewaldialog.setImageResource(R.drawable.tipusopenoffice512);
		else
			previewaldialog.setImageResource(R.drawable.tipusnpi);

	}// public static void asignaiconosinpreview(String tipus)

	/**
	 * Same extension-to-icon mapping as asignaiconosinpreview, with the smaller icons and on
	 * iconaldialog, which has to be set before calling; here "jpg" sets tipusjpg in the first
	 * branch.
	 */
	public void asignaicono(String tipus)
	{

		if (tipus.equalsIgnoreCase("jpg"))
			iconaldialog.setImageResource(R.drawable.tipusjpg);
		else if (tipus.equalsIgnoreCase("ai") || tipus.equalsIgnoreCase("indd") || tipus.equalsIgnoreCase("psd"))
			iconaldialog.setImageResource(R.drawable.tipusadobeimage);
		else if (tipus.equalsIgnoreCase("apk"))
			iconaldialog.setImageResource(R.drawable.tipusapk);
		else if (tipus.equalsIgnoreCase("zip") || tipus.equalsIgnoreCase("rar") || tipus.equalsIgnoreCase("gz") || tipus.equalsIgnoreCase("tar"))
			iconaldialog.setImageResource(R.drawable.tipuscomprimit);
		else if (tipus.equalsIgnoreCase("mp3"))
			iconaldialog.setImageResource(R.drawable.tipusescoltamp3);
		else if (tipus.equalsIgnoreCase("ogg"))
			iconaldialog.setImageResource(R.drawable.tipusescoltaogg);
		else if (tipus.equalsIgnoreCase("ogg"))
			iconaldialog.setImageResource(R.drawable.tipusescoltaogg);
		else if (tipus.equalsIgnoreCase("wav"))
			iconaldialog.setImageResource(R.drawable.tipusescoltawav);
		else if (tipus.equalsIgnoreCase("eps"))
			iconaldialog.setImageResource(R.drawable.tipusimageeps);
		else if (tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("mng") || tipus.equalsIgnoreCase("pcx") || tipus.equalsIgnoreCase("tif")
				|| tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("cr2") || tipus.equalsIgnoreCase("crv")
				|| tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("arw") || tipus.equalsIgnoreCase("dcr") || tipus.equalsIgnoreCase("sr2")
				|| tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf"))
			iconaldialog.setImageResource(R.drawable.tipusimagegeneric);
		else if (tipus.equalsIgnoreCase("cdr") || tipus.equalsIgnoreCase("dwg") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("dxf"))
			iconaldialog.setImageResource(R.drawable.tipusimagevector);
		else if (tipus.equalsIgnoreCase("png"))

			iconaldialog.setImageResource(R.drawable.tipusimagepng);
		else if (tipus.equalsIgnoreCase("cdr"))
			iconaldialog.setImageResource(R.drawable.tipusimagevector);
		else if (tipus.contains("jpg"))
			iconaldialog.setImageResource(R.drawable.tipusjpg);
		else if (tipus.equalsIgnoreCase("doc") || tipus.equalsIgnoreCase("docx") || tipus.equalsIgnoreCase("xls") || tipus.equalsIgnoreCase("xlsx") || tipus.equalsIgnoreCase("ppt")
				|| tipus.equalsIgnoreCase("pptx") || tipus.equalsIgnoreCase("mpp"))
			iconaldialog.setImageResource(R.drawable.tipusoffice);
		else if (tipus.equalsIgnoreCase("odt") || tipus.equalsIgnoreCase("ott") || tipus.equalsIgnoreCase("sxw") || tipus.equalsIgnoreCase("stw"))
			iconaldialog.setImageResource(R.drawable.tipusopenoffice);
		else if (tipus.equalsIgnoreCase("pdf"))
			iconaldialog.setImageResource(R.drawable.tipuspdf);
		else if (tipus.equalsIgnoreCase("txt"))
			iconaldialog.setImageResource(R.drawable.tipustxt);
		else if (tipus.equalsIgnoreCase("3gp"))
			iconaldialog.setImageResource(R.drawable.tipusvideo3gp);
		else if (tipus.equalsIgnoreCase("mov"))
			iconaldialog.setImageResource(R.drawable.tipusvideomov);
		else if (tipus.equalsIgnoreCase("mp4"))
			iconaldialog.setImageResource(R.drawable.tipusvideomp4);
		else if (tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("asf") || tipus.equalsIgnoreCase("dv") || tipus.equalsIgnoreCase("flv")
				|| tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mpg") || tipus.equalsIgnoreCase("rm") || tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("riff"))
			iconaldialog.setImageResource(R.drawable.tipusopenoffice);
		else
			iconaldialog.setImageResource(R.drawable.tipusnpi);

	}// public void asignaicono(String tipus)

	/* private refresca */
	private final BroadcastReceiver refresca = new BroadcastReceiver()
	{
		// On the refresca broadcast, reloads the list and then recounts through the static
		// mirefresco() method, not the Handler of the same name.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
			new SelectDataTask().execute();
			mirefresco();

			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}// public void onReceive(Context context, Intent intent)
	};// private final BroadcastReceiver refresca

	/**
	 * Recounts rows for the current filter and updates the label and quantitataun without touching
	 * the adapter; the local values shadows the static field, which stays as it was.
	 */
	public static void mirefresco()
	{
		try
		{
			if (!botorecercaselect)
				where = null;

			if (botoseleccionartotsun != null)
				if (estantotsseleccionats)
					botoseleccionartotsun.setChecked(true);
				else
					botoseleccionartotsun.setChecked(false);

			// Built after where may have been cleared above, so the count covers the unfiltered
			// list unless the search button is active.
			if (where != null)
				wherecompost = wheresourcemounteddevices + where;
			else
				wherecompost = wheresourcemounteddevices;
			List<arxiuesborrat> values = datasources.obtindretotselsarxiusesborrats(wherecompost, ordenarper);
			quantitatelementsapestanyaun.setText(String.valueOf(values.size()));
			quantitataun = values.size();

		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 

	}// public static void mirefresco()

	/**
	 * Sets the count shown and stored, then asks the widget to update; the caller supplies the
	 * number, e.g. quantitataun - 1 after a single delete.
	 */
	public static void refrescaquantitat(int quantitat)
	{
		try{
		quantitatelementsapestanyaun.setText(String.valueOf(quantitat));
		quantitataun = quantitat;
		sendupdateintent(ctx);
		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 
	}// public static void refrescaquantitat(int quantitat)

	/**
	 * Reloads settings, reruns SelectDataTask and updates the count; the task's onPreExecute has
	 * already used the old where when where is cleared below, so the clearing affects the next
	 * reload.
	 */
	public static void refrescallistat()
	{
		try
		{
			settings = PreferenceManager.getDefaultSharedPreferences(ctx);
			new SelectDataTask().execute();
			

			if (!botorecercaselect)
				where = null;

			if (botoseleccionartotsun != null)
				if (estantotsseleccionats)
					botoseleccionartotsun.setChecked(true);
				else
					botoseleccionartotsun.setChecked(false);

			quantitatelementsapestanyaun.setText(String.valueOf(values.size()));

			quantitataun = values.size();

		}//try
		catch (Exception e) 
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}//catch (Exception e) 

	}// public static void refrescallistat()

	/* private mostradialeg */
	private final BroadcastReceiver mostradialeg = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			// Takes the rutamesnom extra as the file name to show; mostradialegtask's background
			// step then posts to mostradialeghandler, which shows the dialog.
			i = intent;
			filename = i.getStringExtra("rutamesnom");
			mostradialegtask = new mostradialegtask();
			mostradialegtask.execute();

		}
	};// private final BroadcastReceiver mostradialeg

	mostradialegtask mostradialegtask = null;

	/**
	 * Its only work is posting one message from the background thread to mostradialeghandler; the
	 * pre and post steps are empty.
	 */
	public class mostradialegtask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			
		}

		@Override
		protected String doInBackground(Void... params)
		{

			mostradialeghandler.sendMessage(mostradialeghandler.obtainMessage());

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{

		}
	}

	/**
	 * Shows the configurantalinici dialog in progressdialog; a second broadcast replaces the
	 * reference to the first dialog.
	 */
	private final BroadcastReceiver mostrardialogoescaneando = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent i)
		{
			try{
			progressdialog = ProgressDialog.show(ctx, null, getString(R.string.configurantalinici), true, false);
			progressdialog.show();
			}//try
			catch (Exception e) 
			{
				e.printStackTrace();
			}//catch (Exception e) 
		}// public void onReceive(Context context, Intent i)
	};// private final BroadcastReceiver mostrardialogoescaneando
	
	private final BroadcastReceiver mostrardialogofinalizando = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent i)
		{
			try
			{
			progressdialog = ProgressDialog.show(ctx, null, getString(R.string.finalizandoproteccion), true, false);
			progressdialog.show();
			}//try
			catch (Exception e) 
			{
				e.printStackTrace();
			}//catch (Exception e) 
		}// public void onReceive(Context context, Intent i)
	};// private final BroadcastReceiver mostrardialogofinalizando

	
	/**
	 * Dismisses progressdialog when showing; before either show broadcast it is null and the
	 * exception is only printed.
	 */
	private final BroadcastReceiver ocultarprogressdialog = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent i)
		{
			try
			{
			if (progressdialog.isShowing())
			{
				progressdialog.dismiss();
			}// if(progressdialog.isShowing())
			}//try
			catch (Exception e) 
			{
				e.printStackTrace();
			}//catch (Exception e) 
		}// public void onReceive(Context context, Intent i)
	};// private final BroadcastReceiver ocultarprogressdialog

	
	/**
	 * Swaps the destroy button's top icon to destruir_selector through a handler, and the carrito
	 * receiver below to destruir_selectorcarrito; both do nothing while the button has not been
	 * found.
	 */
	private final BroadcastReceiver ponericonosecureerase = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ponericonosecureerasehandler.sendMessage(ponericonosecureerasehandler.obtainMessage());
		}
	};// private final BroadcastReceiver ponericonosecureerase

	private Handler ponericonosecureerasehandler = new Handler()
	{
		/*
		 * handleMessage() defines the operations to perform when the Handler receives a new Message to process.
		 */
		@Override
		public void handleMessage(Message inputMessage)
		{
			if (botodestruir != null)
				botodestruir.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.destruir_selector), null, null);
		}
	};// private Handler ponericonosecureerasehandler

	private final BroadcastReceiver ponericonosecureerasecarrito = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ponericonosecureerasecarritohandler.sendMessage(ponericonosecureerasecarritohandler.obtainMessage());

		}
	};// private final BroadcastReceiver ponericonosecureerasecarrito

	private Handler ponericonosecureerasecarritohandler = new Handler()
	{
		/*
		 * handleMessage() defines the operations to perform when the Handler receives a new Message to process.
		 */
		@Override
		public void handleMessage(Message inputMessage)
		{
			if (botodestruir != null)
				botodestruir.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.destruir_selectorcarrito), null, null);
		}
	};// private Handler ponericonosecureerasecarritohandler

	/**
	 * Shows the file-handling dialog with filename on its own line, e.g. "<menejantlarxiu>", a
	 * line break, then "/sdcard/a.jpg...".
	 */
	private Handler mostradialeghandler = new Handler()
	{
		/*
		 * handleMessage() defines the operations to perform when the Handler receives a new Message to process.
		 */
		@Override
		public void handleMessage(Message inputMessage)
		{
			dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.menejantlarxiu) + "\n" + filename + "...", true, false);
			dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
			dialogtemp.show();
		}
	};// private Handler mostradialeghandler

	/* private ocultadialeg BroadcastReceiver */
	private final BroadcastReceiver ocultadialeg = new BroadcastReceiver()
	{
		// Hides dialogtemp through ocultadialegtask and ocultadialeghandler, the same hop used to
		// show it.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ocultadialegtask = new ocultadialegtask();
			ocultadialegtask.execute();
		}
	};// private final BroadcastReceiver ocultadialeg

	ocultadialegtask ocultadialegtask = null;

	public class ocultadialegtask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			
		}

		@Override
		protected String doInBackground(Void... params)
		{

			ocultadialeghandler.sendMessage(ocultadialeghandler.obtainMessage());

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{

		}
	}

	/**
	 * Checks for null and for showing before dismissing, then clears the reference either way.
	 */
	private Handler ocultadialeghandler = new Handler()
	{
		/*
		 * handleMessage() defines the operations to perform when the Handler receives a new Message to process.
		 */
		@Override
		public void handleMessage(Message inputMessage)
		{
			if (dialogtemp != null)
				if (dialogtemp.isShowing())
					dialogtemp.dismiss();
			dialogtemp = null;

		}
	};// private Handler ocultadialeghandler

	/* private mostradialegescanejantarxiusaprotegir BroadcastReceiver */
	private final BroadcastReceiver mostradialegescanejantarxiusaprotegir = new BroadcastReceiver()
	{
		// Creates and runs the scanning task from a new plain thread; the task's background step
		// posts to the handler that shows dialogscanning.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			new Thread(new Runnable()
			{
				public void run()
				{

					mostradialegescanejanttask = new mostradialegescanejanttask();
					mostradialegescanejanttask.execute();

				}// public void run()
			}).start();

		}// public void onReceive(Context context, Intent intent)
	};// private final BroadcastReceiver mostradialegescanejantarxiusaprotegir

	mostradialegescanejanttask mostradialegescanejanttask = null;

	public class mostradialegescanejanttask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			
		}

		@Override
		protected String doInBackground(Void... params)
		{

			mostradialegescanejantarxiusaprotegirhandler.sendMessage(mostradialegescanejantarxiusaprotegirhandler.obtainMessage());

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{

		}
	}

	/**
	 * Shows dialogscanning, kept apart from dialogtemp so file dialogs can come and go during a
	 * scan.
	 */
	private Handler mostradialegescanejantarxiusaprotegirhandler = new Handler()
	{
		/*
		 * handleMessage() defines the operations to perform when the Handler receives a new Message to process.
		 */
		@Override
		public void handleMessage(Message inputMessage)
		{
			dialogscanning = ProgressDialog.show(ctx, null, getString(R.string.mostradialegescanejantarxiusaprotegir) + "...", true, false);
			dialogscanning.setIcon(R.drawable.launcherandroidrecyclebin);
			dialogscanning.show();

		}
	};// private Handler mostradialegescanejantarxiusaprotegirhandler

	/* private ocultadialegescanejantarxiusaprotegir BroadcastReceiver */
	private final BroadcastReceiver ocultadialegescanejantarxiusaprotegir = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ocultadialegescanejanttask = new ocultadialegescanejanttask();
			ocultadialegescanejanttask.execute();

		}// public void onReceive(Context context, Intent intent)
	};// private final BroadcastReceiver ocultadialegescanejantarxiusaprotegir

	ocultadialegescanejanttask ocultadialegescanejanttask = null;

	public class ocultadialegescanejanttask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			
		}

		@Override
		protected String doInBackground(Void... params)
		{
			ocultadialegescanejantarxiusaprotegirhandler.sendMessage(ocultadialegescanejantarxiusaprotegirhandler.obtainMessage());

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{

		}
	}

	/**
	 * Dismisses dialogscanning when shown and clears the reference either way.
	 */
	private Handler ocultadialegescanejantarxiusaprotegirhandler = new Handler()
	{
		/*
		 * handleMessage() defines the operations to perform when the Handler receives a new Message to process.
		 */
		@Override
		public void handleMessage(Message inputMessage)
		{
			if (dialogscanning != null)
				if (dialogscanning.isShowing())
					dialogscanning.dismiss();
			dialogscanning = null;
		}
	};// private Handler ocultadialegescanejantarxiusaprotegirhandler

	/* public ocultadialegcomprar BroadcastReceiver */
	public BroadcastReceiver ocultadialegcomprar = new BroadcastReceiver()
	{
		// Passes the hide to HandlerHideDialogComprar.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			HandlerHideDialogComprar.sendMessage(HandlerHideDialogComprar.obtainMessage());
		}
	};// public BroadcastReceiver ocultadialegcomprar

	/**
	 * Starts the secure-erase purchase in the hosting activity; any exception, such as llistat
	 * still null before onStart, is only printed.
	 */
	public void comprar()
	{
		try
		{
			llistat.comprarsecureerase();

		}//try
		catch (Exception e) 
		{
			e.printStackTrace();
		}//catch (Exception e) 

	}// public void comprar()

	/**
	 * After a restore from the detail dialog, steps it back one row with the count lowered by one,
	 * or closes it at row 0, then posts the restoring-dialog hide. inSampleSize 2 halves each side
	 * of the preview.
	 */
	Handler actualitzadetalls = new Handler()
	{
		/*
		 * handleMessage() defines the operations to perform when the Handler receives a new Message to process.
		 */
		@Override
		public void handleMessage(Message inputMessage)
		{
			try
			{
			if (pos > 0)
			{
				pos--;
				int poselement = pos + 1;
				refrescaquantitat(quantitataun - 1);
				posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " " + getString(R.string.de) + " " + quantitataun);
				nomaldialog.setText(adapter.getItem(pos).getNom());
				rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());

				double sizeinbytes = adapter.getItem(pos).getTamany();
				if (sizeinbytes >= 1048576)
					tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1048576) + " MB");
				else if (sizeinbytes >= 1024 && sizeinbytes < 1048576)
					tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");
				else
					tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");

				dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat().replaceAll("\"", ""));

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				options.inJustDecodeBounds = false;

				String tipus = adapter.getItem(pos).getTipus();
				imatge = BitmapFactory.decodeFile(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), options);

				if (imatge != null)
				{
					previewaldialog.setImageBitmap(imatge);
				}
				else
				{
					asignaiconosinpreview(tipus);
				}

			}// if(pos>0)
			else
			{
				dialog.cancel();
			}// else ((pos>0))

			HandlerHideDialogRestoring.sendMessage(HandlerHideDialogRestoring.obtainMessage());

			}//try
			catch (Exception e) 
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}//catch (Exception e) 
		}
	};// Handler actualitzadetalls

	/**
	 * Counts calls in the "icontadorinter " setting, key with its trailing space, and shows the
	 * interstitial when the count read before this call is a non-zero multiple of 4 and
	 * removeAdsPurchse is false. Starting from 0, calls read 0, 1, 2, 3, 4, so the fifth call
	 * shows it, then the ninth and the thirteenth.
	 */
	public void CreateInters()
	{

		// Reads settings, so calling before onStart has set them throws a NullPointerException.
		icontadorinter = settings.getInt("icontadorinter ", icontadorinter);
		if (icontadorinter % 4 == 0 && icontadorinter != 0 && !settings.getBoolean("removeAdsPurchse", false))
			displayInterstitial();
		icontadorinter++;
		SavePreferencesInt("icontadorinter ", icontadorinter);
	}

	/**
	 * In-memory copy of the stored counter; each CreateInters reloads it from settings first.
	 */
	int icontadorinter = 0;

	/**
	 * Shows the interstitial held by Llistat only when it has loaded; otherwise nothing happens,
	 * and the counter has still advanced.
	 */
	public void displayInterstitial()
	{

		if (Llistat.interstitial.isLoaded())
		{
			
			Llistat.interstitial.show();
			
			
		} // if
	}

	/**
	 * Synchronous commit, as in SavePreferencesBoolean.
	 */
	private void SavePreferencesInt(String clau, int valor)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(clau, valor);
		editor.commit();
	}// private void SavePreferencesInt(String clau, int valor)

	/*
	 * Botones
	 */
	Button botorestaura = null;

	Button botoesborrar = null;

	/**
	 * Destroy button; the two secure-erase receivers change its top icon.
	 */
	Button botodestruir = null;

	Button botoesbuidar = null;

	Button botoordenarpertipus = null;

	Button botoordenarpernom = null;

	Button botoordenarpertamany = null;

	Button botorecerca = null;


	/**
	 * Draws an animated raw resource on a white background, looping it by the time since the first
	 * draw and asking to be redrawn after each frame.
	 */
	private class MYGIFView extends View {
		long moviestart;
		Movie movie;
		Movie movie1;

		InputStream is = null;
		InputStream is1=null;
		// constructor
		public MYGIFView(Context context) {
			super(context);

			is = context.getResources().openRawResource(R.raw.loading51);
			movie = Movie.decodeStream(is);
		}

		/**
		 * invoked for rendering
		 */
		@Override
		protected void onDraw(Canvas canvas) {

			canvas.drawColor(Color.WHITE);
			super.onDraw(canvas);
			long now = SystemClock.uptimeMillis();

			// moviestart 0 marks the first draw, which fixes the animation's time origin.
			if (moviestart == 0) { // first time
				moviestart = now;
			}
			// Frame time wraps with the duration, e.g. 2500 ms elapsed with a 1000 ms animation
			// gives frame 500; a duration of 0 would make the modulo throw ArithmeticException.
			int relTime = (int) ((now - moviestart) % movie.duration());
			movie.setTime(relTime);

			// centering gif
			movie.draw(canvas, ((getWidth() / 2)-20), ((getHeight() / 2)-40));
			
			// invalidate inside onDraw schedules the next frame, so the view redraws continuously
			// while it is shown.
			this.invalidate();
		}
	}// MYGIFView class ends

	

	
}// public class Pestanyaun extends ListFragment
