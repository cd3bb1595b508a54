/*
 * Lets the user choose a screen background in one of three ways, each ending with RESULT_OK and
 * finish(): a grid item stores "#BG" plus its id in the "background_bg" preference, the random
 * button stores "#BG_RANDOM", and a gallery image is cropped and saved. The gallery path runs from
 * the chooser through onActivityResult, an optional READ_EXTERNAL_STORAGE request, the cropper,
 * and then resizeAndSavePhotoImg, which writes a PNG and stores "USER_BG". The layout size
 * captured on first window focus is shared state that sets the crop aspect ratio, the decode
 * sample size and the final image size.
 */
package com.h2m.goal.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.list.BackgroundListAdapter;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RealPathUtil;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.model.Common.BackgroundData;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BackgroundActivity extends BaseActivity {
    RelativeLayout layoutBackground;
    Button btnBack;
    TextView textTitle;

    Button btnSelectBackground;
    Button btnRandomBackground;

    RecyclerView listBG;
    GridLayoutManager gridLayoutManager;
    BackgroundListAdapter bgListAdapter;

    /**
     * Per instance, so each new activity re-reads the layout size on its first focus.
     */
    boolean isFirstLoading = true;
    /**
     * Static, so the values outlive the instance. Both are 0 until the first onWindowFocusChanged,
     * and getBitmapSize treats 0 as "no sampling".
     */
    private static int PAINTBOARD_WIDTH;
    private static int PAINTBOARD_HEIGHT;

    /**
     * Held in fields rather than locals so onDestroy can recycle whatever is still alive.
     */
    Bitmap resultBitmap = null;
    Bitmap resized = null;

    private static final int JPEG_TYPE = 0;
    private static final int PNG_TYPE = 1;

    /**
     * Keeps the picked image across the permission request so onRequestPermissionsResult can start
     * the crop with it.
     */
    Uri mCropImageUri;

    /**
     * Maps the EXIF orientation tag to clockwise degrees. An unreadable file, a missing tag (read
     * as -1) or any mirrored or normal orientation all yield 0.
     */
    public static synchronized int GetExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if(exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if(orientation != -1) {
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }

        return degree;
    }

    public static synchronized Bitmap GetRotatedBitmap(Bitmap bitmap, int degree) {
        if(degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // Rotates about the bitmap's centre. createBitmap then sizes the output to the rotated
            // bounds, so 90° turns 4000x3000 into 3000x4000.
            m.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // The input is recycled only when a new bitmap was made, so callers must use the
                // returned bitmap and drop their old reference. On OutOfMemoryError the input
                // comes back unrotated.
                if(bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
            }
        }
        return bitmap;
    }

    /**
     * Returns whether the file was written; a failure is also logged.
     */
    private boolean SaveBitmapToFileCache(Bitmap bitmap, String strFilePath, int quality, int saveFlag) {

        UtilManager.ELog("BGActivity", strFilePath);
        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;

        try {
            // Only JPEG_TYPE and PNG_TYPE write image data. Any exception from creating, opening
            // or compressing returns false, and the stream is still closed in finally.
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);

            if(saveFlag == JPEG_TYPE) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } else if(saveFlag == PNG_TYPE) {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            }

            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initView() {
        layoutBackground = findViewById(R.id.layoutBackground);
        btnBack = findViewById(R.id.btnBack);

        btnSelectBackground = findViewById(R.id.btnSelectBackground);
        btnRandomBackground = findViewById(R.id.btnRandomBackground);

        textTitle = findViewById(R.id.textTitle);
        MApp.getMAppContext().setNormalFontToView(textTitle);

        listBG = findViewById(R.id.listBG);
        // Two-column grid of the built-in backgrounds.
        gridLayoutManager = new GridLayoutManager(this, 2);
        listBG.setLayoutManager(gridLayoutManager);

        bgListAdapter = new BackgroundListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View view) {

                // The stored value is "#BG" plus the item's bg_id, so id 5 becomes "#BG5".
                MApp.getMAppContext().getDataManager().setPrefString("background_bg", "#BG" + bgListAdapter.getItem(position).bg_id);
                setResult(RESULT_OK);
                finish();
            }
        });

        // Must come before setAdapter, because RecyclerView rejects this call once the adapter has
        // observers.
        bgListAdapter.setHasStableIds(true);
        listBG.setAdapter(bgListAdapter);
    }

    private void selectGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // The result returns to onActivityResult under REQ_IMAGE_PICKER.
        startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.add_image_select)), Definition.REQ_IMAGE_PICKER);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRandomBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MApp.getMAppContext().getDataManager().setPrefString("background_bg", "#BG_RANDOM");
                setResult(RESULT_OK);
                finish();
            }
        });

        btnSelectBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGallery();
            }
        });
    }

    /**
     * Both pick request codes lead to the same permission check, and the crop result leads to
     * resizeAndSavePhotoImg. A crop error only shows a toast and leaves the activity open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branch handles the cropper library's own picker code. The REQ_IMAGE_PICKER case below handles
        // this activity's chooser, and both paths lead to the same permission check and crop.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                // no permissions required or already grated, can start crop image activity
                startCropImageActivity(imageUri);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropper's output URI is turned into a file path because
                // resizeAndSavePhotoImg decodes from a path and deletes that file afterwards.
                String imagePath = RealPathUtil.getRealPath(this, result.getUri());
                resizeAndSavePhotoImg(imagePath);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, R.string.add_image_loading_filed, Toast.LENGTH_SHORT).show();
            }
        }

        // Cancelled or failed results stop here. Only the gallery chooser code reaches the switch.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case Definition.REQ_IMAGE_PICKER:
                // data is read without a null check and is assumed non-null whenever RESULT_OK is
                // returned.
                Uri imageUri = data.getData();
                if (imageUri == null) {
                    Toast.makeText(this, R.string.add_fail_upload_photo, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    mCropImageUri = imageUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                } else {
                    // no permissions required or already grated, can start crop image activity
                    startCropImageActivity(imageUri);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first, because initView looks up the views it inflates.
        setContentView(R.layout.activity_background);

        // When the preference is set, the screen can appear over the lock screen and dismiss the
        // keyguard.
        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // initView creates the adapter and buttons that setBtnClickListener and
        // loadBackgroundImage then use, so this order is required.
        initView();
        setBtnClickListener();
        // The folder is created and a user background file that is no longer in use is removed.
        setImageAndDataFolderName();
        loadBackgroundImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the decoded and cropped bitmaps, then the view tree's drawables through
        // RecycleUtils.
        if(resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if(resized != null) {
            resized.recycle();
            resized = null;
        }

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());

        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes through the overridden finish, so it gets the same fade-out as every other
        // exit.
        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // The crop starts only if a URI was kept and the first permission was granted. A
            // denial or empty result only shows a toast.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, R.string.add_image_permission_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Initialize only once for first loading
        if(isFirstLoading) {
            // The layout has its real size only after layout, so it is read on first focus. Later
            // focus changes do not update it.
            PAINTBOARD_WIDTH = layoutBackground.getWidth();
            PAINTBOARD_HEIGHT = layoutBackground.getHeight();
            isFirstLoading = false;
        }
    }

    /**
     * Scales the cropped image to cover the layout, centre-crops it to the exact layout size, and
     * saves it as PNG. The source file is then deleted and, once saved, "USER_BG" is stored.
     */
    public void resizeAndSavePhotoImg(String strRealPath) {
        // Get Bitmap info
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled in. The call decodes no
        // pixels and returns null.
        opts.inJustDecodeBounds = true;
        resultBitmap = BitmapFactory.decodeFile(strRealPath, opts);

        // Resizing
        BitmapFactory.Options realOpts = getBitmapSize(opts);
        // Second decode with the sample size chosen from those bounds.
        resultBitmap = BitmapFactory.decodeFile(strRealPath, realOpts);

        int exifDegree = GetExifOrientation(strRealPath);
        // Rotation comes after decoding, so the scale factors below use the upright width and
        // height.
        resultBitmap = GetRotatedBitmap(resultBitmap, exifDegree);

        // Example: a layout of 1080x1920 and an upright bitmap of 1200x2000 give widthScale 0.9
        // and heightScale 0.96.
        float widthScale = (float)PAINTBOARD_WIDTH / (float)resultBitmap.getWidth();
        float heightScale = (float)PAINTBOARD_HEIGHT / (float)resultBitmap.getHeight();
        Bitmap tempBitmap = null;
        boolean saved;

        // The cropper's output file is deleted once decoded, whether or not the save later
        // succeeds.
        File deleteFile = new File(strRealPath);
        deleteFile.delete();

        String resultFile = UtilManager.getInstance().getBGFilePath(this);
        File fileCacheItem = new File(resultFile);

        // Any earlier user background is removed before the new one is written to the same path.
        if(fileCacheItem.exists()) {
            UtilManager.ELog("BGActivity", resultFile + "=Delete()");
            fileCacheItem.delete();
        }

        // An exact size match skips scaling and cropping.
        if(widthScale == 1.f && heightScale == 1.f) {
            // Result
            saved = SaveBitmapToFileCache(resultBitmap, resultFile, 100, PNG_TYPE);
        } else {
            int cropStartX = 0;
            int cropStartY = 0;
            int newWidth = 0;
            int newHeight = 0;

            // The larger scale is applied to both sides so the image covers the layout, and the
            // overflow is split evenly. In the example heightScale wins, so newWidth is
            // (int)(1200*0.96)=1152, newHeight is 1920 and cropStartX is (1152-1080)/2=36.
            if(widthScale > heightScale) {
                // Width Sync
                newWidth = PAINTBOARD_WIDTH;
                newHeight = (int)((float)resultBitmap.getHeight() * widthScale);
                cropStartY = (newHeight - PAINTBOARD_HEIGHT) / 2;

                tempBitmap = Bitmap.createScaledBitmap(resultBitmap, newWidth, newHeight, true);
            } else {
                // Height Sync
                newWidth = (int)((float)resultBitmap.getWidth() * heightScale);
                newHeight = PAINTBOARD_HEIGHT;
                cropStartX = (newWidth - PAINTBOARD_WIDTH) / 2;

                tempBitmap = Bitmap.createScaledBitmap(resultBitmap, newWidth, newHeight, true);
            }

            // Cropping
            resized = Bitmap.createBitmap(tempBitmap, cropStartX, cropStartY, PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT);
            // Result
            saved = SaveBitmapToFileCache(resized, resultFile, 100, PNG_TYPE);

            // Only the scaled intermediate is recycled here. resized stays for onDestroy.
            if(tempBitmap != null) {
                tempBitmap.recycle();
                tempBitmap = null;
            }
        }

        // On failure the preference is left unchanged and the activity stays open.
        if(!saved) {
            Toast.makeText(this, R.string.add_image_loading_filed, Toast.LENGTH_SHORT).show();
            return;
        }

        // The "USER_BG" marker also stops setImageAndDataFolderName from deleting this file on the
        // next launch.
        MApp.getMAppContext().getDataManager().setPrefString("background_bg", "USER_BG");

        setResult(RESULT_OK);
        finish();
    }

    public void setImageAndDataFolderName() {
        // Data Folder
        String extPath = UtilManager.getInstance().getBGFolderPath(this);
        // mkdir creates only the last directory of the path.
        File dataPath = new File(extPath);
        if(!dataPath.isDirectory()) {
            dataPath.mkdir();
        }

        // Remove, unless it is the background in use
        String strFilePath = UtilManager.getInstance().getBGFilePath(this);
        File fileCacheItem = new File(strFilePath);
        // The saved user image is removed whenever the stored background is not "USER_BG", for
        // example after a built-in or random one was chosen.
        if(fileCacheItem.exists() && !"USER_BG".equals(MApp.getMAppContext().getDataManager().getPrefString("background_bg", ""))) {
            UtilManager.ELog("BGActivity", strFilePath + "=Delete()");
            fileCacheItem.delete();
        }
    }

    /**
     * Chooses a power-of-two inSampleSize from bounds already read by a decode with
     * inJustDecodeBounds, and switches that flag off so the same options decode pixels.
     */
    public BitmapFactory.Options getBitmapSize(BitmapFactory.Options opts) {
        int targetWidth = PAINTBOARD_WIDTH;
        int targetHeight = PAINTBOARD_HEIGHT;

        // Before the layout size is known, no sampling is applied.
        if(targetWidth == 0 || targetHeight == 0) {
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;
            return opts;
        }

        // Whichever side differs more from the target decides the ratio.
        int heightDiff = opts.outHeight - targetHeight;
        // Example: 3000x4000 against a target of 1080x1920 gives heightDiff 2080 and widthDiff
        // 1920, so height decides.
        int widthDiff = opts.outWidth - targetWidth;
        Boolean isVerticalHeightGreater = Math.abs(heightDiff) >= Math.abs(widthDiff);
        double rate = 1;

        // Sampling applies only when width*height*2 is at least 16384, that is 8192 pixels or
        // more.
        if(opts.outHeight * opts.outWidth * 2 >= 16384) {
            if(isVerticalHeightGreater) {
                // The division is integer before the cast: 4000/1920 gives 2, not 2.08. An image
                // smaller than the target gives 0.
                rate = (double) (opts.outHeight / targetHeight);
            } else {
                rate = (double) (opts.outWidth / targetWidth);
            }

            double log2 = Math.log(2);
            // Rounds down to a power of two: rate 2 gives 2, and rate 3 gives 2. Rate 0 gives log
            // of 0, which is negative infinity, so the result is 0, which BitmapFactory treats
            // like 1.
            opts.inSampleSize = (int) Math.pow(2, Math.floor(Math.log(rate) / log2));
        }

        opts.inJustDecodeBounds = false;
        // Scratch buffer for the decoder.
        opts.inTempStorage = new byte[16384];
        return opts;
    }

    public void loadBackgroundImage() {
        // Clearing first keeps repeated calls from duplicating the items.
        bgListAdapter.clear();

        // Builds ids 1 to BG_IMAGE_NUM with names "bg_1" to "bg_74".
        for (int i = 1; i <= Definition.BG_IMAGE_NUM; i++) {
            String bgName = "bg_" + i;

            BackgroundData bgData = new BackgroundData();
            // This id becomes the "#BG" suffix stored on click.
            bgData.bg_id = i;
            bgData.bg_name = bgName;

            bgListAdapter.addData(bgData);
        }

        bgListAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every close path, because the back key and all selections call finish.
        overridePendingTransition(0, R.anim.fade_out);// fade out on close
    }

    private void startCropImageActivity(Uri imageUri) {
        // The crop uses the layout's aspect ratio, so the JPEG returned under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE already matches the final image's proportions before it
        // is resized.
        CropImage.activity(imageUri)
                .setAspectRatio(PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT)
                .setOutputCompressQuality(80)
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .start(this);
    }
}
