/*
 * One schema upgrade step that changes the given greenDAO database in place.
 */
package com.zennetra.picamera.data.upgrade;

import org.greenrobot.greendao.database.Database;

public interface DbMigration {
    void migrate(Database db);
}
