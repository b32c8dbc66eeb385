/*
 * Stores chat messages in SQLite through FeedbackDbHelper and reads them back in pages. One
 * process-wide instance follows FeedbackCore's current context. Messages are saved with
 * replace-on-conflict, read in pages of 20 ordered by time and then row id, or read all at once;
 * markMessageSent flags one message as sent by id. readMessages maps every column back onto a new
 * FeedbackMessage and closes the cursor.
 */
package plugin.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.common.ntesfeedback.document.FeedbackMessage;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Chat history kept in FeedbackDbHelper's message table, one row per msg_id.
 */
public class MessageStore {

	/**
	 * The LIMIT used by loadMessages; a page has at most this many rows.
	 */
	private static final int PAGE_SIZE = 20;

	private static MessageStore instance;

	private final Context context;
	private final FeedbackDbHelper dbHelper;

	private MessageStore(Context context) {
		this.context = context;
		dbHelper = new FeedbackDbHelper(context);
	}

	public static synchronized MessageStore getInstance() {
		Context context = FeedbackCore.getInstance().getContext();
		// Follows FeedbackCore when it is set up again with another context.
		if (instance == null || instance.context != context) {
			instance = new MessageStore(context);
		}
		return instance;
	}

	/**
	 * Inserts the message, or replaces the row with the same msg_id (a retry saves again).
	 */
	public void saveMessage(FeedbackMessage msg) {
		ContentValues values = new ContentValues();
		values.put("msg_id", msg.getMsgId());
		values.put("msg_content", msg.getMessage());
		values.put("msg_image_path", msg.getImageUrl());
		values.put("msg_send_status", msg.getSendStatus());
		// Booleans are stored as 1 or 0, and readMessages maps only 1 back to true.
		values.put("msg_isuser", msg.getIsUser() ? 1 : 0);
		values.put("msg_url", msg.getUrl());
		values.put("msg_time", msg.getCreateTime());
		values.put("msg_issendpic", msg.isSendPic() ? 1 : 0);
		// When SQLite replaces a row it deletes it and inserts a new one, so the rowid can change
		// and move the message within its second in loadMessages order.
		dbHelper.getWritableDatabase().insertWithOnConflict(FeedbackDbHelper.msgTable, null,
				values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * One page: the newest messages when before is null, else those older than before, including
	 * those of the same second saved before it. Returned oldest first.
	 */
	public ArrayList<FeedbackMessage> loadMessages(FeedbackMessage before) {
		String selection = null;
		String[] selectionArgs = null;
		if (before != null) {
			// Example: if before was saved at 10:00:05 with rowid 7, this selects every row before
			// 10:00:05 plus the rows at 10:00:05 with a rowid below 7.
			selection = "msg_time < ? OR (msg_time = ? AND rowid < (SELECT rowid FROM "
					+ FeedbackDbHelper.msgTable + " WHERE msg_id = ?))";
			// The time is bound twice because the selection uses it twice. If before's msg_id is
			// not stored, the subquery yields NULL and only strictly older rows match.
			selectionArgs = new String[] { before.getCreateTime(), before.getCreateTime(),
					before.getMsgId() };
		}
		// msg_time is "yyyy-MM-dd HH:mm:ss", so text order is time order; rowid keeps the saving
		// order within one second.
		Cursor cursor = dbHelper.getReadableDatabase().query(FeedbackDbHelper.msgTable, null,
				selection, selectionArgs, null, null, "msg_time DESC, rowid DESC",
				String.valueOf(PAGE_SIZE));
		// The query runs newest first so that LIMIT keeps the newest rows; reversing returns the
		// page oldest first.
		ArrayList<FeedbackMessage> messages = readMessages(cursor);
		Collections.reverse(messages);
		return messages;
	}

	public ArrayList<FeedbackMessage> getAllMessages() {
		// Oldest first, the reverse of loadMessages' query order, and with no limit.
		Cursor cursor = dbHelper.getReadableDatabase().query(FeedbackDbHelper.msgTable, null,
				null, null, null, null, "msg_time, rowid");
		return readMessages(cursor);
	}

	public void markMessageSent(String msgId) {
		ContentValues values = new ContentValues();
		// 2 is the status written for a sent message; an unknown msgId updates no rows.
		values.put("msg_send_status", 2);
		dbHelper.getWritableDatabase().update(FeedbackDbHelper.msgTable, values, "msg_id = ?",
				new String[] { msgId });
	}

	/**
	 * The number of stored messages.
	 */
	public int getFaqPosition() {
		// Counts the rows in SQLite without loading them.
		return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(),
				FeedbackDbHelper.msgTable);
	}

	private ArrayList<FeedbackMessage> readMessages(Cursor cursor) {
		ArrayList<FeedbackMessage> messages = new ArrayList<FeedbackMessage>();
		try {
			while (cursor.moveToNext()) {
				FeedbackMessage msg = new FeedbackMessage();
				// getColumnIndexOrThrow makes a missing column fail with IllegalArgumentException
				// instead of reading index -1.
				msg.setMsgId(cursor.getString(cursor.getColumnIndexOrThrow("msg_id")));
				msg.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("msg_content")));
				msg.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("msg_image_path")));
				msg.setSendStatus(cursor.getInt(cursor.getColumnIndexOrThrow("msg_send_status")));
				msg.setIsUser(cursor.getInt(cursor.getColumnIndexOrThrow("msg_isuser")) == 1);
				msg.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("msg_url")));
				msg.setCreateTime(cursor.getString(cursor.getColumnIndexOrThrow("msg_time")));
				msg.setSendPic(cursor.getInt(cursor.getColumnIndexOrThrow("msg_issendpic")) == 1);
				messages.add(msg);
			}
		} finally {
			// Closed in finally, so a mapping that throws still releases the cursor.
			cursor.close();
		}
		return messages;
	}
}
