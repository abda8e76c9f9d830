/*
 * A timer task that calls repaint on the PlayerCanvas it holds.
 */
import java.util.TimerTask;

final class RepaintTask extends TimerTask {
  private PlayerCanvas canvas;

  RepaintTask(PlayerCanvas canvas) {
    this.canvas = canvas;
  }

  public final void run() {
    canvas.repaint();
  }
}
