/*
 * Part of the portal stand-in (see PortalServer): the company news.
 */
package portal;

class NewsEndpoints {
    private final PortalServer portal;

    NewsEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
