/*
 * An immutable code and name pair, built from each category row by LandDbHelper.getCategories.
 */
package com.app.nic22.banglarbhumi.entity;

public class Category {
    private final String code, name;

    public Category(String code, String name) {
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
