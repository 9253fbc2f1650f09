/*
 * Shows a message form, and on send builds the request URL from the service base, the UTF-8
 * encoded text and the account id, then starts a MessageSender thread with this editor. The static
 * accessors expose the request and let callers set mode and selection, or switch to the main
 * canvas and open a dialog there. Because mode becomes 1 before the thread starts, a second send
 * is ignored while the first runs.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** 发送消息: a form whose message MessageSender sends to the service. */
final class MessageEditor implements CommandListener {

    /** A message request to the service */
    static final class Request {
        String url;
    }

    private final Form form = new Form("发送消息");
    private final TextField messageField = new TextField("消息:", "", 200, TextField.ANY);
    private final Command sendCommand = new Command("发送", Command.OK, 1);
    private final Command backCommand = new Command("返回", Command.BACK, 1);
    private Request request;
    /** 1 while a message is sent, 2 when sent */
    private int mode;
    /** -2 clears the message when the form is shown again */
    private int selection;

    MessageEditor() {
        form.append(messageField);
        form.addCommand(sendCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    final void show() {
        // Once selection has been set to -2, the next show starts with an empty field. Otherwise
        // the typed draft is kept.
        if (selection == -2) {
            messageField.setString("");
            selection = 0;
        }
        KuGouPlayer.display.setCurrent(form);
    }

    static Request getRequest(MessageEditor editor) {
        return editor.request;
    }

    /** Shows the dialog on the main canvas. */
    static void showDialog(MessageEditor editor, MessageDialog dialog) {
        KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
        KuGouPlayer.mainCanvas.showDialog(dialog);
    }

    static void setMode(MessageEditor editor, int mode) {
        editor.mode = mode;
    }

    static void setSelection(MessageEditor editor, int selection) {
        editor.selection = selection;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
        } else if (mode != 1) {
            try {
                request = new Request();
                request.url = PlatformInfo.serverUrl + "message?text=" + UrlEncoder.encode(messageField.getString(), "UTF-8")
                        + "&account=" + UrlEncoder.encode(PlatformInfo.accountId, "UTF-8");
                mode = 1;
                new Thread(new MessageSender(this)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
