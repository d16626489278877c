/*
 * Builds ONVIF SOAP 1.2 envelopes by joining strings, posts them with call, and reads replies into
 * a small Node tree that the public methods search by local element name. call fills an
 * OnvifResponse subtype with the status and hands back the Body node. Each getter then copies
 * fields from that node into its result object, leaving defaults where nodes are missing; setters
 * return only the success flag, through ok. Each request opens its own connection and makes its
 * own nonce and timestamp, and no static field is written after class setup. getVerifyPassword
 * works apart from the rest and needs no device.
 */
package com.zennetra.picamera.onvif.utils;

import android.util.Base64;
import android.util.Xml;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.DeviceInformation;
import com.zennetra.picamera.onvif.bean.GetStreamUriResponse;
import com.zennetra.picamera.onvif.bean.LocalTimeResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.OnvifProfiles;
import com.zennetra.picamera.onvif.bean.OnvifResponse;
import com.zennetra.picamera.onvif.bean.Profile;
import com.zennetra.picamera.onvif.bean.image.ImagingOptions;
import com.zennetra.picamera.onvif.bean.image.ImagingSettings;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderList;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;

/**
 * ONVIF client: SOAP 1.2 over HTTP to the device service address found by discovery (XAddrs),
 * with a WS-Security UsernameToken (PasswordDigest) when the device has an account. All calls
 * block, so callers run them on io threads. The vendor JSON command tunnel (SK_SETTING_*) is the
 * SkySystemData operation of the same service.
 */
public final class OnvifUtils {
    private static final String TAG = "OnvifUtils";
    /**
     * Used for both connect and read, so one unresponsive device can hold a call for up to about
     * 16 s in total.
     */
    private static final int TIMEOUT_MILLIS = 8000;
    /**
     * Prefixes declared once on the Envelope, so every request body can use tds, trt, tr2, timg,
     * tptz, tt and sky without declaring them itself.
     */
    private static final String NS = "xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\""
            + " xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
            + " xmlns:tr2=\"http://www.onvif.org/ver20/media/wsdl\""
            + " xmlns:timg=\"http://www.onvif.org/ver20/imaging/wsdl\""
            + " xmlns:tptz=\"http://www.onvif.org/ver20/ptz/wsdl\""
            + " xmlns:tt=\"http://www.onvif.org/ver10/schema\""
            + " xmlns:sky=\"urn:sky:systemdata\"";

    private OnvifUtils() {
    }

    /** A parsed reply element: local name, attributes, text and children. */
    static final class Node {
        /**
         * Holds the local name only, because parse turns on namespace processing; lookups
         * therefore ignore prefixes such as s: or tt:.
         */
        final String name;
        final Map<String, String> attrs = new HashMap<>();
        final List<Node> children = new ArrayList<>();
        /**
         * Joins every text event directly inside this element, including the whitespace between
         * children, so readers trim it.
         */
        String text = "";

        Node(String name) {
            this.name = name;
        }

        /** First descendant (depth first) with this local name, or null. */
        Node find(String n) {
            // Pre-order search: a child is tested before its own subtree, and earlier children
            // before later ones. For example, with Body > A > Name and Body > Name, find("Name")
            // returns the one under A.
            for (Node c : children) {
                if (c.name.equals(n)) return c;
                Node d = c.find(n);
                if (d != null) return d;
            }
            return null;
        }

        /**
         * Collects matches in document order but does not look inside a match, so a same-named
         * element nested in a match is skipped.
         */
        void findAll(String n, List<Node> out) {
            for (Node c : children) {
                if (c.name.equals(n)) out.add(c); else c.findAll(n, out);
            }
        }

        /**
         * Trimmed text of the first match, or null when there is none; an empty element gives "".
         */
        String text(String n) {
            Node d = find(n);
            return d == null ? null : d.text.trim();
        }

        /**
         * Missing or non-numeric text reads as 0, so a caller cannot tell an absent value from a
         * zero; for example, " 12.5 " gives 12.5 after the trim in text.
         */
        float number(String n) {
            String t = text(n);
            try {
                return t == null ? 0 : Float.parseFloat(t);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * Builds the tree with a stack whose top is the element being read: a start tag adds a child
     * to the top and pushes it, text is appended to the top, and an end tag pops. The root is a
     * nameless wrapper, so the document element is its first child.
     */
    static Node parse(String xml) throws Exception {
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // The string is encoded as UTF-8 and declared as UTF-8, matching how call decoded the
        // reply.
        xpp.setInput(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "UTF-8");
        Node root = new Node("");
        List<Node> stack = new ArrayList<>();
        stack.add(root);
        for (int ev = xpp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xpp.next()) {
            Node top = stack.get(stack.size() - 1);
            if (ev == XmlPullParser.START_TAG) {
                Node n = new Node(xpp.getName());
                for (int i = 0; i < xpp.getAttributeCount(); i++) {
                    n.attrs.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
                }
                top.children.add(n);
                stack.add(n);
            } else if (ev == XmlPullParser.TEXT) {
                top.text += xpp.getText();
            } else if (ev == XmlPullParser.END_TAG) {
                stack.remove(stack.size() - 1);
            }
        }
        return root;
    }

    /**
     * Null becomes empty text. & is replaced first so that the & of the entities added after it is
     * not escaped a second time.
     */
    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Makes a new formatter on each call, since a SimpleDateFormat instance keeps mutable state;
     * UTC and the US locale keep the output digits and fields fixed.
     */
    static String utc(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    private static String security(BaseDevice device) throws Exception {
        // An empty string means no Header at all, so a device whose account is null or empty gets
        // requests without authentication.
        if (device.getAccount() == null || device.getAccount().isEmpty()) return "";
        // 16 random bytes, made fresh for each request.
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        String created = utc("yyyy-MM-dd'T'HH:mm:ss'Z'", new Date());
        // The digest is SHA-1 over the nonce bytes, then the Created text, then the password, in
        // that order; the device recomputes it the same way, so the order must not change.
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(nonce);
        sha1.update(created.getBytes(StandardCharsets.UTF_8));
        // A null password is hashed as empty text.
        sha1.update((device.getPassword() == null ? "" : device.getPassword()).getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps line breaks out of the XML text.
        String digest = Base64.encodeToString(sha1.digest(), Base64.NO_WRAP);
        return "<s:Header><wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\""
                + " xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
                + "<wsse:UsernameToken><wsse:Username>" + escape(device.getAccount()) + "</wsse:Username>"
                + "<wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest\">"
                + digest + "</wsse:Password><wsse:Nonce>" + Base64.encodeToString(nonce, Base64.NO_WRAP)
                + "</wsse:Nonce><wsu:Created>" + created + "</wsu:Created></wsse:UsernameToken></wsse:Security></s:Header>";
    }

    /**
     * Posts one SOAP request and fills response with the outcome: success on HTTP 200, code 401
     * on an authentication failure. Returns the parsed Body, or null on any failure.
     */
    static Node call(BaseDevice device, String body, OnvifResponse response) {
        HttpURLConnection conn = null;
        try {
            // The security header sits between Envelope and Body, and is empty when there is no
            // account.
            String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" "
                    + NS + ">" + security(device) + "<s:Body>" + body + "</s:Body></s:Envelope>";
            // getAddress() must be the full service URL; each call opens its own connection and
            // disconnects it.
            conn = (HttpURLConnection) new URL(device.getAddress()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
            byte[] data = envelope.getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            int status = conn.getResponseCode();
            // Statuses of 400 and up carry their body on the error stream, which may be null, so a
            // Fault reason can still be read.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                // Reads until read returns -1 (or 0), collecting the whole reply before parsing.
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                in.close();
            }
            String xml = buf.toString("UTF-8");
            // An empty reply becomes an empty tree, so the Fault and Body lookups below return
            // null instead of throwing.
            Node root = xml.isEmpty() ? new Node("") : parse(xml);
            Node fault = root.find("Fault");
            // Only HTTP 200 with no Fault element counts as success; for example, a 200 carrying a
            // Fault takes the error path with code 200.
            if (status == 200 && fault == null) {
                response.setSuccess(true);
                response.setCode(status);
                return root.find("Body");
            }
            // HTTP 401 and a NotAuthorized anywhere in the reply both map to CODE_AUTH_ERROR; for
            // example, a 500 whose Fault names NotAuthorized reports 401, while other failures
            // keep their HTTP status.
            response.setCode(status == 401 || xml.contains("NotAuthorized") ? OnvifResponse.CODE_AUTH_ERROR : status);
            // Uses the Fault reason text when a Fault exists (null if it has no Text); otherwise,
            // for example, "http 404".
            response.setMessage(fault != null ? fault.text("Text") : "http " + status);
        } catch (Exception e) {
            // Network, timeout and parse errors land here; the code keeps whatever was set before,
            // which is 0 on a fresh response, and the message holds the exception text.
            AppLog.info(TAG, "call " + device.getAddress() + " failed:" + e);
            response.setMessage(e.toString());
        } finally {
            // Runs on every path, success included.
            if (conn != null) conn.disconnect();
        }
        // Reached on every failure path, so success is false whenever null is returned.
        response.setSuccess(false);
        return null;
    }

    /**
     * For commands whose reply content is ignored: only the success flag matters.
     */
    private static boolean ok(BaseDevice device, String body) {
        OnvifResponse response = new OnvifResponse();
        call(device, body, response);
        return response.isSuccess();
    }

    public static Object getDeviceInformation(BaseDevice device) {
        DeviceInformation info = new DeviceInformation();
        // On failure the info comes back with only status and message set, so callers check
        // isSuccess before reading fields.
        Node body = call(device, "<tds:GetDeviceInformation/>", info);
        if (body != null) {
            info.setManufacturer(body.text("Manufacturer"));
            info.setModel(body.text("Model"));
            info.setFirmwareVersion(body.text("FirmwareVersion"));
            info.setSerialNumber(body.text("SerialNumber"));
            info.setHardwareId(body.text("HardwareId"));
        }
        return info;
    }

    public static Object getProfiles(BaseDevice device) {
        OnvifProfiles profiles = new OnvifProfiles();
        Node body = call(device, "<trt:GetProfiles/>", profiles);
        if (body != null) {
            List<Node> nodes = new ArrayList<>();
            // Each Profiles element becomes a Profile; its token is an attribute and its name is
            // the first Name element below it.
            body.findAll("Profiles", nodes);
            List<Profile> list = new ArrayList<>();
            for (Node n : nodes) {
                Node name = n.find("Name");
                list.add(new Profile(n.attrs.get("token"), name == null ? null : name.text.trim()));
            }
            profiles.setProfileList(list);
        }
        return profiles;
    }

    public static Object getStreamUri(BaseDevice device, String protocol, String profileToken) {
        GetStreamUriResponse response = new GetStreamUriResponse();
        // The stream type is fixed to RTP-Unicast; only the transport protocol and the profile
        // token vary.
        Node body = call(device, "<trt:GetStreamUri><trt:StreamSetup><tt:Stream>RTP-Unicast</tt:Stream><tt:Transport><tt:Protocol>"
                + escape(protocol) + "</tt:Protocol></tt:Transport></trt:StreamSetup><trt:ProfileToken>"
                + escape(profileToken) + "</trt:ProfileToken></trt:GetStreamUri>", response);
        if (body != null) {
            response.setUrl(body.text("Uri"));
        }
        return response;
    }

    public static LocalTimeResponse getSystemDateAndTime(BaseDevice device) {
        LocalTimeResponse response = new LocalTimeResponse();
        Node body = call(device, "<tds:GetSystemDateAndTime/>", response);
        // Uses the first UTCDateTime in the reply; local time elements are ignored.
        Node utc = body == null ? null : body.find("UTCDateTime");
        if (utc != null) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear() drops the current time fields, so milliseconds end up 0 and the result is
            // exact to the second.
            c.clear();
            // Calendar months count from 0, so the device's Month 1 becomes index 0. Missing
            // fields read as 0; for example, a missing Day gives day 0, which a lenient Calendar
            // rolls back to the last day of the previous month.
            c.set((int) utc.number("Year"), (int) utc.number("Month") - 1, (int) utc.number("Day"),
                    (int) utc.number("Hour"), (int) utc.number("Minute"), (int) utc.number("Second"));
            response.setTimeStamp(c.getTimeInMillis());
        } else {
            response.setSuccess(false);
        }
        return response;
    }

    /** Sets the device clock to this phone's UTC time (manual mode). */
    public static boolean syncSystemDateAndTime(BaseDevice device) {
        // The time is captured once, so all six fields come from the same moment; the device is
        // set to Manual mode with daylight saving off.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Month is sent as Calendar.MONTH + 1 because Calendar counts months from 0; only the
        // success flag of the reply is used.
        return ok(device, "<tds:SetSystemDateAndTime><tds:DateTimeType>Manual</tds:DateTimeType>"
                + "<tds:DaylightSavings>false</tds:DaylightSavings><tds:UTCDateTime><tt:Time><tt:Hour>"
                + c.get(Calendar.HOUR_OF_DAY) + "</tt:Hour><tt:Minute>" + c.get(Calendar.MINUTE) + "</tt:Minute><tt:Second>"
                + c.get(Calendar.SECOND) + "</tt:Second></tt:Time><tt:Date><tt:Year>" + c.get(Calendar.YEAR)
                + "</tt:Year><tt:Month>" + (c.get(Calendar.MONTH) + 1) + "</tt:Month><tt:Day>" + c.get(Calendar.DAY_OF_MONTH)
                + "</tt:Day></tt:Date></tds:UTCDateTime></tds:SetSystemDateAndTime>");
    }

    public static OnvifResponse reboot(BaseDevice device) {
        OnvifResponse response = new OnvifResponse();
        // Only the status is reported; the reply content is not read.
        call(device, "<tds:SystemReboot/>", response);
        return response;
    }

    public static OnvifResponse restoreFactory(BaseDevice device) {
        OnvifResponse response = new OnvifResponse();
        call(device, "<tds:SetSystemFactoryDefault><tds:FactoryDefault>Hard</tds:FactoryDefault></tds:SetSystemFactoryDefault>", response);
        return response;
    }

    public static String getVideoSourceToken(BaseDevice device) {
        // The status of this call is discarded; a failed call and a reply without VideoSources
        // both give null.
        Node body = call(device, "<trt:GetVideoSources/>", new OnvifResponse());
        Node source = body == null ? null : body.find("VideoSources");
        // Only the first video source's token is returned.
        return source == null ? null : source.attrs.get("token");
    }

    public static ImagingOptions getImageOptions(BaseDevice device, String videoSourceToken) {
        ImagingOptions options = new ImagingOptions();
        Node body = call(device, "<timg:GetOptions><timg:VideoSourceToken>" + escape(videoSourceToken)
                + "</timg:VideoSourceToken></timg:GetOptions>", options);
        if (body != null) {
            Node n;
            // Each range is read only when its element exists, so unsupported settings keep the
            // ImagingOptions defaults; a missing Min or Max reads as 0.
            if ((n = body.find("Brightness")) != null) {
                options.setBrightnessMin(n.number("Min"));
                options.setBrightnessMax(n.number("Max"));
            }
            if ((n = body.find("ColorSaturation")) != null) {
                options.setColorSaturationMin(n.number("Min"));
                options.setColorSaturationMax(n.number("Max"));
            }
            if ((n = body.find("Contrast")) != null) {
                options.setContrastMin(n.number("Min"));
                options.setContrastMax(n.number("Max"));
            }
            if ((n = body.find("Sharpness")) != null) {
                options.setSharpnessMin(n.number("Min"));
                options.setSharpnessMax(n.number("Max"));
            }
        }
        return options;
    }

    public static ImagingSettings getImagingSettings(BaseDevice device, String videoSourceToken) {
        ImagingSettings settings = new ImagingSettings();
        Node body = call(device, "<timg:GetImagingSettings><timg:VideoSourceToken>" + escape(videoSourceToken)
                + "</timg:VideoSourceToken></timg:GetImagingSettings>", settings);
        if (body != null) {
            // Each value is the text of the first element with that name found depth first; absent
            // values read as 0.
            settings.setBrightness(body.number("Brightness"));
            settings.setColorSaturation(body.number("ColorSaturation"));
            settings.setContrast(body.number("Contrast"));
            settings.setSharpness(body.number("Sharpness"));
        }
        return settings;
    }

    public static boolean setImagingSettings(BaseDevice device, String videoSourceToken, ImagingSettings settings) {
        // All four values are always sent; float concatenation writes them as text, so 50 is sent
        // as 50.0.
        return ok(device, "<timg:SetImagingSettings><timg:VideoSourceToken>" + escape(videoSourceToken)
                + "</timg:VideoSourceToken><timg:ImagingSettings><tt:Brightness>" + settings.getBrightness()
                + "</tt:Brightness><tt:ColorSaturation>" + settings.getColorSaturation() + "</tt:ColorSaturation><tt:Contrast>"
                + settings.getContrast() + "</tt:Contrast><tt:Sharpness>" + settings.getSharpness()
                + "</tt:Sharpness></timg:ImagingSettings></timg:SetImagingSettings>");
    }

    /** Media2 encoder configurations; rateControl is 1 for constant bit rate, 0 for variable. */
    public static Object getVideoEncoderConfigurations(BaseDevice device) {
        OnvifVideoEncoderList result = new OnvifVideoEncoderList();
        // Uses the Media2 service (tr2), while the profile, stream URI and OSD calls use the Media
        // service (trt).
        Node body = call(device, "<tr2:GetVideoEncoderConfigurations/>", result);
        if (body != null) {
            List<Node> nodes = new ArrayList<>();
            // Each Configurations element becomes one encoder; missing numbers read as 0.
            body.findAll("Configurations", nodes);
            List<OnvifVideoEncoderList.VideoEncoder> list = new ArrayList<>();
            for (Node n : nodes) {
                OnvifVideoEncoderList.VideoEncoder encoder = result.new VideoEncoder();
                encoder.setToken(n.attrs.get("token"));
                encoder.setEncode(n.text("Encoding"));
                encoder.setWidth((int) n.number("Width"));
                encoder.setHeight((int) n.number("Height"));
                encoder.setFps((int) n.number("FrameRateLimit"));
                encoder.setBitrate((int) n.number("BitrateLimit"));
                String gov = n.attrs.get("GovLength");
                // GovLength may come as an attribute or as an element. An attribute of 1 to 9
                // digits, such as "50", is used directly, and nine digits always fit in an int;
                // anything else falls back to the element, or 0.
                encoder.setGop(gov != null && gov.trim().matches("\\d{1,9}") ? Integer.parseInt(gov.trim()) : (int) n.number("GovLength"));
                Node rate = n.find("RateControl");
                // Only the exact text "true" counts as constant bit rate; "1" or a missing
                // RateControl gives 0.
                encoder.setRateControl(rate != null && "true".equals(rate.attrs.get("ConstantBitRate")) ? 1 : 0);
                list.add(encoder);
            }
            result.setEncoderList(list);
        }
        return result;
    }

    public static Object getVideoEncoderConfigurationOptions(BaseDevice device, String configurationToken) {
        OnvifVideoEncoderOptions result = new OnvifVideoEncoderOptions();
        Node body = call(device, "<tr2:GetVideoEncoderConfigurationOptions><tr2:ConfigurationToken>" + escape(configurationToken)
                + "</tr2:ConfigurationToken></tr2:GetVideoEncoderConfigurationOptions>", result);
        if (body != null) {
            List<Node> nodes = new ArrayList<>();
            // Each Options element adds an entry keyed by its Encoding text; two entries with the
            // same encoding leave only the last one, and a missing Encoding is keyed under null.
            body.findAll("Options", nodes);
            Map<String, OnvifVideoEncoderOptions.EncoderOptions> map = new HashMap<>();
            for (Node n : nodes) {
                OnvifVideoEncoderOptions.EncoderOptions options = result.new EncoderOptions();
                // Range and frame-rate lists are kept as the raw attribute strings.
                options.setGovLengthRange(n.attrs.get("GovLengthRange"));
                options.setFrameRatesSupported(n.attrs.get("FrameRatesSupported"));
                options.setConstantBitRateSupported("true".equals(n.attrs.get("ConstantBitRateSupported")) ? 1 : 0);
                Node bitrate = n.find("BitrateRange");
                if (bitrate != null) {
                    options.setBitrateMin((int) bitrate.number("Min"));
                    options.setBitrateMax((int) bitrate.number("Max"));
                }
                List<Node> sizes = new ArrayList<>();
                // findAll stops at each ResolutionsAvailable element, so every listed size is
                // collected once.
                n.findAll("ResolutionsAvailable", sizes);
                List<OnvifVideoEncoderOptions.Resolution> resolutions = new ArrayList<>();
                for (Node s : sizes) {
                    OnvifVideoEncoderOptions.Resolution resolution = result.new Resolution();
                    resolution.setWidth((int) s.number("Width"));
                    resolution.setHeight((int) s.number("Height"));
                    resolutions.add(resolution);
                }
                options.setResolutionList(resolutions);
                map.put(n.text("Encoding"), options);
            }
            result.setMap(map);
        }
        return result;
    }

    public static boolean setVideoEncoderConfiguration(BaseDevice device, String token, String encoding, int width, int height,
                                                       int rateControl, int fps, int bitrate, int gop) {
        // Token and GovLength are sent as attributes; rateControl 1 writes ConstantBitRate="true"
        // and any other value writes "false". gop is sent both as the attribute and as the
        // GovLength element.
        return ok(device, "<tr2:SetVideoEncoderConfiguration><tr2:Configuration token=\"" + escape(token) + "\" GovLength=\"" + gop
                + "\"><tt:Encoding>" + escape(encoding) + "</tt:Encoding><tt:Resolution><tt:Width>" + width + "</tt:Width><tt:Height>"
                + height + "</tt:Height></tt:Resolution><tt:RateControl ConstantBitRate=\"" + (rateControl == 1)
                + "\"><tt:FrameRateLimit>" + fps + "</tt:FrameRateLimit><tt:BitrateLimit>" + bitrate
                + "</tt:BitrateLimit></tt:RateControl><tt:GovLength>" + gop
                + "</tt:GovLength></tr2:Configuration></tr2:SetVideoEncoderConfiguration>");
    }

    /** Text of the device's first plain-text OSD, or null. */
    public static String getOsdName(BaseDevice device) {
        // A failed call and a reply without PlainText both give null.
        Node body = call(device, "<trt:GetOSDs/>", new OnvifResponse());
        return body == null ? null : body.text("PlainText");
    }

    public static boolean startPtzMove(BaseDevice device, String profileToken, float x, float y) {
        // x and y are written as float text, so 0.5f becomes "0.5"; the move keeps going until
        // stopPtzMove is called.
        return ok(device, "<tptz:ContinuousMove><tptz:ProfileToken>" + escape(profileToken)
                + "</tptz:ProfileToken><tptz:Velocity><tt:PanTilt x=\"" + x + "\" y=\"" + y
                + "\"/></tptz:Velocity></tptz:ContinuousMove>");
    }

    public static boolean stopPtzMove(BaseDevice device, String profileToken) {
        // Stops pan/tilt and zoom together.
        return ok(device, "<tptz:Stop><tptz:ProfileToken>" + escape(profileToken)
                + "</tptz:ProfileToken><tptz:PanTilt>true</tptz:PanTilt><tptz:Zoom>true</tptz:Zoom></tptz:Stop>");
    }

    /** Moves to the preset named presetName of the profile named profileName. */
    public static boolean gotoPreset(BaseDevice device, String profileName, String presetName) {
        // Uses the name itself as the token when no profile matches or no profile list is
        // available.
        String profileToken = profileName;
        if (device instanceof OnvifDevice && ((OnvifDevice) device).getProfileList() != null) {
            for (Profile profile : ((OnvifDevice) device).getProfileList()) {
                // The loop has no break, so when several profiles share the name, the last match
                // wins.
                if (profileName != null && profileName.equals(profile.getName())) profileToken = profile.getToken();
            }
        }
        // The status is discarded; only whether a Body came back matters.
        Node body = call(device, "<tptz:GetPresets><tptz:ProfileToken>" + escape(profileToken)
                + "</tptz:ProfileToken></tptz:GetPresets>", new OnvifResponse());
        if (body == null) return false;
        List<Node> presets = new ArrayList<>();
        body.findAll("Preset", presets);
        for (Node preset : presets) {
            // presetName must be non-null; the first preset whose Name matches is used, and its
            // token attribute is sent.
            if (presetName.equals(preset.text("Name"))) {
                return ok(device, "<tptz:GotoPreset><tptz:ProfileToken>" + escape(profileToken)
                        + "</tptz:ProfileToken><tptz:PresetToken>" + escape(preset.attrs.get("token"))
                        + "</tptz:PresetToken></tptz:GotoPreset>");
            }
        }
        // When no preset matches, the method returns false without a second call.
        return false;
    }

    /**
     * Sends one vendor JSON command (SK_SETTING_*) and returns the device's JSON reply, or null
     * when the call fails.
     */
    public static String callSkySystemData(BaseDevice device, String json) {
        // The JSON travels as escaped text in sky:Data; the answer is the first Data element of
        // the reply, which the parser has already unescaped.
        Node body = call(device, "<sky:SkySystemData><sky:Data>" + escape(json) + "</sky:Data></sky:SkySystemData>", new OnvifResponse());
        return body == null ? null : body.text("Data");
    }

    /**
     * The reset token for an NVR password-reset command: the first 6 decimal digits of the
     * command's MD5. The NVR computes the same from the command it showed.
     */
    public static String getVerifyPassword(String resetCommand) {
        try {
            // String.valueOf turns null into the text "null", which is hashed like any other
            // command.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(resetCommand).getBytes(StandardCharsets.UTF_8));
            long value = 0;
            // Packs the first six digest bytes big-endian into a 48-bit value, at most
            // 281474976710655, which fits a long with no sign issue; the 0xff mask keeps each byte
            // non-negative.
            for (int i = 0; i < 6; i++) value = (value << 8) | (md5[i] & 0xff);
            // Keeps the low six decimal digits, zero-padded; for example, a value ending in 000042
            // gives "000042".
            return String.format(Locale.US, "%06d", value % 1000000);
        } catch (Exception e) {
            // Any failure gives an empty string instead of throwing.
            return "";
        }
    }
}
