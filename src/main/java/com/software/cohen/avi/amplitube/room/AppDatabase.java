/*
 * Room database with one VideoDao; AppDatabase_Impl supplies the working implementation.
 */
package com.software.cohen.avi.amplitube.room;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract VideoDao getVideoDao();
}
