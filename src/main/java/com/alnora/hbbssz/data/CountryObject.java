/*
 * A country tour data object, fixed to type 1.
 */
package com.alnora.hbbssz.data;

public class CountryObject extends TourDataBase {
    public CountryObject() {
        super(1);
    }
}
