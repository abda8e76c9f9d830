/*
 * Tests playing songs that are already on the card. Once per class, the MIDlet is started to learn
 * its card folder, and three silent MP3s are written there under "<index>.ai_" names. Each test
 * then restarts the MIDlet, selects a song and drives the PlayerCanvas by key codes and commands.
 * The player and the volume are read from static fields of the MIDlet class. Waits poll until the
 * player reaches a state, because player events arrive on another thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

// Plays the songs on the card with the phone's media player stand-in.
public class PlayTest {
  static File card;

  // Songs 0, 2 and 5 are on the card; song 2 lasts about a second, the others a minute.
  @BeforeClass
  public static void phone() throws Exception {
    Phone.clearHome();
    // The MIDlet is started here so that Phone.card can read the storage folder from the running
    // MIDlet.
    Phone.playlist();
    card = Phone.card();
    put(0, 2300);
    // 40 frames of 1152 samples at 44.1 kHz last about 1045 ms, and 2300 frames last about 60082
    // ms.
    put(2, 40);
    put(5, 2300);
  }

  static void put(int index, int frames) throws Exception {
    Files.write(new File(card, index + ".ai_").toPath(), Phone.mp3(frames));
  }

  @Before
  public void noSavedVolume() {
    // Removes the saved record stores so each test starts at the default volume of 50. The exit
    // test saves 45 and reads it back within the same test.
    Phone.delete(new File(Phone.HOME, ".microemulator/suite-null"));
  }

  // Starts MP3Player and plays this song from the playlist.
  static void playing(int index) throws Exception {
    Phone.playlist();
    Phone.select(index);
    Phone.shows("PlayerCanvas");
    plays(index);
  }

  static Player player() throws Exception {
    return (Player) Phone.get(null, Phone.midlet.getClass(), "player");
  }

  static int volume() throws Exception {
    return ((Integer) Phone.get(null, Phone.midlet.getClass(), "volumeLevel")).intValue();
  }

  static void plays(final int index) throws Exception {
    Phone.waitUntil("song " + index + " plays", new Phone.Check() {
      boolean ok() throws Exception {
        // Checks the index and the STARTED state together, so a test does not go on while an
        // earlier song is still current or the new one has not started yet.
        return ((Integer) Phone.field("currentIndex")).intValue() == index && player().getState() == Player.STARTED;
      }
    });
  }

  static void volumeIs(final int level) throws Exception {
    Phone.waitUntil("the volume is " + level, new Phone.Check() {
      boolean ok() throws Exception {
        return volume() == level;
      }
    });
  }

  static void state(final int state) throws Exception {
    Phone.waitUntil("the player is in state " + state, new Phone.Check() {
      boolean ok() throws Exception {
        return player().getState() == state;
      }
    });
  }

  @Test
  public void playShowsThePlayerScreenAndThePlaylistCommandReturns() throws Exception {
    playing(5);
    assertTrue(new File(card, "5.mp3").exists());
    assertFalse(new File(card, "5.ai_").exists());
    assertEquals("Playing", Phone.current().getTitle());
    assertEquals("Lela", Phone.get(Phone.current(), Phone.current().getClass(), "statusText"));
    assertEquals(50, volume());
    assertEquals(Phone.PLAY, Phone.colour(((List) Phone.field("playlist")).getImage(5)));
    // The screen shows 01:00 only after the player has read the duration.
    Phone.waitUntil("the screen shows position and duration", new Phone.Check() {
      boolean ok() throws Exception {
        return "01:00".equals(Phone.get(Phone.current(), Phone.current().getClass(), "durationText"));
      }
    });
    // getDuration is in microseconds, so it is divided by 1000 to compare with the 60082 ms worked
    // out from the frames, within 3 ms.
    assertEquals(2300 * 1152 / 44.1, player().getDuration() / 1000.0, 3);
    Phone.command("Playlist");
    Phone.shows("List");
  }

  @Test
  public void volumeStepsByFiveWithinZeroToAHundred() throws Exception {
    playing(0);
    // Key code 50 is Canvas.KEY_NUM2 and 56 is KEY_NUM8, the same keys as the Up (2) and Down (8)
    // commands. Each step changes the volume by 5.
    Phone.display().keyPressed(50);
    volumeIs(55);
    Phone.display().keyPressed(56);
    volumeIs(50);
    Phone.command("Down (8)");
    assertEquals(45, volume());
    // From 45, eleven steps reach 100, and the twelfth checks that the level stays at 100.
    for (int i = 0; i < 12; i++) {
      Phone.command("Up   (2)");
    }
    assertEquals(100, volume());
  }

  @Test
  public void pauseAndResumeStopAndStartTheSong() throws Exception {
    playing(0);
    // 53 is KEY_NUM5, which toggles pause. A stopped player keeps its media time still.
    Phone.display().keyPressed(53);
    state(Player.PREFETCHED);
    long position = player().getMediaTime();
    Thread.sleep(200);
    assertEquals(position, player().getMediaTime());
    Phone.display().keyPressed(53);
    state(Player.STARTED);
    Phone.command("Pause");
    state(Player.PREFETCHED);
    Phone.command("Resume");
    state(Player.STARTED);
  }

  @Test
  public void nextAndPreviousPlayTheNeighbouringDownloadedSongs() throws Exception {
    playing(0);
    // With songs 0, 2 and 5 on the card, next skips the missing song 1 and wraps from 5 to 0. 52
    // is KEY_NUM4, for previous, which wraps from 0 to 5.
    Phone.display().keyPressed(54);
    plays(2);
    Phone.command("Next (6)");
    plays(5);
    Phone.display().keyPressed(54);
    plays(0);
    Phone.display().keyPressed(52);
    plays(5);
    Phone.command("Prev (4)");
    plays(2);
  }

  @Test
  public void theNextDownloadedSongPlaysAtTheEnd() throws Exception {
    // Song 2 ends after about a second, well within the 10 s wait, and the next song on the card
    // after it is 5.
    playing(2);
    plays(5);
  }

  @Test
  public void pauseAppStopsTheSongAndStartAppStartsIt() throws Exception {
    playing(0);
    // Calls the lifecycle methods as the platform would on an interruption.
    MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
    state(Player.PREFETCHED);
    MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
    state(Player.STARTED);
  }

  @Test
  public void exitSavesTheVolumeAndHidesTheSongsAndTheNextStartPlaysAtIt() throws Exception {
    playing(0);
    Phone.display().keyPressed(56);
    volumeIs(45);
    Phone.command("Playlist");
    Phone.shows("List");
    // While a song plays it lies on the card as "<index>.mp3"; after exit, only "<index>.ai_" is
    // left.
    StartTest.exit();
    assertTrue(new File(card, "0.ai_").exists());
    assertFalse(new File(card, "0.mp3").exists());

    // The restart must read the saved 45 into both the MIDlet's field and the player's
    // VolumeControl.
    playing(0);
    assertEquals(45, volume());
    assertEquals(45, ((javax.microedition.media.control.VolumeControl) player().getControl("VolumeControl")).getLevel());
  }
}
