package com.software.cohen.avi.amplitube.room;

import androidx.room.i;

/**
 * getVideoDao is the only data access entry point this database exposes.
 */
public abstract class AppDatabase extends i {
    public abstract VideoDao getVideoDao();
}
