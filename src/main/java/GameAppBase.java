import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Game Midlet base class.
 *
 */
public class GameAppBase extends MIDlet implements CommandListener {

  // Game canvas.
  public GameCanvas gameCanvas;
  
  // Launch limit.
  private short limit = 0;
  
  private String timeoutText = null;
  
  // Saved count.
  private short savedCount = 0;

  // Storage record name.
  private final String storeName = "DIGIRED_EVA_LIMIT";

  /**
   * Constructor.
   */
  public GameAppBase() {
  }
  /**
   * Called when the application is paused.
   */  
  public void pauseApp() {
  }

  /**
   * Called when the application starts.
   *
   * @throws MIDletStateChangeException Exit.
   */
  public void startApp() throws MIDletStateChangeException {
    Display display;
    Form form;
    
  	// Get Display.
  	display = Display.getDisplay(this);
  	// startApp runs again after every resume, so only the first call (nothing shown yet) checks
  	// the launch limit and builds the canvas. Later calls re-show the current screen.
  	if (display.getCurrent() == null) {
  		// Load parameter.
  		try {
  			// A missing or non-numeric property throws and gives 0, which turns the launch limit
  			// off.
  			limit = Short.parseShort(getAppProperty("DigitalRed-Define-2"));
  		} catch (Exception e) {
  			limit = 0;
  		}
  		
  		// Check limits.
  		if (limit > 0) {
  			savedCount = loadCount();
  			// A stored count of 0 means all launches are used. Only the timeout form is shown, and
  			// the method returns before any canvas exists.
  			if (savedCount == 0) {
  				// Load parameter.
  				try {
  					timeoutText = getAppProperty("DigitalRed-Define-3");

  				} catch (Exception e) {
  					timeoutText = null;
  				}
  				if (timeoutText == null) {
  					timeoutText = "Time out";
  				}

  				// Timeout.
  				form = new Form(null);
  		    form.append(timeoutText);

  		    form.addCommand(new Command("Exit", Command.EXIT, 1));
  		    form.setCommandListener(this);

  		    Display.getDisplay(this).setCurrent(form);
  		    return;
  			}
  			else {
  				
  				// Each launch that gets past the check uses one. For example, with limit 5 and no
  				// store, the stored values go 4, 3, 2, 1, 0, so five launches run and the sixth
  				// times out.
  				--savedCount;
  
  				// Dec and save count.
  				saveCount(savedCount);
  			}
  		}
  		
  		// Create canvas.
  		gameCanvas = new GameCanvas(this);

  		// Set current displayable.
  		Display.getDisplay(this).setCurrent(gameCanvas);

  		// Start timer.
  		gameCanvas.startTimer();
  	}
  	else {
  		Display.getDisplay(this).setCurrent(display.getCurrent());
  	}
  }

  /**
   * Menu handler.
   *
   * @param command Command.
   * @param displayable Display.
   */
  public void commandAction(Command command, Displayable displayable) {
  	// The Exit command on the timeout form is the only command this listener gets, so any command
  	// exits.
  	notifyDestroyed();
  }

  /** 
   * Called when the application is terminated.
   *
   * @param unconditional Whether destruction is forced.
   * @throws MIDletStateChangeException Will stop.
   */
  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    gameCanvas = null;
  }

  /**
   * Load Count.
   * 
   * @return Loaded count.
   */
  private short loadCount() {
    RecordStore record = null;
    ByteArrayInputStream bytearray = null;
    DataInputStream datastream = null;
    byte[] data;
    short count;
    
    // Read data.
    try {
      // With create set to false, a missing store throws. That is handled below as a first launch.
      record = RecordStore.openRecordStore(storeName, false);
      
      if (record.getNumRecords() == 0) {
        // Record not found, assume Full count
        saveCount(limit);
        return limit;
      }
      
      // saveCount recreates the store with a single record each time, so that record is always ID
      // 1.
      data = record.getRecord(1);
      record.closeRecordStore();
    } catch (RecordStoreException e) {
      // record not found, assume Full count
      saveCount(limit);
      return limit;
    }
    
    // Parse data.
    bytearray = new ByteArrayInputStream(data);
    datastream = new DataInputStream(bytearray);
    try {
      // This needs the two big-endian bytes that saveCount writes. Shorter data falls back to the
      // full limit.
      count = datastream.readShort();
    } catch (IOException e) {
      saveCount(limit);
      return limit;
    }    
    bytearray = null;
    record = null;
    datastream = null;
    data = null;
    
    return count;
  }

  /**
   * Save Count.
   * @param count Count to save.
   */
  private void saveCount(short count) {
    RecordStore record = null;
    ByteArrayOutputStream bytearray = null;
    DataOutputStream datastream = null;
    byte[] data;
    
    // Create data.
    bytearray = new ByteArrayOutputStream();
    datastream = new DataOutputStream(bytearray);
    try {
      datastream.writeShort(count);
    } catch (IOException e) {
      return;
    }
    data = bytearray.toByteArray();
    bytearray = null;
    datastream = null;
    
    // Remove first.
    try {
      // Deleting and recreating keeps exactly one record. Deletion fails when the store does not
      // exist yet.
      RecordStore.deleteRecordStore(storeName);
    } catch (RecordStoreException e) {
      // No problem.
    }
    
    // Write data.
    try {
      // If writing fails, the count is silently not saved.
      record = RecordStore.openRecordStore(storeName, true);
      record.addRecord(data, 0, data.length);
      record.closeRecordStore();
    } catch (RecordStoreException e) {
      record = null;
      data = null;
      return;
    }
    
    
    record = null;
    data = null;
  }
}
