/*
 * Turns server reply text into a DOM Document and reads element text from it. getDomElement never
 * returns null: text that fails to parse is logged and replaced by a new, empty document.
 */
package com.evleRex.MyVodka.ApiVodka;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// разбор XML-ответов сервера
public class XMLparser {

    /** The reply as a Document; text that is not XML gives an empty one, with no elements. */
    public Document getDomElement(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            try {
                // The text is fed as characters through StringReader, so any encoding named in the
                // XML declaration is not used for decoding.
                return builder.parse(new InputSource(new StringReader(xml)));
            } catch (Exception e) {
                Log.w("XMLparser", "not XML: " + e.getMessage());
                return builder.newDocument();
            }
        } catch (Exception e) {
            // Reached only when no DocumentBuilder can be created, which has nothing to do with
            // the reply text.
            throw new IllegalStateException(e);
        }
    }

    /** The text of the first element named tag inside item; "" when there is none. */
    public String getValue(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        // getElementsByTagName searches all descendants in document order, not only direct
        // children, and getTextContent includes the text of nested elements.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }
}
