// Part of the cloud stand-in (see Cloud): the panorama files a maker publishes per product (the
// panorama config list and its layout (.pa) files). getDeviceMetadata lists them among the
// product's files; they are served under /panorama/<productKey>/<modelCode>/<name> with an ETag
// computed from the content, and a request whose If-None-Match matches it gets 304 with no body.
package standin.cloud;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public final class PanoramaPaths {
    /** The name the product index gives the config list (its mobile_panorama_config). */
    public static final String CONFIG = "panorama_config.json";
    /** productKey + "/" + model code -> file name -> content */
    private static final Map<String, Map<String, byte[]>> FILES = new ConcurrentHashMap<>();

    private PanoramaPaths() {
    }

    /** The maker publishes (or replaces) one panorama file of a product. */
    public static void publish(String productKey, String modelCode, String name, byte[] content) {
        FILES.computeIfAbsent(productKey + "/" + modelCode, k -> new ConcurrentHashMap<>()).put(name, content.clone());
    }

    /** File name -> address of each panorama file published for the product. */
    static Map<String, Object> productFiles(Cloud cloud, String productKey, String modelCode) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String name : FILES.getOrDefault(productKey + "/" + modelCode, Map.of()).keySet()) {
            out.put(name, cloud.url() + "/panorama/" + productKey + "/" + modelCode + "/" + name);
        }
        return out;
    }

    static void register(Cloud cloud) {
        cloud.register("GET", "/panorama/", (c, call) -> {
            String[] parts = call.path.split("/");
            byte[] body = parts.length == 5 ? FILES.getOrDefault(parts[2] + "/" + parts[3], Map.of()).get(parts[4]) : null;
            if (body == null) {
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no such file");
            }
            String etag = "\"" + sha1(body) + "\"";
            NanoHTTPD.Response r = etag.equals(call.headers.get("if-none-match"))
                    ? NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_MODIFIED, "text/plain", "")
                    : NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream",
                    new ByteArrayInputStream(body), body.length);
            r.addHeader("ETag", etag);
            return r;
        });
    }

    private static String sha1(byte[] content) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(content)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
