/*
 * Opens the city database through one lazily built helper. The first read creates the file by
 * running the bundled SQL script statement by statement, and select then runs raw queries on it.
 */
package com.branero.santanderBikes.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branero.santanderBikes.ApplicationContextProvider;
import com.branero.santanderBikes.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Acceso a la base de datos de la ciudad (R.string.dbName). La primera vez que se abre se crea
 * ejecutando el script SQL de assets, sentencia a sentencia (separadas por ';').
 */
public class DataBaseManager extends SQLiteOpenHelper {

	private static final String SCRIPT = "datos.sql";

	private static DataBaseManager instance = null;

	private final Context context;

	private DataBaseManager(Context context) {
		super(context, context.getString(R.string.dbName), null, 1);
		this.context = context;
	}

	/**
	 * Synchronized so concurrent first calls share one helper. The application context must
	 * already be set, since the constructor reads the database name from it.
	 */
	public static synchronized DataBaseManager instance() {
		if (instance == null) {
			instance = new DataBaseManager(ApplicationContextProvider.getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			InputStream in = context.getAssets().open(SCRIPT);
			// Every ';' ends a statement, so no statement may hold one inside a literal; pieces
			// that trim to empty, such as the tail after the last ';', are skipped.
			Scanner sentencias = new Scanner(in, "UTF-8").useDelimiter(";");
			while (sentencias.hasNext()) {
				String sql = sentencias.next().trim();
				if (sql.length() > 0) {
					db.execSQL(sql);
				}
			}
			in.close();
		} catch (IOException e) {
			throw new Error("No se puede leer " + SCRIPT, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The caller owns the returned cursor and must close it; when the database does not exist yet,
	 * the first call here triggers onCreate.
	 */
	public Cursor select(String sql) {
		return getReadableDatabase().rawQuery(sql, null);
	}
}
