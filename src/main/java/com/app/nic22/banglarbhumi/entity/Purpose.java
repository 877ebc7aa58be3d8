/*
 * An immutable code and name pair, built from each purpose row by LandDbHelper.getPurposes.
 */
package com.app.nic22.banglarbhumi.entity;

public class Purpose {
    private final String code, name;

    public Purpose(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
