/*
 * Part of the portal stand-in (see PortalServer): general claim forms.
 */
package portal;

class ClaimEndpoints {
    private final PortalServer portal;

    ClaimEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
