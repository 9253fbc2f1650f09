/*
 * Builds the online search form and its results list, and shows the form as soon as it is
 * constructed. The form's commands go to a separate CommandHandler, which reaches the private
 * field, commands and list through the static accessors. The list's own commands are handled here
 * and lead back to the form or to the main canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/** 在线搜索: the search form and the list of its results. */
final class MainScreen implements CommandListener {

    private final Form form = new Form("在线搜索");
    private final TextField searchField = new TextField("关键字:", "", 40, TextField.ANY);
    private final Command searchCommand = new Command("搜索", Command.OK, 1);
    /**
     * One backCommand instance is added to both screens, so identity comparison works in either
     * handler.
     */
    private final Command backCommand = new Command("返回", Command.BACK, 1);
    private final Command againCommand = new Command("重新搜索", Command.SCREEN, 1);
    private final List listScreen = new List("搜索结果", List.IMPLICIT);
    /** The keyword searched */
    String query;

    MainScreen() {
        form.append(searchField);
        form.addCommand(searchCommand);
        form.addCommand(backCommand);
        // Only the form's commands go there; the results list uses commandAction below.
        form.setCommandListener(new CommandHandler(this));
        listScreen.addCommand(againCommand);
        listScreen.addCommand(backCommand);
        listScreen.setCommandListener(this);
        // Needs KuGouPlayer.display to have been set by startApp, or this call fails.
        KuGouPlayer.display.setCurrent(form);
    }

    static TextField searchField(MainScreen screen) {
        return screen.searchField;
    }

    static Command searchCommand(MainScreen screen) {
        return screen.searchCommand;
    }

    static Command backCommand(MainScreen screen) {
        return screen.backCommand;
    }

    static List listScreen(MainScreen screen) {
        return screen.listScreen;
    }

    /** The results list's commands: search again, or back to the main canvas. */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == againCommand) {
            KuGouPlayer.display.setCurrent(form);
        } else if (command == backCommand) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
        }
    }
}
