/*
 * Answers notification-counter requests by type. NEWS and TRAFFIC succeed with a Notification from
 * Notification.makeFromExternType given a fixed counter. Every other type reaches the listener as
 * a NotificationTypeUnknownException. Both outcomes go through CallbackAppSetaBase inside the
 * inherited delay helper.
 */
package it.dallania.seta.webservices.app.fake;

import android.content.Context;

import it.dallania.seta.exceptions.NotificationTypeUnknownException;
import it.dallania.seta.interfaces.INotificationCounterResultListener;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.Notification;
import it.dallania.seta.model.NotificationType;
import it.dallania.seta.webservices.app.AppDallaNia_NotificationCount;
import it.dallania.seta.webservices.app.CallbackAppSetaBase;

public class FakeAppDallaNia_NotificationCount extends AppDallaNia_NotificationCount {

    public FakeAppDallaNia_NotificationCount(Context ctx) {
        super(ctx);
    }

    @Override
    public void get(Device device, final Context context, final NotificationType type, final INotificationCounterResultListener lst) {
        // A switch on a null enum throws NullPointerException before delay is reached, so type
        // must be non-null.
        switch (type) {
            case NEWS:
            case TRAFFIC:
                delay(() -> CallbackAppSetaBase.success(lst, fakeNotification(type, context), null));
                break;
            default:
                delay(() -> CallbackAppSetaBase.failure(lst, new NotificationTypeUnknownException(), null));
        }
    }

    private Notification fakeNotification(NotificationType type, Context ctx) {
        Notification notification = Notification.makeFromExternType(type, ctx);
        // NEWS gets counter 3 and TRAFFIC gets 2, so the two counts can be told apart.
        switch (type) {
            case NEWS:
                notification.setCounter(3);
                break;
            case TRAFFIC:
                notification.setCounter(2);
                break;
            default:
                notification = null;
        }
        return notification;
    }
}
