/*
 * Creates and seeds the app's SQLite database: a catalogue table with seventeen grab rows, and a
 * second table that starts empty and holds one integer per row. SQLiteOpenHelper calls onCreate
 * the first time the database file is opened. It calls onUpgrade when the stored version is lower
 * than DB_VERSION, and onUpgrade drops both tables and calls onCreate again. Every version bump
 * therefore restores the catalogue and empties the second table. The rows are built in one shared
 * ContentValues, which is overwritten key by key before each insert. Description, sound and
 * picture columns hold int values taken from R fields, not text or media.
 */
package com.mileren.grabyourboard;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * No table exists until a caller asks for a readable or writable database. At that point the
 * platform runs onCreate or onUpgrade inside a transaction.
 */
public class DBHelper extends SQLiteOpenHelper {

/**
 * File name of the database in the app's private databases directory. If it changes, the next open
 * creates and seeds a fresh file under the new name, and the old file stays where it is.
 */
public static final String DB_NAME = "grabs.db";

/**
 * Full and MainActivity append a prefix, a name and ".png" to this path, so it must keep its
 * trailing slash.
 */
public static final String DIR = "/sdcard/grabyourboard/";

/**
 * Stored as the database file's user_version. Raising it makes the next open call onUpgrade, which
 * throws away every row in the second table. Lowering it below the stored value makes the default
 * onDowngrade throw instead.
 */
private static final int DB_VERSION = 52;

/**
 * Catalogue table name, used by both the create statement and the drop in onUpgrade, so a rename
 * here keeps the two in step.
 */
public static final String DB_TABLE = "grabs";

/**
 * Name of the second table, created empty in onCreate and dropped together with the catalogue in
 * onUpgrade.
 */
public static final String DB_USED_GRABS = "usedgrabs";

public DBHelper(Context context) {

// A null CursorFactory gives the default cursor type for queries on this database.
super(context, DB_NAME, null, DB_VERSION);
}

@Override

public void onCreate(SQLiteDatabase db) {

// Eleven data columns plus _id. Because _id is declared integer primary key, it aliases SQLite's
// rowid. The inserts below never set it, so on a fresh table they receive 1 to 17 in insertion
// order, matching the number column. SQLite column names are case-insensitive, so the column
// declared Picturesnow accepts the lowercase picturesnow key used by every insert. desc is
// declared integer because it stores an int from an R field, not text.
db.execSQL("create table " + DB_TABLE + " (" + "_id" 
            + " integer primary key, " 
            + "number"
            + " integer, " + "name"
            
            + " text, " + "point_goofy"
            + " integer, " +  "point_regular" 
            
            + " integer, " + "desc"
            + " integer, " +  "fronthand"
            + " integer, " +  "sound"
            + " integer, " +  "picturewake"
            + " integer, " +  "Picturesnow"
            + " integer, " +  "urlwake"
            + " text, " +  "urlsnow"
            
            + " text);");        
                
// Apart from the drop in onUpgrade, nothing in this helper reads or writes this table after
// creating it.
db.execSQL("create table " + DB_USED_GRABS + " (" + "_id" 
        + " integer primary key, " 
        + "grab"
        + " integer);");        
           
        // Each of the seventeen blocks below puts the same eleven keys, replacing the previous
        // row's values before its insert. A new column must be put in every block. If it is put in
        // only some blocks, the rows after them inherit the value of the row before.
        ContentValues cv = new ContentValues();

        cv.put("number", 1);

        cv.put("name","Canadian Bacon");

        // In every row except Nose, point_goofy plus point_regular equals 14. Here 9 + 5 = 14, and
        // the next row, Chicken Salad, swaps the pair to 5 and 9.
        cv.put("point_goofy",9);

        cv.put("point_regular",5);

        // desc, sound, picturewake and picturesnow all receive int values from R fields. Code
        // reading these columns gets numbers back and must resolve them through the app's
        // resources.
        cv.put("desc",R.string.desc_CanadianBacon);

        // fronthand takes only the values 0 and 1 across the seventeen rows. Rows 5 to 8, 10, 12
        // and 16 have 1; all others have 0.
        cv.put("fronthand",0);

        cv.put("sound",R.raw.canadian_bacon);

        cv.put("picturewake",R.drawable.wake_canadian_bacon);

        cv.put("picturesnow",R.drawable.snow_canadian_bacon);
        
        // Image locations are stored as plain text. In every row, the two addresses differ only by
        // the wake_ or snow_ prefix of the file name.
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_canadian_bacon_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_canadian_bacon_full.png");

        // The second argument is SQLite's null-column hack. It only takes effect when the values
        // are empty, which never happens here. The returned row ID, which is -1 on failure, is not
        // used.
        db.insert(DB_TABLE, "name", cv);
        
        cv.put("number", 2);

        cv.put("name","Chicken Salad");

        cv.put("point_goofy",5);

        cv.put("point_regular",9);

        cv.put("desc",R.string.desc_ChickenSalad);

        cv.put("fronthand",0);

        cv.put("sound",R.raw.chicken_salad);

        cv.put("picturewake",R.drawable.wake_chiken_salad);

        cv.put("picturesnow",R.drawable.snow_chiken_salad);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_chicken_salad_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_chicken_salad_full.png");

        db.insert(DB_TABLE, "name", cv);
        
        cv.put("number", 3);

        cv.put("name","Crail");

        cv.put("point_goofy",11);

        cv.put("point_regular",3);

        cv.put("desc",R.string.desc_Crail);

        cv.put("fronthand",0);

        cv.put("sound",R.raw.crail);

        cv.put("picturewake",R.drawable.wake_crail);

        cv.put("picturesnow",R.drawable.snow_crail);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_crail_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_crail_full.png");

        db.insert(DB_TABLE, "name", cv);
        
        cv.put("number", 4);

        cv.put("name","Indy");

        cv.put("point_goofy",9);

        cv.put("point_regular",5);

        cv.put("desc",R.string.desc_Indy);

        cv.put("fronthand",0);

        cv.put("sound",R.raw.indy);

        cv.put("picturewake",R.drawable.wake_indy);

        cv.put("picturesnow",R.drawable.snow_indy);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_indy_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_indy_full.png");

        db.insert(DB_TABLE, "name", cv);
        
        cv.put("number", 5);

        cv.put("name","Melan");

        cv.put("point_goofy",4);

        cv.put("point_regular",10);

        cv.put("desc",R.string.desc_Melan);

        cv.put("fronthand",1);

        cv.put("sound",R.raw.melan);

        cv.put("picturewake",R.drawable.wake_melan);

        cv.put("picturesnow",R.drawable.snow_melan);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_melon_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_melon_full.png");

        db.insert(DB_TABLE, "name", cv);
        
        cv.put("number", 6);

        cv.put("name","Method");

        cv.put("point_goofy",3);

        cv.put("point_regular",11);

        cv.put("desc",R.string.desc_Method);

        cv.put("fronthand",1);

        cv.put("sound",R.raw.method);

        cv.put("picturewake",R.drawable.wake_method);

        cv.put("picturesnow",R.drawable.snow_method);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_method_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_method_full.png");

        db.insert(DB_TABLE, "name", cv);
        

cv.put("number", 7);

        cv.put("name","Mute");

        cv.put("point_goofy",10);

        cv.put("point_regular",4);

        cv.put("desc",R.string.desc_Mute);

        cv.put("fronthand",1);

        cv.put("sound",R.raw.mute);

        cv.put("picturewake",R.drawable.wake_mute);

        cv.put("picturesnow",R.drawable.snow_mute);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_mute_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_mute_full.png");

        db.insert(DB_TABLE, "name", cv);
        
        cv.put("number", 8);

        cv.put("name","Nose");

        // Nose is the one row outside the sum-of-14 pattern: 1 + 1 = 2.
        cv.put("point_goofy",1);

        cv.put("point_regular",1);

        cv.put("desc",R.string.desc_Nose);

        cv.put("fronthand",1);

        cv.put("sound",R.raw.nose);

        cv.put("picturewake",R.drawable.wake_nose);

        cv.put("picturesnow",R.drawable.snow_nose);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_nose_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_nose_full.png");

        db.insert(DB_TABLE, "name", cv);
        
        cv.put("number", 9);

        cv.put("name","Roast Beef");

        cv.put("point_goofy",5);

        cv.put("point_regular",9);

        cv.put("desc",R.string.desc_RoastBeef);

        cv.put("fronthand",0);

        cv.put("sound",R.raw.roast_beef);

        cv.put("picturewake",R.drawable.wake_roast_beef);

        cv.put("picturesnow",R.drawable.snow_roast_beef);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_roast_beef_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_roast_beef_full.png");

        db.insert(DB_TABLE, "name", cv);
        

cv.put("number", 10);

        cv.put("name","Slob");

        cv.put("point_goofy",12);

        cv.put("point_regular",2);

        cv.put("desc",R.string.desc_Slob);

        cv.put("fronthand",1);

        cv.put("sound",R.raw.slob);

        cv.put("picturewake",R.drawable.wake_slob);

        cv.put("picturesnow",R.drawable.snow_slob);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_slob_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_slob_full.png");

        db.insert(DB_TABLE, "name", cv);
        

cv.put("number", 11);

        cv.put("name","Stalefish");

        cv.put("point_goofy",5);

        cv.put("point_regular",9);

        cv.put("desc",R.string.desc_Stalefish);

        cv.put("fronthand",0);

        cv.put("sound",R.raw.stalefish);

        cv.put("picturewake",R.drawable.wake_stalefish);

        cv.put("picturesnow",R.drawable.snow_stalefish);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_stalefish_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_stalefish_full.png");

        db.insert(DB_TABLE, "name", cv);
        

cv.put("number", 12);

        cv.put("name","Tai Pan");

        cv.put("point_goofy",10);

        cv.put("point_regular",4);

        cv.put("desc",R.string.desc_TaiPan);

        cv.put("fronthand",1);

        cv.put("sound",R.raw.tai_pan);

        cv.put("picturewake",R.drawable.ramka_photo);

        cv.put("picturesnow",R.drawable.snow_tai_pan);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_tai_pen_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_tai_pen_full.png");

        db.insert(DB_TABLE, "name", cv);
        

cv.put("number", 13);

        cv.put("name","Tail");

        cv.put("point_goofy",7);

        cv.put("point_regular",7);

        cv.put("desc",R.string.desc_Tail);

        cv.put("fronthand",0);

        cv.put("sound",R.raw.tail);

        cv.put("picturewake",R.drawable.wake_tail);

        cv.put("picturesnow",R.drawable.snow_tail);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_tail_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_tail_full.png");

        db.insert(DB_TABLE, "name", cv);
        

cv.put("number", 14);

        cv.put("name","Tailfish");

        cv.put("point_goofy",6);

        cv.put("point_regular",8);

        cv.put("desc",R.string.desc_Tailfish);

        cv.put("fronthand",0);

        cv.put("sound",R.raw.tailfish);

        cv.put("picturewake",R.drawable.wake_tailfish);

        cv.put("picturesnow",R.drawable.snow_tailfish);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_tailfish_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_tailfish_full.png");

        db.insert(DB_TABLE, "name", cv);
        

cv.put("number", 15);

        cv.put("name","Tidy");

        cv.put("point_goofy",8);

        cv.put("point_regular",6);

        cv.put("desc",R.string.desc_Tidy);

        cv.put("fronthand",0);

        cv.put("sound",R.raw.tidy);

        cv.put("picturewake",R.drawable.wake_tidy);

        cv.put("picturesnow",R.drawable.snow_tidy);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_tidy_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_tidy_full.png");

        db.insert(DB_TABLE, "name", cv);
        
        

cv.put("number", 16);

        cv.put("name","Lien");

        cv.put("point_goofy",3);

        cv.put("point_regular",11);

        cv.put("desc",R.string.desc_Lien);

        cv.put("fronthand",1);

        cv.put("sound",R.raw.lien);

        cv.put("picturewake",R.drawable.wake_lien);

        cv.put("picturesnow",R.drawable.snow_lein);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_lien_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_lien_full.png");

        db.insert(DB_TABLE, "name", cv);
        

// Row 17 is the last. After this insert, a fresh catalogue holds numbers 1 to 17 with no gaps or
// duplicates.
cv.put("number", 17);

        cv.put("name","Nuclear");

        cv.put("point_goofy",2);

        cv.put("point_regular",12);

        cv.put("desc",R.string.desc_Nuclear);

        cv.put("fronthand",0);

        cv.put("sound",R.raw.nuclear);

        cv.put("picturewake",R.drawable.wake_nuclear);

        cv.put("picturesnow",R.drawable.snow_nuclear);
        
        cv.put("urlwake","http://tricks.example/sites/tricks.example/files/mobapp/800_480/wake_nuclear_full.png");
        
        cv.put("urlsnow","http://tricks.example/sites/tricks.example/files/mobapp/800_480/snow_nuclear_full.png");

        db.insert(DB_TABLE, "name", cv);
        
        
    }
   
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped whatever oldVersion and newVersion are, so there is no stepwise
        // migration. Any version change rebuilds the catalogue from onCreate and discards the
        // second table's rows. The "if exists" clause keeps the statement from failing when a
        // table is absent.
        db.execSQL("drop table if exists " + DB_TABLE);
        db.execSQL("drop table if exists " + DB_USED_GRABS);
        // Recreation runs inside the same upgrade transaction, so an exception thrown in onCreate
        // also rolls back the two drops.
        onCreate(db);
    }

}
