package com.garvoza.sdk.devkit;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.garvoza.sdk.repository.AppDatabase;
import com.garvoza.service.main.util.EMUtil;

/**
 * The app's Application: routes, database, language and push; the settings live in res/values.
 */
public class XAPP extends Application {

    private static XAPP instance;

    public static XAPP instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ARouter.init(this);
        AppDatabase.getInstance();
        EMUtil.INSTANCE.loadLanguage(this);
        PushServiceFactory.init(this);
        PushServiceFactory.getCloudPushService().register(this, null);
    }

    public Context ctx() {
        return getApplicationContext();
    }

    /** The API host, ending with a slash. */
    public String getHost() {
        return setting("api_host");
    }

    /** Prefix of every picture path the server gives. */
    public String getHostPic() {
        return setting("pic_host");
    }

    public String getAppKey() {
        return setting("app_key");
    }

    private String setting(String name) {
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }
}
