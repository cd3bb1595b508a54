/*
 * Drives the background picker the way FirstscreenActivity launches it. @Before opens the first
 * screen, answers its menu popup with the background choice and keeps the intent then started for
 * BackgroundActivity under request 1012. Each test opens pickers from that intent and feeds their
 * results back into the first screen by hand, because Robolectric does not pass results between
 * activities. Choices are read back from the background_bg preference. A photo goes through the
 * gallery chooser (request 1015), the cropper activity and, for a file that cannot be read, the
 * storage permission request.
 */
package com.h2m.goal.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.view.popup.PopupFirstscreenMenu;
import com.h2m.goal.view.popup.PopupTestBase;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing the first screen's background: a bundled image, a random one or an own photo through
 * the picker and the cropper, and the first screen showing the choice.
 */
public class BackgroundActivityTest extends PopupTestBase {

    private FirstscreenActivity first;
    private Intent started;

    @Before
    public void openFromTheFirstScreen() {
        // Both settings are stored before the first screen opens, so its startup already sees
        // them.
        app.getDataManager().setPrefInteger("lockscreen_guide", 2);
        app.getDataManager().setPrefString("server_url", "http://127.0.0.1:9/");
        first = open(FirstscreenActivity.class);
        // The menu's "background" answer (its own flow is in FirstscreenMenuTest).
        click(first, R.id.btnMenu);
        // The menu popup's request 3020 is answered with SideMenuResult 0, after which the first
        // screen starts the picker.
        answer(first, started(first, PopupFirstscreenMenu.class, 3020), new Intent().putExtra("SideMenuResult", 0));
        started = started(first, BackgroundActivity.class, 1012);
    }

    private String bg() {
        return app.getDataManager().getPrefString("background_bg", "");
    }

    /** Hands the picker's own result back to the first screen. */
    private void handBack(BackgroundActivity picker) {
        // The picker must have finished itself after the choice. Its result code and intent are
        // then delivered to the first screen as a returning activity's would be.
        assertTrue(picker.isFinishing());
        shadowOf(first).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static ShadowActivity.IntentForResult next(Activity a, int requestCode) {
        // Takes the next intent started for a result, and fails if its request code differs.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    /** Picks the file in the gallery; returns the cropper's start, if any. */
    private static ShadowActivity.IntentForResult pick(BackgroundActivity picker, Uri uri) {
        click(picker, R.id.btnSelectBackground);
        Intent chooser = next(picker, 1015).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The gallery's answer carries the Uri as data. What the picker starts next is returned:
        // the cropper, the permission request, or null when nothing was started.
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        return shadowOf(picker).getNextStartedActivityForResult();
    }

    /** Runs the cropper stand-in with the intent the picker started and feeds its result back. */
    private static void crop(BackgroundActivity picker, ShadowActivity.IntentForResult start) {
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, start.requestCode);
        // Only create() runs; whatever result the cropper has set by then is what the picker
        // receives.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, start.intent).create().get();
        shadowOf(picker).receiveResult(start.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static void tap(BackgroundActivity picker, int position) {
        ((RecyclerView) picker.findViewById(R.id.listBG)).scrollToPosition(position);
        row(picker, R.id.listBG, position).itemView.performClick();
    }

    @Test
    public void aBundledOrRandomBackgroundIsSavedAndShown() {
        // The list holds 74 entries, and a tap stores the row number: position 6 gives #BG7 and
        // position 29 gives #BG30.
        assertEquals(74, rows(open(BackgroundActivity.class, started), R.id.listBG));
        BackgroundActivity picker = open(BackgroundActivity.class, started);
        tap(picker, 6);
        assertEquals("#BG7", bg());
        handBack(picker);
        // frontBG is hidden for #BG7 and shown for #BG30, so the overlay depends on which bundled
        // image was chosen.
        assertEquals(View.GONE, first.findViewById(R.id.frontBG).getVisibility());

        picker = open(BackgroundActivity.class, started);
        tap(picker, 29);
        assertEquals("#BG30", bg());
        handBack(picker);
        assertEquals(View.VISIBLE, first.findViewById(R.id.frontBG).getVisibility());

        picker = open(BackgroundActivity.class, started);
        click(picker, R.id.btnRandomBackground);
        assertEquals("#BG_RANDOM", bg());
        handBack(picker);
        // The random choice is still stored after the first screen handles the result.
        assertEquals("#BG_RANDOM", bg());
    }

    @Test
    public void anOwnPhotoIsCroppedScaledToTheScreenAndShown() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // A 300 by 900 source whose saved copy must come out at the board's size, which shows it
        // was scaled rather than copied.
        ImageIO.write(new BufferedImage(300, 900, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        // The window gets its focus once shown, as on a device; the picker takes its size then.
        BackgroundActivity picker = Robolectric.buildActivity(BackgroundActivity.class, started).setup().windowFocusChanged(true).get();
        View board = picker.findViewById(R.id.layoutBackground);
        assertTrue(board.getWidth() > 0 && board.getHeight() > 0);
        crop(picker, pick(picker, Uri.fromFile(photo)));

        assertEquals("USER_BG", bg());
        File saved = new File(UtilManager.getInstance().getBGFilePath(app));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the width and height, without decoding pixels.
        BitmapFactory.decodeFile(saved.getPath(), size);
        assertEquals(board.getWidth(), size.outWidth);
        assertEquals(board.getHeight(), size.outHeight);
        // The cropper's temporary file is gone.
        assertEquals(0, app.getCacheDir().listFiles((dir, name) -> name.startsWith("cropped")).length);

        ImageView shown = first.findViewById(R.id.imgLockBG);
        // Cleared so the wait below passes only once the first screen has loaded the photo again
        // after the result.
        shown.setImageDrawable(null);
        handBack(picker);
        assertEquals("USER_BG", bg());
        assertEquals(View.VISIBLE, first.findViewById(R.id.frontBG).getVisibility());
        // The image is set some time after the result arrives, so a direct check could run too
        // early.
        FirstscreenActivityTest.waitFor(() -> shown.getDrawable() != null);
        assertEquals(board.getWidth(), shown.getDrawable().getIntrinsicWidth());
        assertEquals(board.getHeight(), shown.getDrawable().getIntrinsicHeight());

        // Opening the picker again and leaving it keeps the photo in use.
        back(open(BackgroundActivity.class, started));
        // Backing out of a reopened picker must leave the saved photo on disk.
        assertTrue(saved.exists());
    }

    @Test
    public void aPhotoThatCannotBeReadIsRefused() {
        // The picker came back without a Uri.
        BackgroundActivity picker = open(BackgroundActivity.class, started);
        // Without a Uri nothing more is started, and the picker shows the upload failure message.
        assertEquals(null, pick(picker, null));
        assertRefused(picker, R.string.add_fail_upload_photo);

        // A file that can't be opened asks for the storage permission first.
        ShadowActivity.IntentForResult ask = pick(picker, Uri.fromFile(new File(app.getCacheDir(), "gone.jpg")));
        assertEquals(CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE, ask.requestCode);
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // A denial ends in the permission failure message. A later grant starts the cropper on the
        // missing file, which ends in the loading failure message.
        picker.onRequestPermissionsResult(CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertRefused(picker, R.string.add_image_permission_failed);
        picker.onRequestPermissionsResult(CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        crop(picker, next(picker, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE));
        assertRefused(picker, R.string.add_image_loading_filed);

        back(picker);
        finishedWith(picker, Activity.RESULT_CANCELED);
        // Read with #BG_RANDOM as its default, so this passes when nothing was stored or when the
        // random choice is stored, and fails on any other value.
        assertEquals("#BG_RANDOM", app.getDataManager().getPrefString("background_bg", "#BG_RANDOM"));
    }
}
