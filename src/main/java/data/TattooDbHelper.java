package data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's database, which holds the favourite tutorials in table tattoo.
 */
public class TattooDbHelper extends SQLiteOpenHelper {

    public TattooDbHelper(Context context) {
        // Version 1. onCreate runs only when the file does not exist yet.
        super(context, "tattoo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is given by SQLite. Every other column is text.
        db.execSQL("CREATE TABLE tattoo (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, step TEXT, position TEXT, level TEXT, main_img TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Opening the database for writing creates it and its table when they do not exist yet.
    public void createDatabase() throws IOException {
        getWritableDatabase();
    }

    public void openDatabase() throws SQLException {
        getReadableDatabase();
    }
}
