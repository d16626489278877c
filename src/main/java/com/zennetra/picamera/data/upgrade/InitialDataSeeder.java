package com.zennetra.picamera.data.upgrade;

import org.greenrobot.greendao.database.Database;

// seeds initial data into a new database; currently there is none
public class InitialDataSeeder {
    private static final String TAG = "CameraDbPreData";

    /**
     * Does nothing with db, so calling it at any time has no effect.
     */
    public void seed(Database db) {
    }
}
