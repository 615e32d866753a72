/*
 * Reads an XML update description from a stream into an UpdateInfo by walking pull-parser events
 * until the end of the document. Only start tags named exactly version, description and apkurl are
 * used. Their text goes to the matching setter, and a repeated tag overwrites the earlier value.
 */
package lx.lib.update_lib;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析更新信息xml
 */
public class UpdateInfoParser {
	public static UpdateInfo getUpdateInfo(InputStream iStream) throws Exception {//解析xml
		UpdateInfo info = new UpdateInfo();
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(iStream, "utf-8");
		int type = xpp.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				// If a tag is absent, its setter is never called.
				if (xpp.getName().equals("version")) {//别因大小写不一致导致没找到
					info.setVersion(xpp.nextText());
				} else if (xpp.getName().equals("description")) {
					info.setUpdateinfo(xpp.nextText());
				} else if (xpp.getName().equals("apkurl")) {
					info.setUrl(xpp.nextText());
				}
				break;
			}
			type = xpp.next();
		}
		return info;
	}
}
