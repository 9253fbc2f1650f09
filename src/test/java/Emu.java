import java.io.*;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.*;

import javax.microedition.lcdui.*;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/** Runs the player in MicroEmulator Headless on a phone of its own, beside the music service stand-in. */
class Emu {

    static File phone;
    static Process service;
    static int port = 1;
    static File records;

    /** A new phone with the root e/ under target/NAME, and the files given as path, bytes, path, bytes... */
    static void newPhone(String name, Object... files) throws Exception {
        phone = new File("target/" + name).getAbsoluteFile();
        new ProcessBuilder("rm", "-rf", phone.getPath()).start().waitFor();
        file("e/").mkdirs();
        System.setProperty("user.home", phone.getPath());
        for (int i = 0; i < files.length; i += 2) {
            put((String) files[i], (byte[]) files[i + 1]);
        }
    }

    /** The file under the phone's root folder, or the folder when data is null. */
    static void put(String path, byte[] data) throws IOException {
        (data == null ? file(path) : file(path).getParentFile()).mkdirs();
        if (data != null) {
            Files.write(file(path).toPath(), data);
        }
    }

    static File file(String path) {
        return new File(phone, ".microemulator/filesystem/" + path);
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(file(path).toPath()), "UTF-8");
    }

    /** Half a second of 8 kHz 8-bit mono PCM. */
    static byte[] wav() throws Exception {
        byte[] pcm = new byte[4000];
        java.util.Arrays.fill(pcm, (byte) 128);
        return Phone.b("RIFF", Phone.le(36 + pcm.length, 4), "WAVE", "fmt ", Phone.le(16, 4), 1, 0, 1, 0,
                Phone.le(8000, 4), Phone.le(8000, 4), 1, 0, 8, 0, "data", Phone.le(pcm.length, 4), pcm);
    }

    /** Starts the player with the JAD's settings, its Server-URL pointed at the stand-in's port. */
    static KuGouPlayer start() throws Exception {
        File jad = new File(phone, "test.jad");
        Files.write(jad.toPath(), new String(Files.readAllBytes(new File("KuGouPlayer.jad").toPath()), "UTF-8")
                .replace(":8080/", ":" + port + "/").getBytes("UTF-8"));
        org.microemu.log.Logger.removeAllAppenders();
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--impl",
                "org.microemu.cldc.file.FileSystem", "--propertiesjad", jad.getPath(), "KuGouPlayer"});
        waitFor(() -> current() == KuGouPlayer.mainCanvas && KuGouPlayer.mainCanvas.isShown());
        return (KuGouPlayer) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        DisplayAccess display = display();
        // There is none once the player has ended, or for a moment while the next MIDlet starts.
        if (display != null) {
            display.getDisplay().callSerially(done::countDown);
            done.await(5, TimeUnit.SECONDS);
        }
    }

    /** Presses and releases each key on the display it was pressed on, even if a key ends the player. */
    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            DisplayAccess display = display();
            display.keyPressed(code);
            display.keyReleased(code);
            sync();
        }
    }

    /** Opens the main canvas's menu and chooses its entry. */
    static void menu(int entry) throws Exception {
        keys(-6);
        for (int i = 0; i < entry; i++) {
            keys(-2);
        }
        keys(-5);
        sync();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
        sync();
    }

    /** The current form's first TextField, set to text. */
    static void type(String text) throws Exception {
        waitFor(() -> current() instanceof Form);
        ((TextField) ((Form) current()).get(0)).setString(text);
    }

    /** Fires the command so labelled of the current screen, once shown. */
    static void command(String label) throws Exception {
        waitFor(() -> {
            Displayable screen = current();
            for (Object ui : display().getCurrentUI().getCommandsUI()) {
                Command c = ((CommandUI) ui).getCommand();
                if (c.getLabel().equals(label)) {
                    display().getDisplay().callSerially(() -> display().commandAction(c, screen));
                    return true;
                }
            }
            return false;
        });
    }

    /** The labels and texts of the current form's items, one a line. */
    static String form() throws Exception {
        waitFor(() -> current() instanceof Form);
        StringBuilder text = new StringBuilder();
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            text.append(item.getLabel()).append(item instanceof TextField ? ((TextField) item).getString()
                    : item instanceof StringItem ? ((StringItem) item).getText() : "").append('\n');
        }
        return text.toString();
    }

    /** Starts the stand-in on a free port with the options given, recording into target/. */
    static void startService(String... options) throws Exception {
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        records = new File("target/records-" + port + ".txt").getAbsoluteFile();
        records.delete();
        java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList("java",
                "stubs/MusicService.java", "" + port, "--records", records.getPath()));
        command.addAll(java.util.Arrays.asList(options));
        service = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/service-" + port + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(service::destroy));
        waitFor(() -> {
            try {
                new java.net.Socket("127.0.0.1", port).close();
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    static String records() throws IOException {
        return records.exists() ? new String(Files.readAllBytes(records.toPath()), "UTF-8") : "";
    }
}
