/*
 * Runnable that requests the owner MessageEditor's URL through HttpRequester and picks a success
 * or failure text. It shows that text in a MessageDialog, then resets the editor's mode and
 * selection and flags a repaint.
 */
import java.io.IOException;
import java.io.InputStream;

/** Sends a message in the background */
final class MessageSender implements Runnable {
    private final MessageEditor owner;

    /** Constructor */
    MessageSender(MessageEditor messageEditor) {
        owner = messageEditor;
    }

    /** Message sending action */
    public final void run() {

        HttpRequester httpSender = new HttpRequester();
        String value = null;
        try {

            final InputStream is = httpSender.open(MessageEditor.getRequest(owner).url, PlatformInfo.networkSetting);

            // A non-null stream counts as sent; its body is only closed, never read.
            if (is != null) {

                is.close();
                value = "发送消息成功";
            } else {

                value = "发送消息失败";
            }
        } catch (IOException e) {

            e.printStackTrace();
            value = "发送消息失败";
        }

        // Pop up info dialog
        MessageEditor.showDialog(owner, new MessageDialog("- 提示 -", value, "确定", null, 26));

        MessageEditor.setMode(owner, 2);

        MessageEditor.setSelection(owner, -2);
        PlatformInfo.needsRepaint = true;
    }
}
