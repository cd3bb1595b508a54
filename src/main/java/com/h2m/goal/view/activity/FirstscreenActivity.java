/*
 * Lock-screen style front screen that shows the date, an optional Korean "good word" fetched from
 * the network, a background image and the unfinished goals of one selected category, with buttons
 * to open the full app or dismiss. onCreate builds the views and listeners, picks the background,
 * decides whether to show a banner ad from stored preferences, and may show a one-time guide. Each
 * onResume refreshes the clock, makes sure the goal service runs, and reloads the category and
 * goal list from the database. Results from the menu, details, background and category popups come
 * back through onActivityResult. Changes to goals set the is_refresh flag, and updateWidget later
 * turns that into one widget refresh broadcast when the user leaves.
 */
package com.h2m.goal.view.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.list.FGoalListAdapter;
import com.h2m.goal.container.list.FGoalListViewHolder;
import com.h2m.goal.container.listener.FGoalDragListener;
import com.h2m.goal.container.listener.GoalClickListener;
import com.h2m.goal.container.listener.GoalTouchHelperCallback;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.model.Common.CategoryData;
import com.h2m.goal.model.Common.GoalData;
import com.h2m.goal.model.Response.RGoodWord;
import com.h2m.goal.network.RManager.RetrofitManager;
import com.h2m.goal.service.GoalService;
import com.h2m.goal.view.popup.PopupCategorySelect;
import com.h2m.goal.view.popup.PopupFirstscreenMenu;
import com.h2m.goal.view.popup.PopupNotice;
import com.h2m.goal.view.popup.PopupSelection;
import com.h2m.goal.view.widget.GoalWidget;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the drag listener handed to the goal list adapter.
 */
public class FirstscreenActivity extends BaseActivity implements FGoalDragListener{
    /*
        변수
     */
    private Vibrator vibrator;
    /**
     * Category whose goals are listed; null when no category could be loaded.
     */
    CategoryData selectedCategoryData;
    /**
     * Mirror of the "selected_category" preference: -1 means none chosen yet, 0 is the synthetic
     * "total" category built in loadCategory, and other values are database category ids.
     */
    int selectedCategoryID = -1;

    ItemTouchHelper mItemTouchHelper;

    /**
     * Kept so the pending good-word request stays referenced while it runs.
     */
    Call<RGoodWord> goodWordCall;

    Calendar todayCalendar;

    //뷰
    ImageView imgLockBG;
    RelativeLayout frontBG;
    TextView textGoodWord;
    TextView textWeekday;
    TextView textDate;
    TextView textGuide;
    TextView textCategory;
    TextView textHome, textRelease;
    Button btnMenu;
    RelativeLayout layoutHome, layoutRelease;
    RelativeLayout layoutGoodWord;
    View lineGoodWord;

    LinearLayoutManager linearLayoutManager;
    RecyclerView listGoal;
    FGoalListAdapter goalListAdapter;
    /*
        on클래스
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shows the screen over the keyguard only when the "lockscreen_front" preference is on.
        super.onCreate(savedInstanceState);
        if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false))getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_firstscreen);

        initView();
        setBtnClickListener();

        setBackgroundImg();


        // Ads stay hidden while the app is purchased, ads are disabled, or the open counter is
        // still at most 50. The counter only grows in that branch. For example, at 50 it hides the
        // ad and becomes 51; on the next launch, with ad_enable above 0 and no purchase, the else
        // branch shows the banner and the counter stops.
        boolean purchased = MApp.getMAppContext().getDataManager().getPrefBoolean("inapp_purchased", false);
        if(purchased || MApp.getMAppContext().getDataManager().getPrefInteger("ad_enable", 0)<=0
                || MApp.getMAppContext().getDataManager().getPrefInteger("app_open_num", 0)<=50) {
            int num = MApp.getMAppContext().getDataManager().getPrefInteger("app_open_num", 0);
            num++;

            MApp.getMAppContext().getDataManager().setPrefInteger("app_open_num", num);

            layoutAdBottomView.setVisibility(View.GONE);
        }else {

            // The AdView is created in code and added to the bottom container, so mAdView stays
            // null whenever the first branch ran.
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.admob_banner));
            layoutAdBottomView.addView(mAdView);

            loadBanner();
        }
        // The good word is on by default; turning it off hides both the text block and its divider
        // line.
        if(MApp.getMAppContext().getDataManager().getPrefBoolean("good_word", true)){
            getGoodWord();
        }else {
            layoutGoodWord.setVisibility(View.GONE);
            lineGoodWord.setVisibility(View.GONE);
        }

        // Guide state 1 is moved to 2 before the notice opens, so the notice appears only once.
        // Request code 0 is matched by no case in onActivityResult.
        int lockscreen_guide = MApp.getMAppContext().getDataManager().getPrefInteger("lockscreen_guide", 0);
        if(lockscreen_guide == 1){
            MApp.getMAppContext().getDataManager().setPrefInteger("lockscreen_guide", 2);

            moveToNoticeActivity(getString(R.string.firstscreen_guide2_title), getString(R.string.firstscreen_guide2), getString(R.string.ok), false, 0);

        }
    }


    @Override
    public void finish() {
        // Every finish, including back and release, fades this screen out.
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    AdView mAdView;
    /**
     * Builds an adaptive banner as wide as the screen in dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float widthPixels = outMetrics.widthPixels;
        // Pixels are turned into dp and truncated. For example, 1080 px at density 2.75 gives
        // 392.7, which is stored as 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

    RelativeLayout layoutAdBottomView;

    /**
     * Must run right after setContentView, because every later method uses these view fields.
     */
    private void initView(){
        imgLockBG = findViewById(R.id.imgLockBG);
        frontBG = findViewById(R.id.frontBG);
        textGoodWord = findViewById(R.id.textGoodWord);
        textWeekday = findViewById(R.id.textWeekday);
        textDate = findViewById(R.id.textDate);
        textGuide = findViewById(R.id.textGuide);
        textCategory = findViewById(R.id.textCategory);
        textHome = findViewById(R.id.textHome);
        textRelease = findViewById(R.id.textRelease);
        btnMenu = findViewById(R.id.btnMenu);

        layoutHome = findViewById(R.id.layoutHome);
        layoutRelease = findViewById(R.id.layoutRelease);

        layoutAdBottomView = findViewById(R.id.layoutAdBottomView);

        layoutGoodWord = findViewById(R.id.layoutGoodWord);
        lineGoodWord = findViewById(R.id.lineGoodWord);
        listGoal = findViewById(R.id.listGoal);

        MApp.getMAppContext().setNormalFontToView(textGoodWord, textDate, textGuide, textRelease, textHome);
        MApp.getMAppContext().setBoldFontToView(textCategory, textWeekday);

        linearLayoutManager = new LinearLayoutManager(this);
        listGoal.setLayoutManager(linearLayoutManager);

        // Tapping a row passes the goal to GoalDetailsActivity through the static
        // DataManager.goalData before opening it. Complete and undo taps do nothing on this
        // screen.
        goalListAdapter = new FGoalListAdapter(this, new GoalClickListener() {
            @Override
            public void onItemClick(int position) {
                DataManager.goalData = goalListAdapter.getItem(position);
                moveToActivityForResult(GoalDetailsActivity.class, Definition.REQ_GOAL_DETAILS_ACTIVITY);
            }

            @Override
            public void onItemComplete(int position) {

            }


            @Override
            public void onItemUndo(int position) {

            }
        }, this);

        // Swipe and drag gestures on the list are handled by GoalTouchHelperCallback, which
        // operates on the same adapter.
        GoalTouchHelperCallback callback = new GoalTouchHelperCallback(goalListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(listGoal);

        listGoal.setAdapter(goalListAdapter);
    }

    /**
     * Only called after mAdView has been created and added in onCreate.
     */
    private void loadBanner (){
        // Add a test device to show Test Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("AC2736582325A334ABF12C0CD55F08C0")
                .addTestDevice("EBA2F8A314957F2E4CF508538FEF833F")
                .addTestDevice("95ABD174D4B9B1E64BA48C0B4F45EC40")
                .addTestDevice("8158EB8E625F92F2D8459A79A59EA27C")
                .build();

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        mAdView.setAdSize(adSize);

        // The container is hidden on load failure and shown once an ad arrives, so the space is
        // not reserved when no ad can be loaded.
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                layoutAdBottomView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                layoutAdBottomView.setVisibility(View.VISIBLE);
            }
        });

        mAdView.loadAd(adRequest);

    }

    /*콜백*/

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the date, service state and goal list are
        // refreshed even when the screen was only paused.
        super.onResume();
        setCurrentTime();
        serviceStart();

        if (todayCalendar == null) {
            todayCalendar = Calendar.getInstance();
        }

        Date now = new Date();
        todayCalendar.setTime(now);

        refreshData();
    }


    @Override
    public void onDestroy() {
        // Releases drawables held by the view tree and then requests a garbage collection.
        super.onDestroy();
        //메모리 초기화
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void onUserLeaveHint() {
        // Pressing Home or switching apps still pushes any pending goal changes to the widget.
        updateWidget();
        super.onUserLeaveHint();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen after updating the widget instead of using the default back
        // handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    updateWidget();
                    finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK goes on to the request switch. Cancelled or any other result returns at
        // once, which also means data is not read when it may be null.
        switch (resultCode){
            case RESULT_OK:
                break;
            case RESULT_CANCELED:
                return;
            default:
                return;
        }
        switch (requestCode){
            case Definition.REQ_POPUP_SIDE:
                // The menu popup reports its choice as the "SideMenuResult" extra. The default 0
                // matches no case unless a menu constant equals 0.
                int result = data.getIntExtra("SideMenuResult", 0);
                switch (result){
                    case PopupFirstscreenMenu.SIDE_MENU_BACKGROUND://배경 변경
                        moveToActivityForResult(BackgroundActivity.class, Definition.REQ_BACKGROUND_ACTIVITY);
                        break;
                    case PopupFirstscreenMenu.SIDE_MENU_REFRESH:
                        // Refresh re-reads the good-word preference, because the menu may have
                        // changed it, and then reloads the goals. It does not set is_refresh, so
                        // no widget broadcast follows.
                        boolean enable = MApp.getMAppContext().getDataManager().getPrefBoolean("good_word", true);
                        if(enable){
                            layoutGoodWord.setVisibility(View.VISIBLE);
                            lineGoodWord.setVisibility(View.VISIBLE);
                            getGoodWord();
                        }else{
                            layoutGoodWord.setVisibility(View.GONE);
                            lineGoodWord.setVisibility(View.GONE);
                        }
                        refreshData();
                        break;
                }
                break;
            case Definition.REQ_GOAL_DETAILS_ACTIVITY:
                // Goal or category changes mark the widget as stale; the broadcast is sent later
                // by updateWidget.
                is_refresh = true;
                refreshData();
                break;

            case Definition.REQ_BACKGROUND_ACTIVITY: //배경 화면
                setBackgroundImg();
                break;
            case Definition.REQ_POPUP_CATEGORY_SELECT:
                is_refresh = true;
                refreshData();
                break;
            default:
                break;
        }
    }

    /**
     * No action is taken when a row reports the start of a drag.
     */
    @Override
    public void onStartDrag(FGoalListViewHolder holder) {
    }
    /*
        커스텀함수
     */

    public void moveToActivityForResult(Class mClass, int request){
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target instead of stacking
        // a new one, and the result comes back to onActivityResult under the given request code.
        Intent intent = new Intent(this, mClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, request);
        overridePendingTransition(R.anim.fade_in, 0);
    }
    public void moveToMenuActivity(){
        Intent intent = new Intent(this, PopupFirstscreenMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, Definition.REQ_POPUP_SIDE);
        overridePendingTransition(R.anim.side_enter, 0);
    }


    /**
     * Both formats use Locale.ENGLISH, so month and weekday names are always English. Only the
     * order follows the device language: "en" gives e.g. "Mar 5", others give "5 Mar", and the
     * weekday reads e.g. "Thursday".
     */
    @SuppressLint("DefaultLocale")
    public void setCurrentTime() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat weekFormat      = new SimpleDateFormat("EEEE", Locale.ENGLISH);

        String datePattern;

        if(getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("en")){
            datePattern = "MMM d";
        }else {
            datePattern = "d MMM";
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat      = new SimpleDateFormat(datePattern, Locale.ENGLISH);

        Date date = new Date();

        String dateString = dateFormat.format(date);
        String weekString = weekFormat.format(date);

        textDate.setText(dateString);
        textWeekday.setText(weekString);
    }

    public void getGoodWord(){
        // The good word is only fetched when the device language is Korean; for any other language
        // the block is hidden without a network call.
        if(!getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko")){
            layoutGoodWord.setVisibility(View.GONE);
            lineGoodWord.setVisibility(View.GONE);
            return;
        }

        goodWordCall = RetrofitManager.getInstance().getGoodWord();
        // The request runs asynchronously. On Android, Retrofit delivers these callbacks on the
        // main thread, so the views can be changed directly.
        goodWordCall.enqueue(new Callback<RGoodWord>() {
            @Override
            public void onFailure(Call<RGoodWord> call, Throwable t) {
                goodWordErr(0, null);
            }

            @Override
            public void onResponse(Call<RGoodWord> call, Response<RGoodWord> response) {
                if(response.isSuccessful()){
                    RGoodWord goodWord = response.body();
                    // A successful HTTP reply can still carry a server error code; that case goes
                    // to goodWordErr with type 1 and the server message.
                    if(goodWord.getResult().code == Definition.ERR_SUCCESS) goodWordNext(goodWord);
                    else goodWordErr(1, goodWord.getResult().msg);
                }else{
                    goodWordErr(0, null);
                }
            }
        });

    }

    /**
     * Both error types, network or HTTP failure (0) and server result error (1), only hide the
     * good-word block; type and msg are not used.
     */
    public void goodWordErr(int type, String msg){
        layoutGoodWord.setVisibility(View.GONE);
        lineGoodWord.setVisibility(View.GONE);
    }

    public void goodWordNext(RGoodWord rGoodWord){
        textGoodWord.setText(rGoodWord.getParam().getGood_word());
    }

    /**
     * Returns true if any running service reported by ActivityManager has exactly this class name.
     */
    public boolean isServiceRunningCheck(String className) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (className.equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The "background_bg" preference is either a "#BG..." token, with "#BG_RANDOM" as default, or
     * any other value meaning a user image stored at the path from UtilManager. The overlay is
     * made visible first, and setBGImage may hide it again.
     */
    public void setBackgroundImg(){
        frontBG.setVisibility(View.VISIBLE);
        String bg = MApp.getMAppContext().getDataManager().getPrefString("background_bg", "#BG_RANDOM");

        if(!bg.contains("#BG")) {
            String user_path = UtilManager.getInstance().getBGFilePath(this);

            File img = new File(user_path);

            // A missing user image resets the preference to random and falls through to the random
            // branch, so a background is always set.
            if(img.exists()){
                Bitmap bitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
                Glide.with(this).load(bitmap)
                        .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                        .into(imgLockBG);
                return;
            }else {
                MApp.getMAppContext().getDataManager().setPrefString("background_bg", "#BG_RANDOM");
                bg = "#BG_RANDOM";
            }
        }

        // Random is chosen again on every call, so the picture changes each time this runs, for
        // example after returning from BackgroundActivity.
        if(bg.contentEquals("#BG_RANDOM")){
            Random random = new Random();
            // Picks 1 to BG_IMAGE_NUM inclusive, matching the bundled bg_1 to bg_74 drawables.
            int bg_num = random.nextInt(Definition.BG_IMAGE_NUM) + 1;
            setBGImage("#BG"+bg_num, this);
        }else{
            setBGImage(bg, this);
        }

    }

    public void updateWidget(){
        // The broadcast is sent only when something marked the data as changed. Clearing the flag
        // makes repeated calls, such as onUserLeaveHint followed by back, send it once.
        if(is_refresh) {
            UtilManager.ELog("MainActivity", "updateWidget");
            // Explicit broadcast to GoalWidget with the list refresh action.
            Intent tempIntent = new Intent(this, GoalWidget.class);
            tempIntent.setAction("com.h2m.goal.LIST_REFRESH_LOAD");
            sendBroadcast(tempIntent);
            is_refresh = false;
        }
    }

    /**
     * Set after returning from goal details or category selection; read and cleared by
     * updateWidget.
     */
    boolean is_refresh = false;

    /**
     * With no stored category, loadFirstCategory saves the first category id to the preference and
     * this method calls itself once, now taking the else branch with that id. With no categories
     * it returns null and recursion stops. A stored id that no longer exists is reset to -1 by
     * loadCategory, so the next refresh falls back to the first category.
     */
    public void refreshData(){
        selectedCategoryID = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);

        if(selectedCategoryID == -1){
            selectedCategoryData = loadFirstCategory();
            if(selectedCategoryData != null) refreshData();
        }else {
            selectedCategoryData = loadCategory(selectedCategoryID);

            if(selectedCategoryData != null) loadGoalData();
        }
    }

    /**
     * Columns are read by position: 0 id, 1 name, 2 order. Only the first row is used, and the
     * cursor is closed on both paths.
     */
    public CategoryData loadFirstCategory(){
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllCategory();
        if(cursor.getCount()>0){
            cursor.moveToNext();
            int category_id = cursor.getInt(0);
            String category_name = cursor.getString(1);
            int category_order = cursor.getInt(2);

            CategoryData categoryData = new CategoryData();
            categoryData.category_id = category_id;
            categoryData.category_name = category_name;
            categoryData.category_order = category_order;

            cursor.close();

            textCategory.setText(categoryData.category_name);

            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category_id);

            return categoryData;
        }else {
            cursor.close();
            // With no categories the guide text explains it. The goal list is not touched here.
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
            textCategory.setText((R.string.home_no_category));

            textGuide.setVisibility(View.VISIBLE);
            textGuide.setText(R.string.home_no_category_guide);
        }
        return null;
    }

    public CategoryData loadCategory(int category_id){
        // Tests the field selectedCategoryID rather than the argument; refreshData sets both to
        // the same value before calling. Id 0 builds the "total" category in memory without a
        // database lookup.
        if(selectedCategoryID == 0){
            CategoryData categoryData = new CategoryData();
            categoryData.category_id = 0;
            categoryData.category_name = getString(R.string.category_total);
            categoryData.category_order=0;

            textCategory.setText((categoryData.category_name));

            selectedCategoryData = categoryData;

            textGuide.setVisibility(View.GONE);

            return categoryData;
        }

        // Same column layout as loadFirstCategory, but the id is taken from the argument.
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchCategory(category_id);

        if(cursor.getCount()>0){
            cursor.moveToNext();
            String category_name = cursor.getString(1);
            int category_order = cursor.getInt(2);

            CategoryData categoryData = new CategoryData();
            categoryData.category_id = category_id;
            categoryData.category_name = category_name;
            categoryData.category_order = category_order;

            cursor.close();

            textCategory.setText((categoryData.category_name));

            return categoryData;
        }else {
            cursor.close();
            // A stale id is cleared so the next refreshData picks the first category instead.
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
            textCategory.setText((R.string.firstscreen_no_category));
        }
        return null;
    }

    public void loadGoalData(){
        // The adapter is cleared first so each reload replaces the list instead of appending to
        // it.
        goalListAdapter.clear();

        int category_id = -1;
        if(selectedCategoryData!=null) category_id = selectedCategoryData.category_id;

        // The category id is passed as is, so 0 asks the database for the total view.
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllGoal(category_id);

        int count = cursor.getCount();

        for(int i = 0; i< count; i++){
            cursor.moveToNext();

            GoalData goalData = new GoalData();

            // Columns are read by position 0 to 19; this order must match the query in
            // fetchAllGoal.
            int goal_id = cursor.getInt(0);
            int category_id_db = cursor.getInt(1);
            String title = cursor.getString(2);
            int goal_color = cursor.getInt(3);
            int goal_type = cursor.getInt(4);
            int goal_repeat = cursor.getInt(5);
            int goal_complete = cursor.getInt(6);
            int indecr = cursor.getInt(7);
            float start_num = cursor.getFloat(8);
            float goal_num = cursor.getFloat(9);

            String weekday = cursor.getString(10);
            String goal_unit= cursor.getString(11);
            String start_date = cursor.getString(12);
            String end_date = cursor.getString(13);
            int alarm_flag = cursor.getInt(14);
            String alarm_time = cursor.getString(15);
            int goal_state = cursor.getInt(16);
            int goal_order = cursor.getInt(17);
            String create_date = cursor.getString(18);
            String delete_date = cursor.getString(19);

            goalData.goal_id = goal_id;
            goalData.category_id = category_id_db;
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

            // A goal is listed only while its completion count differs from its repeat count. For
            // example, repeat 3 with complete 1 is shown, while repeat 3 with complete 3 is
            // hidden.
            if(goal_repeat != goal_complete) goalListAdapter.addData(goalData);

        }
        cursor.close();
        goalListAdapter.notifyDataSetChanged();

        // The guide text doubles as the empty-list message.
        if(goalListAdapter.getItemCount() == 0){
            textGuide.setVisibility(View.VISIBLE);
            textGuide.setText(R.string.firstscreen_no_habit);
        }else textGuide.setVisibility(View.GONE);
    }


    public void setBGImage(String val, Context c){
        try {
            // For "#BG_RANDOM" the remainder "_RANDOM" fails to parse, which jumps to the catch
            // and loads no image.
            String num = val.replace("#BG", "");
            // Numbers above BG_IMAGE_NUM fall back to bg_1; the name becomes e.g. "bg_12" and is
            // looked up as a drawable by name.
            if(Integer.parseInt(num)>Definition.BG_IMAGE_NUM)num="1";

            String bg_value = "bg_"+num;
            UtilManager.ELog("FirstscreenActivity", "BG:" +val+", resourceName:"+bg_value);
            int resourceId = c.getResources().getIdentifier(bg_value, "drawable", c.getPackageName());

            // The resource id from the name lookup is loaded center-cropped into the background
            // view.
            Glide.with(c).load(resourceId)
                    .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                    .into(imgLockBG);

            // The colour backgrounds, 1 to BG_COLOR_NUM, hide the front overlay while higher
            // numbers keep it visible.
            if(Integer.parseInt(num)<=Definition.BG_COLOR_NUM){
                frontBG.setVisibility(View.GONE);
            }else{
                frontBG.setVisibility(View.VISIBLE);
            }

        }catch (NumberFormatException e){
            // For a non-numeric token the overlay stays visible and the previous image is kept.
            frontBG.setVisibility(View.VISIBLE);
        }
    }

    public void serviceStart(){
        // Starts GoalService only if it is not already listed as running.
        if(!isServiceRunningCheck("com.h2m.goal.service.GoalService")){
            //서비스 실행
            try{
                // startService can throw IllegalStateException when the app may not start a
                // service from the background; the exception is printed and the screen carries on.
                Intent intent = new Intent(this , GoalService.class);
                startService(intent);
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }


    public void moveToNoticeActivity(String title, String message, String closeButton, boolean isSize, int requestCode){
        // PopupNotice reads these four extras. The popup's result is matched against the given
        // request code in onActivityResult.
        Intent intent = new Intent(this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", closeButton);
        intent.putExtra("PopupSize", isSize);
        startActivityForResult(intent, requestCode);

        overridePendingTransition(R.anim.fade_in, 0);
    }
    public void moveToPopupActivity(String title, String message, String yes_str, String no_str, int requestCode){
        // Two-button variant of the notice, passing the labels as "PopupFirstButton" and
        // "PopupSecondButton".
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", yes_str);
        intent.putExtra("PopupSecondButton", no_str);
        startActivityForResult(intent, requestCode);

        overridePendingTransition(R.anim.fade_in, 0);
    }

    private void setBtnClickListener() {
        // Home opens the full app. Release pushes pending widget changes and closes this screen,
        // just like back does.
        layoutHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToApp();
            }
        });

        layoutRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWidget();
                finish();
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMenuActivity();
            }
        });

        textCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToCategory();
            }
        });
    }

    public void moveToCategory(){
        Intent intent = new Intent(this, PopupCategorySelect.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Flag 0 is passed to the category popup; a change confirmed with RESULT_OK reloads the
        // list and marks the widget stale.
        intent.putExtra("PopupAddFlag", 0);
        startActivityForResult(intent, Definition.REQ_POPUP_CATEGORY_SELECT);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    private void moveToApp(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task that replaces any existing
        // stack, and this screen then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
