/*
 * Maps objects to tables by reflection: create gives one instance per database name, and every
 * data method first calls checkTable, which creates the class's table the first time it is used.
 * columns decides which fields are stored, save turns them into ContentValues, and findAllByWhere
 * rebuilds objects from rows through setField. The transaction methods pass straight through to
 * the one writable database that is opened at construction.
 */
package com.alnedex.se.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.se.tools.LogTools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Stores plain objects in SQLite, one table per class named after it. The columns are the
 * class's own non-static fields of type String, int, long, float, double or boolean; a field
 * named "id" is the primary key. Values go in as parameters; where and order-by clauses are SQL
 * as the caller gives them ("orderBy" includes its "ORDER BY").
 */
public class FlyshareDb {

    /**
     * Setting this replaces the default upgrade, which drops every table.
     */
    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * Keyed by database name; a later create with the same name returns the existing instance and
     * ignores its debug flag, version and listener.
     */
    private static final HashMap<String, FlyshareDb> sInstances = new HashMap<String, FlyshareDb>();

    private final SQLiteDatabase db;
    private final boolean debug;
    /**
     * Names of tables whose CREATE has already run on this instance, so each table is checked only
     * once; it is guarded by the lock of checkTable.
     */
    private final HashSet<String> checkedTables = new HashSet<String>();

    public static synchronized FlyshareDb create(Context context, String dbName, boolean debug, int dbVersion,
                                                 DbUpdateListener listener) {
        FlyshareDb flyshareDb = sInstances.get(dbName);
        if (flyshareDb == null) {
            // The application context stops the cached instance from holding on to an Activity.
            flyshareDb = new FlyshareDb(context.getApplicationContext(), dbName, debug, dbVersion, listener);
            sInstances.put(dbName, flyshareDb);
        }
        return flyshareDb;
    }

    private FlyshareDb(Context context, String dbName, boolean debug, int dbVersion, final DbUpdateListener listener) {
        this.debug = debug;
        // onCreate is empty because checkTable creates each table lazily. Any upgrade runs here
        // inside getWritableDatabase, before any table has been checked.
        db = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            /**
             * Without a listener the tables are dropped and built again on first use.
             */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // With a listener, the listener alone carries out the upgrade.
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                    return;
                }
                // Lists the app's own tables and leaves out SQLite's internal tables and
                // android_metadata.
                Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                        + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
                try {
                    while (cursor.moveToNext()) {
                        // The tables dropped here come back with their current columns when
                        // checkTable first runs for their class, though their rows are gone.
                        db.execSQL("DROP TABLE IF EXISTS \"" + cursor.getString(0) + "\"");
                    }
                } finally {
                    cursor.close();
                }
            }
        }.getWritableDatabase();
    }

    /**
     * Pair this with endTransaction in a finally block, and call setTransactionSuccessful first;
     * otherwise SQLite rolls back the saves made in between.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /**
     * Inserts the object; a second object with the same id throws.
     */
    public void save(Object entity) {
        // The runtime class picks the table, so a subclass object goes to the subclass's table and
        // stores only the fields that subclass declares itself.
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(clazz)) {
                Object value = field.get(entity);
                // Only String fields can be null here, since the other mapped types are
                // primitives.
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof String) {
                    values.put(field.getName(), (String) value);
                } else if (value instanceof Boolean) {
                    // Booleans are stored as 1 or 0, and setField reads any nonzero value back as
                    // true.
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    // A float is widened to double, which is what the REAL column holds.
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else {
                    // The int and long fields are left, both stored as long.
                    values.put(field.getName(), ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            // Reflection errors come out as IllegalStateException.
            throw new IllegalStateException(e);
        }
        // insertOrThrow throws SQLException when a row with the same primary key already exists.
        db.insertOrThrow(table(clazz), null, values);
    }

    /**
     * A null or empty where deletes every row.
     */
    public void deleteByWhere(Class<?> clazz, String where) {
        checkTable(clazz);
        // where is raw SQL with no bound arguments.
        db.delete(table(clazz), isEmpty(where) ? null : where, null);
    }

    public void deleteById(Class<?> clazz, Object id) {
        checkTable(clazz);
        // The id is bound as text; SQLite applies the INTEGER column's affinity to it, so the long
        // 5 matches the row whose id is 5.
        db.delete(table(clazz), "id=?", new String[] {String.valueOf(id)});
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return findAllByWhere(clazz, where, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        checkTable(clazz);
        // For example, where "age>3" and orderBy "ORDER BY age" on class Person give SELECT * FROM
        // "Person" WHERE age>3 ORDER BY age.
        String sql = "SELECT * FROM \"" + table(clazz) + "\"" + (isEmpty(where) ? "" : " WHERE " + where)
                + (isEmpty(orderBy) ? "" : " " + orderBy);
        debugSql(sql);
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            List<Field> fields = columns(clazz);
            while (cursor.moveToNext()) {
                // The class needs an accessible no-argument constructor, or the reflection error
                // is rethrown as IllegalStateException.
                T entity = clazz.newInstance();
                for (Field field : fields) {
                    // A field with no matching column in the result keeps the value its
                    // constructor gave it.
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        setField(entity, field, cursor, index);
                    }
                }
                list.add(entity);
            }
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static void setField(Object entity, Field field, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        // A SQL NULL sets a String field to null; a primitive field keeps its constructed value.
        if (cursor.isNull(index)) {
            if (type == String.class) {
                field.set(entity, null);
            }
        } else if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == int.class) {
            field.setInt(entity, cursor.getInt(index));
        } else if (type == long.class) {
            field.setLong(entity, cursor.getLong(index));
        } else if (type == float.class) {
            field.setFloat(entity, cursor.getFloat(index));
        } else if (type == double.class) {
            field.setDouble(entity, cursor.getDouble(index));
        } else {
            // Only boolean is left, since columns admits just these six types.
            field.setBoolean(entity, cursor.getInt(index) != 0);
        }
    }

    /**
     * Synchronized so that two threads do not run the CREATE for the same class at the same time,
     * and so that checkedTables is guarded.
     */
    private synchronized void checkTable(Class<?> clazz) {
        String table = table(clazz);
        if (checkedTables.contains(table)) {
            return;
        }
        // IF NOT EXISTS leaves an existing table as it is, columns included.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
        boolean first = true;
        for (Field field : columns(clazz)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            Class<?> type = field.getType();
            sql.append('"').append(field.getName()).append("\" ")
                    .append(type == String.class ? "TEXT" : type == float.class || type == double.class ? "REAL" : "INTEGER");
            if ("id".equals(field.getName())) {
                sql.append(" PRIMARY KEY");
            }
        }
        sql.append(')');
        debugSql(sql.toString());
        db.execSQL(sql.toString());
        // The table is marked only after execSQL succeeds, so a failed CREATE is tried again on
        // the next call.
        checkedTables.add(table);
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // getDeclaredFields gives only the class's own fields, not inherited ones.
        for (Field field : clazz.getDeclaredFields()) {
            int mod = field.getModifiers();
            Class<?> type = field.getType();
            // Synthetic fields, such as an inner class's reference to its outer instance, never
            // become columns.
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                continue;
            }
            // Boxed types such as Integer and other field types are not stored.
            if (type == String.class || type == int.class || type == long.class || type == float.class
                    || type == double.class || type == boolean.class) {
                // This allows private fields to be read and written.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String table(Class<?> clazz) {
        // The table name is the class's simple name, with no package.
        return clazz.getSimpleName();
    }

    private static boolean isEmpty(String str) {
        // A where or orderBy made only of spaces counts as empty.
        return str == null || str.trim().length() == 0;
    }

    private void debugSql(String sql) {
        if (debug) {
            LogTools.d("FlyshareDb", sql);
        }
    }
}
