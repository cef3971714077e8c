/*
 * Keeps the gift catalogue in a SQLite table of the shared database, with a static in-memory list
 * over it. The constructor creates the table when it is missing. isNeedRefresh compares the
 * version stored in the rows with the version passed in, and insert replaces every row and stamps
 * that version. getAllGiftList, getGiftListByType and setUtilityMap all read through the cached
 * list. The cache is shared by every instance, and both the constructor and insert drop it.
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

public class Gift11TableManager {
    
	public static final String DB_NAME = "telvivex_xiuchang"; // 数据库名
	private static final String TABLE_NAME = "telvivex_xiuchang_gift11"; // 表名
	private static final String DB_ID = "telvivex_xiuchang_gift11_id";
	
	private static final String stageid = "stageid";
	private static final String stagename = "stagename";
	private static final String stagetype = "stagetype";
	private static final String price = "price";
	private static final String imageurl = "imageurl";
	private static final String ordernum = "ordernum";
	private static final String unit = "unit";
	private static final String version = "version";
	
	/**
	 * A static cache shared by all instances; null or empty means the next getAllGiftList reloads
	 * it from the table.
	 */
	private static List<Gift> giftList;
    
	private TelvivexDbManager manager;
    private SQLiteDatabase db;
    
    /**
     * The catalogue version passed by the caller; insert writes it into every row and
     * isNeedRefresh compares against it.
     */
    private int newVersion;
    
    
    public Gift11TableManager(Context context, int _version){
    	manager = TelvivexDbManager.getInstance(context);
        db = manager.getReadableDatabase();  
        newVersion = _version;
        
		// 不存在  去新建一个
	    if (!isExsist()) {
	    	createTable();
	    }
	    
	    // Dropping the cache makes the first read after construction go to the table.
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
	 
	 public Boolean isNeedRefresh(){
		 // Stays -1 when the table is empty, so any version of 0 or more asks for a refresh.
		 // Example: rows stamped 3 and newVersion 5 gives 5 > 3, true. Only the first row is read,
		 // because insert stamps every row alike.
		 int tableV = -1;
		 List<Gift> gifts = getAllGiftList();
		 if(gifts.size() > 0){
			 tableV = gifts.get(0).getVersion();
		 }
		 return newVersion > tableV;
	 }
		
		public void createTable(){  
			db = manager.getWritableDatabase();
	        //删除已存在的旧表
	        String sql_drop = "DROP TABLE IF EXISTS " + TABLE_NAME;  
	        // Any table of this name is dropped first, so its rows are lost.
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
	      
	        // Keep the column order as declared: getAllGiftList reads by position, with 0 the
	        // autoincrement id, 1 stageid and so on through 8 version.
	        db.execSQL(sql);  
		}
		
		// 查询全部
		public Cursor select(){  
			Cursor cursor = null;
			try{
				db = manager.getReadableDatabase(); 
				cursor = db.query(TABLE_NAME, null, null, null, null, null, null);  
			}catch(Exception e){
			}
	        // Null when the query throws, which isExsist takes to mean the table is missing.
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
			   // Keyed by stageid, so a duplicate id keeps the row read last.
			   Utility.giftMap.put(gift.getStageid(), gift);
			}
		}
		
		// 返回全部列表
		public List<Gift> getAllGiftList(){
			
			// The cache is refilled only while it is null or empty. The insert method drops it.
			List<Gift> gifts = giftList;
			if (gifts == null || gifts.size() <= 0) {
				gifts = new ArrayList<Gift>();
				Cursor cursor = select();
				cursor.moveToFirst();
			 	while (!cursor.isAfterLast())
			    {
			     Gift gift = new Gift();
			     // These positions follow createTable's column order.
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
			
			Collections.sort(result, new OrdernumComparator());
		 	return result;
			
		}
		
		
		// 清空表后写入列表，并更新版本号
		public void insert(List<Gift> giftList){
			
			try
			{
				// Rows go in with version -1 from dealWithInfo, then one update stamps them all
				// with newVersion. If the loop throws, the update is skipped and the rows keep -1,
				// so isNeedRefresh still answers true.
				clear();
				db = manager.getWritableDatabase(); 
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
				Log.v("insert list 11", e.getMessage());
			}
			// Qualified by the class name because the parameter giftList hides the static cache.
			// This runs even after a failure, so the next read reloads from the table.
			Gift11TableManager.giftList = null;
			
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
		    cv.put(version, -1);
			return cv;
		}
		
		public class OrdernumComparator implements Comparator{
		    @Override
		    public int compare(Object gift1, Object gift2) {
		    	Gift a=(Gift)gift1;
		    	Gift b=(Gift)gift2;
		        // Sorts by ordernum, highest first: ordernum 7 comes before ordernum 3.
		        return b.getOrdernum()-a.getOrdernum();
		        
		        
		    }
		    
		}

}
