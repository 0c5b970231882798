/*
 * Gathers app-wide constants: intent extra keys, preference keys, activity request codes, timing
 * and layout numbers, map coordinates and bounds, plus enums that pair menu pages and behaviours
 * with activity classes or string tags. Being an interface, every field is implicitly public
 * static final and is built once, when the interface is first initialised. The object-valued
 * fields (span, coordinates, bounds, map) are created at that moment. The bounds are built from
 * the coordinate fields declared just above them, so that declaration order must be kept. The
 * enums read the string constants of this interface.
 */
package it.dallania.seta;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import it.dallania.seta.activities.AddressActivity;
import it.dallania.seta.activities.FullTimeTableActivity;
import it.dallania.seta.activities.HomeActivity;
import it.dallania.seta.activities.MainActivity;
import it.dallania.seta.activities.PagaSanzioniActivity;
import it.dallania.seta.activities.PricingActivity;
import it.dallania.seta.activities.PricingCalcActivity;
import it.dallania.seta.activities.ResalesActivity;
import it.dallania.seta.activities.RicaricaAbbonamentoActivity;
import it.dallania.seta.activities.RouteFinderActivity;
import it.dallania.seta.activities.SettingsActivity;
import it.dallania.seta.activities.SettingsLinesActivity;
import it.dallania.seta.activities.StopInfoActivity;
import it.dallania.seta.activities.StopsActivity;
import it.dallania.seta.activities.TimeTableActivity;
import it.dallania.seta.activities.WebViewActivity;
import it.dallania.seta.model.Areas;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public interface Const {
    /**
     * Most keys below begin with the "extra_" text held in EXTRA_PREFIX, and all notification keys
     * begin with "extra_notification_" from EXTRA_NOTIF_PREFIX.
     */
    String BASE_URL_FOR_REDIRECT = "extra_BASE_URL";
    int CONCURRENT_RETRY_COUNTER = 4;
    int CONCURRENT_RETRY_DELAY = 100;
    String DEF_APPSTRUCTURE = "{}";
    String DEF_DEVICEID = "";
    String DEF_LASTDATETIME = "";
    String DEF_MSGTOKEN = "";
    int DEVICEID_REQ_DELAY = 100;
    String ESITO_PAGA_SANZIONI = "extra_ESITO_PAGA_SANZIONI";
    String EXTRA_ADDRESS_AREA = "extra_result_area";
    String EXTRA_ADDRESS_BEHAVIOR = "extra_extra_address_behavior";
    String EXTRA_ADDRESS_RESULT_COORDS = "extra_result_coords";
    String EXTRA_ADDRESS_RESULT_STOP = "extra_result_stop";
    String EXTRA_AREA = "extra_area_enum";
    String EXTRA_DATE_FULLTIMETABLE = "extra_fulltimetable_date";
    String EXTRA_DESTINATION_COORD = "extra_destination_coordinate";
    String EXTRA_END_ADDRESS = "extra_end_address";
    String EXTRA_FILTERS_FULLTIMETABLE_LINES_DESTINATION_RESULT = "extra_result_fulltimetable_lines_destinations";
    String EXTRA_FILTERS_FULLTIMETABLE_LINES_NAME_RESULT = "extra_result_fulltimetable_lines_names";
    String EXTRA_FILTERS_FULLTIMETABLE_RESULT = "extra_result_fulltimetable_filters";
    String EXTRA_FOR_RESULT = "extra_started_for_result";
    String EXTRA_FOR_STOP_CONFIG = "extra_started_for_stop_config";
    String EXTRA_IS_NOTIFICATION = "extra_notification_is_notification";
    String EXTRA_LAST_DATE = "extra_result_stop_info";
    String EXTRA_LINES_TABLE_FULLTIMETABLE = "extra_filltimetable_lines_table";
    String EXTRA_LOCATION1_DESC = "extra_location1_desc";
    String EXTRA_LOCATION1_LAT = "extra_location1_lat";
    String EXTRA_LOCATION1_LON = "extra_location1_lon";
    String EXTRA_LOCATION2_DESC = "extra_location2_desc";
    String EXTRA_LOCATION2_LAT = "extra_location2_lat";
    String EXTRA_LOCATION2_LON = "extra_location2_lon";
    String EXTRA_NOTIF_CONTENT_ID = "extra_notification_content_intent";
    String EXTRA_NOTIF_DETAIL_URL = "extra_notification_detail_url";
    String EXTRA_NOTIF_PREFIX = "extra_notification_";
    String EXTRA_NOTIF_SECTION_ID = "extra_notification_section_id";
    String EXTRA_NOTIF_TYPE = "extra_notification_tipo_notifica";
    String EXTRA_PREFIX = "extra_";
    String EXTRA_RESULT_INDEX = "extra_result_index";
    String EXTRA_ROUTE_DEPARTURE_TIME = "extra_departure_time";
    String EXTRA_SECTION_ID = "extra_section_id";
    String EXTRA_SECTION_TITLE = "extra_notification_section_title";
    String EXTRA_SOURCE_COORD = "extra_source_coordinate";
    String EXTRA_START_ADDRESS = "extra_start_address";
    String EXTRA_STOP_CODE = "extra_stop_palina";
    String EXTRA_STOP_ID = "extra_stop_id";
    String EXTRA_STOP_IS_FAV = "extra_stop_favorite";
    String EXTRA_STOP_NAME = "extra_stop_name";
    String EXTRA_TIME_END_FULLTIMETABLE = "extra_fulltimetable_time_end";
    String EXTRA_TIME_START_FULLTIMETABLE = "extra_fulltimetable_time_start";
    String EXTRA_WEBVIEW_URL = "";
    int GAPI_AUTOCOMPLETE_DELAY = 600;
    /**
     * 0.06666667 is 1/15 rounded to a float, so an icon width derived from it is one fifteenth of
     * the reference width.
     */
    float GAPI_MAP_ICON_W_RATIO = 0.06666667f;
    float GAPI_MAP_ZOOM_DEF = 15.0f;
    float GAPI_MAP_ZOOM_MIN_NEARBY_STOPS = 12.6f;
    float GAPI_MAP_ZOOM_MIN_RESALES = 12.6f;
    String GAPI_PLACE_COUNTRY = "";
    int GAPI_PLACE_TIMEOUT = 30000;
    int GET_DEVICE_ID_DELAY = 500;
    int GREY_OVERLAY_DELAY = 500;
    int GREY_OVERLAY_DURATION = 400;
    float HOME_BUTTON_H_W_RATIO = 0.94728684f;
    String ICO_AREA_PERSONALE = "https://app.transit.example/api/assets/immagini/A/icone/xxhdpi/ico_menu_configura.png";
    float MAP_POPUP_TOP_PERC = 0.46f;
    int MAX_DEVICEID_REQ = 5;
    int MAX_DOWNLOAD_REQ = 3;
    /**
     * 0.7786667 times a 375-unit width gives about 292 units; the ratio only scales, so the result
     * shrinks and grows with the width it multiplies.
     */
    float MENU_WIDTH_RATIO = 0.7786667f;
    int MIN_MSGTOKEN_LEN = 3;
    String NEARBY_RIGHT_IMAGE_ARROW = "nearby_right_image_arrow";
    String NEARBY_RIGHT_IMAGE_PREFERRED = "nearby_right_image_preferred";
    String NOTIF_ADMIN_CHANNEL_ID = "12345";
    int NOTIF_CHANNEL_COLOR = -65536;
    /**
     * Preference keys; renaming one makes values already saved under the old key unreachable.
     */
    String PREF_APPSTRUCTURE = "app_structure";
    String PREF_APP_LAUNCH_COUNT = "app_launch_count";
    String PREF_DEVICEID = "device_id";
    String PREF_LASTDATETIME = "last_structure_datetime";
    String PREF_LAST_REVIEW_REQUEST = "last_review_request_timestamp";
    String PREF_MSGTOKEN = "messaging_token";
    /**
     * The seven request codes run from 1001 to 1007 and are all distinct, so a result callback can
     * tell each caller apart by code alone.
     */
    int REQ_CODE_COORDS = 1001;
    int REQ_CODE_DESTINATION_COORDINATES = 1004;
    int REQ_CODE_FULLTIMETABLE_FILTERS = 1005;
    int REQ_CODE_ROUTE_FINDER_END_ADDRESS = 1007;
    int REQ_CODE_ROUTE_FINDER_START_ADDRESS = 1006;
    int REQ_CODE_SOURCE_COORDINATES = 1003;
    int REQ_CODE_STOP = 1002;
    int RESPONSE_CODE_DEVID_MISSING = 410;
    /**
     * 10368000000 equals 120 × 24 × 60 × 60 × SECONDS, that is 120 days' worth of SECONDS units.
     */
    long REVIEW_DAYS_THRESHOLD = 10368000000L;
    long REVIEW_LAUNCH_THRESHOLD = 6;
    /**
     * Multiplier for turning seconds into the unit used by the delays here; for example
     * GAPI_PLACE_TIMEOUT 30000 equals 30 × SECONDS.
     */
    int SECONDS = 1000;
    String START_FROM_PRICING_BEHAVIOR = "start_from_pricing";
    String START_FROM_REAL_TIME_BEHAVIOR = "start_from_realtime";
    String START_FROM_RESALES_BEHAVIOR = "start_from_resales";
    String START_FROM_ROUTE_FINDER_BEHAVIOR = "start_from_route_finder";
    String START_FROM_SETTINGS_BEHAVIOR = "start_from_settings";
    String TEST_DOWNLOADER_URL = "http://www.transit.example/images/banner-news/lavori-in-corso.png";
    boolean TEST_DOWNLOAD_FAKE_MODE = false;
    boolean TEST_MODE = false;
    String TEST_NEWS_URL = "http://www.transit.example/mo/news";
    boolean TEST_WS_FAKE_MODE = false;
    int TEST_WS_FAKE_MODE_DELAY = 500;
    String WS_DEVICE_TYPE = "";
    String WS_EMPTY_BODY = "{}";
    String WS_IMG_CACHE = "";
    /**
     * One shared StyleSpan instance; on an Android Spannable, setting a span object that is
     * already attached moves it instead of adding a second copy, so bolding several ranges of one
     * text needs separate spans.
     */
    CharacterStyle CHAR_STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    /**
     * South-west and north-east corners; both latitude pairs keep the south value lower (43.70
     * below 45.12 and 44.23 below 45.00), which LatLngBounds requires of its arguments.
     */
    LatLng COORD_SW = new LatLng(43.703858d, 9.146049d);
    LatLng COORD_NE = new LatLng(45.117421d, 13.235487d);
    LatLng MO_LATLNG = new LatLng(44.64683d, 10.925929d);
    LatLng RE_LATLNG = new LatLng(44.698471d, 10.631071d);
    LatLng PC_LATLNG = new LatLng(45.052084d, 9.693133d);
    LatLng DEFAULT_MAP_POSITION = new LatLng(44.665328d, 10.917543d);
    LatLng COORD_RE_SW = new LatLng(44.225076d, 10.146221d);
    LatLng COORD_RE_NE = new LatLng(44.998354d, 10.899696d);
    /**
     * LatLngBounds takes the south-west corner first and the north-east corner second; these
     * fields must stay below the corners they read, or the corners would still be null during
     * initialisation.
     */
    LatLngBounds COORD_BOUNDS_ER = new LatLngBounds(COORD_SW, COORD_NE);
    LatLngBounds COORD_BOUNDS_RE_ER = new LatLngBounds(COORD_RE_SW, COORD_RE_NE);
    /**
     * Default area when none is chosen; Areas.MO is one value of the Areas enum.
     */
    Areas REMOTE_DEF_AREA = Areas.MO;
    /**
     * Page used when the app resets; SPLASH maps to MainActivity through MenuPage.getDest().
     */
    MenuPage APP_RESET_PAGE = MenuPage.SPLASH;
    // Menu entry id -> activity opened for it
    Map<Integer, Class> StaticPages = new HashMap<Integer, Class>() {
        {
            // Filled once by an anonymous HashMap subclass's initialiser block; ids with no entry
            // here, such as 6 or 8, make get() return null.
            put(1, HomeActivity.class);
            put(2, SettingsActivity.class);
            put(3, TimeTableActivity.class);
            put(4, PricingActivity.class);
            put(5, ResalesActivity.class);
            put(7, RicaricaAbbonamentoActivity.class);
            put(11, PagaSanzioniActivity.class);
            put(12, RouteFinderActivity.class);
        }
    };

    /**
     * Each constant carries one of the START_FROM_ strings, and getBehavior() returns that string
     * unchanged; enum constants are already serialisable, so the interface adds no extra
     * behaviour.
     */
    enum AddressActivityBehavior implements Serializable {
        START_FROM_SETTINGS(Const.START_FROM_SETTINGS_BEHAVIOR),
        START_FROM_PRICING(Const.START_FROM_PRICING_BEHAVIOR),
        START_FROM_REAL_TIME(Const.START_FROM_REAL_TIME_BEHAVIOR),
        START_FROM_RESALES(Const.START_FROM_RESALES_BEHAVIOR),
        START_FROM_ROUTE_FINDER(Const.START_FROM_ROUTE_FINDER_BEHAVIOR);

        /**
         * Set only by the constructor and never reassigned.
         */
        private String behavior;

        AddressActivityBehavior(String _behavior) {
            this.behavior = _behavior;
        }

        public String getBehavior() {
            return this.behavior;
        }
    }

    /**
     * Each page carries the activity class that getDest() returns, so a page constant can be
     * turned directly into a class to start.
     */
    enum MenuPage {
        SPLASH(MainActivity.class),
        HOME(HomeActivity.class),
        ADDRESS(AddressActivity.class),
        STOPS(StopsActivity.class),
        STOP_INFO(StopInfoActivity.class),
        WEBVIEW(WebViewActivity.class),
        SETNG_LINES(SettingsLinesActivity.class),
        FULL_TIMETABLE(FullTimeTableActivity.class),
        PRICING_CALC(PricingCalcActivity.class),
        /**
         * TEST points at ResalesActivity, the same class that StaticPages maps to id 5.
         */
        TEST(ResalesActivity.class);
        
        private Class dest;

        private MenuPage(Class _dest) {
            this.dest = _dest;
        }

        public Class getDest() {
            return this.dest;
        }
    }

    /**
     * Each constant wraps one of the two NEARBY_RIGHT_IMAGE_ strings, which getCellType() hands
     * back as the cell's tag.
     */
    enum NearbyCellType {
        RIGHT_IMAGE_PREFERRED(Const.NEARBY_RIGHT_IMAGE_PREFERRED),
        RIGHT_IMAGE_ARROW(Const.NEARBY_RIGHT_IMAGE_ARROW);

        private String cellType;

        private NearbyCellType(String _cellType) {
            this.cellType = _cellType;
        }

        public String getCellType() {
            return this.cellType;
        }
    }
}
