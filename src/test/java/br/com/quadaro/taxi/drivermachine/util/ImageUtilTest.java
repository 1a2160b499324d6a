package br.com.quadaro.taxi.drivermachine.util;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

/**
 * The gallery photo of the sign-up is decoded at the largest power-of-two reduction that keeps
 * both sides at least the size asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    private static ByteArrayInputStream png(int largura, int altura) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank image; only its size matters to the reduction.
        ImageIO.write(new BufferedImage(largura, altura, BufferedImage.TYPE_INT_RGB), "png", out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    public void reduzPelaMaiorPotenciaDeDoisQueCabe() throws Exception {
        // 1/4 would give 850x500, so the height keeps it at 1/2.
        Bitmap b = ImageUtil.decodeSampledBitmapFromResourceMemOpt(png(3400, 1800), 800, 800);
        assertEquals(1700, b.getWidth());
        assertEquals(900, b.getHeight());
        // 3400 at 1/4 is 850, which is at least 800; 1/8 would give 425.
        b = ImageUtil.decodeSampledBitmapFromResourceMemOpt(png(3400, 3400), 800, 800);
        assertEquals(850, b.getWidth());
        // 600x400 is already smaller than asked, so it is not reduced.
        b = ImageUtil.decodeSampledBitmapFromResourceMemOpt(png(600, 400), 800, 800);
        assertEquals(600, b.getWidth());
    }
}
