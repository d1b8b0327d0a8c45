/*
 * Opens the SQLite file addatabase.db through the Android helper and, when the file is first
 * created, builds the addata table that MyAdDao reads and writes.
 */
package com.ct.realname.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ct.realname.util.Log;

public class MyADDBHelper extends SQLiteOpenHelper {

	/**
	 * The one-argument constructor reads this static field when it runs, so a change affects only
	 * helpers built afterwards.
	 */
	public static int MyAdDBVersion = 1;
	private static String MyAdDBName = "addatabase.db";
	
	public static String MyAdDBTableName = "addata";

	public MyADDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	public MyADDBHelper(Context context) {
		super(context, MyAdDBName, null, MyAdDBVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("db", "数据库创建了");
		/* 创建广告表 */
		StringBuilder tb_creat = new StringBuilder();
		// Column order matters: MyAdDao reads title and desc by position, as indexes 2 and 3.
		tb_creat.append("CREATE TABLE ");tb_creat.append(MyAdDBTableName);tb_creat.append(" (");
		tb_creat.append("_id INTEGER PRIMARY KEY autoincrement, ");
		tb_creat.append("ad VARCHAR(100), ");
		tb_creat.append("title VARCHAR(100), ");
		tb_creat.append("desc VARCHAR(100), ");
		tb_creat.append("back1 VARCHAR(100), ");
		tb_creat.append("back2 VARCHAR(100)");
		tb_creat.append(" )");
		db.execSQL(tb_creat.toString());

	}

	/**
	 * Does nothing, so a higher version number leaves the existing table untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
