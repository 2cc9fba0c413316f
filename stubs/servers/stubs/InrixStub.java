/*
 * Local replacement for the INRIX app-token service (uas-api.inrix.com/v1/appToken) and traffic-tile service
 * (tile-api.inrix.com/v1/tiles/{quadKey}), written for this project (not part of the app); data: stubs/data/inrix.txt.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class InrixStub {
    private final Data d;
    private final Map<String, Instant> tokens = new ConcurrentHashMap<>();

    InrixStub(Data d) {
        this.d = d;
    }

    /** GET /v1/appToken?appId=..&hashToken=.. : a new token valid for tokenMinutes, for the data's credentials only. */
    StubServers.Reply handleToken(StubServers.Req q) {
        if (!q.path.equals("/v1/appToken")) {
            return null;
        }
        StubServers.record("appToken", q.query);
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        String common = "\"copyright\":\"" + d.get("server", "copyright") + "\",\"versionNumber\":\"" + d.get("server", "versionNumber")
                + "\",\"createdDate\":\"" + now + "\",\"responseId\":\"" + UUID.randomUUID() + "\"";
        if (!d.get("server", "appId").equals(q.query.get("appId")) || !d.get("server", "hashToken").equals(q.query.get("hashToken"))) {
            return json(401, "{" + common + ",\"errString\":\"Unknown appId or hashToken\",\"errorC\":true}");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        Instant expiry = now.plus((long) d.num("server", "tokenMinutes"), ChronoUnit.MINUTES);
        tokens.put(token, expiry);
        return json(200, "{" + common + ",\"result\":{\"token\":\"" + token + "\",\"expiry\":\"" + expiry + "\"}}");
    }

    /** GET /v1/tiles/{quadKey}?accessToken=.. : a 256x256 PNG placeholder for a live token, else 401. */
    StubServers.Reply handleTile(StubServers.Req q) throws Exception {
        if (!q.path.startsWith("/v1/tiles/")) {
            return null;
        }
        String quadKey = q.path.substring("/v1/tiles/".length());
        Map<String, String> rec = new java.util.LinkedHashMap<>(q.query);
        rec.put("quadKey", quadKey);
        StubServers.record("tiles", rec);
        Instant expiry = q.query.get("accessToken") == null ? null : tokens.get(q.query.get("accessToken"));
        if (expiry == null || expiry.isBefore(Instant.now())) {
            return json(401, "{\"errString\":\"Invalid or expired accessToken\",\"errorC\":true}");
        }
        if (!quadKey.matches("[0-3]{1,23}")) {
            return json(400, "{\"errString\":\"Bad quadKey\",\"errorC\":true}");
        }
        return new StubServers.Reply(200, "image/png", StubServers.png(256, 256, d.get("server", "tileColor"), true));
    }

    private static StubServers.Reply json(int status, String body) {
        return new StubServers.Reply(status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }
}
