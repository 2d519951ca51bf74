/*
 * Shows the deleted-file entries of one device as a list and lets the user restore, delete,
 * securely erase or empty them. Every load goes through SelectDataTask, which joins the device
 * clause wheresourcemounteddevices, an optional search clause where and the sort clause
 * ordenarper, queries the shared data source and installs a fresh adapter. Most state is static,
 * so the static handler mirefresco and the static helpers can start that reload from any thread
 * that posts to them. Each action confirms on the main thread, does its file and row work on a new
 * thread, posts to Handlers to show and hide the shared progress dialog dialogtemp, and ends by
 * posting to mirefresco and broadcasting to WidgetProvider. Eleven broadcast receivers, registered
 * in onStart and unregistered in onStop, let other components refresh the list or raise and clear
 * dialogs, and a long press opens a details dialog that steps through the adapter by the static
 * index pos.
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
 * Each onStart copies its views, paths and context into the static fields below, so the static
 * members always act on the instance that started last; handlers that need getString or
 * getResources stay instance fields.
 */
public class Pestanyacero extends ListFragment {
    static final int imageHeight = 128;
    static final String URI_votam = "http://play.google.com/store/apps/details?id=com.obradex.androidrecyclebin";
    /**
     * Prefix of every file inside the bin folder: a row named a.jpg lives at rutapapelera +
     * "frb-a.jpg", so with rutapapelera /x/.frb/ the bin copy is /x/.frb/frb-a.jpg.
     */
    public static final String PATROFRB = "frb";
    public static HashMap<String, Bitmap> mCacheMap = new HashMap<String, Bitmap>();
    static File filerutapublica;
    /**
     * Single progress dialog reused by the restore, delete, secure-erase, empty and check-all
     * handlers, so only the most recently shown one is reachable here; ocultaelsdialegs dismisses
     * it from the catch blocks.
     */
    static ProgressDialog dialogtemp;
    /**
     * Kept apart from dialogtemp, so the scanning dialog raised and cleared by its own broadcasts
     * is not replaced when an action shows its progress dialog.
     */
    static ProgressDialog dialogscanning;
    /**
     * tamanyaldialog, dataesborrataldialog, previewaldialog, posicioitotaladetalls, nomaldialog
     * and rutaoriginalaldialog belong to the details dialog and are looked up again each time
     * onCreateContextMenu builds it; the arrow buttons, actualitzadetalls and the
     * delete-from-details path write into them for the item at pos.
     */
    static TextView tamanyaldialog;
    static TextView dataesborrataldialog;
    static ImageView previewaldialog;
    static ImageView iconaldialog;
    static TextView posicioitotaladetalls;
    static TextView nomaldialog;
    static TextView rutaoriginalaldialog;
    static Button capalaesquerra;
    static Button capaladreta;
    static Bitmap imageoriginal;
    /**
     * Set by the folder scan in buidar when any plain file is found, and reset only after an
     * empty-bin run completes, so its value carries over from one call to the next.
     */
    static boolean nhihanelements = false;
    /**
     * Path shown in the progress messages; each writer sets it just before posting the handler
     * that reads it, as the secure-erase loop does before HandlerShowDialogDestruint.
     */
    static String filename = null;
    /**
     * Replaced by a new FoundAdaptercero on every load; pos indexes into it, so the details dialog
     * always reads whatever list the latest load installed.
     */
    static FoundAdaptercero adapter = null;
    static Cursor currentCursor = null;
    public static int arxiusapestanyacero = 0;
    /**
     * Used both as the preference key for the device path and as the number given to the data
     * source; with 0 the device path is read from the key "0".
     */
    public static int numpestanya = 0;
    /**
     * Created by the first onStart that finds it null and then shared by every load and action,
     * including the static ones.
     */
    public static arxiusesborratsdatasource datasources = null;
    static ListView listView = null;
    /**
     * Optional search clause placed after the device clause, null meaning no filter; refreshes set
     * it back to null unless botorecercaselect is true, so only an active search survives a
     * reload.
     */
    static String where = null;
    /**
     * Device clause plus where, rebuilt before each query; with where null it is
     * wheresourcemounteddevices alone.
     */
    static String wherecompost = null;
    static String carpetaamboriginals = null;
    /**
     * Absolute paths of the plain files in the bin folder, rebuilt in onStart and handed to each
     * new adapter; a restore removes the bin path of each file it moves back.
     */
    static ArrayList<String> arxiusalapapeleracero = new ArrayList<String>();
    /**
     * Device clause " rutadeldispositiu = '<path>'" built in onStart; every query clause here
     * starts with it, and the actions append " AND selected = 1" or " AND _id = n" to reach their
     * rows.
     */
    public static String wheresourcemounteddevices = null;
    /**
     * Sort clause passed with every query, one of the six strings below, or null until a sort
     * button is pressed.
     */
    public static String ordenarper = null;
    /**
     * Device count read from the string preference Numdispositius; buidar repeats its folder scan
     * and its table reset this many times.
     */
    static int numdispositius = 0;
    static Intent i = null;
    /**
     * Mirror of the check-all box: the refresh paths set the box from it, and seleccionartots
     * reads it, not the box, to decide whether to mark or unmark every row.
     */
    public static boolean estantotsseleccionats = false;
    static Bitmap thumbnail = null;
    /**
     * True while a search filter is active; it keeps where alive through refreshes and decides
     * which icon the search button shows.
     */
    static boolean botorecercaselect = false;
    public static CheckBox botoseleccionartotscero = null;
    /**
     * Up to two decimals with trailing zeros dropped: 1536 bytes shown in KB gives 1.5, and 1000
     * bytes shown as bytes gives 1000.
     */
    static DecimalFormat twoDForm = new DecimalFormat("#.##");
    /**
     * List from the latest load; refrescallistat and the mirefresco handler read its size right
     * after starting SelectDataTask, whose onPreExecute has already refilled it by then.
     */
    static List<arxiuesborrat> values = new ArrayList<arxiuesborrat>();
    /**
     * Adapter index of the item shown in the details dialog, -1 before one is opened; the arrows
     * and the restore and delete paths from that dialog move it.
     */
    static int pos = -1;
    static Bitmap imatge = null;
    /**
     * Item count shown in the header and in the details position text, -1 until the first refresh
     * sets it.
     */
    public static int quantitatacero = -1;
    /**
     * The host activity, set first thing in onStart; every dialog, broadcast and preference call
     * in the class goes through it, so those calls need onStart to have run.
     */
    public static Context ctx = null;
    public static TextView quantitatelementsapestanyacero = null;
    public static ImageView tipusorden = null;
    public static ImageView nomorden = null;
    public static ImageView tamanyorden = null;
    public static double screenInches = 2;
    static Dialog dialog = null;
    static SharedPreferences settings = null;
    /**
     * Bin folder path ending in a slash, so a file name can be appended directly; both onStart and
     * onCreateContextMenu set it to rutapublica + "/.frb/".
     */
    public static String rutapapelera = null;
    public static ProgressDialog progressdialog = null;
    /**
     * Starts as /sdcard and is replaced in onStart by the absolute path of the app's external
     * files folder.
     */
    public static String rutapublica = "/sdcard";
    public static Dialog dialogcomprar = null;
    List<arxiuesborrat> arxiusacopiar;
    List<arxiuesborrat> arxiusaesborrar;
    TextView pestanyaceroruta;
    String carpetarenombrada = null;
    File tempfile = null;
    File fesborrantse = null;
    /**
     * Sort clauses; each sort button cycles between its own ASC and DESC pair of these strings.
     */
    String ordenarpertipusasc = "tipus ASC";
    String ordenarpertipusdesc = "tipus DESC";
    String ordenarpernomasc = "nom ASC";
    String ordenarpernomdesc = "nom DESC";
    String ordenarpertamanyasc = "tamany ASC";
    String ordenarpertamanydesc = "tamany DESC";
    /**
     * Row counts after and before a search, both -1 at first; recerca compares them when the
     * filter is removed to decide whether to clear the check-all state.
     */
    int numeroarxiusfiltrats = -1;
    int numerototalarxiusllista = -1;
    mostradialegtask mostradialegtask = null;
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
    TelephonyManager manager = null;
    String numdisp = null;
    String rutadispositiu = null;
    boolean botodestruiractivat = false;
    public static Button purchasedeleteadsbutton;
    public static Button purchasereinstalloldappsbutton;
    public static Button purchasesecureerasebutton;
    /**
     * Host activity cast in onStart; comprar calls comprarsecureerase on it.
     */
    Llistat llistat = null;
    /**
     * Static handler the worker threads post to when they finish; it is bound to the looper of the
     * thread that initialises the class. The static method mirefresco() is a separate member and
     * does not start a load.
     */
    public static Handler mirefresco = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // SelectDataTask's onPreExecute runs inside execute, so values already holds the newly
            // queried rows when the count is set below.
            try {
                new SelectDataTask().execute();
                // The task has already built its clause from where, so clearing it here only
                // changes later loads.
                if (!botorecercaselect)
                    where = null;
                if (botoseleccionartotscero != null) {
                    if (estantotsseleccionats) {
                        botoseleccionartotscero.setChecked(true);
                    } else {
                        botoseleccionartotscero.setChecked(false);
                    }
                }
                // The header count and quantitatacero come from values, not from the adapter,
                // which is installed later in onPostExecute.
                quantitatelementsapestanyacero.setText(String.valueOf(values.size()));
                quantitatacero = values.size();
            } catch (Exception e) {
                // Any failure during the refresh closes dialogtemp and dialogscanning, then the
                // trace is printed.
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };
    /**
     * Action counter for CreateInters; it is reloaded from preferences on each call, so the count
     * survives restarts.
     */
    int icontadorinter = 0;
    /**
     * Shows progressdialog with the configurantalinici text; it and the receiver below both assign
     * the same field, so ocultarprogressdialog can close only the dialog shown last.
     */
    private final BroadcastReceiver mostrardialogoescaneando =  new BroadcastReceiver() {
        @Override
        public void onReceive (final Context contextt, final Intent intent) {
            try {
                // Indeterminate and not cancelable by the user, so it stays up until the
                // ocultarprogressdialog broadcast dismisses it; ocultaelsdialegs does not touch
                // this field.
                progressdialog = ProgressDialog.show(ctx, null, getString(R.string.configurantalinici), true, false);
                progressdialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private final BroadcastReceiver mostrardialogofinalizando =  new BroadcastReceiver() {
        @Override
        public void onReceive (final Context contextt, final Intent intent) {
            try {
                progressdialog = ProgressDialog.show(ctx, null, getString(R.string.finalizandoproteccion), true, false);
                progressdialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private final BroadcastReceiver ocultarprogressdialog =  new BroadcastReceiver() {
        @Override
        public void onReceive (final Context contextt, final Intent intent) {
            try {
                // If no show broadcast came first, progressdialog is null and the exception is
                // only printed.
                if (progressdialog.isShowing())
                    progressdialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reload requested by broadcast, for example by buidar after it recreates the tables; unlike
     * the mirefresco handler, it recounts with a query of its own.
     */
    private final BroadcastReceiver refresca =  new BroadcastReceiver() {
        @Override
        public void onReceive (final Context contextt, final Intent intent) {
            try {
                new SelectDataTask().execute();
                if (!botorecercaselect)
                    where = null;
                if (botoseleccionartotscero != null) {
                    if (estantotsseleccionats) {
                        botoseleccionartotscero.setChecked(true);
                    } else {
                        botoseleccionartotscero.setChecked(false);
                    }
                }
                // where may have just been cleared above, so the count covers the whole device
                // unless a search is active.
                if (where != null){
                    wherecompost = wheresourcemounteddevices + where;
                } else {
                    wherecompost = wheresourcemounteddevices;
                }
                // This local list shadows the static values; the header count comes from it rather
                // than from the list the task loaded.
                List<arxiuesborrat> values = datasources.obtindretotselsarxiusesborrats(wherecompost, ordenarper);
                quantitatelementsapestanyacero.setText(String.valueOf(values.size()));
                quantitatacero = values.size();
            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };
    private final BroadcastReceiver mostradialeg =  new BroadcastReceiver() {
        @Override
        public void onReceive(final Context contextt, final Intent intent) {
            // The intent is kept in the static field i, and its rutamesnom extra becomes the file
            // name in the progress message.
            i = intent;
            filename = i.getStringExtra("rutamesnom");
            // The task only posts to mostradialeghandler, so the dialog itself is built on that
            // handler's thread.
            mostradialegtask = new mostradialegtask();
            mostradialegtask.execute();
        }
    };
    private final BroadcastReceiver ponericonosecureerase = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context contextt, final Intent intent) {
            // The handler skips the icon change while botodestruir is still null, that is before
            // onStart has looked the button up.
            ponericonosecureerasehandler.sendMessage(ponericonosecureerasehandler.obtainMessage());
        }
    };
    private final BroadcastReceiver ponericonosecureerasecarrito = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context contextt, final Intent intent) {
            // Same as above with the destruir_selectorcarrito drawable; whichever of the two
            // broadcasts arrives last decides the button's icon.
            ponericonosecureerasecarritohandler.sendMessage(ponericonosecureerasecarritohandler.obtainMessage());
        }
    };
    private Handler mostradialeghandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message is the menejantlarxiu text, a newline, then filename and three dots;
            // filename was set by the receiver just before posting.
            dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.menejantlarxiu) + "\n" + filename + "...", true, false);
            dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
            dialogtemp.show();
        }
    };
    private Handler ponericonosecureerasehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (botodestruir != null) {
                botodestruir.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.destruir_selector), null, null);
            }
        }
    };
    private Handler ponericonosecureerasecarritohandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (botodestruir != null) {
                botodestruir.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.destruir_selectorcarrito), null, null);
            }
        }
    };
    private final BroadcastReceiver ocultadialeg =  new BroadcastReceiver() {
        @Override
        public void onReceive(final Context contextt, final Intent intent) {
            ocultadialegtask = new ocultadialegtask();
            ocultadialegtask.execute();
        }
    };
    private Handler ocultadialeghandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses only a showing dialog and then drops the reference, so a second hide
            // broadcast finds null and does nothing.
            if ((dialogtemp != null) && (dialogtemp.isShowing())) {
                dialogtemp.dismiss();
            }
            dialogtemp = null;
        }
    };
    private final BroadcastReceiver mostradialegescanejantarxiusaprotegir =  new BroadcastReceiver() {
        @Override
        public void onReceive(final Context contextt, final Intent intent) {
            // The task is started from a fresh thread; its onPreExecute is empty, and the dialog
            // is made by the handler on the thread that built this fragment.
            new Thread(new Runnable() {
                public void run() {
                    mostradialegescanejanttask = new mostradialegescanejanttask();
                    mostradialegescanejanttask.execute();
                }
            }).start();
        }
    };
    private Handler mostradialegescanejantarxiusaprotegirhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Uses dialogscanning, not dialogtemp, so an action's progress dialog and the scanning
            // dialog can be open together without one replacing the other.
            dialogscanning = ProgressDialog.show(ctx, null, getString(R.string.mostradialegescanejantarxiusaprotegir) + "...", true, false);
            dialogscanning.setIcon(R.drawable.launcherandroidrecyclebin);
            dialogscanning.show();
        }
    };
    private final BroadcastReceiver ocultadialegescanejantarxiusaprotegir =  new BroadcastReceiver() {
        @Override
        public void onReceive(final Context contextt, final Intent intent) {
            ocultadialegescanejanttask = new ocultadialegescanejanttask();
            ocultadialegescanejanttask.execute();
        }
    };
    private Handler ocultadialegescanejantarxiusaprotegirhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ((dialogscanning != null) && (dialogscanning.isShowing()))
                dialogscanning.dismiss();
            dialogscanning = null;
        }
    };
    public BroadcastReceiver ocultadialegcomprar =  new BroadcastReceiver() {
        @Override
        public void onReceive(final Context contextt, final Intent intent) {
            // The handler cancels dialogcomprar only if it is showing; while dialogcomprar is null
            // the check throws and that handler's catch runs ocultaelsdialegs.
            HandlerHideDialogComprar.sendMessage(HandlerHideDialogComprar.obtainMessage());
        }
    };
    /**
     * Runs after a restore from the details dialog: it steps pos back one item and fills the
     * dialog with it, or closes the dialog at the first item, and then posts the restoring-dialog
     * hide.
     */
    Handler actualitzadetalls = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (pos > 0) {
                    pos--;
                    // Display number is one-based: moving from pos 3 to pos 2 shows item 3.
                    int poselement = pos + 1;
                    // Lowers the header count by one for the restored item, for example 5 to 4,
                    // and refrescaquantitat also tells the widget.
                    refrescaquantitat(quantitatacero - 1);
                    posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " " + getString(R.string.de) + " " + quantitatacero);
                    nomaldialog.setText(adapter.getItem(pos).getNom());
                    rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());
                    double sizeinbytes = adapter.getItem(pos).getTamany();
                    // Size unit rule: 1048576 bytes or more in MB, 1024 or more in KB, otherwise
                    // bytes; 3145728 gives 3 MB, 2048 gives 2 KB and 500 gives 500 bytes.
                    if ((sizeinbytes) >= 1024 * 1024) {
                        tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024 / 1024) + " MB");
                    } else {
                        if ((sizeinbytes >= 1024) && (sizeinbytes < 1024 * 1024)) {
                            tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");
                        } else {
                            tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");
                        }
                    }
                    // Double quotes are stripped from the stored deletion date before it is shown.
                    dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat().replaceAll("\"", ""));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half width and height, a quarter of the pixels; decodeFile
                    // returns null for a missing file or one it cannot decode, and that null falls
                    // back to a type icon.
                    options.inSampleSize = 2;
                    options.inJustDecodeBounds = false;
                    String tipus = adapter.getItem(pos).getTipus();
                    imatge = BitmapFactory.decodeFile(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), options);
                    if (imatge != null) {
                        previewaldialog.setImageBitmap(imatge);
                    } else {
                        asignaiconosinpreview(tipus);
					}
                } else {
                    // At pos 0 there is no earlier item, so the details dialog is closed instead
                    // of stepped.
                    dialog.cancel();
                }
                // HandlerHideDialogRestoring dismisses whatever dialogtemp holds when it runs and
                // catches a null reference.
                HandlerHideDialogRestoring.sendMessage(HandlerHideDialogRestoring.obtainMessage());
            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };
    /**
     * Show and hide pairs for dialogtemp: each show replaces the field with a new indeterminate
     * dialog the user cannot cancel. Views may only be touched from the main thread, so the worker
     * threads post here instead of building dialogs themselves.
     */
    Handler HandlerShowDialogRestoring = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.restaurant) + "...", true, false);
                dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
                dialogtemp.show();
            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };
    Handler HandlerHideDialogRestoring = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Dismisses and drops the reference; a null dialogtemp makes the catch run
                // ocultaelsdialegs.
                dialogtemp.dismiss();
                dialogtemp = null;
            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };
    Handler HandlerShowDialogDeleting = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.esborrant) + "...", true, false);
                dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
                dialogtemp.show();
            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };
    Handler HandlerHideDialogDeleting = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Cancels but keeps the reference, so dialogtemp points at the closed dialog until
                // the next show replaces it; ocultaelsdialegs then skips it because it is no
                // longer showing.
                dialogtemp.cancel();
            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };
    Handler HandlerShowDialogDestruint = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // filename is the full bin path of the file being erased, set by the secure-erase
                // loop just before it posts here.
                dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.esborrant) + " " + filename + "...", true, false);
                dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
                dialogtemp.show();
            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };
    Handler HandlerShowDialogBuidar = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.limpiarpapelera), true, false);
                dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
                dialogtemp.show();
            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };
    Handler HandlerHideDialogBuidar = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                dialogtemp.cancel();
                dialogtemp = null;
            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };
    Handler HandlerShowDialogChecking = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Checks the box at once; the refresh that follows the worker sets it again from
                // estantotsseleccionats.
                botoseleccionartotscero.setChecked(true);
                dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.checkingcheckboxes), true, false);
                dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
                dialogtemp.show();
            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };
    Handler HandlerHideDialogChecking = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                dialogtemp.dismiss();
                dialogtemp = null;
            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };
    Handler HandlerShowDialogUnChecking = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                botoseleccionartotscero.setChecked(false);
                dialogtemp = ProgressDialog.show(ctx, null, getString(R.string.uncheckingcheckboxes), true, false);
                dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
                dialogtemp.show();
            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };
    Handler HandlerHideDialogUnChecking = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Unlike the checking hide, this one leaves the dismissed dialog in dialogtemp.
                dialogtemp.dismiss();
            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };
    Handler HandlerHideDialogComprar = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // While dialogcomprar is null this check throws and the catch runs
                // ocultaelsdialegs.
                if (dialogcomprar.isShowing()) {
                    dialogcomprar.cancel();
                }

            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    };

    /**
     * ListFragment has no key callback of its own, so this runs only when something calls it
     * explicitly. It returns true for every key, marking
     * each one as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back has an effect: it closes dialogtemp and dialogscanning if they are showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ocultaelsdialegs();
        }
        return true;
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pestanyacero, container, false);
    }

    /**
     * Setup runs in a fixed order: context, receivers, header views, paths from preferences, the
     * data source, the first loads, then one listener per button. An exception at any step jumps
     * to the catch, so every later step is left undone for this start.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            // ctx must be set before anything else, since the receivers, handlers and static
            // helpers all go through it.
            ctx=getActivity();
            System.out.println("MOSTRADO PESTANYACERO");
            // The host must be a Llistat; any other activity throws ClassCastException here and
            // setup stops at the catch.
            llistat = (Llistat) getActivity();
            // Eleven receivers, each filtering on an action with its own name and each matched by
            // an unregisterReceiver in onStop, so they fire only while the fragment is started.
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
            quantitatelementsapestanyacero = (TextView) getView().findViewById(R.id.quantitatelementsapestanyacero);
            pestanyaceroruta = (TextView) getView().findViewById(R.id.pestanyaceroruta);
            tipusorden = (ImageView) getView().findViewById(R.id.tipusorden);
            nomorden = (ImageView) getView().findViewById(R.id.nomorden);
            tamanyorden = (ImageView) getView().findViewById(R.id.tamanyorden);
            // The device path comes from the preference keyed by numpestanya, default /sdcard;
            // Numdispositius is stored as a string, and a non-number there throws
            // NumberFormatException into the catch.
            settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            // getExternalFilesDir returns null when shared storage is unavailable; getAbsolutePath
            // then throws and setup stops at the catch.
            filerutapublica = ctx.getExternalFilesDir(null);
            rutapublica = filerutapublica.getAbsolutePath();
            if (settings != null) {
                rutadispositiu = settings.getString(String.valueOf(numpestanya), "/sdcard");
                // The bin folder sits under the app's external files folder, not under the device
                // path held in rutadispositiu.
                rutapapelera = rutapublica + "/.frb/";
                numdispositius = Integer.valueOf(settings.getString("Numdispositius", String.valueOf(0)));
            }
            // Built before the next line sets wheresourcemounteddevices, so it reflects the
            // previous device clause; SelectDataTask rebuilds wherecompost from the new clause
            // before each query.
            if (where != null)
                wherecompost = wheresourcemounteddevices + where;
            else
                wherecompost = wheresourcemounteddevices;
            // Device clause: with rutadispositiu /sdcard it reads " rutadeldispositiu =
            // '/sdcard'", the path quoted into it as it stands.
            wheresourcemounteddevices = " rutadeldispositiu = '" + rutadispositiu + "'";
            // The data source is made once and kept across restarts; a source that already exists
            // is not reopened here.
            if (datasources == null) {
                datasources = new arxiusesborratsdatasource(ctx, numpestanya, rutapapelera, getClass().getSimpleName());
                // A new source is opened unless its database is already open.
                if (datasources.database != null) {
                    if (datasources.database.isOpen()) {
                    } else {
                        datasources.open();
                    }
                } else {
                    datasources.open();
                }
            }
            // Clears every selection on a worker thread, which posts its own refresh; the refresh
            // on the next line runs at once, so the list can load before the clear finishes and is
            // loaded again when the worker posts.
            deseleccionartots();
            refrescallistat();
            // The adapter receives the bin folder and the list of its plain files' paths built
            // just below.
            carpetaamboriginals = rutapapelera;
            arxiusalapapeleracero = new ArrayList<String>();
            File papelera = new File(rutapapelera);
            // listFiles returns null if the bin folder does not exist; the loop then throws and
            // setup stops at the catch before any button is wired.
            File[] list = papelera.listFiles();
            // Only plain files enter arxiusalapapeleracero; folders are left out of the list but
            // not of the count below.
            for (int j = 0; j < list.length; j++) {
                if (list[j].isFile()) {
                    arxiusalapapeleracero.add(list[j].getAbsolutePath());
                }
            }
            // Counts every entry, files and folders both, minus two: a folder holding 7 entries
            // gives 5.
            arxiusapestanyacero = list.length - 2;
            pestanyaceroruta.setText(rutadispositiu);
            listView = getListView();
            // A long press on a row now calls onCreateContextMenu, which opens the details dialog.
            registerForContextMenu(listView);
            botorestaura = (Button) getView().findViewById(R.id.BotoRestauracero);
            // Each button runs its action and refreshes at once; the actions that confirm first
            // and work on a thread refresh again when their worker posts to mirefresco, so this
            // first refresh still shows the list before the change.
            botorestaura.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    copiaarxiusarutaoriginal();
                    refrescallistat();
                }
            });
            botoesborrar = (Button) getView().findViewById(R.id.BotoEsborrarcero);
            botoesborrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    esborrararxiusselccionats();
                    refrescallistat();
                }
            });
            botodestruir = (Button) getView().findViewById(R.id.Botodestruir);
            botodestruir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Secure erase runs only when the secureerasepurchase preference is true;
                    // otherwise the button leads to comprar.
                    if ((settings != null) && (settings.getBoolean("secureerasepurchase", false) == true)) {
                        try {
                            Borratsegur();
                        } catch (InterruptedException e) {
                            ocultaelsdialegs();
                            e.printStackTrace();
                        }
                        refrescallistat();
                    } else {
                        comprar();
                    }
                }
            });
            botoesbuidar = (Button) getView().findViewById(R.id.BotoBuidarcero);
            botoesbuidar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    buidar();
                    refrescallistat();
                }
            });
            botorecerca = (Button) getView().findViewById(R.id.BotoRecercacero);
            botorecerca.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    recerca();
                    refrescallistat();
                }
            });
            botoordenarpertipus = (Button) getView().findViewById(R.id.BotoTipuscero);
            botoordenarpertipus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ordenarpertipus();
                    refrescallistat();
                }
            });
            botoordenarpernom = (Button) getView().findViewById(R.id.BotoNomcero);
            botoordenarpernom.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ordenarpernom();
                    refrescallistat();
                }
            });
            botoordenarpertamany = (Button) getView().findViewById(R.id.BotoTamanycero);
            botoordenarpertamany.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ordenarpertamany();
                    refrescallistat();
                }
            });
            // The check-all box toggles every row through seleccionartots, which reads
            // estantotsseleccionats rather than the box's own checked state.
            botoseleccionartotscero = (CheckBox) getView().findViewById(R.id.checkallcero);
            botoseleccionartotscero.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    seleccionartots();
                    refrescallistat();
                }
            });
            refrescallistat();
        } catch (Exception e) {
            ocultaelsdialegs();
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes the eleven registrations of onStart in the same order; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, and the catch then skips the
     * rest.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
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
        } catch (Exception e) {
            ocultaelsdialegs();
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Explicit broadcast to WidgetProvider with its BASEDADES_CAMBIAT action, sent after each
     * change to the rows; static so refrescaquantitat and the worker threads can call it with any
     * context.
     */
    public static void sendupdateintent(Context context){
        try {
            Intent i=new Intent(context, WidgetProvider.class);
            i.setAction("com.obradex.androidrecyclebin.papeleraw.WidgetProvider.BASEDADES_CAMBIAT");
            context.sendBroadcast(i);
        }catch(Exception e){
            ocultaelsdialegs();
            e.printStackTrace();
        }
    }
    /**
     * Walks the running services and returns true on the first whose class name equals this
     * package plus .papelera.Servici1, ignoring case; false after checking them all.
     */
    private boolean estaservici1enmarxa(){
        ActivityManager manager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            String rutadelservici = ctx.getPackageName()+".papelera.Servici1";
            if (rutadelservici.equalsIgnoreCase(service.service.getClassName()))
                return true;
        }
        return false;
    }
    /**
     * Looping animation view for the raw resource loading51: each draw picks the frame from
     * elapsed time, paints it on white and asks for the next draw.
     */
    private class MYGIFView extends View {
        InputStream is = null;
        InputStream is1 = null;
        Movie movie;
        Movie movie1;
        long moviestart;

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
            // moviestart is 0 only before the first draw, and that draw becomes time zero.
            if (moviestart == 0) {
                moviestart = now;
            }
            // Elapsed time wraps at the movie length: with a 1000 ms movie, 2500 ms after the
            // first draw gives frame time 500. A duration of 0 makes the modulo throw
            // ArithmeticException.
            int relTime = (int) ((now - moviestart) % movie.duration());
            movie.setTime(relTime);
            // The frame's top-left corner is placed 20 px left of and 40 px above the view's
            // centre.
            movie.draw(canvas,  getWidth()/2 - 20, getHeight()/2 - 40);
            // Invalidating from onDraw schedules another draw, so the animation keeps running
            // while the view is shown.
            this.invalidate();
        }
    }
    /**
     * commit writes synchronously and returns only once the value is stored, so the flag is saved
     * before the caller goes on.
     */
    private void SavePreferencesBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    /**
     * Secure erase of the selected rows for this device. It asks for confirmation first. Then, on
     * a worker thread, it runs the .service program under the app files directory on each bin file
     * and, when the program exits 0, deletes that file's row. With nothing selected it only shows a
     * message.
     */
    public void Borratsegur() throws InterruptedException {
        try {
            // Selected rows of this device only: the device clause followed by " AND selected =
            // 1".
            String esborrarwhere = " AND selected = 1";
            String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
            List<arxiuesborrat> arxiusaesborrar = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost, ordenarper);
            // An empty selection shows the selecciona_element message instead of a confirmation,
            // and nothing is erased.
            if (arxiusaesborrar.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(R.string.confirmacioesborrarsegur)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            // The esborratsegur flag is true for the whole run and
                                            // reset after the loop; an exception from the loop
                                            // skips the reset and leaves it true.
                                            SavePreferencesBoolean("esborratsegur", true);
                                            ArrayList<String> arrayemporal = new ArrayList<String>();
                                            String esborrarwhere = " AND selected = 1";
                                            String esborrarwherecompost = wheresourcemounteddevices
                                                    + esborrarwhere;
                                            // Queried again on the worker, so the list is the
                                            // selection at the moment of confirmation rather than
                                            // when the button was pressed.
                                            List<arxiuesborrat> arxiusseleccionatsperaseresborrats = datasources
                                                    .obtindretotselsarxiusesborrats(
                                                            esborrarwherecompost, ordenarper);
                                            for (int i = 0; i < arxiusseleccionatsperaseresborrats.size(); i++) {
                                                // A row whose bin file no longer exists is skipped
                                                // and keeps its row.
                                                File f = new File(rutapapelera + PATROFRB + "-"
                                                        + arxiusseleccionatsperaseresborrats.get(i).getNom());
                                                // Set before the show message is posted, so the
                                                // dialog names this file.
                                                filename = f.getAbsolutePath();
                                                if (DocumentFile.fromFile(f).exists()) {
                                                    HandlerShowDialogDestruint
                                                            .sendMessage(HandlerShowDialogDestruint
                                                                    .obtainMessage());
                                                    // Two half-second pauses per existing file, one here
                                                    // and one after the hide: ten files take at least
                                                    // ten seconds plus the program's own time.
                                                    Thread.sleep(500);
                                                    // Arguments passed separately so paths with spaces stay one argument
                                                    String[] command = {ctx.getFilesDir() + "/app_/.service", "-z", "-f", "-u", "--iterations=16", f.getAbsolutePath()};
                                                    // Stays -1 when exec or waitFor throws, so a run
                                                    // that never started keeps its row.
                                                    int sortida = -1;
                                                    try {
                                                        // waitFor blocks this worker thread until the
                                                        // program ends and returns its exit code; the main
                                                        // thread is not held.
                                                        sortida = Runtime.getRuntime().exec(command).waitFor();
                                                    } catch (Exception e) {
                                                        ocultaelsdialegs();
                                                        e.printStackTrace();
                                                    }
                                                    // The row goes only when the program ran and exited 0.
                                                    if (sortida == 0) datasources
                                                            .deletearxiuesborrat(arxiusseleccionatsperaseresborrats
                                                                    .get(i));
                                                    HandlerHideDialogDeleting
                                                            .sendMessage(HandlerHideDialogDeleting
                                                                    .obtainMessage());
                                                    Thread.sleep(500);
                                                    if (DocumentFile.fromFile(f).exists()) {
                                                    }
                                                } else {
                                                }
                                            }
                                            // After the loop: the check-all flag is cleared, the
                                            // list reloads, the widget is told and one action is
                                            // counted for CreateInters.
                                            estantotsseleccionats = false;
                                            mirefresco
                                                    .sendMessage(mirefresco
                                                            .obtainMessage());
                                            arxiusseleccionatsperaseresborrats.clear();
                                            sendupdateintent(ctx);
                                            CreateInters();
                                            SavePreferencesBoolean("esborratsegur", false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ocultaelsdialegs();
                                        }
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                CreateInters();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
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
            // Clears the local list queried before the dialog; the worker queries its own list, so
            // this does not affect the erase.
            arxiusaesborrar.clear();
        } catch (Exception e) {
            ocultaelsdialegs();
            e.printStackTrace();
        }
    }
    /**
     * Closes dialogtemp and dialogscanning when they are showing and leaves both references in
     * place; progressdialog, dialogcomprar and the details dialog are not touched. Static so the
     * static paths and every catch can call it.
     */
    public static void ocultaelsdialegs() {
        if ((dialogtemp != null) && (dialogtemp.isShowing())) {
            dialogtemp.dismiss();
        }
        if ((dialogscanning != null) && (dialogscanning.isShowing())) {
            dialogscanning.dismiss();
        }
    }
    /**
     * Returns false instead of throwing when no activity can handle the intent.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
    /**
     * Restores the selected rows of this device: on confirmation a worker copies each bin file
     * back to its recorded folder, and only a destination that exists after the copy removes the
     * row and the bin file.
     */
    public void copiaarxiusarutaoriginal() {
        String copiarwhere = " AND selected = 1";
        String copiarwherecompost = wheresourcemounteddevices + copiarwhere;
        List<arxiuesborrat> arxiusseleccionatsperacopiar = datasources.obtindretotselsarxiusesborrats(copiarwherecompost, ordenarper);
        // With nothing selected only the selecciona_element message is shown and no worker starts.
        if (arxiusseleccionatsperacopiar.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(getString(R.string.confirmaciorestaurar))
                    .setCancelable(false)
                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new Thread(new Runnable() {
                                public void run() {
                                    /*
                                     * Lista de variables para copiar un archivo
                                     */
                                    String nom = null;
                                    String rutadelarxiualapapelera = null;
                                    String rutadedestidelarxiu = null;
                                    try {
                                        // The restoring dialog is shown before any copy; its hide
                                        // is posted once after the loop.
                                        HandlerShowDialogRestoring.sendMessage(HandlerShowDialogRestoring.obtainMessage());
                                        ArrayList<String> arrayemporal = new ArrayList<String>();
                                        String copiarwhere = " AND selected = 1";
                                        String copiarwherecompost = wheresourcemounteddevices + copiarwhere;
                                        // The selection is read again on the worker, at the moment
                                        // of confirmation.
                                        List<arxiuesborrat> arxiusseleccionatsperacopiar = datasources.obtindretotselsarxiusesborrats(copiarwherecompost, ordenarper);
                                        for (int i = 0; i < arxiusseleccionatsperacopiar.size(); i++) {
                                            nom = arxiusseleccionatsperacopiar.get(i).getNom();
                                            // Bin copy path: folder /x/.frb/ and name a.jpg give
                                            // /x/.frb/frb-a.jpg.
                                            rutadelarxiualapapelera = rutapapelera + PATROFRB + "-" + nom;
                                            rutadedestidelarxiu = arxiusseleccionatsperacopiar.get(i).getRutaoriginal();
                                            File tmpfile = new File(rutadedestidelarxiu);
                                            tmpfile.setReadable(true, false);
                                            tmpfile.setWritable(true, false);
                                            tmpfile.setExecutable(true, false);
                                            // The recorded folder is recreated, with any missing
                                            // parents, when it no longer exists.
                                            if (!tmpfile.exists()) {
                                                tmpfile.mkdirs();
                                            } else {
                                            }
                                            // The name is appended with no separator, so the
                                            // stored folder must end in one: /sdcard/DCIM/ plus
                                            // a.jpg gives /sdcard/DCIM/a.jpg.
                                            rutadedestidelarxiu += nom;
                                            File tmpfile1 = new File(rutadedestidelarxiu);
                                            tmpfile1.setReadable(true, false);
                                            tmpfile1.setWritable(true, false);
                                            tmpfile1.setExecutable(true, false);
                                            // filename holds the destination while this file is
                                            // being restored.
                                            filename = rutadedestidelarxiu;
                                            InputStream in = null;
                                            FileOutputStream to = null;
                                            try {
                                                in = new FileInputStream(rutadelarxiualapapelera);
                                                File outFile = new File(rutadedestidelarxiu);
                                                // FileOutputStream creates the destination, or
                                                // truncates an existing file of the same name.
                                                to = new FileOutputStream(rutadedestidelarxiu);
                                                // Copies in 4 KB blocks until read returns -1 at end
                                                // of file.
                                                byte[] buffer = new byte[4096];
                                                int bytes_read;
                                                while ((bytes_read = in.read(buffer)) != -1) {
                                                    to.write(buffer, 0, bytes_read);
                                                }
                                            } catch (IOException e) {
                                                ocultaelsdialegs();
                                                System.err.println("Error");
                                                // A copy that failed partway is no restore: its
                                                // partial destination goes, so the check below
                                                // keeps the row and the bin copy.
                                                if (to != null) new File(rutadedestidelarxiu).delete();
                                            } finally {
                                                if (in != null) {
                                                    try {
                                                        in.close();
                                                    } catch (IOException ignored) {
                                                    }
                                                }
                                                if (to != null) {
                                                    try {
                                                        to.close();
                                                    } catch (IOException ignored) {
                                                    }
                                                }
                                            }
                                            // The destination's existence decides success: only
                                            // then do the row, the bin file and the list entry go;
                                            // otherwise all three stay and an error line is
                                            // printed.
                                            tempfile = new File(rutadedestidelarxiu);
                                            if (DocumentFile.fromFile(tempfile).exists()) {
                                                datasources.deletearxiuesborrat(arxiusseleccionatsperacopiar.get(i));
                                                File f = new File(rutadelarxiualapapelera);
                                                if (DocumentFile.fromFile(f).exists()) {
                                                    DocumentFile.fromFile(f).delete();
                                                }
                                                // Keeps the list handed to the adapter in step with
                                                // the bin folder.
                                                arxiusalapapeleracero.remove(rutadelarxiualapapelera);
                                                try {
                                                    File fdavant = new File(rutadedestidelarxiu);
                                                    // Every occurrence of the text ffrrbb is removed
                                                    // from the path, so /sdcard/affrrbb.txt becomes
                                                    // /sdcard/a.txt, and the result is passed to
                                                    // DocumentFile.renameTo when the file is present.
                                                    String ruta2 = rutadedestidelarxiu.replaceAll("ffrrbb", "");
                                                    if (fdavant.exists()) {
                                                        DocumentFile.fromFile(fdavant).renameTo(ruta2);
                                                    }
                                                } catch (Exception ex) {
                                                    ocultaelsdialegs();
                                                }
                                            } else {
                                                System.err.println("Error");
                                            }
                                            tempfile = null;
                                            // The media scanner is asked to scan the destination
                                            // path as it was before the ffrrbb removal; the
                                            // request is sent for every row, including one whose
                                            // copy failed.
                                            Uri data = Uri.parse("file://" + rutadedestidelarxiu);
                                            ctx.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data));
                                        }
                                        // After the loop: the dialog is hidden, the check-all flag
                                        // cleared, the list reloaded, the widget told and one
                                        // action counted.
                                        HandlerHideDialogRestoring.sendMessage(HandlerHideDialogRestoring.obtainMessage());
                                        estantotsseleccionats = false;
                                        mirefresco.sendMessage(mirefresco.obtainMessage());
                                        arrayemporal.clear();
                                        arxiusseleccionatsperacopiar.clear();
                                        sendupdateintent(ctx);
                                        CreateInters();
                                    } catch (Exception e) {
                                        ocultaelsdialegs();
                                        e.printStackTrace();
                                        e.getCause();
                                    }
                                }
                            }).start();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            CreateInters();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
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
     * Deletes the selected rows of this device and their bin files after confirmation; the work
     * runs on a worker thread between a show and a hide of the deleting dialog.
     */
    public void esborrararxiusselccionats() {
        try {
            String esborrarwhere = " AND selected = 1";
            String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
            List<arxiuesborrat> arxiusaesborrar = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost, ordenarper);
            if (arxiusaesborrar.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(R.string.confirmacioesborrar)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            HandlerShowDialogDeleting.sendMessage(HandlerShowDialogDeleting.obtainMessage());
                                            ArrayList<String> arrayemporal = new ArrayList<String>();
                                            String esborrarwhere = " AND selected = 1";
                                            String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
                                            List<arxiuesborrat> arxiusseleccionatsperaseresborrats = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost, ordenarper);
                                            for (int i = 0; i < arxiusseleccionatsperaseresborrats.size(); i++) {
                                                // The row goes before the file, so a bin file that
                                                // cannot be removed stays in the folder with no row.
                                                datasources.deletearxiuesborrat(arxiusseleccionatsperaseresborrats.get(i));
                                                File f = new File(rutapapelera + PATROFRB + "-" + arxiusseleccionatsperaseresborrats.get(i).getNom());
                                                filename = f.getAbsolutePath();
                                                if (DocumentFile.fromFile(f).exists()) {
                                                    DocumentFile.fromFile(f).delete();
                                                } else {
                                                }
                                            }
                                            HandlerHideDialogDeleting.sendMessage(HandlerHideDialogDeleting.obtainMessage());
                                            estantotsseleccionats = false;
                                            mirefresco.sendMessage(mirefresco.obtainMessage());
                                            arrayemporal.clear();
                                            arxiusseleccionatsperaseresborrats.clear();
                                            sendupdateintent(ctx);
                                            CreateInters();
                                        } catch (Exception e) {
                                            // A failure here only closes the dialogs; nothing is
                                            // printed.
                                            ocultaelsdialegs();
                                        }
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                CreateInters();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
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
        } catch (Exception e) {
            ocultaelsdialegs();
            e.printStackTrace();
        }
    }

    /**
     * Restores the single row with the given id from the details dialog; the row is read before
     * the confirmation and held in arxiux, so the worker needs no list.
     */
    public void copiaarxiusarutaoriginaldesdedetalls(final long id) {
        try {
            arxiusacopiar = new ArrayList<arxiuesborrat>();
            // id is a long, so the clause needs no quoting: id 42 gives " AND _id = 42".
            String copiarwhere = " AND _id = " + id;
            String copiarwherecompost = wheresourcemounteddevices + copiarwhere;
            arxiusacopiar = datasources.obtindretotselsarxiusesborrats(copiarwherecompost, ordenarper);
            if (arxiusacopiar.size() > 0) {
                final arxiuesborrat arxiux = arxiusacopiar.get(0);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(R.string.confirmaciorestaurardetalls)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        /*
                                         * Lista de variables para copiar un archivo
                                         */
                                        String nom = null;
                                        String rutadelarxiualapapelera = null;
                                        String rutadedestidelarxiu = null;
                                        try {
                                            nom = arxiux.getNom();
                                            rutadelarxiualapapelera = rutapapelera + PATROFRB + "-" + nom;
                                            rutadedestidelarxiu = arxiux.getRutaoriginal();
                                            final File tmpfile = new File(rutadedestidelarxiu);
                                            // The recorded folder is recreated with its parents
                                            // when it does not exist.
                                            if (!DocumentFile.fromFile(tmpfile).exists()) {
                                                tmpfile.mkdirs();
                                            }
                                            rutadedestidelarxiu += nom;
                                            File tmpfile1 = new File(rutadedestidelarxiu);
                                            // The destination is created through DocumentFile when
                                            // it does not exist yet; the copy below writes to that
                                            // path either way.
                                            if (!DocumentFile.fromFile(tmpfile1).exists()) {
                                                DocumentFile.fromFile(tmpfile1).createFile(null, tmpfile1.getAbsolutePath());
                                            }
                                            filename = rutadedestidelarxiu;
                                            FileInputStream in = null;
                                            FileOutputStream to = null;
                                            try {
                                                File inFile = new File(rutadelarxiualapapelera);
                                                File outFile = new File(rutadedestidelarxiu);
                                                in = new FileInputStream(inFile);
                                                to = new FileOutputStream(rutadedestidelarxiu);
                                                byte[] buffer = new byte[4096];
                                                int bytes_read;
                                                while ((bytes_read = in.read(buffer)) != -1) {
                                                    to.write(buffer, 0, bytes_read);
                                                }
                                            } catch (Exception e) {
                                                // Partial output is removed only when the output
                                                // stream was opened; a failure before that has
                                                // written nothing.
                                                if (to != null) new File(rutadedestidelarxiu).delete();
                                            } finally {
                                                // The nested finally runs the existence check and
                                                // the cleanup even if closing a stream throws
                                                // something other than IOException. A copy that
                                                // fails removes its partial destination above, so
                                                // the check below keeps the row and bin file.
                                                try {
                                                    if (in != null) {
                                                        try {
                                                            in.close();
                                                        } catch (IOException ignored) {
                                                        }
                                                    }
                                                    if (to != null) {
                                                        try {
                                                            to.close();
                                                        } catch (IOException ignored) {
                                                        }
                                                    }
                                                } finally {
                                                    // As in the bulk restore, the destination's
                                                    // existence decides whether the row and the bin file
                                                    // are removed.
                                                    tempfile = new File(rutadedestidelarxiu);
                                                    if (DocumentFile.fromFile(tempfile).exists()) {
                                                        datasources.deletearxiuesborrat(arxiux);
                                                        File f = new File(rutadelarxiualapapelera);
                                                        if (DocumentFile.fromFile(f).exists()) {
                                                            DocumentFile.fromFile(f).delete();
                                                        }
                                                        arxiusalapapeleracero.remove(rutadelarxiualapapelera);
                                                        try {
                                                            File fdavant = new File(rutadedestidelarxiu);
                                                            String ruta2 = rutadedestidelarxiu.replaceAll("ffrrbb", "");
                                                            if (fdavant.exists()) {
                                                                // Here the rename target is a File built from the
                                                                // whole new path.
                                                                fdavant.renameTo(new File(ruta2));
                                                            }
                                                        } catch (Exception ex) {
                                                            ocultaelsdialegs();
                                                        }
                                                    } else {
                                                        System.err.println("Error");
                                                    }
                                                    tempfile = null;
                                                }
                                            }
                                            // The scan request, the reload and the widget update
                                            // are sent whether or not the copy worked.
                                            Uri data = Uri.parse("file://" + rutadedestidelarxiu);
                                            ctx.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data));
                                            mirefresco.sendMessage(mirefresco.obtainMessage());
                                            sendupdateintent(ctx);
                                            CreateInters();
                                        } catch (Exception e) {
                                            ocultaelsdialegs();
                                        }
                                    }
                                }).start();
                                // Posted right after the worker starts, not when it ends, so the
                                // dialog moves to the previous item while the copy may still be
                                // running.
                                actualitzadetalls.sendMessage(actualitzadetalls.obtainMessage());
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                CreateInters();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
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
            // The list is dropped as soon as the dialog is shown; the worker uses only arxiux,
            // captured earlier.
            arxiusacopiar.clear();
            arxiusacopiar = null;
        } catch (Exception e) {
            ocultaelsdialegs();
            e.printStackTrace();
		}
	}

    /**
     * Deletes the single row with the given id from the details dialog: the worker removes the row
     * and the bin file while the main thread steps the dialog back at once.
     */
    public void esborrararxiusselccionatsdesdetalls(final long id) {
        try {
            arxiusaesborrar = new ArrayList<arxiuesborrat>();
            String esborrarwhere = " AND _id = " + id;
            String esborrarwherecompost = wheresourcemounteddevices + esborrarwhere;
            arxiusaesborrar = datasources.obtindretotselsarxiusesborrats(esborrarwherecompost, ordenarper);
            if (arxiusaesborrar.size() > 0) {
                final arxiuesborrat arxiux = arxiusaesborrar.get(0);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(R.string.confirmacioesborrardetalls)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        // Row first, then the bin file if it exists, then a reload
                                        // and a widget update.
                                        datasources.deletearxiuesborrat(arxiux);
                                        String namefile = arxiux.getNom();
                                        File f = new File(rutapapelera + PATROFRB + "-" + namefile);
                                        if (DocumentFile.fromFile(f).exists()) {
                                            DocumentFile.fromFile(f).delete();
                                        } else {
                                        }
                                        mirefresco.sendMessage(mirefresco.obtainMessage());
                                        sendupdateintent(ctx);
                                    }
                                }).start();
                                if (!botorecercaselect)
                                    where = null;
                                // Same step back as actualitzadetalls, but with the position text
                                // in fixed English: with pos 3 and a count of 5, pos becomes 2,
                                // the count 4, and the dialog shows Item num. 3 of 4.
                                if (pos > 0) {
                                    pos--;
                                    int poselement = pos + 1;
                                    refrescaquantitat(quantitatacero - 1);
                                    posicioitotaladetalls.setText("Item num. " + poselement + " of " + quantitatacero);
                                    nomaldialog.setText(adapter.getItem(pos).getNom());
                                    rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());
                                    double sizeinbytes = adapter.getItem(pos).getTamany();
                                    if ((sizeinbytes) >= 1024 * 1024) {
                                        tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024 / 1024) + " MB");
                                    } else {
                                        if ((sizeinbytes >= 1024) && (sizeinbytes < 1024 * 1024)) {
                                            tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");
                                        } else {
                                            tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");
                                        }
                                    }
                                    dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat().replaceAll("\"", ""));
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 2;
                                    options.inJustDecodeBounds = false;
                                    String tipus = adapter.getItem(pos).getTipus();
                                    imatge = BitmapFactory.decodeFile(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), options);
                                    if (imatge != null) {
                                        previewaldialog.setImageBitmap(imatge);
                                    } else {
                                        asignaiconosinpreview(tipus);
									}
                                } else {
                                    // At the first item the header count is set to 0 and the
                                    // details dialog closes.
                                    refrescaquantitat(0);
                                    // The parameter dialog is the confirmation: the details
                                    // dialog is the static field of the same name.
                                    Pestanyacero.dialog.cancel();
                                }
                                // Refreshes at once; the worker posts its own refresh once the row
                                // is gone, which loads the list again.
                                refrescallistat();
                                CreateInters();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                CreateInters();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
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
        } catch (Exception e) {
            ocultaelsdialegs();
            e.printStackTrace();
        }
    }

    /**
     * Empties the whole bin after confirmation: a worker recreates both tables of every device's
     * data source and deletes each plain file in the bin folder.
     */
    public void buidar() {
        try {
            // The estembuidantlapapelerasansera flag is set before anything is shown and reset
            // only at the end of a completed run.
            SavePreferencesBoolean("estembuidantlapapelerasansera", true);
            // Repeats the same folder scan numdispositius times; with 0 devices the scan never
            // runs and nhihanelements keeps its earlier value, false unless an earlier run set it
            // and did not finish.
            for (int i = 0; i < numdispositius; i++) {
                File papelera = new File(rutapapelera);
                File[] list = papelera.listFiles();
                // listFiles returns null for a missing folder; the loop then throws and the catch
                // shows no dialog at all.
                for (int j = 0; j < list.length; j++) {
                    if (list[j].isFile()) {
                        nhihanelements = true;
                        break;
                    }
                }
            }
            // Any plain file in the folder leads to the confirmation; a folder holding only
            // subfolders, or nothing, gets the nohihares message.
            if (nhihanelements) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(R.string.segurbuidar)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        // Locked on the activity, so two empty-bin runs started
                                        // from it go one after the other.
                                        synchronized (ctx) {
                                            HandlerShowDialogBuidar.sendMessage(HandlerShowDialogBuidar.obtainMessage());
                                            try {
                                                // Servici1 is started when it is not running, and
                                                // the worker waits five seconds before touching its
                                                // data sources.
                                                if (!estaservici1enmarxa()) {
                                                    Intent service1 = new Intent(ctx, Servici1.class);
                                                    ctx.startService(service1);
                                                    Thread.sleep(5000);
                                                }
                                                for (int i = 0; i < numdispositius; i++) {
                                                    // Without Servici1's list, the list is made on the first
                                                    // pass and each pass adds its own device's data source.
                                                    // Index i is also the device number given to it.
                                                    if (Servici1.datasources == null || Servici1.datasources.size() <= i) {
                                                        tempfile = new File(rutapublica);
                                                        if (Servici1.datasources == null) Servici1.datasources = new ArrayList<arxiusesborratsdatasource>();
                                                        // add(i, ...) needs the list to hold exactly i
                                                        // sources at this point; with fewer it throws
                                                        // IndexOutOfBoundsException.
                                                        Servici1.datasources.add(i,
                                                                new arxiusesborratsdatasource(ctx, i, tempfile.getAbsolutePath() + "/.frb/", getClass().getSimpleName()));
                                                        if (Servici1.datasources.get(i).database != null) {
                                                            if (Servici1.datasources.get(i).database.isOpen()) {
                                                            } else {
                                                                Servici1.datasources.get(i).open();
                                                            }
                                                        } else {
                                                            Servici1.datasources.get(i).open();
                                                        }
                                                    } else {
                                                        // A source that already exists is opened again on
                                                        // each pass.
                                                        Servici1.datasources.get(i).open();
                                                    }
                                                    // Dropping and recreating both tables removes every
                                                    // row of that device's source in one step, using the
                                                    // create statements held by its helper.
                                                    Servici1.datasources.get(i).database.execSQL("DROP TABLE IF EXISTS " + SqlHelper.TABLE_ESBORRATS);
                                                    Servici1.datasources.get(i).database.execSQL("DROP TABLE IF EXISTS " + SqlHelper.TABLE_ESCANEJATS);
                                                    Servici1.datasources.get(i).database.execSQL(Servici1.datasources.get(i).dbHelper.DATABASE_CREATE_TABLE_ESBORRATS);
                                                    Servici1.datasources.get(i).database.execSQL(Servici1.datasources.get(i).dbHelper.DATABASE_CREATE_TABLE_ESCANEJATS);
                                                    Thread.sleep(1000);
                                                    // After a one-second pause, the refresca broadcast
                                                    // reloads this list while its receiver is
                                                    // registered.
                                                    ctx.sendBroadcast(new Intent("refresca"));
                                                    try {
                                                        // Deletes only plain files and keeps folders; the
                                                        // folder is the same for every device, so later
                                                        // passes find it already empty.
                                                        File[] arxiuenesim = new File(rutapapelera).listFiles();
                                                        for (int h = 0; h < arxiuenesim.length; h++) {
                                                            if (arxiuenesim[h].exists())
                                                                if (arxiuenesim[h].isFile()) {
                                                                    arxiuenesim[h].delete();
                                                                }
                                                        }
                                                    } catch (Exception e) {
                                                        ocultaelsdialegs();
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // After all devices: dialog hidden, flags cleared,
                                                // list reloaded, widget told, the emptying flag
                                                // reset and one action counted.
                                                HandlerHideDialogBuidar.sendMessage(HandlerHideDialogBuidar.obtainMessage());
                                                estantotsseleccionats = false;
                                                mirefresco
                                                        .sendMessage(mirefresco.obtainMessage());
                                                nhihanelements = false;
                                                sendupdateintent(ctx);
                                                SavePreferencesBoolean("estembuidantlapapelerasansera", false);
                                                CreateInters();
                                            } catch (Exception e) {
                                                ocultaelsdialegs();
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                CreateInters();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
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
        } catch (Exception e) {
            ocultaelsdialegs();
            e.printStackTrace();
		}
	}

    /**
     * Toggles the search filter: when off it marks the search as active and opens the types dialog
     * for the text; when on it removes the filter.
     */
    public void recerca() {
        try {
            if (!botorecercaselect) {
                // Row count before filtering, compared with the filtered count when the filter is
                // removed.
                numerototalarxiusllista = listView.getCount();
                botorecercaselect = true;
                botorecerca.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recercaselect, 0, 0);
                final Dialog dialog = new Dialog(ctx, R.style.temadialogpersonlalitzat);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.types);
                dialog.setCancelable(false);
                // OK in the dialog: non-empty text sets the filter, while empty text turns the
                // search off again as if it had never been started.
                Button botookrecerca = (Button) dialog.findViewById(R.id.BotoFiltrarARecerca);
                botookrecerca.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        EditText caixetadefiltrat = (EditText) dialog.findViewById(R.id.caixetadefiltrat);
                        String textefiltrador = caixetadefiltrat.getText().toString();
                        // Text is matched anywhere in the name, the original path or the deletion
                        // date: photo gives " AND ( nom LIKE '%photo%' OR rutaoriginal LIKE
                        // '%photo%' OR dataesborrat LIKE '%photo%' )". Only quotes are doubled, so
                        // % and _ typed by the user still act as LIKE wildcards.
                        if (textefiltrador.length() != 0) {
                            // Quotes doubled so the text stays inside the SQL literal
                            String textefiltrat = textefiltrador.replace("'", "''");
                            where = " AND ( nom LIKE '%" + textefiltrat + "%' OR rutaoriginal LIKE '%" + textefiltrat + "%' OR dataesborrat LIKE '%" + textefiltrat + "%' )";
                            // The filtered count comes from a direct query with the new clause,
                            // taken before the list reloads.
                            wherecompost = wheresourcemounteddevices + where;
                            List<arxiuesborrat> arxiusfiltrats = datasources.obtindretotselsarxiusesborrats(wherecompost, ordenarper);
                            numeroarxiusfiltrats = arxiusfiltrats.size();
                            if (botoseleccionartotscero != null)
                                botoseleccionartotscero.setChecked(false);
                            // Any filter change resets the selection state, so the check-all box
                            // starts unchecked.
                            estantotsseleccionats = false;
                            refrescallistat();
                            dialog.cancel();
                        } else {
                            dialog.cancel();
                            botorecercaselect = false;
                            botorecerca.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recerca_selector, 0, 0);
                            where = null;
                            if (botoseleccionartotscero != null)
                                botoseleccionartotscero.setChecked(false);
                            estantotsseleccionats = false;
                            refrescallistat();
                        }
                        // Counted as one action for CreateInters whichever way the dialog ended.
                        CreateInters();
                    }
                });
                dialog.show();
            } else {
                botorecercaselect = false;
                botorecerca.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recerca_selector, 0, 0);
                // The check-all state is cleared only when the filter had hidden rows: 20 rows
                // before and 5 filtered unchecks the box, 20 and 20 leaves it as it was.
                if (numerototalarxiusllista > numeroarxiusfiltrats) {
                    estantotsseleccionats = false;
                    botoseleccionartotscero.setChecked(false);
                }
                where = null;
                Toast.makeText(ctx, getString(R.string.eliminatfiltre), Toast.LENGTH_LONG).show();
                refrescallistat();
                CreateInters();
            }
        } catch (Exception e) {
            ocultaelsdialegs();
            e.printStackTrace();
        }
    }

    /**
     * Sort by type: null gives tipus ASC, tipus ASC gives tipus DESC, and any other clause,
     * another column's included, gives tipus ASC. Only this column's arrow changes; the other
     * arrows keep their last image.
     */
    public void ordenarpertipus() {
        try {
            if (ordenarper == null) {
                ordenarper = ordenarpertipusasc;
                tipusorden.setImageResource(R.drawable.aumentant);
            } else if (ordenarper.equalsIgnoreCase(ordenarpertipusasc)) {
                ordenarper = ordenarpertipusdesc;
                tipusorden.setImageResource(R.drawable.disminuint);
            } else {
                ordenarper = ordenarpertipusasc;
                tipusorden.setImageResource(R.drawable.aumentant);
            }
            refrescallistat();
        } catch (Exception e) {
            ocultaelsdialegs();
            e.printStackTrace();
        }
    }

    /**
     * Same cycle as ordenarpertipus on the nom column, updating only the nomorden arrow.
     */
    public void ordenarpernom() {
        try {
            if (ordenarper == null) {
                ordenarper = ordenarpernomasc;
                nomorden.setImageResource(R.drawable.aumentant);
            } else if (ordenarper.equalsIgnoreCase(ordenarpernomasc)) {
                ordenarper = ordenarpernomdesc;
                nomorden.setImageResource(R.drawable.disminuint);
            } else {
                ordenarper = ordenarpernomasc;
                nomorden.setImageResource(R.drawable.aumentant);
            }
            refrescallistat();
        } catch (Exception e) {
            ocultaelsdialegs();
            e.printStackTrace();
        }
    }

    /**
     * Same cycle as ordenarpertipus on the tamany column, updating only the tamanyorden arrow.
     */
    public void ordenarpertamany() {
        try {
            if (ordenarper == null) {
                ordenarper = ordenarpertamanyasc;
                tamanyorden.setImageResource(R.drawable.aumentant);
            } else if (ordenarper.equalsIgnoreCase(ordenarpertamanyasc)) {
                ordenarper = ordenarpertamanydesc;
                tamanyorden.setImageResource(R.drawable.disminuint);
            } else {
                ordenarper = ordenarpertamanyasc;
                tamanyorden.setImageResource(R.drawable.aumentant);
            }
            refrescallistat();
        } catch (Exception e) {
            ocultaelsdialegs();
            e.printStackTrace();
        }
    }

    /**
     * Toggles every row on a worker thread: picks 0 or 1 from estantotsseleccionats, flips the
     * flag, shows a dialog for half a second, writes the mark through the data source, hides the
     * dialog and posts a reload.
     */
    public void seleccionartots() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    int actualitzarcaixetaamb = -1;
                    if (estantotsseleccionats) {
                        HandlerShowDialogUnChecking.sendMessage(HandlerShowDialogUnChecking.obtainMessage());
                        actualitzarcaixetaamb = 0;
                        estantotsseleccionats = false;
                        Thread.sleep(500);
                        datasources.marcartotselselementsa(actualitzarcaixetaamb);
                        HandlerHideDialogUnChecking.sendMessage(HandlerHideDialogUnChecking.obtainMessage());
                    } else {
                        HandlerShowDialogChecking.sendMessage(HandlerShowDialogChecking.obtainMessage());
                        actualitzarcaixetaamb = 1;
                        estantotsseleccionats = true;
                        Thread.sleep(500);
                        datasources.marcartotselselementsa(actualitzarcaixetaamb);
                        HandlerHideDialogChecking.sendMessage(HandlerHideDialogChecking.obtainMessage());
                    }
                    if (!botorecercaselect)
                        where = null;
                    mirefresco.sendMessage(mirefresco.obtainMessage());
                } catch (Exception e) {
                    ocultaelsdialegs();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Unchecks the box and marks every row 0 on a worker thread, then posts a reload; onStart
     * calls it so each start begins with nothing selected.
     */
    public void deseleccionartots() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    int actualitzarcaixetaamb = -1;
                    if (botoseleccionartotscero != null)
                        botoseleccionartotscero.setChecked(false);
                    actualitzarcaixetaamb = 0;
                    estantotsseleccionats = false;
                    datasources.marcartotselselementsa(actualitzarcaixetaamb);
                    if (!botorecercaselect)
                        where = null;
                    mirefresco.sendMessage(mirefresco.obtainMessage());
                } catch (Exception e) {
                    ocultaelsdialegs();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Copies arxiuoriginal to arxiudesti in 1 KB blocks, flushing after each; when the destination
     * then exists, the row arxiu and the source file are removed. An IOException prints an error
     * and leaves both in place.
     */
    public void FileCopy(String arxiuoriginal, String arxiudesti, arxiuesborrat arxiu) {
        String sourceFile = arxiuoriginal;
        String destinationFile = arxiudesti;
        try {
            arxiuesborrat arxiux = arxiu;
            File inFile = new File(sourceFile);
            File outFile = new File(destinationFile);
            FileInputStream in = new FileInputStream(inFile);
            FileOutputStream out = new FileOutputStream(outFile);
            int len = 0;
            byte[] buf = new byte[1024];
            // read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                out.flush();
            }
            out.flush();
            in.close();
            out.close();
            tempfile = new File(destinationFile);
            if (DocumentFile.fromFile(tempfile).exists()) {
                datasources.deletearxiuesborrat(arxiux);
                File f = new File(sourceFile);
                if (DocumentFile.fromFile(f).exists()) {
                    DocumentFile.fromFile(f).delete();
                } else {
                }
            } else {
                System.err.println("Error");
            }
        } catch (IOException e) {
            ocultaelsdialegs();
            System.err.println("Error");
        }
        tempfile = null;
    }

    /**
     * A long press builds and shows the details dialog for the pressed row instead of adding menu
     * items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            AdapterView.AdapterContextMenuInfo info;
            try {
                // Only adapter-view long presses carry AdapterContextMenuInfo; any other menu info
                // closes the progress dialogs and returns.
                info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            } catch (ClassCastException e) {
                ocultaelsdialegs();
                return;
            }
            // Paths and device count are read again, so the dialog uses current preferences.
            if (settings != null) {
                rutadispositiu = settings.getString(String.valueOf(numpestanya), "/sdcard");
                rutapapelera = rutapublica + "/.frb/";
                numdisp = settings.getString("Numdispositius", String.valueOf(0));
                numdispositius = Integer.valueOf(numdisp);
                numdisp = null;
            }
            // With no devices recorded, an Enllasalabasededades is built with ctx and the count is
            // read from preferences again.
            if (numdispositius <= 0) {
                new Enllasalabasededades(ctx);
                numdispositius = Integer.valueOf(settings.getString("Numdispositius", "0"));
            }
            // The details dialog goes into the static field dialog, which actualitzadetalls and
            // the delete-from-details path close when they reach the first item.
            dialog = new Dialog(ctx, R.style.temadialogpersonlalitzat);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.detalls);
            capalaesquerra = (Button) dialog.findViewById(R.id.iconcapalaesquerra);
            capaladreta = (Button) dialog.findViewById(R.id.iconcapaladreta);
            previewaldialog = (ImageView) dialog.findViewById(R.id.previewaldialog);
            posicioitotaladetalls = (TextView) dialog.findViewById(R.id.posicioitotaladetalls);
            // pos starts at the pressed row; the display number is one-based, so row 0 shows as
            // item 1.
            pos = info.position;
            int poselement = pos + 1;
            posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " "+ getString(R.string.de) + " " + quantitatacero);
            Button botorestauradesdedetalls = (Button) dialog.findViewById(R.id.BotoRestaurardetalls);
            botorestauradesdedetalls.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // pos is read at click time, so after stepping with the arrows the item
                    // restored is the one on screen.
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
            // Same unit rule as the other size texts: 1500000 bytes gives 1.43 MB.
            double sizeinbytes = adapter.getItem(info.position).getTamany();
            if ((sizeinbytes) >= 1024 * 1024) {
                tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024 / 1024) + " MB");
            } else {
                if ((sizeinbytes >= 1024) && (sizeinbytes < 1024 * 1024)) {
                    tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");
                } else {
                    tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");
                }
            }
            dataesborrataldialog = (TextView) dialog.findViewById(R.id.dataesborrataldialog);
            // The date is shown as stored here, while the step-back paths strip its double quotes.
            dataesborrataldialog.setText(adapter.getItem(info.position).getDataesborrat());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Quarter width and height here, one sixteenth of the pixels, against half in the
            // step-back paths.
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;
            String tipus = adapter.getItem(pos).getTipus();
            imatge = null;
            // Image types are decoded from the bin copy, video types get a MINI_KIND thumbnail,
            // and any other type or a failed decode falls back to asignaiconosinpreview; a null
            // type throws and the outer catch leaves the dialog unshown.
            if (
                            (tipus.equalsIgnoreCase("jpg")) ||
                            (tipus.equalsIgnoreCase("jpeg")) ||
                            (tipus.equalsIgnoreCase("png")) ||
                            (tipus.equalsIgnoreCase("bmp")) ||
                            (tipus.equalsIgnoreCase("psd")) ||
                            (tipus.equalsIgnoreCase("psd")) ||
                            (tipus.equalsIgnoreCase("xcf")) ||
                            (tipus.equalsIgnoreCase("wmf")) ||
                            (tipus.equalsIgnoreCase("jng")) ||
                            (tipus.equalsIgnoreCase("tif")) ||
                            (tipus.equalsIgnoreCase("x3f")) ||
                            (tipus.equalsIgnoreCase("gif")) ||
                            (tipus.equalsIgnoreCase("tiff"))
                            ) {
                imatge = BitmapFactory.decodeFile(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), options);
            } else {
                if (
                                (tipus.equalsIgnoreCase("3gp")) ||
                                (tipus.equalsIgnoreCase("3g2")) ||
                                (tipus.equalsIgnoreCase("avi")) ||
                                (tipus.equalsIgnoreCase("mp4")) ||
                                (tipus.equalsIgnoreCase("flv")) ||
                                (tipus.equalsIgnoreCase("mkv")) ||
                                (tipus.equalsIgnoreCase("mov")) ||
                                (tipus.equalsIgnoreCase("mpg")) ||
                                (tipus.equalsIgnoreCase("wmv")) ||
                                (tipus.equalsIgnoreCase("asf")) ||
                                (tipus.equalsIgnoreCase("riff"))
                                ) {
                    imatge = ThumbnailUtils.createVideoThumbnail(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), MediaStore.Video.Thumbnails.MINI_KIND);
                }
            }
            if (imatge != null) {
                previewaldialog.setImageBitmap(imatge);
            } else {
                asignaiconosinpreview(tipus);
            }
            // Left arrow: shows the right arrow, then steps back one item, or hides itself when
            // already at the first.
            capalaesquerra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        capaladreta.setVisibility(View.VISIBLE);
                        if (pos > 0) {
                            capalaesquerra.setVisibility(View.VISIBLE);
                            pos--;
                            int poselement = pos + 1;
                            posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " " + getString(R.string.de) + " " + quantitatacero);
                            nomaldialog.setText(adapter.getItem(pos).getNom());
                            rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());
                            double sizeinbytes = adapter.getItem(pos).getTamany();
                            if ((sizeinbytes) >= 1024 * 1024) {
                                tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024 / 1024) + " MB");
                            } else {
                                if ((sizeinbytes >= 1024) && (sizeinbytes < 1024 * 1024)) {
                                    tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");
                                } else {
                                    tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");
                                }
                            }
                            dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat());
                            String tipus = adapter.getItem(pos).getTipus();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 4;
                            options.inJustDecodeBounds = false;
                            imatge = null;
                            if (
                                            (tipus.equalsIgnoreCase("jpg")) ||
                                            (tipus.equalsIgnoreCase("jpeg")) ||
                                            (tipus.equalsIgnoreCase("png")) ||
                                            (tipus.equalsIgnoreCase("bmp")) ||
                                            (tipus.equalsIgnoreCase("psd")) ||
                                            (tipus.equalsIgnoreCase("psd")) ||
                                            (tipus.equalsIgnoreCase("xcf")) ||
                                            (tipus.equalsIgnoreCase("wmf")) ||
                                            (tipus.equalsIgnoreCase("jng")) ||
                                            (tipus.equalsIgnoreCase("tif")) ||
                                            (tipus.equalsIgnoreCase("x3f")) ||
                                            (tipus.equalsIgnoreCase("gif")) ||
                                            (tipus.equalsIgnoreCase("tiff"))
                                            ) {
                                imatge = BitmapFactory.decodeFile(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), options);
                            } else {
                                if (
                                                (tipus.equalsIgnoreCase("3gp")) ||
                                                (tipus.equalsIgnoreCase("3g2")) ||
                                                (tipus.equalsIgnoreCase("avi")) ||
                                                (tipus.equalsIgnoreCase("mp4")) ||
                                                (tipus.equalsIgnoreCase("flv")) ||
                                                (tipus.equalsIgnoreCase("mkv")) ||
                                                (tipus.equalsIgnoreCase("mov")) ||
                                                (tipus.equalsIgnoreCase("mpg")) ||
                                                (tipus.equalsIgnoreCase("wmv")) ||
                                                (tipus.equalsIgnoreCase("asf")) ||
                                                (tipus.equalsIgnoreCase("riff"))
                                                ) {
                                    imatge = ThumbnailUtils.createVideoThumbnail(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), MediaStore.Video.Thumbnails.MINI_KIND);
								}
							}
                            if (imatge != null) {
                                previewaldialog.setImageBitmap(imatge);
                            } else {
                                asignaiconosinpreview(tipus);
                            }
                        } else {
                            capalaesquerra.setVisibility(View.INVISIBLE);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // Only index errors reach this catch; it closes the progress dialogs.
                        ocultaelsdialegs();
                    }
                }
            });
            // Right arrow: steps forward while pos is at most the row count minus 2; with 5 rows,
            // pos 3 moves to 4, and a click at 4 hides the arrow.
            capaladreta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        capalaesquerra.setVisibility(View.VISIBLE);
                        if (pos <= (listView.getCount()) - 2) {
                            capaladreta.setVisibility(View.VISIBLE);
                            pos++;
                            int poselement = pos + 1;
                            posicioitotaladetalls.setText(getString(R.string.elementnum) + " " + poselement + " " + getString(R.string.de) + " " + quantitatacero);
                            nomaldialog.setText(adapter.getItem(pos).getNom());
                            rutaoriginalaldialog.setText(adapter.getItem(pos).getRutaoriginal());
                            double sizeinbytes = adapter.getItem(pos).getTamany();
                            if ((sizeinbytes) >= 1024 * 1024) {
                                tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024 / 1024) + " MB");
                            } else {
                                if ((sizeinbytes >= 1024) && (sizeinbytes < 1024 * 1024)) {
                                    tamanyaldialog.setText(twoDForm.format(sizeinbytes / 1024) + " KB");
                                } else {
                                    tamanyaldialog.setText(twoDForm.format(sizeinbytes) + " bytes");
                                }
                            }
                            dataesborrataldialog.setText(adapter.getItem(pos).getDataesborrat());
                            String tipus = adapter.getItem(pos).getTipus();
                            imatge = null;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 4;
                            options.inJustDecodeBounds = false;
                            if (
                                            (tipus.equalsIgnoreCase("jpg")) ||
                                            (tipus.equalsIgnoreCase("jpeg")) ||
                                            (tipus.equalsIgnoreCase("png")) ||
                                            (tipus.equalsIgnoreCase("bmp")) ||
                                            (tipus.equalsIgnoreCase("psd")) ||
                                            (tipus.equalsIgnoreCase("psd")) ||
                                            (tipus.equalsIgnoreCase("xcf")) ||
                                            (tipus.equalsIgnoreCase("wmf")) ||
                                            (tipus.equalsIgnoreCase("jng")) ||
                                            (tipus.equalsIgnoreCase("tif")) ||
                                            (tipus.equalsIgnoreCase("x3f")) ||
                                            (tipus.equalsIgnoreCase("gif")) ||
                                            (tipus.equalsIgnoreCase("tiff"))
                                            ) {
                                imatge = BitmapFactory.decodeFile(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), options);
                            } else {
                                if (
                                                (tipus.equalsIgnoreCase("3gp")) ||
                                                (tipus.equalsIgnoreCase("3g2")) ||
                                                (tipus.equalsIgnoreCase("avi")) ||
                                                (tipus.equalsIgnoreCase("mp4")) ||
                                                (tipus.equalsIgnoreCase("flv")) ||
                                                (tipus.equalsIgnoreCase("mkv")) ||
                                                (tipus.equalsIgnoreCase("mov")) ||
                                                (tipus.equalsIgnoreCase("mpg")) ||
                                                (tipus.equalsIgnoreCase("wmv")) ||
                                                (tipus.equalsIgnoreCase("asf")) ||
                                                (tipus.equalsIgnoreCase("riff"))
                                                ) {
                                    imatge = ThumbnailUtils.createVideoThumbnail(rutapapelera + PATROFRB + "-" + adapter.getItem(pos).getNom(), MediaStore.Video.Thumbnails.MINI_KIND);
								}
							}
                            if (imatge != null) {
                                previewaldialog.setImageBitmap(imatge);
                            } else {
                                asignaiconosinpreview(tipus);
                            }
                        } else {
                            capaladreta.setVisibility(View.INVISIBLE);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        ocultaelsdialegs();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            ocultaelsdialegs();
            e.printStackTrace();
        }
    }

    /**
     * Sets a large type drawable on the details preview when no bitmap was made. Branches run top
     * to bottom and the first match wins, so a type listed in two groups, such as psd, gets the
     * earlier group's drawable; tipus must not be null.
     */
    public static void asignaiconosinpreview(String tipus) {
        if (tipus.equalsIgnoreCase("jpg")) {
            // jpg keeps the current preview
        } else if (tipus.equalsIgnoreCase("ai") || tipus.equalsIgnoreCase("indd") || tipus.equalsIgnoreCase("psd")) {
            previewaldialog.setImageResource(R.drawable.tipusadobeimage512);
        } else if (tipus.equalsIgnoreCase("apk")) {
            previewaldialog.setImageResource(R.drawable.tipusapk512);
        } else if (tipus.equalsIgnoreCase("zip") || tipus.equalsIgnoreCase("rar") || tipus.equalsIgnoreCase("gz") || tipus.equalsIgnoreCase("tar")) {
            previewaldialog.setImageResource(R.drawable.tipuscomprimit512);
        } else if (tipus.equalsIgnoreCase("mp3")) {
            previewaldialog.setImageResource(R.drawable.tipusescoltamp3512);
        } else if (tipus.equalsIgnoreCase("ogg")) {
            previewaldialog.setImageResource(R.drawable.tipusescoltaogg512);
        } else if (tipus.equalsIgnoreCase("ogg")) {
            previewaldialog.setImageResource(R.drawable.tipusescoltaogg512);
        } else if (tipus.equalsIgnoreCase("wav")) {
            previewaldialog.setImageResource(R.drawable.tipusescoltawav512);
        } else if (tipus.equalsIgnoreCase("eps")) {
            previewaldialog.setImageResource(R.drawable.tipusimageeps512);
        } else if (
                        (tipus.equalsIgnoreCase("gif")) ||
                        (tipus.equalsIgnoreCase("jng")) ||
                        (tipus.equalsIgnoreCase("mng")) ||
                        (tipus.equalsIgnoreCase("pcx")) ||
                        (tipus.equalsIgnoreCase("tif")) ||
                        (tipus.equalsIgnoreCase("xcf")) ||
                        (tipus.equalsIgnoreCase("wmf")) ||
                        (tipus.equalsIgnoreCase("xcf")) ||
                        (tipus.equalsIgnoreCase("cr2")) ||
                        (tipus.equalsIgnoreCase("crv")) ||
                        (tipus.equalsIgnoreCase("bmp")) ||
                        (tipus.equalsIgnoreCase("psd")) ||
                        (tipus.equalsIgnoreCase("arw")) ||
                        (tipus.equalsIgnoreCase("dcr")) ||
                        (tipus.equalsIgnoreCase("sr2")) ||
                        (tipus.equalsIgnoreCase("xcf")) ||
                        (tipus.equalsIgnoreCase("wmf"))
                        ) {
            previewaldialog.setImageResource(R.drawable.tipusimagegeneric512);
        } else if (
                        (tipus.equalsIgnoreCase("cdr")) ||
                        (tipus.equalsIgnoreCase("dwg")) ||
                        (tipus.equalsIgnoreCase("wmf")) ||
                        (tipus.equalsIgnoreCase("dxf"))
                        ) {
            previewaldialog.setImageResource(R.drawable.tipusimagevector512);
        } else if (tipus.equalsIgnoreCase("png")) {
            previewaldialog.setImageResource(R.drawable.tipusimagepng512);
        } else if (tipus.equalsIgnoreCase("cdr")) {
            previewaldialog.setImageResource(R.drawable.tipusimagevector512);
        } else if (tipus.contains("jpg")) {
            // Reached for types that contain jpg without equalling it, matched case-sensitively:
            // jpg2 lands here, JPG2 does not.
            previewaldialog.setImageResource(R.drawable.tipusjpg512);
        } else if (
                        (tipus.equalsIgnoreCase("doc")) ||
                        (tipus.equalsIgnoreCase("docx")) ||
                        (tipus.equalsIgnoreCase("xls")) ||
                        (tipus.equalsIgnoreCase("xlsx")) ||
                        (tipus.equalsIgnoreCase("ppt")) ||
                        (tipus.equalsIgnoreCase("pptx")) ||
                        (tipus.equalsIgnoreCase("mpp"))
                        ) {
            previewaldialog.setImageResource(R.drawable.tipusoffice512);
        } else if (
                        (tipus.equalsIgnoreCase("odt")) ||
                        (tipus.equalsIgnoreCase("ott")) ||
                        (tipus.equalsIgnoreCase("sxw")) ||
                        (tipus.equalsIgnoreCase("stw"))
                        ) {
            previewaldialog.setImageResource(R.drawable.tipusopenoffice512);
        } else if (tipus.equalsIgnoreCase("pdf")) {
            previewaldialog.setImageResource(R.drawable.tipuspdf512);
        } else if (tipus.equalsIgnoreCase("txt")) {
            previewaldialog.setImageResource(R.drawable.tipustxt512);
        } else if (tipus.equalsIgnoreCase("3gp")) {
            previewaldialog.setImageResource(R.drawable.tipusvideo3gp512);
        } else if (tipus.equalsIgnoreCase("mov")) {
            previewaldialog.setImageResource(R.drawable.tipusvideomov512);
        } else if (tipus.equalsIgnoreCase("mp4")) {
            previewaldialog.setImageResource(R.drawable.tipusvideomp4512);
        } else if (
                        (tipus.equalsIgnoreCase("avi")) ||
                        (tipus.equalsIgnoreCase("3g2")) ||
                        (tipus.equalsIgnoreCase("asf")) ||
                        (tipus.equalsIgnoreCase("dv")) ||
                        (tipus.equalsIgnoreCase("flv")) ||
                        (tipus.equalsIgnoreCase("mkv")) ||
                        (tipus.equalsIgnoreCase("mpg")) ||
                        (tipus.equalsIgnoreCase("rm")) ||
                        (tipus.equalsIgnoreCase("wmv")) ||
                        (tipus.equalsIgnoreCase("riff"))) {
            previewaldialog.setImageResource(R.drawable.tipusopenoffice512);
        } else {
            // Any type not listed above gets tipusnpi.
            previewaldialog.setImageResource(R.drawable.tipusnpi);
        }
    }

    /**
     * Same branch order as asignaiconosinpreview, with the small drawables set on iconaldialog;
     * here an exact jpg does set tipusjpg.
     */
    public void asignaicono(String tipus) {
        if (tipus.equalsIgnoreCase("jpg")) {
            iconaldialog.setImageResource(R.drawable.tipusjpg);
        } else if (tipus.equalsIgnoreCase("ai") || tipus.equalsIgnoreCase("indd") || tipus.equalsIgnoreCase("psd")) {
            iconaldialog.setImageResource(R.drawable.tipusadobeimage);
        } else if (tipus.equalsIgnoreCase("apk")) {
            iconaldialog.setImageResource(R.drawable.tipusapk);
        } else if (tipus.equalsIgnoreCase("zip") || tipus.equalsIgnoreCase("rar") || tipus.equalsIgnoreCase("gz") || tipus.equalsIgnoreCase("tar")) {
            iconaldialog.setImageResource(R.drawable.tipuscomprimit);
        } else if (tipus.equalsIgnoreCase("mp3")) {
            iconaldialog.setImageResource(R.drawable.tipusescoltamp3);
        } else if (tipus.equalsIgnoreCase("ogg")) {
            iconaldialog.setImageResource(R.drawable.tipusescoltaogg);
        } else if (tipus.equalsIgnoreCase("ogg")) {
            iconaldialog.setImageResource(R.drawable.tipusescoltaogg);
        } else if (tipus.equalsIgnoreCase("wav")) {
            iconaldialog.setImageResource(R.drawable.tipusescoltawav);
        } else if (tipus.equalsIgnoreCase("eps")) {
            iconaldialog.setImageResource(R.drawable.tipusimageeps);
        } else if (
                        (tipus.equalsIgnoreCase("gif")) ||
                        (tipus.equalsIgnoreCase("jng")) ||
                        (tipus.equalsIgnoreCase("mng")) ||
                        (tipus.equalsIgnoreCase("pcx")) ||
                        (tipus.equalsIgnoreCase("tif")) ||
                        (tipus.equalsIgnoreCase("xcf")) ||
                        (tipus.equalsIgnoreCase("wmf")) ||
                        (tipus.equalsIgnoreCase("xcf")) ||
                        (tipus.equalsIgnoreCase("cr2")) ||
                        (tipus.equalsIgnoreCase("crv")) ||
                        (tipus.equalsIgnoreCase("bmp")) ||
                        (tipus.equalsIgnoreCase("psd")) ||
                        (tipus.equalsIgnoreCase("arw")) ||
                        (tipus.equalsIgnoreCase("dcr")) ||
                        (tipus.equalsIgnoreCase("sr2")) ||
                        (tipus.equalsIgnoreCase("xcf")) ||
                        (tipus.equalsIgnoreCase("wmf"))
                        ) {
            iconaldialog.setImageResource(R.drawable.tipusimagegeneric);
        } else if (
                        (tipus.equalsIgnoreCase("cdr")) ||
                        (tipus.equalsIgnoreCase("dwg")) ||
                        (tipus.equalsIgnoreCase("wmf")) ||
                        (tipus.equalsIgnoreCase("dxf"))
                        ) {
            iconaldialog.setImageResource(R.drawable.tipusimagevector);
        } else if (tipus.equalsIgnoreCase("png")) {
            iconaldialog.setImageResource(R.drawable.tipusimagepng);
        } else if (tipus.equalsIgnoreCase("cdr")) {
            iconaldialog.setImageResource(R.drawable.tipusimagevector);
        } else if (tipus.contains("jpg")) {
            iconaldialog.setImageResource(R.drawable.tipusjpg);
        } else if (
                        (tipus.equalsIgnoreCase("doc")) ||
                        (tipus.equalsIgnoreCase("docx")) ||
                        (tipus.equalsIgnoreCase("xls")) ||
                        (tipus.equalsIgnoreCase("xlsx")) ||
                        (tipus.equalsIgnoreCase("ppt")) ||
                        (tipus.equalsIgnoreCase("pptx")) ||
                        (tipus.equalsIgnoreCase("mpp"))
                        ) {
            iconaldialog.setImageResource(R.drawable.tipusoffice);
        } else if (
                        (tipus.equalsIgnoreCase("odt")) ||
                        (tipus.equalsIgnoreCase("ott")) ||
                        (tipus.equalsIgnoreCase("sxw")) ||
                        (tipus.equalsIgnoreCase("stw"))
                        ) {
            iconaldialog.setImageResource(R.drawable.tipusopenoffice);
        } else if (tipus.equalsIgnoreCase("pdf")) {
            iconaldialog.setImageResource(R.drawable.tipuspdf);
        } else if (tipus.equalsIgnoreCase("txt")) {
            iconaldialog.setImageResource(R.drawable.tipustxt);
        } else if (tipus.equalsIgnoreCase("3gp")) {
            iconaldialog.setImageResource(R.drawable.tipusvideo3gp);
        } else if (tipus.equalsIgnoreCase("mov")) {
            iconaldialog.setImageResource(R.drawable.tipusvideomov);
        } else if (tipus.equalsIgnoreCase("mp4")) {
            iconaldialog.setImageResource(R.drawable.tipusvideomp4);
        } else if (
                        (tipus.equalsIgnoreCase("avi")) ||
                        (tipus.equalsIgnoreCase("3g2")) ||
                        (tipus.equalsIgnoreCase("asf")) ||
                        (tipus.equalsIgnoreCase("dv")) ||
                        (tipus.equalsIgnoreCase("flv")) ||
                        (tipus.equalsIgnoreCase("mkv")) ||
                        (tipus.equalsIgnoreCase("mpg")) ||
                        (tipus.equalsIgnoreCase("rm")) ||
                        (tipus.equalsIgnoreCase("wmv")) ||
                        (tipus.equalsIgnoreCase("riff"))) {
            iconaldialog.setImageResource(R.drawable.tipusopenoffice);
        } else {
            iconaldialog.setImageResource(R.drawable.tipusnpi);
        }
    }

    /**
     * Recounts the rows for the current clause and sets the check-all box and header count from
     * it; unlike the handler of the same name, it does not reload the list.
     */
    public static void mirefresco() {
        try {
            if (!botorecercaselect)
                where = null;
            if (botoseleccionartotscero != null) {
                if (estantotsseleccionats) {
                    botoseleccionartotscero.setChecked(true);
                } else {
                    botoseleccionartotscero.setChecked(false);
                }
            }
            if (where != null) {
                wherecompost = wheresourcemounteddevices + where;
            } else {
                wherecompost = wheresourcemounteddevices;
            }
            List<arxiuesborrat> values = datasources.obtindretotselsarxiusesborrats(wherecompost, ordenarper);
            quantitatelementsapestanyacero.setText(String.valueOf(values.size()));
            quantitatacero = values.size();
        } catch (Exception e) {
            ocultaelsdialegs();
            e.printStackTrace();
        }
    }

    /**
     * Sets the header count to the given value with no query, then tells the widget.
     */
    public static void refrescaquantitat(int quantitat) {
        try {
            quantitatelementsapestanyacero.setText(String.valueOf(quantitat));
            quantitatacero = quantitat;
            sendupdateintent(ctx);
        } catch (Exception e) {
            ocultaelsdialegs();
            e.printStackTrace();
		}
	}
	/**
	 * Main reload: refreshes the settings reference, starts SelectDataTask, then sets the
	 * check-all box and header count from the list the task has just loaded.
	 */
	public static void refrescallistat() {
		try {
            settings = PreferenceManager.getDefaultSharedPreferences(ctx);
			// execute calls onPreExecute on this thread before returning, so values holds the new
			// rows on the next lines; only the adapter swap waits for onPostExecute.
			new SelectDataTask().execute();
            if (!botorecercaselect)
                where = null;
			if (botoseleccionartotscero != null) {
				if (estantotsseleccionats) {
					botoseleccionartotscero.setChecked(true);
				} else {
					botoseleccionartotscero.setChecked(false);
				}
			}
			quantitatelementsapestanyacero.setText(String.valueOf(values.size()));
			quantitatacero = values.size();
		} catch (Exception e) {
			ocultaelsdialegs();
			e.printStackTrace();
		}
    }

    /**
     * Loads in three steps: onPreExecute builds the clause and runs both queries on the calling
     * thread, doInBackground does nothing, and onPostExecute installs a new adapter over that list
     * and cursor.
     */
    public static class SelectDataTask extends AsyncTask<String, Void, String> {
		@Override
        protected void onPreExecute() {
            try {
                if (where != null) {
                    wherecompost = wheresourcemounteddevices + where;
                } else {
                    wherecompost = wheresourcemounteddevices;
                }
                // The list and the cursor come from two separate queries with the same clause and
                // order.
                values = datasources.obtindretotselsarxiusesborrats(wherecompost, ordenarper);
                currentCursor = datasources.obtindrecursor(wherecompost, ordenarper);
            } catch (Exception e) {
                ocultaelsdialegs();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            return (null);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A new adapter every time rather than a notify on the old one, so the list shows
                // exactly the latest query's rows.
                adapter = new FoundAdaptercero(ctx, R.layout.filacero, values, currentCursor, numpestanya, arxiusalapapeleracero, carpetaamboriginals);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                ocultaelsdialegs();
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates to Llistat.comprarsecureerase; a failure is only printed.
     */
    public void comprar() {
        try {
            llistat.comprarsecureerase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Counts actions under the preference key "icontadorinter " with its trailing space, which
     * reading and writing share. The interstitial is considered when the stored count is a nonzero
     * multiple of 4 before the increment, so on the 5th, 9th and 13th calls, unless
     * removeAdsPurchse is true.
     */
    public void CreateInters() {
        icontadorinter = settings.getInt("icontadorinter ", icontadorinter);
        if (((icontadorinter % 4) == 0) && (icontadorinter != 0)) {
            if(!settings.getBoolean("removeAdsPurchse", false))
                displayInterstitial();
        }
        icontadorinter++;
        SavePreferencesInt("icontadorinter ", icontadorinter);
    }
    /**
     * Shows Llistat.interstitial only when it reports loaded; otherwise nothing is shown and the
     * count has still advanced.
     */
    public void displayInterstitial() {
        if (Llistat.interstitial.isLoaded()) {
            Llistat.interstitial.show();
        }
    }
    /**
     * Same synchronous commit as SavePreferencesBoolean, for an int value.
     */
    private void SavePreferencesInt(String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Each of the four tasks only posts to its handler from doInBackground, so the dialog work
     * happens on that handler's thread and not on the pool thread.
     */
    public class mostradialegtask extends AsyncTask<Void, Void, String> {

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
    }

    public class ocultadialegtask extends AsyncTask<Void, Void, String> {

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
    }

    /**
     * Started from a fresh thread by its receiver; the post still lands on the handler's thread.
     */
    public class mostradialegescanejanttask extends AsyncTask<Void, Void, String> {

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

    public class ocultadialegescanejanttask extends AsyncTask<Void, Void, String> {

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
    }

}
