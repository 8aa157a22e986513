/*
 * Holds the client state for the POI server in static fields shared by every caller: credentials,
 * an HTTP disk cache and a lazily built Retrofit service. Call initCache before the first
 * getService, because the client takes the cache only once. setCredentials may be called at any
 * time, since the header interceptor reads the fields on each request. loadMarkers uses the
 * service to fetch all POIs and redraw them on a map, turning micro-degree coordinates into
 * degrees and choosing an icon per type through getMarkerIcon.
 */
package com.GarteNo.FishDiary.data.poi;

import android.content.Context;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.GarteNo.FishDiary.R;
import com.GarteNo.FishDiary.data.poi.models.PoiRecordDataModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.kb.android.toolkit.graphics.DrawableUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class PoiRepository {

    /**
     * Read once when the class loads; Retrofit requires a base URL that ends in a slash for the
     * relative endpoint paths to resolve under it.
     */
    private static String baseUrl = System.getProperty("fishdiary.poi.url", "https://poi-server.example/");

    private static String user;
    private static String token;


    /**
     * The account name is stored as the user as its SHA-512 digest in hex. The token is kept
     * unchanged as the token. The header hook reads both fields on every request, so a later call
     * here affects subsequent requests.
     */
    public static void setCredentials(String accountName, String accessToken) {
        // A SHA-512 digest is 64 bytes, so the stored user is always 128 hex characters whatever
        // the account name length.
        user = new String(org.apache.commons.codec.binary.Hex.encodeHex(org.apache.commons.codec.digest.DigestUtils.sha512(accountName)));
        token = accessToken;
    }

    public static String getUser() {
        // Falls back to an empty string, the same value the interceptor sends when no credentials
        // are set.
        return user != null ? user : "";
    }

    /**
     * 16 * 1024 * 1024 = 16,777,216 bytes, the largest size the disk cache may grow to.
     */
    private static  int cacheSize = 16*1024*1024;
    private static Cache cache;
    private static PoiInterface service;

    public static void initCache(Context context) {
        cache = new Cache(context.getCacheDir(), cacheSize);
    }

    public static PoiInterface getService() {

        // Built on the first call only; later changes to cache or baseUrl do not reach the service
        // already created.
        if (service == null) {
            OkHttpClient.Builder cacheBuilder = new OkHttpClient.Builder();
            cacheBuilder.cache(cache);
            // adds the authorization headers to every request
            cacheBuilder.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                    String request = String.format("Sending request %s on %s%n%s",
                            chain.request().url(), chain.connection(), chain.request().headers());
                    // header() replaces any existing header of the same name instead of adding a
                    // second one.
                    return chain.proceed(chain.request().newBuilder()
                            .header("X-Authorization-User", user != null ? user : "")
                            .header("X-Authorization-Token", token != null ? token  : "")
                            .build());
                }
            });

            OkHttpClient client = cacheBuilder.build();

            // The Gson converter maps JSON keys straight onto the models' public field names, such
            // as location_latitude.
            final Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(PoiRepository.baseUrl)
                    .client(client)
                    .build();

            service = retrofit.create(PoiInterface.class);
        }

        return service;
    }


    public static void loadMarkers(final Context context, final GoogleMap googleMap, final Map<Marker, Long> markers) {
        PoiInterface service = getService();

        Call<List<PoiRecordDataModel>> call = service.select();
        call.enqueue(new Callback<List<PoiRecordDataModel>>() {
            @Override
            public void onResponse(Call<List<PoiRecordDataModel>> callResponse, Response<List<PoiRecordDataModel>> response) {
                // A non-2xx reply or a null map leaves the current markers as they are.
                if (response.isSuccessful() && googleMap != null) {
                    // Удаляем все маркеры с карты
                    if (markers.size() > 0) {
                        for (Marker m : markers.keySet()) {
                            m.remove();
                        }
                        markers.clear();
                    }

                    // Добавляем загруженный список маркеров на карту
                    for (PoiRecordDataModel poiRecord: response.body()) {
                        // Records with a null coordinate, or with both coordinates at zero, get no
                        // marker.
                        if (!poiRecord.hasLocation())
                            continue;

                        // Server values are micro-degrees, e.g. 55751244 / 1e6 = 55.751244
                        // degrees.
                        LatLng position = new LatLng(
                                poiRecord.location_latitude.doubleValue()/1000000.d,
                                poiRecord.location_longitude.doubleValue()/1000000.d
                        );

                        MarkerOptions options = new MarkerOptions().position(position);
                        options.title(poiRecord.name);
                        options.icon(getMarkerIcon(context, poiRecord.type));
                        // Keys are the Marker objects returned by addMarker; values are the POI
                        // _uid they stand for.
                        markers.put(googleMap.addMarker(options), poiRecord._uid);
                    }
                }
            }

            // A failed request is ignored, so the previous markers stay on the map.
            @Override
            public void onFailure(Call<List<PoiRecordDataModel>> callError, Throwable t) {
            }

        });
    }

    public static BitmapDescriptor getMarkerIcon(Context context, Integer type) {
        BitmapDescriptor result;
        // Switching on the Integer unboxes type.
        switch (type) {
            case 1:
                result = BitmapDescriptorFactory.fromBitmap(DrawableUtils.toBitmap(context, R.drawable.ic_poi_type_1_24x24));
                break;
            case 2:
                result = BitmapDescriptorFactory.fromBitmap(DrawableUtils.toBitmap(context, R.drawable.ic_poi_type_2_24x24));
                break;
            case 3:
                result = BitmapDescriptorFactory.fromBitmap(DrawableUtils.toBitmap(context, R.drawable.ic_poi_type_3_24x24));
                break;
            case 4:
                result = BitmapDescriptorFactory.fromBitmap(DrawableUtils.toBitmap(context, R.drawable.ic_poi_type_4_24x24));
                break;
            case 5:
                result = BitmapDescriptorFactory.fromBitmap(DrawableUtils.toBitmap(context, R.drawable.ic_poi_type_5_24x24));
                break;
            default:
                // Types other than 1 to 5 get the stock pin tinted at hue 210.
                result = BitmapDescriptorFactory.defaultMarker(210.0F);
        }
        return result;
    }

}
