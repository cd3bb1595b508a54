// Stand-in for Android Image Cropper 2.x's com.theartofdev.edmodo.cropper.CropImageActivity. It
// shows no cropping frame: it decodes the image (turned upright by its EXIF orientation), cuts it
// centred to the asked aspect ratio, writes it in the asked format and quality to a new file in the
// cache dir and returns that file's Uri, or the error with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        int aspectRatioX = intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 0);
        int aspectRatioY = intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 0);
        int quality = intent.getIntExtra(CropImage.EXTRA_OUTPUT_COMPRESS_QUALITY, 90);
        Bitmap.CompressFormat format = (Bitmap.CompressFormat) intent.getSerializableExtra(CropImage.EXTRA_OUTPUT_COMPRESS_FORMAT);

        Intent result = new Intent();
        try {
            Bitmap bitmap = decodeUpright(source);
            Bitmap cropped = cropCentred(bitmap, aspectRatioX, aspectRatioY);
            File file = File.createTempFile("cropped", getExtension(format), getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                cropped.compress(format, quality, out);
            } finally {
                out.close();
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Bitmap decodeUpright(Uri source) throws IOException {
        Bitmap bitmap;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Failed to decode image: " + source);
        }

        int degrees;
        in = getContentResolver().openInputStream(source);
        try {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
        } finally {
            in.close();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Cuts the largest centred part with the ratio aspectRatioX:aspectRatioY. For example, a
     * 4000x3000 image cut to 9:16 keeps 1687x3000 from x=1156.
     */
    private static Bitmap cropCentred(Bitmap bitmap, int aspectRatioX, int aspectRatioY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        // Compared by cross-multiplying, in long so large sides cannot overflow.
        if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
            cropWidth = (int) Math.max(1, (long) height * aspectRatioX / aspectRatioY);
        } else {
            cropHeight = (int) Math.max(1, (long) width * aspectRatioY / aspectRatioX);
        }
        if (cropWidth == width && cropHeight == height) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    private static String getExtension(Bitmap.CompressFormat format) {
        if (format == Bitmap.CompressFormat.JPEG) {
            return ".jpg";
        } else if (format == Bitmap.CompressFormat.PNG) {
            return ".png";
        }
        return ".webp";
    }
}
