package com.software.cohen.avi.amplitube.room;

import androidx.room.b.f;
import androidx.room.k;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds the helper for the videos and playlists tables and hands out one shared VideoDao.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile VideoDao dao;

  @Override
  protected androidx.j.a.c_2 b(androidx.room.a_2 config) {
    final k _openCallback = new k(config, new k.a_2(1) {
      @Override
      public void b(androidx.j.a.b_2 _db) {
        // Rows are keyed by id and query together, so the same video id can be stored once for
        // each query.
        _db.c("CREATE TABLE IF NOT EXISTS `videos` (`id` TEXT NOT NULL, `query` TEXT NOT NULL, `link` TEXT, `thumbnail` TEXT, `artist` TEXT, `name` TEXT, `title` TEXT, `album` TEXT, `nextPageToken` TEXT, `rank` INTEGER NOT NULL, `relatedToSearch` TEXT, `lastPlayedTimestamp` INTEGER NOT NULL, `fetchedAtTimestamp` INTEGER NOT NULL, `downloadedAtTimestamp` INTEGER NOT NULL, `publishedAt` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `durationLabel` TEXT, `description` TEXT, `currentPageToken` TEXT, `isFileSystem` INTEGER NOT NULL, PRIMARY KEY(`id`, `query`))");
        _db.c("CREATE INDEX IF NOT EXISTS `query_index` ON `videos` (`query`)");
        _db.c("CREATE INDEX IF NOT EXISTS `currentPageToken_index` ON `videos` (`currentPageToken`)");
        // Rows are keyed by playlistId and id, so a song appears at most once per playlist. query
        // is required but is not part of the key.
        _db.c("CREATE TABLE IF NOT EXISTS `playlists` (`playlistId` TEXT NOT NULL, `id` TEXT NOT NULL, `query` TEXT NOT NULL, `link` TEXT, `thumbnail` TEXT, `artist` TEXT, `name` TEXT, `title` TEXT, `album` TEXT, `nextPageToken` TEXT, `rank` INTEGER NOT NULL, `relatedToSearch` TEXT, `lastPlayedTimestamp` INTEGER NOT NULL, `fetchedAtTimestamp` INTEGER NOT NULL, `downloadedAtTimestamp` INTEGER NOT NULL, `publishedAt` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `durationLabel` TEXT, `description` TEXT, `currentPageToken` TEXT, `isFileSystem` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `id`))");
        _db.c("CREATE INDEX IF NOT EXISTS `playlistId_index` ON `playlists` (`playlistId`)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one row with id 42. The hash written here is identical to the
        // first hash string passed below, so the two must change together.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8919511ae15ee92ca52bdfc53950d8c7')");
      }

      @Override
      public void a(androidx.j.a.b_2 _db) {
        // Both tables are dropped, along with every stored video and playlist row. Each entry of c
        // is then called with the same _db.
        _db.c("DROP TABLE IF EXISTS `videos`");
        _db.c("DROP TABLE IF EXISTS `playlists`");
        // c may be null. Its size is read once before the loop, in both this loop and the ones
        // below.
        if (AppDatabase_Impl.this.c != null) {
          int _size = AppDatabase_Impl.this.c.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.c.get(_i).c(_db);
          }
        }
      }

      @Override
      public void c(androidx.j.a.b_2 _db) {
        // _db is stored in the inherited field a before a(_db) and the entries of c run.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.a(_db);
        if (AppDatabase_Impl.this.c != null) {
          int _size = AppDatabase_Impl.this.c.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.c.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void d(androidx.j.a.b_2 _db) {
        if (AppDatabase_Impl.this.c != null) {
          int _size = AppDatabase_Impl.this.c.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.c.get(_i).a(_db);
          }
        }
      }

      @Override
      public void g(androidx.j.a.b_2 _db) {
        androidx.room.b.c_2.a(_db);
      }

      @Override
      protected k.b_2 f(androidx.j.a.b_2 _db) {
        // Capacity 20 matches the 20 columns of videos.
        final HashMap<String, f.a_2> _columnsVideos = new HashMap<String, f.a_2>(20);
        // The fourth argument follows the PRIMARY KEY order: id is 1, query is 2, every other
        // column is 0. The third argument is true exactly for the NOT NULL columns. Any change to
        // the CREATE TABLE above must be mirrored here, or the comparison below fails.
        _columnsVideos.put("id", new f.a_2("id", "TEXT", true, 1, null, 1));
        _columnsVideos.put("query", new f.a_2("query", "TEXT", true, 2, null, 1));
        _columnsVideos.put("link", new f.a_2("link", "TEXT", false, 0, null, 1));
        _columnsVideos.put("thumbnail", new f.a_2("thumbnail", "TEXT", false, 0, null, 1));
        _columnsVideos.put("artist", new f.a_2("artist", "TEXT", false, 0, null, 1));
        _columnsVideos.put("name", new f.a_2("name", "TEXT", false, 0, null, 1));
        _columnsVideos.put("title", new f.a_2("title", "TEXT", false, 0, null, 1));
        _columnsVideos.put("album", new f.a_2("album", "TEXT", false, 0, null, 1));
        _columnsVideos.put("nextPageToken", new f.a_2("nextPageToken", "TEXT", false, 0, null, 1));
        _columnsVideos.put("rank", new f.a_2("rank", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("relatedToSearch", new f.a_2("relatedToSearch", "TEXT", false, 0, null, 1));
        _columnsVideos.put("lastPlayedTimestamp", new f.a_2("lastPlayedTimestamp", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("fetchedAtTimestamp", new f.a_2("fetchedAtTimestamp", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("downloadedAtTimestamp", new f.a_2("downloadedAtTimestamp", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("publishedAt", new f.a_2("publishedAt", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("duration", new f.a_2("duration", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("durationLabel", new f.a_2("durationLabel", "TEXT", false, 0, null, 1));
        _columnsVideos.put("description", new f.a_2("description", "TEXT", false, 0, null, 1));
        _columnsVideos.put("currentPageToken", new f.a_2("currentPageToken", "TEXT", false, 0, null, 1));
        _columnsVideos.put("isFileSystem", new f.a_2("isFileSystem", "INTEGER", true, 0, null, 1));
        final HashSet<f.b_2> _foreignKeysVideos = new HashSet<f.b_2>(0);
        final HashSet<f.d_2> _indicesVideos = new HashSet<f.d_2>(2);
        // Index names and columns must match the CREATE INDEX statements for videos.
        _indicesVideos.add(new f.d_2("query_index", false, Arrays.asList("query")));
        _indicesVideos.add(new f.d_2("currentPageToken_index", false, Arrays.asList("currentPageToken")));
        final f _infoVideos = new f("videos", _columnsVideos, _foreignKeysVideos, _indicesVideos);
        final f _existingVideos = f.a(_db, "videos");
        // A mismatch returns false with both descriptions in the message, and playlists is then
        // never checked.
        if (! _infoVideos.equals(_existingVideos)) {
          return new k.b_2(false, "videos(com.software.cohen.avi.amplitube.Video).\n"
                  + " Expected:\n" + _infoVideos + "\n"
                  + " Found:\n" + _existingVideos);
        }
        // 21 columns: the videos columns plus playlistId.
        final HashMap<String, f.a_2> _columnsPlaylists = new HashMap<String, f.a_2>(21);
        // Here the key is playlistId (1) then id (2).
        _columnsPlaylists.put("playlistId", new f.a_2("playlistId", "TEXT", true, 1, null, 1));
        _columnsPlaylists.put("id", new f.a_2("id", "TEXT", true, 2, null, 1));
        // NOT NULL but outside the key, hence 0.
        _columnsPlaylists.put("query", new f.a_2("query", "TEXT", true, 0, null, 1));
        _columnsPlaylists.put("link", new f.a_2("link", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("thumbnail", new f.a_2("thumbnail", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("artist", new f.a_2("artist", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("name", new f.a_2("name", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("title", new f.a_2("title", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("album", new f.a_2("album", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("nextPageToken", new f.a_2("nextPageToken", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("rank", new f.a_2("rank", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("relatedToSearch", new f.a_2("relatedToSearch", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("lastPlayedTimestamp", new f.a_2("lastPlayedTimestamp", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("fetchedAtTimestamp", new f.a_2("fetchedAtTimestamp", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("downloadedAtTimestamp", new f.a_2("downloadedAtTimestamp", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("publishedAt", new f.a_2("publishedAt", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("duration", new f.a_2("duration", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("durationLabel", new f.a_2("durationLabel", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("description", new f.a_2("description", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("currentPageToken", new f.a_2("currentPageToken", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("isFileSystem", new f.a_2("isFileSystem", "INTEGER", true, 0, null, 1));
        final HashSet<f.b_2> _foreignKeysPlaylists = new HashSet<f.b_2>(0);
        final HashSet<f.d_2> _indicesPlaylists = new HashSet<f.d_2>(1);
        _indicesPlaylists.add(new f.d_2("playlistId_index", false, Arrays.asList("playlistId")));
        final f _infoPlaylists = new f("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists);
        final f _existingPlaylists = f.a(_db, "playlists");
        if (! _infoPlaylists.equals(_existingPlaylists)) {
          return new k.b_2(false, "playlists(com.software.cohen.avi.amplitube.PlaylistModel).\n"
                  + " Expected:\n" + _infoPlaylists + "\n"
                  + " Found:\n" + _existingPlaylists);
        }
        // Reached only when both tables match their expected descriptions.
        return new k.b_2(true, null);
      }

      @Override
      public void h(androidx.j.a.b_2 _db) {
      }
    }, "8919511ae15ee92ca52bdfc53950d8c7", "a3c204202d0619333759ff1378d2aef6");
    final androidx.j.a.c_2.b_2 _sqliteConfig = androidx.j.a.c_2.b_2.a(config.b)
        .a(config.c)
        .a(_openCallback)
        .a();
    final androidx.j.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.f c() {
    // There are no shadow tables or views. The table names listed must stay in step with the
    // tables created above.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.f(this, _shadowTablesMap, _viewTables, "videos","playlists");
  }

  @Override
  public VideoDao getVideoDao() {
    // volatile plus the second null check under the lock means only one VideoDao_Impl is ever
    // built, and other threads see it fully constructed.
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
