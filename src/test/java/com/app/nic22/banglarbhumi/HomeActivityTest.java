/*
 * Drives HomeActivity through Robolectric as a user would: it starts the launcher activity and
 * clicks the location line, grid cells and dialog buttons. It then checks what lands in the shared
 * "mypref" preferences, in the views and in the next started activity. The static helpers hold the
 * common steps. startHome launches and checks the manifest's launcher, choose and click pick
 * spinner items and dialog buttons, idle runs queued main-looper work between steps, and
 * nameNetworks prepares networks for the connectivity check.
 */
package com.app.nic22.banglarbhumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home screen started from the manifest's launcher, and the network-failure
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * This is the same preferences file and mode the activities open, so values seeded here are
     * what HomeActivity reads, and its writes are checked here.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);

    /**
     * Some tests change the default locale; restoring US afterwards keeps the English labels and
     * toast texts that later tests expect.
     */
    @After
    public void resetLocale() {
        Locale.setDefault(Locale.US);
    }

    /**
     * Starts the activity that the manifest's launcher intent names.
     */
    static HomeActivity startHome(Context context) {
        // Fails at once if the manifest's launcher stops naming HomeActivity; setup then takes the
        // activity through create, start and resume.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    /**
     * Dialogs, spinner selections and button clicks post work to the main looper; running it here
     * lets the next step see the results.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Picks the item that starts with each given prefix, in the district, block and mouza spinners
     * of the open location dialog.
     */
    static void choose(AlertDialog dialog, String... prefixes) {
        // Spinner ids in cascade order; passing fewer than three prefixes leaves the later
        // spinners at position 0, the placeholder.
        int[] ids = {R.id.dcode, R.id.bcode, R.id.moucode};
        for (int i = 0; i < prefixes.length; i++) {
            Spinner spinner = dialog.findViewById(ids[i]);
            int position = 0;
            // A linear search from position 0; a prefix with no match runs past the last item and
            // fails the test with an exception.
            while (!spinner.getItemAtPosition(position).toString().startsWith(prefixes[i])) {
                position++;
            }
            spinner.setSelection(position);
            // Idling after each pick lets the next spinner fill from this choice before it is
            // searched.
            idle();
        }
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Chooses a location through the home screen's location line and sets it.
     */
    static void setLocation(HomeActivity home, String... prefixes) {
        // The location line opens the location dialog, and its OK button saves the choice.
        home.findViewById(R.id.locId).performClick();
        idle();
        choose(latestDialog(), prefixes);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Robolectric's default networks have no type name, which every device's have.
     */
    static ConnectivityManager nameNetworks(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            // Each network gets WIFI or MOBILE according to its type; the manager is returned so
            // that a test can later disconnect the same networks.
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        return connectivity;
    }

    @Test
    public void firstStartCopiesTheDatabaseAndShowsTheServices() {
        // The database file appears only once HomeActivity starts, which shows that the copy from
        // assets happens on first start.
        assertFalse(context.getDatabasePath("banlarbhumi.db").exists());
        HomeActivity home = startHome(context);

        assertTrue(context.getDatabasePath("banlarbhumi.db").exists());
        assertEquals("Copy database succes", ShadowToast.getTextOfLatestToast());
        GridView grid = home.findViewById(R.id.grid_view);
        assertEquals(6, grid.getAdapter().getCount());
        String[] labels = {"Know Your Property", "Plot Information", "RS-LR Information", "Fee Details", "Officer Details", "Case Status"};
        int[] icons = {R.drawable.icon_owner, R.drawable.icon_plot, R.drawable.icon_rs_lr, R.drawable.icon_fee, R.drawable.icon_officer,
                R.drawable.icon_case};
        // Each cell is built straight from the adapter, checking that labels and icons pair up in
        // the same order.
        for (int i = 0; i < 6; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(labels[i], ((TextView) cell.findViewById(R.id.grid_label)).getText().toString());
            assertEquals(icons[i], shadowOf(((android.widget.ImageView) cell.findViewById(R.id.grid_icon)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(2131230811, shadowOf(home.findViewById(R.id.background_img).getBackground()).getCreatedFromResId());
        // Index 0 of the district list is the placeholder, so the first real district sits at 1,
        // shown as its bracketed code followed by its name.
        assertEquals("[12]Purba Bardhaman", home.districtItems.get(1));
        // With no login keys stored, the login bar stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.login_active).getVisibility());
    }

    @Test
    public void locationDialogSavesTheChosenPlaceAndShowsItAgain() {
        HomeActivity home = startHome(context);
        home.findViewById(R.id.locId).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        choose(dialog, "[12]");
        Spinner blocks = dialog.findViewById(R.id.bcode);
        // Three entries: the placeholder plus this district's two blocks.
        assertEquals(3, blocks.getCount());
        assertEquals("[034]Kalna-I", blocks.getItemAtPosition(1));
        choose(dialog, "[12]", "[034]", "[0567]");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("[12]Purba Bardhaman", prefs.getString("distKey", ""));
        assertEquals("[034]Kalna-I", prefs.getString("blockKey", ""));
        assertEquals("[0567]Baidyapur", prefs.getString("mouzaKey", ""));
        assertEquals("Purba Bardhaman->Kalna-I->Baidyapur", prefs.getString("locationKey", ""));
        // The idn is the three codes joined without separators, so "12" + "034" + "0567" gives
        // "120340567"; the location line joins the names with "->".
        assertEquals("120340567", prefs.getString("idnKey", ""));
        assertEquals("Baidyapur", prefs.getString("mouzaNameKey", ""));

        // A second start reads the saved keys back into the location line, the hidden idn field
        // and, once the dialog is reopened, the spinner selections.
        HomeActivity again = startHome(context);
        assertEquals("Purba Bardhaman->Kalna-I->Baidyapur", ((TextView) again.findViewById(R.id.locId)).getText().toString());
        assertEquals("120340567", ((TextView) again.findViewById(R.id.hidden_idn)).getText().toString());
        again.findViewById(R.id.locId).performClick();
        idle();
        AlertDialog reopened = latestDialog();
        assertEquals("[12]Purba Bardhaman", ((Spinner) reopened.findViewById(R.id.dcode)).getSelectedItem());
        assertEquals("[034]Kalna-I", ((Spinner) reopened.findViewById(R.id.bcode)).getSelectedItem());
        assertEquals("[0567]Baidyapur", ((Spinner) reopened.findViewById(R.id.moucode)).getSelectedItem());
    }

    @Test
    public void setWithAPlaceholderSelectedSavesNothing() {
        HomeActivity home = startHome(context);
        // With nothing chosen, OK reports the first unfilled level; each later call fills one more
        // level and moves the toast on to the next.
        setLocation(home);
        assertEquals("Please select a district", ShadowToast.getTextOfLatestToast());
        setLocation(home, "[17]");
        assertEquals("Please select a block", ShadowToast.getTextOfLatestToast());
        setLocation(home, "[17]", "[051]");
        assertEquals("Please select a mouza", ShadowToast.getTextOfLatestToast());
        // None of the placeholder attempts writes any location key.
        assertFalse(prefs.contains("distKey"));
        assertFalse(prefs.contains("idnKey"));
    }

    /**
     * The location line's Bengali button clears the preferences and stores "bn", which the
     * recreated home follows even when a restart brings the device locale back.
     */
    @Test
    public void bengaliRecreatesHomeInBengali() {
        // A seeded key that must disappear when the language changes.
        prefs.edit().putString("idnKey", "120340567").commit();
        HomeActivity home = startHome(context);
        home.findViewById(R.id.locId).performClick();
        idle();
        latestDialog().findViewById(R.id.btn_bn).performClick();
        idle();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        // Only "Language" is left, because the change clears every other preference before storing
        // the code.
        assertEquals(1, prefs.getAll().size());
        assertEquals("bn", prefs.getString("Language", ""));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        // Putting the device locale back to US before recreating shows that the stored "bn" wins
        // over the device locale.
        Locale.setDefault(Locale.US);
        HomeActivity recreated = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
        GridView grid = recreated.findViewById(R.id.grid_view);
        assertEquals("আপনার সম্পত্তি জানুন", grid.getAdapter().getItem(0));
        assertEquals("[12]পূর্ব বর্ধমান", recreated.districtItems.get(1));
        assertEquals(2131230818, shadowOf(recreated.findViewById(R.id.background_img).getBackground()).getCreatedFromResId());
    }

    /**
     * The service dialog's Hindi button stores "hi" after clearing the preferences.
     */
    @Test
    public void hindiFromAServiceDialogStoresTheLanguage() {
        // A login key is seeded so that the clearing can be seen.
        prefs.edit().putString("mobile", "9800000000").commit();
        HomeActivity home = startHome(context);
        GridView grid = home.findViewById(R.id.grid_view);
        // Cell 0 opens the service dialog, whose Hindi button changes the language as the location
        // dialog's Bengali button does.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        latestDialog().findViewById(R.id.btn_hn).performClick();
        idle();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, prefs.getAll().size());
        assertEquals("hi", prefs.getString("Language", ""));
        HomeActivity recreated = Robolectric.buildActivity(HomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("अपनी संपत्ति जानें", ((GridView) recreated.findViewById(R.id.grid_view)).getAdapter().getItem(0));
        // Index 2 is the second real district after the placeholder, here with its Hindi name.
        assertEquals("[17]नदिया", recreated.districtItems.get(2));
        assertEquals(2131230841, shadowOf(recreated.findViewById(R.id.background_img).getBackground()).getCreatedFromResId());
    }

    @Test
    public void eachServiceCellOpensItsScreenWithTheLocation() {
        // Naming the networks before the home starts lets the connectivity check on each OK pass
        // under Robolectric.
        ConnectivityManager connectivity = nameNetworks(context);
        HomeActivity home = startHome(context);
        Class<?>[] screens = {OwnerDetails.class, KhatianDetails.class, RsLrDetails.class, FeeDetail.class, OfficerDetails.class,
                CaseStatusDetail.class};
        GridView grid = home.findViewById(R.id.grid_view);
        // Cell i opens screens[i], and every screen receives the chosen idn and the mouza name as
        // extras.
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            idle();
            choose(latestDialog(), "[12]", "[034]", "[0567]");
            click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("120340567", started.getStringExtra("idn"));
            assertEquals("Baidyapur", started.getStringExtra("mouza"));
        }

        // With every network disconnected, the same OK leads to NetworkFailure instead of the
        // service screen.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        idle();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(NetworkFailure.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutRemovesOnlyTheLoginKeys() {
        // Seeds three login keys beside a language key and a location key, which logout must keep.
        prefs.edit().putString("mobile", "9800000000").putString("email", "user@example.org").putString("userName", "Ramesh")
                .putString("Language", "en").putString("idnKey", "120340567").commit();
        HomeActivity home = startHome(context);
        LinearLayout login = home.findViewById(R.id.login_active);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals("Ramesh", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        // The second child of the login bar is its Logout label.
        assertEquals("Logout", ((TextView) login.getChildAt(1)).getText().toString());

        home.findViewById(R.id.btn_logout).performClick();
        idle();
        // Confirming the logout removes only the three login keys, while the language and location
        // keys survive.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.contains("mobile"));
        assertFalse(prefs.contains("email"));
        assertFalse(prefs.contains("userName"));
        assertEquals("en", prefs.getString("Language", ""));
        assertEquals("120340567", prefs.getString("idnKey", ""));
    }

    @Test
    public void backAsksOnceThenLeavesForTheLauncher() {
        HomeActivity home = startHome(context);
        // The first press only warns and keeps the activity open.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // A second press inside the window finishes the activity and goes to the device home
        // screen through a MAIN intent with the HOME category.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void backPastTwoSecondsAsksAgainAndPopsFragmentsFirst() {
        HomeActivity home = startHome(context);
        home.onBackPressed();
        // 2001 ms is just past the two-second window, so the next press counts as a first press
        // again and only warns.
        ShadowLooper.idleMainLooper(2001, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.onBackPressed();
        assertFalse(home.isFinishing());

        // With a fragment on the back stack, back pops it first: the stack empties, no toast is
        // shown and the activity stays open.
        home.getSupportFragmentManager().beginTransaction().add(new Fragment(), "page").addToBackStack(null).commit();
        home.getSupportFragmentManager().executePendingTransactions();
        ShadowToast.reset();
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void networkFailureOpensTheDeviceSettings() {
        NetworkFailure screen = Robolectric.buildActivity(NetworkFailure.class).setup().get();
        // The settings button must start the system Settings screen.
        screen.findViewById(R.id.internet_setting).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Settings.ACTION_SETTINGS, started.getAction());
    }
}
