/*
 * Shows the land officers linked to an IDN passed in the launching intent. onCreate binds three
 * groups of four text views, picks a background from the stored or device language, then builds a
 * service URL from the IDN and starts OfficerFetchTask. The task downloads the reply off the main
 * thread. Back on the UI thread it parses the reply as a JSON array and fills the view group whose
 * designation matches each record. The progress dialog is created in onCreate before the task
 * runs, because the task shows it in onPreExecute and dismisses it in onPostExecute.
 */
package com.app.nic22.banglarbhumi;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficerDetails extends AppCompatActivity {

	private AlertDialog progressDialog;
	/**
	 * Three groups of name, email, designation and posting views; a record's Designation of DLLRO,
	 * SDLLRO or BLLRO selects which group it fills.
	 */
	TextView dllroName, dllroEmail, dllroDesig, dllroPosting, sdlloName, sdlloEmail, sdlloDesig, sdlloPosting, bllroName, bllroEmail, bllroDesig, bllroPosting;

	LinearLayout backgroundLayout;
	SharedPreferences prefs;
	String language = "";
	@Override
	public void onBackPressed()
	{
		// Ends this screen and explicitly starts HomeActivity rather than relying on the default
		// back behaviour.
		finish();
		Intent i = new Intent(this, HomeActivity.class);
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_officer_details);
		prefs = getSharedPreferences("mypref", MODE_PRIVATE);
		Intent intent = getIntent();
		String idn = intent.getStringExtra("idn");
		dllroName = (TextView) findViewById(R.id.txt_dllro_name);
		dllroEmail = (TextView) findViewById(R.id.txt_dllro_email);
		dllroDesig = (TextView) findViewById(R.id.txt_dllro_desig);
		dllroPosting = (TextView) findViewById(R.id.txt_dllro_posting);

		sdlloName = (TextView) findViewById(R.id.txt_sdllo_name);
		sdlloEmail = (TextView) findViewById(R.id.txt_sdllo_email);
		sdlloDesig = (TextView) findViewById(R.id.txt_sdllo_desig);
		sdlloPosting = (TextView) findViewById(R.id.txt_sdllo_posting);

		bllroName = (TextView) findViewById(R.id.txt_bllro_name);
		bllroEmail = (TextView) findViewById(R.id.txt_bllro_email);
		bllroDesig = (TextView) findViewById(R.id.txt_bllro_desig);
		bllroPosting = (TextView) findViewById(R.id.txt_bllro_posting);
		backgroundLayout = (LinearLayout) findViewById(R.id.background_img);
		language = Locale.getDefault().getLanguage();
		// A saved Language preference overrides the device locale; only en and bn have their own
		// backgrounds, and any other value gets the generic one.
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
		// Must exist before execute below, because onPreExecute shows it straight away.
		progressDialog = new SpotsDialog(OfficerDetails.this, R.style.Custom);
		String location = "05";
		String serviceKey = "SERVICE_KEY_PLACEHOLDER";
		// Path segments are IDN, location code and key, in that order, with the IDN inserted
		// exactly as received.
		String serviceUrl = "https://banglarbhumi.gov.in/NizamWebservice/service/landOfficerdetail/"
				+ idn + "/" + location + "/" + serviceKey;
		new OfficerFetchTask().execute(serviceUrl);
	}

	private class OfficerFetchTask extends AsyncTask <String, Void, String>
	{

		@Override
		protected String doInBackground(String ... params)
		{
			String answer = "";
			try
			{
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(params[0]);
				// An encoding, protocol or I/O failure is caught below and becomes an empty
				// string, which the JSON parse in onPostExecute rejects, leaving the views
				// unchanged.
				HttpResponse response = client.execute(get);
				answer = EntityUtils.toString(response.getEntity());
				client.getConnectionManager().shutdown();
				return answer;
			}
			catch (UnsupportedEncodingException uee)
			{
				uee.printStackTrace();
			}
			catch (ClientProtocolException cpe)
			{
				cpe.printStackTrace();
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String ans)
		{
			// Dismissed before parsing so the spinner closes even when the JSONException path is
			// taken.
			progressDialog.dismiss();
			try
			{
				Log.e("ans", ans);
				JSONArray jsonArray = new JSONArray(ans);

				for (int i = 0; i < jsonArray.length(); i++)
				{
					final JSONObject officer = jsonArray.getJSONObject(i);
					// Every record must carry an ERROR key; getString throws on a missing key,
					// which jumps to the catch and skips the remaining records.
					if (officer.getString("ERROR").equalsIgnoreCase("Invalid IDN"))
					{
						String error = officer.getString("ERROR");
						Toast.makeText(OfficerDetails.this, error, Toast.LENGTH_LONG).show();
					}
					else
					{
						String des = officer.getString("Designation");
						String eml = officer.getString("EmailId");
						String name = officer.getString("Name");
						String posting = officer.getString("PostingLocation");
						// Matching ignores case; an unknown designation is dropped, and a later
						// record with the same designation overwrites the earlier one's text.
						if(des.equalsIgnoreCase("DLLRO")){
							dllroName.setText(name);
							dllroEmail.setText(eml);
							dllroDesig.setText(des);
							dllroPosting.setText(posting);

						}
						else if(des.equalsIgnoreCase("SDLLRO")){
							sdlloName.setText(name);
							sdlloEmail.setText(eml);
							sdlloDesig.setText(des);
							sdlloPosting.setText(posting);
						}
						else if(des.equalsIgnoreCase("BLLRO")){
							bllroName.setText(name);
							bllroEmail.setText(eml);
							bllroDesig.setText(des);
							bllroPosting.setText(posting);
						}
					}
				}
			}
			catch (JSONException je)
			{
				je.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog.show();
		}
	}
}
