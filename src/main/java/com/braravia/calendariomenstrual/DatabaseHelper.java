package com.braravia.calendariomenstrual;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * None of the tables has a key, so duplicate rows are possible. The queries elsewhere read only
 * the first matching row.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /*
        Versión de la base de datos
    */
    public static final int DATABASE_VERSION = 10;

    /*
        Nombre de la base de datos
     */
    public static final String DATABASE_NAME = "MenstruacionDB";

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        // Raising DATABASE_VERSION makes onUpgrade run on the next open. That drops and recreates
        // every table, losing all stored data.
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);

        /*
            Creación de tabla Params
         */
        sqlCreateParams = "CREATE TABLE Params (" +
                "key VARCHAR, " +
                "value INTEGER" +
                ")";

        /*
            Creación del resto de las tablas de la base de datos
        */
        sqlCreateDays = "CREATE TABLE Days (" +
                "date INTEGER, " +
                "type VARCHAR" +
                ")";

        sqlCreateNotes = "CREATE TABLE Notes (" +
                "date INTEGER, " +
                "content VARCHAR" +
                ")";

    }

    /**
     * These final fields are assigned after super(). onCreate runs only later, when the database
     * is first opened, so the statements are ready by then.
     */
    final String sqlCreateParams;
    final String sqlCreateDays;
    final String sqlCreateNotes;


    /*
        Vaciar y recrear nueva BD
     */
    public void deleteData(SQLiteDatabase db) {

        // Vaciar parámetros
        db.execSQL("DROP TABLE IF EXISTS Params");
        db.execSQL(sqlCreateParams);

        // Vaciar días apuntados
        db.execSQL("DROP TABLE IF EXISTS Days");
        db.execSQL(sqlCreateDays);

        // Vaciar notas apuntadas
        db.execSQL("DROP TABLE IF EXISTS Notes");
        db.execSQL(sqlCreateNotes);
    }

    /*
        Crear base de datos inicial
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreateParams);
        db.execSQL(sqlCreateDays);
        db.execSQL(sqlCreateNotes);
    }

    /*
        Actualizar y modificar la base de datos (cuando haya cambios)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Params");
        db.execSQL(sqlCreateParams);

        db.execSQL("DROP TABLE IF EXISTS Days");
        db.execSQL(sqlCreateDays);

        db.execSQL("DROP TABLE IF EXISTS Notes");
        db.execSQL(sqlCreateNotes);

    }
}
