/*
 * Turns the face table XML into UIFace objects. It walks the pull-parser events up to the end of
 * the document and reads the id, path and position attributes of each face start tag, skipping
 * tags with other names.
 */
package com.telvivex.xiaozhansdk.util;

import android.util.Xml;

import com.telvivex.xiaozhansdk.dal.UIFace;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the face table gg_xiu/ui.xml: <faces><face id="A01" path="0.png" position="0"/>…</faces>.
 */
public class PullTools {

	public static List<UIFace> parseXML(InputStream in, String encoding) throws Exception {
		List<UIFace> faces = new ArrayList<UIFace>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, encoding);
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "face".equals(parser.getName())) {
					UIFace face = new UIFace();
					face.setImgId(parser.getAttributeValue(null, "id"));
					face.setImgPath(parser.getAttributeValue(null, "path"));
					// A missing or non-numeric position attribute throws NumberFormatException,
					// which ends parsing and reaches the caller.
					face.setRealPosition(Integer.parseInt(parser.getAttributeValue(null, "position")));
					faces.add(face);
				}
			}
		} finally {
			// The stream is closed here whether parsing succeeds or fails, so the caller must not
			// reuse it.
			in.close();
		}
		return faces;
	}
}
