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

	String idn, kt1, kt2;
	TextView idnView, mouzaView, kt1View, kt2View, rayatName, rayatAddress, totalLand, totalPlots, guardianName, ownTypeView, tenantView, plotScheduleView,
	hiddenCaptchaView;
	Button ownerDetailsButton;
	EditText captchaEntry;
	LinearLayout ownerDetailsLayout, tenantLayout, backgroundLayout;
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
		generateCaptcha();
		prefs = getSharedPreferences("mypref", 0);
		idnView = (TextView) findViewById(R.id.idnk);
		mouzaView = (TextView) findViewById(R.id.mouza);
		Intent intent = getIntent();
		String idn = intent.getStringExtra("idn");
		String mouza = intent.getStringExtra("mouza");

		idnView.setText(idn);
		mouzaView.setText(mouza);
		captchaEntry = (EditText) findViewById(R.id.txtCaptchaEntryOwn);
		hiddenCaptchaView = (TextView) findViewById(R.id.hidden_captcha_own);
		kt1View = (TextView) findViewById(R.id.kt1);
		kt2View = (TextView) findViewById(R.id.kt2);
		rayatName = (TextView) findViewById(R.id.rayat_name);
		rayatAddress = (TextView) findViewById(R.id.rayat_add);
		totalLand = (TextView) findViewById(R.id.rayat_tot_land);
		totalPlots = (TextView) findViewById(R.id.rayat_tot_plot);
		guardianName = (TextView) findViewById(R.id.gurdian);
		ownTypeView = (TextView) findViewById(R.id.ownType);
		tenantView = (TextView) findViewById(R.id.tenant_view);
		ownerDetailsButton = (Button) findViewById(R.id.btn_owner_dtl);
		progressDialog = new SpotsDialog(OwnerDetails.this, R.style.Custom);
		ownerDetailsLayout = (LinearLayout) findViewById(R.id.owner_details);
		tenantLayout = (LinearLayout) findViewById(R.id.tenant_avail);
		backgroundLayout = (LinearLayout) findViewById(R.id.background_img);
		plotScheduleView = (TextView) findViewById(R.id.plot_schedule);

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
		InputMethodManager iimm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		iimm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		String mess = "";
		idn = idnView.getText().toString();
		kt1 = kt1View.getText().toString().trim();
		kt2 = kt2View.getText().toString().trim();
		String enteredCaptcha = captchaEntry.getText().toString();
		String capGen = hiddenCaptchaView.getText().toString();

		if (enteredCaptcha.equalsIgnoreCase("") || !enteredCaptcha.equalsIgnoreCase(capGen))
		{
			mess = "Enter Proper Captcha";
			Toast.makeText(OwnerDetails.this, mess, Toast.LENGTH_LONG).show();
			generateCaptcha();
		}
		else if (hasKhatianNo() && kt1.matches("0+"))
		{
			mess = "Invalid Input";
			Toast.makeText(OwnerDetails.this, mess, Toast.LENGTH_LONG).show();
			generateCaptcha();
		}
		else
		{
			if (kt2.equalsIgnoreCase(""))
			{
				kt2 = "0";
			}
			if (hasKhatianNo())
			{
				generateCaptcha();
				String neighbor = "SERVICE_KEY_PLACEHOLDER";
				String url_services = "https://banglarbhumi.gov.in/NizamWebservice/service/landOwnerdetail/"
						+ idn + "/" + kt1 + "/" + kt2 + "/" + "05" + "/" + neighbor;
				OwnerFetchTask ofetch = new OwnerFetchTask();
				ofetch.execute(url_services);
			}
			else
			{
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
				HttpResponse connection = client.execute(get);
				answer = EntityUtils.toString(connection.getEntity());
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
			progressDialog.dismiss();
			Log.e("ans", ans);
			try
			{
				JSONArray obj = new JSONArray(ans);
				String owName = "", address = "", totPlots = "", totAreas = "", owType = "", guarName = "", error = "", tenantText = "";
				for (int i = 0; i < obj.length(); i++)
				{
					JSONObject jb = obj.getJSONObject(i);
					if (!jb.getString("ERROR").equalsIgnoreCase("1"))
					{
						error = jb.getString("ERROR");
					}
					else
					{
						owName = jb.getString("OwnerName");
						address = jb.getString("Address");
						totPlots = jb.getString("NoOfPlots");
						totAreas = jb.getString("TotalArea");
						owType = jb.getString("OwnerType");
						guarName = jb.getString("GurdianName");
						JSONArray tenantInfo = jb.getJSONArray("TENANT_DETAIL");
						jb.getString("ERROR");
						if (tenantInfo != null && tenantInfo.length() > 0)
						{
							tenantLayout.setVisibility(View.VISIBLE);
							tenantList = new ArrayList <HashMap <String, String>>();

							for (int k = 0; k < tenantInfo.length(); k++)
							{
								JSONObject jobj = tenantInfo.getJSONObject(k);
								String t_name = jobj.getString("TENANT_NAME");
								String t_address = jobj.getString("TENANT_ADDRESS");
								String t_gurdian = jobj.getString("TENANT_GURDIAN");
								HashMap <String, String> temp = new HashMap <String, String>();
								temp.put("tenant_name", t_name);
								temp.put("tenant_address", t_address);
								temp.put("tenant_gurdian", t_gurdian);
								tenantList.add(temp);
							}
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
						totalLand.setText(totAreas + " (" + "একর" + "/Acre" + ")");
						totalPlots.setText(totPlots);
						ownTypeView.setText(owType);
						guardianName.setText(guarName);
						tenantView.setText(tenantText);
					}
				}
				if (!error.equalsIgnoreCase(""))
				{
					ownerDetailsLayout.setVisibility(View.GONE);
					AlertDialog.Builder builder = new AlertDialog.Builder(OwnerDetails.this, 3);
					LayoutInflater inflat = getLayoutInflater();
					View layoutDailog = inflat.inflate(R.layout.custome_alert, null);
					TextView alertMessage = (TextView) layoutDailog.findViewById(R.id.alert_text);
					alertMessage.setText(error);
					builder.setView(layoutDailog);
					final AlertDialog generateAlert = builder.create();
					generateAlert.show();
					Button closeAlert = (Button) layoutDailog.findViewById(R.id.btn_dialog);
					closeAlert.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							generateAlert.dismiss();
						}
					});
				}
				// Tenant list is offered only when tenants were returned
				if (tenantText.equalsIgnoreCase(owType))
				{
					tenantView.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							SimpleAdapter adapter = new SimpleAdapter(OwnerDetails.this, tenantList, R.layout.tenant_detail, new String[] { "tenant_name",
									"tenant_address", "tenant_gurdian" }, new int[] { R.id.t_name, R.id.t_address, R.id.t_gurdian });
							AlertDialog.Builder builder = new AlertDialog.Builder(OwnerDetails.this, 3);
							builder.setTitle(getString(R.string.tenant_title));
							LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							View myview = inflater.inflate(R.layout.general_listview, null);
							ListView li = (ListView) myview.findViewById(R.id.gen_listview);
							li.setAdapter(adapter);
							builder.setView(myview);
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
		TextView text;
		TextView clipString;
		String[] CaptchaArray = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
				"1", "2", "3", "4", "5", "6", "7", "8", "9" };

		Double temp1 = Math.random() * 34;
		Double temp2 = Math.random() * 34;
		Double temp3 = Math.random() * 34;
		Double temp4 = Math.random() * 34;
		Double temp5 = Math.random() * 34;
		Double temp6 = Math.random() * 34;
		int rnad = (int) Math.floor(temp1);
		int rnad1 = (int) Math.floor(temp2);
		int rnad2 = (int) Math.floor(temp3);
		int rnad3 = (int) Math.floor(temp4);
		int rnad4 = (int) Math.floor(temp5);
		int rnad5 = (int) Math.floor(temp6);

		textString = new StringBuilder();

		textString.append(CaptchaArray[rnad] + " ");
		textString.append(CaptchaArray[rnad1] + "  ");
		textString.append(CaptchaArray[rnad2] + " ");
		textString.append(CaptchaArray[rnad3] + " ");
		textString.append(CaptchaArray[rnad4] + " ");
		textString.append(CaptchaArray[rnad5]);

		String temp = textString.toString();

		String plain = CaptchaArray[rnad] + CaptchaArray[rnad1] + CaptchaArray[rnad2] + CaptchaArray[rnad3] + CaptchaArray[rnad4]
				+ CaptchaArray[rnad5];
		text = (TextView) findViewById(R.id.txtCaptchaDrawOwn);
		clipString = (TextView) findViewById(R.id.hidden_captcha_own);
		text.setText(temp);
		clipString.setText(plain);
	}


	private boolean hasKhatianNo() {
		boolean val = true;
		String kt1 = kt1View.getText().toString().trim();
		if (kt1.isEmpty()) {
			val = false;
		}
		return val;
	}

}
