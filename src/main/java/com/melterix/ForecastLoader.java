package com.melterix;

import com.melterix.menu.LabelItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

/**
 * Downloads on its own thread. paint turns the failed, cancelled and finished flags into dialogs
 * and the final hand-back to the MIDlet.
 */
public final class ForecastLoader extends BaseCanvas implements Runnable {

    /* progress bar chunk size */
    private int chunkSize = 100;

    /* current progress bar position */
    private int progress = 1;

    /* data storage from the remote source */
    private byte[] data;

    /* record key*/
    private String dataKey;

    /* last error message */
    private String errorMessage = "";

    /* progress bar status text */
    private String statusText = getString(44);

    /* progress bar painter */
    private ProgressBar progressBar;

    /* has the operation finished */
    private boolean finished = false;

    /* has the operation been cancelled */
    private boolean cancelled = false;

    /* has the operation failed */
    private boolean failed = false;

    /* locations (which weather is requested for) */
    private Vector towns;

    /**
     * Creates the loader for the pending action and starts the download
     * in a worker thread.
     */
    public ForecastLoader() {
        /* switch to full screen mode */
        setFullScreenMode(fullScreen);

        // retrieve the town names
        towns = new Vector();

        // Action 4 reserves a second, empty slot. After addTown switches pendingAction to 3, the
        // next iteration fetches that town's forecast. Any other action leaves towns empty, so run
        // goes straight to finally.
        if (pendingAction == 2) {
        	// one slot per selected forecast
            towns.setSize(selectedIndices.size());
        } else if (pendingAction == 1) {
        	// add the specified town name
        	towns.addElement(encodedName);
        } else if (pendingAction == 3) {
        	// a single forecast for the current item
        	towns.setSize(1);
        } else if (pendingAction == 4) {
        	// add the specified town name
        	towns.addElement(encodedName);
        	
        	// reserve a slot for the forecast of the added town
        	towns.setSize(2);
        }
        // create the progress bar and set its value to the default maximum
        progressBar = new ProgressBar(0, canvasHeight - 13,
                canvasWidth - 1, canvasHeight - 1, chunkSize);

        /* start a worker thread */
        workerThread = new Thread(this);
        workerThread.start();
    }

    /* set status of the operation */
    private void setStatus(String text, int value) {
        this.statusText = text;
        this.progress = value;
        repaint();
        // Called from the worker thread. It blocks until the paint is done, so each status is
        // shown while the read loop runs.
        serviceRepaints();
    }

    protected final void paint(Graphics g) {
        if (failed) {
            // Cleared here, so the error dialog is drawn once. A later key press then reaches the
            // finished branch.
            failed = false;

            /* operation failed */
            loadFailed = true;
            drawDialog(g, getString(26), errorMessage);
            return;
        } else if (cancelled) {
            /* operation cancelled */
            drawDialog(g, getString(16), getString(24));
            return;
        } else if (finished) {

            /* operation finished */
            if (selectedCity == 100 &&
                    !loadFailed) {
                // The value 100 is replaced by 0 only when the load did not fail.
                selectedCity = 0;
            }
            // Cleared before saving, so this branch runs once per completed operation.
            finished = false;

            saveClimate(2);
            notifyLoadResult();
            workerThread = null;
        }
        
        /* draw the progress bar */
        progressBar.drawProgressLabel(g, progress, statusText);
    }

    /* report the result of the load to the MIDlet */
    private static void notifyLoadResult() {
    	
        ClimateControl control = (ClimateControl) midlet;
        // handleError sets pendingAction to 0, so a failure reports false. Action 4 has become 3
        // after a good reply, so it reports true.
        boolean loaded = (pendingAction == 2 ||
        		pendingAction == 3);

        control.showLoadResult(loaded);
    }

    protected final void keyPressed(int keyCode) {
        // Only sets the flag. The worker checks cancelled between bytes and between towns, then
        // stops.
        if (keyCode == keyBack) {

            // the user has hit the right softkey (Cancel)
            cancelled = true;
            repaint();
            return;
        } else if (keyCode == 0 || workerThread.isAlive() && !finished && !failed) {
            // no key but Cancel ends a download that still runs
            return;
        }

        // the operation has ended
        cancelled = false;
        finished = true;

        // wait until the thread dies
        try {
            // Waits until run has left its finally block, so no stream is still being used when
            // paint saves and returns.
            workerThread.join();
        } catch (InterruptedException exc) {
            handleError(exc);
        }

        // repaint to finish the operation and return to the main screen
        repaint();
    }

    private void closeStreams(HttpConnection httpConn, InputStream input) {
        /* close the input stream */
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException exc) {
            handleError(exc);
        }

        // close the HTTP connection
        try {
            if (httpConn != null) {
                httpConn.close();
            }
        } catch (IOException exc) {
            handleError(exc);
        }
        System.gc();
    }

    /* mark the operation as failed and store the error message */
    public final void handleError(Throwable e) {
        // Setting this to 0 makes notifyLoadResult report the load as not loaded.
        BaseCanvas.pendingAction = 0;
        failed = true;
        e.printStackTrace();
        String clazz = e.getClass().getName();
        String message = e.getMessage();

        clazz = (clazz == null ? "" : clazz);
        message = (message == null ? "" : message);
        errorMessage = clazz + " " + message;
    }

    /**
     * Retrieves the remote data governed by the params set in the constructor.
     * Invoked by the worker thread.
     */
    public final void run() {
        setStatus(getString(44), 0);

        HttpConnection httpConn = null;

        /* input response stream, record id */
        InputStream input = null;
        int length;
        String urlText = null;
        String town = null;
        int townIndex = 0;
        int townCount = towns.size();

        try {
        	while (townIndex < townCount && !cancelled && !failed) {

        		// build the request URL for the pending action
                if (pendingAction == 2) {
                	// retrieve the selected city's selector
                    cityIndex = getSelectedIndex(townIndex);
                    // cityIndex is a shared field overwritten for each town. storeRecord later
                    // reads the same value.
                    town = getCity(cityIndex).getValue();
                    // For example, with forecastVariant 0 the path ends in "/1.txt".
                    urlText = new StringBuffer().append("http://forecast.example/mob")
                    		.append(version).append("/").append(town).append("/")
                            .append(String.valueOf(forecastVariant + 1)).append(".txt")
                            .toString();
                }
                else if ((pendingAction == 1) ||
                		(pendingAction == 4)) {

                	// request the location info
                	town = (String)towns.elementAt(townIndex);
                    urlText = new StringBuffer().append("http://forecast.example/town.php?t=")
                          .append(town).toString();
                } else if (pendingAction == 3) {
                    // forecast for the current item
                    town = getCity(cityIndex).getValue();
                    urlText = new StringBuffer().append("http://forecast.example/mob")
                            .append(version).append("/").append(town).append("/")
                            .append(String.valueOf(forecastVariant + 1)).append(".txt")
                            .toString();
                }

                /* the operation has been cancelled by the user - leave */
                if (cancelled || failed) {
                    // A return inside try still runs finally, which sets finished and closes the
                    // streams.
                    return;
                }

                /* create connection based on the specified url */
                httpConn = (HttpConnection)Connector.open(urlText);

                /* specify GET request to the server */
                httpConn.setRequestMethod(HttpConnection.GET);

                /* set the status and retrieve the input stream */
                setStatus((townIndex == 0 ?
                	getString(45) : 
                	getString(46) + " " +
                    townIndex + " " + getString(106) + " " + townCount),
                    0);
                input = httpConn.openInputStream();

                /* the operation has been cancelled by the user - leave */
                if (cancelled || failed) {
                    return;
                }

                /* retrieve length of the data */
                length = (int)httpConn.getLength();

                /* check if there was any data retrieved */
                if (length > 2) {

                    // create storage for the data
                    byte[] buffer = new byte[length];

                    // map progress to the chunk scale
                    int counter = 5;
                    int dots = 0;

                    // calculate the chunk size for the available length
                    chunkSize = (length < 30 ? length : length / 30);

                    // set the appropriate maximum for the progress bar
                    progressBar.max = chunkSize;

                    // process inputstream
                    for (int element = 0; element < length && !cancelled && !failed; element++) {

                        /* read next byte to the buffer */
                        buffer[element] = (byte)input.read();

                        /* update the status when every 30th byte is processed */
                        if (++dots == 30) {
                            counter++;
                            setStatus((getString(46) + " " +
                                    townIndex + " " + getString(106) +
                                    " " + townCount),
                                    (length < 30 ? element : counter));

                            /* reset dots */
                            dots = 0;
                        }
                    }

                    /* report this town as done */
                    setStatus((getString(46) + " " +
                            (townIndex + 1) + " " + getString(106) +
                            " " + townCount), chunkSize);

                    /* the operation has been cancelled by the user - leave */
                    if (cancelled || failed) {
                        return;
                    }

                    // handle the received data
                    if (pendingAction == 2 ||
                    		pendingAction == 3) {

                        // write the data before the load is reported done
                        storeRecord(buffer, town, cityIndex);
                    } else if (pendingAction == 1 ||
                    		pendingAction == 4) {
                        // Bytes are turned into text with the platform default encoding.
                        addTown(new String(buffer));
                    }

                    /* count the downloaded bytes */
                    	sessionTraffic += length;
                } else {
                    errorMessage = getString(25);
                    failed = true;
                    closeStreams(httpConn, input);
                    return;
                }
                closeStreams(httpConn, input);
                townIndex++;
        	}
        } catch (OutOfMemoryError e) {
        	// Caught on its own because an Error is not an Exception. The buffer is sized to the
        	// whole reply.
        	handleError(e);
        	return;
        } catch (Exception e) {
            handleError(e);
        } finally {
            /* mark the operation as ended unless it was both cancelled and failed */
            if (!(cancelled && failed)) {
                // finished stays false only when the operation was both cancelled and failed.
                finished = true;
            }

            /* a cancelled or failed download leaves its connection here */
            closeStreams(httpConn, input);
            repaint();
        }
    }

    /* add town under the specified town details */
    private void addTown(String town) {
    	
    	// a six-character reply is cut to five characters
    	if (town.length() == 6){
    		// A six-character reply keeps only its first five characters.
    		town = town.substring(0, 5);
    	}
    	
        // A reply of "00000", or shorter than 3 characters, is rejected with message 9.
        if (town.equals("00000") || town.length() < 3) {
            errorMessage = getString(9);
            failed = true;
        } else {
        	cities.addElement(new LabelItem(cityName,
                    town, 0));
        	// cityIndex points at the item just added, so the next loop iteration requests its
        	// forecast.
        	if (pendingAction == 4) {
                int count = getCityCount();
                pendingAction = 3;
                cityIndex = count - 1;
            }
        }
    }

    /* store record to the corresponding location */
    private void storeRecord(byte[] data, String key, int forecastIndex) {
        /* set the class fields accordingly for shorter parameter list */
        dataKey = key;
        this.data = data;

        ((LabelItem)cities.elementAt(forecastIndex)).setState(2);
        Thread t = new Thread() {

            public final void run() {
                try {
                    writeRecord(dataKey, ForecastLoader.this.data);
                    ForecastLoader.this.data = null;
                    dataKey = null;
                } catch (NullPointerException exc) {
                    handleError(exc);
                }
            }
        };
        // run is called directly, so no new thread starts. The write finishes on the worker thread
        // before storeRecord returns. Only a NullPointerException is caught here; anything else
        // reaches the catch blocks in run.
        t.run();
    }
}
