import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

final class TrackSelector implements Runnable {
  private MP3Player player;
  private final int index;

  TrackSelector(MP3Player player, int index) {
    this.player = player;
    this.index = index;
  }

  public final void run() {

    // The track that is currently playing is not started again;
    // the playing screen is shown instead
    if (MP3Player.getCurrentIndex(this.player) == index)
    {
      this.player.showScreen(null, this.player.getController());
      return;
    }

    if (MP3Player.fileExists(this.index + MP3Player.trackExtension) ||
      MP3Player.fileExists(this.index + ".mp3")) {
      this.player.playSong(index);
    } else {
      // If the file is in the process of being downloaded, do not
      // download it again. Brings the screen to the foreground and
      // returns
      if (MP3Player.getDownloadFlags(this.player)[this.index]) {
        this.player.showScreen(null,
            MP3Player.getSongForms(this.player)[this.index]);
        return;
      }

      this.player.downloading = true;
      Form downloading = new Form(" Downloading..");
      Gauge progress = new Gauge(" Please Wait....", false, 200, 0);
      downloading.setTicker(new Ticker(MP3Player.getPlaylistList(player).getString(index)));
      StringItem progressValue = new StringItem("", "");
      downloading.addCommand(MP3Player.getPlaylistCommand(player));
      downloading.append(progress);
      downloading.append(progressValue);
      downloading.setCommandListener(this.player);

      this.player.showScreen(null, downloading);
      MP3Player.getSongForms(this.player)[this.index] = downloading;
      MP3Player.getDownloadFlags(this.player)[this.index] = true;
      MP3Player.getPlaylistList(player).set(index,
          MP3Player.getPlaylistList(player).getString(this.index),
          this.player.loadImage("downloadicon"));

      MP3Player.downloadTrack(this.player, this.index, progress, progressValue);
    }
  }
}
