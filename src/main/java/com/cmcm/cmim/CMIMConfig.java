/*
 * Holds the SDK's account, server, client and media settings as public mutable fields. copy
 * produces a field-by-field duplicate whose two media configs are new objects, so editing a copy's
 * media limits leaves the source unchanged. isIncomplete checks the required settings, isAuthReady
 * checks uid and token, and CMIMMediaConfig.isInvalid bounds the media limits.
 */
package com.cmcm.cmim;

public final class CMIMConfig {
	//General
	public String aid = null;
	public String secret = null;
	public String uid = null;
	public String extraId = null;
	public String token = null;
    public boolean enabled = true;
    /**
     * Set from a positive auth expiry by CMIMBridger.onCMIMAuthCallback.
     */
    public int authExpire = 0;
	
	//Server
	public String serverAddr = null;
	public String serverHost = null;
	public String serverKey = null;
	public String serverPath = null;
	
	//ClientInfo
	public String deviceName = null;
	public String deviceToken = null;
	public String appName = null;
	public String appVersion = null;
	public String userName = null;
	public String userPassword = null;
	public String did = null;
	public String sessionId = null;
	
	//Media
	public CMIMMediaConfig privateMediaConfig = new CMIMMediaConfig();
	public CMIMMediaConfig groupMediaConfig = new CMIMMediaConfig();
	
	//Flags
	public boolean logEnabled = false;
	public boolean privateEnabled = false;
	public boolean groupEnabled = false;
	public boolean dispatchEnabled = false;
	public boolean fifthFlag = false;
	public boolean sixthFlag = false;
	/** The app is an internal (QA) build talking to the test servers. */
	public boolean qaEnabled = false;

	public static class CMIMMediaConfig {
		public int maxSize = 1048576;
		public int quality = 70;
		public int minThreads = 4;
		public int maxThreads = 1024;
		public int audioQuality = 70;
		public int audioMinThreads = 4;
		public int thumbSize = 128;
        public int chunkSize = 5120;//5k
        public int chunkCount = 5;

        /**
         * Being valid requires maxSize of at least 0, quality of at least 30, minThreads of at
         * least 4, and minThreads no greater than maxThreads, which is at most 1024. The defaults
         * pass; minThreads 8 with maxThreads 4 fails. The audio, thumb and chunk fields are not
         * checked.
         */
        public final boolean isInvalid() 						{ return maxSize < 0 ? true : (quality < 30 ? true : (minThreads < 4 ? true : (maxThreads < minThreads ? true : (maxThreads > 1024 ? true : false)))); }
		public final CMIMMediaConfig duplicate() {
			CMIMMediaConfig config = new CMIMMediaConfig();
            config.maxSize = this.maxSize;
            config.quality = this.quality;
            config.minThreads = this.minThreads;
            config.maxThreads = this.maxThreads;
            config.audioQuality = this.audioQuality;
            config.audioMinThreads = this.audioMinThreads;
            config.thumbSize = this.thumbSize;
            config.chunkSize = this.chunkSize;
            config.chunkCount = this.chunkCount;
			return config;
		}
	}
	
	/**
	 * Index 0 has no path; 1 to 3 are the private image, audio and video paths, and 4 to 6 the
	 * group ones.
	 */
	public final static String[] MEDIA_PATHS = { null, "private/image", "private/audio", "private/video", "group/image", "group/audio", "group/video" };

    public final CMIMConfig copy() {
		CMIMConfig config = new CMIMConfig();
		config.aid = this.aid;
		config.secret = this.secret;
		config.uid = this.uid;
        config.extraId = this.extraId;
		config.token = this.token;
        config.enabled = this.enabled;
        config.authExpire = this.authExpire;
		
		config.serverAddr = this.serverAddr;
		config.serverHost = this.serverHost;
		config.serverKey = this.serverKey;
		config.serverPath = this.serverPath;
		
		config.deviceName = this.deviceName;
		config.deviceToken = this.deviceToken;
		config.appName = this.appName;
		config.appVersion = this.appVersion;
		config.userName = this.userName;
		config.userPassword = this.userPassword;
		config.did = this.did;
		config.sessionId = this.sessionId;
		
		config.privateMediaConfig = this.privateMediaConfig.duplicate();
		config.groupMediaConfig = this.groupMediaConfig.duplicate();
		
		config.logEnabled = this.logEnabled;
		config.privateEnabled = this.privateEnabled;
		config.groupEnabled = this.groupEnabled;
		config.dispatchEnabled = this.dispatchEnabled;
		config.fifthFlag = this.fifthFlag;
		config.sixthFlag = this.sixthFlag;
		config.qaEnabled = this.qaEnabled;
		return config;
	}

	/**
	 * True when aid, secret, any server field, userName or userPassword is null or empty, or when
	 * either media config is null or invalid. extraId, token, uid and the device and app fields
	 * are not required.
	 */
	public final boolean isIncomplete() {
		return null == aid || aid.isEmpty() ? true : 
			   null == secret || secret.isEmpty() ? true : 
			   null == privateMediaConfig || privateMediaConfig.isInvalid() ? true :
			   null == groupMediaConfig || groupMediaConfig.isInvalid() ? true :
			   null == serverAddr || serverAddr.isEmpty() ? true : 
			   null == serverHost || serverHost.isEmpty() ? true :
			   null == serverKey || serverKey.isEmpty() ? true :
			   null == serverPath || serverPath.isEmpty() ? true :
			   null == userName || userName.isEmpty() ? true :
			   null == userPassword || userPassword.isEmpty() ? true : 
				false;
	}
	/**
	 * Returns false whenever uid or token is null or empty.
	 */
	public final boolean isAuthReady() { return null == uid || uid.isEmpty() ? false : null == token || token.isEmpty() ? false : !enabled ? true : false; }
}
