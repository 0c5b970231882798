/*
 * Describes one app section, with separate visibility, position, icon and title for the home
 * screen and the menu. It also holds a page title, a kind (static, webview or external), an
 * optional counter, and a URL and per-platform strings. Two factories build a section for only one
 * of the two places. Gson maps the Type constants from lowercase JSON strings through
 * SerializedName.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

public class Section {

    /**
     * pos_home and pos_menu, like show_home and show_menu, are independent, so a section can
     * appear in both places at different positions.
     */
    int id;
    int pos_home;
    int pos_menu;
    boolean show_menu;
    boolean show_home;
    Type type;
    /**
     * Counter has no SerializedName, so Gson matches JSON values against the exact constant names
     * NEWS and INFOTRAFFICO.
     */
    Counter counter;
    String webview_url;
    String external_ios_str;
    String external_android_str;
    String icon_home;
    String icon_menu;
    String title_home;
    String title_menu;
    String title_page;

    /**
     * Builds a home-only section: show_menu stays false and type and counter stay null. For
     * example, makeFakeHomeSection(3, "X") yields id 3, pos_home 3, and "X" as both title_home and
     * title_page, with a fixed icon URL.
     */
    public static Section makeFakeHomeSection(int id, String label) {
        Section fake = new Section();
        fake.setId(id);
        fake.setShow_home(true);
        fake.setIcon_home("http://www.transit.example/images/banner-news/lavori-in-corso.png");
        fake.setTitle_home(label);
        // Reads title_home back after it is set, so the page title equals label; swapping these
        // two lines would copy null instead.
        fake.setTitle_page(fake.getTitle_home());
        fake.setPos_home(id);
        return fake;
    }
    
    /**
     * Mirrors makeFakeHomeSection for the menu: show_home stays false, pos_menu takes id, and
     * title_page copies title_menu.
     */
    public static Section makeFakeMenuSection(int id, String label) {
        Section fake = new Section();
        fake.setId(id);
        fake.setShow_menu(true);
        fake.setIcon_menu("http://www.transit.example/images/banner-news/lavori-in-corso.png");
        fake.setTitle_menu(label);
        fake.setTitle_page(fake.getTitle_menu());
        fake.setPos_menu(id);
        return fake;
    }

    /**
     * JSON values "static", "webview" and "external" map to these constants; any other string
     * leaves type null under Gson's enum handling.
     */
    public enum Type {
        @SerializedName("static")
        STATIC,
        @SerializedName("webview")
        WEBVIEW,
        @SerializedName("external")
        EXTERNAL
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPos_home() {
        return pos_home;
    }

    public void setPos_home(int pos_home) {
        this.pos_home = pos_home;
    }

    public int getPos_menu() {
        return pos_menu;
    }

    public void setPos_menu(int pos_menu) {
        this.pos_menu = pos_menu;
    }

    public boolean isShow_home() {
        return show_home;
    }

    public void setShow_home(boolean show_home) {
        this.show_home = show_home;
    }

    public boolean isShow_menu() {
        return show_menu;
    }

    public void setShow_menu(boolean show_menu) {
        this.show_menu = show_menu;
    }

    public Section.Type getType() {
        return type;
    }

    public void setType(Section.Type type) {
        this.type = type;
    }

    public Counter getCounter() {
        return counter;
    }

    public void setCounter(Counter counter) {
        this.counter = counter;
    }

    public String getWebview_url() {
        return webview_url;
    }

    public void setWebview_url(String webview_url) {
        this.webview_url = webview_url;
    }

    public String getExternal_ios_str() {
        return external_ios_str;
    }

    public void setExternal_ios_str(String external_ios_str) {
        this.external_ios_str = external_ios_str;
    }

    public String getExternal_android_str() {
        return external_android_str;
    }

    public void setExternal_android_str(String external_android_str) {
        this.external_android_str = external_android_str;
    }

    public String getIcon_home() {
        return icon_home;
    }

    public void setIcon_home(String icon_home) {
        this.icon_home = icon_home;
    }

    public String getIcon_menu() {
        return icon_menu;
    }

    public void setIcon_menu(String icon_menu) {
        this.icon_menu = icon_menu;
    }

    public String getTitle_home() {
        return title_home;
    }

    public void setTitle_home(String title_home) {
        this.title_home = title_home;
    }

    public String getTitle_menu() {
        return title_menu;
    }

    public void setTitle_menu(String title_menu) {
        this.title_menu = title_menu;
    }

    public String getTitle_page() {
        return title_page;
    }

    public void setTitle_page(String title_page) {
        this.title_page = title_page;
    }

    public enum Counter {
        NEWS, INFOTRAFFICO
    }

}
