/*
 * Part of the portal stand-in (see PortalServer): the activity feed. Posts (the "posts"
 * collection, newest first) are seen by everyone when public (is_division 0), or only within
 * their author's division (is_division 1, the staff's "division"); the feed can be narrowed to a
 * hash tag, to one post or to one author, and pages on from the last post shown. Posting, editing,
 * deleting, liking and commenting change the store; the editor's hash tags ("feedTags") grow with
 * the tags posts use. An image or video attached to a new or edited post is kept for GetFile to serve.
 */
package portal;

import org.codehaus.jackson.type.TypeReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class FeedEndpoints {
    /** How many likers a post in a list names; the rest show as "n others". */
    private static final int LIKES_NAMED = 2;

    private final PortalServer portal;

    FeedEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("activity/getPostsList", (p, f) -> postsList(portal.staff(p), p));
        portal.on("activity/getPostsDetail", (p, f) -> {
            Map<String, Object> viewer = portal.staff(p);
            return detail(viewer, visiblePost(viewer, p.get("post_id")));
        });
        portal.on("activity/addPosts", (p, f) -> addPost(portal.staff(p), p, f));
        portal.on("activity/updatePosts", (p, f) -> updatePost(portal.staff(p), p, f));
        portal.on("activity/addPostsLike", (p, f) -> like(portal.staff(p), p));
        portal.on("activity/addPostsComment", (p, f) -> addComment(portal.staff(p), p));
        portal.on("activity/updatePostsComment", (p, f) -> updateComment(portal.staff(p), p));
        portal.on("activity/getTagList", (p, f) -> {
            portal.staff(p);
            return tags(p.get("keyword"));
        });
        portal.on("activity/getStaffList", (p, f) -> {
            portal.staff(p);
            return staffList(p.get("keyword"));
        });
    }

    // ---- reading ----

    /**
     * The viewer's feed, newest first: one post (post_id), or posts of a hash tag (tag) or of one
     * author (target_staff_id, answered with the author's post count), after last_post_id, at most
     * num_of_record of them.
     */
    private Object postsList(Map<String, Object> viewer, Map<String, String> p) {
        if (p.get("post_id") != null) {
            List<Object> one = new ArrayList<>();
            one.add(listed(viewer, visiblePost(viewer, p.get("post_id"))));
            return one;
        }
        String tag = p.get("tag");
        String author = p.get("target_staff_id");
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> post : feed(viewer)) {
            if ((tag == null || hasTag(post, tag)) && (author == null || author.equals(post.get("authorId")))) {
                matching.add(post);
            }
        }
        int count = number(p.get("num_of_record"), 20);
        List<Object> page = new ArrayList<>();
        for (int i = PortalServer.after(matching, "id", p.get("last_post_id")); i < matching.size() && page.size() < count; i++) {
            page.add(listed(viewer, matching.get(i)));
        }
        if (author == null) {
            return page;
        }
        Map<String, Object> answer = StaffEndpoints.result("posts", page);
        answer.put("count", String.valueOf(matching.size()));
        return answer;
    }

    /** The posts the viewer may see, newest first. */
    private List<Map<String, Object>> feed(Map<String, Object> viewer) {
        List<Map<String, Object>> posts = new ArrayList<>();
        for (Map<String, Object> post : portal.list("posts")) {
            if (canSee(viewer, post)) {
                posts.add(post);
            }
        }
        posts.sort((a, b) -> {
            int byTime = ((String) b.get("create_time")).compareTo((String) a.get("create_time"));
            return byTime != 0 ? byTime : Integer.compare(number((String) b.get("id"), 0), number((String) a.get("id"), 0));
        });
        return posts;
    }

    private boolean canSee(Map<String, Object> viewer, Map<String, Object> post) {
        if (Boolean.TRUE.equals(post.get("disabled"))) {
            return false;
        }
        if (number(String.valueOf(post.get("is_division")), 0) == 0) {
            return true;
        }
        Map<String, Object> author = portal.find("staff", "userId", post.get("authorId"));
        return author != null && viewer.get("division") != null && viewer.get("division").equals(author.get("division"));
    }

    private Map<String, Object> visiblePost(Map<String, Object> viewer, String id) {
        Map<String, Object> post = portal.find("posts", "id", id);
        if (post == null || !canSee(viewer, post)) {
            throw new Fail("This post is no longer available.", 0);
        }
        return post;
    }

    private static boolean hasTag(Map<String, Object> post, String tag) {
        for (Object name : (List<Object>) post.get("tags")) {
            if (tag.equalsIgnoreCase(String.valueOf(name))) {
                return true;
            }
        }
        return false;
    }

    /** A post as lists show it: its first likers named, the viewer first. */
    private Map<String, Object> listed(Map<String, Object> viewer, Map<String, Object> post) {
        Map<String, Object> answer = detail(viewer, post);
        List<Object> likeList = (List<Object>) answer.get("like_list");
        while (likeList.size() > LIKES_NAMED) {
            likeList.remove(likeList.size() - 1);
        }
        return answer;
    }

    /** A post with all its likers (the viewer first) and its comments. */
    private Map<String, Object> detail(Map<String, Object> viewer, Map<String, Object> post) {
        Map<String, Object> answer = StaffEndpoints.result("id", post.get("id"));
        answer.put("create_time", post.get("create_time"));
        answer.put("is_division", post.get("is_division"));
        answer.put("member_info", member(portal.find("staff", "userId", post.get("authorId"))));
        for (String key : new String[]{"title", "image", "image_source", "video", "thumbnail", "content", "event_name", "source"}) {
            answer.put(key, post.get(key));
        }
        List<Object> likes = (List<Object>) post.get("likes");
        List<Object> likeList = new ArrayList<>();
        if (likes.contains(viewer.get("userId"))) {
            likeList.add(member(viewer));
        }
        for (Object userId : likes) {
            if (!userId.equals(viewer.get("userId"))) {
                likeList.add(member(portal.find("staff", "userId", userId)));
            }
        }
        answer.put("num_of_like", likes.size());
        answer.put("like_list", likeList);
        answer.put("is_like", likes.contains(viewer.get("userId")) ? 1 : 0);
        List<Object> comments = new ArrayList<>();
        for (Map<String, Object> comment : (List<Map<String, Object>>) post.get("comments")) {
            if (!Boolean.TRUE.equals(comment.get("disabled"))) {
                Map<String, Object> shown = StaffEndpoints.result("id", comment.get("id"));
                shown.put("content", comment.get("content"));
                shown.put("create_time", comment.get("create_time"));
                shown.put("member_info", member(portal.find("staff", "userId", comment.get("authorId"))));
                comments.add(shown);
            }
        }
        answer.put("num_of_comment", comments.size());
        answer.put("comment_list", comments);
        return answer;
    }

    /** A staff as the feed names one: id is the userId, staff_id the staff code. */
    private static Map<String, Object> member(Map<String, Object> staff) {
        Map<String, Object> detail = (Map<String, Object>) staff.get("userDetail");
        Map<String, Object> member = StaffEndpoints.result("id", staff.get("userId"));
        member.put("staff_id", staff.get("staffId"));
        member.put("name", detail.get("name"));
        member.put("email", staff.get("email"));
        member.put("job_title", detail.get("jobTitle"));
        member.put("office", detail.get("office"));
        member.put("company_name", detail.get("companyName"));
        member.put("profile_image", detail.get("avatarId"));
        return member;
    }

    // ---- writing ----

    /** A new post by the signed-in staff; an attached image or video counts as something posted. */
    private Object addPost(Map<String, Object> author, Map<String, String> p, Map<String, byte[]> files) {
        if (!author.get("userId").equals(p.get("m_id"))) {
            throw new Fail("You can only post as yourself.", 0);
        }
        String title = p.get("title") == null ? "" : p.get("title");
        String content = p.get("content") == null ? "" : p.get("content");
        if (title.isEmpty() && content.isEmpty() && files.isEmpty()) {
            throw new Fail("Please write something to post.", 0);
        }
        int id = 0;
        for (Map<String, Object> post : portal.list("posts")) {
            id = Math.max(id, number((String) post.get("id"), 0));
        }
        Map<String, Object> post = StaffEndpoints.result("id", String.valueOf(id + 1));
        post.put("authorId", author.get("userId"));
        post.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        post.put("is_division", privacy(p.get("division")));
        post.put("title", title);
        post.put("content", content);
        post.put("tags", tagNames(p.get("tag")));
        post.put("likes", new ArrayList<>());
        post.put("comments", new ArrayList<>());
        for (String key : new String[]{"image", "image_source", "video", "thumbnail", "event_name"}) {
            post.put(key, "");
        }
        keepMedia(post, files);
        post.put("source", "OneTouch");
        post.put("disabled", false);
        portal.list("posts").add(post);
        return null;
    }

    /** An edit of the author's own post, with any new image or video, or its removal (disable 1). */
    private Object updatePost(Map<String, Object> author, Map<String, String> p, Map<String, byte[]> files) {
        Map<String, Object> post = visiblePost(author, p.get("post_id"));
        if (!author.get("userId").equals(post.get("authorId"))) {
            throw new Fail("You can only change your own posts.", 0);
        }
        if ("1".equals(p.get("disable"))) {
            post.put("disabled", true);
            return null;
        }
        post.put("title", p.get("title") == null ? "" : p.get("title"));
        post.put("content", p.get("content") == null ? "" : p.get("content"));
        post.put("is_division", privacy(p.get("division")));
        post.put("tags", tagNames(p.get("tag")));
        if ("1".equals(p.get("remove_image"))) {
            post.put("image", "");
            post.put("image_source", "");
        }
        if ("1".equals(p.get("remove_video"))) {
            post.put("video", "");
            post.put("thumbnail", "");
        }
        keepMedia(post, files);
        return null;
    }

    /** Keeps an uploaded image or video with the post, named after it, for GetFile to serve. */
    private void keepMedia(Map<String, Object> post, Map<String, byte[]> files) {
        if (files.containsKey("image")) {
            byte[] image = files.get("image");
            String name = "post" + post.get("id") + (image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G' ? ".png" : ".jpg");
            portal.files.put(name, image);
            post.put("image", name);
            post.put("image_source", name);
        }
        if (files.containsKey("video")) {
            portal.files.put("post" + post.get("id") + ".mp4", files.get("video"));
            post.put("video", "post" + post.get("id") + ".mp4");
        }
    }

    private Map<String, Object> like(Map<String, Object> viewer, Map<String, String> p) {
        Map<String, Object> post = visiblePost(viewer, p.get("post_id"));
        List<Object> likes = (List<Object>) post.get("likes");
        likes.remove(viewer.get("userId"));
        boolean like = "1".equals(p.get("like"));
        if (like) {
            likes.add(0, viewer.get("userId"));
        }
        return StaffEndpoints.result("is_like", like);
    }

    private Object addComment(Map<String, Object> viewer, Map<String, String> p) {
        Map<String, Object> post = visiblePost(viewer, p.get("post_id"));
        if (p.get("content") == null || p.get("content").isEmpty()) {
            throw new Fail("Please write a comment.", 0);
        }
        List<Map<String, Object>> comments = (List<Map<String, Object>>) post.get("comments");
        int id = 0;
        for (Map<String, Object> other : portal.list("posts")) {
            for (Map<String, Object> comment : (List<Map<String, Object>>) other.get("comments")) {
                id = Math.max(id, number(((String) comment.get("id")).substring(1), 0));
            }
        }
        Map<String, Object> comment = StaffEndpoints.result("id", "C" + (id + 1));
        comment.put("authorId", viewer.get("userId"));
        comment.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        comment.put("content", p.get("content"));
        comment.put("disabled", false);
        comments.add(comment);
        tagNames(p.get("tag"));
        return null;
    }

    /** An edit of the viewer's own comment (content), or its removal (disable 1). */
    private Object updateComment(Map<String, Object> viewer, Map<String, String> p) {
        for (Map<String, Object> post : portal.list("posts")) {
            for (Map<String, Object> comment : (List<Map<String, Object>>) post.get("comments")) {
                if (comment.get("id").equals(p.get("comment_id")) && canSee(viewer, post)) {
                    if (!viewer.get("userId").equals(comment.get("authorId"))) {
                        throw new Fail("You can only change your own comments.", 0);
                    }
                    if (p.get("content") != null && !p.get("content").isEmpty()) {
                        comment.put("content", p.get("content"));
                    }
                    comment.put("disabled", "1".equals(p.get("disable")));
                    return null;
                }
            }
        }
        throw new Fail("This comment is no longer available.", 0);
    }

    private static int privacy(String division) {
        if ("0".equals(division) || "1".equals(division)) {
            return Integer.parseInt(division);
        }
        throw new Fail("Please choose who can see the post.", 0);
    }

    /** The names in a {"tag":[{"name":...}]} parameter; new ones join the editor's tags. */
    private List<Object> tagNames(String json) {
        List<Object> names = new ArrayList<>();
        if (json == null || json.isEmpty()) {
            return names;
        }
        try {
            Map<String, List<Map<String, Object>>> tags = PortalServer.JSON.readValue(json,
                    new TypeReference<Map<String, List<Map<String, Object>>>>() { });
            for (Map<String, Object> tag : tags.get("tag")) {
                String name = String.valueOf(tag.get("name")).trim();
                if (name.isEmpty() || names.contains(name)) {
                    continue;
                }
                names.add(name);
                if (portal.find("feedTags", "name", name) == null) {
                    Map<String, Object> added = StaffEndpoints.result("id", "T" + (portal.list("feedTags").size() + 1));
                    added.put("name", name);
                    portal.list("feedTags").add(added);
                }
            }
        } catch (java.io.IOException | NullPointerException e) {
            throw new Fail("Bad tag list", 0);
        }
        return names;
    }

    // ---- the editor's choices ----

    /** Hash tags whose name starts with the keyword (all for an empty one). */
    private List<Object> tags(String keyword) {
        String typed = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ENGLISH);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> tag : portal.list("feedTags")) {
            if (String.valueOf(tag.get("name")).toLowerCase(Locale.ENGLISH).startsWith(typed)) {
                list.add(StaffEndpoints.copy(tag));
            }
        }
        return list;
    }

    /** Staff a post can mention: those whose name or a word of it starts with the keyword. */
    private List<Object> staffList(String keyword) {
        String typed = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ENGLISH);
        List<Object> list = new ArrayList<>();
        if (typed.isEmpty()) {
            return list;
        }
        for (Map<String, Object> staff : portal.list("staff")) {
            String name = String.valueOf(((Map<String, Object>) staff.get("userDetail")).get("name")).toLowerCase(Locale.ENGLISH);
            if (name.startsWith(typed) || name.contains(" " + typed)) {
                list.add(member(staff));
            }
        }
        return list;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
