/*
 * Lets a user look up the fee for a land record. The record's idn and mouza arrive in the
 * launching Intent, category and purpose choices are loaded from LandDbHelper into two spinners,
 * and khatian and plot numbers are typed in. A click on the fee button checks the inputs and
 * builds a GET URL whose service, convFeeDetails or muteFeeDetails, is picked by the category
 * code. The URL is handed to FetchFeeTask, which downloads the reply off the main thread and, back
 * on it, reads a JSON array and either shows the fee in feeCard or shows the error text in a
 * dialog. The shared progressDialog is shown in onPreExecute and dismissed in onPostExecute, so
 * onCreate must build it before any click can start a task.
 */
package com.app.nic22.banglarbhumi;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.app.nic22.banglarbhumi.db.LandDbHelper;
import com.app.nic22.banglarbhumi.entity.Category;
import com.app.nic22.banglarbhumi.entity.Purpose;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for both roles: item selection is wired only to categorySpinner, and
 * onClick only to feeCalButton.
 */
public class FeeDetail extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener{
    /**
     * Shared by every FetchFeeTask; created once in onCreate.
     */
    private AlertDialog progressDialog;
    private LandDbHelper dbHelper;
    Spinner categorySpinner, purposeSpinner;
    /**
     * Spinner labels: index 0 is a localized placeholder and each later entry has the form
     * "[code]name", which onClick splits back into the code.
     */
    List<String> categoryItems = new ArrayList<String>();
    List<String> purposeItems = new ArrayList<String>();
    /**
     * Row i of this list sits at spinner position i + 1, because the placeholder takes position 0.
     */
    List<Category> categories;
    List<Purpose> purposes;
    TextView  idnText, mouzaText, khatianNoText, bataKhatianNoText, plotNoText, bataPlotNoText, feeText;
    Button feeCalButton;
    CardView feeCard;
    LinearLayout convLayout, backgroundLayout;
    SharedPreferences prefs;
    /**
     * Language code that picks the background; a stored "Language" preference overrides the device
     * locale.
     */
    String language = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_detail);

        prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        idnText = findViewById(R.id.idn);
        mouzaText = findViewById(R.id.mouza);
        khatianNoText = findViewById(R.id.khatian_no);
        bataKhatianNoText = findViewById(R.id.batakhatian_no);
        plotNoText = findViewById(R.id.plot_no);
        bataPlotNoText = findViewById(R.id.bataplot_no);
        feeText = findViewById(R.id.fee_tv);
        feeCard = findViewById(R.id.fee_card);
        feeCalButton = findViewById(R.id.fee_cal);
        backgroundLayout = findViewById(R.id.background_img);
        language = Locale.getDefault().getLanguage();
        // A stored entry wins even when it is an empty string; only a missing key keeps the locale
        // value such as "en".
        if(prefs.contains("Language")){
            language = prefs.getString("Language", "");
        }

        // Background image depends on the chosen language
        if(language.equalsIgnoreCase("en")){
            backgroundLayout.setBackgroundResource(2131230811);
        }else if(language.equalsIgnoreCase("bn")){
            backgroundLayout.setBackgroundResource(2131230818);
        }else{
            // Any language other than "en" or "bn", including an empty stored value, lands here.
            backgroundLayout.setBackgroundResource(2131230841);
        }

        Intent i = getIntent();
        // getStringExtra returns null when the extra is absent.
        String idn = i.getStringExtra("idn");
        String mouza = i.getStringExtra("mouza");
        idnText.setText(idn);
        mouzaText.setText(mouza);

        progressDialog = new SpotsDialog(this, R.style.Custom);

        dbHelper = new LandDbHelper(this);
        categories = dbHelper.getCategories();
        // The placeholder goes in first, so it is the spinner's initial selection until the user
        // picks a row.
        categoryItems.add(getString(R.string.category_select));
        // With an empty table only the placeholder is listed.
        if(categories.size()>0){
            for(int counter = 0; counter<categories.size(); counter++){
                // Example: code "06" and name "Conversion" give the label "[06]Conversion", the
                // exact text onItemSelected compares against.
                categoryItems.add("["+categories.get(counter).getCode()+"]"+categories.get(counter).getName());
            }
        }

        purposes = dbHelper.getPurposes();
        purposeItems.add(getString(R.string.purpose_select));
        if(purposes.size()>0){
            for(int counter = 0 ; counter<purposes.size(); counter++){
                purposeItems.add("["+purposes.get(counter).getCode()+"]"+purposes.get(counter).getName());
            }
        }

        categorySpinner = findViewById(R.id.category);
        purposeSpinner = findViewById(R.id.purpose);
        // Only the category spinner reports selections; the purpose spinner is read when the
        // button is clicked.
        categorySpinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        ArrayAdapter<String> purposeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, purposeItems);
        purposeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        purposeSpinner.setAdapter(purposeAdapter);
        feeCalButton.setOnClickListener(this);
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
    public void onClick(View view) {
        // Hides the soft keyboard before the fields are read.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        String idn = idnText.getText().toString();
        String category = categorySpinner.getSelectedItem().toString();
        String purpose = purposeSpinner.getSelectedItem().toString();
        // Splitting on "]" leaves "[code" in element 0, and substring(1) drops the "[":
        // "[06]Conversion" gives "06". The codes are taken even from placeholder labels, but are
        // only used after the checks below.
        String[] categoryName = category.split("]");
        String[] purposeName = purpose.split("]");
        String purposeCode = purposeName[0].substring(1);
        String categoryCode = categoryName[0].substring(1);
        // Trimmed as isInputValid trims them, so the same text is checked and sent.
        String khatianNo = khatianNoText.getText().toString().trim();
        String bataKhatianNo = bataKhatianNoText.getText().toString().trim();
        String plotNo = plotNoText.getText().toString().trim();
        String bataPlotNo = bataPlotNoText.getText().toString().trim();
        // Blank khatian or plot, or the category placeholder, stops here before any number is
        // checked.
        if(!isInputValid()){
            Toast.makeText(this, R.string.err_msg_prop, Toast.LENGTH_LONG).show();
        }
        else if(isInputValid() && (khatianNo.matches("0+") || plotNo.matches("0+"))){
            Toast.makeText(this, "Invalid Input", Toast.LENGTH_LONG).show();
        } else {
            // Bata numbers are optional; blanks are sent as "0" so the URL keeps all of its path
            // segments.
            if(bataKhatianNo.equalsIgnoreCase("")){
                bataKhatianNo = "0";
            }
            if(bataPlotNo.equalsIgnoreCase("")){
                bataPlotNo = "0";
            }
            String url = "";
            // Category code "06" selects the convFeeDetails service; every other category uses
            // muteFeeDetails with the same path layout.
            if(categoryCode.equalsIgnoreCase("06")){
                // The purpose is checked only here, by comparing its label with this literal text
                // rather than checking for spinner position 0.
                if(purpose.equalsIgnoreCase("-----PURPOSE-----")) {
                    Toast.makeText(this, R.string.select_purpose, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Path order: idn, khatian, bata khatian, plot, bata plot, purpose code, then two
                // fixed trailing segments.
                url = "https://banglarbhumi.gov.in/NizamWebservice/service/convFeeDetails/"+ idn +"/"+ khatianNo +"/"+ bataKhatianNo +"/"+plotNo+"/"+bataPlotNo+"/"+purposeCode+"/05/RGxycyMxMjM=Ukd4eWN5TXhNak09";
            }else{
                if(purpose.equalsIgnoreCase("-----PURPOSE-----")) {
                    Toast.makeText(this, R.string.select_purpose, Toast.LENGTH_SHORT).show();
                    return;
                }
                url = "https://banglarbhumi.gov.in/NizamWebservice/service/muteFeeDetails/"+ idn +"/"+ khatianNo +"/"+ bataKhatianNo +"/"+plotNo+"/"+bataPlotNo+"/"+purposeCode+"/05/RGxycyMxMjM=Ukd4eWN5TXhNak09";
            }
            // A new task is made per click, since an AsyncTask instance can be executed only once.
            new FetchFeeTask().execute(url);
        }
    }


    /**
     * Runs the GET on a background thread and passes the response body as a string to
     * onPostExecute on the UI thread.
     */
    private class FetchFeeTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];

            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);

            // Stays empty when a caught exception occurs, so onPostExecute gets "" and its JSON
            // parse falls into the JSONException branch: the progress dialog closes and nothing
            // else is shown.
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
            // Dismissed before parsing, so the spinner closes even when the reply is empty or not
            // JSON.
            progressDialog.dismiss();
            Log.e("ans", result);
            try
            {
                JSONArray jsonArray = new JSONArray(result);
                String errorMsg = "";
                // Each element is handled on its own: an "ERROR" value of "1" marks success and
                // carries a "Fee"; any other value is the message to show.
                for(int counter = 0; counter < jsonArray.length(); counter++) {
                    JSONObject obj = jsonArray.getJSONObject(counter);
                    // A missing "ERROR" or "Fee" key throws JSONException, which ends the loop at
                    // that element.
                    if(obj.getString("ERROR").equalsIgnoreCase("1")){
                        String fee = obj.getString("Fee");

                        // Example: a Fee of "250" is shown as the Rs string, a space, then 250.
                        String feeDisplay = getString(R.string.Rs)+" "+fee;
                        if(feeCard.getVisibility()==View.GONE){
                            feeCard.setVisibility(View.VISIBLE);
                        }
                        feeText.setText(feeDisplay);
                        Log.e(""+counter,feeDisplay);
                    }else{
                        errorMsg = obj.getString("ERROR");
                    }
                    if(!errorMsg.equalsIgnoreCase("")){
                        // An error hides the fee card and shows the message in a dialog inflated
                        // from custome_alert.
                        feeCard.setVisibility(View.GONE);
                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FeeDetail.this, android.app.AlertDialog.THEME_HOLO_LIGHT);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.custome_alert, null);
                        TextView textView = dialogLayout.findViewById(R.id.alert_text);
                        textView.setText(errorMsg);
                        builder.setView(dialogLayout);
                        final android.app.AlertDialog dialog = builder.create();
                        dialog.show();
                        // The layout's own button closes the dialog; the builder adds no buttons.
                        Button button = dialogLayout.findViewById(R.id.btn_dialog);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
    }

    /**
     * Returns false when the trimmed khatian or plot text is empty, or when the category label
     * equals "-----CATEGORY-----", ignoring case; number formats are checked in onClick.
     */
    private boolean isInputValid(){
        String khatianNo = khatianNoText.getText().toString().trim();
        String plotNo = plotNoText.getText().toString().trim();
        String category = categorySpinner.getSelectedItem().toString();

        if(khatianNo.isEmpty()){
            return false;
        }else if(plotNo.isEmpty()){
            return false;
        }else if(category.equalsIgnoreCase("-----CATEGORY-----")){
            return false;
        }else{
        return true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        // Reads categorySpinner directly, since it is the only spinner with this listener.
        String category = String.valueOf(categorySpinner.getSelectedItem());
        convLayout =  findViewById(R.id.conv_layout);
        // Each branch below only turns conv_layout visible and none hides it, so any selection,
        // the placeholder included, leaves it shown.
        if(category.equalsIgnoreCase("[06]Conversion")){
            if(convLayout.getVisibility()==View.GONE){
                convLayout.setVisibility(View.VISIBLE);
            }

        }else if(category.equalsIgnoreCase("[07]Mutation")){
            if(convLayout.getVisibility()==View.GONE){
                convLayout.setVisibility(View.VISIBLE);
            }
        }
        else{
            if(convLayout.getVisibility()==View.GONE){
                convLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
