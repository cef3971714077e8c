/*
 * Holds Gift rows in one SQLite table, mirrored by a static list shared across instances. The
 * constructor creates the table if a query on it fails. getAllGiftList reloads the list from the
 * table when it is null or empty, and the type filter, the Utility map fill and the version check
 * all use it. insert(List) wipes the table, stores each gift with version -1 and then stamps every
 * row with newVersion. insert(Gift) replaces the rows with a matching stageid, and each insert
 * nulls the list.
 */
package com.telvivex.xiaozhansdk.sqillite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvivex.xiaozhansdk.dal.Gift;
import com.telvivex.xiaozhansdk.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Gift19TableManager {
    
	public static final String DB_NAME = "telvivex_xiuchang"; // 数据库名
	private static final String TABLE_NAME = "telvivex_xiuchang_gift19"; // 表名
	private static final String DB_ID = "telvivex_xiuchang_gift19_id";
	
	private static final String stageid = "stageid";
	private static final String stagename = "stagename";
	private static final String stagetype = "stagetype";
	private static final String price = "price";
	private static final String imageurl = "imageurl";
	private static final String ordernum = "ordernum";
	private static final String unit = "unit";
	private static final String version = "version";
	
	/**
	 * Static, so all instances share one cache, and any constructor or insert clears it for every
	 * one of them.
	 */
	private static List<Gift> giftList;
	public static Map<Integer, Gift> giftMap;
    
	private TelvivexDbManager manager;
    private SQLiteDatabase db;
    
    /**
     * Target version set by the caller; the table is up to date when its first row carries at
     * least this value.
     */
    private int newVersion;
    
    
    /**
     * Queries first with a readable database; only a throwing query leads to createTable.
     */
    public Gift19TableManager(Context context, int _version){
    	manager = TelvivexDbManager.getInstance(context);
        db = manager.getReadableDatabase();  
        newVersion = _version;
        
		// 不存在  去新建一个
	    if (!isExsist()) {
	    	createTable();
	    }
	    
	    giftList = null;
	}
	
	 /**
	  * False only when the query throws (select returns null): a missing table. An empty table is
	  * kept, since the catalogue may be being written into it on another thread.
	  */
	 public Boolean isExsist(){
	    	Cursor cursor = select();
	    	Boolean exsist = cursor != null;
	    	if (cursor != null) cursor.close();
	    	return exsist;
	 }
	 
	 /**
	  * Example with newVersion 5: an empty table yields -1 and true; a first row with version 5
	  * yields false; one with 4 yields true.
	  */
	 public Boolean isNeedRefresh(){
		 int tableV = -1;
		 List<Gift> gifts = getAllGiftList();
		 if(gifts.size() > 0){
			 tableV = gifts.get(0).getVersion();
		 }
		 return newVersion > tableV;
	 }
		
		/**
		 * The drop discards stored rows, and getAllGiftList depends on this column order, reading
		 * indexes 1 to 8 after the id.
		 */
		public void createTable(){  
			db = manager.getWritableDatabase();
	        //删除已存在的旧表
	        String sql_drop = "DROP TABLE IF EXISTS " + TABLE_NAME;  
	        db.execSQL(sql_drop);  
	        
		   // 创建新表
		   String sql = "CREATE TABLE " + TABLE_NAME + " (" + DB_ID + " INTEGER primary key autoincrement, " + 
				    stageid + " integer," 
				    + stagename + " varchar(255)," 
				    + stagetype + " integer," 
				    + price + " integer," 
				    + imageurl + " varchar(255)," 
			        + ordernum + " integer," 
				    + unit + " varchar(255)," 
				    + version + " integer )";
	      
	        db.execSQL(sql);  
		}
		
		// 查询全部
		public Cursor select(){  
			Cursor cursor = null;
			try{
				db = manager.getReadableDatabase(); 
				// A failing query returns null, which isExsist reads as a missing table.
				cursor = db.query(TABLE_NAME, null, null, null, null, null, null);  
			}catch(Exception e){
			}
	        return cursor;  
		}
		
		public Cursor selectByDBId(long dbId){  
			Cursor cursor = null;
			try{
				db = manager.getReadableDatabase(); 
				cursor = db.query(TABLE_NAME, null, DB_ID + " = " + dbId, null, null, null, null);  
			}catch(Exception e){
			}
	        
	        return cursor;  
		}
		
		// 根据 stageid
		public Cursor selectByStageId(long stageid){  
			Cursor cursor = null;
			try{
				db = manager.getReadableDatabase(); 
				cursor = db.query(TABLE_NAME, null, Gift19TableManager.stageid + "=" + stageid, null, null, null, null);  
			}catch(Exception e){
			}
			return cursor;  
		}
		
	    // 清空
		public void clear(){  
			
			try{
				db = manager.getReadableDatabase(); 
				db.delete(TABLE_NAME, null, null);  
			}catch(Exception e){
			}
		}
	
		public void setUtilityMap(){
			
			List<Gift> gifts = getAllGiftList();
			for(Gift gift : gifts){
			   // Entries go into the shared Utility map by stageid, with a later duplicate
			   // replacing an earlier one.
			   Utility.giftMap.put(gift.getStageid(), gift);
			}
		}
		
		// 返回全部列表
		public List<Gift> getAllGiftList(){
			
			// The table is read again only when the cache is null or empty. The inserts reset it.
			List<Gift> gifts = giftList;
			if (gifts == null || gifts.size() <= 0) {
				gifts = new ArrayList<Gift>();
				Cursor cursor = select();
				// Zero rows leave the cursor after the end at once, so the list stays empty.
				cursor.moveToFirst();
			 	while (!cursor.isAfterLast())
			    {
			     Gift gift = new Gift();
			     gift.setStageid(cursor.getInt(1));
			     gift.setStagename(cursor.getString(2));
			     gift.setStagetype(cursor.getInt(3));
			     gift.setPrice(cursor.getInt(4));
			     gift.setImageurl(cursor.getString(5));
			     gift.setOrdernum(cursor.getInt(6));
			     gift.setUnit(cursor.getString(7));
			     gift.setVersion(cursor.getInt(8));

			     gifts.add(gift);

			     cursor.moveToNext();

			    }
			 	cursor.close();
			 	giftList = gifts;
			}
			
		 	return gifts;
			
		}
		
		// 根据 type 返回列表
		public List<Gift> getGiftListByType(int stagetype){

			List<Gift> allList = getAllGiftList();
			List<Gift> result = new ArrayList<Gift>();
			
			for(Gift modelgift : allList){
				if(modelgift.getStagetype() == stagetype)
				   result.add(modelgift);
			}
			
			// Larger ordernum first, so 3, 9, 6 returns as 9, 6, 3.
			Collections.sort(result, new OrdernumComparator());
		 	return result;
			
		}
		
		
		// 清空表后写入列表，并更新版本号
		public void insert(List<Gift> giftList){
			
			try
			{
				clear();
				db = manager.getWritableDatabase(); 
				// Every gift enters with version -1, and the update that follows stamps all rows
				// with newVersion.
				for (Gift gift : giftList) {
					ContentValues cv = dealWithInfo(gift);
				    db.insert(TABLE_NAME, null, cv);
				}
				// 更新数据库的 版本号
				ContentValues cvVersion = new ContentValues();
				cvVersion.put(version, newVersion);
				db.update(TABLE_NAME, cvVersion, null, null);
			}
			catch(Exception e){
				Log.v("insert list 19", e.getMessage());
			}
			// Runs after success or a logged failure alike, so the next read goes back to the
			// table.
			Gift19TableManager.giftList = null;
			
		}
		
		/*
		 * 插入数据库   相同 stageid 的旧数据先删除
		 */
		public long insert(Gift gift){
			// Old rows with this stageid are deleted by the id in column 0 before the insert,
			// which keeps one row per stageid here.
			Cursor cursor = selectByStageId(gift.getStageid());
		
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
			 	while (!cursor.isAfterLast())
			    {
			     long DBId = cursor.getLong(0);
			     delete(DBId);
			     cursor.moveToNext();
			    }
			}
		    cursor.close();
		    
		    db = manager.getWritableDatabase(); 
		    //从 gift 中获取键值
		    ContentValues cv = dealWithInfo(gift);
		    
		    long row = db.insert(TABLE_NAME, null, cv);
		    giftList = null;
			return row;
		}
		
		// 根据数据库的Id 删除
		public void delete(long Id){


			db = manager.getWritableDatabase(); 
			String where = DB_ID + " = ?";
			String[] whereValue ={Long.toString(Id)};

		    db.delete(TABLE_NAME, where, whereValue);

		}
		
		private ContentValues dealWithInfo(Gift gift){
			ContentValues cv = new ContentValues();
		    cv.put(stageid, gift.getStageid());
		    cv.put(stagename, gift.getStagename());
		    cv.put(stagetype, gift.getStagetype());
		    cv.put(price, gift.getPrice());
		    cv.put(imageurl, gift.getImageurl());
		    cv.put(ordernum, gift.getOrdernum());
		    cv.put(unit, gift.getUnit());
		    // The stored version stays -1 unless insert(List) overwrites it.
		    cv.put(version, -1);
			return cv;
		}
		
		public class OrdernumComparator implements Comparator{
		    @Override
		    public int compare(Object gift1, Object gift2) {
		    	Gift a=(Gift)gift1;
		    	Gift b=(Gift)gift2;
		        // A positive difference sorts a after b, so ordernum runs from high to low.
		        return b.getOrdernum()-a.getOrdernum();
		    }
		}
}
