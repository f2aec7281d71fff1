/*
 * Serializable description of an available app version: numeric versionCode and display
 * versionName, download apkUrl, prompt title, content and picture, and whether the update is
 * forced.
 */
package com.bravedor.reader.model;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int versionCode;

	public String versionName;

	public String apkUrl;

	public String title;

	public String content;

	public String pictureUrl;

	public boolean isForceUpdate;

	@Override
	public String toString() {
		return "UpgradeInfo [versionCode=" + versionCode + ", versionName="
				+ versionName + ", apkUrl=" + apkUrl + ", title=" + title
				+ ", content=" + content + ", pictureUrl=" + pictureUrl
				+ ", isForceUpdate=" + isForceUpdate + "]";
	}

}
