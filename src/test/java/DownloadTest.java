/*
 * Tests downloading songs over HTTP. A local server started once for the class serves the MP3
 * files written into a folder under target/media, and the MIDlet reaches that server through the
 * HTTP proxy system properties. Each test starts the MIDlet, selects a playlist entry and watches
 * the download Form, whose item 0 is a Gauge and item 1 the status text. It then checks the copy
 * on the card and the colour of the entry's icon. Checks poll with Phone.waitUntil because the
 * download runs on its own while the form changes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// Downloads from the media server stand-in, reached as the phone's HTTP proxy.
public class DownloadTest {
  /**
   * Files here are served at their path relative to target/media, which must match the path the
   * MIDlet requests. Entry 3 is never written, so the server answers 404 for it.
   */
  static File songs = new File("target/media/AcmeApps/Bohemia/Bohemia_128K");

  @BeforeClass
  public static void phone() throws Exception {
    // The home is cleared first so that the card holds no song from an earlier run.
    Phone.clearHome();
    songs.mkdirs();
    // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
    HttpServer server = MediaServer.start(new File("target/media"), 0);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
  }

  /**
   * Each frame is 417 bytes, so 2000 frames make 834000 bytes.
   */
  static byte[] song(String name, int frames) throws Exception {
    byte[] bytes = Phone.mp3(frames);
    Files.write(new File(songs, name).toPath(), bytes);
    return bytes;
  }

  static String status(Form form) {
    return ((StringItem) form.get(1)).getText();
  }

  static void statusSays(final Form form, final String text) throws Exception {
    Phone.waitUntil("the status says " + text, new Phone.Check() {
      boolean ok() {
        return status(form).indexOf(text) >= 0;
      }
    });
  }

  @Test
  public void downloadShowsProgressThenDoneAndStoresTheSong() throws Exception {
    byte[] bytes = song("aja ni aja.mp3", 2000);
    Phone.playlist();
    Phone.select(0);
    Form form = (Form) Phone.shows("Form");
    assertEquals(" Downloading..", form.getTitle());
    assertEquals("Aja Ni Aja", form.getTicker().getString());
    statusSays(form, "Done!");
    // 834000 bytes give kb = 834, so the status must start with "  834 KB of 834 KB" and the gauge
    // must stand at 834.
    int kb = bytes.length / 1000;
    assertTrue(status(form).startsWith("  " + kb + " KB of " + kb + " KB"));
    assertEquals(kb, ((Gauge) form.get(0)).getValue());
    assertTrue(Phone.hasCommand("Play"));
    assertArrayEquals(bytes, Files.readAllBytes(new File(Phone.card(), "0.ai_").toPath()));
    List playlist = (List) Phone.field("playlist");
    assertEquals(Phone.CHECK, Phone.colour(playlist.getImage(0)));
    Phone.command("Play");
    Phone.shows("PlayerCanvas");
    assertTrue(new File(Phone.card(), "0.mp3").exists());
  }

  // A download long enough (5 MB) for the user to act while it goes on.
  static Form downloading(int index, String name) throws Exception {
    song(name, 12000);
    Phone.playlist();
    Phone.select(index);
    Form form = (Form) Phone.shows("Form");
    // The Pause command appears once the transfer is under way, so the tests pause or cancel only
    // after this point.
    Phone.waitUntil("the download goes on", new Phone.Check() {
      boolean ok() throws Exception {
        return Phone.hasCommand("Pause");
      }
    });
    return form;
  }

  @Test
  public void pauseHoldsTheDownloadAndResumeContinuesIt() throws Exception {
    Form form = downloading(1, "beparwah.mp3");
    assertEquals(Phone.DOWNLOAD, Phone.colour(((List) Phone.field("playlist")).getImage(1)));
    Phone.command("Pause");
    statusSays(form, "Paused....");
    int held = ((Gauge) form.get(0)).getValue();
    // While paused, the gauge must not move for 300 ms.
    Thread.sleep(300);
    assertEquals(held, ((Gauge) form.get(0)).getValue());
    Phone.command("Resume");
    statusSays(form, "Done!");
    assertTrue(new File(Phone.card(), "1.ai_").exists());
  }

  @Test
  public void cancelAsksThenNoGoesOnAndYesStopsAndLeavesNoFile() throws Exception {
    Form form = downloading(2, "hazaar gallan thousand thoughts.mp3");
    Phone.command("Cancel");
    statusSays(form, "Do you want to cancel Downloading?");
    Phone.command("No");
    assertTrue(Phone.hasCommand("Pause"));
    Phone.command("Cancel");
    statusSays(form, "Do you want to cancel Downloading?");
    Phone.command("Yes");
    statusSays(form, "Cancelled...");
    Phone.shows("List");
    // The screen goes back to the List first. The file check waits for the MIDlet's downloading
    // flag to fall, so that any late write or cleanup has ended before the card is inspected.
    Phone.waitUntil("the download ends", new Phone.Check() {
      boolean ok() throws Exception {
        return !((Boolean) Phone.field("downloading")).booleanValue();
      }
    });
    // Neither the partial file nor a finished copy may remain.
    assertFalse(new File(Phone.card(), "2._a").exists() || new File(Phone.card(), "2.ai_").exists());
    assertEquals(Phone.CROSS, Phone.colour(((List) Phone.current()).getImage(2)));
  }

  @Test
  public void aSongTheServerLacksEndsInAnError() throws Exception {
    Phone.playlist();
    Phone.select(3);
    Form form = (Form) Phone.shows("Form");
    statusSays(form, "Error: Sorry! This song is temporarily  unavailable.");
    assertEquals(Phone.CROSS, Phone.colour(((List) Phone.field("playlist")).getImage(3)));
  }

  @Test
  public void whileADownloadGoesOnThePlaylistReturnsAndAnotherMissingSongMustWait() throws Exception {
    Form form = downloading(4, "koi ni intro.mp3");
    Phone.command("Playlist");
    Phone.shows("List");
    // Entry 5 is not on the card, so selecting it while entry 4 downloads brings up the Alert
    // instead of a second download.
    Phone.select(5);
    Alert alert = (Alert) Phone.shows("Alert");
    assertEquals("Please wait until the current song finished downloading.", alert.getString());
    // Selecting the entry being downloaded brings back the same Form rather than starting a new
    // download.
    Phone.select(4);
    assertEquals(form, Phone.shows("Form"));
    statusSays(form, "Done!");
  }
}
