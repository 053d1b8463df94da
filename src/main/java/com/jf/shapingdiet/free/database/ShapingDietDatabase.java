/*
 * Wraps one shared SQLite database for a diet app: food and dish catalogues with their category
 * code ranges, a meal diary, recently used items, a blacklist, daily norms, menstruation and
 * training days, plus encrypted backup and restore of the database file. The handle lives in
 * static fields, so open() must run before any static query or update, and each open() needs a
 * matching close(). Food and dish ids are grouped into contiguous category ranges, with ids below
 * 10000 treated as dishes and the rest as food. New items take the first free id in their
 * category's range, and a full range is widened by ten before the insert. Backups zip and encrypt
 * the database file into timestamped files, and a restore reverses that and puts the old file back
 * if it fails.
 */
package com.jf.shapingdiet.free.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.jf.shapingdiet.free.R;
import com.jf.shapingdiet.free.backup.Cancellable;
import com.jf.shapingdiet.free.model.DesCipher;
import com.jf.shapingdiet.free.model.DesSecretKey;
import com.jf.shapingdiet.free.model.LogUtil;
import com.jf.shapingdiet.free.model.Messages;
import com.jf.shapingdiet.free.model.ZipCompressor;
import com.jf.shapingdiet.free.model.ZipExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Instance methods need the context or call the private instance helpers; everything else is
 * static and works on the shared handle.
 */
public final class ShapingDietDatabase{
	
    /**
     * Replaced with a new helper each time open() really opens the database; closed when the open
     * count falls to zero.
     */
    private static DatabaseHelper openHelper = null;
    /**
     * Shared handle used by every static method; stays null until the first successful open().
     */
    private static SQLiteDatabase database = null;
    /**
     * Number of open() calls not yet matched by close(). Backup and restore overwrite it for a
     * while and then put back the saved value.
     */
    private static int openCount = 0;
    /**
     * Used to find the database directory and to load error strings during restore.
     */
    private final Context context;

    public static String getDatabaseName() {
        return "ShapingDiet.db";
    }
    
    /**
     * Returns the directory that holds the database file, ending in a slash, so callers append
     * getDatabaseName() to get the full file path.
     */
    public static String getDatabasePath(Context ctx) {
        return ctx.getDatabasePath(getDatabaseName()).getParent() + "/";
    }

    /**
     * Backups are stored here as <timestamp>.backup files, and backup and restore stage their work
     * in its tmp subdirectory.
     */
    private static String getBackupDirectory() {
        return Environment.getExternalStorageDirectory() +"/FitnessDietFree/backups/";
    }

    public ShapingDietDatabase(Context context){
        this.context = context;
    }

    /**
     * A new helper and writable handle are created only when nobody holds the database or the
     * handle is missing or closed. Otherwise the call just counts one more user.
     */
    public synchronized ShapingDietDatabase open(){
        if (openCount==0 || database==null || !database.isOpen()){
	        openHelper = new DatabaseHelper(this, context, this);
	        // Called on the new helper before the writable handle is requested, so the file is
	        // prepared first.
	        openHelper.ensureDatabase();
	        try{
	        	database = openHelper.getWritableDatabase();
                        if(database.isOpen()){
                            LogUtil.info("open success");
                        }else{
                            LogUtil.info("open failed");
                        }
	        }catch(Exception ex){
	        	LogUtil.error(ex.getMessage());
	        	// Rethrown after logging so the caller sees the failure; the throw skips the
	        	// increment below, so a failed open leaves the count unchanged.
	        	throw ex;
	        }
        }else{
            LogUtil.info("already open");
        }
        // Every successful call raises the count, even when the handle was already open, so each
        // caller must call close() once.
        openCount++;
        return this;
    }

    public final int getVersion(){
    	// Opens a second, separate connection by file path with flags 0 (read-write), reads the
    	// schema user version and closes it. Returns -1 if the file can't be opened.
    	SQLiteDatabase db;
		int dver = -1;
    	try {
    		String path = getDatabasePath(context);
			db = SQLiteDatabase.openDatabase(path+getDatabaseName(), null, 0);
			dver = db.getVersion();
			db.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return dver;
    }

    public synchronized void close(){
        // Pre-decrement: the helper closes only on the call that takes the count from 1 to 0.
        if(--openCount==0 && openHelper!=null)
            openHelper.close();
    }

//	SELECT
    public static Cursor queryFoodCategories(String lev){
        // Returns categories at one level, ordered by Code_first. Each row covers the id range
        // Code_first..Code_last, and lev is placed into the WHERE text as written.
        String [] columns = {"_id", "Name", "Code_first", "Code_last"};
        String args = new String("Level = ")+lev;
        Cursor c = database.query("Food_category", columns, args, null, null, null, "Code_first");
        return c;
    }

    public static Cursor queryFoodCategoriesInRange(String firstCode, String lastCode, String lev){
        String [] columns = {"_id", "Name", "Code_first", "Code_last"};
        // Keeps categories at level lev whose whole range lies inside firstCode..lastCode. For
        // example, 10000, 10999 and 2 give the level-2 categories inside that top range.
        String args = "Code_first >= " + firstCode + " AND Code_last <= " + lastCode + " AND Level = " + lev;
        Cursor c = database.query("Food_category", columns, args, null, null, null, "Code_first");
        return c;
    }

    public static Cursor queryDishCategories(String lev){
        // Same as the food version, but reads Dishes_category.
        String [] columns = {"_id", "Name", "Code_first", "Code_last"};
        String args = new String("Level = ")+lev;
        Cursor c = database.query("Dishes_category", columns, args, null, null, null, "Code_first");
        return c;
    }

    public static Cursor queryDishCategoriesInRange(String firstCode, String lastCode, String lev){
        // Dish counterpart of queryFoodCategoriesInRange, with both bounds inclusive.
        String [] columns = {"_id", "Name", "Code_first", "Code_last"};
        String args = "Code_first >= " + firstCode + " AND Code_last <= " + lastCode + " AND Level = " + lev;
        return database.query("Dishes_category", columns, args, null, null, null, "Code_first");
    }

    public static Cursor queryFoodsInRange(String firstCode, String lastCode){
        String [] columns = {"_id", "Name", "Proteins", "Fats", "monosacchar", "starch", "Energy"};
        // Both id bounds are inclusive. Black IS NULL drops blacklisted (1) and retired (2) rows.
        String args = "_id >= "+firstCode+" AND _id <= "+lastCode+" AND Black IS NULL";
        return database.query("Food", columns, args, null, null, null, null);
    }

    public static Cursor queryDishesInRange(String firstCode, String lastCode){
        // Dish rows also carry Structure, which food rows don't have.
        String [] columns = {"_id", "Name", "Proteins","Fats", "monosacchar", "starch", "Energy", "Structure"};
        String args = "_id >= "+firstCode+" AND _id <= "+lastCode+" AND Black IS NULL";
        return database.query("Dishes", columns, args, null, null, null, null);
    }

    public static Cursor queryDishById(String id){
        String [] columns = {"_id", "Name", "Structure"};
        // Returns zero or one dish row with its name and structure.
        String args = "_id = "+id;
        return database.query("Dishes", columns, args, null, null, null, null);
    }

    public static Cursor queryFoodById(String id){
        String [] columns = {"_id", "Name"};
        // In SQLite "==" means the same as "=".
        String args = "_id == "+id;
        return database.query("Food", columns, args, null, null, null, null);
    }

    public static Cursor queryDishDetails(String code){
        String query;
        // Per-item nutrient details. Dishes add Weight, Structure and PhaseInd, which
        // queryFoodDetails doesn't return.
        query = "select Proteins, Fats, monosacchar, starch, iron, VitaminC, Energy, Name, Weight," +
        		" Structure, PhaseInd from Dishes where _id = "+code;
        return  database.rawQuery(query, null);
    }

    public static Cursor queryFoodDetails(String code){
        String query;
        query = "select Proteins, Fats, monosacchar, starch, iron, VitaminC, Energy, Name from Food where _id = "+code;
        return  database.rawQuery(query, null);
    }

    /**
     * Returns food matches and then dish matches in one MergeCursor. Structure sits at index 2
     * only in the dish rows, so readers must look columns up by name per row. Returns null when
     * either query throws SQLException.
     */
    public static Cursor searchFoodAndDishes(String filter){
        MergeCursor mergeCursor = null;
        try {
            Cursor cursor1, cursor2;
            String query;
            // Doubling single quotes keeps them inside the SQL string literal, so "o'k" becomes
            // "o''k".
            filter = filter.replace("'", "''");
            query = "select _id , Name, Proteins,Fats, monosacchar, starch, Energy from Food where Name LIKE '%"+filter+"%' AND Black IS NULL";
            cursor1 = database.rawQuery(query, null);
            query = "select _id , Name, Structure, Proteins,Fats, monosacchar, starch, Energy from Dishes where Name LIKE '%"+filter+"%' AND Black IS NULL";
            cursor2 = database.rawQuery(query, null);
            mergeCursor = new MergeCursor(new Cursor[]{cursor1, cursor2});
        } catch (SQLException e) {
        }
        return mergeCursor;
    }

	public static Cursor queryNamesById(String code) {
            // Looks the id up in both tables and concatenates the results, so the caller gets the
            // name from whichever table has that id.
            Cursor cursor1, cursor2;
            String query;
            query = "select _id , Name from Food where _id = "+code;
            cursor1 = database.rawQuery(query, null);
            query = "select _id , Name from Dishes where _id = "+code;
            cursor2 = database.rawQuery(query, null);
            MergeCursor mergeCursor = new MergeCursor(new Cursor[]{cursor1, cursor2});
            return mergeCursor;
    }
        
	public static Cursor searchFoods(String filter){
            // Food-only search, escaped the same way as searchFoodAndDishes. Returns null on
            // SQLException.
            Cursor c = null;
            try {
                String query;
                filter = filter.replace("'", "''");
                query = "select _id , Name, Proteins,Fats, monosacchar, starch, Energy from Food where Name LIKE '%"+filter+"%' AND Black IS NULL";
                c = database.rawQuery(query, null);
            } catch (SQLException e) {}
            return c;
    }
        
    public static Cursor searchDishes(String filter){
        // Dish-only search; it includes Structure and returns null on SQLException.
        Cursor c = null;
        try {
            String query;
            filter = filter.replace("'", "''");
            query = "select _id , Name, Structure, Proteins,Fats, monosacchar, starch, Energy from Dishes where Name LIKE '%"+filter+"%' AND Black IS NULL";
            c = database.rawQuery(query, null);
        } catch (SQLException e) {}
        return c;
    }
	        
    public static Cursor searchSuggestions(String filter) {
    	// The aliases are the column names Android's search framework reads for suggestion text
    	// and intent data. There is no Black filter here, so blacklisted items are suggested too.
    	MergeCursor mc = null;
        try{
			Cursor cursor1, cursor2;
			String query;
			filter = filter.replace("'", "''");
			query = "select _id , Name AS suggest_text_1, _id AS suggest_intent_data_id from Food where Name LIKE '%" + filter
							+ "%'";
			cursor1 = database.rawQuery(query, null);
			query = "select _id , Name AS suggest_text_1, _id AS suggest_intent_data_id from Dishes where Name LIKE '%"
							+ filter + "%'";
			cursor2 = database.rawQuery(query, null);
			mc = new MergeCursor(new Cursor[] { cursor1, cursor2 });
		}catch (SQLException e) {	}
		return mc;
	}

    public static Cursor queryDiaryTotalsForDay(long time) {
            Cursor cursor = null;
            // Sums the diary over one local calendar day into a single row. Without GROUP BY,
            // SQLite always returns one row, with NULL sums when the day is empty, and _id and
            // Time come from one of the matched rows.
            Calendar calStart = Calendar.getInstance();
            calStart.setTimeInMillis(time);
            Calendar calEnd = Calendar.getInstance();
            calEnd.setTimeInMillis(time);
            Date date = calStart.getTime();
            // The deprecated Date setters work in the default time zone, so the bounds are local
            // midnight and 23:59:59.
            date.setHours(0);
            date.setMinutes(0);
            date.setSeconds(0);
            calStart.setTime(date);
            date = calEnd.getTime();
            date.setHours(23);
            date.setMinutes(59);
            date.setSeconds(59);
            calEnd.setTime(date);
            String query;
            // DiaryView values are already scaled by the logged weight, so these sums are the
            // amounts actually eaten.
            query = "select _id , Time, SUM(Fats) AS Fats, SUM(Proteins) AS Proteins, SUM(monosacchar) AS monosacchar, SUM(Energy) AS Energy, "+
            		"SUM(starch) AS starch, SUM(Weight) AS Weight from DiaryView "+
	                "where Time >= "+calStart.getTimeInMillis()+
	                " AND Time < "+calEnd.getTimeInMillis();
            cursor = database.rawQuery(query, null);
            return cursor;
    }

    public static Cursor queryDiaryTotalsGroupedByDay(long time) {
        Cursor cursor = null;
        // Same day bounds as queryDiaryTotalsForDay, but GROUP BY Time gives one row per distinct
        // entry time, meaning one per meal when several items share a minute.
        Calendar calStart = Calendar.getInstance();
        calStart.setTimeInMillis(time);
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTimeInMillis(time);
        Date date = calStart.getTime();
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        calStart.setTime(date);
        date = calEnd.getTime();
        date.setHours(23);
        date.setMinutes(59);
        date.setSeconds(59);
        calEnd.setTime(date);
        String query;
        query = "select _id , Time, SUM(Fats) AS Fats, SUM(Proteins) AS Proteins, SUM(monosacchar) AS monosacchar, SUM(starch) AS starch, SUM(Energy) AS Energy, "+
                "SUM(Weight) AS Weight from DiaryView "+
                "where Time >= "+calStart.getTimeInMillis()+
                " AND Time < "+calEnd.getTimeInMillis() + " GROUP BY Time";

        try{
        	cursor = database.rawQuery(query, null);
        }catch(SQLiteException ex){
        	// Only a missing DiaryView is handled. The view is created and the query run once
        	// more, and any other error is rethrown.
        	if(ex.getMessage().contains("no such table: DiaryView")){
                        // Per-100 nutrient values are scaled by Diary.Weight/100. For example,
                        // Fats 10 with Weight 250 gives 25. Food and dish rows are joined
                        // separately and combined with UNION.
                        database.execSQL("CREATE VIEW " +
                        " IF NOT EXISTS DiaryView AS SELECT Food._id AS _id, " +
                        "Diary._id, Time, Name, Fats*Diary.Weight/100 AS Fats, " +
                        "Proteins*Diary.Weight/100 AS Proteins, monosacchar*Diary.Weight/100 " +
                        "AS monosacchar, starch*Diary.Weight/100 AS starch, "+
                        "Energy*Diary.Weight/100 AS Energy, Diary.Weight AS Weight " +
                        "FROM Diary, Food where Diary.Code = Food._id UNION " +
                        "SELECT Dishes._id AS _id, Diary._id, Time, Name, " +
                        "Fats*Diary.Weight/100 AS Fats, Proteins*Diary.Weight/100 " +
                        "AS Proteins, monosacchar*Diary.Weight/100 AS monosacchar, " +
                        "starch*Diary.Weight/100 AS starch, Energy*Diary.Weight/100 " +
                        "AS Energy, Diary.Weight AS Weight FROM Diary, Dishes " +
                        "where Diary.Code = Dishes._id;");

                        cursor = database.rawQuery(query, null);
        	}else{
        		throw ex;
        	}
        }
        return cursor;
    }

    public static Cursor queryDiaryEntriesAtTime(long time) {
        String query;
        // Exact match on the timestamp. addDiaryEntry rounds times down to the minute, so items
        // logged in the same minute come back together.
        query = "select _id, Name, Fats, Proteins, monosacchar, starch, Energy, Weight, Time from DiaryView "+
        		"where Time = "+time;
        return  database.rawQuery(query, null);
    }

    public static Cursor queryDiaryWeight(long time, long product_id) {
        String query;
        // Matches one diary line by its time and product code.
        query = "select _id, Weight from Diary where Time = "+time+" AND Code = "+product_id;
        return  database.rawQuery(query, null);
    }

    public static Cursor queryRecentEntries() {
        String query;
        // Food rows get a NULL Structure so both SELECTs have the same column count for UNION.
        // Newest use comes first, and blacklisted items are left out.
        query = "SELECT Food._id AS _id , null AS Structure,Name, Proteins,Fats, monosacchar, starch, Energy, Time from Food, Last where " +
    			       "Food._id = Last.Code AND Black IS NULL UNION " +
                          "SELECT Dishes._id AS _id , Structure, Name, Proteins,Fats, monosacchar, starch, Energy, Time from Dishes, Last where "+
                          "Dishes._id = Last.Code  AND Black IS NULL ORDER BY Time DESC;";
        return database.rawQuery(query, null);

    }

    public static Cursor queryBlackListEntries() {
        String query;
        // Only Black = 1 is listed, so retired items (Black = 2) never appear. Rows are sorted by
        // Name across both tables.
        query = "SELECT _id , Structure, Name, Proteins,Fats, monosacchar, starch, Energy FROM Dishes WHERE Black = 1 UNION " +
                          "SELECT _id , NULL, Name, Proteins,Fats, monosacchar, starch, Energy FROM Food WHERE Black = 1 ORDER BY Name;";
        return database.rawQuery(query, null);

    }

//  INSERT
    public static void addDiaryEntry(long time, long product_id, int weight){
        // Drops seconds and milliseconds so the entry lands on a whole minute, for example
        // 12:30:47.250 becomes 12:30:00.000.
        Date date = new Date(time);
        date.setSeconds(0);
        time = date.getTime()/1000;
        time*=1000;
        ContentValues args = new ContentValues();
        args.put("Time", time);
        args.put("Code", product_id);
        args.put("Weight", weight);
        database.insert("Diary", null, args);
        // The recent-items table records the time of use, taken from the current clock rather than
        // the entry's time.
        time = Calendar.getInstance().getTimeInMillis();
        args = new ContentValues();
        args.put("Time", time);
        // The update runs first. Zero affected rows means the product isn't in Last yet, so it is
        // inserted.
        int rowsAffected = database.update("Last", args, "Code = "+product_id, null);
        if(rowsAffected == 0){
        	args = new ContentValues();
            args.put("Code", product_id);
            args.put("Time", time);
            database.insert("Last", null, args);
            Cursor c = database.rawQuery("SELECT COUNT(*) FROM Last", null);
            c.moveToFirst();
            int rowsCount = c.getInt(0);
            c.close();
            // Keeps Last to about 20 items. When the count passes 20, every row whose Time equals
            // the oldest one is deleted; for example, 21 rows lose the oldest.
            if(rowsCount>20){
            	database.delete("Last", "Time = (SELECT MIN(Time) FROM Last)", null);
            }
        }
    }
  
	public final long markMenstruationStart(long time) {
			// Type 1 marks a start day. The save replaces any mark already on that local day.
			long ret;
			ContentValues initialValues = new ContentValues();
			initialValues.put("Time", time);
			initialValues.put("Type", 1);
			ret = saveMenstruationDay(time, initialValues);
			return ret;
	}
	
	public final long markMenstruationEnd(long time) {
        // Type 2 marks an end day.
        long ret;
        ContentValues initialValues = new ContentValues();
        initialValues.put("Time", time);
        initialValues.put("Type", 2);
        ret = saveMenstruationDay(time, initialValues);
        return ret;
    }

	public final long markMenstruationNone(long time) {
        // Type 0 keeps a row for the day with neither mark, unlike clearMenstruationDay, which
        // deletes it.
        long ret;
        ContentValues initialValues = new ContentValues();
        initialValues.put("Time", time);
        initialValues.put("Type", 0);
        ret = saveMenstruationDay(time, initialValues);
        return ret;
    }

	
	/**
	 * Acts as an upsert per local day. If a row exists between dayStart and dayEnd, every row in
	 * that range is updated and the result is the number of rows changed. Otherwise the result is
	 * the new row id, or -1 if the insert fails.
	 */
	private static long saveMenstruationDay(long time,
        ContentValues initialValues) {
        long ret;
        if (hasMenstruationOnDay(time)) {
        	long t1 = Messages.dayStart(time);
        	long t2 = Messages.dayEnd(time);
            ret = database.update("Menstruation", initialValues, "Time >= " + t1 + " AND Time <= " + t2, null);
        } else {
            ret = (database.insert("Menstruation", null, initialValues));
        }
        return ret;
    }

	public static long clearMenstruationDay(long time) {
		// Returns how many rows for that local day were deleted.
		long t1 = Messages.dayStart(time);
		long t2 = Messages.dayEnd(time);
		return database.delete("Menstruation", "Time >= " + t1 + " AND Time <= " + t2, null);
    }

    public static boolean hasMenstruationOnDay(long time) {
    		boolean result = false;
    		long t1 = Messages.dayStart(time);
    		long t2 = Messages.dayEnd(time);
            // True when any row falls between the day's start and end bounds, both inclusive.
            String query = "select Time from Menstruation where Time >= "+t1+" AND Time <= "+t2;
            Cursor c = database.rawQuery(query, null);
            c.moveToFirst();
            int cnt = c.getCount();
            if(cnt>0){
                    result = true;            		
            }
            c.close();
            return result;
    }
    
	public static int getMenstruationTypeOnDay(long time) {
			// Returns -1 when the day has no row. If there are several, the Type of the first row
			// the cursor returns is used.
			int result = -1;
			long t1 = Messages.dayStart(time);
			long t2 = Messages.dayEnd(time);
			String query = "select Time, Type from Menstruation where Time >= " + t1
					+ " AND Time <= " + t2;
			Cursor c = database.rawQuery(query, null);
			c.moveToFirst();
			int cnt = c.getCount();
			if (cnt > 0) {
				result = c.getInt(c.getColumnIndexOrThrow("Type"));
			}
			c.close();
			return result;
	}
	
    public static long getLastMenstruationStart(){
        long result = 0;
        // Newest Type 1 time, found by sorting descending and reading the first row. Returns 0
        // when no start has been recorded.
        Cursor c = database.query("Menstruation", new String[]{"Time"}, "Type = 1", null, null, null, "Time DESC");
        c.moveToFirst();
        int cnt = c.getCount();
        if(cnt>0){
            result = c.getLong(c.getColumnIndexOrThrow("Time"));
        }
        c.close();
        return result;        
    }

	public static Cursor queryMenstruationRange(long timeStart, long timeEnd){
		String [] columns = new String[]{"_id", "Time", "Type"};
		// Both ends are widened to whole days, so partial days at the edges are included.
		String args = "Time >= " + Messages.dayStart(timeStart) + " AND Time <= " + Messages.dayEnd(timeEnd);
	    Cursor c = database.query("Menstruation", columns, args, null, null, null, "Time ASC");
	    return c;
	}
	
	public static Cursor queryPreviousMenstruationStart(long time){
		// The aggregate always yields exactly one row, whose value is NULL when no start exists
		// before that day. The column is named "MAX(Time)", so callers read it by index.
		String [] columns = new String[]{"MAX(Time)"};
		String args = "Type = 1 AND Time < " + Messages.dayStart(time);
	    Cursor c = database.query("Menstruation", columns, args, null, null, null, "Time ASC");
	    return c;
	}
	
	public static Cursor queryNextMenstruationEnd(long time){
		// Earliest end strictly after the given day, again one row, which may hold NULL.
		String [] columns = new String[]{"MIN(Time)"};
		String args = "Type = 2 AND Time > " + Messages.dayEnd(time);
	    Cursor c = database.query("Menstruation", columns, args, null, null, null, "Time ASC");
	    return c;
	}
	
	public final long saveTrainingDay(long time) {
		// Uses the same per-day upsert as saveMenstruationDay. An existing day gets its Time
		// replaced with the given value, and the result is a row count on update or a row id on
		// insert.
		long ret;
		ContentValues initialValues = new ContentValues();
		initialValues.put("Time", time);
		if (hasTrainingOnDay(time)) {
			long t1 = Messages.dayStart(time);
			long t2 = Messages.dayEnd(time);
			ret = database.update("Training", initialValues, "Time >= " + t1 + " AND Time <= " + t2, null);
		} else {
			ret = (database.insert("Training", null, initialValues));
		}
		return ret;
	}

	public static long deleteTrainingDay(long time) {
		// Returns how many training rows were removed for that local day.
		long t1 = Messages.dayStart(time);
		long t2 = Messages.dayEnd(time);
		return database.delete("Training", "Time >= " + t1 + " AND Time <= " + t2, null);
	}

	public static boolean hasTrainingOnDay(long time) {
		boolean result = false;
		long t1 = Messages.dayStart(time);
		long t2 = Messages.dayEnd(time);
		// True if any training row falls on the same local day.
		String query = "select Time from Training where Time >= " + t1 + " AND Time <= " + t2;
		Cursor c = database.rawQuery(query, null);
		c.moveToFirst();
		int cnt = c.getCount();
		if (cnt > 0) {
			result = true;
		}
		c.close();
		return result;
	}

	public static Cursor queryTrainingRange(long timeStart, long timeEnd) {
		// Bounds are widened to whole days, and rows come back in time order.
		String[] columns = new String[] { "_id", "Time" };
		String args = "Time >= " + Messages.dayStart(timeStart) + " AND Time <= "
						+ Messages.dayEnd(timeEnd);
		Cursor c = database.query("Training", columns, args, null, null, null, "Time ASC");
		return c;
	}

	public static Cursor getDietDays(long timeStart, long timeEnd) {
		// Returns one row per local calendar day that has diary entries, holding that day's
		// earliest Time. For example, entries at 08:00 and 13:00 on one day give a single row at
		// 08:00. date(Time/1000,'unixepoch','localtime') turns milliseconds into a local date.
		String query = "SELECT MIN(Time) AS Time FROM Diary WHERE Time >= ? AND Time <= ?"
						+ " GROUP BY date(Time / 1000, 'unixepoch', 'localtime') ORDER BY Time";
		return database.rawQuery(query, new String[] { String.valueOf(timeStart), String.valueOf(timeEnd) });
	}

    public static void updateDiaryTime(long time_old, long time){
        // Moves every diary line at time_old to the new time, so a whole meal moves together.
        ContentValues initialValues = new ContentValues();
        initialValues.put("Time", time);
        database.update("Diary", initialValues, "Time = "+time_old, null);
    }

    public static void updateDiaryWeight(long time, long product_id, int weight){
        // Changes the logged weight of one product at one meal time.
        ContentValues initialValues = new ContentValues();
        initialValues.put("Weight", weight);
        database.update("Diary", initialValues, "Time = "+time+" AND Code = "+product_id, null);
    }

    public static void deleteDiaryEntry(long time, String code){
        // Removes one product from one meal time.
        database.delete("Diary", "Code = "+code+" AND Time = "+time, null);
    }

    public static void deleteDiaryEntriesAtTime(long time){
        // Removes every item logged at that exact time.
        database.delete("Diary", " Time = "+time, null);
    }

    /**
     * Puts the item at the first free id in codeFirst..codeLast and returns its row id, or -1 if
     * every try fails. A duplicate _id makes insert return -1, so the loop tries the next id. For
     * example, with range 10100..10109 and 10100..10103 taken, it inserts at 10104.
     */
    public final long insertFood(long codeFirst, long codeLast, String name, float protein, float fats, float monosacchar,
                              float starch, float iron, float vit_c, float energy){
        long rowId;
        long newLast;
        // Starts one below codeFirst because the loop increments before each try.
        long _id = codeFirst-1;
        // When the range is full, shiftCodeRange makes ten more slots and returns the new last
        // code. Otherwise it returns -1 and the original bound stays.
        newLast = shiftCodeRange("Food", codeFirst, codeLast);
        if(newLast!=-1) codeLast = newLast;
        do
        {
            _id++;
            ContentValues initialValues = new ContentValues();
            initialValues.put("_id", _id);
            // Names are stored in lower case, so later LIKE searches see lower-case text.
            initialValues.put("Name", name.toLowerCase());
            initialValues.put("Proteins", protein);
            initialValues.put("Fats", fats);
            initialValues.put("monosacchar", monosacchar);
            initialValues.put("starch", starch);
            initialValues.put("iron", iron);
            initialValues.put("VitaminC", vit_c);
            initialValues.put("Energy", energy);
            rowId = database.insert("Food", null, initialValues);
        } while (rowId == -1 && _id!=codeLast);
        return rowId;
    }
    
    public static void updateFood(long rowId, String name, float protein, float fats, float monosacchar,
          float starch, float iron, float vit_c, float energy){
        // Overwrites every editable column by id, lowercasing the name as insertFood does.
        ContentValues initialValues = new ContentValues();
        initialValues.put("Name", name.toLowerCase());
        initialValues.put("Proteins", protein);
        initialValues.put("Fats", fats);
        initialValues.put("monosacchar", monosacchar);
        initialValues.put("starch", starch);
        initialValues.put("iron", iron);
        initialValues.put("VitaminC", vit_c);
        initialValues.put("Energy", energy);
        database.update("Food", initialValues, "_id = "+rowId, null);
    }
    
    public final long insertDish(long codeFirst, long codeLast, String name, String structure,
            float protein, float fats, float monosacchar, float starch, float iron, float vit_c, float energy){
        long rowId;
        long newLast;
        long _id = codeFirst-1;
        newLast = shiftCodeRange("Dishes", codeFirst, codeLast);
        if(newLast!=-1) codeLast = newLast;
        do
        {
            _id++;
            ContentValues initialValues = new ContentValues();
            initialValues.put("_id", _id);
            initialValues.put("Name", name.toLowerCase());
            initialValues.put("Structure", structure.toLowerCase());
            initialValues.put("Proteins", protein);
            initialValues.put("Fats", fats);
            initialValues.put("monosacchar", monosacchar);
            initialValues.put("starch", starch);
            initialValues.put("iron", iron);
            initialValues.put("VitaminC", vit_c);
            initialValues.put("Energy", energy);
            initialValues.put("Weight", 0f);
            initialValues.put("PhaseInd", 0);
            rowId = database.insert("Dishes", null, initialValues);
        } while (rowId == -1 && _id!=codeLast);
        return rowId;
    }
    
    public static void updateDish(long rowId, String name, String structure, float protein, float fats, float monosacchar,
          float starch, float iron, float vit_c, float energy){
        // Overwrites every editable column, lowercasing both the name and the structure.
        ContentValues initialValues = new ContentValues();
        initialValues.put("Name", name.toLowerCase());
        initialValues.put("Structure", structure.toLowerCase());
        initialValues.put("Proteins", protein);
        initialValues.put("Fats", fats);
        initialValues.put("monosacchar", monosacchar);
        initialValues.put("starch", starch);
        initialValues.put("iron", iron);
        initialValues.put("VitaminC", vit_c);
        initialValues.put("Energy", energy);
        database.update("Dishes", initialValues, "_id = "+rowId, null);
    }

    public static Cursor queryNorms(int activity_id, int sex, int age){
        String query;
        // Picks norms for sex and activity group where age lies in Early_age..Finite_age, both
        // inclusive.
        query = "select _id, Fats, Proteins, starch, monosacchar from Norms " +
        		"where Sex = "+sex+" AND Group_activity = "+
        		activity_id+" AND Early_age <= "+age+
        		" AND Finite_age >= "+age;
        return  database.rawQuery(query, null);
    }

    public static void addToBlackList(long _id){
    	String table;
    	// Ids below 10000 are dishes and the rest are food. Black = 1 hides the item from the
    	// lists filtered on Black IS NULL and shows it in queryBlackListEntries.
    	if(_id<10000){
    		table = "Dishes";
    	}else{
    		table = "Food";
    		
    	}
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("Black", 1);
    	database.update(table, initialValues, "_id = "+_id, null);
    }

    public static void removeFromBlackList(long _id){
    	String table;
    	// Setting Black to NULL makes the item visible in searches and category lists again.
    	if(_id<10000){
    		table = "Dishes";
    	}else{
    		table = "Food";
    		
    	}
    	ContentValues initialValues = new ContentValues();
    	initialValues.putNull("Black");
    	database.update(table, initialValues, "_id = "+_id, null);
    }
    
    public static void retireFood(long _id){
  		// Items still in the diary get Black = 2, so DiaryView keeps resolving them while every
  		// list hides them. Items that were never logged are deleted outright.
  		String query = "SELECT * FROM Diary WHERE Code = "+_id;
        Cursor cursor = database.rawQuery(query, null);
        boolean exist = cursor.getCount()>0;
        cursor.close();
    	String table;
    	if(_id<10000){
    		table = "Dishes";
    	}else{
    		table = "Food";
    		
    	}
    	if(exist){
        	ContentValues initialValues = new ContentValues();
        	initialValues.put("Black", 2);
        	database.update(table, initialValues, "_id = "+_id, null);
    	}else{
    		database.delete(table, "_id = "+_id, null);
    	}
    }
    
	/**
	 * When codeFirst..codeLast is full, it gives ten more ids and returns codeLast+10; otherwise
	 * it returns -1 and changes nothing. It walks leaf categories from codeFirst onward until it
	 * finds a full one whose next category starts more than ten past its end, or the list runs
	 * out. It then walks back to the first leaf, shifting each by ten. For example, with a full A
	 * at 10100..10109 and a partly used B at 10110..10119 and nothing after, B becomes
	 * 10120..10129 with its items moved, and A becomes 10100..10119.
	 */
	private long shiftCodeRange(String table, long codeFirst, long codeLast) {
		long result = -1;
		long cnt;
		String query;
		cnt = countRowsInRange(table, codeFirst, codeLast);
		if (cnt >= codeLast - codeFirst + 1) {
			result = codeLast + 10;
			// The categories without subcategories, from this one on
			final String categories = codeFirst < 10000 ? "Dishes_category" : "Food_category";
			query = "SELECT _id, Code_first, Code_last, Level FROM "
							+ categories
							+ " WHERE Code_first >= "
							+ codeFirst
							+ " AND Level = 3 "
							+ " UNION SELECT _id, Code_first, Code_last, Level FROM "
							+ categories
							+ " first WHERE Code_first >= " + codeFirst + " AND Level = 1 AND (SELECT Count(*) FROM "
							+ categories
							+ " WHERE Level = first.Level + 1 AND Code_first >=first.Code_first AND Code_last <=first.Code_last) = 0 "
							+ " UNION SELECT _id, Code_first, Code_last, Level FROM "
							+ categories
							+ " first WHERE Code_first >= " + codeFirst + " AND Level = 2 AND (SELECT Count(*) FROM "
							+ categories
							+ " WHERE Level = first.Level + 1 AND Code_first >=first.Code_first AND Code_last <=first.Code_last) = 0 "
							+ "ORDER BY Code_first;";
			boolean stop = false;
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			do {
				codeFirst = cursor.getLong(cursor.getColumnIndexOrThrow("Code_first"));
				codeLast = cursor.getLong(cursor.getColumnIndexOrThrow("Code_last"));
				cnt = countRowsInRange(table, codeFirst, codeLast);
				// Only a full leaf can end the walk; leaves with room are passed over and will
				// still be shifted.
				if (cnt >= codeLast - codeFirst + 1) {
					codeFirst = cursor.getLong(cursor.getColumnIndexOrThrow("Code_first"));
					codeLast = cursor.getLong(cursor.getColumnIndexOrThrow("Code_last"));
					final String categoryTable = codeFirst < 10000 ? "Dishes_category" : "Food_category";
					query = "SELECT _id, Code_first, Code_last, Level FROM " + categoryTable + " WHERE Code_first > " + codeFirst
							+ " ORDER BY Code_first;";
					Cursor c = database.rawQuery(query, null);
					c.moveToFirst();
					// The walk stops when no category follows, or when the next one starts more
					// than ten codes past this leaf's end, leaving room for the shift.
					if (c.getCount() == 0) {
						c.close();
						stop = true;
					} else if (c.getLong(c.getColumnIndexOrThrow("Code_first")) > codeLast + 10) {
						c.close();
						stop = true;
					} else {
						c.close();
					}
					if (stop)
						break;
				}
			} while (cursor.moveToNext());
			
			// If the loop ran to the end, moveToNext left the cursor past the last row, so it
			// steps back to the last leaf before shifting.
			if (cursor.getPosition()==cursor.getCount()) {
				cursor.moveToPrevious();
			}
			// Goes from the highest leaf down so every block moves up into space that is already
			// clear. Position 0, the category being filled, only grows at its end.
			do {
				shiftItemIdsUp(cursor);
			}while (cursor.moveToPrevious());
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns the shared handle, which is null until open() has succeeded once.
	 */
	public static SQLiteDatabase getDatabase() {
		return database;
	}

	private static long countRowsInRange(String table, long codeFirst, long codeLast){
    	// Counts ids in the range, both ends inclusive; the caller compares this with
    	// codeLast-codeFirst+1 to see if the range is full.
    	String query = "SELECT Count(*) FROM "+ table+" WHERE _id >= "+codeFirst+" AND _id <= "+
    	codeLast+";";
    	Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();		
		long cnt = cursor.getLong(0);
		cursor.close();
		return cnt;
	}

	/**
	 * Shifts the category at the cursor's current row. Its last code is always raised by ten.
	 * Every row except position 0 also has its first code and all its item ids raised by ten, so
	 * the block slides up while the first category just grows. The result is always false.
	 */
	private boolean shiftItemIdsUp(Cursor cursor) {
		long _id = 0;
		long codeFirst = 0;
		long codeLast = 0;
		boolean updated = false;
		Cursor c = null;
		String query;
		_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		codeFirst = cursor.getLong(cursor.getColumnIndexOrThrow("Code_first"));
		codeLast = cursor.getLong(cursor.getColumnIndexOrThrow("Code_last"));
    	final String table = codeFirst < 10000 ? "Dishes" : "Food";
		extendCategoryLastCodes(cursor, 10);
		// Position 0 is the category that receives the new slots, so its start and its items stay
		// where they are.
		if (cursor.getPosition() != 0) {
			shiftCategoryFirstCodes(cursor, 10);
			database.beginTransaction();
			try {
				// Descending order moves the highest id first, so each id+10 target has already
				// been vacated or lies outside the block, and no update hits a duplicate.
				query = "SELECT _id FROM " + table + " WHERE _id >= " + codeFirst + " AND _id <= " + codeLast
						+ " ORDER BY _id DESC;";
				c = database.rawQuery(query, null);
				c.moveToFirst();
				long count = c.getCount();
				long _id1;
				if (count > 0) {
					do {
						_id1 = c.getLong(c.getColumnIndexOrThrow("_id"));
						ContentValues initialValues = new ContentValues();
						initialValues.put("_id", _id1 + 10);
						database.update(table, initialValues, "_id = " + _id1, null);
					} while (c.moveToNext());
				}
				c.close();
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
		return updated;
	}

	/**
	 * Adds cnt to this category's Code_first. If it has a parent one level up, the first enclosing
	 * parent by _id is checked, and the parent moves too when its Code_first equals the old one,
	 * since the child was its first part. This repeats up the levels; for example, a level-3
	 * category and its level-2 parent both at 10110 both become 10120.
	 */
	private boolean shiftCategoryFirstCodes(Cursor cursor, long cnt) {
		long _id = 0;
		long codeFirst = 0;
		long codeLast = 0;
		long level = 0;
		boolean updated = false;
		Cursor c = null;
		String query;
		_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		codeFirst = cursor.getLong(cursor.getColumnIndexOrThrow("Code_first"));
		codeLast = cursor.getLong(cursor.getColumnIndexOrThrow("Code_last"));
		level = cursor.getLong(cursor.getColumnIndexOrThrow("Level"));
		final String table = codeFirst < 10000 ? "Dishes_category" : "Food_category";
		ContentValues initialValues = new ContentValues();
		initialValues.put("Code_first", codeFirst + cnt);
		int i = database.update(table, initialValues, "_id = " + _id, null);
		updated = i > 0;
		if (level > 1) {
			query = "SELECT _id, Level, Code_first, Code_last FROM "
							+ table
							+ " WHERE Code_first <= " + codeFirst + " AND Code_last >= " + codeLast
							+ " AND level = " + (level - 1) + " ORDER BY _id;";
			c = database.rawQuery(query, null);
			c.moveToFirst();
			long count = c.getCount();
			// The parent is found by the child's old range, so this must run before anything else
			// changes the parent's bounds.
			if (count > 0) {
				_id = c.getLong(c.getColumnIndexOrThrow("_id"));
				long parentFirst = c.getLong(c.getColumnIndexOrThrow("Code_first"));
				if(parentFirst==codeFirst){
					shiftCategoryFirstCodes(c, cnt);
				}
			}
			c.close();
		}
		return updated;
	}

	// Extends the category's last code and, where needed, the last codes of its parent categories
	private boolean extendCategoryLastCodes(Cursor cursor, long cnt) {
		long _id = 0;
		long codeFirst = 0;
		long codeLast = 0;
		long level = 0;
		boolean updated = false;
		Cursor c = null;
		String query;
		_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		codeFirst = cursor.getLong(cursor.getColumnIndexOrThrow("Code_first"));
		codeLast = cursor.getLong(cursor.getColumnIndexOrThrow("Code_last"));
		level = cursor.getLong(cursor.getColumnIndexOrThrow("Level"));
		final String table = codeFirst < 10000 ? "Dishes_category" : "Food_category";
		ContentValues initialValues = new ContentValues();
		initialValues.put("Code_last", codeLast + cnt);
		int i = database.update(table, initialValues, "_id = " + _id, null);
		updated = i > 0;
		// A parent whose last code is below the child's new end is extended by just the
		// difference. For example, a child going to 10129 under a parent ending at 10125 extends
		// the parent by 4. The recursion then does the same one level higher.
		if (level > 1) {
			query = "SELECT _id, Level, Code_first, Code_last FROM "
							+ table
							+ " WHERE Code_first <= " + codeFirst + " AND Code_last >= " + codeLast
							+ " AND level = " + (level - 1) + " ORDER BY _id;";
			c = database.rawQuery(query, null);
			c.moveToFirst();
			long count = c.getCount();
			if (count > 0) {
				_id = c.getLong(c.getColumnIndexOrThrow("_id"));
				long lv = c.getLong(c.getColumnIndexOrThrow("Code_last"));
				if(lv<(codeLast + cnt)){
					extendCategoryLastCodes(c, codeLast + cnt - lv);
				}
			}
			c.close();
		}
		return updated;
	}

	/**
	 * Re-inserts every row of the Black table in the given database as a blacklisted item (Black
	 * "1"). The stored Code is used only to find a category; the item gets the first free id in
	 * that category's range. It works on the db argument, not the shared handle, and an empty
	 * Black table changes nothing.
	 */
	public static void restoreBlackList(SQLiteDatabase db){
        String query = "SELECT * FROM Black";
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			do{
				int i = cursor.getInt(cursor.getColumnIndexOrThrow("Code")); 
				int phase = cursor.getInt(cursor.getColumnIndexOrThrow("PhaseInd")); 
				String d3 = cursor.getString(cursor.getColumnIndexOrThrow("Name")); 
				String d4 = cursor.getString(cursor.getColumnIndexOrThrow("Structure")); 
				float pr = cursor.getFloat(cursor.getColumnIndexOrThrow("Proteins"));
				float fat = cursor.getFloat(cursor.getColumnIndexOrThrow("Fats"));
				float mon = cursor.getFloat(cursor.getColumnIndexOrThrow("monosacchar"));
				float star = cursor.getFloat(cursor.getColumnIndexOrThrow("starch"));
				float irn = cursor.getFloat(cursor.getColumnIndexOrThrow("iron"));
				float vc = cursor.getFloat(cursor.getColumnIndexOrThrow("VitaminC"));
				float energ = cursor.getFloat(cursor.getColumnIndexOrThrow("Energy"));
				float weg = cursor.getFloat(cursor.getColumnIndexOrThrow("Weight"));
	            String table;
	            if(i>=10000){
	            	table = "Food_category";
	            }else{
	            	table = "Dishes_category";
	            	
	            }
	    		// The first row is the category with the largest Code_first not above the code, at
	    		// whatever level, and its range gives the first and last id to try.
	    		query = "SELECT Code_first, Code_last FROM "+table+" WHERE "+"Code_first"+
	    		" <= "+i+"   ORDER BY "+"Code_first"+" DESC;";
	            Cursor cc = db.rawQuery(query, null);
	    		cc.moveToFirst();
	    		long first = cc.getLong(cc.getColumnIndexOrThrow("Code_first"));
	    		long last = cc.getLong(cc.getColumnIndexOrThrow("Code_last"));
	    		cc.close();
	        	long rowId;
	        	long _id;
		        // Codes from 10000 up go to Food without Structure or PhaseInd; lower codes go to
		        // Dishes with both. Both use the same try-next-id loop as insertFood.
		        if(i>=10000){
		        	_id = first-1;
		        	do
		        	{
		                _id++;
		                ContentValues initialValues = new ContentValues();
		                initialValues.put("_id", _id);
		                initialValues.put("Name", d3);
		                initialValues.put("Proteins", pr);
		                initialValues.put("Fats", fat);
		                initialValues.put("monosacchar", mon);
		                initialValues.put("starch", star);
		                initialValues.put("iron", irn);
		                initialValues.put("VitaminC", vc);
		                initialValues.put("Energy", energ);
		                initialValues.put("Weight", weg);
		                initialValues.put("Black", "1");
		                rowId = db.insert("Food", null, initialValues);
		            } while (rowId == -1 && _id!=last);		        	
		        }else{
		        	_id = first-1;
		        	do
		        	{
		                _id++;
		                ContentValues initialValues = new ContentValues();
		                initialValues.put("_id", _id);
		                initialValues.put("Name", d3);
		                initialValues.put("Structure", d4);
		                initialValues.put("Proteins", pr);
		                initialValues.put("Fats", fat);
		                initialValues.put("monosacchar", mon);
		                initialValues.put("starch", star);
		                initialValues.put("iron", irn);
		                initialValues.put("VitaminC", vc);
		                initialValues.put("Energy", energ);
		                initialValues.put("Weight", weg);
		                initialValues.put("PhaseInd", phase);
		                initialValues.put("Black", "1");
		                rowId = db.insert("Dishes", null, initialValues);
		            } while (rowId == -1 && _id!=last);		        	
		        }
			}while(cursor.moveToNext());
		}
		cursor.close();		
	}
	
	/**
	 * Trims old backups, closes the database, zips the file into tmp, then encrypts it into
	 * <timestamp>.backup unless cancelled. The finally block empties tmp, deletes the output after
	 * a failure or cancel, and reopens the database for callers that had it open. Any throwable is
	 * passed on unchecked.
	 */
	public final void createBackup(Cancellable cancellable) {
      try {
        LogUtil.info("backup");
        final DesCipher cipher = new DesCipher(new DesSecretKey());
        final String ext = ".backup";
        final Long timestamp = Calendar.getInstance().getTimeInMillis();
        final String origin = getDatabasePath(context)+getDatabaseName();
        final String tmpPath = getBackupDirectory() + "tmp/";
        final String base = tmpPath+"base" + ext;
        final String path = getBackupDirectory() + timestamp + ext;
        boolean exception = false;
        (new File(tmpPath)).mkdirs();
        // Saved so the number of callers holding the database can be put back after the forced
        // close.
        int count = openCount;
        try {
        	/**
        	 * Delete old unused backups
        	 */
			final ArrayList<String> names = listBackupNames();
			// Names come newest first, and index 4 is removed until four remain, so with the new
			// file there are at most five. For example, seven old backups lose the three oldest.
			while(names.size()>=5){
	        	(new File(getBackupDirectory() + names.get(4) + ext)).delete();
	        	names.remove(4);
        	}
        	
			if(database!=null && database.isOpen()){
                // Forces the count to 1 so this close() really closes the helper even if other
                // callers hold the database, leaving the file still for copying.
                openCount = 1;
                this.close();
            }

    		new ZipCompressor(new String[] { origin }, base).compress("", cancellable);
    		// Encryption is skipped when compression was cancelled, so no partial backup is
    		// written.
    		if (cancellable==null || !cancellable.isCancelled()) {
                cipher.encrypt(new FileInputStream(base), new FileOutputStream(path), cancellable);
			}
        }catch(Exception ex) {
        	exception = true;
            throw ex;
        }finally{
    		final File tmpDir = new File(tmpPath);
    		if (tmpDir.exists()) {
    			final File[] files = tmpDir.listFiles();
    			for (File f : files) {
    				if (f.isFile()) {
    					f.delete();
    				}
    			}
    			tmpDir.delete();
    		}
        	// Deletes a backup file left half written by a failure or cancel.
        	if(exception
        			||(cancellable!=null && cancellable.isCancelled())){
        		(new File(path)).delete();
        	}
    		// open() brings the count to 1, and the saved count replaces it so the other callers'
    		// close() calls still balance. If nobody had the database open, it stays closed.
    		if(count>0){
    			open();
    			openCount = count;
    		}
        }
        LogUtil.info("backup succeeded");
      } catch (Throwable t) {
        // rethrowUnchecked throws the original throwable unchanged, checked or not; writing it
        // after throw only marks this point as unreachable.
        throw rethrowUnchecked(t);
      }
    }

	/**
	 * Restores the named backup, given without extension as listBackupNames returns it. It closes
	 * the database, snapshots the current file into tmp, decrypts the backup and extracts it over
	 * the database directory. A failure or cancel puts the snapshot back, then tmp is cleared and
	 * the database reopened for existing callers.
	 */
	public final void restoreBackup(String path, Cancellable cancellable) {
      try {
        LogUtil.info("recovery "+path);
        final ZipExtractor extractor;
        final String backupPath = getBackupDirectory() + path + ".backup";
        final String tmpPath = getBackupDirectory() + "tmp/";
        final String origin = getDatabasePath(context) + getDatabaseName();
        final String base = tmpPath + "base.backup";
        File file;
        final String backupOrigin = tmpPath + "base_origin.backup";
        boolean exception = false;
        int count = openCount;
        try{
           	// Same forced close as in createBackup, so the file isn't in use while it is replaced.
           	openCount = 1;
            this.close();
            // The restore stops with the cant_write message whenever mkdirs reports false for the
            // tmp directory.
            if(!(new File(tmpPath)).mkdirs()){
               throw new Exception(tmpPath+" "+context.getString(R.string.cant_write));
            }
            file = new File(origin);
            // A snapshot is taken only if a database file exists; without one, a failed restore
            // has nothing to roll back to.
            if(file.exists()) {
	            new ZipCompressor(new String[]{origin}, backupOrigin).compress("", cancellable);
            }
            final DesCipher cipher = new DesCipher(new DesSecretKey());
            cipher.decrypt(new FileInputStream(backupPath), new FileOutputStream(base), cancellable);
    		// Extraction is skipped if decryption was cancelled, so the live database file is only
    		// replaced after a full decrypt.
    		if (cancellable==null || !cancellable.isCancelled()) {
                extractor = new ZipExtractor(base, getDatabasePath(context));
                extractor.extract(cancellable);
    		}
        } catch (Exception ex){
        	exception = true;
            throw ex;
        }finally{
        	/**
        	 * Put the original database back if the restore failed or was cancelled
        	 */
			if ((exception || (cancellable != null && cancellable.isCancelled()))
							&& (new File(backupOrigin)).exists()) {
				final ZipExtractor originExtractor = new ZipExtractor(backupOrigin, getDatabasePath(context));
				// A null cancellable makes the rollback run to the end even though the user
				// cancelled.
				originExtractor.extract(null);
			}
            /**
             * Delete tmp dir
             */
    		final File tmpDir = new File(tmpPath);
    		if (tmpDir.exists()) {
    			final File[] files = tmpDir.listFiles();
    			for (File f : files) {
    				if (f.isFile()) {
    					f.delete();
    				}
    			}
    			tmpDir.delete();
    		}
    		
    		// Reopens and puts back the saved count, as at the end of createBackup.
    		if(count>0){
    			open();
    			openCount = count;
    		}
        }
        LogUtil.info("recovery succeeded");
      } catch (Throwable t) {
        throw rethrowUnchecked(t);
      }
    }
   
	public final ArrayList<String> listBackupNames() {
		// Lists backup names newest first, with the extension after the last dot removed. A
		// missing folder makes listFiles return null, which gives an empty list.
		final File backupFolder = new File(getBackupDirectory());
		final BackupFileFilter filter = new BackupFileFilter(this);
		int li;
		final ArrayList<String> result = new ArrayList<String>();
		final File[] files = backupFolder.listFiles(filter);
		String name;
		String fileName;
		if (files != null) {
			for (File f : files) {
				fileName = f.getName();
				li = fileName.lastIndexOf(".");
				name = fileName.substring(0, li);
				result.add(name);
			}
		}
		// Names are millisecond timestamps, so the reversed string sort puts the newest first as
		// long as they have the same number of digits.
		Collections.sort(result);
		Collections.reverse(result);
		return result;
	}

	// Rethrows any throwable without declaring checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original object is thrown as it is. The
		// RuntimeException return type only lets callers write "throw rethrowUnchecked(t)".
		throw (T) thrown;
	}
    
}
