/*
 * Wraps one SQLite database file that holds drafts and a facility list. SQLiteOpenHelper is only
 * used for its constructor, since onCreate and onUpgrade do nothing. Every data method instead
 * calls openDatabase, which opens the existing file by path and keeps it in mDatabase. The draft
 * methods write or read note_table rows keyed by draft_id, and insertfacility loads the facility
 * table in one transaction. The shared mDatabase stays open between calls until closeDatabase is
 * called.
 */
package com.DraveVia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.util.FacilitiesModel;

import java.util.ArrayList;

public class ZenrafenDbHelper extends SQLiteOpenHelper {


   public static final String DBNAME = "draft_db1.sqlite";
    public static final String DBLOCATION = "/data/data/com.zenrafen/databases/";
    private static final String TABLE_Note = "note_table";
    private static final String row_id = "draft_id";
    private static final String draft_text = "draft_text";
    private static final String issave = "issave";
    private Context mContext;
    private SQLiteDatabase mDatabase;


    public ZenrafenDbHelper(Context context) {
        super(context, DBNAME, null, 1);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Returns early while the handle is open, so each data method reuses one connection. After
     * closeDatabase the handle reports closed, and the next call opens a new one. The open mode
     * lacks CREATE_IF_NECESSARY, so the file at the database path must already exist.
     */
    public void openDatabase() {
        String dbPath = mContext.getDatabasePath(DBNAME).getPath();
        if (mDatabase != null && mDatabase.isOpen()) {
            return;
        }
        mDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);

    }


    public void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }


    public void insertinto_Db(int rowid,String text,int save) {
        openDatabase();
        // Only the text is bound as a parameter; the two ints are concatenated into the SQL, so
        // rowid 3 and save 1 give values(3,?,1). The replace clause deletes any row that clashes
        // on a uniqueness constraint before inserting.
        String query="insert or replace into "+ TABLE_Note + "("+row_id+","+draft_text+","+issave+")"+ " values("+rowid+",?,"+save+")";
        mDatabase.execSQL(query, new Object[]{text});
    }


    public void update_db(String text,int rowid,int save) {
        openDatabase();
        String query="update "+ TABLE_Note + " set " +draft_text+"=?, "+issave+"="+save+" where "+row_id+"="+rowid;
        mDatabase.execSQL(query, new Object[]{text});

    }


    public Cursor getLastDraft_id() {
        openDatabase();
        String query="SELECT max("+row_id +") from "+TABLE_Note;
        // The cursor has one row whose single column is NULL when the table is empty, and the
        // caller must close it.
        return mDatabase.rawQuery(query, null);
    }

    /**
     * Ids are the list positions 0 to n-1. Any failure skips setTransactionSuccessful, so the
     * whole batch is rolled back, and is thrown on to the caller.
     */
    public void insertfacility(ArrayList<FacilitiesModel> facilities){
        openDatabase();
        SQLiteStatement stmt = null;
        try {
            mDatabase.beginTransaction();
            String sql = "INSERT INTO "+"facility"+"(id,searchname) VALUES (?,?)";
            stmt = mDatabase.compileStatement(sql);
            for (int i = 0; i < facilities.size(); i++) {
                stmt.bindLong(1, i);
                stmt.bindString(2, facilities.get(i).getSearchtext());
                stmt.executeInsert();
            }

            mDatabase.setTransactionSuccessful();
            Log.e("insert", "insert");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (stmt != null) stmt.close();
            mDatabase.endTransaction();
        }
    }
}
