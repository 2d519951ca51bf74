/*
 * Adapter that shows each deleted-file record (arxiuesborrat) from the recycle bin as a list row
 * with a checkbox, name, original path, deletion date, readable size and an icon chosen by
 * extension. The constructor stores the tab index, sets the bin folder under the app's external
 * files directory, creates the thumbnail creator and fills the row data through OmplirArrayData.
 * OmplirArrayData first renames bin files with prefixes frb0- to frb3- to frb-, then copies the
 * records into the static ArrayData and the name list elementsafrbdir, which stay index-aligned.
 * getView binds by position from both lists. A checkbox click saves the state through
 * Pestanyados.datasources and refills both lists from a fresh query.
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

public class FoundAdapterdos extends ArrayAdapter<arxiuesborrat>{ //clase propia adapters

		private Context context;
		/**
		 * Static, so it is shared by every adapter instance and reassigned each time a row is
		 * inflated.
		 */
		private static LayoutInflater inflater = null;
		
		public static Object btnall;
		
		/**
		 * Static and shared by all instances, so a new adapter replaces the rows of an older one;
		 * OmplirArrayData swaps in a new list rather than clearing it, and getView reads it by row
		 * position.
		 */
		public static ArrayList<Data> ArrayData = new ArrayList<Data>();
	
		/**
		 * Overwritten in the constructor with the absolute path of the app's external files
		 * directory.
		 */
		static String rutapublica = "/sdcard";
		static File filerutapublica;
	    /**
	     * Prefix of the files kept in the bin folder; a record named "photo.jpg" is expected as
	     * "frb-photo.jpg".
	     */
	    public static final String PATROFRB = "frb";
	    
	    
		String carpetaamboriginals = null;
	    
	    
	    /**
	     * Caches the row's child views and is stored as the row's tag, so recycled rows skip the
	     * findViewById lookups.
	     */
	    public class ViewHolder {
	    	
	    	CheckBox cBox = null;
	    	TextView rutaoriginal = null;
	    	TextView nom = null;
	    	TextView dataesborrat = null;
	    	TextView tamany = null;
	        ImageView i = null;
	        LinearLayout l = null;
	    }

	    Intent intent = null;
		File file = null;
		String path = null;
		String thumbnailspath = null;
		File filethumbnail = null;
		String name = null;
		String icontype = null;
		Bitmap imageoriginal = null;
		Bitmap thumbnail = null;
		Bitmap thumbTemp = null;
		/**
		 * Prints at most two decimals and drops trailing zeros, e.g. 1.5 rather than 1.50.
		 */
		DecimalFormat twoDForm = new DecimalFormat("#.##");
		/**
		 * Tab index, also used as the preferences key for the device path.
		 */
		int numpestanya = -1;
		
		/**
		 * Static and replaced by every constructor; builds 48 by 48 thumbnails.
		 */
		public static ThumbnailCreator mThumbnail = null;
		
		ArrayList<String> arxiusalapapelera = null;
		
		String rutadispositiu = null;
		String rutapapelera = null;
		
		/**
		 * Record names at the same indexes as ArrayData, used to build each row's bin file path
		 * and handed to the thumbnail creator.
		 */
		ArrayList<String> elementsafrbdir = null;
	
		    
		    /**
		     * Per-row copy of a record; selected holds only 0 or 1 once OmplirArrayData has
		     * normalized it.
		     */
		    public class Data {
		    	
		    	long RowId = -1;
		    	
		        String nom = null;
		        String tipus = null;
		        String dataesborrat = null;
				String rutaoriginal = null;
		    	
		        long tamany;
		        
		        int selected = 0;
		        
				public String getNom() {
					return nom;
				}
				public void setNom(String n) {
					this.nom = n;
				}
				
				public String getTipus() {
					return tipus;
				}
				public void setTipus(String t) {
					this.tipus = t;
				}
				
				public String getRutaoriginal() {
					return rutaoriginal;
				}
				public void setRutaoriginal(String ruta) {
					this.rutaoriginal = ruta;
				}
				
				public String getDataesborrat() {
					return dataesborrat;
				}
				public void setDataesborrat(String data) {
					this.dataesborrat = data;
				}
				public long getTamany() {
					return tamany;
				}
				public void setTamany(long t) {
					this.tamany = t;
				}
				
				public long getRowId() {
					return RowId;
				}
				public void setRowId(long id) {
					this.RowId = id;
				}
				
				public int getSelected() {
					return selected;
				}
				public void setSelected(int valor) {
					this.selected = valor;
				}
		    }
		    
	    /**
	     * rutapapelera must be set before OmplirArrayData runs, because that method lists the bin
	     * folder and every row's file path starts with it.
	     */
	    public FoundAdapterdos(Context context, int textViewResourceId,
	            List<arxiuesborrat>llista, Cursor cursor, int numpestanyatmp, ArrayList<String> arxiusalapapeleratmp, String carpetaamboriginalstmp) {
	        super(context, textViewResourceId,llista);
	        
	        this.context = context;
	        numpestanya = numpestanyatmp;
	        arxiusalapapelera = arxiusalapapeleratmp;
	        carpetaamboriginals = carpetaamboriginalstmp;
	        
	        
	        filerutapublica = context.getExternalFilesDir(null);
	    	rutapublica = filerutapublica.getAbsolutePath();
	    	
	    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	        if(settings != null) {
	    		// Device path stored under the tab index, with "/sdcard" when the key is absent.
	    		rutadispositiu = settings.getString(String.valueOf(numpestanya), "/sdcard");
	    		// E.g. ".../files" becomes ".../files/.frb/"; the trailing slash lets getView
	    		// append "frb-" plus the name directly.
	    		rutapapelera = rutapublica+"/.frb/";
	    		
	    		mThumbnail = new ThumbnailCreator(48, 48);
	        }
	        OmplirArrayData(llista);
	    }

	    public View getView(final int pos, View v, ViewGroup parent) {
	    
	    	
	    	ViewHolder holder;

	        // The click listener is attached only once per inflated view; it reads the record id
	        // from the checkbox tag, so it acts on whichever row the recycled view shows at click
	        // time.
	        if (v == null) {
	        	
	            inflater = (LayoutInflater) context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = inflater.inflate(R.layout.filados, parent, false);
	            
	            holder = new ViewHolder();
	            
	            holder.rutaoriginal = (TextView) v.findViewById(R.id.rutaoriginaldos);
	            holder.nom = (TextView) v.findViewById(R.id.nomdos);
	            holder.dataesborrat = (TextView) v.findViewById(R.id.dataesborratdos);
	            holder.tamany = (TextView) v.findViewById(R.id.tamanydos);
	            holder.i = (ImageView) v.findViewById(R.id.iconlistdos);
	            holder.cBox = (CheckBox) v.findViewById(R.id.bcheckdos);	        
	        	holder.cBox.setOnClickListener( new View.OnClickListener() {  

				        public void onClick(View v) {
				            // Perform action on click   
				        	Long _id = (Long)((CheckBox)v).getTag();
				            if(((CheckBox) v).isChecked()) {
				                // Saves the new check state (1 or 0) for this record, then reloads
				                // the tab's rows with its filter and order and rebuilds the arrays.
				                Pestanyados.datasources.recarregararxiuesborratcaixeta(_id, 1);
				                v.setSelected(true);
				            } else {
				            	Pestanyados.datasources.recarregararxiuesborratcaixeta(_id, 0);
				            	v.setSelected(false);
				            } 
				            
							// The reload uses the filter and order held statically by Pestanyados,
							// so the rebuilt ArrayData matches what the tab shows and later binds
							// read the saved check state.
							String where = Pestanyados.wherecompost;
							String ordenarper = Pestanyados.ordenarper;
							List<arxiuesborrat> llistatarxius = Pestanyados.datasources.obtindretotselsarxiusesborrats(where, ordenarper);
							
							OmplirArrayData(llistatarxius);
				        }
				      });
	                
	            v.setTag(holder);
	        } else {
	            holder = (ViewHolder) v.getTag();
	            
	        }
	        

            // pos must be within ArrayData; both lists are rebuilt together, so elementsafrbdir
            // has the same index.
            long IdRegister = ArrayData.get(pos).getRowId();
            
            holder.nom.setText(ArrayData.get(pos).getNom());
        			
        	// Extension is the text after the last dot, e.g. "photo.JPG" gives "JPG", compared
        	// ignoring case; with no dot lastIndexOf is -1, so the whole name is used.
        	String tipus = (String) (holder.nom.getText());
        	tipus = tipus.substring(tipus.lastIndexOf(".")+1, tipus.length());
	        
            double sizeinbytes = (double)ArrayData.get(pos).getTamany();
            // 1048576 is 1024 times 1024: 2621440 bytes shows "2.5 MB", 1536 shows "1.5 KB", 500
            // shows "500 bytes".
            if(sizeinbytes >= 1048576 ) {
                holder.tamany.setText((twoDForm.format(sizeinbytes/(double)1048576) + " MB")); // tamany en MB'
            } else if(sizeinbytes >= 1024 && sizeinbytes < 1048576) {
                holder.tamany.setText((twoDForm.format(sizeinbytes/(double)1024) + " KB")); // tamany en KB'
            } else {
                holder.tamany.setText(twoDForm.format(sizeinbytes) + " bytes" ); // tamany en bytes
            }
            
            holder.rutaoriginal.setText(ArrayData.get(pos).getRutaoriginal());
            
            holder.dataesborrat.setText(ArrayData.get(pos).getDataesborrat());
            
            // The record id is stored on the checkbox so its click listener can find the record to
            // update.
            holder.cBox.setTag(IdRegister);
            
            // Set on every bind because a recycled checkbox keeps the state of the row it showed
            // before.
            if(ArrayData.get(pos).getSelected() != 0) {
            	holder.cBox.setChecked(true);
            } else {
                holder.cBox.setChecked(false);
            }
            
            // E.g. ".../.frb/" plus "frb-" plus "photo.jpg" gives ".../.frb/frb-photo.jpg".
            File file = new File(rutapapelera+PATROFRB+"-"+elementsafrbdir.get(pos));
            
            // The generic icon is set first so a recycled row does not keep the previous row's
            // image while a thumbnail is pending.
            holder.i.setImageResource(R.drawable.tipusnpi);
            
            // Image and video extensions in this list take this branch, keeping the generic icon
            // unless a cached thumbnail for the bin file exists.
            if(tipus.equalsIgnoreCase("jpg") || tipus.equalsIgnoreCase("jpeg") || tipus.equalsIgnoreCase("png") || tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("tif") || tipus.equalsIgnoreCase("x3f") || tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("tiff") || tipus.equalsIgnoreCase("3gp") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("mp4") || tipus.equalsIgnoreCase("flv") || tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mov") || tipus.equalsIgnoreCase("mpg") || tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("asf") || tipus.equalsIgnoreCase("riff")) {
	            	// Only an existing, non-empty regular file is sent for a thumbnail.
	            	if (file != null && file.isFile() && file.length() != 0){
				    	
			    		// The cache is keyed by the bin file's path.
			    		Bitmap thumb = mThumbnail.isBitmapCached(file.getPath());
			    		
			    		if (thumb == null){

		                	//Handler es un missatge que es dona a lultim pq lancii el QueueMessage
		                	Handler handle=new Handler(new Handler.Callback() {

			            		@Override
			            		public boolean handleMessage(Message arg0) {
			            			notifyDataSetChanged();
			            			return true;
			            		}
		            		});
		                    
		                	// Requests thumbnails for every name in elementsafrbdir under the bin
		                	// folder; the handler, created on the thread running getView, calls
		                	// notifyDataSetChanged so rows rebind and pick up cached bitmaps.
		                	mThumbnail.createNewThumbnail(PATROFRB, elementsafrbdir, rutapapelera, handle);
		                	
		                	// A Java thread can be started only once; if the creator has already
		                	// run and finished, start throws IllegalThreadStateException, which is
		                	// caught and ignored.
		                	try {
		                	    if(!mThumbnail.isAlive())
		                	    {
		                	      mThumbnail.start();
		                	    }
		                	}
		                	catch (IllegalThreadStateException e)
		                	{

		                	}
			    		} else {
			    			holder.i.setImageBitmap(thumb);
			    		}	
	            	}                  
	            } 
            
	        else if(tipus.equalsIgnoreCase("ai") || tipus.equalsIgnoreCase("indd") || tipus.equalsIgnoreCase("psd")) {
	        	// Reached only for extensions that the thumbnail branch above did not take; the
	        	// first matching branch decides the icon.
	        	holder.i.setImageResource(R.drawable.tipusadobeimage);
	        	
	            } 
	        	else if(tipus.equalsIgnoreCase("apk")) {
	        		holder.i.setImageResource(R.drawable.tipusapk);
	        	
	        		} 
	        	else if(tipus.equalsIgnoreCase("zip") || tipus.equalsIgnoreCase("rar") || tipus.equalsIgnoreCase("gz") || tipus.equalsIgnoreCase("tar")) {
	        		holder.i.setImageResource(R.drawable.tipuscomprimit);
	        		
	        		} 
	        	else if(tipus.equalsIgnoreCase("mp3")) {
	        		holder.i.setImageResource(R.drawable.tipusescoltamp3);
	        		
	        		} 
	        	else if(tipus.equalsIgnoreCase("ogg")) {
	        		holder.i.setImageResource(R.drawable.tipusescoltaogg);
	        		
	        		} 
	        	else if(tipus.equalsIgnoreCase("ogg")) {
	        		holder.i.setImageResource(R.drawable.tipusescoltaogg);
	        		
        			} 
	        	else if(tipus.equalsIgnoreCase("wav")) {
	        		holder.i.setImageResource(R.drawable.tipusescoltawav);
	        		
        			} 
	        	else if(tipus.equalsIgnoreCase("eps")) {
	        		holder.i.setImageResource(R.drawable.tipusimageeps);
	        	
        			} 
	        	else if(tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("mng") || tipus.equalsIgnoreCase("pcx") || tipus.equalsIgnoreCase("tif") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("cr2") || tipus.equalsIgnoreCase("crv") || tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("arw") || tipus.equalsIgnoreCase("dcr") || tipus.equalsIgnoreCase("sr2") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf")) {
	        		holder.i.setImageResource(R.drawable.tipusimagegeneric);
	        	
        			} 
	        	else if(tipus.equalsIgnoreCase("cdr") || tipus.equalsIgnoreCase("dwg") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("dxf")) {
	        		holder.i.setImageResource(R.drawable.tipusimagevector);
	        	
        			} 
	        	else if(tipus.equalsIgnoreCase("png")) {
	        		holder.i.setImageResource(R.drawable.tipusimagepng);
	        	
        			} 
        		else if(tipus.equalsIgnoreCase("cdr")) {
	        		holder.i.setImageResource(R.drawable.tipusimagevector);
	        	
        			} 
	        	else if(tipus.equalsIgnoreCase("jpg")) {
	        		holder.i.setImageResource(R.drawable.tipusjpg);
	        	
        			} 
	        	else if(tipus.equalsIgnoreCase("jpg")) {
	        		holder.i.setImageResource(R.drawable.tipusjpg);
	        	
	    			} 
	        	else if(tipus.equalsIgnoreCase("doc") || tipus.equalsIgnoreCase("docx") || tipus.equalsIgnoreCase("xls") || tipus.equalsIgnoreCase("xlsx") || tipus.equalsIgnoreCase("ppt") || tipus.equalsIgnoreCase("pptx") || tipus.equalsIgnoreCase("mpp")) {
	        		holder.i.setImageResource(R.drawable.tipusoffice);
	        	
	        		} 
	        	else if(tipus.equalsIgnoreCase("odt") || tipus.equalsIgnoreCase("ott") || tipus.equalsIgnoreCase("sxw") || tipus.equalsIgnoreCase("stw")) {
	        		holder.i.setImageResource(R.drawable.tipusopenoffice);
        	
	    			} 
	        	else if(tipus.equalsIgnoreCase("pdf")) {
	        		holder.i.setImageResource(R.drawable.tipuspdf);
	        	
	    			} 
	        	else if(tipus.equalsIgnoreCase("txt")) {
	        		holder.i.setImageResource(R.drawable.tipustxt);
	        	
	    			} 
	        	else if(tipus.equalsIgnoreCase("3gp")) {
	        		holder.i.setImageResource(R.drawable.tipusvideo3gp);
	        	
	    			} 
	        	else if(tipus.equalsIgnoreCase("mov")) {
	        		holder.i.setImageResource(R.drawable.tipusvideomov);
	        	
	    			} 
	        	else if(tipus.equalsIgnoreCase("mp4")) {
	        		holder.i.setImageResource(R.drawable.tipusvideomp4);
	        	
	    			} 
	        	else if(tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("asf") || tipus.equalsIgnoreCase("dv") || tipus.equalsIgnoreCase("flv") || tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mpg") || tipus.equalsIgnoreCase("rm") || tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("riff")) {
	        		holder.i.setImageResource(R.drawable.tipusopenoffice);
	        	
	    			} else {
	        		holder.i.setImageResource(R.drawable.tipusnpi);
	        	
	    			}
	               
	    	
        	return v;
	          
	    }
	    
	    /**
	     * A NullPointerException anywhere, such as a null list or a null bin path, is caught; the
	     * lists created before it stay as they are, possibly empty or partly filled.
	     */
	    public void OmplirArrayData(List<com.obradex.androidrecyclebin.papelera.arxiuesborrat> l) {
	    	
	    	try{
	    	
	            // New lists are made rather than cleared, so an older reference keeps its old
	            // contents.
	            ArrayData = new ArrayList<Data>();
	            
	            elementsafrbdir = new ArrayList<String>();
	            
	            File papelera = new File(rutapapelera);
				File[] list = papelera.listFiles();
				
	            // If the bin folder is missing, listFiles returns null and no file is renamed.
	            for(int j = 0; list != null && j < list.length; j++) {
	            	
	            	// The match runs on the absolute path, so a prefix such as "frb2-" anywhere in
	            	// the path qualifies.
	            	String filename = list[j].getAbsolutePath();
	            	
	            	//renombrem els que no parteixin de frb-
	            	if(	filename.matches(".*"+PATROFRB+"0-.*") || 
		            	filename.matches(".*"+PATROFRB+"1-.*") || 
		            	filename.matches(".*"+PATROFRB+"2-.*") || 
		            	filename.matches(".*"+PATROFRB+"3-.*")) {
	            		        		
	            		// E.g. ".../.frb/frb2-photo.jpg" becomes ".../.frb/frb-photo.jpg"; the
	            		// ".frb/" folder is left alone because "frb" there is followed by "/", not
	            		// a digit.
	            		filename = filename.replaceAll(PATROFRB+"0", PATROFRB).replaceAll(PATROFRB+"1", PATROFRB).replaceAll(PATROFRB+"2", PATROFRB).replaceAll(PATROFRB+"3", PATROFRB);
	            			
	            		File f = new File(list[j].getAbsolutePath()); 
	            		File f2 = new File(filename); 
	            		// An existing file of the target name is never overwritten.
	            		if (!f2.exists()) f.renameTo(f2); 
	           
	            			   // verificar si se hizo el rename 
	            		if (f2.exists()){
	            			  //Ok
	            			} 
	            	}
	            }
	            
	            // Rows keep the order of the given list, which comes from the query's order.
	            for(int i = 0 ; i < l.size(); i++){
	    			
	    			Data auxiliar = new Data();
	    			
	    			auxiliar.setRowId(l.get(i).getId());
	    			
	    			auxiliar.setNom(l.get(i).getNom());
	    			auxiliar.setTamany(l.get(i).getTamany());
	    			
	    			auxiliar.setTipus(l.get(i).getTipus());
	    			auxiliar.setDataesborrat(l.get(i).getDataesborrat());
	    			auxiliar.setRutaoriginal(l.get(i).getRutaoriginal());
	    			
	    			// Any non-zero state is stored as 1.
	    			if(l.get(i).getSelected() != 0) {
	    				auxiliar.setSelected(1);
	    			} else {
	    				auxiliar.setSelected(0);
	    			}
	    				
	    			ArrayData.add(auxiliar);
	    			
	    			// Added right after the row so both lists keep the same index.
	    			elementsafrbdir.add(auxiliar.getNom());
	    		
	    		}
	    	
	    	}
	        catch(NullPointerException e) {
	    	
	    	}
	    	
	    }
		
}
