/*
 * Drives the activity feed through Robolectric as a signed-in user and checks both the screen and
 * the test application's portal store. Covered are the feed's visibility rules, the new-post
 * editor with its hash-tag suggestions, likes, photo attachments and the editing of a comment.
 * Each test signs in, opens a screen from the drawer, and then polls with waitFor until the
 * portal's reply has reached the views before it asserts anything. listOf finds the ListView
 * inside the feed's list container. attach completes the gallery pick by reading the
 * started-activity queue of the shadow activity and delivering a result back to it.
 */
package com.belrovik.onetouch.main.activityfeed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.common.view.TagEditText;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.rowShowing;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show the new post above the seeded ones
public class ActivityFeedNewPostTest {

    /**
     * Ben's feed shows public posts and his own division's, not Carmen's division-only one; his
     * new post with a hash tag picked from the editor's list then heads the feed and is stored;
     * his like of Amy's post joins its likers.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void newPostHeadsTheFeedAndALikeJoinsTheLikers() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main, "Feed");
        // The fragment type alone can be true before the posts arrive, so readiness also waits for
        // a seeded post title to be visible.
        waitFor(() -> current(main) instanceof ActivityFeedFragment && Screens.visibleTexts(main).contains("New season kick-off"));
        List<String> texts = Screens.visibleTexts(main);
        // The like summary names two likers and counts the rest, so this seeded post has three
        // likers. The expected text keeps the space before the comma exactly.
        assertTrue(texts.toString(), texts.contains("Amy Chan , Daniel Tan & 1 others liked this."));
        assertTrue(texts.toString(), texts.contains("Sample review"));
        assertTrue(texts.toString(), texts.contains("Shipping cut-off for #christmas orders is 18 December. #logistics"));
        // A division-only post from another division must be absent from this user's feed.
        assertFalse(texts.toString(), texts.contains("QA checklist"));

        final ActivityFeedFragment feed = (ActivityFeedFragment) current(main);
        feed.getView().findViewById(R.id.activityfeed_addnewpost).performClick();
        waitFor(() -> current(main) instanceof ActivityFeedNewPostFragment && current(main).getView() != null);
        final ActivityFeedNewPostFragment editor = (ActivityFeedNewPostFragment) current(main);
        // The editor's tag list fills asynchronously, and typing before it arrives could match
        // nothing.
        waitFor(() -> !editor.originalHashTagList.isEmpty());

        ((EditText) editor.getView().findViewById(R.id.feed_newpost_heading)).setText("Buyer visit");
        TagEditText content = editor.getView().findViewById(R.id.feed_newpost_content);
        content.setText("Samples approved by the buyer ");
        // The caret is put at the end before appending, as it would be for someone typing after
        // the text.
        content.setSelection(content.length());
        content.getText().append("#kni");
        final ListView tags = editor.getView().findViewById(R.id.feed_newpost_tag_choice_listview);
        // Exactly one suggestion may match the prefix "#kni".
        waitFor(() -> tags.isShown() && tags.getChildCount() == 1);
        assertEquals("#knitwear", ((TextView) tags.getChildAt(0).findViewById(R.id.hashtag_item_name)).getText().toString());
        tags.performItemClick(tags.getChildAt(0), 0, tags.getItemIdAtPosition(0));
        content.getText().append("for spring");
        editor.getView().findViewById(R.id.feed_newpost_submit).performClick();

        // Submitting returns to the same feed fragment instance, so the wait compares identity,
        // not just type.
        waitFor(() -> current(main) == feed && Screens.visibleTexts(main).contains("Buyer visit"));
        // Child 0 is the top row. The tall screen qualifier keeps the new post and the seeded
        // posts laid out together.
        View first = listOf(feed).getChildAt(0);
        assertEquals("Buyer visit", ((TextView) first.findViewById(R.id.post_item_title)).getText().toString());
        assertEquals("Samples approved by the buyer #knitwear for spring",
                ((TextView) first.findViewById(R.id.post_item_content)).getText().toString());
        assertEquals("Ben Lau", ((TextView) first.findViewById(R.id.post_item_member_name)).getText().toString());

        List<Map<String, Object>> posts = (List<Map<String, Object>>) TestOneTouchApplication.portal.store.get("posts");
        // The test takes the last stored post to be the one just submitted.
        Map<String, Object> stored = posts.get(posts.size() - 1);
        // The author id matches the signed-in user, and an is_division of 0 means the post was not
        // limited to the division.
        assertEquals("1002", stored.get("authorId"));
        assertEquals("Buyer visit", stored.get("title"));
        assertEquals(0, stored.get("is_division"));
        // The tag is stored without its leading '#'.
        assertTrue(stored.toString(), ((List<?>) stored.get("tags")).contains("knitwear"));

        // The row is found by its title rather than its position, because the new post has shifted
        // the rows.
        rowShowing(listOf(feed), R.id.post_item_title, "New season kick-off").findViewById(R.id.post_item_like_layout).performClick();
        // Worked example: before the like there were two names and "1 others", which is three
        // likers. After it there are four: "You", one name and "2 others".
        waitFor(() -> Screens.visibleTexts(main).contains("You , Amy Chan & 2 others liked this."));
        Map<String, Object> liked = posts.stream().filter(p -> "New season kick-off".equals(p.get("title"))).findFirst().get();
        // The like is checked in the posts list fetched above, by looking for the user's id among
        // the post's likes.
        assertTrue(liked.toString(), ((List<?>) liked.get("likes")).contains("1002"));
    }

    /**
     * Ben adds a photo chosen from the gallery to his post in an edit, then posts another: the
     * portal keeps each with its post, and his feed shows them.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void photoPostKeepsItsPhoto() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        // Camera and storage permissions are granted up front, so the attach step runs without a
        // runtime permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An existing PNG from the stub portal is copied into the app's external files directory,
        // giving attach a real file to return as a URI. The same bytes are later compared with
        // what the portal received.
        File photo = new File(main.getExternalFilesDir(null), "buyer-visit.png");
        Files.copy(Paths.get("stubs/portal/avatars/AV1002.png"), photo.toPath());
        Screens.fromDrawer(main, "Feed");
        waitFor(() -> current(main) instanceof ActivityFeedFragment && Screens.visibleTexts(main).contains("New season kick-off"));
        final ActivityFeedFragment feed = (ActivityFeedFragment) current(main);
        // The row's down arrow opens the post's menu, which offers Edit.
        rowShowing(listOf(feed), R.id.post_item_title, "Sample review").findViewById(R.id.post_item_down_arrow).performClick();
        waitFor(() -> Screens.visibleTexts(main).contains("Edit"));
        Screens.clickText(main, "Edit");
        attach(main, photo).findViewById(R.id.feed_newpost_submit).performClick();
        // The wait requires the main looper to be idle and the edited row to show its image area.
        // Only then has the upload's result reached the list.
        waitFor(() -> current(main) == feed && Screens.idle(main)
                && rowShowing(listOf(feed), R.id.post_item_title, "Sample review").findViewById(R.id.post_item_image_layout).isShown());
        // The edited post (id 102) stores a key into portal.files, and the bytes under that key
        // must equal the file's bytes exactly.
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                TestOneTouchApplication.portal.files.get(Screens.stored("posts", "id", "102").get("image")));

        feed.getView().findViewById(R.id.activityfeed_addnewpost).performClick();
        View editor = attach(main, photo);
        ((EditText) editor.findViewById(R.id.feed_newpost_heading)).setText("Buyer visit photos");
        editor.findViewById(R.id.feed_newpost_submit).performClick();

        // The new photo post is expected as the top row with its image area shown.
        waitFor(() -> current(main) == feed && listOf(feed).getChildAt(0).findViewById(R.id.post_item_image_layout).isShown());
        assertEquals("Buyer visit photos", ((TextView) listOf(feed).getChildAt(0).findViewById(R.id.post_item_title)).getText().toString());
        List<Map<String, Object>> posts = (List<Map<String, Object>>) TestOneTouchApplication.portal.store.get("posts");
        Map<String, Object> stored = posts.get(posts.size() - 1);
        assertEquals("Buyer visit photos", stored.get("title"));
        // The new post's image key must also lead to the same bytes as the chosen file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), TestOneTouchApplication.portal.files.get(stored.get("image")));
    }

    /** Waits for the post editor, attaches the photo chosen from the gallery and gives the editor's view. */
    private static View attach(MainActivity main, File photo) throws Exception {
        waitFor(() -> current(main) instanceof ActivityFeedNewPostFragment && current(main).getView() != null);
        View editor = current(main).getView();
        // Tapping the attachment area offers choices, and clickText then picks the gallery entry
        // by its string resource.
        editor.findViewById(R.id.ll_attachment).performClick();
        Screens.clickText(main, main.getString(R.string.activityfeed_addnewpost_gallery));
        // The main looper is drained so the choice's handler runs and starts the picker activity
        // before the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivityForResult takes the pick intent from the shadow's queue, which is
        // needed to match the result to that request.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The file URI is handed back with RESULT_OK, as a document picker would return it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return editor;
    }

    /**
     * Ben's comment that holds an e-mail address opens for editing as he wrote it, and his edit
     * is kept.
     */
    @Test
    public void commentWithAnAddressIsEdited() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main, "Feed");
        waitFor(() -> current(main) instanceof ActivityFeedFragment && Screens.visibleTexts(main).contains("New season kick-off"));
        rowShowing(listOf((ActivityFeedFragment) current(main)), R.id.post_item_title, "New season kick-off")
                .findViewById(R.id.post_item_comment_layout).performClick();
        // The comments screen is ready once the seeded comment is visible.
        waitFor(() -> current(main) instanceof ActivityFeedCommentsFragment && Screens.visibleTexts(main).contains("Great start, the swatches look good."));
        final View comments = current(main).getView();
        ((EditText) comments.findViewById(R.id.feed_comment_edittext)).setText("Send them to ben.lau@belrovik.example");
        comments.findViewById(R.id.feed_comment_post).performClick();
        final ListView list = comments.findViewById(R.id.feed_comment_listview);
        // Two rows are expected: the seeded comment and the new one.
        waitFor(() -> list.getChildCount() == 2);
        // The row is found by its text, and its edit icon opens a menu that offers Edit.
        rowShowing(list, R.id.feed_comment_item_content, "Send them to ben.lau@belrovik.example").findViewById(R.id.iv_edit).performClick();
        waitFor(() -> Screens.visibleTexts(main).contains("Edit"));
        Screens.clickText(main, "Edit");
        final EditText edit = comments.findViewById(R.id.feed_comment_edit_edittext);
        waitFor(() -> edit.isShown());
        // The edit field must hold the comment unchanged, address included, before anything is
        // appended.
        assertEquals("Send them to ben.lau@belrovik.example", edit.getText().toString());
        edit.getText().append(" by Friday");
        comments.findViewById(R.id.feed_comment_save).performClick();
        // The saved text, with " by Friday" appended, must replace the old text in the list.
        waitFor(() -> Screens.visibleTexts(main).contains("Send them to ben.lau@belrovik.example by Friday"));
    }

    /**
     * The id names a container rather than a list. Its direct children are searched for the first
     * ListView, and an AssertionError is thrown when there is none.
     */
    private static ListView listOf(ActivityFeedFragment feed) {
        ViewGroup pull = feed.getView().findViewById(R.id.activityfeed_listview);
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (pull.getChildAt(i) instanceof ListView) {
                return (ListView) pull.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }
}
