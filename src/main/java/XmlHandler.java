/*
 * Fills objects from each element's attributes as SAX opens it. A result element starts a new
 * TagRecord that each song joins, and a singer element starts a new SingerInfoResult that setting
 * and image elements add to. A song must follow a result, and a setting or image must follow a
 * singer, since each uses the last object made; a new result or singer replaces the one before.
 */
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Builds a TagRecord from a search answer and a SingerInfoResult from a singer answer. */
final class XmlHandler extends DefaultHandler {

    TagRecord record;
    SingerInfoResult singer;

    public final void startElement(String uri, String localName, String name, Attributes attributes) {
        if (name.equals("result")) {
            record = new TagRecord();
            // Kept as text; the test reads them back as numbers through getIndex and getCount.
            record.index = attributes.getValue("index");
            record.count = attributes.getValue("count");
        } else if (name.equals("song")) {
            TagRecord song = new TagRecord();
            song.title = attributes.getValue("title");
            song.artist = attributes.getValue("artist");
            record.items.addElement(song);
        } else if (name.equals("singer")) {
            singer = new SingerInfoResult();
            singer.statusNumber.numberText = attributes.getValue("status");
            singer.noticeNumber.numberText = attributes.getValue("noticetype");
            singer.singer = attributes.getValue("name");
            singer.message = attributes.getValue("message");
            singer.noticeText = attributes.getValue("notice");
        } else if (name.equals("setting")) {
            singer.settings.put(attributes.getValue("name"), attributes.getValue("value"));
        } else if (name.equals("image")) {
            SingerImage image = new SingerImage();
            image.url = attributes.getValue("url");
            singer.images.addElement(image);
        }
    }
}
