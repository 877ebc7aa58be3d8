package com.app.nic22.banglarbhumi.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One plot of a khatian's plot schedule, with the khatian's share in it and its possessors. The
 * remark is the possessors' names, or the poss_no text when there are none.
 */
public class PlotRecord {
    private final String plotNo, plotClass, share, shareArea, plotId, remark;
    private final ArrayList<Map<String, String>> possessors;

    public PlotRecord(String plotNo, String plotClass, String share, String shareArea, String plotId, String remark,
                      ArrayList<HashMap<String, String>> possessors) {
        this.plotNo = plotNo;
        this.plotClass = plotClass;
        this.share = share;
        this.shareArea = shareArea;
        this.plotId = plotId;
        this.remark = remark;
        this.possessors = new ArrayList<Map<String, String>>(possessors);
    }

    public String getPlotNo() {
        return plotNo;
    }

    public String getPlotClass() {
        return plotClass;
    }

    public String getShare() {
        return share;
    }

    public String getShareArea() {
        return shareArea;
    }

    public String getPlotId() {
        return plotId;
    }

    public String getRemark() {
        return remark;
    }

    public ArrayList<Map<String, String>> getPossessors() {
        return possessors;
    }
}
