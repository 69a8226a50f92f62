/*
 * Writes and reads the XML content of a text item. toXml builds a text element with color and size
 * attributes and one p child per line of the text. pullXml walks that same shape back into a
 * TextAttribute, keeping the attribute values as the strings that were written.
 */
package com.tortavo.classwhiteboardview.doodle.utils;

import android.util.Xml;

import com.tortavo.classwhiteboardview.doodle.module.TextAttribute;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.StringReader;
import java.io.StringWriter;

/**
 * The content of a text item: {@code <text color="#AARRGGBB" size="40"><p>line</p>...</text>}.
 */
public class XmlUtil {

    public static String toXml(int color, int size, String text) {
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startTag(null, "text");
            // Color is written as eight uppercase hex digits, alpha first; for example opaque red
            // 0xFFFF0000 gives "#FFFF0000".
            serializer.attribute(null, "color", String.format("#%08X", color));
            serializer.attribute(null, "size", String.valueOf(size));
            // Each newline starts a new p element; text with no newline gives a single p, and an
            // empty string gives one empty p.
            for (String line : text.split("\n")) {
                serializer.startTag(null, "p").text(line).endTag(null, "p");
            }
            serializer.endTag(null, "text");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            // Serializer failures come out as an unchecked exception, so callers have no checked
            // exception to handle.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null when the content is not such XML.
     */
    public static TextAttribute pullXml(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            TextAttribute attribute = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // A later text element replaces the attribute built so far, so only the last one's
                // lines are returned.
                if ("text".equals(parser.getName())) {
                    attribute = new TextAttribute();
                    attribute.setTextColor(parser.getAttributeValue(null, "color"));
                    attribute.setTextSize(parser.getAttributeValue(null, "size"));
                } else if ("p".equals(parser.getName()) && attribute != null) {
                    // p elements seen before any text element are skipped; nextText leaves the
                    // parser on the p's end tag, which the loop's next() then steps past.
                    attribute.getTextList().add(parser.nextText());
                }
            }
            return attribute;
        } catch (Exception e) {
            // Any parse error, null input included, gives null, and so does well-formed XML with
            // no text element, since attribute stays null.
            return null;
        }
    }
}
