/*
 * Local replacement for the GeoTalk advisory SOAP service (geotalker.asmx), its audio files and sponsor images,
 * written for this project (not part of the app); data: stubs/data/geotalk.txt.
 * Replies are shaped for the app's reading of ksoap's text form (one wrapper element under METHODResult).
 */
package stubs;

import static stubs.StubServers.el;
import static stubs.StubServers.fmt;
import static stubs.StubServers.num;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class GeoTalkStub {
    private final Data d;
    private final Road road;
    private final AtomicInteger connIds, reportIds, deviceIds, routeIds;
    private final Set<String> debugDevices = java.util.concurrent.ConcurrentHashMap.newKeySet();

    GeoTalkStub(Data d) {
        this.d = d;
        road = new Road(d.rows("road"));
        connIds = new AtomicInteger((int) d.num("server", "connectionIdBase"));
        reportIds = new AtomicInteger((int) d.num("server", "reportIdBase"));
        deviceIds = new AtomicInteger((int) d.num("server", "deviceIdBase"));
        routeIds = new AtomicInteger((int) d.num("server", "routeIdBase"));
    }

    StubServers.Reply handle(StubServers.Req q) throws Exception {
        String p = q.path;
        if (p.equalsIgnoreCase("/gtsvc/geotalker.asmx")) {
            return StubServers.soap(q, "", this::call);
        }
        if (p.startsWith("/gtsvc/audio/") && p.endsWith(".mp3")) {
            String file = p.substring("/gtsvc/audio/".length());
            record("audio", "file", file);
            for (String section : new String[]{"advisories", "sticky"}) {
                for (Map<String, String> r : d.rows(section)) {
                    if (r.get("FileName").equals(file)) {
                        return new StubServers.Reply(200, "audio/mpeg", StubServers.mp3(r.containsKey("desc") ? r.get("desc") : r.get("text")));
                    }
                }
            }
        }
        if (p.startsWith("/gtsvc/img/") && p.endsWith(".png")) {
            String img = p.substring("/gtsvc/img/".length(), p.length() - 4);
            record("img", "name", img);
            for (Map<String, String> r : d.rows("images")) {
                if (r.get("name").equals(img)) {
                    return new StubServers.Reply(200, "image/png",
                            StubServers.png(Integer.parseInt(r.get("width")), Integer.parseInt(r.get("height")), r.get("color"), false));
                }
            }
        }
        return null;
    }

    private static void record(String name, String key, String value) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put(key, value);
        StubServers.record(name, m);
    }

    private String call(String m, Map<String, String> p) throws Exception {
        if (m.equals("getConnectionIDxml")) {
            return connection();
        }
        if (m.startsWith("getPlayFileName") || m.equals(config("function_getPlayFileName"))) {
            return playFile(p.containsKey("ConnectionGpsLogXMLString") ? fromBatch(p.get("ConnectionGpsLogXMLString")) : p);
        }
        if (m.equals("getMapAdvisories")) {
            return mapAdvisories(p);
        }
        if (m.equals("waiUpdate")) {
            return whereAmI(p);
        }
        if (m.equals("getDirectionsRoute")) {
            return directions(p);
        }
        if (m.equals("logCustomerReport") || m.equals(config("function_logCustomerReport"))) {
            if (nz(p.get("strText")).trim().isEmpty()) {
                return "-1";
            }
            Map<String, String> report = new LinkedHashMap<>(p);
            report.put("service", "geotalk");
            report.put("id", String.valueOf(reportIds.incrementAndGet()));
            StubServers.addReport(report);
            return report.get("id");
        }
        if (m.equals("createDeviceId")) {
            String id = "DBG" + deviceIds.incrementAndGet();
            debugDevices.add(id);
            return id;
        }
        if (m.equals("clearDeviceData")) {
            String id = nz(p.get("DeviceID"));
            Map<String, Long> played = StubServers.played(id);
            int n = played.size();
            played.clear();
            debugDevices.remove(id);
            return String.valueOf(n);
        }
        return null;
    }

    private String config(String key) {
        Map<String, String> over = StubServers.state("config");
        return over != null && over.containsKey(key) ? over.get(key) : d.get("connection", key);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    // ---- getConnectionIDxml ----

    private String connection() {
        StringBuilder sb = new StringBuilder("<Root><row>");
        sb.append(el("ConnectionID", connIds.incrementAndGet()));
        for (String key : d.settings("connection").keySet()) {
            sb.append(el(key, config(key)));
        }
        sb.append("</row>");
        for (Map<String, String> r : d.rows("states")) {
            sb.append(item("GetStateDefaultsXMLDoc", "appid", r.get("appid"), "abbr", r.get("abbr"),
                    "op_selected", r.get("selected"), "op_text", r.get("text")));
        }
        for (Map<String, String> r : d.rows("advtypes")) {
            sb.append(item("GetStateOptionsXMLDoc", "op_text", r.get("text"), "op_value", r.get("value"),
                    "op_selected", r.get("selected"), "op_type", r.get("state")));
        }
        String[][] lists = {{"radius", "GetRadiusDefaultsXMLDoc"}, {"waittime", "GetWaitTimeDefaultsXMLDoc"}, {"slowdown", "GetSlowdownDefaultsXMLDoc"}};
        for (String[] list : lists) {
            for (Map<String, String> r : d.rows(list[0])) {
                sb.append(item(list[1], "op_value", r.get("value"), "op_text", r.get("text"), "op_selected", r.get("selected")));
            }
        }
        for (Map<String, String> r : d.rows("emergency")) {
            sb.append(item("GetEmergencyListXMLDoc", "op_value", r.get("value"), "op_text", r.get("text"), "op_type", r.get("type")));
        }
        return sb.append("</Root>").toString();
    }

    /** <P_item><P_k1>v1</P_k1>...</P_item> */
    private static String item(String prefix, String... kv) {
        StringBuilder sb = new StringBuilder("<" + prefix + "_item>");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(el(prefix + "_" + kv[i], kv[i + 1]));
        }
        return sb.append("</" + prefix + "_item>").toString();
    }

    // ---- position on the highway ----

    /** The GPSCalc* values for a position (roadway fields empty when off the highway). */
    private Map<String, String> calc(Road.Spot s, Double heading, Double speed) {
        Map<String, String> c = new LinkedHashMap<>();
        boolean on = s != null && s.miles <= d.num("server", "offRoadMiles");
        int dir = on ? travelDir(s, heading) : 0;
        String before = on ? road.named(s.milepost, -1) : null, after = on ? road.named(s.milepost, 1) : null;
        String details = "";
        if (before != null && after != null && !before.equals(after)) {
            details = "between " + before + " and " + after;
        } else if (before != null || after != null) {
            details = "near " + (before != null ? before : after);
        }
        String mph = speed == null || speed < 0 ? "" : fmt(speed * 2.23694, 0);
        c.put("GPSCalcHeading", heading == null ? "" : fmt(heading, 0));
        c.put("GPSCalcRoadway", on ? d.get("road", "roadway") : "");
        c.put("GPSCalcRoadwayName", on ? d.get("road", "roadwayName") : "");
        c.put("GPSCalcMilePost", on ? fmt(s.milepost, 1) : "");
        c.put("GPSCalcMilePostName", on ? "Milepost " + fmt(s.milepost, 1) : "");
        c.put("GPSCalcDirection", dir > 0 ? d.get("road", "incDir") : dir < 0 ? d.get("road", "decDir") : "");
        c.put("GPSCalcDirectionBound", dir > 0 ? d.get("road", "incBound") : dir < 0 ? d.get("road", "decBound") : "");
        c.put("GPSCalcDistance", s == null ? "" : fmt(s.miles, 2));
        c.put("GPSCalcSpeedMPH", mph);
        c.put("GPSCalcAvgSpeedMPH", mph);
        c.put("GPSCalcLocationDetails", details);
        return c;
    }

    /** 1 = towards increasing mileposts, -1 = decreasing, 0 = unknown heading. */
    private static int travelDir(Road.Spot s, Double heading) {
        if (heading == null || heading < 0) {
            return 0;
        }
        return Math.cos(Math.toRadians(heading - s.bearing)) >= 0 ? 1 : -1;
    }

    private static boolean listed(String csv, String value) {
        if (csv == null || csv.trim().isEmpty()) {
            return true;
        }
        for (String v : csv.split(",")) {
            if (v.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    // ---- getPlayFileName ----

    /** Batch mode: the Geotracker XML as normal-mode parameters, the position from its last GPS log item. */
    private Map<String, String> fromBatch(String xml) throws Exception {
        Element root = StubServers.parseXml(xml.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
        Map<String, String> p = StubServers.children(root);
        p.put("lastFilePlayed", p.get("LastFilePlayed"));
        p.put("NonIntMileRange", p.get("MileRange"));
        NodeList logs = root.getElementsByTagName("gLogItem");
        if (logs.getLength() > 0) {
            p.putAll(StubServers.children((Element) logs.item(logs.getLength() - 1)));
        }
        p.put("gpsPassed", logs.getLength() > 0 ? "1" : "0");
        p.put("gpsLogCount", String.valueOf(logs.getLength()));
        StubServers.record("GeotrackerBatch", p);
        return p;
    }

    private String playFile(Map<String, String> p) throws Exception {
        String who = nz(p.get("DeviceID")).isEmpty() ? nz(p.get("ConnectionID")) : p.get("DeviceID");
        Map<String, Long> played = StubServers.played(who);
        long now = System.currentTimeMillis();
        for (String token : playedTokens(p.get("lastFilePlayed"))) {
            played.put(token, now);
        }
        Double la = num(nz(p.get("Latitude"))), ln = num(nz(p.get("Longitude")));
        Double heading = num(nz(p.get("Heading"))), speed = num(nz(p.get("Speed")));
        Road.Spot s = la == null || ln == null ? null : road.locate(la, ln);
        List<String> considered = new ArrayList<>();
        Map<String, String> adv = s == null ? null : nextAdvisory(p, s, la, ln, heading, played, now, considered);

        String root = d.get("server", "audioRoot");
        boolean sponsor = "1".equals(config("adSponsorEnabled"));
        Map<String, String> img = null;
        for (Map<String, String> r : d.rows("images")) {
            if (r.get("name").equals(d.get("server", "adImage"))) {
                img = r;
            }
        }
        StringBuilder sb = new StringBuilder("<Root><row>");
        sb.append(el("ConnectionID", p.get("ConnectionID")));
        sb.append(el("UrlPath", adv == null ? "" : java.net.URI.create(root + adv.get("FileName")).getPath()));
        sb.append(el("FileName", adv == null ? "-1" : adv.get("FileName")));
        sb.append(el("FilePath", adv == null ? "-1" : root + adv.get("FileName")));
        sb.append(el("FileType", adv == null ? "-1" : adv.get("FileType")));
        sb.append(el("AdImgUrl", sponsor && img != null ? d.get("server", "imgRoot") + img.get("name") + ".png" : ""));
        sb.append(el("AdImgWidth", sponsor && img != null ? img.get("width") : ""));
        sb.append(el("AdImgHeight", sponsor && img != null ? img.get("height") : ""));
        sb.append(el("AdImgClickUrl", sponsor && img != null ? d.get("server", "adImgClickUrl") : ""));
        sb.append(el("Debug", debugDevices.contains(nz(p.get("DeviceID")))
                ? "milepost " + (s == null ? "?" : fmt(s.milepost, 1)) + ", considered " + considered : ""));
        sb.append(el("appVerNum", d.get("server", "appVerNum")));
        for (Map.Entry<String, String> e : calc(s, heading, speed).entrySet()) {
            sb.append(el(e.getKey(), e.getValue()));
        }
        sb.append(el("gpsPassed", p.containsKey("gpsPassed") ? p.get("gpsPassed") : "1"));
        sb.append(el("EvtID", adv == null ? "" : adv.get("EvtID")));
        sb.append(el("EvtDetourPoints", adv == null ? "" : adv.get("detour")));
        sb.append("</row>");
        if (s != null) {
            for (Map<String, String> r : d.rows("sticky")) {
                double miles = Road.miles(la, ln, Double.parseDouble(r.get("lat")), Double.parseDouble(r.get("lng")));
                if (miles > d.num("server", "stickyMiles")) {
                    continue;
                }
                sb.append("<StickyPrompts_item>")
                        .append(el("EvtID", r.get("EvtID")))
                        .append(el("FilePath", root + r.get("FileName")))
                        .append(el("FileName", r.get("FileName")))
                        .append(el("EvtLatitude", r.get("lat")))
                        .append(el("EvtLongitude", r.get("lng")))
                        .append(el("EvtDistance", fmt(miles, 2)))
                        .append(el("EvtRadius", r.get("radius")))
                        .append(el("EvtLimitedRadius", r.get("limitedRadius")))
                        .append(el("GPSCalcDirection", r.get("dir")))
                        .append(el("heading", "-1"))
                        .append(el("FileExpires", r.get("expires")))
                        .append(el("FileValid", r.get("valid")))
                        .append(el("FileUpdated", r.get("updated")))
                        .append(el("lastUpdate", r.get("updated")))
                        .append("</StickyPrompts_item>");
            }
        }
        return sb.append("</Root>").toString();
    }

    /**
     * The advisory nearest ahead within MileRange along the highway (or within NonIntMileRange in a straight
     * line when off it), of the requested states and types, that the device has not reported as played within
     * its replay wait (TimeOutMinutes1, or TimeOutMinutes2 for timeout-2 advisories). DirectionalCalc "1" or an
     * unknown heading takes both directions.
     */
    private Map<String, String> nextAdvisory(Map<String, String> p, Road.Spot s, double la, double ln, Double heading,
                                             Map<String, Long> played, long now, List<String> considered) {
        Double range = num(nz(p.get("MileRange")));
        Double offRange = num(nz(p.get("NonIntMileRange")));
        double onMiles = range == null ? 10 : range, offMiles = offRange == null ? onMiles : offRange;
        boolean on = s.miles <= d.num("server", "offRoadMiles");
        int dir = "1".equals(p.get("DirectionalCalc")) ? 0 : travelDir(s, heading);
        Map<String, String> best = null;
        double bestMiles = 0;
        for (Map<String, String> r : d.rows("advisories")) {
            if (!listed(p.get("States"), r.get("state")) || !listed(p.get("AdvisoryTypes"), r.get("type"))) {
                continue;
            }
            double alat = Double.parseDouble(r.get("lat")), alng = Double.parseDouble(r.get("lng"));
            double miles;
            if (on) {
                double ahead = road.locate(alat, alng).milepost - s.milepost;
                if (dir != 0) {
                    String wanted = d.get("road", dir > 0 ? "incDir" : "decDir");
                    if (!r.get("dir").equals("B") && !r.get("dir").equals(wanted)) {
                        continue;
                    }
                    ahead *= dir;
                    if (ahead < 0) {
                        continue;
                    }
                }
                miles = Math.abs(ahead);
                if (miles > onMiles) {
                    continue;
                }
            } else {
                miles = Road.miles(la, ln, alat, alng);
                if (miles > offMiles) {
                    continue;
                }
            }
            Double wait = num(nz(p.get("2".equals(r.get("timeout")) ? "TimeOutMinutes2" : "TimeOutMinutes1")));
            Long t1 = played.get(r.get("EvtID")), t2 = played.get(r.get("FileName"));
            long last = Math.max(t1 == null ? 0 : t1, t2 == null ? 0 : t2);
            if (last > 0 && now - last < (wait == null ? 30 : wait) * 60000) {
                continue;
            }
            considered.add(r.get("EvtID"));
            if (best == null || miles < bestMiles) {
                best = r;
                bestMiles = miles;
            }
        }
        return best;
    }

    /**
     * File names and event ids in the device's played list: the texts of an XML list's leaf elements
     * and attributes (not those named like *time*), or the words of a plain list.
     */
    private static Set<String> playedTokens(String list) {
        Set<String> out = new HashSet<>();
        if (list == null || list.trim().isEmpty()) {
            return out;
        }
        if (list.trim().startsWith("<")) {
            try {
                Element root = StubServers.parseXml(("<list>" + list.trim().replaceFirst("^<\\?xml[^>]*\\?>", "") + "</list>")
                        .getBytes(StandardCharsets.UTF_8)).getDocumentElement();
                NodeList all = root.getElementsByTagName("*");
                for (int i = 0; i < all.getLength(); i++) {
                    Node n = all.item(i);
                    if (StubServers.firstChild(n) == null && !StubServers.name(n).toLowerCase().contains("time")) {
                        out.add(n.getTextContent().trim());
                    }
                    for (int j = 0; j < n.getAttributes().getLength(); j++) {
                        if (!StubServers.name(n.getAttributes().item(j)).toLowerCase().contains("time")) {
                            out.add(n.getAttributes().item(j).getNodeValue().trim());
                        }
                    }
                }
                out.remove("");
                return out;
            } catch (Exception e) {
                // not XML after all: read it as words below
            }
        }
        for (String w : list.split("[\\s,|:;<>/]+")) {
            if (!w.isEmpty()) {
                out.add(w);
            }
        }
        return out;
    }

    // ---- getMapAdvisories ----

    private String mapAdvisories(Map<String, String> p) {
        Double la = num(nz(p.get("Latitude"))), ln = num(nz(p.get("Longitude"))), range = num(nz(p.get("range")));
        StringBuilder sb = new StringBuilder("<Root>");
        for (Map<String, String> r : d.rows("advisories")) {
            if (!listed(p.get("states"), r.get("state")) || !listed(p.get("AdvisoryTypes"), r.get("type"))) {
                continue;
            }
            if (la != null && ln != null && range != null
                    && Road.miles(la, ln, Double.parseDouble(r.get("lat")), Double.parseDouble(r.get("lng"))) > range) {
                continue;
            }
            String icon = r.get("icon").startsWith("img:") ? d.get("server", "imgRoot") + r.get("icon").substring(4) + ".png" : r.get("icon");
            sb.append("<row>").append(el("lat", r.get("lat"))).append(el("lng", r.get("lng"))).append(el("desc", r.get("desc")))
                    .append(el("icon", icon)).append(el("title", r.get("title"))).append("</row>");
        }
        return sb.append("</Root>").toString();
    }

    // ---- waiUpdate ----

    private String whereAmI(Map<String, String> p) {
        Double la = num(nz(p.get("Latitude"))), ln = num(nz(p.get("Longitude")));
        if (la == null || ln == null) {
            return "<Root>" + el("ErrorMessage", "No location was given") + "</Root>";
        }
        StringBuilder sb = new StringBuilder("<Root><row>").append(el("ConnectionID", p.get("ConnectionID")));
        for (Map.Entry<String, String> e : calc(road.locate(la, ln), num(nz(p.get("Heading"))), num(nz(p.get("Speed")))).entrySet()) {
            sb.append(el(e.getKey(), e.getValue()));
        }
        return sb.append("</row></Root>").toString();
    }

    // ---- getDirectionsRoute ----

    /** "lat,lng" or a place of the data (its name, or "name, ..."), as {lat, lng}; null when unknown. */
    private double[] place(String s) {
        String[] parts = nz(s).split(",");
        if (parts.length == 2 && num(parts[0]) != null && num(parts[1]) != null) {
            return new double[]{num(parts[0]), num(parts[1])};
        }
        for (Map<String, String> r : d.rows("places")) {
            if (r.get("name").equalsIgnoreCase(parts[0].trim())) {
                return new double[]{Double.parseDouble(r.get("lat")), Double.parseDouble(r.get("lng"))};
            }
        }
        return null;
    }

    /** A route over the highway when joining it is shorter than the straight line, else the straight line. */
    private String directions(Map<String, String> p) {
        double[] a = place(p.get("origin")), b = place(p.get("destination"));
        List<double[]> pts = new ArrayList<>();
        String summary = "";
        double meters = 0, seconds = 0;
        if (a != null && b != null) {
            double direct = Road.miles(a[0], a[1], b[0], b[1]);
            Road.Spot sa = road.locate(a[0], a[1]), sb = road.locate(b[0], b[1]);
            pts.add(a);
            if (sa.miles + sb.miles < direct) {
                pts.addAll(road.between(sa, sb));
                summary = d.get("road", "roadwayName");
            } else {
                summary = "Local roads";
            }
            pts.add(b);
            double highway = summary.equals("Local roads") ? 0 : Math.abs(sb.milepost - sa.milepost);
            double total = 0;
            for (int i = 1; i < pts.size(); i++) {
                total += Road.miles(pts.get(i - 1)[0], pts.get(i - 1)[1], pts.get(i)[0], pts.get(i)[1]);
            }
            meters = total * 1609.344;
            seconds = 3600 * (highway / d.num("server", "highwayMph") + Math.max(0, total - highway) / d.num("server", "localMph"));
        }
        boolean ok = a != null && b != null;
        StringBuilder sb = new StringBuilder("<Root><row>");
        sb.append(el("row_id", routeIds.incrementAndGet()))
                .append(el("start_lat", ok ? fmt(a[0], 5) : "")).append(el("start_lng", ok ? fmt(a[1], 5) : ""))
                .append(el("end_lat", ok ? fmt(b[0], 5) : "")).append(el("end_lng", ok ? fmt(b[1], 5) : ""))
                .append(el("waypoints", ""))
                .append(el("start_address", p.get("origin"))).append(el("end_address", p.get("destination")))
                .append(el("g_status", ok ? "ok" : "NOT_FOUND"))
                .append(el("g_summary", summary))
                .append(el("g_start_lat", ok ? fmt(a[0], 5) : "")).append(el("g_start_lng", ok ? fmt(a[1], 5) : ""))
                .append(el("g_end_lat", ok ? fmt(b[0], 5) : "")).append(el("g_end_lng", ok ? fmt(b[1], 5) : ""))
                .append(el("g_distance_meters", ok ? fmt(meters, 0) : ""))
                .append(el("g_duration_seconds", ok ? fmt(seconds, 0) : ""))
                .append(el("g_start_address", p.get("origin"))).append(el("g_end_address", p.get("destination")))
                .append(el("g_polyline_enc", ok ? Road.encode(pts) : ""));
        return sb.append("</row></Root>").toString();
    }
}
