/*
 * A Place typed as a district, built by LandDbHelper.getDistricts.
 */
package com.app.nic22.banglarbhumi.model;

public class District extends Place {
    public District(String code, String nameEn, String nameBn, String nameHi) {
        super(code, nameEn, nameBn, nameHi);
    }
}
