/*
 * Runs every screen of the forecast application on one canvas: screenMode picks what paint draws,
 * key handlers switch modes, and each draw method builds its single Menu lazily when menu is null.
 * showCity reads a city's stored record, and parseForecast cuts it into fixed 26-character entries
 * and picks the range to show. A worker thread from startPreload renders those entries page by
 * page into off-screen images, and a thread from startAnimation steps the wind images beside each
 * row. stopLoader must run before a mode change that replaces data: it shows the loading dialog,
 * drops the menu and joins the worker by clearing loading, which also ends the animation thread.
 */
package com.melterix;

import com.melterix.menu.CheckBoxItem;
import com.melterix.menu.GradientHeader;
import com.melterix.menu.LabelItem;
import com.melterix.menu.Menu;
import com.melterix.menu.PageSelector;
import com.melterix.menu.Spacer;
import com.melterix.menu.TextField;
import com.melterix.menu.TextItem;
import com.melterix.menu.TextLabel;
import com.melterix.menu.ToggleItem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClimateCanvas 
  extends BaseCanvas { 

  /**
   * Set by handleKey on each handled key; keyRepeated ignores repeats that arrive within 100 ms of
   * it.
   */
  private long lastKeyTime;
  public int rowCount = 0;
  /**
   * firstRow and row are written by the page worker thread while it renders; pageIndex is the page
   * drawPages shows, moved by the arrow keys between 0 and pageLimit.
   */
  public int pageIndex = 0, firstRow = 0, row = 0;
  private String forecast;
  private String townName;
  /**
   * Read from optionValues[6] on each parseForecast and passed to dateForOffset as the format of
   * each row's date.
   */
  private int shownDateFormat;
  /**
   * Set by parseForecast and cleared by the worker once the first page is ready, so the switch to
   * page mode and the animation start happen once per parsed forecast.
   */
  private boolean dataReady;
  /**
   * Chooses between two main-screen messages; findCurrentDay clears it on a date match, and
   * parseForecast sets it from a negative startDay when the current entry lies outside the data.
   */
  private boolean outdated = false;
  private DateCalculator calendar;
  /**
   * startDay and startSlot come from the record's 11-character prefix; firstEntry is the first
   * entry shown and rowsPerPage how many entries fit one page image.
   */
  private int startSlot, startDay, firstEntry = 0, rowsPerPage, entryCount;
  private String dataVersion = "";
  /**
   * Index of the last page the worker has finished; the right key stops there, so a page still
   * being drawn is not shown.
   */
  private int pageLimit;
  /**
   * Allocated with rowCount slots by parseForecast and indexed by page number, one image per page.
   */
  private Image[] pageImages;
  /**
   * One windImages index per shown row, filled by the worker and read by drawPages.
   */
  private int[] rowWinds;
  private Thread animThread;
  /**
   * showTimeOverlay is held while the time key is down; firstRun limits the optional refresh to
   * the first start call; settingsChanged keeps a notice over every screen but the popups once
   * units, full-screen mode or view height change.
   */
  private boolean showTimeOverlay = false, firstRun = true, settingsChanged = false;
  /**
   * Pauses the animation thread without ending it: while false the thread only sleeps 50 ms per
   * turn.
   */
  private boolean animating = false;
  protected int screenMode, previousMode;
  /**
   * 0-main screen; 1-loading; 2-forecast pages; 4-city search;
   * 8-command menu; 16-city selection; 32-about; 64-city list;
   * 128-settings; 256-startup; 512-storage info
   */
  private boolean loading = true;
  /**
   * Holds the zone offset set by applyTimeInput; every time and date string on screen comes from
   * it.
   */
  private CalendarTime clock; 
  /**
   * savedMenuIndex is the copy closeMenu restores into menuIndex; shownCity is set to 100 when the
   * storage or about menu replaces the city view.
   */
  protected int menuIndex, savedMenuIndex, shownCity; 
  public static String timeText;
  public String statusLine;
  /**
   * Bottom y of the wind image; 58 is the clip top 26 plus the 32-pixel clip height, so the
   * image's bottom 32 rows show first.
   */
  private int windOffset = 58; 
  private String dateText, tempText, pressureRangeText, cloudText;
  private String precipitationText, humidityText, pressureValue;
  private String cloudType;  
  /**
   * Wind field of the entry last parsed, read by the worker right after parseDayData.
   */
  private String windDigit;

  /**
   * Feeds a settings PageSelector; the selectors are 1-based, so stored values get 1 added when
   * shown and 1 subtracted when saved.
   */
  private String[] variantNames = {getString(112), getString(113), getString(114)};
			     			     
  /**
   * Indexed by delta + 2 in dateForOffset, so the six names cover day deltas -2 to 3.
   */
  private String[] relativeDayNames = {getString(48),getString(49),getString(50),
                                getString(51),getString(52),getString(53)};       
    			  			   			    
  /**
   * Indexed by the entry's one-digit cloud type; the first name also suppresses the precipitation
   * unit in drawWeatherBlock.
   */
  private String cloudNames[] = {getString(54),getString(55),getString(56),
                             getString(57),getString(58),getString(59),
                             getString(60),getString(61),getString(62)};
			      
  /**
   * Indexed by (startSlot + entry) % 4, one name per quarter of a day.
   */
  private String[] quarterNames = {getString(63),getString(64),
                              getString(65),getString(66)};
			     
  private String[] dateFormatNames = {getString(28),getString(29),getString(30),
                              getString(31),getString(32)};
  
  private String[] unitNames = {getString(117),getString(118)};
  
					      
  /**
   * Each entry becomes one line of the about menu; index 13 is overwritten with free memory in
   * Kbyte whenever that menu is built.
   */
  private String[] aboutText = {getString(35)+version,
                                getString(36),"(C) Alex Smith","alexsmith.example",
				"(C) Sam Brown", "sambrown.example", getString(37),
                                "app.sambrown.example","E-Mail:","app@sambrown.example",
				getString(40),String.valueOf(initialMemory/1024) + " Kbyte",
				getString(41), ""};
 
 /**
  * Even indices are captions and odd ones are filled by updateStorageInfo; drawStorageMenu shows
  * them in order.
  */
 private String[] storageInfo = {getString(42), "", getString(43), "", getString(38), "",
                                getString(39), "", getString(109), ""};  			     
  /**
   * Rounds half the view minus the title bar down to whole rows; e.g. viewHeight 208,
   * titleBarHeight 20, menuRowHeight 16 give (104 - 20) / 16 = 5 rows and 5 * 16 + 20 = 100.
   */
  private final int maxMenuHeight = ((viewHeight/2)-titleBarHeight)/menuRowHeight*menuRowHeight + titleBarHeight;
  //************ Components PageSelectors *************
  private PageSelector variantSelector, dateFormatSelector, unitsSelector;
  //************ Components Buttons ******************
  private ToggleItem cmb1, cmb2, cmb3, cmb4;
  //************ Components ChekBoxies ******************************
  private CheckBoxItem chB1, chB2, chB3, chB4;
  //************ Components TextFields ******************************
  private TextField tf1, tf2;
  /**
   * Always item 2 of the settings menu; applyTimeInput replaces it rather than editing it.
   */
  private TextLabel statusLabel;
  /**
   * Only one menu exists at a time: draw methods build it when null, and each mode change nulls or
   * releases it so the next paint builds the new one.
   */
  private Menu menu = null;

  /**
   * The clock and calendar must exist before start, which formats the time, and before
   * parseForecast, which computes days.
   */
  public ClimateCanvas() {
    setFullScreenMode(fullScreen);
    clock = new CalendarTime();
    calendar = new DateCalculator();
  }

  /**
   * Chooses the first screen: with selectedCity 100, pending action 1 or a failed load it opens
   * the city list (actions 1 and 4) or settings; otherwise it may start one refresh, then shows
   * the selected city or the main screen.
   */
  public final void start() {
    timeText = optionValues[2];
    screenMode = 256;
    ((ClimateControl) midlet).showMainScreen();
    rebuildMenuStates();
    rebuildSelection();
    menuIndex = 0;
    // Applies the saved offset in timeText to the clock before any time is formatted; screenMode
    // is 256 here, so no menu item is touched.
    applyTimeInput();
    if (selectedCity == 100 || pendingAction == 1
                                || loadFailed) {
      loadFailed = false;
      if (pendingAction == 1 || pendingAction == 4) {
        screenMode = 64;
      } else {
        screenMode = 128;
        noSelection = true;
      }
      workerThread = null;
      statusLine = clock.formatTime() + " "
              + clock.formatDate(2, 1, 0, '.');
      releaseMenu();
      repaint();
    } else {
        // Only on the first call and with option 7 set is an update requested; the stored forecast
        // is still parsed and shown below while it runs.
        if (Integer.parseInt(optionValues[7]) == 1
	                                          && firstRun) {          
	  // Called with mode 256, so after showing the loading dialog and stopping threads the startup
	  // mode is kept.
	  stopLoader(screenMode);
	  applySelection(menuStates);
	  syncScreenSize();
          releaseMenu();
	  requestRefresh();
          ((ClimateControl) midlet).startUpdate();
        }
	firstRun = false;
	noSelection = selectedIndices.size() < 1;
	shownCity = selectedCity;
	// with no town ticked there is no forecast to show, only the main screen
	if (noSelection) {
	  screenMode = 0;
	  repaint();
	  return;
	}
        showCity(getSelectedIndex(selectedCity));
    }
  }

  /**
   * Only a city in state 2 has a stored record: its bytes become forecast and parseForecast starts
   * rendering; any other state clears outdated and falls back to the main screen.
   */
  private void showCity(int idx) {
    cityIndex = idx;
    LabelItem city;
    if (((city = getCity(idx)).getState() == 2)) {
	      forecast = new String(readRecord(
	                            city.getValue()));
	      townName = city.getLabel();
	      parseForecast();
    } else {
        outdated = false;
        screenMode = 0;
        repaint();
    }
  }

  /**
   * Calls release on the menu before dropping the reference, then asks for garbage collection
   * between screens.
   */
  private void releaseMenu() {
    if (this.menu != null) {
      menu.release();
      menu = null;
    }
    System.gc();
  }

  /**
   * Switches to the loading dialog and forces it onto the screen with serviceRepaints before the
   * joins below block, then installs the requested mode.
   */
  private void stopLoader(int mode) {
    canvasHeight = viewHeight;
    canvasWidth = viewWidth;
    screenMode = 1;
    repaint();
    serviceRepaints();
    releaseMenu();
    menu = null;
    // Clearing loading in stopPageWorker also makes the animation thread return, which the join
    // below waits for.
    stopPageWorker();
    animating = false;
    // the animation thread keeps running only when the pages are shown next
    if (animThread != null && mode != 2) {
      try {
        animThread.join();
      } catch (InterruptedException ie) {
      }
    }
    screenMode = mode;
  }

  // the page worker stops after its current page and must end before its arrays are replaced
  private void stopPageWorker() {
    loading = false;
    if (workerThread != null) {
      try {
        // Blocks the calling thread until the worker leaves its loop after its current page.
        workerThread.join();
      } catch (InterruptedException ie) {
      }
    }
  }

  /**
   * Sizes over 1024 bytes show in whole Kbyte by integer division, e.g. 5000 gives "4 Kbyte",
   * while exactly 1024 stays "1024 byte"; index 3 sums saved and session traffic.
   */
  private void updateStorageInfo() {
      int storesSize = getStoresSize();
      int availableSize = getAvailableSize();
      storageInfo[1] = sessionTraffic > 1024 ? (sessionTraffic / 1024) + " Kbyte"
              : sessionTraffic + " byte";
      storageInfo[3] = (savedTraffic + sessionTraffic) > 1024 ? ((savedTraffic + sessionTraffic) / 1024) + " Kbyte"
              : (savedTraffic + sessionTraffic) + " byte";
      storageInfo[5] = storesSize > 1024 ? (storesSize / 1024) + " Kbyte"
              : storesSize + " byte";
      storageInfo[7] = availableSize > 1024 ? (availableSize / 1024) + " Kbyte"
              : availableSize + " byte";
      storageInfo[9] = String.valueOf(countNames(listRecordStoreNames()));
  }
  
  private void parseForecast() {	
    // a page worker still drawing the stored forecast, as while an update on start loads, ends
    // before the new forecast's arrays and flags are set
    stopPageWorker();
    shownDateFormat = Integer.parseInt(optionValues[6]);
    dataReady = true;
    // Leftover height is spread over the rows, e.g. viewHeight 208, headerHeight 20, rowHeight 60:
    // 188 / 60 = 3 rows, leftover 8, 8 / 3 = 2, so rowHeight becomes 62; a later call adds
    // nothing, since the leftover is then below rowsPerPage.
    rowsPerPage = (viewHeight - headerHeight) / rowHeight;
    rowHeight += (viewHeight - headerHeight 
              - rowHeight * rowsPerPage) / rowsPerPage;
    // Each entry of the forecast is 26 characters after an 11-character prefix (10-character
    // date plus one digit); e.g. a length of 167 gives (167-11)/26 = 6 entries.
    entryCount = (forecast.length() - 11) / 26;
    // The last character of the record string is kept as a version marker; paint shows an extra
    // dialog when it is "X" and versionNotice is set.
    dataVersion = forecast.substring(forecast.length() - 1, forecast.length());
    // startDay comes from the 10-character date at the record's start and startSlot from the digit
    // after it, the slot of the first entry within its day.
    startDay = calendar.daysBetween(forecast.substring(0, 10));
    startSlot = Integer.parseInt(forecast.substring(10, 11));
    // The clock is refreshed first so findCurrentDay and getQuarterOfDay see the current time.
    clock.syncCalendar(0);
    int today = findCurrentDay();
    // Skips past entries: the matched entry plus the current quarter, less startSlot when the
    // match is entry 0 because that day starts at startSlot; e.g. match 0, startSlot 2, quarter 2
    // gives 0.
    firstEntry = today + getQuarterOfDay()
        - (today >= 1 ? 0 : startSlot);
    // If the start lies inside the data and the forecast is not outdated, only the remaining
    // entries are shown; otherwise all entries from the first.
    if (firstEntry < entryCount && !(outdated)) {
      rowCount = entryCount - firstEntry;
    } else { 
      outdated = startDay < 0;
      rowCount = entryCount;
      firstEntry = 0;
    }
    // At least two rows are always kept; stepping firstEntry back by one keeps the extra row
    // inside the data, and the check below resets to the full range if that goes negative.
    if (rowCount < 2) {
      rowCount = 2;
      firstEntry -= 1;
    }
    if (firstEntry < 0) {
      outdated = false;
      rowCount = entryCount;
      firstEntry = 0;
    }
    // New arrays for each forecast; the old worker was stopped at the top, so it no longer writes
    // into them.
    pageImages = new Image[rowCount];
    rowWinds = new int[rowCount];
    pageIndex = 0;
    startPreload();
  } 
  
  
  /**
   * Starts a worker that draws rowsPerPage rows into each page image, fills rowWinds and publishes
   * progress through pageLimit.
   */
  private void startPreload() {
    loading = true;
    workerThread = new Thread() {
        public final void run() {
          int pageNum = 0;
          pageLimit = 0;
          row = 0;
          // The loop ends once the last entry index drawn reaches rowCount - 1, or when loading
          // is cleared by stopLoader.
          while (row + 1 < rowCount) {
            if (pageImages[pageNum] == null) {
                pageImages[pageNum] = Image.createImage(canvasWidth, canvasHeight);
            }
            Graphics c = pageImages[pageNum].getGraphics();
            clearBackground(c);
            // firstRow and row are fields, so the loop test and drawHeader see the last row index
            // touched on the page.
            firstRow = pageNum * rowsPerPage;
            for (int offset = 0; offset < rowsPerPage; ++offset) {
            	row = firstRow + offset;
              if (row < rowCount) {
                parseDayData(row + firstEntry);
                // The one-character wind field is turned into an index into windImages, used later
                // to pick the preview image drawn beside each row.
                rowWinds[row] = parseHexDigit(windDigit);
                drawWeatherBlock(c, dateText, tempText,
                        humidityText, cloudText, precipitationText,
                        pressureRangeText, offset * rowHeight);
              }
            }
            drawHeader(c, firstRow, row, rowCount, townName);
            // loading is checked only after a page is drawn, so a stop ends the worker after its
            // current page, without raising pageLimit.
            if (!loading) {
              break;
            }
            // After the first page exists the view turns to page mode once per forecast; the
            // explicit repaint is needed only when windHeight is 32, since the animation thread
            // then exits at once and would not repaint.
            if (pageImages[0] != null && pageNum == 0) {
                animating = true;
                if (dataReady) {
                screenMode = 2;
                startAnimation();
                if (windHeight == 32) {
                    repaint();
                }
                dataReady = false;
              }
            }
            // Raised only after a full page; e.g. rowCount 7 and rowsPerPage 3 give pages holding
            // rows 0-2, 3-5 and 6, and pageLimit ends at 2.
            pageLimit = pageNum;
            ++pageNum;
          }
          System.gc();
        }
      };
    workerThread.start();          
  }

  /**
   * Scans entries in order and returns the index of the first one dated today.
   */
  private int findCurrentDay() {
    int day;
    String nowDate = clock.formatDate(2, 1, 0, '.');
    // Builds "dd.mm.yy" from a "dd.mm.yyyy" date so it matches the format-4 output of
    // dateForOffset; if no entry matches, the returned day equals entryCount.
    String strCurrentDay = nowDate.substring(0, 6) + nowDate.substring(8, 10);
    for (day = 0; day < entryCount; day++) {
      if (strCurrentDay.equals(dateForOffset(4, day))) {
        outdated = false;
        break;
      }
    }
    return day;
  }  

  /**
   * Splits the day into four 360-minute quarters, 0 to 3; e.g. 870 minutes gives 2.
   */
  private int getQuarterOfDay() {
    int quarter = clock.getMinutesOfDay() / 360; 
    return quarter;
  }

  /**
   * Builds "dd.mm.yy": a single-digit day or month gets a leading zero, and the year keeps its
   * third and fourth digits, so it expects a four-digit year and a 1-based month.
   */
  private static String formatDate(int day,int month,int year) {
    String days = "";
    if (day < 10) {
      days += "0";
    } 
    days += String.valueOf(day) + ".";
    if (month < 10) {
      days += "0";
    } 
    days += String.valueOf(month) + "." 
            + String.valueOf(year).substring(2,4);
    return days;
  }
  
  // get days
  private String dateForOffset(int format, int offset) {
    String days;
    int day, month, year;
    // Four entries make one day, so the entry index plus the start slot divided by 4 gives the day
    // offset from startDay.
    int dayDiff = (startSlot + offset) / 4;
    // delta counts days from the clock's date; e.g. startDay -1, startSlot 2 and offset 3 give
    // dayDiff 5 / 4 = 1 and delta 0.
    int delta = startDay + dayDiff;
    // Format 0 uses the short relative names only for delta -2 to 3, as relativeDayNames has six
    // entries; other days get the numeric date.
    if (format == 0 && delta > -3 && delta < 4) {
      days = relativeDayNames[delta+2];
    } else if(format == 1) {
      // Formats 1 to 3 pass the shift in seconds, 86400 per day.
      days = clock.getShortDate(delta
                        * 86400);
    } else if(format == 2) {
      days = clock.getDayMonthDate(delta
                        * 86400);
    } else if(format == 3) {
      days = clock.getLongDate(delta
                        * 86400);
    } else {
      // Steps one day at a time from the clock's date with a 0-based month indexing
      // calendar.daysInMonth; isLeapYear is called for each year reached before its month lengths
      // are read.
      day = clock.getDay();
      month = clock.getMonth();
      year = clock.getYear();
      calendar.isLeapYear(year);
      if (delta > 0) {
        for (int i = 0; i < delta; i++) {
            day++;
            if (day > calendar.daysInMonth[month]) {
            day = 1;
            month++;
            if (month > 11) {
              month = 0;
              year++;
              calendar.isLeapYear(year);
            }
          }
        }
      } else if (delta < 0) {
        // Going back, the day becomes the last day of the previous month, after any year change.
        for (int i = delta; i < 0; i++) {
          day--;
          if (day < 1) {
            month--;
            if (month < 0) {
              month = 11;
              year--;
              calendar.isLeapYear(year);
            }
            day = calendar.daysInMonth[month];
          }
        }
      }
      
      days = formatDate(day, month + 1, year);
    }
    return days;
  }

  /**
   * Refreshes the clock before formatting, so the overlay shows the current time on each paint.
   */
  private String getTimeText() {
    clock.syncCalendar(0);        
    return clock.formatTime();
  }

  /**
   * Turns a five-character offset into seconds for the clock's zone offset; in settings it reads
   * the text field and replaces menu item 2 with the new time or an error label.
   */
  private void applyTimeInput() {
    String timeValue = timeText;
    if (screenMode == 128) {
      timeValue = tf1.getText();
    }
    byte[] arr;
    // expected form: sign, hours 00-29, minutes 00-59
    if (timeValue.length() == 5
            && ((arr = timeValue.getBytes())[0] == '+' | arr[0] == '-')
            & arr[1] > 47 & arr[1] < 51 & arr[2] > 47 & arr[2] < 58
            & arr[3] > 47 & arr[3] < 54 & arr[4] > 47 & arr[4] < 58) {
        // e.g. "+0530" gives (5 * 60 + 30) * 60 = 19800 seconds, and "-0530" gives -19800.
        long total = ((((arr[1]-48)*10
                          + (arr[2]-48))
                          * 60) 
                          + (((arr[3]-48)*10
                          + (arr[4]-48)))) *60;
        if (arr[0] == '-') {
          total *= -1;
        }
        clock.setZoneOffset(total); 
        clock.syncCalendar(0);
        if (screenMode == 128) 
        {
          menu.removeItem(2);
          statusLine = clock.formatTime() + " " 
                          + clock.formatDate(2, 1, 0, '.');
          statusLabel = new TextLabel(statusLine);
          menu.insertItem(statusLabel, 2);
        }
    } else if (screenMode == 128) {
        menu.removeItem(2);
        statusLabel = new TextLabel(getString(33));
        menu.insertItem(statusLabel, 2);
    }
  }

  /**
   * Undoes setMenuLayout: restores Menu's static size to the full view, turns off popup placement
   * and sets the canvas size to the view.
   */
  private void syncScreenSize() {
    if (this.menu != null) 
    {
      Menu.canvasHeight = this.viewHeight;
      Menu.canvasWidth = this.viewWidth;
      this.menu.popup = false;
    }
    canvasHeight = viewHeight;		      
    canvasWidth = viewWidth;
  }

  /**
   * Draws the screen for screenMode, then any overlays on top in order: version notice, time
   * overlay, settings notice.
   */
  public final void paint(Graphics c) {   
       
    try 
    {
      
      switch (screenMode) {
        case 0:  
            this.drawMainScreen(c);
            break;
        case 1:
            this.drawDialog(c, "Climate Control", getString(99));
            break;
        case 2:
            this.drawPages(c);
            break;
        case 4:
            this.drawCitySearch(c);
            break;
        case 8:
            this.drawCommandMenu(c, getString(100));
            break;
        case 16:        
            this.drawCityPopup(c, getString(4));
            break;
        case 32: 
            this.drawAboutMenu(c);
            break;
        case 64:
            this.drawCityList(c);
            break;
        case 128:
            this.drawSettingsMenu(c);
            break;
        case 256:
            ProgressBar startupBar = new ProgressBar(0, canvasHeight - 13, canvasWidth - 1, canvasHeight - 1, 1);
            startupBar.drawProgressLabel(c, 1, getString(101));
            break;
        case 512:
            this.drawStorageMenu(c);
            break;
        default:
            break;
      }
    }
    catch (NullPointerException e) {  }
		     
    // versionNotice is cleared by the next key press, which removes this dialog.
    if (versionNotice && dataVersion.equals("X")) {
      this.drawDialog(c, getString(16), getString(10));
    }
    if (showTimeOverlay) {
      this.drawDialog(c, getString(6), getTimeText());
    }
    // Mask 0x18 covers modes 8 and 16, the popups, which hide the notice.
    if(settingsChanged && (screenMode & 0x18) == 0) {
      this.drawDialog(c, getString(16), getString(115));
    }
  }
  
  /**
   * Fills the background, draws the header and centres four lines vertically under the header and
   * horizontally by measured width.
   */
  private void drawMainScreen(Graphics c) {								
    syncScreenSize();
    c.setClip(0, 0, canvasWidth, canvasHeight);
    c.setColor(14937854);
    c.fillRect(0, 0, canvasWidth,canvasHeight);  
    String[] lines;
    int totalLines = 
                (lines = new String[]{getString(11),
                           getString(outdated ? 12 : 13),
                           getString(14) + " " + getString(2),
                           getString(15)}).length;
    this.drawHeader(c, 0, 0, 0, getString(16));
    // e.g. viewHeight 208, headerHeight 20, menuRowHeight 16: 188 / 2 - 4 * 16 / 2 = 94 - 32 = 62.
    int top = (viewHeight - headerHeight)/2
                  - totalLines*menuRowHeight/2;
    for (int i = 0; i < totalLines; i++) 
    {
      String line = lines[i];
      int offsetX = 
              this.viewWidth/2 - measureString(line)/2;
      this.drawString(c, line, offsetX, 
            top + i * menuRowHeight);
    }
    
  }

  /**
   * Draws the current page image centred, then the wind image for each row on it, indexed
   * pageIndex * rowsPerPage + i and stopping at rowCount.
   */
  private void drawPages(Graphics c) {
    syncScreenSize(); 
    Image page;
    if ((page = pageImages[pageIndex]) != null) {
      c.drawImage(page, canvasWidth / 2, 
                  canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      for (int i = 0; i < rowsPerPage
                          && pageIndex *  
                             rowsPerPage + i 
                           < rowCount; i++) {
        this.drawWindImage(c, (Image) windImages
              .elementAt(rowWinds
              [pageIndex * rowsPerPage + i]), 
                        i * rowHeight);
      }
    } 
  }

  /**
   * Clips to a 32-pixel-high window at the right edge and anchors the image's bottom at
   * windOffset, so each 32-pixel step of the animation brings another band into the window.
   */
  private void drawWindImage(Graphics c, Image windImage, int yOffset) {
    c.setClip(canvasWidth - 35, 
                  26 + yOffset, canvasWidth - 3, 32);     
    c.drawImage(windImage, canvasWidth - 35, 
          this.windOffset + yOffset , Graphics.BOTTOM | Graphics.LEFT);
  }  
        
  /**
   * Built once per visit; item order matters elsewhere: statusLabel is item 2 and the text fields
   * are items 1 and 14, which the back key and applyTimeInput rely on.
   */
  private void drawSettingsMenu(Graphics c) {
    if (this.menu == null) 
    {
      menu = new Menu(getString(3));
      this.syncScreenSize();
      menu.addItem(new GradientHeader(getString(102)));
      tf1 = new TextField(5, 1);
      TextField.canvas = this;
      tf1.setText(timeText);
      menu.addItem(tf1);
      statusLabel = new TextLabel(statusLine);
      menu.insertItem(statusLabel, 2);
      menu.addItem(new GradientHeader(getString(17)));
      variantSelector = new PageSelector(variantNames, forecastVariant 
                                      + 1);
      menu.addItem(variantSelector);
      menu.addItem(new GradientHeader(getString(18)));
      dateFormatSelector = new PageSelector(dateFormatNames, dateFormat + 1);
      menu.addItem(dateFormatSelector);
      menu.addItem(new GradientHeader(getString(116)));
      unitsSelector = new PageSelector(unitNames, units + 1);
      menu.addItem(unitsSelector);
      menu.addItem(new GradientHeader(getString(20)));
      chB1 = new CheckBoxItem(getString(21), false, false);
      chB1.checked = (Integer.parseInt(
                              optionValues[1]) == 1);
      menu.addItem(chB1);
      chB2 = new CheckBoxItem(getString(19), false, false);
      chB2.checked = (Integer.parseInt(
                              optionValues[7]) == 1);
      menu.addItem(chB2);  
      chB3 = new CheckBoxItem(getString(119), false, false);
      chB3.checked = (Integer.parseInt(
                              optionValues[3]) == 1);
      menu.addItem(chB3);
      menu.addItem(new GradientHeader(getString(107)));
      tf2 = new TextField(5, 1);
      TextField.canvas = this;
      tf2.setText(String.valueOf(viewHeight));
      menu.addItem(tf2);
      // The full-screen checkbox exists only with MIDP 2 support, and the save code reads chB4
      // under the same test.
      if (midp2Supported) {
        menu.addItem(new Spacer());
        chB4 = new CheckBoxItem("FullScreenMode", false, false);
        chB4.checked = fullScreen;
        menu.addItem(chB4);
      }
      cmb1 = new ToggleItem(getString(103));
      menu.addItem(cmb1);      
      cmb3 = new ToggleItem(getString(8));
      menu.addItem(cmb3);
      menu.addItem(new Spacer());
    }
    menu.paint(c);
  }
        
  /**
   * Builds the name field as item 0, a checkbox to load the new city at once and two buttons that
   * handleKey reacts to.
   */
  private void drawCitySearch(Graphics c) {
    if (this.menu == null) 
    {
      menu = new Menu(getString(104));
      syncScreenSize();
      tf1 = new TextField(40, 131); 
      TextField.canvas = this; 
      menu.addItem(tf1);
      menu.addItem(new Spacer());
      chB1 = new CheckBoxItem(getString(105), false, false);
      menu.addItem(chB1);      
      cmb1 = new ToggleItem(getString(7));   
      menu.addItem(cmb1);      
      cmb2 = new ToggleItem(getString(8));  
      menu.addItem(cmb2);
    }
    menu.paint(c);
  }

  /**
   * Adds the shared menuStates checkboxes themselves, so ticks made here change what
   * applySelection later reads; four buttons follow.
   */
  private void drawCityList(Graphics c) {
		if (this.menu == null) {                       
			menu = new Menu(getString(5));						    
			this.syncScreenSize();
			int itemTotal = getCityCount();
			for (int i = 0; i < itemTotal; i++) {
			    CheckBoxItem option = (CheckBoxItem) menuStates.elementAt(i);
			    menu.addItem(option);
			}						       					      				      
			cmb4 = new ToggleItem(getString(7));
			menu.addItem(cmb4);					        				      				      
			cmb1 = new ToggleItem(getString(103));
			menu.addItem(cmb1);					        				      				      
			cmb2 = new ToggleItem(getString(2));
			menu.addItem(cmb2);						        				      				      
			cmb3 = new ToggleItem(getString(8));
			menu.addItem(cmb3);					        				      				      
			menu.addItem(new Spacer());					        				      				      
		}
		menu.paint(c);
  }
  
  private void drawAboutMenu(Graphics c) {
    if (this.menu == null) {          
        this.aboutText[13] = String.valueOf(
                runtime.freeMemory() / 1024) + "Kbyte";           
            
        menu = new Menu(getString(1));
        this.syncScreenSize();
        for (int i = 0, n = this.aboutText.length; i < n;
                                                            i++) {
            menu.addItem(new TextLabel (
                    this.aboutText[i]));
        }
        
        menu.addItem(new Spacer());

    }
    menu.paint(c);
  }
											
  /**
   * Shows storageInfo as last filled; the reset button follows the two traffic lines, and the
   * other two buttons follow the storage lines.
   */
  private void drawStorageMenu(Graphics c) {
    if (menu == null) {          
      menu = new Menu(getString(108));  
      this.syncScreenSize();				
      menu.addItem(new TextLabel(storageInfo[0]));
      menu.addItem(new TextLabel(storageInfo[1]));
      menu.addItem(new TextLabel(storageInfo[2]));
      menu.addItem(new TextLabel(storageInfo[3]));
      cmb1 = new ToggleItem(getString(98));
      menu.addItem(cmb1);     
      menu.addItem(new TextLabel(storageInfo[4]));
      menu.addItem(new TextLabel(storageInfo[5]));
      menu.addItem(new TextLabel(storageInfo[6]));
      menu.addItem(new TextLabel(storageInfo[7]));
      menu.addItem(new TextLabel(storageInfo[8]));
      menu.addItem(new TextLabel(storageInfo[9]));
      cmb2 = new ToggleItem(getString(110));
      menu.addItem(cmb2);					      
      cmb3 = new ToggleItem(getString(111));
      menu.addItem(cmb3);
      menu.addItem(new Spacer());							        				      				      
    }
    menu.paint(c);
  }

/**
 * Clearing loading ends the animation thread; setMenuLayout sizes the popup, and the last chosen
 * command is preselected when menuIndex is in range.
 */
private void drawCommandMenu(Graphics c, String header)
      {
          if (this.menu == null) {
            loading = false;
            menu = new Menu(header);
            int itemTotal = this.commandNames.length;

            menu.popup = true;
            setMenuLayout(itemTotal);
            int i = 0;
            while (i < itemTotal) {										
                menu.addItem(new TextItem(this.commandNames[i]));
                i++;
              }																		
            menu.select(menuIndex <= itemTotal ? menuIndex 
                    : 0);
          }
          menu.paint(c);
   }										

    /**
     * Its selected index is what onMenuSelect stores in selectedCity.
     */
    private void drawCityPopup(Graphics c, String header) {                     
        if (this.menu == null) {
          loading = false;
          menu = new Menu(header);
          int itemTotal = selectedIndices.size();
          menu.popup = true;  
          setMenuLayout(itemTotal);
          int menuLocation = 0;
          int index = 0;
          int allItems = getCityCount();
          // Only cities with a nonzero state are listed, so the menu position of cityIndex
          // is counted separately from its list index.
          for (int i = 0; i < allItems; i++) {
              LabelItem entry;
              if ((entry = getCity(i)).getState() > 0) {
                menu.addItem(entry);
                if (i == cityIndex) {
                  menuLocation = index;
                }
                index++;
              }
            }
            menu.selectDeferred(menuLocation);
          }
        menu.paint(c);
    }
    
    private void setMenuLayout(int items) {
    	  int menuHeight = items * menuRowHeight + titleBarHeight;
        // Popups taller than half the view are clipped to maxMenuHeight, a whole number of rows plus
        // the gap.
        if (menuHeight > viewHeight / 2) {
        	menuHeight = maxMenuHeight;
        }
        // Menu's size is static, so it holds for later menus until syncScreenSize resets it.
        Menu.canvasHeight = menuHeight;
        Menu.canvasWidth = popupWidth;
    }
													    
	/**
	 * Any key dismisses the version notice; the time key in modes 0, 2, 32 and 256, those outside
	 * mask 0x2dd, shows the time overlay until keyReleased, and other keys go to handleKey.
	 */
	protected final void keyPressed(int keyCode) {
	  versionNotice = false;
	  if (keyCode == keyTime && (screenMode
	          & 0x2dd) == 0) {
	    showTimeOverlay = true;
	  } else {
	    handleKey(translateKey(keyCode));
	  }		  				
      repaint();
    }
	
	/**
	 * Repeats pass only when over 100 ms have passed since the last handled key.
	 */
	protected final void keyRepeated(int keyCode) {
      if (System.currentTimeMillis() - lastKeyTime > 100) {
        handleKey(translateKey(keyCode));
      }
	}
	
	/**
	 * The open menu gets the key first, then screen actions follow; mask 0x2c5 is modes 1, 4, 64,
	 * 128 and 512, 0x2c4 the same without 1, and 0x18 the popups 8 and 16.
	 */
	private void handleKey(int activeKey) {
	  lastKeyTime = System.currentTimeMillis();
      if (screenMode != 0 && screenMode != 2 && menu != null
                    && menu.handleKey(activeKey) == true) {
	        if (screenMode == 128) {
	          applyTimeInput();
	        }
        repaint();
      }	      
      // Only mode 2 has bit 2, so leaving the page view records it as the mode closeMenu returns
      // to.
      if ((screenMode & 2) > 0) {
          previousMode = screenMode;
          savedMenuIndex = menuIndex;
      }
      if ((activeKey == keyRight || activeKey 
                    == (gameActionEnabled ? KEY_NUM6 : keyRight)) 
                    && pageIndex < pageLimit 
		    && screenMode == 2) {
 	       pageIndex += 1;
	       repaint();
	} else if ((activeKey == keyLeft || activeKey 
	                            == (gameActionEnabled ? KEY_NUM4 : keyLeft)) 
		    && pageIndex != 0 && screenMode == 2) {
		pageIndex -= 1;
		repaint();
	}else if (activeKey == keyCityPopup && !noSelection 
                && (screenMode & 0x2c5) == 0 
                && (screenMode & 0x18) == 0) {
                screenMode = 16;
                releaseMenu();
                animating = false;
                repaint();
	} else if (activeKey == keyMenu && (screenMode & 0x2c5) == 0 
                         && (screenMode & 0x18) == 0) { 
                releaseMenu();
	        screenMode = 8;
        	repaint();
	} else if (activeKey == keyBack) { 
	    // In settings back does not close while a text field, item 1 or 14, is selected, nor in
	    // search while its field, item 0, is.
	    if ((screenMode & 0x18) > 0 || screenMode == 64 
	        || screenMode == 512 || screenMode == 32) {
                    closeMenu();
            } else if (screenMode == 128 
                    && menu.selectedIndex != 1 
             && menu.selectedIndex != 14) {
                    closeMenu();
            } else if (screenMode == 4 && menu.selectedIndex != 0) {
                    closeMenu();
            }
	} else if (activeKey == keyFire
                        && (screenMode & 0x18) > 0) {	        
                onMenuSelect();
	} else if (activeKey == keyFire &&
                        (screenMode & 0x2c4) > 0) { 
                switch (screenMode) {
                    case 4:
                        if (cmb1.isPressed()) {
                            cmb1.setPressed(false);
                            String name;
                            if ((name = tf1.getText()).length() > 0) {
                                String city = capitalize(name.charAt(0)) + name.substring(1);
                                if (chB1.checked) {
                                    addCityAndLoad(city);
                                } else {
                                    addCity(city);
                                }
                                ((ClimateControl) midlet).startUpdate();
                            }
                            return;
                        }
                        if (cmb2.isPressed()) {
                            cmb2.setPressed(false);
                            screenMode = 64;
                            menu = null;
                            repaint();
                        }
                        return;
                    case 64:
                        if (cmb1.isPressed()) {
                            cmb1.setPressed(false);
                            // The first stopLoader lets applySelection run with threads stopped;
                            // the second sets page mode before showCity.
                            stopLoader(screenMode);
                            applySelection(menuStates);
                            if (noSelection) {
                                screenMode = 0;
                                repaint();
                                return;
                            }
                            stopLoader(2);
                            showCity(getSelectedIndex(selectedCity));
                            return;
                        }
                        if (cmb2.isPressed()) {
                            cmb2.setPressed(false);
                            if (anyChecked()) {
                                stopLoader(screenMode);
                                applySelection(menuStates);
                                syncScreenSize();
                                releaseMenu();
                                requestRefresh();
                                ((ClimateControl) midlet).startUpdate();
                            }
                            return;
                        }
                        if (cmb3.isPressed()) {
                            cmb3.setPressed(false);
                            break;
                        }
                        if (cmb4.isPressed()) {
                            cmb4.setPressed(false);
                            screenMode = 4;
                            menu = null;
                            repaint();
                        }
                        return;
                    case 128:
                        if (cmb1.isPressed()) {
                            cmb1.setPressed(false);
                            // Selectors are 1-based, so 1 is subtracted to store 0-based values.
                            forecastVariant = variantSelector.getSelection() - 1;
                            dateFormat = dateFormatSelector.getSelection() - 1;
                            int newUnits = unitsSelector.getSelection() - 1;
                            if (units != newUnits) {
                                units = newUnits;
                                settingsChanged = true;
                            }
                            optionValues[1] = chB1.checked ? "1" : "0";
                            optionValues[7] = chB2.checked ? "1" : "0";
                            optionValues[3] = chB3.checked ? "1" : "0";
                            versionNotice = chB3.checked;
                            if (midp2Supported && fullScreen != chB4.checked) {
                                optionValues[9] = "1";
                                fullScreen = chB4.checked;
                                settingsChanged = true;
                            }
                            timeText = tf1.getText();
                            String heightText;
                            int newHeight;
                            // A new height is taken only above 50 and when different from the
                            // current one, and is also stored in optionValues[9].
                            if ((newHeight = Integer.parseInt(heightText = tf2.getText())) > 50
                                    && newHeight != viewHeight) {
                                optionValues[9] = heightText;
                                canvasHeight = newHeight;
                                viewHeight = newHeight;
                                settingsChanged = true;
                            }
                            saveClimate(1);
                            if (noSelection) {
                                screenMode = 0;
                                repaint();
                                return;
                            }
                            // Returns to the page view and reparses the shown city with the new
                            // settings.
                            menuIndex = savedMenuIndex;
                            stopLoader(2);
                            showCity(cityIndex);
                            return;
                        }
                        if (cmb3.isPressed()) {
                            cmb3.setPressed(false);
                            break;
                        }
                        return;
                    case 512:
                        if (cmb1.isPressed()) {
                            cmb1.setPressed(false);
                            // Counters reset; releasing the menu makes the next paint rebuild it
                            // with the new figures.
                            sessionTraffic = 0;
                            savedTraffic = 0;
                            updateStorageInfo();
                            releaseMenu();
                            repaint();
                        }
                        if (cmb2.isPressed()) {
                            cmb2.setPressed(false);
                            // After the stores are cleared no city is selected, so previousMode 0
                            // makes a later close return to the main screen.
                            clearStores();
                            noSelection = true;
                            previousMode = 0;
                            updateStorageInfo();
                            releaseMenu();
                            repaint();
                        }
                        if (cmb3.isPressed()) {
                            cmb3.setPressed(false);
                            if (noSelection) {
                                screenMode = 0;
                                repaint();
                                return;
                            }
                            break;
                        }
                        return;
                    default:
                        return;
                }
                closeMenu();
	} else if (activeKey == keyReload && anyChecked()
                    && (screenMode == 2 || screenMode == 0)) {				
            // Reload refreshes the ticked cities from the main screen or the page view.
            syncScreenSize();
            releaseMenu();
            requestCityRefresh();
            ((ClimateControl) midlet).startUpdate();
	} else if(activeKey == keySaveExit && (screenMode
	                 & 0x2dd) == 0) {
            this.saveAndExit();
        }
	}
	
	/**
	 * Hides the time overlay under the same mode mask that showed it.
	 */
	protected final void keyReleased(int keyCode) {
	  if (keyCode == keyTime && (screenMode & 0x2dd) 
	                                                                    == 0) {
 	    showTimeOverlay = false;
	    repaint();
	  }
	}
	
	/**
	 * Saves with arguments 1 and 2 before the application exits.
	 */
	private void saveAndExit() {
            saveClimate(1);
            saveClimate(2);
            ((ClimateControl) midlet).exitApp();
	}

        /**
         * Restores previousMode and the saved index and reapplies the time input; back in page
         * mode the animation restarts, because opening the menu cleared loading, otherwise a
         * repaint suffices.
         */
        private void closeMenu() {
            menuIndex = savedMenuIndex;
            screenMode = previousMode;
            applyTimeInput();
            menu = null;
            if (previousMode == 2) {
                startAnimation();
            } else {
                repaint();
            }
        }

        /**
         * In the command menu the index picks the command, 0 to 6; in the city popup it becomes
         * selectedCity, loading a different city or just closing on the same one.
         */
        private void onMenuSelect() {
            if (screenMode == 8) {
                menuIndex = menu.selectedIndex;
                switch (menuIndex) {
                    case 0:
                        if (!noSelection) {
                            stopLoader(16);
                        }
                        repaint();
                        break;
                    case 1:
                        // Refreshes only when some city is ticked; otherwise the command menu
                        // stays open.
                        if (anyChecked()) {
                            stopLoader(screenMode);
                            applySelection(menuStates);
                            syncScreenSize();
                            releaseMenu();
                            requestRefresh();
                            ((ClimateControl) midlet).startUpdate();
                        } else {
                            screenMode = 8;
                            repaint();
                        }
                        break;
                    case 2:
                        stopLoader(64);
                        releaseMenu();
                        repaint();        
                        break;
                    case 3:
                        stopLoader(128);
                        statusLine = clock.formatTime() + " "
                                + clock.formatDate(2, 1, 0, '.');
                        releaseMenu();
                        repaint();
                        break;
                    case 4:
                        shownCity = 100;
                        stopLoader(512);
                        updateStorageInfo();
                        releaseMenu();
                        repaint();
                        break;
                    case 5:
                        shownCity = 100;
                        stopLoader(32);
                        releaseMenu();
                        repaint();    
                        break;
                    case 6:
                        this.saveAndExit();
                        break;
                }
            } else {
                selectedCity = menu.selectedIndex;
                if (selectedCity != shownCity) {
                    shownCity = selectedCity;
                    stopLoader(2);
                    showCity(getSelectedIndex(selectedCity));
                } else {
                    closeMenu();
                }
            }
        }
  																														    
    /**
     * Scans menuStates and returns true at the first ticked checkbox.
     */
    private static boolean anyChecked() {
      boolean checked = false;
      int count = menuStates.size();
      for (int i = 0; i < count; i++) {
        CheckBoxItem checkBox = (CheckBoxItem) menuStates.elementAt(i);
        if (checkBox.checked) {
          checked = true;
          break;
        }
      }
      return checked;
    }
    
    /**
     * Sets both flags and starts a thread only if none is alive, so repeated calls share one
     * thread.
     */
    public final void startAnimation() {
        animating = true;
        loading = true;
        if (animThread == null 
                || !animThread.isAlive()) {
            animThread = new Thread() {
                public final void run() {
                    // Runs only while windHeight exceeds 32 and loading stays set; stopLoader
                    // clears loading to end it.
                    while (windHeight > 32) {
                        if (!loading) {
                            return;
                        }
                        if (animating) {
                            repaint();
                            try {
                                // dt is measured right after now, so each frame waits close to 150
                                // ms.
                                long now = System.currentTimeMillis();
                                long dt;
                                if ((dt = 
                                    (System.currentTimeMillis()
                                                        - now)) < 150) {
                                    synchronized (this) {
                                        wait(150 - dt);
                                    }
                                }
                            } catch (InterruptedException ie) {
                            }
                                    // e.g. windHeight 96 cycles windOffset through 58, 90 and 122;
                                    // 154 then exceeds 122 and wraps to 58, three 32-pixel frames.
                                    windOffset += 32;
                                    if (windOffset > windHeight + 26) {
                                            windOffset = 58;
                                    }
                        } else {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException ie) {
                            }
                        }
                    }
                }
            };
            animThread.start();
            Thread.yield();
        }
    }

    /**
     * Maps "a" to "d" to 10 to 13 and parses anything else as decimal.
     */
    private static int parseHexDigit(String hex) {
      return hex.equals("a") 
		    ? 10 : (hex.equals("b")
		    ? 11 : (hex.equals("c")
		    ? 12 : (hex.equals("d")
		    ? 13 : Integer.parseInt(hex)
		    )));
    }
			  
    /**
     * Reads entry day's fields at fixed offsets from day * 26: wind 11, temperature 12-19,
     * pressure range 20-27, cloud type 28, precipitation 29-30, humidity 31-36.
     */
    private void parseDayData(int day) {
      char firstChar;	  
      int start = day * 26;
      String pressureRange = forecast.substring(20 + start, 28 + start).trim();
      windDigit = forecast.substring(11 + start, 12 + start);
      tempText = forecast.substring(12 + start, 20 + start).trim().concat("\u00b0C");
      // Screens 101 pixels wide or narrower keep only the first two characters of the pressure
      // unit.
      pressureRangeText = pressureRange.concat(" " + 
                  getString(34).substring(0, canvasWidth > 101 ? 
                    getString(34).length() : 2));
      cloudType = forecast.substring(28 + start, 29 + start);
      precipitationText = forecast.substring(29 + start, 31 + start);		  
      humidityText = forecast.substring(31 + start, 37 + start).trim().concat(" %");		  
      cloudText = cloudNames[Integer.parseInt(cloudType)];		       		  
      // Low and high are characters 0-2 and 5-7 of the trimmed range; e.g. 745 and 749 give 745 +
      // 2 = 747 and 760 - 747 = 13, shown as "-13".
      int low = Integer.parseInt(pressureRange.substring(0, 3)), high = Integer.parseInt(pressureRange.substring(5, 8));
      pressureValue = String.valueOf(760 - (low + ((high - low) / 2)));
	  // A negative difference becomes "+", zero stays, a positive one gets "-".
	  this.pressureValue =  ((firstChar = this.pressureValue.charAt(0)) == '-' ? ("+" + this.pressureValue.substring(1))
                        : (firstChar == '0' ? this.pressureValue
                        : ("-" + this.pressureValue)));
      // The quarter-day name cycles through quarterNames by slot, e.g. start slot 3 and day 2 give
      // index 1.
      dateText = dateForOffset(shownDateFormat, day) + " " + quarterNames[(startSlot + day) % 4];
    }
			    
    /**
     * Draws the date through drawFooter at the row top, then five lines inside a clip limited to
     * this row.
     */
    private void drawWeatherBlock(Graphics c, String date,String temp,String humidity,String cloud,String precipitation,String pressureRange, int yOffset) {	   	              
      c.setClip(0, 0 + yOffset, canvasWidth, rowHeight);							
      this.drawFooter(c, textCodec.toBytes(date), yOffset);
      // The precipitation unit is dropped on narrow screens for long cloud names and for the first
      // cloud type.
      String precipitationUnit = canvasWidth <= 101 & cloud.length() > 5 | cloud.equals(getString(54)) ? ""
                    : " " + getString(47);
      // Centres five lines below the footer; e.g. rowHeight 62, footerHeight 14, lineSpacing 9,
      // headerHeight 20 give 20 + 14 + (24 - 22) = 36 plus yOffset.
      int col1Offset = headerHeight + footerHeight 
                + ((rowHeight - footerHeight) / 2 
                            - lineSpacing * 5 / 2)
                                + yOffset;
      this.drawString(c, temp, 1, col1Offset);
      this.drawString(c, humidity, 1, lineSpacing + col1Offset);
      this.drawString(c, cloud + precipitation + precipitationUnit,
                        1, lineSpacing * 2 + col1Offset);						                                                       
      this.drawString(c, pressureRange, 1, 
                    lineSpacing * 3 + col1Offset);
      String mmHg = pressureValue +  " " + getString(34);
      this.drawString(c, mmHg, 1, 
                      lineSpacing * 4 + col1Offset);
    }

    /**
     * Finds the character in the first table and returns the one at the same index of the second,
     * or the character unchanged when it is not listed.
     */
    private static String capitalize(char c) {
      int i = ("abwgdevzijklmnoprstufhcqyx"      
              + "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438" 
              + "\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442"
              + "\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c"
              + "\u044d\u044e\u044f").indexOf(c);
      return String.valueOf(i > -1
          ? ("ABWGDEVZIJKLMNOPRSTUFHCQYX"
            + "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418"
            + "\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422"
            + "\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c"
            + "\u042d\u042e\u042f").charAt(i) 
          : c);
    }

}
