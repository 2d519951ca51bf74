/*
 * Shows deleted-file records as checkable rows with name, size, original path, deletion date and
 * an icon or thumbnail. The constructor reads the tab's paths from preferences, creates a shared
 * ThumbnailCreator and calls OmplirArrayData. OmplirArrayData renames numbered trash copies in the
 * .frb folder to a single frb- prefix, then copies each record into the static ArrayData list and,
 * in the same order, its name into elementsafrbdir. getView binds a row from those two lists by
 * position. A checkbox click writes the new state through Pestanyacero.datasources, queries the
 * records again and rebuilds both lists. Image and video rows ask the thumbnail thread for a
 * bitmap, and a Handler calls notifyDataSetChanged so rows are bound again.
 */
package com.obradex.androidrecyclebin.navarxius;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obradex.androidrecyclebin.R;
import com.obradex.androidrecyclebin.papelera.arxiuesborrat;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * getView reads rows from ArrayData and elementsafrbdir by position, not from the list passed to
 * super, so both lists must stay at least as long as that list or get throws
 * IndexOutOfBoundsException.
 */
public class FoundAdaptercero extends ArrayAdapter<arxiuesborrat> {
 
   Intent intent = null;
   File file = null;                           // Objete para arxius  
   String path = null;                        // ruta absoluta del arxiu
    String thumbnailspath = null;
    File filethumbnail = null;
   String name =  null;                   // Nom del arxiu
   String icontype = null;                      //TIPUS DE ICONO
   Bitmap imageoriginal = null;          //objete de tipus bitmap per a les imatges originals
   Bitmap thumbnail = null;          //objete de tipus bitmap
   Bitmap thumbTemp = null;          //objete de tipus bitmap
   /**
    * The pattern prints at most two decimals and drops trailing zeros, e.g. 1.5 stays "1.5", 2.0
    * prints "2" and 1.456 prints "1.46".
    */
   DecimalFormat twoDForm = new DecimalFormat("#.##");

   /**
    * Tab number taken from the constructor; its text form is the preferences key for the device
    * path.
    */
   int                                 numpestanya = -1;
   ArrayList<String>     arxiusalapapelera = null;
 
    /**
     * Prefix handed to createNewThumbnail together with the trash folder and the name list.
     */
    public static final String PATROFRB = "frb";
public static Object btnall = null;
/**
 * Static, so each new adapter replaces the creator shared with every other instance.
 */
public static ThumbnailCreator mThumbnail = null;
private static LayoutInflater inflater = null;
/**
 * Static row list replaced wholesale by each OmplirArrayData call, so every instance sees the most
 * recent one.
 */
public static ArrayList<Data> ArrayData = new ArrayList<Data>();

    /**
     * Row names in the same order as ArrayData; getView builds the trash path frb-<name> from the
     * entry at the row's position.
     */
    ArrayList<String> elementsafrbdir = null;
   
   static File filerutapublica ;
   
   // Rutes de emmagatzemament
   //**********************************************************************************************
   static String rutapublica = "/sdcard";
   
   String rutadispositiu=null;
   /**
    * Trash folder, set in the constructor. If it stays null, new File(rutapapelera) in
    * OmplirArrayData throws NullPointerException, which is swallowed and leaves both lists empty.
    */
   String rutapapelera=null;
   String carpetaamboriginals=null;

    private Context context;
   
   /**********************************************************************************************/
   /**   Class constructor method
   /**********************************************************************************************/ 
   public FoundAdaptercero(Context context, int resource, List<arxiuesborrat> mlistmut, Cursor mcursor, 
                                       int numpestanyaentrada, ArrayList<String> arxiusalapapelera2, String carpeta_amb_originals ) {
         // super receives mlistmut, so the adapter's item count follows that list while the rows
         // are drawn from ArrayData.
         super(context, resource, mlistmut);

         this.context = context;
         numpestanya = numpestanyaentrada;
         arxiusalapapelera = arxiusalapapelera2;
         this.carpetaamboriginals = carpeta_amb_originals;
    
        // Obte el directori extern de l'app
        filerutapublica = context.getExternalFilesDir( null );
         // getExternalFilesDir can return null when shared storage is unavailable, and then this
         // call throws before any list is filled.
         rutapublica = filerutapublica.getAbsolutePath();

        // Prepara les preferencies
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings != null) {
         // Obte la ruta del dispositiu per la pestanya, per defecte /sdcard
         rutadispositiu = settings.getString( String.valueOf(numpestanya), "/sdcard" );
         // Ends in a slash, so getView and OmplirArrayData append file names directly: directory D
         // gives D/.frb/ and the trash copy of a.jpg is D/.frb/frb-a.jpg.
         rutapapelera = rutapublica + "/.frb/";
         
         // Built with arguments 48 and 48. Its thread is started lazily from getView, the first
         // time a thumbnail is missing.
         mThumbnail = new ThumbnailCreator(48,48);
        }
         
         // Omple el array amb les dades recuperades en la query
         OmplirArrayData( mlistmut );
   }

   /**********************************************************************************************/
   /**   Retrieve the view that displays the data at the specified position in the data set.
   /**********************************************************************************************/    
   public View getView(final int position, View convertView, ViewGroup parent) {
      View v = convertView;
      ViewHolder holder;
 
      // A null convertView means there is no row to recycle: inflate filacero, look up its child
      // views once and keep them in a ViewHolder stored as the row's tag. Otherwise the holder is
      // read back from the tag.
      if(convertView==null){
         inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         v = inflater.inflate(R.layout.filacero, parent, false);
      
         holder = new ViewHolder();
            holder.rutaoriginal = (TextView) v.findViewById(R.id.rutaoriginalcero);
         holder.nom = (TextView) v.findViewById(R.id.nomcero);
         holder.dataesborrat = (TextView) v.findViewById(R.id.dataesborratcero);
         holder.tamany = (TextView) v.findViewById(R.id.tamanycero);
         holder.i = (ImageView) v.findViewById(R.id.iconlistcero);
         holder.cBox = (CheckBox) v.findViewById(R.id.bcheckcero);
         // Attached once per inflated row and kept across recycling, so it reads the row id from
         // the checkbox tag, which is reset on every bind, instead of capturing position.
         holder.cBox.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
               CheckBox cb = (CheckBox) v ;
               // The tag is the boxed RowId that getView sets on every bind. Unboxing throws if
               // the tag was never set.
               long idrow = (Long) cb.getTag();
               if(cb.isChecked()) {
                  // Actualitza la base de dades amb l'estat del checkbox ficat a 1
                  Pestanyacero.datasources.recarregararxiuesborratcaixeta( idrow, 1 );
                  v.setSelected(true);
               }else{
                  Pestanyacero.datasources.recarregararxiuesborratcaixeta( idrow, 0 );
                  v.setSelected(false);
               }  
  
               // Reuses Pestanyacero's current sort order and filter so the reloaded list matches
               // the one on screen.
               String ordenarper = Pestanyacero.ordenarper;
               String where = Pestanyacero.wherecompost;
               //Refresca les dades
               List<arxiuesborrat> llistatarxius = Pestanyacero.datasources.obtindretotselsarxiusesborrats(where, ordenarper);
               // Rebuilds ArrayData and elementsafrbdir, including the rename pass over the trash
               // folder. No change notification is sent here, so other rows show the new data when
               // they are next bound.
               FoundAdaptercero.this.OmplirArrayData( llistatarxius );
            }
         });
         v.setTag(holder);
      } 
      else {
         holder = (ViewHolder) v.getTag();
      }
      
      // Kept for the checkbox tag, so a click updates the record of the row now shown in this
      // recycled view.
      long idregister = ArrayData.get(position).getRowId();

      holder.nom.setText(ArrayData.get(position).getNom());
      // The extension is the text after the last dot, e.g. photo.JPG gives JPG. For a name with no
      // dot lastIndexOf returns -1, so the whole name becomes the type.
      String nom = (String) holder.nom.getText();
      //obtiene el tipo de archivo
      String tipus = nom.substring(nom.lastIndexOf(".")+1, nom.length());

      // Depenent del tamany de l'arxiu el mostrem en bytes KB o MB
      double sizeinbytes = ArrayData.get(position).getTamany();
         // E.g. 1572864 bytes is at least 1048576 and shows "1.5 MB"; 2048 shows "2 KB"; 512 shows
         // "512 bytes".
         if(sizeinbytes >= (1024*1024)) holder.tamany.setText(twoDForm.format(sizeinbytes / (1024*1024)) + " MB");
         else if(sizeinbytes >= (1024) && sizeinbytes < (1024*1024)) holder.tamany.setText(twoDForm.format(sizeinbytes / (1024)) + " KB");
      else holder.tamany.setText(twoDForm.format((sizeinbytes)) + " bytes");
   
    holder.rutaoriginal.setText(ArrayData.get(position).getRutaoriginal());
    holder.dataesborrat.setText(ArrayData.get(position).getDataesborrat());
    
    // Set on every bind because views are recycled; the click listener depends on it being the
    // current row's id.
    holder.cBox.setTag(idregister);            
    // Si checkbox es off sense check, en cas contrari, esta marcat
    if(ArrayData.get(position).getSelected()!=0) holder.cBox.setChecked(true);
    else holder.cBox.setChecked(false);

    // Assigna el la imatge del icono a cada fila de la lista
    File f = new File(rutapapelera+"frb-"+elementsafrbdir.get(position));
   
      // The default icon is set first, so a recycled row never keeps another row's picture while
      // its own thumbnail is still being made. f is the trash copy named frb-<name>, as produced
      // by the rename in OmplirArrayData.
      holder.i.setImageResource( R.drawable.tipusnpi );
      // Case-insensitive match. Image and video types take this branch and show either a cached
      // thumbnail or the default icon.
      if( tipus.equalsIgnoreCase( "jpg" ) ||
                 tipus.equalsIgnoreCase( "jpeg" ) ||
         tipus.equalsIgnoreCase( "png" ) ||
                 tipus.equalsIgnoreCase( "bmp" ) ||
                 tipus.equalsIgnoreCase( "psd" ) ||
                 tipus.equalsIgnoreCase( "psd" ) ||
                 tipus.equalsIgnoreCase( "xcf" ) ||
                 tipus.equalsIgnoreCase( "wmf" ) ||
                 tipus.equalsIgnoreCase( "jng" ) ||              
                 tipus.equalsIgnoreCase( "tif" ) ||
                 tipus.equalsIgnoreCase( "x3f" ) ||
                 tipus.equalsIgnoreCase( "gif" ) ||
                 tipus.equalsIgnoreCase( "tiff" ) ||
                 tipus.equalsIgnoreCase( "3gp" ) ||
                 tipus.equalsIgnoreCase( "3g2" ) ||
                 tipus.equalsIgnoreCase( "avi" ) ||
                 tipus.equalsIgnoreCase( "mp4" ) ||
                 tipus.equalsIgnoreCase( "flv" ) ||
                 tipus.equalsIgnoreCase( "mkv" ) ||
                 tipus.equalsIgnoreCase( "mov" ) ||
                 tipus.equalsIgnoreCase( "mpg" ) ||
                 tipus.equalsIgnoreCase( "wmv" ) ||
                 tipus.equalsIgnoreCase( "asf" ) ||
                 tipus.equalsIgnoreCase( "riff" )
                ) {
         // Only a non-empty regular file is thumbnailed; a missing or empty trash copy keeps the
         // default icon.
         if (f != null && f.isFile() && f.length() != 0) {
            //Realitza la miniatura si encara no l'ha generada
            final Bitmap thumbnail = mThumbnail.isBitmapCached(f.getPath());
            if (thumbnail == null) {
                //Crea el handle per a reflescar el adapter
                Handler handle = new Handler(new Handler.Callback() {
                    public boolean handleMessage(Message arg0) {
                        notifyDataSetChanged();
                      return true;
                    }
                 });

                // Per crear un nou thumbnail
                mThumbnail.createNewThumbnail(PATROFRB, elementsafrbdir, rutapapelera, handle);
                 // A Thread can be started only once. isAlive is false both before start and after
                 // the thread ends, so starting a finished creator throws
                 // IllegalThreadStateException, which is ignored here.
                 try {
                   // Start lazy loader
                   if (!mThumbnail.isAlive()) mThumbnail.start();
                } catch (IllegalThreadStateException e) {
                }
            }
            //Imprimeix el thumbnail fet
            else {
               holder.i.setImageBitmap(thumbnail);
            }
         }
      } else if( tipus.equalsIgnoreCase( "ai" ) ||
                 tipus.equalsIgnoreCase( "indd" ) ||
                 tipus.equalsIgnoreCase( "psd" )
               ) {
         // Adobe formats not caught by the thumbnail branch get a fixed icon.
         holder.i.setImageResource( R.drawable.tipusadobeimage );
      } else if( tipus.equalsIgnoreCase( "apk" ) ) {
            holder.i.setImageResource( R.drawable.tipusapk );
         } else if( tipus.equalsIgnoreCase( "zip" ) ||
                tipus.equalsIgnoreCase( "rar" ) ||
                tipus.equalsIgnoreCase( "gz" ) ||
                tipus.equalsIgnoreCase( "tar" ) 
               ) {
            // Archives share one icon whatever the compression format.
            holder.i.setImageResource( R.drawable.tipuscomprimit );
         } else if( tipus.equalsIgnoreCase( "mp3" ) ) {
            holder.i.setImageResource( R.drawable.tipusescoltamp3 );
         } else if( tipus.equalsIgnoreCase( "ogg" ) ) {
            holder.i.setImageResource( R.drawable.tipusescoltaogg );
         } else if( tipus.equalsIgnoreCase( "ogg" ) ) {
            holder.i.setImageResource( R.drawable.tipusescoltaogg );
         } else if( tipus.equalsIgnoreCase( "wav" ) ) {
            holder.i.setImageResource( R.drawable.tipusescoltawav );
         } else if( tipus.equalsIgnoreCase( "eps" ) ) {
            holder.i.setImageResource( R.drawable.tipusimageeps );
         } else if( tipus.equalsIgnoreCase( "gif" ) ||
                tipus.equalsIgnoreCase( "jng" ) ||
                tipus.equalsIgnoreCase( "mng" ) ||
                tipus.equalsIgnoreCase( "pcx" ) ||
                tipus.equalsIgnoreCase( "tif" ) ||

                tipus.equalsIgnoreCase( "xcf" ) ||
                tipus.equalsIgnoreCase( "wmf" ) || tipus.equalsIgnoreCase( "xcf" ) ||
                tipus.equalsIgnoreCase( "cr2" ) ||
                tipus.equalsIgnoreCase( "crv" ) ||
                tipus.equalsIgnoreCase( "bmp" ) ||
                tipus.equalsIgnoreCase( "psd" ) ||
                tipus.equalsIgnoreCase( "arw" ) ||
                tipus.equalsIgnoreCase( "dcr" ) ||
                tipus.equalsIgnoreCase( "sr2" ) ||
                
                tipus.equalsIgnoreCase( "xcf" ) ||
                tipus.equalsIgnoreCase( "wmf" )
               ) {
            // Generic raster icon for types not caught by the thumbnail branch, e.g. mng, pcx or
            // camera raw files such as cr2 and arw.
            holder.i.setImageResource( R.drawable.tipusimagegeneric );
         } else if( tipus.equalsIgnoreCase( "cdr" ) ||
                tipus.equalsIgnoreCase( "dwg" ) ||
                tipus.equalsIgnoreCase( "wmf" ) ||
                tipus.equalsIgnoreCase( "dxf" 
               )
               ) {
            // Vector and CAD drawings such as dwg and dxf share one icon.
            holder.i.setImageResource( R.drawable.tipusimagevector );
         } else if( tipus.equalsIgnoreCase( "png" ) ) {
            holder.i.setImageResource( R.drawable.tipusimagepng );
         } else if( tipus.equalsIgnoreCase( "cdr" ) ) {
            holder.i.setImageResource( R.drawable.tipusimagevector );
         } else if( tipus.equalsIgnoreCase( "jpg" ) ) {
            holder.i.setImageResource( R.drawable.tipusjpg );
         } else if( tipus.equalsIgnoreCase( "jpg" ) ) {
            holder.i.setImageResource( R.drawable.tipusjpg );
         } else if( tipus.equalsIgnoreCase( "doc" ) ||
             tipus.equalsIgnoreCase( "docx" ) ||
             tipus.equalsIgnoreCase( "xls" ) ||
             tipus.equalsIgnoreCase( "xlsx" ) ||
             tipus.equalsIgnoreCase( "ppt" ) ||
             tipus.equalsIgnoreCase( "pptx" ) ||
             tipus.equalsIgnoreCase( "mpp" )
            ) {
         // Word-processor, spreadsheet and presentation files in this list all get the same office
         // icon.
         holder.i.setImageResource( R.drawable.tipusoffice );
      } else if( tipus.equalsIgnoreCase( "odt" ) ||
            tipus.equalsIgnoreCase( "ott" ) ||
            tipus.equalsIgnoreCase( "sxw" ) ||
            tipus.equalsIgnoreCase( "stw" )
         ) {
         holder.i.setImageResource( R.drawable.tipusopenoffice );
      } else if( tipus.equalsIgnoreCase( "pdf" ) ) {
         holder.i.setImageResource( R.drawable.tipuspdf );
      } else if( tipus.equalsIgnoreCase( "txt" ) ) {
         holder.i.setImageResource( R.drawable.tipustxt );
      } else if( tipus.equalsIgnoreCase( "3gp" ) ) {
         holder.i.setImageResource( R.drawable.tipusvideo3gp );
      } else if( tipus.equalsIgnoreCase( "mov" ) ) {
         holder.i.setImageResource( R.drawable.tipusvideomov );
      } else if( tipus.equalsIgnoreCase( "mp4" ) ) {
         holder.i.setImageResource( R.drawable.tipusvideomp4 );
      } else if( tipus.equalsIgnoreCase( "avi" ) ||
            tipus.equalsIgnoreCase( "3g2" ) ||
            tipus.equalsIgnoreCase( "asf" ) ||
            tipus.equalsIgnoreCase( "dv" ) ||
            tipus.equalsIgnoreCase( "flv" ) ||
            tipus.equalsIgnoreCase( "mkv" ) ||
            tipus.equalsIgnoreCase( "mpg" ) ||
            tipus.equalsIgnoreCase( "rm" ) ||
            tipus.equalsIgnoreCase( "wmv" ) ||
            tipus.equalsIgnoreCase( "riff" )
         ) {
         // The video types listed here are shown with the openoffice icon.
         holder.i.setImageResource( R.drawable.tipusopenoffice );
      } else {
         // Any other extension, including a name with no dot, shows the default icon.
         holder.i.setImageResource( R.drawable.tipusnpi );
      }
    
    return v;
   }
     
   /**********************************************************************************************/
   /**   Define a ViewHolder for hold a view in the list
   /**********************************************************************************************/     
   public class ViewHolder{
      /**
       * Child views of one filacero row, looked up once when the row is inflated so that binding a
       * recycled row skips findViewById.
       */
      CheckBox cBox = null;
      TextView rutaoriginal = null;
      TextView nom = null;
      TextView dataesborrat = null;
      TextView tamany = null;
      ImageView i = null;  
      LinearLayout l = null;
   }
   
   
   /**********************************************************************************************/
   /**   Define a Data for hold a string in the list
   /**********************************************************************************************/     
   public class Data{
      /**
       * Sent to the data source when the row's checkbox is toggled.
       */
      long       RowId = -1;              // Id del rgistre a esborrar
      String    nom = null;              // Nom del arxiu esborrat
      String    tipus = null;               // Tipus del arxiu esborrat
      String    dataesborrat = null;              // Data del esborrat
      String    rutaoriginal = null;
      /**
       * Size in bytes, shown by getView as bytes, KB or MB.
       */
      long       tamany;
      int          selected = 0;            // 0 desseleccionat - 1 seleccionat      
      
      public String getNom() {
         return nom;
      }
      public void setNom( String n ) {
         nom = n;
      }
      public String getTipus() {
         return tipus;
      }
      public void setTipus( String t ) {
         tipus = t;
      }
      public String getRutaoriginal() {
        return rutaoriginal;
      }
      public void setRutaoriginal( String ruta ) {
        rutaoriginal = ruta;
      }
      public String getDataesborrat() {
      return dataesborrat;
      }
      public void setDataesborrat( String data ) {
      dataesborrat = data;
      }
      public long getTamany() {
      return tamany;
      }
      public void setTamany( long t ) {
      tamany = t;
      }
      public long getRowId() {
         return RowId;
      }
      public void setRowId( long id ) {
         RowId = id;
      }
      /**
       * getView treats any non-zero value as checked; OmplirArrayData only ever stores 0 or 1.
       */
      public int getSelected() {
         return selected;
      }
      public void setSelected(int valor) {
         selected = valor;
      }
   }
   
   
   /**********************************************************************************************/
   /**   Fill the ArrayData with values
   /**********************************************************************************************/   
   public void OmplirArrayData( List<arxiuesborrat>l ){

   // Both lists are replaced before any other work. If a NullPointerException is then swallowed
   // they stay empty or partly filled, and getView can run past their end.
   try{
      ArrayData = new ArrayList<Data>();
    elementsafrbdir = new ArrayList<String>();

       //Obtinc la papelera d'aquesta carpeta
       File papelera = new File(rutapapelera);
       //Obtinc el llistat d'arxius
       File[] list = papelera.listFiles();
       
       // listFiles returns null when the folder is missing or cannot be listed; the null check
       // then skips the rename pass.
       for (int j = 0; list != null && j < list.length; j++) {
           String filename = list[j].getAbsolutePath();
           
           //Es verifica si l'arxiu és amb frb0-, frb1-, frb2- o frb3-
           if(filename.matches(".*frb0-.*") || filename.matches(".*frb1-.*") || filename.matches(".*frb2-.*") || filename.matches(".*frb3-.*")){
               //cambio el frb0, frb1, frb2 i frb3 per frb per a crear el thumbnail
               filename = filename.replaceAll("frb0", "frb").replaceAll("frb1", "frb").replaceAll("frb2", "frb").replaceAll("frb3", "frb");
               // E.g. D/.frb/frb2-a.jpg becomes D/.frb/frb-a.jpg. replaceAll works on the whole
               // absolute path, so any frb0 to frb3 text elsewhere in the path or name is also
               // turned into frb.
               File f = new File(list[j].getAbsolutePath());
               // renameTo runs only when the target name is free, so an existing frb- file is
               // never overwritten and the numbered copy stays as it is.
               File f2 = new File(filename);
               //canvio el nom d'aquest arxiu, sense trepitjar-ne un altre del mateix nom
               if (!f2.exists()) f.renameTo(f2);
               if(f2.exists()){
               }
           }
       }
       
   // Each record becomes one Data row, and any non-zero selected flag is stored as 1.
   for (int i = 0; i < l.size(); i++) {
          Data auxiliar = new Data();
                         
          auxiliar.setRowId( l.get(i).getId() );    
          auxiliar.setNom( l.get(i).getNom() );      
          auxiliar.setTamany( l.get(i).getTamany() );   
          auxiliar.setTipus( l.get(i).getTipus() );   
          auxiliar.setDataesborrat( l.get(i).getDataesborrat() );   
          auxiliar.setRutaoriginal( l.get(i).getRutaoriginal() );   
          
         if( l.get(i).getSelected()!=0 ) auxiliar.setSelected(1);
         else auxiliar.setSelected(0);  
         ArrayData.add(auxiliar);
   
         // Appended in the same loop as ArrayData so index i names the same record in both lists.
         elementsafrbdir.add(auxiliar.getNom());
      }
   }catch(NullPointerException e){

   }
   }
}
