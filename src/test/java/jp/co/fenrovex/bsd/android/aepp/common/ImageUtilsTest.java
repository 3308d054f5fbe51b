package jp.co.fenrovex.bsd.android.aepp.common;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Orientation is EXIF degrees: the viewer's fixed 3 keeps pages upright, a 90° photo turns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void orientationTurnsByQuarterTurnsAndFitsTheBox() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.jpg");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "jpg", f);
        assertEquals(0, ImageUtils.getOrientation(f.getPath()));
        Bitmap page = ImageUtils.decodeBitmap(f.getPath(), 100, 100, 3, Bitmap.Config.RGB_565);
        assertEquals(100, page.getWidth());
        assertEquals(50, page.getHeight());

        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, ImageUtils.getOrientation(f.getPath()));
        Bitmap thumb = ImageUtils.decodeBitmap(f.getPath(), 95, ImageUtils.getOrientation(f.getPath()), Bitmap.Config.RGB_565);
        assertEquals(47, thumb.getWidth());
        assertEquals(95, thumb.getHeight());
    }
}
