/*
 * Holds the confirm mode, notify type and report URL of the server's answer, filled by
 * AdsBean.fill from the same JSON object as the ad.
 */
package com.jalnotra.bean;

import org.json.JSONObject;

/** The ad server's answer beside the ad itself. */
public class RetAdBean {
	private Integer confirmMode = 0;
	private Integer notifyType = 0;
	private String reportUrl = null;

	public static RetAdBean parse(JSONObject json) throws Exception {
		return AdsBean.fill(new RetAdBean(), json);
	}

	public int getConfirmMode() { return confirmMode; }
	public int getNotifyType() { return notifyType; }
	public String getReportUrl() { return reportUrl; }
}
