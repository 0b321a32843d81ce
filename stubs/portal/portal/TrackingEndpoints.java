/*
 * Part of the portal stand-in (see PortalServer): shipment tracking and QR event scanning.
 */
package portal;

class TrackingEndpoints {
    private final PortalServer portal;

    TrackingEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
