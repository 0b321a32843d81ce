/*
 * Part of the portal stand-in (see PortalServer): service tickets.
 */
package portal;

class OneServiceEndpoints {
    private final PortalServer portal;

    OneServiceEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
