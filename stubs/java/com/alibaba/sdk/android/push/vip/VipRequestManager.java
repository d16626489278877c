// Stand-in for the cloud push SDK's registration requests: the push server's record of this
// device (VIP channel, account, phone, aliases, tags) kept here. Answers come on a background thread.
package com.alibaba.sdk.android.push.vip;

import android.content.Context;

import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VipRequestManager {
    private static final VipRequestManager INSTANCE = new VipRequestManager();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "push-vip");
        t.setDaemon(true);
        return t;
    });
    private boolean initialized;
    private boolean vipBound = true;
    private String account;
    private String phone;
    private final Set<String> aliases = new LinkedHashSet<>();
    private final Map<String, Set<String>> tags = new HashMap<>();

    public static VipRequestManager getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.initialized = true;
    }

    private interface Op {
        String run();
    }

    private void answer(final CommonCallback callback, final Op op) {
        worker.execute(() -> {
            String r;
            synchronized (this) {
                if (!initialized) {
                    callback.onFailed("10001", "push not initialized");
                    return;
                }
                r = op.run();
            }
            callback.onSuccess(r);
        });
    }

    /**
     * Empty here, while the SDK uses this call to report the app's start for its push statistics.
     */
    public void onAppStart(Context context) {
    }

    public void bindVip(CommonCallback cb) { answer(cb, () -> { vipBound = true; return "success"; }); }
    public void unbindVip(CommonCallback cb) { answer(cb, () -> { vipBound = false; return "success"; }); }
    public void checkPushChannelStatus(CommonCallback cb) { answer(cb, () -> vipBound ? "on" : "off"); }
    public void bindAccount(String a, CommonCallback cb) { answer(cb, () -> { account = a; return "success"; }); }
    public void unbindAccount(CommonCallback cb) { answer(cb, () -> { account = null; return "success"; }); }
    public void bindPhoneNumber(String p, CommonCallback cb) { answer(cb, () -> { phone = p; return "success"; }); }
    public void unbindPhoneNumber(CommonCallback cb) { answer(cb, () -> { phone = null; return "success"; }); }
    public void addAlias(String a, CommonCallback cb) { answer(cb, () -> { aliases.add(a); return "success"; }); }
    public void removeAlias(String a, CommonCallback cb) { answer(cb, () -> { aliases.remove(a); return "success"; }); }
    public void listDeviceAliases(CommonCallback cb) { answer(cb, () -> String.join(",", aliases)); }

    public void listTags(int type, CommonCallback cb) {
        answer(cb, () -> String.join(",", tags.getOrDefault(type + ":", new LinkedHashSet<>())));
    }

    public void bindTagToTarget(int type, String[] t, String target, CommonCallback cb) {
        answer(cb, () -> {
            tags.computeIfAbsent(type + ":" + (target == null ? "" : target), k -> new LinkedHashSet<>()).addAll(Arrays.asList(t));
            return "success";
        });
    }

    public void unbindTagFromTarget(int type, String[] t, String target, CommonCallback cb) {
        answer(cb, () -> {
            Set<String> s = tags.get(type + ":" + (target == null ? "" : target));
            if (s != null) {
                s.removeAll(Arrays.asList(t));
            }
            return "success";
        });
    }
}
