package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Crear y actualizar la base de datos.
 */

class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Inicialización de la base de datos.
     *
     * @param context Contexto
     */

    DatabaseHelper(Context context) {
        // onUpgrade runs only when this version number is raised above the one stored in the file.
        super(context, "WifiPasswordManager.db", null, 1);
    }

    /**
     * Crear base de datos, con los campos necesarios.
     *
     * @param db Base de datos
     */

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The last_update default applies only to inserts that leave it out; NetworkDao always
        // supplies it.
        db.execSQL("CREATE TABLE Network (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, user TEXT, password TEXT, last_update DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ")");
    }

    /**
     * Actualizar base de datos
     *
     * @param db         Base de datos
     * @param oldVersion Version
     * @param newVersion Version
     */

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate issues a plain CREATE TABLE, so it fails if a table named Network still exists
        // at this point.
        db.execSQL("DROP TABLE IF EXISTS Network");
        onCreate(db);
    }

}
