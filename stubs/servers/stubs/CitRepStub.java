/*
 * Local replacement for the citizen-reporting SOAP service (crep.asmx at demo.reports.example), written for this
 * project (not part of the app); data: stubs/data/citrep.txt.
 */
package stubs;

import static stubs.StubServers.el;
import static stubs.StubServers.esc;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class CitRepStub {
    private final Data d;
    private final AtomicInteger connIds, reportIds;
    private final List<String> categories = new ArrayList<>();

    CitRepStub(Data d) {
        this.d = d;
        connIds = new AtomicInteger((int) d.num("server", "connectionIdBase"));
        reportIds = new AtomicInteger((int) d.num("server", "reportIdBase"));
        for (Map<String, String> r : d.rows("categories")) {
            if (!categories.contains(r.get("category"))) {
                categories.add(r.get("category"));
            }
        }
    }

    StubServers.Reply handle(StubServers.Req q) throws Exception {
        return q.path.equalsIgnoreCase("/svcTEST/crep.asmx") ? StubServers.soap(q, "citrep.", this::call) : null;
    }

    private String call(String m, Map<String, String> p) {
        Map<String, String> over = StubServers.state("config");
        if (over != null && over.containsKey("citrep." + m)) {
            return over.get("citrep." + m).isEmpty() ? null : over.get("citrep." + m);
        }
        if (m.equals("getConnectionIDxml")) {
            StringBuilder sb = new StringBuilder("<Root><Rows><Row>").append(el("ConnectionID", connIds.incrementAndGet())).append("</Row></Rows>");
            for (String c : categories) {
                String name = "CitRepCategory" + c;
                String display = null;
                StringBuilder items = new StringBuilder();
                for (Map<String, String> r : d.rows("categories")) {
                    if (r.get("category").equals(c)) {
                        display = r.get("displayName");
                        items.append("<").append(name).append("_item>").append(el(name + "_op_text", r.get("op_text")))
                                .append(el(name + "_op_value", r.get("op_value"))).append("</").append(name).append("_item>");
                    }
                }
                sb.append("<").append(name).append(" displayName=\"").append(esc(display)).append("\">").append(items).append("</").append(name).append(">");
            }
            return sb.append("</Root>").toString();
        }
        if (m.equals("logCustomerReport")) {
            // Every category must carry one of its answers.
            for (String c : categories) {
                boolean known = false;
                for (Map<String, String> r : d.rows("categories")) {
                    known |= r.get("category").equals(c) && r.get("op_value").equals(p.get("CitRepCategory" + c));
                }
                if (!known) {
                    return "-1";
                }
            }
            Map<String, String> report = new LinkedHashMap<>(p);
            report.put("service", "citrep");
            report.put("id", String.valueOf(reportIds.incrementAndGet()));
            StubServers.addReport(report);
            return report.get("id");
        }
        if (m.equals("logCustomerReportImage")) {
            byte[] img;
            try {
                img = Base64.getMimeDecoder().decode(String.valueOf(p.get("b64ImgData")));
            } catch (IllegalArgumentException e) {
                return "-1";
            }
            boolean jpeg = img.length > 3 && (img[0] & 0xFF) == 0xFF && (img[1] & 0xFF) == 0xD8;
            boolean png = img.length > 8 && (img[0] & 0xFF) == 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
            Map<String, String> report = StubServers.report("citrep", p.get("reportId"));
            if (report == null || !(jpeg || png)) {
                return "-1";
            }
            StubServers.<Map<String, byte[]>>state("images").put(report.get("id"), img);
            report.put("imageBytes", String.valueOf(img.length));
            return "1";
        }
        return null;
    }
}
