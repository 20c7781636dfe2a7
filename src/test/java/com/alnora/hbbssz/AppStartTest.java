/*
 * Robolectric test that the application object is MyApp and that the launched map screen shows its
 * three buttons and a hot-spot list with an adapter. It also checks that a fed GPS location
 * reaches GlobalParam's rough location.
 */
package com.alnora.hbbssz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnora.hbbssz.service.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsOnTheMapScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        NewGuidMapActivity_SdkMapNew activity = Helper.launchMap();
        for (int id : new int[]{R.id.iv_spot_list, R.id.iv_guide_setting, R.id.iv_data_download}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertNotNull(((RecyclerView) activity.findViewById(R.id.rv_hot_spot)).getAdapter());
        // Helper.launchMap reset the rough location to 0,0, so a latitude of 30.25 afterwards can
        // only come from this simulated location. The assertion allows a tolerance of 1e-9.
        Helper.feedLocation(30.25, 120.15);
        assertEquals(30.25, GlobalParam.getInstance().getLocationRough().getLatitude(), 1e-9);
    }
}
