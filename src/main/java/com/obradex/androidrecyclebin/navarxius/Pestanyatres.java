/*
 * Shows the recycle bin entries of one device as a list and lets the user restore, delete,
 * securely destroy, empty, search, sort and select them. Buttons and broadcasts work through a few
 * shared static fields: the device filter, an optional search fragment, the sort clause and the
 * select-all flag. Each refresh path joins these into one query, and the rows feed a new adapter.
 * Long work runs on plain threads that post to Handlers to show or hide progress dialogs, then
 * request a refresh and a widget update. onStart must run before any refresh, because it sets ctx,
 * builds the device filter and opens the datasource; onStop removes the receivers onStart
 * registered.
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

/**
 * List fragment for the third tab. Most of its state is static, so receivers, handlers, worker
 * threads and static helpers all share one copy.
 */
public class Pestanyatres extends ListFragment{
	/**
	 * Switches the destroy button to its alternate icon when the "ponericonosecureerasecarrito"
	 * broadcast arrives; the change is posted to a Handler, so the view is touched on that
	 * Handler's thread.
	 */
	private final BroadcastReceiver ponericonosecureerasecarrito  = new BroadcastReceiver(){
		public void onReceive(Context ctx, Intent intent) {
			ponericonosecureerasecarritohandler.sendMessage(ponericonosecureerasecarritohandler.obtainMessage());
		}
	};
	/**
	 * Same pattern as the receiver above, but puts back the destroy button's regular selector
	 * icon.
	 */
	private final BroadcastReceiver ponericonosecureerase  = new BroadcastReceiver(){
		public void onReceive(Context ctx, Intent intent) {
			ponericonosecureerasehandler.sendMessage(ponericonosecureerasehandler.obtainMessage());
		}
	};
	public static HashMap<String, Bitmap> mCacheMap = new HashMap<String, Bitmap>();
	private Handler ponericonosecureerasehandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// botodestruir is assigned only in onStart, so a broadcast that arrives before the
			// button is wired changes nothing.
			if (botodestruir!=null){
		         botodestruir.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.destruir_selector),null,null);
			}
		}
	};
	private Handler ponericonosecureerasecarritohandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (botodestruir!=null){
		         botodestruir.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.destruir_selectorcarrito),null,null);
			}
		}
	};
	
	/**
	 * The details dialog views are static so that static helpers and the handlers can update the
	 * item shown after a delete or restore; onCreateContextMenu reassigns them each time it builds
	 * the dialog.
	 */
	static TextView posicioitotaladetalls;
	static Button capalaesquerra;
	static Button capaladreta;
	static final int imageHeight=128;
	static Bitmap imageoriginal;
	/**
	 * Prefix of every file kept in the trash folder: an entry named a.jpg is stored at
	 * rutapapelera + "frb-a.jpg".
	 */
	public static final String  PATROFRB  = "frb";
	static final String URI_votam = "http://play.google.com/store/apps/details?id=com.obradex.androidrecyclebin";
	/**
	 * buidar sets this when it finds a plain file in the trash folder, and resets it only after a
	 * finished emptying run; being static, it keeps its value between calls.
	 */
	static boolean nhihanelements = false;
	static Intent i = null;
	static Bitmap thumbnail = null;
	String carpetarenombrada = null;
	/**
	 * Stores the broadcast's "rutamesnom" extra in filename and runs mostradialegtask, whose
	 * doInBackground posts to mostradialeghandler, so the progress dialog naming that file is
	 * built on the handler's thread.
	 */
	private final BroadcastReceiver mostradialeg  = new BroadcastReceiver(){
		public void onReceive(Context ctx, Intent intent) {
			i = intent;
			filename = i.getStringExtra("rutamesnom");
			mostradialegtask = new mostradialegtask();
			mostradialegtask.execute();
		}
	};
	static String filename = null;
	private Handler mostradialeghandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// dialogtemp is the one shared operation dialog; each show handler overwrites the
			// reference, and ocultadialeghandler or ocultaelsdialegs dismisses it.
			dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.menejantlarxiu) + '\n' + filename + "...", true, false);
			dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
			dialogtemp.show();
		}
	};
	/**
	 * Task whose only work is posting one message to mostradialeghandler; its pre and post hooks
	 * are empty.
	 */
	public class mostradialegtask extends AsyncTask<Void,Void,String>{
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected String doInBackground(Void... params) {
			mostradialeghandler.sendMessage(mostradialeghandler.obtainMessage());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			
		}
	}; 
	mostradialegtask mostradialegtask=null;
	/**
	 * Reloads the list on the "refresca" broadcast, which buidar sends after it resets each
	 * database. SelectDataTask.execute runs onPreExecute on the calling thread before returning,
	 * so the list query is already done. The count shown below comes from a second query built
	 * from the same filter.
	 */
	private final BroadcastReceiver refresca  = new BroadcastReceiver(){
		public void onReceive(Context ctx, Intent intent) {
			try{
					new SelectDataTask().execute();
					// The search fragment survives a refresh only while the search button is
					// active; otherwise the list falls back to the device filter alone.
					if (botorecercaselect == false){
						where = null;
					}
					if (botoseleccionartotstres!=null){
						if (estantotsseleccionats == true){
							botoseleccionartotstres.setChecked(true);
						}else{
							botoseleccionartotstres.setChecked(false);
						}
					}
					// Example: the device filter " rutadeldispositiu = '/sdcard'" plus the search
					// fragment " AND ( nom LIKE '%cat%' ... )" gives one condition that selects
					// the device's rows matching the search.
					if (where != null){
						wherecompost = wheresourcemounteddevices + where;
					}else{
						wherecompost = wheresourcemounteddevices;
					}
					List<arxiuesborrat> values = datasources.obtindretotselsarxiusesborrats(wherecompost,ordenarper);
					quantitatelementsapestanyatres.setText(String.valueOf(values.size()));
					quantitatatres = values.size();
			}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	/**
	 * Not a Fragment callback. It returns true for every key, and only the back key does anything:
	 * it dismisses the shared progress dialogs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
	   switch(keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	   		ocultaelsdialegs();
		   break;
		}
	   return true;
	}
	/**
	 * Static Handler that worker threads post to when they want a list refresh. It reads values
	 * right after SelectDataTask.execute, whose onPreExecute has already replaced values, so the
	 * count matches the new query.
	 */
	public static Handler mirefresco = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				  new SelectDataTask().execute();
				  if (botorecercaselect == false){
					  where = null;
				  }
				  if (botoseleccionartotstres!=null){
						if (estantotsseleccionats == true){
							botoseleccionartotstres.setChecked(true);
						}else{
							botoseleccionartotstres.setChecked(false);
						}
				  }
				  quantitatelementsapestanyatres.setText(String.valueOf(values.size()));
				  quantitatatres = values.size();	
	    	}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	/**
	 * Ready-made ORDER BY clauses. ordenarper holds one of them or null, and the three sort
	 * methods compare it with these strings to pick the next direction.
	 */
	String ordenarpertipusasc = "tipus ASC";
	String ordenarpertipusdesc = "tipus DESC";
	String ordenarpernomasc = "nom ASC";
	String ordenarpernomdesc = "nom DESC";
	String ordenarpertamanyasc = "tamany ASC";
	String ordenarpertamanydesc = "tamany DESC";
	/**
	 * Both start at -1 and are set by recerca: the list size before filtering and the number of
	 * filtered rows, which are compared when the filter is removed.
	 */
	int numeroarxiusfiltrats = -1;
	int numerototalarxiusllista = -1;
	mostradialegescanejanttask mostradialegescanejanttask = null;
	ocultadialegtask ocultadialegtask = null;
	ocultadialegescanejanttask ocultadialegescanejanttask = null;
	Button botorestaura = null;
	Button botoesborrar = null;
	Button botodestruir = null;
	Button botoesbuidar = null;
	Button botoordenarpertipus = null;
	Button botoordenarpernom = null;
	Button botoordenarpertamany = null;
	Button botorecerca = null;
	TextView pestanyatresruta;
	TelephonyManager manager = null;
	String numdisp = null;
	String rutadispositiu = null;
	boolean botodestruiractivat = false;
	Llistat llistat = null;
	/**
	 * In-memory copy of the action counter; CreateInters overwrites it from the preferences before
	 * each use.
	 */
	int icontadorinter = 0;
	List<arxiuesborrat> arxiusacopiar;
	List<arxiuesborrat> arxiusaesborrar;
	/**
	 * Starts a plain thread that creates and executes mostradialegescanejanttask, which then posts
	 * to mostradialegescanejantarxiusaprotegirhandler to show the scanning dialog.
	 */
	private final BroadcastReceiver mostradialegescanejantarxiusaprotegir  = new BroadcastReceiver(){
		public void onReceive(final Context ctx, Intent intent) {
			new Thread(new Runnable() {
			    public void run() {
					mostradialegescanejanttask = new mostradialegescanejanttask();
					mostradialegescanejanttask.execute();
			    }
			}).start();
		}
	};
	private Handler mostradialegescanejantarxiusaprotegirhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// dialogscanning is kept apart from dialogtemp, so a scan dialog and an operation
			// dialog are tracked and dismissed independently.
			dialogscanning = ProgressDialog.show(ctx, null, getString(R.string.mostradialegescanejantarxiusaprotegir)+"...", true, false);
			dialogscanning.setIcon(R.drawable.launcherandroidrecyclebin);
			dialogscanning.show();
		}
	};
	public class mostradialegescanejanttask extends AsyncTask<Void,Void,String>{
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected String doInBackground(Void... params) {
			mostradialegescanejantarxiusaprotegirhandler.sendMessage(mostradialegescanejantarxiusaprotegirhandler.obtainMessage());
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
		}
	}
	/**
	 * Hides the scanning dialog through the same task-then-handler chain that showed it.
	 */
	private final BroadcastReceiver ocultadialegescanejantarxiusaprotegir  = new BroadcastReceiver(){
		public void onReceive(Context ctx, Intent intent) {
			ocultadialegescanejanttask = new ocultadialegescanejanttask();
			ocultadialegescanejanttask.execute();
		}
	};
	private Handler ocultadialegescanejantarxiusaprotegirhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (dialogscanning != null && dialogscanning.isShowing()){
		        dialogscanning.dismiss();
		    }
		    // The reference is cleared even when nothing was showing, so the next show starts from
		    // a new dialog.
		    dialogscanning = null;
		}
	};
	public class ocultadialegescanejanttask extends AsyncTask<Void,Void,String>{
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(Void... params) {
			ocultadialegescanejantarxiusaprotegirhandler.sendMessage(ocultadialegescanejantarxiusaprotegirhandler.obtainMessage());
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
		}
	};
	/**
	 * Device count parsed from the "Numdispositius" preference string; buidar resets this many
	 * database indexes.
	 */
	static int numdispositius = 0;
	public class ocultadialegtask extends AsyncTask<Void,Void,String>{
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(Void... params) {
			ocultadialeghandler.sendMessage(ocultadialeghandler.obtainMessage());
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
		}
	};
	/**
	 * Dismisses dialogtemp through ocultadialegtask and ocultadialeghandler.
	 */
	private final BroadcastReceiver ocultadialeg  = new BroadcastReceiver(){
		public void onReceive(Context ctx, Intent intent) {
			ocultadialegtask = new ocultadialegtask();
			ocultadialegtask.execute();
		}
	};
	private Handler ocultadialeghandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (dialogtemp != null && dialogtemp.isShowing()){
		        dialogtemp.dismiss();
		    }
		    dialogtemp = null;
		}
	};
	public BroadcastReceiver ocultadialegcomprar  = new BroadcastReceiver(){
		public void onReceive(Context ctx, Intent intent) {
			HandlerHideDialogComprar.sendMessage(HandlerHideDialogComprar.obtainMessage());
		}
	};
	/**
	 * SelectDataTask replaces adapter and currentCursor on each refresh; listView is the list they
	 * are attached to.
	 */
	static FoundAdaptertres adapter = null;
	static Cursor currentCursor = null;
	public static int arxiusapestanyatres = 0;
	/**
	 * Created once in onStart and, being static, kept across fragment instances; every query, mark
	 * and delete in this class goes through it.
	 */
	public static arxiusesborratsdatasource datasources = null;
	static ListView listView = null;
	/**
	 * Optional search fragment starting with " AND", appended to wheresourcemounteddevices; null
	 * while no search is active.
	 */
	static String where = null;
	static String wherecompost = null;
	static String carpetaamboriginals = null;
	/**
	 * Absolute paths of the plain files onStart found in the trash folder; restores remove entries
	 * from it, and the adapter receives it on each refresh.
	 */
	static ArrayList<String> arxiusalapapeleratres = new ArrayList<String>();
	/**
	 * SQL condition that selects the rows of the current device; onStart builds it from the stored
	 * device path.
	 */
	public static String wheresourcemounteddevices = null;
	public static String  ordenarper = null;
	public static ImageView tipusorden = null;
	public static ImageView nomorden = null;
	public static ImageView tamanyorden = null;
	/**
	 * Dismisses progressdialog if it is showing; while progressdialog is still null, the exception
	 * is caught and only printed.
	 */
	private final BroadcastReceiver ocultarprogressdialog  = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			try{
			    if (progressdialog.isShowing()){
			        progressdialog.dismiss();
			    }
			}catch(Exception e){e.printStackTrace();}
		}
	};
	/**
	 * This receiver and the next each create a new non-cancelable indeterminate progressdialog
	 * with their own message; ocultarprogressdialog hides whichever was created last.
	 */
	private final BroadcastReceiver mostrardialogofinalizando  = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			try{
				progressdialog = ProgressDialog.show(ctx, null, getString(R.string.finalizandoproteccion), true, false);
				progressdialog.show();
			}catch(Exception e){e.printStackTrace();}
		}
	};
	private final BroadcastReceiver mostrardialogoescaneando  = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			try{
				progressdialog = ProgressDialog.show(ctx, null, getString(R.string.configurantalinici), true, false);
				progressdialog.show();
			}catch(Exception e){e.printStackTrace();}
		}
	};
	/**
	 * View that loops a raw animated resource. Each draw fills the view with white, sets the movie
	 * frame from the elapsed time and invalidates the view, so drawing goes on without stopping.
	 */
	private class MYGIFView extends View {
		InputStream is =null; 
		InputStream is1 = null; 
		Movie movie1;
		Movie movie;
		public MYGIFView(Context context) { 
			super(context);
			is = context.getResources().openRawResource(R.raw.loading51);
			movie = Movie.decodeStream(is);
		}
	    @Override
	    protected void onDraw(Canvas canvas) {
	    	canvas.drawColor(Color.WHITE);
	        super.onDraw(canvas);
	        long now = SystemClock.uptimeMillis();
            if (moviestart == 0) { // first time
                moviestart = now;
            }
            // Elapsed time wraps at the movie length: with a 1200 ms movie and 2500 ms since the
            // first frame, relTime is 100 ms.
            int relTime = (int)((now - moviestart) % movie.duration());
	        movie.setTime(relTime);
	        // The movie's top-left corner is placed 20 px left of and 40 px above the view centre.
	        movie.draw(canvas, this.getWidth()/2 -20, this.getHeight()/2 -40);
	        this.invalidate();
	    }
	    long moviestart;
	}
	public static ProgressDialog progressdialog = null;
	/**
	 * onStart and onCreateContextMenu set this to the app's external files directory plus
	 * "/.frb/"; onStart also replaces the initial "/sdcard" of rutapublica.
	 */
	public static String rutapapelera = null;
	public static String rutapublica = "/sdcard";
	static SharedPreferences settings = null;
	File tempfile = null;
	File fesborrantse = null;
	static File filerutapublica;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pestanyatres, container, false);
    }
	 /**
	  * Does all setup on each start: it registers eleven receivers, loads preferences, builds the
	  * device filter, opens the datasource once, clears the selection, refreshes, lists the trash
	  * folder and wires the buttons. An exception inside the try skips every later step, so the
	  * buttons below it get no listeners.
	  */
	 @Override
	 public void onStart() {
		 super.onStart();
		 try{
			 // ctx is static and shared with the static helpers, so they use whichever activity
			 // started this fragment last.
			 ctx = getActivity();
			 llistat = (Llistat) getActivity();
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
			 quantitatelementsapestanyatres = (TextView) getView().findViewById(R.id.quantitatelementsapestanyatres);
			 pestanyatresruta = (TextView) getView().findViewById(R.id.pestanyatresruta);
			 tipusorden = (ImageView) getView().findViewById(R.id.tipusorden);
			 nomorden = (ImageView) getView().findViewById(R.id.nomorden);
			 tamanyorden = (ImageView) getView().findViewById(R.id.tamanyorden);
			 settings = PreferenceManager.getDefaultSharedPreferences(ctx);
			 filerutapublica = ctx.getExternalFilesDir(null);
			 rutapublica = filerutapublica.getAbsolutePath();
			 if (settings != null){
				// The device path is stored under the tab number as key ("3"), with "/sdcard" as
				// the default.
				rutadispositiu = settings.getString(String.valueOf(numpestanya), "/sdcard");
				rutapapelera = rutapublica + "/.frb/";
				// Integer.valueOf throws on a non-numeric stored value, and the outer catch then
				// ends onStart early.
				numdispositius = Integer.valueOf(settings.getString("Numdispositius", String.valueOf(0)));
			 }
			 // wheresourcemounteddevices is reassigned two lines down, so this value is built from
			 // the filter of the previous start (null on the first); SelectDataTask recomputes
			 // wherecompost before it queries.
			 if (where != null){
				wherecompost = wheresourcemounteddevices + where;
			 }else{
				wherecompost = wheresourcemounteddevices;
			 }
			 // Example: a stored path of /sdcard gives " rutadeldispositiu = '/sdcard'".
			 wheresourcemounteddevices  = " rutadeldispositiu = '" + rutadispositiu + "'";
			 // A datasource is created only when none exists. The new one is opened unless its
			 // database already reports open.
			 if (datasources == null){
				datasources = new arxiusesborratsdatasource(ctx,numpestanya,rutapapelera,getClass().getSimpleName());
				if (datasources.database!= null){
					if (datasources.database.isOpen() == false){
						datasources.open();						
					}
				}else{
					datasources.open();
				}
			 }
			 // Because the selection is cleared on every start, it never survives leaving the tab;
			 // deseleccionartots runs on its own thread and requests its own refresh.
			 deseleccionartots();
			 refrescallistat();
				carpetaamboriginals = rutapapelera;
				arxiusalapapeleratres = new ArrayList<String>();
				File papelera = new File(rutapapelera);
				// listFiles returns null when the folder is missing or unreadable; reading length
				// then throws, and the catch ends onStart before the buttons are wired.
				File[] list = papelera.listFiles();
				for (int j = 0;j < list.length; j++){
					if (list[j].isFile()){
						arxiusalapapeleratres.add(list[j].getAbsolutePath());							
					}
				}
				arxiusapestanyatres = list.length - 2;
			pestanyatresruta.setText(rutadispositiu);
			// After registerForContextMenu, a long press calls onCreateContextMenu, which opens
			// the details dialog instead of a menu.
			listView = getListView();
			registerForContextMenu(listView);
			botorestaura = (Button) getView().findViewById(R.id.BotoRestauratres);
			// Each button runs its action and then refreshes at once. Actions that first ask for
			// confirmation and then work on a thread post to mirefresco again when they finish.
			botorestaura.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					copiaarxiusarutaoriginal();	
					refrescallistat();
				}
			});
			botoesborrar = (Button) getView().findViewById(R.id.BotoEsborrartres);
			botoesborrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					esborrararxiusselccionats();
					refrescallistat();
				}
			});
			botodestruir = (Button) getView().findViewById(R.id.Botodestruir);
			botodestruir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				   // Secure deletion runs only when the "secureerasepurchase" preference is true;
				   // otherwise the purchase flow of the hosting Llistat activity starts.
				   if (settings != null && settings.getBoolean("secureerasepurchase", false) == true){
					    try {
							Borratsegur();							
						} catch (InterruptedException e1) {
							ocultaelsdialegs();
							e1.printStackTrace();
						}
						refrescallistat();
				   }else{
					   comprar();
				   }
				}
			});
			botoesbuidar = (Button) getView().findViewById(R.id.BotoBuidartres);
			botoesbuidar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					buidar();
					refrescallistat();
				}
			});
			botorecerca = (Button) getView().findViewById(R.id.BotoRecercatres);
			botorecerca.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					recerca();
					refrescallistat();
				}
			});
			botoordenarpertipus = (Button) getView().findViewById(R.id.BotoTipustres);
			botoordenarpertipus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ordenarpertipus();
					refrescallistat();
				}
			});
			botoordenarpernom = (Button) getView().findViewById(R.id.BotoNomtres);
			botoordenarpernom.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ordenarpernom();
					refrescallistat();
				}
			});
			botoordenarpertamany = (Button) getView().findViewById(R.id.BotoTamanytres);
			botoordenarpertamany.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ordenarpertamany();
					refrescallistat();
				}
			});
			botoseleccionartotstres = (CheckBox) getView().findViewById(R.id.checkalltres);
			botoseleccionartotstres.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					seleccionartots();
					refrescallistat();
				}
			});
			refrescallistat();
		 } catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	 }
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Must mirror the receiver list in onStart; a receiver registered there but not removed here
	 * would stay attached to the activity.
	 */
	@Override
	 public void onStop() {
		super.onStop();
		 try{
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
		 }catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	 }
	@Override
	 public void onDestroy() {
		 super.onDestroy();
	 }
	/**
	 * Sends an explicit broadcast with the database-changed action to WidgetProvider; each action
	 * that changes rows calls this when it is done.
	 */
	public static void  sendupdateintent(Context context) {
		try{
			Intent i = new Intent(context,WidgetProvider.class);
			i.setAction("com.obradex.androidrecyclebin.papeleraw.WidgetProvider.BASEDADES_CAMBIAT");
			context.sendBroadcast(i);
		}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	}
	/**
	 * Walks the running services and returns true on the first whose class name equals the package
	 * name plus ".papelera.Servici1", ignoring case.
	 */
	private boolean estaservici1enmarxa() {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			String rutadelservici  = ctx.getPackageName() + ".papelera.Servici1";
			if (rutadelservici.equalsIgnoreCase(service.service.getClassName())){
			return true;
		    }
		}
		return false;
	}
	/**
	 * commit writes synchronously, so the value is stored before the calling thread goes on.
	 */
	private void SavePreferencesBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
	/**
	 * Mirrors the select-all checkbox. Each refresh sets the checkbox from it, and actions that
	 * use up the selection reset it to false.
	 */
	public static boolean estantotsseleccionats = false;
	/**
	 * Destroys the trash files of the selected rows with an external program. It asks for
	 * confirmation only when the device has selected rows, then queries again on a worker thread,
	 * so it acts on the selection as it stands when the user confirms.
	 */
	public void Borratsegur() throws InterruptedException{
		try{
			final String esborrarwhere = " AND selected = 1";
			String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
			List<arxiuesborrat> arxiusaesborrar = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost,ordenarper);
			if (arxiusaesborrar.size() > 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.confirmacioesborrarsegur)
				.setCancelable(false)
				.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
						new Thread(new Runnable() {
						public void run() {
							try{
							// The "esborratsegur" preference stays true for the whole run; it is
							// set back to false only after the loop, the refresh request and the
							// widget update.
							SavePreferencesBoolean("esborratsegur",true);
							final String esborrarwhere = " AND selected = 1";
							String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
							List<arxiuesborrat> arxiusaesborrar = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost,ordenarper);						
							for (int i = 0; i < arxiusaesborrar.size(); i = i +1){
								// Trash file path of a row is rutapapelera + "frb-" + nom; for
								// example, nom report.pdf gives .../.frb/frb-report.pdf.
								File f = new File(rutapapelera + Pestanyatres.PATROFRB +"-" + arxiusaesborrar.get(i).getNom());
								// HandlerShowDialogDestruint reads filename to name the file in
								// its dialog, so filename is set before the message is posted.
								filename = f.getAbsolutePath();
								// Rows whose trash file is missing are skipped and keep their
								// database row.
								if (DocumentFile.fromFile(f).exists()){
									HandlerShowDialogDestruint.sendMessage(HandlerShowDialogDestruint.obtainMessage());
								    Thread.sleep(500);
									// each argument passed separately so paths with spaces stay whole
									String[] command = new String[]{ctx.getFilesDir() +"/app_/.service", "-z", "-f", "-u", "--iterations=16", f.getAbsolutePath()};
									int sortida = -1;
									try {
								        // waitFor blocks this worker until the external process
								        // exits. The database row is therefore removed only after
								        // the process has finished, and only if it exited 0.
								        sortida = Runtime.getRuntime().exec(command).waitFor();
								    } catch (Exception e) {	
								    	ocultaelsdialegs();
								    	e.printStackTrace();
								    }
									// sortida stays -1 when exec or waitFor throws, so the row is
									// kept in that case as well.
									if (sortida == 0) datasources.deletearxiuesborrat(arxiusaesborrar.get(i));
									HandlerHideDialogDeleting.sendMessage(HandlerHideDialogDeleting.obtainMessage());    
								    // The worker sleeps 500 ms after showing the dialog and
								    // another 500 ms after hiding it, before the next file.
								    Thread.sleep(500);
									if (DocumentFile.fromFile(f).exists()){}
								}
							}
							// After the loop come, in order: the select-all flag is reset, a
							// refresh is requested, the widget is updated and the action counter
							// is stepped.
							estantotsseleccionats = false;
							mirefresco.sendMessage(mirefresco.obtainMessage());
							arxiusaesborrar.clear();
							sendupdateintent(ctx);
							CreateInters();
							SavePreferencesBoolean("esborratsegur",false);
							}catch(Exception e){
								e.printStackTrace();
								ocultaelsdialegs();
							}
						}
					}).start();
				}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					CreateInters();
				}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.selecciona_element)
				.setCancelable(false)
				.setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					CreateInters();
				}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();	
			}
			// This clears the list fetched for the size check, not the worker's own list.
			arxiusaesborrar.clear();		
		}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	}
	/**
	 * Static, so catch blocks in workers and static helpers can call it. It dismisses the two
	 * shared progress dialogs if they are showing but leaves both references set.
	 */
	public static  void  ocultaelsdialegs(){
		if (dialogtemp != null && dialogtemp.isShowing()){
			dialogtemp.dismiss();
		}
	    if (dialogscanning != null && dialogscanning.isShowing()){
	    	dialogscanning.dismiss();
	    }
	}
	/**
	 * Restores each selected row of the current device to its original folder. The confirmation
	 * dialog runs on the UI thread; the copy loop runs on a new thread and reports through the
	 * restoring handlers.
	 */
	public void copiaarxiusarutaoriginal(){
		String copiarwhere = " AND selected = 1";
		String copiarwherecompost = wheresourcemounteddevices + copiarwhere;
		if (datasources.obtindretotselsarxiusesborrats(copiarwherecompost,ordenarper).size() > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(getString(R.string.confirmaciorestaurar))
			.setCancelable(false)
			.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new Thread(new Runnable() {
					public void run() {
						try{
							HandlerShowDialogRestoring.sendMessage(HandlerShowDialogRestoring.obtainMessage());
							String copiarwhere = " AND selected = 1";
							String copiarwherecompost = wheresourcemounteddevices + copiarwhere;
							List<arxiuesborrat> arxiusseleccionatsperacopiar = datasources.obtindretotselsarxiusesborrats(copiarwherecompost,ordenarper);
							for (int i = 0; i < arxiusseleccionatsperacopiar.size(); i = i +1){
								String nom = arxiusseleccionatsperacopiar.get(i).getNom();
								String rutadelarxiualapapelera = rutapapelera + Pestanyatres.PATROFRB + "-" + nom;
								// getRutaoriginal is the destination folder, and the file name is
								// appended below; for example, /sdcard/DCIM/ plus photo.jpg.
								String rutadedestidelarxiu = arxiusseleccionatsperacopiar.get(i).getRutaoriginal();
								File tmpfile = new File(rutadedestidelarxiu);
								tmpfile.setReadable(true, false);
								tmpfile.setWritable(true, false);
								tmpfile.setExecutable(true, false);
								// Missing folders are created so the FileOutputStream below can
								// open the file.
								if (!tmpfile.exists()){
									tmpfile.mkdirs();
								}
								rutadedestidelarxiu = rutadedestidelarxiu + nom;
								File tmpfile1 = new File(rutadedestidelarxiu);
								tmpfile1.setReadable(true, false);
								tmpfile1.setWritable(true, false);
								tmpfile1.setExecutable(true, false);
								filename = rutadedestidelarxiu;
								try{
									InputStream in = new FileInputStream(rutadelarxiualapapelera);
									FileOutputStream to = null;
									try{
										to = new FileOutputStream(rutadedestidelarxiu);
										byte[] buffer = new byte[4096];
										int bytes_read;
										while ((bytes_read = in.read(buffer)) != -1){
											to.write(buffer, 0, bytes_read);
										}
									}catch(IOException e){
										// A copy that failed partway leaves no destination, so
										// the check below keeps the trashed copy and its row.
										if (to != null) new File(rutadedestidelarxiu).delete();
										throw e;
									}finally{
										if (in != null){
											try { in.close(); } catch (IOException e) {}
										}
										if (to != null){
											try { to.close(); } catch (IOException e) {}
										}
									}
								}catch(IOException e){
									ocultaelsdialegs();
									System.err.println("Error");
								}
								// Whether the destination file exists decides success: only then
								// are the row, the trash copy and its entry in
								// arxiusalapapeleratres removed.
								tempfile = new File(rutadedestidelarxiu);
								if (DocumentFile.fromFile(tempfile).exists()){
									datasources.deletearxiuesborrat(arxiusseleccionatsperacopiar.get(i));
									File f = new File(rutadelarxiualapapelera);
									if (DocumentFile.fromFile(f).exists()){
										DocumentFile.fromFile(f).delete();
									}
									arxiusalapapeleratres.remove(rutadelarxiualapapelera);
									try{
										File fdavant = new File(rutadedestidelarxiu);
										// The restored file is then renamed to its path with every
										// "ffrrbb" occurrence removed.
										String ruta2 = rutadedestidelarxiu.replaceAll("ffrrbb", "");
										if (fdavant.exists()){
											DocumentFile.fromFile(fdavant).renameTo(ruta2);
										}
									}catch(Exception e){ocultaelsdialegs();}
								}else{
									System.err.println("Error");
								}
								tempfile = null;
								// The media scanner is asked to index the destination path whether
								// or not the copy worked.
								Uri data = Uri.parse("file://" + rutadedestidelarxiu);
								ctx.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data));
							}
							// The restoring dialog is hidden once, after all files.
							HandlerHideDialogRestoring.sendMessage(HandlerHideDialogRestoring.obtainMessage());
							estantotsseleccionats = false;
							mirefresco.sendMessage(mirefresco.obtainMessage());
							arxiusseleccionatsperacopiar.clear();
							sendupdateintent(ctx);
							CreateInters();
						}catch(Exception e){
							ocultaelsdialegs();
							e.printStackTrace();
							e.getCause();
						}
					}
				}).start();
			}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				CreateInters();
			}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(R.string.selecciona_element)
			.setCancelable(false)
			.setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				CreateInters();
			}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	/**
	 * Permanently deletes the selected rows and their trash files after confirmation. Each row is
	 * removed from the database before its file, and the file is deleted only if it exists.
	 */
	public void esborrararxiusselccionats(){
		try{
			String esborrarwhere = " AND selected = 1";
			String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
			List<arxiuesborrat> arxiusaesborrar = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost,ordenarper);
			if (arxiusaesborrar.size() > 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.confirmacioesborrar)
				.setCancelable(false)
				.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new Thread(new Runnable() {
						public void run() {
							try{
								HandlerShowDialogDeleting.sendMessage(HandlerShowDialogDeleting.obtainMessage());
								String esborrarwhere = " AND selected = 1";
								String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
								List<arxiuesborrat> arxiusseleccionatsperaseresborrats = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost,ordenarper);
								for (int i = 0; i < arxiusseleccionatsperaseresborrats.size(); i = i +1){
									datasources.deletearxiuesborrat(arxiusseleccionatsperaseresborrats.get(i));
									File f = new File(rutapapelera + Pestanyatres.PATROFRB +"-" + arxiusseleccionatsperaseresborrats.get(i).getNom());
									filename = f.getAbsolutePath();
									if (DocumentFile.fromFile(f).exists()){
										DocumentFile.fromFile(f).delete();
									}
								}
								HandlerHideDialogDeleting.sendMessage(HandlerHideDialogDeleting.obtainMessage());
								estantotsseleccionats = false;
								mirefresco.sendMessage(mirefresco.obtainMessage());
								arxiusseleccionatsperaseresborrats.clear();
								sendupdateintent(ctx);
								CreateInters();
							}catch(Exception e){ocultaelsdialegs();}
						}
					}).start();
				}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					CreateInters();
				}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.selecciona_element)
				.setCancelable(false)
				.setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					CreateInters();
				}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			arxiusaesborrar.clear();
		}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	}
	/**
	 * Restores one row, found by its _id, from the details dialog, with the same copy and success
	 * check as the bulk restore. Unlike the bulk restore, it creates the destination file through
	 * DocumentFile before copying. It posts actualitzadetalls right after starting the worker, so
	 * the dialog moves on without waiting for the copy.
	 */
	public void copiaarxiusarutaoriginaldesdedetalls(long id){
		try{
			arxiusacopiar = new ArrayList<arxiuesborrat>();
			// The id comes from the adapter row, so the filter matches at most one row of the
			// current device.
			String copiarwhere = " AND _id = " + id;
			String copiarwherecompost = wheresourcemounteddevices + copiarwhere;
			arxiusacopiar = datasources.obtindretotselsarxiusesborrats(copiarwherecompost,ordenarper);
			if (arxiusacopiar.size() > 0){
				final arxiuesborrat arxiux = arxiusacopiar.get(0);
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.confirmaciorestaurardetalls)
				.setCancelable(false)
				.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new Thread(new Runnable() {
						public void run() {
							try{
								String nom = arxiux.getNom();
								String rutadelarxiualapapelera = rutapapelera + Pestanyatres.PATROFRB + "-" + nom;
								String rutadedestidelarxiu = arxiux.getRutaoriginal();
								File tmpfile = new File(rutadedestidelarxiu);
								if (!DocumentFile.fromFile(tmpfile).exists()){
									tmpfile.mkdirs();
								}
								rutadedestidelarxiu = rutadedestidelarxiu + nom;
								File tmpfile1 = new File(rutadedestidelarxiu);
								if (!DocumentFile.fromFile(tmpfile1).exists()){
									DocumentFile.fromFile(tmpfile1).createFile(null, tmpfile1.getAbsolutePath());
								}
								filename = rutadedestidelarxiu;
								try{
									File inFile = new File(rutadelarxiualapapelera);
									FileInputStream in = new FileInputStream(inFile);
									FileOutputStream to = null;
									try{
										to = new FileOutputStream(rutadedestidelarxiu);
										byte[] buffer = new byte[4096];
										int bytes_read;
										while ((bytes_read = in.read(buffer)) != -1){
											to.write(buffer, 0, bytes_read);
										}
									}catch(IOException e){
										// A copy that failed partway leaves no destination, so
										// the check below keeps the trashed copy and its row.
										if (to != null) new File(rutadedestidelarxiu).delete();
										throw e;
									}finally{
										if (in != null){
											try { in.close(); } catch (IOException e) {}
										}
										if (to != null){
											try { to.close(); } catch (IOException e) {}
										}
									}
								}catch(Exception e){}
								tempfile = new File(rutadedestidelarxiu);
								if (DocumentFile.fromFile(tempfile).exists()){
									datasources.deletearxiuesborrat(arxiux);
									File f = new File(rutadelarxiualapapelera);
									if (DocumentFile.fromFile(f).exists()){
										DocumentFile.fromFile(f).delete();
									}
									arxiusalapapeleratres.remove(rutadelarxiualapapelera);
									try{
										File fdavant = new File(rutadedestidelarxiu);
										String ruta2 = rutadedestidelarxiu.replaceAll("ffrrbb", "");
										if (fdavant.exists()){
											fdavant.renameTo(new File(ruta2));
										}
									}catch(Exception e){ocultaelsdialegs();}
								}else{
									System.err.println("Error");
								}
								tempfile = null;
								Uri data = Uri.parse("file://" + rutadedestidelarxiu);
								ctx.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data));
								// The refresh and widget update are requested even when the copy
								// failed.
								mirefresco.sendMessage(mirefresco.obtainMessage());
								sendupdateintent(ctx);
								CreateInters();
							}catch(Exception e){ocultaelsdialegs();}
						}
					}).start();
					actualitzadetalls.sendMessage(actualitzadetalls.obtainMessage());
				}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					CreateInters();
				}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.selecciona_element)
				.setCancelable(false)
				.setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					CreateInters();
				}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			arxiusacopiar.clear();
			arxiusacopiar = null;
		}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	}
	/**
	 * Deletes one row and its trash file from the details dialog. The delete runs on a thread
	 * while the UI thread at once steps the dialog to the previous item and lowers the count, so
	 * the dialog does not wait for the delete.
	 */
	public void esborrararxiusselccionatsdesdetalls(long id){
		try{
			arxiusaesborrar = new ArrayList<arxiuesborrat>();
			String esborrarwhere = " AND _id = " + id;
			String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
			arxiusaesborrar = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost,ordenarper);
			if (arxiusaesborrar.size() > 0){
				final arxiuesborrat arxiux = arxiusaesborrar.get(0);
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.confirmacioesborrardetalls)
				.setCancelable(false)
				.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new Thread(new Runnable() {
						public void run() {
							datasources.deletearxiuesborrat(arxiux);
							File f = new File(rutapapelera + Pestanyatres.PATROFRB + "-" + arxiux.getNom());
							if (DocumentFile.fromFile(f).exists()){
								DocumentFile.fromFile(f).delete();
							}
							mirefresco.sendMessage(mirefresco.obtainMessage());
							sendupdateintent(ctx);
						}
					}).start();
					if (botorecercaselect == false){
						where = null;
					}
					// Example: deleting the third item (pos 2) of 5 shows item 2 (pos 1) and sets
					// the count to 4. At pos 0 the count is set to 0 and the dialog closes.
					if (pos > 0){
						pos=pos-1;
						int  poselement = pos + 1;
						refrescaquantitat(quantitatatres - 1);
						posicioitotaladetalls.setText("Item num. " + poselement + " of " + quantitatatres);
						nomaldialog.setText(adapter.getItem(pos).getNom());
						rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());
						// Sizes use binary units with at most two decimals: 1572864 bytes shows as
						// 1.5 MB, 2048 bytes as 2 KB, and 700 bytes as 700 bytes.
						double sizeinbytes = adapter.getItem(pos).getTamany();
						if (sizeinbytes>=1048576){
							tamanyaldialog.setText(twoDForm.format(sizeinbytes/1048576) + " MB");
						}else if (sizeinbytes>=1024 && sizeinbytes <1048576){
							tamanyaldialog.setText(twoDForm.format(sizeinbytes/1024) + " KB");
						}else{
							tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");
						}
						dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat().replaceAll("\"", ""));
						BitmapFactory.Options options = new BitmapFactory.Options();
						// inSampleSize 2 decodes at half the width and half the height, a quarter
						// of the pixels; a file that cannot be decoded gives null, and a type icon
						// is shown instead.
						options.inSampleSize = 2;
						options.inJustDecodeBounds = false;
						String tipus = adapter.getItem(pos).getTipus();
						imatge = BitmapFactory.decodeFile(rutapapelera + Pestanyatres.PATROFRB + "-" + adapter.getItem(pos).getNom(), options);
						if (imatge != null){
							previewaldialog.setImageBitmap(imatge);
						}else{
							asignaiconosinpreview(tipus);
						}
					}else{
						refrescaquantitat(0);
						Pestanyatres.dialog.cancel();
					}
					refrescallistat();
					CreateInters();
				}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					CreateInters();
				}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.selecciona_element)
				.setCancelable(false)
				.setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					CreateInters();
				}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			arxiusaesborrar.clear();
			arxiusaesborrar = null;
		}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	}
	/**
	 * Empties the whole trash. It checks that the folder holds a plain file and asks for
	 * confirmation. A worker thread then recreates the tables of each device database and deletes
	 * the folder's files.
	 */
	public void buidar(){
		try{
			// The "estembuidantlapapelerasansera" flag is set before the check and set back to
			// false only at the end of a finished run.
			SavePreferencesBoolean("estembuidantlapapelerasansera",true);
			// Each pass lists the same rutapapelera folder. With numdispositius 0 the loop does
			// not run, and nhihanelements keeps its earlier value.
			for (int i = 0; i < numdispositius; i = i +1){
				File papelera = new File(rutapapelera);
				File[] list = papelera.listFiles();
				for (int j = 0;j < list.length; j++){
					if (list[j].isFile()){
						nhihanelements = true;
						break;
					}
				}
			}
			if (nhihanelements == true){
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.segurbuidar)
				.setCancelable(false)
				.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new Thread(new Runnable() {
						public void run() {
							// Locking on ctx stops two emptying runs started from the same
							// activity from overlapping.
							synchronized (ctx) {
								HandlerShowDialogBuidar.sendMessage(HandlerShowDialogBuidar.obtainMessage());
								try{
									// If the Servici1 service is not running, it is started and
									// the worker waits 5 seconds before it uses
									// Servici1.datasources.
									if (estaservici1enmarxa() == false){
										Intent service1 = new Intent(ctx, Servici1.class);
										ctx.startService(service1);
										Thread.sleep(5000);
									}
									for (int i = 0; i < numdispositius; i = i +1){
										// The list is created only when null, and index i is
										// added whenever the list does not hold it yet.
										if (Servici1.datasources == null || Servici1.datasources.size() <= i){
											// The database folder passed is the external files
											// directory plus "/.frb/", the same folder as
											// rutapapelera.
											tempfile = new File(rutapublica);
											if (Servici1.datasources == null) Servici1.datasources = new ArrayList<arxiusesborratsdatasource>();
											Servici1.datasources.add(i, new arxiusesborratsdatasource(ctx, i, tempfile.getAbsolutePath() + "/.frb/", getClass().getSimpleName()));
											if (Servici1.datasources.get(i).database != null){
												if (Servici1.datasources.get(i).database.isOpen() == false){
													Servici1.datasources.get(i).open();
												}
											}else{
												Servici1.datasources.get(i).open();
											}
										}else{
											// An existing entry is opened again before its tables
											// are reset.
											Servici1.datasources.get(i).open();
										}
										// Dropping and recreating both tables removes every row of
										// that device database at once; the create statements come
										// from the datasource's helper.
										Servici1.datasources.get(i).database.execSQL("DROP TABLE IF EXISTS " + SqlHelper.TABLE_ESBORRATS);
										Servici1.datasources.get(i).database.execSQL("DROP TABLE IF EXISTS " + SqlHelper.TABLE_ESCANEJATS);
										Servici1.datasources.get(i).database.execSQL(Servici1.datasources.get(i).dbHelper.DATABASE_CREATE_TABLE_ESBORRATS);
										Servici1.datasources.get(i).database.execSQL(Servici1.datasources.get(i).dbHelper.DATABASE_CREATE_TABLE_ESCANEJATS);
										Thread.sleep(1000);
										// The "refresca" broadcast makes this fragment's receiver
										// reload the list after each database is reset.
										ctx.sendBroadcast(new Intent("refresca"));
										try{
											// Only plain files are deleted, so folders inside the
											// trash folder are kept; the same folder is cleared on
											// each pass.
											File[] arxiuenesim = new File(rutapapelera).listFiles();
											for (int h = 0; h < arxiuenesim.length; h++){
												if (arxiuenesim[h].exists() && arxiuenesim[h].isFile()){
													arxiuenesim[h].delete();
												}
											}
										}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
									}
									HandlerHideDialogBuidar.sendMessage(HandlerHideDialogBuidar.obtainMessage());
									estantotsseleccionats = false;
									mirefresco.sendMessage(mirefresco.obtainMessage());
									nhihanelements = false;
									sendupdateintent(ctx);
									SavePreferencesBoolean("estembuidantlapapelerasansera",false);
									CreateInters();
								}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
							}
						}
					}).start();
				}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					CreateInters();
				}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.nohihares)
				.setCancelable(false)
				.setNegativeButton(R.string.tancar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					CreateInters();
				}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	}
	/**
	 * Toggles the text filter. When it is off, it opens an input dialog and applies the typed
	 * text; when it is on, it removes the filter. Both paths reset the select-all state.
	 */
	public void recerca(){
		try{
			if (botorecercaselect == false){
				// The list size before filtering, kept for comparison with numeroarxiusfiltrats
				// when the filter is removed.
				numerototalarxiusllista = listView.getCount();
				botorecercaselect = true;
				botorecerca.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recercaselect, 0, 0);
				final Dialog dialog = new Dialog(ctx, R.style.temadialogpersonlalitzat);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.types);
				dialog.setCancelable(false);
				Button botookrecerca = (Button) dialog.findViewById(R.id.BotoFiltrarARecerca);
				botookrecerca.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						EditText caixetadefiltrat = (EditText) dialog.findViewById(R.id.caixetadefiltrat);
						String textefiltrador = caixetadefiltrat.getText().toString();
						if (textefiltrador.length() != 0){
							// quotes doubled so the typed text stays inside the LIKE literals
							String textefiltradorsql = textefiltrador.replace("'", "''");
							where = " AND ( nom LIKE '%" + textefiltradorsql + "%' OR rutaoriginal LIKE '%" + textefiltradorsql + "%' OR dataesborrat LIKE '%" + textefiltradorsql + "%' )";
							// Typing cat gives a where of " AND ( nom LIKE '%cat%' OR rutaoriginal
							// LIKE '%cat%' OR dataesborrat LIKE '%cat%' )", so the text may match
							// anywhere in the name, the original path or the deletion date.
							wherecompost = wheresourcemounteddevices + where;
							List<arxiuesborrat> arxiusfiltrats = datasources.obtindretotselsarxiusesborrats(wherecompost,ordenarper);
							numeroarxiusfiltrats = arxiusfiltrats.size();
							if (botoseleccionartotstres != null){
								botoseleccionartotstres.setChecked(false);
							}
							// Filtering resets both the select-all flag and its checkbox.
							estantotsseleccionats = false;
							refrescallistat();
							dialog.cancel();
						}else{
							dialog.cancel();
							botorecercaselect = false;
							botorecerca.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recerca_selector, 0, 0);
							where = null;
							if (botoseleccionartotstres != null){
								botoseleccionartotstres.setChecked(false);
							}
							estantotsseleccionats = false;
							refrescallistat();
						}
						CreateInters();
					}
				});
				dialog.show();
			}else{
				botorecercaselect = false;
				botorecerca.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recerca_selector, 0, 0);
				// The checkbox is cleared only when the filter had hidden rows, since select-all
				// then covered fewer rows than the full list.
				if (numerototalarxiusllista > numeroarxiusfiltrats){
					estantotsseleccionats = false;
					botoseleccionartotstres.setChecked(false);
				}
				where = null;
				Toast.makeText(ctx, getString(R.string.eliminatfiltre), Toast.LENGTH_LONG).show();
				refrescallistat();
				CreateInters();
			}
		}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	}
	/**
	 * Cycles the sort on type: null or another column's clause gives ascending, ascending gives
	 * descending, and descending gives ascending. Example: after "nom DESC", a type tap gives
	 * "tipus ASC" and a second tap gives "tipus DESC". Only this column's arrow image changes.
	 */
	public void ordenarpertipus(){
		try{
			if (ordenarper == null){
				ordenarper = ordenarpertipusasc;
				tipusorden.setImageResource(R.drawable.aumentant);
			}else if (ordenarper.equalsIgnoreCase(ordenarpertipusasc)){
				ordenarper = ordenarpertipusdesc;
				tipusorden.setImageResource(R.drawable.disminuint);
			}else{
				ordenarper = ordenarpertipusasc;
				tipusorden.setImageResource(R.drawable.aumentant);
			}
			refrescallistat();
		}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	}
	/**
	 * Same cycle as ordenarpertipus, on the name column with the nom clauses and nomorden arrow.
	 */
	public void ordenarpernom(){
		try{
			if (ordenarper == null){
				ordenarper = ordenarpernomasc;
				nomorden.setImageResource(R.drawable.aumentant);
			}else if (ordenarper.equalsIgnoreCase(ordenarpernomasc)){
				ordenarper = ordenarpernomdesc;
				nomorden.setImageResource(R.drawable.disminuint);
			}else{
				ordenarper = ordenarpernomasc;
				nomorden.setImageResource(R.drawable.aumentant);
			}
			refrescallistat();
		}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	}
	/**
	 * Same cycle as ordenarpertipus, on the size column with the tamany clauses and tamanyorden
	 * arrow.
	 */
	public void ordenarpertamany(){
		try{
			if (ordenarper == null){
				ordenarper = ordenarpertamanyasc;
				tamanyorden.setImageResource(R.drawable.aumentant);
			}else if (ordenarper.equalsIgnoreCase(ordenarpertamanyasc)){
				ordenarper = ordenarpertamanydesc;
				tamanyorden.setImageResource(R.drawable.disminuint);
			}else{
				ordenarper = ordenarpertamanyasc;
				tamanyorden.setImageResource(R.drawable.aumentant);
			}
			refrescallistat();
		}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	}
	/**
	 * Flips the select-all state on a worker thread. It shows a dialog through a Handler, flips
	 * estantotsseleccionats, pauses 500 ms, marks the rows 0 or 1 through the datasource, hides
	 * the dialog and requests a refresh.
	 */
	public void seleccionartots(){
		new Thread(new Runnable() {
			public void run() {
				try{
					int actualitzarcaixetaamb;
					if (estantotsseleccionats == true){
						HandlerShowDialogUnChecking.sendMessage(HandlerShowDialogUnChecking.obtainMessage());
						actualitzarcaixetaamb = 0;
						estantotsseleccionats = false;
						Thread.sleep(500);
						datasources.marcartotselselementsa(actualitzarcaixetaamb);
						HandlerHideDialogUnChecking.sendMessage(HandlerHideDialogUnChecking.obtainMessage());
					}else{
						HandlerShowDialogChecking.sendMessage(HandlerShowDialogChecking.obtainMessage());
						actualitzarcaixetaamb = 1;
						estantotsseleccionats = true;
						Thread.sleep(500);
						datasources.marcartotselselementsa(actualitzarcaixetaamb);
						HandlerHideDialogChecking.sendMessage(HandlerHideDialogChecking.obtainMessage());
					}
					if (botorecercaselect == false){
						where = null;
					}
					mirefresco.sendMessage(mirefresco.obtainMessage());
				}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
			}
		}).start();
	}
	/**
	 * Clears the selection on a worker thread: it unchecks the checkbox, resets the flag, marks
	 * the rows 0 and posts to mirefresco.
	 */
	public void deseleccionartots(){
		new Thread(new Runnable() {
			public void run() {
				try{
					if (botoseleccionartotstres != null){
						botoseleccionartotstres.setChecked(false);
					}
					int actualitzarcaixetaamb = 0;
					estantotsseleccionats = false;
					datasources.marcartotselselementsa(actualitzarcaixetaamb);
					if (botorecercaselect == false){
						where = null;
					}
					mirefresco.sendMessage(mirefresco.obtainMessage());
				}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
			}
		}).start();
	}
	/**
	 * Copies one file with a 1 KB buffer, flushing after each write. It then removes the row and
	 * the source only if the destination exists. tempfile is reset to null afterwards, including
	 * after an IOException.
	 */
	public void FileCopy(String arxiuoriginal, String arxiudesti, arxiuesborrat arxiu){
		String sourceFile = arxiuoriginal;
		String destinationFile = arxiudesti;
		try{
			arxiuesborrat arxiux = arxiu;
			File inFile = new File(sourceFile);
			File outFile = new File(destinationFile);
			FileInputStream in = new FileInputStream(inFile);
			FileOutputStream out = new FileOutputStream(outFile);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, so the > 0 test ends the loop there.
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
				out.flush();
			}
			out.flush();
			in.close();
			out.close();
			tempfile = new File(destinationFile);
			if (DocumentFile.fromFile(tempfile).exists()){
				datasources.deletearxiuesborrat(arxiux);
				File f = new File(sourceFile);
				if (DocumentFile.fromFile(f).exists()){
					DocumentFile.fromFile(f).delete();
				}
			}else{
				System.err.println("Error");
			}
		}catch(IOException e){
			ocultaelsdialegs();
			System.err.println("Error");
		}
		tempfile = null;
	}
	/**
	 * Show handlers create dialogtemp with a message for the running action; workers post to them,
	 * so each dialog is built on the Handler's thread.
	 */
	Handler HandlerShowDialogRestoring = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.restaurant) + "...", true, false);
				dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
				dialogtemp.show();
			}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	Handler HandlerHideDialogRestoring = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				// If dialogtemp is null, for example when no show message ran, this throws; the
				// exception is caught and printed.
				dialogtemp.dismiss(); 
				dialogtemp = null;
				
			}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	Handler HandlerShowDialogDeleting = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.esborrant)+ "...", true, false);
				dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
				dialogtemp.show();
			}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	Handler HandlerHideDialogDeleting = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				// Cancels without clearing dialogtemp; the next show handler overwrites the
				// reference.
				dialogtemp.cancel(); 
			}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	Handler HandlerShowDialogDestruint = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				// filename is read when the message is handled, so the dialog names whatever file
				// the worker set last before that moment.
				dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.esborrant)+ " " + filename + "...", true, false);
				dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
				dialogtemp.show();
			}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	Handler HandlerShowDialogBuidar = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.limpiarpapelera), true, false);
				dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
				dialogtemp.show();
			}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	Handler HandlerHideDialogBuidar = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				dialogtemp.cancel();
				dialogtemp = null;
			}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	Handler HandlerShowDialogChecking = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				// The checkbox is set here, on the Handler's thread; the worker in seleccionartots
				// that posts this message touches no views.
				botoseleccionartotstres.setChecked(true);
				dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.checkingcheckboxes), true, false);
				dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
				dialogtemp.show();
			}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	Handler HandlerHideDialogChecking = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				dialogtemp.dismiss();
				dialogtemp = null;
			}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	Handler HandlerShowDialogUnChecking = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				botoseleccionartotstres.setChecked(false);
				dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.uncheckingcheckboxes), true, false);
				dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
				dialogtemp.show();
			}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	Handler HandlerHideDialogUnChecking = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				dialogtemp.dismiss();
			}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	/**
	 * This class never assigns dialogcomprar; while it is null, isShowing throws and the catch
	 * handles it.
	 */
	Handler HandlerHideDialogComprar = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				if (dialogcomprar.isShowing()){
					dialogcomprar.cancel();
				}
			}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	/**
	 * Adapter index of the item shown in the details dialog. It is -1 until a dialog opens; then
	 * the arrow buttons and the delete and restore paths move it.
	 */
	static int pos = -1;
	static Bitmap imatge = null;
	/**
	 * Row count shown in the tab and in the details dialog's "item n of total" text; -1 until the
	 * first count.
	 */
	public static int quantitatatres = -1;
	public static Context ctx = null;
	/**
	 * Returns false instead of throwing when no activity handles the intent.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		try{
		    startActivity(aIntent);
		    return true;
		}catch (ActivityNotFoundException e){
		    return false;
		}
	}
	/**
	 * Posted after a restore from the details dialog. It steps to the previous item and lowers the
	 * count by one, or closes the dialog when the first item was shown, then hides the restoring
	 * dialog.
	 */
	Handler actualitzadetalls = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				if (pos > 0){
						pos=pos-1;  
						int  poselement = pos + 1;
						refrescaquantitat(quantitatatres - 1);
						posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " "+ getString(R.string.de) +" " + quantitatatres);
						nomaldialog.setText(adapter.getItem(pos).getNom());
						rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());
						double sizeinbytes = adapter.getItem(pos).getTamany();	
						if (sizeinbytes>=1048576){
							tamanyaldialog.setText(twoDForm.format(sizeinbytes/1048576) + " MB");
						}else if (sizeinbytes>=1024 && sizeinbytes <1048576){
							tamanyaldialog.setText(twoDForm.format(sizeinbytes/1024) + " KB");
						}else{
							tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");
						}
						dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat().replaceAll("\"", ""));
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;
						options.inJustDecodeBounds = false;
						String tipus = adapter.getItem(pos).getTipus();
						imatge = BitmapFactory.decodeFile(rutapapelera + Pestanyatres.PATROFRB + "-" + adapter.getItem(pos).getNom(), options);
						if (imatge != null){
							previewaldialog.setImageBitmap(imatge);
						}else{
							asignaiconosinpreview(tipus);
						}
				}else{
					dialog.cancel();
				}
				HandlerHideDialogRestoring.sendMessage(HandlerHideDialogRestoring.obtainMessage());
			  }catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
		}
	};
	public static Button purchasereinstalloldappsbutton;
	public static Button purchasesecureerasebutton;
	public static Button purchasedeleteadsbutton;
	static TextView tamanyaldialog;
	static TextView dataesborrataldialog;
	static ImageView previewaldialog;
	static ImageView iconaldialog;
	static TextView nomaldialog;
	static TextView rutaoriginalaldialog;
	static Dialog dialog = null;
	static ProgressDialog dialogtemp = null;
	static ProgressDialog dialogscanning = null;
	/**
	 * Formats with at most two decimals and no trailing zeros, so 1.5 and 2 rather than 1.50 and
	 * 2.00.
	 */
	static DecimalFormat twoDForm = new DecimalFormat("#.##");    
	public static double screenInches = 2;
	public static Dialog dialogcomprar = null;
	/**
	 * Builds the details dialog for the long-pressed row instead of a context menu. It reloads the
	 * paths and device count, fills in name, original path, size, date and a preview, and wires
	 * buttons for restore, delete, close and stepping left or right through the adapter.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	    AdapterView.AdapterContextMenuInfo info ;
	    	try{
	    	  try {
	             // Only list long presses carry AdapterContextMenuInfo; anything else returns
	             // without a dialog.
	             info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	            } catch (ClassCastException e) {
	            	ocultaelsdialegs();
	                return;
	            }
			  if (settings != null){
				rutadispositiu = settings.getString(String.valueOf(numpestanya), "/sdcard");
				rutapapelera = rutapublica + "/.frb/";
				numdisp = settings.getString("Numdispositius", String.valueOf(0));
				numdispositius = Integer.valueOf(numdisp);
				numdisp = null;
			  }
			  // With no devices recorded, Enllasalabasededades is constructed with the context,
			  // and the count is read again from the preferences.
			  if (numdispositius <=0){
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
	    	  // pos is static, so the button listeners and the restore and delete paths share the
	    	  // current index.
	    	  pos = info.position;
	    	  int  poselement = pos + 1;
	    	  posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " "+ getString(R.string.de) +" " + quantitatatres);
	    	  Button botorestauradesdedetalls = (Button) dialog.findViewById(R.id.BotoRestaurardetalls);
	    	  botorestauradesdedetalls.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The row id is read when the button is tapped, so it follows pos after
						// left or right steps.
						copiaarxiusarutaoriginaldesdedetalls(adapter.getItem(pos).getId());
					}
				});
	    	  Button botoesborrardesdedetalls = (Button) dialog.findViewById(R.id.BotoEsborrardetalls);
	    	  botoesborrardesdedetalls.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						esborrararxiusselccionatsdesdetalls(adapter.getItem(pos).getId());
					}
				});
	    	  Button bototancardesdedetalls = (Button) dialog.findViewById(R.id.detallsforadaci);
	    	  bototancardesdedetalls.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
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
	    	  if (sizeinbytes>=1048576){
	    		  tamanyaldialog.setText(twoDForm.format(sizeinbytes/1048576) + " MB");
	    	  }else if (sizeinbytes>=1024 && sizeinbytes <1048576){
	    		  tamanyaldialog.setText(twoDForm.format(sizeinbytes/1024) + " KB");
	    	  }else{
	    		  tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");
	    	  }
	    	  dataesborrataldialog = (TextView) dialog.findViewById(R.id.dataesborrataldialog);
	    	  // The date is shown as stored here, while the delete and restore paths strip double
	    	  // quotes from it.
	    	  dataesborrataldialog.setText(adapter.getItem(info.position).getDataesborrat());
				  BitmapFactory.Options options = new BitmapFactory.Options();
	        	  // inSampleSize 4 decodes at a quarter of the width and height, a sixteenth of
	        	  // the pixels.
	        	  options.inSampleSize = 4;
	        	  options.inJustDecodeBounds = false;
				  String tipus = adapter.getItem(pos).getTipus();
				  imatge = null;
				  // Image extensions decode the trash file directly, and video extensions ask
				  // ThumbnailUtils for a mini thumbnail; any other type, or a null result, falls
				  // back to a type icon.
				  if (tipus.equalsIgnoreCase("jpg") || tipus.equalsIgnoreCase("jpeg") || tipus.equalsIgnoreCase("png") || tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("tif") ||  tipus.equalsIgnoreCase("x3f") ||  tipus.equalsIgnoreCase("gif")  ||  tipus.equalsIgnoreCase("tiff") ){
					  imatge = BitmapFactory.decodeFile(rutapapelera + Pestanyatres.PATROFRB +  "-" + adapter.getItem(pos).getNom(), options);
				  }else if (tipus.equalsIgnoreCase("3gp") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("mp4") || tipus.equalsIgnoreCase("flv") || tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mov") || tipus.equalsIgnoreCase("mpg") || tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("asf") || tipus.equalsIgnoreCase("riff") ){
					  imatge = ThumbnailUtils.createVideoThumbnail(rutapapelera + Pestanyatres.PATROFRB +  "-" + adapter.getItem(pos).getNom(),MediaStore.Video.Thumbnails.MINI_KIND );
				  }
				  if (imatge != null){
	    			 previewaldialog.setImageBitmap(imatge);
				  }else{
					 asignaiconosinpreview(tipus);
				  }
	    	  capalaesquerra.setOnClickListener(new View.OnClickListener() {
	    		    public void onClick(View arg0) {
	    		    	try{
	    		    		capaladreta.setVisibility(View.VISIBLE);
	        	    		// Example: at pos 3, a left tap shows pos 2 and the text reads item 3
	        	    		// of the total; at pos 0, the left arrow is hidden and nothing else
	        	    		// changes.
	        	    		if (pos > 0){
	        					capalaesquerra.setVisibility(View.VISIBLE);
	        					pos=pos-1; 
	        					int  poselement = pos + 1;
	        					posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " "+ getString(R.string.de) +" " + quantitatatres);
	        		    	    nomaldialog.setText(adapter.getItem(pos).getNom());
	        		    	    rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());
	        		    	    double sizeinbytes = adapter.getItem(pos).getTamany();	
	    						if (sizeinbytes>=1048576){
	    							tamanyaldialog.setText(twoDForm.format(sizeinbytes/1048576) + " MB");
	    						}else if (sizeinbytes>=1024 && sizeinbytes <1048576){
	    							tamanyaldialog.setText(twoDForm.format(sizeinbytes/1024) + " KB");
	    						}else{
	    							tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");
	    						}
	        		    	    dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat());
	        		    	    String tipus = adapter.getItem(pos).getTipus();
						    	    BitmapFactory.Options options = new BitmapFactory.Options();
			        	    	    options.inSampleSize = 4;
			        	    	    options.inJustDecodeBounds = false;
			    	    	    	imatge = null;
				        	    	  if (tipus.equalsIgnoreCase("jpg") || tipus.equalsIgnoreCase("jpeg") || tipus.equalsIgnoreCase("png") || tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("tif") ||  tipus.equalsIgnoreCase("x3f") ||  tipus.equalsIgnoreCase("gif") ||  tipus.equalsIgnoreCase("tiff")){
				        	    	  imatge = BitmapFactory.decodeFile(rutapapelera + Pestanyatres.PATROFRB +  "-" + adapter.getItem(pos).getNom(), options);
				        	     }else if (tipus.equalsIgnoreCase("3gp") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("mp4") || tipus.equalsIgnoreCase("flv") || tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mov") || tipus.equalsIgnoreCase("mpg") || tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("asf") || tipus.equalsIgnoreCase("riff")){
				        	    	 imatge = ThumbnailUtils.createVideoThumbnail(rutapapelera + Pestanyatres.PATROFRB +  "-" + adapter.getItem(pos).getNom(),MediaStore.Video.Thumbnails.MINI_KIND  );
				        	     }
				        	    	if (imatge != null){
				        	    		previewaldialog.setImageBitmap(imatge);
				        	    	}else{
				        	    		asignaiconosinpreview(tipus);
				        	    	}
	        		    	}else{
	        		    		capalaesquerra.setVisibility(View.INVISIBLE);
	        		    	}
	    		    	  }catch(ArrayIndexOutOfBoundsException e){ocultaelsdialegs();}
	    		     }
	    		  });
	    	  capaladreta.setOnClickListener(new View.OnClickListener() {
		    		    public void onClick(View arg0) {
		    		    	try{
		    		    		capalaesquerra.setVisibility(View.VISIBLE);
	        		    		// Example with 5 rows: pos 3 passes (3 <= 3) and moves to 4; at
	        		    		// pos 4 the test fails and the right arrow is hidden.
	        		    		if (pos <= listView.getCount() - 2){
	        		    			capaladreta.setVisibility(View.VISIBLE);
	        						pos=pos+1; 
	        						int  poselement = pos + 1;
	        	    		    	posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " "+ getString(R.string.de) +" " + quantitatatres);
	        	    		    	nomaldialog.setText(adapter.getItem(pos).getNom());
	        	    		    	rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());
	        	    		    	double sizeinbytes = adapter.getItem(pos).getTamany();	
	        						if (sizeinbytes>=1048576){
	        							tamanyaldialog.setText(twoDForm.format(sizeinbytes/1048576) + " MB");
	        						}else if (sizeinbytes>=1024 && sizeinbytes <1048576){
	        							tamanyaldialog.setText(twoDForm.format(sizeinbytes/1024) + " KB");
	        						}else{
	        							tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");
	        						}
	        		    	        dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat());
	        		    	        String tipus = adapter.getItem(pos).getTipus();
			        		    	    imatge = null;
			        		    	    BitmapFactory.Options options = new BitmapFactory.Options();
			        	        	    options.inSampleSize = 4;
			        	        	    options.inJustDecodeBounds = false;
		        	        	    	  if (tipus.equalsIgnoreCase("jpg") || tipus.equalsIgnoreCase("jpeg") || tipus.equalsIgnoreCase("png") || tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("tif") ||  tipus.equalsIgnoreCase("x3f") ||  tipus.equalsIgnoreCase("gif")  ||  tipus.equalsIgnoreCase("tiff") ){
		        	        	    	  imatge = BitmapFactory.decodeFile(rutapapelera + Pestanyatres.PATROFRB +  "-" + adapter.getItem(pos).getNom(), options);
		        	        	     }else if (tipus.equalsIgnoreCase("3gp") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("mp4") || tipus.equalsIgnoreCase("flv") || tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mov") || tipus.equalsIgnoreCase("mpg") || tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("asf") || tipus.equalsIgnoreCase("riff")){
		        	        	    	 imatge = ThumbnailUtils.createVideoThumbnail(rutapapelera + Pestanyatres.PATROFRB +  "-" + adapter.getItem(pos).getNom(),MediaStore.Video.Thumbnails.MINI_KIND );
		        	        	     }
		        	        	    	if (imatge != null){
		        	        	    		previewaldialog.setImageBitmap(imatge);
		        	        	    	}else{
		        	        	    		asignaiconosinpreview(tipus);
		        	        	    	}
	        		    	   }else{
	        		    		capaladreta.setVisibility(View.INVISIBLE);
	        		    	}
		    		    	}catch(ArrayIndexOutOfBoundsException e){ocultaelsdialegs();}
		    		     }
		    		  });
	    	  dialog.show();
		}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	}
	/**
	 * Sets a large type icon on the preview when no bitmap was produced. Branches are tested in
	 * order and the first match wins, so "psd" gets the Adobe icon and "wmf" the generic image
	 * icon, even though later branches list them too. Unmatched types get tipusnpi.
	 */
	public static void asignaiconosinpreview(String tipus){
		// An exact "jpg" in any case matches this empty branch, so the preview keeps the image it
		// already had.
		if (tipus.equalsIgnoreCase("jpg")){
		 }else if (tipus.equalsIgnoreCase("ai") || tipus.equalsIgnoreCase("indd") || tipus.equalsIgnoreCase("psd")){
				previewaldialog.setImageResource(R.drawable.tipusadobeimage512);
		}else if (tipus.equalsIgnoreCase("apk")){
				previewaldialog.setImageResource(R.drawable.tipusapk512);
	    }else if (tipus.equalsIgnoreCase("zip") || tipus.equalsIgnoreCase("rar") || tipus.equalsIgnoreCase("gz") || tipus.equalsIgnoreCase("tar") ){
				previewaldialog.setImageResource(R.drawable.tipuscomprimit512);
	    }else if (tipus.equalsIgnoreCase("mp3")){
				previewaldialog.setImageResource(R.drawable.tipusescoltamp3512);
	    }else if (tipus.equalsIgnoreCase("ogg")){
				previewaldialog.setImageResource(R.drawable.tipusescoltaogg512);
	    }else if (tipus.equalsIgnoreCase("ogg")){
				previewaldialog.setImageResource(R.drawable.tipusescoltaogg512);
	    }else if (tipus.equalsIgnoreCase("wav")){
				previewaldialog.setImageResource(R.drawable.tipusescoltawav512);
	    }else if (tipus.equalsIgnoreCase("eps")){
				previewaldialog.setImageResource(R.drawable.tipusimageeps512);
	    }else if (tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("mng") || tipus.equalsIgnoreCase("pcx") || tipus.equalsIgnoreCase("tif")
				|| tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("cr2") || tipus.equalsIgnoreCase("crv")
				|| tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("arw") || tipus.equalsIgnoreCase("dcr") || tipus.equalsIgnoreCase("sr2")
				|| tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf")){
				previewaldialog.setImageResource(R.drawable.tipusimagegeneric512);
	    }else if (tipus.equalsIgnoreCase("cdr") || tipus.equalsIgnoreCase("dwg") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("dxf") ){
				previewaldialog.setImageResource(R.drawable.tipusimagevector512);
	    }else if (tipus.equalsIgnoreCase("png")){
				previewaldialog.setImageResource(R.drawable.tipusimagepng512);
		}else if (tipus.equalsIgnoreCase("cdr")){
				previewaldialog.setImageResource(R.drawable.tipusimagevector512);
		}else if (tipus.contains("jpg")){
				previewaldialog.setImageResource(R.drawable.tipusjpg512);
		}else if (tipus.equalsIgnoreCase("doc") || tipus.equalsIgnoreCase("docx") || tipus.equalsIgnoreCase("xls") || tipus.equalsIgnoreCase("xlsx")
				|| tipus.equalsIgnoreCase("ppt") || tipus.equalsIgnoreCase("pptx") || tipus.equalsIgnoreCase("mpp") ){
				previewaldialog.setImageResource(R.drawable.tipusoffice512);
		}else if (tipus.equalsIgnoreCase("odt") || tipus.equalsIgnoreCase("ott") || tipus.equalsIgnoreCase("sxw") || tipus.equalsIgnoreCase("stw") ){
				previewaldialog.setImageResource(R.drawable.tipusopenoffice512);
		}else if (tipus.equalsIgnoreCase("pdf")){
				previewaldialog.setImageResource(R.drawable.tipuspdf512);
		}else if (tipus.equalsIgnoreCase("txt")){
				previewaldialog.setImageResource(R.drawable.tipustxt512);
		}else if (tipus.equalsIgnoreCase("3gp")){
				previewaldialog.setImageResource(R.drawable.tipusvideo3gp512);
		}else if (tipus.equalsIgnoreCase("mov")){
				previewaldialog.setImageResource(R.drawable.tipusvideomov512);
		}else if (tipus.equalsIgnoreCase("mp4")){
				previewaldialog.setImageResource(R.drawable.tipusvideomp4512);
		}else if (tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("asf") ||  tipus.equalsIgnoreCase("dv") ||  tipus.equalsIgnoreCase("flv") ||  tipus.equalsIgnoreCase("mkv") ||  tipus.equalsIgnoreCase("mpg") ||  tipus.equalsIgnoreCase("rm") ||  tipus.equalsIgnoreCase("wmv") ||  tipus.equalsIgnoreCase("riff") ){
				previewaldialog.setImageResource(R.drawable.tipusopenoffice512);
		}else{
				previewaldialog.setImageResource(R.drawable.tipusnpi);
		}
	}
	/**
	 * Small-icon counterpart of asignaiconosinpreview that sets iconaldialog, with the same branch
	 * order; here an exact "jpg" does set the JPEG icon.
	 */
	public void asignaicono(String tipus){
		if (tipus.equalsIgnoreCase("jpg")){
				iconaldialog.setImageResource(R.drawable.tipusjpg);
		}else if (tipus.equalsIgnoreCase("ai") || tipus.equalsIgnoreCase("indd") || tipus.equalsIgnoreCase("psd")){
			    iconaldialog.setImageResource(R.drawable.tipusadobeimage);
		}else if (tipus.equalsIgnoreCase("apk")){
			    iconaldialog.setImageResource(R.drawable.tipusapk);
		}else if (tipus.equalsIgnoreCase("zip") || tipus.equalsIgnoreCase("rar") || tipus.equalsIgnoreCase("gz") || tipus.equalsIgnoreCase("tar") ){
			    iconaldialog.setImageResource(R.drawable.tipuscomprimit);
		}else if (tipus.equalsIgnoreCase("mp3")){
			    iconaldialog.setImageResource(R.drawable.tipusescoltamp3);
		}else if (tipus.equalsIgnoreCase("ogg")){
			    iconaldialog.setImageResource(R.drawable.tipusescoltaogg);
		}else if (tipus.equalsIgnoreCase("ogg")){
			    iconaldialog.setImageResource(R.drawable.tipusescoltaogg);
		}else if (tipus.equalsIgnoreCase("wav")){
			    iconaldialog.setImageResource(R.drawable.tipusescoltawav);
		}else if (tipus.equalsIgnoreCase("eps")){
			    iconaldialog.setImageResource(R.drawable.tipusimageeps);
		}else if (tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("mng") || tipus.equalsIgnoreCase("pcx") || tipus.equalsIgnoreCase("tif")
			|| tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("cr2") || tipus.equalsIgnoreCase("crv")
			|| tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("arw") || tipus.equalsIgnoreCase("dcr") || tipus.equalsIgnoreCase("sr2")
			|| tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf")){
			    iconaldialog.setImageResource(R.drawable.tipusimagegeneric);
		}else if (tipus.equalsIgnoreCase("cdr") || tipus.equalsIgnoreCase("dwg") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("dxf") ){
			    iconaldialog.setImageResource(R.drawable.tipusimagevector);
		}else if (tipus.equalsIgnoreCase("png")){
			    iconaldialog.setImageResource(R.drawable.tipusimagepng);
		}else if (tipus.equalsIgnoreCase("cdr")){
			    iconaldialog.setImageResource(R.drawable.tipusimagevector);
		}else if (tipus.contains("jpg")){
			    iconaldialog.setImageResource(R.drawable.tipusjpg);
		}else if (tipus.equalsIgnoreCase("doc") || tipus.equalsIgnoreCase("docx") || tipus.equalsIgnoreCase("xls") || tipus.equalsIgnoreCase("xlsx")
			|| tipus.equalsIgnoreCase("ppt") || tipus.equalsIgnoreCase("pptx") || tipus.equalsIgnoreCase("mpp") ){
			    iconaldialog.setImageResource(R.drawable.tipusoffice);
		}else if (tipus.equalsIgnoreCase("odt") || tipus.equalsIgnoreCase("ott") || tipus.equalsIgnoreCase("sxw") || tipus.equalsIgnoreCase("stw") ){
			    iconaldialog.setImageResource(R.drawable.tipusopenoffice);
		}else if (tipus.equalsIgnoreCase("pdf")){
			    iconaldialog.setImageResource(R.drawable.tipuspdf);
		}else if (tipus.equalsIgnoreCase("txt")){
			    iconaldialog.setImageResource(R.drawable.tipustxt);
		}else if (tipus.equalsIgnoreCase("3gp")){
			    iconaldialog.setImageResource(R.drawable.tipusvideo3gp);
		}else if (tipus.equalsIgnoreCase("mov")){
			    iconaldialog.setImageResource(R.drawable.tipusvideomov);
		}else if (tipus.equalsIgnoreCase("mp4")){
			    iconaldialog.setImageResource(R.drawable.tipusvideomp4);
		}else if (tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("asf") ||  tipus.equalsIgnoreCase("dv") ||  tipus.equalsIgnoreCase("flv") ||  tipus.equalsIgnoreCase("mkv") ||  tipus.equalsIgnoreCase("mpg") ||  tipus.equalsIgnoreCase("rm") ||  tipus.equalsIgnoreCase("wmv") ||  tipus.equalsIgnoreCase("riff") ){
			    iconaldialog.setImageResource(R.drawable.tipusopenoffice);
		}else{
			    iconaldialog.setImageResource(R.drawable.tipusnpi);
		}
	}
	/**
	 * Recounts the rows for the current filter without rebuilding the list; unlike
	 * refrescallistat, it runs its own query instead of reading values.
	 */
	public static void mirefresco(){
		try{
		  if (botorecercaselect == false){
			  where = null;
		  }
		  if (botoseleccionartotstres!=null){
				if (estantotsseleccionats == true){
					botoseleccionartotstres.setChecked(true);
				}else{
					botoseleccionartotstres.setChecked(false);
				}
		  }
		  if (where != null){
				wherecompost = wheresourcemounteddevices + where;
			}else{
				wherecompost = wheresourcemounteddevices;
			}
			List<arxiuesborrat> values = datasources.obtindretotselsarxiusesborrats(wherecompost, ordenarper);
			quantitatelementsapestanyatres.setText(String.valueOf(values.size()));
			quantitatatres = values.size();
		}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	}
	/**
	 * Sets the shown count directly, without a query, and notifies the widget.
	 */
	public static void refrescaquantitat(int quantitat){
		try{
			quantitatelementsapestanyatres.setText(String.valueOf(quantitat));
			quantitatatres = quantitat;
			sendupdateintent(ctx);
		}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	}
	/**
	 * Rebuilds the list and refreshes the count. It reloads settings and runs SelectDataTask,
	 * whose onPreExecute has replaced values by the time execute returns; it then reads values for
	 * the count.
	 */
	public static void refrescallistat(){
		try{
			settings = PreferenceManager.getDefaultSharedPreferences(ctx);
			new SelectDataTask().execute();
			if (botorecercaselect == false){
				  where = null;
			}
			if (botoseleccionartotstres!=null){
				if (estantotsseleccionats == true){
					botoseleccionartotstres.setChecked(true);
				}else{
					botoseleccionartotstres.setChecked(false);
				}
			}
			quantitatelementsapestanyatres.setText(String.valueOf(values.size()));
			quantitatatres = values.size();
			}catch(Exception e){ocultaelsdialegs();e.printStackTrace();}
	}
	public static List<arxiuesborrat> values = new ArrayList<arxiuesborrat>();
	/**
	 * Queries in onPreExecute, on the thread that calls execute, and builds the adapter in
	 * onPostExecute; doInBackground does nothing. Both the row list and a cursor for the same
	 * filter and order go to the adapter.
	 */
	public static class SelectDataTask extends AsyncTask<String,Void,String>{
		@Override
		protected void onPreExecute() {
			try{
				if (where != null){
					wherecompost = wheresourcemounteddevices + where;
				}else{
					wherecompost = wheresourcemounteddevices;
				}
				values = datasources.obtindretotselsarxiusesborrats(wherecompost,ordenarper);
				currentCursor = datasources.obtindrecursor(wherecompost,ordenarper);
			}catch(Exception e){ocultaelsdialegs();}
		}
		@Override
		protected String doInBackground(String... args) {
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				// A new adapter is made on each refresh; it receives the rows, the cursor, the tab
				// number, the trash file list and the trash folder.
				adapter = new FoundAdaptertres(ctx,R.layout.filatres,values,currentCursor,numpestanya,arxiusalapapeleratres,carpetaamboriginals);
				listView.setAdapter(adapter); 
				adapter.notifyDataSetChanged();
			}catch(Exception e){ocultaelsdialegs(); e.printStackTrace();}
		}
	}
	/**
	 * Hands the purchase flow to the hosting Llistat activity; failures are only printed.
	 */
	public void comprar() {
		try {
			llistat.comprarsecureerase();
		}catch(Exception e){e.printStackTrace();}
	}
	/**
	 * Counts user actions in the preferences and shows the interstitial on every fourth one unless
	 * "removeAdsPurchse" is true. Example: a stored 4 shows it and saves 5; a stored 0 or 5 shows
	 * nothing and saves 1 or 6.
	 */
	public void CreateInters() {
		// The key ends in a space, and the save below uses the identical string, so the two must
		// change together.
		icontadorinter = settings.getInt("icontadorinter ", icontadorinter);
		if (icontadorinter %4 == 0 && icontadorinter != 0 && settings.getBoolean("removeAdsPurchse", false)==false ){
			displayInterstitial();
		}
		icontadorinter++;
		SavePreferencesInt("icontadorinter ",icontadorinter);
	}
	/**
	 * Shows Llistat's interstitial only if it has finished loading; otherwise the call does
	 * nothing.
	 */
	public void displayInterstitial(){
		if (Llistat.interstitial.isLoaded()) {
			Llistat.interstitial.show();
		}
	}
	private void SavePreferencesInt(String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
	public static TextView quantitatelementsapestanyatres = null;
	/**
	 * Tab number. It is the preference key of the device path and is passed to the datasource and
	 * to the adapter.
	 */
	public static int numpestanya = 3;
	/**
	 * True while a text filter is active; refreshes keep where only while this is set.
	 */
	static boolean botorecercaselect = false;
	public static CheckBox botoseleccionartotstres = null;
	}
