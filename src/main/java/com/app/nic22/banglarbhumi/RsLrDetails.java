/*
 * Looks up LR plot numbers for an RS plot number. onCreate shows the idn and mouza from the
 * starting intent and wires the search button. Each click hides the keyboard, checks the typed RS
 * plot and starts FetchRsLrTask. The task shows the spinner dialog and fetches the RsLrPlotdetail
 * body on a background thread. It then joins the LR plot numbers into lrPlotText and shows an
 * error dialog if any row carried one.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RS-LR screen: for an RS plot number of the chosen mouza it shows the LR plot number(s) that
 * RsLrPlotdetail gives.
 */
public class RsLrDetails extends AppCompatActivity implements View.OnClickListener {
    private AlertDialog progressDialog;
    TextView idnText, mouzaText, lrPlotText;
    EditText rsPlotText;
    Button searchButton;
    LinearLayout backgroundLayout;
    SharedPreferences prefs;
    String language = "";

    /**
     * Back opens a fresh HomeActivity instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rs_lr_details);
        prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        idnText = findViewById(R.id.idn);
        mouzaText = findViewById(R.id.mouza);
        rsPlotText = findViewById(R.id.rs_plot);
        lrPlotText = findViewById(R.id.lr_plot_no);
        searchButton = findViewById(R.id.btn_rs_lr);
        backgroundLayout = findViewById(R.id.background_img);
        // The stored "Language" overrides the device locale; only "en" and "bn" have their own
        // background, and every other value gets back_global.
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
        idnText.setText(intent.getStringExtra("idn"));
        mouzaText.setText(intent.getStringExtra("mouza"));
        progressDialog = new SpotsDialog(this, R.style.Custom);
        // The activity itself is the listener, and this button is the only view registered with
        // it, so onClick serves only the search.
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The clicked button's window token is used to close the soft keyboard before the toast or
        // the request.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        String rsPlot = rsPlotText.getText().toString().trim();
        // The text is trimmed first, so a field of spaces counts as empty and only shows the
        // toast.
        if (rsPlot.isEmpty()) {
            Toast.makeText(this, getString(R.string.err_msg_plotNo), Toast.LENGTH_LONG).show();
        } else {
            // The idn is read back from idnText, which onCreate filled from the intent; the RS
            // plot goes into the path unencoded, and each click starts a new task.
            new FetchRsLrTask().execute("https://banglarbhumi.gov.in/NizamWebservice/service/RsLrPlotdetail/"
                    + idnText.getText() + "/" + rsPlot + "/05/RGxycyMxMjM=Ukd4eWN5TXhNak09");
        }
    }

    private class FetchRsLrTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // An IOException falls through to an empty string, which the JSONArray constructor
                // below rejects, so the catch leaves lrPlotText unchanged.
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
                JSONArray jsonArray = new JSONArray(result);
                StringBuilder lrPlots = new StringBuilder();
                String errorMsg = "";
                for (int counter = 0; counter < jsonArray.length(); counter++) {
                    JSONObject obj = jsonArray.getJSONObject(counter);
                    if (obj.getString("ERROR").equalsIgnoreCase("1")) {
                        // Rows with ERROR "1" add their LR number, with a comma after the first:
                        // rows "12" and "15" give "12, 15".
                        lrPlots.append(lrPlots.length() > 0 ? ", " : "").append(obj.getString("LR_PLOT_NO"));
                    } else {
                        // Other rows keep their ERROR text, and the last one is what the dialog
                        // shows.
                        errorMsg = obj.getString("ERROR");
                    }
                }
                // The field is set before the error check, so numbers from good rows stay visible
                // under the dialog, and a reply made only of error rows clears it to empty.
                lrPlotText.setText(lrPlots);
                if (!errorMsg.equalsIgnoreCase("")) {
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RsLrDetails.this, android.app.AlertDialog.THEME_HOLO_LIGHT);
                    View dialogLayout = getLayoutInflater().inflate(R.layout.custome_alert, null);
                    ((TextView) dialogLayout.findViewById(R.id.alert_text)).setText(errorMsg);
                    builder.setView(dialogLayout);
                    final android.app.AlertDialog dialog = builder.create();
                    dialog.show();
                    ((Button) dialogLayout.findViewById(R.id.btn_dialog)).setOnClickListener(view -> dialog.dismiss());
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
