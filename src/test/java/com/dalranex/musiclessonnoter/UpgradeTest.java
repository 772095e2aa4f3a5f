/*
 * Sets up a project named Etude with three empty page files, then follows the path from the drawer
 * to the upgrade screen: Add Pages, then the intro-limit alert, then its Upgrade button. The stub
 * store answers every purchase as unpaid. So the first test expects a failure toast, and then the
 * same limit alert again. The second test sets the private appStoreBilling field, by reflection,
 * to PayingStore. It then expects Add Pages to start the page importer.
 */
package com.dalranex.musiclessonnoter;

import android.content.DialogInterface;

import com.android.vending.billing.AppStoreBilling;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's Upgrade leads to the main screen's upgrade control, which buys through the app store. */
public class UpgradeTest extends AppTest {

    /** A store that takes the payment: only tests use it. */
    static class PayingStore extends AppStoreBilling {
        @Override
        public int purchase(android.content.Context context, String item) {
            // Always gives the paid response, whatever the item.
            return RESULT_OK;
        }
    }

    private Activity_MainScreen main;

    @Before
    public void projectWithThreePages() throws Exception {
        // The main screen is started once before the pages are written and again after, so that
        // the screen kept for the tests is built with the three pages on disk.
        main = startMainScreen();
        File pages = new File(appFolder(), "Etude/Music Pages");
        pages.mkdirs();
        for (int n = 1; n <= 3; n++) {
            // The files are empty; only their names, in the form "Etude page_N.jpg", are used.
            new File(pages, "Etude page_" + n + ".jpg").createNewFile();
        }
        main = startMainScreen();
    }

    /** Taps the drawer's Add Pages; answers the upgrade screen that the intro-limit alert's Upgrade opens. */
    private Activity_MainScreen upgradeFromTheDrawer() {
        click(projectRow(main, "Etude").findViewById(R.id.project_tasks_drawer_lbl));
        Activity_Drawer drawer = startNext(main, Activity_Drawer.class);
        click(drawer.findViewById(R.id.drawer_add_pages_btn));
        assertEquals(drawer.getString(R.string.alert_intro_limit_pages_header), latestDialogTitle());
        // The positive button is the alert's Upgrade.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The upgrade screen is a new main-screen activity, started from the drawer, with its
        // upgrade button showing.
        Activity_MainScreen upgradeScreen = startNext(drawer, Activity_MainScreen.class);
        assertEquals(android.view.View.VISIBLE, upgradeScreen.findViewById(R.id.main_upgrade_btn).getVisibility());
        return upgradeScreen;
    }

    @Test
    public void buyingAnswersUnpaidAndTheLimitStays() {
        Activity_MainScreen upgradeScreen = upgradeFromTheDrawer();
        click(upgradeScreen.findViewById(R.id.main_upgrade_btn));
        // The stub store's unpaid answer shows up as this toast.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("did not go through"));
        // Following the path again proves that the limit alert still comes up.
        upgradeFromTheDrawer();
    }

    @Test
    public void aPaidPurchaseLiftsTheLimit() throws Exception {
        Activity_MainScreen upgradeScreen = upgradeFromTheDrawer();
        // The store is swapped on this upgrade-screen instance only, so the field name must match
        // the declared one.
        Field store = Activity_MainScreen.class.getDeclaredField("appStoreBilling");
        store.setAccessible(true);
        store.set(upgradeScreen, new PayingStore());
        click(upgradeScreen.findViewById(R.id.main_upgrade_btn));

        // The drawer is opened again from the first main screen, not from the upgrade screen.
        click(projectRow(main, "Etude").findViewById(R.id.project_tasks_drawer_lbl));
        Activity_Drawer drawer = startNext(main, Activity_Drawer.class);
        click(drawer.findViewById(R.id.drawer_add_pages_btn));
        // Add Pages now starts the page importer rather than showing the limit alert.
        assertEquals(Activity_ImportMusicPages.class.getName(),
                shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }
}
