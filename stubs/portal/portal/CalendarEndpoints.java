/*
 * Part of the portal stand-in (see PortalServer): the event calendar.
 */
package portal;

class CalendarEndpoints {
    private final PortalServer portal;

    CalendarEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
