/*
 * Stores messages exchanged between two parties, identified by XMPP ids, in one SQLite table and
 * reads them back as NotificationData objects. Each method gets the database from the PMLAppDBUtil
 * singleton and, in a finally block, calls closeDBConnection after a write or
 * releaseResources(cursor) after a query; all except the insert call openDBConnection first. Rows
 * sent from an id that still have PACKET_ID 'NA' or STATUS 'sending' are listed by
 * getOfflineMessageList, and updateMessageId later sets both fields on one such row by its APP_ID.
 * Most methods catch failures and either log or drop them, so callers get 0, an empty or partial
 * list, or no change; getToPersonName lets them propagate.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.NotificationData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;
import java.util.Date;

public class CommunicationDBHandler extends CommonDBHandler {

	private static final String CLASS_ID = "CommunicationMessageDBHandler";
	public static final String TABLE_NAME = "COMMUNICATION_MASTER";
	/**
	 * APP_ID is the local auto-increment key that insert returns and that the update and delete
	 * methods select on, while SERVER_NOTIFICATION_ID holds a separate server-side id.
	 * CREATED_TIME holds epoch milliseconds from Date.getTime().
	 */
	private static final String TABLE_DDL = "CREATE TABLE "
			+ TABLE_NAME
			+ " ("
			+ "APP_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "FROM_OBJECT_ID INTEGER,"
			+ "FROM_OBJECT_TYPE TEXT,"
			+ "TO_OBJECT_TYPE TEXT,"
			+ "FROM_OBJECT_XMPP_ID TEXT,"
			+ "TO_OBJECT_XMPP_ID TEXT,"
			+ "MESSAGE TEXT,"
			+ "PACKET_ID TEXT,"
			+ "STATUS TEXT,"
			+ "CREATED_TIME LONG,"
			+ "SERVER_NOTIFICATION_ID INTEGER,"
			+ "TO_OBJECT_ID INTEGER,"
			+ "CARRIER_ID INTEGER"
			+ ")";

	public CommunicationDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_DDL);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps are cumulative and run in ascending version order: a database at version 30
		// skips table creation but runs both the version-36 and the version-82 column additions.
		if (oldVersion < DB_VERSION_28) {
			db.execSQL(TABLE_DDL);
		}
		if(oldVersion < DB_VERSION_36)
		{
			// Adding new fields 
			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + "FROM_OBJECT_XMPP_ID TEXT");
			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + "TO_OBJECT_XMPP_ID TEXT");
			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + "PACKET_ID TEXT");
			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + "STATUS TEXT");
		}
                // Rows written before this step have CARRIER_ID NULL, which cursor.getInt reads
                // back as 0.
                if(oldVersion < DB_VERSION_82)
                {
                    // Adding new fields 
			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + "CARRIER_ID INTEGER");                    
                }
		
	}

	/**
	 * Inserts one message row and returns the new APP_ID, or 0 if anything throws, for example a
	 * null created time. SQLiteDatabase.insert itself returns -1 rather than throwing when the row
	 * cannot be written.
	 */
	public long createCommunicationMessageInAppDB(NotificationData data) {
		try {
			
			ContentValues values = new ContentValues();
			values.put("FROM_OBJECT_TYPE", data.getFrmObjectType());
			values.put("FROM_OBJECT_ID", data.getFrmObjectId());
			values.put("TO_OBJECT_TYPE", data.getToObjectType());
			values.put("TO_OBJECT_ID", data.getToObjectId());
			values.put("FROM_OBJECT_XMPP_ID", data.getFrmObjectXMPPId());
			values.put("TO_OBJECT_XMPP_ID", data.getToObjectXMPPId());
			values.put("MESSAGE", data.getMessage());
			// Stored as epoch milliseconds; the readers rebuild the Date from this long.
			values.put("CREATED_TIME", data.getCreatedTime().getTime());
			values.put("SERVER_NOTIFICATION_ID", data.getNotificationId());
			values.put("PACKET_ID", data.getPacketId());
			values.put("STATUS", data.getStatus());
			values.put("CARRIER_ID", data.getCarrierId());
			return PMLAppDBUtil.getInstance(context).getDabase().insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorCreatingAppState));
		} finally {
			closeDBConnection();
		}
		return 0;
	}
	
	/**
	 * Returns the rows of one conversation, where selectedOption is either sender or recipient.
	 * lastFetch > 0 keeps only rows older than that time, searchText adds a substring match on
	 * MESSAGE, and a non-blank sortOrder adds ordering plus a 20-row limit. For example, lastFetch
	 * 5000 with sortOrder DESC gives the 20 newest rows created before 5000; with a blank
	 * sortOrder every match comes back in no set order. Errors are logged and the rows read so far
	 * are returned.
	 */
	public ArrayList<NotificationData> getMessageDataList(String selectedOption, String sortOrder, long lastFetch, String searchText) {

        ArrayList<NotificationData> dataList = new ArrayList<NotificationData>();
        Cursor cursor = null;

        try {
            openDBConnection();
            ArrayList<String> args = new ArrayList<String>();
            String sql = "SELECT * " + " FROM " + TABLE_NAME + " WHERE ( FROM_OBJECT_XMPP_ID = ? OR TO_OBJECT_XMPP_ID = ? )";
            // The same id binds both placeholders of the OR.
            args.add(String.valueOf(selectedOption));
            args.add(String.valueOf(selectedOption));

            if (lastFetch > 0) {
                sql = sql + " AND CREATED_TIME < " + lastFetch;
            }
            if (AppUtil.isNotBlank(searchText)) {
                sql = sql + " AND MESSAGE LIKE ?";
                // Wildcards on both sides let LIKE match the text anywhere in MESSAGE; SQLite's
                // LIKE ignores case for ASCII letters.
                args.add("%" + searchText + "%");
            }
            if (!AppUtil.isBlank(sortOrder)) {
                // sortOrder is placed into the SQL as given, so it must be ASC or DESC; LIMIT is
                // added only together with ORDER BY.
                sql = sql + " ORDER BY CREATED_TIME " + sortOrder + " LIMIT 20";
            }

            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    NotificationData data = new NotificationData();
                    // The local APP_ID, not SERVER_NOTIFICATION_ID, goes into the notification id
                    // field, so callers see the row key there.
                    data.setNotificationId(cursor.getInt(cursor.getColumnIndex("APP_ID")));
                    data.setFrmObjectId(cursor.getInt(cursor.getColumnIndex("FROM_OBJECT_ID")));
                    data.setFrmObjectXMPPId(cursor.getString(cursor.getColumnIndex("FROM_OBJECT_XMPP_ID")));
                    data.setToObjectXMPPId(cursor.getString(cursor.getColumnIndex("TO_OBJECT_XMPP_ID")));
                    data.setFrmObjectType(cursor.getString(cursor.getColumnIndex("FROM_OBJECT_TYPE")));
                    data.setToObjectId(cursor.getInt(cursor.getColumnIndex("TO_OBJECT_ID")));
                    data.setToObjectType(cursor.getString(cursor.getColumnIndex("TO_OBJECT_TYPE")));
                    data.setMessage(cursor.getString(cursor.getColumnIndex("MESSAGE")));
                    data.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
					data.setPacketId(cursor.getString(cursor.getColumnIndex("PACKET_ID")));
                    data.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
                    data.setCarrierId(cursor.getInt(cursor.getColumnIndex("CARRIER_ID")));
                    dataList.add(data);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLoggingUtility.logError(context, e, CLASS_ID + "getMessageDataList");
        } finally {
            releaseResources(cursor);
        }
        return dataList;
    }
    
    
    /**
     * Counts rows addressed to selectedOption whose STATUS is 'N' by reading each matching row
     * into a list and returning its size. Any error is dropped and the count read so far, usually
     * 0, is returned.
     */
    public int getUnreadMessageCount(String selectedOption) {

        ArrayList<NotificationData> dataList = new ArrayList<NotificationData>();
        Cursor cursor = null;

        try {
            openDBConnection();
            String sql = "SELECT  TO_OBJECT_XMPP_ID  FROM " + TABLE_NAME + " WHERE TO_OBJECT_XMPP_ID = ? AND STATUS = 'N'";

            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, new String[] { String.valueOf(selectedOption) });

            if (cursor.moveToFirst()) {
                do {

                    NotificationData data = new NotificationData();
                    data.setToObjectXMPPId(cursor.getString(cursor.getColumnIndex("TO_OBJECT_XMPP_ID")));
                    dataList.add(data);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            releaseResources(cursor);
        }
        return dataList.size();
    }
    
     /**
      * Sets STATUS on every message addressed to toPersonId, whatever its sender or current
      * status; afterwards getUnreadMessageCount for that id returns 0 unless status is 'N'.
      */
     public void updateMessageReadStatus(String toPersonId, String status) {
        String sql = null;
        try {
            openDBConnection();
            sql = "UPDATE " + TABLE_NAME + " SET "
                    + " STATUS = ?"
                    + " WHERE TO_OBJECT_XMPP_ID = ?";

            // String.valueOf turns a null argument into the text "null", which is then stored or
            // matched as that text.
            PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql, new Object[] { String.valueOf(status), String.valueOf(toPersonId) });
        } catch (Exception e) {
            AppLoggingUtility.logError(context, e, CLASS_ID + "Error" + " updating carrSubMode");
        } finally {
            closeDBConnection();
        }
    }
    
    /**
     * Returns the messages sent from frmXmppId that still have PACKET_ID 'NA' or STATUS 'sending',
     * oldest first, with the same column mapping as getMessageDataList.
     */
    public ArrayList<NotificationData> getOfflineMessageList(String frmXmppId) {
        ArrayList<NotificationData> dataList = new ArrayList<NotificationData>();
        Cursor cursor = null;
        try {
            openDBConnection();
            String sql = "SELECT * " + " FROM " + TABLE_NAME + " WHERE FROM_OBJECT_XMPP_ID = ? AND (PACKET_ID = 'NA' OR STATUS = 'sending') ORDER BY CREATED_TIME";
            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, new String[] { String.valueOf(frmXmppId) });
            
            if (cursor.moveToFirst()) {
                do {
                    NotificationData data = new NotificationData();
                    data.setNotificationId(cursor.getInt(cursor.getColumnIndex("APP_ID")));
                    data.setFrmObjectId(cursor.getInt(cursor.getColumnIndex("FROM_OBJECT_ID")));
                    data.setFrmObjectXMPPId(cursor.getString(cursor.getColumnIndex("FROM_OBJECT_XMPP_ID")));
                    data.setToObjectXMPPId(cursor.getString(cursor.getColumnIndex("TO_OBJECT_XMPP_ID")));
                    data.setFrmObjectType(cursor.getString(cursor.getColumnIndex("FROM_OBJECT_TYPE")));
                    data.setToObjectId(cursor.getInt(cursor.getColumnIndex("TO_OBJECT_ID")));
                    data.setToObjectType(cursor.getString(cursor.getColumnIndex("TO_OBJECT_TYPE")));
                    data.setMessage(cursor.getString(cursor.getColumnIndex("MESSAGE")));
                    data.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
					data.setPacketId(cursor.getString(cursor.getColumnIndex("PACKET_ID")));
                    data.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
                    data.setCarrierId(cursor.getInt(cursor.getColumnIndex("CARRIER_ID")));
                    dataList.add(data);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLoggingUtility.logError(context, e, CLASS_ID + "Error in getOfflineMessageList from db");
        } finally {
            releaseResources(cursor);
        }

        return dataList;
    }
    
    /**
     * Scans every row whose sender is the given id and keeps FROM_OBJECT_ID of the last row the
     * cursor visits, returned as text; with no matching row it returns null. Exceptions are not
     * caught, but the cursor is still released.
     */
    public String getToPersonName(String toXmppId) {

        String name = null;
        Cursor cursor = null;
        try {

            openDBConnection();
            String sql = "SELECT * " + " FROM " + TABLE_NAME + " WHERE FROM_OBJECT_XMPP_ID = ?";
            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, new String[] { String.valueOf(toXmppId) });
            if (cursor.moveToFirst()) {
                do {
                    name = String.valueOf(cursor.getInt(cursor.getColumnIndex("FROM_OBJECT_ID")));
                } while (cursor.moveToNext());
            }
        } finally {
            releaseResources(cursor);

        }
        return (name);
    }
    
    /**
     * Sets STATUS and PACKET_ID on the one row with this APP_ID, and only if that row was sent
     * from frmXmppId. appId is concatenated into the SQL as a number while the strings are bound.
     */
    public void updateMessageId(String frmXmppId, String status, String packetId, int appId) {
        String sql = null;
        try {
            openDBConnection();
            sql = "UPDATE " + TABLE_NAME + " SET "
                    + " STATUS = ?"
					+ " , PACKET_ID = ?"
                    + " WHERE FROM_OBJECT_XMPP_ID = ?"
                    + " AND APP_ID = " + appId;
            PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql, new Object[] { String.valueOf(status), String.valueOf(packetId), String.valueOf(frmXmppId) });
        } catch (Exception e) {
            AppLoggingUtility.logError(context, e, CLASS_ID + "Error" + " updating carrSubMode");
        } finally {
            closeDBConnection();
        }
    }
    
    /**
     * Matches on recipient and packet id rather than APP_ID, so every row sharing that pair gets
     * the new status.
     */
    public void updateMessageStatus(String toXmppId, String status, String packetId) {
        String sql = null;
        try {
            openDBConnection();
            sql = "UPDATE " + TABLE_NAME + " SET "
                    + " STATUS = ?"
                    + " WHERE TO_OBJECT_XMPP_ID = ?"
                    + " AND PACKET_ID = ?";
            PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql, new Object[] { String.valueOf(status), String.valueOf(toXmppId), String.valueOf(packetId) });
        } catch (Exception e) {
            AppLoggingUtility.logError(context, e, CLASS_ID + "Error" + " updating carrSubMode");
        } finally {
            closeDBConnection();
        }
    }
	
	/**
	 * Returns the largest SERVER_NOTIFICATION_ID stored, or 0 when the table is empty, because MAX
	 * then yields NULL and getInt reads it as 0, and also 0 on any error.
	 */
	public int getLastServerNotification() {
        Cursor cursor = null;
        int maxServerRefNum = 0;
        String sql = "";
        try {

            openDBConnection();
            sql = "SELECT MAX ( SERVER_NOTIFICATION_ID ) AS SERVER_NOTIFICATION_ID FROM " + TABLE_NAME;
            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                maxServerRefNum = cursor.getInt(cursor.getColumnIndex("SERVER_NOTIFICATION_ID"));
            }
        } catch (Exception e) {
        } finally {
            releaseResources(cursor);
        }
        return maxServerRefNum;
    }

	/**
	 * Records the server-side id for one local row, with both ints concatenated into the SQL. An
	 * appId with no row updates nothing, and errors are dropped.
	 */
	public void updateServerNotificationId(int appId, int serverId) {
        String sql = null;
        try {
            openDBConnection();
            sql = "UPDATE " + TABLE_NAME + " SET SERVER_NOTIFICATION_ID =" + serverId
                    + " WHERE APP_ID =" + appId;

            PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql);

        }catch (Exception e) {
        } finally {
            closeDBConnection();
        }
    }
	
	/**
	 * Deletes the row with this APP_ID; an appId of 0 or less leaves only WHERE 1=1 and deletes
	 * every row. The 1=1 lets the optional condition be appended with AND.
	 */
	public void deleteAppMessage(int appId) {
		String sql = null;
		try {
			openDBConnection();
			
			sql = "DELETE FROM " + TABLE_NAME + " WHERE 1=1 ";
			
			if(appId > 0) {
				sql = sql + " AND APP_ID = " + appId;
			}
			
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql);

		} catch (Exception e) {
		} finally {
			closeDBConnection();

		}

	}
	
}
