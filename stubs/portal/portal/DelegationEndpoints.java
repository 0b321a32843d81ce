/*
 * Part of the portal stand-in (see PortalServer): delegation.
 */
package portal;

class DelegationEndpoints {
    private final PortalServer portal;

    DelegationEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
