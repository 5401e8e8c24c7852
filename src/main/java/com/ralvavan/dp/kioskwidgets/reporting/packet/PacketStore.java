/*
 * SQLiteOpenHelper singleton over one packets table. add inserts an unsent row, getAll reads every
 * row in insertion order as Packet objects, and markSent flags the given packets in one
 * transaction. The database itself opens on the first read or write.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The packets kept on the device, in the SQLite database "packets.db".
 */
public class PacketStore extends SQLiteOpenHelper
{
    private static PacketStore _instance;
    private final Context _context;
    
    private PacketStore(Context context)
    {
        // Version 1: onCreate builds the table on first open, and onUpgrade runs only if this
        // number is raised.
        super(context, "packets.db", null, 1);
        _context = context;
    }
    
    /** One instance per application context. */
    public static synchronized PacketStore getInstance(Context context)
    {
        // A different application context closes the previous helper first, releasing its open
        // database.
        if (_instance == null || _instance._context != context.getApplicationContext()) {
            if (_instance != null)
                _instance.close();
            _instance = new PacketStore(context.getApplicationContext());
        }
        return _instance;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // getAll reads columns by position, so this order (_id, time, activity, screen, sent) must
        // be kept.
        db.execSQL("CREATE TABLE packets (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER,"
                + " activity TEXT, screen TEXT, sent INTEGER NOT NULL DEFAULT 0)");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
    
    public void add(long time, String activity, String screen)
    {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("activity", activity);
        values.put("screen", screen);
        // sent is left out so that its default of 0 marks the row unsent.
        getWritableDatabase().insert("packets", null, values);
    }
    
    public List<Packet> getAll()
    {
        List<Packet> packets = new ArrayList<Packet>();
        // AUTOINCREMENT ids only grow, so ordering by _id gives insertion order.
        Cursor cursor = getReadableDatabase().query("packets", null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext())
                packets.add(new Packet(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4) != 0));
        }
        finally {
            cursor.close();
        }
        return packets;
    }
    
    public void markSent(List<Packet> packets)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sent", 1);
        // All the updates commit together or not at all.
        db.beginTransaction();
        try {
            // A packet whose row is gone matches nothing and raises no error.
            for (Packet packet : packets)
                db.update("packets", values, "_id = ?", new String[] { String.valueOf(packet.getId()) });
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }
}
