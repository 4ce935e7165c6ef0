/*
 * Holds the values of one ad request, each behind a plain getter and setter that neither checks
 * nor converts. KyAdBaseView hashes appId, bundleId, uuid and time into the request token. It also
 * sends appId as aid in its impression and click reports. Every field is a boxed number or a
 * String, so any value never set stays null.
 */
package com.jalnotra.bean;

/** The ad request: one field per request key. */
public class AdRequestBean {
	/**
	 * First part of the token string, and the aid of every report; if null, concatenation turns it
	 * into the text null in both.
	 */
	private String appId;
	/**
	 * Boxed fields start as null, not 0, so unboxing a getter's result before its setter has run
	 * throws NullPointerException.
	 */
	private Integer systemType;
	private Integer sdkType;
	private Integer testMode;
	private Integer adCount;
	private String sdkVersion;
	private String appName;
	/**
	 * Concatenated right after appId with no separator, so appId ab with bundleId c hashes the
	 * same as appId a with bundleId bc.
	 */
	private String bundleId;
	private String appVersion;
	/**
	 * Third part of the token string, between bundleId and time.
	 */
	private String uuid;
	/**
	 * Last part of the token string; as a String it is concatenated exactly as set, with no number
	 * formatting.
	 */
	private String time;
	private Integer displayType;
	private String deviceType;
	private String deviceBrand;
	private Integer source;
	private String netType;
	private Integer orientation;
	private String latitude;
	private String longitude;
	private Integer gender;
	private Integer adWidth;
	private Integer adHeight;
	private String adSize;
	private String token;
	private String resolution;
	private String serviceProvider;
	private String userAgent;
	private String androidId;
	private Double density;
	private Integer html5;
	private String osVersion;
	private Integer deny;

	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
	public Integer getSystemType() { return systemType; }
	public void setSystemType(Integer systemType) { this.systemType = systemType; }
	public Integer getSdkType() { return sdkType; }
	public void setSdkType(Integer sdkType) { this.sdkType = sdkType; }
	public Integer getTestMode() { return testMode; }
	public void setTestMode(Integer testMode) { this.testMode = testMode; }
	public Integer getAdCount() { return adCount; }
	public void setAdCount(Integer adCount) { this.adCount = adCount; }
	public String getSdkVersion() { return sdkVersion; }
	public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getBundleId() { return bundleId; }
	public void setBundleId(String bundleId) { this.bundleId = bundleId; }
	public String getAppVersion() { return appVersion; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
	public String getUuid() { return uuid; }
	public void setUuid(String uuid) { this.uuid = uuid; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public Integer getDisplayType() { return displayType; }
	public void setDisplayType(Integer displayType) { this.displayType = displayType; }
	public String getDeviceType() { return deviceType; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
	public String getDeviceBrand() { return deviceBrand; }
	public void setDeviceBrand(String deviceBrand) { this.deviceBrand = deviceBrand; }
	public Integer getSource() { return source; }
	public void setSource(Integer source) { this.source = source; }
	public String getNetType() { return netType; }
	public void setNetType(String netType) { this.netType = netType; }
	public Integer getOrientation() { return orientation; }
	public void setOrientation(Integer orientation) { this.orientation = orientation; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public Integer getGender() { return gender; }
	public void setGender(Integer gender) { this.gender = gender; }
	public void setAdWidth(Integer adWidth) { this.adWidth = adWidth; }
	public void setAdHeight(Integer adHeight) { this.adHeight = adHeight; }
	public String getAdSize() { return adSize; }
	public void setAdSize(String adSize) { this.adSize = adSize; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getResolution() { return resolution; }
	public void setResolution(String resolution) { this.resolution = resolution; }
	public String getServiceProvider() { return serviceProvider; }
	public void setServiceProvider(String serviceProvider) { this.serviceProvider = serviceProvider; }
	public String getUserAgent() { return userAgent; }
	public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
	public String getAndroidId() { return androidId; }
	public void setAndroidId(String androidId) { this.androidId = androidId; }
	public Double getDensity() { return density; }
	public void setDensity(Double density) { this.density = density; }
	public Integer getHtml5() { return html5; }
	public void setHtml5(Integer html5) { this.html5 = html5; }
	public String getOsVersion() { return osVersion; }
	public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
	public Integer getDeny() { return deny; }
	public void setDeny(Integer deny) { this.deny = deny; }
}
