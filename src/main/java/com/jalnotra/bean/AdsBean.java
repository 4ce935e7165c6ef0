/*
 * Describes one ad and builds it from the server's JSON by reflection: parse hands a fresh
 * instance to fill, which RetAdBean.parse also uses for its own fields. Defaults stand for any key
 * the JSON lacks, so numbers read 0 and baseUrl reads the empty string rather than null.
 */
package com.jalnotra.bean;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** One ad as the ad server describes it; the JSON keys are the field names. */
public class AdsBean implements Cloneable {
	private String adId = null;
	private Integer adType = 0;
	private Integer actionType = 0;
	private Integer routeType = 0;
	private Integer clickMode = 0;
	private String adLink = null;
	private String clickUrl = null;
	private String baseUrl = "";
	private String imageUrls = null;
	private String iconUrls = null;
	private String backgroundUrl = null;
	private String htmlContent = null;
	private String adText = null;
	private String textColor = null;
	private String bgColor = null;
	private String clickArea = null;
	private Integer adWidth = 0;
	private Integer adHeight = 0;
	private Integer showTime = 0;
	private Integer stayTime = 0;
	private Integer layoutStyle = 0;
	private Integer displayMode = 0;

	public static AdsBean parse(JSONObject json) throws Exception {
		return fill(new AdsBean(), json);
	}

	/** sets each field of the bean that the JSON object names */
	static <T> T fill(T bean, JSONObject json) throws Exception {
		// getDeclaredFields lists only the runtime class's own fields, so fill works on whatever
		// bean it is given.
		for (Field f : bean.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || !json.has(f.getName()))
				continue;
			f.setAccessible(true);
			// Integer fields take getInt, which throws for a value that is not a number; every
			// other field takes getString. On an exception, the fields set so far stay set and the
			// exception propagates to parse's caller.
			f.set(bean, f.getType() == Integer.class ? Integer.valueOf(json.getInt(f.getName()))
					: json.getString(f.getName()));
		}
		return bean;
	}

	public static AdsBean copyOf(AdsBean bean) {
		try {
			// clone gives a shallow copy, which is enough because every field is an immutable
			// String or Integer; implementing Cloneable keeps the catch from being reached.
			return (AdsBean) bean.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public String getAdId() { return adId; }
	public Integer getAdType() { return adType; }
	public Integer getActionType() { return actionType; }
	public Integer getRouteType() { return routeType; }
	public Integer getClickMode() { return clickMode; }
	public String getAdLink() { return adLink; }
	public String getClickUrl() { return clickUrl; }
	public String getBaseUrl() { return baseUrl; }
	public String getImageUrls() { return imageUrls; }
	public String getIconUrls() { return iconUrls; }
	public String getBackgroundUrl() { return backgroundUrl; }
	public String getHtmlContent() { return htmlContent; }
	public String getAdText() { return adText; }
	public String getTextColor() { return textColor; }
	public String getBgColor() { return bgColor; }
	public String getClickArea() { return clickArea; }
	public Integer getAdWidth() { return adWidth; }
	public Integer getAdHeight() { return adHeight; }
	public Integer getShowTime() { return showTime; }
	public Integer getStayTime() { return stayTime; }
	public Integer getLayoutStyle() { return layoutStyle; }
	public Integer getDisplayMode() { return displayMode; }
}
