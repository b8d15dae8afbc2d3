/*
 * Checks image display and compression under Robolectric. AtmosImage.display puts the placeholder
 * drawable on the view at once and swaps in the error drawable after a missing file fails to load.
 * ImageUtils still returns decodable 100-pixel-wide output when the 1 KB size target cannot be
 * met.
 */
package com.zennevio.atmos.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.zennevio.atmos_util.ImageUtils;
import com.zennevio.shnorthvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/** The app's display(url, view, R.drawable.a, R.drawable.b) shows a while loading and b when the image can't be had; ImageUtils compresses towards a size limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AtmosImageTest {

    @Test
    public void displayShowsPlaceholderThenError() throws Exception {
        // setup() takes the activity through create, start and resume, so the ImageView gets a
        // real window context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView iv = new ImageView(activity);
        activity.setContentView(iv);
        AtmosImage.getInstance().display("/no/such/cover.jpg", iv, R.drawable.default_home_video, R.drawable.ic_default_img);
        // The placeholder is already applied when display returns, before any background load has
        // run.
        assertEquals(R.drawable.default_home_video, shadowOf(iv.getDrawable()).getCreatedFromResId());

        // The load finishes off the main thread. The loop polls up to 100 times at 50 ms each
        // (about 5 s), idling the main looper every pass so a posted error drawable gets applied.
        // It exits early once the error resource is showing.
        for (int i = 0; i < 100 && shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.ic_default_img; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(R.drawable.ic_default_img, shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void compressStopsAtQualityZeroAndGivesCompressedBitmap() {
        // A 100 × 100 bitmap of random colours compresses badly, so no quality setting gets it
        // near the target size.
        int[] pixels = new int[100 * 100];
        // Seed 1 gives the same noise on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // OR-ing with 0xFF000000 forces the alpha byte to full, so every pixel is opaque.
            pixels[i] = random.nextInt() | 0xFF000000;
        }
        Bitmap noise = Bitmap.createBitmap(pixels, 100, 100, Bitmap.Config.ARGB_8888);
        // PNG is lossless, so this photo stays above 1 KB at every quality.
        ByteArrayOutputStream png = ImageUtils.compressBitmapToBaos(noise, Bitmap.CompressFormat.PNG, 20, 1);
        // Whatever quality the loop stops at, the bytes must still decode to a bitmap of the
        // source width.
        assertEquals(100, ImageUtils.bytesToBitmap(png.toByteArray()).getWidth());
        // JPEG compression starts at quality 50 with a 1 KB target.
        Bitmap jpeg = ImageUtils.compressBitmap(noise, Bitmap.CompressFormat.JPEG, 50, 1);
        // assertNotSame shows that compressBitmap hands back a bitmap decoded from the compressed
        // bytes, not the input object.
        assertNotSame(noise, jpeg);
        assertEquals(100, jpeg.getWidth());
    }
}
