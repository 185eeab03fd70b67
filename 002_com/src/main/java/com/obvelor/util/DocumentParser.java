package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Provides a SAX parser for reading complex XML document structures. It provides the power of DOM parsing with the
 * speed of SAX, by giving authors a way to parse their documents using as little or as much context as they need
 * in order to successfully parse the document.
 *
 */
public final class DocumentParser extends DefaultHandler {
    /**
     * One context handles one element level. Its getNextContext is asked for a context for each
     * child start tag, and the result handles that child's subtree.
     */
    public static abstract class Context {
        /**
         * Set once any child element starts. It decides whether setElementValue is called when
         * this element ends.
         */
        private boolean hasChildElements;

        boolean hasChildren() {
            return this.hasChildElements;
        }

        void setHasChildren(boolean state) {
            this.hasChildElements = state;
        }

        /**
         * Stops parsing the current document immediately by throwing {@link DocumentParser.StopParsingException}.
         */
        protected void stopParsing() {
            // parse swallows this exception whether it arrives directly or wrapped by the SAX
            // parser. Calling it ends the parse normally.
            throw new StopParsingException();
        }

        /**
         * Pushes a new context onto the parsing context stack in order to begin parsing a child (or a new subtree).
         * The child may have children itself and may contribute to parsing for that hierarchy level.
         *
         * @param name
         * The child tag
         * @param attributes
         * Any attributes associated therewith
         * @return An implementation of {@link DocumentParser.Context} that will handle tag-based actions for the
         * given child.
         */
        protected abstract Context getNextContext(String name, Attributes attributes) throws Exception;

        /**
         * Invoked when the current element has no children, allowing the context to pick up any accompanying
         * character data. An exception thrown from this method will be thrown out of the main parse method;
         * {@link DocumentParser.StopParsingException} is magical and will terminate parsing but not this method.
         *
         * @param value
         * The value
         */
        protected void setElementValue(String value) {
        }

        /**
         * Invoked whenever a child is finished processing so as to allow for cleanup that cannot be handled at the very
         * end of the processing for the element itself. An exception thrown from this method will be thrown out of the
         * main parse method; {@link DocumentParser.StopParsingException} is magical and will terminate parsing but not
         * this method.
         *
         * @param name
         * The child that's now complete
         */
        protected void childElementComplete(String name) {
        }

        /**
         * A very common occurrence during parsing is to simply check that the incoming tag is the expected one. Use
         * this to do that easily.
         *
         * @param actual
         * The tag actually passed in
         * @param expected
         * The tag you're expecting
         * @throws IllegalArgumentException if actual isn't the same as expected
         */
        public static void ensureTag(String actual, String expected) {
            // Calling equals on expected makes a null actual fail as a bad tag. expected itself
            // must not be null.
            if (!expected.equals(actual)) {
                throwBadTag(actual, expected);
            }
        }

        public static void throwBadTag(String actual, String expected) {
            throw new IllegalArgumentException(ModuleITKOUtils.resources.get(
                    "autogen.util.DocumentParser.Context.str.0", new String[]{expected, actual}));
        }

        /**
         * A common task is to simply throw an exception if a required attribute is not provided; this checks all that
         * and returns the element if present. If not present, an exception is thrown with a helpful message.
         *
         * @param tag
         * The tag being parsed
         * @param attributes
         * The attributes to search
         * @param attributeName
         * The name of the required attribute
         * @return The attribute
         * @throws IllegalArgumentException if the required attribute was not found
         */
        public static String getRequiredAttr(String tag, Attributes attributes, String attributeName) {
            String value = attributes.getValue(attributeName);
            // An empty attribute value is treated the same as a missing one.
            if (StrUtil.isEmpty(value)) {
                throwMissingAttr(tag, attributeName);
            }
            return value;
        }

        /**
         * Called when a required attribute is missing, as this contains the code to actually throw the exception with a
         * message.
         *
         * @param tag
         * The tag currently being parsed
         * @param missing
         * The missing attribute
         */
        public static void throwMissingAttr(String tag, String missing) {
            throw new IllegalArgumentException(ModuleITKOUtils.resources.get(
                    "autogen.util.DocumentParser.Context.str.1", new String[]{tag, missing}));
        }
    }

    /**
     * Returns itself for every child, so one instance skips a whole subtree of any depth.
     */
    public static final class IgnoreContext extends Context {
        @Override
        protected Context getNextContext(String name, Attributes attributes) {
            return this;
        }
    }

    /**
     * Private, so contexts can only raise it through stopParsing.
     */
    private static final class StopParsingException extends RuntimeException {
    }

    /**
     * Each DocumentParser owns one parser, stack and text buffer, so one instance runs one parse
     * at a time.
     */
    private SAXParserFactory factory = createFactory();

    private SAXParser parser = factory.newSAXParser();

    private LinkedList<Context> stack = new LinkedList<Context>();

    private Locator locator;

    private StringBuilder builder = new StringBuilder();

    public DocumentParser() throws ParserConfigurationException, SAXException {
    }

    private static SAXParserFactory createFactory() throws ParserConfigurationException, SAXException {
        SAXParserFactory result = SAXParserFactory.newInstance();
        // Keep external entities and DTDs from being resolved while parsing
        result.setFeature("http://xml.org/sax/features/external-general-entities", false);
        result.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        result.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return result;
    }

    public void parse(String document, Context rootContext) throws IOException, SAXException {
        Reader in = null;
        try {
            in = StreamHelp.toSafeReader(document, StreamHelp.DEFAULT_READ_ENCODING, false);
            parse(in, rootContext);
        } finally {
            StreamHelp.close(in);
        }
    }

    public void parse(Reader in, Context rootContext) throws IOException, SAXException {
        if (rootContext == null) {
            throw new NullPointerException(ModuleITKOUtils.resources.get(
                    "autogen.util.DocumentParser.str.0", new String[0]));
        }
        // The root context sits at the bottom for the whole parse. Clearing first drops anything
        // left from an earlier parse.
        stack.clear();
        stack.add(rootContext);
        try {
            // A stop request can arrive bare or wrapped in a SAXParseException. Either way parsing
            // ends without an error; any other parse error is rethrown.
            parser.parse(new InputSource(in), this);
        } catch (StopParsingException spe) {
        } catch (SAXParseException e) {
            if (!(e.getException() instanceof StopParsingException)) {
                throw e;
            }
        } finally {
            // Cleared even on failure so contexts are not kept alive after the parse.
            stack.clear();
        }
    }

    public void parse(InputStream in, Context rootContext) throws IOException, SAXException {
        parse(StreamHelp.toSafeReader(in, StreamHelp.DEFAULT_READ_ENCODING), rootContext);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    /**
     * The locator is null if the parser never supplied one, so messages still format.
     */
    private String formatLocator() {
        StringBuilder line = new StringBuilder();
        line.append("; Location: ");
        if (locator == null) {
            line.append("(not set)");
        } else {
            line.append("Line ").append(locator.getLineNumber());
            line.append(", column ").append(locator.getColumnNumber());
        }
        return line.toString();
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes attributes) throws SAXException {
        // The head of the stack is the parent's context; the child's context is pushed above it.
        Context currentContext = stack.getFirst();
        try {
            stack.addFirst(currentContext.getNextContext(qName, attributes));
        } catch (IllegalArgumentException iae) {
            // Tag and attribute errors from ensureTag or getRequiredAttr are reported with the
            // line and column where they occurred.
            throw new SAXParseException(iae.getMessage() + formatLocator(), locator);
        } catch (StopParsingException spe) {
            // Rethrown unwrapped so parse can recognise it and stop quietly.
            throw spe;
        } catch (Exception ex) {
            throw new SAXParseException(ModuleITKOUtils.resources.get(
                    "autogen.util.DocumentParser.str.5", new String[]{formatLocator()}), locator, ex);
        }
        // The parent is marked as having children only after a child context was obtained.
        currentContext.setHasChildren(true);
        // Text is collected from the latest start tag. For a leaf element this is exactly its own
        // content; text mixed in before a child is discarded.
        builder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // The parser may deliver one text node in several chunks, so they are appended.
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String name, String qName) throws SAXException {
        // Pops the finished element's context, leaving its parent at the head.
        Context currentContext = stack.removeFirst();
        if (!currentContext.hasChildren()) {
            // Only leaf elements get a value. Elements with children never get setElementValue.
            currentContext.setElementValue(builder.toString());
        }
        // The root context pushed by parse stays below the document element, so a parent always
        // exists here.
        stack.getFirst().childElementComplete(qName);
    }
}
