/*
 * Local replacement servers' highway geometry, written for this project (not part of the app): distances,
 * the nearest point of the data's highway with its milepost, points along it, and Google's encoded polyline.
 */
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Road {
    static final double EARTH_MILES = 3958.8;

    final double[] lat, lng, mp;
    final String[] name;

    /** Where a position meets the highway. */
    static final class Spot {
        int seg;            // segment index (point seg to seg+1)
        double t;           // 0..1 along that segment
        double milepost;
        double miles;       // distance from the highway
        double lat, lng;    // the nearest highway point
        double bearing;     // bearing of the highway there, towards increasing mileposts
    }

    Road(List<Map<String, String>> rows) {
        int n = rows.size();
        lat = new double[n];
        lng = new double[n];
        mp = new double[n];
        name = new String[n];
        for (int i = 0; i < n; i++) {
            lat[i] = Double.parseDouble(rows.get(i).get("lat"));
            lng[i] = Double.parseDouble(rows.get(i).get("lng"));
            mp[i] = Double.parseDouble(rows.get(i).get("milepost"));
            name[i] = rows.get(i).get("name");
        }
    }

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_MILES * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        return (b + 360) % 360;
    }

    /** The nearest point of the highway (projection on a flat local frame per segment). */
    Spot locate(double la, double ln) {
        Spot best = null;
        for (int i = 0; i + 1 < lat.length; i++) {
            double k = Math.cos(Math.toRadians(lat[i]));
            double bx = (lng[i + 1] - lng[i]) * k, by = lat[i + 1] - lat[i];
            double px = (ln - lng[i]) * k, py = la - lat[i];
            double t = Math.max(0, Math.min(1, (px * bx + py * by) / (bx * bx + by * by)));
            Spot s = new Spot();
            s.seg = i;
            s.t = t;
            s.lat = lat[i] + t * (lat[i + 1] - lat[i]);
            s.lng = lng[i] + t * (lng[i + 1] - lng[i]);
            s.milepost = mp[i] + t * (mp[i + 1] - mp[i]);
            s.miles = miles(la, ln, s.lat, s.lng);
            s.bearing = bearing(lat[i], lng[i], lat[i + 1], lng[i + 1]);
            if (best == null || s.miles < best.miles) {
                best = s;
            }
        }
        return best;
    }

    /** The highway's points from spot a to spot b (both included), in travel order. */
    List<double[]> between(Spot a, Spot b) {
        List<double[]> pts = new ArrayList<>();
        pts.add(new double[]{a.lat, a.lng});
        if (a.milepost <= b.milepost) {
            for (int i = a.seg + 1; i <= b.seg; i++) {
                pts.add(new double[]{lat[i], lng[i]});
            }
        } else {
            for (int i = a.seg; i > b.seg; i--) {
                pts.add(new double[]{lat[i], lng[i]});
            }
        }
        pts.add(new double[]{b.lat, b.lng});
        return pts;
    }

    /** The nearest named point at or before (dir -1) or at or after (dir 1) a milepost, or null. */
    String named(double milepost, int dir) {
        String found = null;
        for (int i = 0; i < mp.length; i++) {
            if (name[i].isEmpty()) {
                continue;
            }
            if (dir < 0 && mp[i] <= milepost) {
                found = name[i];
            }
            if (dir > 0 && mp[i] >= milepost) {
                return name[i];
            }
        }
        return found;
    }

    /** Google's encoded polyline (1e5 precision, zig-zag, 5-bit chunks + 63). */
    static String encode(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] p : pts) {
            long la = Math.round(p[0] * 1e5), ln = Math.round(p[1] * 1e5);
            encodeValue(la - pLat, sb);
            encodeValue(ln - pLng, sb);
            pLat = la;
            pLng = ln;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
