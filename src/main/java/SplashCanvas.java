/*
 * Shows a full-screen splash image and hands over to the playlist screen after three seconds or on
 * any key or pointer press. The image is chosen by screen width, with a portrait picture below 290
 * pixels and a landscape one otherwise. Any load failure leaves only the filled background.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas
{
  private MP3Player player;
  private Timer timer = new Timer();

  public SplashCanvas(MP3Player player)
  {
    this.player = player;
    setFullScreenMode(true);
  }

  protected final void keyPressed(int k)
  {
    hide();
  }

  protected final void paint(Graphics g)
  {
	    g.setColor(255, 232, 156);
	    g.fillRect(0, 0, getWidth(), getHeight());
	    g.setColor(255, 232, 156);
	    Image image = null;
	    try {
	      // Screens narrower than 290 pixels get the 240x320 image.
	      if(getWidth() < 290)
	      {
		    	image = Image.createImage(getClass().getResourceAsStream("/Splash Screen_240x320.jpg"));
		        g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	      }
	      else if(getWidth() < 290)
	      {
	    	    return;
	      }
	      else
	      {
	    	image = Image.createImage(getClass().getResourceAsStream("/Splash Screen_320x240.jpg"));
	        g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	      }
	    }
	    catch (Exception ignored) {
	    }
  }

  protected final void pointerPressed(int x, int y)
  {
    hide();
  }

  protected final void showNotify()
  {
    try
    {
      // Each time the canvas becomes visible, a dismissal is queued for three seconds later.
      this.timer.schedule(new SplashDismissTask(this), 3000L);
    }
    catch (IllegalStateException e)
    {
    }
  }

  private void hide()
  {
    // Cancelling stops a pending dismissal from switching screens a second time after a key press.
    this.timer.cancel();
    this.player.getDisplay().setCurrent(this.player.getPlaylist());
  }

  /**
   * Lets SplashDismissTask reach the private hide method.
   */
  static void hideSplash(SplashCanvas splash)
  {
    splash.hide();
  }
}
