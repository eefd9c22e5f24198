package ps.intro.fireiptv.helper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.AppLog;

/** The app's database: one table of favourites and locks. */
public class DatabaseHelper extends SQLiteOpenHelper {
  static DatabaseHelper instance;
  final Context context;

  DatabaseHelper(Context context) {
    super(context, "favorites.db", null, 1);
    this.context = context;
  }

  /** The helper of the app's context; a new context (a new start of the app) gets a new one. */
  public static synchronized DatabaseHelper getInstance() {
    if (instance == null || instance.context != AppLog.context)
      instance = new DatabaseHelper(AppLog.context);
    return instance;
  }

  public FavoriteDao favoriteDao() {
    return new FavoriteDao(getWritableDatabase());
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE favorites (item_id INTEGER, type INTEGER, title TEXT, image TEXT, url TEXT)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
