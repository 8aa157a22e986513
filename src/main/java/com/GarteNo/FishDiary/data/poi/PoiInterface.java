/*
 * Declares the Retrofit endpoints of the POI server: listing, fetching, creating, updating,
 * deleting and reporting POIs, adding and changing comments, and uploading and removing images.
 * PoiRepository binds this interface to a base URL and to a client that adds the user and token
 * headers, so every call here carries them. Each method returns an unexecuted Call that the caller
 * runs with execute or enqueue. The poi and poicomment POST endpoints also send a no-cache request
 * header.
 */
package com.GarteNo.FishDiary.data.poi;

import okhttp3.RequestBody;

import com.GarteNo.FishDiary.data.poi.models.PoiComment;
import com.GarteNo.FishDiary.data.poi.models.PoiCommentDataModel;
import com.GarteNo.FishDiary.data.poi.models.PoiRecordDataModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface PoiInterface {

    @GET("poi/select")
    Call<List<PoiRecordDataModel>> select();

    /**
     * Same path as the plain select, with filters added as query parameters; primitive ints are
     * always sent, so zero goes out as a value rather than being omitted.
     */
    @GET("poi/select")
    Call<List<PoiRecordDataModel>> select(@Query("type") String types, @Query("latitude") int latitude, @Query("longitude") int longitude, @Query("range") int distance, @Query("limit") int limit);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null id sends the request
     * with no id at all.
     */
    @GET("poi/get")
    Call<PoiRecordDataModel> get(@Query("id") Long id);

    @Headers("Cache-Control: no-cache")
    @POST("poi/create")
    Call<PoiRecordDataModel> create(@Body PoiRecordDataModel poiRecord);

    @Headers("Cache-Control: no-cache")
    @POST("poi/update")
    Call<PoiRecordDataModel> update(@Body PoiRecordDataModel poiRecord);

    @Headers("Cache-Control: no-cache")
    @POST("poi/delete")
    Call<Boolean> delete(@Query("id") long id);

    @Headers("Cache-Control: no-cache")
    @POST("poi/abuse")
    Call<Boolean> abuse(@Query("id") Long id);

    /**
     * Add a comment to POI
     */
    @Headers("Cache-Control: no-cache")
    @POST("poicomment/create")
    Call<PoiRecordDataModel> create(@Body PoiCommentDataModel poiComment);
    
    
    @POST()
    Call<PoiComment> updateComment(@Body PoiComment poiComment);

    @POST()
    Call<Boolean> deleteComment(@Query("id") long id);

    /**
     * Upload Image to server. Params will be passed as multipart parts.
     *
     * @return call response to execute
     */
    @Multipart
    @POST()
    Call<Response> uploadImage(@Part("description") String description, @Part("image") RequestBody image);

    @POST()
    Call<Boolean> deleteImage(@Query("id") String id);

}
