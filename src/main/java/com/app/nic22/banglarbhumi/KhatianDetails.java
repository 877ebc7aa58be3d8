/*
 * Shows plot information for a record whose idn and mouza arrive in the launching Intent. The user
 * types a plot number (pt1), an optional bata plot (pt2) and a six-character captcha drawn
 * locally; the button handler compares the captcha with an unspaced copy kept in a TextView,
 * builds a PlotInformation GET URL and runs FetchPlotTask. That task fetches the reply off the
 * main thread, parses a JSON array of plot entries with nested owners and possessors into
 * KhatianRecord objects, and then either fills the RecyclerView through KhatianAdapter along with
 * the plot number, class and area, or hides the results and shows an error dialog. A new captcha
 * is drawn in onCreate and on every button press, whatever the outcome.
 */
package com.app.nic22.banglarbhumi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nic22.banglarbhumi.adapter.KhatianAdapter;
import com.app.nic22.banglarbhumi.model.KhatianRecord;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class KhatianDetails extends AppCompatActivity {
    private AlertDialog progressDialog;
    /**
     * hiddenCaptchaText holds the unspaced captcha that the typed entry is compared with.
     */
    TextView idnText, mouzaText, plotText, totalAreaText, plotClassText, hiddenCaptchaText;
    LinearLayout khatianDisplay, backgroundLayout;
    Button plotDetailButton;
    RecyclerView recyclerView;
    KhatianAdapter ownerAdapter;
    /**
     * Rebuilt for each reply in onPostExecute and handed to a new KhatianAdapter.
     */
    List<KhatianRecord> ownerList;
    SharedPreferences prefs;
    /**
     * plotUrl keeps the last URL built by the button handler.
     */
    String plotUrl = "", language = "";
    EditText pt1EditText, pt2EditText, captchaEditText;
    /**
     * Replaced for each owner, so every KhatianRecord gets its own possessor list.
     */
    ArrayList<HashMap<String, String>> possessorList;

    /**
     * Draws six characters independently from 34 keys (the letters A to Z without O, plus the
     * digits 1 to 9), shows them spaced out in txtdrawCaptcha and stores the unspaced form in
     * hidden_captcha for the comparison.
     */
    void generateCaptcha(){
        String captchaKeys[] = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","P","Q","R","S","T","U","V","W","X","Y","Z","1","2","3","4","5","6","7","8","9"};
        // Math.random() lies in [0, 1), so floor(random * 34) runs from 0 to 33 and is always a
        // valid index; for example 0.5 gives 17, the key "S".
        String captcha1 = captchaKeys[(int)Math.floor(Math.random()*34)];
        String captcha2 = captchaKeys[(int)Math.floor(Math.random()*34)];
        String captcha3 = captchaKeys[(int)Math.floor(Math.random()*34)];
        String captcha4 = captchaKeys[(int)Math.floor(Math.random()*34)];
        String captcha5 = captchaKeys[(int)Math.floor(Math.random()*34)];
        String captcha6 = captchaKeys[(int)Math.floor(Math.random()*34)];
        // Spaces are only for display; keys A, B, C, 1, 2, 3 show as "A B  C 1 2 3" and are stored
        // as "ABC123".
        String captcha = captcha1+" "+captcha2+"  "+captcha3+" "+captcha4+" "+captcha5+" "+captcha6;
        String hiddenCaptcha = captcha1+captcha2+captcha3+captcha4+captcha5+captcha6;

        // Looked up on each call because the first call comes from onCreate before
        // hiddenCaptchaText is assigned.
        final TextView captchaTextView = findViewById(R.id.txtdrawCaptcha);
        final TextView hiddenCaptchaTextView = findViewById(R.id.hidden_captcha);
        captchaTextView.setText(captcha);
        hiddenCaptchaTextView.setText(hiddenCaptcha);
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen and starts a new HomeActivity, so back always leads to the home
        // screen.
        finish();
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khatian_details);

        // Must follow setContentView, because generateCaptcha finds its views in that layout.
        generateCaptcha();

        prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        ownerList = new ArrayList<>();
        idnText = findViewById(R.id.idnkh);
        mouzaText = findViewById(R.id.mouza);
        captchaEditText = findViewById(R.id.txtCaptchaEntry);
        hiddenCaptchaText = findViewById(R.id.hidden_captcha);
        pt1EditText = findViewById(R.id.pt1);
        pt2EditText = findViewById(R.id.pt2);
        plotText = findViewById(R.id.plot);
        plotClassText = findViewById(R.id.plot_kh_class);
        totalAreaText = findViewById(R.id.tot_area);
        plotDetailButton = findViewById(R.id.btn_plot_dtl);
        backgroundLayout = findViewById(R.id.background_img);
        language = Locale.getDefault().getLanguage();
        // A stored "Language" preference overrides the device locale, even when it is empty.
        if(prefs.contains("Language")){
            language = prefs.getString("Language", "");
        }

        // Background image depends on the chosen language
        if(language.equalsIgnoreCase("en")){
            backgroundLayout.setBackgroundResource(2131230811);
        }else if(language.equalsIgnoreCase("bn")){
            backgroundLayout.setBackgroundResource(2131230818);
        }else{
            // Any language other than "en" or "bn" lands here.
            backgroundLayout.setBackgroundResource(2131230841);
        }

        Intent i = getIntent();

        String idn = i.getStringExtra("idn");
        String mouza = i.getStringExtra("mouza");

        idnText.setText(idn);
        mouzaText.setText(mouza);

        progressDialog = new SpotsDialog(this, R.style.Custom);
        khatianDisplay = findViewById(R.id.khatian_display);
        // onPostExecute looks this view up again before using it.
        recyclerView = findViewById(R.id.recyclerViewKh);

        plotDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the fields are read.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String idn = idnText.getText().toString();
                String pt1 = pt1EditText.getText().toString().trim();
                String pt2 = pt2EditText.getText().toString().trim();
                // The captcha entry is not trimmed, so a trailing space fails the match; the
                // comparison ignores case, so "abc123" matches "ABC123".
                String captcha = captchaEditText.getText().toString();
                String hiddenCaptcha = hiddenCaptchaText.getText().toString();

                if(captcha.equalsIgnoreCase("") || !captcha.equalsIgnoreCase(hiddenCaptcha)){
                    Toast.makeText(KhatianDetails.this, "Enter Proper Captcha", Toast.LENGTH_LONG).show();
                    generateCaptcha();
                }else if(pt1.equalsIgnoreCase("") || !pt1.matches("0+")){
                    generateCaptcha();
                    // The bata plot is optional and is sent as "0" when blank.
                    if(pt2.equalsIgnoreCase("")){
                        pt2 = "0";
                    }
                    if(pt1.equalsIgnoreCase("")){
                        Toast.makeText(KhatianDetails.this, getString(R.string.err_msg_plotNo), Toast.LENGTH_LONG).show();
                    }else{
                        // Path order: idn, plot, bata plot, then two fixed trailing segments.
                        plotUrl = "https://banglarbhumi.gov.in/NizamWebservice/service/PlotInformation/"+ idn +"/"+ pt1 +"/"+ pt2 + "/05/RGxycyMxMjM=Ukd4eWN5TXhNak09";
                        new FetchPlotTask().execute(plotUrl);
                    }
                }else{
                    Toast.makeText(KhatianDetails.this, "Invalid Input", Toast.LENGTH_LONG).show();
                    generateCaptcha();
                }
            }
        });
    }

    /**
     * Runs the GET on a background thread and passes the response body as a string to
     * onPostExecute on the UI thread.
     */
    private class FetchPlotTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];

            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);

            // Stays empty when a caught exception occurs; onPostExecute then fails to parse "" and
            // only prints the stack trace.
            String result = "";
            try
            {
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity);
                httpclient.getConnectionManager().shutdown();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing, so the spinner closes whatever the reply holds.
            progressDialog.dismiss();
            try
            {
                Log.e("ans", result);
                JSONArray jsonArray = new JSONArray(result);
                // A fresh list keeps owners from an earlier search out of this result.
                ownerList = new ArrayList<>();

                JSONArray ownerDetail = new JSONArray();
                JSONArray posDetail = new JSONArray();
                String errorMsg = "";
                // When several entries succeed, the last one's plot, class and area are shown,
                // while owners from all of them are collected into ownerList.
                String plot="",plotClass="",totArea="";
                for(int counter = 0; counter < jsonArray.length(); counter++) {
                    JSONObject obj = jsonArray.getJSONObject(counter);
                    // An "ERROR" value of "1" marks a successful entry; any other value is kept as
                    // the message to show.
                    if(obj.getString("ERROR").equalsIgnoreCase("1")){
                        plotClass = obj.getString("PLOT_CLASSIFICATION");
                        plot = obj.getString("PLOT_NO");
                        totArea = obj.getString("PLOT_SHARE_AREA");
                        // getJSONArray and getString throw when a key is missing, which abandons
                        // the whole reply through the catch below.
                        ownerDetail = obj.getJSONArray("OWNER_DETAIL");
                        if(ownerDetail!=null && ownerDetail.length()>0){
                            for(int ownerCounter = 0; ownerCounter<ownerDetail.length(); ownerCounter++){
                                JSONObject ownerObj   = ownerDetail.getJSONObject(ownerCounter);
                                String khatianNo         = ownerObj.getString("KHATIAN_NO");
                                String gurdianName      = ownerObj.getString("GUARDIAN_NAME");
                                String ownerName          = ownerObj.getString("OWNER_NAME");
                                String khatianShare    = ownerObj.getString("KHATIAN_SHARE");
                                String khatianShareArea= ownerObj.getString("KHATIAN_SHARE_AREA");
                                posDetail              = ownerObj.getJSONArray("POSESSOR_DETAIL");
                                String possessorName    = ownerObj.getString("POSESSOR_NAME");
                                // With possessor entries, each one becomes a map keyed poc_name,
                                // poc_address, poc_gurdian and poc_remarks; with none, the
                                // possessor name is replaced by the poss_no string and the list is
                                // left empty.
                                if(posDetail!=null && posDetail.length()>0){
                                    possessorList = new ArrayList<>();
                                    for(int posCounter = 0; posCounter<posDetail.length(); posCounter++){
                                        JSONObject posObj   = posDetail.getJSONObject(posCounter);
                                        String posName     = posObj.getString("POC_NAME");
                                        String posAddress  = posObj.getString("POC_ADDRESS");
                                        String posGurdian  = posObj.getString("POC_GURDIAN");
                                        String posRemarks  = posObj.getString("POC_REMARKS");

                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("poc_name", posName);
                                        hashMap.put("poc_address", posAddress);
                                        hashMap.put("poc_gurdian", posGurdian);
                                        hashMap.put("poc_remarks", posRemarks);
                                        possessorList.add(hashMap);
                                    }
                                }else{
                                    possessorName = getString(R.string.poss_no);
                                    possessorList = new ArrayList<>();
                                }
                                // The recycler is looked up and given a layout manager once per
                                // owner; the adapter is attached only after all entries are read.
                                recyclerView = findViewById(R.id.recyclerViewKh);

                                recyclerView.setHasFixedSize(true);
                                recyclerView.setLayoutManager(new LinearLayoutManager(KhatianDetails.this));
                                // One KhatianRecord per owner, carrying that owner's possessor
                                // list.
                                ownerList.add(new KhatianRecord(khatianNo,ownerName,gurdianName,khatianShare,khatianShareArea,possessorName,possessorList));
                            }
                        }
                    }else{
                        errorMsg = obj.getString("ERROR");
                    }
                }
                // Any error entry hides the results, even if other entries succeeded, and the
                // dialog shows the last error text seen.
                if(!errorMsg.equalsIgnoreCase("")){
                    khatianDisplay.setVisibility(View.GONE);
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(KhatianDetails.this, android.app.AlertDialog.THEME_HOLO_LIGHT);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.custome_alert, null);
                    TextView textView = dialogLayout.findViewById(R.id.alert_text);
                    textView.setText(errorMsg);
                    builder.setView(dialogLayout);
                    final android.app.AlertDialog dialog = builder.create();
                    dialog.show();
                    Button button = dialogLayout.findViewById(R.id.btn_dialog);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }else{
                    // The results panel is shown only when no entry carried an error.
                    if(khatianDisplay.getVisibility( )== View.GONE){
                        khatianDisplay.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is built over the freshly filled ownerList each time.
                    ownerAdapter = new KhatianAdapter(KhatianDetails.this, ownerList);
                    recyclerView.setAdapter(ownerAdapter);
                    plotText.setText(plot);
                    plotClassText.setText(plotClass);
                    // The area gets a fixed unit suffix in Bengali and English; "0.5" shows as
                    // "0.5 (একর/Acre)".
                    totalAreaText.setText(totArea+" "+"(একর/Acre)");
                }

            }
            catch (Exception e)
            {
                // Catches any parse or missing-key failure; the results panel and its texts then
                // stay as they were, and only the stack trace is printed.
                e.printStackTrace();

            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
    }
}
