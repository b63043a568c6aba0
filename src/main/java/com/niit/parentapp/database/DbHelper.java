/*
 * Keeps School rows in a local SQLite table that has an autoincrement id and a unique name. insert
 * looks up the id to choose between inserting and updating, and fetchFromTable reads every row
 * back into School objects. Each write method opens and closes its own database handle.
 */
package com.niit.parentapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.niit.parentapp.model.School;
import com.niit.parentapp.utils.CommonUtils;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {
	/**
	 * The UNIQUE name makes the CONFLICT_REPLACE inserts below replace a same-named school instead
	 * of failing, and IF NOT EXISTS lets this statement run again harmlessly.
	 */
	private static final String CREATE_TABLE_SCHOOL = "CREATE  TABLE  IF NOT EXISTS "
			+ "School"
			+ " ( id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR UNIQUE , nickName VARCHAR,schoolimage BLOB)";

	private final Context context;

	public DbHelper(Context context) {
		// A stored version lower than 2 triggers onUpgrade, which wipes the table.
		super(context, "Niit.db", null, 2);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("onCreate", "onCreate");
		db.execSQL(CREATE_TABLE_SCHOOL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.e("onUpgrade", "onUpgrade");
		// Upgrades keep no data: the table is dropped, preferences are cleared too, and onCreate
		// rebuilds an empty schema.
		db.execSQL("DROP TABLE IF EXISTS " + "School");
		CommonUtils.clearPreferences(context);
		onCreate(db);

	}

	public void insertToTable(School school){
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", school.name);
		cv.put("nickName", school.nickname);
		cv.put("schoolimage", school.schoolImage);
		// With CONFLICT_REPLACE, an existing row with the same name is deleted and the new row is
		// inserted under a fresh id.
		db.insertWithOnConflict("School", null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	
	}
		
	private void insertToTable(ContentValues cv){
		
		SQLiteDatabase db = getWritableDatabase();

		db.execSQL(CREATE_TABLE_SCHOOL);

		db.insertWithOnConflict("School", null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}
	
	/**
	 * Updates the school if a row with its id exists, otherwise inserts it.
	 */
	public void insert(School school) {
		Cursor cur = null;

		// A null or "0" id skips the lookup and is treated as new; any other id must be numeric or
		// parseInt throws.
		if (school.id != null && (!school.id.equalsIgnoreCase("0"))) {

			cur = selectOneItem(Integer.parseInt(school.id));
		}

		ContentValues cv = new ContentValues();
		cv.put("name", school.name);
		cv.put("nickName", school.nickname);
		cv.put("schoolimage", school.schoolImage);

		// No matching row means an insert without an id, so id "7" with no row 7 gets a generated
		// id rather than 7.
		if (cur == null || (cur != null && cur.getCount() == 0)) {

			insertToTable(cv);

		} else {

			updateToTable(school);

		}
	}

	private Cursor selectOneItem(int id) {
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery(String.format(
				"SELECT * FROM %s WHERE %s = %s", "School",
				"id", id), null);
	}

	public void updateToTable(School school) {
		SQLiteDatabase db = getWritableDatabase();

		db.execSQL(CREATE_TABLE_SCHOOL);

		ContentValues cv = new ContentValues();

		cv.put("name", school.name);
		cv.put("nickName", school.nickname);
		cv.put("schoolimage", school.schoolImage);

		try {

			// Matches on id only; if no row has that id, nothing changes and no error is raised.
			db.update("School", cv, "id" + "=?",
					new String[] { String.valueOf(school.id) });

		} catch (Exception e) {
			e.printStackTrace();
		}

		db.close();
	}

	public ArrayList<School> fetchFromTable() {

		SQLiteDatabase db = getReadableDatabase();

		ArrayList<School> schoolData = new ArrayList<School>();

		try {

			Cursor cur = db.query("School", null, null, null, null,
					null, null);

			// moveToFirst is false on an empty table, which leaves the list empty.
			if (cur.moveToFirst()) {
				do {

					School school = new School();
					school.id = cur.getString(cur
							.getColumnIndex("id"));

					school.name = cur.getString(cur
							.getColumnIndex("name"));

					school.nickname = cur.getString(cur
							.getColumnIndex("nickName"));

					school.schoolImage = cur.getString(cur
							.getColumnIndex("schoolimage"));

					schoolData.add(school);

				} while (cur.moveToNext());
			}

		} catch (Exception e) {
			// A failure while reading is logged, and the rows gathered so far are still returned.
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close(); // Closing database connection
			}
		}

		return schoolData;
	}

}
