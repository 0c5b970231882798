/*
 * WebServicesManager variant in which three services are replaced by fake classes (notification
 * count, stops by area and timetable) while every other service uses its normal class. It fills
 * the same inherited fields, so callers see no difference in the types they use.
 */
package it.dallania.seta.webservices;

import android.content.Context;

import it.dallania.seta.webservices.app.AppDallaNia_AreasPref;
import it.dallania.seta.webservices.app.AppDallaNia_DeviceId;
import it.dallania.seta.webservices.app.AppDallaNia_FavoriteStops;
import it.dallania.seta.webservices.app.AppDallaNia_Favorite_Area;
import it.dallania.seta.webservices.app.AppDallaNia_NotificationAreaGroup;
import it.dallania.seta.webservices.app.AppDallaNia_Pricing;
import it.dallania.seta.webservices.app.AppDallaNia_RealTimeLegendContent;
import it.dallania.seta.webservices.app.AppDallaNia_StopsNearCoord;
import it.dallania.seta.webservices.app.AppDallaNia_Structure;
import it.dallania.seta.webservices.app.WebServicesManager;
import it.dallania.seta.webservices.app.fake.FakeAppDallaNia_NotificationCount;
import it.dallania.seta.webservices.app.fake.FakeAppDallaNia_StopsByArea;
import it.dallania.seta.webservices.app.fake.FakeAppDallaNia_TimeTable;
import it.dallania.seta.webservices.web.DallaNia_AtmsNearCoord;
import it.dallania.seta.webservices.web.DallaNia_ResalesNearCoord;
import it.dallania.seta.webservices.web.DallaNia_TicketOffNearCoord;

public class FakeWebServicesManager extends WebServicesManager {

    protected FakeWebServicesManager(Context context) {
        super(context);
    }

    /**
     * Fills each service field of the base manager from the same context. Lines creating
     * FakeAppDallaNia_* classes are the only differences from the normal set, and the last three
     * near-coordinate services come from the web package rather than the app package.
     */
    protected void initServices(Context context) {
        wsDeviceId = new AppDallaNia_DeviceId(context);
        wsStructure = new AppDallaNia_Structure(context);
        wsNotifyCount = new FakeAppDallaNia_NotificationCount(context);
        wsPricing = new AppDallaNia_Pricing(context);
        wsDeviceFavoriteArea = new AppDallaNia_Favorite_Area(context);
        wsNotificationAreaGroup = new AppDallaNia_NotificationAreaGroup(context);
        wsAreasPref = new AppDallaNia_AreasPref(context);
        wsStopsNear = new AppDallaNia_StopsNearCoord(context);
        wsDeviceFavoriteStops = new AppDallaNia_FavoriteStops(context);
        wsStopsArea = new FakeAppDallaNia_StopsByArea(context);
        wsTimeTable = new FakeAppDallaNia_TimeTable(context);
        wsResalesNear = new DallaNia_ResalesNearCoord(context);
        wsATMsNear = new DallaNia_AtmsNearCoord(context);
        wsTicketsNear = new DallaNia_TicketOffNearCoord(context);
        wsRealTimeLegendContent = new AppDallaNia_RealTimeLegendContent(context);
    }


}
