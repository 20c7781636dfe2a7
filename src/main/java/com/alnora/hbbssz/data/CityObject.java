/*
 * A city tour data object, fixed to type 0.
 */
package com.alnora.hbbssz.data;

public class CityObject extends TourDataBase {
    public CityObject() {
        super(0);
    }
}
