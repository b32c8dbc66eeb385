/*
 * SQLite helper for the "feedback" database at schema version 3. It creates a message table keyed
 * by msg_id and a one-column table for the latest message id. onOpen adds nothing, and onUpgrade
 * rebuilds the schema from onCreate.
 */
package plugin.feedback;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FeedbackDbHelper extends SQLiteOpenHelper {
    public static String dbName = "feedback";
    public static String msgTable = "feedback_msg";
    public static String latestIdTable = "latest_id";
    public static String latestMsgIdColumn = "latest_msg_id";

    public FeedbackDbHelper(Context context) {
        // Raising the version number passed here makes onUpgrade run on existing databases.
        super(context, dbName, null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // msg_id is the primary key, so a second row with the same id is rejected.
        String msgTableDetail = "msg_id VARCHAR PRIMARY KEY,msg_content VARCHAR,msg_username VARCHAR,"
                + "msg_image_path VARCHAR,msg_send_status INTEGER,msg_isuser INTEGER,msg_url VARCHAR,msg_time VARCHAR,"
                + "msg_issendpic INTEGER ";

        db.execSQL("CREATE TABLE " + msgTable + " (" + msgTableDetail + ");");
        db.execSQL("CREATE TABLE " + latestIdTable + "(" + latestMsgIdColumn
                + " VARCHAR);");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Any upgrade drops both tables, every stored message and the latest id, then runs
            // onCreate; errors are only logged.
            db.execSQL("drop table if exists " + msgTable);
            db.execSQL("drop table if exists " + latestIdTable);
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
