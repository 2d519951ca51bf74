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
 * Adapter for the recycle-bin list. Each row comes from ArrayData, and the bin file for that row
 * is found through elementsafrbdir at the same position, so both lists must always be rebuilt
 * together by OmplirArrayData.
 */
public class FoundAdapterun extends ArrayAdapter<arxiuesborrat>
{
    private Context context;
    private static LayoutInflater inflater = null;
    //It hold label(path name)and check state
    public static ArrayList<Data> ArrayData = new ArrayList<Data>();
    static String rutapublica="/sdcard";//Inicialitzem la ruta pública
    /**
     * Static, so every adapter shares one creator; each constructor call replaces it with a new
     * 48x48 one.
     */
    public static ThumbnailCreator mThumbnail = null;//variable pel threat de creació de icones imatge
    static File filerutapublica = null;//carpeta de l'aplicacio dins el emmagatzematge extern
    String carpetaamboriginals = null;
    Intent intent = null;
    File file = null;//get the file
    String path = null;//Get the absoluth path of the file
    public static final String PATROFRB = "frb";//the prefix of the files in the recycle bin
    String thumbnailspath = null;
    File filethumbnail = null;
    String name = null;//var to store the name of file
    String icontype = null;//variable to register the type of original icon image
    Bitmap imageoriginal = null;//bitmap var to store a image icon type
    Bitmap thumbnail = null;
    Bitmap thumbTemp = null;
    /**
     * Prints at most two decimals and drops trailing zeros, e.g. 1.5 shows as "1.5" and 2.0 as
     * "2".
     */
    DecimalFormat twoDForm = new DecimalFormat("#.##");//variable pel format de veure un numero per pantalla amb 2 decimals
    int numpestanya = -1;
    ArrayList<String> elementsafrbdir = null;
    public static Object btnall;
    String rutadispositiu = null;//aqui carreguem la ruta del dispositiu guardada a les preferencies per aquesta pestanya
    String rutapapelera = null;//Cadena pre saber el path exacte pel trhread on estan els arxius recuperables
    ArrayList<String> arxiusalapapelera;
    
    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    public class ViewHolder
    {
        CheckBox cBox=null;
        TextView rutaoriginal=null;
        TextView nom=null;
        TextView dataesborrat=null;
        TextView tamany=null;
        ImageView i=null;
        LinearLayout l=null;
    }

    public class Data
    {   
    	
        long RowId=-1;
        long tamany;//Variable pel tamany de l arxiu
        String nom=null;//Variable pel nom del arxiu
        String tipus=null;//Variable pel tipus de l arxiu
        String dataesborrat = null;//Variable per la data del moment de borrar l arxiu
        String rutaoriginal = null; //Variable pel path o ruta original de l'arxiu
        
        /**
         * Nonzero means the checkbox is ticked; OmplirArrayData stores only 0 or 1.
         */
        int selected=0;
	public Data(){}
	
	public String getNom()
    {
        return nom;
    }
    public void setNom(String n)
    {
        nom = n;
    }
    
    public String getTipus()
    {
        return tipus;
    }
    
    public void setTipus(String t)
    {
        tipus = t;
    }
    
    public String getRutaoriginal()
    {
        return rutaoriginal;
    }
    
    public void setRutaoriginal(String ruta)
    {
        rutaoriginal = ruta;
    }

    
    public String getDataesborrat()
    {
        return dataesborrat;
    }
    
    public void setDataesborrat(String data)
    {
        dataesborrat = data;
    }
    
    public long getTamany()
    {
        return tamany;
    }
    
    public void setTamany(long t)
    {
        tamany = t;
    }
    
    public long getRowId()
    {
        return RowId;
    }
    
    public void setRowId(long id)
    {
        RowId = id;
    }
    
   	public int getSelected()
    {
       return selected;
    }
    
    public void setSelected(int valor)
    {
        selected = valor;
    }
    
}
    
    
    public FoundAdapterun(Context context,int layout,List<arxiuesborrat> arxiusesborrats, Cursor c, int numpestanya, ArrayList<String> arxiusalapapelera,String carpetaamboriginals) {		
        super(context,layout,arxiusesborrats);
        
        this.context = context;
        this.numpestanya = numpestanya;
        this.arxiusalapapelera = arxiusalapapelera;
        this.carpetaamboriginals = carpetaamboriginals;
        //Construim el path de la ruta publica on la app pot treballer amb la part exterior sense necessitat de permisos especials android
        filerutapublica = context.getExternalFilesDir(null);
        rutapublica=filerutapublica.getAbsolutePath(); //Carreguem en un string la ruta física en format de cadena de text
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings != null)
        {
        	// Each tab keeps its own device path, keyed by the tab number as a string; "/sdcard"
        	// is the default.
        	rutadispositiu = settings.getString(String.valueOf(numpestanya), "/sdcard");
        	// The trailing slash is needed because getView appends "frb-" plus the name straight
        	// onto this string.
        	rutapapelera = rutapublica+"/"+".frb/";
        	mThumbnail = new ThumbnailCreator(48, 48);
        }
        
        //Carreguem la llista que ens arriba per parametres per omplir per ordre les dades de l array
        OmplirArrayData( arxiusesborrats );
    }
    
    @Override
    public View getView(int pos, View v, ViewGroup parent)
    {
    	ViewHolder holder;
        if (v == null) 
        {
            inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //Selectem el lauout inflater
            v = inflater.inflate(R.layout.filaun, parent, false);//Definim el layout principal de les files
            holder=new ViewHolder();
            holder.rutaoriginal = (TextView)v.findViewById(R.id.rutaoriginalun);//Carreguem el textview de la ruta original de l arxiu
            holder.nom = (TextView)v.findViewById(R.id.nomun);//Carreguem el textview pel nom
            holder.dataesborrat = (TextView)v.findViewById(R.id.dataesborratun);//Carreguem la data de esborrat
            holder.tamany = (TextView)v.findViewById(R.id.tamanyun);//Carreguem el tamany
            holder.i=(ImageView)v.findViewById(R.id.iconlistun);//Carreguem l icona
            
            holder.cBox = (CheckBox) v.findViewById(R.id.bcheckun);//Carreguem la checkbox
            // The listener is attached only when a row is inflated. A recycled row can show
            // another record, so the id is read from the tag at click time.
            holder.cBox.setOnClickListener(new View.OnClickListener() //Aqui carreguem les accions a fer al clicar sobre la casella checkbox
    		{
    			
    			@Override
    			public void onClick(View v) // L'objecte view del parametre es la checkbox, el seu tag es el _id del registre
    			{
    				//Es tracta de recarregar tota la llista a mes d'executar la actualizacio de la casella checkbox a la base de dades
    				
    				CheckBox cBox =(CheckBox) v;
    				Long _id = (Long)cBox.getTag();//Obtinc el tag de la checkbox que es l'id del registre de la base de dades
    				// The tick state is written to the database as 1 or 0 before the tab's rows
    				// are read back.
    				if(cBox.isChecked())
    				{
    					//la checkbox ha estat marcada
    					Pestanyaun.datasources.recarregararxiuesborratcaixeta(_id,1);
    					v.setSelected(true);
    				}
    				
    				else
    				{
    					//la checkbox ha estat desmarcada
    					Pestanyaun.datasources.recarregararxiuesborratcaixeta(_id,0);
    					v.setSelected(false);
    				}
    				
    				String where=Pestanyaun.wherecompost;
    				String ordenarper=Pestanyaun.ordenarper;
    				//Tan al activar com al desactivar necessitem tornar a llegir les files que mostra la pestanya
    				

    		        // The tab's own filter and order are passed, so the reload gives the rows shown.
    		        List<arxiuesborrat> llistatarxius = Pestanyaun.datasources.obtindretotselsarxiusesborrats(where,ordenarper);
    		        //Carreguem el arraylist data i el arraylist paralel de noms amb les dades actuals de la taula
    		        OmplirArrayData(llistatarxius);
    			}
    		});
            
            v.setTag(holder);
        }
        
        else  holder=(ViewHolder)v.getTag();
        
        // pos indexes ArrayData directly, so ArrayData must hold the same rows, in the same order,
        // as the list given to the adapter.
        long IdRegister = ArrayData.get(pos).getRowId();//obtenim lid del registre de la base de dades
        holder.nom.setText(ArrayData.get(pos).getNom());//Carreguem el nom
        String nom = (String)holder.nom.getText();
        // Text after the last dot: "foto.JPG" gives "JPG". A name with no dot gives the whole
        // name, and a trailing dot gives "".
        String tipus = nom.substring(nom.lastIndexOf(".") + 1, nom.length());//Agafem el tipus d'arxiu
        double sizeinbytes = ArrayData.get(pos).getTamany(); //Llegim el tamany de l'arxiu
        double sizeinkb  = 0;
        // Binary units: 1572864 bytes shows "1.5 MB", 2048 shows "2 KB", and 1023 shows "1023
        // bytes".
        if (sizeinbytes >= (double)1024*1024)//si es mes gran que 1 MB el pasem a MegaBytes
        {
        	sizeinkb = sizeinbytes / ((double)1024*1024);
        	holder.tamany.setText(twoDForm.format(sizeinkb)+" MB");
        }
        
        else if(sizeinbytes >= (double)1024 && sizeinbytes < (double)1024*1024) //Estaria entre 1KB y 1MB
        {
        	sizeinkb = sizeinbytes / (double)1024;
        	holder.tamany.setText(twoDForm.format(sizeinkb)+" KB");
        }
        
        else
        {
        	holder.tamany.setText(twoDForm.format(sizeinbytes)+" bytes");
        }
        holder.rutaoriginal.setText(ArrayData.get(pos).getRutaoriginal());//Carreguem la ruta original
        holder.dataesborrat.setText(ArrayData.get(pos).getDataesborrat());//Carreguem la data d borrat      
        // The long is boxed to Long here, which the cast in the click listener relies on.
        holder.cBox.setTag(IdRegister);//Informem com a atributs de la checkbox quin es el id del registre de la base de dades
        //Seleccionem el cBox si el valor Selected es diferent a zero
        if(ArrayData.get(pos).getSelected() != 0)
        {
        	holder.cBox.setChecked(true);
        }
        
        else
        {
        	holder.cBox.setChecked(false);
        }
        
        //Carreguem en el file el path al arxiu de la papelera que correspon a l element del listview
        File recoverfile = new File(rutapapelera + "frb-" + elementsafrbdir.get(pos));
        // The default icon is set first so a recycled row never keeps another row's thumbnail
        // while its own is not cached yet.
        holder.i.setImageResource(R.drawable.tipusnpi);
        
      	//Per les imatges i videos intentem carregar una iconeta creada a partir del arxiu de la papelera
      	if(tipus.equalsIgnoreCase("jpg") || tipus.equalsIgnoreCase("jpeg") || tipus.equalsIgnoreCase("png") || tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("tif") || tipus.equalsIgnoreCase("x3f") || tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("tiff") || tipus.equalsIgnoreCase("3gp") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("mp4") || tipus.equalsIgnoreCase("flv") || tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mov") || tipus.equalsIgnoreCase("mpg") || tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("asf") || tipus.equalsIgnoreCase("riff"))
        {
        	if (recoverfile == null)
			{
			}
        	
        	else
        	{
        		// Only regular, non-empty files get a thumbnail; the rest keep the default icon.
        		if (recoverfile.isFile() && recoverfile.length() != 0)//Nomes els arxius no buits reben iconeta, la resta queden amb la icona per defecte
				{
        			//Primer de tot mirem si ja te memòria cache
        			Bitmap thumb = mThumbnail.isBitmapCached(recoverfile.getPath());
        			if (thumb == null)
					{
						//La imatge no esta cachejada: el thread crea les iconetes i el handler recarrega el listview
						final Handler handle = new Handler(new Handler.Callback()
						{
							
							@Override
							public boolean handleMessage(Message msg)
							{
								notifyDataSetChanged();// Notifica al adaptador que ha de recarregar el listview
								return true;
							}
						});
						
						// The whole name list is passed, so one run creates thumbnails for every
						// bin file, not only this row's.
						mThumbnail.createNewThumbnail(PATROFRB, elementsafrbdir, rutapapelera,handle);//aqui li passo el handler per que m vagi recargant el listview
						
						try
						{// arrenquem el thread creador de icones thumbnail si encara no s'esta executant
	        				 // A Thread can be started only once. isAlive skips a running thread,
	        				 // and a finished one throws IllegalThreadStateException, which is
	        				 // caught.
	        				 if(mThumbnail.isAlive() == false)
	        			     {
	        				   mThumbnail.start(); 
	        			     }
						}
						catch (java.lang.IllegalThreadStateException e)
						{
						}

					}
					
					else
					{
						//Aqui entra quan ja te cachejada la icona i li passem el bitmap a la imatge
						holder.i.setImageBitmap(thumb);
					}
  
				}
        		
        	}
          	
        }
        
        else if(tipus.equalsIgnoreCase("ai")||tipus.equalsIgnoreCase("indd")||tipus.equalsIgnoreCase("psd"))
        {
        		holder.i.setImageResource(R.drawable.tipusadobeimage);
        }

        else if(tipus.equalsIgnoreCase("apk"))
        {
        		holder.i.setImageResource(R.drawable.tipusapk);
        }

        else if(tipus.equalsIgnoreCase("zip") || tipus.equalsIgnoreCase("rar") || tipus.equalsIgnoreCase("gz") || tipus.equalsIgnoreCase("tar"))
        {
        		holder.i.setImageResource(R.drawable.tipuscomprimit);
        }
        
        else if(tipus.equalsIgnoreCase("mp3"))
        {
        		holder.i.setImageResource(R.drawable.tipusescoltamp3);
        }
        
        else if(tipus.equalsIgnoreCase("ogg"))
        {
        		holder.i.setImageResource(R.drawable.tipusescoltaogg);
        }
        
        else if(tipus.equalsIgnoreCase("ogg"))
        {
        		holder.i.setImageResource(R.drawable.tipusescoltaogg);
        }
        
        else if(tipus.equalsIgnoreCase("wav"))
        {
        		holder.i.setImageResource(R.drawable.tipusescoltawav);
        }
        
        else if(tipus.equalsIgnoreCase("eps"))
        {
        		holder.i.setImageResource(R.drawable.tipusimageeps);
        }
        
        else if(tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("mng") || tipus.equalsIgnoreCase("pcx") || tipus.equalsIgnoreCase("tif") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("cr2") || tipus.equalsIgnoreCase("crv") || tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("arw") || tipus.equalsIgnoreCase("dcr") || tipus.equalsIgnoreCase("sr2") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf"))
        {
				holder.i.setImageResource(R.drawable.tipusimagegeneric);
        }
        
        else if(tipus.equalsIgnoreCase("cdr") || tipus.equalsIgnoreCase("dwg") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("dxf"))
        {
				holder.i.setImageResource(R.drawable.tipusimagevector);
        }
        
        else if(tipus.equalsIgnoreCase("png"))
        {
				holder.i.setImageResource(R.drawable.tipusimagepng);
				
        }
        
        else if(tipus.equalsIgnoreCase("cdr"))
        {
				holder.i.setImageResource(R.drawable.tipusimagevector);
        }
        
        else if(tipus.equalsIgnoreCase("jpg"))
        {
				holder.i.setImageResource(R.drawable.tipusjpg);
				
        }
        
        else if(tipus.equalsIgnoreCase("jpg"))
        {
				holder.i.setImageResource(R.drawable.tipusjpg);
        }
        else if(tipus.equalsIgnoreCase("doc") || tipus.equalsIgnoreCase("docx") || tipus.equalsIgnoreCase("xls")  || tipus.equalsIgnoreCase("xlsx") || tipus.equalsIgnoreCase("ppt") || tipus.equalsIgnoreCase("pptx") || tipus.equalsIgnoreCase("mpp"))
        {
				holder.i.setImageResource(R.drawable.tipusoffice);
        }
        
        else if(tipus.equalsIgnoreCase("odt") || tipus.equalsIgnoreCase("ott") || tipus.equalsIgnoreCase("sxw") || tipus.equalsIgnoreCase("stw"))
        {
				holder.i.setImageResource(R.drawable.tipusopenoffice);
        }
        
        else if(tipus.equalsIgnoreCase("pdf"))
        {
				holder.i.setImageResource(R.drawable.tipuspdf);
        }
        
        else if(tipus.equalsIgnoreCase("txt"))
        {
				holder.i.setImageResource(R.drawable.tipustxt);
        }
        
        else if(tipus.equalsIgnoreCase("3gp"))
        {
				holder.i.setImageResource(R.drawable.tipusvideo3gp);
        }
        
        else if(tipus.equalsIgnoreCase("mov"))
        {
				holder.i.setImageResource(R.drawable.tipusvideomov);
        }

        else if(tipus.equalsIgnoreCase("mp4"))
        {
				holder.i.setImageResource(R.drawable.tipusvideomp4);
        }

        else if(tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("asf") || tipus.equalsIgnoreCase("dv") || tipus.equalsIgnoreCase("flv") || tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mpg") || tipus.equalsIgnoreCase("rm") || tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("riff")) 
        {
				holder.i.setImageResource(R.drawable.tipusopenoffice);
        }

        else 
        {
				holder.i.setImageResource(R.drawable.tipusnpi);
        }        
        
            return v;
    }
    
    /**
     * Replaces ArrayData and elementsafrbdir with new lists in the order of l, after first
     * renaming bin files. If the bin folder cannot be listed, listFiles returns null and no file is
     * renamed.
     */
    public void OmplirArrayData(List<arxiuesborrat> l)
    {
    	//Aqui simplement carrego la List<arxiuesborrat> l en un ArrayList
    	try 
		{
    	     ArrayData = new ArrayList<FoundAdapterun.Data>();
			
	         elementsafrbdir = new ArrayList<String>();//i definim elementsafrbdir com a arraylist pels noms del dir recoverys dins la classe de tipus stirng
	         File papelera = new File(rutapapelera);
	         File list[] = papelera.listFiles();
	 		//Aqui fem una conversió dels arxius frb0-, frb1-, frb2-, frb3- a frb-
	 		for (int j= 0; list != null && j< list.length; j++)
	 		{
	 			//Utilitzant regexp buscarem si el nom del element de la papelera conté frb0-, frb1-, frb2-, frb3- 
	 			//per poder convertir-lo el seu nom a frb-
	 			String filename = list[j].getAbsolutePath();
	 			// The match runs on the full path, so a folder name holding one of these patterns
	 			// also counts.
	 			if(filename.matches(".*frb0-.*") || filename.matches(".*frb1-.*") || filename.matches(".*frb2-.*") || filename.matches(".*frb3-.*"))
	 			{
				     // replaceAll changes every match in the whole path, e.g.
				     // ".../.frb/frb2-foto.jpg" becomes ".../.frb/frb-foto.jpg".
				     filename = filename.replaceAll("frb0","frb").replaceAll("frb1","frb").replaceAll("frb2","frb").replaceAll("frb3","frb");//Cambiem els noms frb1- o frb2-, frb3- o frb0- a frb
				     
				     File f = new File(list[j].getAbsolutePath());
				     File f2 = new File(filename);
				     if(!f2.exists()) f.renameTo(f2); // never over an existing file of that name
				     if(f2.exists())
				     {
				    	 // Aqui comprobem si el arxiu s ha pogut renombrar correctament
				     }
	 			}
			}
			
			for (int i = 0; i < l.size(); i++) 
	    	{
	    		Data auxiliar = new Data();
	    		auxiliar.setRowId(l.get(i).getId());
	    		auxiliar.setNom(l.get(i).getNom());
	    		auxiliar.setTamany(l.get(i).getTamany());
	    		auxiliar.setTipus(l.get(i).getTipus());
	    		auxiliar.setDataesborrat(l.get(i).getDataesborrat());
				auxiliar.setRutaoriginal(l.get(i).getRutaoriginal());
				// Any nonzero value is stored as 1.
				if (l.get(i).getSelected() != 0)
				{
					auxiliar.setSelected(1);
				}
				else
				{
					auxiliar.setSelected(0);
				}
				    		
	    		ArrayData.add(auxiliar);
	    		// Kept in step with ArrayData; getView reads both at the same position.
	    		elementsafrbdir.add(auxiliar.getNom());
	    		
	    	}
		}
    	catch (NullPointerException e) 
		{
		}
    }
    
}
