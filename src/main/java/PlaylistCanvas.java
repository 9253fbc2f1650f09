/*
 * Draws the current playlist's header, its song list and a soft-key bar, with overlays painted on
 * top in this order: the menu, a loading note, the status message and a dialog; the folder browser
 * replaces the header and list while it is open. keyPressed sends each key to the top-most layer
 * in a fixed order: dialog, loading lock, menu, browser, then the list. After each key it copies
 * the view's selection into playlist.currentIndex and playlist.current. Menu entries run through
 * choose, which opens forms or screens whose commands come back to commandAction. A timer repaints
 * the displayed Canvas every 100 ms.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

/** The main canvas: the song list, its menu, the folder browser, dialogs and the status line. */
public final class PlaylistCanvas extends Canvas implements CommandListener {

    /**
     * choose matches the chosen title against entries by index, so reordering or renaming an entry
     * changes which action runs; entries 3, 4, 5 and 9 need a selected song.
     */
    static final String[] MENU = {"添加歌曲", "新建列表", "重命名列表", "歌曲信息", "歌词", "歌手写真", "按歌手/全部歌曲", "在线搜索", "发送消息", "提交歌曲", "退出"};
    /**
     * Shared by showForm and SubmitForm; commandAction answers any command other than
     * SongInfoForm.doneCommand by making this canvas current again.
     */
    static final Command backCommand = new Command("返回", Command.BACK, 1);

    final KuGouPlayer midlet;
    Playlist playlist;
    ItemListView view;
    /**
     * Toggled on FIRE and handed to view.paint so the list can mark the playing track.
     */
    PlayerState state = new PlayerState();
    /** The open menu, or null */
    ItemListView menu;
    /** The open folder browser, or null */
    FileBrowser browser;
    /**
     * While not null it takes the next key before any other layer.
     */
    MessageDialog dialog;
    /** The form of 歌曲信息 and the song it shows */
    private SongInfoForm songInfo;
    private TrackInfo infoTrack;
    private final MessageEditor messageEditor = new MessageEditor();
    /** The playlist name form, its field and the field's listener */
    private Form nameForm;
    private TextField nameField;
    private ItemCommandListener nameListener;
    private final Font font = Font.getDefaultFont();
    /**
     * Height of the header and of the soft-key bar: the font height plus 4 pixels, so the list
     * gets the screen height minus two bars.
     */
    private final int bar = font.getHeight() + 4;

    PlaylistCanvas(KuGouPlayer midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        // Must come before Skin is first used, because Skin.itemFrame reads
        // Resources.screenBounds.width when Skin is initialised, and the next line is that first
        // use.
        Resources.screenBounds = new Bounds(getWidth(), getHeight());
        view = new ItemListView(getHeight() - 2 * bar, Skin.itemFrame.height, 2);
        view.showIndex = true;
        view.startScroll(10, 2);
        playlist = new Playlist(view);
        PlatformInfo.screenManager = this;
        // Fires after 100 ms and then every 100 ms; the flag is cleared before repaint, so a flag
        // set during painting asks for one more repaint.
        new Timer().schedule(new TimerTask() {
            public void run() {
                Displayable current = KuGouPlayer.display.getCurrent();
                if (current instanceof Canvas && (PlatformInfo.needsRepaint || current.isShown())) {
                    PlatformInfo.needsRepaint = false;
                    ((Canvas) current).repaint();
                }
            }
        }, 100, 100);
    }

    final void showDialog(MessageDialog dialog) {
        this.dialog = dialog;
        repaint();
    }

    /**
     * Layers are painted back to front, so anything drawn later covers what came before.
     */
    protected final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        if (browser != null) {
            browser.list.paint(g, 0, 0, w, h - bar);
        } else {
            g.setColor(0x3060C0);
            g.fillRect(0, 0, w, bar);
            g.setColor(0xFFFFFF);
            g.drawString(TextUtil.baseName(playlist.path) + " (" + playlist.tracks.size() + ")", 4, 2, Graphics.TOP | Graphics.LEFT);
            view.paint(g, 0, bar, w, h - 2 * bar, true, state);
        }
        g.setColor(0xE0E0E0);
        g.fillRect(0, h - bar, w, bar);
        g.setColor(0);
        if (PlatformInfo.statusMessage != null) {
            g.drawString(PlatformInfo.statusMessage, w / 2, h - 2, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            // The labels follow keyPressed: the left soft key chooses in the menu, adds in the
            // browser and otherwise opens the menu; the right one goes back only from the menu or
            // the browser.
            g.drawString(menu != null ? "选择" : browser != null ? "添加" : "菜单", 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(menu != null || browser != null ? "返回" : "", w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
        if (menu != null) {
            // The menu rises from the soft-key bar by one row per entry plus one item frame,
            // clamped at 0; for example with h 320, bar 20, 11 entries of 16-pixel font and a
            // 41-pixel frame, top is 320 - 20 - 198 - 41 = 61.
            int top = Math.max(0, h - bar - menu.items.size() * (Skin.fontHeights[Skin.style[1]] + 2) - Skin.itemFrame.height);
            g.setColor(0xF0F0F0);
            g.fillRect(0, top, w, h - bar - top);
            menu.paint(g, 0, top, w, h - bar - top, true, null);
        }
        if (PlatformInfo.loadingState != 0) {
            g.setColor(0);
            g.drawString("请稍候...", w / 2, h / 2, Graphics.BASELINE | Graphics.HCENTER);
        }
        TextUtil.drawMessage(g, w, h);
        if (dialog != null) {
            dialog.paint(g, w, h);
        }
    }

    protected final void keyPressed(int key) {
        // Keys -6 and -7 are the soft keys drawn in the bar; mapping them to action 0 keeps them
        // from also counting as a game action.
        int action = key == -6 || key == -7 ? 0 : getGameAction(key);
        // Any key clears the status message so the soft-key labels show again.
        PlatformInfo.statusMessage = null;
        // A mandatory notice stays up for every key except -6, which ends the MIDlet.
        if (dialog != null && PlatformInfo.mandatoryNotice) {
            if (key == -6) {
                exit();
            }
        } else if (dialog != null) {
            dialog = null;
        } else if (PlatformInfo.loadingState != 0) {
            // Keys are dropped while loading, and the return also skips the selection sync and the
            // repaint below.
            return;
        } else if (menu != null) {
            if (action == UP) {
                menu.selectPrevious();
            } else if (action == DOWN) {
                menu.selectNext();
            } else if (key == -7) {
                menu = null;
            } else if (action == FIRE || key == -6) {
                String entry = menu.getSelectedItem().title;
                // The menu is closed before choose runs, so an entry that opens the browser or a
                // dialog is not hidden behind it.
                menu = null;
                choose(entry);
            }
        } else if (browser != null) {
            UiContext list = browser.list;
            if (action == UP || action == DOWN) {
                list.move(action == UP ? -1 : 1);
            } else if (action == FIRE) {
                browser.enterDirectory();
            } else if (action == LEFT && !browser.goUp() || key == -7) {
                browser = null;
            } else if (key == -6) {
                // Adds the .mp3, .wma and .wav files listed from the selected entry's path, then
                // closes the browser.
                playlist.addTracks(new FileOpener().list(list.resolve(list.selectedIndex), new String[]{".mp3", ".wma", ".wav"}, 1));
                browser = null;
            }
        } else if (action == UP) {
            view.selectPrevious();
        } else if (action == DOWN) {
            view.selectNext();
        } else if (action == LEFT || action == RIGHT) {
            playlist.step(action == LEFT ? -1 : 1);
        } else if (action == FIRE && view.getSelectedItem() != null) {
            try {
                state.toggle((TrackInfo) playlist.tracks.elementAt(view.getSelectedIndex()));
            } catch (Exception e) {
                e.printStackTrace();
                TextUtil.showMessage("播放失败", 20);
            }
        } else if (key == -6) {
            // Unlike the song list, the menu's height leaves room only for the bottom bar.
            menu = new ItemListView(getHeight() - bar, Skin.itemFrame.height, 2);
            for (int i = 0; i < MENU.length; i++) {
                menu.addItem(new ListItem(MENU[i], null, null));
            }
        }
        // The bound check skips the update when the selection is at or past the end of tracks;
        // while a song plays, current stays on the playing track rather than the selected row.
        playlist.currentIndex = view.getSelectedIndex();
        if (playlist.currentIndex < playlist.tracks.size()) {
            playlist.current = state.playing ? state.track : (TrackInfo) playlist.tracks.elementAt(playlist.currentIndex);
        }
        repaint();
    }

    /** Runs the menu entry. */
    private void choose(String entry) {
        // The song is taken before the entry runs and is null when no row is selected.
        TrackInfo song = view.getSelectedItem() == null ? null : (TrackInfo) playlist.tracks.elementAt(view.getSelectedIndex());
        if (entry.equals(MENU[0])) {
            browser = new FileBrowser("添加歌曲");
        } else if (entry.equals(MENU[1])) {
            // The selected song goes to the create listener, from which PlaylistCreateTask adds it
            // to the new playlist.
            nameListener = new PlaylistCreateListener(this, nameForm(entry, ""), song);
            nameField.setItemCommandListener(nameListener);
        } else if (entry.equals(MENU[2])) {
            String name = TextUtil.baseName(playlist.path);
            nameListener = new PlaylistRenameListener(this, nameForm(entry, name), name, playlist.path);
            nameField.setItemCommandListener(nameListener);
        } else if (entry.equals(MENU[6])) {
            // Flips viewMode between 0 and 1.
            playlist.setViewMode(1 - PlatformInfo.viewMode);
        } else if (entry.equals(MENU[7])) {
            new MainScreen();
        } else if (entry.equals(MENU[8])) {
            messageEditor.show();
        } else if (entry.equals(MENU[10])) {
            exit();
        } else if (song == null) {
            TextUtil.showMessage("列表中没有歌曲", 20);
        } else if (entry.equals(MENU[3])) {
            // Tags and duration are loaded before the form is filled; infoTrack keeps the song so
            // commandAction applies edits to it even if the selection moves meanwhile.
            TrackItem.loadInfo(song, true, false, true, false);
            TrackItem.readDuration(song, 0, false);
            infoTrack = song;
            songInfo = new SongInfoForm(entry, this);
            songInfo.populate(song);
            songInfo.show(KuGouPlayer.display);
        } else if (entry.equals(MENU[4])) {
            // Lyrics are looked up next to the song, under the same base name with .lrc added.
            if (LrcParser.loadFile(TextUtil.parentPath(song.path) + TextUtil.baseName(song.path) + ".lrc")) {
                Form form = new Form(entry);
                for (int i = 0; i < LrcParser.lyricTexts.length; i++) {
                    form.append(TextUtil.formatTime(LrcParser.lyricTimes[i], 0) + " " + LrcParser.lyricTexts[i] + "\n");
                }
                showForm(form);
            } else {
                TextUtil.showMessage("没有找到歌词", 20);
            }
        } else if (entry.equals(MENU[5])) {
            new SingerScreen(song, playlist);
        } else if (entry.equals(MENU[9])) {
            new SubmitForm(song);
        }
    }

    /** Saves the playlists and ends the MIDlet. */
    private void exit() {
        // The playlists are saved before the player is closed and the MIDlet ends.
        playlist.save();
        if (state.player != null) {
            state.player.close();
        }
        midlet.notifyDestroyed();
    }

    /**
     * Shows a form of one TextField carrying the OK and cancel item commands. MicroEmulator shows no
     * item commands, so the form carries them too and hands them on to the field's listener.
     */
    private TextField nameForm(String title, String name) {
        // The name may have at most 32 characters.
        nameField = new TextField("列表名:", name, 32, TextField.ANY);
        Command[] commands = {new Command(PlatformInfo.labels[17], Command.OK, 1), new Command(PlatformInfo.labels[53], Command.CANCEL, 1)};
        nameForm = new Form(title);
        nameForm.append(nameField);
        for (int i = 0; i < commands.length; i++) {
            nameField.addCommand(commands[i]);
            nameForm.addCommand(commands[i]);
        }
        // Commands on the form reach commandAction, which forwards them to nameListener with the
        // field as the item.
        nameForm.setCommandListener(this);
        KuGouPlayer.display.setCurrent(nameForm);
        return nameField;
    }

    /** Shows the form with a back command that returns here. */
    final void showForm(Form form) {
        form.addCommand(backCommand);
        form.setCommandListener(this);
        KuGouPlayer.display.setCurrent(form);
    }

    /** Screen 3 tells that the playlist exists; 17 shows the service's notice. */
    final void showScreen(int screen) {
        if (screen == 3) {
            showDialog(new MessageDialog(PlatformInfo.labels[54], "列表已存在", PlatformInfo.labels[17], null, Resources.icons[0]));
        } else if (screen == 17) {
            // Makes this canvas current first so that the notice dialog shows over it.
            KuGouPlayer.display.setCurrent(this);
            showDialog(new MessageDialog(PlatformInfo.labels[54], PlatformInfo.noticeText, PlatformInfo.labels[17], null, Resources.icons[0]));
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands from the name form go to whichever listener was set when it was opened, as if
        // they were the field's own item commands.
        if (displayable == nameForm) {
            nameListener.commandAction(command, nameField);
            return;
        }
        // Only the done command saves edits, reports the result and rebuilds the rows; every
        // command then returns to this canvas.
        if (command == SongInfoForm.doneCommand) {
            TextUtil.showMessage(songInfo.applyEdits(infoTrack) ? "保存成功" : "保存失败", 20);
            playlist.updateView();
        }
        KuGouPlayer.display.setCurrent(this);
    }
}
