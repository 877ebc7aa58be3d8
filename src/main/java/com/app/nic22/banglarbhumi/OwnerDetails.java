/*
 * Looks up owner details for the IDN from the launching intent plus the two kt numbers typed on
 * screen. onCreate shows the IDN and mouza, draws a first captcha and registers this activity as
 * the button's click handler. onClick checks the captcha and kt inputs, builds the service URL and
 * runs OwnerFetchTask. That task downloads the reply off the main thread, then fills the owner
 * views, shows or hides the tenant section and wires tap handlers for the tenant list and plot
 * schedule. The fields idn, kt1, kt2 and tenantList carry values from onClick and the task result
 * into those later tap handlers.
 */
package com.app.nic22.banglarbhumi;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class OwnerDetails extends AppCompatActivity implements View.OnClickListener
{

	/**
	 * Set in onClick and read later by the plot schedule tap handler, so that screen receives the
	 * values of the last submitted lookup; kt2 holds "0" when left blank.
	 */
	String idn, kt1, kt2;
	/**
	 * hiddenCaptchaView holds the unspaced captcha that the typed entry is compared against.
	 */
	TextView idnView, mouzaView, kt1View, kt2View, rayatName, rayatAddress, totalLand, totalPlots, guardianName, ownTypeView, tenantView, plotScheduleView,
	hiddenCaptchaView;
	Button ownerDetailsButton;
	EditText captchaEntry;
	LinearLayout ownerDetailsLayout, tenantLayout, backgroundLayout;
	/**
	 * Replaced with a fresh list for each successful record that has tenants; the tenant dialog
	 * reads whichever list is current when tapped.
	 */
	ArrayList<HashMap<String, String>> tenantList;
	private AlertDialog progressDialog;
	SharedPreferences prefs;
	String language = "";
	@Override
	public void onBackPressed()
	{
		finish();
		Intent i = new Intent(this, HomeActivity.class);
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_details);
		// Runs right after setContentView because generateCaptcha looks up its own views and needs
		// the layout inflated; it does not use the fields assigned below.
		generateCaptcha();
		prefs = getSharedPreferences("mypref", MODE_PRIVATE);
		idnView = findViewById(R.id.idnk);
		mouzaView = findViewById(R.id.mouza);
		Intent intent = getIntent();
		// This local shadows the idn field; the field is filled only in onClick, from the text
		// shown in idnView.
		String idn = intent.getStringExtra("idn");
		String mouza = intent.getStringExtra("mouza");

		idnView.setText(idn);
		mouzaView.setText(mouza);
		captchaEntry = findViewById(R.id.txtCaptchaEntryOwn);
		hiddenCaptchaView = findViewById(R.id.hidden_captcha_own);
		kt1View = findViewById(R.id.kt1);
		kt2View = findViewById(R.id.kt2);
		rayatName = findViewById(R.id.rayat_name);
		rayatAddress = findViewById(R.id.rayat_add);
		totalLand = findViewById(R.id.rayat_tot_land);
		totalPlots = findViewById(R.id.rayat_tot_plot);
		guardianName = findViewById(R.id.gurdian);
		ownTypeView = findViewById(R.id.ownType);
		tenantView = findViewById(R.id.tenant_view);
		ownerDetailsButton = findViewById(R.id.btn_owner_dtl);
		progressDialog = new SpotsDialog(OwnerDetails.this, R.style.Custom);
		ownerDetailsLayout = findViewById(R.id.owner_details);
		tenantLayout = findViewById(R.id.tenant_avail);
		backgroundLayout = findViewById(R.id.background_img);
		plotScheduleView = findViewById(R.id.plot_schedule);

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
		tenantList = new ArrayList <HashMap <String, String>>();
		ownerDetailsButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		String mess = "";
		idn = idnView.getText().toString();
		kt1 = kt1View.getText().toString().trim();
		kt2 = kt2View.getText().toString().trim();
		String enteredCaptcha = captchaEntry.getText().toString();
		String hiddenCaptcha = hiddenCaptchaView.getText().toString();

		// The comparison ignores case, so typing "ab12cd" matches a shown "AB12CD"; a blank or
		// wrong entry draws a new captcha.
		if (enteredCaptcha.equalsIgnoreCase("") || !enteredCaptcha.equalsIgnoreCase(hiddenCaptcha))
		{
			mess = "Enter Proper Captcha";
			Toast.makeText(OwnerDetails.this, mess, Toast.LENGTH_LONG).show();
			generateCaptcha();
		}
		else if (hasKhatianNo() && kt1.matches("0+"))
		{
			// Reached for a kt1 made only of zeros, e.g. "000"; a value such as "010" passes this
			// check.
			mess = "Invalid Input";
			Toast.makeText(OwnerDetails.this, mess, Toast.LENGTH_LONG).show();
			generateCaptcha();
		}
		else
		{
			if (kt2.equalsIgnoreCase(""))
			{
				// An empty second number is sent as 0, so the URL never has an empty segment
				// between kt1 and the location code.
				kt2 = "0";
			}
			if (hasKhatianNo())
			{
				// A new captcha is drawn before every request, so each further lookup needs a
				// fresh entry.
				generateCaptcha();
				String serviceKey = "SERVICE_KEY_PLACEHOLDER";
				// Path order is IDN, kt1, kt2, a fixed location code and the key.
				String serviceUrl = "https://banglarbhumi.gov.in/NizamWebservice/service/landOwnerdetail/"
						+ idn + "/" + kt1 + "/" + kt2 + "/" + "05" + "/" + serviceKey;
				new OwnerFetchTask().execute(serviceUrl);
			}
			else
			{
				// Only reachable when kt1 is blank, since the all-zero case was handled above; no
				// new captcha is drawn here.
				mess = getResources().getString(R.string.err_msg_khatian_no);
				Toast.makeText(OwnerDetails.this, mess, Toast.LENGTH_LONG).show();
			}
		}
	}

	private class OwnerFetchTask extends AsyncTask <String, Void, String>
	{

		@Override
		protected String doInBackground(String ... params)
		{
			String answer = "";
			try
			{
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(params[0]);
				HttpResponse response = client.execute(get);
				// Failures below become an empty string, which the JSON parse in onPostExecute
				// rejects, so no views change.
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
			// Closed first so it disappears on malformed replies too.
			progressDialog.dismiss();
			Log.e("ans", ans);
			try
			{
				JSONArray jsonArray = new JSONArray(ans);
				String owName = "", address = "", totPlots = "", totAreas = "", owType = "", guarName = "", error = "", tenantText = "";
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject record = jsonArray.getJSONObject(i);
					// An ERROR value of "1" marks a usable record; any other value is kept as the
					// message, and a later failing record replaces an earlier one's text.
					if (!record.getString("ERROR").equalsIgnoreCase("1"))
					{
						error = record.getString("ERROR");
					}
					else
					{
						// Each successful record overwrites the same views, so with several
						// records the last one stays on screen.
						owName = record.getString("OwnerName");
						address = record.getString("Address");
						totPlots = record.getString("NoOfPlots");
						totAreas = record.getString("TotalArea");
						owType = record.getString("OwnerType");
						guarName = record.getString("GurdianName");
						// getJSONArray throws when TENANT_DETAIL is absent, which ends parsing for
						// the whole reply; an empty array hides the tenant section instead.
						JSONArray tenantInfo = record.getJSONArray("TENANT_DETAIL");
						if (tenantInfo != null && tenantInfo.length() > 0)
						{
							tenantLayout.setVisibility(View.VISIBLE);
							tenantList = new ArrayList <HashMap <String, String>>();

							for (int k = 0; k < tenantInfo.length(); k++)
							{
								JSONObject tenantObject = tenantInfo.getJSONObject(k);
								String tenantName = tenantObject.getString("TENANT_NAME");
								String tenantAddress = tenantObject.getString("TENANT_ADDRESS");
								String tenantGurdian = tenantObject.getString("TENANT_GURDIAN");
								HashMap <String, String> tenant = new HashMap <String, String>();
								tenant.put("tenant_name", tenantName);
								tenant.put("tenant_address", tenantAddress);
								tenant.put("tenant_gurdian", tenantGurdian);
								tenantList.add(tenant);
							}
							// Using owType as the marker lets the later check tell a result with
							// tenants from the "--" placeholder.
							tenantText = owType;
						}
						else
						{
							tenantLayout.setVisibility(View.GONE);
							tenantText = "--";
						}
						if (ownerDetailsLayout.getVisibility() == View.GONE)
						{
							ownerDetailsLayout.setVisibility(View.VISIBLE);
						}
						Log.e("" + i, owType);
						rayatName.setText(owName);
						rayatAddress.setText(address);
						// Appends the unit in both languages, e.g. "2.5" is shown as "2.5
						// (একর/Acre)".
						totalLand.setText(totAreas + " (" + "একর" + "/Acre" + ")");
						totalPlots.setText(totPlots);
						ownTypeView.setText(owType);
						guardianName.setText(guarName);
						tenantView.setText(tenantText);
					}
				}
				// Runs after the loop, so one failing record hides the owner section and raises
				// the alert even when another record succeeded.
				if (!error.equalsIgnoreCase(""))
				{
					ownerDetailsLayout.setVisibility(View.GONE);
					AlertDialog.Builder builder = new AlertDialog.Builder(OwnerDetails.this, AlertDialog.THEME_HOLO_LIGHT);
					LayoutInflater inflater = getLayoutInflater();
					View dialogLayout = inflater.inflate(R.layout.custome_alert, null);
					TextView alertMessage = dialogLayout.findViewById(R.id.alert_text);
					alertMessage.setText(error);
					builder.setView(dialogLayout);
					final AlertDialog errorDialog = builder.create();
					errorDialog.show();
					Button closeButton = dialogLayout.findViewById(R.id.btn_dialog);
					closeButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							errorDialog.dismiss();
						}
					});
				}
				// Tenant list is offered only when tenants were returned
				if (tenantText.equalsIgnoreCase(owType))
				{
					// When no record succeeded, tenantText and owType both stay empty, so this
					// listener is attached too and shows the current tenantList, which is empty
					// unless an earlier lookup filled it.
					tenantView.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							SimpleAdapter adapter = new SimpleAdapter(OwnerDetails.this, tenantList, R.layout.tenant_detail, new String[] { "tenant_name",
									"tenant_address", "tenant_gurdian" }, new int[] { R.id.t_name, R.id.t_address, R.id.t_gurdian });
							AlertDialog.Builder builder = new AlertDialog.Builder(OwnerDetails.this, AlertDialog.THEME_HOLO_LIGHT);
							builder.setTitle(getString(R.string.tenant_title));
							LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							View listLayout = inflater.inflate(R.layout.general_listview, null);
							ListView listView = listLayout.findViewById(R.id.gen_listview);
							listView.setAdapter(adapter);
							builder.setView(listLayout);
							builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
								}
							});
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					});
				}
				// Attached after every parsed reply, successful or not; it reads the idn, kt1 and
				// kt2 fields at tap time.
				plotScheduleView.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						Intent intent = new Intent(getApplicationContext(), PlotDetails.class);
						intent.putExtra("idn", idn);
						intent.putExtra("kt1", kt1);
						intent.putExtra("kt2", kt2);
						startActivity(intent);
					}
				});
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

	// Shows six random characters spaced out and keeps the plain form for comparison
	void generateCaptcha() {
		StringBuilder textString ;
		TextView captchaTextView;
		TextView hiddenCaptchaTextView;
		String[] captchaKeys = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
				"1", "2", "3", "4", "5", "6", "7", "8", "9" };

		// There are 34 keys (no letter O, digits 1 to 9), so floor(random × 34) gives an index
		// from 0 to 33, e.g. 0.5 × 34 = 17 picks "S".
		int index1 = (int) Math.floor(Math.random() * 34);
		int index2 = (int) Math.floor(Math.random() * 34);
		int index3 = (int) Math.floor(Math.random() * 34);
		int index4 = (int) Math.floor(Math.random() * 34);
		int index5 = (int) Math.floor(Math.random() * 34);
		int index6 = (int) Math.floor(Math.random() * 34);

		textString = new StringBuilder();

		textString.append(captchaKeys[index1] + " ");
		textString.append(captchaKeys[index2] + "  ");
		textString.append(captchaKeys[index3] + " ");
		textString.append(captchaKeys[index4] + " ");
		textString.append(captchaKeys[index5] + " ");
		textString.append(captchaKeys[index6]);

		String captcha = textString.toString();

		// The same six indices build the unspaced form, so the hidden text is always the shown
		// text with its spaces removed.
		String hiddenCaptcha = captchaKeys[index1] + captchaKeys[index2] + captchaKeys[index3] + captchaKeys[index4] + captchaKeys[index5]
				+ captchaKeys[index6];
		captchaTextView = findViewById(R.id.txtCaptchaDrawOwn);
		hiddenCaptchaTextView = findViewById(R.id.hidden_captcha_own);
		captchaTextView.setText(captcha);
		hiddenCaptchaTextView.setText(hiddenCaptcha);
	}


	/**
	 * Reads kt1View directly rather than the kt1 field, so it reflects the current input; text
	 * made only of whitespace counts as missing.
	 */
	private boolean hasKhatianNo() {
		boolean val = true;
		String kt1 = kt1View.getText().toString().trim();
		if (kt1.isEmpty()) {
			val = false;
		}
		return val;
	}

}
