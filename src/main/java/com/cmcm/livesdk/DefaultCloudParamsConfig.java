/*
 * Builds the parameter set for the cloud config base class from the app package, country, OS
 * release, locale language, channel and account, and makes it Parcelable. Field initializers take
 * a snapshot when the object is constructed; writeToParcel and the creator carry the nine strings
 * across a Parcel in one fixed order.
 */
package com.cmcm.livesdk;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.app.infoc.ChannelUtils;
import com.cm.crash.Env;
import com.cmcm.GlobalEnv;
import com.cmcm.LocaleUtil;
import com.cmcm.cms_cloud_config.base.BaseParamsConfig;
import com.cmcm.user.account.AccountManager;

public class DefaultCloudParamsConfig extends BaseParamsConfig {

	/**
	 * These initializers run on each construction, before the constructor body, so the values
	 * reflect the environment at that moment rather than at each getter call.
	 */
	public String packageName = Env.getAppPackageName();
	public String version = "1.0.35";
	public String country = GlobalEnv.getIsoCountryCode();
	public String appId = "1";
	public String osVersion = Build.VERSION.RELEASE;
	public String language2 = LocaleUtil.getLocale().getLanguage();
	public String xaid = "";
	public String channelId = ChannelUtils.getChannelIdString();

	public String userId;

	/**
	 * Without a logged-in account, userId gets a fixed literal; otherwise it copies the account's
	 * user id.
	 */
	public DefaultCloudParamsConfig() {
		if (!AccountManager.getInstance().isLoggedIn()) {
			userId = "abc_10000000000ff";
		} else {
			userId = AccountManager.getInstance().getUserId();
		}
	}

	@Override
	public final String getPackageName() {
		return packageName;
	}

	@Override
	public final String getVersion() {
		return version;
	}

	@Override
	public final String getCountry() {
		return country;
	}

	@Override
	public final String getAppId() {
		return appId;
	}

	@Override
	public final String getOsVersion() {
		return osVersion;
	}

	@Override
	public final String getLanguage2() {
		return language2;
	}

	@Override
	public final String getXaid() {
		return xaid;
	}

	@Override
	public final String getChannelId() {
		return channelId;
	}

	@Override
	public final String getUserId() {
		return userId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel field for field, because
		// Parcel strings carry no names; swapping two lines would put values in the wrong fields.
		dest.writeString(packageName);
		dest.writeString(version);
		dest.writeString(country);
		dest.writeString(appId);
		dest.writeString(osVersion);
		dest.writeString(language2);
		dest.writeString(xaid);
		dest.writeString(channelId);
		dest.writeString(userId);
	}

	public static final Parcelable.Creator<DefaultCloudParamsConfig> CREATOR = new Parcelable.Creator() {
		@Override
        public DefaultCloudParamsConfig createFromParcel(Parcel in) {
			// Construction first runs the initializers and the account lookup, then each parcel
			// value overwrites those fields, so the result holds the sender's values, not this
			// process's.
			DefaultCloudParamsConfig params = new DefaultCloudParamsConfig();
			params.packageName = in.readString();
			params.version = in.readString();
			params.country = in.readString();
			params.appId = in.readString();
			params.osVersion = in.readString();
			params.language2 = in.readString();
			params.xaid = in.readString();
			params.channelId = in.readString();
			params.userId = in.readString();
			return params;
		}

		@Override
        public Object[] newArray(int size) {
			// Returns a typed array of the requested size with every slot null.
			return new DefaultCloudParamsConfig[size];
		}
	};
}
