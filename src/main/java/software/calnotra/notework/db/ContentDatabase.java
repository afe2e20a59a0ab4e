/*
 * SQLite helper for the CBContent.db database, version 1, with one table, clipboard, holding an
 * integer _id and a text content. It offers insert, update and delete by id, delete by exact
 * content, a query for all rows, and a purge that empties the table. An upgrade drops the table
 * and creates it again, so all stored rows are lost.
 */
package software.calnotra.notework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContentDatabase extends SQLiteOpenHelper
{
	static String DB_NAME = "CBContent.db";
	public static String TABLE_NAME = "clipboard";
	public static String KEY_ROWID = "_id", CONTENT_KEY = "content";

	public ContentDatabase(Context ctx)
	{
		super(ctx,DB_NAME,null,1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// An integer primary key becomes the rowid, so each insert gets a new id without setting
		// _id.
		db.execSQL("create table clipboard (_id integer primary key, content text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS clipboard");
		onCreate(db);
	}

	public boolean insert(String content)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(CONTENT_KEY,content);

		long res = db.insert(TABLE_NAME,null,values);

		// SQLiteDatabase.insert returns -1 on failure, otherwise the new row id.
		return res != -1;
	}

	public boolean update(int id,String data)
	{
		ContentValues values = new ContentValues();
		values.put(CONTENT_KEY,data);
		// True only if at least one row changed; an id that is not in the table gives false.
		return this.getWritableDatabase().update(TABLE_NAME,values,KEY_ROWID + "=" + id,null) > 0;
	}

	public Cursor getAllContents()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// The caller owns the returned cursor and must close it; columns come in table order, _id
		// then content.
		return db.rawQuery("select * from " + TABLE_NAME,null);
	}

	public boolean delete(int id)
	{
		return this.getWritableDatabase().delete(TABLE_NAME,KEY_ROWID + "=" + id,null) > 0;
	}

	public boolean deleteContent(String content)
	{
		// "content = NULL" never matches a row
		if (content == null)
			return false;
		// Deletes every row whose content matches exactly, so duplicate entries are all removed at
		// once.
		return this.getReadableDatabase().delete(TABLE_NAME,CONTENT_KEY + "=?",new String[]{content}) > 0;
	}

	public void purge()
	{
		// A null where clause deletes every row while keeping the table.
		this.getWritableDatabase().delete(TABLE_NAME,null,null);
	}
}
