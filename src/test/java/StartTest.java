/*
 * Tests the MIDlet from its start with an empty phone home. It covers the splash screen, the
 * eight-song playlist with its card icons, the About Us form and Exit. Each test starts the MIDlet
 * and ends with exit, which other test classes use as well.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

// The jobs from the start: splash, playlist, About Us and Exit.
public class StartTest {

  @BeforeClass
  public static void phone() {
    Phone.clearHome();
  }

  /**
   * Waits until the current MIDlet differs from the one Phone last started, so that a following
   * Phone.start finds the old one ended.
   */
  static void exit() throws Exception {
    Phone.command("Exit");
    Phone.waitUntil("the MIDlet ends", new Phone.Check() {
      boolean ok() {
        return Phone.ended();
      }
    });
  }

  @Test
  public void splashGivesWayToThePlaylistOnAKeyAPointerOrAfterThreeSeconds() throws Exception {
    Phone.start();
    Phone.shows("SplashCanvas");
    Phone.display().keyPressed(53);
    Phone.shows("List");
    exit();

    Phone.start();
    Phone.shows("SplashCanvas");
    Phone.display().pointerPressed(10, 10);
    Phone.shows("List");
    exit();

    // With no input, the splash leaves by its timer. The bound is 2500 ms because the clock starts
    // only once the poll has seen the splash, after it appeared.
    Phone.start();
    Phone.shows("SplashCanvas");
    long shown = System.currentTimeMillis();
    Phone.shows("List");
    assertTrue(System.currentTimeMillis() - shown >= 2500);
    exit();
  }

  @Test
  public void playlistListsTheEightSongsWithACheckForThoseOnTheCard() throws Exception {
    // The first start lets the MIDlet create its card folder. Later starts wait on the List past
    // the splash timer.
    Phone.start();
    Phone.shows("List");
    File card = Phone.card();
    exit();
    assertTrue(card.isDirectory());
    // An empty file named 3.ai_ is enough for the playlist to mark entry 3 as on the card.
    new FileOutputStream(new File(card, "3.ai_")).close();

    Phone.start();
    List playlist = (List) Phone.shows("List");
    String[] songs = {"Aja Ni Aja", "Beparwah", "hazaar Gallan Thousand Thoughts", "Idgaf", "Koi Ni Intro", "Lela", "Na Suno", "Right Now"};
    assertEquals(songs.length, playlist.size());
    for (int i = 0; i < songs.length; i++) {
      assertEquals(songs[i], playlist.getString(i));
      assertEquals(i == 3 ? Phone.CHECK : Phone.CROSS, Phone.colour(playlist.getImage(i)));
    }
    exit();
  }

  @Test
  public void aboutUsShowsItsTextsAndTheScaledLogoAndReturnsToThePlaylist() throws Exception {
    Phone.start();
    Phone.shows("List");
    Phone.command("About Us");
    Form about = (Form) Phone.shows("Form");
    assertEquals("About us", about.getTitle());
    assertEquals("\nBohemia -", ((StringItem) about.get(0)).getText());
    assertTrue(((StringItem) about.get(5)).getText().startsWith("\nBrightloop Technologies"));
    Image logo = ((ImageItem) about.get(6)).getImage();
    // The logo is scaled to 5 pixels less than the form's width.
    assertEquals(about.getWidth() - 5, logo.getWidth());
    Phone.command("Playlist");
    Phone.shows("List");
    exit();
  }
}
