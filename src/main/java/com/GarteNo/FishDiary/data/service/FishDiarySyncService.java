package com.GarteNo.FishDiary.data.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the diary sync adapter to the system's sync manager.
 */
public final class FishDiarySyncService extends Service {

    private FishDiarySyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        syncAdapter = new FishDiarySyncAdapter(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
