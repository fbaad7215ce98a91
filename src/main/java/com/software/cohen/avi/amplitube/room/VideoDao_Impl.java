/*
 * Implements VideoDao on a RoomDatabase, with one fixed pattern per operation. A read acquires a
 * pooled RoomSQLiteQuery, binds arguments by 1-based position, opens a cursor, resolves every
 * column index by name, builds one object per row, then closes the cursor and releases the query.
 * A write goes either through an insertion adapter (videos or playlists, both OR REPLACE) or
 * through one of the SharedSQLiteStatement fields. Each public write runs in its own
 * beginTransaction, setTransactionSuccessful and endTransaction block. Both tables share the same
 * twenty song columns, and playlists adds playlistId in front of them.
 */
package com.software.cohen.avi.amplitube.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.software.cohen.avi.amplitube.AudioItem;
import com.software.cohen.avi.amplitube.SongHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO over two tables, `videos` and `playlists`. Every read maps columns to AudioItem setters
 * with the same pairing the insertion adapters use to write them, so a property always comes back
 * from the column it was stored in. The column names differ from the getters (getTitle is stored
 * in `name`, getFormat in `description`, getKind in `isFileSystem`). Changing the pairing in one
 * place without the others makes round-trips fill the wrong fields.
 */
public final class VideoDao_Impl implements VideoDao {
  /**
   * Every statement and query below runs on this database, and every public method checks for a
   * suspending transaction before touching it.
   */
  private final RoomDatabase __db;

  /**
   * Writes AudioItem rows into `videos`; only insertVideoItems uses it.
   */
  private final EntityInsertionAdapter<AudioItem> __insertionAdapterOfVideoItem;

  /**
   * Writes SongHolder rows into `playlists`; insertVideo, updateVideo and updateVideos use it.
   */
  private final EntityInsertionAdapter<SongHolder> __insertionAdapterOfVideoWithPlaylist;

  /**
   * Each SharedSQLiteStatement reuses one compiled statement across calls, so every acquire is
   * paired with a release in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteVideosByQuery;

  /**
   * DELETE on videos matching `query` and currentPageToken with LIKE. The query pattern binds
   * first and the token pattern second.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteVideosByQueryAndPageToken;

  /**
   * DELETE on videos matching `query` and id with LIKE, bound in that order.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteVideosByQueryAndId;

  /**
   * UPDATE that renames `query` in videos by exact match. The new value binds first.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateVideoQuery;

  /**
   * DELETE of every videos row, with no arguments to bind.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllVideos;

  /**
   * UPDATE that renames playlistId in playlists by exact match. The new id binds first and the old
   * id second.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdatePlaylistId;

  /**
   * UPDATE that sets both playlistId and `query` on the playlists rows whose playlistId equals the
   * third argument.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdatePlaylistIdAndQuery;

  /**
   * DELETE on playlists by a LIKE pattern on playlistId. deletePlaylist executes it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylist;

  /**
   * DELETE on playlists matching playlistId and id with LIKE. deletePlaylistEntry executes it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylistEntry;

  /**
   * Holds the same SQL text as __preparedStmtOfDeletePlaylist.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylistsByPlaylistId;

  /**
   * Only wraps the SQL text; a statement is compiled when it is first acquired.
   */
  public VideoDao_Impl(RoomDatabase __db) {
    // Every adapter and statement below receives this same database through the constructor
    // argument. All of them therefore work on one instance.
    this.__db = __db;
    // With OR REPLACE, a row that collides on a unique or primary key replaces the existing row
    // instead of failing. Saving the same item twice leaves one row holding the latest values.
    this.__insertionAdapterOfVideoItem = new EntityInsertionAdapter<AudioItem>(__db) {
      @Override
      public String createQuery() {
        // 20 columns and 20 placeholders. Placeholder N binds to the Nth column in this list, so
        // adding a column needs a `?` and a bind at the same index.
        return "INSERT OR REPLACE INTO `videos` (`id`,`query`,`link`,`thumbnail`,`artist`,`name`,`title`,`album`,`nextPageToken`,`rank`,`relatedToSearch`,`lastPlayedTimestamp`,`fetchedAtTimestamp`,`downloadedAtTimestamp`,`publishedAt`,`duration`,`durationLabel`,`description`,`currentPageToken`,`isFileSystem`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per AudioItem with the statement compiled from createQuery. Whichever branch
      // runs, each of the indices 1 to 20 is bound on every call, so no value can carry over from
      // the previous item.
      @Override
      public void bind(SupportSQLiteStatement stmt, AudioItem value) {
        // Nullable strings need the bindNull branch, because bindString does not accept null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getPlaylistName() == null) {
          stmt.bindNull(2);
        } else {
          // getPlaylistName is stored in `query`, the column that every `query` filter in this
          // class compares against. For example, deleteVideosByQuery("rock") removes items whose
          // getPlaylistName is "rock" or "Rock".
          stmt.bindString(2, value.getPlaylistName());
        }
        if (value.getChannelName() == null) {
          stmt.bindNull(3);
        } else {
          // getChannelName is stored in `link`, and the read methods return it through
          // setChannelName.
          stmt.bindString(3, value.getChannelName());
        }
        if (value.getThumbnailUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumbnailUrl());
        }
        if (value.getArtistName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getArtistName());
        }
        // getTitle goes to index 6, the `name` column. The `title` column at index 7 receives
        // getSourceUrl.
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        if (value.getSourceUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSourceUrl());
        }
        if (value.getAlbumName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAlbumName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(9);
        } else {
          // getDescription is stored in nextPageToken, and the read methods restore it through
          // setDescription.
          stmt.bindString(9, value.getDescription());
        }
        // Primitive getters have no null case, so these columns always receive a number;
        // getPosition is stored in `rank`.
        stmt.bindLong(10, value.getPosition());
        if (value.getFilePath() == null) {
          stmt.bindNull(11);
        } else {
          // getFilePath is stored in relatedToSearch.
          stmt.bindString(11, value.getFilePath());
        }
        // The long timestamps land in columns whose names do not match the getters: created in
        // lastPlayedTimestamp, updated in fetchedAtTimestamp, download in downloadedAtTimestamp,
        // publish in publishedAt and played in `duration`. Queries that filter or sort on those
        // columns act on these getters' values.
        stmt.bindLong(12, value.getCreatedTime());
        stmt.bindLong(13, value.getUpdatedTime());
        stmt.bindLong(14, value.getDownloadTime());
        stmt.bindLong(15, value.getPublishTime());
        stmt.bindLong(16, value.getPlayedTime());
        // getDurationText goes to durationLabel, next to the `duration` column, which holds
        // getPlayedTime.
        if (value.getDurationText() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getDurationText());
        }
        if (value.getFormat() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getFormat());
        }
        if (value.getExtra() == null) {
          stmt.bindNull(19);
        } else {
          // getExtra goes to currentPageToken, the column whose value getRecentlyFetched and
          // deleteVideosByQueryAndPageToken compare with their token argument.
          stmt.bindString(19, value.getExtra());
        }
        // getKind is stored in isFileSystem and read back with getInt.
        stmt.bindLong(20, value.getKind());
      }
    };
    // The playlists insert puts playlistId first, so every song field binds one index later than
    // in the videos insert. For example, `rank` is index 10 there and 11 here.
    this.__insertionAdapterOfVideoWithPlaylist = new EntityInsertionAdapter<SongHolder>(__db) {
      @Override
      public String createQuery() {
        // 21 columns and 21 placeholders, with playlistId at index 1.
        return "INSERT OR REPLACE INTO `playlists` (`playlistId`,`id`,`query`,`link`,`thumbnail`,`artist`,`name`,`title`,`album`,`nextPageToken`,`rank`,`relatedToSearch`,`lastPlayedTimestamp`,`fetchedAtTimestamp`,`downloadedAtTimestamp`,`publishedAt`,`duration`,`durationLabel`,`description`,`currentPageToken`,`isFileSystem`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SongHolder value) {
        // playlistId is bound before the song is examined, so every row carries it even when the
        // song is missing.
        if (value.getPlaylistId() == null) {
          stmt.bindNull(1);
        } else {
          // A null playlistId stores NULL. Such a row is never matched by the LIKE or = lookups on
          // playlistId, since both yield NULL for it, but getVideosByIds can still reach it by id.
          stmt.bindString(1, value.getPlaylistId());
        }
        // A SongHolder without a song still writes a row: only playlistId is set and the 20 song
        // columns are NULL.
        final AudioItem _item = value.getSong();
        if (_item != null) {
          if (_item.getId() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _item.getId());
          }
          if (_item.getPlaylistName() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _item.getPlaylistName());
          }
          if (_item.getChannelName() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _item.getChannelName());
          }
          if (_item.getThumbnailUrl() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _item.getThumbnailUrl());
          }
          if (_item.getArtistName() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _item.getArtistName());
          }
          if (_item.getTitle() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _item.getTitle());
          }
          if (_item.getSourceUrl() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _item.getSourceUrl());
          }
          if (_item.getAlbumName() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _item.getAlbumName());
          }
          if (_item.getDescription() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _item.getDescription());
          }
          stmt.bindLong(11, _item.getPosition());
          if (_item.getFilePath() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _item.getFilePath());
          }
          // The five timestamps take indices 13 to 17 here, in the same column order as 12 to 16
          // in the videos insert.
          stmt.bindLong(13, _item.getCreatedTime());
          stmt.bindLong(14, _item.getUpdatedTime());
          stmt.bindLong(15, _item.getDownloadTime());
          stmt.bindLong(16, _item.getPublishTime());
          stmt.bindLong(17, _item.getPlayedTime());
          if (_item.getDurationText() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _item.getDurationText());
          }
          if (_item.getFormat() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _item.getFormat());
          }
          if (_item.getExtra() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _item.getExtra());
          }
          // getKind ends the row at index 21. Together with the 21 placeholders in createQuery,
          // every index from 1 to 21 is bound on this branch.
          stmt.bindLong(21, _item.getKind());
        } else {
          // Every song column is nulled explicitly, including the numeric ones. SQLite keeps
          // earlier bindings on a reused statement, so in a list insert a skipped index would
          // carry the previous entry's value.
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
        }
      }
    };
    // LIKE rules shared by every LIKE statement here: matching ignores ASCII case, and `%` or `_`
    // in the argument act as wildcards. So "rock" matches "Rock", and "a_c" also matches "abc". A
    // NULL argument compares as NULL and matches no row.
    this.__preparedStmtOfDeleteVideosByQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The argument is a pattern. "rock%" deletes rows whose `query` starts with "rock" in any
        // ASCII case. A row with a NULL `query` is never matched, because NULL LIKE anything is
        // NULL.
        final String _query = "DELETE FROM videos where `query` LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteVideosByQueryAndPageToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must hold. A row whose currentPageToken is NULL survives even when the
        // token argument is "%".
        final String _query = "DELETE FROM videos where `query` LIKE ? and currentPageToken LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteVideosByQueryAndId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The id is a pattern too, so an id argument of "%" deletes every row of the matched
        // query.
        final String _query = "DELETE FROM videos where `query` LIKE ? and id LIKE ?";
        return _query;
      }
    };
    // Exact `=` comparison, unlike the LIKE statements: it is case-sensitive and treats `%` and
    // `_` literally.
    this.__preparedStmtOfUpdateVideoQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows whose `query` is NULL cannot be renamed through this statement, because NULL =
        // anything is never true.
        final String _query = "UPDATE videos SET `query` = ? where `query` = ?";
        return _query;
      }
    };
    // Empties `videos` only; `playlists` is not touched.
    this.__preparedStmtOfDeleteAllVideos = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM videos";
        return _query;
      }
    };
    // Exact, case-sensitive match on playlistId.
    this.__preparedStmtOfUpdatePlaylistId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row that shares the old playlistId changes, not just one.
        final String _query = "UPDATE playlists SET playlistId = ? where playlistId = ?";
        return _query;
      }
    };
    // Placeholder order is the new playlistId, then the new `query`, then the playlistId to match.
    this.__preparedStmtOfUpdatePlaylistIdAndQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE playlists SET playlistId = ?, `query` = ? where playlistId = ?";
        return _query;
      }
    };
    // Every playlists row whose playlistId matches the pattern is removed, so a `%` in the
    // argument can delete several playlists at once.
    this.__preparedStmtOfDeletePlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM playlists where playlistId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePlaylistEntry = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The delete needs both patterns to match. An id that appears in several playlists is
        // removed only from those whose playlistId matches.
        final String _query = "DELETE FROM playlists where playlistId LIKE ? and id LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePlaylistsByPlaylistId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM playlists where playlistId LIKE ?";
        return _query;
      }
    };
  }

  /**
   * Distinct `query` values of `videos`, sorted ignoring ASCII case. Rows with a NULL `query`
   * produce a single null entry, which sorts first.
   */
  @Override
  public List<String> getAllQueries() {
    final String _sql = "SELECT DISTINCT `query` FROM videos ORDER BY `query` COLLATE NOCASE";
    // The SQL has no placeholders, so the pooled query is acquired with 0 arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room rejects a blocking query issued from inside a suspending transaction. The check runs
    // before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    // No cursor copy and no cancellation signal are requested.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list up front, which makes the cursor count all rows before the loop
      // starts.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      // moveToNext starts before the first row. The loop therefore visits every row, and on an
      // empty result it ends at once and returns an empty list, never null.
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only column the SELECT returns.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor closes before the query object goes back to Room's pool; the pooled object must
      // not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to count random rows from `videos`. A count of 0 gives an empty list, and a
   * negative count lifts the limit so every row comes back shuffled. ORDER BY RANDOM() sorts the
   * whole table on each call.
   */
  @Override
  public List<AudioItem> getItems(final int count) {
    // RANDOM() yields a new order on each call, so two calls with the same count can return
    // different rows.
    final String _sql = "SELECT * FROM videos ORDER BY RANDOM() LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // count fills the LIMIT placeholder. For example, count 5 on a table of 3 rows returns all 3
    // in random order.
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up once before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks a column, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Columns are looked up by name, so their position in the table does not matter to the
      // mapping; only the names must exist in the result.
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfArtistName = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfSongName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAlbumName = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
      final int _cursorIndexOfPageToken = CursorUtil.getColumnIndexOrThrow(_cursor, "nextPageToken");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relatedToSearch");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayedTimestamp");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchedAtTimestamp");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedAtTimestamp");
      final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedAt");
      final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPlayedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "durationLabel");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDurationText = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPageToken");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "isFileSystem");
      final List<AudioItem> _result = new ArrayList<AudioItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AudioItem _item;
        // Each row gets a new AudioItem, so items in the returned list are separate objects.
        _item = new AudioItem();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        // `query` goes back into setPlaylistName. After updateVideoQuery renames a query, the
        // items read here show the new name.
        _item.setPlaylistName(_tmpPlaylistName);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        _item.setChannelName(_tmpChannelName);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        _item.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpArtistName;
        _tmpArtistName = _cursor.getString(_cursorIndexOfArtistName);
        _item.setArtistName(_tmpArtistName);
        final String _tmpSongName;
        _tmpSongName = _cursor.getString(_cursorIndexOfSongName);
        // `name` feeds setTitle and `title` feeds setSourceUrl, mirroring how bind stored them.
        _item.setTitle(_tmpSongName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setSourceUrl(_tmpTitle);
        final String _tmpAlbumName;
        _tmpAlbumName = _cursor.getString(_cursorIndexOfAlbumName);
        _item.setAlbumName(_tmpAlbumName);
        final String _tmpPageToken;
        _tmpPageToken = _cursor.getString(_cursorIndexOfPageToken);
        // This restores the value written from getDescription.
        _item.setDescription(_tmpPageToken);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _item.setPosition(_tmpPosition);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        // The column named lastPlayedTimestamp restores getCreatedTime. The setter, not the column
        // name, tells which value is meant.
        _item.setCreatedTime(_tmpCreatedTime);
        final long _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
        _item.setUpdatedTime(_tmpUpdatedTime);
        final long _tmpDownloadTime;
        // From here on the local names are offset from their columns. _cursorIndexOfStatus points
        // at downloadedAtTimestamp and feeds setDownloadTime. When editing, follow the string
        // passed to getColumnIndexOrThrow, not the variable name.
        _tmpDownloadTime = _cursor.getLong(_cursorIndexOfStatus);
        _item.setDownloadTime(_tmpDownloadTime);
        final long _tmpPublishDate;
        _tmpPublishDate = _cursor.getLong(_cursorIndexOfDownloadTime);
        _item.setPublishTime(_tmpPublishDate);
        final long _tmpPlayedDate;
        // `duration` holds the played time, so setPlayedTime reads it. durationLabel, read next,
        // holds the duration text.
        _tmpPlayedDate = _cursor.getLong(_cursorIndexOfPublishDate);
        _item.setPlayedTime(_tmpPlayedDate);
        final String _tmpDurationText;
        _tmpDurationText = _cursor.getString(_cursorIndexOfPlayedDate);
        _item.setDurationText(_tmpDurationText);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        // `description` restores getFormat, not getDescription, which came from nextPageToken
        // above.
        _item.setFormat(_tmpDescription);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfDurationText);
        _item.setExtra(_tmpExtra);
        final int _tmpKind;
        _tmpKind = _cursor.getInt(_cursorIndexOfFormat);
        // isFileSystem is read as an int and restores getKind. A NULL there reads as 0.
        _item.setKind(_tmpKind);
        _result.add(_item);
      }
      // Rows stay in cursor order, which for this query is the random order SQLite produced.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns `videos` rows whose `query` and currentPageToken match the two LIKE patterns and whose
   * fetchedAtTimestamp is at or after fetchedAfter. That column holds the value written from
   * getUpdatedTime. The bound is inclusive: with fetchedAfter 1000, a row stored with 1000 is
   * returned. A null name or token matches nothing.
   */
  @Override
  public List<AudioItem> getRecentlyFetched(final String playlistName, final String currentPageToken,
      final long fetchedAfter) {
    // The three conditions are joined with AND. fetchedAtTimestamp is compared as a number, so
    // fetchedAfter 0 admits every matching row whose stored time is 0 or more.
    final String _sql = "SELECT * FROM videos where `query` LIKE ? and currentPageToken LIKE ? and fetchedAtTimestamp >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (playlistName == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The name is a LIKE pattern against `query`, so "Mix" also returns rows stored as "mix".
      _statement.bindString(_argIndex, playlistName);
    }
    // Indices are 1-based and follow the order of `?` in the SQL.
    _argIndex = 2;
    if (currentPageToken == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentPageToken);
    }
    _argIndex = 3;
    // fetchedAfter fills the third placeholder, the only numeric filter among this class's reads.
    _statement.bindLong(_argIndex, fetchedAfter);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfArtistName = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfSongName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAlbumName = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
      final int _cursorIndexOfPageToken = CursorUtil.getColumnIndexOrThrow(_cursor, "nextPageToken");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relatedToSearch");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayedTimestamp");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchedAtTimestamp");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedAtTimestamp");
      final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedAt");
      final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPlayedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "durationLabel");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDurationText = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPageToken");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "isFileSystem");
      final List<AudioItem> _result = new ArrayList<AudioItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AudioItem _item;
        _item = new AudioItem();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item.setPlaylistName(_tmpPlaylistName);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        _item.setChannelName(_tmpChannelName);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        _item.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpArtistName;
        _tmpArtistName = _cursor.getString(_cursorIndexOfArtistName);
        _item.setArtistName(_tmpArtistName);
        final String _tmpSongName;
        _tmpSongName = _cursor.getString(_cursorIndexOfSongName);
        _item.setTitle(_tmpSongName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setSourceUrl(_tmpTitle);
        final String _tmpAlbumName;
        _tmpAlbumName = _cursor.getString(_cursorIndexOfAlbumName);
        _item.setAlbumName(_tmpAlbumName);
        final String _tmpPageToken;
        _tmpPageToken = _cursor.getString(_cursorIndexOfPageToken);
        _item.setDescription(_tmpPageToken);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _item.setPosition(_tmpPosition);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _item.setCreatedTime(_tmpCreatedTime);
        final long _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
        // fetchedAtTimestamp, the filtered column, is restored into setUpdatedTime. Every returned
        // item therefore has getUpdatedTime of at least fetchedAfter.
        _item.setUpdatedTime(_tmpUpdatedTime);
        final long _tmpDownloadTime;
        _tmpDownloadTime = _cursor.getLong(_cursorIndexOfStatus);
        _item.setDownloadTime(_tmpDownloadTime);
        final long _tmpPublishDate;
        _tmpPublishDate = _cursor.getLong(_cursorIndexOfDownloadTime);
        _item.setPublishTime(_tmpPublishDate);
        final long _tmpPlayedDate;
        _tmpPlayedDate = _cursor.getLong(_cursorIndexOfPublishDate);
        _item.setPlayedTime(_tmpPlayedDate);
        final String _tmpDurationText;
        _tmpDurationText = _cursor.getString(_cursorIndexOfPlayedDate);
        _item.setDurationText(_tmpDurationText);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setFormat(_tmpDescription);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfDurationText);
        _item.setExtra(_tmpExtra);
        final int _tmpKind;
        _tmpKind = _cursor.getInt(_cursorIndexOfFormat);
        _item.setKind(_tmpKind);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * A single OR REPLACE write into `playlists` inside its own transaction.
   */
  @Override
  public void insertVideo(final SongHolder playlistEntry) {
    // The check runs before beginTransaction, so a call from inside a suspending transaction fails
    // without opening a transaction.
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if the insert does not throw; otherwise
    // endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      // insert acquires the adapter's shared statement, binds this holder, executes it and
      // releases the statement again.
      __insertionAdapterOfVideoWithPlaylist.insert(playlistEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every `videos` row whose `query` matches the argument as a LIKE pattern. The argument
   * is compared with `query`, not with `id`. A null argument deletes nothing.
   */
  @Override
  public void deleteVideosByQuery(final String query) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteVideosByQuery.acquire();
    // Binding happens before the transaction opens. The release in finally returns the statement
    // even if the delete throws.
    int _argIndex = 1;
    if (query == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, query);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, and that number is discarded.
      // Callers cannot tell whether anything matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteVideosByQuery.release(_stmt);
    }
  }

  /**
   * Deletes `videos` rows matching both patterns, where token is compared with currentPageToken
   * (the column holding getExtra). No row is modified in place.
   */
  @Override
  public void deleteVideosByQueryAndPageToken(final String query, final String token) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteVideosByQueryAndPageToken.acquire();
    int _argIndex = 1;
    if (query == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, query);
    }
    _argIndex = 2;
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    __db.beginTransaction();
    try {
      // Deleting zero rows is not an error, and the transaction still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs before release, so the statement is handed back only after the
      // transaction has committed or rolled back.
      __db.endTransaction();
      __preparedStmtOfDeleteVideosByQueryAndPageToken.release(_stmt);
    }
  }

  /**
   * Rewrites `playlists`: every row whose playlistId equals playlistId exactly gets newPlaylistId
   * and newQuery. The match is case-sensitive, and a null playlistId changes nothing. A null
   * newPlaylistId or newQuery writes NULL.
   */
  @Override
  public void updatePlaylistIdAndQuery(final String playlistId, final String newPlaylistId, final String newQuery) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlaylistIdAndQuery.acquire();
    int _argIndex = 1;
    if (newPlaylistId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newPlaylistId);
    }
    _argIndex = 2;
    if (newQuery == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newQuery);
    }
    _argIndex = 3;
    // playlistId binds third because it fills the WHERE placeholder, which comes after the two SET
    // values.
    if (playlistId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, playlistId);
    }
    __db.beginTransaction();
    try {
      // The WHERE sees the old playlistId. Renaming "A" to "B" moves all rows of "A" and leaves
      // rows already in "B" where they are. If playlistId equals newPlaylistId, only `query`
      // changes.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePlaylistIdAndQuery.release(_stmt);
    }
  }

  /**
   * Inserts into `videos`, with the whole list in one transaction: if any row fails, none are
   * kept. When two entries in the list collide on a key, the later one replaces the earlier.
   */
  @Override
  public void insertVideoItems(final List<AudioItem> videoItems) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter reuses one statement for every element, in list order. The videos bind sets
      // all twenty indices for each element, so nothing carries over between items. An empty list
      // writes nothing and still commits.
      __insertionAdapterOfVideoItem.insert(videoItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every playlists row whose playlistId matches the pattern, in no defined order. Each
   * row becomes a SongHolder holding the playlistId and a rebuilt AudioItem.
   */
  @Override
  public List<SongHolder> getVideosByPlaylist(final String playlistName) {
    // Unlike getVideos, this uses LIKE, so "mix" also returns rows of "Mix", and a `%` in the name
    // widens the match.
    final String _sql = "SELECT * FROM playlists where playlistId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (playlistName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlistName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the playlists table has this column. That is why the readers that return holders look
      // it up and getItems does not.
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfArtistName = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfSongName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAlbumName = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
      final int _cursorIndexOfPageToken = CursorUtil.getColumnIndexOrThrow(_cursor, "nextPageToken");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relatedToSearch");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayedTimestamp");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchedAtTimestamp");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedAtTimestamp");
      final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedAt");
      final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPlayedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "durationLabel");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDurationText = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPageToken");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "isFileSystem");
      final List<SongHolder> _result = new ArrayList<SongHolder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SongHolder _item;
        final AudioItem _tmpVideoItem;
        _tmpVideoItem = new AudioItem();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _tmpVideoItem.setId(_tmpId);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _tmpVideoItem.setPlaylistName(_tmpPlaylistName);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        _tmpVideoItem.setChannelName(_tmpChannelName);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        _tmpVideoItem.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpArtistName;
        _tmpArtistName = _cursor.getString(_cursorIndexOfArtistName);
        _tmpVideoItem.setArtistName(_tmpArtistName);
        final String _tmpSongName;
        _tmpSongName = _cursor.getString(_cursorIndexOfSongName);
        _tmpVideoItem.setTitle(_tmpSongName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _tmpVideoItem.setSourceUrl(_tmpTitle);
        final String _tmpAlbumName;
        _tmpAlbumName = _cursor.getString(_cursorIndexOfAlbumName);
        _tmpVideoItem.setAlbumName(_tmpAlbumName);
        final String _tmpPageToken;
        _tmpPageToken = _cursor.getString(_cursorIndexOfPageToken);
        _tmpVideoItem.setDescription(_tmpPageToken);
        final int _tmpPosition;
        // getInt and getLong return 0 for NULL columns. A row written from a SongHolder without a
        // song therefore comes back as an AudioItem with null strings and zero numbers, not as a
        // null song.
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _tmpVideoItem.setPosition(_tmpPosition);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _tmpVideoItem.setFilePath(_tmpFilePath);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _tmpVideoItem.setCreatedTime(_tmpCreatedTime);
        final long _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
        _tmpVideoItem.setUpdatedTime(_tmpUpdatedTime);
        final long _tmpDownloadTime;
        _tmpDownloadTime = _cursor.getLong(_cursorIndexOfStatus);
        _tmpVideoItem.setDownloadTime(_tmpDownloadTime);
        final long _tmpPublishDate;
        _tmpPublishDate = _cursor.getLong(_cursorIndexOfDownloadTime);
        _tmpVideoItem.setPublishTime(_tmpPublishDate);
        final long _tmpPlayedDate;
        _tmpPlayedDate = _cursor.getLong(_cursorIndexOfPublishDate);
        _tmpVideoItem.setPlayedTime(_tmpPlayedDate);
        final String _tmpDurationText;
        _tmpDurationText = _cursor.getString(_cursorIndexOfPlayedDate);
        _tmpVideoItem.setDurationText(_tmpDurationText);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _tmpVideoItem.setFormat(_tmpDescription);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfDurationText);
        _tmpVideoItem.setExtra(_tmpExtra);
        final int _tmpKind;
        _tmpKind = _cursor.getInt(_cursorIndexOfFormat);
        _tmpVideoItem.setKind(_tmpKind);
        // The SongHolder is created after its AudioItem is fully filled, so setSong receives a
        // complete item.
        _item = new SongHolder();
        final String _tmpPlaylistId;
        // playlistId is read straight from the row. With a pattern argument, each holder shows
        // which playlist actually matched.
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        _item.setPlaylistId(_tmpPlaylistId);
        _item.setSong(_tmpVideoItem);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns `playlists` rows whose id is in ids, ordered by `query` and then newest
   * downloadedAtTimestamp first. The SQL is built per call: three ids give "IN (?,?,?)", _argCount
   * 3, and binds at indices 1 to 3. An empty list gives "IN ()", which SQLite accepts and which
   * matches nothing. A null list throws before any query runs. SQLite caps bound parameters per
   * statement, so a very long list can fail to compile. Repeated ids still return each row once.
   */
  @Override
  public List<SongHolder> getVideosByIds(final List<String> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM playlists where id IN (");
    final int _inputSize = ids.size();
    // appendPlaceholders writes one question mark per id, separated by commas: "?,?" for two ids
    // and nothing for zero.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // `query` sorts ascending, with NULLs first in SQLite. Within one `query`, the larger
    // downloadedAtTimestamp comes first, so rows (A,5), (A,9), (B,1) come back as (A,9), (A,5),
    // (B,1).
    _stringBuilder.append(") ORDER BY `query`, downloadedAtTimestamp DESC");
    final String _sql = _stringBuilder.toString();
    // The `0 +` counts fixed placeholders outside the IN list. This SQL has none, so _argCount
    // equals the list size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null element binds NULL, which IN never matches. It still takes its placeholder, so
      // later ids keep their indices.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfArtistName = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfSongName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAlbumName = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
      final int _cursorIndexOfPageToken = CursorUtil.getColumnIndexOrThrow(_cursor, "nextPageToken");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relatedToSearch");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayedTimestamp");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchedAtTimestamp");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedAtTimestamp");
      final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedAt");
      final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPlayedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "durationLabel");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDurationText = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPageToken");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "isFileSystem");
      final List<SongHolder> _result = new ArrayList<SongHolder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SongHolder _item_1;
        final AudioItem _tmpVideoItem;
        _tmpVideoItem = new AudioItem();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _tmpVideoItem.setId(_tmpId);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _tmpVideoItem.setPlaylistName(_tmpPlaylistName);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        _tmpVideoItem.setChannelName(_tmpChannelName);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        _tmpVideoItem.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpArtistName;
        _tmpArtistName = _cursor.getString(_cursorIndexOfArtistName);
        _tmpVideoItem.setArtistName(_tmpArtistName);
        final String _tmpSongName;
        _tmpSongName = _cursor.getString(_cursorIndexOfSongName);
        _tmpVideoItem.setTitle(_tmpSongName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _tmpVideoItem.setSourceUrl(_tmpTitle);
        final String _tmpAlbumName;
        _tmpAlbumName = _cursor.getString(_cursorIndexOfAlbumName);
        _tmpVideoItem.setAlbumName(_tmpAlbumName);
        final String _tmpPageToken;
        _tmpPageToken = _cursor.getString(_cursorIndexOfPageToken);
        _tmpVideoItem.setDescription(_tmpPageToken);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _tmpVideoItem.setPosition(_tmpPosition);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _tmpVideoItem.setFilePath(_tmpFilePath);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _tmpVideoItem.setCreatedTime(_tmpCreatedTime);
        final long _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
        _tmpVideoItem.setUpdatedTime(_tmpUpdatedTime);
        final long _tmpDownloadTime;
        _tmpDownloadTime = _cursor.getLong(_cursorIndexOfStatus);
        _tmpVideoItem.setDownloadTime(_tmpDownloadTime);
        final long _tmpPublishDate;
        _tmpPublishDate = _cursor.getLong(_cursorIndexOfDownloadTime);
        _tmpVideoItem.setPublishTime(_tmpPublishDate);
        final long _tmpPlayedDate;
        _tmpPlayedDate = _cursor.getLong(_cursorIndexOfPublishDate);
        _tmpVideoItem.setPlayedTime(_tmpPlayedDate);
        final String _tmpDurationText;
        _tmpDurationText = _cursor.getString(_cursorIndexOfPlayedDate);
        _tmpVideoItem.setDurationText(_tmpDurationText);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _tmpVideoItem.setFormat(_tmpDescription);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfDurationText);
        _tmpVideoItem.setExtra(_tmpExtra);
        final int _tmpKind;
        _tmpKind = _cursor.getInt(_cursorIndexOfFormat);
        _tmpVideoItem.setKind(_tmpKind);
        _item_1 = new SongHolder();
        final String _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        _item_1.setPlaylistId(_tmpPlaylistId);
        _item_1.setSong(_tmpVideoItem);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Removes all `videos` rows; `playlists` keeps its rows.
   */
  @Override
  public void deleteAllVideos() {
    // There are no placeholders, so the shared statement runs as acquired with nothing to bind.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllVideos.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllVideos.release(_stmt);
    }
  }

  /**
   * Performs the same write as insertVideo: a row with the same key is replaced, and otherwise a
   * new row is added.
   */
  @Override
  public void updateVideo(final SongHolder playlistEntry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoWithPlaylist.insert(playlistEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes `videos` rows whose `query` matches query and whose id matches videoId, both as
   * LIKE patterns. If either argument is null, nothing is deleted.
   */
  @Override
  public void deleteVideosByQueryAndId(final String query, final String videoId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteVideosByQueryAndId.acquire();
    int _argIndex = 1;
    if (query == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, query);
    }
    _argIndex = 2;
    // videoId is matched with LIKE against id, so "abc" also deletes an id stored as "ABC" under
    // the matched query.
    if (videoId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, videoId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteVideosByQueryAndId.release(_stmt);
    }
  }

  /**
   * Distinct playlistIds, sorted ignoring ASCII case. Rows whose playlistId contains the first
   * literal are left out, as are rows equal to the second literal; neither literal holds `%` or
   * `_`, and case is ignored. NULL playlistIds make NOT LIKE yield NULL, so they are excluded too.
   */
  @Override
  public List<String> getAllPlaylistIds() {
    final String _sql = "SELECT DISTINCT playlistId FROM playlists where playlistId NOT LIKE '%!!!##!!!%' and playlistId NOT LIKE 'Shared with me###!!###' ORDER BY playlistId COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns ids of playlists rows whose playlistId matches the pattern, with no ORDER BY. The list
   * can hold repeats and nulls.
   */
  @Override
  public List<String> getIdsByPlaylist(final String playlistName) {
    // Only the id column is selected, so no AudioItem mapping is needed. A `%` pattern gathers ids
    // from every matching playlist into one list.
    final String _sql = "SELECT id FROM playlists where playlistId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (playlistName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlistName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // getString yields null for a row written from a SongHolder without a song, since its id
        // column is NULL.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Renames within `videos`: every row whose `query` equals playlistName exactly receives
   * newPlaylistName, and nothing is deleted. A null playlistName matches nothing, and a null
   * newPlaylistName writes NULL.
   */
  @Override
  public void updateVideoQuery(final String playlistName, final String newPlaylistName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVideoQuery.acquire();
    int _argIndex = 1;
    // The new value binds first because the SET placeholder precedes the WHERE one.
    if (newPlaylistName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newPlaylistName);
    }
    _argIndex = 2;
    if (playlistName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, playlistName);
    }
    __db.beginTransaction();
    try {
      // All rows of the old query are renamed by one statement. Renaming "a" to "b" while "b"
      // already exists merges both sets under "b", and nothing remains to tell them apart.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateVideoQuery.release(_stmt);
    }
  }

  /**
   * Writes the whole list to `playlists` in one transaction, all or nothing. Later entries replace
   * earlier ones that collide on a key.
   */
  @Override
  public void updateVideos(final List<SongHolder> playlistsEntries) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each holder is bound by the same rules as insertVideo, with one execution per entry in
      // list order.
      __insertionAdapterOfVideoWithPlaylist.insert(playlistsEntries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses an exact, case-sensitive playlistId match, unlike the LIKE lookups. Rows are ordered
   * newest downloadedAtTimestamp first, which is the value written from getDownloadTime; ties have
   * no defined order. A null name returns an empty list.
   */
  @Override
  public List<SongHolder> getVideos(final String playlistName) {
    // = does no pattern matching, so a `%` in the name matches only a playlistId that contains a
    // literal `%`.
    final String _sql = "SELECT * FROM playlists where playlistId = ? ORDER BY downloadedAtTimestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (playlistName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlistName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfArtistName = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfSongName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAlbumName = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
      final int _cursorIndexOfPageToken = CursorUtil.getColumnIndexOrThrow(_cursor, "nextPageToken");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relatedToSearch");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayedTimestamp");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchedAtTimestamp");
      // downloadedAtTimestamp, the ORDER BY column, is read back into setDownloadTime. Each
      // holder's song therefore has a getDownloadTime no smaller than the next one's.
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedAtTimestamp");
      final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedAt");
      final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPlayedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "durationLabel");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDurationText = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPageToken");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "isFileSystem");
      final List<SongHolder> _result = new ArrayList<SongHolder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SongHolder _item;
        final AudioItem _tmpVideoItem;
        _tmpVideoItem = new AudioItem();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _tmpVideoItem.setId(_tmpId);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _tmpVideoItem.setPlaylistName(_tmpPlaylistName);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        _tmpVideoItem.setChannelName(_tmpChannelName);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        _tmpVideoItem.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpArtistName;
        _tmpArtistName = _cursor.getString(_cursorIndexOfArtistName);
        _tmpVideoItem.setArtistName(_tmpArtistName);
        final String _tmpSongName;
        _tmpSongName = _cursor.getString(_cursorIndexOfSongName);
        _tmpVideoItem.setTitle(_tmpSongName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _tmpVideoItem.setSourceUrl(_tmpTitle);
        final String _tmpAlbumName;
        _tmpAlbumName = _cursor.getString(_cursorIndexOfAlbumName);
        _tmpVideoItem.setAlbumName(_tmpAlbumName);
        final String _tmpPageToken;
        _tmpPageToken = _cursor.getString(_cursorIndexOfPageToken);
        _tmpVideoItem.setDescription(_tmpPageToken);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _tmpVideoItem.setPosition(_tmpPosition);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _tmpVideoItem.setFilePath(_tmpFilePath);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _tmpVideoItem.setCreatedTime(_tmpCreatedTime);
        final long _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
        _tmpVideoItem.setUpdatedTime(_tmpUpdatedTime);
        final long _tmpDownloadTime;
        _tmpDownloadTime = _cursor.getLong(_cursorIndexOfStatus);
        _tmpVideoItem.setDownloadTime(_tmpDownloadTime);
        final long _tmpPublishDate;
        _tmpPublishDate = _cursor.getLong(_cursorIndexOfDownloadTime);
        _tmpVideoItem.setPublishTime(_tmpPublishDate);
        final long _tmpPlayedDate;
        _tmpPlayedDate = _cursor.getLong(_cursorIndexOfPublishDate);
        _tmpVideoItem.setPlayedTime(_tmpPlayedDate);
        final String _tmpDurationText;
        _tmpDurationText = _cursor.getString(_cursorIndexOfPlayedDate);
        _tmpVideoItem.setDurationText(_tmpDurationText);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _tmpVideoItem.setFormat(_tmpDescription);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfDurationText);
        _tmpVideoItem.setExtra(_tmpExtra);
        final int _tmpKind;
        _tmpKind = _cursor.getInt(_cursorIndexOfFormat);
        _tmpVideoItem.setKind(_tmpKind);
        _item = new SongHolder();
        final String _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        _item.setPlaylistId(_tmpPlaylistId);
        _item.setSong(_tmpVideoItem);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes `playlists` rows whose playlistId matches playlistId and whose id matches videoId,
   * both as LIKE patterns. No row is modified in place.
   */
  @Override
  public void deletePlaylistEntry(final String playlistId, final String videoId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylistEntry.acquire();
    int _argIndex = 1;
    if (playlistId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, playlistId);
    }
    _argIndex = 2;
    if (videoId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, videoId);
    }
    __db.beginTransaction();
    try {
      // With videoId "%", this removes all entries of the matched playlists, the same rows that
      // deletePlaylist would remove for that playlistId.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePlaylistEntry.release(_stmt);
    }
  }

  /**
   * Matches the argument against playlistId with LIKE, not against id, and keeps only the first
   * row. With several matches and no ORDER BY, which row comes first is unspecified.
   */
  @Override
  public SongHolder getVideoByPlaylist(final String playlistId) {
    // The SQL is the same as in getVideosByPlaylist, but only the first row becomes a holder. The
    // other rows are left unread when the cursor closes.
    final String _sql = "SELECT * FROM playlists where playlistId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (playlistId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlistId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfArtistName = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfSongName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAlbumName = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
      final int _cursorIndexOfPageToken = CursorUtil.getColumnIndexOrThrow(_cursor, "nextPageToken");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relatedToSearch");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayedTimestamp");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchedAtTimestamp");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedAtTimestamp");
      final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedAt");
      final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPlayedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "durationLabel");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDurationText = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPageToken");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "isFileSystem");
      final SongHolder _result;
      // moveToFirst is false on an empty cursor, which is the only way to get a null result; a
      // null argument also lands here.
      if (_cursor.moveToFirst()) {
        final AudioItem _tmpVideoItem;
        _tmpVideoItem = new AudioItem();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _tmpVideoItem.setId(_tmpId);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _tmpVideoItem.setPlaylistName(_tmpPlaylistName);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        _tmpVideoItem.setChannelName(_tmpChannelName);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        _tmpVideoItem.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpArtistName;
        _tmpArtistName = _cursor.getString(_cursorIndexOfArtistName);
        _tmpVideoItem.setArtistName(_tmpArtistName);
        final String _tmpSongName;
        _tmpSongName = _cursor.getString(_cursorIndexOfSongName);
        _tmpVideoItem.setTitle(_tmpSongName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _tmpVideoItem.setSourceUrl(_tmpTitle);
        final String _tmpAlbumName;
        _tmpAlbumName = _cursor.getString(_cursorIndexOfAlbumName);
        _tmpVideoItem.setAlbumName(_tmpAlbumName);
        final String _tmpPageToken;
        _tmpPageToken = _cursor.getString(_cursorIndexOfPageToken);
        _tmpVideoItem.setDescription(_tmpPageToken);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _tmpVideoItem.setPosition(_tmpPosition);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _tmpVideoItem.setFilePath(_tmpFilePath);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _tmpVideoItem.setCreatedTime(_tmpCreatedTime);
        final long _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
        _tmpVideoItem.setUpdatedTime(_tmpUpdatedTime);
        final long _tmpDownloadTime;
        _tmpDownloadTime = _cursor.getLong(_cursorIndexOfStatus);
        _tmpVideoItem.setDownloadTime(_tmpDownloadTime);
        final long _tmpPublishDate;
        _tmpPublishDate = _cursor.getLong(_cursorIndexOfDownloadTime);
        _tmpVideoItem.setPublishTime(_tmpPublishDate);
        final long _tmpPlayedDate;
        _tmpPlayedDate = _cursor.getLong(_cursorIndexOfPublishDate);
        _tmpVideoItem.setPlayedTime(_tmpPlayedDate);
        final String _tmpDurationText;
        _tmpDurationText = _cursor.getString(_cursorIndexOfPlayedDate);
        _tmpVideoItem.setDurationText(_tmpDurationText);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _tmpVideoItem.setFormat(_tmpDescription);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfDurationText);
        _tmpVideoItem.setExtra(_tmpExtra);
        final int _tmpKind;
        _tmpKind = _cursor.getInt(_cursorIndexOfFormat);
        _tmpVideoItem.setKind(_tmpKind);
        _result = new SongHolder();
        final String _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        _result.setPlaylistId(_tmpPlaylistId);
        _result.setSong(_tmpVideoItem);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes every playlists row matching the pattern; `videos` is not touched.
   */
  @Override
  public void deletePlaylist(final String playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylist.acquire();
    int _argIndex = 1;
    // A null playlistId binds NULL and deletes nothing. "%" deletes every row whose playlistId is
    // not NULL.
    if (playlistId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, playlistId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePlaylist.release(_stmt);
    }
  }
}
