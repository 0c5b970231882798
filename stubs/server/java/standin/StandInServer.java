/*
 * Stand-in for the bus company's app web services, which cannot be reached from here.
 * A small HTTP server on 127.0.0.1:18765 (the host and paths of the app's ws_* strings) that
 * computes its replies from the data set in stubs/server/data/standin and from in-memory state
 * per device and per user. Tests and the start command run it in-process.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import standin.Router.Reply;
import standin.Router.Req;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Use {@link #get()}, then {@link #start()} / {@link #stop()}. State survives stop/start (as on a
 * real server that was only unreachable); {@link #reset()} clears it.
 */
public final class StandInServer {

    public static final int PORT = Paths.PORT;

    private static final StandInServer INSTANCE = new StandInServer();

    final DataSet data = DataSet.load();
    final State state = new State();
    private final Router router = new Router();
    private volatile boolean updateRequired;
    private HttpServer http;
    private ExecutorService pool;

    private StandInServer() {
        DeviceHandlers.routes(router, this);
        StructureHandlers.routes(router, this);
        PageHandlers.routes(router, this);
        TopUpHandlers.routes(router, this);
        FareHandlers.routes(router, this);
        ResaleHandlers.routes(router, this);
        DirectionsHandlers.routes(router, this);
        SettingsHandlers.routes(router, this);
        StopHandlers.routes(router, this);
        FineHandlers.routes(router, this);
        UserHandlers.routes(router, this);
        ShopHandlers.routes(router, this);
    }

    public static StandInServer get() {
        return INSTANCE;
    }

    /** Starts listening on 127.0.0.1:{@value #PORT}; does nothing if already running. */
    public synchronized void start() throws IOException {
        if (http != null)
            return;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        server.start();
        http = server;
    }

    /** Stops listening at once ("server down"); the state is kept. */
    public synchronized void stop() {
        if (http == null)
            return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
        pool = null;
    }

    public synchronized boolean isRunning() {
        return http != null;
    }

    /** Base URL the app's strings point at, e.g. for building expected URLs in tests. */
    public static String baseUrl() {
        return Paths.BASE;
    }

    // ---- test hooks ----

    /** Registers a device as the app would and returns its new id (to put in the app's settings). */
    public String registerDevice() {
        return state.register(new com.google.gson.JsonObject()).get("id").getAsString();
    }

    public boolean isKnownDevice(String id) {
        return state.isKnownDevice(id);
    }

    /** Forgets a device id: its next request answers 410. */
    public void forgetDevice(String id) {
        state.forgetDevice(id);
    }

    /** While on, every request carrying the device-id header answers 428 (mandatory update). */
    public void setUpdateRequired(boolean on) {
        updateRequired = on;
    }

    /** Access tokens issued from now on live this long (default one hour). */
    public void setAccessTokenLifetime(java.time.Duration lifetime) {
        state.accessTokenLifetimeMs = lifetime.toMillis();
    }

    /** Every access token issued so far has expired: the next Bearer call answers 401. */
    public void expireAccessTokens() {
        state.accessTokens.replaceAll((k, t) -> new State.Token(t.email, 0));
    }

    /** Every refresh token issued so far has expired: the next refresh is refused. */
    public void expireRefreshTokens() {
        state.refreshTokens.replaceAll((k, t) -> new State.Token(t.email, 0));
    }

    /** The fine payment outcomes posted so far (PagaVerbale bodies), in order. */
    public java.util.List<com.google.gson.JsonObject> fineOutcomes() {
        return new java.util.ArrayList<>(state.fineOutcomes);
    }

    /** Clears all state (devices, seen items, users' changes, tokens, …) and the 428 switch. */
    public void reset() {
        state.reset();
        UserHandlers.seed(this);
        ShopHandlers.seed(this);
        updateRequired = false;
    }

    // ---- dispatch ----

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try (InputStream in = ex.getRequestBody()) {
            Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            reply = dispatch(req);
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Req req) throws Exception {
        Router.Route route = router.find(req);
        if (route == null)
            return req.wrongMethod ? Reply.error(405, "Metodo non ammesso") : Reply.error(404, "Servizio non trovato");
        String device = req.deviceId();
        if (device != null) {
            if (updateRequired)
                return Reply.error(428, "È necessario aggiornare l'app per continuare");
            if (route.checkDevice && !state.isKnownDevice(device))
                return Reply.error(410, "Dispositivo non registrato");
        }
        return route.handler.handle(req);
    }
}
