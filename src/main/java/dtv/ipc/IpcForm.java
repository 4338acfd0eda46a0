package dtv.ipc;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The wire form of IPC parameter maps: application/x-www-form-urlencoded, UTF-8.
 */
public final class IpcForm {
    /** Content type of IPC requests and answers. */
    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    private IpcForm() {
    }

    /** @return the map as "k1=v1&amp;k2=v2"; null keys and values are left out */
    public static String encode(Map<String, String> argParams) {
        StringBuilder sb = new StringBuilder();
        if (argParams != null) {
            for (Map.Entry<String, String> e : argParams.entrySet()) {
                // Dropping null entries keeps the output decodable. An empty or null map gives "".
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // '&', '=' and spaces inside keys and values are escaped, so decode gives the same
                // map back.
                sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    /** @return the parameters of a form-encoded text, in their order */
    public static Map<String, String> decode(String argForm) {
        Map<String, String> map = new LinkedHashMap<>();
        if (argForm != null) {
            // Empty pairs such as "a=1&&b=2" are skipped. A repeated key keeps its last value.
            for (String pair : argForm.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                // "flag" with no '=' decodes to ("flag", ""); "a=b=c" gives key "a" and value
                // "b=c". A malformed % escape throws IllegalArgumentException.
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
