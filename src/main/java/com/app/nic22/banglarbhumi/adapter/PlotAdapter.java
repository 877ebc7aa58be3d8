/*
 * Shows plot records as rows with plot number, class, share, share area and a remark link. The
 * link is shown only when the remark differs from the poss_no string. Tapping it opens a dialog
 * that lists the plot's possessors: each possessor map's poc_ keys are bound through a
 * SimpleAdapter to the views of the possessor_detail layout. The same remark check is made at bind
 * time, to show or hide the link, and again at tap time, before the dialog is built.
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
import com.app.nic22.banglarbhumi.model.PlotRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlotAdapter extends RecyclerView.Adapter<PlotAdapter.PlotHolder> {
    private Context context;
    /**
     * Kept as given and not copied. The row count and every bind read this list.
     */
    private List<PlotRecord> items;

    public PlotAdapter(Context context, List<PlotRecord> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PlotHolder holder, int position) {
        final PlotRecord item = items.get(position);
        holder.plotNoView.setText(item.getPlotNo());
        holder.plotClassView.setText(item.getPlotClass());
        holder.plotShareView.setText(item.getShare());
        holder.plotShareAreaView.setText(item.getShareArea());
        holder.plotRemarkView.setText(item.getRemark());
        // Set on every bind so a recycled row keeps the remark style.
        holder.plotRemarkView.setTextColor(Color.WHITE);
        holder.plotRemarkView.setTextSize(10.0f);
        item.getPlotId();
        // Captured at bind time, so the dialog shows the possessors of the plot bound to this row
        // when it is tapped.
        final ArrayList<Map<String, String>> possessors = item.getPossessors();
        // The remark link is hidden when the plot has no possessors
        if (item.getRemark().equalsIgnoreCase(context.getString(R.string.poss_no)))
            holder.plotRemarkView.setVisibility(View.GONE);
        else
            holder.plotRemarkView.setVisibility(View.VISIBLE);
        // A hidden remark cannot be tapped, but the check inside the listener still guards against
        // the poss_no case.
        holder.plotRemarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!item.getRemark().equalsIgnoreCase(context.getString(R.string.poss_no))) {
                    ListAdapter possessorAdapter;
                    try {
                        // Keys and ids pair up by position, for example "poc_address" goes to
                        // R.id.poc_address. A key missing from a possessor map shows as empty
                        // text.
                        possessorAdapter = new SimpleAdapter(
                                context,
                                possessors,
                                R.layout.possessor_detail,
                                new String[]{"poc_name", "poc_address", "poc_gurdian", "poc_remarks"},
                                new int[]{R.id.poc_name, R.id.poc_address, R.id.poc_gurdian, R.id.poc_remarks});
                        // Needs a context that can show a dialog window, such as an Activity.
                        AlertDialog.Builder listDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                        listDialog.setTitle(context.getString(R.string.poss_title));
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                                (Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated with no parent because the dialog supplies the container
                        // through setView.
                        View listLayout = inflater.inflate(R.layout.general_listview, null);
                        ListView listView = listLayout.findViewById(R.id.gen_listview);
                        listView.setAdapter(possessorAdapter);
                        listDialog.setView(listLayout);
                        // Only closes the dialog. There is no other button.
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
    public PlotHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false applies plot_text's root layout attributes
        // and leaves attaching to the RecyclerView.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.plot_text, viewGroup, false);
        return new PlotHolder(v);
    }

    /**
     * Finds the five plot row views once for each inflated row so binding only sets their
     * contents.
     */
    class PlotHolder extends RecyclerView.ViewHolder {
        TextView plotNoView;
        TextView plotClassView;
        TextView plotShareView;
        TextView plotShareAreaView;
        TextView plotRemarkView;

        public PlotHolder(View itemView) {
            super(itemView);
            plotNoView = (TextView) itemView.findViewById(R.id.plot_no);
            plotClassView = (TextView) itemView.findViewById(R.id.plot_class);
            plotShareView = (TextView) itemView.findViewById(R.id.plot_shr);
            plotShareAreaView = (TextView) itemView.findViewById(R.id.plot_share_area);
            plotRemarkView = (TextView) itemView.findViewById(R.id.plot_remark);
        }
    }
}
