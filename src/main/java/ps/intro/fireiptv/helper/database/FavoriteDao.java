/*
 * Reads and writes rows of the favorites table through the database DatabaseHelper gives it; each
 * row maps to a TFavorite keyed by type and item id. Both reads go through one query helper that
 * maps columns in a fixed order and sorts by rowid, so results come in insertion order.
 */
package ps.intro.fireiptv.helper.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ps.intro.fireiptv.model.TFavorite;

/** Favourites and locks by type and item id. */
public class FavoriteDao {
  final SQLiteDatabase db;

  FavoriteDao(SQLiteDatabase db) {
    this.db = db;
  }

  /** null where there is none. */
  public TFavorite getFavoriteByTypeAndItemId(int type, int itemId) {
    // Where several rows share type and item id, the earliest inserted one is returned.
    List<TFavorite> found = query("type = ? AND item_id = ?", String.valueOf(type), String.valueOf(itemId));
    return found.isEmpty() ? null : found.get(0);
  }

  public List<TFavorite> getAllFavoriteByType(int type) {
    return query("type = ?", String.valueOf(type));
  }

  public void insert(TFavorite favorite) {
    ContentValues values = new ContentValues();
    values.put("item_id", favorite.getiItemId());
    values.put("type", favorite.getiType());
    values.put("title", favorite.getsTitle());
    values.put("image", favorite.getsImage());
    values.put("url", favorite.getsUrl());
    // No existing row is checked, so inserting the same type and item id twice stores two rows.
    db.insert("favorites", null, values);
  }

  public void delete(TFavorite favorite) {
    // Removes every row with that type and item id, duplicates included; title, image and url play
    // no part.
    db.delete("favorites", "type = ? AND item_id = ?",
            new String[]{String.valueOf(favorite.getiType()), String.valueOf(favorite.getiItemId())});
  }

  List<TFavorite> query(String where, String... args) {
    List<TFavorite> result = new ArrayList<>();
    // The column order fixes the cursor indexes below: 0 item_id, 1 title, 2 image, 3 url, 4 type,
    // matching TFavorite's constructor; the cursor closes when the block ends.
    try (Cursor cursor = db.query("favorites", new String[]{"item_id", "title", "image", "url", "type"},
            where, args, null, null, "rowid")) {
      while (cursor.moveToNext())
        result.add(new TFavorite(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4)));
    }
    return result;
  }
}
