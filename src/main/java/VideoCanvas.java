/*
 * Presents a canvas with Back and Capture commands and itself as their listener; it paints nothing
 * and ignores key and pointer input, so only the commands act.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class VideoCanvas extends Canvas implements CommandListener {
	public Main midlet;
	public Command backCommand;
	public Command captureCommand;
	
	public VideoCanvas(Main midlet) {
		this.midlet = midlet;
		try {
			setCommandListener(this);
			backCommand = new Command("Back", Command.BACK, 1);
			addCommand(backCommand);
			captureCommand = new Command("Capture", Command.SCREEN, 1);
			addCommand(captureCommand);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public void keyPressed(int keyCode) {
	}
	
	public void paint(Graphics g) {
	}
	
	public void pointerDragged(int x, int y) {
	}
	
	public void pointerPressed(int x, int y) {
	}
	
	public void pointerReleased(int x, int y) {
	}

	public void keyRepeated(int keyCode) {
	}
	
	public void keyReleased(int key) {
	}

	public void commandAction(Command command, Displayable displayable) {
		// The two commands are compared by identity. Back returns the display to
		// midlet.imagesMenu; a failed capture shows the capture error.
		if(command == backCommand) {
			midlet.getHelpText();
			Display.getDisplay(midlet).setCurrent(midlet.imagesMenu);
		}
		if(command == captureCommand) {
			try {
				midlet.captureSnapshot();
			} catch(Exception e) {
				Display.getDisplay(midlet).setCurrent(midlet.getCaptureErrorAlert());
			}
		}
	}
}
