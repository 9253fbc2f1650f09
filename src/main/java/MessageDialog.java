/*
 * Paints a centred box five font lines tall: a title bar on the first line, up to three wrapped
 * rows of text, and the OK and optional cancel labels along the bottom edge. It keeps no state
 * beyond the strings it was given.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A message box drawn over the current canvas; any key closes it. */
public final class MessageDialog {

    String title;
    String text;
    String okLabel;
    String cancelLabel;
    int iconId;

    MessageDialog(String title, String text, String okLabel, String cancelLabel, int iconId) {
        this.title = title;
        this.text = text;
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
        this.iconId = iconId;
    }

    final void paint(Graphics g, int width, int height) {
        Font font = Font.getDefaultFont();
        int line = font.getHeight();
        int boxHeight = line * 5;
        int y = (height - boxHeight) / 2;
        g.setFont(font);
        g.setColor(0xF0F0F0);
        g.fillRect(8, y, width - 16, boxHeight);
        g.setColor(0x3060C0);
        g.fillRect(8, y, width - 16, line + 2);
        g.drawRect(8, y, width - 17, boxHeight - 1);
        g.setColor(0xFFFFFF);
        g.drawString(title, width / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0);
        int start = 0;
        for (int row = 0; row < 3 && start < text.length(); row++) {
            int end = start + 1;
            // A row grows one character at a time while the next character is not a newline and
            // the row including it stays narrower than width - 24, which leaves 12 pixels on each
            // side. A row always holds at least one character, so even a glyph wider than the box
            // still moves the loop on.
            while (end < text.length() && text.charAt(end) != '\n' && font.substringWidth(text, start, end - start + 1) < width - 24) {
                end++;
            }
            g.drawSubstring(text, start, end - start, 12, y + line * (row + 1) + 4, Graphics.TOP | Graphics.LEFT);
            // A newline that ends a row is stepped over rather than drawn. For example, "ab\ncd"
            // draws "ab", restarts at 3 and then draws "cd". Text beyond the third row is not
            // painted.
            start = end < text.length() && text.charAt(end) == '\n' ? end + 1 : end;
        }
        g.drawString(okLabel, 12, y + boxHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        if (cancelLabel != null) {
            g.drawString(cancelLabel, width - 12, y + boxHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
