/*
 * Handles a MainScreen's commands. The search command copies the search field text into the
 * screen's query and starts a SearchTask on a new thread. The back command shows the list screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CommandHandler implements CommandListener {

    final MainScreen owner;

    CommandHandler(MainScreen owner) {
        this.owner = owner;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == MainScreen.searchCommand(this.owner)) {
            // query is set before the thread starts, so it is in place when SearchTask runs.
            this.owner.query = MainScreen.searchField(this.owner).getString();
            (new Thread(new SearchTask(this))).start();
        } else if (command == MainScreen.backCommand(this.owner)) {
            KuGouPlayer.display.setCurrent(MainScreen.listScreen(this.owner));
        }

    }
}
