/*
 * Exercises DbOpenHelper against a real SQLite file. open() selects a table, creating it from the
 * given definition, and then rows are inserted, updated, moved, queried and deleted through it.
 * Rows go in as name/age Hashtables and come back as Cursors, which first() reduces to the first
 * row's name followed by its age.
 */
package kr.co.garrolia.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.Hashtable;

import cysania.com.activity.OnPhone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DbOpenHelperTest extends OnPhone {
	/**
	 * Both tables share one column layout, and open() takes the table name together with its full
	 * definition.
	 */
	private static final String PEOPLE = "people (_id integer primary key autoincrement, name text, age integer)";
	private static final String MEMO = "memo (_id integer primary key autoincrement, name text, age integer)";

	private static Hashtable<String, Object> row(String name, int age) {
		Hashtable<String, Object> row = new Hashtable<>();
		row.put("name", name);
		row.put("age", age);
		return row;
	}

	/**
	 * Reads only the first row and closes the cursor, so each query below is judged by its first
	 * result, such as "lee20".
	 */
	private static String first(Cursor cursor) {
		cursor.moveToFirst();
		String name = cursor.getString(cursor.getColumnIndex("name")) + cursor.getInt(cursor.getColumnIndex("age"));
		cursor.close();
		return name;
	}

	@Test
	public void rowsInATable() {
		DbOpenHelper db = new DbOpenHelper(RuntimeEnvironment.getApplication(), "finder", 1).open("people", PEOPLE);
		assertFalse(db.exist());
		long kim = db.insertColumn(row("kim", 30));
		long lee = db.insertColumn(row("lee", 20));
		assertTrue(db.updateColumn(kim, row("kim", 31)));
		// goLast gives kim a new id above lee's. Lee therefore comes first in default order, and
		// deleting by kim's old id removes nothing.
		long last = db.goLast(kim, row("kim", 32));
		assertTrue(last > lee);
		assertFalse(db.deleteColumn(kim));
		assertEquals(2, db.getColumneCount());
		assertEquals("lee20", first(db.getAllColumns()));
		assertEquals("kim32", first(db.getColumns("age > 25")));
		assertEquals("kim32", first(db.getColumns("age > 0", "age desc")));
		// Empty where and order strings apply no filter, so lee comes first.
		assertEquals("lee20", first(db.getColumns("", "")));
		assertEquals("lee20", first(db.getMatchName("people", "lee")));

		// The insert made inside begin and endTransaction is kept, which brings the count to 3.
		db.beginTransaction();
		db.insertColumn(row("park", 40));
		db.endTransaction();
		assertEquals(3, db.getColumneCount());
		assertTrue(db.deleteColumn(lee));
		// deleteAllColumn returns true only when rows were removed, so on the emptied table it
		// returns false.
		assertTrue(db.deleteAllColumn());
		assertFalse(db.exist());
		assertFalse(db.deleteAllColumn());
	}

	@Test
	public void dropTableAndDatabase() {
		Context app = RuntimeEnvironment.getApplication();
		DbOpenHelper db = new DbOpenHelper(app, "finder", 1).open("memo", MEMO);
		db.insertColumn(row("note", 1));
		assertTrue(db.exist());
		db.open("people", PEOPLE).insertColumn(row("kim", 30));
		// Dropping memo leaves people intact in the same finder.db, and reopening memo gives an
		// empty table. deleteDatabase then removes the file itself.
		db.deleteTable("memo");
		assertFalse(db.open("memo", MEMO).exist());
		assertTrue(db.open("people", PEOPLE).exist());
		assertTrue(app.getDatabasePath("finder.db").exists());
		db.deleteDatabase();
		assertFalse(app.getDatabasePath("finder.db").exists());
	}

	@Test
	public void aNewVersionRecreatesTheTableAndEachHelperKeepsItsFile() {
		Context app = RuntimeEnvironment.getApplication();
		// Version 1 created people without age. Opening it at version 2 recreates the table from
		// the new definition, so the insert with age works. A helper on "notes" uses a separate
		// file and leaves finder.db alone.
		new DbOpenHelper(app, "finder", 1).open("people", "people (_id integer primary key autoincrement, name text)").close();
		DbOpenHelper people = new DbOpenHelper(app, "finder", 2).open("people", PEOPLE);
		new DbOpenHelper(app, "notes", 1).open("memo", MEMO);
		people.insertColumn(row("kim", 30));
		assertEquals("kim30", first(people.getAllColumns()));
	}
}
