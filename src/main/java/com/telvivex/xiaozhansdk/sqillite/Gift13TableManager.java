/*
 * Manages one SQLite table of Gift rows together with a static cached list read from it.
 * Construction creates the table if querying it throws. Reads go through getAllGiftList, which
 * reloads from the table whenever the cache is null or empty. getGiftListByType, setUtilityMap and
 * isNeedRefresh are built on that list. insert(List) clears the table, adds each gift with version
 * -1 and updates all rows to newVersion. insert(Gift) swaps out the rows for a single stageid, and
 * both writes drop the cache.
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

public class Gift13TableManager {
    
	public static final String DB_NAME = "telvivex_xiuchang"; // 数据库名
	private static final String TABLE_NAME = "telvivex_xiuchang_gift55"; // 表名
	private static final String DB_ID = "telvivex_xiuchang_gift55_id";
	
	private static final String stageid = "stageid";
	private static final String stagename = "stagename";
	private static final String stagetype = "stagetype";
	private static final String price = "price";
	private static final String imageurl = "imageurl";
	private static final String ordernum = "ordernum";
	private static final String unit = "unit";
	private static final String version = "version";
	
	/**
	 * Class-level, so every instance sees the same list, and a new instance or any insert resets
	 * it for all.
	 */
	private static List<Gift> giftList;
	public static Map<Integer, Gift> giftMap;
    
	private TelvivexDbManager manager;
    private SQLiteDatabase db;
    
    /**
     * Version compared by isNeedRefresh against the first stored row and stamped on all rows by
     * insert(List).
     */
    private int newVersion;
    
    
    /**
     * isExsist needs a database to query; createTable runs only when that query fails.
     */
    public Gift13TableManager(Context context, int _version){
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
	  * No rows leaves tableV at -1, so any newVersion of 0 or more gives true. With newVersion 2
	  * and rows stamped 2 the result is false.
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
		 * Existing rows are discarded by the drop; getAllGiftList reads columns 1 to 8 in exactly
		 * this order after the id.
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
				// Returns null instead of throwing when the query fails.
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
				cursor = db.query(TABLE_NAME, null, Gift13TableManager.stageid + "=" + stageid, null, null, null, null);  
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
			   // Writes into the shared Utility map by stageid; a repeated stageid keeps the last
			   // gift seen.
			   Utility.giftMap.put(gift.getStageid(), gift);
			}
		}
		
		// 返回全部列表
		public List<Gift> getAllGiftList(){
			
			// The list is reloaded only when null or empty. Both insert methods reset it.
			List<Gift> gifts = giftList;
			if (gifts == null || gifts.size() <= 0) {
				gifts = new ArrayList<Gift>();
				Cursor cursor = select();
				// An empty cursor is already after the last row here, so nothing is added.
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
			
			// Sorted descending: ordernums 2, 7, 4 become 7, 4, 2.
			Collections.sort(result, new OrdernumComparator());
		 	return result;
			
		}
		
		
		// 清空表后写入列表，并更新版本号
		public void insert(List<Gift> giftList){
			try
			{
				clear();
				db = manager.getWritableDatabase(); 
				// Each gift is first stored with version -1; the update after the loop replaces it
				// on every row at once.
				for (Gift gift : giftList) {
					ContentValues cv = dealWithInfo(gift);
				    db.insert(TABLE_NAME, null, cv);
				}
				// 更新数据库的 版本号
				ContentValues cvVersion = new ContentValues();
				cvVersion.put(version, newVersion);
				db.update(TABLE_NAME, cvVersion, null, null);
			}catch(Exception e){
				Log.v("insert list 55", e.getMessage());
			}
			// Reached after a logged failure too, so later reads see the table as it was left.
			Gift13TableManager.giftList = null;
		}
		
		/*
		 * 插入数据库   相同 stageid 的旧数据先删除
		 */
		public long insert(Gift gift){
			// Removes every existing row for this stageid, one delete per id from column 0, and
			// then adds the new row.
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
		    // Placeholder version; a single-gift insert keeps -1, which makes isNeedRefresh report
		    // true if that row is first.
		    cv.put(version, -1);
			return cv;
		}
		
		public class OrdernumComparator implements Comparator{
		    @Override
		    public int compare(Object gift1, Object gift2) {
		    	Gift a=(Gift)gift1;
		    	Gift b=(Gift)gift2;
		        // b minus a: a positive value sorts a later, so a larger ordernum comes first.
		        return b.getOrdernum()-a.getOrdernum();
		        
		        
		    }
		    
		}

}
