package com.GarteNo.FishDiary;

import com.GarteNo.FishDiary.server.PoiServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the POI server replacement once for the whole test run, before any Application reads
 * its setting: PoiRepository keeps the base URL it read first.
 */
public class ReplacementServers extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("fishdiary.poi.url") == null) {
            System.setProperty("fishdiary.poi.url", PoiServer.start().url());
        }
    }
}
