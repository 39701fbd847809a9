/*
 * Stores package names in one SQLite table, appList, keyed by an auto-increment id. The
 * constructor opens a writable database at once and keeps it for every query method, so callers
 * must call close when done. Names are not unique, and removeApp deletes every row with a matching
 * name.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AccessibleAppDatabase extends SQLiteOpenHelper {
	private SQLiteDatabase database;

	public AccessibleAppDatabase(Context context) {
		super(context, "accessibleApp.db", null, 1);
		database = getWritableDatabase();
	}

	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db != null) {
			// Runs only when the database file is first created.
			db.execSQL("CREATE TABLE appList (_id integer primary key autoincrement, package_name text not null )");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (db != null) {
			// Any version change discards the stored names and recreates an empty table.
			db.execSQL("DROP TABLE IF EXISTS appList");
			onCreate(db);
		}
	}

	public void resetTable() {
		database.execSQL("DROP TABLE IF EXISTS appList");
		onCreate(database);
	}

	public boolean addApp(String packageName) {
		ContentValues values = new ContentValues();
		values.put("package_name", packageName);
		long result = database.insert("appList", null, values);
		// insert returns -1 on failure, so false means no row was written.
		return (result != -1) ? true : false;
	}

	public ArrayList<String> getAllApps() {
		ArrayList<String> packageNames = new ArrayList<String>();
		String query = "package_name";
		Cursor c = null;
		try {
			// Rows come back sorted by package name; on any error the message is logged and the
			// names read so far are returned.
			c = database.query("appList", new String[] { query }, null, null, null, null, "package_name ASC");
			if (c != null && c.moveToFirst()) {
				int index = c.getColumnIndex(query);
				do {
					packageNames.add(c.getString(index));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Logger.error("AnySupport", String.format("[Main] AppAccessManager-getAllApp <error : %s>", e.toString()));
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return packageNames;
	}

	public boolean removeApp(String packageName) {
		String[] deleteValues = { packageName };
		// Returns true if at least one row matched; all copies of a name stored twice go in one
		// call.
		return database.delete("appList", "package_name=?", deleteValues) > 0;
	}

	public boolean clearApps() {
		return database.delete("appList", null, null) > 0;
	}

}
