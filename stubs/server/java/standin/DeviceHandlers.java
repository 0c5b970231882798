/*
 * Part of the stand-in server (StandInServer): stands in for the company's device registration
 * service (ws_app_seta_device_id).
 */
package standin;

import standin.Router.Reply;

/** Device registration (ws_app_seta_device_id). */
final class DeviceHandlers {
    private DeviceHandlers() {
    }

    static void routes(Router r, StandInServer s) {
        // The registration itself is served to devices the server does not know yet.
        r.addOpen("POST", Paths.pattern(Paths.DEVICE_ID), req -> Reply.json(s.state.register(req.json())));
    }
}
