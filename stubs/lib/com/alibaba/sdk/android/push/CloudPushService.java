// Stand-in for the push SDK's service (not served): a device id, and one daemon thread that polls the
// stand-in server's push/poll for this device and broadcasts each message to the app's receiver.
package com.alibaba.sdk.android.push;

import android.content.*;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.*;

import java.io.InputStreamReader;
import java.net.*;
import java.util.UUID;

public class CloudPushService {
    private static Thread poller;
    private volatile Context context;
    private volatile String pollUrl;

    /** Called by PushServiceFactory.init: the latest application context wins. */
    public void attach(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public String getDeviceId() {
        SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).commit();
        }
        return id;
    }

    public void register(Context c, CommonCallback callback) {
        attach(c);
        Context ctx = context;
        try {
            // The stub reads its host from the app's api_host string resource and, once
            // registered, polls that host over HTTP every half second, while the SDK does not poll
            // the app's host but receives messages through its own push channel.
            String host = ctx.getString(ctx.getResources().getIdentifier("api_host", "string", ctx.getPackageName()));
            pollUrl = host + "push/poll?device_id=" + URLEncoder.encode(getDeviceId(), "UTF-8");
        } catch (Exception e) {
            if (callback != null) callback.onFailed("-1", String.valueOf(e));
            return;
        }
        synchronized (CloudPushService.class) {
            if (poller == null) {
                poller = new Thread(this::loop, "push-poll");
                poller.setDaemon(true);
                poller.start();
            }
        }
        if (callback != null) callback.onSuccess(getDeviceId());
    }

    private void loop() {
        while (true) {
            try {
                Thread.sleep(500);
                poll();
            } catch (InterruptedException e) {
                return;
            } catch (Throwable ignored) {
                // server down or a bad answer: try again
            }
        }
    }

    private void poll() throws Exception {
        final Context ctx = context;
        HttpURLConnection con = (HttpURLConnection) new URL(pollUrl).openConnection();
        con.setConnectTimeout(2000);
        con.setReadTimeout(5000);
        JsonObject res;
        try (InputStreamReader in = new InputStreamReader(con.getInputStream(), "UTF-8")) {
            res = JsonParser.parseReader(in).getAsJsonObject();
        } finally {
            con.disconnect();
        }
        if (!res.has("messages")) return;
        Handler main = new Handler(Looper.getMainLooper());
        for (JsonElement e : res.getAsJsonArray("messages")) {
            final JsonObject m = e.getAsJsonObject();
            main.post(() -> ctx.sendBroadcast(new Intent(MessageReceiver.ACTION).setPackage(ctx.getPackageName())
                    .putExtra("title", m.get("title").getAsString())
                    .putExtra("content", m.get("content").getAsString())));
        }
    }
}
