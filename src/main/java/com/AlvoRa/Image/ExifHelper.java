/*
 * Rotates an image by a quarter turn by rewriting only its EXIF orientation tag, leaving the
 * pixels untouched. It then asks the media scanner to rescan the file so the media store sees the
 * change.
 */
package com.AlvoRa.Image;

import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;

import java.io.IOException;

public class ExifHelper {

    /**
     * Direction codes for rotateImage. Any other value keeps the orientation as read, but the tag
     * is still written and the file rescanned.
     */
    public final static int ROTATE_CW = 1;
    public final static int ROTATE_CCW = 0;


    public static void rotateImage( Context context, String path, int direction ) throws IOException {

        ExifInterface exif = new ExifInterface( path );
        int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );

        // Counter-clockwise steps are 180 to 90, 90 to normal and 270 to 180. Normal, a missing
        // tag and any flip or transpose value all become 270.
        if ( direction == ROTATE_CCW ){

            switch ( orientation ){

                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = ExifInterface.ORIENTATION_ROTATE_90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = ExifInterface.ORIENTATION_ROTATE_180;
                    break;

                default:
                    orientation = ExifInterface.ORIENTATION_ROTATE_270;
                    break;

            }

        }


        // Clockwise cycles normal to 90 to 180 to 270 and back to normal, with flip and transpose
        // values treated like normal. The two direction codes differ, so only one of the two
        // switches applies.
        if ( direction == ROTATE_CW ){

            switch ( orientation ){

                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = ExifInterface.ORIENTATION_ROTATE_270;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = ExifInterface.ORIENTATION_ROTATE_180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                    break;

                default:
                    orientation = ExifInterface.ORIENTATION_ROTATE_90;
                    break;

            }

        }


        exif.setAttribute( ExifInterface.TAG_ORIENTATION, String.valueOf( orientation ) );

        // saveAttributes writes the tag back into the file at path and throws IOException if that
        // fails.
        exif.saveAttributes();

        // The rescan passes no mime types and no callback, and it completes asynchronously.
        MediaScannerConnection.scanFile( context, new String[] { path }, null, null );


    }



}
