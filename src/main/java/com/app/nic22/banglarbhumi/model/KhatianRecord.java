/*
 * Holds one owner row as fixed strings, plus a possessor list in which each possessor is a map of
 * field names to values.
 */
package com.app.nic22.banglarbhumi.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One owner of a plot: the owner's khatian, share and possessors. The remark is the possessors'
 * names, or the poss_no text when there are none.
 */
public class KhatianRecord {
    private final String khatianNo, ownerName, guardianName, share, shareArea, remark;
    private final ArrayList<Map<String, String>> possessors;

    public KhatianRecord(String khatianNo, String ownerName, String guardianName, String share, String shareArea, String remark,
                         ArrayList<HashMap<String, String>> possessors) {
        this.khatianNo = khatianNo;
        this.ownerName = ownerName;
        this.guardianName = guardianName;
        this.share = share;
        this.shareArea = shareArea;
        this.remark = remark;
        // The caller's list is copied, so later adds or removes on it leave the record alone; the
        // maps inside are the same objects, not copies.
        this.possessors = new ArrayList<Map<String, String>>(possessors);
    }

    public String getKhatianNo() {
        return khatianNo;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public String getShare() {
        return share;
    }

    public String getShareArea() {
        return shareArea;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Hands out the record's own list, so a caller that changes it changes the record.
     */
    public ArrayList<Map<String, String>> getPossessors() {
        return possessors;
    }
}
