/*
 * Part of the portal stand-in (see PortalServer): leave applications.
 */
package portal;

class LeaveEndpoints {
    private final PortalServer portal;

    LeaveEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
