/*
 * A timer task that closes the splash screen by calling SplashCanvas.hideSplash, which is how the
 * three-second dismissal takes effect.
 */
import java.util.TimerTask;

final class SplashDismissTask extends TimerTask {
  private SplashCanvas splash;

  SplashDismissTask(SplashCanvas splash) {
    this.splash = splash;
  }

  public final void run() {
    SplashCanvas.hideSplash(this.splash);
  }
}
