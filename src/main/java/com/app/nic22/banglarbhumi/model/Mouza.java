/*
 * A Place typed as a mouza, built by LandDbHelper.getMouzas.
 */
package com.app.nic22.banglarbhumi.model;

public class Mouza extends Place {
    public Mouza(String code, String nameEn, String nameBn, String nameHi) {
        super(code, nameEn, nameBn, nameHi);
    }
}
