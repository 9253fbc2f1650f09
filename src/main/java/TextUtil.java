import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Path and text helpers. Paths are FileConnection paths without the scheme, such as "e/music/a.mp3". */
public final class TextUtil {

    static String toUri(String path) {
        return "file:///" + path;
    }

    /** The name without its folder and extension; also for URLs. */
    static String baseName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    /** The extension without the dot, case kept. */
    static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot == -1 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    /** The folder with its trailing "/": "e/a/b/" and "e/a/x.mp3" both give "e/a/". */
    static String parentPath(String path) {
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(0, trimmed.lastIndexOf('/') + 1);
    }

    /** False when the name holds any of \\ / : * ? " < > |. */
    static boolean isValidName(String name) {
        for (int i = 0; i < name.length(); i++) {
            if ("\\/:*?\"<>|".indexOf(name.charAt(i)) != -1) {
                return false;
            }
        }
        return true;
    }

    /** A name the file system takes when raw names are off: the hex of its UTF-8 bytes. */
    static String toFileName(String name) {
        StringBuffer hex = new StringBuffer();
        try {
            byte[] bytes = name.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                hex.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex.toString();
    }

    static String mimeOf(String ext) {
        ext = ext.toLowerCase();
        if (ext.equals("mp3")) {
            return "audio/mpeg";
        } else if (ext.equals("wav")) {
            return "audio/x-wav";
        } else if (ext.equals("wma")) {
            return "audio/x-ms-wma";
        }
        return ext.equals("mid") ? "audio/midi" : null;
    }

    /** "mm:ss" of a time in microseconds (mode 1, as MMAPI gives it) or milliseconds (mode 0). */
    static String formatTime(long time, int mode) {
        long seconds = Math.max(time, 0) / (mode == 1 ? 1000000 : 1000);
        long minutes = seconds / 60;
        seconds %= 60;
        return (minutes < 10 ? "0" : "") + minutes + (seconds < 10 ? ":0" : ":") + seconds;
    }

    static void drawFrame(SkinFrame frame, int x, int y, Graphics g) {
        g.setColor(frame.color);
        g.fillRect(x, y, frame.width, frame.height);
    }

    static String message;
    private static long messageEnd;

    /** Shows text over whichever canvas is current for tenths / 10 seconds. */
    static void showMessage(String text, int tenths) {
        message = text;
        messageEnd = System.currentTimeMillis() + tenths * 100L;
        PlatformInfo.needsRepaint = true;
        Displayable current = KuGouPlayer.display.getCurrent();
        if (current instanceof Canvas) {
            ((Canvas) current).repaint();
        }
    }

    /** Shows the stage of a singer fetch. */
    static void showProgress(int stage) {
        showMessage(stage == 0 ? "正在获取歌手信息..." : stage == 1 ? "获取信息成功" : "正在下载写真...", 30);
    }

    /** Draws the message of showMessage while it lasts. */
    static void drawMessage(Graphics g, int width, int height) {
        if (message == null || System.currentTimeMillis() > messageEnd) {
            return;
        }
        Font font = Font.getDefaultFont();
        int w = Math.min(font.stringWidth(message) + 8, width);
        int y = height / 2 - font.getHeight();
        g.setColor(0xFFFFE0);
        g.fillRect((width - w) / 2, y, w, font.getHeight() + 6);
        g.setColor(0);
        g.drawRect((width - w) / 2, y, w - 1, font.getHeight() + 5);
        g.drawString(message, width / 2, y + 3, Graphics.TOP | Graphics.HCENTER);
    }

    static String[] roots() {
        Vector roots = new Vector();
        for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements(); ) {
            roots.addElement(e.nextElement());
        }
        String[] result = new String[roots.size()];
        roots.copyInto(result);
        return result;
    }

    /** True for a UTF-8 byte order mark or bytes that are valid UTF-8. */
    static boolean isUtf8(byte[] data) {
        if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            return true;
        }
        int i = 0;
        while (i < data.length) {
            int b = data[i++] & 0xFF;
            int extra;
            if (b < 0x80) {
                continue;
            } else if (b >= 0xC2 && b <= 0xDF) {
                extra = 1;
            } else if (b >= 0xE0 && b <= 0xEF) {
                extra = 2;
            } else if (b >= 0xF0 && b <= 0xF4) {
                extra = 3;
            } else {
                return false;
            }
            for (; extra > 0; extra--) {
                if (i >= data.length || (data[i++] & 0xC0) != 0x80) {
                    return false;
                }
            }
        }
        return true;
    }
}
