/*
 * Opens the local database "groupudb" through SQLiteOpenHelper at CUR_DATABASE_VERSION and builds
 * its schema from CreateTableSql. On a fresh install onCreate runs every statement in mailList. On
 * a version rise onUpgrade drops each table named in delectList and then reruns mailList, so rows
 * in those tables are lost while FRIENDLIST keeps its rows. Both getInstance methods can read the
 * Context stored by setBaseContext, so that call must come first, and each call builds a new
 * helper.
 */
package com.rennoren.activity.pomelo_game.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 帮助类：onCreate()在创建数据库时执行，onUpgrade()在升级的时候执行
 *
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "groupudb";
    public static final  String APP_VERION = "1.3.4";

    /**
     * Shared by both getInstance methods; whatever Context is stored here stays referenced for as
     * long as the class is loaded.
     */
    public static Context baseContext;
    public static final int DB_VER_1_0 = 14;
    public static final int DB_VER_1_1_0 = 15;
    public static final int DB_VER_1_1_1 = 16;    // 1.1.1小版本
    public static final int DB_VER_1_2_1 = 17;    // 1.2.1版本
    public static final int DB_VER_1_2_2 = 18;    // 1.2.2版本

    public static final int DB_VER_1_2_2_1 = 19;    // 1.2.2小版本
    public static final int DB_VER_1_3= 20;    // 1.3版本
    public static final int DB_VER_1_3_1= 21;    // 1.3 小版本

    public static final int DB_VER_1_3_2= 22;    // 1.3.2 版本

    public static final int DB_VER_1_3_3= 23;    // 1.3.3 版本
    public static final int DB_VER_1_3_4= 27;    // 1.3.4 版本

    /**
     * SQLiteOpenHelper compares this with the version stored in the database file; raising it runs
     * onUpgrade, which empties the four history tables.
     */
    public static final int CUR_DATABASE_VERSION = DB_VER_1_3_4; // 目前数据库版本

    public static void setBaseContext(Context baseContext) {
        DBOpenHelper.baseContext = baseContext;
    }

    public static Context getBaseContext() {
        return baseContext;
    }

    public static DBOpenHelper getInstance() {
        DBOpenHelper helper = null;
        // Returns null instead of throwing when setBaseContext was never called, so callers must
        // check the result.
        if (baseContext == null) {
            Log.e("DBOpenHelper", "get DBOpenHelper failed, context is null");
            return null;
        }

        helper = new DBOpenHelper(baseContext);
        return helper;
    }

    public static DBOpenHelper getInstance(Context context) {
        DBOpenHelper helper = null;

        // An explicit context wins, and null falls back to baseContext.
        Context currentContext = (context == null) ? baseContext : context;

        helper = new DBOpenHelper(currentContext);
        return helper;
    }

    public DBOpenHelper(Context context) {
        // Name and version are fixed, so every helper built this way opens the same file and
        // checks it against the same version.
        super(context, DATABASE_NAME, null, CUR_DATABASE_VERSION);
    }

    public DBOpenHelper(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    public DBOpenHelper(Context context, String databaseName) {
        super(context, databaseName, null, CUR_DATABASE_VERSION);
    }

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // creatTable catches and prints the SQLException of each statement, so the transaction
            // is still marked successful and commits the tables that were created.
            db.beginTransaction();
            creatTable(db);
            Log.e("onCreate", "创建数据库成功...");
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Log.e("", "create table smsnet_record failed:" + ex.getMessage());
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "Exception:" + e.getMessage());
        } finally {
            // Placed in finally so that every beginTransaction is ended; if an exception skipped
            // setTransactionSuccessful, the work rolls back.
            db.endTransaction();
        }
    }

    public void scriptForUpdate(long version) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 打印oldVersion查看当前数据库版本号
        Log.e("oldVersion", oldVersion + "oldVersion");

        // oldVersion and newVersion are not checked, so every upgrade runs the same drop and
        // recreate: going from 23 to 27 does the same as going from 14 to 27.
        try {
            // 将数据库升级的工作放在事务中操作，支持回滚
            db.beginTransaction();
            // 清空旧表数据后重新建表
            delectTable(db);
            // Tables are dropped first, so these CREATE calls rebuild them with the current
            // columns.
            creatTable(db);
            // 设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Log.e("", "create table smsnet_record failed:" + ex.getMessage());
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "Exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }




    private void creatTable(SQLiteDatabase db) throws SQLException {
        // Runs the statements in list order; a failing statement is printed and the loop goes on
        // to the next.
        for (int i = 0; i < CreateTableSql.mailList.size(); i++) {
            String sql = CreateTableSql.mailList.get(i);
            try {
                db.execSQL(sql);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

    }
    private void delectTable(SQLiteDatabase db) throws SQLException {
        // Drop errors are caught per table, so a table that fails to drop keeps its old columns,
        // because the later CREATE ... IF NOT EXISTS skips it.
        for (int i = 0; i < CreateTableSql.delectList.size(); i++) {
            String sql = CreateTableSql.delectList.get(i);
            try {
                // Here sql is a table name. The table is dropped so creatTable can rebuild it.
                db.execSQL("DROP TABLE IF EXISTS " + sql);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

    }



}
