/*
 * Reads and writes the chat_messages and usage tables through the database that
 * AppUtils.getDatabase returns, and prices requests from the usage_costs2 remote config JSON.
 * insertMessage stores the new row id back on the ChatMessage, and updateMessage later finds the
 * row by that id. readMessage maps a cursor row back to an object by column position, so it
 * depends on the order of columnNames, which queryMessages uses. The cost readers parse the JSON
 * again on every call and fall back to fixed values when parsing fails.
 */
package app.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatDatabase {
	public static Context context;

	/**
	 * The statement uses if not exists, so running it again on an existing database does nothing.
	 */
	public static final String[] indexStatements = {"create index if not exists date_index on chat_messages(date)"};

	/**
	 * This order fixes the cursor positions that readMessage reads: position 0 is id and position
	 * 5 is show_all.
	 */
	public static final String[] columnNames = {"id", "type", "date", "timestamp", "text", "show_all"};

	/**
	 * Stores one usage row of a request of the token type and subtype. request_count is always 1.
	 */
	public static void insertUsage(int sentTokens, int receivedTokens, String tokenType, String tokenSubtype) {
		ContentValues contentValues = new ContentValues();
		// Each row is stamped with the wall-clock time of this call, in milliseconds.
		contentValues.put("timestamp", Long.valueOf(System.currentTimeMillis()));
		contentValues.put("token_type", tokenType);
		contentValues.put("token_subtype", tokenSubtype);
		contentValues.put("request_count", 1);
		contentValues.put("sent_tokens", Integer.valueOf(sentTokens));
		contentValues.put("received_tokens", Integer.valueOf(receivedTokens));
		AppUtils.getDatabase().insert("usage", null, contentValues);
	}

	/**
	 * Writes every field except the id, which SQLite assigns on insert.
	 */
	public static void insertMessage(ChatMessage chatMessage) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("type", Integer.valueOf(chatMessage.type));
		contentValues.put("date", chatMessage.date);
		contentValues.put("timestamp", Long.valueOf(chatMessage.timestamp));
		// When AppUtils.isNotEmpty rejects the text, an empty string is stored instead, so rows
		// written here never hold null text.
		if (AppUtils.isNotEmpty(chatMessage.text)) {
			contentValues.put("text", chatMessage.text);
		} else {
			contentValues.put("text", "");
		}
		contentValues.put("show_all", Integer.valueOf(chatMessage.showAll));
		// SQLiteDatabase.insert returns the new row id, or -1 on failure. Either value becomes
		// rowId, which updateMessage uses in its where clause.
		chatMessage.rowId = AppUtils.getDatabase().insert("chat_messages", null, contentValues);
	}

	/**
	 * The cursor must already sit on a row and must use the columnNames order, as the cursors from
	 * queryMessages do.
	 */
	public static ChatMessage readMessage(Cursor cursor) {
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.rowId = cursor.getLong(0);
		chatMessage.type = cursor.getInt(1);
		chatMessage.date = cursor.getString(2);
		chatMessage.timestamp = cursor.getLong(3);
		// A null text column is read back as an empty string, so callers get a non-null text from
		// this method.
		if (!cursor.isNull(4)) {
			chatMessage.text = cursor.getString(4);
		} else {
			chatMessage.text = "";
		}
		chatMessage.showAll = cursor.getInt(5);
		return chatMessage;
	}

	// Lowest cost of any image operation in the remote cost table.
	public static long getMinUsageCost() {
		try {
			JSONObject costs = new JSONObject(AppUtils.remoteConfig.getString("usage_costs2"));
			String[] imageTypes = {"image_create", "image_edit", "image_analyze"};
			// Any cost at or above this start value leaves it unchanged. If the three image
			// objects hold no entries at all, 10000000 is returned as is. For example, costs 500,
			// 200 and 800 give 200.
			long minCost = 10000000L;
			for (int i = 0; i < 3; i++) {
				// If any of the three type keys is missing, getJSONObject throws and the method
				// returns the 3000 fallback, even when earlier types were already scanned.
				JSONObject typeCosts = costs.getJSONObject(imageTypes[i]);
				Iterator<String> keys = typeCosts.keys();
				while (keys.hasNext()) {
					// A non-numeric value also throws and ends the whole scan with the fallback.
					long cost = typeCosts.getLong(keys.next());
					if (cost < minCost) {
						minCost = cost;
					}
				}
			}
			return minCost;
		} catch (JSONException e) {
			AppUtils.logUnexpectedJson("Usage", e);
			return 3000L;
		}
	}

	/**
	 * Parses the full cost JSON on every call, so a change to the remote config applies to the
	 * next lookup.
	 */
	public static long getUsageCost(String tokenType, String tokenSubtype) {
		long cost;
		try {
			// Looks up costs[tokenType][tokenSubtype]. A missing type or subtype, or bad JSON, falls
			// back to 1000.
			cost = new JSONObject(AppUtils.remoteConfig.getString("usage_costs2")).getJSONObject(tokenType).getLong(tokenSubtype);
		} catch (JSONException e) {
			AppUtils.logUnexpectedJson("Usage", e);
			cost = 1000L;
		}
		return cost;
	}

	// Highest cost of any image operation in the remote cost table.
	public static long getMaxUsageCost() {
		try {
			JSONObject costs = new JSONObject(AppUtils.remoteConfig.getString("usage_costs2"));
			String[] imageTypes = {"image_create", "image_edit", "image_analyze"};
			// Starting at 0 means that empty cost objects give 0. For example, costs 500, 200 and
			// 800 give 800.
			long maxCost = 0L;
			for (int i = 0; i < 3; i++) {
				JSONObject typeCosts = costs.getJSONObject(imageTypes[i]);
				Iterator<String> keys = typeCosts.keys();
				while (keys.hasNext()) {
					long cost = typeCosts.getLong(keys.next());
					if (cost > maxCost) {
						maxCost = cost;
					}
				}
			}
			return maxCost;
		} catch (JSONException e) {
			AppUtils.logUnexpectedJson("Usage", e);
			// The parse-error fallback here is 10000, while getMinUsageCost falls back to 3000.
			return 10000L;
		}
	}

	public static JSONArray getUsageJson() throws JSONException {
		JSONArray usage = new JSONArray();
		// Reads every usage row with no filter and no ordering, so the array follows whatever
		// order SQLite returns.
		Cursor cursor = AppUtils.getDatabase().query("usage", new String[]{"timestamp", "token_type", "token_subtype", "request_count", "sent_tokens", "received_tokens"}, null, null, null, null, null);
		while (cursor.moveToNext()) {
			// Each row becomes one object whose six keys match the queried column names.
			usage.put(new JSONObject().put("timestamp", cursor.getLong(0)).put("token_type", cursor.getString(1)).put("token_subtype", cursor.getString(2)).put("request_count", cursor.getInt(3)).put("sent_tokens", cursor.getInt(4)).put("received_tokens", cursor.getInt(5)));
		}
		cursor.close();
		return usage;
	}

	/**
	 * selection is the where clause, with ? placeholders filled from selectionArgs, and orderBy is
	 * the order-by clause. The caller must close the cursor.
	 */
	public static Cursor queryMessages(String selection, String orderBy, String[] selectionArgs) {
		// Grouping and having are passed as null, so every matching row is returned one by one.
		return AppUtils.getDatabase().query("chat_messages", columnNames, selection, selectionArgs, null, null, orderBy);
	}

	public static void deleteTypingMessages() {
		// Deletes every message row whose type is 3, whatever its date.
		AppUtils.getDatabase().delete("chat_messages", "type=?", new String[]{String.valueOf(3)});
	}

	public static void updateMessage(ChatMessage chatMessage) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("type", Integer.valueOf(chatMessage.type));
		contentValues.put("date", chatMessage.date);
		contentValues.put("timestamp", Long.valueOf(chatMessage.timestamp));
		if (AppUtils.isNotEmpty(chatMessage.text)) {
			contentValues.put("text", chatMessage.text);
		} else {
			contentValues.put("Text", "");
		}
		contentValues.put("show_all", Integer.valueOf(chatMessage.showAll));
		// Matches on rowId. If no row has that id, nothing changes and no error is raised.
		AppUtils.getDatabase().update("chat_messages", contentValues, "id=?", new String[]{String.valueOf(chatMessage.rowId)});
	}
}
