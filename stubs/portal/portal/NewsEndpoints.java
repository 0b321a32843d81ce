/*
 * Part of the portal stand-in (see PortalServer): the company news. Published items (the "news"
 * collection) list newest first and page on from the last one shown; each item's "activity" holds
 * its likes, shares and comments, from which the counts and the viewer's own flags are worked out.
 * Liking toggles the viewer's like; sharing, commenting, editing, deleting and flagging a comment
 * change the store. The PDF of an item is made on request and kept for GetFile to serve.
 */
package portal;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static portal.PortalServer.Fail;

@SuppressWarnings("unchecked")
class NewsEndpoints {
    /** How many items a page of the list holds. */
    private static final int PAGE = 10;
    /** The fields of an item as the app reads it (OFNews), besides the counts and flags. */
    private static final String[] FIELDS = {"nid", "created_date", "title", "teaser", "body", "merged_body", "category",
            "publish_date", "post_to", "status", "image", "thumbnail", "blognid", "external_url", "story_type",
            "field_rta_video_filename_value", "field_rta_tags_value", "field_rta_video_image_value",
            "field_rta_album_id_value", "position", "display_position"};

    private final PortalServer portal;

    NewsEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("activity/GetOFNewsList", (p, f) -> newsList(portal.staff(p), p.get("last_post_id")));
        portal.on("activity/getOFNewsCommentShareLike", (p, f) -> {
            Map<String, Object> viewer = portal.staff(p);
            return counts(viewer, news(p.get("nid")));
        });
        portal.on("activity/getOFNewsActivity", (p, f) -> {
            portal.staff(p);
            return activity(news(p.get("nid")));
        });
        portal.on("activity/getOFNewsPDF", (p, f) -> {
            portal.staff(p);
            return pdf(news(p.get("nid")));
        });
        portal.on("activity/OFNewsLike", (p, f) -> like(portal.staff(p), news(p.get("nid"))));
        portal.on("activity/OFNewsShare", (p, f) -> share(portal.staff(p), news(p.get("nid"))));
        portal.on("activity/OFNewsSubmitComment", (p, f) -> {
            Map<String, Object> viewer = portal.staff(p);
            Map<String, Object> news = news(p.get("nid"));
            if (p.get("comment") == null || p.get("comment").trim().isEmpty()) {
                throw new Fail("Please enter a comment.", 0);
            }
            Map<String, Object> comment = record(viewer, "comment", p.get("comment"));
            comment.put("flaggedBy", new ArrayList<>());
            activities(news).add(0, comment);
            return null;
        });
        portal.on("activity/OFNewsUpdateComment", (p, f) -> {
            Map<String, Object> comment = ownComment(portal.staff(p), news(p.get("nid")), p.get("cid"));
            if (p.get("comment") == null || p.get("comment").trim().isEmpty()) {
                throw new Fail("Please enter a comment.", 0);
            }
            comment.put("comment", p.get("comment"));
            return null;
        });
        portal.on("activity/OFNewsDeleteComment", (p, f) -> {
            Map<String, Object> news = news(p.get("nid"));
            activities(news).remove(ownComment(portal.staff(p), news, p.get("cid")));
            return null;
        });
        portal.on("activity/OFNewsFlagComment", (p, f) -> {
            Map<String, Object> viewer = portal.staff(p);
            List<Object> flaggedBy = (List<Object>) comment(news(p.get("nid")), p.get("cid")).get("flaggedBy");
            if (!flaggedBy.contains(viewer.get("userId"))) {
                flaggedBy.add(viewer.get("userId"));
            }
            return null;
        });
    }

    // ---- reading ----

    /** The published items, newest first, after last_post_id. */
    List<Object> newsList(Map<String, Object> viewer, String lastId) {
        List<Map<String, Object>> published = new ArrayList<>();
        for (Map<String, Object> news : portal.list("news")) {
            if ("Published".equals(news.get("status"))) {
                published.add(news);
            }
        }
        published.sort((a, b) -> {
            int byDate = ((String) b.get("publish_date")).compareTo((String) a.get("publish_date"));
            return byDate != 0 ? byDate : ((String) b.get("nid")).compareTo((String) a.get("nid"));
        });
        List<Object> page = new ArrayList<>();
        for (int i = PortalServer.after(published, "nid", lastId); i < published.size() && page.size() < PAGE; i++) {
            Map<String, Object> news = published.get(i);
            Map<String, Object> item = counts(viewer, news);
            for (String key : FIELDS) {
                item.put(key, news.get(key));
            }
            page.add(item);
        }
        return page;
    }

    private Map<String, Object> news(String nid) {
        Map<String, Object> news = portal.find("news", "nid", nid);
        if (news == null || !"Published".equals(news.get("status"))) {
            throw new Fail("This news is no longer available.", 0);
        }
        return news;
    }

    private static List<Map<String, Object>> activities(Map<String, Object> news) {
        return (List<Map<String, Object>>) news.get("activity");
    }

    /** The counts of likes and comments, and whether the viewer liked, commented on or shared it. */
    private Map<String, Object> counts(Map<String, Object> viewer, Map<String, Object> news) {
        int likes = 0;
        int comments = 0;
        int liked = 0;
        int commented = 0;
        int shared = 0;
        for (Map<String, Object> entry : activities(news)) {
            boolean own = viewer.get("userId").equals(entry.get("userId"));
            if ("like".equals(entry.get("type"))) {
                likes++;
                liked += own ? 1 : 0;
            } else if ("comment".equals(entry.get("type"))) {
                comments++;
                commented += own ? 1 : 0;
            } else if (own) {
                shared++;
            }
        }
        Map<String, Object> answer = StaffEndpoints.result("total_like", String.valueOf(likes));
        answer.put("total_comment", String.valueOf(comments));
        answer.put("liked", String.valueOf(liked));
        answer.put("commented", String.valueOf(commented));
        answer.put("shared", String.valueOf(shared));
        return answer;
    }

    /** The item's likes, shares and comments, newest first, each with its staff. */
    private List<Object> activity(Map<String, Object> news) {
        List<Map<String, Object>> entries = new ArrayList<>(activities(news));
        entries.sort((a, b) -> ((String) b.get("activity_datetime")).compareTo((String) a.get("activity_datetime")));
        List<Object> answer = new ArrayList<>();
        for (Map<String, Object> entry : entries) {
            Map<String, Object> staff = portal.find("staff", "userId", entry.get("userId"));
            Map<String, Object> detail = (Map<String, Object>) staff.get("userDetail");
            Map<String, Object> shown = StaffEndpoints.result("cid", entry.get("cid"));
            shown.put("type", entry.get("type"));
            shown.put("activity_datetime", entry.get("activity_datetime"));
            shown.put("comment", entry.get("comment"));
            shown.put("name", detail.get("name"));
            shown.put("staffId", staff.get("staffId"));
            shown.put("avatarId", detail.get("avatarId"));
            answer.add(shown);
        }
        return answer;
    }

    private Map<String, Object> comment(Map<String, Object> news, String cid) {
        for (Map<String, Object> entry : activities(news)) {
            if ("comment".equals(entry.get("type")) && String.valueOf(cid).equals(entry.get("cid"))) {
                return entry;
            }
        }
        throw new Fail("This comment is no longer available.", 0);
    }

    private Map<String, Object> ownComment(Map<String, Object> viewer, Map<String, Object> news, String cid) {
        Map<String, Object> comment = comment(news, cid);
        if (!viewer.get("userId").equals(comment.get("userId"))) {
            throw new Fail("You can only change your own comments.", 0);
        }
        return comment;
    }

    // ---- writing ----

    /** A new activity entry of the viewer, dated now, with an id no entry of any item has. */
    private Map<String, Object> record(Map<String, Object> viewer, String type, String comment) {
        int last = 0;
        for (Map<String, Object> news : portal.list("news")) {
            for (Map<String, Object> entry : activities(news)) {
                last = Math.max(last, Integer.parseInt(((String) entry.get("cid")).substring(1)));
            }
        }
        Map<String, Object> entry = StaffEndpoints.result("cid", "A" + (last + 1));
        entry.put("type", type);
        entry.put("userId", viewer.get("userId"));
        entry.put("activity_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        entry.put("comment", comment);
        return entry;
    }

    /** Likes the item, or takes back the viewer's like. */
    private Object like(Map<String, Object> viewer, Map<String, Object> news) {
        for (Map<String, Object> entry : activities(news)) {
            if ("like".equals(entry.get("type")) && viewer.get("userId").equals(entry.get("userId"))) {
                activities(news).remove(entry);
                return null;
            }
        }
        activities(news).add(0, record(viewer, "like", ""));
        return null;
    }

    /** Records the share and answers the mail that passes the item on. */
    private Object share(Map<String, Object> viewer, Map<String, Object> news) {
        activities(news).add(0, record(viewer, "share", ""));
        Map<String, Object> email = StaffEndpoints.result("email", "");
        email.put("subject", news.get("title"));
        email.put("body", news.get("teaser") + "<p>Shared by " + ((Map<String, Object>) viewer.get("userDetail")).get("name")
                + " from OneTouch News.</p>");
        Map<String, Object> answer = StaffEndpoints.result("title", news.get("title"));
        answer.put("url", news.get("external_url"));
        answer.put("status", "1");
        answer.put("error", "");
        answer.put("name", ((Map<String, Object>) viewer.get("userDetail")).get("name"));
        answer.put("email", email);
        return answer;
    }

    /** The item's PDF (its title and teaser on one page), kept under its file name for GetFile. */
    private Object pdf(Map<String, Object> news) {
        String name = (String) news.get("pdf");
        if (name == null || name.isEmpty()) {
            throw new Fail("This news has no PDF.", 0);
        }
        String text = (news.get("title") + " - " + String.valueOf(news.get("teaser")).replaceAll("<[^>]*>", " ").trim())
                .replaceAll("[()\\\\]", "").replaceAll("[^\\x20-\\x7e]", "?");
        String content = "BT /F1 12 Tf 40 780 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        portal.files.put(name, pdf.toString().getBytes(StandardCharsets.US_ASCII));
        return name;
    }
}
