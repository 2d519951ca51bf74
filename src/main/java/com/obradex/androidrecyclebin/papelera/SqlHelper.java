/*
 * Defines and opens a SQLite database with two tables: one row per deleted file (name, size, type,
 * deletion date, original path, device path, selected flag), and one row per scanned path with a
 * child id. The database file sits in a ".databases/" folder under the path given to the
 * constructor. SQLiteOpenHelper calls onCreate the first time that file is opened, and onUpgrade
 * when DATABASE_VERSION is higher than the stored version. The data source shares the column-name
 * constants and reads deleted-file columns by position.
 */
package com.obradex.androidrecyclebin.papelera;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqlHelper extends SQLiteOpenHelper  
{
   /** columnas de la basedatos */
    public static final String COLUMN_ID 				= "_id";
    public static final String COLUMN_TIPUS 			= "tipus";
    public static final String COLUMN_NOM 				= "nom";
    public static final String COLUMN_TAMANY 			= "tamany";
    public static final String COLUMN_DATAESBORRAT 		= "dataesborrat";
    public static final String COLUMN_RUTAORIGINAL 		= "rutaoriginal";
    public static final String COLUMN_RUTADELDISPOSITIU = "rutadeldispositiu";
    public static final String COLUMN_SELECTED 			= "selected";
    public static final String COLUMN_IDFILL 			= "idfill";
    public static final String COLUMN_RUTA 				= "ruta";

    /** nombre de la base de datos */
    public static String 	DATABASE_NAME = ".esborrats.db";
    public static String 	TABLE_ESBORRATS = "tarxiusesborrats"; 
    public static String 	TABLE_ESCANEJATS = "tarxiusescanejats"; 
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    public static int    	DATABASE_VERSION = 1;
    /**
     * Set by the constructor to the folder that holds the database file.
     */
    public String 			DATABASE_PATH = "";

    //orden de creacio de les columnes
    public final String DATABASE_CREATE_TABLE_ESBORRATS = "create table if not exists " + TABLE_ESBORRATS + "(_id integer primary key, " + COLUMN_NOM + " text not null, " + COLUMN_TAMANY + " long, " + COLUMN_TIPUS + " integer, " + COLUMN_DATAESBORRAT + " text not null, " + COLUMN_RUTAORIGINAL + " text not null, " + COLUMN_RUTADELDISPOSITIU + " text not null, " + COLUMN_SELECTED + " integer);";
    /**
     * Both statements use "if not exists", so running them again on an existing database does not
     * fail.
     */
    public final String DATABASE_CREATE_TABLE_ESCANEJATS = "create table if not exists " + TABLE_ESCANEJATS + "(_id integer primary key, " + COLUMN_IDFILL + " integer not null, " + COLUMN_RUTA + " text not null);";

    /** Constructor */
    public SqlHelper(Context context, int numpestanya, String rutadelaplicacioelementuspartagits)
    {
        // The base path is joined without a separator, so it must end with one: a base of
        // "/x/app/" gives "/x/app/.databases/.esborrats.db".
        super(context, rutadelaplicacioelementuspartagits + ".databases/" + DATABASE_NAME, null, DATABASE_VERSION);
        DATABASE_PATH = rutadelaplicacioelementuspartagits + ".databases/";
    }

    /** Crea les taules de la BD */
    public void CreateDB(SQLiteDatabase database)
    {
        // Runs the same statements as onCreate, and can be called at any time on an open database
        // to create missing tables.
        database.execSQL(DATABASE_CREATE_TABLE_ESBORRATS);
        database.execSQL(DATABASE_CREATE_TABLE_ESCANEJATS);
    }

    /** Crea la base de dades */
    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // Runs only when the database file has no stored version yet.
        database.execSQL(DATABASE_CREATE_TABLE_ESBORRATS);
        database.execSQL(DATABASE_CREATE_TABLE_ESCANEJATS);
    }

    /** Actualiza la base de dades */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(SqlHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        // IF EXISTS lets the drop succeed even when a table is already absent; every stored row is
        // discarded.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ESBORRATS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ESCANEJATS);
    }
}
