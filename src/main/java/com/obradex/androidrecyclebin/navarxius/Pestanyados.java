/*
 * Shows the recycle-bin rows for one storage tab and runs the actions on them. Rows come from an
 * arxiusesborratsdatasource, filtered by a device clause, an optional search clause and an
 * optional sort order, and are shown in the ListView through a FoundAdapterdos. Restore copies the
 * stored "frb-<name>" file back to the row's original folder; delete removes rows and stored
 * copies; a separate button runs an external executable on each selected copy; empty drops and
 * recreates every device's tables and clears the bin folder. Almost all state is static and
 * shared: the where clauses, ordenarper, the cached values list, the details-dialog views and the
 * progress dialogs. Each refresh path therefore rebuilds wherecompost from
 * wheresourcemounteddevices plus where. Long actions run on plain threads and post to Handlers,
 * which show or dismiss ProgressDialogs and reload the list. onStart must run first, because it
 * sets ctx, settings, the paths and datasources that every other method reads.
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

public class Pestanyados extends ListFragment
{
	/**
	 * Prefix of each stored copy: a row named "a.jpg" is kept at rutapapelera + "frb-a.jpg".
	 * Restore, delete, secure erase and the preview code all rebuild paths from it the same way.
	 */
	public static final String PATROFRB = "frb";

	static final String URI_votam = "http://play.google.com/store/apps/details?id=com.obradex.androidrecyclebin";

	static Button capalaesquerra;

	static Button capaladreta;

	static Bitmap imageoriginal;

	/**
	 * App-specific external files directory taken in onStart; its absolute path becomes
	 * rutapublica, and ".frb/" under it becomes the bin folder.
	 */
	static File filerutapublica;

	static final int imageHeight = 128;

	static ImageView iconaldialog;

	/**
	 * Views of the details dialog. They are bound in onCreateContextMenu and rewritten each time
	 * pos moves; they are static so the static asignaiconosinpreview can set the preview image.
	 */
	static TextView nomaldialog;

	static ImageView previewaldialog;

	static TextView rutaoriginalaldialog;

	static TextView tamanyaldialog;

	static TextView dataesborrataldialog;

	public static Button purchasedeleteadsbutton;

	public static Button purchasereinstalloldappsbutton;

	public static Button purchasesecureerasebutton;

	public static HashMap<String, Bitmap> mCacheMap = new HashMap<String, Bitmap>();

	/**
	 * Set to true by buidar as soon as a regular file is found in the bin folder. Only the
	 * empty-bin worker resets it to false after it finishes, so a true value carries over between
	 * calls.
	 */
	static boolean nhihanelements = false;

	/**
	 * Path of the file currently being processed. Worker loops write it, and
	 * HandlerShowDialogDestruint and mostradialeghandler read it later to build their dialog text.
	 */
	static String filename = null;

	/**
	 * Replaced with a new instance by SelectDataTask.onPostExecute on every reload; the details
	 * dialog indexes it with pos.
	 */
	static FoundAdapterdos adapter = null;

	/**
	 * Cursor from obtindrecursor for the same selection and order as values; both are handed to
	 * the adapter together.
	 */
	static Cursor currentCursor = null;

	/**
	 * Set in onStart to the number of entries in the bin folder minus 2; for example, 5 entries
	 * give 3.
	 */
	public static int arxiusapestanyados = 0;

	/**
	 * Tab index. String.valueOf(numpestanya) is the preferences key under which this tab's device
	 * path is stored, and the index is also passed to the data source.
	 */
	public static int numpestanya = 2;

	/**
	 * Created once in onStart and kept because it is static, so later onStart calls reuse it
	 * instead of opening another.
	 */
	public static arxiusesborratsdatasource datasources = null;

	/**
	 * The one progress dialog shared by restore, delete, secure erase, select-all and the
	 * "mostradialeg" notice. Every show handler overwrites it, so only the most recently shown
	 * dialog can be dismissed through this field.
	 */
	static ProgressDialog dialogtemp;

	/**
	 * Separate progress dialog for the scanning broadcasts, so dismissing dialogtemp does not
	 * close it.
	 */
	static ProgressDialog dialogscanning;

	/**
	 * "Item N of M" label of the details dialog, where N is pos + 1 and M is quantitatados.
	 */
	static TextView posicioitotaladetalls;

	static ListView listView = null;

	/**
	 * Optional search clause of the form " AND ( ... )" appended to the device clause. The refresh
	 * paths set it back to null whenever botorecercaselect is false, so it only survives while a
	 * search is active.
	 */
	static String where = null;

	/**
	 * Full selection passed to the data source: wheresourcemounteddevices, followed by where when
	 * where is set.
	 */
	static String wherecompost = null;

	/**
	 * Set to rutapapelera in onStart and passed to every new adapter as the folder that holds the
	 * stored copies.
	 */
	static String carpetaamboriginals = null;

	/**
	 * Absolute paths of the regular files in the bin folder, collected in onStart; the restore
	 * paths remove each restored copy's path so the adapter's list matches the folder.
	 */
	static ArrayList<String> arxiusalapapelerados = new ArrayList<String>();

	/**
	 * Device clause built in onStart, for example " rutadeldispositiu = '/sdcard'". Every query
	 * starts with it, which limits the rows to this tab's device.
	 */
	public static String wheresourcemounteddevices = null;

	/**
	 * ORDER BY text handed to the data source. It is null until a sort button is pressed, then one
	 * of the six "column ASC/DESC" strings declared near the end of the class.
	 */
	public static String ordenarper = null;

	/**
	 * Device count read from the string preference "Numdispositius"; buidar loops that many times.
	 */
	static int numdispositius = 0;

	static Intent i = null;

	/**
	 * Tracks the select-all state; each refresh copies it onto the checkbox, and seleccionartots
	 * flips it.
	 */
	public static boolean estantotsseleccionats = false;

	static Bitmap thumbnail = null;

	/**
	 * True while a search filter is active. recerca toggles it, and refresh paths keep where only
	 * while it is true.
	 */
	static boolean botorecercaselect = false;

	public static CheckBox botoseleccionartotsdos = null;

	/**
	 * Prints at most two decimals; for example, 1536 bytes / 1024 = 1.5, shown as "1.5 KB".
	 */
	static DecimalFormat twoDForm = new DecimalFormat("#.##");

	/**
	 * Rows loaded by the latest SelectDataTask.onPreExecute; the header count is read from its
	 * size.
	 */
	static List<arxiuesborrat> values = new ArrayList<arxiuesborrat>();

	/**
	 * Zero-based adapter index of the row shown in the details dialog; -1 until a long-press opens
	 * the dialog.
	 */
	static int pos = -1;

	static Bitmap imatge = null;

	/**
	 * Row count of the current filtered list, used as M in the details label; -1 until the first
	 * refresh.
	 */
	public static int quantitatados = -1;

	/**
	 * Host activity, stored statically so the static refresh methods, handlers and dialogs can
	 * reach it.
	 */
	public static Context ctx = null;

	public static TextView quantitatelementsapestanyados = null;

	public static ImageView tipusorden = null;

	public static ImageView nomorden = null;

	public static ImageView tamanyorden = null;

	public static double screenInches = 2.0;

	/**
	 * Details dialog built in onCreateContextMenu; the delete-from-details path cancels it once no
	 * earlier row is left.
	 */
	static Dialog dialog = null;

	static SharedPreferences settings = null;

	/**
	 * Bin folder, rutapublica + "/.frb/". The trailing slash lets PATROFRB + "-" + name be
	 * appended directly as a file inside it.
	 */
	public static String rutapapelera = null;

	/**
	 * Progress dialog created by the "mostrardialogoescaneando" and "mostrardialogofinalizando"
	 * broadcasts and dismissed by "ocultarprogressdialog".
	 */
	public static ProgressDialog progressdialog = null;

	/**
	 * Starts as "/sdcard" and is replaced in onStart by the external files directory path.
	 */
	public static String rutapublica = "/sdcard";

	/**
	 * Cancelled by HandlerHideDialogComprar when an "ocultadialegcomprar" broadcast arrives.
	 */
	public static Dialog dialogcomprar = null;

	/**
	 * Back only closes the progress dialogs. Every key is reported as handled because
	 * the method always returns true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ocultaelsdialegs();
		}
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The third argument is false because the fragment manager attaches the returned view
		// itself.
		return inflater.inflate(R.layout.pestanyados, container, false);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			// The cast to Llistat throws ClassCastException for any other host activity; the catch
			// at the end then skips the rest of the setup.
			ctx = getActivity();

			llistat = (Llistat) getActivity();

			// Each of these eleven receivers is unregistered in onStop, so broadcasts reach this
			// fragment only while it is started.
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

			// getView() returns the layout from onCreateView here, so these lookups find the tab's
			// header views.
			quantitatelementsapestanyados = (TextView) getView().findViewById(R.id.quantitatelementsapestanyados);

			pestanyadosruta = (TextView) getView().findViewById(R.id.pestanyadosruta);

			tipusorden = (ImageView) getView().findViewById(R.id.tipusorden);

			nomorden = (ImageView) getView().findViewById(R.id.nomorden);

			tamanyorden = (ImageView) getView().findViewById(R.id.tamanyorden);

			settings = PreferenceManager.getDefaultSharedPreferences(ctx);

			// getExternalFilesDir returns null when shared storage is unavailable; getAbsolutePath
			// then throws, and the catch ends onStart.
			filerutapublica = ctx.getExternalFilesDir(null);

			rutapublica = filerutapublica.getAbsolutePath();

			if (settings != null)
			{
				// The device path is stored under the tab number as key ("2"), defaulting to
				// "/sdcard". "Numdispositius" is stored as a string, so a non-numeric value makes
				// Integer.valueOf throw into the catch.
				rutadispositiu = settings.getString(String.valueOf(numpestanya), "/sdcard");
				rutapapelera = rutapublica + "/.frb/";
				numdispositius = Integer.valueOf(settings.getString("Numdispositius", String.valueOf(0)));
			}
			// SelectDataTask recomputes wherecompost itself before it queries, so the value set
			// here is replaced on the next reload.
			if (where != null)
			{
				wherecompost = wheresourcemounteddevices + where;
			}
			else
			{
				wherecompost = wheresourcemounteddevices;
			}
			// For example, a stored path "/sdcard/ext" gives " rutadeldispositiu = '/sdcard/ext'".
			wheresourcemounteddevices = " rutadeldispositiu = '" + rutadispositiu + "'";

			// open() is called only when the new source has no database or its database is closed.
			if (datasources == null)
			{
				datasources = new arxiusesborratsdatasource(ctx, numpestanya, rutapapelera, getClass().getSimpleName());

				if (datasources.database != null)
				{
					if (datasources.database.isOpen() == false)
					{
						datasources.open();
					}
				}
				else
				{
					datasources.open();
				}
			}

			// Clears the selected flag of every row on a worker thread, which then posts
			// mirefresco, so the list reloads again once the database write is done.
			deseleccionartots();

			refrescallistat();

			carpetaamboriginals = rutapapelera;

			arxiusalapapelerados = new ArrayList<String>();

			// If the bin folder does not exist, listFiles returns null and list.length throws. The
			// catch then ends onStart before the list view and buttons are wired.
			File papelera = new File(rutapapelera);

			File[] list = papelera.listFiles();

			for (int j = 0; j < list.length; j++)
			{
				if (list[j].isFile())
				{
					arxiusalapapelerados.add(list[j].getAbsolutePath());
				}
			}

			// Counts every entry in the folder, directories included, before subtracting 2.
			arxiusapestanyados = list.length - 2;

			pestanyadosruta.setText(rutadispositiu);

			listView = getListView();

			// A long-press on a row now calls onCreateContextMenu, which opens the details dialog
			// instead of a menu.
			registerForContextMenu(listView);

			botorestaura = (Button) getView().findViewById(R.id.BotoRestaurados);

			// Each button runs its action and then refrescallistat. For actions that first ask for
			// confirmation, this refresh runs before the user answers, and the worker posts
			// mirefresco when it finishes.
			botorestaura.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					copiaarxiusarutaoriginal();
					refrescallistat();
				}
			});

			botoesborrar = (Button) getView().findViewById(R.id.BotoEsborrardos);

			botoesborrar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					esborrararxiusselccionats();
					refrescallistat();
				}
			});

			botodestruir = (Button) getView().findViewById(R.id.Botodestruir);

			botodestruir.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The external erase runs only when the "secureerasepurchase" preference is
					// true; otherwise the click goes to comprar, which calls the host activity's
					// comprarsecureerase.
					if ((settings != null) && (settings.getBoolean("secureerasepurchase", false)))
					{
						try
						{
							Borratsegur();
						}
						catch (InterruptedException e)
						{
							ocultaelsdialegs();
							e.printStackTrace();
						}
						refrescallistat();
					}
					else
					{
						comprar();
					}
				}
			});

			botoesbuidar = (Button) getView().findViewById(R.id.BotoBuidardos);

			botoesbuidar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					buidar();
					refrescallistat();
				}
			});

			botorecerca = (Button) getView().findViewById(R.id.BotoRecercados);

			botorecerca.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					recerca();
					refrescallistat();
				}
			});

			botoordenarpertipus = (Button) getView().findViewById(R.id.BotoTipusdos);

			botoordenarpertipus.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ordenarpertipus();
					refrescallistat();
				}
			});

			botoordenarpernom = (Button) getView().findViewById(R.id.BotoNomdos);

			botoordenarpernom.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ordenarpernom();
					refrescallistat();
				}
			});

			botoordenarpertamany = (Button) getView().findViewById(R.id.BotoTamanydos);

			botoordenarpertamany.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ordenarpertamany();
					refrescallistat();
				}
			});

			botoseleccionartotsdos = (CheckBox) getView().findViewById(R.id.checkalldos);

			// The click handler ignores the checkbox's own state: seleccionartots flips the
			// selection based on estantotsseleccionats.
			botoseleccionartotsdos.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					seleccionartots();
					refrescallistat();
				}
			});

			refrescallistat();
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		try
		{
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered. Because all calls share one try, the first failure leaves the rest
			// registered.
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
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Sends an explicit broadcast to WidgetProvider with action
	 * "com.obradex.androidrecyclebin.papeleraw.WidgetProvider.BASEDADES_CAMBIAT"; it is called
	 * after each change to the rows.
	 */
	public static void sendupdateintent(Context context)
	{
		try
		{
			Intent i = new Intent(context, WidgetProvider.class);
			i.setAction("com.obradex.androidrecyclebin.papeleraw.WidgetProvider" + "." + "BASEDADES_CAMBIAT");
			context.sendBroadcast(i);
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}
	}

	/**
	 * Returns true if any running service's class name matches "<package>.papelera.Servici1",
	 * compared without case; buidar uses it to decide whether to start the service.
	 */
	private boolean estaservici1enmarxa()
	{
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			String rutadelservici = ctx.getPackageName() + ".papelera.Servici1";

			if (rutadelservici.equalsIgnoreCase(service.service.getClassName()) == true)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * commit() writes synchronously; this helper is called on worker threads as well as the main
	 * thread.
	 */
	private void SavePreferencesBoolean(String key, boolean value)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Asks for confirmation, then on a worker thread runs an external executable on each selected
	 * row's stored copy. The first query only chooses between the confirmation and the "select an
	 * item" dialog. The worker queries again, so it acts on the selection as it stands when "yes"
	 * is pressed.
	 */
	public void Borratsegur() throws InterruptedException
	{
		try
		{
			String esborrarwhere = " AND selected = 1";
			String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
			List<arxiuesborrat> arxiusaesborrar = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost, ordenarper);

			if (arxiusaesborrar.size() > 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.confirmacioesborrarsegur).setCancelable(false).setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int id)
					{
						new Thread(new Runnable()
						{

							public void run()
							{
								try
								{

									// The "esborratsegur" flag is set to true for the whole run
									// and back to false at the end. An exception in the loop goes
									// to the catch, which leaves it true.
									SavePreferencesBoolean("esborratsegur", true);

									String esborrarwhere = " AND selected = 1";

									String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;

									List<arxiuesborrat> arxiusseleccionatsperaseresborrats = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost, ordenarper);

									for (int i = 0; i < arxiusseleccionatsperaseresborrats.size(); i++)
									{

										// For example, rutapapelera "/x/.frb/" and name "a.jpg"
										// give "/x/.frb/frb-a.jpg". Rows whose copy is missing are
										// skipped, so their database rows stay.
										File f = new File(rutapapelera + PATROFRB + "-" + arxiusseleccionatsperaseresborrats.get(i).getNom());

										filename = f.getAbsolutePath();

										if (DocumentFile.fromFile(f).exists() == true)
										{

											// The dialog text reads filename, which is set just
											// above. The 500 ms pause gives the main thread time
											// to show the dialog before the process starts.
											HandlerShowDialogDestruint.sendMessage(HandlerShowDialogDestruint.obtainMessage());

											Thread.sleep(500);

											// The file path is passed as a single argument so names with spaces stay intact
											String[] command = new String[] {
												ctx.getFilesDir() + "/app_/" + ".service", "-z", "-f", "-u", "--iterations=16", f.getAbsolutePath()
											};

											// sortida stays -1 when exec or waitFor throws, so the
											// row below is kept.
											int sortida = -1;
											try
											{
												// waitFor blocks this worker until the process
												// exits, so the row below is only removed after the
												// process has ended, and only if it exited 0.
												sortida = Runtime.getRuntime().exec(command).waitFor();

											}
											catch (Exception e)
											{
												ocultaelsdialegs();
												e.printStackTrace();
											}

											// The row goes once the process has ended with exit
											// status 0.
											if (sortida == 0) datasources.deletearxiuesborrat(arxiusseleccionatsperaseresborrats.get(i));

											// Cancels dialogtemp, the dialog just created by
											// HandlerShowDialogDestruint for this file; another
											// 500 ms pause follows before the next file.
											HandlerHideDialogDeleting.sendMessage(HandlerHideDialogDeleting.obtainMessage());

											Thread.sleep(500);

											if (DocumentFile.fromFile(f).exists() == true)
											{
											}
										}
									}
									// After the loop: the select-all flag is cleared, the list
									// reloads through mirefresco, WidgetProvider is notified and
									// the interstitial counter advances.
									estantotsseleccionats = false;
									mirefresco.sendMessage(mirefresco.obtainMessage());
									arxiusseleccionatsperaseresborrats.clear();
									sendupdateintent(ctx);
									CreateInters();
									SavePreferencesBoolean("esborratsegur", false);
								}
								catch (Exception e)
								{
									e.printStackTrace();
									ocultaelsdialegs();
								}
							}

						}).start();

					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						CreateInters();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.selecciona_element).setCancelable(false).setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						CreateInters();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			// This list was fetched only for the size check; the worker uses its own query.
			arxiusaesborrar.clear();
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses only dialogtemp and dialogscanning, and only if they are showing; the fields keep
	 * their references. Almost every catch block calls it.
	 */
	public static void ocultaelsdialegs()
	{
		if (dialogtemp != null)
		{
			if (dialogtemp.isShowing() == true)
			{
				dialogtemp.dismiss();
			}
		}
		if (dialogscanning != null)
		{
			if (dialogscanning.isShowing() == true)
			{
				dialogscanning.dismiss();
			}
		}
	}

	/**
	 * Returns false instead of throwing when no activity can handle the intent.
	 */
	private boolean MyStartActivity(Intent aIntent)
	{
		try
		{
			startActivity(aIntent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Restores every selected row of this device after confirmation. The worker shows one progress
	 * dialog for the whole batch, copies each stored file to its original folder, and removes the
	 * row and the stored copy only when the destination exists. It then hides the dialog and
	 * reloads the list.
	 */
	public void copiaarxiusarutaoriginal()
	{
		String copiarwhere = " AND selected = 1";
		String copiarwherecompost = wheresourcemounteddevices + copiarwhere;

		if (datasources.obtindretotselsarxiusesborrats(copiarwherecompost, ordenarper).size() > 0)
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(getString(R.string.confirmaciorestaurar)).setCancelable(false).setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								HandlerShowDialogRestoring.sendMessage(HandlerShowDialogRestoring.obtainMessage());

								String copiarwhere = " AND selected = 1";
								String copiarwherecompost = wheresourcemounteddevices + copiarwhere;
								// Queried again inside the worker, so the batch is the selection
								// at the moment of confirmation.
								List<arxiuesborrat> arxiusseleccionatsperacopiar = datasources.obtindretotselsarxiusesborrats(copiarwherecompost, ordenarper);

								for (int i = 0; i < arxiusseleccionatsperacopiar.size(); i++)
								{
									String nom = arxiusseleccionatsperacopiar.get(i).getNom();

									String rutadelarxiualapapelera = rutapapelera + PATROFRB + "-" + nom;
									// The original path is a folder, and the name is appended to
									// it below, so it must end with a separator; for example
									// "/sdcard/DCIM/" + "a.jpg" gives "/sdcard/DCIM/a.jpg".
									String rutadedestidelarxiu = arxiusseleccionatsperacopiar.get(i).getRutaoriginal();

									File tmpfile = new File(rutadedestidelarxiu);

									tmpfile.setReadable(true, false);
									tmpfile.setWritable(true, false);
									tmpfile.setExecutable(true, false);

									// mkdirs also creates missing parent folders of the original
									// path.
									if (tmpfile.exists() == false)
									{
										tmpfile.mkdirs();
									}

									rutadedestidelarxiu = rutadedestidelarxiu + nom;

									File tmpfile1 = new File(rutadedestidelarxiu);
									tmpfile1.setReadable(true, false);
									tmpfile1.setWritable(true, false);
									tmpfile1.setExecutable(true, false);

									filename = rutadedestidelarxiu;

									try
									{

										// If the stored copy is missing, this constructor throws
										// FileNotFoundException, an IOException, and the catch
										// below handles it like a failed copy.
										InputStream in = new FileInputStream(rutadelarxiualapapelera);
										FileOutputStream to = null;
										File outFile = new File(rutadedestidelarxiu);

										try
										{
											to = new FileOutputStream(rutadedestidelarxiu);
											final byte[] buffer = new byte[4096];
											int bytes_read;
											while ((bytes_read = in.read(buffer)) != -1)
											{
												to.write(buffer, 0, bytes_read);
											}
										}
										catch (IOException e)
										{
											// A copy that failed partway is no restore: its
											// partial destination goes, so the row and copy stay.
											if (to != null) outFile.delete();
											throw e;
										}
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
												}
											}
											if (to != null)
											{
												try
												{
													to.close();
												}
												catch (IOException e)
												{
												}
											}
										}
									}
									catch (IOException ex)
									{
										// A failed copy dismisses dialogtemp, the batch dialog;
										// the loop still goes on to the existence check and the
										// next row.
										ocultaelsdialegs();
										System.err.println("Error");
									}

									tempfile = new File(rutadedestidelarxiu);
									// The row and the stored copy are removed only when a file
									// exists at the destination; otherwise both stay in the bin.
									if (DocumentFile.fromFile(tempfile).exists() == true)
									{

										datasources.deletearxiuesborrat(arxiusseleccionatsperacopiar.get(i));

										File f = new File(rutadelarxiualapapelera);
										if (DocumentFile.fromFile(f).exists() == true)
										{
											DocumentFile.fromFile(f).delete();
										}
										// Keeps the path list handed to the adapter in step with
										// the folder after the stored copy is deleted.
										arxiusalapapelerados.remove(rutadelarxiualapapelera);
										try
										{
											File fdavant = new File(rutadedestidelarxiu);
											// Removes every "ffrrbb" from the whole destination
											// path; for example "/sdcard/notaffrrbb.txt" becomes
											// "/sdcard/nota.txt".
											String ruta2 = rutadedestidelarxiu.replaceAll("ffrrbb", "");
											if (fdavant.exists() == true)
											{
												DocumentFile.fromFile(fdavant).renameTo(ruta2);
											}
										}
										catch (Exception e)
										{
											ocultaelsdialegs();
										}
									}
									else
									{
										System.err.println("Error");
									}
									tempfile = null;
									Uri data = Uri.parse("file://" + rutadedestidelarxiu);
									ctx.sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
								}
								// Hidden once, after the whole batch.
								HandlerHideDialogRestoring.sendMessage(HandlerHideDialogRestoring.obtainMessage());

								estantotsseleccionats = false;
								mirefresco.sendMessage(mirefresco.obtainMessage());
								arxiusseleccionatsperacopiar.clear();
								sendupdateintent(ctx);
								CreateInters();
							}
							catch (Exception e)
							{
								ocultaelsdialegs();
								e.printStackTrace();
								e.getCause();
							}
						}

					}).start();
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
			{
				// "No" closes the dialog and only advances the interstitial counter.
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
					CreateInters();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(R.string.selecciona_element).setCancelable(false).setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
					CreateInters();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * Deletes the selected rows and their stored copies after confirmation. Unlike restore,
	 * nothing is copied back to the original folder. The worker shows one progress dialog for the
	 * batch.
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
				builder.setMessage(R.string.confirmacioesborrar).setCancelable(false).setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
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
										// The row is deleted before the file; if the file delete
										// fails, the stored copy stays in the folder with no row.
										datasources.deletearxiuesborrat(arxiusseleccionatsperaseresborrats.get(i));

										File f = new File(rutapapelera + PATROFRB + "-" + arxiusseleccionatsperaseresborrats.get(i).getNom());

										filename = f.getAbsolutePath();

										if (DocumentFile.fromFile(f).exists() == true)
										{
											DocumentFile.fromFile(f).delete();
										}
									}

									HandlerHideDialogDeleting.sendMessage(HandlerHideDialogDeleting.obtainMessage());

									estantotsseleccionats = false;

									mirefresco.sendMessage(mirefresco.obtainMessage());

									arxiusseleccionatsperaseresborrats.clear();
									sendupdateintent(ctx);
									CreateInters();
								}
								catch (Exception e)
								{
									ocultaelsdialegs();
								}
							}

						}).start();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						CreateInters();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.selecciona_element).setCancelable(false).setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						CreateInters();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			arxiusaesborrar.clear();
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}
	}

	/**
	 * Restores a single row chosen in the details dialog, found by _id together with the device
	 * clause. The row is captured in the final variable arxiux, so the list can be cleared right
	 * after the dialog is built.
	 */
	public void copiaarxiusarutaoriginaldesdedetalls(long id)
	{
		try
		{
			arxiusacopiar = new ArrayList<arxiuesborrat>();
			// id is a long, so the clause holds only digits, e.g. " AND _id = 42".
			String copiarwhere = " AND _id = " + id;
			String copiarwherecompost = wheresourcemounteddevices + copiarwhere;
			arxiusacopiar = datasources.obtindretotselsarxiusesborrats(copiarwherecompost, ordenarper);

			if (arxiusacopiar.size() > 0)
			{
				final arxiuesborrat arxiux = arxiusacopiar.get(0);

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.confirmaciorestaurardetalls).setCancelable(false).setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{

						new Thread(new Runnable()
						{

							public void run()
							{
								try
								{

									String nom = arxiux.getNom();

									String rutadelarxiualapapelera = rutapapelera + PATROFRB + "-" + nom;
									String rutadedestidelarxiu = arxiux.getRutaoriginal();

									File tmpfile = new File(rutadedestidelarxiu);
									// If the original folder is missing it is created with its
									// parents; then an empty destination is created if absent and
									// filled by the stream below.
									if (DocumentFile.fromFile(tmpfile).exists() == false)
									{
										tmpfile.mkdirs();
									}
									rutadedestidelarxiu = rutadedestidelarxiu + nom;

									File tmpfile1 = new File(rutadedestidelarxiu);
									if (DocumentFile.fromFile(tmpfile1).exists() == false)
									{
										DocumentFile.fromFile(tmpfile1).createFile(null, tmpfile1.getAbsolutePath());
									}

									filename = rutadedestidelarxiu;

									try
									{
										File inFile = new File(rutadelarxiualapapelera);
										File outFile = new File(rutadedestidelarxiu);

										InputStream in = new FileInputStream(inFile);
										FileOutputStream to = null;

										try
										{
											to = new FileOutputStream(rutadedestidelarxiu);
											final byte[] buffer = new byte[4096];
											int bytes_read;
											while ((bytes_read = in.read(buffer)) != -1)
											{
												to.write(buffer, 0, bytes_read);
											}
										}
										catch (IOException e)
										{
											// A copy that failed partway leaves no destination
											if (to != null) outFile.delete();
											throw e;
										}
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
												}
											}
											if (to != null)
											{
												try
												{
													to.close();
												}
												catch (IOException e)
												{
												}
											}
										}
									}
									catch (Exception ex)
									{
										// A failed copy is handled by the existence check below
									}

									tempfile = new File(rutadedestidelarxiu);
									// As in the batch restore, the row and the stored copy go only
									// when the destination exists after the copy attempt.
									if (DocumentFile.fromFile(tempfile).exists() == true)
									{
										datasources.deletearxiuesborrat(arxiux);

										File f = new File(rutadelarxiualapapelera);
										if (DocumentFile.fromFile(f).exists() == true)
										{
											DocumentFile.fromFile(f).delete();
										}
										arxiusalapapelerados.remove(rutadelarxiualapapelera);
										try
										{
											File fdavant = new File(rutadedestidelarxiu);
											String ruta2 = rutadedestidelarxiu.replaceAll("ffrrbb", "");
											if (fdavant.exists() == true)
											{
												// Renames with File.renameTo using the full path
												// with "ffrrbb" removed.
												fdavant.renameTo(new File(ruta2));
											}
										}
										catch (Exception e)
										{
											ocultaelsdialegs();
										}
									}
									else
									{
										System.err.println("Error");
									}

									tempfile = null;
									Uri data = Uri.parse("file://" + rutadedestidelarxiu);
									ctx.sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));

									mirefresco.sendMessage(mirefresco.obtainMessage());
									sendupdateintent(ctx);

									CreateInters();
								}
								catch (Exception ex)
								{
									ocultaelsdialegs();
								}
							}

						}).start();

						// Posted right after the worker starts, so the details dialog moves to the
						// previous row and the count drops by one without waiting for the copy to
						// finish.
						actualitzadetalls.sendMessage(actualitzadetalls.obtainMessage());
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						CreateInters();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.selecciona_element).setCancelable(false).setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						CreateInters();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			// Cleared and nulled straight away; the worker only uses its own arxiux reference.
			arxiusacopiar.clear();
			arxiusacopiar = null;
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}
	}

	/**
	 * Runs after a restore from the details dialog. With an earlier row it steps pos back, lowers
	 * the count by one and refills every field. At index 0 it cancels the dialog. In both cases it
	 * then posts HandlerHideDialogRestoring, which dismisses and nulls dialogtemp.
	 */
	Handler actualitzadetalls = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				if (pos > 0)
				{
					pos = pos - 1;

					int poselement = pos + 1;
					// For example, with 10 rows and pos 4: pos becomes 3, the count becomes 9 and
					// the label reads "4 of 9".
					refrescaquantitat(quantitatados - 1);
					posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " " + getString(R.string.de) + " " + quantitatados);
					nomaldialog.setText(adapter.getItem(pos).getNom());
					rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());

					double sizeinbytes = adapter.getItem(pos).getTamany();

					// At least 1,048,576 bytes is shown in MB, at least 1024 in KB, anything
					// smaller in bytes; 3,145,728 bytes gives "3 MB".
					if (sizeinbytes >= 1024 * 1024)
					{
						tamanyaldialog.setText(twoDForm.format(sizeinbytes / (1024 * 1024)) + " MB");
					}
					else if ((sizeinbytes >= 1024) && (sizeinbytes < (1024 * 1024)))
					{
						tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");
					}
					else
					{
						tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");

					}

					// Double quotes are stripped from the stored deletion date before display.
					dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat().replaceAll("\"", ""));
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Sample size 2 decodes at half width and half height. decodeFile returns null
					// for files that are not images, and the type icon is shown instead.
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
				}
				else
				{
					dialog.cancel();
				}
				HandlerHideDialogRestoring.sendMessage(HandlerHideDialogRestoring.obtainMessage());
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}
		}

	};

	/**
	 * ProgressDialog.show with indeterminate true and cancelable false already shows the dialog,
	 * so Back does not close it; the later show() call leaves it showing.
	 */
	Handler HandlerShowDialogRestoring = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.restaurant) + "...", true, false);

				dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);

				dialogtemp.show();
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}

		}
	};

	/**
	 * Dismisses and nulls dialogtemp. A null dialogtemp throws here, and the catch sends it to
	 * ocultaelsdialegs.
	 */
	Handler HandlerHideDialogRestoring = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				dialogtemp.dismiss();
				dialogtemp = null;
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}

		}
	};

	Handler HandlerShowDialogDeleting = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.esborrant) + "...", true, false);

				dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);

				dialogtemp.show();
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}

		}
	};

	/**
	 * Only cancels the dialog; unlike the restore hide, the field keeps its reference.
	 */
	Handler HandlerHideDialogDeleting = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				dialogtemp.cancel();
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}

		}
	};

	/**
	 * The message includes filename as it is when the handler runs on its thread.
	 */
	Handler HandlerShowDialogDestruint = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.esborrant) + " " + filename + "...", true, false);

				dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);

				dialogtemp.show();
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}

		}
	};

	/**
	 * Deletes a single row from the details dialog. The worker removes the row and the stored
	 * copy, then posts mirefresco. Meanwhile the click handler steps the dialog to the previous
	 * row straight away, or closes it when the first row was shown.
	 */
	public void esborrararxiusselccionatsdesdetalls(long id)
	{
		try
		{
			arxiusaesborrar = new ArrayList<arxiuesborrat>();
			String esborrarwhere = " AND _id = " + id;
			String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
			arxiusaesborrar = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost, ordenarper);

			if (arxiusaesborrar.size() > 0)
			{

				final arxiuesborrat arxiux = arxiusaesborrar.get(0);

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.confirmacioesborrardetalls).setCancelable(false).setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						new Thread(new Runnable()
						{
							public void run()
							{

								datasources.deletearxiuesborrat(arxiux);

								File f = new File(rutapapelera + PATROFRB + "-" + arxiux.getNom());

								if (DocumentFile.fromFile(f).exists() == true)
								{
									DocumentFile.fromFile(f).delete();
								}
								mirefresco.sendMessage(mirefresco.obtainMessage());
								sendupdateintent(ctx);
							}

						}).start();

						if (botorecercaselect == false)
						{
							where = null;
						}

						if (pos > 0)
						{

							pos = pos - 1;

							int poselement = pos + 1;
							refrescaquantitat(quantitatados - 1);
							// This label uses fixed English text, while the other details paths
							// build it from string resources.
							posicioitotaladetalls.setText("Item num. " + poselement + " of " + quantitatados);
							nomaldialog.setText(adapter.getItem(pos).getNom());
							rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());

							double sizeinbytes = adapter.getItem(pos).getTamany();

							if (sizeinbytes >= 1024 * 1024)
							{
								tamanyaldialog.setText(twoDForm.format(sizeinbytes / (1024 * 1024)) + " MB");
							}
							else if ((sizeinbytes >= 1024) && (sizeinbytes < (1024 * 1024)))
							{
								tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");

							}
							else
							{
								tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");

							}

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
						}
						else
						{

							// When index 0 was shown, the header count is set to 0 and the details
							// dialog is cancelled.
							refrescaquantitat(0);
							Pestanyados.dialog.cancel();
						}
						refrescallistat();
						CreateInters();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						CreateInters();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.selecciona_element).setCancelable(false).setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						CreateInters();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			// Cleared and nulled right away; the worker keeps its own arxiux reference.
			arxiusaesborrar.clear();
			arxiusaesborrar = null;
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}

	}

	/**
	 * Empties the bin for every device. The "estembuidantlapapelerasansera" preference is set true
	 * at the start. Only a worker run that completes sets it back to false, so it stays true after
	 * "No", after the "nothing to empty" dialog, and after a failure.
	 */
	public void buidar()
	{
		try
		{
			SavePreferencesBoolean("estembuidantlapapelerasansera", true);

			// Each pass lists the same bin folder. With numdispositius 0 the loop does not run and
			// nhihanelements keeps its earlier value.
			for (int i = 0; i < numdispositius; i++)
			{
				File papelera = new File(rutapapelera);

				File[] list = papelera.listFiles();

				for (int j = 0; j < list.length; j++)
				{
					if (list[j].isFile())
					{
						nhihanelements = true;
						break;
					}
				}

			}
			if (nhihanelements)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.segurbuidar).setCancelable(false).setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{

						new Thread(new Runnable()
						{
							public void run()
							{

								// Locks on the activity object, so a second empty-bin worker waits
								// until the first has finished.
								synchronized (ctx)
								{

									HandlerShowDialogBuidar.sendMessage(HandlerShowDialogBuidar.obtainMessage());
									try
									{
										// Comprovem si el servei ja esta en marxa...

										if (estaservici1enmarxa() == false)
										{
											Intent service1 = new Intent(ctx, Servici1.class);
											ctx.startService(service1);
											// When the service was not running, it is started and
											// the worker waits 5000 ms before using
											// Servici1.datasources.
											Thread.sleep(5000);
										}

										// Device i gets its source from Servici1's shared list, or
										// creates one under rutapublica/.frb/ when the list is
										// null or has no entry at i. ArrayList.add(i, ...) throws
										// IndexOutOfBoundsException when the list is shorter than
										// i, and the catch then ends the worker.
										for (int i = 0; i < numdispositius; i++)
										{
											// Borramos la tabla 'arxiusesborrats':

											if (Servici1.datasources == null || Servici1.datasources.size() <= i)
											{
												tempfile = new File(rutapublica);
												if (Servici1.datasources == null) Servici1.datasources = new ArrayList<arxiusesborratsdatasource>();
												Servici1.datasources.add(i, new arxiusesborratsdatasource(ctx, i, tempfile.getAbsolutePath() + "/" + ".frb/", getClass().getSimpleName()));

												if (Servici1.datasources.get(i).database != null)
												{
													if (Servici1.datasources.get(i).database.isOpen() == false)
													{
														Servici1.datasources.get(i).open();
													}
												}
												else
												{
													Servici1.datasources.get(i).open();
												}
											}
											else
											{
												Servici1.datasources.get(i).open();
											}

											// Drops both tables and recreates them from the
											// helper's CREATE statements, which removes every row
											// for that device.
											Servici1.datasources.get(i).database.execSQL("DROP TABLE IF EXISTS " + SqlHelper.TABLE_ESBORRATS);
											Servici1.datasources.get(i).database.execSQL("DROP TABLE IF EXISTS " + SqlHelper.TABLE_ESCANEJATS);
											Servici1.datasources.get(i).database.execSQL(Servici1.datasources.get(i).dbHelper.DATABASE_CREATE_TABLE_ESBORRATS);
											Servici1.datasources.get(i).database.execSQL(Servici1.datasources.get(i).dbHelper.DATABASE_CREATE_TABLE_ESCANEJATS);

											Thread.sleep(1000);

											// Triggers this fragment's "refresca" receiver, which
											// reloads the list and recounts the rows.
											ctx.sendBroadcast(new Intent("refresca"));

											try
											{
												// Deletes every regular file in the bin folder;
												// subfolders are left in place.
												File[] arxiuenesim = new File(rutapapelera).listFiles();

												for (int h = 0; h < arxiuenesim.length; h++)
												{
													if (arxiuenesim[h].exists() && arxiuenesim[h].isFile())
													{
														arxiuenesim[h].delete();
													}
												}
											}
											catch (Exception e)
											{
												ocultaelsdialegs();
												e.printStackTrace();
											}

										}
										// The dialog is hidden once, after all devices have been
										// processed.
										HandlerHideDialogBuidar.sendMessage(HandlerHideDialogBuidar.obtainMessage());

										estantotsseleccionats = false;

										mirefresco.sendMessage(mirefresco.obtainMessage());

										nhihanelements = false;
										sendupdateintent(ctx);
										SavePreferencesBoolean("estembuidantlapapelerasansera", false);

										CreateInters();
									}
									catch (Exception e)
									{
										ocultaelsdialegs();
										e.printStackTrace();
									}
								}
							}

						}).start();

					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						CreateInters();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.nohihares).setCancelable(false).setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						CreateInters();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}
	}

	Handler HandlerShowDialogBuidar = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.limpiarpapelera), true, false);

				dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);

				dialogtemp.show();
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}
		}
	};

	Handler HandlerHideDialogBuidar = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				dialogtemp.cancel();
				dialogtemp = null;
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Toggles the search filter. When no filter is active it opens a dialog whose OK button either
	 * applies the typed text or, if the field is empty, clears the filter. When a filter is active
	 * it removes it and shows a toast.
	 */
	public void recerca()
	{
		try
		{
			if (botorecercaselect == false)
			{
				// Keeps the unfiltered row count, so removing the filter can tell whether the
				// filter hid any rows.
				numerototalarxiusllista = listView.getCount();
				botorecercaselect = true;
				botorecerca.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recercaselect, 0, 0);
				// This local dialog hides the static field; setCancelable(false) means only the OK
				// button closes it.
				final Dialog dialog = new Dialog(ctx, R.style.temadialogpersonlalitzat);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.types);
				dialog.setCancelable(false);
				Button botookrecerca = (Button) dialog.findViewById(R.id.BotoFiltrarARecerca);
				botookrecerca.setOnClickListener(new android.view.View.OnClickListener()
				{
					public void onClick(View v)
					{
						EditText caixetadefiltrat = (EditText) dialog.findViewById(R.id.caixetadefiltrat);
						String textefiltrador = caixetadefiltrat.getText().toString();

						if (textefiltrador.length() != 0)
						{
							// Quotes are doubled so the text stays inside the SQL literal
							String textefiltradorescapat = textefiltrador.replace("'", "''");
							where = " AND ( nom LIKE '%" + textefiltradorescapat + "%' OR rutaoriginal LIKE '%" + textefiltradorescapat + "%' OR dataesborrat LIKE '%" + textefiltradorescapat + "%' )";
							wherecompost = wheresourcemounteddevices + where;
							List<arxiuesborrat> arxiusfiltrats = datasources.obtindretotselsarxiusesborrats(wherecompost, ordenarper);
							// The filtered count is kept for the comparison made when the filter
							// is removed; the list itself reloads through refrescallistat.
							numeroarxiusfiltrats = arxiusfiltrats.size();
							if (botoseleccionartotsdos != null)
							{
								botoseleccionartotsdos.setChecked(false);
							}
							estantotsseleccionats = false;
							refrescallistat();
							dialog.cancel();
						}
						else
						{
							// An empty search field clears the filter, just like pressing the
							// search button again.
							dialog.cancel();
							botorecercaselect = false;
							botorecerca.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recerca_selector, 0, 0);
							where = null;
							if (botoseleccionartotsdos != null)
							{
								botoseleccionartotsdos.setChecked(false);
							}
							estantotsseleccionats = false;
							refrescallistat();
						}
						CreateInters();
					}
				});
				dialog.show();
			}
			else
			{
				botorecercaselect = false;
				botorecerca.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recerca_selector, 0, 0);
				// Select-all is unticked only if the filter hid rows; for example, 20 total
				// against 5 filtered unticks it, while equal counts leave it as it is.
				if (numerototalarxiusllista > numeroarxiusfiltrats)
				{
					estantotsseleccionats = false;
					botoseleccionartotsdos.setChecked(false);
				}
				where = null;
				Toast.makeText(ctx, getString(R.string.eliminatfiltre), Toast.LENGTH_LONG).show();
				refrescallistat();
				CreateInters();
			}
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the type sort. null gives "tipus ASC"; "tipus ASC" gives "tipus DESC"; any other
	 * value, including another column's order, gives "tipus ASC" again. The other columns' arrow
	 * icons are not reset.
	 */
	public void ordenarpertipus()
	{
		try
		{
			if (ordenarper == null)
			{
				ordenarper = ordenarpertipusasc;
				tipusorden.setImageResource(R.drawable.aumentant);
			}
			else if (ordenarper.equalsIgnoreCase(ordenarpertipusasc) == true)
			{
				ordenarper = ordenarpertipusdesc;
				tipusorden.setImageResource(R.drawable.disminuint);
			}
			else
			{
				ordenarper = ordenarpertipusasc;
				tipusorden.setImageResource(R.drawable.aumentant);
			}
			refrescallistat();
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}
	}

	/**
	 * Same toggle as the type sort, using "nom ASC" and "nom DESC" and the name column's arrow.
	 */
	public void ordenarpernom()
	{
		try
		{
			if (ordenarper == null)
			{
				ordenarper = ordenarpernomasc;
				nomorden.setImageResource(R.drawable.aumentant);
			}
			else if (ordenarper.equalsIgnoreCase(ordenarpernomasc) == true)
			{
				ordenarper = ordenarpernomdesc;
				nomorden.setImageResource(R.drawable.disminuint);
			}
			else
			{
				ordenarper = ordenarpernomasc;
				nomorden.setImageResource(R.drawable.aumentant);
			}
			refrescallistat();
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}
	}

	/**
	 * Same toggle, using "tamany ASC" and "tamany DESC" and the size column's arrow.
	 */
	public void ordenarpertamany()
	{
		try
		{
			if (ordenarper == null)
			{
				ordenarper = ordenarpertamanyasc;
				tamanyorden.setImageResource(R.drawable.aumentant);
			}
			else if (ordenarper.equalsIgnoreCase(ordenarpertamanyasc) == true)
			{
				ordenarper = ordenarpertamanydesc;
				tamanyorden.setImageResource(R.drawable.disminuint);
			}
			else
			{
				ordenarper = ordenarpertamanyasc;
				tamanyorden.setImageResource(R.drawable.aumentant);
			}
			refrescallistat();
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}
	}

	/**
	 * Flips the select-all state on a worker thread. The flag flips before the database write, and
	 * the 500 ms pause lets the dialog appear. marcartotselselementsa then writes 1 or 0 into
	 * every row, and mirefresco reloads the list.
	 */
	public void seleccionartots()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					int actualitzarcaixetaamb = 0;

					if (estantotsseleccionats)
					{
						HandlerShowDialogUnChecking.sendMessage(HandlerShowDialogUnChecking.obtainMessage());
						actualitzarcaixetaamb = 0;
						estantotsseleccionats = false;
						Thread.sleep(500);
						datasources.marcartotselselementsa(actualitzarcaixetaamb);
						HandlerHideDialogUnChecking.sendMessage(HandlerHideDialogUnChecking.obtainMessage());
					}
					else
					{
						HandlerShowDialogChecking.sendMessage(HandlerShowDialogChecking.obtainMessage());
						actualitzarcaixetaamb = 1;
						estantotsseleccionats = true;
						Thread.sleep(500);
						datasources.marcartotselselementsa(actualitzarcaixetaamb);
						HandlerHideDialogChecking.sendMessage(HandlerHideDialogChecking.obtainMessage());
					}
					if (botorecercaselect == false)
					{
						where = null;
					}

					mirefresco.sendMessage(mirefresco.obtainMessage());
				}
				catch (Exception e)
				{
					ocultaelsdialegs();
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Writes 0 into every row's selection through marcartotselselementsa, then reloads through
	 * mirefresco; onStart calls it so each start begins with nothing selected.
	 */
	public void deseleccionartots()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					if (botoseleccionartotsdos != null)
					{
						botoseleccionartotsdos.setChecked(false);
					}
					int actualitzarcaixetaamb = 0;
					estantotsseleccionats = false;
					datasources.marcartotselselementsa(actualitzarcaixetaamb);
					if (botorecercaselect == false)
					{
						where = null;
					}
					mirefresco.sendMessage(mirefresco.obtainMessage());
				}
				catch (Exception e)
				{
					ocultaelsdialegs();
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Also ticks the checkbox here, because this handler runs on the thread that owns the views.
	 */
	Handler HandlerShowDialogChecking = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				botoseleccionartotsdos.setChecked(true);

				dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.checkingcheckboxes), true, false);

				dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);

				dialogtemp.show();
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}
		}
	};

	Handler HandlerHideDialogChecking = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				dialogtemp.dismiss();
				dialogtemp = null;
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}
		}
	};

	Handler HandlerShowDialogUnChecking = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				botoseleccionartotsdos.setChecked(false);

				dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.uncheckingcheckboxes), true, false);
				dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);

				dialogtemp.show();
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Only dismisses the dialog; dialogtemp keeps its reference.
	 */
	Handler HandlerHideDialogUnChecking = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				dialogtemp.dismiss();
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Copies the source to the destination in 1 KB chunks, flushing after each chunk. When the
	 * destination then exists, it deletes the row and the source file.
	 */
	public void FileCopy(String arxiuoriginal, String arxiudesti, arxiuesborrat arxiu)
	{
		String sourceFile = arxiuoriginal;
		String destinationFile = arxiudesti;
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
			}

			out.flush();
			in.close();
			out.close();
			tempfile = new File(destinationFile);

			if (DocumentFile.fromFile(tempfile).exists() == true)
			{
				datasources.deletearxiuesborrat(arxiux);
				File f = new File(sourceFile);
				if (DocumentFile.fromFile(f).exists() == true)
				{
					DocumentFile.fromFile(f).delete();
				}
			}
			else
			{
				System.err.println("Error");
			}
		}
		catch (IOException ex)
		{
			ocultaelsdialegs();
			System.err.println("Error");
		}

		tempfile = null;

	}

	/**
	 * Instead of filling a menu, builds and shows the details dialog for the long-pressed row. Its
	 * arrows walk pos through the adapter, and its restore and delete buttons act on the row at
	 * pos when clicked.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = null;

		try
		{
			// The cast fails for views not inside an AdapterView; the method then returns without
			// opening a dialog.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		}
		catch (ClassCastException e)
		{
			ocultaelsdialegs();
			return;
		}
		try
		{
			if (settings != null)
			{
				rutadispositiu = settings.getString(String.valueOf(numpestanya), "/sdcard");
				rutapapelera = rutapublica + "/.frb/";

				numdisp = settings.getString("Numdispositius", String.valueOf(0));
				numdispositius = Integer.valueOf(numdisp);
				numdisp = null;
			}
			// With a stored count of 0 or less, an Enllasalabasededades is constructed with the
			// activity and the count is read again.
			if (numdispositius <= 0)
			{
				new Enllasalabasededades(ctx);

				numdispositius = Integer.valueOf(settings.getString("Numdispositius", "0"));
			}

			dialog = new Dialog(ctx, R.style.temadialogpersonlalitzat);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.detalls);

			capalaesquerra = (Button) dialog.findViewById(R.id.iconcapalaesquerra);
			capaladreta = (Button) dialog.findViewById(R.id.iconcapaladreta);
			previewaldialog = (ImageView) dialog.findViewById(R.id.previewaldialog);

			posicioitotaladetalls = (TextView) dialog.findViewById(R.id.posicioitotaladetalls);

			// pos is shared by the arrows and the action buttons, so each acts on the row
			// currently on screen.
			pos = info.position;

			int poselement = pos + 1;

			posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " " + getString(R.string.de) + " " + quantitatados);
			Button botorestauradesdedetalls = (Button) dialog.findViewById(R.id.BotoRestaurardetalls);
			botorestauradesdedetalls.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					copiaarxiusarutaoriginaldesdedetalls(adapter.getItem(pos).getId());
				}
			});

			Button botoesborrardesdedetalls = (Button) dialog.findViewById(R.id.BotoEsborrardetalls);
			botoesborrardesdedetalls.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					esborrararxiusselccionatsdesdetalls(adapter.getItem(pos).getId());
				}
			});
			Button bototancardesdedetalls = (Button) dialog.findViewById(R.id.detallsforadaci);
			bototancardesdedetalls.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.cancel();
					CreateInters();
				}
			});

			nomaldialog = (TextView) dialog.findViewById(R.id.nomaldialog);

			nomaldialog.setText(adapter.getItem(info.position).getNom());

			rutaoriginalaldialog = (TextView) dialog.findViewById(R.id.rutaoriginalaldialog);
			rutaoriginalaldialog.setText(adapter.getItem(info.position).getRutaoriginal());

			tamanyaldialog = (TextView) dialog.findViewById(R.id.tamanyaldialog);
			double sizeinbytes = adapter.getItem(info.position).getTamany();
			if (sizeinbytes >= 1024 * 1024)
			{
				tamanyaldialog.setText(twoDForm.format(sizeinbytes / (1024 * 1024)) + " MB");
			}
			else if ((sizeinbytes >= 1024) && (sizeinbytes < (1024 * 1024)))
			{
				tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");
			}
			else
			{
				tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");
			}

			dataesborrataldialog = (TextView) dialog.findViewById(R.id.dataesborrataldialog);
			// Unlike the refresh after a restore or delete, this shows the date string unchanged,
			// quotes included.
			dataesborrataldialog.setText(adapter.getItem(info.position).getDataesborrat());

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Sample size 4 decodes a 4000×3000 image as 1000×750, a sixteenth of the pixels.
			options.inSampleSize = 4;

			options.inJustDecodeBounds = false;
			String tipus = adapter.getItem(pos).getTipus();
			imatge = null;

			// Only these image extensions try a bitmap decode and only the video extensions get a
			// MINI_KIND thumbnail. Other types, and decodes that return null, fall back to the
			// type icon.
			if (tipus.equalsIgnoreCase("jpg") || tipus.equalsIgnoreCase("jpeg") || tipus.equalsIgnoreCase("png") || tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("jng")
				|| tipus.equalsIgnoreCase("tif") || tipus.equalsIgnoreCase("x3f") || tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("tiff"))
			{

				imatge = BitmapFactory.decodeFile(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), options);

			}

			else if (tipus.equalsIgnoreCase("3gp") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("mp4") || tipus.equalsIgnoreCase("flv") || tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mov") || tipus.equalsIgnoreCase("mpg")
				|| tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("asf") || tipus.equalsIgnoreCase("riff"))
			{
				imatge = ThumbnailUtils.createVideoThumbnail(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), MediaStore.Video.Thumbnails.MINI_KIND);
			}

			if (imatge != null)
			{
				previewaldialog.setImageBitmap(imatge);
			}
			else
			{
				asignaiconosinpreview(tipus);
			}

			// Back arrow: it first shows the forward arrow, then steps back when pos > 0; at index
			// 0 it hides itself.
			capalaesquerra.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						capaladreta.setVisibility(View.VISIBLE);
						if (pos > 0)
						{

							capalaesquerra.setVisibility(View.VISIBLE);
							pos = pos - 1;
							int poselement = pos + 1;
							posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " " + getString(R.string.de) + " " + quantitatados);
							nomaldialog.setText(adapter.getItem(pos).getNom());
							rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());

							double sizeinbytes = adapter.getItem(pos).getTamany();

							if (sizeinbytes >= 1024 * 1024)
							{
								tamanyaldialog.setText(twoDForm.format(sizeinbytes / (1024 * 1024)) + " MB");
							}
							else if ((sizeinbytes >= 1024) && (sizeinbytes < (1024 * 1024)))
							{
								tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");

							}
							else
							{
								tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");

							}

							dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat());

							String tipus = adapter.getItem(pos).getTipus();

							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 4;
							options.inJustDecodeBounds = false;

							imatge = null;

							if (tipus.equalsIgnoreCase("jpg") || tipus.equalsIgnoreCase("jpeg") || tipus.equalsIgnoreCase("png") || tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("xcf")
								|| tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("tif") || tipus.equalsIgnoreCase("x3f") || tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("tiff"))
							{

								imatge = BitmapFactory.decodeFile(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), options);

							}

							else if (tipus.equalsIgnoreCase("3gp") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("mp4") || tipus.equalsIgnoreCase("flv") || tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mov") || tipus.equalsIgnoreCase("mpg")
								|| tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("asf") || tipus.equalsIgnoreCase("riff"))
							{
								imatge = ThumbnailUtils.createVideoThumbnail(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), MediaStore.Video.Thumbnails.MINI_KIND);
							}

							if (imatge != null)
							{
								previewaldialog.setImageBitmap(imatge);
							}
							else
							{
								asignaiconosinpreview(tipus);
							}
						}
						else
						{
							capalaesquerra.setVisibility(Button.INVISIBLE);
						}
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						ocultaelsdialegs();
					}
				}
			});

			capaladreta.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						capalaesquerra.setVisibility(View.VISIBLE);
						// The forward arrow steps while pos <= count - 2, so the last reachable
						// index is count - 1. With 5 rows it moves from 3 to 4, then hides itself
						// on the next press.
						if (pos <= (listView.getCount() - 2))
						{
							capaladreta.setVisibility(View.VISIBLE);
							pos = pos + 1;
							int poselement = pos + 1;
							posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " " + getString(R.string.de) + " " + quantitatados);
							nomaldialog.setText(adapter.getItem(pos).getNom());
							rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());

							double sizeinbytes = adapter.getItem(pos).getTamany();

							if (sizeinbytes >= 1024 * 1024)
							{
								tamanyaldialog.setText(twoDForm.format(sizeinbytes / (1024 * 1024)) + " MB");
							}
							else if ((sizeinbytes >= 1024) && (sizeinbytes < (1024 * 1024)))
							{
								tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");

							}
							else
							{
								tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");

							}

							dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat());

							String tipus = adapter.getItem(pos).getTipus();

							imatge = null;
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 4;

							options.inJustDecodeBounds = false;

							if (tipus.equalsIgnoreCase("jpg") || tipus.equalsIgnoreCase("jpeg") || tipus.equalsIgnoreCase("png") || tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("xcf")
								|| tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("tif") || tipus.equalsIgnoreCase("x3f") || tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("tiff"))
							{

								imatge = BitmapFactory.decodeFile(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), options);

							}

							else if (tipus.equalsIgnoreCase("3gp") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("mp4") || tipus.equalsIgnoreCase("flv") || tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mov") || tipus.equalsIgnoreCase("mpg")
								|| tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("asf") || tipus.equalsIgnoreCase("riff"))
							{
								imatge = ThumbnailUtils.createVideoThumbnail(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), MediaStore.Video.Thumbnails.MINI_KIND);
							}

							if (imatge != null)
							{
								previewaldialog.setImageBitmap(imatge);
							}
							else
							{
								asignaiconosinpreview(tipus);
							}
						}
						else
						{
							capaladreta.setVisibility(Button.INVISIBLE);
						}
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						ocultaelsdialegs();
					}
				}
			});

			dialog.show();
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}
	}

	/**
	 * Shows a type icon when no preview was made. An exact "jpg", compared without case, leaves
	 * the preview unchanged. The first matching branch wins, so "wmf" gets the generic image icon
	 * rather than the vector one. The later contains("jpg") test is case-sensitive and matches
	 * types such as "jpgx". Unknown types get the default tipusnpi icon.
	 */
	public static void asignaiconosinpreview(String tipus)
	{
		if (!tipus.equalsIgnoreCase("jpg"))
		{
			if ((tipus.equalsIgnoreCase("ai")) || (tipus.equalsIgnoreCase("indd")) || tipus.equalsIgnoreCase("psd"))
			{
				previewaldialog.setImageResource(R.drawable.tipusadobeimage512);
			}
			else if (tipus.equalsIgnoreCase("apk"))
			{
				previewaldialog.setImageResource(R.drawable.tipusapk512);
			}
			else if ((tipus.equalsIgnoreCase("zip")) || (tipus.equalsIgnoreCase("rar")) || tipus.equalsIgnoreCase("gz") || (tipus.equalsIgnoreCase("tar")))
			{
				previewaldialog.setImageResource(R.drawable.tipuscomprimit512);
			}
			else if (tipus.equalsIgnoreCase("mp3"))
			{
				previewaldialog.setImageResource(R.drawable.tipusescoltamp3512);
			}
			else if (tipus.equalsIgnoreCase("ogg"))
			{
				previewaldialog.setImageResource(R.drawable.tipusescoltaogg512);
			}
			else if (tipus.equalsIgnoreCase("ogg"))
			{
				previewaldialog.setImageResource(R.drawable.tipusescoltaogg512);
			}
			else if (tipus.equalsIgnoreCase("wav"))
			{
				previewaldialog.setImageResource(R.drawable.tipusescoltawav512);
			}
			else if (tipus.equalsIgnoreCase("eps"))
			{
				previewaldialog.setImageResource(R.drawable.tipusimageeps512);
			}
			else if ((tipus.equalsIgnoreCase("gif")) || (tipus.equalsIgnoreCase("jng")) || (tipus.equalsIgnoreCase("mng")) || (tipus.equalsIgnoreCase("pcx")) || (tipus.equalsIgnoreCase("tif")) || tipus.equalsIgnoreCase("xcf") || (tipus.equalsIgnoreCase("wmf")) || (tipus.equalsIgnoreCase("xcf"))
				|| (tipus.equalsIgnoreCase("cr2")) || (tipus.equalsIgnoreCase("crv")) || (tipus.equalsIgnoreCase("bmp")) || tipus.equalsIgnoreCase("psd") || (tipus.equalsIgnoreCase("arw")) || (tipus.equalsIgnoreCase("dcr")) || (tipus.equalsIgnoreCase("sr2")) || (tipus.equalsIgnoreCase("xcf"))
				|| tipus.equalsIgnoreCase("wmf"))
			{
				previewaldialog.setImageResource(R.drawable.tipusimagegeneric512);
			}
			else if ((tipus.equalsIgnoreCase("cdr")) || (tipus.equalsIgnoreCase("dwg")) || (tipus.equalsIgnoreCase("wmf")) || (tipus.equalsIgnoreCase("dxf")))
			{
				previewaldialog.setImageResource(R.drawable.tipusimagevector512);
			}
			else if (tipus.equalsIgnoreCase("png"))
			{
				previewaldialog.setImageResource(R.drawable.tipusimagepng512);
			}
			else if (tipus.equalsIgnoreCase("cdr"))
			{
				previewaldialog.setImageResource(R.drawable.tipusimagevector512);
			}
			else if (tipus.contains("jpg"))
			{
				previewaldialog.setImageResource(R.drawable.tipusjpg512);
			}
			else if ((tipus.equalsIgnoreCase("doc")) || (tipus.equalsIgnoreCase("docx")) || (tipus.equalsIgnoreCase("xls")) || (tipus.equalsIgnoreCase("xlsx")) || (tipus.equalsIgnoreCase("ppt")) || (tipus.equalsIgnoreCase("pptx")) || (tipus.equalsIgnoreCase("mpp")))
			{
				previewaldialog.setImageResource(R.drawable.tipusoffice512);
			}

			else if ((tipus.equalsIgnoreCase("odt")) || (tipus.equalsIgnoreCase("ott")) || (tipus.equalsIgnoreCase("sxw")) || (tipus.equalsIgnoreCase("stw")))
			{
				previewaldialog.setImageResource(R.drawable.tipusopenoffice512);
			}
			else if (tipus.equalsIgnoreCase("pdf"))
			{
				previewaldialog.setImageResource(R.drawable.tipuspdf512);
			}

			else if (tipus.equalsIgnoreCase("txt"))
			{
				previewaldialog.setImageResource(R.drawable.tipustxt512);
			}
			else if (tipus.equalsIgnoreCase("3gp"))
			{
				previewaldialog.setImageResource(R.drawable.tipusvideo3gp512);
			}
			else if (tipus.equalsIgnoreCase("mov"))
			{
				previewaldialog.setImageResource(R.drawable.tipusvideomov512);
			}
			else if (tipus.equalsIgnoreCase("mp4"))
			{
				previewaldialog.setImageResource(R.drawable.tipusvideomp4512);
			}
			else if ((tipus.equalsIgnoreCase("avi")) || (tipus.equalsIgnoreCase("3g2")) || (tipus.equalsIgnoreCase("asf")) || (tipus.equalsIgnoreCase("dv")) || (tipus.equalsIgnoreCase("flv")) || (tipus.equalsIgnoreCase("mkv")) || (tipus.equalsIgnoreCase("mpg")) || (tipus.equalsIgnoreCase("rm"))
				|| (tipus.equalsIgnoreCase("wmv")) || (tipus.equalsIgnoreCase("riff")))
			{
				previewaldialog.setImageResource(R.drawable.tipusopenoffice512);
			}
			else
			{
				previewaldialog.setImageResource(R.drawable.tipusnpi);
			}
		}
	}

	/**
	 * Same chain as asignaiconosinpreview, setting the small icon in iconaldialog, except that
	 * "jpg" is handled first and gets the jpg icon.
	 */
	public void asignaicono(String tipus)
	{
		if (tipus.equalsIgnoreCase("jpg"))
		{
			iconaldialog.setImageResource(R.drawable.tipusjpg);
		}
		else if ((tipus.equalsIgnoreCase("ai")) || (tipus.equalsIgnoreCase("indd")) || tipus.equalsIgnoreCase("psd"))
		{
			iconaldialog.setImageResource(R.drawable.tipusadobeimage);
		}
		else if (tipus.equalsIgnoreCase("apk"))
		{
			iconaldialog.setImageResource(R.drawable.tipusapk);
		}
		else if ((tipus.equalsIgnoreCase("zip")) || (tipus.equalsIgnoreCase("rar")) || tipus.equalsIgnoreCase("gz") || (tipus.equalsIgnoreCase("tar")))
		{
			iconaldialog.setImageResource(R.drawable.tipuscomprimit);
		}
		else if (tipus.equalsIgnoreCase("mp3"))
		{
			iconaldialog.setImageResource(R.drawable.tipusescoltamp3);
		}
		else if (tipus.equalsIgnoreCase("ogg"))
		{
			iconaldialog.setImageResource(R.drawable.tipusescoltaogg);
		}
		else if (tipus.equalsIgnoreCase("ogg"))
		{
			iconaldialog.setImageResource(R.drawable.tipusescoltaogg);
		}
		else if (tipus.equalsIgnoreCase("wav"))
		{
			iconaldialog.setImageResource(R.drawable.tipusescoltawav);
		}
		else if (tipus.equalsIgnoreCase("eps"))
		{
			iconaldialog.setImageResource(R.drawable.tipusimageeps);
		}
		else if ((tipus.equalsIgnoreCase("gif")) || (tipus.equalsIgnoreCase("jng")) || (tipus.equalsIgnoreCase("mng")) || (tipus.equalsIgnoreCase("pcx")) || (tipus.equalsIgnoreCase("tif")) || tipus.equalsIgnoreCase("xcf") || (tipus.equalsIgnoreCase("wmf")) || (tipus.equalsIgnoreCase("xcf"))
			|| (tipus.equalsIgnoreCase("cr2")) || (tipus.equalsIgnoreCase("crv")) || (tipus.equalsIgnoreCase("bmp")) || tipus.equalsIgnoreCase("psd") || (tipus.equalsIgnoreCase("arw")) || (tipus.equalsIgnoreCase("dcr")) || (tipus.equalsIgnoreCase("sr2")) || (tipus.equalsIgnoreCase("xcf"))
			|| tipus.equalsIgnoreCase("wmf"))
		{
			iconaldialog.setImageResource(R.drawable.tipusimagegeneric);
		}
		else if ((tipus.equalsIgnoreCase("cdr")) || (tipus.equalsIgnoreCase("dwg")) || (tipus.equalsIgnoreCase("wmf")) || (tipus.equalsIgnoreCase("dxf")))
		{
			iconaldialog.setImageResource(R.drawable.tipusimagevector);
		}
		else if (tipus.equalsIgnoreCase("png"))
		{
			iconaldialog.setImageResource(R.drawable.tipusimagepng);
		}
		else if (tipus.equalsIgnoreCase("cdr"))
		{
			iconaldialog.setImageResource(R.drawable.tipusimagevector);
		}
		else if (tipus.contains("jpg"))
		{
			iconaldialog.setImageResource(R.drawable.tipusjpg);
		}
		else if ((tipus.equalsIgnoreCase("doc")) || (tipus.equalsIgnoreCase("docx")) || (tipus.equalsIgnoreCase("xls")) || (tipus.equalsIgnoreCase("xlsx")) || (tipus.equalsIgnoreCase("ppt")) || (tipus.equalsIgnoreCase("pptx")) || (tipus.equalsIgnoreCase("mpp")))
		{
			iconaldialog.setImageResource(R.drawable.tipusoffice);
		}

		else if ((tipus.equalsIgnoreCase("odt")) || (tipus.equalsIgnoreCase("ott")) || (tipus.equalsIgnoreCase("sxw")) || (tipus.equalsIgnoreCase("stw")))
		{
			iconaldialog.setImageResource(R.drawable.tipusopenoffice);
		}
		else if (tipus.equalsIgnoreCase("pdf"))
		{
			iconaldialog.setImageResource(R.drawable.tipuspdf);
		}

		else if (tipus.equalsIgnoreCase("txt"))
		{
			iconaldialog.setImageResource(R.drawable.tipustxt);
		}
		else if (tipus.equalsIgnoreCase("3gp"))
		{
			iconaldialog.setImageResource(R.drawable.tipusvideo3gp);
		}
		else if (tipus.equalsIgnoreCase("mov"))
		{
			iconaldialog.setImageResource(R.drawable.tipusvideomov);
		}
		else if (tipus.equalsIgnoreCase("mp4"))
		{
			iconaldialog.setImageResource(R.drawable.tipusvideomp4);
		}
		else if ((tipus.equalsIgnoreCase("avi")) || (tipus.equalsIgnoreCase("3g2")) || (tipus.equalsIgnoreCase("asf")) || (tipus.equalsIgnoreCase("dv")) || (tipus.equalsIgnoreCase("flv")) || (tipus.equalsIgnoreCase("mkv")) || (tipus.equalsIgnoreCase("mpg")) || (tipus.equalsIgnoreCase("rm"))
			|| (tipus.equalsIgnoreCase("wmv")) || (tipus.equalsIgnoreCase("riff")))
		{
			iconaldialog.setImageResource(R.drawable.tipusopenoffice);
		}
		else
		{
			iconaldialog.setImageResource(R.drawable.tipusnpi);
		}
	}

	/**
	 * Recounts without reloading the adapter: it rebuilds wherecompost, queries the data source
	 * directly and updates the header count and quantitatados.
	 */
	public static void mirefresco()
	{
		try
		{
			if (botorecercaselect == false)
			{
				where = null;
			}

			if (botoseleccionartotsdos != null)
			{
				if (estantotsseleccionats)
				{
					botoseleccionartotsdos.setChecked(true);
				}
				else
				{
					botoseleccionartotsdos.setChecked(false);
				}
			}

			if (where != null)
			{
				wherecompost = wheresourcemounteddevices + where;
			}
			else
			{
				wherecompost = wheresourcemounteddevices;
			}
			List<arxiuesborrat> values = datasources.obtindretotselsarxiusesborrats(wherecompost, ordenarper);
			quantitatelementsapestanyados.setText(String.valueOf(values.size()));
			quantitatados = values.size();
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}
	}

	/**
	 * Sets the header and quantitatados to the given number without querying, then notifies
	 * WidgetProvider.
	 */
	public static void refrescaquantitat(int quantitat)
	{
		try
		{
			quantitatelementsapestanyados.setText(String.valueOf(quantitat));
			quantitatados = quantitat;
			sendupdateintent(ctx);
		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}
	}

	/**
	 * AsyncTask.execute runs onPreExecute synchronously on the calling thread, so values has
	 * already been reloaded when its size is read below. The new adapter is only set later, in
	 * onPostExecute.
	 */
	public static void refrescallistat()
	{
		try
		{
			settings = PreferenceManager.getDefaultSharedPreferences(ctx);

			new SelectDataTask().execute();
			if (botorecercaselect == false)
			{
				where = null;
			}

			if (botoseleccionartotsdos != null)
			{
				if (estantotsseleccionats)
				{
					botoseleccionartotsdos.setChecked(true);
				}
				else
				{
					botoseleccionartotsdos.setChecked(false);
				}
			}

			quantitatelementsapestanyados.setText(String.valueOf(values.size()));
			quantitatados = values.size();

		}
		catch (Exception e)
		{
			ocultaelsdialegs();
			e.printStackTrace();
		}

	}

	/**
	 * All database reads happen in onPreExecute on the thread that calls execute. doInBackground
	 * does nothing, and onPostExecute builds and sets a new adapter for the loaded rows and
	 * cursor.
	 */
	public static class SelectDataTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			try
			{
				if (where != null)
				{
					wherecompost = wheresourcemounteddevices + where;
				}
				else
				{
					wherecompost = wheresourcemounteddevices;
				}

				values = datasources.obtindretotselsarxiusesborrats(wherecompost, ordenarper);
				currentCursor = datasources.obtindrecursor(wherecompost, ordenarper);
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
			}
		}

		@Override
		protected String doInBackground(String... args)
		{
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				adapter = new FoundAdapterdos(ctx, R.layout.filados, values, currentCursor, numpestanya, arxiusalapapelerados, carpetaamboriginals);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static Handler created when the class loads and bound to that thread's Looper. The worker
	 * threads post to it to reload the list and recount the rows.
	 */
	public static Handler mirefresco = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{

				new SelectDataTask().execute();
				if (botorecercaselect == false)
				{
					where = null;
				}
				if (botoseleccionartotsdos != null)
				{
					if (estantotsseleccionats)
					{
						botoseleccionartotsdos.setChecked(true);
					}
					else
					{
						botoseleccionartotsdos.setChecked(false);
					}
				}
				quantitatelementsapestanyados.setText(String.valueOf(values.size()));
				quantitatados = values.size();
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}
		}
	};

	/**
	 * View that draws the raw resource loading51 as an animated Movie on a white background. It
	 * calls invalidate on each draw, so it keeps redrawing.
	 */
	private class MYGIFView extends View
	{
		InputStream is = null;

		InputStream is1 = null;

		Movie movie;

		Movie movie1;

		long moviestart;

		public MYGIFView(Context context)
		{
			super(context);

			is = context.getResources().openRawResource(R.raw.loading51);

			movie = Movie.decodeStream(is);

		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawColor(Color.WHITE);
			super.onDraw(canvas);

			long now = SystemClock.uptimeMillis();

			if (moviestart == 0)
			{ // first time
				moviestart = now;
			}

			// The frame time wraps around the movie length; started at 1000 ms, now 3500 ms and a
			// duration of 1000 ms give frame 500.
			int relTime = (int) ((now - moviestart) % movie.duration());

			movie.setTime(relTime);

			// Drawn at the view centre, shifted 20 pixels left and 40 up.
			movie.draw(canvas, (this.getWidth() / 2) - 20, (this.getHeight() / 2) - 40);
			this.invalidate();
		}
	}

	public void comprar()
	{
		try
		{

			llistat.comprarsecureerase();
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

	/**
	 * doInBackground only posts to mostradialeghandler, so the dialog itself is built on the
	 * handler's thread.
	 */
	public class mostradialegtask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(Void... unused)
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
	 * Shows a non-cancelable progress dialog when "mostrardialogoescaneando" arrives;
	 * ocultarprogressdialog dismisses it.
	 */
	private final BroadcastReceiver mostrardialogoescaneando = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				progressdialog = ProgressDialog.show(ctx, null, getString(R.string.configurantalinici), true, false);

				progressdialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	private final BroadcastReceiver mostrardialogofinalizando = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				progressdialog = ProgressDialog.show(ctx, null, getString(R.string.finalizandoproteccion), true, false);

				progressdialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * If progressdialog is null, the isShowing call throws and the catch only prints the trace.
	 */
	private final BroadcastReceiver ocultarprogressdialog = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context contex, Intent intent)
		{
			try
			{
				if (progressdialog.isShowing() == true)
				{
					progressdialog.dismiss();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reloads the list like refrescallistat, then recounts with a fresh query of its own.
	 */
	private final BroadcastReceiver refresca = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				new SelectDataTask().execute();
				if (botorecercaselect == false)
				{
					where = null;
				}

				if (botoseleccionartotsdos != null)
				{
					if (estantotsseleccionats)
					{
						botoseleccionartotsdos.setChecked(true);
					}
					else
					{
						botoseleccionartotsdos.setChecked(false);
					}
				}

				if (where != null)
				{
					wherecompost = wheresourcemounteddevices + where;
				}
				else
				{
					wherecompost = wheresourcemounteddevices;
				}

				List<arxiuesborrat> values = datasources.obtindretotselsarxiusesborrats(wherecompost, ordenarper);

				quantitatelementsapestanyados.setText(String.valueOf(values.size()));
				quantitatados = values.size();
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Stores the "rutamesnom" extra in filename, which mostradialeghandler uses in its dialog
	 * text.
	 */
	private final BroadcastReceiver mostradialeg = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			i = intent;
			filename = i.getStringExtra("rutamesnom");
			mostradialegtask = new mostradialegtask();
			mostradialegtask.execute();
		}
	};

	/**
	 * The two "ponericono" broadcasts switch the destroy button's top icon between
	 * destruir_selector and destruir_selectorcarrito.
	 */
	private final BroadcastReceiver ponericonosecureerasecarrito = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context contex, Intent intent)
		{
			ponericonosecureerasecarritohandler.sendMessage(ponericonosecureerasecarritohandler.obtainMessage());
		}
	};

	private final BroadcastReceiver ponericonosecureerase = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context contex, Intent intent)
		{
			ponericonosecureerasehandler.sendMessage(ponericonosecureerasehandler.obtainMessage());
		}
	};

	private Handler mostradialeghandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.menejantlarxiu) + "\n" + filename + "...", true, false);

			dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);

			dialogtemp.show();

		}
	};

	private Handler ponericonosecureerasehandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (botodestruir != null)
			{
				botodestruir.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.destruir_selector), null, null);
			}
		}
	};

	private Handler ponericonosecureerasecarritohandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (botodestruir != null)
			{
				botodestruir.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.destruir_selectorcarrito), null, null);
			}
		}
	};

	public class ocultadialegtask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(Void... unused)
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
	 * Hides dialogtemp via ocultadialegtask, whose doInBackground posts to ocultadialeghandler.
	 */
	private final BroadcastReceiver ocultadialeg = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			ocultadialegtask = new ocultadialegtask();
			ocultadialegtask.execute();
		}
	};

	/**
	 * Dismisses dialogtemp if it is showing, then nulls the field.
	 */
	private Handler ocultadialeghandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (dialogtemp != null)
			{
				if (dialogtemp.isShowing())
				{
					dialogtemp.dismiss();
				}
			}
			dialogtemp = null;
		}
	};

	public class mostradialegescanejanttask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(Void... unused)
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
	 * Starts a thread that creates and runs mostradialegescanejanttask, which posts to the handler
	 * that shows dialogscanning.
	 */
	private final BroadcastReceiver mostradialegescanejantarxiusaprotegir = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{

			new Thread(new Runnable()
			{
				public void run()
				{
					mostradialegescanejanttask = new mostradialegescanejanttask();
					mostradialegescanejanttask.execute();
				}
			}).start();
		}
	};

	private Handler mostradialegescanejantarxiusaprotegirhandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			dialogscanning = ProgressDialog.show(ctx, null, getString(R.string.mostradialegescanejantarxiusaprotegir) + "...", true, false);

			dialogscanning.setIcon(R.drawable.launcherandroidrecyclebin);

			dialogscanning.show();

		}
	};

	public class ocultadialegescanejanttask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(Void... unused)
		{
			ocultadialegescanejantarxiusaprotegirhandler.sendMessage(ocultadialegescanejantarxiusaprotegirhandler.obtainMessage());
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
		}
	}

	private final BroadcastReceiver ocultadialegescanejantarxiusaprotegir = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			ocultadialegescanejanttask = new ocultadialegescanejanttask();
			ocultadialegescanejanttask.execute();
		}
	};

	/**
	 * Dismisses dialogscanning if it is showing, then nulls the field.
	 */
	private Handler ocultadialegescanejantarxiusaprotegirhandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (dialogscanning != null)
			{
				if (dialogscanning.isShowing())
				{
					dialogscanning.dismiss();
				}
			}
			dialogscanning = null;
		}
	};

	public BroadcastReceiver ocultadialegcomprar = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			HandlerHideDialogComprar.sendMessage(HandlerHideDialogComprar.obtainMessage());
		}
	};

	/**
	 * If dialogcomprar is null, the isShowing call throws and the catch sends it to
	 * ocultaelsdialegs.
	 */
	Handler HandlerHideDialogComprar = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				if (dialogcomprar.isShowing())
				{
					dialogcomprar.cancel();
				}
			}
			catch (Exception e)
			{
				ocultaelsdialegs();
				e.printStackTrace();
			}
		}
	};

	mostradialegtask mostradialegtask = null;

	mostradialegescanejanttask mostradialegescanejanttask = null;

	ocultadialegtask ocultadialegtask = null;

	ocultadialegescanejanttask ocultadialegescanejanttask = null;

	List<arxiuesborrat> arxiusacopiar;

	String carpetarenombrada = null;

	File tempfile = null;

	File fesborrantse = null;

	TextView pestanyadosruta;

	/**
	 * ORDER BY text for the sort toggles, compared without case against ordenarper.
	 */
	String ordenarpertipusasc = "tipus ASC";

	String ordenarpertipusdesc = "tipus DESC";

	String ordenarpernomasc = "nom ASC";

	String ordenarpernomdesc = "nom DESC";

	String ordenarpertamanyasc = "tamany ASC";

	String ordenarpertamanydesc = "tamany DESC";

	/**
	 * Interstitial counter read from and written to the preferences key "icontadorinter " with its
	 * trailing space; both calls use the same key.
	 */
	int icontadorinter = 0;

	/**
	 * Row counts stored by recerca: the filtered count when a filter is applied and the full count
	 * when the search starts.
	 */
	int numeroarxiusfiltrats = -1;

	int numerototalarxiusllista = -1;

	Button botorestaura = null;

	Button botoesborrar = null;

	Button botodestruir = null;

	Button botoesbuidar = null;

	Button botoordenarpertipus = null;

	Button botoordenarpernom = null;

	Button botoordenarpertamany = null;

	Button botorecerca = null;

	TelephonyManager manager = null;

	String numdisp = null;

	String rutadispositiu = null;

	boolean botodestruiractivat = false;

	List<arxiuesborrat> arxiusaesborrar;

	Llistat llistat = null;

	/**
	 * Reads the counter, then shows an interstitial only when the counter is a nonzero multiple of
	 * 4 and "removeAdsPurchse" is false. It then saves the counter plus one. Stored 0 shows
	 * nothing and saves 1; stored 4 shows one and saves 5, so ads appear on the fifth, ninth and
	 * later calls.
	 */
	public void CreateInters()
	{

		icontadorinter = settings.getInt("icontadorinter ", icontadorinter);

		if (icontadorinter % 4 == 0)
		{
			if (icontadorinter != 0)
			{
				if (settings.getBoolean("removeAdsPurchse", false) == false)
				{
					displayInterstitial();
				}
			}
		}
		icontadorinter++;
		SavePreferencesInt("icontadorinter ", icontadorinter);
	}

	/**
	 * Shows Llistat's shared interstitial only if it has finished loading; otherwise the call does
	 * nothing.
	 */
	public void displayInterstitial()
	{
		if (Llistat.interstitial.isLoaded())
		{
			Llistat.interstitial.show();
		}

	}

	/**
	 * Synchronous commit of an int preference, used for the interstitial counter.
	 */
	private void SavePreferencesInt(String key, int value)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
}
