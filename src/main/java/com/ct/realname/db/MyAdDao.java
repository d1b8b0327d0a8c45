/*
 * Keeps title and description text per ad in the addata table, through a shared singleton. Each
 * update method first calls checkIsHave, which inserts an empty row for an unknown ad, and then
 * updates every row with that ad. Each select method scans the cursor from selectByAd and returns
 * one column. Write paths close the database after each call, so the next call reopens it.
 */
package com.ct.realname.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ct.realname.RealNameApplication;

public class MyAdDao {
	private MyADDBHelper helper;
	/**
	 * Built when the class initializes and captures whatever RealNameApplication.mContext holds at
	 * that moment, so that field must be set first.
	 */
	private static final MyAdDao dao = new
	MyAdDao(RealNameApplication.mContext);
	public static MyAdDao getInstance() {
		return dao;
	}
	public MyAdDao(Context mContext) {
		helper = new MyADDBHelper(mContext);
	}
	//查找
	public Cursor selectByAd(String ad){
		SQLiteDatabase db = helper.getReadableDatabase();
		String columns[] = null;
		String selection = "ad=?";
		String[] selectionArgs = {ad};
		String groupBy = null;
		String having = null;
		String orderBy = "";
		// Returns an open cursor over all columns of the matching rows; the caller closes it, and
		// the empty orderBy adds no ordering.
		Cursor cursor = db.query(MyADDBHelper.MyAdDBTableName, columns, selection, selectionArgs, groupBy, having, orderBy);
		return cursor;
	} 
	
	//检查是否有此ad数据，没有的情况调用添加新对象
	private void checkIsHave(String ad){
		Cursor cursor = selectByAd(ad);
		if(cursor.moveToFirst()){
			cursor.close();
		}else{
			try{
				add(ad, "", "", "", "");
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				cursor.close();
			}
		}
	}
	
	//新增数据
	public void add(String ad,String title,String desc,String back1,String back2){
		try{
			SQLiteDatabase db = helper.getWritableDatabase();
			StringBuilder dataBuilder = new StringBuilder();
			dataBuilder.append("insert into ");dataBuilder.append(MyADDBHelper.MyAdDBTableName);
			dataBuilder.append(" (ad,title,desc,back1,back2) values (?,?,?,?,?) ");
			Object[] bindArgs = {ad,title,desc,back1,back2};
			db.execSQL(dataBuilder.toString(), bindArgs);
			db.close();
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	//更新title
	public int updateTitle(String ad,String title){
		this.checkIsHave(ad);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.clear();
		// Concatenation with an empty string turns a null title into the text "null".
		values.put("title", title+"");
		int update = db.update(MyADDBHelper.MyAdDBTableName, values, "ad=?", new String[]{ad});
		db.close();
		return update;
	}
	
	//更新描述
		public int updateDesc(String ad,String desc){
			this.checkIsHave(ad);
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("desc", desc+"");
			int update = db.update(MyADDBHelper.MyAdDBTableName, values, "ad=?", new String[]{ad});
			db.close();
			return update;
		}
	//select title
		public String selectTitleByAd(String ad){
			Cursor cursor = selectByAd(ad);
			String	title = "";
		// Keeps the value from the last matching row visited, or the empty string when none
		// matches; index 2 is title in the created schema.
		while(cursor.moveToNext()){
				title = cursor.getString(2);
			}
			cursor.close();
			return title;
		}
		
		//select desc
				public String selectDescByAd(String ad){
					Cursor cursor = selectByAd(ad);
					String	desc = "";
				while(cursor.moveToNext()){
					desc = cursor.getString(3);
					}
					cursor.close();
					return desc;
				}		
	
}
