package com.obradex.androidrecyclebin.papelera;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Reads and writes both tables through one SqlHelper. Most methods use the database field, which
 * stays null until open() or an insert runs. Every failure is caught and printed, never rethrown.
 */
public class arxiusesborratsdatasource
{
    public SQLiteDatabase database;

    //nom de la carpeta .frb
    static final String PATROFRB="frb";

    SharedPreferences settings=null;
    Parcel dest;
    Enllasalabasededades enllas=null;
    Context context=null;
    public SqlHelper dbHelper;
    /**
     * The pattern gives values like 2024-01-31_13:05:09.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");

    // Columnes de la base de dades
    private String[] allColumns = { SqlHelper.COLUMN_ID,
            SqlHelper.COLUMN_NOM, SqlHelper.COLUMN_TAMANY, SqlHelper.COLUMN_TIPUS , SqlHelper.COLUMN_DATAESBORRAT, SqlHelper.COLUMN_RUTAORIGINAL, SqlHelper.COLUMN_RUTADELDISPOSITIU, SqlHelper.COLUMN_SELECTED};
    private String[] allColumnsescanejats = { SqlHelper.COLUMN_ID, SqlHelper.COLUMN_IDFILL, SqlHelper.COLUMN_RUTA };

    /** Constructors */
    public arxiusesborratsdatasource(Context context, int numpestanya, String rutadelaplicacioelementuspartagits, String rutadelaplicacio)
    {
        dbHelper = new SqlHelper(context, numpestanya, rutadelaplicacioelementuspartagits);
        this.context=context;
    }

    /** Obri la conexio amb la bd */
    public void open() throws SQLException
    {
        database = dbHelper.getWritableDatabase();
    }

    /** Tanca la conexio */
    public void close()
    {
        dbHelper.close();
    }

    /** Inserim arxiu esborrat a la base de dades */
    public void insertararxiuesborrat(String nom, long tamany, String tipus, String dataesborrat, String rutaoriginal, String rutadeldispositiu, int selected )
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put(SqlHelper.COLUMN_NOM, nom);
            values.put(SqlHelper.COLUMN_TAMANY, tamany);
            values.put(SqlHelper.COLUMN_TIPUS, tipus);
            values.put(SqlHelper.COLUMN_DATAESBORRAT, dataesborrat);
            values.put(SqlHelper.COLUMN_RUTAORIGINAL, rutaoriginal);
            values.put(SqlHelper.COLUMN_RUTADELDISPOSITIU, rutadeldispositiu);
            values.put(SqlHelper.COLUMN_SELECTED, selected);
            database=dbHelper.getWritableDatabase();
            // insert returns -1 on failure. The read-back query below then finds no row, and the
            // cursor is only closed.
            long insertId = database.insert(SqlHelper.TABLE_ESBORRATS, null, values);
            Cursor cursor = database.query(SqlHelper.TABLE_ESBORRATS,allColumns, SqlHelper.COLUMN_ID + " = " + insertId, null, null, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isClosed()) { cursor.close(); }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Actualizem el camp seleccionat de tots els arxius de la base de dades */
    public void marcartotselselementsa(int valor){
        try
        {
            ContentValues args = new ContentValues();
            args.put(SqlHelper.COLUMN_SELECTED, valor);
            // A null where clause updates every row of the table.
            database.update(SqlHelper.TABLE_ESBORRATS, args, null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Actualizem el camp on has tocat */
    public void recarregararxiuesborratcaixeta(long _id, int valor)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put(SqlHelper.COLUMN_SELECTED, valor);

            // Only the row whose _id matches is changed. An unknown id changes nothing.
            database.update(SqlHelper.TABLE_ESBORRATS, values, "_id=?", new String[] { Long.toString(_id) });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Eliminem arxiu de la base de dades */
    public void deletearxiuesborrat(arxiuesborrat arxiux)
    {
        try
        {
            long _id= arxiux.getId();
            // Only the id of the object is used; its other fields are ignored.
            database.delete(SqlHelper.TABLE_ESBORRATS, SqlHelper.COLUMN_ID + " = " + _id, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Obtenim la llista de tots els arxius de la base de dades i la guardem en un arraylist, ens passem el paràmetre de la consulta i la manera d'ordenar */
    public ArrayList<arxiuesborrat> obtindretotselsarxiusesborrats(String where, String ordenarper)
    {
        ArrayList<arxiuesborrat> arxius = new ArrayList<arxiuesborrat>();
        try
        {
            // where is passed straight into the SQL with no bound arguments. On failure the list
            // comes back partly filled or empty, never null.
            Cursor cursor = database.query(SqlHelper.TABLE_ESBORRATS, allColumns, where, null, null, null, ordenarper);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                arxiuesborrat arxiux = cursoralarxiu(cursor);
                arxius.add(arxiux);
                cursor.moveToNext();
            }

            if (!cursor.isClosed()) { cursor.close(); }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return arxius;
    }

    /** Obtenim el cursor */
    public Cursor obtindrecursor(String where, String ordenarper)
    {
        // Returns null if the query fails. Otherwise the caller owns the cursor and must close it.
        Cursor cursor=null;
        try
        {
            cursor = database.query(SqlHelper.TABLE_ESBORRATS, allColumns, where, null, null, null, ordenarper);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /** Retornem l'arxiu */
    public arxiuesborrat cursoralarxiu(Cursor cursor)
    {
        arxiuesborrat arxiux = null;
        try
        {
            // The object exists before any column is read, so a failed read returns a partly
            // filled object rather than null.
            arxiux= new arxiuesborrat();

            arxiux.setId(cursor.getLong(0));
            arxiux.setNom(cursor.getString(1));
            arxiux.setTamany(cursor.getLong(2));
            arxiux.setTipus(cursor.getString(3));
            arxiux.setDataesborrat(cursor.getString(4));
            arxiux.setRutaoriginal(cursor.getString(5));
            arxiux.setRutadeldispositiu(cursor.getString(6));
            arxiux.setSelected(cursor.getInt(7));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return arxiux;
    }

    /** Eliminem de la base de dades els arxius que ja no existeixen a la carpeta .frb */
    public void rentarbdadesdarxiusesborratsdesdefora(String where, String ordenarper, int numpestanya)
    {
        try
        {
            settings = PreferenceManager.getDefaultSharedPreferences(context);
            // Every row is checked, whatever where is given.
            Cursor cursor = database.query(SqlHelper.TABLE_ESBORRATS, allColumns, null, null, null, null, ordenarper);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                arxiuesborrat arxiux = cursoralarxiu(cursor);
                // The folder is the path saved under the tab number as the key, or "0" if none was
                // saved. For tab 2 saved as "/sdcard" and nom "a.jpg", this is
                // "/sdcard/.frb/frb-a.jpg".
                File f=new File(settings.getString(String.valueOf(numpestanya), "0") + "/" + "." + PATROFRB + "/" + PATROFRB + "-" + arxiux.getNom());
                if(!DocumentFile.fromFile(f).exists())
                {
                    deletearxiuesborrat(arxiux);
                }

                cursor.moveToNext();
            }
            if (!cursor.isClosed()) { cursor.close(); }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Matches each file in the recycle folder against the rows of this device. A file with no
     * matching row is deleted. An empty file with a matching row loses both the row and the file.
     */
    public void actualitzabasededades(int numpestanya, String rutadispositiu, String rutapapelera)
    {
        try
        {
            settings=PreferenceManager.getDefaultSharedPreferences(context);
            File carpeta = new File(rutapapelera);
            // listFiles returns null when rutapapelera is not a readable directory. The loop then
            // throws, the exception is caught, and nothing changes.
            File[] arxiuenesim = carpeta.listFiles();
            for (int h=0; h<arxiuenesim.length; h++)
            {
                if(arxiuenesim[h].exists() && arxiuenesim[h].isFile())
                {
                    String arxiuenesimambruta = arxiuenesim[h].getAbsolutePath();
                    String wheresourcemounteddevices = " " + SqlHelper.COLUMN_RUTADELDISPOSITIU + " = ?";
                    String nom = arxiuenesimambruta.substring(arxiuenesimambruta.lastIndexOf("/") +1, arxiuenesimambruta.length());
                    // Strips the per-tab prefix. For tab 3, "frb3-foto.jpg" becomes "foto.jpg".
                    nom = nom.replace(PATROFRB + numpestanya + "-", "");
                    String where = " AND ( " + SqlHelper.COLUMN_NOM + " = ? )";
                    String wherecompost = wheresourcemounteddevices + where;
                    String[] whereargs = { settings.getString(String.valueOf(numpestanya), "0"), nom };

                    Cursor cursor = database.query(SqlHelper.TABLE_ESBORRATS, allColumns, wherecompost, whereargs, null, null, null);

                    //si l'arxiu del cache esta a 0 pero en canvi a la base de dades si esta omplert, l'esborrem de la base de dades i del cache
                    if(arxiuenesim[h].length()==0 && cursor.getCount()!=0)
                    {
                        database.delete(SqlHelper.TABLE_ESBORRATS, wherecompost, whereargs);
                        carregatlarxiu(arxiuenesim[h]);
                    }

                    //si l'arxiu no esta a la base de dades s'ha de borrar també del cache
                    if(cursor.getCount()==0)
                    {
                        carregatlarxiu(arxiuenesim[h]);
                    }

                    if (!cursor.isClosed()) { cursor.close(); }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes the file and its path on disk. The rm below runs even if delete() already succeeded,
     * and exec waits until the shell exits.
     */
    public void carregatlarxiu(File arxiu)
    {
        arxiu.delete();
        //si no s'ha esborrat amb delete, l'esborrem amb rm (la ruta es passa com a $0)
        String[] command = {"/system/bin/sh", "-c", "rm \"$0\"", arxiu.getAbsolutePath()};
        Process process;
        try
        {
            process = Runtime.getRuntime().exec(command);
            try
            {
                process.waitFor();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /************************TAULA ESCANEJATS******************************/

    /** Inserim arxiu escanejat a la base de dades */
    public void insertararxiueescanejat(String idfill, String ruta )
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put(SqlHelper.COLUMN_IDFILL, idfill);
            values.put(SqlHelper.COLUMN_RUTA, ruta);
            // Also makes sure the database field is set, so inserts work before open() is called.
            database=dbHelper.getWritableDatabase();
            long insertId = database.insert(SqlHelper.TABLE_ESCANEJATS, null, values);
            Cursor cursor = database.query(SqlHelper.TABLE_ESCANEJATS,allColumnsescanejats, SqlHelper.COLUMN_ID + " = " + insertId, null, null, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isClosed()) { cursor.close(); }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Obtenim el cursor */
    public Cursor obtindrecursorarxiusescanejats(String where, String ordenarper)
    {
        Cursor cursor=null;
        try
        {
            // Returns null if the query fails. Otherwise the caller must close the cursor.
            cursor = database.query(SqlHelper.TABLE_ESCANEJATS, allColumnsescanejats, where, null, null, null, ordenarper);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /** Obtenim la llista de tots els arxius de la base de dades i la guardem en un arraylist, ens passem el paràmetre de la consulta i la manera d'ordenar */
    public ArrayList<arxiuescanejat> obtindretotselsarxiusescanejats(String where, String ordenarper)
    {
        ArrayList<arxiuescanejat> arxius = new ArrayList<arxiuescanejat>();
        try
        {
            Cursor cursor = database.query(SqlHelper.TABLE_ESCANEJATS, allColumnsescanejats, where, null, null, null, ordenarper);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                arxiuescanejat arxiux = cursoralarxiuescanejat(cursor);
                arxius.add(arxiux);
                cursor.moveToNext();
            }

            if (!cursor.isClosed()) { cursor.close(); }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return arxius;
    }

    /** Retornem l'arxiu */
    public arxiuescanejat cursoralarxiuescanejat(Cursor cursor)
    {
        arxiuescanejat arxiux = null;
        try
        {
            arxiux= new arxiuescanejat();

            // Positions follow allColumnsescanejats: 0 _id, 1 idfill, 2 ruta.
            arxiux.setId(cursor.getLong(0));
            arxiux.setIdfill(cursor.getString(1));
            arxiux.setRuta(cursor.getString(2));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return arxiux;
    }
}
