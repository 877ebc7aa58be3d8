package com.app.nic22.banglarbhumi.model;

/**
 * A district, block or mouza: its code and its name in English, Bengali and Hindi.
 */
public class Place {
    private final String code, nameEn, nameBn, nameHi;

    public Place(String code, String nameEn, String nameBn, String nameHi) {
        this.code = code;
        this.nameEn = nameEn;
        this.nameBn = nameBn;
        this.nameHi = nameHi;
    }

    public String getCode() {
        return code;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameBn() {
        return nameBn;
    }

    public String getNameHi() {
        return nameHi;
    }
}
