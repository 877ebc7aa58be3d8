/*
 * Shows a list of case items as rows with case number, date, applicant, status and hearing
 * details, and lets the user download a hearing notice for some rows. For rows with status code 03
 * or 04, a tap builds a service URL from the row and starts a DownloadHearingPdfTask. That task
 * shows a spinner, fetches a JSON array over HTTP on a background thread, Base64-decodes the last
 * entry's fileBytes, writes it as a PDF under the external storage PDF folder and offers it to a
 * PDF viewer through FileProvider. The adapter's caseNumber field is shared state: every bind and
 * every tap overwrites it, and each task copies it when the task is created.
 */
package com.app.nic22.banglarbhumi.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.codec.base.Base64;

import com.app.nic22.banglarbhumi.R;
import com.app.nic22.banglarbhumi.model.CaseItem;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class CaseStatusAdapter extends RecyclerView.Adapter<CaseStatusAdapter.CaseStatusHolder> {
    /**
     * Used for inflating rows, dialogs, toasts and permission requests. The permission calls cast
     * it to Activity, so it has to be an Activity for downloads to work.
     */
    private Context context;
    private List<CaseItem> items;
    // Case number used to name the downloaded notice PDF
    String caseNumber = "";

    /**
     * Keeps the caller's list itself, so getItemCount and onBindViewHolder read that same list.
     */
    public CaseStatusAdapter(Context context, List<CaseItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CaseStatusHolder holder, int position) {
        CaseItem item = items.get(position);
        holder.caseNoView.setText(item.getCaseNumber());
        holder.caseDateView.setText(item.getCaseDate());
        holder.applicantNameView.setText(item.getApplicantName());
        holder.applicantAddressView.setText(item.getApplicantAddress());
        holder.caseStatusView.setText(item.getCaseStatus());
        // The venue text always gets the fixed office label in front of it.
        holder.hearingVenueView.setText("BL&LRO OFFICE," + item.getHearingVenue());
        holder.hearingDateTimeView.setText(item.getHearingDateTime());
        // Binding any row overwrites this shared field, so after scrolling it holds the case
        // number of whichever row was bound last, not the row the user taps.
        caseNumber = item.getCaseNumber();
        // Hearing notices can only be downloaded for status codes 03 and 04
        if (item.getStatusCode().equalsIgnoreCase("03") || item.getStatusCode().equalsIgnoreCase("04")) {
            holder.viewNoticeLayout.setVisibility(View.VISIBLE);
            // A recycled holder gets a new listener on every bind, which replaces the previous
            // one, so a tap always uses the item bound now.
            holder.downloadPdfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Slashes in the case number become underscores so it stays one path segment,
                    // for example case "12/2020" with status "03" gives
                    // ".../<noticeCode>/12_2020/03/..." followed by the fixed trailing segments.
                    String url = "https://records.example/NizamWebservice/service/HearingDetailsNotice/" + item.getNoticeRequestCode()
                            + "/" + item.getCaseNumber().replace("/", "_") + "/" + item.getStatusCode() + "/" + "05/RGxycyMxMjM=Ukd4eWN5TXhNak09";
                    // Set again at tap time so the file name matches the tapped row. The task
                    // copies this field when it is created.
                    caseNumber = item.getCaseNumber();
                    new DownloadHearingPdfTask().execute(url);
                }
            });
        } else {
            // A recycled holder may come from a row where the layout was visible, so it has to be
            // hidden again here.
            holder.viewNoticeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the download in the background and does the decoding, saving and opening on the main
     * thread in onPostExecute. Each tap creates a new instance, because an AsyncTask can only run
     * once.
     */
    private class DownloadHearingPdfTask extends AsyncTask<String, Void, String> {
        /**
         * This field shadows the adapter's field, so binds that happen while the request is
         * running do not change the file name.
         */
        private final String caseNumber = CaseStatusAdapter.this.caseNumber;
        private AlertDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // Any network or read failure returns an empty string. new JSONArray("") then throws
            // JSONException, and that path only dismisses the dialog.
            try {
                HttpResponse response = new DefaultHttpClient().execute(new HttpGet(params[0]));
                return EntityUtils.toString(response.getEntity());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("ans", s);
            System.out.println(s.length());
            try {
                JSONArray jsonArray = new JSONArray(s);
                String fileBytes = "";
                // If the array holds several entries, only the last entry's fileBytes is kept. An
                // empty array leaves fileBytes empty.
                for (int i = 0; i < jsonArray.length(); i++) {
                    fileBytes = jsonArray.getJSONObject(i).getString("fileBytes");
                }
                // The Base64 text is turned into bytes and then decoded into the raw PDF bytes
                // that get written to the file.
                byte[] pdfAsBytes = fileBytes.getBytes();
                Log.e("ans", pdfAsBytes.toString());
                pdfAsBytes = Base64.decodeBase64(pdfAsBytes);
                // The cast needs an Activity context. Any other context throws ClassCastException,
                // which lands in the Exception catch below. requestPermissions only shows the
                // prompt: the answer comes back later to the activity under code 102, so nothing
                // is written until the user taps again with the permission granted.
                if (ContextCompat.checkSelfPermission(CaseStatusAdapter.this.context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) CaseStatusAdapter.this.context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                    progressDialog.dismiss();
                    return;
                }
                // The folder is the PDF directory under the external storage root. It is created
                // on the first download.
                String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PDF";
                File myDir = new File(storagePath);
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                // For example case "12/2020" is saved as "12_2020.pdf". FileOutputStream truncates
                // an existing file, so downloading the same case again replaces the earlier file.
                String fileName = caseNumber.replace("/", "_");
                File file = new File(myDir, fileName + ".pdf");
                FileOutputStream output = new FileOutputStream(file);
                output.write(pdfAsBytes);
                output.close();
                // The spinner stays up until the file has been written, and only then does the
                // toast appear.
                progressDialog.dismiss();
                Toast.makeText(CaseStatusAdapter.this.context, "Your Hearing PDF is Downloaded in PDF folder", Toast.LENGTH_SHORT).show();
                try {
                    // This request does not block. The viewer is opened right away whether or not
                    // the read permission is granted.
                    if (ContextCompat.checkSelfPermission(CaseStatusAdapter.this.context.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) CaseStatusAdapter.this.context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
                    }
                    // The authority has to match the FileProvider declared for the app, and the
                    // file path has to be covered by its paths. If not, the exception thrown is
                    // not caught by the inner block; the outer Exception catch handles it instead.
                    Uri pdfURI = FileProvider.getUriForFile(CaseStatusAdapter.this.context, "com.app.nic22.banglarbhumi.provider", file);
                    Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                    intentUrl.setDataAndType(pdfURI, "application/pdf");
                    // The read grant lets the chosen viewer open the content URI. NO_HISTORY keeps
                    // the viewer out of the back stack once the user leaves it.
                    intentUrl.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentUrl.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    CaseStatusAdapter.this.context.startActivity(Intent.createChooser(intentUrl, "Open File"));
                } catch (ActivityNotFoundException e) {
                    // Shown when startActivity throws ActivityNotFoundException. The file has
                    // already been saved at this point.
                    Toast.makeText(CaseStatusAdapter.this.context, CaseStatusAdapter.this.context.getString(R.string.err_msg_no_pdf_reader), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            } catch (IOException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Created on the main thread before the request. It is kept in the task's field so
            // onPostExecute dismisses this task's own dialog.
            progressDialog = new SpotsDialog(context, R.style.Custom);
            progressDialog.show();
        }
    }

    @Override
    public CaseStatusHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The row is inflated without a parent, so the layout attributes on its root element are
        // not applied and the RecyclerView gives it default layout params.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.case_status_row, null);
        return new CaseStatusHolder(v);
    }

    /**
     * Looks up each row's views once per inflated row so later binds only set text and visibility.
     */
    public class CaseStatusHolder extends RecyclerView.ViewHolder {
        TextView caseNoView;
        TextView caseDateView;
        TextView applicantNameView;
        TextView applicantAddressView;
        TextView caseStatusView;
        TextView hearingVenueView;
        TextView hearingDateTimeView;
        ImageButton downloadPdfButton;
        LinearLayout viewNoticeLayout;

        public CaseStatusHolder(View itemView) {
            super(itemView);
            caseNoView = (TextView) itemView.findViewById(R.id.case_No);
            caseDateView = (TextView) itemView.findViewById(R.id.case_Date);
            applicantNameView = (TextView) itemView.findViewById(R.id.applicant_name);
            applicantAddressView = (TextView) itemView.findViewById(R.id.applicant_address);
            caseStatusView = (TextView) itemView.findViewById(R.id.case_Status);
            hearingVenueView = (TextView) itemView.findViewById(R.id.hearing_venue);
            hearingDateTimeView = (TextView) itemView.findViewById(R.id.hearing_date_time);
            downloadPdfButton = (ImageButton) itemView.findViewById(R.id.dwn_view_pdf);
            viewNoticeLayout = (LinearLayout) itemView.findViewById(R.id.dwn_view_notice);
        }
    }
}
