/*
 * Reacts to newly installed packages. On a fresh install it reads the new app's manifest meta-data
 * and, when "IS_BJF_LWP" is true, rebroadcasts the package name as "bjf4_app_install". It then
 * parses the string stored for that package name into key/value pairs.
 */
package com.garleria.lwp.commonlib.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.garleria.dreamutils.DisplayUtils;
import com.garleria.dreamutils.LwpPrefs;

import java.util.HashMap;
import java.util.Map;

public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early on a null intent or an empty action, before the action string is compared.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        final boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

            String packageName;
            if (intent.getData() != null) {
                packageName = intent.getData().getSchemeSpecificPart();

                // EXTRA_REPLACING is true when an already installed package is being updated, so
                // updates skip everything below.
                if (isReplacing == false) {
                    ApplicationInfo appInfo = DisplayUtils.getApplicationInfo(context, packageName);
                    if(appInfo != null && appInfo.metaData != null) {
                        //是否是本系列app
                        if (appInfo.metaData.getBoolean("IS_BJF_LWP")) {
                            sendAppInstallBroadcast(context, packageName);
                        }else{
                            String launcherSkinPkg = appInfo.metaData.getString("LAUNCHER_SKIN");
                            if(!TextUtils.isEmpty(launcherSkinPkg)){
                            }
                        }
                    }

                    String storedString = LwpPrefs.getStoredString(context, packageName);
                    if(TextUtils.isEmpty(storedString)){
                        return;
                    }

                    // The stored string holds "#"-separated pairs with "&" between key and value.
                    // For example, "eventName&install#src&ad" yields {eventName=install, src=ad}.
                    // A pair without "&" maps its key to "", and a repeated key keeps its last
                    // value.
                    String[] fragments = storedString.split("#");
                    Map<String, String> map = new HashMap<>();

                    for(String fragment: fragments){
                        String[] kv = fragment.split("&");
                        map.put(kv[0], kv.length > 1 ? kv[1] : "");
                    }
                    String eventName = map.get("eventName");
                    map.remove("eventName");

                }
            }

        }

    }

    private void sendAppInstallBroadcast(Context context, String pkg) {
        Intent intent = new Intent("bjf4_app_install");
        intent.putExtra("app_name", pkg);
        context.sendBroadcast(intent);
    }

}
