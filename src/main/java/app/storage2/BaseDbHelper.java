package app.storage2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import otr.DataEncryptor;

/**
 * Base {@link android.database.sqlite.SQLiteOpenHelper} providing commons stuffs.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {

    protected DataEncryptor encryptor;

    public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table is created before the index because the index statement names the table.
        db.execSQL(getCreateTableSql());
        db.execSQL(getCreateIndexSql());
    }

    public void beginSave() {
        getWritableDatabase().beginTransaction();
    }

    /**
     * Must follow beginSave on the same thread. It commits, ends the transaction and
     * closes the helper, so the next access reopens the database.
     */
    public void finishSave() {
        getWritableDatabase().setTransactionSuccessful();
        getWritableDatabase().endTransaction();
        close();
    }

    /**
     * Every subclass table must have a contactJID column for this delete to work.
     */
    public synchronized void deleteForContact(String contactJID){
        SQLiteDatabase db = getWritableDatabase();
        db.delete(getTableName(), "contactJID = ?",
                new String[]{contactJID});
    }

    public synchronized void setEncryptor(DataEncryptor encryptor) {
        this.encryptor = encryptor;
    }

    /**
     * SQL statement creating the table related to this helper.
     * @return the SQL creation statement.
     */
    protected abstract String getCreateTableSql();

    /**
     * SQL statement creating the index of the table.
     * @return the SQL index creation statement.
     */
    protected abstract String getCreateIndexSql();

    /**
     * Table name.
     * @return name of the table.
     */
    protected abstract String getTableName();

}
