/*
 * Shows khatian records as rows with khatian number, owner, guardian, share, share area and a
 * remark. The remark text also works as a flag: when it differs from the poss_no string, tapping
 * it opens a dialog that lists the record's possessors. Each possessor is a map whose poc_ keys
 * are bound by a SimpleAdapter to the matching views in the possessor_detail layout.
 */
package com.app.nic22.banglarbhumi.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nic22.banglarbhumi.R;
import com.app.nic22.banglarbhumi.model.KhatianRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KhatianAdapter extends RecyclerView.Adapter<KhatianAdapter.KhatianHolder> {
    private Context context;
    /**
     * Kept as given and not copied. The row count and every bind read this list.
     */
    private List<KhatianRecord> items;

    public KhatianAdapter(Context context, List<KhatianRecord> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(KhatianHolder holder, int position) {
        final KhatianRecord item = items.get(position);
        holder.ownerNameView.setText(item.getOwnerName());
        holder.guardianNameView.setText(item.getGuardianName());
        holder.shareView.setText(item.getShare());
        holder.shareAreaView.setText(item.getShareArea());
        holder.remarkView.setText(item.getRemark());
        holder.khatianNoView.setText(item.getKhatianNo());
        // The colour and size are set on every bind, so a recycled row always shows the remark the
        // same way.
        holder.remarkView.setTextColor(Color.WHITE);
        holder.remarkView.setTextSize(10.0f);
        // Captured at bind time, so the dialog lists the possessors of the record bound to this
        // row when it is tapped.
        final ArrayList<Map<String, String>> possessors = item.getPossessors();
        // Tapping the remark shows the possessor list unless there are no possessors
        holder.remarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check ignores case and compares against the localized poss_no string. A
                // record whose remark matches that string does nothing when tapped.
                if (!item.getRemark().equalsIgnoreCase(context.getString(R.string.poss_no))) {
                    ListAdapter possessorAdapter;
                    try {
                        // Keys and ids pair up by position, for example "poc_name" goes to
                        // R.id.poc_name. A key missing from a map shows as empty text in that
                        // view.
                        possessorAdapter = new SimpleAdapter(
                                context,
                                possessors,
                                R.layout.possessor_detail,
                                new String[]{"poc_name", "poc_address", "poc_gurdian", "poc_remarks"},
                                new int[] {R.id.poc_name, R.id.poc_address, R.id.poc_gurdian, R.id.poc_remarks});
                        // The dialog needs a context that can show windows, such as an Activity.
                        AlertDialog.Builder listDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                        listDialog.setTitle(context.getString(R.string.poss_title));
                        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                                (Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated with no parent because the dialog provides the container
                        // through setView.
                        View listLayout = inflater.inflate(R.layout.general_listview, null);
                        ListView listView = listLayout.findViewById(R.id.gen_listview);
                        listView.setAdapter(possessorAdapter);
                        listDialog.setView(listLayout);
                        // The only button, and it just closes the dialog.
                        listDialog.setNegativeButton(context.getString(R.string.close), (dialogInterface, i) -> dialogInterface.dismiss());
                        listDialog.create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("result", String.valueOf(e));
                    }
                }
            }
        });
    }

    @Override
    public KhatianHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false applies the row's layout attributes and
        // leaves attaching to the RecyclerView.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.khatian_text, viewGroup, false);
        return new KhatianHolder(v);
    }

    /**
     * Caches the six row views once for each inflated row.
     */
    public class KhatianHolder extends RecyclerView.ViewHolder {
        TextView khatianNoView;
        TextView ownerNameView;
        TextView guardianNameView;
        TextView shareView;
        TextView shareAreaView;
        TextView remarkView;

        public KhatianHolder(View itemView) {
            super(itemView);
            khatianNoView = (TextView) itemView.findViewById(R.id.khatian);
            ownerNameView = (TextView) itemView.findViewById(R.id.kh_owner);
            guardianNameView = (TextView) itemView.findViewById(R.id.kh_guardian);
            shareView = (TextView) itemView.findViewById(R.id.kh_shr);
            shareAreaView = (TextView) itemView.findViewById(R.id.kh_share_area);
            remarkView = (TextView) itemView.findViewById(R.id.kh_remark);
        }
    }
}
