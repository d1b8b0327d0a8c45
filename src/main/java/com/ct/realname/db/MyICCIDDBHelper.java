/*
 * Opens the SQLite file icciddatabase.db and, when the file is first created, builds the icciddata
 * table in which MyICCIDDao keeps an ICCID, a save time and spare text fields per order id.
 */
package com.ct.realname.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ct.realname.util.Log;

public class MyICCIDDBHelper extends SQLiteOpenHelper {

	public static int MyICCIDDBVersion = 1;
	private static String MyICCICDBName = "icciddatabase.db";
	
	public static String MyICCICDBTableName = "icciddata";

	public MyICCIDDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	public MyICCIDDBHelper(Context context) {
		super(context, MyICCICDBName, null, MyICCIDDBVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("db", "数据库创建了");
		/* 创建ICCID表 */
		StringBuilder tb_creat = new StringBuilder();
		tb_creat.append("CREATE TABLE ");tb_creat.append(MyICCICDBTableName);tb_creat.append(" (");
		tb_creat.append("_id INTEGER PRIMARY KEY autoincrement, ");
		// MyICCIDDao reads columns by position (iccId at 2, saveTime at 3, back1 at 4), so
		// inserting a column earlier would shift those reads.
		tb_creat.append("orderId VARCHAR(100), ");
		tb_creat.append("iccId VARCHAR(100), ");
		tb_creat.append("saveTime VARCHAR(100), ");
		tb_creat.append("back1 VARCHAR(100), ");
		tb_creat.append("back2 VARCHAR(100)");
		tb_creat.append(" )");
		db.execSQL(tb_creat.toString());

	}

	/**
	 * Empty, so raising the version keeps the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
