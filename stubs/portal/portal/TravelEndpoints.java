/*
 * Part of the portal stand-in (see PortalServer): travel applications.
 */
package portal;

class TravelEndpoints {
    private final PortalServer portal;

    TravelEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
