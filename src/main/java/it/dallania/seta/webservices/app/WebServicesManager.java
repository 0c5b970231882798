/*
 * Single access point to the app's web services. One shared manager holds one instance of each
 * service class, and each request method forwards its arguments unchanged to that service's get,
 * post or delete. Because the services are created once and shared, each call made through the
 * manager overwrites the per-call fields those services store, such as the last location, area,
 * stop or date-time. Results reach the caller only through the listener passed in.
 */
package it.dallania.seta.webservices.app;

import android.content.Context;

import it.dallania.seta.interfaces.IAreaEnabledResultListener;
import it.dallania.seta.interfaces.IAreasEnabledResultListener;
import it.dallania.seta.interfaces.IDeviceIdResultListener;
import it.dallania.seta.interfaces.ILinesTableResultListener;
import it.dallania.seta.interfaces.ILinesTimingsResultListener;
import it.dallania.seta.interfaces.IPricingResultListener;
import it.dallania.seta.interfaces.IRealTimeLegendContentListener;
import it.dallania.seta.interfaces.IRealTimeLinesContentListener;
import it.dallania.seta.interfaces.IRemoteNotificationAreaStatusReceiveListener;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteAreaUpdateReceiveListener;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteStopsUpdateReceiveListener;
import it.dallania.seta.interfaces.IRemoteSettingsNotificationAreaGroupReceiveListener;
import it.dallania.seta.interfaces.IResalesNearResultListener;
import it.dallania.seta.interfaces.IStopsByAreaResultListener;
import it.dallania.seta.interfaces.IStopsNearResultListener;
import it.dallania.seta.interfaces.IStructureResultListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.FavoriteArea;
import it.dallania.seta.model.NotificationAreaForPostAndDelete;
import it.dallania.seta.model.NotificationLineForPostAndDelete;
import it.dallania.seta.model.Stop;
import it.dallania.seta.webservices.SetaApp_StopsInRectangle;
import it.dallania.seta.webservices.web.DallaNia_AtmsNearCoord;
import it.dallania.seta.webservices.web.DallaNia_ResalesNearCoord;
import it.dallania.seta.webservices.web.DallaNia_TicketOffNearCoord;

public class WebServicesManager {

    /**
     * Created on first use, then kept for as long as the class stays loaded.
     */
    private static WebServicesManager instance;

    /**
     * Synchronized so two threads calling it first at the same time still get the same object. The
     * context only matters on that first call; later calls ignore their context.
     */
    public static synchronized WebServicesManager instance(Context context){
        if(instance == null){
            instance = new WebServicesManager(context);
        }

        return instance;
    }



    /**
     * Each field holds one service object for the manager's whole lifetime, and every caller goes
     * through that same object.
     */
    protected AppDallaNia_LinesTable wsLinesTable;
    protected AppDallaNia_TimeTable wsTimeTable;
    protected AppDallaNia_StopsByArea wsStopsArea;
    protected AppDallaNia_RealTimeLinesFumetto wsRealTimeLinesFumetto;
    protected AppDallaNia_RealTimeLines wsRealTimeLines;
    protected AppDallaNia_FullTimeTableLegendContent wsFullTimeLegendContent;
    protected AppDallaNia_RealTimeLegendContent wsRealTimeLegendContent;
    protected AppDallaNia_StopsNearCoordByPalina wsStopsNearByPalina;
    protected AppDallaNia_StopsNearCoord wsStopsNear;
    protected SetaApp_StopsInRectangle wsStopsInRectangle;
    protected AppDallaNia_AreasPref wsAreasPref;
    protected AppDallaNia_FavoriteStops wsDeviceFavoriteStops;
    protected AppDallaNia_Favorite_Area wsDeviceFavoriteArea;
    protected AppDallaNia_Pricing wsPricing;
    protected AppDallaNia_NotificationCount wsNotifyCount;
    protected AppDallaNia_Structure wsStructure;
    protected AppDallaNia_DeviceId wsDeviceId;
    protected AppDallaNia_NotificationAreaGroup wsNotificationAreaGroup;
    protected AppDallaNia_NotificationAreaStatus wsNotificationAreaStatus;

    //altre
    protected DallaNia_ResalesNearCoord wsResalesNear;
    protected DallaNia_AtmsNearCoord wsATMsNear;
    protected DallaNia_TicketOffNearCoord wsTicketsNear;

    /**
     * Protected so that a subclass can supply its own services by overriding initServices.
     */
    protected WebServicesManager(Context context) {
        initServices(context);
    }


    /**
     * Called from the constructor, so an override in a subclass runs before that subclass's own
     * field initializers. Every service is built with the same context.
     */
    protected void initServices(Context context) {
        wsDeviceId = new AppDallaNia_DeviceId(context);
        wsStructure = new AppDallaNia_Structure(context);
        wsNotifyCount = new AppDallaNia_NotificationCount(context);
        wsPricing = new AppDallaNia_Pricing(context);
        wsDeviceFavoriteArea = new AppDallaNia_Favorite_Area(context);
        wsDeviceFavoriteStops = new AppDallaNia_FavoriteStops(context);
        wsNotificationAreaGroup = new AppDallaNia_NotificationAreaGroup(context);
        wsNotificationAreaStatus = new AppDallaNia_NotificationAreaStatus(context);
        wsAreasPref = new AppDallaNia_AreasPref(context);
        wsStopsNear = new AppDallaNia_StopsNearCoord(context);
        wsStopsNearByPalina = new AppDallaNia_StopsNearCoordByPalina(context);
        wsStopsArea = new AppDallaNia_StopsByArea(context);
        wsTimeTable = new AppDallaNia_TimeTable(context);
        wsLinesTable = new AppDallaNia_LinesTable(context);
        wsResalesNear = new DallaNia_ResalesNearCoord(context);
        wsATMsNear = new DallaNia_AtmsNearCoord(context);
        wsTicketsNear = new DallaNia_TicketOffNearCoord(context);
        wsRealTimeLegendContent = new AppDallaNia_RealTimeLegendContent(context);
        wsFullTimeLegendContent = new AppDallaNia_FullTimeTableLegendContent(context);
        wsRealTimeLines = new AppDallaNia_RealTimeLines(context);
        wsRealTimeLinesFumetto = new AppDallaNia_RealTimeLinesFumetto(context);
        wsStopsInRectangle = new SetaApp_StopsInRectangle(context);
    }



    /**
     * The device id is fetched with a POST, unlike the read calls below.
     */
    public void getDeviceId(final Device device, final IDeviceIdResultListener listener) {
        wsDeviceId.post(device, listener);
    }

    /**
     * The device's last structure date-time goes into the request; a null device sends "0".
     */
    public void getAppStructure(Device device, final IStructureResultListener listener) {
        wsStructure.get(device, listener);
    }

    public void getNotificationAreaStatus(Device device, final IRemoteNotificationAreaStatusReceiveListener listener) {
        wsNotificationAreaStatus.get(device, listener);
    }

    /**
     * Enabling and disabling use post and delete on the same service as the status read, with the
     * same listener type.
     */
    public void enableNotificationAreaStatusForArea(final Device device, final Area area, final IRemoteNotificationAreaStatusReceiveListener listener) {
        wsNotificationAreaStatus.post(device, area, listener);
    }

    public void disableNotificationAreaStatusForArea(final Device device, final Area area, final IRemoteNotificationAreaStatusReceiveListener listener) {
        wsNotificationAreaStatus.delete(device, area, listener);
    }


    /**
     * The notification group calls take an Areas value directly, not an Area.
     */
    public void getNotificationAreaGroup(final Device device, Areas area, final IRemoteSettingsNotificationAreaGroupReceiveListener listener) {
        wsNotificationAreaGroup.get(device, area, listener);
    }

    /**
     * Line and group changes share the post and delete names; the argument type, line or area
     * notification, picks the overload.
     */
    public void enableLineInNotificationAreaGroup(final Device device, Areas area, NotificationLineForPostAndDelete notification, final IRemoteSettingsNotificationAreaGroupReceiveListener listener) {
        wsNotificationAreaGroup.post(device, area, notification, listener);
    }

    public void disableLineFromNotificationAreaGroup(final Device device, Areas area, NotificationLineForPostAndDelete notification, final IRemoteSettingsNotificationAreaGroupReceiveListener listener) {
        wsNotificationAreaGroup.delete(device, area, notification, listener);
    }

    public void enableGroupInNotificationAreaGroup(final Device device, Areas area, NotificationAreaForPostAndDelete notification, final IRemoteSettingsNotificationAreaGroupReceiveListener listener) {
        wsNotificationAreaGroup.post(device, area, notification, listener);
    }

    public void disableGroupInNotificationAreaGroup(final Device device, Areas area, NotificationAreaForPostAndDelete notification, final IRemoteSettingsNotificationAreaGroupReceiveListener listener) {
        wsNotificationAreaGroup.delete(device, area, notification, listener);
    }


    /**
     * Origin and destination are passed through together with the area.
     */
    public void getPricing(Device device, Areas area, Coordinates origin, Coordinates destination, IPricingResultListener listener) {
        wsPricing.get(device, area, origin, destination, listener);
    }

    public void getFavoriteArea(Device device, IRemoteSettingsFavoriteAreaUpdateReceiveListener listener) {
        wsDeviceFavoriteArea.get(device, listener);
    }

    public void setFavoriteArea(Device device, FavoriteArea area, IRemoteSettingsFavoriteAreaUpdateReceiveListener listener) {
        wsDeviceFavoriteArea.post(device, area, listener);
    }

    public void getFavoriteStops(Device device, Areas area, IRemoteSettingsFavoriteStopsUpdateReceiveListener listener) {
        wsDeviceFavoriteStops.get(device, area, listener);
    }

    /**
     * Adding and removing a favorite stop are post and delete on the favorite-stops service.
     */
    public void addFavoriteStop(Device device, Stop s, IRemoteSettingsFavoriteStopsUpdateReceiveListener listener) {
        wsDeviceFavoriteStops.post(device, s, listener);
    }

    public void removeFavoriteStops(Device device, Stop s, IRemoteSettingsFavoriteStopsUpdateReceiveListener listener) {
        wsDeviceFavoriteStops.delete(device, s, listener);
    }

    public void getAreasEnabled(Device device, IAreasEnabledResultListener listener) {
        wsAreasPref.get(device, listener);
    }

    /**
     * true posts the area and false deletes it; either way the listener gets a single result.
     */
    public void setAreaEnabled(Device device, Area area, boolean enabled, IAreaEnabledResultListener listener) {
        if (enabled) {
            wsAreasPref.post(device, area, listener);
        } else {
            wsAreasPref.delete(device, area, listener);
        }
    }

    /**
     * The area's bacino becomes an optional query parameter and is left out when area is null;
     * null coordinates are sent as a default Coordinates.
     */
    public void getStopsNear(Device device, Area area, Coordinates coordinates, IStopsNearResultListener listener) {
        wsStopsNear.get(device, area, coordinates, listener);
    }

    /**
     * Corners go north-east first, then south-west, in the order the rectangle service takes them.
     */
    public void getStopsInRectangle(Device device, Coordinates ne, Coordinates sw, IStopsNearResultListener listener) {
        wsStopsInRectangle.get(device, ne, sw, listener);
    }

    public void getStopsByArea(Device device, Area area, IStopsByAreaResultListener listener) {
        wsStopsArea.get(device, area, listener);
    }

    /**
     * Same as getStopsNear above, with the palina added to the URL as a query
     * text.
     */
    public void getStopsNearByPalina(Device device, Area area, Coordinates coordinates, String palina, IStopsNearResultListener listener) {
        wsStopsNearByPalina.get(device, area, coordinates, palina, listener);
    }

    /**
     * Only this variant takes nomePalina; the fumetto variant below receives just the stop.
     */
    public void getLineTimes(Device device, Stop stop, String nomePalina, IRealTimeLinesContentListener listener) {
        wsRealTimeLines.get(device, stop, nomePalina, listener);
    }

    public void getLineTimesFumetto(Device device, Stop stop, IRealTimeLinesContentListener listener) {
        wsRealTimeLinesFumetto.get(device, stop, listener);
    }

    /**
     * The stop's palina fills the real-time path. A null stop sends an empty Stop's palina, and a
     * null area keeps whatever area this service held before.
     */
    public void getTimeTable(Device device, Area area, Stop stop, ILinesTimingsResultListener listener) {
        wsTimeTable.get(device, area, stop, listener);
    }

    /**
     * date, startTime and endTime are passed through as strings, unchanged.
     */
    public void getLinesTable(Device device, Stop stop, String date, String startTime, String endTime, ILinesTableResultListener listener) {
        wsLinesTable.get(device, stop, date, startTime, endTime, listener);
    }

    /**
     * Both legend calls take the same listener type but go to different services.
     */
    public void getRealTimeLegendContent(Device device, IRealTimeLegendContentListener listener) {
        wsRealTimeLegendContent.get(device, listener);
    }

    public void getFullTimeLegendContent(Device device, IRealTimeLegendContentListener listener) {
        wsFullTimeLegendContent.get(device, listener);
    }






    /*
     * Altre
     */
    public void getResalesNear(Device device, Coordinates ne, Coordinates sw, IResalesNearResultListener listener) {
        // These three use the web-package services rather than the app ones. All of them take the
        // rectangle as ne then sw and share the resales listener type.
        wsResalesNear.get(device, ne, sw, listener);
    }

    public void getATMsNear(Device device, Coordinates ne, Coordinates sw, IResalesNearResultListener listener) {
        wsATMsNear.get(device, ne, sw, listener);
    }

    public void getTicketOfficesNear(Device device, Coordinates ne, Coordinates sw, IResalesNearResultListener listener) {
        wsTicketsNear.get(device, ne, sw, listener);
    }

}
