/*
 * Part of the portal stand-in (see PortalServer): the activity feed.
 */
package portal;

class FeedEndpoints {
    private final PortalServer portal;

    FeedEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
