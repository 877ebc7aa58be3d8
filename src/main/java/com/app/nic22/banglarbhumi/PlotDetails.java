/*
 * Lists the plots of one khatian. onCreate reads idn, kt1 and kt2 from the starting intent, shows
 * them, and starts FetchPlotScheduleTask with a landPlotdetail URL built from them. The task shows
 * the spinner dialog and fetches the body on a background thread. Back on the main thread it
 * dismisses the dialog and turns the JSON array into PlotRecord objects with their possessor maps.
 * It then either sets a PlotAdapter on the list or shows an error dialog. progressDialog has to be
 * built in onCreate before execute, because onPreExecute shows it.
 */
package com.app.nic22.banglarbhumi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nic22.banglarbhumi.adapter.PlotAdapter;
import com.app.nic22.banglarbhumi.model.PlotRecord;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plot schedule of one khatian, opened from OwnerDetails with idn, kt1 and kt2. The khatian's
 * plots come from landPlotdetail and are listed with PlotAdapter, whose remark opens a plot's
 * possessors.
 */
public class PlotDetails extends AppCompatActivity {
    private AlertDialog progressDialog;
    TextView idnText, khatianText;
    LinearLayout backgroundLayout;
    RecyclerView recyclerView;
    SharedPreferences prefs;
    String language = "";

    /**
     * Back always opens a fresh HomeActivity rather than returning to the screen that opened this
     * one; finish removes this screen from the stack.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plot_details);
        prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        idnText = findViewById(R.id.idn);
        khatianText = findViewById(R.id.khatian_no);
        backgroundLayout = findViewById(R.id.background_img);
        recyclerView = findViewById(R.id.recyclerViewPlot);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A stored "Language" value overrides the device locale. "en" and "bn" pick their own
        // backgrounds, and any other value, such as "hi" or an empty stored string, gets
        // back_global.
        language = Locale.getDefault().getLanguage();
        if (prefs.contains("Language")) {
            language = prefs.getString("Language", "");
        }
        if (language.equalsIgnoreCase("en")) {
            backgroundLayout.setBackgroundResource(R.drawable.bg_en_1);
        } else if (language.equalsIgnoreCase("bn")) {
            backgroundLayout.setBackgroundResource(R.drawable.bg_bn_1);
        } else {
            backgroundLayout.setBackgroundResource(R.drawable.back_global);
        }

        Intent intent = getIntent();
        String idn = intent.getStringExtra("idn");
        String kt1 = intent.getStringExtra("kt1");
        String kt2 = intent.getStringExtra("kt2");
        idnText.setText(idn);
        // Shown as kt1/kt2; a missing extra appears as the text null, because of string
        // concatenation.
        khatianText.setText(kt1 + "/" + kt2);
        progressDialog = new SpotsDialog(this, R.style.Custom);
        // The three extras go into the path unencoded, in the order idn, kt1, kt2, ahead of fixed
        // trailing segments.
        new FetchPlotScheduleTask().execute("https://banglarbhumi.gov.in/NizamWebservice/service/landPlotdetail/"
                + idn + "/" + kt1 + "/" + kt2 + "/05/RGxycyMxMjM=Ukd4eWN5TXhNak09");
    }

    /**
     * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it, so
     * only those two touch views.
     */
    private class FetchPlotScheduleTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // A new client is made for each request; an IOException skips to the return of an
                // empty string below.
                HttpResponse response = new DefaultHttpClient().execute(new HttpGet(params[0]));
                return EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            Log.e("ans", result);
            try {
                // An empty or non-array body throws here, and so does a missing key in any row.
                // The catch then leaves the list without an adapter, so only the dismissed spinner
                // is seen.
                JSONArray jsonArray = new JSONArray(result);
                List<PlotRecord> plots = new ArrayList<>();
                String errorMsg = "";
                for (int counter = 0; counter < jsonArray.length(); counter++) {
                    JSONObject obj = jsonArray.getJSONObject(counter);
                    // A row whose ERROR is not "1" carries a message rather than a plot; when
                    // several rows do, the last message is the one kept.
                    if (!obj.getString("ERROR").equalsIgnoreCase("1")) {
                        errorMsg = obj.getString("ERROR");
                        continue;
                    }
                    // Each possessor's uppercase JSON fields are copied under lowercase keys, one
                    // HashMap per possessor.
                    JSONArray posDetail = obj.getJSONArray("POSESSOR_DETAIL");
                    ArrayList<HashMap<String, String>> possessorList = new ArrayList<>();
                    for (int posCounter = 0; posCounter < posDetail.length(); posCounter++) {
                        JSONObject posObj = posDetail.getJSONObject(posCounter);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("poc_name", posObj.getString("POC_NAME"));
                        hashMap.put("poc_address", posObj.getString("POC_ADDRESS"));
                        hashMap.put("poc_gurdian", posObj.getString("POC_GURDIAN"));
                        hashMap.put("poc_remarks", posObj.getString("POC_REMARKS"));
                        possessorList.add(hashMap);
                    }
                    // As on the plot information screen: with no possessors the remark is poss_no.
                    String remark = possessorList.isEmpty() ? getString(R.string.poss_no) : obj.getString("POSESSOR_NAME");
                    plots.add(new PlotRecord(obj.getString("PLOT_NO"), obj.getString("PLOT_CLASSIFICATION"), obj.getString("PLOT_SHARE"),
                            obj.getString("PLOT_SHARE_AREA"), obj.getString("PLOT_ID"), remark, possessorList));
                }
                // Any error row wins: the list gets no adapter even when other rows parsed into
                // plots, and the custom alert shows the message with its own button to close it.
                if (!errorMsg.equalsIgnoreCase("")) {
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PlotDetails.this, android.app.AlertDialog.THEME_HOLO_LIGHT);
                    View dialogLayout = getLayoutInflater().inflate(R.layout.custome_alert, null);
                    ((TextView) dialogLayout.findViewById(R.id.alert_text)).setText(errorMsg);
                    builder.setView(dialogLayout);
                    final android.app.AlertDialog dialog = builder.create();
                    dialog.show();
                    ((Button) dialogLayout.findViewById(R.id.btn_dialog)).setOnClickListener(v -> dialog.dismiss());
                } else {
                    recyclerView.setAdapter(new PlotAdapter(PlotDetails.this, plots));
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
