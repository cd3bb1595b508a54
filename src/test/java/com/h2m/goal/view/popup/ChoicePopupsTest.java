/*
 * Checks the result each choice popup hands back. choice opens a popup, clicks one button, and
 * returns the extra stored under the given key in the OK result. backCancels presses back and
 * expects a cancel that carries no data. The side-menu test also checks the saved category
 * preference, and that the settings popup, answered with null, still ends the menu with result 2.
 */
package com.h2m.goal.view.popup;

import android.app.Activity;

import com.h2m.goal.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Popups that hand back a choice: colour, complete/failed, the goal, main and done menus, and the
 * side menu.
 */
public class ChoicePopupsTest extends PopupTestBase {

    private static <T extends Activity> Object choice(Class<T> popup, int buttonId, String key) {
        T a = open(popup);
        click(a, buttonId);
        // get returns the boxed extra, so callers compare it with an Integer or Boolean by equals.
        return finishedWith(a, Activity.RESULT_OK).getExtras().get(key);
    }

    private static void backCancels(Class<? extends Activity> popup) {
        Activity a = open(popup);
        back(a);
        // A cancel must carry no result intent.
        assertNull(finishedWith(a, Activity.RESULT_CANCELED));
    }

    @Test
    public void colourPickerReturnsThePaletteIndex() {
        PopupSelectColor popup = open(PopupSelectColor.class);
        click(popup, R.id.btnColor21);
        click(popup, R.id.btnColor19);
        click(popup, R.id.btnConfirm);
        assertEquals(3, finishedWith(popup, Activity.RESULT_OK).getIntExtra("GoalColor", -1));
        backCancels(PopupSelectColor.class);
    }

    @Test
    public void completeAndFailedPopupsAnswerWhetherToFinishTheRound() {
        // For both popups the first button answers false and the second answers true.
        for (Class<? extends Activity> popup : new Class[]{PopupComplete.class, PopupFailed.class}) {
            assertEquals(false, choice(popup, R.id.btnPopupFirst, "PopupSelectResult"));
            assertEquals(true, choice(popup, R.id.btnPopupSecond, "PopupSelectResult"));
            backCancels(popup);
        }
    }

    @Test
    public void goalMainAndDoneMenusReturnTheirChoices() {
        String key = "PopupMenuResult";
        // Goal-menu buttons give 0 to 2; the main menu buttons checked give 0, 2 and 3.
        assertEquals(0, choice(PopupGoalMenu.class, R.id.btnDeleteFailed, key));
        assertEquals(1, choice(PopupGoalMenu.class, R.id.btnDeleteThis, key));
        assertEquals(2, choice(PopupGoalMenu.class, R.id.btnRestartThis, key));

        assertEquals(0, choice(PopupMainMenu.class, R.id.btnDetails, key));
        assertEquals(2, choice(PopupMainMenu.class, R.id.btnEdit, key));
        assertEquals(3, choice(PopupMainMenu.class, R.id.btnDelete, key));

        // The done-menu buttons in this array order return 0 to 4, each matching its index.
        int[] done = {R.id.btnEdit, R.id.btnDelete, R.id.btnComplete, R.id.btnCancelComplete, R.id.btnReset};
        for (int i = 0; i < done.length; i++) {
            assertEquals(i, choice(PopupDoneMenu.class, done[i], key));
        }

        // Each menu must also cancel through its own back button, not only through the system
        // back.
        for (Class<? extends Activity> popup : new Class[]{PopupGoalMenu.class, PopupMainMenu.class, PopupDoneMenu.class}) {
            backCancels(popup);
            Activity a = open(popup);
            click(a, R.id.btnBack);
            finishedWith(a, Activity.RESULT_CANCELED);
        }
    }

    @Test
    public void sideMenuChoosesACategoryOrAllAndOpensSettingsAndDeletedGoals() {
        category("Health");
        int work = category("Work");
        String key = "SideMenuResult";

        PopupSideMenu menu = open(PopupSideMenu.class);
        // Three rows: "all" plus the two categories, so row 2 is Work.
        assertEquals(3, rows(menu, R.id.listCategory));
        row(menu, R.id.listCategory, 2).itemView.performClick();
        // Choosing a category returns 1, settings return 2 and deleted goals return 3.
        assertEquals(1, finishedWith(menu, Activity.RESULT_OK).getIntExtra(key, 0));
        assertEquals(work, app.getDataManager().getPrefInteger("selected_category", -1));

        menu = open(PopupSideMenu.class);
        row(menu, R.id.listCategory, 0).itemView.performClick();
        assertEquals(0, app.getDataManager().getPrefInteger("selected_category", -1));

        menu = open(PopupSideMenu.class);
        click(menu, R.id.layoutSetting);
        answer(menu, started(menu, PopupSettingSystem.class, 2061), null);
        assertEquals(2, finishedWith(menu, Activity.RESULT_OK).getIntExtra(key, 0));

        assertEquals(3, choice(PopupSideMenu.class, R.id.layoutRestore, key));

        menu = open(PopupSideMenu.class);
        back(menu);
        // Waits two seconds before checking, so that anything the back press schedules has run.
        idle(2000);
        assertNull(finishedWith(menu, Activity.RESULT_CANCELED));
    }
}
