/*
 * Drives the owner, plot, plot-schedule, RS-LR, fee, officer and case screens under Robolectric
 * against a local HTTPS server that startService launches once for the class. Each test opens a
 * screen through open, fills its fields with type and taps with click, which runs the main looper
 * so the click handlers finish at once. It then uses waitFor to poll until the network reply has
 * changed the views. Input the screen refuses by itself is read from the latest toast straight
 * after the click, while errors from the service arrive later as an alert dialog read through
 * awaitAlert.
 */
package com.app.nic22.banglarbhumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nic22.banglarbhumi.adapter.CaseStatusAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.LandRecordsServer;

/**
 * The service screens against the land-records stand-in, started with the intent
 * that the home screen gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    /**
     * Runs once before any test in the class; the keystore path and password come from the system
     * properties stub.keystore and stub.password, and start returns at once if the server already
     * runs in this JVM.
     */
    @BeforeClass
    public static void startService() throws Exception {
        LandRecordsServer.start(System.getProperty("stub.keystore"), System.getProperty("stub.password"));
    }

    /**
     * The intent always carries idn and mouza first, then the extras read as key, value pairs, so
     * an odd count throws on the missing last value; setup() takes the activity through create,
     * start and resume, so its views and listeners are ready on return.
     */
    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("idn", "120340567").putExtra("mouza", "Baidyapur");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Each round checks the condition first, then runs the tasks queued on the main looper so that
     * replies posted from background threads reach the views, then sleeps 20 ms. The test fails
     * with "no reply in time" once 20 seconds pass with the condition still false.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("no reply in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    /**
     * Idling the main looper after performClick lets anything the handler posts to the main thread
     * run before the caller checks toasts or visibility.
     */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the khatian number and the captcha (the one shown, when captcha is null), then searches.
     */
    static void searchKhatian(OwnerDetails screen, String khatian, String captcha) {
        type(screen, R.id.kt1, khatian);
        // With a null captcha the text of the hidden captcha view is typed back, so the search
        // passes the captcha check and reaches the input checks or the service.
        type(screen, R.id.txtCaptchaEntryOwn, captcha != null ? captcha : text(screen, R.id.hidden_captcha_own));
        click(screen, R.id.btn_owner_dtl);
    }

    /**
     * Types the plot number and the captcha (the one shown, when captcha is null), then searches.
     */
    static void searchPlot(KhatianDetails screen, String plot, String captcha) {
        type(screen, R.id.pt1, plot);
        // Same captcha handling as searchKhatian, on the plot screen's own captcha views.
        type(screen, R.id.txtCaptchaEntry, captcha != null ? captcha : text(screen, R.id.hidden_captcha));
        click(screen, R.id.btn_plot_dtl);
    }

    /**
     * Waits for the service's error alert and returns its message.
     */
    static String awaitAlert() throws InterruptedException {
        // Reads the message from the dialog's custom alert_text view rather than from a standard
        // AlertDialog message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_text)).getText().toString();
    }

    static View row(Activity screen, int recyclerId, int position) {
        RecyclerView list = screen.findViewById(recyclerId);
        // The list is measured and laid out by hand at 1000 by 4000 px so the layout manager binds
        // its rows; findViewByPosition gives null for a position that is not laid out within that
        // height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static int listedInDialog() {
        // Counts the items the latest dialog lists in gen_listview; used for the tenant and
        // possessor dialogs opened by a tap.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return ((ListView) dialog.findViewById(R.id.gen_listview)).getAdapter().getCount();
    }

    @Test
    public void ownerOfAKhatianWithTenantsAndPlotSchedule() throws Exception {
        OwnerDetails screen = open(OwnerDetails.class);
        // Spaces around the numbers are trimmed before they are checked and sent.
        type(screen, R.id.kt2, "0 ");
        // "12 " and "0 " are trimmed; the plot-schedule intent below checks that the trimmed
        // values are the ones passed on.
        searchKhatian(screen, "12 ", null);
        waitFor(() -> screen.findViewById(R.id.owner_details).getVisibility() == View.VISIBLE);

        assertEquals("Ramesh Mondal", text(screen, R.id.rayat_name));
        assertEquals("Vill. Baidyapur, P.O. Kalna", text(screen, R.id.rayat_add));
        assertEquals("0.3500 (একর/Acre)", text(screen, R.id.rayat_tot_land));
        assertEquals("2", text(screen, R.id.rayat_tot_plot));
        assertEquals("Raiyat", text(screen, R.id.ownType));
        assertEquals("Haripada Mondal", text(screen, R.id.gurdian));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tenant_avail).getVisibility());
        // The tenant dialog must list exactly one tenant for this khatian.
        click(screen, R.id.tenant_view);
        assertEquals(1, listedInDialog());

        click(screen, R.id.plot_schedule);
        // getNextStartedActivity pops the intent that the plot_schedule tap started, so
        // PlotDetails is checked as the target.
        Intent schedule = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlotDetails.class.getName(), schedule.getComponent().getClassName());
        assertEquals("12", schedule.getStringExtra("kt1"));
        assertEquals("0", schedule.getStringExtra("kt2"));
    }

    @Test
    public void ownerLookupRefusesBadInputAndShowsServiceErrors() throws Exception {
        OwnerDetails screen = open(OwnerDetails.class);
        // The three refusals happen on the screen itself: the toast is read right after the click
        // with no wait. A wrong captcha is reported first, then "0", then an empty number.
        searchKhatian(screen, "12", "WRONG1");
        assertEquals("Enter Proper Captcha", ShadowToast.getTextOfLatestToast());
        searchKhatian(screen, "0", null);
        assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
        searchKhatian(screen, "", null);
        assertEquals("Please enter the khatian number", ShadowToast.getTextOfLatestToast());

        // A number too long for an int is the service's to refuse.
        searchKhatian(screen, "123456789012", null);
        // The twelve-digit number passes the screen's own checks, so the service's not-found
        // message appears in the alert and the details panel stays hidden.
        assertEquals("Khatian 123456789012 not found in this mouza", awaitAlert());
        assertEquals(View.GONE, screen.findViewById(R.id.owner_details).getVisibility());
    }

    @Test
    public void plotScheduleListsTheKhatiansPlotsWithPossessors() throws Exception {
        OwnerDetails owner = open(OwnerDetails.class);
        searchKhatian(owner, "27", null);
        waitFor(() -> owner.findViewById(R.id.owner_details).getVisibility() == View.VISIBLE);
        click(owner, R.id.plot_schedule);
        // PlotDetails is built from the very intent the owner screen started, so it sees the
        // khatian extras that screen passed on.
        PlotDetails screen = Robolectric.buildActivity(PlotDetails.class, shadowOf(owner).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerViewPlot);
        // The adapter is only set once the reply arrives, so its presence marks the end of the
        // request.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        View first = row(screen, R.id.recyclerViewPlot, 0);
        // The row must span the full list width; rows inflated without the parent's width would
        // fail this.
        assertEquals(list.getWidth(), first.getWidth());
        assertEquals("101", ((TextView) first.findViewById(R.id.plot_no)).getText().toString());
        // A plot without possessors hides the remark, while the second plot's remark shows the
        // possessor name and a tap on it lists one possessor.
        assertEquals(View.GONE, first.findViewById(R.id.plot_remark).getVisibility());
        TextView remark = row(screen, R.id.recyclerViewPlot, 1).findViewById(R.id.plot_remark);
        assertEquals("Sujit Bag", remark.getText().toString());
        remark.performClick();
        assertEquals(1, listedInDialog());
    }

    @Test
    public void plotInformationListsOwnersAndPossessors() throws Exception {
        // Uses the plot screen with the same fixed idn and mouza extras as the owner tests.
        KhatianDetails screen = open(KhatianDetails.class);
        searchPlot(screen, "101", null);
        waitFor(() -> screen.findViewById(R.id.khatian_display).getVisibility() == View.VISIBLE);

        assertEquals("101", text(screen, R.id.plot));
        assertEquals("Sali", text(screen, R.id.plot_kh_class));
        assertEquals("0.50 (একর/Acre)", text(screen, R.id.tot_area));
        // Two owner rows are expected: the first has a possessor whose remark tap lists one entry,
        // and the second has none and shows "No Possessor".
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recyclerViewKh)).getAdapter().getItemCount());
        View owner = row(screen, R.id.recyclerViewKh, 0);
        assertEquals(screen.findViewById(R.id.recyclerViewKh).getWidth(), owner.getWidth());
        assertEquals("Ramesh Mondal", ((TextView) owner.findViewById(R.id.kh_owner)).getText().toString());
        owner.findViewById(R.id.kh_remark).performClick();
        assertEquals(1, listedInDialog());
        View noPossessor = row(screen, R.id.recyclerViewKh, 1);
        assertEquals("No Possessor", ((TextView) noPossessor.findViewById(R.id.kh_remark)).getText().toString());
    }

    @Test
    public void plotInformationRefusesBadInputAndShowsServiceErrors() throws Exception {
        KhatianDetails screen = open(KhatianDetails.class);
        // As in the owner test, captcha, zero and empty input are refused locally in that order,
        // before any request.
        searchPlot(screen, "101", "WRONG1");
        assertEquals("Enter Proper Captcha", ShadowToast.getTextOfLatestToast());
        searchPlot(screen, "0", null);
        assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
        searchPlot(screen, "", null);
        assertEquals("Please enter the plot number", ShadowToast.getTextOfLatestToast());

        searchPlot(screen, "999", null);
        // Plot 999 passes the local checks and comes back as the service's not-found alert.
        assertEquals("Plot 999 not found in this mouza", awaitAlert());

        // A plot with no recorded owner still shows its details.
        searchPlot(screen, "103", null);
        // The same screen is reused after the alert; the search must still show the details panel
        // for a plot with no owner rows.
        waitFor(() -> screen.findViewById(R.id.khatian_display).getVisibility() == View.VISIBLE);
        assertEquals("Doba", text(screen, R.id.plot_kh_class));
    }

    @Test
    public void rsLrGivesTheLrPlotsOfAnRsPlot() throws Exception {
        HomeActivity home = HomeActivityTest.startHome(RuntimeEnvironment.getApplication());
        HomeActivityTest.nameNetworks(home);
        GridView grid = home.findViewById(R.id.grid_view);
        // Taps the grid's third item (position 2); the dialog that follows is answered by picking
        // one item per list by prefix and confirming with the positive button.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        HomeActivityTest.idle();
        HomeActivityTest.choose(HomeActivityTest.latestDialog(), "[12]", "[034]", "[0567]");
        HomeActivityTest.click(HomeActivityTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // RsLrDetails is built from the intent home started, and the idn and mouza it shows come
        // from that intent.
        RsLrDetails screen = Robolectric.buildActivity(RsLrDetails.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("120340567", text(screen, R.id.idn));
        assertEquals("Baidyapur", text(screen, R.id.mouza));

        click(screen, R.id.btn_rs_lr);
        // With no plot typed, the screen refuses locally and sends nothing.
        assertEquals("Please enter the plot number", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.rs_plot, "46");
        click(screen, R.id.btn_rs_lr);
        // The wait keys on the LR plot text being filled; the two LR plots of RS plot 46 are shown
        // joined by ", ".
        waitFor(() -> !text(screen, R.id.lr_plot_no).isEmpty());
        assertEquals("102, 103", text(screen, R.id.lr_plot_no));

        type(screen, R.id.rs_plot, "7");
        click(screen, R.id.btn_rs_lr);
        // An RS plot with no mapping comes back as the service's error alert.
        assertEquals("RS plot 7 not found in this mouza", awaitAlert());
    }

    /**
     * Picks the spinner item that starts with the given prefix.
     */
    static void select(Activity screen, int id, String prefix) {
        // Scans from position 0 with no end check, so the prefix must match some item. Idling
        // afterwards lets the spinner's selection listener run, which here shows or hides parts of
        // the fee form.
        Spinner spinner = screen.findViewById(id);
        int position = 0;
        while (!spinner.getItemAtPosition(position).toString().startsWith(prefix)) {
            position++;
        }
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feeForConversionAndMutation() throws Exception {
        // The home screen's first start copies the database that the fee screen reads.
        HomeActivityTest.startHome(RuntimeEnvironment.getApplication());
        FeeDetail screen = open(FeeDetail.class);
        select(screen, R.id.category, "[06]");
        // Choosing this category makes the conversion fields visible before they are filled.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.conv_layout).getVisibility());
        // The leading space in " 12" must not stop the calculation.
        type(screen, R.id.khatian_no, " 12");
        type(screen, R.id.plot_no, "101");
        select(screen, R.id.purpose, "[01]");
        click(screen, R.id.fee_cal);
        waitFor(() -> screen.findViewById(R.id.fee_card).getVisibility() == View.VISIBLE);
        assertEquals("Rs 250", text(screen, R.id.fee_tv));

        select(screen, R.id.category, "[07]");
        click(screen, R.id.fee_cal);
        // The fee card is already visible from the first result, so the wait is on the fee text
        // changing to the second result instead.
        waitFor(() -> text(screen, R.id.fee_tv).equals("Rs 50"));
    }

    @Test
    public void feeRefusesMissingInputsAndShowsServiceErrors() throws Exception {
        // The home screen's first start copies the database that the fee screen reads.
        HomeActivityTest.startHome(RuntimeEnvironment.getApplication());
        FeeDetail screen = open(FeeDetail.class);
        // The checks run in a fixed order: missing category first, then a zero plot, then a
        // missing purpose, each as a toast right after the click.
        type(screen, R.id.khatian_no, "12");
        type(screen, R.id.plot_no, "101");
        click(screen, R.id.fee_cal);
        assertEquals("Please enter khatian, plot and category", ShadowToast.getTextOfLatestToast());
        select(screen, R.id.category, "[07]");
        type(screen, R.id.plot_no, "0");
        click(screen, R.id.fee_cal);
        assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.plot_no, "150");
        click(screen, R.id.fee_cal);
        assertEquals("Please select a purpose", ShadowToast.getTextOfLatestToast());

        select(screen, R.id.purpose, "[02]");
        click(screen, R.id.fee_cal);
        // Only with all inputs accepted does a request go out; the service refuses the plot that
        // is not in the khatian, and the fee card stays hidden.
        assertEquals("Plot 150 is not in khatian 12", awaitAlert());
        assertEquals(View.GONE, screen.findViewById(R.id.fee_card).getVisibility());
    }

    @Test
    public void officersOfTheIdnAreShownOnOpening() throws Exception {
        OfficerDetails screen = open(OfficerDetails.class);
        // Officers load on opening with no tap; the wait keys on one field, so the others must be
        // filled no later than it.
        waitFor(() -> !text(screen, R.id.txt_bllro_name).isEmpty());
        assertEquals("Subrata Sen", text(screen, R.id.txt_dllro_name));
        assertEquals("DLLRO", text(screen, R.id.txt_dllro_desig));
        assertEquals("Mitali Roy", text(screen, R.id.txt_sdllo_name));
        assertEquals("Kalna", text(screen, R.id.txt_sdllo_posting));
        assertEquals("Arup Pal", text(screen, R.id.txt_bllro_name));
        assertEquals("bllro.kalna1@landrecords.example", text(screen, R.id.txt_bllro_email));
    }

    @Test
    public void caseAndDeedSearchListHearingsAndTheNoticeDownloads() throws Exception {
        CaseStatusDetail screen = open(CaseStatusDetail.class);
        // A trailing space, which the check trims, is not sent in the URL.
        type(screen, R.id.case_no, "1234/2024 ");
        // The case number is searched with the case radio selected by default.
        click(screen, R.id.btn_case_dtl);
        waitFor(() -> screen.findViewById(R.id.case_display).getVisibility() == View.VISIBLE);
        View hearing = row(screen, R.id.recyclerViewCaseDetail, 0);
        RecyclerView list = screen.findViewById(R.id.recyclerViewCaseDetail);
        // The holder of the first hearing is kept to rebind it to the deed search results at the
        // end.
        CaseStatusAdapter.CaseStatusHolder holder = (CaseStatusAdapter.CaseStatusHolder) list.getChildViewHolder(hearing);
        assertEquals("1234/2024", ((TextView) hearing.findViewById(R.id.case_No)).getText().toString());
        assertEquals("Hearing fixed", ((TextView) hearing.findViewById(R.id.case_Status)).getText().toString());
        assertEquals("BL&LRO OFFICE,Kalna-I,Purba Bardhaman", ((TextView) hearing.findViewById(R.id.hearing_venue)).getText().toString());
        assertEquals(View.VISIBLE, hearing.findViewById(R.id.dwn_view_notice).getVisibility());

        // Before storage is granted, the tap asks for it and writes nothing.
        hearing.findViewById(R.id.dwn_view_pdf).performClick();
        // The notice is expected under external storage in PDF/, named after the case number with
        // "/" replaced by "_".
        File pdf = new File(Environment.getExternalStorageDirectory(), "PDF/1234_2024.pdf");
        // The first tap only asks for the permission; getNextStartedActivity then pops the
        // permission prompt, so the next started activity checked is the viewer.
        waitFor(() -> shadowOf(screen).getLastRequestedPermission() != null);
        shadowOf(screen).getNextStartedActivity(); // the permission prompt
        assertFalse(pdf.exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        hearing.findViewById(R.id.dwn_view_pdf).performClick();
        // peekNextStartedActivity waits for the viewer intent without taking it, so it can still
        // be read below.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // ISO-8859-1 maps each byte to one char, so the first four chars are the file's first four
        // bytes, the PDF header.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).substring(0, 4));
        // The started intent wraps the view intent in EXTRA_INTENT; it must open the file as
        // application/pdf through the app's content provider authority.
        Intent viewer = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", viewer.getType());
        assertEquals("com.app.nic22.banglarbhumi.provider", viewer.getData().getAuthority());

        ((RadioButton) screen.findViewById(R.id.rdo_deed)).setChecked(true);
        // Deed-wise search uses the deed number and year fields, and this deed's hearing has no
        // notice to download.
        type(screen, R.id.deed_no, "I-010207788");
        type(screen, R.id.deed_yr, "2024");
        click(screen, R.id.btn_case_dtl);
        waitFor(() -> screen.findViewById(R.id.case_display).getVisibility() == View.VISIBLE);
        View deedHearing = row(screen, R.id.recyclerViewCaseDetail, 0);
        assertEquals("1301/2024", ((TextView) deedHearing.findViewById(R.id.case_No)).getText().toString());
        assertEquals(View.GONE, deedHearing.findViewById(R.id.dwn_view_notice).getVisibility());
        // A row view reused for a case without a notice hides the earlier case's download.
        ((CaseStatusAdapter) list.getAdapter()).onBindViewHolder(holder, 0);
        // Binding the first holder to the deed result's position 0 must hide the notice button
        // that the case result had shown.
        assertEquals(View.GONE, hearing.findViewById(R.id.dwn_view_notice).getVisibility());
    }

    @Test
    public void caseSearchRefusesShortInputAndShowsServiceErrors() throws Exception {
        CaseStatusDetail screen = open(CaseStatusDetail.class);
        // An empty case number is refused before anything is sent.
        click(screen, R.id.btn_case_dtl);
        assertEquals("Please enter the case number", ShadowToast.getTextOfLatestToast());
        ((RadioButton) screen.findViewById(R.id.rdo_deed)).setChecked(true);
        // "I-0102" is six characters, under the ten the screen requires; "24" is then refused as a
        // deed year.
        type(screen, R.id.deed_no, "I-0102");
        type(screen, R.id.deed_yr, "2024");
        click(screen, R.id.btn_case_dtl);
        assertEquals("Please enter a deed number of at least 10 characters", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.deed_no, "I-010207788");
        type(screen, R.id.deed_yr, "24");
        click(screen, R.id.btn_case_dtl);
        assertEquals("Please enter the deed year", ShadowToast.getTextOfLatestToast());

        ((RadioButton) screen.findViewById(R.id.rdo_case)).setChecked(true);
        // Switching back to case-wise search, an unknown case comes back as the service's "No
        // hearing found" alert.
        type(screen, R.id.case_no, "9999/2024");
        click(screen, R.id.btn_case_dtl);
        assertEquals("No hearing found", awaitAlert());
    }
}
