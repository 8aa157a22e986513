/*
 * Converts between image content Uris and file paths through the media store DATA column.
 * Single-value methods run one query and return null unless exactly one row matches. The list
 * versions call them element by element, keeping the input order and placing null wherever a
 * lookup misses.
 */
package com.AlvoRa.Image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreHelper {


    /**
     * Получить путь к изображению на основе его Uri
     */
    public static String mediaUriToPath( ContentResolver resolver, Uri mediaUri ){

        Cursor cursor = resolver.query( mediaUri, new String[]{ MediaStore.Images.Media.DATA } , null, null, null );
        String path = null;
        // A row count other than 1, whether none or duplicates, leaves path null.
        if ( ( cursor.getCount() == 1 ) && cursor.moveToFirst() ){

            path = cursor.getString( 0 );
        }
        cursor.close();

        return path;

    }


    /**
     * Получить путь к изображению на основе его Uri
     */
    public static List<String> mediaUriToPath( ContentResolver resolver, List<String> mediaUriArray ){

        List<String> mediaPathArray = new ArrayList<String>();
        for ( String uri : mediaUriArray ){
            // Each string is parsed with Uri.parse, so the output list has the same size and order
            // as the input.
            mediaPathArray.add( mediaUriToPath( resolver, Uri.parse( uri ) ) );
        }

        return mediaPathArray;

    }


    /**
     * Получить Uri медиа на основе его пути
     */
    public static List<String> mediaPathToUri( ContentResolver resolver, List<String> mediaPathArray ){

        List<String> mediaUriArray = new ArrayList<String>();
        for ( String path : mediaPathArray ){
            mediaUriArray.add( mediaPathToUri( resolver, path ) );
        }
        return mediaUriArray;

    }



    /**
     * Получить Uri медиа на основе его пути
     */
    public static String mediaPathToUri( ContentResolver resolver, String mediaPath ){

            // The path is searched only in external image storage, and DATA must match it exactly.
            Cursor cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID },
                    MediaStore.Images.Media.DATA + " = ?",
                    new String[] { mediaPath },
                    null);

            String result = null;

            if (cursor.getCount() == 1) {


                if (cursor.moveToFirst()) {
                    // The found _ID is appended to the external images Uri; id 42, for example,
                    // gives that Uri followed by /42.
                    Uri imageUri = Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString( 0 ) );
                    result = imageUri.toString();
                }

            }
            cursor.close();

            return result;

        }





}
