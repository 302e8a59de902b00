/*
 * Stores and queries a task list's items in two SQLite tables. taskTable holds every item, group,
 * picture note and person or location record, linked into a tree by the Parent column. prilo holds
 * links from items to person or location records, plus scheduled dates. Several integer columns
 * pack more than one fact: Vandaag holds a time and a repeat option, Gewist holds deleted,
 * struck-through and quantity, and Groep holds the row kind plus a shopping-list bit. open must
 * run before any other method, because they all use the handle it sets; many methods reuse one
 * Cursor field, so the recursive walks copy row ids out and close it before descending.
 */
package com.obvavik.obvavik;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DataBase{

	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "Task";
	public static final String KEY_VOLGORDE = "Volgorde";
	public static final String KEY_TODAY = "Vandaag";
	public static final String KEY_COLOR = "Kleur";
	public static final String KEY_GROEP = "Groep";
	public static final String KEY_PARENT = "Parent";
	/**
	 * Same column name as KEY_ROWID; it serves as the prilo table's primary key.
	 */
	public static final String KEY_ROW = "_id";
	/**
	 * Same column name as KEY_VOLGORDE, so putting KEY_ORDER into taskTable (as updateParent does)
	 * writes the Volgorde column.
	 */
	public static final String KEY_ORDER = "Volgorde";
	/**
	 * In prilo, Locatie 0 marks a person link, 1 a location link and 2 a date row; filters with
	 * Locatie<2 take both kinds of link and leave out dates.
	 */
	public static final String KEY_ISLOC = "Locatie";
	public static final String KEY_ITEMNR = "Item";
	public static final String KEY_PERLOCNR = "PerLoc";
	/**
	 * Position of an item in the today list; while an item is deleted, deleteEntry parks its
	 * scheduled day here so setDeleteFieldUndo can copy it back into Dagen.
	 */
	public static final String KEY_TODAY_VOLGORDE = "Vdgvolgorde";
	/**
	 * Packed state: 1 means deleted, 0 a plain item, and negative values carry a quantity and a
	 * strike flag as written by updateQuantity; every "Gewist<1" filter therefore keeps struck and
	 * counted items and drops only deleted ones.
	 */
	public static final String KEY_DELETED = "Gewist";
	/**
	 * Day number: for today items the day they are due, for deleted items the value setDeleteField
	 * writes at deletion.
	 */
	public static final String KEY_DAYS = "Dagen";
	
	private static final String DATABASE_NAME = "Tasks";
	private static final String DATABASE_TABLE = "taskTable";
	private static final String DATABASE_TABLE2 = "prilo";
	/**
	 * Any change of this number makes onUpgrade drop and recreate both tables, discarding every
	 * stored row.
	 */
	private static final int DATABASE_VERSION = 9;
	
	private SQLiteDatabase ourDatabase;
	private final Context ourContext;
	private DbHelper ourHelper;	
	/**
	 * Shared by many query methods; a method still reading c must not call another method that
	 * reassigns it, which is why the recursive walks copy ids into a list and close c before
	 * recursing.
	 */
	private Cursor c;
	/**
	 * Depth counter for bepaalItems and bepaalGroepen2: each call adds one on entry and the caller
	 * subtracts one after each child returns.
	 */
	private int level = 0;
	/**
	 * Scratch value for the repeat option decoded out of Vandaag; overwritten for every decoded
	 * row.
	 */
	private int hOptie;
	/**
	 * Record id whose whole subtree getGroupInfo2 leaves out, that record included.
	 */
	private int muv = 0;
	/**
	 * Scratch value for the last three digits of Vandaag while it is decoded.
	 */
	private int laatste3;
	
	/**
	 * Result buffer of priloGetPerLocKnopTekst, rebuilt on every call.
	 */
	private String knopTekst = "";
	/**
	 * Output lists of the tree walks: alleItems for getItemInfo, alleGroepen for getGroupInfo2 and
	 * alleGroepItems for getGroupItemRecords; each is replaced at the start of its walk.
	 */
	private ArrayList<Groep> alleItems;
	private ArrayList<Groep> alleGroepen;
	private ArrayList<Integer> alleGroepItems;
	/**
	 * groups and parents exist only during getGroupInfo2: groups holds all groups sorted by
	 * parent, parents maps a parent id to the index of its first child in groups, and both are set
	 * to null afterwards.
	 */
	private ArrayList<Groep> groups;	
	private HashMap<Integer,Integer> parents;	
	
	
	/**
	 * Running number for the ranking prefix given to level-2 entries in bepaalItems; reset by
	 * getItemInfo.
	 */
	private int counter = 0;
	
	/**
	 * Creates the schema on first open and recreates it when the stored version differs from
	 * DATABASE_VERSION.
	 */
	private static class DbHelper extends SQLiteOpenHelper{
		
		public DbHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			
		}
		
		@Override
		public void onCreate(SQLiteDatabase db){
			// Columns declared BOOLEAN get numeric affinity in SQLite and hold plain integers,
			// which is what lets Vandaag, Groep and Gewist carry the packed values read elsewhere.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID + " INTEGER PRIMARY KEY, " +KEY_NAME + " TEXT NOT NULL, " +
			KEY_VOLGORDE +" INTEGER, " + KEY_TODAY +" BOOLEAN, " + KEY_PARENT + " INTEGER, " +  KEY_GROEP + " BOOLEAN, " + 
			KEY_COLOR + " INTEGER, " + KEY_TODAY_VOLGORDE + " INTEGER, " + KEY_DELETED + " INTEGER, " + KEY_DAYS + " INTEGER);");
			
			db.execSQL("CREATE TABLE " + DATABASE_TABLE2 + " (" + KEY_ROW + " INTEGER PRIMARY KEY, " +KEY_ORDER + " INTEGER, " + 
					KEY_ISLOC +" BOOLEAN, " + KEY_ITEMNR + " INTEGER, " + KEY_PERLOCNR + " INTEGER);");
		}
		
		/**
		 * Throws away all rows in both tables instead of migrating them, whatever oldVersion and
		 * newVersion are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE2);
			onCreate(db);
		}
	}
	
	public DataBase(Context c){
		ourContext = c;
	}
	
	/**
	 * Must run before any other method; it creates the helper, which may trigger onCreate or
	 * onUpgrade, and returns this so the call can be chained after the constructor.
	 */
	public DataBase open() throws SQLException{
		ourHelper = new DbHelper(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Relies on open having run, since ourHelper is only set there.
	 */
	public void close(){
		ourHelper.close();
	}

	/**
	 * Empties both tables while keeping their schema.
	 */
	public void removeAll(){
		ourDatabase.delete(DATABASE_TABLE, null, null);
		ourDatabase.delete(DATABASE_TABLE2, null, null);
	}
	
	/**
	 * Inserts one item and returns the new row id, or -1 when SQLiteDatabase.insert fails. Gewist
	 * and Dagen start at 0, meaning an undeleted, unstruck item with quantity 1.
	 */
	public long createEntry(String name, int order, int torder, int kleur, int parent, boolean today, boolean groep, int rOptie, int aTime) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, name);
		cv.put(KEY_VOLGORDE, order);
		cv.put(KEY_TODAY_VOLGORDE, torder);
		// Vandaag packs the repeat option and the time into one number; the added 1 keeps it above
		// 0 even when rOptie and aTime are both 0, since 0 means not in the today list. Example:
		// rOptie 2 and aTime 5000 give 5003, which getSingleItem decodes as time 5000 and repeat
		// 100.
		if(today){
			cv.put(KEY_TODAY,(rOptie + 1 + aTime));		
		}else {
			cv.put(KEY_TODAY,(0));		
		}
		cv.put(KEY_GROEP, groep);
		cv.put(KEY_COLOR, kleur);
		cv.put(KEY_PARENT, parent);
		cv.put(KEY_DELETED, false);	
		cv.put(KEY_DAYS, 0);
		
		return ourDatabase.insert(DATABASE_TABLE, null, cv);
	}

	/**
	 * Adds a person or location link from item itemnr to record perlocnr; order is the link's
	 * position among the links read by getPriloItems.
	 */
	public long createEntryPrilo(int itemnr, int perlocnr, boolean isloc, int order) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_ITEMNR, itemnr); 
		cv.put(KEY_PERLOCNR, perlocnr);
		cv.put(KEY_ISLOC, isloc);
		cv.put(KEY_ORDER, order);
		
		return ourDatabase.insert(DATABASE_TABLE2, null, cv);
	}

	/**
	 * Same as createEntryPrilo but writes a given _id, so a link can be put back under its old id.
	 */
	public long reCreateEntryPrilo(int rownr, int itemnr, int perlocnr, boolean isloc, int order) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_ROW, rownr);
		cv.put(KEY_ITEMNR, itemnr); 
		cv.put(KEY_PERLOCNR, perlocnr);
		cv.put(KEY_ISLOC, isloc);
		cv.put(KEY_ORDER, order);
		
		return ourDatabase.insert(DATABASE_TABLE2, null, cv);
	}

	/**
	 * Date rows reuse prilo's columns: Locatie 2 marks them, PerLoc holds the day number and
	 * Volgorde the alarm time, as getPriloDates reads them back.
	 */
	public long createEntryPriloDate(int itemnr, int days, int time){
		ContentValues cv = new ContentValues();
		cv.put(KEY_ITEMNR, itemnr); 
		cv.put(KEY_PERLOCNR, days);
		cv.put(KEY_ISLOC, 2);
		cv.put(KEY_ORDER, time);
		
		return ourDatabase.insert(DATABASE_TABLE2, null, cv);
	}
	
	/**
	 * Serialises settings and both tables into one text of CRLF-terminated lines, with row fields
	 * joined by sTeken: fixed header lines, the item rows, a marker line, then the prilo rows.
	 * kleurVolgorde adds one line per entry, so the header length depends on its size.
	 */
	public String getBackupData(String sTeken, ArrayList<Integer> kleurVolgorde) throws SQLException{
		//Back-up informatie ophalen		
		String temp = Constants.EXTERNAL_STORAGE_DIRECTORY.toString();
		
		// The three preferences read below default to true when never saved.
		SharedPreferences voorkeuren = ourContext.getSharedPreferences(Constants.FILENAME, Context.MODE_PRIVATE);
		
		String[] columns = new String[] {KEY_ROWID, KEY_NAME, KEY_VOLGORDE, KEY_TODAY, KEY_PARENT, KEY_GROEP, KEY_COLOR, KEY_TODAY_VOLGORDE, KEY_DELETED, KEY_DAYS};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, null, null, null, null, KEY_ROWID); 
		int iRow = c.getColumnIndex(KEY_ROWID);
		int iName = c.getColumnIndex(KEY_NAME);
		int iVolgorde = c.getColumnIndex(KEY_VOLGORDE);
		int iToday = c.getColumnIndex(KEY_TODAY);
		int iParent = c.getColumnIndex(KEY_PARENT);
		int iGroep = c.getColumnIndex(KEY_GROEP);
		int iColor = c.getColumnIndex(KEY_COLOR);
		int iTodayVolgorde = c.getColumnIndex(KEY_TODAY_VOLGORDE);
		int iDeleted = c.getColumnIndex(KEY_DELETED);
		int iDays = c.getColumnIndex(KEY_DAYS);
		
		
		// The first line carries the backup format number; the order of the header lines that
		// follow is part of the format.
		String result = "13\r\n";//Backup version
		result += sTeken + "\r\n";
		result += themeUtils.sTheme + "\r\n";
		result += MainActivity.alfabetisch + "\r\n";
		for(int i = 0; i < kleurVolgorde.size(); i++){
			result += kleurVolgorde.get(i) + "\r\n";
		}
		result += MainActivity.groepItemsPerLoc + "\r\n";
		result += MainActivity.extra + "\r\n";
		result += MainActivity.swipeLeft + "\r\n";
		result += MainActivity.showLinks + "\r\n";
		result += MainActivity.cBoxSetting + "\r\n";
		result += MainActivity.startInSetting + "\r\n";
		result += MainActivity.includeCrossed + "\r\n";
		result += MainActivity.regelHoogte + "\r\n";
		result += voorkeuren.getBoolean("vinkjesIncludeFolders", true) + "\r\n";	
		result += voorkeuren.getBoolean("themaIncludeFolders", true) + "\r\n";	
		result += voorkeuren.getBoolean("autoRemovePictures", true) + "\r\n";	
		
		
		
		
		// The column-name line is literal text, not built from the values of the KEY_ constants.
		result += "KEY_ROWID,KEY_NAME,KEY_VOLGORDE,KEY_TODAY,KEY_PARENT,KEY_GROEP,KEY_COLOR,KEY_TODAY_VOLGORDE,KEY_DELETED,KEY_DAYS" + "\r\n";
		c.moveToFirst();
		while (c.isAfterLast() == false){
			result += c.getString(iRow) + sTeken + c.getString(iName).replace("\r", "").replace("\n", "\u001f").replace(temp, "XTXPX2") + sTeken + c.getInt(iVolgorde) + sTeken + c.getInt(iToday) + sTeken + c.getInt(iParent) + 
					sTeken + c.getInt(iGroep) + sTeken + c.getInt(iColor) + sTeken + c.getInt(iTodayVolgorde) + sTeken + c.getInt(iDeleted) + sTeken + c.getInt(iDays) + "\r\n";
			c.moveToNext();
		}
		
		c.close();
		String[] columns1 = new String[] {KEY_ROW, KEY_ORDER, KEY_ISLOC, KEY_ITEMNR, KEY_PERLOCNR};
		c = ourDatabase.query(DATABASE_TABLE2, columns1, null, null, null, null, KEY_ROW); 
		iRow = c.getColumnIndex(KEY_ROW);
		iVolgorde = c.getColumnIndex(KEY_ORDER);
		int iIsLoc = c.getColumnIndex(KEY_ISLOC);
		int iItemnr = c.getColumnIndex(KEY_ITEMNR);
		int iPerlocnr = c.getColumnIndex(KEY_PERLOCNR);
		
		// Marker line separating the item rows from the prilo rows.
		result += "Prilo-tabel-Prilo" + "\r\n";
		result += "KEY_ROW,KEY_ORDER,KEY_ISLOC,KEY_ITEMNR,KEY_PERLOCNR" + "\r\n";
		c.moveToFirst();
		while (c.isAfterLast() == false){
			// Each prilo row ends with an extra sTeken before the line break; String.split drops
			// the trailing empty field, so splitting as restoreItems does still yields five
			// fields.
			result += c.getString(iRow) + sTeken + c.getInt(iVolgorde) + sTeken + c.getInt(iIsLoc) + sTeken + c.getInt(iItemnr) + sTeken + c.getInt(iPerlocnr) + sTeken + "\r\n";
			c.moveToNext();
		}
		
		c.close();		
		return result;	
	}

	
	/**
	 * Returns display names of the undeleted children of ouder in Volgorde order or, when the
	 * today view is on and ouder is 0, of all undeleted today items in today order.
	 */
	public ArrayList<String> getItems(int ouder) throws SQLException{
		String[] columns;
		
		columns = new String[] {KEY_ROWID, KEY_NAME, KEY_GROEP, KEY_VOLGORDE, KEY_TODAY, KEY_TODAY_VOLGORDE, KEY_PARENT, KEY_DELETED};
		
		if (MainActivity.today && ouder == 0){
			c = ourDatabase.query(DATABASE_TABLE, columns, KEY_TODAY + ">0 AND " + KEY_DELETED + "<1", null, null, null, "Vdgvolgorde");
		}else{
			c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + ouder + " AND " + KEY_DELETED + "<1", null, null, null, "Volgorde");
		}
			
		ArrayList<String> lijst = new ArrayList <String>();
		
		int iName = c.getColumnIndex(KEY_NAME);
		int iGroup = c.getColumnIndex(KEY_GROEP);
		c.moveToFirst();
		while (c.isAfterLast() == false){
			String tmpName = c.getString(iName);
			// A name is cut at the first separator when the row is a picture (Groep -1) or holds a
			// separator anyway; name + separator + path yields name, and a name without a
			// separator is kept whole.
			if(c.getInt(iGroup) == -1 || tmpName.contains(Constants.PATH_SEPARATOR)){
				int iPos = tmpName.indexOf(Constants.PATH_SEPARATOR);
				if (iPos != -1){
					lijst.add(tmpName.substring(0, iPos));
				}else{
					lijst.add(tmpName);
				}
			}else{
				lijst.add(tmpName);
			}
			
			c.moveToNext();
		}
		
		c.close();
		return lijst;
	}

	/**
	 * Builds one Item from row recordnr, decoding the packed columns; since _id is the primary key
	 * the loop runs at most once, and a missing row returns an Item with only its defaults.
	 */
	public Item getSingleItem(int recordnr) throws SQLException{
		String[] columns = new String[] {KEY_ROWID, KEY_NAME, KEY_VOLGORDE, KEY_TODAY, KEY_TODAY_VOLGORDE, KEY_PARENT, KEY_GROEP, KEY_COLOR, KEY_DELETED, KEY_DAYS};
		c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + recordnr, null, null, null, KEY_VOLGORDE);
		int x1Record = c.getColumnIndex(KEY_ROWID);
		int x1Parent = c.getColumnIndex(KEY_PARENT);
		int x1Today = c.getColumnIndex(KEY_TODAY);
		int x1Group = c.getColumnIndex(KEY_GROEP);
		int x1Color = c.getColumnIndex(KEY_COLOR);
		int x1Name = c.getColumnIndex(KEY_NAME);		
		int x1Deleted = c.getColumnIndex(KEY_DELETED);
		int x1Days = c.getColumnIndex(KEY_DAYS);
		int x1Volgorde = c.getColumnIndex(KEY_VOLGORDE);
		
		Item item = new Item();
		c.moveToFirst();
		while (c.isAfterLast() == false){
			item.setRecordnr(c.getInt(0));
			item.setRecordnr(c.getInt(x1Record));
			item.setParent(c.getInt(x1Parent));
			// Vandaag above 0 puts the item in the today list; its last three digits, minus 500
			// when 500 or more, give the option code and the rest is the time. Example: 7506 gives
			// 506, then 6; the time becomes 7500 and hOptie 5, mapped to repeat 200.
			if(c.getInt(x1Today)>0){
				item.setToday(true);
				laatste3 = (c.getInt(x1Today))%1000;
				if (laatste3 >= 500){
					laatste3 = laatste3 -500;			
				}
				item.setTime((c.getInt(x1Today)) - laatste3);
				hOptie = (laatste3 -1);
				// Stored option 1 gives hOptie 0 and sets no repeat; 2, 3, 5, 6, 10, 11 and 12 are
				// replaced by mapped codes and other values pass through. No mapped code equals a
				// later test value, so at most one replacement applies.
				if(hOptie > 0){
					if(hOptie == 2)hOptie=100;
					if(hOptie == 3)hOptie=424;
					if(hOptie == 5)hOptie=200;
					if(hOptie == 6)hOptie=202;
					if(hOptie == 10)hOptie=260;
					if(hOptie == 11)hOptie=261;
					if(hOptie == 12)hOptie=264;
					item.setRepeat(hOptie);
				}
			}
			// Groep 0 is a plain item, 1 or more a group (bit 16 further marks a shopping list)
			// and -1 a picture; other negative values set neither flag.
			int grInt = c.getInt(x1Group);
			if (grInt == 0){
				//Normaal item
			}else if (grInt>=1){
				//groep
				item.setGroup(true);
			}else if (grInt == -1){
				//plaatje
				item.setPicture(true);
			}
					
			String tmpName = c.getString(x1Name);
			// Rows under a parent below -1 count as pictures whenever their name contains the
			// separator, even when Groep is 0.
			if(item.getParent() < -1){
				//Plaatje							
				if (tmpName.contains(Constants.PATH_SEPARATOR)){
					item.setPicture(true);
				}
			}
			if(item.getPicture()){
				int iPos = tmpName.indexOf(Constants.PATH_SEPARATOR);
				if (iPos != -1){
					item.setName(tmpName.substring(0, iPos));
					item.setPath(tmpName.substring(iPos+1));
				}else{
					item.setName(tmpName);					
				}						
			} else {
				item.setName(tmpName);							
			}
			
			// Gewist 1 marks the item deleted and leaves its quantity unset; every other value is
			// decoded into a quantity and an optional strike.
			int temp = c.getInt(x1Deleted);//Onderscheid maken tussen verwijderd en streep
			if(temp == 1){
				item.setDeleted(true);
			}else{
				if(temp < 0){//Streep inschakelen!
					// Java's & works on two's complement, so an odd negative value such as -5 has
					// bit 0 set; adding 1 strips the strike flag before the quantity is computed.
					if((temp & 1) != 0 ){
						item.setStrike(true);	
						temp = temp + 1;
					}
				}
				// Inverse of updateQuantity: quantity = (Gewist - 2) / -2. Examples: 0 gives 1, -4
				// gives 3, and a struck -5 becomes -4 and also gives 3.
				item.setQuantity((temp-2)/-2);//Aantal ophalen
			}
			
			item.setColor(c.getInt(x1Color));
			item.setSelected(false);
			item.setDays(c.getInt(x1Days));
			item.setVolgorde(c.getInt(x1Volgorde));
			// Groups also get their count from getCountGroup, capped at 999.
			if (item.getGroup()){item.setAantal(getCountGroup(item.getRecordnr()));}
			c.moveToNext();
		}
		c.close();
		return item;	
	}
	
	/**
	 * Returns deleted rows whose Dagen lies between begin and eind inclusive, under parent when
	 * parent is above 0 and from the whole table otherwise, sorted by Dagen when days is true and
	 * by Volgorde when it is false. Quantity and strike are not decoded; every item is flagged
	 * deleted.
	 */
	public ArrayList<Item> getItemsDeleted(boolean days ,int begin, int eind, int parent) throws SQLException{
		
		String[] columns = new String[] {KEY_ROWID, KEY_NAME, KEY_VOLGORDE, KEY_TODAY, KEY_TODAY_VOLGORDE, KEY_PARENT, KEY_GROEP, KEY_COLOR, KEY_DELETED, KEY_DAYS};
				
		if (parent > 0){
			if(days){
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_DELETED + "=1 AND " + KEY_DAYS + ">=" + begin + " AND " + KEY_DAYS + "<=" + eind + " AND " + 
						KEY_PARENT + "=" + parent, null, null, null, KEY_DAYS);
			}else{
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_DELETED + "=1 AND " + KEY_DAYS + ">=" + begin + " AND " + KEY_DAYS + "<=" + eind + " AND " + 
					KEY_PARENT + "=" + parent, null, null, null, KEY_VOLGORDE);
			}
		}else{
			if(days){
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_DELETED + "=1 AND " + KEY_DAYS + ">=" + begin + " AND " + KEY_DAYS + "<=" + eind, null, null, null, KEY_DAYS);
			}else{
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_DELETED + "=1 AND " + KEY_DAYS + ">=" + begin + " AND " + KEY_DAYS + "<=" + eind, null, null, null, KEY_VOLGORDE);
			}
		}
		
		ArrayList<Item> lijst = new ArrayList <Item>();
		
		int xRecord = c.getColumnIndex(KEY_ROWID);
		int xParent = c.getColumnIndex(KEY_PARENT);
		int xToday = c.getColumnIndex(KEY_TODAY);
		int xGroup = c.getColumnIndex(KEY_GROEP);
		int xColor = c.getColumnIndex(KEY_COLOR);
		int xName = c.getColumnIndex(KEY_NAME);		
		int xDays = c.getColumnIndex(KEY_DAYS);
		int xVolgorde = c.getColumnIndex(KEY_VOLGORDE);
		
	
		c.moveToFirst();
		while (c.isAfterLast() == false){
			Item newItem = new Item();
			newItem.setRecordnr(c.getInt(xRecord));
			newItem.setParent(c.getInt(xParent));
			newItem.setVolgorde(c.getInt(xVolgorde));
			if(c.getInt(xToday)>0){
				newItem.setToday(true);
				laatste3 = (c.getInt(xToday))%1000;
				if (laatste3 >= 500){
					laatste3 = laatste3 -500;			
				}
				newItem.setTime((c.getInt(xToday)) - laatste3);
				hOptie = (laatste3 -1);
				if(hOptie > 0){
					if(hOptie == 2)hOptie=100;
					if(hOptie == 3)hOptie=424;
					if(hOptie == 5)hOptie=200;
					if(hOptie == 6)hOptie=202;
					if(hOptie == 10)hOptie=260;
					if(hOptie == 11)hOptie=261;
					if(hOptie == 12)hOptie=264;
					newItem.setRepeat(hOptie);
				}
			}
			int grInt = c.getInt(xGroup);
			if (grInt == 0){
				//Normaal item
			}else if (grInt>=1){
				//groep
				newItem.setGroup(true);
			}else if (grInt == -1){
				//plaatje
				newItem.setPicture(true);
			}
					
			String tmpName = c.getString(xName);
			if(newItem.getParent() < -1){
				//Plaatje							
				if (tmpName.contains(Constants.PATH_SEPARATOR)){
					newItem.setPicture(true);
				}
			}
			if(newItem.getPicture()){
				int iPos = tmpName.indexOf(Constants.PATH_SEPARATOR);
				if (iPos != -1){
					newItem.setName(tmpName.substring(0, iPos));
					newItem.setPath(tmpName.substring(iPos+1));
				}else{
					newItem.setName(tmpName);					
				}						
			} else {
				newItem.setName(tmpName);							
			}

			newItem.setColor(c.getInt(xColor));
			newItem.setSelected(false);
			if (newItem.getGroup()){newItem.setAantal(getCountGroup(newItem.getRecordnr()));}
			// Counts the item's person and location links whose target record is neither deleted
			// nor missing.
			newItem.setAantalPerLoc(getPriloAantal(newItem.getRecordnr()));
			newItem.setDays(c.getInt(xDays));
			newItem.setDeleted(true);
			lijst.add(newItem);
			c.moveToNext();
		}

		c.close();
		return lijst;
	}
	
	/**
	 * True when a row with id rNummer exists, deleted or not.
	 */
	public boolean checkRecord(int rNummer){
		
		String[] columns;
		
		columns = new String[] {KEY_ROWID};
		c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + rNummer, null, null, null, null);
		
		if (c.getCount() == 0){
			c.close();
			return false;}		
		c.close();
		return true;
	}

	/**
	 * True only when row parent exists and is not deleted; a struck or counted row with negative
	 * Gewist still counts as present.
	 */
	public boolean checkParent(int parent){
				
		String[] columns;
		
		columns = new String[] {KEY_ROWID, KEY_PARENT, KEY_DELETED};
		c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + parent + " AND " + KEY_DELETED + "<1", null, null, null, null);
		
		if (c.getCount() == 0){
			c.close();
			return false;}		
		c.close();
		return true;
	}
	
	/**
	 * Returns true for a deleted record and also for a missing one, because test starts true and
	 * an empty cursor never enters the loop; getPriloAantal, getCountGroup and
	 * priloGetPerLocKnopTekst therefore skip links to missing records. It uses its own cursor e,
	 * so it can run inside loops over other cursors.
	 */
	public boolean checkDeleted(int record){
		
		String[] columns = new String[] {KEY_ROWID, KEY_DELETED};
		Cursor e = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + record, null, null, null, null);
		int xDeleted = e.getColumnIndex(KEY_DELETED);	
		Boolean test = true;
		e.moveToFirst();
		while (e.isAfterLast() == false){
			if (e.getInt(xDeleted) == 1){
				test = true;
			}else{
				test = false;
			}
			e.moveToNext();
			
		}
		e.close();
		return test;		
	}
	
	/**
	 * Main list query. Without scheduled it returns the today items due up to today when vandaag
	 * is set and mother is 0, and otherwise the undeleted children of mother by Volgorde; with
	 * scheduled it returns today items due exactly today (now) or on a later day, sorted by Dagen.
	 */
	public ArrayList<Item> getItems2(int mother, boolean scheduled, boolean now, boolean vandaag) throws SQLException{		
		
		String[] columns = new String[] {KEY_ROWID, KEY_NAME, KEY_VOLGORDE, KEY_TODAY, KEY_TODAY_VOLGORDE, KEY_PARENT, KEY_GROEP, KEY_COLOR, KEY_DELETED, KEY_DAYS};
		
		
		if (!scheduled){
			if (vandaag && mother == 0){
				// Dagen below today + 1 keeps items due today or earlier, including items whose
				// Dagen is 0.
				int daysNow = ChangeItem.aantalDagenTotNuLocal() + 1;
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_TODAY + ">0 AND " + KEY_DELETED + "<1 AND " + KEY_DAYS + "<" + daysNow, null, null, null, "Vdgvolgorde");				
			}else{
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + mother + " AND " + KEY_DELETED + "<1", null, null, null, KEY_VOLGORDE);
			}
		}else{
			int daysNow = ChangeItem.aantalDagenTotNuLocal();
			if (now){
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_TODAY + ">0 AND " + KEY_DELETED + "<1 AND " + KEY_DAYS + "=" + daysNow, null, null, null, KEY_DAYS);
			}else{
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_TODAY + ">0 AND " + KEY_DELETED + "<1 AND " + KEY_DAYS + ">" + daysNow, null, null, null, KEY_DAYS);
			}
		}

		ArrayList<Item> lijst = new ArrayList <Item>();
		
		int xRecord = c.getColumnIndex(KEY_ROWID);
		int xParent = c.getColumnIndex(KEY_PARENT);
		int xToday = c.getColumnIndex(KEY_TODAY);
		int xGroup = c.getColumnIndex(KEY_GROEP);
		int xColor = c.getColumnIndex(KEY_COLOR);
		int xName = c.getColumnIndex(KEY_NAME);	
		int xDays = c.getColumnIndex(KEY_DAYS);
		int xVolgorde = c.getColumnIndex(KEY_VOLGORDE);
		int xDeleted = c.getColumnIndex(KEY_DELETED);
	
		boolean check = true;
		c.moveToFirst();
		while (c.isAfterLast() == false){
			
			//Als er een item met volgorde = 0 gevonden wordt, dan sortOrder aanzetten. 
			if(check){
				check = false;
				if (c.getInt(xVolgorde) == 0) MainActivity.changed = true;
			}
			
			Item newItem = new Item();
			newItem.setRecordnr(c.getInt(xRecord));
			newItem.setParent(c.getInt(xParent));
			if(c.getInt(xToday)>0){
				newItem.setToday(true);
				laatste3 = (c.getInt(xToday))%1000;
				if (laatste3 >= 500){
					laatste3 = laatste3 -500;			
				}
				newItem.setTime((c.getInt(xToday)) - laatste3);
				hOptie = (laatste3 -1);
				if(hOptie > 0){
					if(hOptie == 2)hOptie=100;
					if(hOptie == 3)hOptie=424;
					if(hOptie == 5)hOptie=200;
					if(hOptie == 6)hOptie=202;
					if(hOptie == 10)hOptie=260;
					if(hOptie == 11)hOptie=261;
					if(hOptie == 12)hOptie=264;
					newItem.setRepeat(hOptie);
				}
			}
			int grInt = c.getInt(xGroup);
			if (grInt == 0){
				//Normaal item
			}else if (grInt>=1){
				//groep
				newItem.setGroup(true);
			}else if (grInt == -1){
				//plaatje
				newItem.setPicture(true);
			}
					
			String tmpName = c.getString(xName);
			if(newItem.getParent() < -1){
				//Plaatje							
				if (tmpName.contains(Constants.PATH_SEPARATOR)){
					newItem.setPicture(true);
				}
			}
			if(newItem.getPicture()){
				int iPos = tmpName.indexOf(Constants.PATH_SEPARATOR);
				if (iPos != -1){
					newItem.setName(tmpName.substring(0, iPos));
					newItem.setPath(tmpName.substring(iPos+1));
				}else{
					newItem.setName(tmpName);					
				}						
			} else {
				newItem.setName(tmpName);							
			}

			newItem.setColor(c.getInt(xColor));
			newItem.setSelected(false);
			if (newItem.getGroup()){
				newItem.setAantal(getCountGroup(newItem.getRecordnr()));
			}
			// One getPriloAantal call per item, each with its own query plus one checkDeleted
			// query per link.
			newItem.setAantalPerLoc(getPriloAantal(newItem.getRecordnr()));
			newItem.setDays(c.getInt(xDays));
			newItem.setVolgorde(c.getInt(xVolgorde));
			int temp = c.getInt(xDeleted);
			
			// Unlike getSingleItem there is no branch for Gewist 1, because the queries above
			// exclude deleted rows.
			if(temp < 0){//Streep inschakelen!
				if((temp & 1) != 0 ){
					newItem.setStrike(true);	
					temp = temp + 1;
				}
			}
			newItem.setQuantity((temp-2)/-2);//Aantal ophalen
			
			lijst.add(newItem);
			c.moveToNext();
		}
		
		c.close();
		return lijst;
	}
	
	
	/**
	 * Items linked to record perlocnr in link order, skipping deleted items and any item whose
	 * name already appeared; each keeps its link id in prilonr so update can later renumber the
	 * links.
	 */
	public ArrayList<Item> getItems2FromPrilo(int perlocnr){
			
		ArrayList<Prilo> perlocs = new ArrayList<Prilo>();
		perlocs = getPriloItems(0, perlocnr, true, true);
		ArrayList<Item> lijst = new ArrayList <Item>();
		ArrayList<String> checkNames = new ArrayList<String>();
		for (int i = 0; i < perlocs.size(); i++){
			Item item = getSingleItem(perlocs.get(i).getItemnr());
			//Check of gewiste records erin staan en dubbele items
			if (!item.getDeleted() && !checkNames.contains(item.getName())){
				checkNames.add(item.getName());
				item.setPrilonr(perlocs.get(i).getRecordnr());
				item.setAantalPerLoc(getPriloAantal(item.getRecordnr()));
				lijst.add(item);
			}

			
		}				
		return lijst;
	}
	
	/**
	 * Names of items linked to perlocnr, skipping deleted ones; unlike getItems2FromPrilo,
	 * duplicate names are kept.
	 */
	public ArrayList<String> getItemsFromPrilo(int perlocnr){
			
		ArrayList<Prilo> perlocs = new ArrayList<Prilo>();
		perlocs = getPriloItems(0, perlocnr, true, true);
		ArrayList<String> lijst = new ArrayList <String>();
		for (int i = 0; i < perlocs.size(); i++){
			Item item = getSingleItem(perlocs.get(i).getItemnr());
			//Check of gewiste records erin staan
			if (!item.getDeleted()){
				lijst.add(item.getName());
			}
		}				
		return lijst;
	}
	
	/**
	 * Counts links of item itemnr with Locatie 0 or 1 whose target record is neither deleted nor
	 * missing; the local cursor x leaves the field c alone, so this can run inside loops over c.
	 */
	public int getPriloAantal(int itemnr) throws SQLException{
		String[] columns = new String[] {KEY_ROWID, KEY_ITEMNR, KEY_PERLOCNR};
		Cursor x = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + itemnr + " AND " + KEY_ISLOC + "<2", null, null, null, null);
		int xPerlocnr = x.getColumnIndex(KEY_PERLOCNR);
		int count = 0;
		x.moveToFirst();
		while (x.isAfterLast() == false){
			if (!checkDeleted(x.getInt(xPerlocnr))){
				count++;
			}	
			x.moveToNext();
		}	
		x.close();
		return count;		
	}
	
	/**
	 * Reads person and location links. One of itemnr and perlocnr is expected to be 0: perlocnr 0
	 * selects the links of item itemnr, itemnr 0 the links to record perlocnr. both takes persons
	 * and locations together; otherwise location chooses Locatie 1 and its negation Locatie 0.
	 * Only the row id, item and target are copied into each Prilo.
	 */
	public ArrayList<Prilo> getPriloItems(int itemnr, int perlocnr, boolean location, boolean both) throws SQLException{
		String[] columns = new String[] {KEY_ROW, KEY_ITEMNR, KEY_PERLOCNR, KEY_ISLOC, KEY_ORDER};
		if (both){
			//Locatie & persoon
			if (perlocnr == 0){
				c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + itemnr + " AND " + KEY_ISLOC + "<2", null, null, null, KEY_ORDER);
			}
			if (itemnr == 0){
				c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_PERLOCNR + "=" + perlocnr + " AND " + KEY_ISLOC + "<2", null, null, null, KEY_ORDER);
			}
		}else{
			if (perlocnr == 0){
				if (location){
					c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + itemnr + " AND " + KEY_ISLOC + "=1", null, null, null, KEY_ORDER);
				}else{					
					c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + itemnr + " AND " + KEY_ISLOC + "=0", null, null, null, KEY_ORDER);
				}
			}
			if (itemnr == 0){
				if (location){
					c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_PERLOCNR + "=" + perlocnr + " AND " + KEY_ISLOC + "=1", null, null, null, KEY_ORDER);
				}else{
					c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_PERLOCNR + "=" + perlocnr + " AND " + KEY_ISLOC + "=0", null, null, null, KEY_ORDER);
				}
			}
		}	
		
		ArrayList<Prilo> lijst = new ArrayList <Prilo>();
		
		int xRecord = c.getColumnIndex(KEY_ROW);
		int xItemnr = c.getColumnIndex(KEY_ITEMNR);
		int xPerlocnr = c.getColumnIndex(KEY_PERLOCNR);
		c.moveToFirst();	
				
		while (c.isAfterLast() == false){
			Prilo newItem = new Prilo();
			newItem.setRecordnr(c.getInt(xRecord));			
			newItem.setItemnr(c.getInt(xItemnr));
			newItem.setPerlocnr(c.getInt(xPerlocnr));
			lijst.add(newItem);
			c.moveToNext();
		}
		
		c.close();
		return lijst;
	}

	/**
	 * Date rows (Locatie 2) of item itemnr in no set order, with PerLoc read as the day and
	 * Volgorde as the alarm time.
	 */
	public ArrayList<Dates> getPriloDates(int itemnr) throws SQLException{
		String[] columns = new String[] {KEY_ROW, KEY_ITEMNR, KEY_PERLOCNR, KEY_ISLOC, KEY_ORDER};
		c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + itemnr + " AND " + KEY_ISLOC + "=2", null, null, null, null);

		ArrayList<Dates> lijst = new ArrayList <Dates>();
		
		int xRecord = c.getColumnIndex(KEY_ROW);
		int xItemnr = c.getColumnIndex(KEY_ITEMNR);
		int xDays = c.getColumnIndex(KEY_PERLOCNR);
		int xTime = c.getColumnIndex(KEY_ORDER);
		
		c.moveToFirst();		
		while (c.isAfterLast() == false){
			Dates newDate = new Dates();
			newDate.setRecordnr(c.getInt(xRecord));			
			newDate.setItemnr(c.getInt(xItemnr));
			newDate.setDays(c.getInt(xDays));
			newDate.setAlarmTime(c.getInt(xTime));
			lijst.add(newDate);
			c.moveToNext();
		}

		c.close();
		return lijst;
	}

	/**
	 * Deletes every date row whose day is before day, whichever item it belongs to, one delete by
	 * row id per row while the cursor is still open.
	 */
	public void deleteOldPriloDates(int day) throws SQLException{
		String[] columns = new String[] {KEY_ROW, KEY_ITEMNR, KEY_PERLOCNR, KEY_ISLOC, KEY_ORDER};
		c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_PERLOCNR + "<" + day + " AND " + KEY_ISLOC + "=2", null, null, null, null);

		int xRecord = c.getColumnIndex(KEY_ROW);
		c.moveToFirst();		
		while (c.isAfterLast() == false){		
			deleteEntryPrilo(c.getInt(xRecord));
			c.moveToNext();
		}

		c.close();
	}


	/**
	 * Like getItems without the today view: undeleted children of ouder by Volgorde, with picture
	 * paths cut off.
	 */
	public ArrayList<String> getItemsAI(int ouder) throws SQLException{
		String[] columns;
		
		columns = new String[] {KEY_ROWID, KEY_NAME, KEY_GROEP, KEY_VOLGORDE, KEY_PARENT, KEY_DELETED};
		c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + ouder + " AND " + KEY_DELETED + "<1", null, null, null, "Volgorde");
			
		ArrayList<String> lijst = new ArrayList <String>();
		
		int iName = c.getColumnIndex(KEY_NAME);
		int iGroup = c.getColumnIndex(KEY_GROEP);
		c.moveToFirst();
		while (c.isAfterLast() == false){
			String tmpName = c.getString(iName);
			if(c.getInt(iGroup) == -1 || tmpName.contains(Constants.PATH_SEPARATOR)){
				int iPos = tmpName.indexOf(Constants.PATH_SEPARATOR);
				if (iPos != -1){
					lijst.add(tmpName.substring(0, iPos));
				}else{
					lijst.add(tmpName);
				}
			}else{
				lijst.add(tmpName);
			}
			
			c.moveToNext();
		}
		
		c.close();
		return lijst;
	}
	
	
	
	/**
	 * Names of all undeleted today items, in no set order since no sort column is given.
	 */
	public ArrayList<String> getTodayItems() throws SQLException{
		String[] columns;
		
		columns = new String[] {KEY_ROWID, KEY_NAME, KEY_GROEP, KEY_TODAY, KEY_DELETED};
		c = ourDatabase.query(DATABASE_TABLE, columns, KEY_TODAY + ">0 AND " + KEY_DELETED + "<1", null, null, null, null);
			
		ArrayList<String> lijst = new ArrayList <String>();
		
		int iName = c.getColumnIndex(KEY_NAME);
		int iGroup = c.getColumnIndex(KEY_GROEP);
		c.moveToFirst();
		while (c.isAfterLast() == false){
			String tmpName = c.getString(iName);
			if(c.getInt(iGroup) == -1 || tmpName.contains(Constants.PATH_SEPARATOR)){
				int iPos = tmpName.indexOf(Constants.PATH_SEPARATOR);
				if (iPos != -1){
					lijst.add(tmpName.substring(0, iPos));
				}else{
					lijst.add(tmpName);
				}
			}else{
				lijst.add(tmpName);
			}
			
			c.moveToNext();
		}
		
		c.close();
		return lijst;
	}
	
	/**
	 * Display name of row l, or an empty string when the row does not exist; deleted rows are
	 * still found. Columns are read by position, so index 1 is Task and index 2 is Groep.
	 */
	public String getName(long l) throws SQLException{
		String[] columns = new String[] {KEY_ROWID, KEY_NAME, KEY_GROEP, KEY_VOLGORDE};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + l, null, null, null, null); 
		String tmpName;
		if (c.getCount() == 0){
			c.close();
			return "";
		}else{
		
			c.moveToFirst();		
			tmpName = c.getString(1);
		
			if(c.getInt(2) == -1 || tmpName.contains(Constants.PATH_SEPARATOR)){
				int iPos = tmpName.indexOf(Constants.PATH_SEPARATOR);
				if (iPos != -1){
					tmpName = tmpName.substring(0, iPos);
				}
			}		
			c.close();
		}
		return tmpName;
	}
	
	/**
	 * True only for a negative odd Gewist, the strike flag written by updateStrike or
	 * updateQuantity; a missing row gives false.
	 */
	public Boolean getStrike(long l) throws SQLException{//Streep
	
		String[] columns = new String[] {KEY_ROWID, KEY_DELETED, KEY_VOLGORDE};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + l, null, null, null, null); 
		if (c.getCount() == 0){
			c.close();
			return false;
		}else{
			c.moveToFirst();
			Boolean b = false;
			int temp = c.getInt(1);
			if (temp < 0){//Streep inschakelen!
				if((temp & 1) != 0 ){
					b = true;
				}
			}
			c.close();	
			return b;
		}
	}
	
	/**
	 * Decodes the quantity as getSingleItem does; a missing row gives 1, and a deleted row (Gewist
	 * 1) gives (1-2)/-2, which Java integer division truncates to 0.
	 */
	public int getQuantity(long l)throws SQLException{//Aantal
		int waarde = 1;
		String[] columns = new String[] {KEY_ROWID, KEY_DELETED, KEY_VOLGORDE};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + l, null, null, null, null); 
		if (c.getCount() == 0){
			c.close();
			
		}else{
			c.moveToFirst();
			int temp = c.getInt(1);
			if (temp < 0){//Streep inschakelen!
				if((temp & 1) != 0 ){
					temp = temp + 1;
				}
			}
			waarde = (temp-2)/-2;
			c.close();
		}
		return waarde;
	}
	
	/**
	 * Raw Groep value of row l with its bit flags intact; pictures (-1) and missing rows give 0,
	 * so callers can test bit 16 without guarding against negatives.
	 */
	public int getGroupValue(long l)throws SQLException{//Groepsindicator
		int waarde = 0;
		String[] columns = new String[] {KEY_ROWID, KEY_GROEP};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + l, null, null, null, null); 
		if (c.getCount() == 0){
			c.close();
			
		}else{		
			c.moveToFirst();
			waarde = c.getInt(1);
			if(waarde < 0){
				waarde = 0;
			}
			c.close();	
		}
		return waarde;
	}
	
	/**
	 * Ids of all rows with the shopping-list bit set, deleted ones included.
	 */
	public ArrayList<Integer> getShoppingLists()throws SQLException{
		
		String[] columns = new String[] {KEY_ROWID, KEY_GROEP};
		// In SQLite & binds tighter than =, so "Groep&16=16" tests bit 16.
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_GROEP + ">0 AND " + KEY_GROEP + "&16=16", null, null, null, null); 
		ArrayList<Integer> temp = new ArrayList<Integer>();
		c.moveToFirst();
		while (c.isAfterLast() == false){
			temp.add(c.getInt(0));
			c.moveToNext();
		}
		
		c.close();
		return temp;
	}	
	
	/**
	 * Undeleted groups that either have the shopping-list bit (shopping true) or lack it and have
	 * a parent of 0 or more; each Groep is then filled by three single-row queries for name, color
	 * and strike.
	 */
	public ArrayList<Groep> getGroupRecords(boolean shopping)throws SQLException{
		
		String[] columns = new String[] {KEY_ROWID, KEY_GROEP};
		Cursor c;
		if (shopping){
			c = ourDatabase.query(DATABASE_TABLE, columns, KEY_GROEP + ">0 AND " + KEY_GROEP + "&16=16 AND " + KEY_DELETED + "<1", null, null, null, null);
		}else{
			// Parent>-1 leaves out rows with a negative parent, which deleteEntryReal treats as
			// person or location records.
			c = ourDatabase.query(DATABASE_TABLE, columns, KEY_GROEP + ">0 AND " + KEY_GROEP + "&16!=16 AND " + KEY_DELETED + "<1 AND " + KEY_PARENT + ">-1", null, null, null, null);
		} 
		ArrayList<Integer> temp = new ArrayList<Integer>();
		c.moveToFirst();
		while (c.isAfterLast() == false){
			temp.add(c.getInt(0));
			c.moveToNext();
		}
		
		c.close();
		
		ArrayList<Groep> groups = new ArrayList<Groep>();
		for (int i = 0; i < temp.size(); i++){
			int recordnr = temp.get(i);			
			Groep newGroep = new Groep();
			newGroep.setName(getName(recordnr));
			newGroep.setRecordnr(recordnr);
			newGroep.setColor(getColor(recordnr));	
			newGroep.setStrike(getStrike(recordnr));	
			groups.add(newGroep);
		}
		
		return groups;
	}	

	/**
	 * Stored color of row l, or Color.BLACK when the row does not exist.
	 */
	public int getColor(long l) throws SQLException{
		String[] columns = new String[] {KEY_ROWID, KEY_COLOR, KEY_VOLGORDE};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + l, null, null, null, null); 
		int i;
		if (c.getCount() == 0){
			c.close();
			return Color.BLACK;
		}else{		
			c.moveToFirst();		
			i = c.getInt(1);		
			c.close();
		}
		return i;
	}
	/**
	 * Today-list position of row l; 0 for a missing row.
	 */
	public int getVolgordeToday(long l) throws SQLException{
		int volgorde = 0;
		String[] columns = new String[] {KEY_ROWID, KEY_TODAY_VOLGORDE};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + l, null, null, null, null); 
		if (c.getCount() == 0){
			c.close();			
		}else{
			c.moveToFirst();		
			volgorde = c.getInt(1);		
			c.close();
		}
		return volgorde;
	}
	
	/**
	 * Volgorde of row l; 0 for a missing row.
	 */
	public int getVolgorde(long l) throws SQLException {
		int volgorde = 0;
		String[] columns = new String[] {KEY_ROWID, KEY_VOLGORDE};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + l, null, null, null, null); 
		if (c.getCount() == 0){
			c.close();			
		}else{
			c.moveToFirst();		
			volgorde = c.getInt(1);		
			c.close();
		}
		return volgorde;
	}
	
	/**
	 * Rewrites name, color and today state of row lRow, leaving order, parent, group and Gewist
	 * untouched. Picture names are stored as name + separator + file uri, the form every reader
	 * splits at the first separator, and Vandaag is packed as in createEntry.
	 */
	public void updateEntry(long lRow, String mName, Boolean picture, String fileUri, boolean today, Integer kleur, int rOptie, int aTime) throws SQLException {
		ContentValues cvUpdate = new ContentValues();
		if(picture){
			cvUpdate.put(KEY_NAME, mName + Constants.PATH_SEPARATOR + fileUri);
		}else{
			cvUpdate.put(KEY_NAME, mName);			
		}
		cvUpdate.put(KEY_COLOR, kleur);
		if(today){
			cvUpdate.put(KEY_TODAY, rOptie + 1 + aTime);
		}else{
			cvUpdate.put(KEY_TODAY, 0);			
		}
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + lRow, null);
	}

	/**
	 * Moves date row lRow to day dag and alarm time time, reusing PerLoc and Volgorde as
	 * createEntryPriloDate does.
	 */
	public void updatePriloDate(long lRow, int dag, int time) throws SQLException {
		ContentValues cvUpdate = new ContentValues();
		cvUpdate.put(KEY_ORDER, time);
		cvUpdate.put(KEY_PERLOCNR, dag);
		ourDatabase.update(DATABASE_TABLE2, cvUpdate, KEY_ROW + "=" + lRow, null);
	}

	
	/**
	 * Soft delete. For a today item the scheduled day is first saved into Vdgvolgorde, because
	 * setDeleteField overwrites Dagen; setDeleteFieldUndo copies it back.
	 */
	public void deleteEntry(Item item) throws SQLException {
		
		if(item.getToday()){
			updateVolgordeToday(item.getRecordnr(), item.getDays());			
		}		
		setDeleteField(item.getRecordnr());
	}

	private void setDeleteField(long lRow1) {
		ContentValues cvUpdate = new ContentValues();
		// Dagen becomes aantalDagenTotNuLocal() + 1, the same bound getItems2 uses for its today
		// view, and getItemsDeleted filters deleted rows by this number; KEY_DELETED true is
		// stored as 1.
		int daysNew = ChangeItem.aantalDagenTotNuLocal() + 1;
		cvUpdate.put(KEY_DELETED, true);
		cvUpdate.put(KEY_DAYS, daysNew);
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + lRow1, null);
	}

	/**
	 * Restores a soft-deleted row: Dagen comes back from Vdgvolgorde for today items and is 0
	 * otherwise, the today position is cleared, Gewist returns to 0 (quantity 1, no strike), and
	 * today items get a reminder again.
	 */
	void setDeleteFieldUndo(long lRow1) {
		String[] columns = new String[] {KEY_ROWID, KEY_TODAY, KEY_TODAY_VOLGORDE};
		// A cursor of its own: getSingleItem below replaces the field c.
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + lRow1, null, null, null, null); 
		int xToday = c.getColumnIndex(KEY_TODAY);
		int xTodayVolgorde = c.getColumnIndex(KEY_TODAY_VOLGORDE);
		c.moveToFirst();
		while (c.isAfterLast() == false){
			int days = 0;
			int todayWaarde = c.getInt(xToday);
			if(todayWaarde > 0){
				days = c.getInt(xTodayVolgorde);
			}
			ContentValues cvUpdate = new ContentValues();
			cvUpdate.put(KEY_DAYS, days);
			cvUpdate.put(KEY_TODAY_VOLGORDE, 0);
			cvUpdate.put(KEY_DELETED, false);			
			ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + lRow1, null);
			if(todayWaarde > 0){
				// The row is updated before getSingleItem reads it, so the reminder is built from
				// the restored Dagen.
				Support.setReminder(ourContext, getSingleItem((int)lRow1), ChangeItem.aantalDagenTotNuLocal());
			}
			c.moveToNext();
			
		}
		c.close();
	}

	/**
	 * Permanently removes row lRow1 and its person or location links. The item is loaded first
	 * because its picture path and parent are still needed after the row is gone.
	 */
	public void deleteEntryReal(long lRow1) throws SQLException {
		
		Item item = getSingleItem((int)lRow1);
		int parent = item.getParent();
		if(MainActivity.autoRemovePictures){
			if (item.getPicture()){
				if(item.getPath().contains(Constants.OBVAVIK_IMAGE_FOLDER)){
					// The image file is removed only when its path lies in the image folder and
					// fotoMagWeg finds exactly one row naming that path, namely this row itself.
					if(fotoMagWeg(item.getPath(), 1)){
						File imageFile = new File(item.getPath());
		
						if(imageFile.exists()){
							imageFile.delete();
							Support.removePictureFromGallary(ourContext, item.getPath());						
						}	
					}	
				}
			}
		}
		
		ourDatabase.delete(DATABASE_TABLE, KEY_ROWID + "=" + lRow1, null);
		ArrayList<Prilo> priloRecords = new ArrayList<Prilo>();
		// A negative parent means the row is itself a person or location target, so links pointing
		// to it are removed; otherwise the item's own links go. both is true, so date rows
		// (Locatie 2) are not matched and stay.
		if(parent < 0){
			priloRecords = getPriloItems(0, (int)lRow1, false, true);	
		}else{
			priloRecords = getPriloItems((int)lRow1, 0, false, true);
		}
		
		for(int i = 0; i < priloRecords.size(); i++){
			deleteEntryPrilo(priloRecords.get(i).getRecordnr());
		}
	}

	public void deleteEntryPrilo(long lRow1) throws SQLException {
		ourDatabase.delete(DATABASE_TABLE2, KEY_ROW + "=" + lRow1, null);
	}
	
	/**
	 * Counts undeleted rows with a parent of 0 or more, leaving out rows with a negative parent.
	 */
	public int getAantal()throws SQLException {
		String[] columns = new String[] {KEY_ROWID, KEY_NAME, KEY_PARENT, KEY_VOLGORDE, KEY_DELETED};
		Cursor n = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + ">-1 AND " + KEY_DELETED + "<1", null, null, null, null);
		int aantal = n.getCount();
		n.close();		
		return aantal;
	}
	
	/**
	 * When the group's own parent is negative, counts the links pointing at the group whose item
	 * is neither deleted nor missing; otherwise counts its undeleted children. Both results are
	 * capped at 999, so a group with 1200 undeleted children reports 999.
	 */
	public int getCountGroup(Integer groepnr) throws SQLException{//Aantal weergeven in groepen		
		
		int parent = getGrandParent(groepnr);
		Cursor k;
		int aantal;
		
		if (parent < 0){
		
			String[] columns = new String[] {KEY_PERLOCNR, KEY_ITEMNR};
			k = ourDatabase.query(DATABASE_TABLE2, columns, KEY_PERLOCNR + "=" + groepnr + " AND " + KEY_ISLOC + "<2", null, null, null, null);
						
			ArrayList<Integer> recordNummers = new ArrayList<Integer>();
			int xItemnr = k.getColumnIndex(KEY_ITEMNR);	
			k.moveToFirst();
			while (k.isAfterLast() == false){
				
				recordNummers.add(k.getInt(xItemnr));
				k.moveToNext();
			}	
			aantal = 0;
			for(int i = 0; i < recordNummers.size(); i++){
				if(!checkDeleted(recordNummers.get(i))){
					aantal++;
				}	
			}		
		}else{		
			String[] columns;	
					
			columns = new String[] {KEY_PARENT};
			k = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + groepnr + " AND " + KEY_DELETED + "<1", null, null, null, null);
			aantal = k.getCount();
		}
		if(aantal > 999){
			aantal = 999;
		}
		k.close();		
		return aantal;
	}

	/**
	 * Stores a new order after mItemList2 has been rearranged, writing each row in a separate
	 * update.
	 */
	public void update(ArrayList<Item> mItemList2, boolean pIP, boolean tDay, int parnt ){
	
		int vorige;
		ContentValues cvUpdate = new ContentValues();
		ContentValues cvUpdatePrilo = new ContentValues();
		
		// With pIP the list holds linked items, so their prilo links (by prilonr) get Volgorde
		// 1..n.
		if(pIP){
			for(int teller=0; teller < mItemList2.size(); teller++){
				cvUpdatePrilo.put(KEY_ORDER, (teller+1));
				ourDatabase.update(DATABASE_TABLE2, cvUpdatePrilo, KEY_ROW + "=" + mItemList2.get(teller).getPrilonr(), null);
			}
		} else {			
			// In the today view at the root only the today position changes, set to 1..n.
			if (tDay && parnt == 0){
				//aktieve niveau bijwerken Vandaag volgorde
				for(int teller=0; teller < mItemList2.size(); teller++){
					cvUpdate.put(KEY_TODAY_VOLGORDE, (teller+1));
					ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + mItemList2.get(teller).getRecordnr(), null);	
				}
			} else {
				
				//aktieve niveau bijwerken normale volgorde
				boolean bSort = true;
				// The root, the parent equal to MainActivity.groepItemsPerLoc and shopping lists
				// (checked only when MainActivity.boodschappenlijstAanwezig is set) are renumbered
				// 1..n in list order; other lists keep their stored order and only repair entries
				// out of sequence.
				if(parnt == 0 || parnt == MainActivity.groepItemsPerLoc){
					bSort = false;
				}else{
					if(MainActivity.boodschappenlijstAanwezig){ 
						int groepNummers = getGroupValue(parnt);							
						// 0x10 is the same shopping-list bit that the SQL filters test as 16.
						if((groepNummers & 0x10) == 0x10){//Boodschappenlijst
							bSort = false;
						}
					}	
				}
				
				if(!bSort){
					for(int teller=0; teller < mItemList2.size(); teller++){
						cvUpdate.put(KEY_VOLGORDE, (teller+1));
						ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + mItemList2.get(teller).getRecordnr(), null);	
					}
				} else {	
						
					vorige=0;
					// Walks the list keeping the running maximum; an entry whose Volgorde does not
					// exceed it is moved just past it. Example: 1, 3, 2, 7 keeps 1 and 3, writes 4
					// for the third entry and keeps 7.
					for(int teller=0; teller < mItemList2.size(); teller++){
						int volgorde = mItemList2.get(teller).getVolgorde();
						if (volgorde > vorige){
							vorige = volgorde;
						} else {
							vorige = vorige + 1;
							cvUpdate.put(KEY_VOLGORDE, (vorige));
							ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + mItemList2.get(teller).getRecordnr(), null);	
						}
					}
					
					//Eigen sort order bijwerken
					int tel = 1;
				
					String[] columns;
					//Niveau voor de Eigen Volgorde			
					columns = new String[] {KEY_ROWID, KEY_VOLGORDE};
					// Then every child of parnt, deleted ones included, is renumbered 1, 3, 5 and
					// so on in Volgorde order, leaving a gap of one between neighbours; rows with
					// equal Volgorde come back in no guaranteed order.
					c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + parnt, null, null, null, KEY_VOLGORDE);
					int iRnr = c.getColumnIndex(KEY_ROWID);
					c.moveToFirst();
					while (c.isAfterLast() == false){
						cvUpdate.put(KEY_VOLGORDE, tel);
						ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + c.getInt(iRnr), null);
						tel = tel + 2;
						c.moveToNext();
					}
					c.close();
				}
			}
		}
	}
	
	
	/**
	 * Writes the raw Groep value, replacing any shopping-list bit it had.
	 */
	public void updateGroup(Integer recordnummer, int groepWaarde) {
		ContentValues cvUpdate = new ContentValues();
		cvUpdate.put(KEY_GROEP, groepWaarde);
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + recordnummer, null);
		
	}
	
	/**
	 * Same Vandaag packing as createEntry: rOptie + 1 + aTime when b is true, 0 otherwise.
	 */
	public void updateToday(Integer recordnummer, boolean b, int rOptie, int aTime) {
		ContentValues cvUpdate = new ContentValues();
		if(b){
			cvUpdate.put(KEY_TODAY, rOptie + 1 + aTime);
		}else{
			cvUpdate.put(KEY_TODAY, 0);
		}
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + recordnummer, null);
		
	}
	
	/**
	 * Striking writes -1 and unstriking 0, so either one resets a stored quantity to 1.
	 */
	public void updateStrike(Integer recordnummer, boolean b){
		ContentValues cvUpdate = new ContentValues();
		if(b){
			cvUpdate.put(KEY_DELETED, -1);
		}else{
			cvUpdate.put(KEY_DELETED, 0);
		}
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + recordnummer, null);		
	}
	
	/**
	 * Packs quantity and strike into Gewist as 2 - 2 x quantity, minus 1 when struck. Example:
	 * quantity 3 gives -4, or -5 when struck; quantity 1 gives 0, or -1 when struck. Quantities of
	 * 1 and more give 0 or less, apart from the deleted marker 1.
	 */
	public void updateQuantity(Integer recordnummer, int quantity, boolean striked){
		ContentValues cvUpdate = new ContentValues();
		//Formule: Delete = (2 * quantity * -1) + 2;		
		int waarde = 2*quantity;
		waarde = waarde * -1;
		waarde = waarde + 2;
		if(striked){
			waarde = waarde-1;
		}
		cvUpdate.put(KEY_DELETED, waarde);
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + recordnummer, null);		
	}
	
	public void updateColor(Integer recordnummer, int kleur) {
		ContentValues cvUpdate = new ContentValues();
		cvUpdate.put(KEY_COLOR, kleur);
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + recordnummer, null);
		
	}
	
	public void updateDays(int recordnummer, int days) {
		ContentValues cvUpdate = new ContentValues();
		cvUpdate.put(KEY_DAYS, days);
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + recordnummer, null);
		
	}

	/**
	 * Returns the Parent column of row recordnr; 0 when recordnr is 0 or no such row exists.
	 */
	public int getGrandParent(int recordnr) throws SQLException{//Parent of grandparent
		int i = 0;
		String[] columns = new String[] {KEY_ROWID, KEY_PARENT};		
		if (recordnr != 0){
			Cursor s = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + recordnr, null, null, null, null); 
			if (s.getCount() == 0){
				s.close();
			}else if(s.getCount() != 0){		
				s.moveToFirst();		
				i = s.getInt(1); 
				s.close();
			}else{
				s.close();
			}
				
		}
		return i;
	}

	/**
	 * True when row parent is in the today list (Vandaag above 0); false when it is not or does
	 * not exist.
	 */
	public Boolean getParentToday(int parent) throws SQLException{
		
		String[] columns = new String[] {KEY_ROWID, KEY_TODAY};
		Cursor m = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + parent, null, null, null, null); 
		Boolean b;
		if (m.getCount() == 0){
			m.close();
			return false;
		}else{		
			m.moveToFirst();
			int ibln = m.getInt(1);
			b = false;
			if(ibln>0){
				b = true;
			}
			m.close();
		}
		return b;
	}

	/**
	 * Same selection and order as getItems but returns row ids, so the two lists line up index by
	 * index when nothing changes between the calls.
	 */
	public ArrayList<Integer> getRecordnummers(int ouder){
		String[] columns;
		
		columns = new String[] {KEY_ROWID, KEY_VOLGORDE, KEY_TODAY, KEY_TODAY_VOLGORDE, KEY_PARENT, KEY_DELETED};
		
		if (MainActivity.today && ouder == 0){
			c = ourDatabase.query(DATABASE_TABLE, columns, KEY_TODAY + ">0 AND " + KEY_DELETED + "<1", null, null, null, "Vdgvolgorde");
		}else{
			c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + ouder + " AND " + KEY_DELETED + "<1", null, null, null, "Volgorde");  
		}
		
		ArrayList<Integer> nummers = new ArrayList <Integer>();
		
		int iRecord = c.getColumnIndex(KEY_ROWID);
		c.moveToFirst();
		while (c.isAfterLast() == false){
			nummers.add(c.getInt(iRecord));
			c.moveToNext();
		}
		
		c.close();
		return nummers;
	}

	/**
	 * Display names of the undeleted children of parent in Volgorde order, the same result as
	 * getItemsAI.
	 */
	public ArrayList<String> getItemsOfGroup(Integer parent)throws SQLException{
		
		String[] columns;

		columns = new String[] {KEY_ROWID, KEY_NAME, KEY_GROEP, KEY_PARENT, KEY_VOLGORDE, KEY_DELETED};
		c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + parent + " AND " + KEY_DELETED + "<1", null, null, null, "Volgorde");		
		
		ArrayList<String> lijst = new ArrayList <String>();

		int iName = c.getColumnIndex(KEY_NAME);
		int iGroup = c.getColumnIndex(KEY_GROEP);	
		c.moveToFirst();	
		while (c.isAfterLast() == false){
			String tmpName = c.getString(iName);
			if(c.getInt(iGroup) == -1 || tmpName.contains(Constants.PATH_SEPARATOR)){
				int iPos = tmpName.indexOf(Constants.PATH_SEPARATOR);
				if (iPos != -1){
					lijst.add(tmpName.substring(0, iPos));
				}else{
					lijst.add(tmpName);
				}
			}else{
				lijst.add(tmpName);
			}
			
			c.moveToNext();
		}
		
		c.close();		
		return lijst;	
	}
	
	/**
	 * The fixed entry "Alle items" always comes first, followed by the names of all undeleted
	 * groups in Volgorde order; names are not cut at the separator.
	 */
	public ArrayList<String> getAllGroupNames()throws SQLException{
		
		String[] columns;
		
		columns = new String[] {KEY_ROWID, KEY_NAME, KEY_VOLGORDE, KEY_GROEP, KEY_DELETED};
		c = ourDatabase.query(DATABASE_TABLE, columns, KEY_GROEP + ">=1" + " AND " + KEY_DELETED + "<1", null, null, null, "Volgorde");		
		
		ArrayList<String> lijst = new ArrayList <String>();
		lijst.add("Alle items");
		
		int iName = c.getColumnIndex(KEY_NAME);
		c.moveToFirst();	
		while (c.isAfterLast() == false){			
			lijst.add(c.getString(iName));
			c.moveToNext();
		}
		
		c.close();		
		return lijst;			
	}
	
	/**
	 * Counts undeleted rows whose parent is below -1.
	 */
	public int getAantalPerloc() throws SQLException {
		String[] columns = new String[] {KEY_ROWID, KEY_PARENT, KEY_DELETED};
		Cursor n = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "<-1 AND " + KEY_DELETED + "<1", null, null, null, null);
		int aantal = n.getCount();
		n.close();		
		return aantal;
	}
	
	/**
	 * Builds a flattened depth-first list of the entries under parent, each with its depth in
	 * level. For parent 0 a root entry at level 1 is added first, since the walk adds nothing for
	 * record 0; its children get level 2 and theirs level 3.
	 */
	public ArrayList<Groep> getItemInfo(Integer parent)throws SQLException {
		
		alleItems = new ArrayList <Groep>();		
		level = 0;
		
		if(parent == 0){
			Groep eersteItem = new Groep();
			eersteItem.setName(ourContext.getString(R.string.algemeen_0020));
			eersteItem.setRecordnr(0);
			eersteItem.setLevel(1);
			eersteItem.setBox("");
			eersteItem.setColor(Color.BLACK);
			eersteItem.setStrike(false);
			alleItems.add(eersteItem);
		}
		
		// counter and level are fields left over from earlier calls, so both are reset before the
		// walk.
		counter = 0;
		// nu limits the root of the today view to items due up to today, as in getItems2.
		int daysNow = ChangeItem.aantalDagenTotNuLocal() + 1;
		bepaalItems(parent, daysNow);	
		
		return alleItems;
	}

	private void bepaalItems(Integer record, int nu)throws SQLException{
		// Entering a record raises level and the caller lowers it after the call returns, so level
		// equals the depth while this record's entry is built; an early return below still leaves
		// the lowering to the caller.
		level++;					
		
		if(record > 0){
			
			Groep newItem = new Groep();
			
			String s = getName(record);						
			int quantity = getQuantity(record);			
			// Quantities above 1 are appended, so quantity 3 turns "Milk" into "Milk (3x)".
			if(quantity > 1){
				s = s + " (" + quantity + "x)";
			}		
			
			// With the ranking option only direct children of the start record (level 2) are
			// numbered, giving " 1. Milk", " 2. Bread" and so on.
			if(MainActivity.rankingList && level == 2){
				counter++;
				s = " "+ counter + ". " + s;
			}
			
			newItem.setName(s);
			newItem.setBox("");
			newItem.setRecordnr(record);
			newItem.setLevel(level);
			newItem.setColor(getColor(record));	
			newItem.setStrike(getStrike(record));
			
			
			// When struck entries are excluded, the whole subtree under a struck entry is skipped
			// too, because the method returns before querying its children.
			if (MainActivity.includeCrossed){
				alleItems.add(newItem);
			} else {
				if(newItem.getStrike()){
					//Doorgestreepte items en hun onderliggende items overslaan
					return;
				} else {
					alleItems.add(newItem);
				}								
			}			
		}	
		
		// Children of level-2 entries are read only when MainActivity.includeSubLists is set; the
		// start record at level 1 always reads its children.
		if (MainActivity.includeSubLists || level != 2){		
		
			ArrayList<Integer> temp = new ArrayList<Integer>();
			String[] columns;
			columns = new String[] {KEY_ROWID, KEY_VOLGORDE, KEY_PARENT, KEY_DELETED};
			
			// At the root of the today view the children are the today items due up to nu, not the
			// rows with Parent 0.
			if (MainActivity.today && record == 0){
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_TODAY + ">0 AND " + KEY_DELETED + "<1 AND " + KEY_DAYS + "<" + nu, null, null, null, "Vdgvolgorde");
			}else{
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + record + " AND " + KEY_DELETED + "<1", null, null, null, "Volgorde");  
			}		
			
			int iRecord = c.getColumnIndex(KEY_ROWID);
			c.moveToFirst();
			
			while (c.isAfterLast() == false){				
				temp.add(c.getInt(iRecord));
				c.moveToNext();
			}	
			
			// Ids are copied and the shared cursor closed before recursing, because each recursive
			// call reassigns c.
			c.close();
			for (int i=0; i<temp.size(); i++){
				bepaalItems(temp.get(i), nu);
				level--;
			}
			
		}

	}
	
	/**
	 * Returns the group tree below parent in depth-first order with depth and a subgroup flag,
	 * leaving out exclude and everything under it. All undeleted groups with a parent of 0 or more
	 * are loaded in one query and walked in memory instead of querying once per node.
	 */
	public ArrayList<Groep> getGroupInfo2(Integer parent, Integer exclude)throws SQLException {		
		
		parents = new HashMap<Integer, Integer>();
		groups = new ArrayList<Groep>();
		
		level = 0;
		muv = exclude;
		
		String[] columns;		
		columns = new String[] {KEY_ROWID, KEY_NAME, KEY_VOLGORDE, KEY_PARENT, KEY_GROEP, KEY_COLOR, KEY_DELETED};
		// Sorting by Parent then Volgorde puts the children of each parent in one contiguous run,
		// which GroepenOphalen relies on.
		Cursor k = ourDatabase.query(DATABASE_TABLE, columns, KEY_GROEP + ">0 AND " + KEY_DELETED + "<1 AND " + KEY_PARENT + ">-1", null, null, null, "Parent,Volgorde");
		int xRecord = k.getColumnIndex(KEY_ROWID);
		int xParent = k.getColumnIndex(KEY_PARENT);
		int xGroup = k.getColumnIndex(KEY_GROEP);
		int xColor = k.getColumnIndex(KEY_COLOR);
		int xName = k.getColumnIndex(KEY_NAME);
		int xDeleted = k.getColumnIndex(KEY_DELETED);	
		
		int hParent= -1;
		k.moveToFirst();
		while (k.isAfterLast() == false){
			int nParent = k.getInt(xParent);
			// Records the cursor position of the first child of each new parent; hParent starts at
			// -1, which no row can match because of the Parent>-1 filter.
			if (nParent != hParent){
				parents.put(nParent, k.getPosition());
				hParent = nParent;				
			}
			Groep newGroep = new Groep();
			newGroep.setRecordnr(k.getInt(xRecord));
			newGroep.setName(k.getString(xName));
			newGroep.setColor(k.getInt(xColor));
			// level holds the parent id for now, so GroepenOphalen can tell where a run ends;
			// bepaalGroepen2 later overwrites it with the depth.
			newGroep.setLevel(hParent);
			newGroep.setGroepwaarde(k.getInt(xGroup));
			
			int check = k.getInt(xDeleted);
			
			if(check < 0){//Streep inschakelen!
				if((check & 1) != 0 ){
					newGroep.setStrike(true);					
				}
			}			
			groups.add(newGroep);	
			k.moveToNext();
		}	
		k.close();	
		
		alleGroepen = new ArrayList <Groep>();
		level = 0;
		muv = exclude;
		
		Groep newItem = null;
		// For parent 0 the root entry is added here at level 1; for any other parent
		// getSingleGroup loads it and bepaalGroepen2 adds it at level 1.
		if(parent == 0){
			Groep eersteItem = new Groep();
			eersteItem.setName(ourContext.getString(R.string.algemeen_0020));
			eersteItem.setRecordnr(0);
			eersteItem.setLevel(1);
			eersteItem.setBox("");
			eersteItem.setColor(Color.BLACK);
			alleGroepen.add(eersteItem);
			
			newItem = eersteItem;			
		}else{
			newItem = getSingleGroup(parent);
		}
		
		bepaalGroepen2(newItem);
		
		// Both lookup structures are dropped once the walk is done.
		groups = null;
		parents = null;
		
		return alleGroepen;
	}

	/**
	 * Depth-first walk over the in-memory groups; level rises on entry and the caller lowers it
	 * after each child. When the node equals muv, neither it nor anything below it is added.
	 */
	private void bepaalGroepen2(Groep newItem)throws SQLException {		
		level++;	
		if(muv != newItem.getRecordnr()){
			ArrayList<Groep> temp = new ArrayList<Groep>();
			temp = GroepenOphalen(newItem.getRecordnr());	
			// Record 0 is the root, which getGroupInfo2 has already added.
			if(newItem.getRecordnr() > 0){
				newItem.setLevel(level);
				newItem.setBox("");
				
				if (temp.size()>0){
					newItem.setSubGroups(true);					
				}else{
					newItem.setSubGroups(false);
				}
				
				alleGroepen.add(newItem);							
			}	
			for (int i=0; i<temp.size(); i++){							
				bepaalGroepen2(temp.get(i));	
				level--;											
			}	
		}		
	}
	
	
	/**
	 * Collects the children of parent by scanning groups from the start index of its run until a
	 * group with another stored parent id appears; a parent missing from parents has no children.
	 */
	private ArrayList<Groep> GroepenOphalen(Integer parent) {
		ArrayList<Groep> tmp = new ArrayList<Groep>();
		
		if (parents.containsKey(parent)) {
			int start = parents.get(parent);			
			
			for (int i = start; i < groups.size(); i++) {
				Groep p = groups.get(i);

				if (p.getLevel() == parent) {
					tmp.add(groups.get(i));					
				} else {					
					break;
				}
			}
			
		} 

		return tmp;
	}


	/**
	 * Loads one row as a Groep; negative Groep values become 0 and strike is decoded from Gewist.
	 * A missing row yields a Groep with only its defaults.
	 */
	public Groep getSingleGroup(int recordnr)throws SQLException{
		String[] columns;
		columns = new String[] {KEY_ROWID, KEY_NAME, KEY_GROEP, KEY_COLOR, KEY_DELETED};
		Cursor k = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROWID + "=" + recordnr, null, null, null, null);
		
		int xRecord = k.getColumnIndex(KEY_ROWID);
		int xGroup = k.getColumnIndex(KEY_GROEP);
		int xColor = k.getColumnIndex(KEY_COLOR);
		int xName = k.getColumnIndex(KEY_NAME);
		int xDeleted = k.getColumnIndex(KEY_DELETED);	
		
		Groep groep = new Groep();
		
		k.moveToFirst();
		while (k.isAfterLast() == false){
			groep.setRecordnr(k.getInt(xRecord));
			groep.setName(k.getString(xName));
			groep.setColor(k.getInt(xColor));
			
			int grInt = k.getInt(xGroup);
			if (grInt < 0){
				grInt = 0;
			}
			groep.setGroepwaarde(grInt);
			Boolean strike = false;
			int temp = k.getInt(xDeleted);
			if(temp < 0){//Streep inschakelen!
				if((temp & 1) != 0 ){
					strike = true;
				}
			}
			groep.setStrike(strike);
			
			k.moveToNext();
		}
		k.close();
		return groep;
	}
	
	
	/**
	 * Returns parent followed by all its undeleted descendants in depth-first pre-order.
	 */
	public ArrayList<Integer> getGroupItemRecords(Integer parent) {
					
		alleGroepItems = new ArrayList <Integer>();
		bepaalGroepItems(parent);	
		
		return alleGroepItems;
	}

	private void bepaalGroepItems(Integer parent){	
			
		alleGroepItems.add(parent);
		
		ArrayList<Integer> temp = new ArrayList<Integer>();
		String[] columns;
		
		columns = new String[] {KEY_ROWID, KEY_PARENT, KEY_DELETED};
		c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + parent + " AND " + KEY_DELETED + "<1", null, null, null, null);  
				
		int iRecord = c.getColumnIndex(KEY_ROWID);
		c.moveToFirst();
		
		while (c.isAfterLast() == false){			
			temp.add(c.getInt(iRecord));
			c.moveToNext();
		}
		
		// Closed before recursing because each recursive call reassigns the shared cursor c.
		c.close();
		
		for (int i=0; i<temp.size(); i++){
			bepaalGroepItems(temp.get(i));
		}	
	
	}
	
	
	/**
	 * Moves row lRow under parent. KEY_ORDER names the Volgorde column, so the row also gets order
	 * 1000 and sorts after siblings with smaller values.
	 */
	public void updateParent(Integer lRow, int parent)throws SQLException {
		ContentValues cvUpdate = new ContentValues();
		
		cvUpdate.put(KEY_PARENT, parent);	
	
		cvUpdate.put(KEY_ORDER, 1000);
	
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + lRow, null);
	}
	
	public void updateVolgorde(int lRow, int j) {
		ContentValues cvUpdate = new ContentValues();
		
		cvUpdate.put(KEY_VOLGORDE, j);	
	
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + lRow, null);
	}

	/**
	 * Also used by deleteEntry to park the scheduled day of a today item while it is deleted.
	 */
	public void updateVolgordeToday(long lRow1, int j) {
		ContentValues cvUpdate = new ContentValues();		
		cvUpdate.put(KEY_TODAY_VOLGORDE, j);	
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + lRow1, null);
	}
	
	/**
	 * Picture names are joined with the separator exactly as in updateEntry.
	 */
	public void updateName(Integer lRow, String itemTekst, Boolean picture, String fileUri) throws SQLException {
		ContentValues cvUpdate = new ContentValues();
		
		if(picture){
			cvUpdate.put(KEY_NAME, itemTekst + Constants.PATH_SEPARATOR + fileUri);
		}else{
			cvUpdate.put(KEY_NAME, itemTekst);			
		}
			
		ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROWID + "=" + lRow, null);
	}	

	/**
	 * Inserts rows parsed from backup lines and returns how many lines could not be parsed. Each
	 * line is split on sTeken; a line with a non-numeric field or too few fields is counted and
	 * skipped. Ids are inserted as stored, so rows keep their ids and the links between them.
	 */
	public Integer restoreItems(ArrayList<String> impItems1, ArrayList<String> impItems2, String sTeken, int iVersion)throws SQLException {	
		ContentValues cv = new ContentValues();	
		int i;
		int aantalFouten = 0;
		String temp = Constants.EXTERNAL_STORAGE_DIRECTORY.toString();
		for(i = 0; i < impItems1.size(); i++){
			String[] item = impItems1.get(i).split(sTeken);
			try{
				cv.put(KEY_ROWID, Integer.parseInt(item[0]));
				cv.put(KEY_NAME, item[1].replace("\u001f", "\n").replace("XTXPX2", temp));
				cv.put(KEY_VOLGORDE, Integer.parseInt(item[2]));
				cv.put(KEY_TODAY, Integer.parseInt(item[3]));
				cv.put(KEY_PARENT, Integer.parseInt(item[4]));
				cv.put(KEY_GROEP, Integer.parseInt(item[5]));
				cv.put(KEY_COLOR, Integer.parseInt(item[6]));
				cv.put(KEY_TODAY_VOLGORDE, Integer.parseInt(item[7]));
				
				// Format versions below 4 carry only eight fields, so Gewist and Dagen start at 0.
				if(iVersion < 4){
					cv.put(KEY_DELETED, 0);
					cv.put(KEY_DAYS, 0);
				}else{
					cv.put(KEY_DELETED, Integer.parseInt(item[8]));
					cv.put(KEY_DAYS, Integer.parseInt(item[9]));
				}		
			}catch(NumberFormatException nfe){
				nfe.printStackTrace();
				aantalFouten++;
				continue;
			}catch(ArrayIndexOutOfBoundsException ae){
				ae.printStackTrace();
				aantalFouten++;
				continue;
			}		
			// cv is reused across lines, but all ten columns are put again before each insert, so
			// no value from an earlier line reaches an inserted row.
			ourDatabase.insert(DATABASE_TABLE, null, cv);
		}
		
		ContentValues cv2 = new ContentValues();	
		for(i = 0; i < impItems2.size(); i++){
			String[] item = impItems2.get(i).split(sTeken);
			try{
				cv2.put(KEY_ROW, Integer.parseInt(item[0]));
				cv2.put(KEY_ORDER, Integer.parseInt(item[1]));
				cv2.put(KEY_ISLOC, Integer.parseInt(item[2]));
				cv2.put(KEY_ITEMNR, Integer.parseInt(item[3]));
				cv2.put(KEY_PERLOCNR, Integer.parseInt(item[4]));		
			}catch(NumberFormatException nfe){
				nfe.printStackTrace();
				aantalFouten++;
				continue;
			}catch(ArrayIndexOutOfBoundsException ae){
				ae.printStackTrace();
				aantalFouten++;
				continue;
			}
			
			// cv2 likewise gets all five columns again before each insert.
			ourDatabase.insert(DATABASE_TABLE2, null, cv2);
		}
				
		return aantalFouten;
		
	}

	/**
	 * Joins with ", " the names of the person (isPersoon) or location records linked to item
	 * recordnr, in link order, leaving out deleted or missing records; with none left it returns a
	 * resource string.
	 */
	public String priloGetPerLocKnopTekst(int recordnr, boolean isPersoon) throws SQLException{
		
		String[] columns = new String[] {KEY_ROWID, KEY_ITEMNR, KEY_PERLOCNR, KEY_ISLOC, KEY_ORDER};
		if(isPersoon){
			c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + recordnr + " AND " + KEY_ISLOC + "=0", null, null, null, KEY_ORDER);
		}else{
			c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + recordnr + " AND " + KEY_ISLOC + "=1", null, null, null, KEY_ORDER);
		}
		
		ArrayList<Integer> lijst = new ArrayList<Integer>();
		int xPerlocnr = c.getColumnIndex(KEY_PERLOCNR);	
		c.moveToFirst();	
		while (c.isAfterLast() == false){
			int recordNr = c.getInt(xPerlocnr); 
			if (!checkDeleted(recordNr)){
				lijst.add(recordNr);
			}
			c.moveToNext();
		}
		if (lijst.size() == 0){
			knopTekst = ourContext.getString(R.string.algemeen_0035);
		}
		for(int i = 0; i<lijst.size(); i++){
			if(i==0){
				knopTekst = getName(lijst.get(i));
			}else{
				knopTekst += ", " + getName(lijst.get(i));
			}
		}		
		c.close();		
		return knopTekst;		
	}
	
	
	/**
	 * Resets Gewist and Dagen to 0 on every row, which undeletes rows and clears quantities and
	 * strikes; returns false when either statement throws.
	 */
	public boolean initDeletedField() {		
		boolean success = true;
		String sql1 = "UPDATE " + DATABASE_TABLE + " SET " + KEY_DELETED + " = " + 0;
		String sql2 = "UPDATE " + DATABASE_TABLE + " SET " + KEY_DAYS + " = " + 0;
		try{
			ourDatabase.execSQL(sql1);
			ourDatabase.execSQL(sql2);
		}catch(SQLException e){
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Case-insensitive substring search over the names of undeleted rows with a parent of 0 or
	 * more, ordered by Volgorde; term goes in as a bound argument, so quotes in it need no
	 * escaping.
	 */
	public ArrayList<Item> getZoekItems(String term) {
		
		String[] columns = new String[] {KEY_ROWID, KEY_NAME, KEY_VOLGORDE, KEY_TODAY, KEY_TODAY_VOLGORDE, KEY_PARENT, KEY_GROEP, KEY_COLOR, KEY_DELETED, KEY_DAYS};
		
		c = ourDatabase.query(DATABASE_TABLE, columns, KEY_NAME + " LIKE ? COLLATE NOCASE" + " AND " + KEY_DELETED + "<1" + " AND " + KEY_PARENT + ">-1", new String[] {"%" + term + "%"}, null, null, KEY_VOLGORDE);

		ArrayList<Item> lijst = new ArrayList <Item>();
		
		int xRecord = c.getColumnIndex(KEY_ROWID);
		int xParent = c.getColumnIndex(KEY_PARENT);
		int xToday = c.getColumnIndex(KEY_TODAY);
		int xGroup = c.getColumnIndex(KEY_GROEP);
		int xColor = c.getColumnIndex(KEY_COLOR);
		int xName = c.getColumnIndex(KEY_NAME);	
		int xDays = c.getColumnIndex(KEY_DAYS);
		int xDeleted = c.getColumnIndex(KEY_DELETED);
	
		c.moveToFirst();
		while (c.isAfterLast() == false){
			Item newItem = new Item();
			newItem.setRecordnr(c.getInt(xRecord));
			newItem.setParent(c.getInt(xParent));
			if(c.getInt(xToday)>0){
				newItem.setToday(true);
				laatste3 = (c.getInt(xToday))%1000;
				if (laatste3 >= 500){
					laatste3 = laatste3 -500;			
				}
				newItem.setTime((c.getInt(xToday)) - laatste3);
				hOptie = (laatste3 -1);
				if(hOptie > 0){
					if(hOptie == 2)hOptie=100;
					if(hOptie == 3)hOptie=424;
					if(hOptie == 5)hOptie=200;
					if(hOptie == 6)hOptie=202;
					if(hOptie == 10)hOptie=260;
					if(hOptie == 11)hOptie=261;
					if(hOptie == 12)hOptie=264;
					newItem.setRepeat(hOptie);
				}
			}
			int grInt = c.getInt(xGroup);
			if (grInt == 0){
				//Normaal item
			}else if (grInt>=1){
				//groep
				newItem.setGroup(true);
			}else if (grInt == -1){
				//plaatje
				newItem.setPicture(true);
			}
					
			String tmpName = c.getString(xName);		
			if(newItem.getPicture()){
				int iPos = tmpName.indexOf(Constants.PATH_SEPARATOR);
				if (iPos != -1){
					newItem.setName(tmpName.substring(0, iPos));
					newItem.setPath(tmpName.substring(iPos+1));
				}else{
					newItem.setName(tmpName);					
				}	
				// A picture's stored name includes its path, so the SQL match may come from the
				// path alone; such rows are skipped when the display name does not contain term.
				if(!newItem.getName().toLowerCase(Locale.getDefault()).contains(term.toLowerCase(Locale.getDefault()))){
					c.moveToNext();
					continue;
				}		
			} else {
				newItem.setName(tmpName);							
			}

			newItem.setColor(c.getInt(xColor));
			newItem.setSelected(false);
			newItem.setDays(c.getInt(xDays));
			if (newItem.getGroup()){newItem.setAantal(getCountGroup(newItem.getRecordnr()));}
			newItem.setAantalPerLoc(getPriloAantal(newItem.getRecordnr()));
			
			int temp = c.getInt(xDeleted);//Onderscheid maken tussen verwijderd en streep
			if(temp < 0){//Streep inschakelen!
				if((temp & 1) != 0 ){
					newItem.setStrike(true);					
				}
			}	

			lijst.add(newItem);
			c.moveToNext();
		}
		
		c.close();
		return lijst;	
	}
	
	/**
	 * True when any row, deleted or not, has the shopping-list bit.
	 */
	public boolean checkForShoppingLists(){
		String[] columns = new String[] {KEY_ROWID, KEY_GROEP};
		boolean temp = false;
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_GROEP + ">0 AND " + KEY_GROEP + "&16=16", null, null, null, null); 
		
		if (c.getCount() != 0){
			temp = true;
		}
		c.close();
		return temp;
	}
	
	/**
	 * True only when exactly aantalToegestaan rows, deleted ones included, have a name containing
	 * path; with 1, the picture is referenced by a single row.
	 */
	public boolean fotoMagWeg(String path, int aantalToegestaan){
		String[] columns = new String[] {KEY_ROWID, KEY_NAME, KEY_DELETED};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_NAME + " LIKE ?", new String[] {"%" + path + "%"}, null, null, null);
		
		boolean check = false;
		if (c.getCount() == aantalToegestaan){
			check = true;
		}
		
		c.close();
		return check;
	}

	/**
	 * Permanently deletes deleted rows whose name points into the image folder, except rows under
	 * a shopping list; deleteEntryReal may also remove the image file.
	 */
	public void RemoveDeletedPictures(){
		
		//Verwijderde plaatjes uit folder ObvaVik/ObvaVik Images verwijderen
		//Eerst alle gewiste items ophalen
		String[] columns = new String[] {KEY_ROWID, KEY_NAME, KEY_DELETED, KEY_PARENT};
		// This local c shadows the field, so the nested deleteEntryReal calls, which reassign the
		// field c, do not disturb this loop.
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_DELETED + "=1 AND " + KEY_NAME + " LIKE '%/ObvaVik/ObvaVik Images/%'", null, null, null, null);
		
		int xParent = c.getColumnIndex(KEY_PARENT);
		int xRecord = c.getColumnIndex(KEY_ROWID);
		
		c.moveToFirst();		
		while (c.isAfterLast() == false){
			
			//Eerst controleren op geen boodschappenlijst
			int groepWaarde = getGroupValue(c.getInt(xParent));
			//Mocht het geen boodschappenlijst zijn, dan check op aantal aanwezige pictures.
			int recordnr = c.getInt(xRecord);
			if((groepWaarde & 16) != 16){
				deleteEntryReal(recordnr);				
			}			
			c.moveToNext();
		}
		c.close();		
	}
	
	/**
	 * Ids of undeleted rows whose name contains pOld anywhere, such as inside a picture path.
	 */
	public ArrayList<Integer> getNotesWithPath(String pOld){
		String[] columns = new String[] {KEY_ROWID, KEY_NAME, KEY_DELETED};
		ArrayList<Integer> recNummers = new ArrayList<Integer>();
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_NAME + " LIKE ?" + " AND " + KEY_DELETED + "<1", new String[] {"%" + pOld + "%"}, null, null, null);
		
		int xRecord = c.getColumnIndex(KEY_ROWID);		
		c.moveToFirst();		
		while (c.isAfterLast() == false){		
			
			recNummers.add(c.getInt(xRecord));
			c.moveToNext();
		}
		c.close();	
		return recNummers;
	}
}
