/*
 * Gives the cloud configuration library the parameters that describe this install: environment,
 * app version, country, app id, OS version, language, device id, channel and user id. Country,
 * language, device id and channel start empty, and their getters fill them on first use and then
 * keep them. The user id is fixed when the object is built. The object is Parcelable:
 * writeToParcel and CREATOR carry all nine string fields in one shared order.
 */
package com.cmcm.live.utils.cloudconfig;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.app.infoc.ChannelUtils;
import com.cm.common.device.AppEnvUtils;
import com.cm.crash.Env;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.LocaleUtil;
import com.cmcm.cms_cloud_config.base.BaseParamsConfig;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountManager;

public class CloudParamsConfig extends BaseParamsConfig {
    /**
     * Rebuilds a config by reading the strings in exactly the order writeToParcel writes them, so
     * reordering either side shifts every field. The constructor still runs first, which means
     * userId is computed from the account and then overwritten by the value from the parcel.
     */
    public static final Parcelable.Creator<CloudParamsConfig> CREATOR = new Parcelable.Creator<CloudParamsConfig>() {
        @Override
        public final CloudParamsConfig[] newArray(int size) {
            return new CloudParamsConfig[size];
        }

        @Override
        public final CloudParamsConfig createFromParcel(Parcel source) {
            CloudParamsConfig config = new CloudParamsConfig();
            config.environment = source.readString();
            config.appVersion = source.readString();
            config.country = source.readString();
            config.platform = source.readString();
            config.productId = source.readString();
            config.language = source.readString();
            config.deviceId = source.readString();
            config.channel = source.readString();
            config.userId = source.readString();
            return config;
        }
    };
    public String appVersion = "1.0.35";
    public String channel = "";
    /**
     * country, language, deviceId and channel must start empty, because an empty value is what
     * makes their getters do the lookup.
     */
    private String country = "";
    public String deviceId = "";
    public String environment = Env.getEnvironment();
    private String language = "";
    public String platform = "1";
    public String productId = Commons.systemVersion;
    public String userId;

    public CloudParamsConfig() {
        // The user id is captured only here, so a login or logout after construction does not
        // change it. A logged-out user gets the fixed placeholder id.
        if (!AccountManager.getInstance().isLoggedIn()) {
            this.userId = "abc_10000000000ff";
        } else {
            this.userId = AccountManager.getInstance().getUserId();
        }
    }

    /**
     * The library's package-name slot is answered with the environment string. In the same way,
     * getAppId and getOsVersion return platform and productId.
     */
    @Override
    public final String getPackageName() {
        return this.environment;
    }

    @Override
    public final String getVersion() {
        return this.appVersion;
    }

    @Override
    public final String getCountry() {
        // An empty country is replaced by the ISO country code and kept. If the lookup itself
        // gives empty or null, TextUtils.isEmpty is true again and the next call tries again.
        if (TextUtils.isEmpty(this.country)) {
            this.country = GlobalEnv.getIsoCountryCode();
        }
        return this.country;
    }

    @Override
    public final String getAppId() {
        return this.platform;
    }

    @Override
    public final String getOsVersion() {
        return this.productId;
    }

    @Override
    public final String getLanguage2() {
        // Same lazy pattern as getCountry, using the current locale's language code.
        if (TextUtils.isEmpty(this.language)) {
            this.language = LocaleUtil.getLocale().getLanguage();
        }
        return this.language;
    }

    @Override
    public final String getXaid() {
        // Same lazy pattern, reading the Android ID through the application instance.
        if (TextUtils.isEmpty(this.deviceId)) {
            this.deviceId = AppEnvUtils.getAndroidId(BloodEyeApplication.getInstance());
        }
        return this.deviceId;
    }

    @Override
    public final String getChannelId() {
        // Same lazy pattern, taking the value from ChannelUtils.
        if (TextUtils.isEmpty(this.channel)) {
            this.channel = ChannelUtils.getChannel();
        }
        return this.channel;
    }

    @Override
    public final String getUserId() {
        return this.userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel's read order field by field.
        dest.writeString(this.environment);
        dest.writeString(this.appVersion);
        dest.writeString(this.country);
        dest.writeString(this.platform);
        dest.writeString(this.productId);
        dest.writeString(this.language);
        dest.writeString(this.deviceId);
        dest.writeString(this.channel);
        dest.writeString(this.userId);
    }
}
