/*
 * Reads image sizes and EXIF rotation, decodes files down to a target box, rotates bitmaps and
 * writes JPEGs. The size getters and decodeBitmap share decodeBounds, which reads only the header;
 * decodeBitmap then picks a power-of-two sample from those bounds, decodes, turns and shrinks.
 * Where a helper makes a new bitmap from one it was given, it recycles the given one.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

/**
 * Bitmap helpers. An orientation is a clockwise angle in degrees, as getOrientation reads it
 * from a file's EXIF data (0, 90, 180 or 270); decoding turns the image by it in whole quarter
 * turns, so small values such as the viewer's 3 leave the page upright.
 */
public class ImageUtils {

    /** Pixel width of an image from its bounds only, or -1 when unknown. */
    public static int getWidth(ContentResolver resolver, Uri uri) {
        return decodeBounds(resolver, uri).outWidth;
    }

    /**
     * Each call opens and reads the stream again, so getting both width and height costs two
     * reads.
     */
    public static int getHeight(ContentResolver resolver, Uri uri) {
        return decodeBounds(resolver, uri).outHeight;
    }

    public static int getWidth(String path) {
        return decodeBounds(path).outWidth;
    }

    public static int getHeight(String path) {
        return decodeBounds(path).outHeight;
    }

    public static int getImageWidth(String path) {
        return getWidth(path);
    }

    public static int getImageHeight(String path) {
        return getHeight(path);
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // These presets remain when the path is null or the header can't be read, which is how
        // callers get -1; inJustDecodeBounds fills only the sizes and decodes no pixels.
        opts.outWidth = -1;
        opts.outHeight = -1;
        if (path != null) {
            BitmapFactory.decodeFile(path, opts);
        }
        return opts;
    }

    private static BitmapFactory.Options decodeBounds(ContentResolver resolver, Uri uri) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.outWidth = -1;
        opts.outHeight = -1;
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
        } catch (Exception e) {
            // Failures to open or read are only logged, which leaves the -1 sizes.
            AppLog.log(e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                AppLog.log(e.toString());
            }
        }
        return opts;
    }

    /** Thumbnail decode fitting size x size. */
    public static Bitmap loadBitmap(String path, int size, int orientation) {
        return decodeBitmap(path, size, size, orientation, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap decodeBitmapDefaultConfig(String path, int size, int orientation) {
        return decodeBitmap(path, size, size, orientation, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap decodeBitmap(String path, int size, int orientation, Bitmap.Config config) {
        return decodeBitmap(path, size, size, orientation, config);
    }

    /**
     * Decodes the file sub-sampled and scaled to fit width x height (after turning it by the
     * orientation), or null when it can't be decoded.
     */
    public static Bitmap decodeBitmap(String path, int width, int height, int orientation,
            Bitmap.Config config) {
        BitmapFactory.Options bounds = decodeBounds(path);
        // Unknown bounds or an empty target box end here, before any pixels are decoded.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || width <= 0 || height <= 0) {
            return null;
        }
        int turns = quarterTurns(orientation);
        // An odd number of quarter turns swaps the sides that are compared with the box: a
        // 4000x3000 file at 90 is treated as 3000 wide and 4000 high.
        int srcW = (turns % 2 == 0) ? bounds.outWidth : bounds.outHeight;
        int srcH = (turns % 2 == 0) ? bounds.outHeight : bounds.outWidth;
        int sample = 1;
        // Sampling doubles until halving again would put both sides below the box: for 3000x4000
        // in 500x500 it goes 1, 2, 4, 8 and stops, as 3000/16 = 187 and 4000/16 = 250.
        while (srcW / (sample * 2) >= width || srcH / (sample * 2) >= height) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        opts.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        // Turning by the rounded quarter turns keeps the angle a multiple of 90; zero turns return
        // the same bitmap.
        bitmap = rotateBitmap(bitmap, turns * 90);
        // The smaller ratio keeps the aspect. The example decodes to 375x500, giving 500/375 and
        // 500/500, so scale is 1.0 and nothing shrinks. Images already inside the box are never
        // enlarged.
        double scale = Math.min((double) width / bitmap.getWidth(), (double) height / bitmap.getHeight());
        if (scale < 1.0) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    private static int quarterTurns(int degrees) {
        // Rounds to the nearest quarter turn and folds negatives into 0 to 3: 270 gives 3, -90
        // gives -1 and then 3, and 3 gives 0.
        return ((Math.round(degrees / 90.0f) % 4) + 4) % 4;
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        // Any multiple of 360, including 0, hands back the input object itself.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Once replaced, the input is recycled, so callers must drop their old reference to it.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        return rotate(bitmap, degrees);
    }

    /** Writes the bitmap as JPEG dir/name and returns its full path. */
    public static String saveBitmap(String dir, Bitmap bitmap, String name, int quality) {
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A false result from compress becomes the same unchecked exception as an I/O error,
            // so callers get either a path or an exception.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IllegalStateException("compress failed: " + file);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (java.io.IOException e) {
                AppLog.log(e.toString());
            }
        }
        return file.getPath();
    }

    /** The EXIF rotation of a JPEG in degrees clockwise; 0 when it has none. */
    public static int getOrientation(String path) {
        try {
            // Only the three pure rotation values map to angles; normal, missing and mirrored tags
            // give 0, as does any read failure.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getRotation(String path) {
        return getOrientation(path);
    }
}
