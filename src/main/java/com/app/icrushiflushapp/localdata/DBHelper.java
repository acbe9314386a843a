/*
 * Opens one SQLite database per signed-in user through OrmLite, holding the chat packet, payload
 * and chat list tables. getHelper hands out one shared instance, built lazily under a class lock.
 * Each DAO getter caches its DAO on that instance after the first getDao call. The file name ends
 * with the userId read from PrefsStore when the instance is built, so a later getHelper call opens
 * another user's file only after close() has cleared the instance.
 */
package com.app.icrushiflushapp.localdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.models.ChatListModel;
import com.app.icrushiflushapp.models.ChatPacket;
import com.app.icrushiflushapp.models.GiftChatModel;
import com.app.icrushiflushapp.models.PayLoad;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Read from the application resources once, when the class loads; for an app name X and a
     * userId 42 the file is X_42.
     */
    private static String DB_NAME = ICrushIFlushApp.getInstance().getString(R.string.app_name) + "_";
    /**
     * Passed to the open helper; raising it makes onUpgrade run on databases already stored at a
     * lower version.
     */
    private static final int DB_VERSION = 1;
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    private static DBHelper helper = null;
    private Dao<ChatPacket, Integer> messageDAO = null;
    private Dao<PayLoad, Integer> payloadDAO = null;
    private Dao<ChatListModel, Integer> chatlistDAO = null;

    public DBHelper(Context context) {
        super(ICrushIFlushApp.getInstance(), DB_NAME + PrefsStore.getString("userId"), null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Runs only when the database file is first created; a SQLException is logged and
            // rethrown unchecked, so opening the database fails.
            TableUtils.createTable(connectionSource, ChatPacket.class);
            TableUtils.createTable(connectionSource, PayLoad.class);
            TableUtils.createTable(connectionSource, ChatListModel.class);
        } catch (SQLException e) {
            Log.i(DBHelper.class.getName(), "Could not create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, GiftChatModel.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DBHelper.class.getName(), "Could not drop database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Every call increments usageCounter and returns the same instance until close() sets helper
     * back to null.
     */
    public synchronized static DBHelper getHelper(Context context) {
        if (helper == null)
            helper = new DBHelper(context);
        usageCounter.incrementAndGet();
        return helper;
    }

    public Dao<ChatListModel, Integer> getChatListDAO() {
        // Unlike the other two getters, a getDao failure is caught here, so callers receive null
        // rather than an exception.
        try {
            if (chatlistDAO == null)
                chatlistDAO = getDao(ChatListModel.class);
        } catch (Exception e) {

        }
        return chatlistDAO;
    }

    public Dao<ChatPacket, Integer> getMessageDAO() throws SQLException {
        if (messageDAO == null) {
            messageDAO = getDao(ChatPacket.class);
        }
        return messageDAO;
    }

    public Dao<PayLoad, Integer> getPayloadDAO() throws SQLException {
        if (payloadDAO == null) {
            payloadDAO = getDao(PayLoad.class);
        }
        return payloadDAO;
    }


    @Override
    public void close() {
        if (helper != null) {
            helper.getWritableDatabase().close();
            // clear the singleton first so the nested close() reaches super.close()
            DBHelper current = helper;
            helper = null;
            current.close();
        } else
            super.close();
        // Dropping the cached DAOs makes the next getter call build new ones from getDao.
        messageDAO = null;
        payloadDAO = null;
        chatlistDAO = null;
        helper = null;
    }
}
