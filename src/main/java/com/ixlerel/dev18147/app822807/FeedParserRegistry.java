/*
 * Describes four feed layouts by the element path of their entries and builds, for one of them,
 * the list of ElementParsers that map entry elements to FeedWriter columns. The parser for the
 * entry element opens an entry on its start tag and writes it on its end tag, and the field
 * parsers in between fill columns of that open entry. Which columns are read depends on whether
 * the format is Atom, whether content is wanted, and whether media is on for both the format and
 * the call. The keep flag and writer.has let a later element fill a column only when earlier ones
 * left it empty.
 */
package com.ixlerel.dev18147.app822807;

import com.parser.core.element.ElementParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Builds the element parsers that read a feed format's entries into a FeedWriter.
 */
public class FeedParserRegistry {

    /**
     * A feed format: the path of its entries, whether they are Atom entries, and whether its
     * media elements may be read.
     */
    public static abstract class Format {
        /**
         * Slash-separated path from the document root with no trailing slash; child paths are
         * built by adding "/" and the element name.
         */
        final String item;
        final boolean atom;
        final boolean media;

        Format(String item, boolean atom, boolean media) {
            this.item = item;
            this.atom = atom;
            this.media = media;
        }
    }

    /** RSS 1.0 with the items beside the channel. */
    public static class PrimaryRdfFormat extends Format {
        public PrimaryRdfFormat() {
            super("rdf:RDF/item", false, true);
        }
    }

    /** RSS 1.0 with the items inside the channel. */
    public static class SecondaryRdfFormat extends Format {
        public SecondaryRdfFormat() {
            super("rdf:RDF/channel/item", false, true);
        }
    }

    /**
     * The only format where media depends on the caller.
     */
    public static class RssFormat extends Format {
        public RssFormat(boolean media) {
            super("rss/channel/item", false, media);
        }
    }

    public static class AtomFormat extends Format {
        public AtomFormat() {
            super("feed/entry", true, true);
        }
    }

    /**
     * Puts an element's text, or one of its attributes, into a column of the open entry; with
     * keep set, a value already there stays.
     */
    static class Field extends ElementParser<FeedWriter> {
        final String column;
        /**
         * Null means the element's text is used at its end tag; otherwise this attribute is read
         * at its start tag.
         */
        final String attribute;
        final boolean keep;

        Field(String path, String column, String attribute, boolean keep) {
            super(path);
            this.column = column;
            this.attribute = attribute;
            this.keep = keep;
        }

        /** The value as stored. */
        String convert(String value) {
            return value;
        }

        /**
         * Attributes are only available at the start tag, and the text only at the end tag.
         */
        @Override
        public void start(XmlPullParser attributes, FeedWriter writer) {
            if (attribute != null) {
                put(writer, attributes.getAttributeValue(null, attribute));
            }
        }

        @Override
        public void end(String text, FeedWriter writer) {
            if (attribute == null) {
                put(writer, text);
            }
        }

        void put(FeedWriter writer, String value) {
            // Null values are skipped. With keep, a non-empty value already there wins: Atom
            // updated fills pubdate only when published is absent or unparsable, in either
            // document order, since published has no keep and overwrites.
            if (value != null && !(keep && writer.has(column))) {
                writer.put(column, convert(value));
            }
        }
    }

    /** A feed date, stored in DateUtils' form. */
    static class DateField extends Field {
        DateField(String path, boolean keep) {
            super(path, "pubdate", null, keep);
        }

        @Override
        String convert(String value) {
            // An unparsable date gives "", which leaves the column empty for a later keep field.
            return DateUtils.toStoredDate(value);
        }
    }

    /**
     * Adds the parsers of one format. Media elements are read only when media is on for both the
     * call and the format; the full content (content:encoded, Atom content) only with readContent.
     */
    public void addParsers(ArrayList<ElementParser> parsers, Format format, boolean media, boolean readContent) {
        // With the slash, the title path for RSS is "rss/channel/item/title".
        String item = format.item + "/";
        parsers.add(new ElementParser<FeedWriter>(format.item) {
            @Override
            public void start(XmlPullParser attributes, FeedWriter writer) {
                writer.startEntry();
            }

            @Override
            public void end(String text, FeedWriter writer) {
                writer.endEntry();
            }
        });
        parsers.add(new Field(item + "title", "title", null, false));
        // Example of the link rule below: rel="self" then rel="alternate" ends with the alternate
        // href; alternate then rel="enclosure" keeps the alternate; a link without rel always
        // overwrites.
        if (format.atom) {
            // The link's href, preferring rel="alternate" or no rel over the other links.
            parsers.add(new ElementParser<FeedWriter>(item + "link") {
                @Override
                public void start(XmlPullParser attributes, FeedWriter writer) {
                    String rel = attributes.getAttributeValue(null, "rel");
                    String href = attributes.getAttributeValue(null, "href");
                    if (href != null && (rel == null || rel.equals("alternate") || !writer.has("link"))) {
                        writer.put("link", href);
                    }
                }
            });
            parsers.add(new Field(item + "summary", "description", null, false));
            parsers.add(new DateField(item + "published", false));
            parsers.add(new DateField(item + "updated", true));
        } else {
            // RSS pubDate and dc:date both write without keep, so the last one in the entry wins.
            parsers.add(new Field(item + "link", "link", null, false));
            parsers.add(new Field(item + "description", "description", null, false));
            parsers.add(new DateField(item + "pubDate", false));
            parsers.add(new DateField(item + "dc:date", false));
        }
        if (readContent) {
            // Atom's content element or RSS's content:encoded, both stored in the content column.
            parsers.add(new Field(item + (format.atom ? "content" : "content:encoded"), "content", null, false));
        }
        if (media && format.media) {
            // Both take the url attribute and overwrite, so these win over an earlier enclosure.
            parsers.add(new Field(item + "media:content", "media_link", "url", false));
            parsers.add(new Field(item + "media:thumbnail", "thumb", "url", false));
            // An enclosure gives the media link, and the thumbnail when it is an image, unless
            // media:content or media:thumbnail gave them.
            parsers.add(new Field(item + "enclosure", "media_link", "url", true) {
                @Override
                public void start(XmlPullParser attributes, FeedWriter writer) {
                    // The enclosure's url goes to media_link only when it is still empty.
                    super.start(attributes, writer);
                    String type = attributes.getAttributeValue(null, "type");
                    // Only image types become the thumbnail, and only when none was set; a
                    // media:thumbnail later in the entry still replaces it.
                    if (type != null && type.startsWith("image/") && !writer.has("thumb")) {
                        writer.put("thumb", attributes.getAttributeValue(null, "url"));
                    }
                }
            });
        }
    }
}
