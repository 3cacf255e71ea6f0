package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.wifi.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import objects.LoginRecord;

/**
 * Responsable de guardar, editar, eliminar y buscar contraseñas WIFI
 * en la base de datos.
 */

public class NetworkDao {

    /**
     * Opened once in the constructor and kept for the life of this object; every method below uses
     * this same writable handle.
     */
    private SQLiteDatabase db;

    /**
     * Inicialización de la base de datos.
     *
     * @param context Contexto
     */

    public NetworkDao(Context context) {
        // onCreate of the helper creates the Network table the first time the file does not exist.
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        db = databaseHelper.getWritableDatabase();
    }

    /**
     * Añadir nuevos datos.
     *
     * @param name     Red WIFI
     * @param username Nombre de usuario
     * @param password Contraseña
     * @return Valor booleano
     */

    public boolean add(String name, String username, String password) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("user", username);
        values.put("password", password);
        // Set explicitly, so rows written here carry the slash format, not the column default from
        // CURRENT_TIMESTAMP; searches in getBy match against this text.
        values.put("last_update", DateUtils.getDate("yyyy/MM/dd HH:mm:ss"));
        // insert returns -1 when the row could not be written.
        return db.insert("Network", null, values) != -1;
    }

    /**
     * Actualizar una contraseña existente por id.
     *
     * @param id       Id
     * @param name     Red WIFI
     * @param username Nombre de usuario
     * @param password Contraseña
     * @return Valor booleano
     */

    public boolean update(int id, String name, String username, String password) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("user", username);
        values.put("password", password);
        values.put("last_update", DateUtils.getDate("yyyy/MM/dd HH:mm:ss"));
        String where = "id = " + id;
        // Returns false when no row has this id, not only on error.
        return db.update("Network", values, where, null) > 0;
    }

    /**
     * Borrar contraseña por id.
     *
     * @param id Id
     * @return Valor booleano
     */

    public boolean delete(int id) {
        String where = "id=" + id;
        // Returns false when no row has this id.
        return db.delete("Network", where, null) > 0;
    }

    /**
     * Obtener todas las redes existentes.
     *
     * @return Lista de redes
     */

    public ArrayList<LoginRecord> getAll() {
        String[] columns = new String[]{"id", "name", "user", "password", "last_update"};
        return readNetworks(db.query("Network", columns, null, null, null, null, "name DESC"));
    }

    /**
     * Busqueda de datos por nombre, nombre de usuario, contraseña o última actualización.
     *
     * @param value Valor
     * @return Lista de redes encontradas
     */

    public ArrayList<LoginRecord> getBy(String value) {
        String[] columns = new String[]{"id", "name", "user", "password", "last_update"};
        String where = "name LIKE ? OR " +
                "user LIKE ? OR " +
                "password LIKE ? OR " +
                "last_update LIKE ?";
        // Substring match: "home" becomes "%home%". A null value becomes "%null%" by string
        // concatenation, and any % or _ inside value also acts as a wildcard.
        String pattern = "%" + value + "%";
        String[] whereArgs = new String[]{pattern, pattern, pattern, pattern};
        return readNetworks(db.query("Network", columns, where, whereArgs, null, null, "name DESC"));
    }

    /**
     * Leer base de datos con el cursor
     *
     * @param cursor Cursor
     * @return Una lista de datos con id, nombre, nombre de usuario, contraseña y última actualización.
     */

    private ArrayList<LoginRecord> readNetworks(Cursor cursor) {
        ArrayList<LoginRecord> networks = new ArrayList<>();
        // An empty result returns an empty list, never null.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String username = cursor.getString(cursor.getColumnIndex("user"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                String last_update = cursor.getString(cursor.getColumnIndex("last_update"));
                networks.add(new LoginRecord(id, name, username, password, last_update));
            } while (cursor.moveToNext());
            // Sorted again in Java with String.compareTo, descending and case-sensitive, so this
            // order is the one callers get, whatever collation the query used.
            Collections.sort(networks, new Comparator<LoginRecord>() {
                @Override
                public int compare(LoginRecord o1, LoginRecord o2) {
                    return o2.getName().compareTo(o1.getName());
                }
            });
        }
        cursor.close();
        return networks;
    }

}
