/*
 * Runs a MIDlet that downloads a fixed list of tracks over HTTP into a folder on the phone's file
 * system and plays them from there. Each track index i has stored files named from i: "._a" while
 * downloading, trackExtension once complete, and ".mp3" only while it is the track being played.
 * commandAction and playerUpdate drive most flows: selecting a list entry starts a TrackSelector
 * thread, downloadTrack/downloadSong fill the file while a worker waits on the shared stream
 * monitor for pause or cancel, and playSong swaps the current Player. Static fields carry volume
 * and next/previous requests between this class and PlayerCanvas.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MP3Player extends MIDlet implements CommandListener, PlayerListener {

    /**
     * Suffix given to a completed track file; playSong renames it to ".mp3" before playback and
     * hideSongFiles renames it back.
     */
    public static String trackExtension = ".ai_";
	/**
	 * Replaced by trackname.length in initStorage; the playlist and the next/previous wrap-around
	 * both count on it.
	 */
	private static int noOfTracks = 1;
	private boolean paused;
	private RecordStore rs;
	/**
	 * Stream of the running download, used as the monitor for pause, resume and cancel: the
	 * download loop waits on it and the command handlers notify it.
	 */
	private InputStream is;
	/**
	 * Set while a download should halt; the download loop waits on the stream for as long as it
	 * stays true.
	 */
	private boolean ispause;
	/**
	 * True while a download is in progress; the Play command checks it so that only one track
	 * downloads at a time.
	 */
	boolean downloading;
	/**
	 * Tells the waiting download loop that the pause is a cancel question rather than a plain
	 * pause, which changes the status text it shows.
	 */
	private boolean isCancel;
	private String[] audiourl;
	private String[] trackname;
	/**
	 * Indexed like trackname; marks the track whose download is in progress so that a stop can be
	 * told apart from a cancel.
	 */
	private boolean[] isDownloading;
	/**
	 * Indexed like trackname; the download screen for each track, cleared again once downloadTrack
	 * finishes.
	 */
	private Form[] songForm;
	private Command cmdPlay;
	private Command cmdPause;
	private Command cmdResume;
	private Command cmdYes;
	private Command cmdNo;
	private Command cmdPlaylist;
	private Command cmdCancel;
	private Command cmdExit;
	private PlayerCanvas controller;
	private List playlist;
	public static Player player = null;
	/**
	 * State the player had when the app was paused, so startMainApp only restarts playback that
	 * was running.
	 */
	private int playerState;
	/**
	 * Index of the playing track, or -1 when none is playing; playSong skips reloading when asked
	 * for this index.
	 */
	private int currentIndex;
	public static VolumeControl volumeControl = null;
	/**
	 * Volume level 0 to 100, with -1 meaning no saved or chosen value; playSong then uses 50.
	 */
	public static int volumeLevel = -1;
	/**
	 * Set from outside this class to request a track change; playerUpdate acts on it when a
	 * VOLUME_CHANGED event arrives and then clears it.
	 */
	public static boolean playPrevious = false;
	public static boolean	playNext = false;
	/**
	 * Base URL of the music folder, ending in a slash; every stored file path is this plus a track
	 * index plus a suffix.
	 */
	private static String storageFolder = "";
	private Form aboutus;
	private Command aboutusCommand;
	private Font titleFont;
	private Alert alert;

    /**
     * Reads the saved volume as one int from the first record of "volumeRecordStore" and returns
     * -1 when the store holds no records or reading fails.
     */
    private int readVolumeSetting(){
      int volume = -1;
      try{
        rs=RecordStore.openRecordStore("volumeRecordStore",true);
        // The store is closed only when a record exists; with no records it stays open and -1 is
        // returned.
        if(rs.getNumRecords()>0) {
          byte [] b = rs.enumerateRecords(null,null,false).nextRecord();
          ByteArrayInputStream buf = new ByteArrayInputStream(b);
          DataInputStream din = new DataInputStream(buf);
          volume = din.readInt();
          din.close();
          buf.close();
          rs.closeRecordStore();
        }
      }
      catch (Exception e){
        alert.setString("Error Reading Record Store. Error message: " + e.getMessage());
        showScreen(alert , getDisplay().getCurrent());
      }
      return volume;
    }

	/**
	 * Scales an image by nearest-neighbour sampling, one destination pixel at a time.
	 */
	private static Image scaleImage(Image image, int newWidth, int newHeight){

        Image image2;
        //postcondition: image2.getWidth()==newWidth && image2.getHeight()==newHeight
   		int OrigW=image.getWidth();
   		int OrigH=image.getHeight();
   		image2 = Image.createImage(newWidth,newHeight);
   		Graphics g = image2.getGraphics();
   		for(int w=0;w<newWidth;w++)
   			for(int h=0;h<newHeight;h++){
   				// Clipping to the single pixel (w,h) means only one source pixel lands there. The
   				// source is offset so its pixel w*OrigW/newWidth falls on w: with OrigW 200,
   				// newWidth 100 and w 10, source x is 20 and dx is -10.
   				g.setClip(w,h,1,1);
   				int dx = w-(w*OrigW/newWidth);
   				int dy = h-(h*OrigH/newHeight);
   				g.drawImage(image, dx, dy,
   				Graphics.LEFT|Graphics.TOP); }
   		// Returns an immutable copy of the mutable drawing buffer.
   		return Image.createImage(image2); }

	/**
	 * Runs on first start: checks permissions, shows the splash, then picks the first of three
	 * fixed roots where the folder can be opened or made before falling back to a root from the
	 * registry.
	 */
	private void initStorage(){

		noOfTracks = trackname.length;
		if(checkPermissions()) {
			showScreen(null, new SplashCanvas(this));
			// Kept open because createFolder prepends each failure to this alert's text, so one
			// alert can carry the errors from every root tried.
			alert.setTimeout(Alert.FOREVER);
			if(createFolder("file:///SDCard/acme_bohemia/")) {
				storageFolder = "file:///SDCard/acme_bohemia/";
		    } else if(createFolder("file:///MemoryStick/acme_bohemia/")) {
		        storageFolder = "file:///MemoryStick/acme_bohemia/";
		    } else if(createFolder("file:///CFCard/acme_bohemia/")) {
		        storageFolder = "file:///CFCard/acme_bohemia/";
		    } else if((storageFolder = findStorageRoot()) == null) {
			    alert.setString("Could not get any storages for storing music. You will not be able to save songs downloaded.\n---------\n" + alert.getString());
			    showScreen(alert, getPlaylist());
			} else if(!createFolder(storageFolder)) {
				alert.setString("Couldn't create folder music. Songs can't be saved.\n---------\n" + alert.getString());
				showScreen(alert, getPlaylist());
			}
			// Runs only when permissions pass; playSong applies this value to each new player.
			volumeLevel = readVolumeSetting();
		}
	}

	/**
	 * Created lazily with the playlist as its return screen, so all screens share one controller.
	 */
	public final PlayerCanvas getController(){
		if(controller == null)
			controller = new PlayerCanvas(getPlaylist(), this);
		return controller;
	}

	/**
	 * With an alert, the alert shows first and d follows once it is dismissed; a null d is passed
	 * on as it is.
	 */
	public final void showScreen(Alert alert, Displayable d){
		Display dis = getDisplay();
		if(alert == null){
			dis.setCurrent(d);
			return;
		}
		dis.setCurrent(alert,d);
	}

	/**
	 * Built once: each track gets a check icon if its stored file exists, or a cross if it does
	 * not.
	 */
	public final List getPlaylist(){
		if(playlist == null){
			playlist = new List(" Playlist", List.IMPLICIT);
			playlist.setFitPolicy(Choice.TEXT_WRAP_OFF);
			for(int i = 0 ; i < noOfTracks ; i++){
				if(fileExists(i + trackExtension))
				    playlist.append(trackname[i], loadImage("checkicon"));
				else
				    playlist.append(trackname[i], loadImage("crossicon"));
				playlist.setSelectedIndex(i, false);
			}
			playlist.addCommand(cmdExit);
			// Making cmdPlay the select command means choosing an entry reaches commandAction as
			// cmdPlay.
			playlist.setSelectCommand(cmdPlay);
			playlist.addCommand(aboutusCommand);
			playlist.setCommandListener(this);
		}
		return playlist;
	}

	/**
	 * Loads "/name.png" from the JAR and returns null if the resource is missing or cannot be
	 * decoded.
	 */
	public final Image loadImage(String imgName){

		Image img = null;
		try {
			img = Image.createImage(getClass().getResourceAsStream("/" + imgName + ".png"));
		} catch (Exception e){
		}
		return img;
	}

	public final Display getDisplay(){
		return Display.getDisplay(this);
	}

	/**
	 * Called from startApp once the ad flow has passed; a resume after pause restarts the player
	 * only if it was playing, while the first call sets up storage.
	 */
	public void startMainApp() {
	  if (paused) {
	    if (player != null && playerState == Player.STARTED) {
	      try {
	        player.start();
	      } catch (Exception e) {
	    	  alert.setString("Error Resuming the Player. Error message: " + e.getMessage());
	    	  showScreen(alert , getDisplay().getCurrent());
	      }
	    }
	  } else {
	    initStorage();
	  }
	  paused = false;
	}

	/**
	 * Records the player state before stopping it so startMainApp can tell whether to restart it.
	 */
	public void pauseMainApp() {
	    paused = true;
	    if (player != null) {
	      playerState = player.getState();
	      if (player.getState() == Player.STARTED) {
	        try {
	          player.stop();
	        } catch (Exception e) {

	        }
	        return;
	      }
	    }
	}

	/**
	 * Puts the playing ".mp3" back under its hidden track name before releasing the player.
	 */
	public void destroyApp(boolean unconditional) {
		hideSongFiles();
		if (player != null) {
			player.deallocate();
			player.close();
			player = null;
		}
	}

	/**
	 * Returns false on any failure, including a denied permission or an unusable storageFolder, so
	 * callers treat errors as a missing file.
	 */
	public static boolean fileExists(String fileName) {
		FileConnection fc = null;
		boolean exists = false;
	    try {
      		fc = (FileConnection) Connector.open((storageFolder + fileName),Connector.READ);
      		exists = fc.exists();
      	} catch (SecurityException se) {
      	} catch(Exception e) {
      	}finally{
      	  try{
      	    if(fc != null){
      	      fc.close();
      	    }
      	  } catch (Exception e) {

      	  }
      	}
	    return exists;
	}

  	/**
  	 * Returns true when the folder exists or was made. On failure it prepends a message to the
  	 * alert and returns false. In both found and created cases it also re-hides track files under
  	 * the current storageFolder.
  	 */
  	private boolean createFolder(String string) {
  	  FileConnection fc = null;

  	  try {
  		fc = (FileConnection) Connector.open(string, Connector.READ_WRITE );
  		if(!fc.exists()) {
  		  try {
	        fc.mkdir();
			fc.setHidden(true);
			hideSongFiles();
	      } catch (Exception e) {
	  	    alert.setString("Error creating the music folder at " + string + "\nError message: " + e.getMessage() + "\n---------\n" + alert.getString());
	  	    return false;
	  	  }
  	    } else {
  	      hideSongFiles();
  	    }
  	  } catch(Exception e) {
  	    alert.setString("Error opening the music folder at " + string + "\nError message: " + e.getMessage() + "\n---------\n" + alert.getString());
  	    return false;
  	  } finally {
        try {
          if (fc != null) {
            fc.close();
          }
        } catch (IOException e) {
        }
      }
	  return true;
    }

  	/**
  	 * Returns the folder URL under the root named "sdcard/" in any letter case, otherwise under
  	 * the last root listed, or null when no roots exist.
  	 */
  	private static String findStorageRoot() {
      String fileSystem = null;
      for (Enumeration types = FileSystemRegistry.listRoots();types.hasMoreElements();) {
    	fileSystem = (String) types.nextElement();
    	if(fileSystem.equalsIgnoreCase("sdcard/")) {
    		return "file:///" + fileSystem + "acme_bohemia" + "/";
    	}
      }
      if(fileSystem == null) {
    	return null;
      }
      return "file:///" + fileSystem + "acme_bohemia" + "/";
    }

  	/**
  	 * Plays track trackIndex from its stored file; choosing the index already playing only shows
  	 * the controller.
  	 */
  	public final void playSong(final int trackIndex){
	
		if (currentIndex == trackIndex) {
			showScreen(null, getController());
			return;
		}
	
		// The old player is released and the old entry gets its check icon back before the new
		// track loads.
		if (currentIndex != -1) {
		    if (player != null) {
		      player.deallocate();
		    }
		    playlist.set(currentIndex, playlist.getString(currentIndex), loadImage("checkicon"));
		}
	
		try {
		    FileConnection fc = (FileConnection) Connector.open(storageFolder + trackIndex + trackExtension);
		    if (fc.exists()) {
		      // The player reads the file by its ".mp3" name; hideSongFiles later renames it back
		      // to trackExtension.
		      fc.rename(trackIndex + ".mp3");
		    }
			try{
			    fc.close();
			} catch (Exception e) {

			}
		    player = Manager.createPlayer(storageFolder + trackIndex + ".mp3");
		    player.addPlayerListener(this);
		    player.realize();
		    // Realize and prefetch come before getControl, since a player's controls may be
		    // unavailable before it is realized.
		    player.prefetch();
		    volumeControl = (VolumeControl)player.getControl("VolumeControl");
		    if (volumeControl != null) {
		    	if (volumeLevel != -1) {
		    		volumeControl.setLevel(volumeLevel);
		    	} else {
		    		volumeLevel = 50;
		    		volumeControl.setLevel(volumeLevel);
		    	}
		    }
		    playlist.set(trackIndex,  playlist.getString(trackIndex), loadImage("playicon"));
		    player.start();
			// Set only after start succeeds, so a failed load leaves the old index and the alert
			// shows instead.
			currentIndex = trackIndex;
			// Both commands are removed before Pause is added, leaving Pause alone whatever the
			// controller showed before.
			getController().removePauseCommand();
			getController().removeResumeCommand();
		
			getController().addPauseCommand();
			getController().setStatus(playlist.getString(trackIndex));
			showScreen(null, getController());
		} catch (SecurityException e) {
			alert.setString("SecurityException: " + e.getMessage());
			showScreen(alert, getDisplay().getCurrent());
		} catch (Exception e){
			alert.setString("Error Playing Song" + e.getMessage());
			showScreen(alert , getDisplay().getCurrent());
		}
	}

  	/**
  	 * Single handler for every screen; the Command identity picks the action.
  	 */
  	public void commandAction(Command c, Displayable d) { 
  		
  		if(c == cmdExit) {
  		  // Saves the volume as one int record, overwriting the first record if one exists, so
  		  // readVolumeSetting finds it at next start.
  		  if(volumeLevel != -1) {
  	        try{
  	          rs=RecordStore.openRecordStore("volumeRecordStore",true);
  	          try{
  	            ByteArrayOutputStream b = new ByteArrayOutputStream();
  	            DataOutputStream dout = new DataOutputStream(b);
  	            dout.writeInt(volumeLevel);
  	            dout.flush();
  	            byte[] data = b.toByteArray();
  	            if(rs.getNumRecords() >0) {
  	              int id = rs.enumerateRecords(null,null,false).nextRecordId();
  	              rs.setRecord(id,data,0,data.length) ;
  	            } else {
  	              rs.addRecord(data,0,data.length);
  	            }
  	            b.close();
  	            dout.close();
  	            rs.closeRecordStore();
  	          } catch (Exception e) {
  	            alert.setString("Error Storing Volume Level in Record Store. Error message: " + e.getMessage());
  	            showScreen(alert , getDisplay().getCurrent());
  	          }
  	        } catch (Exception e){
          	  alert.setString("Error Opening Volume Record Store. Error message: " + e.getMessage());
          	  showScreen(alert , getDisplay().getCurrent());
        	}
		  }
		  // Songs are hidden and the app destroyed before the closing ad config is built and
		  // handed to the ad manager.
		  hideSongFiles();
		  showScreen(null, null);
		  destroyApp(true);
		  configHashTable = new Hashtable();
		  configHashTable.put("staticAdOnlyOnFailure", "false");
		  configHashTable.put("viewMandatory", "false");
		  configHashTable.put("zoneId", "YOUR_ZONE_ID" );
		  configHashTable.put("showAt", "both");
		  configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		  configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
		  configHashTable.put("staticAdTemplate", "staticAd_end.txt");
		  configHashTable.put("staticAdPosition", "0");
		  configHashTable.put("showAds", "true");
		  VservManager vservAdmanager = new VservManager(this, configHashTable);
		  vservAdmanager.showAtEnd();

		} else if(c == cmdPlay){
		
		  int i = playlist.getSelectedIndex();
		  // Selection goes ahead if the track is the current one, is stored, is the one
		  // downloading, or if no download is running; it is refused only while a different track
		  // downloads.
		  if(currentIndex == i || fileExists(i + trackExtension) || isDownloading[i] || !downloading){
		    // The work for index i runs on its own thread, not in this callback.
		    new Thread(new TrackSelector(this, i)).start();
		  } else { 
		     	alert.setString("Please wait until the current song finished downloading.");
		    	showScreen(alert, getDisplay().getCurrent());
		    }	
		} else if(c == cmdNo){
		
		    // The answer "No" to the cancel question: clears the pause, wakes the download loop
		    // and puts Cancel and Pause back.
		    ispause = false;
		    synchronized(is){
		      is.notify();
		    }
		    songForm[playlist.getSelectedIndex()].removeCommand(cmdNo);
		    songForm[playlist.getSelectedIndex()].removeCommand(cmdYes);
		    songForm[playlist.getSelectedIndex()].addCommand(cmdCancel);
		    songForm[playlist.getSelectedIndex()].addCommand(cmdPause);		
		    isCancel = false;
		                   	
		} else if(c == cmdYes){
		
		   	songForm[playlist.getSelectedIndex()].removeCommand(cmdNo);
		    songForm[playlist.getSelectedIndex()].removeCommand(cmdYes);
		    // The answer "Yes": clearing the flag and the stream ends the transfer, since the
		    // loop's next read fails and its handler, seeing isDownloading false, reports the
		    // cancel.
		    isDownloading[playlist.getSelectedIndex()] = false;
		    downloading = false;
		   	if(ispause){
		      ispause = false;
		      synchronized(is){
		        is.notify();
		      }
		    }
		    is = null;
  			isCancel = false;
  		} else if(c == cmdCancel){
  							
		    // Resume is only on screen during a pause, so it is removed here before the form
		    // switches to the Yes/No question.
		    if(ispause) {
		      songForm[playlist.getSelectedIndex()].removeCommand(cmdResume);
			}
		    // Both flags are set so the woken loop waits again, this time showing the cancel
		    // question instead of "Paused".
		    ispause = true;
		    isCancel = true;
		    synchronized(is){
		      is.notify();
		    }
	  	    songForm[playlist.getSelectedIndex()].removeCommand(cmdPause);
		    songForm[playlist.getSelectedIndex()].removeCommand(cmdCancel);
		    songForm[playlist.getSelectedIndex()].addCommand(cmdNo);
		    songForm[playlist.getSelectedIndex()].addCommand(cmdYes);
		} else if(c == cmdPause)	{
		
			songForm[playlist.getSelectedIndex()].removeCommand(cmdPause);
		    songForm[playlist.getSelectedIndex()].addCommand(cmdResume);
		    // No notify is needed here; the download loop sees the flag at its next chunk and
		    // waits.
		    ispause = true;
		                   	
		} else if(c == cmdResume) {
		
			songForm[playlist.getSelectedIndex()].addCommand(cmdPause);
			songForm[playlist.getSelectedIndex()].removeCommand(cmdResume);
			ispause = false;
		    // Wakes the loop, which leaves its wait because ispause is now false.
		    synchronized(is){
  				is.notify();
  			}
  	    } else if(c == cmdPlaylist) {
  	    	showScreen(null, playlist);
		} else if(c == aboutusCommand) {	
	        // The About form is built once and reused on later visits.
	        if(aboutus == null) {
		      titleFont =  Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.getDefaultFont().getSize());
		      aboutus = new Form("About us");
		      StringItem bohemiaTitle = new StringItem("","\nBohemia -");
		      bohemiaTitle.setFont(titleFont);
		      StringItem bohemiaText = new StringItem("","Roger David aka Bohemia , Known Worldwide as the creator of Punjabi Rap Music, Bohemia is a Pakistani American Punjabi Rapper and a music producer from California. Bohemia also known as pioneer of a new genre of music: Desi-Hip-Hop or Desi-rap. Bohemia performed Live in Coke Studio (Pakistan season 5) which was Televised Live on 13 May 2012, on 23 Different channels in Pakistan , Hence became first rapper to perform ever in Coke Studio. Da Rap Star, is nominated as the Best Punjabi Album at the UK Asian music awards. Bohemia appears in XXL magazine New York. ‘Da Rap Star’, his third album receives 4 nominations at the UK Asian music awards and PTC Punjabi music awards, including ‘Best Punjabi Album’ and ‘Best Music Director’. Bohemia was ranked 25th on Desiclub.com’s list of the 50 Coolest Desis. Bohemia was amongst the top 100 most searched Asian artists on yahoo.com. Bohemia is #3 on the Top 15 Desi Artists of the Decade. (Urban Desi Radio)");
              StringItem brightloopTitle = new StringItem("","\n\nAbout Brightloop -   \n(www.brightloop.example)");
              brightloopTitle.setFont(titleFont);
	          StringItem brightloopText = new StringItem("","\nBrightloop Technologies is a Premium application developer on the mobility platform. Brightloop over a period of time has evolved as a leading mobile application development organization in the consumer as well as the enterprise space. Brightloop along with its partners have brought over some exclusive application on the mobility platform.");
              StringItem acmeTitle = new StringItem("","Acme Music -");
              acmeTitle.setFont(titleFont);
		      StringItem acmeText = new StringItem("","\nACME MUSIC ENTERTAINMENT, head quartered in New York, is a leading  global music company and home to legendary artists like Elvis Presley, Michael Jackson, Santana,  Beyonce and International Superstars including Britney Spears, Ke$ha, Avril Lavigne, Shakira, Kings of Leon, Hurts, Foo Fighters,Pink and The Script A wholly owned subsidiary of ACME MUSIC ENTERTAINMENT, ACME MUSIC ENTERTAINMENT INDIA, provides integrated solutions across 3verticals in India namely Recorded Music and Publishing. The company boasts of an extensive catalogue that comprises of some of the most legendary\n\nACME  MUSIC INDIA has a wide presence in genres ranging from Indi-Pop, Indian Classical,to Bollywood and Tamil Film Soundtracks. The company takes pride in presenting listeners with several iconic Film soundtracks including Karan Johars and Dharma Productions My Name is Khan,I Hate Luv Storys, Wake Up Sid!, Kabhi Alvida Naa Kehna, Kabhie Khushie Kabhi Gham, Kuch Kuch Hota Hai, Kal Ho Naa Ho, Vishal Bharadwajs’ 7 Khoon Maaf Prakash Jhas Raajneeti, Rakeysh Mehras,Rang De Basanti, Mani Ratnam’s Raavanan, Guru, Aamir Khan Productions Lagaan, Maheshand Mukesh Bhatt’s Raaz-The Mystery Continues, Jannat, Tum Mile, Aascar Films Dhasavatharam, Vaaranam Aayiram,Sun Pictures Singam, Aadukalam, to name a few.\nAdditionally, the company also presents Academy Award and Golden Globe Winner A R Rahman (Vande Mataram),Kailash Kher (Kailasa, Kailasa Jhoomo Re, Kailasa Chaandan Mein), Jagjit Singh--Gulzar(Marasim and Koi Baat Chale), Strings (Dhaani and Koi Aanay Wala Hai), Gurdas Maan (Boot Polishan).KK (Pal, Humsafar) and an array of Indian Pop Superstars including Lucky Ali, Colonial Cousins,Instant Karma, Hariharan amongst others.For publishing, Acme Music India has a tie up with Acme Publishing wherein Acme Publishing exploits and manages Acme Music India’s publishing works overseas, likewise, Acme Music India manages Acme Publishing’s International works across four countries - India, Sri Lanka,Bangladesh and Nepal.Through this JV, Acme Music Entertainment India aims to develop the song writing business in the country by increasing awareness of these rights amongst the numerous stakeholders in the industry.");

		      aboutus.append(bohemiaTitle);
              aboutus.append(bohemiaText);
              aboutus.append(acmeTitle);
              aboutus.append(acmeText);
		      aboutus.append(brightloopTitle);
		      aboutus.append(brightloopText);
		      Image strips = null;
		      // The logo variant depends on the form width, and the height keeps the logo's aspect
		      // ratio: if a 240 by 40 logo were scaled for width 176, the height would be
		      // 176*40/240 = 29 and the size 171 by 29.
		      if(aboutus.getWidth()< 150) {
			     strips = scaleImage(loadImage("BottomStrips_ Logo_208"), aboutus.getWidth()-5, aboutus.getWidth()*(loadImage("BottomStrips_ Logo_208").getHeight())/(loadImage("BottomStrips_ Logo_208").getWidth()));
		      } else if(aboutus.getWidth()<220){
		         strips = scaleImage(loadImage("BottomStrips_ Logo_240"),aboutus.getWidth()-5,aboutus.getWidth()*(loadImage("BottomStrips_ Logo_240").getHeight())/(loadImage("BottomStrips_ Logo_240").getWidth())); 
		      } else if(aboutus.getWidth()<290){                                             
		         strips = scaleImage(loadImage("BottomStrips_ Logo_240"),aboutus.getWidth()-5,aboutus.getWidth()*(loadImage("BottomStrips_ Logo_240").getHeight())/(loadImage("BottomStrips_ Logo_240").getWidth())); 
		      } else if(aboutus.getWidth()>300) {
                 strips = scaleImage(loadImage("BottomStrips_ Logo_320"),aboutus.getWidth()-20,aboutus.getWidth()*(loadImage("BottomStrips_ Logo_320").getHeight())/(loadImage("BottomStrips_ Logo_320").getWidth()));
		      }
		      // no logo is scaled for widths from 290 to 300
		      if(strips != null) {
		         aboutus.append(strips);
		      }
		      aboutus.addCommand(cmdPlaylist);
		      aboutus.setCommandListener(this);
		    }
		    showScreen(null, aboutus);
	    }	  	
    }

  	/**
  	 * Streams audiouri into fc and returns true only when every byte arrives; the caller deletes
  	 * the file on false.
  	 */
  	private boolean downloadSong(String audiouri, Gauge songGauge, StringItem status, FileConnection fc){
  		
  		HttpConnection hc = null;
  		try{
			hc = (HttpConnection) Connector.open(audiouri);
			hc.setRequestMethod(HttpConnection.GET);
			hc.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            int rc = hc.getResponseCode();
            if(rc == HttpConnection.HTTP_OK){
				try{ 
		            is = hc.openInputStream();
		            // getLength is -1 when the server sends no length, which passes the free-space
		            // test and takes the unknown-size branch.
		            long length = hc.getLength();
		            long totalSizeRead = 0;
		            if(fc.availableSize() < length) {
		 		      status.setText(status.getText() + "\n" + "Disk is full!!! Song can't be saved." );
		 		      return false;
		 		    }
		            DataOutputStream dos = null;
		            try{
		    	      dos = fc.openDataOutputStream();
		              if(length > 0) {
				        // Gauge and status count in units of 1000 bytes: a length of 3,500,000
				        // gives a maximum of 3500 and "0 KB of 3500 KB".
				        songGauge.setMaxValue((int)(length/1000));
				        status.setText("  0 KB of " + (length/1000) + " KB");
	  			        byte [] buffer = new byte [1024];
	  			        int iReadCount = 0;
	  			        // Pause and Cancel are offered only when the size is known; the
	  			        // unknown-size branch reads to the end with no controls.
	  			        songForm[playlist.getSelectedIndex()].addCommand(cmdCancel);
	  			        songForm[playlist.getSelectedIndex()].addCommand(cmdPause);
	  			        // Reads 1024-byte chunks until the byte count reaches length or the stream
	  			        // ends.
	  			        while(totalSizeRead < length && ( iReadCount = is.read(buffer)) >= 0) {
				        	// Waits on the stream monitor while paused; each wake-up re-checks
				        	// ispause, so Resume, No or Yes lets the loop go on.
				        	while(ispause){
				     	      synchronized(is){
				    		    if(ispause && !isCancel){
				    		      status.setText(status.getText() + "\n  Paused....");
						        } else if(ispause && isCancel){
						          status.setText(status.getText() + "\n\n" +"Do you want to cancel Downloading?");
						        }
				    	        is.wait();
			    		      }
				     	    }
				     	    try {
				     	      // The chunk just read is written even after a wait, so data already
				     	      // received is kept.
				     	      dos.write(buffer, 0, iReadCount);
				     	    } catch(OutOfMemoryError e) {
				     	    	status.setText(status.getText() + "\n" + "Out Of Memory Error: " + e.getMessage());
				    	      	downloading = false;
				    	      	return false;
				    	    } catch (java.lang.Error e) {
				    	      	status.setText(status.getText() + "\n" + "Error: Disk is full or " + e.getMessage());
				    	      	downloading = false;
				    	      	return false;
				    	    } catch (Exception e) {
				    	      	status.setText(status.getText()+"\n "+iReadCount+"Error writing to disk! "+e.getMessage());
				    	      	downloading = false;
				    	      	return false;
				    	    }
					        totalSizeRead += iReadCount;
					        songGauge.setValue((int)(totalSizeRead/1000));
					        status.setText("  " + (totalSizeRead/1000) + " KB of " + (length/1000) + " KB");
					    } 
	  			        // Equal counts mean success; otherwise a track still flagged as
	  			        // downloading stopped by lost connection, and a cleared flag means the
	  			        // user cancelled.
	  			        if(totalSizeRead == length) {
	  			          songForm[playlist.getSelectedIndex()].removeCommand(cmdCancel);
	  			          songForm[playlist.getSelectedIndex()].removeCommand(cmdPause);
	  			          downloading = false;
	  					  return true;
	  			        } else if(isDownloading[playlist.getSelectedIndex()]) {
	  			          downloading = false;
	  			          status.setText(status.getText() + "\n" + "Error! Lost connection while downloading...");
	  				      songForm[playlist.getSelectedIndex()].removeCommand(cmdPause);
	  				      songForm[playlist.getSelectedIndex()].removeCommand(cmdResume);
	  				      songForm[playlist.getSelectedIndex()].removeCommand(cmdCancel);
	  				      return false;
	  					} else {
	  					  status.setText(status.getText() + "\n" + "Cancelled...");
	  					  System.out.println("1");
                          showScreen(null, playlist);
                          System.out.println("2");
                          return false;
	  					}
                    } else {
			          songGauge.setLabel("Downloading... unknown filesize");	          
			          byte [] buffer = new byte [1024];
                      int iReadCount = 0;
                      while((iReadCount = is.read(buffer)) >= 0){
                        dos.write(buffer, 0, iReadCount);
  			            totalSizeRead += iReadCount;
  			            songGauge.setLabel("Downloading... " + (totalSizeRead/1000) + "KB of unknow filesize");
                      }
                      return true;
		            }
		          } catch (Exception e){
		          	// The same flag test tells a failed read after a cancel from a real error.
		          	if(isDownloading[playlist.getSelectedIndex()]) {
		          	  status.setText(status.getText() + "\n" + "Error Code 1: " + e.getMessage());
		          	}
		          	else {
		          	  status.setText(status.getText() + "\n"+ "  Cancelled...");
                      System.out.println("1");
                      showScreen(null, playlist);
                      System.out.println("2");
		            }
		          } finally {
		            if(dos != null){
                      dos.close();
                    }
		          }
		          return false;
		      } catch(Exception e) {
		        status.setText(status.getText() + "\n" + "Error Downloading Song: " + e.getMessage());
	      	  } finally {
		        // is may have been cleared by the Yes command, hence the null check before
		        // closing.
		        if(is != null) {
		          is.close();
				}
			  }
			} else {
			  downloading = false;
			  status.setText(status.getText() + "\n\n" +"Error: Sorry! This song is temporarily" + "  unavailable.");
			}
		} catch (Exception e) {
		  downloading = false;
		  status.setText(status.getText() + "\n" + "Error Code 2: " + e.getMessage());
 		} finally {
		  try {
			if (hc != null) {
			  hc.close();
			}
		  }catch (Exception e){

		  }
		}
 		// Reached on every failure path that did not return earlier.
 		downloading = false;
		return false;
  	}

	/**
	 * Handles player events: VOLUME_CHANGED serves as the signal for next/previous requests set in
	 * playNext or playPrevious, and END_OF_MEDIA moves on to the next stored track.
	 */
	public void playerUpdate(Player player1, String event, Object obj) {

		if(PlayerListener.VOLUME_CHANGED.equals(event)) {
		  if (playNext) {
		    	  int nextIndex = currentIndex+1;
		    	  // Walks forward to the next index with a stored file, wrapping past the last:
		    	  // with 8 tracks and currentIndex 7, index 8 is checked, then the search goes on
		    	  // from 0.
		    	  while(!(fileExists(nextIndex + trackExtension) || fileExists(nextIndex + ".mp3"))) {
			    	  if(nextIndex == noOfTracks) {
			    		  nextIndex = 0;
			    	  } else {
			    		  nextIndex++;
			    	  }
		    	  }
				  // If the search comes back to the same track, currentIndex is cleared so
				  // playSong reloads it instead of only showing the controller.
				  if(nextIndex == currentIndex) {
		            playlist.set(currentIndex, playlist.getString(currentIndex), loadImage("checkicon"));
		            currentIndex = -1;
			      }
		    	  playNext = false;
		    	  playSong(nextIndex);
		      } else if (playPrevious) {
		    	  // Steps back with wrap-around: from 0 it starts at noOfTracks, so the first
		    	  // index tried is noOfTracks-1.
		    	  int previousIndex = (currentIndex == 0) ? noOfTracks : currentIndex;
		    	  previousIndex--;
		    	  while(!(fileExists(previousIndex + trackExtension) || fileExists(previousIndex + ".mp3"))) {
			    	  if(previousIndex == 0) {
			    		  previousIndex = noOfTracks;
			    	  }
		    		  previousIndex--;
		    	  }
		    	  if(previousIndex == currentIndex) {
				    playlist.set(currentIndex, playlist.getString(currentIndex), loadImage("checkicon"));
					currentIndex = -1;
			      }
			      playPrevious = false;
			      playSong(previousIndex);
			  }
		  }

		  if(PlayerListener.END_OF_MEDIA.equals(event)) {
		    FileConnection fc = null;
			try {
		      fc = (FileConnection) Connector.open(storageFolder + currentIndex + trackExtension);
			  if(fc.exists()) {
			    fc.rename(currentIndex + trackExtension);
			  }      
			} catch (IOException e) {

			  e.printStackTrace();
			}finally {
	  	      try {
			    if (fc != null) {
			      fc.close();
			    }
			  } catch (Exception e)	{

			  }
			}
			// Same forward search as the next request, so playback goes on through the stored
			// tracks in order.
			int nextIndex = currentIndex+1;	
			while(!(fileExists(nextIndex + trackExtension) || fileExists(nextIndex + ".mp3"))) {
			  if(nextIndex == noOfTracks) {
				nextIndex = 0;
			  } else {
				nextIndex++;
			  }
			}
	        if(nextIndex == currentIndex) {
	          playlist.set(currentIndex, playlist.getString(currentIndex), loadImage("checkicon"));
			  currentIndex = -1;
			}
	            
			playSong(nextIndex);
		}
	}
	
	/**
	 * Returns true only when file read, file write and HTTP are all allowed; otherwise shows a
	 * form telling the user how to grant them.
	 */
	private boolean checkPermissions() {
      try {
      	// Both opens run before the checks and any result or failure is ignored.
      	Connector.open("http://www.google.com");
      	Connector.open(findStorageRoot(), Connector.READ_WRITE);
      } catch (Exception e) {
      	
      } catch (Error e) {
      	
      }
      
      // checkPermission returns 1 for allowed, 0 for denied and -1 for unknown, so only three
      // allowed permissions add up to 3; 1+1+0 = 2 shows the form.
      if(checkPermission("javax.microedition.io.Connector.file.read") + 
		 checkPermission("javax.microedition.io.Connector.file.write") + 
		 checkPermission("javax.microedition.io.Connector.http")
		  < 3) {
      	Form oAlert = new Form("Request permissions");
        oAlert.append("This app needs read/write data and Internet connection permissions " +
        	"to work properly. Please exit and go to Home Screen > Menu > Applications > " +
        	"App.Manager > Select this app in the app list > Options > Application access " +
        	"> for each permission in the list, set it to 'Always Allowed'. Note some phones " +
        	"may have different ways for doing this.");
		oAlert.addCommand(cmdExit);
        oAlert.setCommandListener(this);
        showScreen(null, oAlert);
        return false;
      } else {
      	return true;
      }
    }
    
    /**
     * For every track, renames a visible ".mp3" back to its hidden trackExtension name; failures
     * are skipped so one bad file does not stop the rest.
     */
    private void hideSongFiles() {
      for(int i = 0; i < trackname.length; i++) {
        FileConnection fc = null;
        try {
          String filePath;
          System.out.println("ful is " + storageFolder);
          filePath = storageFolder + i + ".mp3";
          System.out.println("File path " + filePath);
          fc = (FileConnection) Connector.open(filePath, Connector.READ_WRITE);
          if(fc.exists()) {
            fc.setHidden(true);
            System.out.println("renaming");
            fc.rename(i + trackExtension);
          }      
        } catch (SecurityException se) {
        	
        } catch(Exception e) {
        	
        } finally{
      	  try{
      	    if(fc != null) {
      	      fc.setHidden(true);
      	      fc.close();
      	    }
      	  } catch (Exception e) {
      	    
      	  }
      	}
      }
    }
    
    /**
     * Package-level accessors let other classes read this MIDlet's private state without making it
     * public.
     */
    static int getCurrentIndex(MP3Player midlet) {
      return midlet.currentIndex;	
    }
    
    static boolean[] getDownloadFlags(MP3Player midlet) {
      return midlet.isDownloading;	
    }
    
    static Form[] getSongForms(MP3Player midlet) {
      return midlet.songForm;	
    }
    
    static List getPlaylistList(MP3Player midlet) {
      return midlet.playlist;
    }
    
    static Command getPlaylistCommand(MP3Player midlet) {
      return midlet.cmdPlaylist;	
    }
    
    /**
     * Downloads track iSelectedIndex into a temporary "._a" file, deleting any leftover one first,
     * and renames it to its track name only when downloadSong succeeds.
     */
    static void downloadTrack(MP3Player midlet, int iSelectedIndex, Gauge songGauge, StringItem status) {
      final String audiouri = midlet.audiourl[iSelectedIndex];
      FileConnection fc = null;
      try {
        fc = (FileConnection) Connector.open(storageFolder + iSelectedIndex + "._a");
        if(fc.exists()) {
          fc.delete();
        }
        fc.create();
        try {
          if(!midlet.downloadSong(audiouri,songGauge,status,fc)) {
            if(fc.exists()) {
              midlet.downloading = false;
              fc.delete();
            }
          } else {
            fc.rename(iSelectedIndex + trackExtension);
            fc.setHidden(true);
            status.setText(status.getText() + "\n" +
                   		                        "  Done!");

            // On success the form gains Play and the list shows a check; the form slot is then
            // cleared so the next visit builds a new one.
            midlet.songForm[iSelectedIndex].addCommand(midlet.cmdPlay);
            midlet.playlist.set(iSelectedIndex, midlet.playlist.getString(iSelectedIndex), midlet.loadImage("checkicon"));
            midlet.isDownloading[iSelectedIndex] = false; 
            midlet.songForm[iSelectedIndex] = null;
            return;
          }
        } catch (Exception e) { 
          fc.delete();
          status.setText(status.getText() + "\n" + "Error: " + e.getMessage());
        }
      } catch (Exception e) {
        status.setText(status.getText() + "\n" + "Error: " + e.getMessage());
      }finally {
        try{
          if(fc != null) { 
            fc.close();
          }
        } catch (Exception e){

        }
      }
      // Reached on every failure path: marks the track as not stored and clears its download
      // state.
      midlet.downloading = false;
      midlet.playlist.set(iSelectedIndex,midlet.playlist.getString(iSelectedIndex),midlet.loadImage("crossicon"));
      midlet.isDownloading[iSelectedIndex] = false; 
      midlet.songForm[iSelectedIndex] = null;
    }

	/**
	 * Until VservManager.startMainApp is set, a pause is ignored because the main app has not
	 * started.
	 */
	public void pauseApp() {
		if(!VservManager.startMainApp){
			return;
		}
	    else{
          pauseMainApp();
        }
	}

	/**
	 * Sets the first state of the main app: nothing playing, no download, and command objects that
	 * commandAction compares by identity.
	 */
	public void constructorMainApp() {
		{	
         alert = new Alert("Error", "", null, AlertType.WARNING);
		 paused = false;
		 rs = null;
		 is = null;
		 ispause = false;
		 downloading = false;
		 isCancel = false;
		 // audiourl and trackname are parallel by index, and that index also names the track's
		 // stored files.
		 audiourl = new String [] {
				                 "http://media.acme.example/AcmeApps/Bohemia/Bohemia_128K/aja%20ni%20aja.mp3",
				                 "http://media.acme.example/AcmeApps/Bohemia/Bohemia_128K/beparwah.mp3",
					             "http://media.acme.example/AcmeApps/Bohemia/Bohemia_128K/hazaar%20gallan%20thousand%20thoughts.mp3",
					             "http://media.acme.example/AcmeApps/Bohemia/Bohemia_128K/idgaf.mp3",
					      	     "http://media.acme.example/AcmeApps/Bohemia/Bohemia_128K/koi%20ni%20intro.mp3",
				                 "http://media.acme.example/AcmeApps/Bohemia/Bohemia_128K/lela.mp3",
				                 "http://media.acme.example/AcmeApps/Bohemia/Bohemia_128K/na%20suno.mp3",
				                 "http://media.acme.example/AcmeApps/Bohemia/Bohemia_128K/right%20now.mp3",
		 };
		 trackname = new String [] {"Aja Ni Aja","Beparwah" ,"hazaar Gallan Thousand Thoughts", "Idgaf", "Koi Ni Intro","Lela", "Na Suno", "Right Now" };
		 isDownloading = new boolean[trackname.length];
		 songForm = new Form[trackname.length];
	 	 cmdPlay = new Command("Play", Command.ITEM, 0);
		 cmdPause = new Command(" Pause", Command.ITEM, 6);
		 cmdResume = new Command("Resume", Command.ITEM, 6);
		 cmdYes = new Command(" Yes", Command.ITEM, 6);
		 cmdNo = new Command(" No", Command.CANCEL, 1);
		 cmdPlaylist = new Command(" Playlist", Command.OK, 2);
       	 cmdCancel = new Command(" Cancel", Command.CANCEL, 1);
		 cmdExit = new Command("Exit ", Command.BACK, 2); 
		 playerState = Player.UNREALIZED;
		 currentIndex = -1;
		 aboutusCommand = new Command(" About Us", Command.ITEM, 1);
	   }
	}

	/**
	 * Settings handed to the ad manager, rebuilt for the start ad and for the exit ad.
	 */
	static Hashtable  configHashTable;
	/**
	 * Keeps the start ad sequence from running again if startApp is called before the main app has
	 * started.
	 */
	static boolean isStartInstanceRunning;

	/**
	 * Goes straight to the main app once the ad flag is set; otherwise it starts the start ad
	 * sequence once.
	 */
	protected void startApp() {
		if(VservManager.startMainApp){
          startMainApp();
          return;
        }
		else {
		 if(isStartInstanceRunning){
    		   return;
    	   } else {
		     isStartInstanceRunning  = true;
		   }
		   configHashTable = new Hashtable();
		   configHashTable.put("staticAdOnlyOnFailure", "false" );
		   configHashTable.put("staticAdTemplate", "staticAd_start.txt");
		   configHashTable.put("zoneId", "YOUR_ZONE_ID");
		   configHashTable.put("viewMandatory","false");
		   configHashTable.put("staticAdPosition", "0");
		   configHashTable.put("showAt", "both");
		   configHashTable.put("staticAdResource", "Your_Resource_Name.Extention" );
		   configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		   configHashTable.put("showAds", "true");
		   VservManager vservAdmanager = new VservManager(this, configHashTable);
		   vservAdmanager.showAtStart();
        }	
	}

}
