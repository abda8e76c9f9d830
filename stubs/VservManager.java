// Stand-in for the Vserv ad SDK's VservManager (an ad service that no registry serves).
// It shows no ad: showAtStart hands the MIDlet its real start, showAtEnd ends the MIDlet.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
  public static boolean startMainApp = false;
  private MIDlet midlet;

  public VservManager(MIDlet midlet, Hashtable config) {
    this.midlet = midlet;
  }

  public void showAtStart() {
    startMainApp = true;
    ((MP3Player) midlet).constructorMainApp();
    ((MP3Player) midlet).startMainApp();
  }

  public void showAtEnd() {
    midlet.notifyDestroyed();
  }
}
