/*
 * Part of the portal stand-in (see PortalServer): the history of the push messages sent to the
 * signed-in staff, newest first.
 */
package portal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class NotificationEndpoints {
    private final PortalServer portal;

    NotificationEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
        portal.on("notification/getPushHistory", (p, f) -> history(portal.staff(p)));
    }

    private List<Map<String, Object>> history(Map<String, Object> staff) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> push : portal.list("pushHistory")) {
            if (staff.get("userId").equals(push.get("userId"))) {
                Map<String, Object> message = StaffEndpoints.result("content", push.get("content"));
                message.put("push_datetime", push.get("push_datetime"));
                list.add(message);
            }
        }
        list.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("push_datetime"))).reversed());
        return list;
    }
}
