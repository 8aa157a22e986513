package com.GarteNo.FishDiary.data.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the diary sync adapter to the system's sync manager.
 */
public final class FishDiarySyncService extends Service {

    private static final Object lock = new Object();

    private static FishDiarySyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new FishDiarySyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
