/*
 * Part of the portal stand-in (see PortalServer): settings, passwords, voice mail and the account.
 */
package portal;

class SettingEndpoints {
    private final PortalServer portal;

    SettingEndpoints(PortalServer portal) {
        this.portal = portal;
    }

    void register() {
    }
}
