/*
 * A Robolectric test that brings AboutUsActivity up, checks that its back button exists, and
 * clicks it to confirm that the activity finishes.
 */
package com.rennoren.activity.pomelo_game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void aboutScreenShowsItsLayoutAndBackFinishes() {
        // setup() runs create, start and resume, so the layout is inflated before the lookup.
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.bt_aboutusback));
        activity.findViewById(R.id.bt_aboutusback).performClick();
        assertTrue(activity.isFinishing());
    }
}
