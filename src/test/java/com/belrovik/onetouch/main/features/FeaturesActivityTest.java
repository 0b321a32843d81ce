package com.belrovik.onetouch.main.features;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeaturesActivityTest {

    /** The first start of a version shows its announcement's images in the what's-new screen. */
    @Test
    @SuppressWarnings("unchecked")
    public void theFirstStartOfAVersionShowsWhatsNew() throws Exception {
        Map<String, Object> feature = ((List<Map<String, Object>>) TestOneTouchApplication.portal.store.get("features")).get(0);
        feature.put("images", new ArrayList<>(Arrays.asList("AV1001.png", "AV1002.png")));

        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FeaturesActivity.class.getName(), next.getComponent().getClassName());

        final FeaturesActivity features = Robolectric.buildActivity(FeaturesActivity.class, next).setup().get();
        assertTrue(visibleTexts(features).contains("12.3.0"));
        assertEquals(2, ((ViewPager) features.findViewById(R.id.vp_images)).getAdapter().getCount());
        features.findViewById(R.id.tv_close).performClick();
        assertTrue(features.isFinishing());
    }
}
