/*
 * Stand-in for LitePal's entity base class org.litepal.crud.DataSupport, over Android's SQLite.
 * An entity (e.g. model.UserInfo) extends it; its table is named after the class (lower case)
 * and has an "id" primary key plus one column per instance field of a plain type (String,
 * numbers, boolean, char), found by reflection. A field named "id" receives the row id.
 * Only the members the app calls: save(), where(..).find(..), isExist, update, delete.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

    /** Row id once saved or loaded, 0 before. */
    private long baseObjId;

    /** Tables made in createdIn; a new database (after LitePal.initialize) starts over. */
    private static final Set<String> createdTables = new HashSet<String>();
    private static SQLiteDatabase createdIn;

    /**
     * Inserts this entity, or updates its row when it was saved or loaded before.
     * Returns false when the database refused it.
     */
    public synchronized boolean save() {
        try {
            Class<?> type = getClass();
            SQLiteDatabase db = database(type);
            ContentValues values = toValues(this);
            if (baseObjId > 0) {
                db.update(tableName(type), values, "id = ?", new String[]{String.valueOf(baseObjId)});
                return true;
            }
            long rowId = db.insert(tableName(type), null, values);
            if (rowId == -1) {
                return false;
            }
            baseObjId = rowId;
            setIdField(this, rowId);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Starts a query; conditions[0] is the where clause with "?" and the rest its values. */
    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.conditions = conditions;
        return query;
    }

    /** True when a row of the entity's table matches the conditions (clause, then values). */
    public static synchronized boolean isExist(Class<?> modelClass, String... conditions) {
        String selection = conditions != null && conditions.length > 0 ? conditions[0] : null;
        Cursor cursor = database(modelClass).query(tableName(modelClass), new String[]{"id"},
                selection, selectionArgs(conditions), null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** Writes the given column values into the row with this id; returns the rows changed. */
    public static synchronized int update(Class<?> modelClass, ContentValues values, long id) {
        return database(modelClass).update(tableName(modelClass), values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    /** Deletes the row with this id; returns the rows deleted. */
    public static synchronized int delete(Class<?> modelClass, long id) {
        // Removes only this row in this stub; LitePal's delete also removes the rows in other
        // tables that are associated with it.
        return database(modelClass).delete(tableName(modelClass), "id = ?",
                new String[]{String.valueOf(id)});
    }

    // ----- used by ClusterQuery -----

    static synchronized <T> List<T> findRows(Class<T> modelClass, String[] conditions) {
        String selection = conditions != null && conditions.length > 0 ? conditions[0] : null;
        Cursor cursor = database(modelClass).query(tableName(modelClass), null, selection,
                selectionArgs(conditions), null, null, "id");
        List<T> rows = new ArrayList<T>();
        try {
            List<Field> fields = columnFields(modelClass);
            while (cursor.moveToNext()) {
                T entity = newInstance(modelClass);
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        readColumn(cursor, index, field, entity);
                    }
                }
                long rowId = cursor.getLong(cursor.getColumnIndex("id"));
                if (entity instanceof DataSupport) {
                    ((DataSupport) entity).baseObjId = rowId;
                }
                setIdField(entity, rowId);
                rows.add(entity);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    // ----- table and field mapping -----

    private static String[] selectionArgs(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** Opens the database and creates the entity's table (and any missing columns) once. */
    static SQLiteDatabase database(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = tableName(modelClass);
        if (db != createdIn) {
            createdTables.clear();
            createdIn = db;
        }
        if (!createdTables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            List<Field> fields = columnFields(modelClass);
            for (Field field : fields) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
            Set<String> existing = new HashSet<String>();
            Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                while (info.moveToNext()) {
                    existing.add(info.getString(info.getColumnIndex("name")).toLowerCase());
                }
            } finally {
                info.close();
            }
            for (Field field : fields) {
                if (!existing.contains(field.getName().toLowerCase())) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + field.getName() + ' '
                            + sqlType(field.getType()));
                }
            }
            createdTables.add(table);
        }
        return db;
    }

    /** Instance fields of plain types declared by the entity and its superclasses below DataSupport. */
    static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                if (field.getName().equalsIgnoreCase("id") || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        // Fields of any other type, such as Date or another entity, get no column in this stub, so
        // they are never saved or loaded; LitePal also stores dates and the associations between
        // entities.
        return null;
    }

    private static ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(entity.getClass())) {
                String name = field.getName();
                Object v = field.get(entity);
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Boolean) {
                    values.put(name, ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Character) {
                    values.put(name, v.toString());
                } else if (v instanceof String) {
                    values.put(name, (String) v);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(name, ((Number) v).doubleValue());
                } else {
                    values.put(name, ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static void readColumn(Cursor cursor, int index, Field field, Object entity) {
        Class<?> t = field.getType();
        try {
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
            } else if (t == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (t == char.class || t == Character.class) {
                String s = cursor.getString(index);
                field.set(entity, s.length() > 0 ? s.charAt(0) : '\0');
            } else if (t == boolean.class || t == Boolean.class) {
                field.set(entity, cursor.getInt(index) != 0);
            } else if (t == int.class || t == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (t == long.class || t == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (t == short.class || t == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (t == byte.class || t == Byte.class) {
                field.set(entity, (byte) cursor.getInt(index));
            } else if (t == float.class || t == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (t == double.class || t == Double.class) {
                field.set(entity, cursor.getDouble(index));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Puts the row id into a field named "id" (int or long) when the entity declares one. */
    private static void setIdField(Object entity, long rowId) {
        for (Class<?> c = entity.getClass(); c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.getName().equalsIgnoreCase("id") || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Class<?> t = field.getType();
                    if (t == long.class || t == Long.class) {
                        field.set(entity, rowId);
                    } else if (t == int.class || t == Integer.class) {
                        field.set(entity, (int) rowId);
                    }
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + modelClass.getName(), e);
        }
    }
}
