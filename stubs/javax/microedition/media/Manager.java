// Stand-in for the phone's media player device (MMAPI). It comes before MicroEmulator's Manager,
// whose createPlayer(String) returns null, on the classpath. It makes no sound: a Player reads the
// MP3's frames with JLayer for its duration, keeps its media time by the clock while started, and
// sends STARTED, STOPPED, END_OF_MEDIA and VOLUME_CHANGED to its listeners on a thread of its own.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.media.control.VolumeControl;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

public final class Manager {

  public static Player createPlayer(String locator) throws IOException, MediaException {
    InputConnection connection = (InputConnection) Connector.open(locator, Connector.READ);
    InputStream in = connection.openInputStream();
    long duration = 0;
    try {
      Bitstream frames = new Bitstream(in);
      Header header;
      while ((header = frames.readFrame()) != null) {
        duration += (long) (header.ms_per_frame() * 1000);
        frames.closeFrame();
      }
    } catch (BitstreamException e) {
      throw new MediaException(e.getMessage());
    } finally {
      in.close();
      connection.close();
    }
    return new FilePlayer(duration);
  }

  static final class FilePlayer implements Player, VolumeControl, Runnable {
    private final long duration;
    private int state = UNREALIZED;
    private long mediaTime = 0;
    private long startedAt;
    private int level = 100;
    private boolean muted;
    private boolean running;
    private Vector listeners = new Vector();
    private Vector events = new Vector();

    FilePlayer(long duration) {
      this.duration = duration;
    }

    public synchronized void realize() {
      if (state == UNREALIZED) {
        state = REALIZED;
      }
    }

    public synchronized void prefetch() {
      realize();
      if (state == REALIZED) {
        state = PREFETCHED;
      }
    }

    public synchronized void start() {
      if (state == STARTED) {
        return;
      }
      prefetch();
      if (mediaTime >= duration) {
        mediaTime = 0;
      }
      startedAt = System.currentTimeMillis();
      state = STARTED;
      post(PlayerListener.STARTED, new Long(mediaTime));
    }

    public synchronized void stop() {
      if (state == STARTED) {
        mediaTime = getMediaTime();
        state = PREFETCHED;
        post(PlayerListener.STOPPED, new Long(mediaTime));
      }
    }

    public synchronized void deallocate() {
      stop();
      if (state == PREFETCHED) {
        state = REALIZED;
      }
    }

    public synchronized void close() {
      deallocate();
      state = CLOSED;
    }

    public synchronized long setMediaTime(long now) {
      mediaTime = Math.max(0, Math.min(now, duration));
      startedAt = System.currentTimeMillis();
      return mediaTime;
    }

    public synchronized long getMediaTime() {
      if (state != STARTED) {
        return mediaTime;
      }
      return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public synchronized int getState() {
      return state;
    }

    public long getDuration() {
      return duration;
    }

    public String getContentType() {
      return "audio/mpeg";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
      listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
      listeners.removeElement(listener);
    }

    public Control[] getControls() {
      return new Control[] {this};
    }

    public Control getControl(String controlType) {
      return "VolumeControl".equals(controlType) ? this : null;
    }

    public synchronized int setLevel(int newLevel) {
      newLevel = Math.max(0, Math.min(100, newLevel));
      if (newLevel != level) {
        level = newLevel;
        post(PlayerListener.VOLUME_CHANGED, this);
      }
      return level;
    }

    public synchronized int getLevel() {
      return level;
    }

    public synchronized void setMute(boolean mute) {
      muted = mute;
    }

    public synchronized boolean isMuted() {
      return muted;
    }

    // Called with the lock held: queues an event and wakes the event thread, or starts one.
    private void post(String event, Object data) {
      events.addElement(new Object[] {event, data});
      if (running) {
        notifyAll();
      } else {
        running = true;
        new Thread(this).start();
      }
    }

    // The event thread: delivers the queued events in order, and ends the media when the
    // media time reaches the duration. It ends when no event waits and the player is not started.
    public void run() {
      while (true) {
        Object[] event;
        synchronized (this) {
          if (events.isEmpty()) {
            if (state != STARTED) {
              running = false;
              return;
            }
            long left = (duration - getMediaTime()) / 1000;
            if (left > 0) {
              try {
                wait(left);
              } catch (InterruptedException e) {
              }
              continue;
            }
            mediaTime = duration;
            state = PREFETCHED;
            events.addElement(new Object[] {PlayerListener.END_OF_MEDIA, new Long(duration)});
          }
          event = (Object[]) events.elementAt(0);
          events.removeElementAt(0);
        }
        for (int i = 0; i < listeners.size(); i++) {
          ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, (String) event[0], event[1]);
        }
      }
    }
  }
}
