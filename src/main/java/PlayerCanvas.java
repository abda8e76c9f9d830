/*
 * Draws the now-playing screen and turns keys and menu commands into volume, pause/resume,
 * next/previous and back-to-playlist actions on the static player state in MP3Player. paint reads
 * the current duration and media time from MP3Player.player, formats them, and then schedules a
 * RepaintTask one second later, so each paint queues the next one and the position display keeps
 * updating. Volume changes go through adjustVolume, which writes both MP3Player.volumeLevel and
 * MP3Player.volumeControl. Next and previous only raise the MP3Player.playNext or playPrevious
 * flags, leaving the track switch to code that reads them.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class PlayerCanvas extends Canvas
  implements CommandListener
{
  /**
   * Screen shown again when the Playlist command is chosen.
   */
  private Displayable returnScreen = null;
  /**
   * Used to get the Display and, cast to MP3Player, to load the background image.
   */
  private MIDlet midlet = null;
  private String statusText = "";
  private Command downCommand = new Command("Down (8)",
    Command.ITEM, 3);
  private Command upCommand = new Command("Up   (2)",
    Command.ITEM, 3);

  private Command nextCommand = new Command("Next (6)",
    Command.ITEM, 3);

  private Command prevCommand = new Command("Prev (4)",
    Command.ITEM, 3);

  private Command pauseCommand = new Command("Pause ",
      Command.OK, 1);

  private Command resumeCommand = new Command("Resume", Command.OK, 1);

  private Command playlistCommand = new Command(
      " Playlist", Command.BACK, 2);
  private String durationText = null;
  private String positionText = null;
  /**
   * One timer shared by every paint, which schedules a RepaintTask on it.
   */
  private Timer timer = new Timer();
  private long duration;
  private long position;
  private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  private Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

  public PlayerCanvas(Displayable returnScreen, MIDlet midlet)
  {
    this.returnScreen = returnScreen;
    this.midlet = midlet;
    setTitle("Playing");
    addCommand(this.upCommand);
    addCommand(this.downCommand);
    addCommand(this.nextCommand);
    addCommand(this.prevCommand);
    addCommand(this.playlistCommand);
    setCommandListener(this);
  }

  protected final void paint(Graphics g)
  {
    g.setFont(this.plainFont);
    // getDuration reports -1 when the length is unknown, and formatTime turns that into "00:00".
    this.duration = MP3Player.player.getDuration();
    this.durationText = formatTime(this.duration);
    this.position = MP3Player.player.getMediaTime();
    this.positionText = formatTime(this.position);
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(255, 255, 255);
    g.drawString(" " + this.statusText, 0, 0, Graphics.TOP | Graphics.LEFT);
    try
    {
      // If the image cannot be loaded, the exception is swallowed and the rest of the screen is
      // still drawn.
      g.drawImage(((MP3Player)this.midlet).loadImage("wall"),
          getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
    catch (Exception ignored)
    {
    }
    g.drawString(this.positionText + " / " + this.durationText, 5, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    g.setFont(this.boldFont);
    g.drawString("Volume: " + MP3Player.volumeLevel + "%", getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

    // Repaint again in a second to keep the position display current
    this.timer.schedule(new RepaintTask(this), 1000L);
  }

  /**
   * Key 2 or -1 raises the volume by 5, key 8 or -2 lowers it, key 4 or -3 asks for the previous
   * track, key 5 toggles pause, and key 6 or -4 asks for the next track; other keys do nothing.
   */
  protected final void keyPressed(int keyCode)
  {
	  if (keyCode == -1 || keyCode == KEY_NUM2)
    {
      adjustVolume(5);
      repaint();
    }
    else if (keyCode == -2 || keyCode == KEY_NUM8)
    {
      adjustVolume(-5);
      repaint();
    }
    else if (keyCode == -3 || keyCode == KEY_NUM4)
    {
      MP3Player.playPrevious = true;
      // Stepping the volume down and back up calls setLevel and repaint, while only the flag above
      // asks for the track change.
      adjustVolume(-5);
      adjustVolume(5);
    }
    else if (keyCode == KEY_NUM5)
    {
      if (MP3Player.player == null)
        return;
      try
      {
        // The pause and resume commands are swapped together with the player state, so the menu
        // offers whichever action currently applies.
        if (MP3Player.player.getState() == Player.STARTED)
        {
          removeCommand(this.pauseCommand);
          addCommand(this.resumeCommand);
          MP3Player.player.stop();
        }
        else
        {
          // Playback resumes only from PREFETCHED, the state a started player returns to after
          // stop; other states are left alone.
          if (MP3Player.player.getState() != Player.PREFETCHED)
            return;
          removeCommand(this.resumeCommand);
          addCommand(this.pauseCommand);
          MP3Player.player.start();
        }
      }
      catch (Exception ignored)
      {
      }
    }
    else
    {
      if ((keyCode != -4) && (keyCode != KEY_NUM6))
        return;
      MP3Player.playNext = true;
      adjustVolume(-5);
      adjustVolume(5);
    }
  }

  /**
   * Levels outside 0 to 100 are rejected without any change, so at 100 a +5 step does nothing.
   * Nothing happens when no volume control is available.
   */
  private void adjustVolume(int delta)
  {
    if (MP3Player.volumeControl == null)
      return;
    int level = MP3Player.volumeLevel + delta;
    if ((level >= 0) && (level <= 100))
    {
      MP3Player.volumeLevel = level;
      MP3Player.volumeControl.setLevel(MP3Player.volumeLevel);
    }
    else
    {
      return;
    }
    repaint();
  }

 public final void commandAction(Command c, Displayable d)
  {
    if (c == this.upCommand)
    {
      adjustVolume(5);
      repaint();
    }
    else if (c == this.downCommand)
    {
      adjustVolume(-5);
      repaint();
    }
    else if (c == this.nextCommand)
    {
      // Routed through keyPressed so the menu and the 6 key share the same next-track path.
      keyPressed(-4);
    }
    else if (c == this.prevCommand)
    {
      keyPressed(-3);
      repaint();
    }
    else if (c == this.pauseCommand)
    {
      if (MP3Player.player == null)
        return;
      try
      {
        // The commands are swapped only if stop does not throw, since an exception skips the
        // following lines.
        MP3Player.player.stop();
        removeCommand(this.pauseCommand);
        addCommand(this.resumeCommand);
      }
      catch (Exception ignored)
      {
      }
    }
    else if (c == this.resumeCommand)
    {
      if (MP3Player.player == null)
        return;
      try
      {
        MP3Player.player.start();
        removeCommand(this.resumeCommand);
        addCommand(this.pauseCommand);
      }
      catch (Exception ignored)
      {
      }
    }
    else if (c == this.playlistCommand)
    {
      Display.getDisplay(this.midlet).setCurrent(this.returnScreen);
    }
    else if (c.getLabel().equals("Playlist"))
    {
      Display.getDisplay(this.midlet).setCurrent(this.returnScreen);
    }
  }

  /**
   * Replaces the text drawn at the top left and redraws the screen.
   */
  final void setStatus(String text)
  {
    this.statusText = text;
    repaint();
  }

  // Takes a player time in microseconds
  private static String formatTime(long time)
  {
    // Converts microseconds to milliseconds. For example, 3,725,000,000 becomes 3,725,000 ms,
    // which gives 5 s, 62 % 60 = 2 min and 1 h, so the result is "01:02:05".
    time /= 1000L;

    int seconds = (int)(time / 1000L % 60L);
    int minutes = (int)(time / 60000L % 60L);
    // Hours wrap at 24, and the hours part is left out when it is zero, giving "mm:ss".
    int hours = (int)(time / 3600000L % 24L);
    String secondsText = (seconds < 10 ? "0" : "") + seconds;

    String minutesText = (minutes < 10 ? "0" : "") + minutes;

    String hoursText = (hours < 10 ? "0" : "") + hours;

    if (hoursText.equals("00"))
      return minutesText + ":" + secondsText;
    return hoursText + ":" + minutesText + ":" + secondsText;
  }

  public final void removePauseCommand()
  {
    removeCommand(this.pauseCommand);
  }

  public final void removeResumeCommand()
  {
    removeCommand(this.resumeCommand);
  }

  public final void addPauseCommand()
  {
    addCommand(this.pauseCommand);
  }
}
