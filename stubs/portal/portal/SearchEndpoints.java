/*
 * Part of the portal stand-in (see PortalServer): staff search, colleagues' profiles and contacts.
 */
package portal;

class SearchEndpoints {
    private final PortalServer portal;

    SearchEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
