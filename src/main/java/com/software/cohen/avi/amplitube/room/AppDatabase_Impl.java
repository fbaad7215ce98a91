/*
 * Builds and checks the SQLite schema behind AppDatabase and hands out its one VideoDao.
 * createOpenHelper wraps a RoomOpenHelper.Delegate at schema version 1 inside the open helper made
 * by the configured factory. That delegate creates the videos and playlists tables with their
 * indexes, drops them for a destructive migration, checks an existing file against the expected
 * columns and indexes, and passes create and open events to the registered callbacks.
 * createInvalidationTracker watches both tables, clearAllTables empties them in one transaction,
 * and getVideoDao creates the DAO on first use and then reuses it.
 */
package com.software.cohen.avi.amplitube.room;

import androidx.room.util.TableInfo;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Assigned at most once, under the lock in getVideoDao; volatile lets the unlocked first check
   * there see a fully built instance.
   */
  private volatile VideoDao dao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
    // The 1 passed to Delegate is the schema version. The first of the two strings passed after
    // the delegate is the same identity hash that createAllTables writes into room_master_table,
    // and RoomOpenHelper checks the stored hash against it when it opens an existing file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Holds 20 data columns and is keyed by (id, query), so one id can have one row for each
        // query. Every INTEGER column and both key columns are NOT NULL, and the other TEXT
        // columns accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `videos` (`id` TEXT NOT NULL, `query` TEXT NOT NULL, `link` TEXT, `thumbnail` TEXT, `artist` TEXT, `name` TEXT, `title` TEXT, `album` TEXT, `nextPageToken` TEXT, `rank` INTEGER NOT NULL, `relatedToSearch` TEXT, `lastPlayedTimestamp` INTEGER NOT NULL, `fetchedAtTimestamp` INTEGER NOT NULL, `downloadedAtTimestamp` INTEGER NOT NULL, `publishedAt` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `durationLabel` TEXT, `description` TEXT, `currentPageToken` TEXT, `isFileSystem` INTEGER NOT NULL, PRIMARY KEY(`id`, `query`))");
        // The names and columns of these indexes must match the Index objects that
        // onValidateSchema builds, or an existing file fails validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `query_index` ON `videos` (`query`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `currentPageToken_index` ON `videos` (`currentPageToken`)");
        // Has the same 20 columns plus playlistId and is keyed by (playlistId, id), so a video
        // appears at most once per playlist whatever its query.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`playlistId` TEXT NOT NULL, `id` TEXT NOT NULL, `query` TEXT NOT NULL, `link` TEXT, `thumbnail` TEXT, `artist` TEXT, `name` TEXT, `title` TEXT, `album` TEXT, `nextPageToken` TEXT, `rank` INTEGER NOT NULL, `relatedToSearch` TEXT, `lastPlayedTimestamp` INTEGER NOT NULL, `fetchedAtTimestamp` INTEGER NOT NULL, `downloadedAtTimestamp` INTEGER NOT NULL, `publishedAt` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `durationLabel` TEXT, `description` TEXT, `currentPageToken` TEXT, `isFileSystem` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `playlistId_index` ON `playlists` (`playlistId`)");
        // room_master_table keeps a single row with a fixed id; INSERT OR REPLACE overwrites that
        // row on each run instead of adding another.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8919511ae15ee92ca52bdfc53950d8c7')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Both tables are dropped, along with every stored video and playlist row. Each entry of mCallbacks
        // is then called with the same _db.
        _db.execSQL("DROP TABLE IF EXISTS `videos`");
        _db.execSQL("DROP TABLE IF EXISTS `playlists`");
        // mCallbacks may be null. Its size is read once before the loop, in both this loop and the ones
        // below.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // _db is stored in the inherited field mDatabase before internalInitInvalidationTracker(_db) and the entries of mCallbacks run.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs for a newly created file. It passes the event to each registered callback, with the
      // same null check and size snapshot as dropAllTables.
      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs before any migration step and drops the FTS sync triggers Room uses, so they do not
      // interfere with the tables the migration changes.
      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected TableInfo for each table and compares it with what TableInfo.read
      // finds in the file. The first mismatch returns an invalid result that carries both
      // descriptions. Because videos is checked first, a playlists mismatch is reported only when
      // videos matches.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsVideos = new HashMap<String, TableInfo.Column>(20);
        // The third argument is notNull. The fourth is the column's position in the primary key, 1
        // or 2, or 0 for a column outside the key. Both must agree with the CREATE TABLE statement
        // above.
        _columnsVideos.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsVideos.put("query", new TableInfo.Column("query", "TEXT", true, 2, null, 1));
        _columnsVideos.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, 1));
        _columnsVideos.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsVideos.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, 1));
        _columnsVideos.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsVideos.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsVideos.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, 1));
        _columnsVideos.put("nextPageToken", new TableInfo.Column("nextPageToken", "TEXT", false, 0, null, 1));
        _columnsVideos.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("relatedToSearch", new TableInfo.Column("relatedToSearch", "TEXT", false, 0, null, 1));
        _columnsVideos.put("lastPlayedTimestamp", new TableInfo.Column("lastPlayedTimestamp", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("fetchedAtTimestamp", new TableInfo.Column("fetchedAtTimestamp", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("downloadedAtTimestamp", new TableInfo.Column("downloadedAtTimestamp", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("publishedAt", new TableInfo.Column("publishedAt", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("durationLabel", new TableInfo.Column("durationLabel", "TEXT", false, 0, null, 1));
        _columnsVideos.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsVideos.put("currentPageToken", new TableInfo.Column("currentPageToken", "TEXT", false, 0, null, 1));
        _columnsVideos.put("isFileSystem", new TableInfo.Column("isFileSystem", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideos = new HashSet<TableInfo.ForeignKey>(0);
        // Each Index takes a name, a unique flag and its columns. Both are non-unique here,
        // matching the plain CREATE INDEX statements.
        final HashSet<TableInfo.Index> _indicesVideos = new HashSet<TableInfo.Index>(2);
        _indicesVideos.add(new TableInfo.Index("query_index", false, Arrays.asList("query")));
        _indicesVideos.add(new TableInfo.Index("currentPageToken_index", false, Arrays.asList("currentPageToken")));
        final TableInfo _infoVideos = new TableInfo("videos", _columnsVideos, _foreignKeysVideos, _indicesVideos);
        final TableInfo _existingVideos = TableInfo.read(_db, "videos");
        // Any difference from the expected table makes the file invalid, and the message prints
        // the expected and found descriptions one after the other.
        if (! _infoVideos.equals(_existingVideos)) {
          return new RoomOpenHelper.ValidationResult(false, "videos(com.software.cohen.avi.amplitube.Video).\n"
                  + " Expected:\n" + _infoVideos + "\n"
                  + " Found:\n" + _existingVideos);
        }
        final HashMap<String, TableInfo.Column> _columnsPlaylists = new HashMap<String, TableInfo.Column>(21);
        _columnsPlaylists.put("playlistId", new TableInfo.Column("playlistId", "TEXT", true, 1, null, 1));
        _columnsPlaylists.put("id", new TableInfo.Column("id", "TEXT", true, 2, null, 1));
        // Unlike in videos, query here is NOT NULL but sits outside the key (position 0), while
        // playlistId and id take key positions 1 and 2.
        _columnsPlaylists.put("query", new TableInfo.Column("query", "TEXT", true, 0, null, 1));
        _columnsPlaylists.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("nextPageToken", new TableInfo.Column("nextPageToken", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("relatedToSearch", new TableInfo.Column("relatedToSearch", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("lastPlayedTimestamp", new TableInfo.Column("lastPlayedTimestamp", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("fetchedAtTimestamp", new TableInfo.Column("fetchedAtTimestamp", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("downloadedAtTimestamp", new TableInfo.Column("downloadedAtTimestamp", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("publishedAt", new TableInfo.Column("publishedAt", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("durationLabel", new TableInfo.Column("durationLabel", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("currentPageToken", new TableInfo.Column("currentPageToken", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("isFileSystem", new TableInfo.Column("isFileSystem", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylists = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaylists = new HashSet<TableInfo.Index>(1);
        _indicesPlaylists.add(new TableInfo.Index("playlistId_index", false, Arrays.asList("playlistId")));
        final TableInfo _infoPlaylists = new TableInfo("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists);
        final TableInfo _existingPlaylists = TableInfo.read(_db, "playlists");
        if (! _infoPlaylists.equals(_existingPlaylists)) {
          return new RoomOpenHelper.ValidationResult(false, "playlists(com.software.cohen.avi.amplitube.PlaylistModel).\n"
                  + " Expected:\n" + _infoPlaylists + "\n"
                  + " Found:\n" + _existingPlaylists);
        }
        // Reached only when both tables match their expected form.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }
    }, "8919511ae15ee92ca52bdfc53950d8c7", "a3c204202d0619333759ff1378d2aef6");
    // Reuses the context and database name from Room's configuration and installs the
    // RoomOpenHelper as the callback, so create and open events on the file reach the delegate
    // above.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory carried in config decides which SQLite open helper backs the database.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views. Only videos and
    // playlists are tracked, so observers hear about changes to either table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "videos","playlists");
  }

  /**
   * Deletes every row from both tables but keeps the schema and its indexes.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless main-thread queries were allowed, which
    // DatabaseHelper's builder does not do.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so if either throws, neither deletion is committed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `videos`");
      _db.execSQL("DELETE FROM `playlists`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether or not it succeeded. A full WAL checkpoint moves
      // logged pages into the main file before VACUUM reclaims the freed space.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so the step is skipped while an outer
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Uses double-checked creation. After the first creation the unlocked read returns the cached
   * DAO, and the re-check under the lock stops two racing threads from each building one.
   */
  @Override
  public VideoDao getVideoDao() {
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new VideoDao_Impl(this);
        }
        return dao;
      }
    }
  }
}
