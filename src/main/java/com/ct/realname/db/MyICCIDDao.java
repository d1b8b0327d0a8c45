/*
 * Stores an ICCID, a save time and a value kept in back1 for each order id, through a singleton
 * built from the application context. Each update method first runs checkIsHave, which inserts an
 * empty row when the order id is absent, then updates every row with that id and returns how many
 * rows changed. Each reader takes the cursor from selectByOrderId, keeps one column and closes the
 * cursor.
 */
package com.ct.realname.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ct.realname.RealNameApplication;

public class MyICCIDDao {
	private MyICCIDDBHelper helper;

	/**
	 * Created at class initialization from RealNameApplication.mContext, so that context has to be
	 * set before this class is first touched.
	 */
	private static final MyICCIDDao dao = new MyICCIDDao(RealNameApplication.mContext);
	
	public MyICCIDDao(Context mContext) {
		helper = new MyICCIDDBHelper(mContext);
	}

	public static MyICCIDDao getInstance() {
		return dao;
	}
	
	// search by orderId, newest saveTime first
	public Cursor selectByOrderId(String orderId){
		SQLiteDatabase db = helper.getReadableDatabase();
		String columns[] = null;
		String selection = "orderId=?";
		String[] selectionArgs = {orderId};
		String groupBy = null;
		String having = null;
		// saveTime is a VARCHAR, so rows sort as text: "9" comes before "10" in descending order.
		String orderBy = "savetime desc";
		Cursor cursor = db.query(MyICCIDDBHelper.MyICCICDBTableName, columns, selection, selectionArgs, groupBy, having, orderBy);
		return cursor;
	}
	
	private void checkIsHave(String orderId){
		Cursor cursor = selectByOrderId(orderId);
		if(cursor.moveToFirst()){
			cursor.close();
		}else{
			try{
				// Inserts a placeholder row with empty fields, so the update that follows matches
				// at least one row; if the insert fails, add swallows the error and the update
				// returns 0.
				add(orderId, "", "", "", "");
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				cursor.close();
			}
		}
	}
	
	public void add(String orderId,String iccId,String saveTime,String back1,String back2){
		try{
			SQLiteDatabase db = helper.getWritableDatabase();
			StringBuilder dataBuilder = new StringBuilder();
			dataBuilder.append("insert into ");dataBuilder.append(MyICCIDDBHelper.MyICCICDBTableName);
			dataBuilder.append(" (orderId,iccId,saveTime,back1,back2) values (?,?,?,?,?) ");
			Object[] bindArgs = {orderId,iccId,saveTime,back1,back2};
			db.execSQL(dataBuilder.toString(), bindArgs);
			db.close();
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	
	public int updateICCID(String orderId,String iccId){
		this.checkIsHave(orderId);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.clear();
		values.put("iccId", iccId+"");
		int update = db.update(MyICCIDDBHelper.MyICCICDBTableName, values, "orderId=?", new String[]{orderId});
		db.close();
		return update;
	}
	
	public int updatePuk(String orderId,String puk){
		this.checkIsHave(orderId);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.clear();
		// The value goes into the back1 column, which selectPukByOrderId reads back as index 4.
		values.put("back1", puk+"");
		int update = db.update(MyICCIDDBHelper.MyICCICDBTableName, values, "orderId=?", new String[]{orderId});
		db.close();
		return update;
	}
	
	public int updateSaveTime(String orderId,String saveTime){
		this.checkIsHave(orderId);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("saveTime", saveTime+"");
		int update = db.update(MyICCIDDBHelper.MyICCICDBTableName, values, "orderId=?", new String[]{orderId});
		db.close();
		return update;
	}
	
	public String selectSaveTimeByOrderId(String orderId){
		Cursor cursor = selectByOrderId(orderId);
		String	saveTime = "";
	// Keeps the column from the last row the cursor visits, so when one order id has several rows
	// only that row's value is returned; no rows gives the empty string.
	while(cursor.moveToNext()){
			saveTime = cursor.getString(3);
		}
		cursor.close();
		return saveTime;
	}
	
	
	public String selectIccIdByOrderId(String orderId){
		Cursor cursor = selectByOrderId(orderId);
		String	iccId = "";
	while(cursor.moveToNext()){
			iccId = cursor.getString(2);
		}
		cursor.close();
		return iccId;
	}
	
	public String selectPukByOrderId(String orderId){
		Cursor cursor = selectByOrderId(orderId);
		String	puk = "";
	while(cursor.moveToNext()){
			puk = cursor.getString(4);
		}
		cursor.close();
		return puk;
	}
}
