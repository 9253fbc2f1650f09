import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/** Parses a service answer with SAX (JSR-172 on a phone). */
final class XmlReader {

    final void parse(InputStream stream, XmlHandler handler) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(stream, handler);
    }
}
