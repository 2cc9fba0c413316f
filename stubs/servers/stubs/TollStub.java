/*
 * Local replacement for the toll road's services, written for this project (not part of the app): the toll SOAP
 * service (tolls.asmx at www.paturnpike.com) and the map-layer DataSet GET (GetInterchangesPlazasMilepostLatLonDS
 * at www.toll-road.example). Data: stubs/data/tolls.txt and layers.txt.
 */
package stubs;

import static stubs.StubServers.el;
import static stubs.StubServers.fmt;
import static stubs.StubServers.num;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class TollStub {
    /**
     * Unlike a DataSet that .NET serializes, this schema declares only the NewDataSet element,
     * with no table or column definitions, so a client cannot learn the row layout from the
     * schema.
     */
    private static final String SCHEMA = "<schema id=\"NewDataSet\" xmlns=\"http://www.w3.org/2001/XMLSchema\">"
            + "<element name=\"NewDataSet\"/></schema>";

    private final Data d, layers;

    TollStub(Data d, Data layers) {
        this.d = d;
        this.layers = layers;
    }

    StubServers.Reply handle(StubServers.Req q) throws Exception {
        return q.path.equalsIgnoreCase("/wsvc/tolls.asmx") ? StubServers.soap(q, "", this::call) : null;
    }

    private String call(String m, Map<String, String> p) {
        if (m.equals("GetTollInterchangesEnter_Strict") || m.equals("GetTollInterchangesExit_Strict")) {
            return dataSet(interchanges(p.get("startIC"), false, "Table"));
        }
        if (m.equals("GetTollInterchangesEnterClass9XMLDoc_Strict") || m.equals("GetTollInterchangesExitClass9XMLDoc_Strict")) {
            return "<Interchanges>" + interchanges(p.get("startIC"), true, "row") + "</Interchanges>";
        }
        if (m.equals("checkInterchangesHaveHighLow")) {
            Map<String, String> a = find(p.get("StartInterchange")), b = find(p.get("EndInterchange"));
            return String.valueOf(a != null && b != null && ("1".equals(a.get("hl")) || "1".equals(b.get("hl"))));
        }
        if (m.equals("GetTollDataDScomplete4")) {
            return toll(p);
        }
        return null;
    }

    /** A .NET DataSet: schema, then diffgram / NewDataSet holding the rows. */
    private static String dataSet(String rows) {
        // Rows go into the diffgram bare, without the diffgr:id and msdata:rowOrder attributes
        // that .NET writes on each row of a diffgram.
        return SCHEMA + "<diffgram xmlns=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet xmlns=\"\">" + rows
                + "</NewDataSet></diffgram>";
    }

    /** Entry list (no startIC) or the exits for startIC; class 9 keeps only interchanges open to it. */
    private String interchanges(String startIC, boolean class9, String element) {
        boolean exits = startIC != null && !startIC.isEmpty();
        if (exits && find(startIC) == null) {
            return el("ErrorMessage", "Unknown interchange " + startIC);
        }
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> r : d.rows("interchanges")) {
            if ((exits && r.get("snum").equals(startIC)) || (class9 && !"1".equals(r.get("c9")))) {
                continue;
            }
            sb.append("<").append(element).append(">").append(el("snum", r.get("snum"))).append(el("ID", r.get("ID")))
                    .append(el("icType", r.get("icType"))).append(el("dbID", r.get("dbID"))).append("</").append(element).append(">");
        }
        return sb.toString();
    }

    private Map<String, String> find(String snum) {
        for (Map<String, String> r : d.rows("interchanges")) {
            if (r.get("snum").equals(snum) && !r.get("milepost").isEmpty()) {
                return r;
            }
        }
        return null;
    }

    /** Cash and E-ZPass tolls from the rates (see tolls.txt), as TollTable_Cash and TollTable_EZ. */
    private String toll(Map<String, String> p) {
        Map<String, String> a = find(p.get("StartInterchange")), b = find(p.get("EndInterchange"));
        Map<String, String> cls = null;
        for (Map<String, String> r : d.rows("classes")) {
            if (r.get("class").equals(p.get("ClassNum"))) {
                cls = r;
            }
        }
        Double axles = num(String.valueOf(p.get("AxelNum")));
        if (a == null || b == null || a == b || cls == null || axles == null) {
            return dataSet("<Table>" + el("ErrorMessage", "No toll for " + p.get("StartInterchange") + " to " + p.get("EndInterchange")
                    + ", class " + p.get("ClassNum") + ", " + p.get("AxelNum") + " axles") + "</Table>");
        }
        double miles = Math.abs(Double.parseDouble(b.get("milepost")) - Double.parseDouble(a.get("milepost")));
        String h = d.get("rates", "height." + p.get("HighLowProfile"));
        double factor = Double.parseDouble(cls.get("factor"))
                * (1 + d.num("rates", "axleExtra") * Math.max(0, axles - Double.parseDouble(cls.get("axles"))))
                * (h == null ? 1 : Double.parseDouble(h));
        StringBuilder sb = new StringBuilder();
        for (String kind : new String[]{"Cash", "EZ"}) {
            String k = kind.equals("Cash") ? "cash" : "ez";
            double total = Math.max(d.num("rates", k + "Minimum"), d.num("rates", k + "PerMile") * miles) * factor;
            String amount = fmt(Math.round(total * 100) / 100.0, 2);
            sb.append("<TollTable_").append(kind).append(">")
                    .append(el("StartInterchangeSNUM", a.get("snum"))).append(el("EndInterchangeSNUM", b.get("snum")))
                    .append(el("ClassNum", cls.get("class"))).append(el("AxelNum", fmt(axles, 0)))
                    .append(el("strToll", "$" + amount))
                    .append(el("strTollTxt", (kind.equals("Cash") ? "Cash" : "E-ZPass") + " toll from " + a.get("ID") + " to "
                            + b.get("ID") + "<br>" + fmt(miles, 1) + " miles, class " + cls.get("class") + ", " + fmt(axles, 0) + " axles"))
                    .append(el("decTollTotal", amount)).append(el("decDistance", fmt(miles, 1)))
                    .append("</TollTable_").append(kind).append(">");
        }
        return dataSet(sb.toString());
    }

    private static final String CAMS = "http://www.toll-road.example/cams/";

    /**
     * GET .../tolls.asmx/GetInterchangesPlazasMilepostLatLonDS: a DataSet with Interchanges, Plazas and Cameras rows;
     * GET /wsvc/cameras.json: the cameras as {"cameras":[...]}; GET /cams/ID.png: a camera's still (352x240). The DataSet's
     * still URLs carry the app's [INRIX_TOKEN] placeholder, which the app fills with its INRIX token.
     */
    StubServers.Reply handleLayers(StubServers.Req q) throws Exception {
        if (q.path.equalsIgnoreCase("/wsvc/cameras.json")) {
            StubServers.record("cameras.json", q.query);
            StringBuilder json = new StringBuilder();
            for (Map<String, String> r : layers.rows("cameras")) {
                json.append(json.length() == 0 ? "" : ",").append("{\"id\":").append(r.get("id"))
                        .append(",\"title\":\"").append(r.get("title")).append("\",\"description\":\"").append(r.get("description"))
                        .append("\",\"lat\":").append(r.get("lat")).append(",\"lng\":").append(r.get("lon"))
                        .append(",\"jpeg_url\":\"").append(CAMS).append(r.get("id")).append(".png\",\"mpd_url\":\"")
                        .append(CAMS).append(r.get("id")).append("/manifest.mpd\"}");
            }
            return new StubServers.Reply(200, "application/json", ("{\"cameras\":[" + json + "]}").getBytes(StandardCharsets.UTF_8));
        }
        if (q.path.matches("/cams/\\d+\\.png")) {
            Map<String, String> rec = new java.util.LinkedHashMap<>(q.query);
            rec.put("camera", q.path.substring(6, q.path.length() - 4));
            StubServers.record("camImg", rec);
            return new StubServers.Reply(200, "image/png", StubServers.png(352, 240, "#5a6f80", true));
        }
        if (!q.path.equalsIgnoreCase("/wsvc/tolls.asmx/GetInterchangesPlazasMilepostLatLonDS")) {
            return null;
        }
        StubServers.record("GetInterchangesPlazasMilepostLatLonDS", q.query);
        StringBuilder rows = new StringBuilder();
        for (Map<String, String> r : d.rows("interchanges")) {
            if (!r.get("milepost").isEmpty()) {
                rows.append(layerRow("Interchanges", r.get("ID"), "Exit " + r.get("snum") + ", milepost " + r.get("milepost")
                        + ("8".equals(r.get("icType")) ? ", E-ZPass only" : ""), r.get("lat"), r.get("lon"), r.get("milepost")));
            }
        }
        for (Map<String, String> r : layers.rows("plazas")) {
            rows.append(layerRow("Plazas", r.get("title"), r.get("description"), r.get("lat"), r.get("lon"), r.get("milepost")));
        }
        for (Map<String, String> r : layers.rows("cameras")) {
            rows.append("<Cameras>").append(el("title", r.get("title"))).append(el("description", r.get("description")))
                    .append(el("lat", r.get("lat"))).append(el("lon", r.get("lon"))).append(el("imgUrl", CAMS + r.get("id") + ".png?accessToken=[INRIX_TOKEN]"))
                    .append("</Cameras>");
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><DataSet xmlns=\"http://www.toll-road.example/wsvc/\">"
                + "<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"NewDataSet\"/></xs:schema>"
                + "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet xmlns=\"\">" + rows
                + "</NewDataSet></diffgr:diffgram></DataSet>";
        return new StubServers.Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String layerRow(String table, String title, String desc, String lat, String lon, String milepost) {
        return "<" + table + ">" + el("title", title) + el("description", desc) + el("lat", lat) + el("lon", lon)
                + el("milepost", milepost) + "</" + table + ">";
    }
}
