/*
 * STAND-IN, not the real service. A plain stand-in for the Exaqt SOAP service (a .NET WCF service
 * that commands the controllers of a plant, which can't be had here). It serves the 16 operations
 * the app's ExaqtProxyClient calls, on 127.0.0.1, and computes every answer from a plain-text data
 * file that it reads (format below); SetSettingValue stores the value in memory. JDK only.
 *
 * Run: java exaqt.server.ExaqtServer dataFile port [user password] (port 0 = any free port);
 * in-process: new ExaqtServer(reader, user, password).start(0), then stop().
 *
 * Data file: one record a line, fields separated by '|', trimmed; blank lines and lines starting
 * with '#' are skipped. A record may only refer to records declared above it. [x] = optional.
 *   status      | id | name                                  status type (1 = active)
 *   unittype    | id | name [| description]
 *   sensortype  | id | name | unit symbol [| description]
 *   settingtype | id | name | unit symbol [| description]
 *   eventtype   | id | name                                  (30..35 as the app knows them)
 *   section     | recordId | parent recordId or - | name [| description]
 *   unit        | recordId | section | unittype id | status id | name [| description]
 *   controller  | recordId | unit | status id | name [| connection string [| online true/false]]
 *   sensor      | recordId | controller | sensortype id | status id | position | range from | range to [| description]
 *   setting     | recordId | controller | settingtype id | status id | address [| description]
 *   measurement | sensor | time | value
 *   series      | sensor | start | end | step | base | amplitude | period
 *                 measurements from start to end (inclusive) every step, value = base + amplitude *
 *                 sin(2 pi * local wall-clock time / period), rounded to 2 decimals
 *   event       | sensor | time | eventtype id [| measured value]   (the value becomes a measurement
 *                 of that sensor at that time, which the event carries)
 *   value       | setting | time | value [| user]                   (a setting value)
 * Times: "now", relative to the moment the data is loaded ("-2h", "-3d12h", "-30m", "-45s", "+1h"),
 * or absolute ISO 8601 ("2024-05-01T12:00:00Z"; without offset = local time). Durations (step,
 * period) are written the same way without sign ("2h", "10m", "1d"). Type record ids and the record
 * ids of measurements, events and values are derived (name-based UUIDs).
 *
 * Time rule: the app sends from/to as its local wall-clock time written as if it were UTC, so a
 * stored instant t is compared as t + offset(t). Aggregate buckets (minute, hour, day, calendar
 * month) are local-time buckets; every date in a reply is the true UTC instant.
 */
package exaqt.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class ExaqtServer {

    static final String TEMPURI = "http://tempuri.org/";
    static final String MODEL_NS = "http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String PATH = "/ExaqtServerService.svc/service";
    static final DateTimeFormatter OUT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final Pattern REL = Pattern.compile("([+-]?)(?:(\\d+)d)?(?:(\\d+)h)?(?:(\\d+)m)?(?:(\\d+)s)?");

    // ---- the data ----
    static final class Type { int id; String name, symbol, description, recordId; }
    static final class Section { String id, name, description, parent; }
    static final class Unit { String id, name, description, section; Type type, status; }
    static final class Controller { String id, name, unit, connection; Type status; boolean online; }
    static final class Sensor { String id, controller, description; Type type, status; int position; float from, to; }
    static final class Setting { String id, controller, description; Type type, status; int address; }
    static final class Measurement {
        final String id, sensor; final Instant time; final float value;
        Measurement(String id, String sensor, Instant time, float value) {
            this.id = id; this.sensor = sensor; this.time = time; this.value = value;
        }
    }
    static final class Event { String id, sensor; Instant time; Type type; Measurement measurement; }
    static final class SettingValue { String id, setting, user; Instant time; float value; }

    final Map<String, Map<Integer, Type>> types = new LinkedHashMap<>();
    final Map<String, Section> sections = new LinkedHashMap<>();
    final Map<String, Unit> units = new LinkedHashMap<>();
    final Map<String, Controller> controllers = new LinkedHashMap<>();
    final Map<String, Sensor> sensors = new LinkedHashMap<>();
    final Map<String, Setting> settings = new LinkedHashMap<>();
    final List<Measurement> measurements = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final List<SettingValue> values = new ArrayList<>();

    private final String user, password;
    private final Instant loaded;
    private HttpServer server;
    private ExecutorService executor;

    /** Reads the data; relative times count from now. user/password null = no authentication. */
    public ExaqtServer(Reader data, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        this.loaded = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        for (String k : new String[] {"status", "unittype", "sensortype", "settingtype", "eventtype"})
            types.put(k, new LinkedHashMap<>());
        BufferedReader in = new BufferedReader(data);
        String line;
        int no = 0;
        while ((line = in.readLine()) != null) {
            no++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            try {
                load(f, no);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("data line " + no + ": " + e.getMessage() + ": " + line, e);
            }
        }
        measurements.sort(Comparator.comparing(m -> m.time));
        events.sort(Comparator.comparing(e -> e.time));
        values.sort(Comparator.comparing(v -> v.time));
    }

    /** Listens on 127.0.0.1:port (0 = any free port); returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Every request path and every HTTP method reach the handler, and PATH is used only to
        // build url(), unlike a WCF endpoint, which answers only at its own address.
        server.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "exaqt-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    /** The URL the app is to use, e.g. http://127.0.0.1:PORT/ExaqtServerService.svc/service. */
    public synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2 && args.length != 4) {
            System.err.println("usage: ExaqtServer dataFile port [user password]");
            System.exit(2);
        }
        ExaqtServer s;
        try (Reader r = Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            s = new ExaqtServer(r, args.length == 4 ? args[2] : null, args.length == 4 ? args[3] : null);
        }
        s.start(Integer.parseInt(args[1]));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Exaqt stand-in serving " + s.url());
        System.out.flush();
    }

    // ---- loading ----
    private void load(String[] f, int no) {
        String k = f[0].toLowerCase();
        switch (k) {
            case "status": case "unittype": case "sensortype": case "settingtype": case "eventtype": {
                Type t = new Type();
                t.id = Integer.parseInt(need(f, 1)); t.name = need(f, 2);
                boolean sym = k.equals("sensortype") || k.equals("settingtype");
                if (sym) t.symbol = opt(f, 3);
                if (!k.equals("status") && !k.equals("eventtype")) t.description = opt(f, sym ? 4 : 3);
                t.recordId = uuid(k + ":" + t.id);
                types.get(k).put(t.id, t);
                break;
            }
            case "section": {
                Section s = new Section();
                s.id = need(f, 1);
                s.parent = "-".equals(need(f, 2)) ? null : ref(sections, f[2], "section");
                s.name = need(f, 3); s.description = opt(f, 4);
                sections.put(s.id, s);
                break;
            }
            case "unit": {
                Unit u = new Unit();
                u.id = need(f, 1); u.section = ref(sections, need(f, 2), "section");
                u.type = type("unittype", need(f, 3)); u.status = type("status", need(f, 4)); u.name = need(f, 5);
                u.description = opt(f, 6);
                units.put(u.id, u);
                break;
            }
            case "controller": {
                Controller c = new Controller();
                c.id = need(f, 1); c.unit = ref(units, need(f, 2), "unit"); c.status = type("status", need(f, 3));
                c.name = need(f, 4); c.connection = opt(f, 5); c.online = Boolean.parseBoolean(opt(f, 6));
                controllers.put(c.id, c);
                break;
            }
            case "sensor": {
                Sensor s = new Sensor();
                s.id = need(f, 1); s.controller = ref(controllers, need(f, 2), "controller");
                s.type = type("sensortype", need(f, 3)); s.status = type("status", need(f, 4));
                s.position = Integer.parseInt(need(f, 5)); s.from = Float.parseFloat(need(f, 6));
                s.to = Float.parseFloat(need(f, 7)); s.description = opt(f, 8);
                sensors.put(s.id, s);
                break;
            }
            case "setting": {
                Setting s = new Setting();
                s.id = need(f, 1); s.controller = ref(controllers, need(f, 2), "controller");
                s.type = type("settingtype", need(f, 3)); s.status = type("status", need(f, 4));
                s.address = Integer.parseInt(need(f, 5)); s.description = opt(f, 6);
                settings.put(s.id, s);
                break;
            }
            case "measurement":
                measurements.add(new Measurement(uuid("measurement:" + no), ref(sensors, need(f, 1), "sensor"),
                        time(need(f, 2)), Float.parseFloat(need(f, 3))));
                break;
            case "series": {
                String sensor = ref(sensors, need(f, 1), "sensor");
                long start = time(need(f, 2)).toEpochMilli(), end = time(need(f, 3)).toEpochMilli();
                long step = duration(need(f, 4)), period = duration(need(f, 7));
                double base = Double.parseDouble(need(f, 5)), amp = Double.parseDouble(need(f, 6));
                if (step <= 0 || period <= 0) throw new IllegalArgumentException("step and period must be positive");
                int i = 0;
                for (long t = start; t <= end; t += step, i++) {
                    double v = base + amp * Math.sin(2 * Math.PI * Math.floorMod(wall(t), period) / period);
                    measurements.add(new Measurement(uuid("series:" + no + ":" + i), sensor, Instant.ofEpochMilli(t),
                            (float) (Math.round(v * 100) / 100.0)));
                }
                break;
            }
            case "event": {
                Event e = new Event();
                e.sensor = ref(sensors, need(f, 1), "sensor"); e.time = time(need(f, 2));
                e.type = type("eventtype", need(f, 3)); e.id = uuid("event:" + no);
                if (opt(f, 4) != null) {
                    e.measurement = new Measurement(uuid("eventmeasurement:" + no), e.sensor, e.time,
                            Float.parseFloat(f[4]));
                    measurements.add(e.measurement);
                }
                events.add(e);
                break;
            }
            case "value": {
                SettingValue v = new SettingValue();
                v.setting = ref(settings, need(f, 1), "setting"); v.time = time(need(f, 2));
                v.value = Float.parseFloat(need(f, 3)); v.user = opt(f, 4); v.id = uuid("value:" + no);
                values.add(v);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown record kind " + f[0]);
        }
    }

    private static String need(String[] f, int i) {
        if (i >= f.length || f[i].isEmpty()) throw new IllegalArgumentException("field " + i + " missing");
        return f[i];
    }

    private static String opt(String[] f, int i) {
        return i < f.length && !f[i].isEmpty() ? f[i] : null;
    }

    private static String ref(Map<String, ?> map, String id, String what) {
        if (!map.containsKey(id)) throw new IllegalArgumentException("unknown " + what + " " + id);
        return id;
    }

    private Type type(String kind, String id) {
        Type t = types.get(kind).get(Integer.parseInt(id));
        if (t == null) throw new IllegalArgumentException("unknown " + kind + " " + id);
        return t;
    }

    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** A data-file time: now, relative to the load time, or absolute ISO (no offset = local). */
    private Instant time(String s) {
        if (s.equalsIgnoreCase("now")) return loaded;
        Matcher m = REL.matcher(s);
        if (m.matches() && s.matches(".*\\d.*")) return loaded.plusMillis(relative(m));
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException e) {
            return LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant();
        }
    }

    private static long duration(String s) {
        Matcher m = REL.matcher(s);
        if (!m.matches() || !s.matches(".*\\d.*")) throw new IllegalArgumentException("bad duration " + s);
        return relative(m);
    }

    private static long relative(Matcher m) {
        long ms = 0;
        long[] unit = {86400000L, 3600000L, 60000L, 1000L};
        for (int i = 0; i < 4; i++)
            if (m.group(i + 2) != null) ms += Long.parseLong(m.group(i + 2)) * unit[i];
        return "-".equals(m.group(1)) ? -ms : ms;
    }

    /** Local wall-clock millis of an instant, as the app writes its times. */
    static long wall(long t) {
        return t + TimeZone.getDefault().getOffset(t);
    }

    /** A request date: ISO 8601, Z or offset or none (none = as written). Returns its millis as written in UTC. */
    static long requestTime(String s) {
        try {
            return OffsetDateTime.parse(s).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli();
        }
    }

    // ---- HTTP ----
    private void exchange(HttpExchange ex) throws IOException {
        try {
            if (user != null && !authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Exaqt\"");
                ex.sendResponseHeaders(401, -1);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            int code = 200;
            String reply;
            try {
                reply = answer(body);
            } catch (Exception e) {
                code = 500;
                reply = fault(e.getMessage() == null ? e.toString() : e.getMessage());
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return false;
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return pair.equals(user + ":" + (password == null ? "" : password));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String fault(String message) {
        return "<s:Envelope xmlns:s=\"" + SOAP_NS + "\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
                + "<faultstring xml:lang=\"en-US\">" + esc(message) + "</faultstring></s:Fault></s:Body></s:Envelope>";
    }

    // ---- SOAP ----
    /** Parses a request and returns the reply envelope; throws on an unknown or malformed request.
     * Dispatches on the body element's local name (the SOAPAction header names the same operation). */
    synchronized String answer(byte[] body) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        db.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
        Document doc = db.parse(new ByteArrayInputStream(body));
        Element env = doc.getDocumentElement();
        if (!"Envelope".equals(env.getLocalName())) throw new IllegalArgumentException("no SOAP envelope");
        Element b = child(env, "Body");
        Element op = b == null ? null : first(b);
        if (op == null) throw new IllegalArgumentException("no operation in the SOAP body");
        // Only the body element's local name picks the operation and the SOAPAction header is
        // never read, unlike a WCF service, which selects the operation by the action; here a
        // request whose action and body disagree is answered by the body.
        String name = op.getLocalName();
        String result = operation(name, op);
        StringBuilder r = new StringBuilder("<s:Envelope xmlns:s=\"" + SOAP_NS + "\"><s:Body><" + name
                + "Response xmlns=\"" + TEMPURI + "\"><" + name + "Result xmlns:a=\"" + MODEL_NS
                + "\" xmlns:i=\"" + XSI + "\"");
        if (result == null) r.append(" i:nil=\"true\"/>");
        else r.append('>').append(result).append("</").append(name).append("Result>");
        return r.append("</").append(name).append("Response></s:Body></s:Envelope>").toString();
    }

    /** The Result content of an operation: properties of one object, list items, or null for nil. */
    private String operation(String name, Element op) {
        switch (name) {
            case "GetTopSectionList":
                return list("Section", sections.values(), s -> s.parent == null, this::section);
            case "GetChildSectionList": { String id = id(op, "parentSection");
                return list("Section", sections.values(), s -> id != null && id.equals(s.parent), this::section); }
            case "GetUnitList": { String id = id(op, "section");
                return list("Unit", units.values(), u -> Objects.equals(u.section, id), this::unit); }
            case "GetControllerList": { String id = id(op, "unit");
                return list("Controller", controllers.values(), c -> Objects.equals(c.unit, id), this::controller); }
            case "GetSensorList": { String id = id(op, "controller");
                return list("Sensor", sensors.values(), s -> Objects.equals(s.controller, id), this::sensor); }
            case "GetSettingList": { String id = id(op, "controller");
                return list("Setting", settings.values(), s -> Objects.equals(s.controller, id), this::setting); }
            case "GetSensor": {
                String id = text(param(op, "sensorId"));
                return id == null || !sensors.containsKey(id) ? null : sensor(sensors.get(id));
            }
            case "GetOnlineMeasurement": {
                List<Measurement> ms = measurementsOf(id(op, "sensor"));
                return ms.isEmpty() ? null : measurement(ms.get(ms.size() - 1));
            }
            case "GetMeasurements": {
                return list("Measurement", inRange(op), m -> true, this::measurement);
            }
            case "GetIntervalMeasurements": return aggregate(op, 0);
            case "GetMinMeasurements": return aggregate(op, 1);
            case "GetMaxMeasurements": return aggregate(op, 2);
            case "GetLastEventBySensor": {
                List<Event> es = eventsOf(id(op, "sensor"));
                return es.isEmpty() ? null : event(es.get(es.size() - 1));
            }
            case "GetEventListBySensor": {
                List<Event> es = eventsOf(id(op, "sensor"));
                int max = Integer.parseInt(need(text(param(op, "maxResults")), "maxResults"));
                StringBuilder b = new StringBuilder();
                for (int i = es.size() - 1, n = 0; i >= 0 && n < max; i--, n++) b.append(wrap("Event", event(es.get(i))));
                return b.toString();
            }
            case "GetSettingValue": {
                SettingValue v = newestValue(id(op, "setting"));
                return v == null ? null : settingValue(v);
            }
            case "SetSettingValue": {
                Element value = param(op, "value");
                String id = id(op, "setting");
                if (id == null && value != null) id = id(value, "SettingId");
                if (id == null || !settings.containsKey(id)) return null;
                SettingValue v = new SettingValue();
                v.setting = id;
                v.value = Float.parseFloat(need(text(value == null ? null : param(value, "Value")), "value/Value"));
                v.user = text(param(value, "UserId"));
                if (v.user == null) v.user = user;
                v.time = Instant.now();
                v.id = UUID.randomUUID().toString();
                values.add(v);
                return settingValue(v);
            }
            default:
                throw new IllegalArgumentException("unknown operation " + name);
        }
    }

    /** Average (0), minimum (1) or maximum (2) per local bucket of intervalId within from..to. */
    private String aggregate(Element op, int kind) {
        String sensor = id(op, "sensor");
        int interval = Integer.parseInt(need(text(param(op, "intervalId")), "intervalId"));
        if (interval < 0 || interval > 3) throw new IllegalArgumentException("unknown intervalId " + interval);
        ZoneId zone = ZoneId.systemDefault();
        TreeMap<Instant, double[]> buckets = new TreeMap<>(); // start -> {sum, count, min, max}
        for (Measurement m : inRange(op)) {
            ZonedDateTime z = m.time.atZone(zone);
            z = interval == 0 ? z.truncatedTo(ChronoUnit.MINUTES) : interval == 1 ? z.truncatedTo(ChronoUnit.HOURS)
                    : interval == 2 ? z.truncatedTo(ChronoUnit.DAYS) : z.withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS);
            double[] a = buckets.computeIfAbsent(z.toInstant(),
                    k -> new double[] {0, 0, Double.MAX_VALUE, -Double.MAX_VALUE});
            a[0] += m.value;
            a[1]++;
            a[2] = Math.min(a[2], m.value);
            a[3] = Math.max(a[3], m.value);
        }
        StringBuilder b = new StringBuilder();
        for (Map.Entry<Instant, double[]> e : buckets.entrySet()) {
            double[] a = e.getValue();
            Measurement m = new Measurement(uuid("aggregate:" + kind + ":" + interval + ":" + sensor + ":" + e.getKey()),
                    sensor, e.getKey(), (float) (kind == 0 ? a[0] / a[1] : kind == 1 ? a[2] : a[3]));
            b.append(wrap("Measurement", measurement(m)));
        }
        return b.toString();
    }

    private List<Measurement> measurementsOf(String sensor) {
        return filter(measurements, m -> m.sensor.equals(sensor));
    }

    /** The sensor's measurements whose local wall-clock time lies within from..to (both inclusive). */
    private List<Measurement> inRange(Element op) {
        long from = date(op, "from"), to = date(op, "to");
        return filter(measurementsOf(id(op, "sensor")),
                m -> wall(m.time.toEpochMilli()) >= from && wall(m.time.toEpochMilli()) <= to);
    }

    private List<Event> eventsOf(String sensor) {
        return filter(events, e -> e.sensor.equals(sensor));
    }

    private static <T> List<T> filter(Collection<T> items, Predicate<T> keep) {
        List<T> r = new ArrayList<>();
        for (T t : items) if (keep.test(t)) r.add(t);
        return r;
    }

    private SettingValue newestValue(String setting) {
        SettingValue newest = null;
        for (SettingValue v : values)
            if (v.setting.equals(setting) && (newest == null || !v.time.isBefore(newest.time))) newest = v;
        return newest;
    }

    // ---- request reading (local names only) ----
    private static Element child(Element e, String localName) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && localName.equals(n.getLocalName())) return (Element) n;
        return null;
    }

    private static Element first(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) return (Element) n;
        return null;
    }

    /** A child element, or null when absent or xsi:nil. */
    private static Element param(Element e, String localName) {
        Element c = e == null ? null : child(e, localName);
        return c == null || "true".equals(c.getAttributeNS(XSI, "nil")) ? null : c;
    }

    private static String text(Element e) {
        if (e == null) return null;
        String t = e.getTextContent().trim();
        return t.isEmpty() ? null : t;
    }

    /** The RecordId of the object parameter of that name (null when absent). */
    private static String id(Element op, String name) {
        return text(param(param(op, name), "RecordId"));
    }

    private static long date(Element op, String name) {
        return requestTime(need(text(param(op, name)), name));
    }

    private static String need(String s, String name) {
        if (s == null) throw new IllegalArgumentException("parameter " + name + " missing");
        return s;
    }

    // ---- reply writing: each method writes an object's properties, in the service's (alphabetical) order ----
    private static <T> String list(String tag, Collection<T> items, Predicate<T> keep, Function<T, String> props) {
        StringBuilder b = new StringBuilder();
        for (T t : filter(items, keep)) b.append(wrap(tag, props.apply(t)));
        return b.toString();
    }

    private static String wrap(String tag, String props) {
        return "<a:" + tag + ">" + props + "</a:" + tag + ">";
    }

    private static String nil(String tag) {
        return "<a:" + tag + " i:nil=\"true\"/>";
    }

    /** A text property; null or empty text is left out (an empty element would read as an object). */
    private static String el(String tag, Object text) {
        if (text == null || text.toString().isEmpty()) return "";
        return "<a:" + tag + ">" + esc(text.toString()) + "</a:" + tag + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String type(Type t) {
        return el("Description", t.description) + el("Id", t.id) + el("Name", t.name) + el("RecordId", t.recordId)
                + el("UnitSymbol", t.symbol);
    }

    private String section(Section s) {
        return el("Description", s.description) + el("Name", s.name)
                + (s.parent == null ? nil("ParentRecordId") : wrap("ParentRecordId", section(sections.get(s.parent))))
                + el("RecordId", s.id);
    }

    private String unit(Unit u) {
        return el("Description", u.description) + el("Name", u.name) + el("RecordId", u.id)
                + wrap("SectionId", section(sections.get(u.section))) + wrap("StatusTypeId", type(u.status))
                + wrap("UnitTypeId", type(u.type));
    }

    private String controller(Controller c) {
        return nil("CommunicationTypeId") + el("ConnectionString", c.connection) + nil("ControllerServer")
                + nil("ControllerTypeId") + el("Name", c.name) + el("OnlineMeasurement", c.online) + el("RecordId", c.id)
                + wrap("StatusTypeId", type(c.status)) + wrap("UnitId", unit(units.get(c.unit)));
    }

    private String sensor(Sensor s) {
        return wrap("ControllerId", controller(controllers.get(s.controller))) + el("Description", s.description)
                + el("RecordId", s.id) + el("SensorPosition", s.position) + wrap("SensorTypeId", type(s.type))
                + wrap("StatusTypeId", type(s.status)) + el("ValueRangeFrom", Float.toString(s.from))
                + el("ValueRangeTo", Float.toString(s.to));
    }

    private String setting(Setting s) {
        return wrap("ControllerId", controller(controllers.get(s.controller))) + el("Description", s.description)
                + el("RecordId", s.id) + el("SettingAddress", s.address) + wrap("SettingTypeId", type(s.type))
                + wrap("StatusTypeId", type(s.status));
    }

    private String measurement(Measurement m) {
        return el("DateTime", OUT.format(m.time)) + el("RecordId", m.id)
                + wrap("SensorId", sensor(sensors.get(m.sensor))) + el("Value", Float.toString(m.value));
    }

    private String event(Event e) {
        Sensor s = sensors.get(e.sensor);
        return wrap("ControllerId", controller(controllers.get(s.controller))) + el("DateTime", OUT.format(e.time))
                + wrap("EventTypeId", type(e.type))
                + (e.measurement == null ? nil("MeasurementId") : wrap("MeasurementId", measurement(e.measurement)))
                + el("RecordId", e.id) + wrap("SensorId", sensor(s));
    }

    private String settingValue(SettingValue v) {
        return el("DateTime", OUT.format(v.time)) + el("RecordId", v.id)
                + wrap("SettingId", setting(settings.get(v.setting))) + el("UserId", v.user)
                + el("Value", Float.toString(v.value));
    }
}
