/*
 * A Place typed as a block, built by LandDbHelper.getBlocks.
 */
package com.app.nic22.banglarbhumi.model;

public class Block extends Place {
    public Block(String code, String nameEn, String nameBn, String nameHi) {
        super(code, nameEn, nameBn, nameHi);
    }
}
