// Part of the cloud stand-in (see Cloud): session check, sign-out, ad strategy (no ads), region
// list, language and push-token reports.
package standin.cloud;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CorePaths {
    private CorePaths() {
    }

    static void register(Cloud cloud) {
        // 13200 is the code the app reads as "session expired"
        cloud.register("GET", "/skyworthNorthbound/v1/checkToken/checkTokenTime", (c, call) ->
                c.tokens.containsKey(String.valueOf(call.token()))
                        ? Cloud.reply(200, true, "success") : Cloud.reply(13200, false, "token invalid"));
        cloud.register("PUT", "/skyworthNorthbound/v1/user/logout", (c, call) -> {
            c.tokens.remove(String.valueOf(call.token()));
            return Cloud.reply(200, null, "success");
        });
        // the ad strategy names no position, so the app shows no ad
        cloud.register("GET", "/skyworthOperation/advertiser/v1/getAdvertiserConf", (c, call) ->
                Cloud.reply(200, Map.of("positions", List.of()), "success"));
        cloud.register("GET", "/skyworthUser/v1/countryInfoConfig/list", (c, call) ->
                Cloud.reply(200, c.regions, "success"));
        cloud.register("POST", "/skyworthUser/v1/consumerUserLanguage/saveUpdate", (c, call) -> {
            String user = c.tokens.get(String.valueOf(call.token()));
            if (user == null) {
                return Cloud.reply(13200, null, "token invalid");
            }
            c.accounts.computeIfAbsent(user, k -> new LinkedHashMap<>())
                    .put("language", call.body == null ? null : call.body.toString());
            return Cloud.reply(200, null, "success");
        });
        cloud.register("POST", "/skyworthSystemMessagePush/phoneReportInfo/reportInfo", (c, call) -> {
            String user = c.tokens.get(String.valueOf(call.token()));
            if (user == null) {
                return Cloud.reply(13200, null, "token invalid");
            }
            c.accounts.computeIfAbsent(user, k -> new LinkedHashMap<>())
                    .put("pushInfo", call.body == null ? null : call.body.toString());
            return Cloud.reply(200, null, "success");
        });
    }

    /** The one region this server serves, whose app and web hosts are the server itself. */
    static void seedRegion(Cloud cloud) {
        Map<String, Object> region = new LinkedHashMap<>();
        region.put("id", "1");
        region.put("countryName", "Thailand");
        region.put("domainAbbreviation", "TH");
        region.put("phoneCode", "66");
        region.put("countryCode", "TH");
        region.put("commonlyUsed", 0);
        region.put("serverDomainNameList", List.of(
                Map.of("function", "app", "serverDomainName", cloud.url()),
                Map.of("function", "webapp", "serverDomainName", cloud.url())));
        cloud.regions.add(region);
    }
}
