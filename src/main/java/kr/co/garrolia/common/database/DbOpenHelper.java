/*
 * Wraps one SQLite database file, named from the given name plus ".db" at a fixed schema version,
 * and works on one current table at a time. open() must come first: it closes any earlier handles,
 * opens the file through DatabaseHelper, creates the table from tableInfo if needed and remembers
 * its name. The insert, update, delete, query and count methods all run against that remembered
 * table through mDB, and rows are addressed by an "_id" column. deleteTable and deleteDatabase
 * reopen the file with no table definition, so an upgrade run by them only drops a table. Callers
 * own and must close every returned Cursor.
 */
package kr.co.garrolia.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.Hashtable;

import kr.co.garrolia.common.util.CommonUtil;

public class DbOpenHelper
{
	/**
	 * This instance's own handle: opening, closing or deleting through another instance leaves it
	 * alone.
	 */
	public SQLiteDatabase mDB;
	/**
	 * Rebuilt on every open, deleteTable and deleteDatabase; close() releases it after mDB.
	 */
	private DatabaseHelper mDBHelper;
	/**
	 * Current table set by open(); every CRUD method and onUpgrade use it, so it must be set
	 * before they are called.
	 */
	private String tableName;
	
	private Context mCtx = null;
	public String name = "";
	public int version = 0; 
	
	/**
	 * Stores settings only, with no disk access; for example ("memo", 2) targets the file
	 * "memo.db" at version 2.
	 */
	public DbOpenHelper(Context ctx, String db_name, int db_ver)
	{
		mCtx = ctx;
		
		this.name = String.format("%s.db", db_name);
		this.version = db_ver;
	}
	
	/**
	 * tableInfo is appended after "create table if not exists ", so it must be the table name
	 * followed by its column list in parentheses.
	 */
	public DbOpenHelper open(String tableName, String tableInfo) throws SQLException
	{
		// Any earlier handle is closed first, so opening a second table on this instance gives up
		// the first.
		try{ close(); }catch(Exception e) { e.printStackTrace(); }
		this.tableName = tableName;
		
		// getWritableDatabase runs onCreate for a new file or onUpgrade when the stored version is
		// lower, both using this tableInfo.
		mDBHelper = new DatabaseHelper(mCtx, name, null, version, tableInfo);
		mDB = mDBHelper.getWritableDatabase();
		CommonUtil.DebugLog("DbOpenHelper::open  : "+tableName+", "+mDB.getVersion()+", "+version);
		// onCreate runs only when the file is first made, so a table added to an existing file is
		// created here.
		mDB.execSQL("create table if not exists " + tableInfo);
		
		if(mDB.getVersion() == version)
		{
			mDB.execSQL("create table if not exists " + tableInfo);
		}
		return this;
	}
	
	
	/**
	 * The database handle is closed before its helper, and each field is nulled so a second call
	 * does nothing.
	 */
	public void close()
	{	
		try{
			if(mDB != null)
			{
				mDB.close();
				mDB = null;
			}
			if(mDBHelper != null) 
			{
				mDBHelper.close();
				mDBHelper = null;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The second constructor argument is the database file name, and that is what this fileName
	 * field holds.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * Null when the outer class opens only to drop tables or find the file path; then onCreate
		 * and onUpgrade create nothing.
		 */
		private String tableInfo = null;
		
		private String fileName = null;
		
		public DatabaseHelper(Context context, String fileName, SQLiteDatabase.CursorFactory factory, int version, String tableInfo)
		{
			super(context, fileName, factory, version);
			this.fileName = fileName;
			this.tableInfo = tableInfo;
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Log.d("", "DatabaseHelper onCreate " + fileName );
			// Only the table of the open() call that first makes the file is created here.
			if(tableInfo != null) db.execSQL("create table if not exists " + tableInfo);
		}

		/**
		 * Drops the table the outer instance opened, then recreates it from tableInfo. With a
		 * null tableInfo, as in deleteTable and deleteDatabase, nothing is recreated.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.d("", "DatabaseHelper onUpdate " + fileName + oldVersion + ", " + newVersion);
			db.execSQL("DROP TABLE IF EXISTS " + DbOpenHelper.this.tableName);
			
			if(tableInfo != null)onCreate(db);
		}
	}
	
	
	
	/**
	 * Integer values are stored as integers; any other value is cast to String, so a Long or
	 * Double throws ClassCastException and a null value is stored as SQL NULL. Returns the new row
	 * id, or -1 when the insert fails.
	 */
	public long insertColumn(Hashtable<String, Object> hash)
	{
		ContentValues values = new ContentValues();
		
		for(String key : hash.keySet())
		{
			Object obj = hash.get(key);
			if(obj instanceof Integer)
			{
				values.put(key, (Integer)obj);
			}
			else
			{
				values.put(key, (String)obj);
			}
		}
		
		return mDB.insert(tableName, null, values);
	}
	/**
	 * Replaces the given columns of the row whose _id equals rowId; true only if at least one row
	 * changed, so an unknown id gives false.
	 */
	public boolean updateColumn(long rowId, Hashtable<String, Object> hash)
	{
		ContentValues values = new ContentValues();
		for(String key : hash.keySet()) {
			Object obj = hash.get(key);
			if(obj instanceof Integer) {
				values.put(key, (Integer)obj);
			} else {
				values.put(key, (String)obj);
			}
		}
		
		return mDB.update(tableName, values, "_id=" + rowId, null) > 0;
	}
	
	/**
	 * Deletes row num and inserts the values as a new row with a fresh _id, returned like
	 * insertColumn; if num does not exist only the insert happens.
	 */
	public long goLast(long num, Hashtable<String, Object> hash)
	{
		deleteColumn(num);
		ContentValues values = new ContentValues();
		for(String key : hash.keySet()) {
			Object obj = hash.get(key);
			if(obj instanceof Integer) {
				values.put(key, (Integer)obj);
			} else {
				values.put(key, (String)obj);
			}
		}
		
		return mDB.insert(tableName, null, values);
	}

	
	public boolean deleteColumn(long rowId)
	{
		return mDB.delete(tableName, "_id=" + rowId, null) > 0;
	}
	
	/**
	 * False when the table was already empty.
	 */
	public boolean deleteAllColumn()
	{
		return mDB.delete(tableName, null, null) > 0;
	}
	
	/**
	 * Drops the named table, which may differ from the current one.
	 */
	public void deleteTable(String name)
	{
		close();
		// With null tableInfo, an upgrade triggered here drops the last opened table and creates
		// nothing.
		mDBHelper = new DatabaseHelper(mCtx, this.name, null, version, null);
		mDB = mDBHelper.getWritableDatabase();
		
		// After a successful open the stored version equals version, so this branch runs unless a
		// downgrade or open error intervenes.
		if(mDB.getVersion() >= version){
			CommonUtil.DebugLog("deleteTable : " + name);
			mDB.execSQL("drop table if exists " + name);
			mDB.close();
			
		}
	}
	
	// 디비 삭제   
	public void deleteDatabase()
	{
		CommonUtil.DebugLog("deleteDatabase " + name + ", " + version);
		close();
		// The file is opened only to read its path; both handles are closed before the file is
		// removed.
		mDBHelper = new DatabaseHelper(mCtx, name, null, version, null);
		mDB = mDBHelper.getReadableDatabase();
		File file = new File(mDB.getPath());
		close();
		file.delete();
	}
	
	/**
	 * Returns every row and column of the current table in storage order.
	 */
	public Cursor getAllColumns()
	{
		Cursor cursor = mDB.query(tableName, null, null, null, null, null, null);
		return cursor;
	}
	
	/**
	 * where_query is pasted after "where" as raw SQL and must not be empty, or the statement ends
	 * in "where ".
	 */
	public Cursor getColumns(String where_query){
	
		Cursor cursor = mDB.rawQuery("select * from " + tableName + " where "+where_query, null);
		
		return cursor;
	}
	
	/**
	 * Either argument may be empty to skip its clause; for example ("", "_id desc") gives "select
	 * * from T order by _id desc", while null throws NullPointerException.
	 */
	public Cursor getColumns(String where_query, String order){
		
		String query = "select * from " + tableName;
		if(where_query.length() > 0) query += " where "+ where_query;
		if(order.length() > 0) query += " order by "+ order;
		Cursor cursor = mDB.rawQuery(query, null);
		return cursor;
	}
	
	/**
	 * Counts by loading every row into a cursor, then closes it.
	 */
	public int getColumneCount()
	{
		Cursor cursor = mDB.rawQuery("select * from " + tableName, null);
		
		int cnt = cursor.getCount();
		cursor.close();
		
		return cnt;
	}
	
	
	public boolean exist()
	{
		return getColumneCount()>0;
	}
	
	/**
	 * Pair with endTransaction, which commits unconditionally.
	 */
	public void beginTransaction()
	{
		mDB.beginTransaction();
	}
	
	/**
	 * Marks the transaction successful before ending it, so all work since beginTransaction is
	 * committed.
	 */
	public void endTransaction()
	{
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}
	
	

	/**
	 * Queries the table passed in, not the current one; name is bound as a parameter, and a null
	 * name is bound as the text "null".
	 */
	public Cursor getMatchName(String tableName, String name) 
	{
		Cursor cursor = mDB.rawQuery("select * from " + tableName + " where name=?", new String[] { String.valueOf(name) });
		return cursor;
	}
}
