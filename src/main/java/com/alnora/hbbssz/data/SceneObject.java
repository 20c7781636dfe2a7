/*
 * A scene tour data object, fixed to type 2.
 */
package com.alnora.hbbssz.data;

public class SceneObject extends TourDataBase {
    public SceneObject() {
        super(2);
    }
}
