/*
 * Keeps the direction and duration of each call message in a SQLite table, with one row per
 * contact JID and packet ID pair. The onCreate of BaseDbHelper runs the table and index SQL
 * returned here. saveCallHistory inserts a row, or overwrites status and duration when the pair
 * already exists, and loadCallHistory copies them back onto a new ChatMessageModel3 built from the
 * given message. The base deleteForContact removes all rows of a contact through getTableName.
 */
package app.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import unnamed.ChatItem;
import unnamed.ChatMessageModel3;
import unnamed.Log2;
import unnamed.Message;

/**
 * {@link android.database.sqlite.SQLiteOpenHelper} for store call history
 */
public class ChatCallHistoryStore extends BaseDbHelper {

    private static final String TABLE_NAME = "chatCallHistory";

    /**
     * The value must stay "contactJID", because BaseDbHelper.deleteForContact uses that literal
     * column name in its where clause.
     */
    private static final String CONTACT_JID = "contactJID";
    private static final String PACKET_ID = "packetID";
    private static final String CALL_STATUS = "callStatus";
    private static final String CALL_DURATION = "callDuration";

    public ChatCallHistoryStore(Context context) {
       // Version 1 with an empty onUpgrade, so an existing file is opened as it is.
       super(context, "chatCallHistory.db", null, 1);
    }

    @Override
    protected String getCreateTableSql() {
        return    "CREATE TABLE " + TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + CALL_STATUS + " INTEGER,"
                + CALL_DURATION + " INTEGER,"
                + PACKET_ID + " TEXT,"
                + CONTACT_JID + " TEXT"
                + ");";
    }

    @Override
    protected String getCreateIndexSql() {
        // The unique index makes a second insert of the same contact and packet throw
        // SQLiteConstraintException, which saveCallHistory uses to switch to an update.
        return "CREATE UNIQUE INDEX UIX_CHAT_CALL_HISTORY_CONTACT_PACKET ON " + getTableName() + " ("
                + CONTACT_JID + "," + PACKET_ID + ");";
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void saveCallHistory(ChatItem chatEntry, String jid, String packetId) {
        // chatEntry must be a ChatMessageModel3, otherwise the cast throws ClassCastException
        // before the database is touched.
        int callStatus = ((ChatMessageModel3)chatEntry).getDirection();
        long callDuration = ((ChatMessageModel3)chatEntry).getDuration();

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(CONTACT_JID, jid);
        values.put(PACKET_ID, packetId);
        values.put(CALL_STATUS, callStatus);
        values.put(CALL_DURATION, callDuration);

        try {
            db.insertOrThrow(TABLE_NAME, null, values);
        } catch (SQLiteConstraintException e) {
            // The key columns move into the where clause, so the update rewrites only status and
            // duration of the existing row.
            values.remove(CONTACT_JID);
            values.remove(PACKET_ID);
            db.update(TABLE_NAME, values, CONTACT_JID + " = ? AND " + PACKET_ID + " = ? ", new String[]{jid, packetId});
        } catch (Exception e) {
            // Other failures are only logged, and the caller gets no signal.
            Log2.error("failed to insert sql" + e);
        }
    }

    public ChatMessageModel3 loadCallHistory(Message entry, String jid, String packetId) {

        SQLiteDatabase db = getReadableDatabase();
        // The unique index allows at most one matching row.
        Cursor cursor = db.query(TABLE_NAME, null, CONTACT_JID + " = ? AND " + PACKET_ID + " = ?", new String[]{jid, packetId}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                ChatMessageModel3 chatMessageEntry = new ChatMessageModel3(entry);
                chatMessageEntry.setDirection(cursor.getInt(cursor.getColumnIndex(CALL_STATUS)));
                chatMessageEntry.setDuration(cursor.getLong(cursor.getColumnIndex(CALL_DURATION)));
                return chatMessageEntry;
            }
        } finally {
            cursor.close();
        }

        // Returns null when no call history is stored for the pair.
        return null;
    }
}
