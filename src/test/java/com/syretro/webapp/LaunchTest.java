/*
 * Robolectric tests of the start-up path. A plain launch must end in MainActivity loading the
 * expected home URL. A guide-enabled AppInfo must route StartActivity to a three-page guide, whose
 * button on the last page stores the ifopen flag and opens MainActivity. After that, a second
 * start goes to WelcomeActivity instead of the guide.
 */
package com.syretro.webapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syretro.webapp.activity.MainActivity;
import com.syretro.webapp.activity.StartActivity;
import com.syretro.webapp.activity.WelcomeActivity;
import com.syretro.webapp.activity.YDActivity;
import com.syretro.webapp.until.AppInfo;
import com.syretro.webapp.until.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startReachesMainWithApp2Url() {
        MainActivity main = TestSupport.launch();
        assertEquals("https://app.county.example:442/fp_jinzhai/app/article!index.do",
                shadowOf(TestSupport.web(main)).getLastLoadedUrl());
    }

    @Test
    public void guideShowsOnceThenMainOpens() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // guideSp is also the preferences file whose ifopen value is checked below.
        app.setAppInfo(new AppInfo("guide", "guideSp", "http://203.0.113.9/", "", 2, "t", true));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        YDActivity yd = TestSupport.follow(start, YDActivity.class);

        ViewPager pager = find(yd.getWindow().getDecorView(), ViewPager.class);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last page without animation, then idles the main looper so that page's
        // views exist before the button is searched.
        pager.setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // find returns the first Button in depth-first order under the pager.
        find(pager, Button.class).performClick();

        assertEquals(1, app.getSharedPreferences("guideSp", 0).getInt("ifopen", 0));
        TestSupport.follow(yd, MainActivity.class);
        // A fresh StartActivity, with ifopen now 1, must skip the guide.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestSupport.follow(again, WelcomeActivity.class);
    }

    /**
     * Depth-first search: the view itself first, then each child in index order. It returns null
     * when nothing under v matches. The loop condition also guards the cast, so a leaf view ends
     * the loop at once.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
