import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Main;

// Drives MP3Player in MicroEmulator's Headless, started through PhoneLauncher as a user starts it,
// with the phone's card and record stores under target/phone-home.
public class Phone {
  static final File HOME = new File("target/phone-home").getAbsoluteFile();
  static MIDlet midlet;

  static void clearHome() {
    delete(HOME);
    HOME.mkdirs();
    // card() looks for the card under this home's .microemulator folder, so user.home must point
    // here before the first start.
    System.setProperty("user.home", HOME.getPath());
  }

  // Starts MP3Player, or starts it again in the same phone after it ended.
  static MIDlet start() throws Exception {
    // Only the first start goes through PhoneLauncher. Later starts reuse the running
    // MicroEmulator.
    if (MIDletBridge.getMicroEmulator() == null) {
      PhoneLauncher.main(new String[] {"--headless", "--rms", "file"});
    } else {
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }
    return running();
  }

  // Starts MP3Player in MicroEmulator as it comes, with no permission granted.
  static MIDlet startWithoutGrant() throws Exception {
    Main.main(new String[] {"--headless", "--impl", "org.microemu.cldc.file.FileSystem", "MP3Player"});
    return running();
  }

  static MIDlet running() throws Exception {
    waitUntil("MP3Player runs", new Check() {
      boolean ok() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // Comparing with the last instance makes a restart wait for the new MIDlet, not the one
        // that ended.
        return m != null && m.getClass().getName().equals("MP3Player") && m != midlet;
      }
    });
    midlet = MIDletBridge.getCurrentMIDlet();
    return midlet;
  }

  // Starts MP3Player and passes its splash with a key.
  static List playlist() throws Exception {
    start();
    shows("SplashCanvas");
    // 53 is Canvas.KEY_NUM5.
    display().keyPressed(53);
    return (List) shows("List");
  }

  static boolean ended() {
    // Also true when no MIDlet runs at all.
    return MIDletBridge.getCurrentMIDlet() != midlet;
  }

  static Displayable current() {
    return Display.getDisplay(midlet).getCurrent();
  }

  // Waits until the screen of this class (its simple name) shows, and returns it.
  static Displayable shows(final String screen) throws Exception {
    waitUntil(screen + " shows", new Check() {
      boolean ok() {
        // Matches by simple name, so MP3Player's own screen classes and lcdui classes are named
        // alike.
        return current() != null && current().getClass().getSimpleName().equals(screen);
      }
    });
    return current();
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  // Fires the command with this label (spaces aside) on the current screen, as its soft key does.
  static void command(String label) throws Exception {
    Displayable d = current();
    Command c = find(d, label);
    if (c == null) {
      throw new AssertionError("no command " + label + " on " + d);
    }
    display().commandAction(c, d);
  }

  static boolean hasCommand(String label) throws Exception {
    return find(current(), label) != null;
  }

  static Command find(Displayable d, String label) throws Exception {
    Vector commands = (Vector) call(d, Displayable.class, "getCommands");
    for (int i = 0; i < commands.size(); i++) {
      // Only outer spaces are dropped. Inner ones must match, as in "Up   (2)".
      if (((Command) commands.elementAt(i)).getLabel().trim().equals(label)) {
        return (Command) commands.elementAt(i);
      }
    }
    return null;
  }

  // Selects a song in the playlist, as the phone's select key does.
  static void select(int index) throws Exception {
    List playlist = (List) field("playlist");
    playlist.setSelectedIndex(index, true);
    // The select key fires cmdPlay on the playlist with the chosen index.
    display().commandAction((Command) field("cmdPlay"), playlist);
  }

  // The colour of an image's first pixel: each placeholder icon has its own.
  static int colour(Image image) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
    // The mask drops alpha, so the result compares with the 0xRRGGBB constants below.
    return rgb[0] & 0xFFFFFF;
  }

  static final int CHECK = 0x00A000, CROSS = 0xC00000, PLAY = 0x0000C0, DOWNLOAD = 0x808080;

  // The phone's acme_bohemia folder on its card.
  static File card() throws Exception {
    String folder = (String) get(null, midlet.getClass(), "storageFolder");
    return new File(HOME, ".microemulator/filesystem/" + folder.substring("file:///".length()));
  }

  // MP3 frames (MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, 26 ms each) with silent data.
  static byte[] mp3(int frames) {
    // A 128 kbit/s, 44.1 kHz frame is 144 × 128000 / 44100 = 417.96 bytes, taken as 417 without
    // padding. Only the four header bytes are set, and the rest stays zero.
    byte[] bytes = new byte[frames * 417];
    for (int i = 0; i < bytes.length; i += 417) {
      bytes[i] = (byte) 0xFF;
      bytes[i + 1] = (byte) 0xFB;
      bytes[i + 2] = (byte) 0x90;
      bytes[i + 3] = (byte) 0xC4;
    }
    return bytes;
  }

  static Object field(String name) throws Exception {
    return get(midlet, midlet.getClass(), name);
  }

  static Object get(Object o, Class c, String name) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  static Object call(Object o, Class c, String name) throws Exception {
    java.lang.reflect.Method m = c.getDeclaredMethod(name, new Class[0]);
    m.setAccessible(true);
    return m.invoke(o, new Object[0]);
  }

  abstract static class Check {
    abstract boolean ok() throws Exception;
  }

  static void waitUntil(String what, Check check) throws Exception {
    // Waits at most 10 s, checking every 20 ms.
    long end = System.currentTimeMillis() + 10000;
    while (!check.ok()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting until " + what);
      }
      Thread.sleep(20);
    }
  }

  static void delete(File f) {
    File[] children = f.listFiles();
    // listFiles gives null for a plain file or a missing path, so this deletes both without
    // failing.
    for (int i = 0; children != null && i < children.length; i++) {
      delete(children[i]);
    }
    f.delete();
  }
}
