/*
 * Part of the stand-in server (StandInServer): stands in for the company's web pages that the app's
 * web view sections open, and their icons.
 */
package standin;

import standin.Router.Reply;
import standin.Router.Req;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the stand-in serves itself: pages of the webview sections and icons. */
final class PageHandlers {
    private PageHandlers() {
    }

    private static final Pattern ICON_NAME = Pattern.compile("[A-Za-z0-9_-]+");
    private static final Pattern ICON_COLOUR = Pattern.compile("_([0-9A-Fa-f]{6})$");
    private static final Map<String, byte[]> icons = new ConcurrentHashMap<>();

    static void routes(Router r, StandInServer s) {
        r.addOpen("GET", Paths.pattern(Paths.PAGES), req -> page(s, req));
        r.addOpen("GET", Paths.pattern(Paths.ICONS), PageHandlers::icon);
    }

    /** The page's items as HTML; a known device named in the query has now seen them all. */
    static Reply page(StandInServer s, Req req) {
        DataSet.Page page = s.data.app.pagine.get(req.group(1));
        if (page == null)
            return Reply.error(404, "Pagina non trovata");
        String device = req.query.get(Paths.WEBVIEW_DEVICE_PARAM);
        if (s.state.isKnownDevice(device))
            for (DataSet.Item item : page.voci)
                s.state.seenBy(device).add(req.group(1) + ":" + item.id);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html lang=\"it\"><head><meta charset=\"utf-8\"><title>")
                .append(esc(page.titolo)).append("</title></head><body><h1>").append(esc(page.titolo)).append("</h1>");
        for (DataSet.Item item : page.voci) {
            html.append("<article><h2>").append(esc(item.titolo)).append("</h2><time>").append(item.data)
                    .append("</time><p>").append(esc(item.testo)).append("</p>");
            if (item.link != null)
                html.append("<p><a href=\"").append(esc(item.link)).append("\">Approfondisci</a></p>");
            html.append("</article>");
        }
        // the other pages, as a site links its sections
        html.append("<nav>");
        for (Map.Entry<String, DataSet.Page> other : s.data.app.pagine.entrySet())
            if (!other.getKey().equals(req.group(1)))
                html.append("<a href=\"").append(String.format(Paths.PAGES, other.getKey())).append("\">")
                        .append(esc(other.getValue().titolo)).append("</a>");
        return Reply.html(html.append("</nav></body></html>").toString());
    }

    /** A 64x64 PNG dot; the colour is the name's trailing _RRGGBB, else derived from the name. */
    static Reply icon(Req req) {
        String name = req.group(1);
        if (!ICON_NAME.matcher(name).matches())
            return Reply.error(404, "Icona non trovata");
        return new Reply(200, "image/png", icons.computeIfAbsent(name, PageHandlers::draw));
    }

    private static byte[] draw(String name) {
        Matcher m = ICON_COLOUR.matcher(name);
        int rgb = m.find() ? Integer.parseInt(m.group(1), 16) : name.hashCode() & 0xFFFFFF;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(rgb));
        g.fillOval(2, 2, 60, 60);
        g.setColor(Color.WHITE);
        g.fillOval(22, 22, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
