// Stand-in for the phone's application manager: it grants the MIDlet the three permissions
// that a user sets to "Always Allowed", then starts MP3Player in MicroEmulator with the
// JSR-75 file system. Further arguments are passed on to MicroEmulator (--headless runs it with no window).
import org.microemu.app.Main;
import org.microemu.app.util.MIDletSystemProperties;

public class PhoneLauncher {
  public static void main(String[] args) {
    MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.read", 1);
    MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.write", 1);
    MIDletSystemProperties.setPermission("javax.microedition.io.Connector.http", 1);
    String[] all = new String[args.length + 3];
    all[0] = "--impl";
    all[1] = "org.microemu.cldc.file.FileSystem";
    all[2] = "MP3Player";
    System.arraycopy(args, 0, all, 3, args.length);
    Main.main(all);
  }
}
