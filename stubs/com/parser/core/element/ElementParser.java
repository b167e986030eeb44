// Stand-in for the outside streaming XML parser library (no published jar), written for this project.
package com.parser.core.element;

import org.xmlpull.v1.XmlPullParser;

/**
 * Handles the elements at one path, such as "rss/channel/item/title". Names keep their prefixes
 * ("media:thumbnail"). Both callbacks do nothing unless overridden.
 */
public abstract class ElementParser<T> {

    public final String path;

    protected ElementParser(String path) {
        this.path = path;
    }

    /**
     * Called at the start tag; attributes are read with attributes.getAttributeValue(null, name).
     */
    public void start(XmlPullParser attributes, T target) {
    }

    /**
     * Called at the end tag with the element's text, nested elements' text included and entities
     * decoded.
     */
    public void end(String text, T target) {
    }
}
