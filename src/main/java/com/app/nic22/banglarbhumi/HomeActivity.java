/*
 * Runs the home screen. On a first start it copies a bundled SQLite database out of the app
 * assets, then fills a district list from it and shows a grid of service tiles. Tapping a tile or
 * the location row opens a dialog with three cascading spinners: picking a district makes
 * onItemSelected load that district's blocks through LandDbHelper, and picking a block loads its
 * mouzas the same way. Confirming the dialog stores the chosen items, their joined codes and a
 * display title in the "mypref" SharedPreferences. A tile's dialog then starts the matching
 * screen, or NetworkFailure when offline. The same preferences hold the chosen language and login
 * details, which onCreate reads back to pick names, the background and the user row.
 */
package com.app.nic22.banglarbhumi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.nic22.banglarbhumi.db.LandDbHelper;
import com.app.nic22.banglarbhumi.model.Block;
import com.app.nic22.banglarbhumi.model.District;
import com.app.nic22.banglarbhumi.model.Mouza;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is also the item-selected listener for the district and block spinners of every
 * location dialog it builds. The spinner and language-button fields are reassigned whenever a
 * dialog is built, so onItemSelected always works on the views of the dialog built last.
 */
public class HomeActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Created in onCreate before any query. onItemSelected uses it for block and mouza lookups, so
     * those lookups depend on onCreate having run and the database file being in place.
     */
    private LandDbHelper dbHelper;
    /**
     * Reassigned from each new location dialog. Each button gets a listener that asks for
     * confirmation before switching the app language.
     */
    Button btnEnglish,btnBengali,btnHindi;
    /**
     * locationText shows the saved "district->block->mouza" title and opens the location dialog
     * when tapped. idnText and mouzaNameText hold the joined codes and the mouza name, which are
     * read back as extras when a detail screen is started.
     */
    TextView locationText,idnText,mouzaNameText,userNameText;
    /**
     * Point at the spinners inside the most recent location dialog, not at views in the activity
     * layout.
     */
    Spinner districtSpinner, blockSpinner, mouzaSpinner;
    /**
     * Read once per onCreate and turned into the "[code]name" entries of districtItems.
     */
    private List<District> districts;
    /**
     * Replaced on every district selection with the blocks of that district.
     */
    private List<Block> blocks;
    /**
     * Replaced on every block selection with the mouzas of the selected district and block.
     */
    private List<Mouza> mouzas;
    /**
     * The same list objects are passed to every adapter built in this class. districtItems is
     * filled once in onCreate, while blockItems and mouzaItems are cleared and refilled in
     * onItemSelected. Each list keeps a prompt entry at index 0, which the Set handlers compare
     * against to detect that no real item was chosen.
     */
    List<String> districtItems = new ArrayList<>(),blockItems = new ArrayList<>(),mouzaItems = new ArrayList<>();
    GridView gridView;
    LinearLayout backgroundLayout,loginLayout;
    FloatingActionButton logoutButton;
    SharedPreferences prefs;
    /**
     * Six entries passed to IconGridAdapter alongside the six labels built in onCreate and matched
     * to them by position, so the two arrays must keep the same length and order.
     */
    int[] gridIconIds = {2131230859, 2131230861, 2131230863, 2131230857, 2131230860, 2131230864};
    /**
     * Starts from the default locale in onCreate and is then replaced by the stored "Language"
     * value if there is one. It chooses which name column is shown: "en" picks English names, "bn"
     * picks Bengali names, and any other value picks Hindi names.
     */
    String language = "";
    /**
     * The labels are loaded from string resources in onCreate so they match the tile texts in the
     * current language. showLocationDialog compares the tapped tile text against them to decide
     * which screen to open. The three user fields are filled only when "mobile" is stored.
     */
    String userName="",mobile = "", email = "",knowPropLabel="",rsLrLabel="",feeDetailLabel="",officerDetailLabel="",caseStatusLabel="",plotDetailLabel="",rorRequestLabel="",grnSearchLabel="";
    /**
     * Set by the first back press and cleared by a delayed task after 2000 ms. A second press
     * while it is still true leaves the app.
     */
    boolean exitPending = false;
    String[] labels = null;

    /**
     * Streams the asset into the app database file in chunks, replacing whatever the helper
     * created at that path. Returns true once both streams are flushed and closed, and false if
     * opening, reading or writing throws anywhere, after printing the stack trace.
     */
    private boolean copyDatabase(Context context)
    {
        try
        {
            // A missing asset throws here and ends in the catch block, so onCreate sees false and
            // deletes the database file.
            InputStream inputStream = context.getAssets().open("banlarbhumi.db");
            // The same path that onCreate checks and LandDbHelper opens.
            String outFileName = context.getDatabasePath("banlarbhumi.db").getPath();

            // FileOutputStream truncates an existing file, so the empty database that onCreate
            // created through the helper is overwritten rather than appended to.
            OutputStream outputStream = new FileOutputStream(outFileName);
            // The buffer is 1 KB. For example, a 2500-byte asset is written as 1024, 1024 and then
            // 452 bytes. read returns -1 at the end of the stream, which ends the loop.
            byte[] buff = new byte[1024];  int length ;
            while ((length = inputStream.read(buff))>0){
                outputStream.write(buff, 0, length);
            }
            // Flushing and closing before returning true means the whole file is on disk before
            // onCreate goes on to query it through getDistricts.
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            Log.w("HomeActivity","DB copied");
            return true;
        }catch (Exception e){
            // Every failure maps to false without rethrowing, which leaves cleanup and the error
            // toast to onCreate.
            e.printStackTrace();
            return false;
        }
    }

     /**
      * Returns true when any network reported by the ConnectivityManager has the type name WIFI or
      * MOBILE, compared without regard to case, and is connected. A connected network of any other
      * type leaves both flags false, so the result is false.
      */
     private boolean hasNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The array lists every network the system knows about, not only the active one, so the
        // loop has to check isConnected on each entry.
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        boolean isWiFi = false;
        boolean isMobile = false;
        // For example, with WIFI disconnected and MOBILE connected, isWiFi stays false, isMobile
        // becomes true, and the method returns true.
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    isWiFi = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    isMobile = true;
        }
        return (isMobile || isWiFi);
    }

    /**
     * Builds and shows the location dialog for the tile whose text is status. Set validates the
     * three spinners, saves the selection to preferences and the home screen views, and then
     * starts the screen matched to status. When there is no network it starts NetworkFailure
     * instead. Close dismisses the dialog and changes nothing.
     */
    public void showLocationDialog(final String status){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
        LayoutInflater inflater = getLayoutInflater();
        // The view is inflated without a parent and only attached when setView is called below. It
        // is inflated anew on every call, so every dialog has its own spinners.
        final View dialogView = inflater.inflate(R.layout.idn_select_dialog_activity, null);
        builder.setIcon(R.drawable.distgps);
        builder.setTitle(getString(R.string.title_loc));
        // Replacing the activity fields here is what lets onItemSelected and the Set handler read
        // this dialog's spinners.
        districtSpinner = dialogView.findViewById(R.id.dcode);
        blockSpinner = dialogView.findViewById(R.id.bcode);
        mouzaSpinner = dialogView.findViewById(R.id.moucode);
        btnEnglish = dialogView.findViewById(R.id.btn_en);
        btnBengali = dialogView.findViewById(R.id.btn_bn);
        btnHindi = dialogView.findViewById(R.id.btn_hn);

        // All three language buttons behave the same way apart from the code they store: each asks
        // for confirmation, switches the locale, resets the preferences to just the chosen
        // language and starts HomeActivity again.
        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
                alertDialog.setTitle(getString(R.string.confirm));
                alertDialog.setMessage(getString(R.string.are_you_sure));
                alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Locale locale = new Locale("en");
                        // Changing the process default as well as the configuration means
                        // Locale.getDefault reports the new language to code that runs later,
                        // including onCreate when no stored value overrides it.
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        // Updating the base context's resources makes strings loaded through them
                        // after this call come out in the new language.
                        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                        SharedPreferences.Editor editor = prefs.edit();
                        // clear removes every key in "mypref", including the saved location and
                        // the login details. After the restart the user is logged out and has to
                        // pick a location again; only Language survives.
                        editor.clear();
                        editor.putString("Language","en");
                        // commit writes synchronously, so the new Language value is stored before
                        // the activity is started again and reads it back in onCreate.
                        editor.commit();
                        Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                        // Starting HomeActivity with FLAG_ACTIVITY_CLEAR_TOP removes the
                        // activities above it in the task. A fresh onCreate is what rereads
                        // Language and rebuilds every name list in that language.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });
        // Same flow as the English button, storing "bn".
        btnBengali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
                alertDialog.setTitle(getString(R.string.confirm));
                alertDialog.setMessage(getString(R.string.are_you_sure));
                alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Locale locale = new Locale("bn");
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        editor.putString("Language","bn");
                        editor.commit();
                        Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });
        // Same flow as the English button, storing "hi".
        btnHindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
                alertDialog.setTitle(getString(R.string.confirm));
                alertDialog.setMessage(getString(R.string.are_you_sure));
                alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Locale locale = new Locale("hi");
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        editor.putString("Language","hi");
                        editor.commit();
                        Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });

        // Only the district and block spinners report selections, because only they have lists
        // that depend on them. Picking a mouza triggers nothing until Set is pressed.
        districtSpinner.setOnItemSelectedListener(this);
        blockSpinner.setOnItemSelectedListener(this);
        // At this point blockItems and mouzaItems may still hold the lists of the previous dialog.
        // The block and mouza adapters are replaced once onItemSelected handles the district and
        // block selections.
        ArrayAdapter<String> districtSet = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,districtItems );
        ArrayAdapter<String> blockSet = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, blockItems);
        ArrayAdapter<String> mouzaSet = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mouzaItems);
        districtSet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        blockSet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mouzaSet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtSpinner.setAdapter(districtSet);
        blockSpinner.setAdapter(blockSet);
        mouzaSpinner.setAdapter(mouzaSet);
        // The stored value is the full item text, for example "[12]Name", so getPosition finds it
        // only if the list holds an entry with exactly that text in the current language.
        if(prefs.contains("distKey")){
            String distName = prefs.getString("distKey","");
            int index = districtSet.getPosition(distName);
            districtSpinner.setSelection(index);
        }
        // These block and mouza selections are made on adapters that onItemSelected replaces. The
        // saved block and mouza are selected again there after each list is rebuilt.
        if(prefs.contains("blockKey")){
            String blockName = prefs.getString("blockKey","");
            int index = blockSet.getPosition(blockName);
            blockSpinner.setSelection(index);
        }
        if(prefs.contains("mouzaKey")){
            String mouzaName = prefs.getString("mouzaKey","");
            int index = mouzaSet.getPosition(mouzaName);
            mouzaSpinner.setSelection(index);
        }

        // The prompt rows are recognised by their text. Because an AlertDialog button closes the
        // dialog after its listener runs, a prompt still selected produces a toast, and the dialog
        // closes anyway, so the user must tap the tile again.
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                if(districtSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.custom_district)))
                    Toast.makeText(HomeActivity.this,getString(R.string.select_district), Toast.LENGTH_LONG).show();
                else if(blockSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.custom_block)))
                    Toast.makeText(HomeActivity.this,getString(R.string.select_block), Toast.LENGTH_LONG).show();
                else if(mouzaSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.custom_mouza)))
                    Toast.makeText(HomeActivity.this,getString(R.string.select_mouza), Toast.LENGTH_LONG).show();
                else{
                    String dist = districtSpinner.getSelectedItem().toString();
                    SharedPreferences.Editor editor = prefs.edit();
                    // Items have the form "[code]name". For example, "[12]Alpha".split("]") gives
                    // ["[12", "Alpha"], and substring(1) removes the leading bracket to leave
                    // "12". Only the first two pieces are used.
                    String[] dSplit = districtSpinner.getSelectedItem().toString().split("]");
                    String dCode = dSplit[0].substring(1);
                    String dName = dSplit[1];
                    String block = blockSpinner.getSelectedItem().toString();
                    String[] bSplit = blockSpinner.getSelectedItem().toString().split("]");
                    String bCode = bSplit[0].substring(1);
                    String bName = bSplit[1];
                    String mouza = mouzaSpinner.getSelectedItem().toString();
                    String[] mSplit = mouzaSpinner.getSelectedItem().toString().split("]");
                    String mCode = mSplit[0].substring(1);
                    String mName = mSplit[1];
                    // With the names Alpha, Beta and Gamma, the title is "Alpha->Beta->Gamma".
                    String title= dName+"->"+bName+"->"+mName;
                    // The full item texts are saved so that getPosition can restore the spinners
                    // later. idnKey joins the three codes with no separator, so "12", "034" and
                    // "0056" become "120340056".
                    editor.putString("distKey",dist);
                    editor.putString("blockKey",block);
                    editor.putString("mouzaKey",mouza);
                    editor.putString("locationKey",title);
                    editor.putString("idnKey",dCode+bCode+mCode);
                    editor.putString("mouzaNameKey",mName);
                    // The preferences are committed before any screen is started, so the saved
                    // location survives even if the next screen fails.
                    editor.commit();
                    // Setting the hidden TextViews first matters because the intents below read
                    // their extras back from these views.
                    locationText.setText(title);
                    idnText.setText(dCode+bCode+mCode);
                    mouzaNameText.setText(mName);
                    // Matches the text size that onCreate applies when it restores a saved title.
                    locationText.setTextSize(13);
                    Intent intent;
                    // status is matched against the six tile labels. Each label opens its own
                    // screen with the "idn" and "mouza" extras, while the offline case opens
                    // NetworkFailure without extras. A status that matches none of the six returns
                    // without starting anything.
                    if(status.equalsIgnoreCase(feeDetailLabel)){
                        if(hasNetworkConnection()){
                            intent = new Intent(getApplicationContext(), FeeDetail.class);
                            intent.putExtra("idn", idnText.getText().toString());
                            intent.putExtra("mouza", mouzaNameText.getText().toString());
                        }else if(!hasNetworkConnection()){
                            intent = new Intent(getApplicationContext(),NetworkFailure.class);
                        }else {
                            return;
                        }
                    }else if(status.equalsIgnoreCase(knowPropLabel)) {
                        if (hasNetworkConnection()) {
                            intent = new Intent(getApplicationContext(), OwnerDetails.class);
                            intent.putExtra("idn", idnText.getText().toString());
                            intent.putExtra("mouza", mouzaNameText.getText().toString());
                        } else if (!hasNetworkConnection()) {
                            intent = new Intent(getApplicationContext(), NetworkFailure.class);
                        } else {
                            return;
                        }
                    }else if(status.equalsIgnoreCase(plotDetailLabel)){
                        if(hasNetworkConnection()){
                            intent = new Intent(getApplicationContext(), KhatianDetails.class);
                            intent.putExtra("idn", idnText.getText().toString());
                            intent.putExtra("mouza", mouzaNameText.getText().toString());
                        }else if(!hasNetworkConnection()){
                            intent = new Intent(getApplicationContext(),NetworkFailure.class);
                        }else {
                            return;
                        }
                    }else if(status.equalsIgnoreCase(rsLrLabel)){
                        if(hasNetworkConnection()){
                            intent = new Intent(getApplicationContext(), RsLrDetails.class);
                            intent.putExtra("idn", idnText.getText().toString());
                            intent.putExtra("mouza", mouzaNameText.getText().toString());
                        }else if(!hasNetworkConnection()){
                            intent = new Intent(getApplicationContext(),NetworkFailure.class);
                        }else {
                            return;
                        }
                    }else if(status.equalsIgnoreCase(officerDetailLabel)){
                        if(hasNetworkConnection()){
                            intent = new Intent(getApplicationContext(), OfficerDetails.class);
                            intent.putExtra("idn", idnText.getText().toString());
                            intent.putExtra("mouza", mouzaNameText.getText().toString());
                        }else if(!hasNetworkConnection()){
                            intent = new Intent(getApplicationContext(),NetworkFailure.class);
                        }else {
                            return;
                        }

                    }else if(status.equalsIgnoreCase(caseStatusLabel)){
                        if(hasNetworkConnection()){
                            intent = new Intent(getApplicationContext(), CaseStatusDetail.class);
                            intent.putExtra("idn", idnText.getText().toString());
                            intent.putExtra("mouza", mouzaNameText.getText().toString());
                        }else if(!hasNetworkConnection()){
                            intent = new Intent(getApplicationContext(),NetworkFailure.class);
                        }else {
                            return;
                        }
                    }
                    else return;
                    // Reached only when one of the six branches has assigned intent.
                    startActivity(intent);

                }
            }
        });

        // Closes the dialog without saving. Any block and mouza lists loaded while it was open
        // stay in the shared item lists.
        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(dialogView);
        // No reference to the dialog is kept; the Set and Close buttons are its only way out.
        final android.app.AlertDialog alertSubDialog = builder.create();
        alertSubDialog.show();
    }

    @Override
    public void onBackPressed() {
        // While fragments are on the back stack, the back press pops one and the exit prompt is
        // skipped.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            getSupportFragmentManager().popBackStack();
            return;
        }
       else if(!exitPending) {
            // First press: the toast warns the user, and the flag opens a 2000 ms window for the
            // second press.
            exitPending = true;
            Toast.makeText(HomeActivity.this, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();
            // The Handler is bound to the looper of the thread that creates it, here the main
            // thread, so the reset runs on the UI thread and does not race with later back
            // presses.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
        else{
            // Second press within the window: super.onBackPressed finishes this activity, and the
            // HOME intent then brings the launcher to the front.
            super.onBackPressed();
            Intent intent=new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    /**
     * The order of steps matters: views and labels are bound first, then the database is ensured,
     * and only then are the database queries run. Handlers and the district list come next,
     * followed by the grid, the restored location and the location-row dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        locationText = findViewById(R.id.locId);
        idnText = findViewById(R.id.hidden_idn);
        userNameText = findViewById(R.id.user_name);
        mouzaNameText = findViewById(R.id.hidden_mouza);
        backgroundLayout = findViewById(R.id.background_img);
        loginLayout = findViewById(R.id.login_active);
        logoutButton = findViewById(R.id.btn_logout);
        // The labels come from resources in the current locale. The tile texts and the status
        // comparison in showLocationDialog both use these same strings, so they match in every
        // language.
        knowPropLabel = getString(R.string.know_prop);
        rsLrLabel = getString(R.string.rs_lr);
        feeDetailLabel = getString(R.string.fee_detls);
        officerDetailLabel = getString(R.string.officer_detls);
        caseStatusLabel = getString(R.string.case_status);
        plotDetailLabel = getString(R.string.plot_delts);
        rorRequestLabel = getString(R.string.ror_request);
        grnSearchLabel = getString(R.string.grn_search);
        // The single preferences file shared by location, login and language data. The language
        // and logout handlers clear or remove keys in it.
        prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);

        // The order of this array sets the tile order and must line up with gridIconIds by index.
        // The grid click handler below indexes into this local array.
        String[] labels = {
                knowPropLabel,
                plotDetailLabel ,
                rsLrLabel,
                feeDetailLabel,
                officerDetailLabel,
                caseStatusLabel};

        dbHelper = new LandDbHelper(this);
        // Before the check, the helper has only been constructed. The copy is attempted only when
        // the file does not exist yet, so a file copied earlier is kept across starts.
        File database = getApplicationContext().getDatabasePath("banlarbhumi.db");
        if (!database.exists()) {
            // Opening the database through the helper creates the file and its folder, which
            // FileOutputStream needs. The database is closed again before copyDatabase overwrites
            // that file.
            dbHelper.getReadableDatabase();
            dbHelper.closeDatabase();
            // Copy the bundled database from assets
            if(!copyDatabase(this)){
                Toast.makeText(this, "Copy data error", Toast.LENGTH_SHORT).show();
                // The file the helper made is removed, so the next start copies again. If the copy
                // fails, the rest of setup is skipped. The grid, the location row and the logout
                // button are left without handlers.
                database.delete();
                return;
            }
            Toast.makeText(this, "Copy database succes", Toast.LENGTH_SHORT).show();
        }
        // Logout removes only the three login keys, keeping the language and the saved location.
        // After the restart, the "mobile" check below finds no key, so the user row is not made
        // visible.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
                alertDialog.setTitle(getString(R.string.confirm));
                alertDialog.setMessage(getString(R.string.are_you_sure));
                alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("userName");
                        editor.remove("mobile");
                        editor.remove("email");
                        editor.commit();
                        Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });

        // This is the first database query in onCreate. It runs only when the file existed or the
        // copy succeeded.
        districts = dbHelper.getDistricts();
        Intent startIntent = getIntent();
        // The device language is only a fallback. A stored "Language" value always wins, including
        // the one written by the language buttons just before the restart.
        language = Locale.getDefault().getLanguage();
        if (prefs.contains("Language")) {
            language = prefs.getString("Language","");
        }

        // Being logged in is detected from the "mobile" key alone. userName and email are read
        // alongside it and default to empty strings if they are missing.
        if(prefs.contains("mobile")){
            mobile = prefs.getString("mobile","");
            email = prefs.getString("email","");
            userName = prefs.getString("userName","");
            loginLayout.setVisibility(View.VISIBLE);
            userNameText.setText(userName);
        }
        // The background resource is chosen by language: one for "en", one for "bn", and a third
        // for every other value.
        if(language.equalsIgnoreCase("en"))
            backgroundLayout.setBackgroundResource(2131230811);
        else if (language.equalsIgnoreCase("bn"))
            backgroundLayout.setBackgroundResource(2131230818);
        else backgroundLayout.setBackgroundResource(2131230841);
        // The prompt goes in first so that it sits at index 0 and is the initial selection; the
        // Set handlers reject it by text.
        districtItems.add(getString(R.string.custom_district));
        // Spinner items are formatted as "[code]name"
        if (districts.size() > 0) {
            for (int i = 0; i < districts.size(); i++) {
                if(language.equalsIgnoreCase("en"))
                    districtItems.add("["+districts.get(i).getCode()+"]" + districts.get(i).getNameEn());
                else if(language.equalsIgnoreCase("bn"))
                    districtItems.add("["+districts.get(i).getCode()+"]" + districts.get(i).getNameBn());
                else
                    districtItems.add("["+districts.get(i).getCode()+"]" + districts.get(i).getNameHi());
            }
        }
        // The adapter receives the labels and icons as two arrays paired by index.
        IconGridAdapter adapter = new IconGridAdapter(this, labels, gridIconIds);
        gridView = findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tile position indexes the same array passed to the adapter, so the tapped
                // tile's text becomes the status that showLocationDialog routes on.
                String selected = labels[position];
                showLocationDialog(selected);
            }
        });
        // Restores the last confirmed location to the home screen. If nothing was saved, the row
        // keeps its layout text and size.
        if(prefs.contains("locationKey")){
            locationText.setText(prefs.getString("locationKey",""));
            locationText.setTextSize(13);
        }
        if(prefs.contains("idnKey")){
            idnText.setText(prefs.getString("idnKey",""));
        }
        if(prefs.contains("mouzaNameKey")){
            mouzaNameText.setText(prefs.getString("mouzaNameKey",""));
        }

        // Builds the same dialog as showLocationDialog, but its Set only saves the selection and
        // updates the home screen views. It starts no screen.
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(HomeActivity.this,android.app.AlertDialog.THEME_HOLO_LIGHT);
                LayoutInflater inflater = getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.idn_select_dialog_activity, null);
                builder.setIcon(R.drawable.distgps);
                builder.setTitle(getString(R.string.title_loc));
                districtSpinner = dialogView.findViewById(R.id.dcode);
                blockSpinner = dialogView.findViewById(R.id.bcode);
                mouzaSpinner = dialogView.findViewById(R.id.moucode);
                btnEnglish = dialogView.findViewById(R.id.btn_en);
                btnBengali = dialogView.findViewById(R.id.btn_bn);
                btnHindi = dialogView.findViewById(R.id.btn_hn);

                btnEnglish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
                        alertDialog.setTitle(getString(R.string.confirm));
                        alertDialog.setMessage(getString(R.string.are_you_sure));
                        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Locale locale = new Locale("en");
                                Locale.setDefault(locale);
                                Configuration config = new Configuration();
                                config.locale = locale;
                                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.clear();
                                editor.putString("Language","en");
                                editor.commit();
                                Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }
                });
                btnBengali.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
                        alertDialog.setTitle(getString(R.string.confirm));
                        alertDialog.setMessage(getString(R.string.are_you_sure));
                        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Locale locale = new Locale("bn");
                                Locale.setDefault(locale);
                                Configuration config = new Configuration();
                                config.locale = locale;
                                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.clear();
                                editor.putString("Language","bn");
                                editor.commit();
                                Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }
                });
                // Unlike the other Hindi handler, this one commits the clear and the new Language
                // in two separate edits. The stored result is the same, with only Language kept.
                btnHindi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
                        alertDialog.setTitle(getString(R.string.confirm));
                        alertDialog.setMessage(getString(R.string.are_you_sure));
                        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Locale locale = new Locale("hi");
                                Locale.setDefault(locale);
                                Configuration config = new Configuration();
                                config.locale = locale;
                                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.clear();
                                editor.commit();
                                SharedPreferences.Editor editor1 = prefs.edit();
                                editor1.putString("Language","hi");
                                editor1.commit();
                                Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }
                });

                // Attaching the listener here means that restoring the district selection below
                // loads its blocks through onItemSelected, exactly as in showLocationDialog.
                districtSpinner.setOnItemSelectedListener(HomeActivity.this);
                blockSpinner.setOnItemSelectedListener(HomeActivity.this);
                ArrayAdapter<String> districtSet = new ArrayAdapter<>(HomeActivity.this, android.R.layout.simple_spinner_item,districtItems );
                ArrayAdapter<String> blockSet = new ArrayAdapter<>(HomeActivity.this, android.R.layout.simple_spinner_item, blockItems);
                ArrayAdapter<String> mouzaSet = new ArrayAdapter<>(HomeActivity.this, android.R.layout.simple_spinner_item, mouzaItems);
                districtSet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                blockSet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mouzaSet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                districtSpinner.setAdapter(districtSet);
                blockSpinner.setAdapter(blockSet);
                mouzaSpinner.setAdapter(mouzaSet);
                if(prefs.contains("distKey")){
                    String distName = prefs.getString("distKey","");
                    int index = districtSet.getPosition(distName);
                    districtSpinner.setSelection(index);
                }
                if(prefs.contains("blockKey")){
                    String blockName = prefs.getString("blockKey","");
                    int index = blockSet.getPosition(blockName);
                    blockSpinner.setSelection(index);
                }
                if(prefs.contains("mouzaKey")){
                    String mouzaName = prefs.getString("mouzaKey","");
                    int index = mouzaSet.getPosition(mouzaName);
                    mouzaSpinner.setSelection(index);
                }
                // Validation, parsing and saving are the same as the Set handler in
                // showLocationDialog, minus the routing step. The row therefore shows the new
                // title at once, and the next tile tap preselects it.
                builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        if(districtSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.custom_district)))
                            Toast.makeText(HomeActivity.this,getString(R.string.select_district), Toast.LENGTH_LONG).show();
                        else if(blockSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.custom_block)))
                            Toast.makeText(HomeActivity.this,getString(R.string.select_block), Toast.LENGTH_LONG).show();
                        else if(mouzaSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.custom_mouza)))
                            Toast.makeText(HomeActivity.this,getString(R.string.select_mouza), Toast.LENGTH_LONG).show();
                        else{
                            String dist = districtSpinner.getSelectedItem().toString();
                            SharedPreferences.Editor editor = prefs.edit();
                            String[] dSplit = districtSpinner.getSelectedItem().toString().split("]");
                            String dCode = dSplit[0].substring(1);
                            String dName = dSplit[1];
                            String block = blockSpinner.getSelectedItem().toString();
                            String[] bSplit = blockSpinner.getSelectedItem().toString().split("]");
                            String bCode = bSplit[0].substring(1);
                            String bName = bSplit[1];
                            String mouza = mouzaSpinner.getSelectedItem().toString();
                            String[] mSplit = mouzaSpinner.getSelectedItem().toString().split("]");
                            String mCode = mSplit[0].substring(1);
                            String mName = mSplit[1];
                            String title= dName+"->"+bName+"->"+mName;
                            editor.putString("distKey",dist);
                            editor.putString("blockKey",block);
                            editor.putString("mouzaKey",mouza);
                            editor.putString("locationKey",title);
                            editor.putString("idnKey",dCode+bCode+mCode);
                            editor.putString("mouzaNameKey",mName);
                            editor.commit();
                            locationText.setText(title);
                            idnText.setText(dCode+bCode+mCode);
                            mouzaNameText.setText(mName);
                            locationText.setTextSize(13);
                        }
                    }
                });

                builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setView(dialogView);
                final android.app.AlertDialog alertSubDialog = builder.create();
                alertSubDialog.show();
            }
        });
    }

    /**
     * Handles the district-to-block-to-mouza cascade. A district selection rebuilds blockItems
     * from the database, and a block selection rebuilds mouzaItems. Each rebuild makes a new
     * adapter over the shared list and selects the saved item again when the list contains it.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int pos;
        // One listener serves both spinners, so the parent's view id tells them apart. For a
        // spinner with any other id the method does nothing.
        if(parent.getId() == R.id.dcode) {
            String dData = String.valueOf(districtSpinner.getSelectedItem());
            String[] dSplit = dData.split("]");
            String dCode = dSplit[0].substring(1);
            Log.e(dCode,"DCODE value");
            // The district code is taken from the spinner item using the same "[code]name" parsing
            // as the Set handler.
            blocks = dbHelper.getBlocks(dCode);
            // With no blocks, the list is reduced to the prompt alone, which leaves Set unable to
            // pass block validation for this district.
            if(blocks.size() == 0){
                blockItems.clear();
                blockItems.add(getString(R.string.custom_block));
                // A new adapter is built each time over the refilled list. The block selection
                // that follows comes back through this method's bcode branch and refreshes the
                // mouzas.
                ArrayAdapter<String> blockSet = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, blockItems);
                blockSet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                blockSpinner.setAdapter(blockSet);
                // Restores the saved block. getPosition searches only the blocks of the selected
                // district, so a block saved under another district is not found in this list.
                if(prefs.contains("blockKey")){
                    String blockName = prefs.getString("blockKey","");
                    pos = blockSet.getPosition(blockName);
                    blockSpinner.setSelection(pos);
                }
                return;
            }else {
                blockItems.clear();
                blockItems.add(getString(R.string.custom_block));
                // For example, a block with code 034 and Bengali name Beta becomes "[034]Beta"
                // when language is "bn".
                if (blocks.size() > 0) {
                    for (int i = 0; i < blocks.size(); i++) {
                        if (language.equalsIgnoreCase("en"))
                            blockItems.add("[" + blocks.get(i).getCode() + "]" + blocks.get(i).getNameEn());
                        else if (language.equalsIgnoreCase("bn"))
                            blockItems.add("[" + blocks.get(i).getCode() + "]" + blocks.get(i).getNameBn());
                        else blockItems.add("[" + blocks.get(i).getCode() + "]" + blocks.get(i).getNameHi());
                    }
                }
                ArrayAdapter<String> blockSet = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, blockItems);
                blockSet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                blockSpinner.setAdapter(blockSet);
                if(prefs.contains("blockKey")){
                    String blockName = prefs.getString("blockKey","");
                    pos = blockSet.getPosition(blockName);
                    blockSpinner.setSelection(pos);
                }

            }
        }else if(parent.getId() == R.id.bcode){
            // The district code is parsed again from the district spinner because getMouzas looks
            // up mouzas by both the district and the block code.
            String dData = String.valueOf(districtSpinner.getSelectedItem());
            String[] dSplit = dData.split("]");
            String dCode = dSplit[0].substring(1);
            Log.e(dCode,"DCODE value");
            String bData = String.valueOf(blockSpinner.getSelectedItem());
            String[] bSplit = bData.split("]");
            String bCode = bSplit[0].substring(1);
            Log.e(bCode,"BCODE value");
            mouzas = dbHelper.getMouzas(dCode,bCode);
            // With no mouzas, the list is reduced to the prompt alone, so Set stops at mouza
            // validation.
            if(mouzas.size() == 0){
                mouzaItems.clear();
                mouzaItems.add(getString(R.string.custom_mouza));
                ArrayAdapter<String> mouzaSet = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mouzaItems);
                mouzaSet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(prefs.contains("mouzaKey")){
                    String moName = prefs.getString("mouzaKey","");
                    pos = mouzaSet.getPosition(moName);
                    mouzaSpinner.setSelection(pos);
                }
                mouzaSpinner.setAdapter(mouzaSet);
                return;
            }else {
                // The list is cleared in place, so the prompt always stays at index 0 and the
                // mouza list from an earlier block does not remain.
                mouzaItems.clear();
                mouzaItems.add(getString(R.string.custom_mouza));
                if (mouzas.size() > 0) {
                    for (int i = 0; i < mouzas.size(); i++) {
                        if (language.equalsIgnoreCase("en"))
                            mouzaItems.add("[" + mouzas.get(i).getCode() + "]" + mouzas.get(i).getNameEn());
                        else if (language.equalsIgnoreCase("bn"))
                            mouzaItems.add("[" + mouzas.get(i).getCode() + "]" + mouzas.get(i).getNameBn());
                        else
                            mouzaItems.add("[" + mouzas.get(i).getCode() + "]" + mouzas.get(i).getNameHi());
                    }
                }
                ArrayAdapter<String>  mouzaSet = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mouzaItems);
                mouzaSet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mouzaSpinner.setAdapter(mouzaSet);
                // The saved mouza is matched by its full "[code]name" text, so it is selected
                // again only under the block it was saved with.
                if(prefs.contains("mouzaKey")){
                    String moName = prefs.getString("mouzaKey","");
                    pos = mouzaSet.getPosition(moName);
                    mouzaSpinner.setSelection(pos);
                }

            }

        }

    }

    /**
     * Nothing needs resetting here; the item lists keep their last contents until the next
     * selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
