/*
 * Builds and shows a form for viewing and editing one track's tags, then writes the edits back to
 * the file. populate must run before applyEdits, because applyEdits reads the fields that populate
 * creates. populate fills editable title, artist, album and year fields and a genre popup, then
 * appends read-only technical details chosen by the file extension. applyEdits copies the field
 * values into the track and writes them, as an ID3v1 tag for mp3 or through Id3TagWriter for other
 * types, returning whether the write succeeded.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SongInfoForm {
    private Form form;
	// 完成按钮命令
    public static Command doneCommand = new Command("\u5b8c\u6210", Command.OK, 0);
    // 返回按钮命令
    public static Command backCommand = new Command("\u8fd4\u56de", Command.BACK, 0);

    private TextField titleField;
    private TextField artistField;
    private TextField albumField;
    private TextField yearField;

    private ChoiceGroup genreGroup;

    /**
     * The listener receives the form's commands, including the done and back commands that
     * populate adds.
     */
    public SongInfoForm(String formTitle, CommandListener listener) {
        form = new Form(formTitle);
        form.setCommandListener(listener);
    }

    public final void populate(TrackInfo trackInfo) {
        if(trackInfo==null) {
        	return;
        }

        // Clearing the form first lets populate be called again for another track without leaving
        // duplicate items.
        form.deleteAll();

        // Each field is built in its own try block, so one failed constructor leaves the rest of
        // the form intact. The maximum length is 50 or the text length if longer, so a
        // 70-character title gets 70; a null title becomes the text null through String.valueOf
        // and keeps the limit of 50.
        try {
        	titleField = new TextField("\u6807\u9898:", trackInfo.title, Math.max(50, String.valueOf(trackInfo.title).length()), TextField.ANY);
        	this.form.append(titleField);
        } catch (Exception e) {
        }
        try {
        	artistField = new TextField("\u6b4c\u624b:", trackInfo.artist, Math.max(50, String.valueOf(trackInfo.artist).length()), TextField.ANY);
            this.form.append(artistField);
        } catch (Exception e) {
        }
        try {
        	albumField = new TextField("\u4e13\u8f91:", trackInfo.album, Math.max(50, String.valueOf(trackInfo.album).length()), TextField.ANY);
            this.form.append(albumField);
        } catch (Exception e) {
        }
        try {
        	// Year uses a smaller minimum length of 15.
        	yearField = new TextField("\u5e74\u4ee3:", trackInfo.year, Math.max(15, String.valueOf(trackInfo.year).length()), TextField.ANY);
            this.form.append(yearField);
        } catch (Exception e) {
        }
        try {
        	genreGroup = new ChoiceGroup("\u6d41\u6d3e:", ChoiceGroup.POPUP, Genres.names, null);
        	// The popup lists every genre name; the loop selects the entry equal to the track's
        	// genre, and if none matches, the popup keeps its default selection.
        	for (int i = Genres.names.length - 1; i >= 0; --i) {
        		if (Genres.names[i].equals(trackInfo.genreName)) {
        			genreGroup.setSelectedIndex(i, true);
        			break;
        		}
        	}
        	this.form.append(genreGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Bitrate, sample rate and channel mode are shown only for mp3, wma and wav, and each is
        // skipped when unknown (-1 or null); for example, bitrate 128 with vbr set shows
        // 128kbps(VBR).
        if (trackInfo.extension.equals("mp3") || trackInfo.extension.equals("wma") || trackInfo.extension.equals("wav")) {
        	if (trackInfo.bitrate != -1) {
        		this.form.append(new TextField("\u6bd4\u7279\u7387:", trackInfo.bitrate + "kbps" + (trackInfo.vbr ? "(VBR)" : ""), 15, TextField.UNEDITABLE));
        	}

        	if (trackInfo.sampleRate != -1) {
        		this.form.append(new TextField("\u91c7\u6837\u7387:", trackInfo.sampleRate + "Hz", 15, TextField.UNEDITABLE));
        	}

        	if (trackInfo.channelMode != null) {
        		this.form.append(new TextField("\u58f0\u9053:", trackInfo.channelMode, 15, TextField.UNEDITABLE));
        	}
        }

        if (trackInfo.extension.equals("mp3")) {
        	this.form.append(new TextField("\u539f\u7248:", trackInfo.original ? "\u662f" : "\u5426", 15, TextField.UNEDITABLE));
        	this.form.append(new TextField("CopyRight:", trackInfo.copyright ? "\u6709" : "\u65e0", 15, TextField.UNEDITABLE));
        } else if (trackInfo.extension.equals("wma")) {
        	if (trackInfo.wmVersion != null) {
                this.form.append(new TextField("WM\u7248\u672c:", "" + trackInfo.wmVersion, 15, TextField.UNEDITABLE));
        	}
        }

        this.form.append(new TextField("\u64ad\u653e\u65f6\u95f4:", "" + TextUtil.formatTime(trackInfo.duration, 1), 15, TextField.UNEDITABLE));
        this.form.append(new TextField("\u6587\u4ef6\u5927\u5c0f(bytes):", "" + trackInfo.fileSize, 30, TextField.UNEDITABLE));
        if (trackInfo.path != null) {
            // The field's maximum size equals the path length, so the whole path fits.
            this.form.append(new TextField("\u8def\u5f84:", trackInfo.path, trackInfo.path.length(), TextField.UNEDITABLE));
        }

        this.form.addCommand(doneCommand);
        this.form.addCommand(backCommand);
    }

    public final void show(Display display) {
        display.setCurrent(this.form);
    }

    /**
     * Returns false without writing when TrackItem.hasFile reports no file; otherwise the
     * lowercased extension chooses the writer.
     */
    public final boolean applyEdits(TrackInfo trackInfo) {
        boolean success = false;
        trackInfo.title = this.titleField.getString();
        trackInfo.artist = this.artistField.getString();
        trackInfo.album = this.albumField.getString();
        trackInfo.year = this.yearField.getString();

        // The genre is taken by the popup's selected index into the same Genres.names array that
        // built the popup.
        trackInfo.genreName = Genres.names[this.genreGroup.getSelectedIndex()];
        if (!TrackItem.hasFile(trackInfo)) {
           success = false;
        } else {
           String lowerCase = trackInfo.extension.toLowerCase();
           if (lowerCase.equals("mp3")) {
        	   Mp3TagWriter mp3TagWriter = new Mp3TagWriter();
        	   // 目前只写入ID3v1标签
        	   boolean writeV1 = true;
        	   // With writeV2 false the second term is true, so success depends only on writing
        	   // ID3v1 in GB2312.
        	   boolean writeV2 = false;
        	   success = (!writeV1 || Mp3TagWriter.writeId3v1(trackInfo, "GB2312")) && (!writeV2 || mp3TagWriter.writeId3v2(trackInfo, "GB2312"));
           } else {
        	   success = Id3TagWriter.writeTag(trackInfo, "GB2312");
           }
        }
        return success;
    }
}
