// Stand-in for Urban Airship's AirshipConfigOptions: the app keys, secrets and GCM sender id.
package com.urbanairship;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads only six keys from assets/airshipconfig.properties into public fields, far fewer options
 * than the Urban Airship library's class holds; a key that is absent leaves its field null, or
 * false for inProduction.
 */
public class AirshipConfigOptions {

    public String developmentAppKey;
    public String developmentAppSecret;
    public String productionAppKey;
    public String productionAppSecret;
    public String gcmSender;
    public boolean inProduction;

    /**
     * Options read from assets/airshipconfig.properties when the app ships one, else empty.
     */
    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        AirshipConfigOptions options = new AirshipConfigOptions();
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("airshipconfig.properties")) {
            properties.load(in);
        } catch (Exception e) {
            Log.d("UAirship", "No airshipconfig.properties, default options are empty");
        }
        options.developmentAppKey = properties.getProperty("developmentAppKey");
        options.developmentAppSecret = properties.getProperty("developmentAppSecret");
        options.productionAppKey = properties.getProperty("productionAppKey");
        options.productionAppSecret = properties.getProperty("productionAppSecret");
        options.gcmSender = properties.getProperty("gcmSender");
        options.inProduction = Boolean.parseBoolean(properties.getProperty("inProduction"));
        return options;
    }
}
