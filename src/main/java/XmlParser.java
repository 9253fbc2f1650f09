public final class XmlParser {

    XmlReader parser;
    XmlHandler handler;

    public XmlParser() {
        parser = new XmlReader();
        handler = new XmlHandler();
    }

    /** Prints a debug message tagged with the parser's name. */
    static void log(String message) {
        // The output goes to standard output, prefixed with "XmlParser@".
        System.out.println(new StringBuffer().append("XmlParser@").append(message).toString());
    }
}
