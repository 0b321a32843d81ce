/*
 * Part of the portal stand-in (see PortalServer): the staff card, team movement, summary and snap review.
 */
package portal;

class StaffCardEndpoints {
    private final PortalServer portal;

    StaffCardEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
