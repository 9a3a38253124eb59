package com.melterix;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet class. Controls the global application flow
 * such as the show/exit/pause/destroy events.
 */

public class ClimateControl extends MIDlet {

    private Display display;
    private ClimateCanvas mainScreen;

    public ClimateControl() {
        display = Display.getDisplay(this);
    }

    public void startApp() {
        // create and set splash screen
        SplashScreen splashScreen = new SplashScreen();
        display.setCurrent(splashScreen);

        // start worker thread for the splash screen
        splashScreen.workerThread.start();

        // wait until worker thread finishes
        try {
            // The main screen is built only after the splash worker ends. An interrupt is
            // swallowed, so startup carries on either way.
            splashScreen.workerThread.join();
        } catch (InterruptedException e) { }

        // set the MIDlet instance
        BaseCanvas.midlet = this;

        // create the main screen and display it
        mainScreen = new ClimateCanvas();
        mainScreen.start();
    }

    /* display the main screen */
    public final void showMainScreen() {
        display.setCurrent(mainScreen);
    }

    /* show result of load operation */
    public final void showLoadResult(boolean loaded) {
        if (loaded) {
            // Throws NumberFormatException if the stored option is not a number. Only the value 1
            // plays the sound.
            int alarmSound = Integer.parseInt(BaseCanvas.optionValues[1]);

            if (alarmSound == 1) {
                AlertType.INFO.playSound(display);
            }
        }

        // Reset on every result, whether the load succeeded or not.
        BaseCanvas.optionValues[0] = "0";
        mainScreen.start();
    }

    /* activate the forecast loader screen */
    public final void startUpdate() {
        display.setCurrent(new ForecastLoader());
    }

    /* terminate the application */
    public final void exitApp() {
        try {
            // Exceptions from either call are swallowed, so a failed exit gives no feedback.
            destroyApp(false);
            notifyDestroyed();
        } catch (Exception exc) {
            // ignore
        }
    }

    /* do nothing */
    public void pauseApp() {
        // ignore
    }

    /* do nothing */
    public void destroyApp(boolean unconditional) {
        // ignore
    }
}
