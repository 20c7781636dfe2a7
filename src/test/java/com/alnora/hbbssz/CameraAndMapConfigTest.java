/*
 * Robolectric checks of CameraTools.isOurCamera against a manufacturer and model set through
 * ShadowBuild. It also checks that MapConfigObject.getTourId keeps apart two configs that share an
 * id.
 */
package com.alnora.hbbssz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import com.alnora.hbbssz.camera.CameraTools;
import com.alnora.hbbssz.data.MapConfigObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CameraAndMapConfigTest {

    @Test
    public void isOurCameraFollowsTheVendorList() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("MI 8");
        assertTrue(CameraTools.isOurCamera());
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 8");
        assertFalse(CameraTools.isOurCamera());
    }

    @Test
    public void tourIdTellsTypesApart() {
        MapConfigObject city = new MapConfigObject();
        city.id = 7;
        MapConfigObject scene = new MapConfigObject();
        // Both configs have id 7 and differ only in type (2 against the default). Equal tour ids
        // here would mean the type plays no part.
        scene.id = 7;
        scene.type = 2;
        assertNotEquals(city.getTourId(), scene.getTourId());
    }
}
