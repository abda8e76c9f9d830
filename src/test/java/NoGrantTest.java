import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;

import org.junit.Test;

// Started without the three permissions, the MIDlet asks for them and can only exit.
public class NoGrantTest {

  @Test
  public void withoutTheGrantRequestPermissionsShowsAndExitEndsTheMIDlet() throws Exception {
    Phone.clearHome();
    // Started through Main, not PhoneLauncher, so none of the three permissions is set.
    Phone.startWithoutGrant();
    Form request = (Form) Phone.shows("Form");
    assertEquals("Request permissions", request.getTitle());
    StartTest.exit();
  }
}
