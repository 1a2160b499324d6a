package br.com.quadaro.taxi.drivermachine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo helpers for the sign-up screens.
 */
public class ImageUtil {

    private ImageUtil() {
    }

    /**
     * Decodes an image at a reduced size, so that a large photo does not fill the memory. The
     * stream is read once into memory and the image is decoded from those bytes with the largest
     * power-of-two sample size that still keeps both sides at least reqWidth by reqHeight; for
     * example a 4000x3000 photo asked at 800x800 is decoded at 2000x1500, since sample size 4 would
     * bring the height to 750. The caller closes the stream. Returns null if the bytes are not an
     * image.
     */
    public static Bitmap decodeSampledBitmapFromResourceMemOpt(InputStream inputStream, int reqWidth, int reqHeight) throws IOException {
        // The whole stream is copied into memory because it is decoded twice, and an InputStream
        // cannot in general be rewound.
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int lidos;
        while ((lidos = inputStream.read(buffer)) != -1) {
            saida.write(buffer, 0, lidos);
        }
        byte[] bytes = saida.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size, with no pixels allocated. With positive requested sizes, unreadable
        // bounds (-1) leave the sample size at 1.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        options.inSampleSize = calcularInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private static int calcularInSampleSize(int largura, int altura, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Halves while both halved sides stay at least the requested size. A photo already smaller
        // than requested stays at 1 and is never scaled up.
        while ((largura / (inSampleSize * 2)) >= reqWidth && (altura / (inSampleSize * 2)) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
