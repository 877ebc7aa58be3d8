/*
 * Screen that looks up hearing status either by case number or by deed number and year, and lists
 * what the service returns. onCreate picks a banner from the saved or device language, shows the
 * IDN and mouza passed in the Intent, and wires a radio group that switches between the case and
 * deed input layouts. A click validates the active inputs, builds a GET URL from them and runs
 * FetchCaseStatusTask. That task shows the shared progress dialog, fetches the body off the main
 * thread and parses it as a JSON array on the main thread. The parsed items fill the RecyclerView,
 * unless an object carried an error text, which is then shown in a dialog instead.
 */
package com.app.nic22.banglarbhumi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nic22.banglarbhumi.adapter.CaseStatusAdapter;
import com.app.nic22.banglarbhumi.model.CaseItem;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseStatusDetail extends AppCompatActivity implements View.OnClickListener {

    TextView idnStatusText, mouzaText, caseNoText, deedNoText, deedYrText;
    LinearLayout backgroundLayout, caseWiseLayout, deedWiseLayout, caseDisplayLayout;
    RecyclerView recyclerView;
    List<CaseItem> caseList;
    CaseStatusAdapter adapter;
    private Button caseDetailButton;
    /**
     * "C" selects case search and "D" selects deed search; the value picks which check onClick
     * runs and is also sent as a URL path segment.
     */
    String searchType = "C";
    /**
     * These are fields, not locals, so an error object in the response still builds a CaseItem
     * holding the values of the last record parsed before it, or empty strings if none came first.
     */
    String caseNumber = "", statusCode = "", idn = "";
    private RadioButton selectedRadio;
    String language = "";
    SharedPreferences preferences;
    private AlertDialog progressDialog;

    /**
     * Finishes this screen and opens HomeActivity, instead of returning to whatever screen sits
     * below it in the back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(CaseStatusDetail.this, HomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_status_detail);
        preferences = getSharedPreferences("mypref", MODE_PRIVATE);
        caseList = new ArrayList<>();

        backgroundLayout = findViewById(R.id.background_img);
        idnStatusText = findViewById(R.id.idnstatus);
        mouzaText = findViewById(R.id.mouza);
        caseNoText = findViewById(R.id.case_no);
        deedNoText = findViewById(R.id.deed_no);
        deedYrText = findViewById(R.id.deed_yr);
        recyclerView = findViewById(R.id.recyclerViewCaseDetail);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        language = Locale.getDefault().getLanguage();

        // A stored "Language" preference overrides the device locale; any language other than en
        // or bn falls through to the Hindi banner.
        if (preferences.contains("Language")){
            language = preferences.getString("Language", "");
        }

        if (language.equalsIgnoreCase("en")){
            backgroundLayout.setBackgroundResource(R.drawable.banner_english);
        }else if (language.equalsIgnoreCase("bn")){
            backgroundLayout.setBackgroundResource(R.drawable.banner_bengali);
        }else {
            backgroundLayout.setBackgroundResource(R.drawable.banner_hindi);
        }

        Intent intent= getIntent();
        // This local idn shadows the idn field, which is set only from response records.
        String idn = intent.getStringExtra("idn");
        String mouza = intent.getStringExtra("mouza");

        idnStatusText.setText(idn);
        mouzaText.setText(mouza);

        // One dialog instance is shared by every fetch: onPreExecute shows it and onPostExecute
        // dismisses it.
        progressDialog = new SpotsDialog(this, R.style.Custom);

        caseWiseLayout = findViewById(R.id.case_wise);
        deedWiseLayout = findViewById(R.id.deed_wise);
        caseDisplayLayout = findViewById(R.id.case_display);

        caseDetailButton = findViewById(R.id.btn_case_dtl);
        caseDetailButton.setOnClickListener(this);

        RadioGroup caseRadioGroup = findViewById(R.id.case_rdo);
        caseRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button is matched by its displayed text against the case_wise
                // string, so any other button selects deed search. Both branches clear all three
                // inputs, hide old results and drop the list.
                selectedRadio = findViewById(checkedId);
                if (selectedRadio.getText().toString().equalsIgnoreCase(getString(R.string.case_wise))){
                    searchType = "C";
                    caseWiseLayout.setVisibility(View.VISIBLE);
                    deedWiseLayout.setVisibility(View.GONE);
                    caseNoText.setText(""); deedNoText.setText(""); deedYrText.setText("");
                    caseDisplayLayout.setVisibility(View.GONE);
                    caseList = new ArrayList<CaseItem>();
                }else {
                    searchType = "D";
                    caseWiseLayout.setVisibility(View.GONE);
                    deedWiseLayout.setVisibility(View.VISIBLE);
                    caseNoText.setText(""); deedNoText.setText(""); deedYrText.setText("");
                    caseDisplayLayout.setVisibility(View.GONE);
                    caseList = new ArrayList<CaseItem>();
                }
            }
        });
    }

    private boolean validateCaseNo(){
        // Only emptiness after trimming is checked; any non-blank case number passes.
        if(caseNoText.getText().toString().trim().isEmpty()){
            Toast.makeText(this, R.string.err_msg_caseNo, Toast.LENGTH_LONG).show();
            return false;
        }else{
            return true;
        }
    }

    private boolean validateDeedInput(){
        // The deed number must have at least 10 characters after trimming, and the year at least
        // 4. They are checked in that order, so only the first failing message is shown; for
        // example, year "21" fails and "2021" passes.
        if (deedNoText.getText().toString().trim().isEmpty() || deedNoText.getText().toString().trim().length() < 10){
            Toast.makeText(this, R.string.err_msg_deedNo, Toast.LENGTH_LONG).show();
            return false;
        }
        else if (deedYrText.getText().toString().trim().isEmpty() || deedYrText.getText().toString().trim().length() < 4){
            Toast.makeText(this, R.string.err_msg_deedYr, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before the request starts.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        caseList = new ArrayList<CaseItem>();

        String searchParam = "";
        String reportYear = "";

        if(searchType.equalsIgnoreCase("C")){
            // A slash would split the URL path, so slashes in case numbers become underscores. The
            // text is trimmed as the check trims it, and encoded as one path segment.
            searchParam = Uri.encode(caseNoText.getText().toString().trim().replace("/", "_"));
            // For case search, the second path segment takes the IDN text shown at the top, used
            // as displayed.
            reportYear = idnStatusText.getText().toString();
        }else{
            // For deed search, both values are trimmed and encoded, like the case number.
            searchParam = Uri.encode(deedNoText.getText().toString().trim());
            reportYear = Uri.encode(deedYrText.getText().toString().trim());
        }

        // Both branches build the same URL shape and differ only in the check; when a check fails,
        // its toast is shown and no request is made.
        if (searchType.equalsIgnoreCase("C")){
            if (validateCaseNo()){
                // The path is the search value, then the second value, then the search type, then
                // two fixed segments.
                String baseUrl = "https://landrecords.example/NizamWebservice/service/HearingDetailsWebService/"
                        +searchParam+"/"+reportYear+"/"+searchType+"/05/RGxycyMxMjM=Ukd4eWN5TXhNak09";

                new FetchCaseStatusTask().execute(baseUrl);
            }
        }else if (searchType.equalsIgnoreCase("D")){
            if (validateDeedInput()){
                String baseUrl = "https://landrecords.example/NizamWebservice/service/HearingDetailsWebService/"
                        +searchParam+"/"+reportYear+"/"+searchType+"/05/RGxycyMxMjM=Ukd4eWN5TXhNak09";

                new FetchCaseStatusTask().execute(baseUrl);
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, which does the
     * blocking HTTP call.
     */
    private class FetchCaseStatusTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {

                // A new client is made for each request, and its connection manager is shut down
                // once the body is read. Any encoding, protocol or I/O failure is printed and the
                // task yields an empty string.
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                HttpGet get = new HttpGet(strings[0]);
                HttpResponse response = defaultHttpClient.execute(get);
                HttpEntity resEntity = response.getEntity();
                // EntityUtils.toString reads the whole body into one string, using the entity's
                // charset when it declares one.
                String responseText = EntityUtils.toString(resEntity);
                defaultHttpClient.getConnectionManager().shutdown();
                return responseText;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before parsing, so it closes even when the body cannot be
            // parsed.
            progressDialog.dismiss();
            try {
                Log.e("ans", s);
                // An empty string or a body that is not a JSON array throws JSONException, which
                // is only printed, so the screen stays as it was.
                JSONArray jsonArray = new JSONArray(s);
                String error = "", dateTime = "", district = "", message = "", caseDate = "";
                String lawyerName = "", address = "";
                caseList = new ArrayList<CaseItem>();
                for (int i=0; i<jsonArray.length(); i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    // An ERROR value of "1" marks a record; any other value is kept as the error
                    // text, and a later error object overwrites an earlier one. For example, with
                    // [{ERROR:"1",...},{ERROR:"No record"}] the list gets two items, the second
                    // repeating the first's values, and error becomes "No record".
                    if (!object.getString("ERROR").equalsIgnoreCase("1")){
                        error = object.getString("ERROR");
                    }else{
                        caseNumber = object.getString("case_no");
                        // The lawyer name joins first and last name with a space, and the district
                        // joins bname and dname with a comma.
                        lawyerName = object.getString("First_name")+ " "+object.getString("Last_Name");
                        address = object.getString("address");
                        caseDate = object.getString("case_date");
                        dateTime = object.getString("Date")+ " "+object.getString("Time");
                        district = object.getString("bname")+","+object.getString("dname");
                        message = object.getString("message");
                        statusCode = object.getString("status_code");
                        idn = object.getString("idn");
                    }
                    // An item is added for every object, records and error objects alike.
                    CaseItem item = new CaseItem(idn, caseNumber, caseDate,
                            lawyerName, address, district, dateTime, message, statusCode);
                    caseList.add(item);
                }

                // Any non-empty error text wins, so the dialog is shown and the results stay
                // hidden, even if some objects were records.
                if (!error.equalsIgnoreCase("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(CaseStatusDetail.this, AlertDialog.THEME_HOLO_LIGHT);
                    // The dialog uses a custom layout, and its own OK button dismisses it because
                    // the builder adds no buttons.
                    View view = getLayoutInflater().inflate(R.layout.custome_alert, null);
                    TextView alertTextView = view.findViewById(R.id.alert_text);
                    alertTextView.setText(error);
                    Button okBtn = view.findViewById(R.id.btn_dialog);
                    builder.setView(view);
                    final AlertDialog errorDialog = builder.create();
                    errorDialog.show();
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            errorDialog.dismiss();
                        }
                    });
                }else{
                    if (caseDisplayLayout.getVisibility() == View.GONE){
                        caseDisplayLayout.setVisibility(View.VISIBLE);
                    }
                    caseDisplayLayout.setVisibility(View.VISIBLE);

                    // A new adapter is built over the freshly parsed list each time, replacing the
                    // previous one.
                    adapter = new CaseStatusAdapter(CaseStatusDetail.this, caseList);
                    recyclerView.setAdapter(adapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
    }
}
