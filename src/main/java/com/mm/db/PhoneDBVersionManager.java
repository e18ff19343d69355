/*
 * Brings an existing phone database up to schema version 105 through upgradeDatabase, which runs
 * the steps from 100 to 105 in order on the same connection. Steps 101 to 105 lock on the
 * DBHelper.instance() object. Step 101 calls step 102 when the version is already 101 or higher.
 * Step 105 goes through DeviceManager instead of raw SQL. It also swallows its own errors, so a
 * failure there leaves the version below 105 and the step is tried again on the next run.
 */
package com.mm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.Locale;

/**
 * Applies schema steps in ascending order. Each step runs only while db.getVersion() is below its
 * target. It sets the new version inside its transaction, so a failed step rolls back both schema
 * and version; steps 100 to 104 then rethrow, so no later step raises the version past it.
 */
public class PhoneDBVersionManager {

	/**
	 * Created lazily on the first call to instance(); the method is synchronized so that
	 * concurrent first calls still share one manager.
	 */
	private static PhoneDBVersionManager dbVersionManager;

	public static synchronized PhoneDBVersionManager instance() {
		if (dbVersionManager == null) {
			dbVersionManager = new PhoneDBVersionManager();
		}
		return dbVersionManager;
	}
	
	private void upgradeToVersion100(SQLiteDatabase db) {
		if (db.getVersion() < 100) {
			db.beginTransaction();
			
			try {
				// Both new flag columns default to 0, so rows that already exist read as false.
				db.execSQL("ALTER TABLE devices ADD hasVTO INTEGER default 0");
				db.execSQL("ALTER TABLE channels ADD isVTO INTEGER default 0");
				db.setTransactionSuccessful();
				db.setVersion(100);
			}
			
			catch (Exception ex)
			{
				// The exception is rethrown, so upgradeDatabase stops before the later steps.
				ex.printStackTrace();
				throw ex;
			}
			finally {
				db.endTransaction();
			}
		}

	}

	private void upgradeToVersion101(SQLiteDatabase db, Context ctx) {
		synchronized (DBHelper.instance()) {
			// Example: at version 101 this runs step 102 here. upgradeDatabase then calls step 102
			// again, and that call finds version 102 and does nothing. Java locks are reentrant,
			// so step 102 can lock the object this method already holds.
			if (db.getVersion() >= 101) {
				upgradeToVersion102(db);
			} else {
				db.beginTransaction();

				try {
					// The new column has no default, so existing rows hold NULL until the loop
					// below sets them.
					db.execSQL("ALTER TABLE pushs ADD pushtype INTEGER");

					// 设置pushType 默认值为0
					String sqlUpdate = "UPDATE pushs SET pushtype = ? WHERE id = ?";
					SQLiteStatement updateStatement = db
							.compileStatement(sqlUpdate);

					String sqlQueryPushId = "SELECT id FROM pushs";
					Cursor cursor = db.rawQuery(sqlQueryPushId, null);

					try {
					while (cursor.moveToNext()) {
						int columnIndex = 0;
						// Both parameters are bound again on each pass, so the one compiled
						// statement is reused for every push row.
						updateStatement.bindLong(1, 0);
						updateStatement.bindLong(2, cursor.getInt(columnIndex));
						updateStatement.execute();
					}
					} finally {
						cursor.close();
						updateStatement.close();
					}

					// 为所有设备添加20个告警通道
					int alarmNum = 20;
					String sqlInsertAlarmChannel = "INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)";
					SQLiteStatement insertStatement = db
							.compileStatement(sqlInsertAlarmChannel);

					String sqlQueryDid = "SELECT id FROM devices";
					Cursor deviceCursor = db.rawQuery(sqlQueryDid, null);
					try {
					while (deviceCursor.moveToNext()) {
						int columnIndex = 0;
						int did = deviceCursor.getInt(columnIndex);
						// Inserts num 0 to 19 with names "Alarm out channel 1" to "Alarm out
						// channel 20" and state 0. For example, 3 devices give 60 rows.
						for (int i = 0; i < alarmNum; i++) {
							String channelName = "Alarm out channel "
									+ String.format(Locale.US, "%d", i + 1);
							insertStatement.bindLong(1, did);
							insertStatement.bindLong(2,	i);
							insertStatement.bindString(3, channelName);
							insertStatement.bindLong(4, 0);
							insertStatement.execute();
						}
					}
					} finally {
						deviceCursor.close();
						insertStatement.close();
					}

					db.setTransactionSuccessful();
					db.setVersion(101);
				} catch (Exception ex) {
					ex.printStackTrace();
					throw ex;
				} finally {
					db.endTransaction();
				}
			}
		}

	}

	private void upgradeToVersion102(SQLiteDatabase db) {
		
		synchronized (DBHelper.instance()) {
			if (db.getVersion() < 102) {
				db.beginTransaction();
				try {
					// Existing device rows get previewType 1 and playbackType 2.
					db.execSQL("ALTER TABLE devices ADD previewType INTEGER default 1");
					db.execSQL("ALTER TABLE devices ADD playbackType INTEGER default 2");
					db.setTransactionSuccessful();
					db.setVersion(102);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				} finally {
					db.endTransaction();
				}
			}
		}
	}
	
	private void upgradeToVersion103(SQLiteDatabase db) {
			
		synchronized (DBHelper.instance()) {
			if (db.getVersion() < 103) {
				db.beginTransaction();
				try {
					// Existing rows get devicetype 3, isSupportPreview 0 and previewno -1.
					db.execSQL("ALTER TABLE devices ADD devicetype INTEGER default 3");
					db.execSQL("ALTER TABLE devices ADD isSupportPreview INTEGER default 0");
					db.execSQL("ALTER TABLE channels ADD previewno INTEGER default -1");

					Cursor cursor = db.rawQuery("select * from groups",null);
					try {
					while (cursor.moveToNext()) {

						StringBuffer sb = new StringBuffer();
						String channelMap = cursor.getString(cursor.getColumnIndex("channelMap"));
						// Keeps the text before the first '&' in each entry, e.g. "a&1,b&2"
						// becomes "a,b". A NULL channelMap throws, rolls back the whole step and
						// stops the upgrade.
						String[] channels = channelMap.split(",");

						for (int i = 0; i < channels.length; i++) {
							// An entry without '&' is kept whole, and an empty channelMap stays
							// empty because "".split(",") yields one empty entry.
							String channelName = channels[i].split("&")[0];
							if (i == 0) {
								sb.append(channelName);
							} else {
								sb.append("," + channelName);
							}

						}

						String sqlUpdate = "UPDATE groups SET channelMap = ? WHERE id = ?";
						// Each group row gets its own compiled statement, which is closed before
						// the cursor moves on.
						SQLiteStatement updateStatement = db.compileStatement(sqlUpdate);
						updateStatement.bindString(1, sb.toString());
						// Column 0 of the select * row is bound as the id in the WHERE clause.
						updateStatement.bindLong(2, cursor.getInt(0));
						updateStatement.execute();
						updateStatement.close();
					}
					} finally {
						cursor.close();
					}
					db.setTransactionSuccessful();
					db.setVersion(103);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				} finally {
					db.endTransaction();
				}
			}
		}
	}
	
	private void upgradeToVersion104(SQLiteDatabase db) {
		
		synchronized (DBHelper.instance()) {
			if (db.getVersion() < 104) {
				db.beginTransaction();
				try {
					// Existing device rows get type 0.
					db.execSQL("ALTER TABLE devices ADD type INTEGER default 0");
					db.setTransactionSuccessful();
					db.setVersion(104);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	private void upgradeToVersion105(SQLiteDatabase db) {

		synchronized (DBHelper.instance()) {
			if (db.getVersion() < 105) {
				db.beginTransaction();
				try {

					Device device = DeviceManager.instance().getDeviceByID(1);
					// Returning here skips setTransactionSuccessful and setVersion, so the finally
					// block rolls back and the version stays below 105.
					if (device == null)
						return;

					// Move the built-in demo device to its new address
					if (device.getIp().equals("203.0.113.10")
							&& device.getPort().equals("37777")) {
						device.setIp("203.0.113.20");
						device.setPort("37777");
						device.setUserName("guest");
						device.setPassWord("PASSWORD_PLACEHOLDER");
						DeviceManager.instance().updateDevice(device);
					}

					db.setTransactionSuccessful();
					db.setVersion(105);
				} catch (Exception e) {
					// Unlike steps 100 to 104 this does not rethrow, so upgradeDatabase returns
					// normally with the version left below 105.
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * The order matters because each guard reads the version set by the step before it. Example:
	 * from 99 all six steps run, but from 103 only steps 104 and 105 do any work.
	 */
	public void upgradeDatabase(SQLiteDatabase db, Context ctx) {

		Log.d("Avery", "db version is " + db.getVersion());
		upgradeToVersion100(db);
		upgradeToVersion101(db, ctx);
		upgradeToVersion102(db);
		upgradeToVersion103(db);
		upgradeToVersion104(db);
		upgradeToVersion105(db);
	}

}
