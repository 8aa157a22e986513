/*
 * Decodes images from content Uris into Bitmaps, with optional downsampling to fit a target box.
 * It also reads thumbnails and orientation from the platform media store, estimates a Bitmap's
 * memory size, and configures the Universal Image Loader singleton. createBitmapScaled depends on
 * getBitmapSize for a bounds-only first pass, then opens the stream a second time for the real
 * decode. Each decode opens its own stream through AndroidUtils.openInputStream and closes it
 * itself. The methods share no state.
 */
package com.AlvoRa.Image;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.AlvoRa.Utils.AndroidUtils;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class BitmapHelper {


    /**
     * Получить информацию по размеру фото без создания самого
     * растрового изображения
     */
    public static BitmapFactory.Options getBitmapSize( Context context, Uri imageURI ) throws IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating pixels, so the returned Options carry only the image size to the caller.
        options.inJustDecodeBounds = true;

        InputStream is = AndroidUtils.openInputStream( context, imageURI );
        try {
            BitmapFactory.decodeStream( is, null, options );
        } finally {
            // Closing in finally releases the stream even when decoding throws.
            is.close();
        }
        return options;
    }


    /**
     * Получить размер BITMAP в БАЙТАХ
     */
    public static int getBitmapByteCount( Bitmap bitmap ){

        int byteCount = 0;
        try {

            // getByteCount is looked up by reflection so the code still runs where that method is
            // absent; any failure drops to the estimate below.
            Method m = Bitmap.class.getMethod("getByteCount");
            byteCount = (Integer) m.invoke(bitmap);

        } catch ( Exception e ) {

            // The estimate assumes 4 bytes per pixel, as in ARGB_8888; for example, 100x50 gives
            // 20000 bytes.
            byteCount = bitmap.getWidth() * 4 * bitmap.getHeight();

        }

        return byteCount;

    }

    
    public static Bitmap createBitmap( Context context, Uri imageURI ) throws IOException {

        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inDither = false;
        // Purgeable and input-shareable let the platform reclaim the pixel memory and re-decode it
        // later on versions that honour these flags.
        opts.inPurgeable=true;
        opts.inInputShareable=true;

        InputStream is = AndroidUtils.openInputStream( context, imageURI );
        try {
            return BitmapFactory.decodeStream( is, null, opts);
        } finally {
            is.close();
        }

    }



    /**
     * Загрузить изображения для отображения на указанных размерах ( width x height )
     * Сначала загружаеть image, измеряем его размеры, расчитываем коэфициент увеличения или уменьшения
     * и заново производим создание image
     */
    public static Bitmap createBitmapScaled( Context context, Uri imageURI, int width, int height ) throws IOException {

        BitmapFactory.Options options = BitmapHelper.getBitmapSize( context, imageURI );

        options.inJustDecodeBounds = false;
        float scaleW = (float)options.outWidth / width;
        float scaleH = (float)options.outHeight / height;
        // Taking the larger ratio makes both sides fit the box, and the floor of 1 means small
        // images are never upscaled. Example: 4000x3000 into 800x600 gives 5; the decoder rounds a
        // sample size down to a power of two, so 4, and decodes 1000x750.
        double scale = Math.max( 1, Math.max( scaleW, scaleH ) );
        options.inSampleSize = (int)scale;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap bitmap;
        InputStream is = AndroidUtils.openInputStream( context, imageURI );
        try {
            bitmap = BitmapFactory.decodeStream( is, null, options );
        } finally {
            is.close();
        }

        // после декодирования размеры изменены
        float scaleW2 = (float)options.outWidth / width;
        float scaleH2 = (float)options.outHeight / height;
        double scale2 = Math.max( 1, Math.max( scaleW2, scaleH2 ) );

        // масштабируем до нужного размера
        return Bitmap.createScaledBitmap( bitmap, (int) (options.outWidth / scale2), (int)(options.outHeight / scale2) , false );


    }






    /**
     * Получить миничтюрную картинку из базы данных
     */
    public static Bitmap getImageStoreBitmap( Context context, Uri imageUri, int size ){


            // запрос для получения необходимой информации
            // с целью манипулирования Bitmap
            Cursor cursor = context.getContentResolver().query( imageUri,
                    new String[] { MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.ORIENTATION },
                    null, null, null );

            // thumb stays null when the cursor is null or empty, or when no thumbnail is returned.
            Bitmap thumb = null;

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                // идентификатор и ориентация изображения
                long imageID = cursor.getLong( 0 );
                // Columns are read by index and follow the projection order: 0 is _ID and 1 is
                // ORIENTATION.
                int orientation = cursor.getInt( 1 );

                // The cursor is closed before the thumbnail request because only these two values
                // are needed from it.
                cursor.close();

                // получение миниатюры
                thumb = MediaStore.Images.Thumbnails.getThumbnail( context.getContentResolver(), imageID, size, null);

                // поворот миниатюры
                if (thumb != null && orientation != 0) {

                    // создать matrix
                    Matrix matrix = new Matrix();
                    // ORIENTATION is stored in degrees, for example 90, so the thumbnail is turned
                    // to match; createBitmap with filter true smooths the rotated pixels.
                    matrix.postRotate( orientation );
                    // повернутая миниатюра
                    thumb = Bitmap.createBitmap( thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, true );

                }

            } else if (cursor != null) {
                cursor.close();
            }

            return thumb;

    }




    /**
     * Получить ориентацию изображения
     */
    public static int getOrientation( Context context, Uri imageUri ){

        Cursor cursor = context.getContentResolver().query( imageUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null );
        int result;

        // -1 means the query did not return exactly one row; otherwise the stored orientation in
        // degrees is returned.
        if ( cursor.getCount() != 1 ) {

            result = -1;

        }else{

            cursor.moveToFirst();
            result = cursor.getInt( 0 );

        }
        cursor.close();

        return result;

    }






    /**
     * Builds the global ImageLoader configuration with defaults of memory and disc caching, exact
     * scaling and ARGB_8888. A null discCache selects an unlimited cache in the app cache
     * directory.
     */
    public static void initUniversalImageLoader( final Activity activity, DiscCacheAware discCache ){

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The screen size caps the dimensions of images written to the disc cache, which stores
        // them as PNG with quality 75.
        int SCAN_IMAGE_WIDTH = displaymetrics.widthPixels;
        int SCAN_IMAGE_HEIGHT = displaymetrics.heightPixels;

        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .cacheInMemory()
                .imageScaleType( ImageScaleType.EXACTLY )
                .bitmapConfig( Bitmap.Config.ARGB_8888 )
                .displayer( new SimpleBitmapDisplayer() )
                .build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(activity.getApplicationContext())
                .discCacheExtraOptions( SCAN_IMAGE_WIDTH, SCAN_IMAGE_HEIGHT, Bitmap.CompressFormat.PNG, 75 )
                .discCacheFileNameGenerator( new HashCodeFileNameGenerator() )
                .threadPoolSize( 5 )
                .threadPriority( Thread.NORM_PRIORITY - 2 )
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions( option );

        if ( discCache != null ){
            builder.discCache( discCache );
        }else{
            builder.discCache( new UnlimitedDiscCache( StorageUtils.getCacheDirectory( activity ) ) );
        }

        ImageLoaderConfiguration config = builder.build();

        ImageLoader.getInstance().init(config);


    }




}
