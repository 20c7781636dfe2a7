package com.alnora.hbbssz.data;

/**
 * a spot of a scene
 */
public class HotSpot extends TourDataBase {
    /** the spot's fence, metres around it */
    public int radius;

    /**
     * Type 3. DataLoad also parses unknown types as hot spots, and those still report 3.
     */
    public HotSpot() {
        super(3);
    }
}
