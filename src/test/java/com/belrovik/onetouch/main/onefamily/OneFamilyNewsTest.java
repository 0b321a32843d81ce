/*
 * Covers the company news section. Liking and commenting on an item must update its counts on both
 * the detail and the list and be written to the store. An article must load its style sheet from
 * assets and download its PDF under its own name. A main screen rebuilt from saved state must not
 * come back on the news detail. openAwardItem takes a signed-in main screen to the award item's
 * detail, and text reads a TextView inside a fragment's view.
 */
package com.belrovik.onetouch.main.onefamily;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.main.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every news row
public class OneFamilyNewsTest {

    /**
     * Ben opens the company news, opens the award item (2 likes, 2 comments), likes it and comments
     * on it: the detail and the list then count 3 of each, the comment shows under his name, and
     * the item's activity in the store holds his like and his comment.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void likeAndCommentAreCountedShownAndStored() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main, "OneFamily News");
        waitFor(() -> current(main) instanceof OneFamilyFragment && Screens.visibleTexts(main).contains("Supplier of the Year award"));
        final OneFamilyFragment list = (OneFamilyFragment) current(main);
        List<String> texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Year-end charity run"));
        assertTrue(texts.toString(), texts.contains("Madrid showroom opens"));
        assertTrue(texts.toString(), texts.contains("NEWS 2026-12-15"));

        Screens.clickText(main, "Supplier of the Year award");
        waitFor(() -> current(main) instanceof OneFamilyDetailFragment && current(main).getView() != null);
        final OneFamilyDetailFragment detail = (OneFamilyDetailFragment) current(main);
        // Counts are read from the detail's own texts, and the item starts at 2 of each.
        assertEquals("2 Likes", text(detail, R.id.tv_like));
        assertEquals("2 Comments", text(detail, R.id.tv_comment));

        // Liking must raise the shown count from 2 to 3; the wait polls the text.
        detail.getView().findViewById(R.id.ll_like).performClick();
        waitFor(() -> "3 Likes".equals(text(detail, R.id.tv_like)));

        // The comment screen is ready once an existing comment is listed.
        detail.getView().findViewById(R.id.ll_comment).performClick();
        waitFor(() -> current(main) instanceof OneFamilyCommentsFragment
                && Screens.visibleTexts(main).contains("Congratulations from Madrid."));
        final OneFamilyCommentsFragment comments = (OneFamilyCommentsFragment) current(main);
        ((EditText) comments.getView().findViewById(R.id.one_family_comment_edittext)).setText("Proud of the team.");
        comments.getView().findViewById(R.id.one_family_comment_post).performClick();
        waitFor(() -> Screens.visibleTexts(main).contains("Ben Lau"));
        texts = Screens.visibleTexts(main);
        // In the order of visible texts, the comment sits two entries after the author's name,
        // which ties the posted text to that name.
        assertEquals(texts.toString(), "Proud of the team.", texts.get(texts.indexOf("Ben Lau") + 2));
        assertTrue(texts.toString(), texts.contains("Write a comment"));

        // Going back twice retraces comments, detail, then list. Each must be the same fragment
        // instance kept earlier and must show the count of 3.
        main.onBackPressed();
        waitFor(() -> current(main) == detail && "3 Comments".equals(text(detail, R.id.tv_comment)));
        main.onBackPressed();
        waitFor(() -> current(main) == list && Screens.visibleTexts(main).contains("3 Comments"));
        texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("3 Likes"));

        // The award item is the first stored news row, expected with nid N303.
        Map<String, Object> news = TestOneTouchApplication.portal.store.get("news") == null ? null
                : ((List<Map<String, Object>>) TestOneTouchApplication.portal.store.get("news")).get(0);
        assertEquals("N303", news.get("nid"));
        boolean liked = false;
        boolean commented = false;
        for (Map<String, Object> entry : (List<Map<String, Object>>) news.get("activity")) {
            if ("1002".equals(entry.get("userId"))) {
                // The flags accumulate over all of user 1002's entries, so entry order and earlier
                // activity do not matter; each needs just one matching entry.
                liked |= "like".equals(entry.get("type"));
                commented |= "comment".equals(entry.get("type")) && "Proud of the team.".equals(entry.get("comment"));
            }
        }
        assertTrue(news.toString(), liked && commented);
    }

    /**
     * An article Amy opens from the drawer finds its style sheet in the app's assets, and its PDF
     * is saved to Downloads under the PDF's own name.
     */
    @Test
    public void articleStyleAndPdfName() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        // Storage write permission is granted before the download is started.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openAwardItem(main);
        WebView article = current(main).getView().findViewById(R.id.webview);
        // The article HTML is loaded with a base URL and links webview_style.css relatively.
        // Screens.missingAssets must report nothing missing for it.
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("href=\"webview_style.css\""));
        assertEquals(Collections.emptyList(), Screens.missingAssets(article));

        current(main).getView().findViewById(R.id.ll_download).performClick();
        // Robolectric's download manager shadow records enqueued requests, so the test waits for
        // exactly one and reads the last path segment of its destination.
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor(() -> downloads.getRequestCount() == 1);
        assertEquals("news_N303.pdf", shadowOf(downloads.getRequest(0)).getDestination().getLastPathSegment());
    }

    /**
     * The system rebuilds the main screen from its saved state while Ben reads a news item: it
     * starts over on its landing page, as its start does, and no screen is rebuilt without its news.
     */
    @Test
    public void aRebuiltMainScreenStartsOver() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        openAwardItem(main);
        Bundle saved = new Bundle();
        // The instrumentation fills the bundle as the system would when saving the activity's
        // state.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, saved);

        // A new MainActivity is built with the same intent and restored from that bundle.
        final MainActivity rebuilt = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(saved).get();
        // The rebuilt screen is ready once its profile response is set and a current fragment has
        // a view.
        waitFor(() -> rebuilt.getProfileResponse() != null && current(rebuilt) != null && current(rebuilt).getView() != null);
        // That fragment must not be the news detail that the original was showing when saved.
        assertFalse(current(rebuilt) instanceof OneFamilyDetailFragment);
    }

    /** The award item, opened from the company news in the drawer. */
    private static void openAwardItem(MainActivity main) throws Exception {
        Screens.fromDrawer(main, "OneFamily News");
        waitFor(() -> current(main) instanceof OneFamilyFragment && Screens.visibleTexts(main).contains("Supplier of the Year award"));
        Screens.clickText(main, "Supplier of the Year award");
        waitFor(() -> current(main) instanceof OneFamilyDetailFragment && current(main).getView() != null);
    }

    /**
     * Returns the string shown by the TextView with the given id in fragment's view.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
