/*
 * Mutable holder for one parsed update record: a version, an info text and a download URL. Nothing
 * is validated or defaulted, so any field may be null.
 */
package lx.lib.update_lib;

/**
 * 更新信息：版本、说明、apk 地址
 */
public class UpdateInfo {
	private String version;
	private String updateinfo;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpdateinfo() {
		return updateinfo;
	}

	public void setUpdateinfo(String updateinfo) {
		this.updateinfo = updateinfo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
