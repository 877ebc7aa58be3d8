/*
 * Returns typed lists from the location, category and purpose tables. Each getter passes its SQL,
 * its bound arguments and a row mapper to query, which walks a cursor over the readable database
 * and then closes it. The version is fixed at 1 and both lifecycle hooks are empty, so the tables
 * must already be in the file when a getter first runs.
 */
package com.app.nic22.banglarbhumi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.nic22.banglarbhumi.entity.Category;
import com.app.nic22.banglarbhumi.entity.Purpose;
import com.app.nic22.banglarbhumi.model.Block;
import com.app.nic22.banglarbhumi.model.District;
import com.app.nic22.banglarbhumi.model.Mouza;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Reads the location, category and purpose tables of banlarbhumi.db, the database that
 * HomeActivity copies from assets on first start. The tables come with that file, so onCreate and
 * onUpgrade have nothing to do.
 */
public class LandDbHelper extends SQLiteOpenHelper {

    public LandDbHelper(Context context) {
        super(context, "banlarbhumi.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<District> getDistricts() {
        // Column indexes in each mapper follow the SELECT order: 0 is code, then the English,
        // Bengali and Hindi names.
        return query("SELECT code, name_en, name_bn, name_hi FROM district ORDER BY code", new String[0],
                c -> new District(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
    }

    public List<Block> getBlocks(String dCode) {
        // The district code is bound through ? rather than joined into the SQL; a code with no
        // blocks gives an empty list.
        return query("SELECT code, name_en, name_bn, name_hi FROM block WHERE dist_code = ? ORDER BY code", new String[]{dCode},
                c -> new Block(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
    }

    public List<Mouza> getMouzas(String dCode, String bCode) {
        return query("SELECT code, name_en, name_bn, name_hi FROM mouza WHERE dist_code = ? AND block_code = ? ORDER BY code",
                new String[]{dCode, bCode}, c -> new Mouza(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
    }

    public List<Category> getCategories() {
        return query("SELECT code, name FROM category ORDER BY code", new String[0], c -> new Category(c.getString(0), c.getString(1)));
    }

    public List<Purpose> getPurposes() {
        return query("SELECT code, name FROM purpose ORDER BY code", new String[0], c -> new Purpose(c.getString(0), c.getString(1)));
    }

    /**
     * Closes the database that getReadableDatabase opened; a later getter call opens it again.
     */
    public void closeDatabase() {
        close();
    }

    private <T> List<T> query(String sql, String[] args, Function<Cursor, T> row) {
        List<T> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(row.apply(cursor));
            }
        } finally {
            // The close is in finally, so the cursor is released even if a row mapper throws.
            cursor.close();
        }
        return list;
    }
}
