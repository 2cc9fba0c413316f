/*
 * Local replacement servers' data-file reader, written for this project (not part of the app).
 * Reads stubs/data/NAME.txt: '#' comment lines, [section] headers, "key=value" settings and ';'-separated
 * tables whose first ';' line names the columns.
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {
    private final Map<String, Map<String, String>> settings = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    static Data load(String name) throws IOException {
        Data d = new Data();
        String section = "";
        String[] columns = null;
        for (String line : Files.readAllLines(Paths.get("stubs", "data", name), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.trim().endsWith("]")) {
                section = line.trim().substring(1, line.trim().length() - 1);
                columns = null;
                d.settings.put(section, new LinkedHashMap<String, String>());
                d.tables.put(section, new ArrayList<Map<String, String>>());
            } else if (line.indexOf(';') > -1) {
                String[] cells = line.split(";", -1);
                if (columns == null) {
                    columns = cells;
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i].trim(), i < cells.length ? cells[i].trim() : "");
                }
                d.tables.get(section).add(row);
            } else if (line.indexOf('=') > -1) {
                d.settings.get(section).put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            }
        }
        return d;
    }

    /** The settings of a section, in file order. */
    Map<String, String> settings(String section) {
        return settings.get(section);
    }

    String get(String section, String key) {
        return settings.get(section).get(key);
    }

    double num(String section, String key) {
        return Double.parseDouble(get(section, key));
    }

    List<Map<String, String>> rows(String section) {
        return tables.get(section);
    }
}
