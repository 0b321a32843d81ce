/*
 * Part of the portal stand-in (see PortalServer): travel and petty cash claim forms.
 */
package portal;

class TravelClaimEndpoints {
    private final PortalServer portal;

    TravelClaimEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
