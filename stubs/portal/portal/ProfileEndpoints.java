/*
 * Part of the portal stand-in (see PortalServer): the staff's own profile and its edits.
 */
package portal;

class ProfileEndpoints {
    private final PortalServer portal;

    ProfileEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
