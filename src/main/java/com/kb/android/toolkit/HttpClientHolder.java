/*
 * Keeps one process-wide OkHttpClient. init must run before getClient, which throws until then,
 * and each init call builds a fresh client that replaces the held one. The client caches responses
 * in the app's cache directory up to 16 MiB (16 * 1024 * 1024 bytes). It logs full request and
 * response bodies only when the app is debuggable.
 */
package com.kb.android.toolkit;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * HttpClient holder
 */
public final class HttpClientHolder {

  private static OkHttpClient client;
  private static int cacheSize = 16 * 1024 * 1024;

  /**
   * Returns the client
   */
  public static OkHttpClient getClient() {
    if (client == null) {
      throw new RuntimeException("OkHttpClient not initialized");
    }
    return client;
  }

  /**
   * Builds the HttpClient
   */
  public static void init(Context context) {
    if (client != null) client = null;
    boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    HttpLoggingInterceptor.Level loggingLevel = debuggable
        ? HttpLoggingInterceptor.Level.BODY
        : HttpLoggingInterceptor.Level.NONE;
    OkHttpClient.Builder builder = new OkHttpClient.Builder()
        .cache(new Cache(context.getCacheDir(), cacheSize));
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    loggingInterceptor.setLevel(loggingLevel);
    client = builder.addInterceptor(loggingInterceptor).build();
  }
}
