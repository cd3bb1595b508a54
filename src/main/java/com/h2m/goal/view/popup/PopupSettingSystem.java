/*
 * Runs a settings popup that toggles three lock-screen preferences, opens notice, share and mail
 * screens, and backs up or restores the app's database file through the system document picker.
 * Preference rows read and write the MApp data manager directly and swap their check icons to
 * match the stored value. Backup and restore are each a chain of startActivityForResult calls
 * joined in onActivityResult. Backup runs confirmation popup, then document creation, then
 * backupDB. Restore runs document pick with a name check, then confirmation popup, then restoreDB,
 * and the restoreUri and databaseDir fields carry state between those steps.
 */
package com.h2m.goal.view.popup;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.view.activity.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PopupSettingSystem extends BaseActivity {
    TextView textTitle;
    RelativeLayout layoutLockscreenTmp, layoutLockscreen, layoutFront;
    RelativeLayout layoutGuide, layoutFriend;
    RelativeLayout layoutService, layoutPrivate, layoutQnA;
    RelativeLayout layoutDataBackup, layoutDataRestore;
    TextView textLockscreenTmp, textLockscreen, textFront, textGuide, textFriend, textService, textPrivate, textQnA, textDataBackup, textDataRestore;
    Button btnBack;
    ImageView btnLockscreenTmp, btnLockscreen, btnFront;
    /**
     * Set when a restore document is picked and read when the restore confirmation returns, so it
     * must survive between the two result callbacks.
     */
    Uri restoreUri;
    /**
     * Filled lazily by getDBDir before either picker opens; only its folder name is used, to build
     * the picker's starting location.
     */
    File databaseDir;

    /**
     * Both flags only cache the last preference read; each click handler reads the preference
     * again before toggling, so the stored value is what counts.
     */
    boolean is_front = false;
    boolean lockscreen = false;

    /**
     * Copies the database file byte for byte into the document the user created, so the backup is
     * a plain copy of the database file.
     */
    private void backupDB(Uri pathUri){
        String currentDBPath = getApplicationContext().getDatabasePath(Definition.DB_NAME).toString();
        // The destination comes from the system file picker, so it is opened through the
        // ContentResolver rather than as a plain file path. Both streams close on every path.
        try (InputStream source = new FileInputStream(currentDBPath);
             OutputStream dest = getContentResolver().openOutputStream(pathUri)) {

            // Copies in 1024-byte chunks, writing only the bytes each read returned; a 2500-byte
            // file takes reads of 1024, 1024 and 452 bytes.
            byte[] readByte = new byte[1024];
            int readCount = -1;

            // read returns -1 at end of stream, which ends the loop.
            while((readCount = source.read(readByte)) > 0) {
                dest.write(readByte,0,readCount);
            }

            dest.flush();
            dest.close();
            source.close();

            // Shown only after every chunk has been written and flushed; any exception skips it
            // and shows the failure message instead.
            Toast.makeText(getApplicationContext(), getString(R.string.system_menu_backup_complete), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.system_menu_backup_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run after setContentView in onCreate, because every lookup searches the current layout,
     * and before setBtnClickListener, which attaches listeners to these fields.
     */
    private void initView() {
        textTitle = findViewById(R.id.textTitle);
        textLockscreenTmp = findViewById(R.id.textLockscreenTmp);
        textLockscreen = findViewById(R.id.textLockscreen);
        textFront = findViewById(R.id.textFront);
        textGuide = findViewById(R.id.textGuide);
        textFriend = findViewById(R.id.textFriend);
        textService = findViewById(R.id.textService);
        textPrivate = findViewById(R.id.textPrivate);
        textQnA = findViewById(R.id.textQnA);
        textDataBackup = findViewById(R.id.textDataBackup);
        textDataRestore = findViewById(R.id.textDataRestore);

        btnBack = findViewById(R.id.btnBack);
        btnLockscreenTmp = findViewById(R.id.btnLockscreenTmp);
        btnLockscreen = findViewById(R.id.btnLockscreen);
        btnFront = findViewById(R.id.btnFront);

        layoutLockscreenTmp = findViewById(R.id.layoutLockscreenTmp);
        layoutLockscreen = findViewById(R.id.layoutLockscreen);
        layoutFront = findViewById(R.id.layoutFront);
        layoutGuide = findViewById(R.id.layoutGuide);
        layoutFriend = findViewById(R.id.layoutFriend);
        layoutService = findViewById(R.id.layoutService);
        layoutPrivate = findViewById(R.id.layoutPrivate);
        layoutQnA = findViewById(R.id.layoutQnA);

        layoutDataBackup = findViewById(R.id.layoutDataBackup);
        layoutDataRestore = findViewById(R.id.layoutDataRestore);

        // Applies the app's normal font to every text label of the screen in one call.
        MApp.getMAppContext().setNormalFontToView(textTitle, textLockscreen, textFront, textGuide, textFriend, textService, textPrivate, textQnA, textLockscreenTmp, textDataBackup, textDataRestore);
    }

    private void restoreDB(Uri pathUri){
        // The open database is closed before its file is replaced, so the copy replaces the
        // file on disk rather than racing an open connection; reopening is left to whatever next
        // asks MApp for the database. The copy goes to a temporary file that replaces the
        // database only once it is whole, so a failed read leaves the database as it was.
        MApp.getMAppContext().closeDatabase();
        String currentDBPath = getApplicationContext().getDatabasePath(Definition.DB_NAME).toString();
        // The temporary file sits beside the database, so the rename below moves it within one
        // directory.
        File tempDB = new File(currentDBPath + ".restore");
        try (InputStream source = getContentResolver().openInputStream(pathUri);
             OutputStream dest = new FileOutputStream(tempDB)) {

            byte[] readByte = new byte[1024];
            int readCount = -1;

            while((readCount = source.read(readByte)) > 0) {
                dest.write(readByte,0,readCount);
            }

            dest.flush();
            dest.close();
            source.close();
            // renameTo reports failure only by returning false, so it is turned into an exception
            // to reach the same cleanup and failure message as a copy error.
            if (!tempDB.renameTo(new File(currentDBPath))) {
                throw new IOException("Cannot replace " + currentDBPath);
            }

            Toast.makeText(getApplicationContext(), getString(R.string.system_menu_restore_complete), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // Removes the partial or unrenamed copy on any failure, so no stray restore file is
            // left beside the database.
            tempDB.delete();
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.system_menu_restore_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wires every row of the screen; relies on initView having filled the view fields first.
     */
    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with the back button reports RESULT_OK, the same as the hardware back
                // key in onKeyDown.
                setResult(RESULT_OK);
                finish();
            }
        });

        layoutDataBackup.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String msg= getString(R.string.system_menu_backup_warning);
                // Backup only asks for confirmation here; the file name and the document picker
                // follow in onActivityResult once the user says yes.
                moveToPopupActivity(getString(R.string.system_menu_backup), msg, getString(R.string.yes), getString(R.string.no), Definition.REQ_BACKUP_CONFIRM_ACTIVITY);
            }
        });
        layoutDataRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectBackupFile reads databaseDir on Android O and later.
                if (databaseDir == null) { databaseDir = getDBDir(); }
                selectBackupFile();
            }
        });

        layoutFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the front setting off leaves the lock-screen setting as it is, while
                // turning it on also forces the lock-screen setting on.
                is_front = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
                if (is_front) {
                    MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_front", false);
                    btnFront.setImageResource(R.drawable.todo_input_uncheck);
                } else {
                    MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_front", true);
                    btnFront.setImageResource(R.drawable.todo_input_check);
                    // The lock-screen preference defaults to true, so it is written only when it
                    // was explicitly stored as false; the icon is updated with it.
                    if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen", true) == false) {
                        MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen", true);
                        btnLockscreen.setImageResource(R.drawable.todo_input_check);
                    }
                }
            }
        });

        layoutLockscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain on/off toggle with a default of true, matching the default onCreate uses
                // to draw the icon.
                lockscreen = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen", true);
                if (lockscreen) {
                    MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen", false);
                    btnLockscreen.setImageResource(R.drawable.todo_input_uncheck);
                } else {
                    MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen", true);
                    btnLockscreen.setImageResource(R.drawable.todo_input_check);
                }
            }
        });

        layoutLockscreenTmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The temporary setting stores today's date as yyyy-MM-dd and counts as on only
                // while that string equals today's date.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                // When the stored value is empty or from an earlier day it no longer matches, so
                // the click stores today's date and checks the box; a value saved on an earlier
                // day therefore shows unchecked without any clearing step.
                if (!MApp.getMAppContext().getDataManager().getPrefString("lockscreen_tmp", "").contentEquals(sdf.format(new Date()))) {
                    MApp.getMAppContext().getDataManager().setPrefString("lockscreen_tmp", sdf.format(new Date()));
                    btnLockscreenTmp.setImageResource(R.drawable.todo_input_check);
                } else {
                    // Clicking again on the same day clears the stored date, which unchecks the
                    // box.
                    MApp.getMAppContext().getDataManager().setPrefString("lockscreen_tmp", "");
                    btnLockscreenTmp.setImageResource(R.drawable.todo_input_uncheck);
                }
            }
        });

        layoutPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is used for every notice popup shown from this screen.
                moveToNoticeActivity(getString(R.string.system_menu_private_agreement), getString(R.string.agreement_private), getString(R.string.close), 0);
            }
        });

        layoutService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNoticeActivity(getString(R.string.system_menu_service_agreement), getString(R.string.agreement_service), getString(R.string.close), 0);
            }
        });

        layoutFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the recommendation text through any app that accepts plain text, letting
                // the user choose from the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getMessage());
                startActivity(Intent.createChooser(intent, getString(R.string.system_menu_friend)));
            }
        });

        layoutGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNoticeActivity(getString(R.string.firstscreen_guide_title), getString(R.string.firstscreen_guide), getString(R.string.close), 0);
            }
        });

        layoutQnA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a support mail prefilled with a subject and device details and lets the
                // user pick the mail app.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("plain/text");

                String[] address = {"support@contact.example"};
                String androidVersion = Build.VERSION.RELEASE;
                String deviceModel = Build.MODEL;

                // The subject is the app name in square brackets followed by the support menu
                // title.
                String subject= "[" + getString(R.string.app_name) + "] " + getString(R.string.system_menu_qna);
                String guide = getString(R.string.setting_qna_guide) + "\n";
                // The body starts with a block framed by separator lines listing the app version,
                // device model and Android release, followed by a blank line.
                String text = "========================\n" + getString(R.string.setting_qna_base) + "\n" + getString(R.string.setting_qna_appversion) + " : " + UtilManager.getInstance().getAppVersionString(PopupSettingSystem.this) + "\n" + getString(R.string.setting_qna_device) + " : "+ deviceModel + "\n" + getString(R.string.setting_qna_sdk) + " : " + androidVersion + "\n========================\n\n";

                email.putExtra(Intent.EXTRA_EMAIL, address);
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                // The guide text is placed after the device block, so the details come first in
                // the message.
                email.putExtra(Intent.EXTRA_TEXT, text + guide);
                startActivity(Intent.createChooser(email, getString(R.string.system_menu_qna)));
            }
        });
    }

    /**
     * Opens the system picker to create a new document named fname; the result arrives in
     * onActivityResult under REQ_BACKUP_DB_ACTIVITY, which passes the document to backupDB.
     */
    public void createBackupFile(String fname) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // EXTRA_INITIAL_URI exists only from Android O, hence the version check; it points the
            // picker at the folder of that name on the primary external storage volume, so
            // databaseDir must already be set.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + databaseDir.getName()));
        }

        intent.putExtra(Intent.EXTRA_TITLE, fname);
        startActivityForResult(intent, Definition.REQ_BACKUP_DB_ACTIVITY);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Returns the folder named by the app label at the root of external storage, creating it when
     * it is missing.
     */
    public File getDBDir() {
        File strMain = Environment.getExternalStorageDirectory();
        String strDir = getString(R.string.app_label);
        File backUpDir = new File(strMain, strDir);
        // The folder is returned whether or not mkdir succeeded; callers here use only its name.
        if (!backUpDir.exists()) { backUpDir.mkdir(); }

        return backUpDir;
    }

    /**
     * Looks up the MediaStore files row whose data column equals the file's absolute path and
     * returns that column's value, or null when there is no cursor or no matching row.
     */
    String getFileContentUri(ContentResolver resolver, File file) {
        String path = file.getAbsolutePath();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        String selection = MediaStore.Files.FileColumns.DATA + "=? ";
        String[] selectArgs = new String[]{path};

        Cursor c = resolver.query(uri, projection, selection, selectArgs, null);
        if ((c != null) && (c.moveToFirst())) {
            String value = c.getString(c.getColumnIndex(projection[0]));
            // The cursor is closed on both the found and not-found paths before returning.
            c.close();
            return value;
        }
        if (c != null) c.close();

        return null;
    }

    /**
     * Joins the recommendation text and URL with no separator between them, so any spacing must
     * come from the strings themselves.
     */
    public String getMessage() {
        StringBuffer sb = new StringBuffer();

        sb.append(getString(R.string.recommend_text));
        sb.append(getString(R.string.recommend_url));

        return sb.toString();
    }

    /**
     * Shows a one-button notice popup with the given title, message and close label; the flags
     * reuse an existing notice popup in the task instead of stacking another.
     */
    public void moveToNoticeActivity(String title, String message, String firstButton, int request) {
        Intent intent = new Intent(this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", firstButton);
        // Request code 0 is passed for the agreements and the guide; onActivityResult has no case for it, so
        // their results are ignored.
        intent.putExtra("PopupSize", true);
        startActivityForResult(intent, request);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Shows a two-button yes/no popup; its answer comes back in onActivityResult as the
     * PopupSelectResult extra under the given request code, which selects the case that acts on
     * it.
     */
    public void moveToPopupActivity(String title, String message, String firstButton, String secondButton, int request) {
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", firstButton);
        intent.putExtra("PopupSecondButton", secondButton);
        startActivityForResult(intent, request);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (resultCode != Activity.RESULT_OK) {
            // Any result other than RESULT_OK, such as a cancelled picker or popup, ends here with
            // no message and no change.
            return;
        }

        // The restore file pick, the restore confirmation, the backup document creation and the
        // backup confirmation.
        switch (requestCode) {
            // Checks the picked document before confirming: an empty query fails at once, and a
            // display name lacking the app label or ".db" is refused with a naming message.
            case Definition.REQ_RESTORE_DB_ACTIVITY: {
                if (data != null && data.getData() != null) {
                    // The picked document is kept in a field because it is needed again only after
                    // the confirmation popup returns under REQ_RESTORE_CONFIRM_ACTIVITY.
                    restoreUri = data.getData();
                    // A null projection returns every column the provider offers, including
                    // OpenableColumns.DISPLAY_NAME read below.
                    Cursor cr = getContentResolver().query(restoreUri, null, null, null, null, null);
                    if (cr.getCount() == 0) {
                        cr.close();
                        Toast.makeText(getApplicationContext(), getString(R.string.system_menu_restore_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        cr.moveToFirst();

                        String fname = cr.getString(cr.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        cr.close();
                        // Both checks are plain substring tests, so the name need not start with
                        // the label or end in ".db"; a backup named by this screen contains both
                        // and passes.
                        if (fname.contains(getString(R.string.app_label)) && fname.contains(".db")) {
                            String msg= getString(R.string.system_menu_restore_warning)+fname;
                            moveToPopupActivity(getString(R.string.system_menu_restore), msg, getString(R.string.yes), getString(R.string.no), Definition.REQ_RESTORE_CONFIRM_ACTIVITY);
                        }
                        else {
                            Toast.makeText(getApplicationContext(), getString(R.string.system_menu_restore_failed_name), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            case Definition.REQ_RESTORE_CONFIRM_ACTIVITY: {
                // A missing extra counts as yes, because the default is true.
                boolean selectResult = data.getBooleanExtra("PopupSelectResult", true);
                if (selectResult) {
                    // Uses the document saved by the earlier pick step.
                    restoreDB(restoreUri);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.system_menu_restore_cancel), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Receives the document created by createBackupFile and copies the database into it;
            // no message is shown when the picker returns no document.
            case Definition.REQ_BACKUP_DB_ACTIVITY: {
                if (data != null && data.getData() != null) {
                    backupDB(data.getData());
                }
                break;
            }
            // Runs only after the user confirmed the backup popup opened from the backup row.
            case Definition.REQ_BACKUP_CONFIRM_ACTIVITY: {
                boolean selectResult = data.getBooleanExtra("PopupSelectResult", true);
                if (selectResult) {
                    if (databaseDir == null) { databaseDir = getDBDir(); }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                    // The name is the app label, an underscore, the 15-character timestamp from
                    // yyyyMMdd_HHmmss and ".db", which is why the restore name check finds both
                    // the label and ".db" in it.
                    String fname = getString(R.string.app_label)+"_"+sdf.format(new Date())+".db";
                    createBackupFile(fname);
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.system_menu_backup_cancel), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reads the saved preferences after wiring the views so each toggle starts with the icon
     * matching its stored value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_setting_system);

        // When the front setting is on, this window is shown over the lock screen and asks to
        // dismiss the keyguard.
        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false) == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // The order matters: listeners are attached to fields that initView fills.
        initView();
        setBtnClickListener();

        // The privacy agreement row is hidden unless the configured language is Korean.
        if (getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko") == false) {
            layoutPrivate.setVisibility(View.GONE);
        }

        is_front = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
        if (is_front) {
            btnFront.setImageResource(R.drawable.todo_input_check);
        }
        else {
            btnFront.setImageResource(R.drawable.todo_input_uncheck);
        }

        // Defaults match the click handlers: front defaults to off and lock screen to on.
        lockscreen = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen", true);
        if (lockscreen) {
            btnLockscreen.setImageResource(R.drawable.todo_input_check);
        }
        else {
            btnLockscreen.setImageResource(R.drawable.todo_input_uncheck);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Uses the same date test as the click handler, so the box is checked only when the stored
        // date is today.
        if (!MApp.getMAppContext().getDataManager().getPrefString("lockscreen_tmp", "").contentEquals(sdf.format(new Date()))) {
            btnLockscreenTmp.setImageResource(R.drawable.todo_input_uncheck);
        } else {
            btnLockscreenTmp.setImageResource(R.drawable.todo_input_check);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passes the whole window view tree, starting at the decor view, to the recycling helper
        // once the activity is destroyed.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    /**
     * Treats the back key like the back button, finishing with RESULT_OK and consuming the event;
     * all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    setResult(RESULT_OK);
                    finish();
                    bRet = true;
                    break;
                }
                default:
                    break;
            }
        }

        if(bRet) { return true; }
        else { return super.onKeyDown(keyCode, event); }
    }

    /**
     * Opens the system picker to choose any existing document; the result arrives in
     * onActivityResult under REQ_RESTORE_DB_ACTIVITY for the name check.
     */
    public void selectBackupFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        // Like createBackupFile, starts the picker in the backup folder on Android O and later,
        // which needs databaseDir set before this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + databaseDir.getName()));
        }

        startActivityForResult(intent, Definition.REQ_RESTORE_DB_ACTIVITY);
    }
}
