/*
 * Part of the portal stand-in (see PortalServer): useful information, other apps, conference bookings and dashboards.
 */
package portal;

class InfoEndpoints {
    private final PortalServer portal;

    InfoEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
