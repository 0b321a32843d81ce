/*
 * Part of the portal stand-in (see PortalServer): the global offices.
 */
package portal;

class OfficeEndpoints {
    private final PortalServer portal;

    OfficeEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
