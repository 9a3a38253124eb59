/*
 * A phone MIDlet that stores pictures in the device record store, shows them singly or as a
 * slideshow, and offers camera preview with short in-memory video recording. Pictures come from a
 * camera snapshot or an HTTP download. They are saved as name, length and bytes records in the
 * "images" store. One command listener receives every command from every screen and moves between
 * screens that getters build lazily. The fields imageData, imageName and recordId pass the current
 * picture from capture, download, view and slideshow code to the save and delete code. Three
 * background threads handle downloading, the slideshow and the recording timer. A numeric password
 * in the "password" store is requested before the Images menu whenever one is stored. A marker
 * record in the "upgrade" store decides whether more than four images may be saved.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Main extends MIDlet implements CommandListener {

    /**
     * The single camera player, shared by still capture (startVideoCapture) and video preview
     * (startVideoPreview). stopPlayer closes it and clears it together with videoControl and
     * recordControl, so each start builds a new player.
     */
    public Player player=null;
    public VideoControl videoControl=null;

    /**
     * Holds the bytes currently in hand: a camera snapshot, a finished download, the record last
     * read by the view or the slideshow, or a recorded clip. saveImageRecord needs it non-null,
     * writes it, and then sets it and imageName back to null.
     */
    public byte imageData[]=null;
    /**
     * Name paired with imageData. It comes from the name field, from the last path segment of a
     * downloaded URL, or from the record most recently parsed by the view, list or slideshow code.
     */
    public String imageName=null;

    /**
     * Copied from the URL field before startDownload runs. The download thread reads it when it
     * opens the connection.
     */
    public String url=null;

    /**
     * Set true by startDownload and false when the download thread finishes. The read loop also
     * stops as soon as it reads false.
     */
    public boolean downloading=false;
    /** The download that runs now; Back and a newer download leave the one before it. */
    public Thread downloadThread=null;
    /**
     * Record ID of the image last read, set by loadImageByName and also by each step of the
     * slideshow. deleteImage deletes whatever ID is held here.
     */
    public int recordId=0;
    /**
     * Set true when a slideshow starts. The Stop command clears it, the slideshow thread checks it
     * before each image, and the thread clears it again when it exits.
     */
    public boolean slideShowRunning=false;

    /**
     * Recording control taken from the preview player. It is null when the player offers none, and
     * startRecording refuses to run in that case.
     */
    public RecordControl recordControl=null;
    /**
     * In-memory sink for one recording; startRecording creates a new one each time.
     */
    public ByteArrayOutputStream videoStream=null;

    /**
     * True while a recording runs. The Stop command or the 30-second timer clears it, and the
     * timer thread then finishes the recording.
     */
    public boolean recording=false;

    /**
     * Built on first use by getVideoCanvas and used as the direct-video target while capturing a
     * still picture.
     */
    public VideoCanvas videoCanvas;
    /**
     * The screens, items and commands below stay null until their getter first builds them.
     * commandAction compares the displayable and command it receives with these fields by
     * identity, so a getter must keep returning the same object once built. captureForm and
     * viewMenu are the exceptions: they are set to null on purpose so the next getter call builds
     * a fresh one.
     */
    public ListScreen mainMenu;
    public ListScreen imagesMenu;
    public Command imagesBackCmd;
    public FormScreen captureForm;
    public Command captureBackCmd;
    public Command captureCmd;
    public Alert cameraErrorAlert;
    public Command cameraErrorBackCmd;
    public FormScreen nameForm;
    public TextInput nameField;
    public Command saveCmd;
    public Command nameBackCmd;
    public Alert captureErrorAlert;
    public Command captureErrorBackCmd;
    public Alert saveErrorAlert;
    public Command saveErrorBackCmd;
    public Alert savedAlert;
    public Command savedOkCmd;
    public FormScreen urlForm;
    public TextInput urlField;
    public Command downloadCmd;
    public Command urlBackCmd;
    public FormScreen downloadForm;
    public GaugeItem progressGauge;
    public StringItem downloadStatus;
    public Command downloadBackCmd;
    public Command downloadOkCmd;
    public Alert downloadErrorAlert;
    public Command downloadErrorOkCmd;
    public FormScreen saveForm;
    public ImageItem imageItem;
    public Command saveFormBackCmd;
    public Command saveFormSaveCmd;
    public Alert unknownFormatAlert;
    public Command unknownFormatOkCmd;
    public Alert saveFailedAlert;
    public Command saveFailedOkCmd;
    public Alert savedImageAlert;
    public Command savedImageOkCmd;
    public ListScreen viewMenu;
    public Command viewBackCmd;
    public Alert noImagesAlert;
    public Command noImagesOkCmd;
    public FormScreen viewImageForm;
    public Alert viewErrorAlert;
    public Command viewErrorOkCmd;
    public Command viewImageBackCmd;
    public Command removeCmd;
    public ImageItem viewImageItem;
    public StringItem memoryText;
    public Alert removeErrorAlert;
    public Command removeErrorOkCmd;
    public Alert removedAlert;
    public Command removedOkCmd;
    public FormScreen slideShowForm;
    public ImageItem slideShowImageItem;
    public Command stopCmd;
    public ListScreen videoMenu;
    public Command videoBackCmd;
    public FormScreen videoRecordForm;
    public Alert videoCameraErrorAlert;
    public Command cameraErrorOkCmd;
    public Command recordBackCmd;
    public Command startCmd;
    public Command stopRecordCmd;
    public Alert recordErrorAlert;
    public Command recordErrorOkCmd;
    public Alert codeErrorAlert;
    public Command codeErrorBackCmd;
    public FormScreen recordNameForm;
    public TextInput recordNameField;
    public Command recordNameOkCmd;
    public Command recordNameBackCmd;
    public Command exitCmd;
    public ListScreen passwordMenu;
    public Command passwordBackCmd;
    public FormScreen passwordNewForm;
    public Command passwordNewSaveCmd;
    public Command passwordNewBackCmd;
    public TextInput newPasswordField;
    public FormScreen passwordVerifyForm;
    public Command passwordVerifyNextCmd;
    public Command passwordVerifyBackCmd;
    public TextInput oldPasswordField;
    public FormScreen passwordChangeForm;
    public Command passwordChangeSaveCmd;
    public Command passwordChangeBackCmd;
    public TextInput newPasswordChangeField;
    public FormScreen passwordRemoveForm;
    public Command passwordRemoveCmd;
    public Command passwordRemoveBackCmd;
    public TextInput removePasswordField;
    public FormScreen unlockForm;
    public Command unlockCmd;
    public Command unlockBackCmd;
    public TextInput unlockPasswordField;
    public FormScreen codeForm;
    public Command codeUnlockCmd;
    public Command codeBackCmd;
    public TextInput codeField;
    public FormScreen helpForm;
    public Command helpOkCmd;
    public StringItem helpText;

    /**
     * Shows the main menu of iLock.
     */
    private void showMainMenu()
    {
    	Display.getDisplay(this).setCurrent(this.getMainMenu());
    }

    
    /** Called by the system to indicate that a command has been invoked on a particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable where the command was invoked
     */
    public final void commandAction(Command command, Displayable displayable) {
    	// Dispatches on object identity. This first chain matches alerts, lists and forms built by
    	// the getters, and each branch then checks which of that screen's commands fired. Each of
    	// these alerts carries its own command and this class as listener, so the branch decides
    	// the next screen.
    	if (displayable == cameraErrorAlert) {
    		if (command == cameraErrorBackCmd) {
    			Display.getDisplay(this).setCurrent(this.getImagesMenu());
    		}
    	} else if (displayable == viewErrorAlert) {
    		if (command == viewErrorOkCmd) {
    			Display.getDisplay(this).setCurrent(this.getViewMenu());
    		}
    	} else if (displayable == removeErrorAlert) {
    		if (command == removeErrorOkCmd) {
    			Display.getDisplay(this).setCurrent(this.getViewImageForm());
    		}
    	} else if (displayable == removedAlert) {
    		if (command == removedOkCmd) {
    			Display.getDisplay(this).setCurrent(this.getViewMenu());
    		}
    	} else if (displayable == videoCameraErrorAlert) {
    		if (command == cameraErrorOkCmd) {
    			Display.getDisplay(this).setCurrent(this.getVideoMenu());
    		}
    	} else if (displayable == recordErrorAlert) {
    		if (command == recordErrorOkCmd) {
    			Display.getDisplay(this).setCurrent(this.getVideoMenu());
    		}
    	} else if (displayable == codeErrorAlert) {
    		if (command == codeErrorBackCmd) {
    			Display.getDisplay(this).setCurrent(this.getMainMenu());
    		}
    	} else if (displayable == captureErrorAlert) {
    		if (command == captureErrorBackCmd) {
    			Display.getDisplay(this).setCurrent(this.getCaptureForm());
    		}
    	} else if (displayable == saveErrorAlert) {
    		if (command == saveErrorBackCmd) {
    			Display.getDisplay(this).setCurrent(this.getNameForm());
    		}
    	} else if (displayable == savedAlert) {
    		// The camera player is not stopped after saving, so Ok returns to the still-live
    		// canvas for another shot.
    		if (command == savedOkCmd) {
    			Display.getDisplay(this).setCurrent(this.getVideoCanvas());
    		}
    	} else if (displayable == downloadErrorAlert) {
    		if (command == downloadErrorOkCmd) {
    			Display.getDisplay(this).setCurrent(this.getUrlForm());
    		}
    	} else if (displayable == unknownFormatAlert) {
    		if (command == unknownFormatOkCmd) {
    			Display.getDisplay(this).setCurrent(this.getUrlForm());
    		}
    	} else if (displayable == saveFailedAlert) {
    		if (command == saveFailedOkCmd) {
    			Display.getDisplay(this).setCurrent(this.getSaveForm());
    		}
    	} else if (displayable == savedImageAlert) {
    		if (command == savedImageOkCmd) {
    			Display.getDisplay(this).setCurrent(this.getImagesMenu());
    		}
    	} else if (displayable == noImagesAlert) {
    		if (command == noImagesOkCmd) {
    			Display.getDisplay(this).setCurrent(this.getImagesMenu());
    		}
    	} else if (displayable == captureForm) {
    		if (command == captureBackCmd) {
    			// Back closes the camera player before leaving, so the next Capture starts a new
    			// one.
    			this.stopPlayer();
    			Display.getDisplay(this).setCurrent(this.getImagesMenu());
    		} else if (command == captureCmd) {
    			try {
    				// On success the snapshot is in imageData. On failure the capture error alert
    				// is shown, and the return skips the switch to the name form.
    				captureSnapshot();
    			} catch (Exception e) {
    				e.printStackTrace();
    				Display.getDisplay(this).setCurrent(this.getCaptureErrorAlert());
    				return;
    			}
    			Display.getDisplay(this).setCurrent(this.getNameForm());
    		}
    	} else if (displayable == nameForm) {
    		if (command == nameBackCmd) {
    			// Clears the typed name so the field starts empty next time. The snapshot bytes
    			// stay in imageData until the next capture or save replaces them.
    			this.getNameField().setText("");
    			Display.getDisplay(this).setCurrent(this.getCaptureForm());
    		} else if (command == saveCmd) {
    			String text=this.getNameField().getText();
    			// An empty name does nothing and the form stays up.
    			if (text.equals(""))
    				return;
    			imageName=this.getNameField().getText();
    			try {
    				// saveImageRecord throws an exception with the message "NOT UPGRADED" when the
    				// store already holds more than three images and the upgrade marker is absent.
    				// That message is matched here to show the purchase notice, and then the main
    				// menu, instead of the generic save error.
    				saveImageRecord();
    			} catch (Exception e) {
    				e.printStackTrace();
    				if ("NOT UPGRADED".equals(e.getMessage()))
    				{
    					// This alert has no commands or listener, so the default dismiss returns
    					// to the main menu given as the second argument once the user closes it;
    					// its timeout is FOREVER.
    					Alert alert=new Alert("INFO","To save more Images buy code.Please read help for more details." ,null,AlertType.ERROR );
    					alert.setTimeout(Alert.FOREVER);
    					Display.getDisplay(this).setCurrent(alert,this.getMainMenu());
    					return;
    				}

    				Display.getDisplay(this).setCurrent(this.getSaveErrorAlert());
    				return;
    			}
    			// savedAlert has its own Ok command with this class as listener; the savedAlert
    			// branch above leads back to the camera canvas.
    			Display.getDisplay(this).setCurrent(this.getSavedAlert(),this.getNameForm());
    		}
    	} else if (displayable == urlForm) {
    		if (command == urlBackCmd) {
    			Display.getDisplay(this).setCurrent(this.getImagesMenu());
    		} else if (command == downloadCmd) {
    			String text=getUrlField().getText();
    			if (text.equals(""))
    				return;
    			// The URL is stored before the thread starts because the thread reads the field,
    			// not the text box.
    			url=this.getUrlField().getText();

    			Display.getDisplay(this).setCurrent(this.getDownloadForm());
    			this.startDownload();
    		}
    	} else if (displayable == downloadForm) {
    		if (command == downloadBackCmd) {
    			// Clearing downloadThread makes the running download stop. Its read loop and both
    			// exit paths compare this field with their own thread, so they quit without
    			// storing data or changing the display.
    			downloadThread=null;
    			Display.getDisplay(this).setCurrent(this.getUrlForm());
    		} else if (command == downloadOkCmd) {
    			// The save form is shown first so that, if decoding fails, the unknown-format
    			// alert replaces it.
    			Display.getDisplay(this).setCurrent(this.getSaveForm());
    			this.getImageItem().setText(this.imageName);
    			try {
    				// Image.createImage throws IllegalArgumentException when the bytes are not a
    				// decodable image; that leads to the unknown-format alert and then back to the
    				// URL form.
    				this.getImageItem().setImage(Image.createImage(imageData,0,imageData.length));
    			} catch(Exception e) {
    				e.printStackTrace();
    				Display.getDisplay(this).setCurrent(this.getUnknownFormatAlert());
    				return;
    			}
    		}
    	} else if (displayable == saveForm) {
    		if (command == saveFormBackCmd) {
    			Display.getDisplay(this).setCurrent(this.getUrlForm());
    		} else if (command == saveFormSaveCmd) {
    			try {
    				// This is the same save routine used for captures. Here every failure,
    				// including the image limit, shows the generic saveFailedAlert.
    				this.saveImageRecord();
    			} catch(Exception e) {
    				e.printStackTrace();
    				Display.getDisplay(this).setCurrent(this.getSaveFailedAlert());
    				return;
    			}
    			Display.getDisplay(this).setCurrent(this.getSavedImageAlert(),this.getSaveForm());
    		}
    	} else if (displayable == viewImageForm) {
    		if (command == viewImageBackCmd) {
    			Display.getDisplay(this).setCurrent(this.getViewMenu());
    		} else if (command == removeCmd) {
    			try {
    				// deleteImage removes the record whose ID loadImageByName left in recordId,
    				// then rebuilds the view list.
    				this.deleteImage();
    			} catch (Exception e) {
    				e.printStackTrace();
    				Display.getDisplay(this).setCurrent(this.getRemoveErrorAlert());
    				return;
    			}
    			Display.getDisplay(this).setCurrent(this.getRemovedAlert(),this.getViewImageForm());
    		}
    	} else if (displayable == slideShowForm) {
    		if (command == stopCmd) {
    			// Clearing the flag stops the slideshow thread only at its next check, after its
    			// current five-second sleep. The thread then resets the image item and shows the
    			// Images menu again.
    			slideShowRunning=false;
    			Display.getDisplay(this).setCurrent(this.getImagesMenu());
    		}
    	} else if (displayable == videoRecordForm) {
    		if (command == recordBackCmd) {
    			// Leaving the recording screen closes the camera, so a new preview must be opened
    			// from the video menu.
    			stopPlayer();
    			Display.getDisplay(this).setCurrent(this.getVideoMenu());
    		} else if (command == startCmd) {
    			try {
    				// startRecording throws when the player has no RecordControl or recording
    				// cannot start. The player is closed before the error alert is shown.
    				startRecording();
    			} catch(Exception e) {
    				e.printStackTrace();
    				this.stopPlayer();
    				Display.getDisplay(this).setCurrent(this.getRecordErrorAlert());
    				return;
    			}
    		} else if (command == stopRecordCmd) {
    			// Only the flag is cleared here; the timer thread in startRecording notices it
    			// within about a second and finishes the recording.
    			recording=false;
    		}
    	} else if (displayable == recordNameForm) {
    		if (command == recordNameBackCmd) {
    			// Back returns to the recording screen, where the preview player is still open.
    			Display.getDisplay(this).setCurrent(this.getVideoRecordForm());
    		}
    	} else if (displayable == mainMenu) {
    		if (command == exitCmd) {
    			// Exit clears the screen and calls destroyApp itself, because the platform does
    			// not call destroyApp after notifyDestroyed.
    			Display.getDisplay(this).setCurrent(null);
    			destroyApp(true);
    			notifyDestroyed();
    		} else if (command == ListScreen.SELECT_COMMAND) {
    			// Indices follow the append order in getMainMenu: 0 Images, 1 Password, 2 Enter
    			// Code, 3 Help. Images goes through showUnlockForm, which asks for the password
    			// only when one is stored.
    			switch (getMainMenu().getSelectedIndex()) {
    			case 0:
    				this.showUnlockForm();
    				break;
    			case 1:
    				Display.getDisplay(this).setCurrent(this.getPasswordMenu());
    				break;
    			case 2:
    				Display.getDisplay(this).setCurrent(this.getCodeForm());
    				break;
    			case 3:
    				Display.getDisplay(this).setCurrent(this.getHelpForm());
    				break;
    			}
    		}
    	} else if (displayable == imagesMenu) {
    		if (command == imagesBackCmd) {
    			Display.getDisplay(this).setCurrent(this.getMainMenu());
    		} else if (command == ListScreen.SELECT_COMMAND) {
    			// Indices follow getImagesMenu: 0 Enter URL, 1 Capture, 2 View, 3 SlideShow.
    			switch (getImagesMenu().getSelectedIndex()) {
    			case 0:
    				Display.getDisplay(this).setCurrent(this.getUrlForm());
    				// totalMemory is the current total heap size; it is written into the text item
    				// shown under the URL field.
    				long total=Runtime.getRuntime().totalMemory();
    				this.getMemoryText().setText("Available Memory :"+String.valueOf(total)+" bytes");
    				break;
    			case 1:
    				try {
    					// startVideoCapture switches to the camera canvas itself. On failure the
    					// camera error alert leads back to this menu.
    					startVideoCapture();
    				} catch (Exception e) {
    					e.printStackTrace();
    					Display.getDisplay(this).setCurrent(this.getCameraErrorAlert());
    					return;
    				}
    				break;
    			case 2:
    				// Dropping the old list makes getViewMenu build an empty one, so names from an
    				// earlier visit are not listed twice. commandAction then matches the new list
    				// because the field now holds it.
    				this.viewMenu=null;
    				Display.getDisplay(this).setCurrent(this.getViewMenu());
    				try {
    					// loadImages throws when the images store does not exist yet, and the
    					// no-images alert replaces the list. An existing but empty store gives an
    					// empty list with no alert.
    					this.loadImages();
    				} catch (Exception e) {
    					e.printStackTrace();
    					Display.getDisplay(this).setCurrent(this.getNoImagesAlert());
    					break;
    				}
    				break;
    			case 3:
    				// The slideshow thread starts before its form is shown and puts the next image
    				// into the form's image item every five seconds.
    				this.startSlideShow();
    				Display.getDisplay(this).setCurrent(this.getSlideShowForm());
    				break;
    			}
    		}
    	} else if (displayable == viewMenu) {
    		if (command == viewBackCmd) {
    			Display.getDisplay(this).setCurrent(this.getImagesMenu());
    		} else if (command == ListScreen.SELECT_COMMAND) {
    			try {
    				// loadImageByName fills the view item before the form is shown. A decode
    				// failure or missing store shows the view error alert instead.
    				this.loadImageByName();
    			} catch (Exception e) {
    				e.printStackTrace();
    				Display.getDisplay(this).setCurrent(this.getViewErrorAlert());
    				return;
    			}
    			Display.getDisplay(this).setCurrent(this.getViewImageForm());
    		}
    	} else if (displayable == videoMenu) {
    		if (command == videoBackCmd) {
    			Display.getDisplay(this).setCurrent(this.getMainMenu());
    		} else if (command == ListScreen.SELECT_COMMAND) {
    			// The switch has a case only for index 0, Capture; other selections fall through
    			// and leave the menu showing.
    			switch (getVideoMenu().getSelectedIndex()) {
    			case 0:
    				try {
    					// The preview puts the camera picture on the recording form. The Stop
    					// command is then removed so that only Back and Start show until recording
    					// begins.
    					this.startVideoPreview();
    				} catch (Exception e) {
    					e.printStackTrace();
    					Display.getDisplay(this).setCurrent(this.getVideoCameraErrorAlert());
    					return;
    				}
    				Display.getDisplay(this).setCurrent(this.getVideoRecordForm());
    				this.getVideoRecordForm().removeCommand(this.getStopRecordCmd());
    				break;
    			}
    		}
    	} else if (displayable == passwordMenu) {
    		if (command == passwordBackCmd) {
    			Display.getDisplay(this).setCurrent(this.getMainMenu());
    		} else if (command == ListScreen.SELECT_COMMAND) {
    			// Indices follow getPasswordMenu: 0 New, 1 Edit, 2 Remove.
    			switch (getPasswordMenu().getSelectedIndex()) {
    			case 0:
    				this.createPassword();
    				break;
    			case 1:
    				this.showPasswordVerify();
    				break;
    			case 2:
    				this.showPasswordRemove();
    				break;
    			}
    		}
    	}

    	// The password, unlock, code and help forms are tested with separate ifs after the chain.
    	// None of them can equal a screen tested above, so the result is the same. Each Back
    	// clears its field so old digits are not shown next time.
    	if (displayable == passwordNewForm) {
    		if (command == passwordNewBackCmd) {
    			this.getNewPasswordField().setText("");
    			Display.getDisplay(this).setCurrent(this.getPasswordMenu());
    		} else if (command == passwordNewSaveCmd) {
    			this.savePassword();
    		}
    	}
    	if (displayable == passwordVerifyForm) {
    		if (command == passwordVerifyBackCmd) {
    			this.getOldPasswordField().setText("");
    			Display.getDisplay(this).setCurrent(this.getPasswordMenu());
    		} else if (command == passwordVerifyNextCmd) {
    			this.verifyOldPassword();
    		}
    	}
    	if (displayable == passwordChangeForm) {
    		if (command == passwordChangeBackCmd) {
    			this.getNewPasswordChangeField().setText("");
    			// Back from the new-password form returns to verification, where the old-password
    			// field was already cleared after it matched.
    			Display.getDisplay(this).setCurrent(this.getPasswordVerifyForm());
    		} else if (command == passwordChangeSaveCmd) {
    			this.changePassword();
    		}
    	}
    	if (displayable == passwordRemoveForm) {
    		if (command == passwordRemoveBackCmd) {
    			this.getRemovePasswordField().setText("");
    			Display.getDisplay(this).setCurrent(this.getPasswordMenu());
    		} else if (command == passwordRemoveCmd) {
    			this.removePassword();
    		}
    	}
    	if (displayable == unlockForm) {
    		if (command == unlockBackCmd) {
    			this.getUnlockPasswordField().setText("");
    			Display.getDisplay(this).setCurrent(this.getMainMenu());
    		} else if (command == unlockCmd) {
    			this.unlockWithPassword();
    		}
    	}
    	if (displayable == codeForm) {
    		if (command == codeBackCmd) {
    			this.getCodeField().setText("");
    			Display.getDisplay(this).setCurrent(this.getMainMenu());
    		} else if (command == codeUnlockCmd) {
    			this.applyUpgradeCode();
    		}
    	}
    	// The help screen's only command returns to the main menu.
    	if (displayable == helpForm && command == helpOkCmd) {
    		Display.getDisplay(this).setCurrent(this.getMainMenu());
    	}
    }
    
    
    /**
     * Returns an initiliazed instance of mainMenu component.
     * @return the initialized component instance
     */
    private ListScreen getMainMenu() {
        if (mainMenu == null) {
            // The list and its entries take their styles from StyleRegistry. The append order here
            // fixes the indices commandAction switches on.
            mainMenu = new ListScreen("iLock", Choice.IMPLICIT, StyleRegistry.list1Style);
            mainMenu.append("Images", null,StyleRegistry.list1ItemsStyle);
            mainMenu.append("Password", null,StyleRegistry.list1ItemsStyle);
            mainMenu.append("Enter Code", null,StyleRegistry.list1ItemsStyle);
            mainMenu.append("Help", null,StyleRegistry.list1ItemsStyle);
            mainMenu.addCommand(getExitCmd());
            mainMenu.setCommandListener(this);
        }
        return mainMenu;
    }
    
    /**
     * Returns an initiliazed instance of imagesMenu component.
     * @return the initialized component instance
     */
    private ListScreen getImagesMenu() {
        if (imagesMenu == null) {
            // Entry order sets the indices switched on in commandAction; Back returns to the main
            // menu.
            imagesMenu = new ListScreen("Images", Choice.IMPLICIT);
            imagesMenu.append("Enter URL", null);
            imagesMenu.append("Capture", null);
            imagesMenu.append("View", null);
            imagesMenu.append("SlideShow", null);
            imagesMenu.addCommand(getImagesBackCmd());
            imagesMenu.setCommandListener(this);
        }
        return imagesMenu;
    }
    
    /**
     * Returns an initiliazed instance of passwordMenu component.
     * @return the initialized component instance
     */
    private ListScreen getPasswordMenu() {
        if (passwordMenu == null) {
            // New, Edit and Remove map to createPassword, showPasswordVerify and
            // showPasswordRemove, in that order.
            passwordMenu = new ListScreen("Password", Choice.IMPLICIT);
            passwordMenu.append("New", null);
            passwordMenu.append("Edit", null);
            passwordMenu.append("Remove", null);
            passwordMenu.addCommand(getPasswordBackCmd());
            passwordMenu.setCommandListener(this);
        }
        return passwordMenu;
    }
    
    /**
     * Returns an initiliazed instance of videoMenu component.
     * @return the initialized component instance
     */
    private ListScreen getVideoMenu() {
        if (videoMenu == null) {
            // Built from parallel arrays of labels and images, with no icon for either entry.
            videoMenu = new ListScreen("Videos", Choice.IMPLICIT, new String[] {"Capture", "View"}, new Image[] {null, null});
            videoMenu.addCommand(getVideoBackCmd());
            videoMenu.setCommandListener(this);
        }
        return videoMenu;
    }
    
    /**
     * Returns an initiliazed instance of recordNameForm component.
     * @return the initialized component instance
     */
    private FormScreen getRecordNameForm() {
        if (recordNameForm == null) {
            // A name prompt shown by the recording thread when a recording ends; its Back leads to
            // the recording form.
            recordNameForm = new FormScreen(null, new FormItem[] { getRecordNameField() });
            recordNameForm.addCommand(getRecordNameOkCmd());
            recordNameForm.addCommand(getRecordNameBackCmd());
            recordNameForm.setCommandListener(this);
        }
        return recordNameForm;
    }

  
    /**
     * Returns an initiliazed instance of recordNameField component.
     * @return the initialized component instance
     */
    private TextInput getRecordNameField() {
        if (recordNameField == null) {
            recordNameField = new TextInput("Enter Name", "", 120, javax.microedition.lcdui.TextField.ANY);
        }
        return recordNameField;
    }

    
    /**
     * Returns an initiliazed instance of videoRecordForm component.
     * @return the initialized component instance
     */
    private FormScreen getVideoRecordForm() {
        if (videoRecordForm == null) {
            // The form starts empty. startVideoPreview clears it and appends the camera item on
            // every preview. All three commands are added here, and Stop is removed right after
            // the form is shown.
            videoRecordForm = new FormScreen(null, new FormItem[] { });
            videoRecordForm.addCommand(getRecordBackCmd());
            videoRecordForm.addCommand(getStartCmd());
            videoRecordForm.addCommand(getStopRecordCmd());
            videoRecordForm.setCommandListener(this);
        }
        return videoRecordForm;
    }
    
    /**
     * Returns an initiliazed instance of captureForm component.
     * @return the initialized component instance
     */
    private FormScreen getCaptureForm() {
        if (captureForm == null) {
            // Starts empty. startVideoCapture sets the field to null first, so each capture
            // session builds a new form.
            captureForm = new FormScreen("Capture Image", new FormItem[] { });
            captureForm.addCommand(getCaptureBackCmd());
            captureForm.addCommand(getCaptureCmd());
            captureForm.setCommandListener(this);
        }
        return captureForm;
    }
    
    /**
     * Returns an initiliazed instance of captureBackCmd component.
     * @return the initialized component instance
     */
    private Command getCaptureBackCmd() {
        if (captureBackCmd == null) {
            captureBackCmd = new Command("Back", Command.BACK, 1);
        }
        return captureBackCmd;
    }
    
    /**
     * Returns an initiliazed instance of captureCmd component.
     * @return the initialized component instance
     */
    private Command getCaptureCmd() {
        if (captureCmd == null) {
            captureCmd = new Command("Capture", Command.OK, 1);
        }
        return captureCmd;
    }
    
    /**
     * Returns an initiliazed instance of cameraErrorBackCmd component.
     * @return the initialized component instance
     */
    private Command getCameraErrorBackCmd() {
        if (cameraErrorBackCmd == null) {
            cameraErrorBackCmd = new Command("Back", Command.BACK, 1);
        }
        return cameraErrorBackCmd;
    }
    
    /**
     * Returns an initiliazed instance of nameForm component.
     * @return the initialized component instance
     */
    private FormScreen getNameForm() {
        if (nameForm == null) {
            // Shared by the snapshot save flow: Save reads the name field, and Back clears it and
            // returns to the capture form.
            nameForm = new FormScreen("", new FormItem[] { getNameField() });
            nameForm.addCommand(getSaveCmd());
            nameForm.addCommand(getNameBackCmd());
            nameForm.setCommandListener(this);
        }
        return nameForm;
    }
    
    /**
     * Returns an initiliazed instance of newPasswordField component.
     * @return the initialized component instance
     */
    private TextInput getNewPasswordField() {
        if (newPasswordField == null) {
            // Password fields accept up to five digits, so a stored password is at most five
            // characters.
            newPasswordField = new TextInput("Enter Password", "", 5, javax.microedition.lcdui.TextField.NUMERIC);
        }
        return newPasswordField;
    }
    
    /**
     * Returns an initiliazed instance of oldPasswordField component.
     * @return the initialized component instance
     */
    private TextInput getOldPasswordField() {
        if (oldPasswordField == null) {
            oldPasswordField = new TextInput("Enter Old Password", "", 5, javax.microedition.lcdui.TextField.NUMERIC);
        }
        return oldPasswordField;
    }
    
    /**
     * Returns an initiliazed instance of newPasswordChangeField component.
     * @return the initialized component instance
     */
    private TextInput getNewPasswordChangeField() {
        if (newPasswordChangeField == null) {
            newPasswordChangeField = new TextInput("Enter New Password", "", 5, javax.microedition.lcdui.TextField.NUMERIC);
        }
        return newPasswordChangeField;
    }
    
    /**
     * Returns an initiliazed instance of removePasswordField component.
     * @return the initialized component instance
     */
    private TextInput getRemovePasswordField() {
        if (removePasswordField == null) {
            removePasswordField = new TextInput("Enter Password", "", 5, javax.microedition.lcdui.TextField.NUMERIC);
        }
        return removePasswordField;
    }

    
     /**
     * Returns an initiliazed instance of unlockPasswordField component.
     * @return the initialized component instance
     */
  private TextInput getUnlockPasswordField() {
        if (unlockPasswordField == null) {
            // Combines PASSWORD with NUMERIC so the digits are masked while typed.
            unlockPasswordField = new TextInput("Enter Password", "", 5,javax.microedition.lcdui.TextField.PASSWORD | javax.microedition.lcdui.TextField.NUMERIC);
        }
        return unlockPasswordField;
    }

    
    /**
     * Returns an initiliazed instance of codeField component.
     * @return the initialized component instance
     */
    private TextInput getCodeField() {
        if (codeField == null) {
            // Numeric entry of at most five characters, compared in applyUpgradeCode.
            codeField = new TextInput("Enter Code", "", 5, javax.microedition.lcdui.TextField.NUMERIC);
        }
        return codeField;
    }
    /**
     * Returns an initiliazed instance of slideShowImageItem component.
     * @return the initialized component instance
     */
    private ImageItem getSlideShowImageItem() {
        if (slideShowImageItem == null) {
            // Empty label and no image until the slideshow thread sets the first picture; the
            // thread clears both again when it ends.
            slideShowImageItem = new ImageItem("", null, 3, null);
        }
        return slideShowImageItem;
    }

    /**
     * Returns an initiliazed instance of slideShowForm component.
     * @return the initialized component instance
     */
    private FormScreen getSlideShowForm() {
        if (slideShowForm == null) {
            // Stop is the only command, and the only way to end the show before the last image.
            slideShowForm = new FormScreen(null, new FormItem[] { getSlideShowImageItem() });
            slideShowForm.addCommand(getStopCmd());
            slideShowForm.setCommandListener(this);
        }
        return slideShowForm;
    }

    /**
     * Returns an initiliazed instance of stopCmd component.
     * @return the initialized component instance
     */
    private Command getStopCmd() {
        if (stopCmd == null) {
            stopCmd = new Command("Stop", Command.OK, 1);
        }
        return stopCmd;
    }

    /**
     * Returns an initiliazed instance of namefield component.
     * @return the initialized component instance
     */
    private TextInput getNameField() {
        if (nameField == null) {
            // Free text of up to 120 characters. The name is written with writeUTF, whose encoded
            // limit of 65535 bytes is far above that.
            nameField = new TextInput("Enter Name", "", 120, javax.microedition.lcdui.TextField.ANY);
        }
        return nameField;
    }

    
    /**
     * Returns an initiliazed instance of viewErrorAlert component.
     * @return the initialized component instance
     */
    private Alert getViewErrorAlert() {
        // Every alert built by these getters follows one pattern. It gets its own command and this
        // class as listener, and a FOREVER timeout keeps it up until the user picks the command.
        // The matching branch of commandAction then chooses the next screen.
        if (viewErrorAlert == null) {
            viewErrorAlert = new Alert("Error", "Error opening Image!!\nPlease try again.", null, AlertType.INFO);
            viewErrorAlert.addCommand(getViewErrorOkCmd());
            viewErrorAlert.setCommandListener(this);
            viewErrorAlert.setTimeout(Alert.FOREVER);
        }
        return viewErrorAlert;
    }
    
    /**
     * Returns an initiliazed instance of removeErrorAlert component.
     * @return the initialized component instance
     */
    private Alert getRemoveErrorAlert() {
        if (removeErrorAlert == null) {
            removeErrorAlert = new Alert(null, "Error removing Image!!\nPlease try again.", null, AlertType.INFO);
            removeErrorAlert.addCommand(getRemoveErrorOkCmd());
            removeErrorAlert.setCommandListener(this);
            removeErrorAlert.setTimeout(Alert.FOREVER);
        }
        return removeErrorAlert;
    }
    
    /**
     * Returns an initiliazed instance of saveErrorAlert component.
     * @return the initialized component instance
     */
    private Alert getSaveErrorAlert() {
        if (saveErrorAlert == null) {
            saveErrorAlert = new Alert("Error", "Error Saving!!\nPlease try again.", null, AlertType.INFO);
            saveErrorAlert.addCommand(getSaveErrorBackCmd());
            saveErrorAlert.setCommandListener(this);
            saveErrorAlert.setTimeout(Alert.FOREVER);
        }
        return saveErrorAlert;
    }
    
    /**
     * Returns an initiliazed instance of savedAlert component.
     * @return the initialized component instance
     */
    private Alert getSavedAlert() {
        if (savedAlert == null) {
            savedAlert = new Alert("Info", "Image Saved.", null, AlertType.INFO);
            savedAlert.addCommand(getSavedOkCmd());
            savedAlert.setCommandListener(this);
            savedAlert.setTimeout(Alert.FOREVER);
        }
        return savedAlert;
    }
    
    /**
     * Returns an initiliazed instance of removedAlert component.
     * @return the initialized component instance
     */
    private Alert getRemovedAlert() {
        if (removedAlert == null) {
            removedAlert = new Alert("INFO", "Image removed.", null, AlertType.INFO);
            removedAlert.addCommand(getRemovedOkCmd());
            removedAlert.setCommandListener(this);
            removedAlert.setTimeout(Alert.FOREVER);
        }
        return removedAlert;
    }
    
    /**
     * Returns an initiliazed instance of videoCameraErrorAlert component.
     * @return the initialized component instance
     */
    private Alert getVideoCameraErrorAlert() {
        if (videoCameraErrorAlert == null) {
            videoCameraErrorAlert = new Alert("Error", "Error opening Camera!!\nPlease try again.", null, AlertType.INFO);
            videoCameraErrorAlert.addCommand(getCameraErrorOkCmd());
            videoCameraErrorAlert.setCommandListener(this);
            videoCameraErrorAlert.setTimeout(Alert.FOREVER);
        }
        return videoCameraErrorAlert;
    }
    
    /**
     * Returns an initiliazed instance of recordErrorAlert component.
     * @return the initialized component instance
     */
    private Alert getRecordErrorAlert() {
        if (recordErrorAlert == null) {
            recordErrorAlert = new Alert("Error", "Error recording!!\nPlease try again.", null, AlertType.INFO);
            recordErrorAlert.addCommand(getRecordErrorOkCmd());
            recordErrorAlert.setCommandListener(this);
            recordErrorAlert.setTimeout(Alert.FOREVER);
        }
        return recordErrorAlert;
    }
    
    /**
     * Returns an initiliazed instance of cameraErrorAlert component.
     * @return the initialized component instance
     */
    private Alert getCameraErrorAlert() {
        if (cameraErrorAlert == null) {
            cameraErrorAlert = new Alert("Error", "Error opening Camera!!\nPlease try again.", null, AlertType.INFO);
            cameraErrorAlert.addCommand(getCameraErrorBackCmd());
            cameraErrorAlert.setCommandListener(this);
            cameraErrorAlert.setTimeout(Alert.FOREVER);
        }
        return cameraErrorAlert;
    }
    
    /**
     * Returns an initiliazed instance of captureErrorAlert component.
     * @return the initialized component instance
     */
    public Alert getCaptureErrorAlert() {
        if (captureErrorAlert == null) {
            captureErrorAlert = new Alert("Error", "Error capturing Image!!\nPlease try again.", null, AlertType.INFO);
            captureErrorAlert.addCommand(getCaptureErrorBackCmd());
            captureErrorAlert.setCommandListener(this);
            captureErrorAlert.setTimeout(Alert.FOREVER);
        }
        return captureErrorAlert;
    }
    
    /**
     * Returns an initiliazed instance of savedImageAlert component.
     * @return the initialized component instance
     */
    private Alert getSavedImageAlert() {
        if (savedImageAlert == null) {
            savedImageAlert = new Alert("Info", "Image saved.", null, AlertType.INFO);
            savedImageAlert.addCommand(getSavedImageOkCmd());
            savedImageAlert.setCommandListener(this);
            savedImageAlert.setTimeout(Alert.FOREVER);
        }
        return savedImageAlert;
    }
    
    /**
     * Returns an initiliazed instance of unknownFormatAlert component.
     * @return the initialized component instance
     */
    private Alert getUnknownFormatAlert() {
        if (unknownFormatAlert == null) {
            unknownFormatAlert = new Alert("Error", "Image format unknown or not supported.", null, AlertType.INFO);
            unknownFormatAlert.addCommand(getUnknownFormatOkCmd());
            unknownFormatAlert.setCommandListener(this);
            unknownFormatAlert.setTimeout(Alert.FOREVER);
        }
        return unknownFormatAlert;
    }
    
    /**
     * Returns an initiliazed instance of saveFailedAlert component.
     * @return the initialized component instance
     */
    private Alert getSaveFailedAlert() {
        if (saveFailedAlert == null) {
            saveFailedAlert = new Alert("Error", "Error while saving!!\nPlease try again.", null, AlertType.INFO);
            saveFailedAlert.addCommand(getSaveFailedOkCmd());
            saveFailedAlert.setCommandListener(this);
            saveFailedAlert.setTimeout(Alert.FOREVER);
        }
        return saveFailedAlert;
    }
    
    /**
     * Returns an initiliazed instance of saveForm component.
     * @return the initialized component instance
     */
    private FormScreen getSaveForm() {
        if (saveForm == null) {
            saveForm = new FormScreen("", new FormItem[] { getImageItem() });
            saveForm.addCommand(getSaveFormBackCmd());
            saveForm.addCommand(getSaveFormSaveCmd());
            saveForm.setCommandListener(this);
        }
        return saveForm;
    }
    
    /**
     * Returns an initiliazed instance of downloadErrorAlert component.
     * @return the initialized component instance
     */
    private Alert getDownloadErrorAlert() {
        if (downloadErrorAlert == null) {
            // Shown by the download thread for every failure of the current download; its Ok
            // returns to the URL form.
            downloadErrorAlert = new Alert(null, "Error while downloading!!\nURL invalid Or Image format Unknown.", null, AlertType.INFO);
            downloadErrorAlert.addCommand(getDownloadErrorOkCmd());
            downloadErrorAlert.setCommandListener(this);
            downloadErrorAlert.setTimeout(Alert.FOREVER);
        }
        return downloadErrorAlert;
    }
    
    /**
     * Returns an initiliazed instance of downloadErrorOkCmd component.
     * @return the initialized component instance
     */
    private Command getDownloadErrorOkCmd() {
        if (downloadErrorOkCmd == null) {
            downloadErrorOkCmd = new Command("Ok", Command.OK, 1);
        }
        return downloadErrorOkCmd;
    }
    
    /**
     * Returns an initiliazed instance of progressGauge component.
     * @return the initialized component instance
     */
    private GaugeItem getProgressGauge() {
        if (progressGauge == null) {
            // Non-interactive, starting at maximum 100 and value 1. The download thread replaces
            // the maximum with the content length when the server reports one. Otherwise the
            // maximum and value stay as they were, because startDownload does not reset them.
            progressGauge = new GaugeItem("\n", false, 100, 1);
        }
        return progressGauge;
    }
    
    /**
     * Returns an initiliazed instance of downloadStatus component.
     * @return the initialized component instance
     */
    private StringItem getDownloadStatus() {
        if (downloadStatus == null) {
            // The download thread resets this text when it starts and changes it when the data is
            // complete.
            downloadStatus = new StringItem("\n", "Download in progress please wait...");
        }
        return downloadStatus;
    }
    
    /**
     * Returns an initiliazed instance of downloadForm component.
     * @return the initialized component instance
     */
    private FormScreen getDownloadForm() {
        if (downloadForm == null) {
            // startDownload removes Ok and the thread adds it back when it finishes, so Ok appears
            // only once a download has ended.
            downloadForm = new FormScreen(null, new FormItem[] { getProgressGauge(), getDownloadStatus() });
            downloadForm.addCommand(getDownloadBackCmd());
            downloadForm.addCommand(getDownloadOkCmd());
            downloadForm.setCommandListener(this);
        }
        return downloadForm;
    }
    
    /**
     * Returns an initiliazed instance of downloadBackCmd component.
     * @return the initialized component instance
     */
    private Command getDownloadBackCmd() {
        if (downloadBackCmd == null) {
            downloadBackCmd = new Command("Back", Command.BACK, 1);
        }
        return downloadBackCmd;
    }
    
    /**
     * Returns an initiliazed instance of downloadOkCmd component.
     * @return the initialized component instance
     */
    private Command getDownloadOkCmd() {
        if (downloadOkCmd == null) {
            downloadOkCmd = new Command("Ok", Command.OK, 1);
        }
        return downloadOkCmd;
    }
    
    /**
     * Returns an initiliazed instance of save command component.
     * @return the initialized component instance
     */
    private Command getSaveCmd() {
        if (saveCmd == null) {
            saveCmd = new Command("Save", Command.OK, 1);
        }
        return saveCmd;
    }
    
    /**
     * Returns an initiliazed instance of saveFormSaveCmd component.
     * @return the initialized component instance
     */
    private Command getSaveFormSaveCmd() {
        if (saveFormSaveCmd == null) {
            saveFormSaveCmd = new Command("Save", Command.OK, 1);
        }
        return saveFormSaveCmd;
    }
    
    /**
     * Returns an initiliazed instance of unlockBackCmd component.
     * @return the initialized component instance
     */
    private Command getUnlockBackCmd() {
        if (unlockBackCmd == null) {
            unlockBackCmd = new Command("Back", Command.BACK, 1);
        }
        return unlockBackCmd;
    }
    
    /**
     * Returns an initiliazed instance of unlockCmd component.
     * @return the initialized component instance
     */
    private Command getUnlockCmd() {
        if (unlockCmd == null) {
            unlockCmd = new Command("Unlock", Command.OK, 1);
        }
        return unlockCmd;
    }
    
    /**
     * Returns an initiliazed instance of unlockForm component.
     * @return the initialized component instance
     */
    private FormScreen getUnlockForm() {
        if (unlockForm == null) {
            // Shown by showUnlockForm only when a password store exists.
            unlockForm = new FormScreen(null, new FormItem[] { getUnlockPasswordField() });
            unlockForm.addCommand(getUnlockCmd());
            unlockForm.addCommand(getUnlockBackCmd());
            unlockForm.setCommandListener(this);
        }
        return unlockForm;
    }
    
    /**
     * Returns an initiliazed instance of viewImageForm component.
     * @return the initialized component instance
     */
    private FormScreen getViewImageForm() {
        if (viewImageForm == null) {
            // Shows the image chosen in the view list; Remove deletes the record whose ID
            // loadImageByName stored.
            viewImageForm = new FormScreen(null, new FormItem[] { getViewImageItem() });
            viewImageForm.addCommand(getViewImageBackCmd());
            viewImageForm.addCommand(getRemoveCmd());
            viewImageForm.setCommandListener(this);
        }
        return viewImageForm;
    }
    
    /**
     * Returns an initiliazed instance of viewMenu component.
     * @return the initialized component instance
     */
    private ListScreen getViewMenu() {
        if (viewMenu == null) {
        	// Starts empty; loadImages appends one entry per stored image in name order.
        	viewMenu = new ListScreen("View", Choice.IMPLICIT, new String[] { }, new Image[] { });
        	viewMenu.addCommand(getViewBackCmd());
        	viewMenu.setCommandListener(this);
        }
        return viewMenu;
    }
    
    /**
     * Returns an initiliazed instance of imageItem component.
     * @return the initialized component instance
     */
    private ImageItem getImageItem() {
        if (imageItem == null) {
            imageItem = new ImageItem("", null, 0, null);
        }
        return imageItem;
    }
    
    /**
     * Returns an initiliazed instance of viewImageItem component.
     * @return the initialized component instance
     */
    private ImageItem getViewImageItem() {
        if (viewImageItem == null) {
            viewImageItem = new ImageItem("", null, 3, null);
        }
        return viewImageItem;
    }
    
    
    /**
     * Returns an initiliazed instance of noImagesAlert component.
     * @return the initialized component instance
     */
    private Alert getNoImagesAlert() {
        if (noImagesAlert == null) {
            noImagesAlert = new Alert("Error", "No images found in database.", null, AlertType.INFO);
            noImagesAlert.addCommand(getNoImagesOkCmd());
            noImagesAlert.setCommandListener(this);
            noImagesAlert.setTimeout(Alert.FOREVER);
        }
        return noImagesAlert;
    }
    
    /**
     * Returns an initiliazed instance of memoryText component.
     * @return the initialized component instance
     */
    private StringItem getMemoryText() {
        if (memoryText == null) {
            // Placeholder text, replaced with the heap size each time Enter URL is chosen.
            memoryText = new StringItem("", "Available Memory :");
        }
        return memoryText;
    }
    
    /**
     * Returns an initiliazed instance of imagesBackCmd component.
     * @return the initialized component instance
     */
    private Command getImagesBackCmd() {
        if (imagesBackCmd == null) {
            imagesBackCmd = new Command("Back", Command.BACK, 1);
        }
        return imagesBackCmd;
    }
    
    /**
     * Returns an initiliazed instance of removedOkCmd component.
     * @return the initialized component instance
     */
    private Command getRemovedOkCmd() {
        if (removedOkCmd == null) {
            removedOkCmd = new Command("Ok", Command.OK, 1);
        }
        return removedOkCmd;
    }

    
    /**
     * Returns an initiliazed instance of removeErrorOkCmd component.
     * @return the initialized component instance
     */
    private Command getRemoveErrorOkCmd() {
        if (removeErrorOkCmd == null) {
            removeErrorOkCmd = new Command("Ok", Command.OK, 1);
        }
        return removeErrorOkCmd;
    }
    
    /**
     * Returns an initiliazed instance of removeCmd component.
     * @return the initialized component instance
     */
    private Command getRemoveCmd() {
        if (removeCmd == null) {
            removeCmd = new Command("Remove", Command.OK, 1);
        }
        return removeCmd;
    }
    
    /**
     * Returns an initiliazed instance of viewImageBackCmd component.
     * @return the initialized component instance
     */
    private Command getViewImageBackCmd() {
        if (viewImageBackCmd == null) {
            viewImageBackCmd = new Command("Back", Command.BACK, 1);
        }
        return viewImageBackCmd;
    }
    
    /**
     * Returns an initiliazed instance of recordNameBackCmd component.
     * @return the initialized component instance
     */
    private Command getRecordNameBackCmd() {
        if (recordNameBackCmd == null) {
            recordNameBackCmd = new Command("Back", Command.BACK, 1);
        }
        return recordNameBackCmd;
    }

    /**
     * Returns an initiliazed instance of exitCmd component.
     * @return the initialized component instance
     */
    private Command getExitCmd() {
        if (exitCmd == null) {
            // Typed BACK so the platform places it like a back action on the main menu.
            exitCmd = new Command("Exit", Command.BACK, 1);
        }
        return exitCmd;
    }
    
    /**
     * Returns an initiliazed instance of viewErrorOkCmd component.
     * @return the initialized component instance
     */
    private Command getViewErrorOkCmd() {
        if (viewErrorOkCmd == null) {
            viewErrorOkCmd = new Command("Ok", Command.OK, 1);
        }
        return viewErrorOkCmd;
    }
    
    /**
     * Returns an initiliazed instance of viewBackCmd component.
     * @return the initialized component instance
     */
    private Command getViewBackCmd() {
        if (viewBackCmd == null) {
            viewBackCmd = new Command("Back", Command.BACK, 1);
        }
        return viewBackCmd;
    }
    
    /**
     * Returns an initiliazed instance of noImagesOkCmd component.
     * @return the initialized component instance
     */
    private Command getNoImagesOkCmd() {
        if (noImagesOkCmd == null) {
            noImagesOkCmd = new Command("Ok", Command.OK, 1);
        }
        return noImagesOkCmd;
    }
    
    /**
     * Returns an initiliazed instance of savedImageOkCmd component.
     * @return the initialized component instance
     */
    private Command getSavedImageOkCmd() {
        if (savedImageOkCmd == null) {
            savedImageOkCmd = new Command("Ok", Command.OK, 1);
        }
        return savedImageOkCmd;
    }
    
    /**
     * Returns an initiliazed instance of saveFailedOkCmd component.
     * @return the initialized component instance
     */
    private Command getSaveFailedOkCmd() {
        if (saveFailedOkCmd == null) {
            saveFailedOkCmd = new Command("Ok", Command.OK, 1);
        }
        return saveFailedOkCmd;
    }
    
    /**
     * Returns an initiliazed instance of saveFormBackCmd component.
     * @return the initialized component instance
     */
    private Command getSaveFormBackCmd() {
        if (saveFormBackCmd == null) {
            saveFormBackCmd = new Command("Back", Command.BACK, 1);
        }
        return saveFormBackCmd;
    }
    
    /**
     * Returns an initiliazed instance of unknownFormatOkCmd component.
     * @return the initialized component instance
     */
    private Command getUnknownFormatOkCmd() {
        if (unknownFormatOkCmd == null) {
            unknownFormatOkCmd = new Command("Ok", Command.OK, 1);
        }
        return unknownFormatOkCmd;
    }
    
    /**
     * Returns an initiliazed instance of urlBackCmd component.
     * @return the initialized component instance
     */
    private Command getUrlBackCmd() {
        if (urlBackCmd == null) {
            urlBackCmd = new Command("Back", Command.BACK, 1);
        }
        return urlBackCmd;
    }
    
    /**
     * Returns an initiliazed instance of downloadCmd component.
     * @return the initialized component instance
     */
    private Command getDownloadCmd() {
        if (downloadCmd == null) {
            downloadCmd = new Command("Download", Command.OK, 1);
        }
        return downloadCmd;
    }
    
    /**
     * Returns an initiliazed instance of nameBackCmd component.
     * @return the initialized component instance
     */
    private Command getNameBackCmd() {
        if (nameBackCmd == null) {
            nameBackCmd = new Command("Back", Command.BACK, 1);
        }
        return nameBackCmd;
    }
    
    /**
     * Returns an initiliazed instance of savedOkCmd component.
     * @return the initialized component instance
     */
    private Command getSavedOkCmd() {
        if (savedOkCmd == null) {
            savedOkCmd = new Command("Ok", Command.OK, 1);
        }
        return savedOkCmd;
    }
    
    /**
     * Returns an initiliazed instance of saveErrorBackCmd component.
     * @return the initialized component instance
     */
    private Command getSaveErrorBackCmd() {
        if (saveErrorBackCmd == null) {
            saveErrorBackCmd = new Command("Back", Command.BACK, 1);
        }
        return saveErrorBackCmd;
    }
    
    /**
     * Returns an initiliazed instance of captureErrorBackCmd component.
     * @return the initialized component instance
     */
    private Command getCaptureErrorBackCmd() {
        if (captureErrorBackCmd == null) {
            captureErrorBackCmd = new Command("Back", Command.BACK, 1);
        }
        return captureErrorBackCmd;
    }
    
    /**
     * Returns an initiliazed instance of recordNameOkCmd component.
     * @return the initialized component instance
     */
    private Command getRecordNameOkCmd() {
        if (recordNameOkCmd == null) {
            recordNameOkCmd = new Command("Ok", Command.OK, 1);
        }
        return recordNameOkCmd;
    }
    
    /**
     * Returns an initiliazed instance of urlForm component.
     * @return the initialized component instance
     */
    private FormScreen getUrlForm() {
        if (urlForm == null) {
            // The URL form shows the address field above the memory line.
            urlForm = new FormScreen(null, new FormItem[] { getUrlField(), getMemoryText() });
            urlForm.addCommand(getDownloadCmd());
            urlForm.addCommand(getUrlBackCmd());
            urlForm.setCommandListener(this);
        }
        return urlForm;
    }
    
    /**
     * Returns an initiliazed instance of urlField component.
     * @return the initialized component instance
     */
    private TextInput getUrlField() {
        if (urlField == null) {
            urlField = new TextInput("Enter URL", "http://", 120, javax.microedition.lcdui.TextField.ANY);
        }
        return urlField;
    }
    
    /**
     * Returns an initiliazed instance of cameraErrorOkCmd component.
     * @return the initialized component instance
     */
    private Command getCameraErrorOkCmd() {
        if (cameraErrorOkCmd == null) {
            cameraErrorOkCmd = new Command("Ok", Command.OK, 1);
        }
        return cameraErrorOkCmd;
    }

    /**
     * Returns an initiliazed instance of recordBackCmd component.
     * @return the initialized component instance
     */
    private Command getRecordBackCmd() {
        if (recordBackCmd == null) {
            recordBackCmd = new Command("Back", Command.BACK, 1);
        }
        return recordBackCmd;
    }
    
    /**
     * Returns an initiliazed instance of recordErrorOkCmd component.
     * @return the initialized component instance
     */
    private Command getRecordErrorOkCmd() {
        if (recordErrorOkCmd == null) {
            recordErrorOkCmd = new Command("Ok", Command.OK, 1);
        }
        return recordErrorOkCmd;
    }
    
    /**
     * Returns an initiliazed instance of stopRecordCmd component.
     * @return the initialized component instance
     */
    private Command getStopRecordCmd() {
        if (stopRecordCmd == null) {
            stopRecordCmd = new Command("Stop", Command.OK, 1);
        }
        return stopRecordCmd;
    }
    
    /**
     * Returns an initiliazed instance of startCmd component.
     * @return the initialized component instance
     */
    private Command getStartCmd() {
        if (startCmd == null) {
            startCmd = new Command("Start", Command.OK, 1);
        }
        return startCmd;
    }
    
    /**
     * Returns an initiliazed instance of videoBackCmd component.
     * @return the initialized component instance
     */
    private Command getVideoBackCmd() {
        if (videoBackCmd == null) {
            videoBackCmd = new Command("Back", Command.BACK, 1);
        }
        return videoBackCmd;
    }
    

    /**
     * Returns an initiliazed instance of passwordNewForm component.
     * @return the initialized component instance
     */
    private FormScreen getPasswordNewForm() {
        if (passwordNewForm == null) {
            passwordNewForm = new FormScreen(null, new FormItem[] { getNewPasswordField() });
            passwordNewForm.addCommand(getPasswordNewSaveCmd());
            passwordNewForm.addCommand(getPasswordNewBackCmd());
            passwordNewForm.setCommandListener(this);
        }
        return passwordNewForm;
    }
    

    /**
     * Returns an initiliazed instance of passwordBackCmd component.
     * @return the initialized component instance
     */
    private Command getPasswordBackCmd() {
        if (passwordBackCmd == null) {
            passwordBackCmd = new Command("Back", Command.BACK, 1);
        }
        return passwordBackCmd;
    }
    

    /**
     * Returns an initiliazed instance of passwordNewSaveCmd component.
     * @return the initialized component instance
     */
    private Command getPasswordNewSaveCmd() {
        if (passwordNewSaveCmd == null) {
            passwordNewSaveCmd = new Command("Save", Command.OK, 1);
        }
        return passwordNewSaveCmd;
    }
    

    /**
     * Returns an initiliazed instance of passwordNewBackCmd component.
     * @return the initialized component instance
     */
    private Command getPasswordNewBackCmd() {
        if (passwordNewBackCmd == null) {
            passwordNewBackCmd = new Command("Back", Command.BACK, 1);
        }
        return passwordNewBackCmd;
    }
    

    /**
     * Returns an initiliazed instance of passwordVerifyForm component.
     * @return the initialized component instance
     */
    private FormScreen getPasswordVerifyForm() {
        if (passwordVerifyForm == null) {
            passwordVerifyForm = new FormScreen(null, new FormItem[] { getOldPasswordField() });
            passwordVerifyForm.addCommand(getPasswordVerifyNextCmd());
            passwordVerifyForm.addCommand(getPasswordVerifyBackCmd());
            passwordVerifyForm.setCommandListener(this);
        }
        return passwordVerifyForm;
    }
    

    /**
     * Returns an initiliazed instance of passwordVerifyNextCmd component.
     * @return the initialized component instance
     */
    private Command getPasswordVerifyNextCmd() {
        if (passwordVerifyNextCmd == null) {
            passwordVerifyNextCmd = new Command("Next", Command.OK, 1);
        }
        return passwordVerifyNextCmd;
    }
    

    /**
     * Returns an initiliazed instance of passwordVerifyBackCmd component.
     * @return the initialized component instance
     */
    private Command getPasswordVerifyBackCmd() {
        if (passwordVerifyBackCmd == null) {
            passwordVerifyBackCmd = new Command("Back", Command.BACK, 1);
        }
        return passwordVerifyBackCmd;
    }
    

    /**
     * Returns an initiliazed instance of passwordChangeForm component.
     * @return the initialized component instance
     */
    private FormScreen getPasswordChangeForm() {
        if (passwordChangeForm == null) {
            passwordChangeForm = new FormScreen(null, new FormItem[] { getNewPasswordChangeField() });
            passwordChangeForm.addCommand(getPasswordChangeSaveCmd());
            passwordChangeForm.addCommand(getPasswordChangeBackCmd());
            passwordChangeForm.setCommandListener(this);
        }
        return passwordChangeForm;
    }
    

    /**
     * Returns an initiliazed instance of passwordChangeSaveCmd component.
     * @return the initialized component instance
     */
    private Command getPasswordChangeSaveCmd() {
        if (passwordChangeSaveCmd == null) {
            passwordChangeSaveCmd = new Command("Save", Command.OK, 1);
        }
        return passwordChangeSaveCmd;
    }
    

    /**
     * Returns an initiliazed instance of passwordChangeBackCmd component.
     * @return the initialized component instance
     */
    private Command getPasswordChangeBackCmd() {
        if (passwordChangeBackCmd == null) {
            passwordChangeBackCmd = new Command("Back", Command.BACK, 1);
        }
        return passwordChangeBackCmd;
    }
    

    /**
     * Returns an initiliazed instance of passwordRemoveForm component.
     * @return the initialized component instance
     */
    private FormScreen getPasswordRemoveForm() {
        if (passwordRemoveForm == null) {
            passwordRemoveForm = new FormScreen(null, new FormItem[] { getRemovePasswordField() });
            passwordRemoveForm.addCommand(getPasswordRemoveCmd());
            passwordRemoveForm.addCommand(getPasswordRemoveBackCmd());
            passwordRemoveForm.setCommandListener(this);
        }
        return passwordRemoveForm;
    }
    

    /**
     * Returns an initiliazed instance of passwordRemoveCmd component.
     * @return the initialized component instance
     */
    private Command getPasswordRemoveCmd() {
        if (passwordRemoveCmd == null) {
            passwordRemoveCmd = new Command("Remove", Command.OK, 1);
        }
        return passwordRemoveCmd;
    }
    

    /**
     * Returns an initiliazed instance of passwordRemoveBackCmd component.
     * @return the initialized component instance
     */
    private Command getPasswordRemoveBackCmd() {
        if (passwordRemoveBackCmd == null) {
            passwordRemoveBackCmd = new Command("Back", Command.BACK, 1);
        }
        return passwordRemoveBackCmd;
    }
    
    /**
     * Returns an initiliazed instance of codeUnlockCmd component.
     * @return the initialized component instance
     */
    private Command getCodeUnlockCmd() {
        if (codeUnlockCmd == null) {
            codeUnlockCmd = new Command("Unlock", Command.OK, 1);
        }
        return codeUnlockCmd;
    }
    

    /**
     * Returns an initiliazed instance of codeBackCmd component.
     * @return the initialized component instance
     */
    private Command getCodeBackCmd() {
        if (codeBackCmd == null) {
            codeBackCmd = new Command("Back", Command.BACK, 1);
        }
        return codeBackCmd;
    }
    

    /**
     * Returns an initiliazed instance of codeForm component.
     * @return the initialized component instance
     */
    private FormScreen getCodeForm() {
        if (codeForm == null) {
            codeForm = new FormScreen(null, new FormItem[] { getCodeField() });
            codeForm.addCommand(getCodeUnlockCmd());
            codeForm.addCommand(getCodeBackCmd());
            codeForm.setCommandListener(this);
        }
        return codeForm;
    }
    

    /**
     * Returns an initiliazed instance of helpOkCmd component.
     * @return the initialized component instance
     */
    private Command getHelpOkCmd() {
        if (helpOkCmd == null) {
            // Labelled OK but typed BACK.
            helpOkCmd = new Command("OK", Command.BACK, 1);
        }
        return helpOkCmd;
    }
    
    
    /**
     * Returns an initiliazed instance of helpForm component.
     * @return the initialized component instance
     */
    private FormScreen getHelpForm() {
        if (helpForm == null) {
            helpForm = new FormScreen("HELP", new FormItem[] { getHelpText() });
            helpForm.addCommand(getHelpOkCmd());
            helpForm.setCommandListener(this);
        }
        return helpForm;
    }
    /**
     * Returns an initiliazed instance of helpText component.
     * @return the initialized component instance
     */
    public StringItem getHelpText() {
        if (helpText == null) {
            helpText = new StringItem("", "You may have the activation code for just US$ 1.99.Please visit 'http://www.getjar.com/products/3360/iLock' to buy the code.\n\nThis software is available under GNU GPL license.Anyone may request the source code from me at developer@mail.example\n");
        }
        return helpText;
    }

    public final void startApp()
    {
    	// Hands the Display to StyleRegistry before any styled screen is built.
    	StyleRegistry.display = Display.getDisplay(this);

    	// Create the "upgrade" store marked as not upgraded on first run.
    	RecordStore recordStore = null;
    	try{
    		// Opening without the create flag throws when the store does not exist, which happens
    		// on the first run. The catch then creates it holding the "NOT UPGRADED" marker as
    		// record 1, the record saveImageRecord reads. On later starts the store just opens and
    		// closes unchanged.
    		recordStore=RecordStore.openRecordStore("upgrade",false);
    		recordStore.closeRecordStore();
    	}
    	catch(Exception e)
    	{
    		try{
    			recordStore=RecordStore.openRecordStore("upgrade",true);
    			recordStore.addRecord("NOT UPGRADED".getBytes(), 0, "NOT UPGRADED".getBytes().length);
    			recordStore.closeRecordStore();
    		}
    		catch(Exception e1){}
    		// The first exception is printed even on a normal first run, where it only means the
    		// store was missing.
    		e.printStackTrace();
    	}
    	showMainMenu();
    }
  
    /*
     * Opens the camera and shows its viewfinder for capturing an image.
     */
    public final void startVideoCapture() throws Exception
    {
        player=Manager.createPlayer("capture://video");
        player.realize();
        videoControl=(VideoControl)player.getControl("VideoControl");
        // Without a VideoControl the player still starts, but no viewfinder is set up and the
        // current screen is left as it was.
        if (videoControl!=null)
        {
        	// The capture form is rebuilt and emptied on every capture start. The viewfinder
        	// itself goes to the video canvas, not to this form.
        	this.captureForm=null;
        	System.gc();
        	this.getCaptureForm().clear();
        	// Direct video needs a Canvas as its target. It is made visible only after the canvas
        	// is the current screen.
        	videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,this.getVideoCanvas());
        	Display.getDisplay(this).setCurrent(getVideoCanvas());
        	videoControl.setVisible(true);
        }
    	player.start();
    }

    /**
     * Built once with a reference to this MIDlet and reused for every later capture.
     */
    public final VideoCanvas getVideoCanvas() {
		if (videoCanvas == null) {
			videoCanvas = new VideoCanvas(this);
		}
		return videoCanvas;
	}
    
    public final void pauseApp() 
    {
	}

	/**
	 * Called by the platform and by the Exit command. It releases the camera player if one is
	 * open.
	 */
	public final void destroyApp(boolean unconditional) 
	{
		stopPlayer();
	}
   
	public final void captureSnapshot() throws Exception
	{
    	try
    	{
            // A null format asks for the platform's default image encoding. This depends on
            // videoControl set by startVideoCapture; without it the NullPointerException is
            // printed and passed to the caller.
            imageData=videoControl.getSnapshot(null);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		throw e;
    	}
    	// The caller in commandAction shows the same name form again after this returns.
    	Display.getDisplay(this).setCurrent(getNameForm());
	}
	
	public final void stopPlayer()
	{   
		try {
			// Can be called with no player open: the exception from the null player is caught and
			// printed, and the fields are cleared anyway.
			player.stop();
			player.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
    	player=null;
    	videoControl=null;
        recordControl=null;
	}
	
	
	/*
	 * Stores the current image as a record of its name, length and bytes.
	 * Without the upgrade code only a few images may be stored.
	 */
	public final void saveImageRecord() throws Exception {
		// The images store is created on first save. The marker is read from record 1 of the
		// upgrade store, which startApp or applyUpgradeCode wrote.
		RecordStore recordStore = RecordStore.openRecordStore("images", true);
		
		RecordStore recordStore2 = RecordStore.openRecordStore("upgrade", false);
		String temp2=new String(recordStore2.getRecord(1));
		recordStore2.closeRecordStore();
		// The limit check happens before writing. With three images stored, 3>3 is false and a
		// fourth is saved. With four, 4>3 is true and, unless the marker reads exactly "UPGRADED",
		// the save throws, so at most four images fit without the upgrade.
		if(recordStore.getNumRecords()>3 && !temp2.equals("UPGRADED"))
		throw new Exception("NOT UPGRADED");

		ByteArrayOutputStream byteArrayOutputStream=new
		ByteArrayOutputStream();
		DataOutputStream dataOutputStream=new
		DataOutputStream(byteArrayOutputStream);
		// Record layout read back by every parser below: writeUTF adds a two-byte length before
		// the encoded name, then a four-byte image length, then the raw bytes. For name "cat" and
		// 1000 image bytes the record is 2+3+4+1000 = 1009 bytes.
		dataOutputStream.writeUTF(imageName);
		dataOutputStream.writeInt(imageData.length);
		dataOutputStream.write(imageData);
		byte[] record=byteArrayOutputStream.toByteArray();
		recordStore.addRecord(record, 0, record.length);
		byteArrayOutputStream.reset();
		byteArrayOutputStream.close();
		recordStore.closeRecordStore();
		// After a successful add, the name field and both buffers are cleared, so the next save
		// needs new data.
		this.getNameField().setText("");
		imageData=null;
		imageName=null;
	}


	public final void startDownload() {
		// Ok is removed until this download ends. Replacing downloadThread with the new thread
		// also makes any older download stop at its next byte.
		this.getDownloadForm().removeCommand(getDownloadOkCmd());
		downloading=true;
		downloadThread=new Thread(new Runnable(){
			public void run() {
				getDownloadStatus().setText("Download in progress please wait...");

				InputStream inputStream=null;
				HttpConnection connection=null;
				try {
					// Connector.open on an http URL returns an HttpConnection. Opening the input
					// stream sends the request. Any other connection type fails the cast and ends
					// in the error path below.
					connection=(HttpConnection)Connector.open(url);
					inputStream=connection.openInputStream();
					String contentType=connection.getType();
					System.out.println("Content type "+contentType);
					// Keeps the last path segment as the name: "/pics/cat.png" gives "cat.png".
					// With no slash, lastIndexOf gives -1, the start index is 0, and the whole
					// string is kept.
					imageName=connection.getFile();
					imageName=imageName.substring(imageName.lastIndexOf('/')+1);
					System.out.println(imageName);
					// getLength returns -1 when the server gives no length, so the gauge maximum
					// is replaced only for a positive length.
					int maxValue=(int)connection.getLength();
					System.out.println("max value "+maxValue);
					if (maxValue>0)
						getProgressGauge().setMaxValue(maxValue);
					ByteArrayOutputStream received=new ByteArrayOutputStream();
					int count=0,nextByte=0;
					// Reads one byte at a time and rechecks both the flag and thread identity per
					// byte. Back therefore takes effect after the next byte arrives, or when the
					// stream ends.
					while(((nextByte=inputStream.read())!=-1) && downloading && downloadThread==Thread.currentThread())
					{
						received.write(nextByte);
						count++;
						// The count<=maxValue test keeps the gauge within its maximum if the
						// server sends more bytes than it announced.
						if (maxValue>0 && count<=maxValue)
							getProgressGauge().setValue(count);
					}
					// Left by Back or by a newer download: this one ends here and leaves its data.
					if (downloadThread!=Thread.currentThread()) {
						inputStream.close();
						connection.close();
						return;
					}
					// Only the thread that is still current stores its bytes in the shared buffer.
					imageData=received.toByteArray();
					received.close();
					inputStream.close();
					connection.close();
					
					getDownloadStatus().setText("Download complete.");
				}
				catch(Exception e)
				{
					try {
						if (inputStream!=null) inputStream.close();
						if (connection!=null) connection.close();
					} catch(Exception e2) { }
					// A download that was left by Back or replaced also ends quietly on error,
					// without an alert.
					if (downloadThread!=Thread.currentThread())
						return;
					// The error alert's Ok returns to the URL form. Execution then continues
					// below, so Ok is added back and the flag is cleared here too.
					Display.getDisplay(Main.this).setCurrent(getDownloadErrorAlert());
					e.printStackTrace();
				}
				// Reached after success and after an error of the current download; both paths
				// make Ok available again.
				getDownloadForm().addCommand(getDownloadOkCmd());
				downloading=false;
			}
	
		});
		downloadThread.start();
	}


	public final void loadImages() throws Exception
	{
		// Opening without the create flag throws when no image was ever saved; commandAction turns
		// that into the no-images alert.
		RecordStore recordStore = RecordStore.openRecordStore("images", false);
		RecordEnumeration recordEnumeration=
		recordStore.enumerateRecords(null,
		new RecordComparator(){
		// Orders records by image name in ascending String.compareTo order, parsing each record's
		// name from the layout written by saveImageRecord. A record that fails to parse compares
		// as EQUIVALENT. The same comparator is repeated in the view, delete and slideshow code,
		// so all four see the images in the same order.
		public int compare(byte[] rec1,byte[] rec2) {
		ByteArrayInputStream byteArrayInputStream=null;
		DataInputStream dataInputStream=null;
		try {
			byteArrayInputStream=new ByteArrayInputStream(rec1);
			dataInputStream=new DataInputStream(byteArrayInputStream);
			String name1=dataInputStream.readUTF();
			byte[] temp=new byte[dataInputStream.readInt()];
			dataInputStream.read(temp);
			
			byteArrayInputStream=new ByteArrayInputStream(rec2);
			dataInputStream=new DataInputStream(byteArrayInputStream);
			String name2=dataInputStream.readUTF();
			temp=new byte[dataInputStream.readInt()];
			dataInputStream.read(temp);
			
			dataInputStream.close();
			byteArrayInputStream.close();
			if(name1.compareTo(name2)>0)
			return RecordComparator.FOLLOWS;
			if(name1.compareTo(name2)<0)
			return RecordComparator.PRECEDES;
			if(name1.compareTo(name2)==0)
			return RecordComparator.EQUIVALENT;
			} 
		catch(Exception e)
			{
			e.printStackTrace();
			try {
				dataInputStream.close();
				byteArrayInputStream.close();
				}
			catch(Exception e2) { }
			}
		return RecordComparator.EQUIVALENT;
		}}, true);
		while(recordEnumeration.hasNextElement())
		{
			byte[] rec=recordEnumeration.nextRecord();
			ByteArrayInputStream byteArrayInputStream=new
			ByteArrayInputStream(rec);
			DataInputStream dataInputStream=new
			DataInputStream(byteArrayInputStream);
			// Names are appended in sorted order, and imageName is left holding the last one
			// listed.
			imageName=dataInputStream.readUTF();
			byte[] temp=new byte[dataInputStream.readInt()];
			dataInputStream.read(temp);
			this.getViewMenu().append(imageName, null);
			dataInputStream.close();
			byteArrayInputStream.close();
		}
		recordStore.closeRecordStore();
		recordEnumeration.destroy();
	}
	
	public final void loadImageByName() throws Exception
	{
		// The chosen entry is matched by name, not by list position. With duplicate names, the
		// first such record in enumeration order is the one shown.
		String selectedName=getViewMenu().getString((getViewMenu().getSelectedIndex()));
		RecordStore recordStore = RecordStore.openRecordStore("images", false);
		RecordEnumeration recordEnumeration=
		recordStore.enumerateRecords(null,
		new RecordComparator() {
		public int compare(byte[] rec1,byte[] rec2) {
		ByteArrayInputStream byteArrayInputStream=null;
		DataInputStream dataInputStream=null;
		try {
			byteArrayInputStream=new ByteArrayInputStream(rec1);
			dataInputStream=new DataInputStream(byteArrayInputStream);
			String name1=dataInputStream.readUTF();
			byte[] temp=new byte[dataInputStream.readInt()];
			dataInputStream.read(temp);
			
			byteArrayInputStream=new ByteArrayInputStream(rec2);
			dataInputStream=new DataInputStream(byteArrayInputStream);
			String name2=dataInputStream.readUTF();
			temp=new byte[dataInputStream.readInt()];
			dataInputStream.read(temp);
			
			dataInputStream.close();
			byteArrayInputStream.close();
			if(name1.compareTo(name2)>0)
			return RecordComparator.FOLLOWS;
			if(name1.compareTo(name2)<0)
			return RecordComparator.PRECEDES;
			if(name1.compareTo(name2)==0)
			return RecordComparator.EQUIVALENT;
			} 
		catch(Exception e)
			{
			e.printStackTrace();
			try {
				dataInputStream.close();
				byteArrayInputStream.close();
				}
			catch(Exception e2) { }
			}
		return RecordComparator.EQUIVALENT;
		}}, true);
		while(recordEnumeration.hasNextElement())
		{
			// The record ID is kept so that Remove can delete exactly this record later.
			recordId=recordEnumeration.nextRecordId();
			byte[] rec=recordStore.getRecord(recordId);
			ByteArrayInputStream byteArrayInputStream=new
			ByteArrayInputStream(rec);
			DataInputStream dataInputStream=new
			DataInputStream(byteArrayInputStream);
			imageName=dataInputStream.readUTF();
			int length=dataInputStream.readInt();
			imageData=null;
			imageData=new byte[length];
			dataInputStream.read(imageData);
			
			
			// On a match the loop stops with recordId, imageName and imageData all describing the
			// chosen record. With no match they describe the last record enumerated, and the view
			// item keeps its previous image.
			if(selectedName.equals(imageName))
			{
				// Image.createImage throws IllegalArgumentException for undecodable bytes, which
				// reaches commandAction and shows the view error alert.
				getViewImageItem().setImage(Image.createImage(imageData,0,imageData.length));
				getViewImageItem().setText(imageName);
				dataInputStream.close();
				byteArrayInputStream.close();
				break;}
			
			dataInputStream.close();
			byteArrayInputStream.close();
		}
		recordStore.closeRecordStore();
		recordEnumeration.destroy();
		
	}


	/*
	 * Deletes the image last opened in the view and reloads the list.
	 */
	public final void deleteImage() throws Exception
	{
		RecordStore recordStore = RecordStore.openRecordStore("images", false);
		RecordEnumeration recordEnumeration=
		recordStore.enumerateRecords(null,
		new RecordComparator() {
		public int compare(byte[] rec1,byte[] rec2) {
		ByteArrayInputStream byteArrayInputStream=null;
		DataInputStream dataInputStream=null;
		try {
			byteArrayInputStream=new ByteArrayInputStream(rec1);
			dataInputStream=new DataInputStream(byteArrayInputStream);
			String name1=dataInputStream.readUTF();
			byte[] temp=new byte[dataInputStream.readInt()];
			dataInputStream.read(temp);
			
			byteArrayInputStream=new ByteArrayInputStream(rec2);
			dataInputStream=new DataInputStream(byteArrayInputStream);
			String name2=dataInputStream.readUTF();
			temp=new byte[dataInputStream.readInt()];
			dataInputStream.read(temp);
			
			dataInputStream.close();
			byteArrayInputStream.close();
			if(name1.compareTo(name2)>0)
			return RecordComparator.FOLLOWS;
			if(name1.compareTo(name2)<0)
			return RecordComparator.PRECEDES;
			if(name1.compareTo(name2)==0)
			return RecordComparator.EQUIVALENT;
			} 
		catch(Exception e)
			{
			e.printStackTrace();
			try {
				dataInputStream.close();
				byteArrayInputStream.close();
				}
			catch(Exception e2) { }
			}
		return RecordComparator.EQUIVALENT;
		}}, true);
		// Deletes by the ID left in recordId; an ID that no longer exists throws
		// InvalidRecordIDException, which leads to the remove error alert.
		recordStore.deleteRecord(recordId);
		recordEnumeration.destroy();
		recordStore.closeRecordStore();
		// The list is emptied and refilled from the store, so the deleted name disappears. If the
		// store is now empty the list is just empty, with no alert.
		this.getViewMenu().clear();
		loadImages();
	}


public final void startSlideShow() {
	slideShowRunning=true;
	// Runs on its own thread so the five-second waits do not hold up the user interface.
	new Thread(new Runnable(){
		public void run() {
			try
			{
		    // A missing images store throws at once, and the thread goes straight to its cleanup
		    // below.
		    RecordStore recordStore = RecordStore.openRecordStore("images", false);
			
			RecordEnumeration recordEnumeration=
			recordStore.enumerateRecords(null,
			new RecordComparator() {

			public int compare(byte[] rec1,byte[] rec2) {
			ByteArrayInputStream byteArrayInputStream=null;
			DataInputStream dataInputStream=null;
			try {
				byteArrayInputStream=new ByteArrayInputStream(rec1);
				dataInputStream=new DataInputStream(byteArrayInputStream);
				String name1=dataInputStream.readUTF();
				byte[] temp=new byte[dataInputStream.readInt()];
				dataInputStream.read(temp);
				
				byteArrayInputStream=new ByteArrayInputStream(rec2);
				dataInputStream=new DataInputStream(byteArrayInputStream);
				String name2=dataInputStream.readUTF();
				temp=new byte[dataInputStream.readInt()];
				dataInputStream.read(temp);
				
				dataInputStream.close();
				byteArrayInputStream.close();
				if(name1.compareTo(name2)>0)
				return RecordComparator.FOLLOWS;
				if(name1.compareTo(name2)<0)
				return RecordComparator.PRECEDES;
				if(name1.compareTo(name2)==0)
				return RecordComparator.EQUIVALENT;
				} 
			catch(Exception e)
				{
				e.printStackTrace();
				try {
					dataInputStream.close();
					byteArrayInputStream.close();
					}
				catch(Exception e2) { }
				}
			return RecordComparator.EQUIVALENT;
			}}, true);
			
			// Continues while records remain and the Stop command has not cleared the flag.
			while(recordEnumeration.hasNextElement() &&slideShowRunning)
			{
				// Each step overwrites the shared recordId, imageName and imageData, so the view's
				// remembered record is replaced too.
				recordId=recordEnumeration.nextRecordId();
				byte[] rec=recordStore.getRecord(recordId);
				ByteArrayInputStream byteArrayInputStream=new
				ByteArrayInputStream(rec);
				DataInputStream dataInputStream=new DataInputStream(byteArrayInputStream);
				imageName=dataInputStream.readUTF();
				int length=dataInputStream.readInt();
				imageData=null;
				imageData=new byte[length];
				dataInputStream.read(imageData);


				getSlideShowImageItem().setText(imageName);
				// An undecodable record throws and ends the whole slideshow through the catch
				// below.
				getSlideShowImageItem().setImage(Image.createImage(imageData,0,imageData.length));

				dataInputStream.close();
				byteArrayInputStream.close();
				// Each image stays five seconds, so ten images take about fifty seconds.
				Thread.sleep(5000);
			}
			recordStore.closeRecordStore();
			recordEnumeration.destroy();

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Runs after the last image, after Stop and after any error. It blanks the image item
			// and shows the Images menu.
			slideShowRunning=false;
			getSlideShowImageItem().setImage(null);
			getSlideShowImageItem().setText("");
			Display.getDisplay(Main.this).setCurrent(getImagesMenu());
		}
	}).start();
	
}



public final void startVideoPreview() throws Exception
{
    // Clears the camera item left by an earlier preview so the form never holds two.
    this.getVideoRecordForm().clear();
    
    player=Manager.createPlayer("capture://video");
    
    player.realize();
    
    System.out.println("Player content type: "+player.getContentType());


    videoControl=(VideoControl)player.getControl("VideoControl");

    if (videoControl!=null)
    {
    	// With USE_GUI_PRIMITIVE and a null class name the control returns an Object, which is
    	// cast to FormItem and appended. If the object is not a FormItem, the ClassCastException
    	// reaches commandAction as a camera error.
    	this.getVideoRecordForm().append((FormItem)videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE,null));
    }
   
    // Null when the player cannot record; startRecording checks for that.
    recordControl=(RecordControl)player.getControl("RecordControl");

	player.start();	
}


/*
 * Records video into memory; a background thread stops the recording after 30 seconds.
 */
public final void startRecording() throws Exception {
	System.out.println(System.getProperty("supports.video.capture"));
	System.out.println(0);
	// Without a RecordControl the caller closes the player and shows the recording error alert.
	if(recordControl==null)
		throw new Exception("Video Recording not Supported");

	System.out.println(1);
	videoStream=new ByteArrayOutputStream();
	System.out.println(2);
	System.out.println(recordControl);
	
	if (recordControl!=null)
	{
	// Start is swapped for Stop while recording; the timer thread swaps them back when it
	// finishes.
	this.getVideoRecordForm().removeCommand(getStartCmd());
	this.getVideoRecordForm().addCommand(getStopRecordCmd());
	System.out.println(3);
	// The media API requires the output stream to be set before startRecord.
	recordControl.setRecordStream(videoStream);

	System.out.println(4);
	recordControl.startRecord();
	recording=true;

	// The timer thread adds one to time per one-second sleep and clears the flag when time reaches
	// 30, so a recording lasts about thirty seconds unless Stop comes first.
	new Thread(new Runnable(){
		public void run() {
			int time=0;
			while(recording)
			{
			try {
				time++;
				Thread.sleep(1000);
				if(time==30)
				recording=false;
				}
			catch(Exception e) { e.printStackTrace();}
			}
			try {
				recording=false;
				// stopRecord pauses capture, and commit finishes writing the clip into videoStream
				// before its bytes are copied into imageData. reset then readies the control for
				// the next recording.
				recordControl.stopRecord();
				recordControl.commit();
				imageData= videoStream.toByteArray();
				videoStream.close();
				recordControl.reset();

				getVideoRecordForm().removeCommand(getStopRecordCmd());
				getVideoRecordForm().addCommand(getStartCmd());
				}
			catch(Exception e)
			{
			e.printStackTrace();
			}
			// The name prompt is shown even when finishing the recording failed.
			Display.getDisplay(Main.this).setCurrent(getRecordNameForm());

			}}).start();
	}
}


public final void createPassword()
{
	RecordStore recordStore = null;
	
	try
	{
		// Uses the existence of the password store as the flag. Opening it means a password is
		// set, which gives the "already present" alert. An exception, such as a missing store,
		// shows the new-password form instead.
		recordStore=RecordStore.openRecordStore("password", false);
		recordStore.closeRecordStore();
	}
	catch(Exception e)
	{
		e.printStackTrace();
	Display.getDisplay(this).setCurrent(this.getPasswordNewForm());
	return;
	}
	Alert alert=new Alert("ERROR","Password already present.\nPlease use EDIT to change password." ,null,AlertType.ERROR );
	alert.setTimeout(Alert.FOREVER);
	Display.getDisplay(this).setCurrent(alert,this.getPasswordMenu());
}

public final void savePassword()
{
	// An empty entry does nothing and the form stays up.
	if (this.getNewPasswordField().getText().equals(""))
		return;
	RecordStore recordStore = null;
	try
	{
		// Reached only when createPassword found no store, so the password becomes record 1 of a
		// fresh store, the record that every check reads.
		recordStore=RecordStore.openRecordStore("password", true);
		recordStore.addRecord(this.getNewPasswordField().getText().getBytes(), 0, this.getNewPasswordField().getText().getBytes().length);
		recordStore.closeRecordStore();
	}
	catch(Exception e)
	{
		e.printStackTrace();
		Alert alert=new Alert("ERROR","Error Saving password." ,null,AlertType.ERROR );
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert,this.getPasswordMenu());
		return;
	}
	Alert alert=new Alert("INFO","Password set." ,null,AlertType.INFO );
	alert.setTimeout(Alert.FOREVER);
	Display.getDisplay(this).setCurrent(alert,this.getMainMenu());
	this.getNewPasswordField().setText("");
}

public final void showPasswordVerify()
{
	RecordStore recordStore = null;
	
	try
	{
		// Edit is offered only when a password store exists; otherwise an alert returns to the
		// password menu.
		recordStore=RecordStore.openRecordStore("password", false);
		recordStore.closeRecordStore();
	}
	catch(Exception e)
	{
		e.printStackTrace();
		Alert alert=new Alert("ERROR","No Password present.\nPlease use NEW to create password." ,null,AlertType.ERROR );
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert,this.getPasswordMenu());
	return;
	}
	Display.getDisplay(this).setCurrent(this.getPasswordVerifyForm());
}

public final void verifyOldPassword()
{
	if (this.getOldPasswordField().getText().equals(""))
		return;
	RecordStore recordStore = null;
	
	try
	{
		// Record 1 is compared as text with the typed digits. A mismatch throws so that it shares
		// the catch, and the alert, with a missing store or record.
		recordStore=RecordStore.openRecordStore("password", false);
		String storedPassword=new String(recordStore.getRecord(1));
		recordStore.closeRecordStore();
		if(!storedPassword.equals(this.getOldPasswordField().getText()))
		throw new Exception("aaa");
	}
	catch(Exception e)
	{
		e.printStackTrace();
		Alert alert=new Alert("ERROR","Incorrect Password.\nPlease try again." ,null,AlertType.ERROR );
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert,this.getPasswordVerifyForm());
	return;
	}
	// After a match the change form appears and the old entry is cleared.
	Display.getDisplay(this).setCurrent(this.getPasswordChangeForm());
	this.getOldPasswordField().setText("");
}

public final void changePassword()
{
	if (this.getNewPasswordChangeField().getText().equals(""))
		return;
	// The store is deleted and created again so the new password lands at record 1 of a fresh
	// store. If creating or writing then fails, no password remains stored.
	deletePasswordStore();
	RecordStore recordStore = null;
	
	try
	{
		recordStore=RecordStore.openRecordStore("password", true);
		recordStore.addRecord(this.getNewPasswordChangeField().getText().getBytes(), 0, this.getNewPasswordChangeField().getText().getBytes().length);
		recordStore.closeRecordStore();
	}
	catch(Exception e)
	{
		e.printStackTrace();
		Alert alert=new Alert("ERROR","Error Saving password." ,null,AlertType.ERROR );
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert,this.getPasswordMenu());
		return;
	}
	Alert alert=new Alert("INFO","Password changed." ,null,AlertType.INFO );
	alert.setTimeout(Alert.FOREVER);
	Display.getDisplay(this).setCurrent(alert,this.getMainMenu());
	this.getNewPasswordChangeField().setText("");
}

/**
 * Exceptions are printed and swallowed, so a missing store is ignored.
 */
public static void deletePasswordStore()
{
	try
	{
	RecordStore.deleteRecordStore("password");
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
}

public final void showPasswordRemove()
{
	RecordStore recordStore = null;
	
	try
	{
		// Remove is offered only when a password store exists.
		recordStore=RecordStore.openRecordStore("password", false);
		recordStore.closeRecordStore();
	}
	catch(Exception e)
	{
		e.printStackTrace();
		Alert alert=new Alert("ERROR","No Password present.\nPlease use NEW to create password." ,null,AlertType.ERROR );
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert,this.getPasswordMenu());
	return;
	}
	Display.getDisplay(this).setCurrent(this.getPasswordRemoveForm());
}

public final void removePassword()
{
	if (this.getRemovePasswordField().getText().equals(""))
		return;
	RecordStore recordStore = null;
	
	try
	{
		// Same check as verifyOldPassword: record 1 must equal the typed digits before the store
		// is deleted.
		recordStore=RecordStore.openRecordStore("password", false);
		String storedPassword=new String(recordStore.getRecord(1));
		recordStore.closeRecordStore();
		if(!storedPassword.equals(this.getRemovePasswordField().getText()))
		throw new Exception("aaa");
	}
	catch(Exception e)
	{
		e.printStackTrace();
		Alert alert=new Alert("ERROR","Incorrect password.\nPlease try again." ,null,AlertType.ERROR );
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert,this.getPasswordRemoveForm());
	return;
	}
	// Deleting the whole store removes the password, so later checks treat it as unset.
	deletePasswordStore();
	Alert alert=new Alert("ERROR","Password removed" ,null,AlertType.ERROR );
	alert.setTimeout(Alert.FOREVER);
	Display.getDisplay(this).setCurrent(alert,this.getMainMenu());
	this.getRemovePasswordField().setText("");
}



public final void showUnlockForm()
{
	
	RecordStore recordStore = null;
	
	try
	{
		// With no password store, a three-second warning is shown and then the Images menu opens
		// without any password.
		recordStore=RecordStore.openRecordStore("password", false);
		recordStore.closeRecordStore();
	}
	catch(Exception e)
	{
		e.printStackTrace();
		Alert alert=new Alert("","WARNING \nNo password found.Please set password.",null,AlertType.WARNING );
		alert.setTimeout(3000);
		Display.getDisplay(this).setCurrent(alert,this.getImagesMenu());
		return;
	}
	Display.getDisplay(this).setCurrent(this.getUnlockForm());
}

public final void unlockWithPassword()
{
	if (this.getUnlockPasswordField().getText().equals(""))
		return;
	RecordStore recordStore = null;
	
	try
	{
		// A match opens the Images menu and clears the field. A mismatch or missing record shows
		// an alert that returns to this form.
		recordStore=RecordStore.openRecordStore("password", false);
		String storedPassword=new String(recordStore.getRecord(1));
		recordStore.closeRecordStore();
		if(!storedPassword.equals(this.getUnlockPasswordField().getText()))
		throw new Exception("aaa");
	}
	catch(Exception e)
	{
		e.printStackTrace();
		Alert alert=new Alert("ERROR","Incorrect password .\nPlease try again.",null,AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert,this.getUnlockForm());
	return;
	}
	Display.getDisplay(this).setCurrent(this.getImagesMenu());
	this.getUnlockPasswordField().setText("");
}



public final void applyUpgradeCode()
{
	String temp=this.getCodeField().getText();
	if (temp.equals(""))
		return;
	// Only the exact fixed code literal upgrades. An empty entry is ignored, and any other text
	// shows the "Code Incorrect" alert and returns to this form.
	if (temp.equals("15882"))
		try{
		// The upgrade store is replaced so its only record, ID 1 in the fresh store, holds
		// "UPGRADED", the exact marker saveImageRecord checks.
		RecordStore.deleteRecordStore("upgrade");
		RecordStore recordStore=RecordStore.openRecordStore("upgrade",true);
		recordStore.addRecord("UPGRADED".getBytes(), 0, "UPGRADED".getBytes().length);
		recordStore.closeRecordStore();
		Alert alert=new Alert("THANKS","Code Correct.Enjoy!",null,AlertType.ERROR);
		alert.setTimeout(3000);
		Display.getDisplay(this).setCurrent(alert,this.getMainMenu());
		return;
		}
		catch(Exception e){
		// A failure while replacing the store returns with no alert, and the code form stays up.
		return;
		}
	Alert alert=new Alert("ERROR","Code Incorrect.",null,AlertType.ERROR);
	alert.setTimeout(Alert.FOREVER);
	Display.getDisplay(this).setCurrent(alert,this.getCodeForm());
}

}
