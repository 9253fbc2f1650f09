/*
 * Shows a form with the selected song's name and singer, both editable, with submit and back
 * commands. Either command returns to the main canvas. Submit also starts a SongSubmitTask on a
 * new thread with this form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** 提交歌曲: the selected song's name and singer, edited and sent to the service. */
final class SubmitForm implements CommandListener {

    TrackInfo track;
    /** Song name */
    TextField songNameField;
    /** Singer */
    TextField singerNameField;
    private final Command submitCommand = new Command("提交", Command.OK, 1);

    SubmitForm(TrackInfo track) {
        this.track = track;
        // The duration is read before the name parts are taken.
        TrackItem.readDuration(track, 0, false);
        String[] parts = TrackItem.parseNameParts(track, false);
        // Each field holds at most 50 characters.
        songNameField = new TextField("歌名:", parts[0], 50, TextField.ANY);
        singerNameField = new TextField("歌手:", parts[1], 50, TextField.ANY);
        Form form = new Form("提交歌曲");
        form.append(songNameField);
        form.append(singerNameField);
        form.addCommand(submitCommand);
        form.addCommand(PlaylistCanvas.backCommand);
        form.setCommandListener(this);
        KuGouPlayer.display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The main canvas comes back first; the submit task then runs on its own thread and gets
        // this form, fields included.
        KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
        if (command == submitCommand) {
            new Thread(new SongSubmitTask(this)).start();
        }
    }
}
