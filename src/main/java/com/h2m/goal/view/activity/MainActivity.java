/*
 * The app's home screen: it lists the goals of the selected category from the local database and
 * sends the user to the add, details, calendar, done and menu screens. Navigation goes through
 * startActivityForResult with numeric request codes, and onActivityResult sends each code back to
 * refreshData. Shared state lives in preferences (selected_category, app_open_num, review_count,
 * update_*), in the static DataManager.goalData and categoryData slots, and in the is_refresh flag
 * that updateWidget uses. On resume it may show an update notice, register the push token, or send
 * app info to the server once per day.
 */
package com.h2m.goal.view.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.list.GoalListAdapter;
import com.h2m.goal.container.list.GoalListViewHolder;
import com.h2m.goal.container.listener.GoalClickListener;
import com.h2m.goal.container.listener.GoalDragListener;
import com.h2m.goal.container.listener.GoalTouchHelperCallback;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.model.Common.CategoryData;
import com.h2m.goal.model.Common.GoalData;
import com.h2m.goal.model.Request.AppInfo;
import com.h2m.goal.model.Request.FCMRegister;
import com.h2m.goal.model.Response.RAppInfo;
import com.h2m.goal.model.Response.RFCMRegister;
import com.h2m.goal.network.RManager.RetrofitManager;
import com.h2m.goal.service.GoalService;
import com.h2m.goal.view.popup.PopupMainMenu;
import com.h2m.goal.view.popup.PopupNotice;
import com.h2m.goal.view.popup.PopupSelection;
import com.h2m.goal.view.popup.PopupSideMenu;
import com.h2m.goal.view.widget.GoalWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements GoalDragListener so that list rows can start a drag on the shared ItemTouchHelper
 * through onStartDrag.
 */
public class MainActivity extends BaseActivity implements GoalDragListener {

    /**
     * Accumulated scroll, in pixels, in one direction that fades the add button out or back in.
     */
    private static final int HIDE_THRESHOLD = 20;
    /**
     * Whether layoutAdd is currently faded in; it decides which scroll direction counts towards
     * the threshold.
     */
    private boolean controlsVisible = true;
    /**
     * Running scroll total since the last fade; reset to 0 each time the button fades in or out.
     */
    private int scrolledDistance = 0;

    TextView textCategory;
    TextView textGuide;
    TextView textRemoveAds;
    TextView btnCategory;
    RelativeLayout layoutCategoryMenu;
    RelativeLayout layoutRemoveAds;
    RelativeLayout layoutAdd;
    RelativeLayout layoutAdBottomView;
    Button btnCalendar;
    Button btnComplete;
    AdView mAdView;

    RecyclerView listGoal;
    GoalListAdapter goalListAdapter;
    LinearLayoutManager linearLayoutManager;
    ItemTouchHelper mItemTouchHelper;
    CategoryData selectedCategoryData;

    PermissionListener permissionlistener;

    /**
     * Kept in fields so the in-flight network calls stay referenced while their callbacks run.
     */
    Call<RFCMRegister> gcmRegisterCall;
    Call<RAppInfo> appInfoCall;

    /**
     * Set while an update notice from onResume is open, so repeated resumes don't stack more
     * notices; cleared when REQ_POPUP_UPDATE returns.
     */
    boolean updatePopup = false;
    /**
     * Target of the update notice, read when REQ_POPUP_UPDATE returns; set from the server reply or
     * from preferences.
     */
    String update_url;
    /**
     * Marks that goal data changed since the widget was last told; updateWidget sends one
     * broadcast and clears it.
     */
    boolean is_refresh = false;

    /**
     * Converts the screen width from pixels to dp for the adaptive banner size; for example, 1080
     * px at density 3.0 gives a 360 dp wide banner.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }


    /**
     * Fades the add button out with an accelerating curve while the list scrolls down; alpha 0
     * alone does not remove the view.
     */
    private void hideViews() {
        layoutAdd.animate().alpha(0f).setInterpolator(new AccelerateInterpolator(2)).start();
    }

    /**
     * Fades the add button back in with a decelerating curve while the list scrolls up.
     */
    private void showViews() {
        layoutAdd.animate().alpha(1f).setInterpolator(new DecelerateInterpolator(2)).start();
    }

    /**
     * Binds the views, applies the app font, and wires the goal list with its layout manager, its
     * scroll-fade listener, its click handling and its drag/swipe helper. It must run after
     * setContentView and before setBtnClickListener, which uses these fields.
     */
    private void initView() {
        layoutAdBottomView = findViewById(R.id.layoutAdBottomView);
        layoutCategoryMenu = findViewById(R.id.layoutCategoryMenu);
        layoutRemoveAds = findViewById(R.id.layoutRemoveAds);
        textCategory = findViewById(R.id.textCategory);
        textGuide = findViewById(R.id.textGuide);
        textRemoveAds = findViewById(R.id.textRemoveAds);
        btnCategory = findViewById(R.id.btnCategory);
        btnCalendar = findViewById(R.id.btnCalendar);
        btnComplete = findViewById(R.id.btnComplete);
        layoutAdd = findViewById(R.id.layoutAdd);
        MApp.getMAppContext().setNormalFontToView(textGuide, textCategory, textRemoveAds);

        listGoal = findViewById(R.id.listGoal);
        linearLayoutManager = new LinearLayoutManager(this);
        listGoal.setLayoutManager(linearLayoutManager);

        listGoal.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // The threshold is checked before this event's dy is added, so the fade happens on
                // the callback after the total passes 20. For example, dy 15 then 10 makes the
                // total 25, and the next callback hides the button and resets the total to 0.
                if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                    hideViews();
                    controlsVisible = false;
                    scrolledDistance = 0;
                } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                    showViews();
                    controlsVisible = true;
                    scrolledDistance = 0;
                }

                // Only scrolling that would change the state is counted: down while visible, up
                // while hidden. Scrolling the other way neither adds nor subtracts.
                if((controlsVisible && dy>0) || (!controlsVisible && dy<0)) {
                    scrolledDistance += dy;
                }


            }
        });

        // The tapped goal goes into the static DataManager.goalData so that PopupMainMenu and the
        // later REQ_POPUP_MAIN_MENU, REQ_GOAL_MODIFY_ACTIVITY and REQ_POPUP_MAIN_DELETE handling
        // all work on the same item.
        goalListAdapter = new GoalListAdapter(this, new GoalClickListener() {
            @Override
            public void onItemClick(int position) {
                DataManager.goalData = goalListAdapter.getItem(position);
                moveToActivityForResult(PopupMainMenu.class, Definition.REQ_POPUP_MAIN_MENU);
            }

            @Override
            public void onItemComplete(int position) {
            }

            @Override
            public void onItemUndo(int position) {
            }
        }, this);
        // The callback gets the adapter so that moves and swipes change the adapter's data;
        // onStartDrag hands drags to this same helper.
        GoalTouchHelperCallback goalTouchHelperCallback = new GoalTouchHelperCallback(goalListAdapter);
        mItemTouchHelper  = new ItemTouchHelper(goalTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(listGoal);
        listGoal.setAdapter(goalListAdapter);

    }

    /**
     * Sets the adaptive size on mAdView and a listener that shows the bottom ad container when an
     * ad loads and hides it when loading fails, then loads the request. It expects mAdView to be
     * created and added to layoutAdBottomView first, as onCreate does.
     */
    private void loadBanner(){
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.addTestDevice("AC1DBA05EE937F313A3FB64E44956455");
        adBuilder.addTestDevice("EB41F0BBF138E3A3C572329A0F1C7C0E");
        adBuilder.addTestDevice("95B6B3605EC8D34D6429A4F2360D2261");
        adBuilder.addTestDevice("81C1B1B9E1C148A6205CB402F776C885");
        AdRequest adRequest = adBuilder.build();
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);
        mAdView.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int error) {
                layoutAdBottomView.setVisibility(View.GONE);
            }

            public void onAdLoaded() {
                layoutAdBottomView.setVisibility(View.VISIBLE);
            }
        });
        mAdView.loadAd(adRequest);
    }


    /**
     * Builds the request from the installed version string and the server-side app name; the
     * AppInfo overload sends it and appInfoNext handles the reply.
     */
    private void sendAppInfo(){
        AppInfo appInfo = new AppInfo();
        String app_version = UtilManager.getInstance().getAppVersionString(MainActivity.this);
        appInfo.app_version = app_version;
        appInfo.app_name = getString(R.string.app_name_for_server);
        sendAppInfo(appInfo);
    }

    /**
     * Uses the token stored under fcm_value if it is at least 10 characters long, and otherwise
     * asks FirebaseInstanceId for the current token. The request carries the app name, the token
     * and the device language code, and is sent through sendFCMRegister.
     */
    private void sendRegistrationToServer() {
        String fcm_key = MApp.getMAppContext().getDataManager().getPrefString("fcm_value", "");
        if(fcm_key.length()<10){
            fcm_key = FirebaseInstanceId.getInstance().getToken();
        }
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String timestamp = UtilManager.getInstance().createSecretKey();
        String key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + timestamp;

        FCMRegister fcmRegister = new FCMRegister();
        fcmRegister.app_name = getString(R.string.app_name_for_server);
        fcmRegister.fcm = fcm_key;
        fcmRegister.language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        sendFCMRegister(fcmRegister);
    }

    public void appInfoErr(int type, String msg){

    }

    /**
     * Saves the server's ad_enable value, which onCreate reads on later launches. A non-empty
     * latest_version saves the update version, message and URL (onResume compares and reuses them)
     * and shows an update notice under REQ_POPUP_UPDATE. Otherwise an enabled notice is shown under code
     * 0, which onActivityResult ignores.
     */
    public void appInfoNext(RAppInfo rAppInfo){
        MApp.getMAppContext().getDataManager().setPrefInteger("ad_enable", rAppInfo.getParam().getAd_enable());

        if(rAppInfo.getParam().getLatest_version().length()>0){
            MApp.getMAppContext().getDataManager().setPrefString("update_version", rAppInfo.getParam().getLatest_version());
            MApp.getMAppContext().getDataManager().setPrefString("update_message", rAppInfo.getParam().getUpdate_msg());
            MApp.getMAppContext().getDataManager().setPrefString("update_url", rAppInfo.getParam().getUpdate_url());
            update_url = rAppInfo.getParam().getUpdate_url();
            moveToNoticeActivity(getString(R.string.update_title), rAppInfo.getParam().getUpdate_msg(), getString(R.string.update), false, Definition.REQ_POPUP_UPDATE);
        }else if(rAppInfo.getParam().getNotice_enable()==1){
            moveToNoticeActivity(getString(R.string.notice), rAppInfo.getParam().getNotice_msg(), getString(R.string.ok), false, 0);
        }
    }

    /**
     * Handles intents coming from outside. ADD_ACTION opens a blank goal form (REQ_GOAL_ADD_ACTIVITY), and
     * LIST_ACTION loads the goal whose id is in the extra (0 if absent) and opens its details
     * (REQ_GOAL_DETAILS_ACTIVITY). Any other intent only sets is_refresh so the widget is updated when the user leaves.
     */
    public void checkIntent(Intent intent) {
        if(intent==null)
            return;
        UtilManager.ELog("MainActivity", "checkIntent");
        // contentEquals is a case-sensitive match against the exact action string, so the action
        // must be spelled exactly as the sender sets it.
        if(intent.getAction()!=null && intent.getAction().contentEquals("com.h2m.goal.ADD_ACTION")) {
            DataManager.goalData = null;
            moveToActivityForResult(GoalAddActivity.class, Definition.REQ_GOAL_ADD_ACTIVITY);
        }else if(intent.getAction()!=null && intent.getAction().contentEquals("com.h2m.goal.LIST_ACTION")) {
            int goal_id = intent.getIntExtra("com.h2m.goal.LIST_GOAL_ID", 0);
            UtilManager.ELog("MainActivity", "goal_id:" + goal_id);
            // loadGoal reads the first row with no empty check, so the id must exist in the
            // database.
            DataManager.goalData = loadGoal(goal_id);
            moveToActivityForResult(GoalDetailsActivity.class, Definition.REQ_GOAL_DETAILS_ACTIVITY);
        }else{
            is_refresh = true;
        }
    }

    /**
     * Scans the running services for one whose class name equals name exactly; it returns false
     * when the ActivityManager is unavailable or no service matches.
     */
    public boolean isServiceRunningCheck(String name) {
        ActivityManager manager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (name.equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clearing fcm_registration stops onResume from sending the token again until something sets
     * the flag back to true.
     */
    public void gcmRegisterNext(RFCMRegister rFCMRegister) {
        UtilManager.ELog(this.getClass().getName(), "[RFCMRegister] GCM 등록 완료");
        MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", false);
    }

    /**
     * Type 0 covers transport failures and non-2xx HTTP replies; type 1 covers a reply whose
     * result code is not 0, with the server message. Both are only logged.
     */
    public void gcmRegisterErr(int type, String msg) {
        if (type==0) {
            UtilManager.ELog(this.getClass().getName(), "[RFCMRegister] 네트워크 오류, 잠시 후 다시 시도해주세요.");
        } else if (type==1) {
            UtilManager.ELog(this.getClass().getName(), "[RFCMRegister] 응답 오류 : " + msg);
        }
    }

    /**
     * Get a category from db at selected ID
     * @param selected_category_id
     * @return
     */
    public CategoryData loadCategory(int selected_category_id){
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchCategory(selected_category_id);
        int count = cursor.getCount();
        if(count>0) {
            cursor.moveToNext();
            String category_name = cursor.getString(1);
            int category_order = cursor.getInt(2);
            CategoryData categoryData = new CategoryData();
            categoryData.category_id = selected_category_id;
            categoryData.category_name = category_name;
            categoryData.category_order = category_order;
            cursor.close();
            return categoryData;
        }
        cursor.close();
        return null;
    }

    /**
     * Load categroy data from db
     */
    public void loadCategoryData(){
        if(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1)==0){
            CategoryData categoryData = new CategoryData();
            categoryData.category_id = 0;
            categoryData.category_name = getString(R.string.category_total);
            categoryData.category_order = 0;
            textCategory.setText(categoryData.category_name);
            textCategory.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            selectedCategoryData = categoryData;
            textGuide.setVisibility(View.GONE);
            return;
        }
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchCategory(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1));
        int count = cursor.getCount();

        if(count>0) {
            cursor.moveToNext();
            int category_id = cursor.getInt(0);
            String category_name = cursor.getString(1);
            int category_order = cursor.getInt(2);
            CategoryData categoryData = new CategoryData();
            categoryData.category_id = category_id;
            categoryData.category_name = category_name;
            categoryData.category_order = category_order;

            textCategory.setText(categoryData.category_name);
            textCategory.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            selectedCategoryData = categoryData;
            textGuide.setVisibility(View.GONE);
        }else{
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
            // refreshData sees -1 and calls loadFirstCategoryData, so a deleted selected category
            // is replaced by the first one left.
            refreshData();
        }
        cursor.close();
    }

    /**
     * Set first category data
     */
    public void loadFirstCategoryData(){
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllCategory();
        int count = cursor.getCount();

        if(count>0) {
            cursor.moveToNext();
            int category_id = cursor.getInt(0);
            String category_name = cursor.getString(1);
            int category_order = cursor.getInt(2);
            CategoryData categoryData = new CategoryData();
            categoryData.category_id = category_id;
            categoryData.category_name = category_name;
            categoryData.category_order = category_order;

            textCategory.setText(categoryData.category_name);
            textCategory.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            selectedCategoryData = categoryData;
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category_id);
            textGuide.setVisibility(View.GONE);
        }else{
            // loadGoalData runs before the guide text is set because it writes its own no-goal
            // guide; the no-category text set below must overwrite it.
            loadGoalData();
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
            selectedCategoryData = null;
            textCategory.setText(R.string.home_no_category);
            textCategory.setTextColor(UtilManager.getColor(this, R.color.color_pink));
            textGuide.setText(R.string.home_no_category_guide);
            textGuide.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }

    /**
     * Get a goal from db at selected ID
     * @param selected_goal_id
     * @return
     */
    public GoalData loadGoal(int selected_goal_id){
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchGoal(selected_goal_id);
        cursor.moveToNext();
        int goal_id = cursor.getInt(0);
        int category_id = cursor.getInt(1);
        String title = cursor.getString(2);
        int goal_color = cursor.getInt(3);
        int goal_type = cursor.getInt(4);
        int goal_repeat = cursor.getInt(5);
        int goal_complete = cursor.getInt(6);
        int indecr = cursor.getInt(7);
        float start_num = cursor.getFloat(8);
        float goal_num = cursor.getFloat(9);
        String weekday = cursor.getString(10);
        String goal_unit = cursor.getString(11);
        String start_date = cursor.getString(12);
        String end_date = cursor.getString(13);
        int alarm_flag = cursor.getInt(14);
        String alarm_time = cursor.getString(15);
        int goal_state = cursor.getInt(16);
        int goal_order = cursor.getInt(17);
        String create_date = cursor.getString(18);
        String delete_date = cursor.getString(19);
        GoalData goalData = new GoalData();
        goalData.goal_id = goal_id;
        goalData.category_id = category_id;
        goalData.title = title;
        goalData.goal_color = goal_color;
        goalData.goal_type = goal_type;
        goalData.goal_repeat = goal_repeat;
        goalData.goal_complete = goal_complete;
        goalData.indecr = indecr;
        goalData.start_num = start_num;
        goalData.goal_num = goal_num;
        goalData.weekday = weekday;
        goalData.goal_unit = goal_unit;
        goalData.start_date = start_date;
        goalData.end_date = end_date;
        goalData.alarm_flag = alarm_flag;
        goalData.alarm_time = alarm_time;
        goalData.goal_state = goal_state;
        goalData.goal_order = goal_order;
        goalData.create_date = create_date;
        goalData.delete_date = delete_date;
        cursor.close();
        return goalData;
    }

    /**
     * Load goal data from db
     */
    public void loadGoalData(){
        // The adapter is cleared first so that rows are never duplicated on repeated refreshes.
        goalListAdapter.clear();
        int category_id;
        if(selectedCategoryData!=null){
            category_id = selectedCategoryData.category_id;
        }else{
            category_id = -1;
        }
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllGoal(category_id);
        int count = cursor.getCount();
        for( int i = 0; i < count; i++ ) {
            cursor.moveToNext();
            int goal_id = cursor.getInt(0);
            // category_id is reused for each row's own category after it served as the query
            // argument.
            category_id = cursor.getInt(1);
            String title = cursor.getString(2);
            int goal_color = cursor.getInt(3);
            int goal_type = cursor.getInt(4);
            int goal_repeat = cursor.getInt(5);
            int goal_complete = cursor.getInt(6);
            int indecr = cursor.getInt(7);
            float start_num = cursor.getFloat(8);
            float goal_num = cursor.getFloat(9);
            String weekday = cursor.getString(10);
            String goal_unit = cursor.getString(11);
            String start_date = cursor.getString(12);
            String end_date = cursor.getString(13);
            int alarm_flag = cursor.getInt(14);
            String alarm_time = cursor.getString(15);
            int goal_state = cursor.getInt(16);
            int goal_order = cursor.getInt(17);
            String create_date = cursor.getString(18);
            String delete_date = cursor.getString(19);
            GoalData goalData = new GoalData();
            goalData.goal_id = goal_id;
            goalData.category_id = category_id;
            goalData.title = title;
            goalData.goal_color = goal_color;
            goalData.goal_type = goal_type;
            goalData.goal_repeat = goal_repeat;
            goalData.goal_complete = goal_complete;
            goalData.indecr = indecr;
            goalData.start_num = start_num;
            goalData.goal_num = goal_num;
            goalData.weekday = weekday;
            goalData.goal_unit = goal_unit;
            goalData.start_date = start_date;
            goalData.end_date = end_date;
            goalData.alarm_flag = alarm_flag;
            goalData.alarm_time = alarm_time;
            goalData.goal_state = goal_state;
            goalData.goal_order = goal_order;
            goalData.create_date = create_date;
            goalData.delete_date = delete_date;

            if(goal_repeat!=goal_complete)
                goalListAdapter.addData(goalData);

        }
        cursor.close();
        // refresh goal list
        goalListAdapter.notifyDataSetChanged();

        if(goalListAdapter.getItemCount()==0) {
            textGuide.setVisibility(View.VISIBLE);
            textGuide.setText(R.string.home_no_goal_guide);
        }else{
            textGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when the activity is brought to the front again by a new intent. It reloads first so
     * that goals from a LIST_ACTION lookup or a new add start from current data.
     */
    @Override
    public void onNewIntent(Intent intent) {
        UtilManager.ELog("MainActivity", "onNewIntent");
        refreshData();
        checkIntent(intent);
    }

    /**
     * Starts GoalService only if no running service has its class name. IllegalStateException,
     * which startService can throw while the app is in the background, is caught and printed.
     */
    public void serviceStart() {
        if (!isServiceRunningCheck("com.h2m.goal.service.GoalService")) {
            try {
                startService(new Intent(this, GoalService.class));
            } catch (java.lang.IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends one LIST_REFRESH_LOAD broadcast to GoalWidget if any change was marked since the last
     * call, then clears the flag. Several edits in one visit therefore cause one widget reload
     * when the user presses back or leaves.
     */
    public void updateWidget() {
        if (is_refresh) {
            UtilManager.ELog("MainActivity", "updateWidget");
            Intent tempIntent = new Intent(MainActivity.this, GoalWidget.class);
            tempIntent.setAction("com.h2m.goal.LIST_REFRESH_LOAD");
            sendBroadcast(tempIntent);
            is_refresh = false;
        }
    }

    /**
     * Each button opens a screen under a request code that onActivityResult matches: add,
     * calendar, done, and REQ_POPUP_SIDE for the side menu, which both the category bar and the
     * remove-ads bar open.
     */
    private void setBtnClickListener() {
        layoutCategoryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMenuActivity();
            }
        });

        layoutRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMenuActivity();
            }
        });

        layoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the shared goal slot tells the add screen it is creating a new goal and
                // not editing the last tapped one.
                DataManager.goalData = null;
                moveToActivityForResult(GoalAddActivity.class, Definition.REQ_GOAL_ADD_ACTIVITY);
            }
        });

        btnCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToActivityForResult(CalendarActivity.class, Definition.REQ_CALENDAR_ACTIVITY);
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToActivityForResult(DoneActivity.class, Definition.REQ_DONE_ACTIVITY);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lock-screen window flags must be added before setContentView so the first frame
        // already shows over the keyguard.
        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_main);
        initView();

        setBtnClickListener();

        // Saves the screen width in dp in DataManager.screenSize for other screens; for example,
        // 1440 px at density 4.0 gives 360.
        Display mdisp = getWindowManager().getDefaultDisplay();
        DisplayMetrics mdispDisplayMetrics = new DisplayMetrics();
        mdisp.getMetrics(mdispDisplayMetrics);
        float density2 = getResources().getDisplayMetrics().density;
        DataManager.screenSize = mdispDisplayMetrics.widthPixels/density2;
        /**
         * Permission listener
         */
        permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                TedPermission.with(MainActivity.this)
                    .setPermissionListener(permissionlistener)
                    .setRationaleMessage(getString(R.string.home_need_permission))
                    .setDeniedMessage(getString(R.string.home_permission_confirm))
                    .setPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .check();
            }
        };
        TedPermission.with(MainActivity.this)
            .setPermissionListener(permissionlistener)
            .setRationaleMessage(getString(R.string.home_need_permission))
            .setDeniedMessage(getString(R.string.home_permission_confirm))
            .setPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .check();

        // addShortcut runs while the shortcut_icon preference is false; addShortcut sets it, so the
        // shortcut is asked for once.
        if(!MApp.getMAppContext().getDataManager().getPrefBoolean("shortcut_icon", false)){
            UtilManager.getInstance().addShortcut(MainActivity.this);
        }

        // Ads show only if no purchase is recorded, the server enabled ads, and there have been
        // more than 50 launches. Below that, the else branch counts launches up.
        if (!MApp.getMAppContext().getDataManager().getPrefBoolean("inapp_purchased", false) && MApp.getMAppContext().getDataManager().getPrefInteger("ad_enable", 0)>0 && MApp.getMAppContext().getDataManager().getPrefInteger("app_open_num", 0)>50) {
            int app_open_num = MApp.getMAppContext().getDataManager().getPrefInteger("app_open_num", 0)+1;
            // The counter grows only while the new value is below 55, so the remove-ads bar shows
            // for a few launches. For example, a stored 51 saves 52 and shows the bar, while a
            // stored 54 gives 55, is not saved, and hides the bar from then on.
            if(app_open_num < 55) {
                MApp.getMAppContext().getDataManager().setPrefInteger("app_open_num", app_open_num);
                layoutRemoveAds.setVisibility(View.VISIBLE);
            }else{
                layoutRemoveAds.setVisibility(View.GONE);
            }
            // Create a new ad view.
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.admob_banner));
            layoutAdBottomView.addView(mAdView);
            loadBanner();
        }else{
            int app_open_num = MApp.getMAppContext().getDataManager().getPrefInteger("app_open_num", 0)+1;
            MApp.getMAppContext().getDataManager().setPrefInteger("app_open_num", app_open_num);
            layoutAdBottomView.setVisibility(View.GONE);
        }

        // Shows the first-run guide once; the flag is saved before the notice opens, so it is not
        // shown again even if the user leaves it at once.
        if (MApp.getMAppContext().getDataManager().getPrefInteger("lockscreen_guide", 0) == 0) {
            MApp.getMAppContext().getDataManager().setPrefInteger("lockscreen_guide", 1);
            moveToNoticeActivity(getString(R.string.firstscreen_guide_title), getString(R.string.firstscreen_guide), getString(R.string.ok), false, 0);
        }

        // Data loads before the launch intent is handled, so a LIST_ACTION or ADD_ACTION works on
        // the current category and goals.
        refreshData();
        checkIntent(getIntent());
    }

    /**
     * Back updates the widget, then counts exits in review_count up to 40. When the new count is
     * 10 or 20 it asks for a review (REQ_POPUP_REVIEW), and at 15 or 25 it offers to recommend the app (REQ_POPUP_FRIEND);
     * otherwise it finishes. For example, a stored 14 becomes 15 and the recommend popup appears.
     * Once 40 is stored, every back press just finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction()==KeyEvent.ACTION_DOWN) && (keyCode==KeyEvent.KEYCODE_BACK)) {
            updateWidget();
            int review = MApp.getMAppContext().getDataManager().getPrefInteger("review_count", 0);
            if(review<40)
                MApp.getMAppContext().getDataManager().setPrefInteger("review_count", ++review);
            if(review==10 || review==20){
                moveToPopupActivity(getString(R.string.popup_review_title), getString(R.string.popup_review_message), getString(R.string.review), getString(R.string.exit), Definition.REQ_POPUP_REVIEW);
            }else if(review==15 || review==25){
                moveToPopupActivity(getString(R.string.friend_recommend_title), getString(R.string.friend_recommend_message), getString(R.string.friend_recommend_title), getString(R.string.exit), Definition.REQ_POPUP_FRIEND);
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the background service on every resume. The stored update version is compared to the
     * installed one part by part as numbers, so 1.10.0 ranks above 1.9.0; the default "1.0.0" is
     * used when no update was saved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        serviceStart();
        String update_version = MApp.getMAppContext().getDataManager().getPrefString("update_version", "1.0.0");
        String app_version = UtilManager.getInstance().getAppVersionString(MainActivity.this);

        // When an update is pending, the push registration and the daily app-info call are skipped
        // for this resume.
        if(compareVersion(app_version, update_version)<0){
            if(updatePopup)
                return;
            updatePopup = true;
            update_url = MApp.getMAppContext().getDataManager().getPrefString("update_url", getString(R.string.app_url));
            String update_message = MApp.getMAppContext().getDataManager().getPrefString("update_message", getString(R.string.update));
            moveToNoticeActivity(getString(R.string.update_title), update_message, getString(R.string.update), false, Definition.REQ_POPUP_UPDATE);
        }else {

            if (MApp.getMAppContext().getDataManager().getPrefBoolean("fcm_registration", false)) {
                // gcm registration
                sendRegistrationToServer();
            }

            // The date is formatted as yyyy.MM.dd and compared with access_date, so app info is
            // sent on the first resume of each calendar day; the date is saved before the request
            // is sent.
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            String currentTime = dateFormat.format(date);
            String save_time = MApp.getMAppContext().getDataManager().getPrefString("access_date", "");
            if (!currentTime.contentEquals(save_time)) {
                // save date
                MApp.getMAppContext().getDataManager().setPrefString("access_date", currentTime);

                // send app info
                sendAppInfo();

            }
        }
    }

    // Dotted versions compared part by part as numbers; a missing or non-numeric part counts as 0.
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    /**
     * Opens the side menu under REQ_POPUP_SIDE with a slide-in animation; its choice comes back in the
     * SideMenuResult extra.
     */
    public void moveToMenuActivity() {
        Intent intent = new Intent(MainActivity.this, PopupSideMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, Definition.REQ_POPUP_SIDE);
        overridePendingTransition(R.anim.side_enter, 0);
    }

    /**
     * Opens a two-button popup; the chosen button returns as the boolean PopupSelectResult extra
     * under requestCode.
     */
    public void moveToPopupActivity(String title, String msg, String btn1, String btn2, int requestCode) {
        Intent intent = new Intent(MainActivity.this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", msg);
        intent.putExtra("PopupFirstButton", btn1);
        intent.putExtra("PopupSecondButton", btn2);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Opens a one-button notice; isSize is passed on unchanged as PopupSize. A requestCode of 0
     * matches no case in onActivityResult, so nothing follows such a notice.
     */
    public void moveToNoticeActivity(String title, String msg, String btn, boolean isSize, int requestCode) {
        Intent intent = new Intent(MainActivity.this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", msg);
        intent.putExtra("PopupCloseButton", btn);
        intent.putExtra("PopupSize", isSize);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Opens any screen with SINGLE_TOP and CLEAR_TOP and a fade-in, so an instance already on top
     * of the stack is reused instead of stacked.
     */
    public void moveToActivityForResult(Class toActivity, int requestCode) {
        Intent intent = new Intent(MainActivity.this, toActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Only RESULT_OK results are handled, so a screen closed any other way changes nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes that may have changed goals or categories mark the widget as stale and reload the
        // list.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case Definition.REQ_GOAL_ADD_ACTIVITY: // after add goal
                case Definition.REQ_GOAL_DETAILS_ACTIVITY: // after goal details
                case Definition.REQ_DONE_ACTIVITY: // after done goal
                case Definition.REQ_CALENDAR_ACTIVITY: // after calendar
                case Definition.REQ_RESTORE_ACTIVITY: // after restore
                case Definition.REQ_GOAL_MODIFY_ACTIVITY: // after goal add screen opened from main menu
                case Definition.REQ_POPUP_CATEGORY_SELECT:
                    is_refresh = true;
                    refreshData();
                    break;
                // The category and setting choices reload the data; the restore choice opens the
                // restore screen under REQ_RESTORE_ACTIVITY, which reloads again when it returns.
                case Definition.REQ_POPUP_SIDE: // clicks popup side menu
                    int sidemenuClick = data.getIntExtra("SideMenuResult", 0);
                    switch (sidemenuClick){
                        case PopupSideMenu.SIDE_MENU_CATEGORY:
                        case PopupSideMenu.SIDE_MENU_SETTING:
                            is_refresh = true;
                            refreshData();
                            break;
                        case PopupSideMenu.SIDE_MENU_RESTORE:
                            moveToActivityForResult(RestoreActivity.class, Definition.REQ_RESTORE_ACTIVITY);
                            break;
                        default:
                            break;
                    }
                    break;
                // Actions on the goal tapped in onItemClick, which is still held in
                // DataManager.goalData.
                case Definition.REQ_POPUP_MAIN_MENU: // clicks popup main menu
                    is_refresh = true;
                    int mainmenuClick = data.getIntExtra("PopupMenuResult", 0);
                    switch (mainmenuClick){
                        case PopupMainMenu.POPUP_GOAL_DETAILS: // goal details
                            moveToActivityForResult(GoalDetailsActivity.class, Definition.REQ_GOAL_DETAILS_ACTIVITY);
                            break;
                        case 1:
                            break;
                        case PopupMainMenu.POPUP_GOAL_EDIT: // goal add screen with the selected or goal's category
                            // Category id 0 is the in-memory "all" entry and not a stored
                            // category, so in that case the add screen gets the tapped goal's own
                            // category instead.
                            if(selectedCategoryData!=null && selectedCategoryData.category_id!=0)
                                DataManager.categoryData = selectedCategoryData;
                            else
                                DataManager.categoryData = loadCategory(DataManager.goalData.category_id);
                            moveToActivityForResult(GoalAddActivity.class, Definition.REQ_GOAL_MODIFY_ACTIVITY);
                            break;
                        case PopupMainMenu.POPUP_GOAL_DELETE: // delete
                            moveToPopupActivity(getString(R.string.goal_menu_delete), getString(R.string.goal_menu_delete_warning), getString(R.string.yes), getString(R.string.no), Definition.REQ_POPUP_MAIN_DELETE);
                            break;
                    }
                    break;
                // Opens the update URL in a viewer and closes the home screen.
                case Definition.REQ_POPUP_UPDATE: // clicks popup with update
                    updatePopup = false;
                    Uri uri = Uri.parse(update_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    finish();
                    break;
                case Definition.REQ_POPUP_REVIEW:
                    // If the extra is missing, the default true counts as "yes". Saving 20 as
                    // review_count means the next back press raises it to 21, so the review prompt
                    // at 10 or 20 does not come back. Both answers finish, because this popup was
                    // opened from the back key.
                    boolean select = data.getBooleanExtra("PopupSelectResult",true);
                    if (select) {
                        MApp.getMAppContext().getDataManager().setPrefInteger("review_count", 20);
                        Uri reviewUri = Uri.parse(getString(R.string.app_url));
                        Intent reviewIntent = new Intent(Intent.ACTION_VIEW, reviewUri);
                        startActivity(reviewIntent);
                        finish();
                    } else {
                        finish();
                    }
                    break;
                case Definition.REQ_POPUP_FRIEND:
                    // A "yes" opens a share chooser with the recommendation text; either answer
                    // finishes, as with the review popup.
                    boolean recomm = data.getBooleanExtra("PopupSelectResult",true);
                    if (recomm) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getMessage());
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.friend_recommend_title)));
                        finish();
                    } else {
                        finish();
                    }
                    break;
                case Definition.REQ_POPUP_MAIN_DELETE:
                    // Deletes the tapped goal, passing the current time formatted yyyy-MM-dd
                    // HH:mm:ss, then reloads the list and marks the widget for refresh.
                    boolean result = data.getBooleanExtra("PopupSelectResult", true);
                    if (result) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = new Date();
                        MApp.getMAppContext().getDatabase().deleteGoal(DataManager.goalData.goal_id, dateFormat.format(date));
                        Toast.makeText(MainActivity.this, getString(R.string.goal_menu_delete_complete), Toast.LENGTH_SHORT).show();
                        is_refresh = true;
                        refreshData();
                    }
                    break;
            }
        }
    }

    /**
     * A preference of -1 means nothing is selected, so the first category is chosen and saved. The
     * recursive call then takes the else branch and loads its goals. With no categories,
     * selectedCategoryData stays null and the recursion stops.
     */
    public void refreshData() {
        if(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1) == -1) {
            loadFirstCategoryData();
            if (selectedCategoryData != null) {
                refreshData();
            }
        }else{
            loadCategoryData();
            if (selectedCategoryData != null) {
                loadGoalData();
            }
        }
    }

    /////////////////////////////////////////////////////////
    // Recycler Adapter Events
    /////////////////////////////////////////////////////////

    @Override
    public void onStartDrag(GoalListViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Runs when the user leaves with Home or a similar action, so changes reach the widget even
     * when back is not used.
     */
    @Override
    public void onUserLeaveHint() {
        UtilManager.ELog("MainActivity", "onUserLeaveHint");
        updateWidget();
        super.onUserLeaveHint();
    }

    /**
     * The fade-out transition must be set right after super.finish to replace the default exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Walks the view tree from the decor view through RecycleUtils after the activity is torn
     * down, then requests garbage collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    /**
     * Share text for the recommend flow: the recommend message followed by the app link, with
     * no separator added here.
     */
    public String getMessage(){
        return getString(R.string.recommend_text)+getString(R.string.recommend_url);
    }

    /**
     * Sends the token asynchronously. An HTTP success with result code 0 goes to gcmRegisterNext;
     * a non-zero code goes to gcmRegisterErr type 1 with the server message; HTTP errors and
     * transport failures go to type 0.
     */
    public void sendFCMRegister(FCMRegister fcmRegister) {
        gcmRegisterCall = RetrofitManager.getInstance().registerFCM(fcmRegister);
        gcmRegisterCall.enqueue(new Callback<RFCMRegister>() {
            @Override
            public void onResponse(Call<RFCMRegister> call, Response<RFCMRegister> response) {
                if (response.isSuccessful()) {
                    // ok
                    RFCMRegister rFCMRegister = response.body();
                    if (rFCMRegister.getResult().code == Definition.ERR_SUCCESS) {
                        gcmRegisterNext(rFCMRegister);
                    } else {
                        //error
                        gcmRegisterErr(1, rFCMRegister.getResult().msg);
                    }

                } else {
                    // error
                    gcmRegisterErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RFCMRegister> call, Throwable t) {
                // error
                gcmRegisterErr(0, null);
            }

        });
    }

    /**
     * Requests app info asynchronously with the same result handling as sendFCMRegister: code 0
     * goes to appInfoNext, and everything else goes to appInfoErr.
     */
    public void sendAppInfo(AppInfo appInfo) {
        appInfoCall = RetrofitManager.getInstance().getAppInfo(appInfo);
        appInfoCall.enqueue(new Callback<RAppInfo>() {
            @Override
            public void onResponse(Call<RAppInfo> call, Response<RAppInfo> response) {
                if (response.isSuccessful()) {
                    // ok
                    RAppInfo rAppInfo = response.body();
                    if (rAppInfo.getResult().code == Definition.ERR_SUCCESS) {
                        appInfoNext(rAppInfo);
                    } else {
                        //error
                        appInfoErr(1, rAppInfo.getResult().msg);
                    }

                } else {
                    // error
                    appInfoErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RAppInfo> call, Throwable t) {
                // error
                appInfoErr(0, null);
            }

        });
    }

}
