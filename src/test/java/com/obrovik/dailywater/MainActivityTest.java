package com.obrovik.dailywater;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.obrovik.dailywater.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnFourTabs() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
        assertEquals(4, ((LinearLayout) tabs.getChildAt(0)).getChildCount());
    }
}
