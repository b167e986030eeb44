// Stand-in for the outside streaming XML parser library (no published jar), written for this project.
package com.parser.core;

import android.util.Xml;

import com.parser.core.element.ElementParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads an XML stream on the platform pull parser, without namespace processing, and hands each
 * element to the ElementParsers whose path matches it, together with the target.
 */
public class StreamParser<T> {

    /**
     * parse() stops at the next event once this turns false.
     */
    public volatile boolean running = true;

    private final ElementParser[] parsers;

    public StreamParser(ElementParser[] parsers) {
        this.parsers = parsers;
    }

    /**
     * Parses the stream; its encoding is taken from the XML declaration. Malformed XML ends in a
     * ParserException.
     */
    @SuppressWarnings("unchecked")
    public void parse(InputStream in, T target) throws ParserException, IOException {
        ArrayList<String> paths = new ArrayList<String>();
        // Where each open element's text starts in text.
        ArrayList<Integer> starts = new ArrayList<Integer>();
        StringBuilder text = new StringBuilder();
        try {
            XmlPullParser xml = Xml.newPullParser();
            xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xml.setInput(in, null);
            for (int event = xml.next(); running && event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String path = paths.isEmpty() ? xml.getName() : paths.get(paths.size() - 1) + "/" + xml.getName();
                    paths.add(path);
                    starts.add(text.length());
                    for (ElementParser parser : parsers) {
                        if (parser.path.equals(path)) {
                            parser.start(xml, target);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    String path = paths.remove(paths.size() - 1);
                    String content = text.substring(starts.remove(starts.size() - 1));
                    for (ElementParser parser : parsers) {
                        if (parser.path.equals(path)) {
                            parser.end(content, target);
                        }
                    }
                } else if (event == XmlPullParser.TEXT) {
                    text.append(xml.getText());
                }
            }
        } catch (XmlPullParserException e) {
            throw new ParserException(e.getMessage(), e);
        }
    }
}
