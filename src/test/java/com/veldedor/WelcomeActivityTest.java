/*
 * Checks the welcome pager: there are four pages with four dots, and the current page's dot takes
 * the headings colour. Skip marks the welcome as seen and opens home when location is granted, or
 * the delivery location screen when it is not.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.daba.users.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void dotsFollowThePagesAndSkipOpensHome() {
        AppTestSupport.grantLocation();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        LinearLayout dots = welcome.findViewById(R.id.layoutDots);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());

        pager.setCurrentItem(2);
        // Each dot is a TextView, and the current page's dot differs in colour from the others.
        int current = ((TextView) dots.getChildAt(2)).getCurrentTextColor();
        assertEquals(welcome.getColor(R.color.color_app_headings), current);
        assertNotEquals(current, ((TextView) dots.getChildAt(0)).getCurrentTextColor());

        welcome.findViewById(R.id.tvSkip).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.getSharedPreferences("veldedor_preferences", 0).getBoolean("welcome_seen", false));
    }

    @Test
    public void skipWithoutLocationAsksForADeliveryLocation() {
        // There is no grantLocation call here, so skip has no location to go on.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.tvSkip).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DeliveryLocationActivity.class.getName(), next.getComponent().getClassName());
    }
}
