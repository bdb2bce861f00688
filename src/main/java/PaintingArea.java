/*
 * Runs a finger-painting screen and a file browser for saving the picture, with all state in
 * static fields and selected by DRAWING_MODE. The canvas passes pointer and key events to
 * pointerPressed, pointerDragged, pointerReleased and keyPressed. It calls run each frame to
 * animate the browser list and paint to draw. Brush, eraser and shape strokes go through
 * paintingGraphics; the eraser and clear-all copy pixels back from imgTempPaintingArea, and shapes
 * are previewed in imgTempShape first. Saving lists folders with JSR-75 FileConnection on
 * background threads and writes the bytes from ComicsCreatorCanvas.getJpgByteArray. createToolBox
 * must run before any pointer event outside the browser.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

public class PaintingArea {

    /**
     * Current mode, one of the MODE_ constants, which every pointer handler, run and paint branch
     * on. All three MODE_SAVE values show the browser: MODE_SAVE is idle, while MODE_SAVE_DOWN and
     * MODE_SAVE_UP coast the list after a fling.
     */
    public static byte DRAWING_MODE = 0;
    public static final byte MODE_PAINTING = 0;
    private static final byte MODE_ERASING = 1;
    private static final byte MODE_ERASING_ALL = 2;
    private static final byte MODE_COLOR_PALLET = 3;
    private static final byte MODE_SHAPES = 4;
    private static final byte MODE_SAVE = 6;
    private static final byte MODE_SAVE_DOWN = 7;
    private static final byte MODE_SAVE_UP = 8;
    /**
     * The picture: paint centres it on screen and saveTheImage encodes it, while the pointer
     * handlers draw through paintingGraphics.
     */
    public static Image imgPaintingArea;
    /**
     * Source of the pixels the eraser and clear-all put back: each eraser stamp copies the same
     * square of this image onto the picture, and clear-all copies all of it at the origin.
     */
    public static Image imgTempPaintingArea;
    /**
     * Full-screen preview buffer for MODE_SHAPES, drawn through shapeGraphics; it is refilled from
     * imgPaintingArea before each preview so only the current shape sits on top, and paint draws
     * it over the picture in that mode.
     */
    public static Image imgTempShape;
    public static Graphics paintingGraphics, shapeGraphics;
    private static Image[] imgSizeText;
    /**
     * Stamp sizes in pixels, default 10. pointerReleased recomputes them from the slider and
     * raises anything below 4 to 4, which keeps the stroke steps (size / 4 for the brush, size / 2
     * for the eraser) at one pixel or more.
     */
    private static int brushSize = 10;
    private static int eraserSize = 10;
    private static int brushColor;
    /**
     * Top-left corner of the last stamp drawn: the touch point minus half the stamp size for brush
     * and eraser, the raw touch point for shapes. Strokes move pressedX/pressedY to each new
     * stamp, so the next drag event continues from where the line ended.
     */
    private static int pressedX, pressedY;
    private static int draggedX, draggedY;
    /**
     * Scratch values of the current stroke segment: its length, its direction in whole degrees
     * from findAngle, and the float position that walks along it.
     */
    private static int distance, angle;
    private static float x1, y1;
    /**
     * buttons[0] is the draggable toolbox frame, and 1 to 5 are the tools handled in
     * pointerReleased: brush, eraser, clear-all, colour palette and shapes. The tools are stacked
     * inside the frame and move with it.
     */
    private static Button[] buttons;
    /**
     * Set once clear-all has copied the background, so repeated taps in MODE_ERASING_ALL do
     * nothing more; releasing any tool button clears it.
     */
    private static boolean isErasedAll;


    /**
     * listStartY is the screen y of the list's top edge; listY is how many pixels the list is
     * scrolled, 0 at the top.
     */
    private static int listStartY;
    private static int listY;
    /**
     * Index of the first row that can be visible, the scroll offset divided by the row height;
     * drawing and hit tests start from it.
     */
    private static int listStartIndex;
    /**
     * diffY is how far the finger has moved from touchedY during the current drag. It is added on
     * top of listY until release, when it is folded into listY and reset to 0.
     */
    private static int diffY, touchY;
    /**
     * diffY of the previous drag event; comparing it with diffY at release tells which way the
     * finger was last moving.
     */
    private static int preDiffY;
    /**
     * visibleClipHeight is the list band height (7 rows). totalClipHeight is the height of all
     * rows, kept no lower than visibleClipHeight, so the scroll limit totalClipHeight -
     * visibleClipHeight is never negative.
     */
    private static int visibleClipHeight;
    private static int totalClipHeight;
    /**
     * The last two drag y values, written alternately through dragIndex; half their difference
     * becomes the fling speed at release.
     */
    private static int[] dragY = new int[2];
    private static int dragIndex;
    /**
     * Grows by one per drag event while the list is touched, is set from dragY at release, and
     * decays in run while the list coasts.
     */
    private static int speed;
    /**
     * Row height, 35 px after resetForSaveImage; run divides by it, so it must be set before the
     * browser mode is entered, which reset_For_MODE_SAVE does.
     */
    private static int listEachHeight;
    /**
     * 0 while the list is untouched, 1 while a press or drag on the list is in progress.
     */
    private static byte state;
    private static Enumeration browseEnum;
    /**
     * Open connection of the folder being listed, or null at the roots before the first one is
     * opened.
     */
    private static FileConnection browseListCon;
    private static String previousPath;
    private static String storePath = "file:///";
    /**
     * Folder depth of the listing: 0 shows the file system roots, each opened folder adds 1, and
     * pressBack removes 1.
     */
    private static byte browseIndex;
    /**
     * Highlighted row index, or -1 for none.
     */
    private static int selectedRow;
    private static boolean showScrollBar;
    /**
     * scrollRatio is how many list pixels map to one pixel of scroll bar travel; scrollY is the
     * bar's offset inside the band.
     */
    private static int scrollBarHeight, scrollY, scrollRatio;
    private static Image imgBrowseBg;
    /**
     * Entries of the current listing, roots or folder items as the file API returns them, shown
     * one per row.
     */
    private static Vector vectBrowser;
    /**
     * Shared by both screens: the painting screen places it at the top right and the browser moves
     * it to (195, 280), so each exit from the browser puts it back.
     */
    public static Button buttonBack = new Button(ComicsCreatorCanvas.GAME_WIDTH - 82, 15, "/res/backButton0.png", "/res/backButton1.png");
    private static Button buttonClose;
    private static Button buttonSave = new Button(ComicsCreatorCanvas.GAME_WIDTH - 150, ComicsCreatorCanvas.GAME_HEIGHT - 75, "/res/saveButton0.png", "/res/saveButton1.png");
    /**
     * Plain coloured button that shows the file name with a blinking caret and opens the name
     * TextBox when released.
     */
    private static Button buttonTextBox = new Button((ComicsCreatorCanvas.GAME_WIDTH >> 1) - 10, (ComicsCreatorCanvas.GAME_HEIGHT >> 1) - 10, 295, 40, 0x00FFFFFF, 0x00CCCCFF);
    /**
     * touchedY is where the current press began; currentY follows the last pointer y.
     */
    private static int touchedY;
    private static int currentY;
    /**
     * Name to save under. keyPressed and the TextBox both cap it at 10 characters, and an empty
     * name blocks saving.
     */
    private static String fileName = "fileName1.jpg";
    private static Button buttonBarSlider;
    private static Image imgBar;
    /**
     * 0 hides the size slider, 1 shows it for the brush and 2 for the eraser; the value also
     * indexes buttons, so the slider sits on the row of that tool.
     */
    private static byte showSlideBar;
    /**
     * True from the moment saveTheImage is called until its thread ends; the pointer handlers
     * ignore input meanwhile, and paint blinks a wait message.
     */
    private static boolean isSaving;
    private static Button buttonColorPallet, buttonCloseColPal;
    private static Button buttonShapes[];
    private static boolean showShapes;
    private static byte selectedShape;
    private static Image imgColorSelector;
    /**
     * Palette cell pressed last, or -1 when the release missed it. Both start at 0, so before the
     * palette is first opened the brush button sets black, because colors is still null.
     */
    private static byte colorSelectRow, colorSelectCol;
    private static int[][] colors;
    /**
     * Frame counter stepped by run in the browser. Its low bit blinks the caret; while saving it
     * wraps to 0 after passing 10, so the wait message shows for about half of each cycle.
     */
    private static byte counter;
    /**
     * Name entry screen, non-null only while it is shown; commandAction matches commands against
     * it.
     */
    protected static TextBox textBox;
    private static Command ok;
    private static Command cancel;
    // tan of 0..45 degrees, scaled by 1024
    public static final short[] tanValue = {0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274,
        294, 313, 333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640, 665, 691, 717, 744,
        772, 800, 829, 859, 890, 922, 955, 989, 1024};

    /**
     * Per-frame step that acts only in the three browser modes; every other mode does nothing
     * here.
     */
    public static void run() {
        switch (DRAWING_MODE) {
            case MODE_SAVE:
                counter++;
                if (state == 0) {
                    // Overscroll spring-back: a list left above the top or below the last page
                    // moves 10 px a frame toward the limit, e.g. listY -25 goes to -15, -5, then
                    // 0, and the bar stays shown until it settles.
                    if (listY < 0) {
                        listY += 10;
                        if (listY > 0) {
                            listY = 0;
                        }
                        scrollY = listY / scrollRatio;
                        showScrollBar = true;
                    } else if (listY > totalClipHeight - visibleClipHeight) {
                        listY -= 10;
                        if (listY < totalClipHeight - visibleClipHeight) {
                            listY = totalClipHeight - visibleClipHeight;
                        }
                        scrollY = listY / scrollRatio;
                        showScrollBar = true;
                    } else {
                        System.gc();
                        // The bar is hidden only while the list rests inside its limits and is
                        // untouched.
                        showScrollBar = false;
                    }
                } else {
                    showScrollBar = true;
                }
                // Recomputed every frame so paint starts from the first row on screen, e.g. listY
                // 80 with no drag and 35 px rows gives 2; a negative result while dragged past the
                // top is clamped to 0.
                listStartIndex = (listY - diffY) / listEachHeight;
                if (listStartIndex < 0) {
                    listStartIndex = 0;
                }
                // Even frames show the name followed by a caret and odd frames the name alone, so
                // the caret blinks at half the frame rate; an empty name blinks the caret by
                // itself.
                if (fileName.length() > 0) {
                    if ((counter & 1) == 0) {
                        buttonTextBox.name = fileName + "|";
                    } else {
                        buttonTextBox.name = fileName;
                    }
                } else {
                    if ((counter & 1) == 0) {
                        buttonTextBox.name = "|";
                    } else {
                        buttonTextBox.name = fileName;
                    }
                }
                if (isSaving) {
                    if (counter > 10) {
                        counter = 0;
                    }
                }
                break;
            case MODE_SAVE_DOWN:
                // Fling toward the top: speed first loses 1 and then a tenth of itself, e.g. 30
                // becomes 29 and then 27. While it stays positive, listY drops by 10 plus speed
                // and stops at 0.
                speed--;
                speed = speed - (speed / 10);
                if (speed > 0) {
                    if (listY > 0) {
                        listY -= (10 + speed);
                        if (listY < 0) {
                            listY = 0;
                        }
                    } else {
                        speed = 0;
                    }
                    listStartIndex = (listY - diffY) / listEachHeight;
                    if (listStartIndex < 0) {
                        listStartIndex = 0;
                    }
                } else {
                    // Once the fling has died, listY steps down 10 px a frame to the top edge of
                    // row listStartIndex and is then set exactly there, so the list rests aligned
                    // to a row before returning to MODE_SAVE.
                    if (listY > listStartIndex * listEachHeight) {
                        listY -= 10;
                    } else {
                        listY = listStartIndex * listEachHeight;
                        speed = 0;
                        DRAWING_MODE = MODE_SAVE;
                    }
                }
                scrollY = listY / scrollRatio;
                showScrollBar = true;
                break;
            // Fling toward the end, the mirror of MODE_SAVE_DOWN. Its limit is totalClipHeight
            // minus one row rather than minus the visible band, so the list can pass the last
            // page; after the snap to the next row boundary, MODE_SAVE pulls it back.
            case MODE_SAVE_UP:
                speed--;
                speed = speed - (speed / 10);
                if (speed > 0) {
                    if (listY < totalClipHeight - listEachHeight) {
                        listY += (10 + speed);
                        if (listY > totalClipHeight - listEachHeight) {
                            listY = totalClipHeight - listEachHeight;
                        }
                    } else {
                        speed = 0;
                    }
                    listStartIndex = (listY - diffY) / listEachHeight;
                    if (listStartIndex < 0) {
                        listStartIndex = 0;
                    }
                } else {
                    if (listY < (listStartIndex + 1) * listEachHeight) {
                        listY += 10;
                    } else {
                        listY = (listStartIndex + 1) * listEachHeight;
                        speed = 0;
                        DRAWING_MODE = MODE_SAVE;
                    }
                }
                scrollY = listY / scrollRatio;
                showScrollBar = true;
                break;
            default:
                break;
        }
    }

    /**
     * Builds the toolbox once, and later calls keep the existing buttons and positions. Tools are
     * stacked from 37 px below the frame's top, 5 px in from its left and 2 px apart;
     * pointerDragged reapplies the same offsets when the frame moves. A failed image load is
     * swallowed and leaves imgBar or the size labels null.
     */
    public static void createToolBox() {
        if (buttons == null) {
            buttons = new Button[6];
            buttons[0] = new Button(10, 10, "/res/drawing/toolBox.png", null);
            buttons[1] = new Button(buttons[0].x + 5, buttons[0].y + 37, "/res/drawing/brush0.png", "/res/drawing/brush1.png");
            buttons[2] = new Button(buttons[0].x + 5, buttons[1].y + buttons[1].height + 2, "/res/drawing/eraser0.png", "/res/drawing/eraser1.png");
            buttons[3] = new Button(buttons[0].x + 5, buttons[2].y + buttons[2].height + 2, "/res/drawing/clearall0.png", "/res/drawing/clearall1.png");
            buttons[4] = new Button(buttons[0].x + 5, buttons[3].y + buttons[3].height + 2, "/res/drawing/colorPallet0.png", "/res/drawing/colorPallet1.png");
            buttons[5] = new Button(buttons[0].x + 5, buttons[4].y + buttons[4].height + 2, "/res/drawing/shape0.png", "/res/drawing/shape1.png");
            buttons[0].setMovable(true);
            buttonBarSlider = new Button(buttons[0].x + buttons[0].width, 0, "/res/drawing/bar1.png", null);
            buttonBarSlider.setMovable(true);
            try {
                imgBar = Image.createImage("/res/drawing/bar0.png");
                imgSizeText = new Image[2];
                imgSizeText[0] = Image.createImage("/res/drawing/brushsizetext.png");
                imgSizeText[1] = Image.createImage("/res/drawing/erasersizetext.png");
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Direction from (ox, oy) to (tx, ty) in whole degrees from 0 to 360, measured with y growing
     * down the screen, so cos and sin of it step a stroke the right way. It scales the smaller of
     * |dx| and |dy| over the larger by 1024, finds the first table angle whose tangent reaches
     * that ratio, then mirrors the result into the right octant and quadrant.
     */
    public static final int findAngle(int ox, int oy, int tx, int ty) {
        int dx = Math.abs(tx - ox);
        int dy = Math.abs(ty - oy);

        int ratio = 0;       // tan of the smaller angle, scaled by 1024
        if (dx != 0 && dy != 0) {
            if (dx >= dy) {
                ratio = (dy << 10) / dx;
            } else {
                ratio = (dx << 10) / dy;
            }
        }
        int deg = 0;
        // 0 means one delta is zero or under 1/1024 of the other, and gives 0 degrees; 1024 means
        // dx equals dy.
        switch (ratio) {
            case 0:
                deg = ratio;
                break;
            case 1024:
                deg = 45;
                break;
            default:
                // Each start index sits just past an entry whose tangent is below the ratio, so
                // the linear search only climbs within one band of about nine entries and ends on
                // the smallest degree with tanValue[deg] >= ratio. E.g. dx 100 and dy 50 give
                // ratio 512, which starts at 19 and climbs to 27.
                if (ratio < 181) {
                    deg = 1;
                } else if (ratio < 353) {
                    deg = 10;
                } else if (ratio < 544) {
                    deg = 19;
                } else if (ratio < 772) {
                    deg = 28;
                } else {
                    deg = 37;
                }
                while (ratio > tanValue[deg]) {
                    deg++;
                }
        }
        // Mirrors to the other octant when the move is steeper than 45 degrees, then to the left
        // half when x decreases and to the upper half when y decreases. E.g. 27 with tx < ox and
        // ty < oy becomes 153 and then 207; a straight move up (dx 0) becomes 90 and then 270.
        deg = ((dx >= dy) ? (deg) : (90 - deg));
        if (tx < ox) {
            deg = 180 - deg;
        }
        if (ty < oy) {
            deg = 360 - deg;
        }
        return deg;
    }

    /**
     * Integer square root by Newton's method, used for stroke lengths. Negative input gives 0, and
     * 0 to 2 give 1. The iteration runs on i - 1, rounds each step up and stops when the estimate
     * repeats; e.g. 100 works on 99 and goes 99, 50, 26, 15, 11, 10, 10, returning 10.
     */
    public static int sqrt(long i) {
        if (i < 0) {
            return 0;
        } else if (i < 3) {
            return 1;
        }
        i -= 1;
        long j = i;
        long k = 0;
        while (j != k) {
            k = j;
            j = (k + i / k + 1) >> 1;
        }
        return (int) j;
    }

    /**
     * Sizes the scroll bar for the current totalClipHeight and visibleClipHeight, so both must be
     * set first, and puts it back at the top. If the hidden part fits in the band less 20 px, the
     * bar moves one pixel per list pixel and shrinks by the hidden height: 10 rows of 35 px leave
     * 105 hidden and a 140 px bar that ends at the band bottom at full scroll. Otherwise list
     * pixels are divided by scrollRatio: 1050 px of rows leave 805 hidden, ratio 4 and a 45 px
     * bar.
     */
    private static void resetScrollBar() {
        int remainingHeight = totalClipHeight - visibleClipHeight;
        scrollBarHeight = visibleClipHeight;
        scrollY = 0;
        if (remainingHeight < scrollBarHeight - 20) {
            scrollRatio = 1;
            scrollBarHeight -= remainingHeight;
        } else {
            scrollRatio = (remainingHeight / (scrollBarHeight - 20)) + 1;
            scrollBarHeight -= remainingHeight / scrollRatio;
            scrollBarHeight += remainingHeight % (scrollRatio);
        }
    }

    /**
     * Restores the browser geometry, 35 px rows with 7 visible below a 35 px top offset, and
     * scrolls back to the first row. Its resetScrollBar call uses the totalClipHeight still set
     * from the previous listing, so each caller sets the new total afterwards and calls
     * resetScrollBar again.
     */
    private static void resetForSaveImage() {
        listEachHeight = 35;
        visibleClipHeight = listEachHeight * 7;
        listStartY = 35;
        listY = 0;
        listStartIndex = 0;
        scrollY = listStartY;
        scrollBarHeight = 6 * listEachHeight;
        resetScrollBar();
    }

    private static void reset_For_MODE_SAVE() {
        if (buttonClose == null) {
            buttonClose = new Button(ComicsCreatorCanvas.GAME_WIDTH >> 1, ComicsCreatorCanvas.GAME_HEIGHT - 60, "/res/closeButton0.png", "/res/closeButton1.png");
        }
        if (imgBrowseBg == null) {
            try {
                imgBrowseBg = Image.createImage("/res/MainMenu/bg1.png");
            } catch (Exception e) {
            }
        }

        resetForSaveImage();
        selectedRow = -1;
        if (vectBrowser == null) {
            vectBrowser = new Vector();
        } else {
            vectBrowser.setSize(0);
        }
        browseListCon = null;
        browseIndex = 0;
        browseEnum = FileSystemRegistry.listRoots();
        while (browseEnum.hasMoreElements()) {
            vectBrowser.addElement(browseEnum.nextElement());
        }
        buttonBack.x = 195;
        buttonBack.y = 280;
        totalClipHeight = vectBrowser.size() * listEachHeight;
        if (totalClipHeight < visibleClipHeight) {
            totalClipHeight = visibleClipHeight;
        }
        resetScrollBar();
        storePath = "file:///";
        // Places the name text 10 px in from the text box's left edge and centres it vertically
        // for the canvas font.
        buttonTextBox.nameX = buttonTextBox.x + 10;
        buttonTextBox.nameY = buttonTextBox.y + ((buttonTextBox.height - ComicsCreatorCanvas.font.getHeight()) >> 1);
    }

    /**
     * Opens the highlighted entry on a separate thread, because the file connection calls can
     * block and can show a permission prompt. The list vector and browseListCon are replaced from
     * this thread; the list between two frames of the canvas thread, which paints it.
     */
    private static void pressOk() {
        Thread okThread = new Thread() {

            public void run() {
                try {
                    if (browseListCon == null || browseIndex == 0) {
                        if (browseListCon != null) {
                            try {
                                browseListCon.close();
                            } catch (Exception e) {
                            }
                            browseListCon = null;
                        }
                        browseListCon = (FileConnection) Connector.open("file:///" + vectBrowser.elementAt(selectedRow));
                        browseEnum = browseListCon.list();
                        browseIndex = 1;
                        // Only the vector rebuild holds the canvas lock; the connection and the
                        // scroll geometry are set outside it.
                        synchronized (ComicsCreatorCanvas.midlet.canvas) {
                            vectBrowser.removeAllElements();
                            while (browseEnum.hasMoreElements()) {
                                vectBrowser.addElement(browseEnum.nextElement());
                            }
                        }

                        // Scroll state is reset only after the new rows are in, because
                        // totalClipHeight depends on their count; a root with no entries still
                        // gets a full-band total.
                        resetForSaveImage();
                        totalClipHeight = vectBrowser.size() * listEachHeight;
                        if (totalClipHeight < visibleClipHeight) {
                            totalClipHeight = visibleClipHeight;
                        }
                        resetScrollBar();
                        // The connection's URL becomes the save folder, so once a root is opened
                        // the save check on storePath's length passes.
                        storePath = browseListCon.getURL();
                    } else {
                        // Deeper than the roots, a name containing a dot is treated as a file.
                        // Picking a file with one of the listed image extensions copies its name
                        // into fileName, so saving writes over that file; other dotted names are
                        // ignored.
                        String itemName = String.valueOf(vectBrowser.elementAt(selectedRow));
                        if (itemName.indexOf(".") != -1) {
                            if (itemName.indexOf(".jpeg") != -1 || itemName.indexOf(".jpg") != -1 || itemName.indexOf(".JPEG") != -1 || itemName.indexOf(".JPG") != -1 || itemName.indexOf(".png") != -1 || itemName.indexOf(".PNG") != -1) {
                                fileName = itemName;
                            }
                        } else {
                            // A name without a dot is taken to be a folder. list() returns folder
                            // names ending in '/', so plain concatenation builds a valid URL. It is
                            // listed before the open folder is let go, so a name that is no folder
                            // leaves the browser where it was.
                            String folderPath = browseListCon.getURL() + itemName;
                            FileConnection folderCon = (FileConnection) Connector.open(folderPath);
                            try {
                                browseEnum = folderCon.list();
                            } catch (IOException ioe) {
                                folderCon.close();
                                throw ioe;
                            }
                            storePath = folderPath;
                            if (browseListCon != null) {
                                try {
                                    browseListCon.close();
                                } catch (Exception e) {
                                }
                                browseListCon = null;
                            }
                            browseListCon = folderCon;
                            // Depth grows only when the opened target reports itself as a
                            // directory.
                            if (browseListCon.isDirectory()) {
                                browseIndex++;
                            }
                            synchronized (ComicsCreatorCanvas.midlet.canvas) {
                                vectBrowser.removeAllElements();
                                while (browseEnum.hasMoreElements()) {
                                    vectBrowser.addElement(browseEnum.nextElement());
                                }
                            }
                            resetForSaveImage();
                            totalClipHeight = vectBrowser.size() * listEachHeight;
                            if (totalClipHeight < visibleClipHeight) {
                                totalClipHeight = visibleClipHeight;
                            }
                            resetScrollBar();
                        }
                    }
                } catch (SecurityException se) {
                    ComicsCreatorCanvas.COMICS_MODE = 29;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("error in pressOk()");
                }
            }
        };
        // Returns at once; the listing changes on a later frame, when the thread finishes.
        okThread.start();
    }

    /**
     * Steps the browser up one level, or leaves it for the painting screen when already at the
     * roots. Going up from depth 1 lists the roots again and keeps the root connection open, which
     * pressOk closes before opening the next root. Deeper levels move the same connection to its
     * parent with setFileConnection("..") and list it again. Any failure is ignored and leaves the
     * state as far as it got.
     */
    private static void pressBack() {
        try {
            if (browseIndex == 0) {
                if (browseListCon != null) {
                    browseListCon.close();
                    browseListCon = null;
                }
                buttonBack.setXY(ComicsCreatorCanvas.GAME_WIDTH - 82, 15);
                DRAWING_MODE = PaintingArea.MODE_PAINTING;
            } else {
                browseIndex--;
                if (browseIndex == 0) {
                    browseEnum = FileSystemRegistry.listRoots();
                    storePath = "file:///";
                } else {
                    browseListCon.setFileConnection("..");
                    browseEnum = browseListCon.list();
                    storePath = browseListCon.getURL();
                }
                vectBrowser.removeAllElements();
                while (browseEnum.hasMoreElements()) {
                    vectBrowser.addElement(browseEnum.nextElement());
                }
                totalClipHeight = vectBrowser.size() * listEachHeight;
                if (totalClipHeight < visibleClipHeight) {
                    totalClipHeight = visibleClipHeight;
                }
                resetScrollBar();
            }
        } catch (Exception e) {
        }
    }

    // shows a TextBox with OK and CANCEL commands for entering the file name
    private static void showTextBox(String title, String text) {
        // The placeholder "Untitled" is not put into the field, so the user starts with an empty
        // field.
        if (text.trim().equals("Untitled")) {
            text = "";
        }
        textBox = null;//TextBox(title,text,max chars,cons)
        if (DRAWING_MODE == MODE_SAVE) {
            // The input is limited to 10 characters with ANY constraints, the same limit that
            // keyPressed enforces.
            textBox = new TextBox(title, text, 10, TextField.ANY);
            textBox.setCommandListener(ComicsCreatorCanvas.midlet.canvas);
            if (ok == null) {
                // The cancel command is rebuilt on every call, so the `command == cancel` check
                // only matches the command attached to the current box.
                ok = new Command("OK", Command.OK, 0);
            }
            cancel = new Command("CANCEL", Command.CANCEL, 1);
            textBox.addCommand(ok);
            textBox.addCommand(cancel);
        }
        ComicsCreatorCanvas.midlet.display.setCurrent(textBox);
    }

    // handles the commands of the file name TextBox and returns to the canvas
    protected static void commandAction(Command command, Displayable displayable) {
        if (displayable == textBox) {
            if (DRAWING_MODE == MODE_SAVE) {
                if (command == ok) {
                    String str = textBox.getString().trim();
                    if (str.length() > 0) {
                        fileName = str;
                    }
                } else if (command == cancel) {
                    fileName = "";
                }
            }
            buttonTextBox.isReleased(0, 0);
            ComicsCreatorCanvas.midlet.display.setCurrent(ComicsCreatorCanvas.midlet.canvas);
            textBox = null;
        }
    }

    /**
     * In the browser, letter and digit key codes append a character to the name until it is 10
     * long, and key code 8 deletes the last one; other keys and other modes are ignored.
     */
    public static void keyPressed(int keyCode) {
        if (DRAWING_MODE == MODE_SAVE) {
            if ((keyCode >= '0' && keyCode <= '9')
                    || (keyCode >= 'A' && keyCode <= 'Z')
                    || (keyCode >= 'a' && keyCode <= 'z')) {
                if (fileName.length() < 10) {
                    // Maps the character code into ComicsCreatorCanvas.keyPad: after subtracting
                    // 33, the high nibble picks the row and the low nibble the column. E.g. 'A'
                    // (65) gives 32, row 2 and column 0; '0' (48) gives 15, row 0 and column 15.
                    keyCode -= 33;
                    fileName += ComicsCreatorCanvas.keyPad[keyCode >> 4][keyCode & 0x0F];
                }
            } else if (keyCode == 8) {
                if (fileName.length() > 0) {
                    fileName = fileName.substring(0, fileName.length() - 1);
                }
            }
        }
    }

    /**
     * Starts a touch. In the browser it tests back, close, save and the name box in that order,
     * and otherwise starts a list drag that selects the row under the finger. On the painting
     * screen the save button, the tools and the toolbox frame take the touch first, and only then
     * is the current tool applied at the touch point.
     */
    public static void pointerPressed(int x, int y) {
        if (isSaving) {
            return;
        }
        // A touch stops a list that still coasts after a fling; the browser takes the touch.
        if (DRAWING_MODE == MODE_SAVE_DOWN || DRAWING_MODE == MODE_SAVE_UP) {
            DRAWING_MODE = MODE_SAVE;
        }
        boolean result = false;
        if (DRAWING_MODE == MODE_SAVE) {
            result = buttonBack.isPressed(x, y);
            if (!result) {
                result = buttonClose.isPressed(x, y);
                if (!result) {
                    result = buttonSave.isPressed(x, y);
                    if (!result) {
                        result = buttonTextBox.isPressed(x, y);
                        // The list reacts only between x 20 and 270, the band paint draws rows in,
                        // and only when no list gesture is running. state 1 then makes
                        // pointerDragged and pointerReleased treat the touch as a list gesture.
                        if (!result && (x > 20 && x < 270)) {
                            if (state == 0) {
                                showScrollBar = true;
                                state = 1;
                                touchedY = y;
                                currentY = y;
                                preDiffY = 0;
                                diffY = 0;
                                speed = 0;
                                int tempY = 0;
                                // Row i's top is listStartY - listY + i * listEachHeight + diffY,
                                // the same formula paint uses; e.g. listY 70, row 2 and no drag
                                // give 35, the band top. Rows count only in the left half of the
                                // screen, and the loop stops at the first row below the band.
                                for (int i = listStartIndex; i < vectBrowser.size(); i++) {
                                    tempY = listStartY - listY + (i * listEachHeight) + diffY;
                                    if (y > tempY && y < tempY + listEachHeight && x > 0 && x < (ComicsCreatorCanvas.GAME_WIDTH >> 1)) {
                                        selectedRow = i;
                                        result = true;
                                        return;
                                    }
                                    if (tempY > listStartY + visibleClipHeight) {
                                        return;
                                    }
                                }//library browser
                            }
                        }
                    }
                }
            }
            // Every browser touch ends here, so the painting tools below never see it.
            return;
        }
        // Each test runs only if nothing earlier claimed the touch; in palette mode the palette's
        // result replaces the save button's.
        result = buttonSave.isPressed(x, y);
        if (DRAWING_MODE == MODE_COLOR_PALLET) {
            result = buttonColorPallet.isPressed(x, y);
        }
        if (!result) {
            for (byte i = 1; i < buttons.length; i++) {
                result = buttons[i].isPressed(x, y);
                if (result) {
                    break;
                }
            }
        }
        if (!result) {
            result = buttons[0].isPressed(x, y);
        }
        touchedY = y;
        currentY = y;
        // With the palette open, the touch always passes the tool tests and reaches the palette
        // case below, which tests the close button and the colour cells itself; clearing the
        // palette's state here lets that test start fresh.
        if (DRAWING_MODE == MODE_COLOR_PALLET) {
            result = false;
            buttonColorPallet.buttonState = 0;
        }
        if (!result) {
            result = buttonBack.isPressed(x, y);
            if (!result) {
                switch (DRAWING_MODE) {
                    case MODE_PAINTING:
                        // Stamps are placed by their top-left corner, so the touch point is moved
                        // back by half the brush size to centre the dot under the finger; e.g.
                        // touch x 100 with size 10 gives 95.
                        pressedX = x - (brushSize >> 1);
                        pressedY = y - (brushSize >> 1);
                        draggedX = pressedX;
                        draggedY = pressedY;
                        // While the brush slider is shown, the touch belongs to it: a touch
                        // elsewhere only hides the slider and paints nothing.
                        if (showSlideBar == 1) {
                            result = buttonBarSlider.isPressed(x, y);
                            if (!result) {
                                showSlideBar = 0;
                            }
                            result = true;
                        }
                        if (!result) {
                            paintingGraphics.setColor(brushColor);
                            paintingGraphics.fillRoundRect(pressedX, pressedY, brushSize, brushSize, brushSize, brushSize);
                        }

                        break;
                    case MODE_ERASING:
                        pressedX = x - (eraserSize >> 1);
                        pressedY = y - (eraserSize >> 1);
                        draggedX = pressedX;
                        draggedY = pressedY;
                        if (showSlideBar == 2) {
                            result = buttonBarSlider.isPressed(x, y);
                            if (!result) {
                                showSlideBar = 0;
                            }
                            result = true;
                        }
                        if (!result) {
                            // The square is clamped to imgTempPaintingArea's bounds, since
                            // Image.createImage rejects a region that reaches outside its source
                            // image.
                            if (pressedX < 0) {
                                pressedX = 0;
                            } else if (pressedX + eraserSize > imgTempPaintingArea.getWidth()) {
                                pressedX = imgTempPaintingArea.getWidth() - eraserSize;
                            }
                            if (pressedY < 0) {
                                pressedY = 0;
                            } else if (pressedY + eraserSize > imgTempPaintingArea.getHeight()) {
                                pressedY = imgTempPaintingArea.getHeight() - eraserSize;
                            }
                            // Erasing copies the matching square of the background image over the
                            // picture.
                            paintingGraphics.drawImage(Image.createImage(imgTempPaintingArea, pressedX, pressedY, eraserSize, eraserSize, Sprite.TRANS_NONE), pressedX, pressedY, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case MODE_SHAPES:
                        pressedX = x;
                        pressedY = y;
                        // The preview is reset to the current picture first, so any earlier
                        // uncommitted shape disappears.
                        shapeGraphics.drawImage(imgPaintingArea, 0, 0, Graphics.TOP | Graphics.LEFT);
                        // With the shape menu open, a touch on either shape button is left for
                        // pointerReleased; any other touch closes the menu and starts a shape.
                        if (showShapes) {
                            result = buttonShapes[0].isPressed(x, y);
                            if (!result) {
                                result = buttonShapes[1].isPressed(x, y);
                                if (!result) {
                                    showShapes = false;
                                }
                            }
                        }
                        if (!result) {
                            shapeGraphics.setColor(brushColor);
                            // A 1 px mark shows the start point until the first drag.
                            switch (selectedShape) {
                                case 0://rectangle
                                    shapeGraphics.fillRect(pressedX, pressedY, 1, 1);
                                    break;
                                case 1://circle
                                    shapeGraphics.fillArc(pressedX, pressedY, 1, 1, 0, 360);
                                    break;
                            }
                        }
                        break;
                    case MODE_ERASING_ALL:
                        break;
                    case MODE_COLOR_PALLET:
                        if (!result) {
                            result = buttonCloseColPal.isPressed(x, y);
                            if (!result) {
                                result = buttonColorPallet.isPressed(x, y);
                                if (result) {
                                    // The palette cells form a 9 by 6 grid with a 28 px pitch,
                                    // starting 3 px right of and 34 px below the palette's corner,
                                    // each hit box 29 px wide. E.g. x = palette.x + 70 lies in
                                    // column 2, which spans 59 to 88. The press only marks the
                                    // cell; the colour is taken on release.
                                    for (byte row = 0; row < 6; row++) {
                                        for (byte col = 0; col < 9; col++) {
                                            if (x > buttonColorPallet.x + 3 + (col * 28) && x < buttonColorPallet.x + 3 + (col * 28) + 29 && y > buttonColorPallet.y + 34 + (row * 28) && y < buttonColorPallet.y + 34 + (row * 28) + 29) {
                                                colorSelectRow = row;
                                                colorSelectCol = col;
                                                // break leaves only the column loop, so later rows
                                                // are still tested.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case MODE_SAVE_DOWN:
                        break;
                    case MODE_SAVE_UP:
                        break;
                    case MODE_SAVE:
                        break;
                }
            }
        }
    }

    /**
     * Continues a touch, ignored while saving and while the save or back button is held. In the
     * browser it moves the list. On the painting screen it moves the toolbox, slides the tool
     * highlight, moves the size slider or extends the stroke, in that order of priority.
     */
    public static void pointerDragged(int x, int y) {
        if (isSaving || buttonSave.buttonState == 1 || buttonBack.buttonState == 1) {
            return;
        }
        boolean result = false;
        currentY = y;
        if (DRAWING_MODE == MODE_SAVE) {
            if (state > 0) {
                // Only moves inside the list band count. diffY is measured from the press point
                // and is used by paint and run until release; speed counts drag events, and dragY
                // keeps the last two y values for the fling.
                if (y > listStartY && y < listStartY + visibleClipHeight) {
                    preDiffY = diffY;
                    diffY = y - touchedY;
                    speed++;
                    dragY[dragIndex] = y;
                    dragIndex = (dragIndex + 1) % 2;
                    scrollY = (listY - diffY) / scrollRatio;
                }
            } else if (y > listStartY && y < listStartY + visibleClipHeight) {
                if (x > 20 && x < 270) {
                    state = 1;
                    speed = 0;
                    touchedY = y;
                    preDiffY = 0;
                    diffY = 0;
                }
            }
            return;
        }
        // The frame follows the finger and is clamped so that at least half its width stays on
        // screen horizontally and, vertically, a strip as tall as its width. The tools, the slider
        // and an open shape menu are then re-laid out with the offsets createToolBox uses.
        buttons[0].isDragged(x, y);
        if (buttons[0].buttonState == 1) {
            if (buttons[0].x < -(buttons[0].width >> 1)) {
                buttons[0].x = -(buttons[0].width >> 1);
            }
            if (buttons[0].y < -(buttons[0].height - buttons[0].width)) {
                buttons[0].y = -(buttons[0].height - buttons[0].width);
            }
            if (buttons[0].x + (buttons[0].width >> 1) > ComicsCreatorCanvas.GAME_WIDTH) {
                buttons[0].x = ComicsCreatorCanvas.GAME_WIDTH - (buttons[0].width >> 1);
            }
            if (buttons[0].y + buttons[0].width > ComicsCreatorCanvas.GAME_HEIGHT) {
                buttons[0].y = ComicsCreatorCanvas.GAME_HEIGHT - buttons[0].width;
            }
            buttons[1].setXY(buttons[0].x + 5, buttons[0].y + 37);
            buttons[2].setXY(buttons[0].x + 5, buttons[1].y + buttons[1].height + 2);
            buttons[3].setXY(buttons[0].x + 5, buttons[2].y + buttons[2].height + 2);
            buttons[4].setXY(buttons[0].x + 5, buttons[3].y + buttons[3].height + 2);
            buttons[5].setXY(buttons[0].x + 5, buttons[4].y + buttons[4].height + 2);
            buttonBarSlider.x = buttons[0].x + buttons[0].width;
            // With no slider showing, showSlideBar is 0, which lines the slider up with the frame
            // itself.
            buttonBarSlider.y = buttons[showSlideBar].y;
            if (showShapes) {
                buttonShapes[0].setXY(buttons[5].x + buttons[5].width, buttons[5].y);
                buttonShapes[1].setXY(buttons[5].x + buttons[5].width + buttonShapes[0].width, buttons[5].y);
            }
            result = true;
        }
        if (DRAWING_MODE == MODE_COLOR_PALLET) {
            if (buttonColorPallet.buttonState == 1) {
                result = true;
            }
        }
        // Sliding the finger over the tools moves the pressed highlight to the tool now under it
        // and clears the others, so only one tool shows as pressed; the stroke origin restarts
        // there too.
        if (!result) {
            for (byte i = 1; i < buttons.length; i++) {
                buttons[i].buttonState = 0;
                result = buttons[i].isPressed(x, y);
                if (result) {
                    pressedX = x;
                    pressedY = y;
                    for (byte j = 1; j < buttons.length; j++) {
                        if (i != j) {
                            buttons[j].buttonState = 0;
                        }
                    }

                    break;
                }
            }
            if (!result) {
                // While a slider is shown, every drag that misses the tools goes to it. The slider
                // is kept on the bar, between the toolbox's right edge and that edge plus the bar
                // width less the slider width.
                if (showSlideBar > 0) {
                    switch (DRAWING_MODE) {
                        case MODE_PAINTING:
                        case MODE_ERASING:
                            buttonBarSlider.isDragged(x, y);
                            if (buttonBarSlider.x < buttons[0].x + buttons[0].width) {
                                buttonBarSlider.x = buttons[0].x + buttons[0].width;
                            } else if (buttonBarSlider.x > buttons[0].x + buttons[0].width + imgBar.getWidth() - buttonBarSlider.width) {
                                buttonBarSlider.x = buttons[0].x + buttons[0].width + imgBar.getWidth() - buttonBarSlider.width;
                            }
                            buttonBarSlider.y = buttons[showSlideBar].y;
                            break;
                    }
                    result = true;
                }
            }
        }
        if (!result) {
            switch (DRAWING_MODE) {
                case MODE_PAINTING:
                    // Brush stroke: when the finger is more than one brush size from the last
                    // stamp, stamps are laid along the line every quarter of the brush size. E.g.
                    // size 10 steps 2 px, so a 30 px move draws 15 stamps. Shorter moves draw
                    // nothing and keep pressedX, so the gap adds up until it passes the size.
                    draggedX = x - (brushSize >> 1);
                    draggedY = y - (brushSize >> 1);
                    distance = sqrt(((draggedX - pressedX) * (draggedX - pressedX)) + ((draggedY - pressedY) * (draggedY - pressedY)));
                    if (distance > brushSize) {
                        angle = findAngle(pressedX, pressedY, draggedX, draggedY);
                        x1 = pressedX;
                        y1 = pressedY;
                        paintingGraphics.setColor(brushColor);
                        for (int i = 0; i < distance / (brushSize >> 1 >> 1); i++) {
                            x1 = (float) (x1 + (brushSize >> 1 >> 1) * Math.cos(Math.toRadians(angle)));
                            y1 = (float) (y1 + (brushSize >> 1 >> 1) * Math.sin(Math.toRadians(angle)));
                            pressedX = (int) x1;
                            pressedY = (int) y1;
                            paintingGraphics.fillRoundRect(pressedX, pressedY, brushSize, brushSize, brushSize, brushSize);
                        }
                    }
                    break;
                case MODE_ERASING:
                    // Eraser stroke, built the same way with half-size steps; each square is
                    // clamped into the image and copied back from the background.
                    draggedX = x - (eraserSize >> 1);
                    draggedY = y - (eraserSize >> 1);
                    distance = sqrt(((draggedX - pressedX) * (draggedX - pressedX)) + ((draggedY - pressedY) * (draggedY - pressedY)));
                    if (distance > eraserSize) {
                        angle = findAngle(pressedX, pressedY, draggedX, draggedY);
                        x1 = pressedX;
                        y1 = pressedY;
                        for (int i = 0; i < distance / (eraserSize >> 1); i++) {
                            x1 = (float) (x1 + (eraserSize >> 1) * Math.cos(Math.toRadians(angle)));
                            y1 = (float) (y1 + (eraserSize >> 1) * Math.sin(Math.toRadians(angle)));
                            pressedX = (int) x1;
                            pressedY = (int) y1;
                            if (pressedX < 0) {
                                pressedX = 0;
                            } else if (pressedX + eraserSize > imgTempPaintingArea.getWidth()) {
                                pressedX = imgTempPaintingArea.getWidth() - eraserSize;
                            }
                            if (pressedY < 0) {
                                pressedY = 0;
                            } else if (pressedY + eraserSize > imgTempPaintingArea.getHeight()) {
                                pressedY = imgTempPaintingArea.getHeight() - eraserSize;
                            }
                            paintingGraphics.drawImage(Image.createImage(imgTempPaintingArea, pressedX, pressedY, eraserSize, eraserSize, Sprite.TRANS_NONE), pressedX, pressedY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    break;
                case MODE_SHAPES:
                    // While the shape menu is open, drags draw nothing. Otherwise the preview is
                    // rebuilt from the picture and the shape spans the press point and the finger,
                    // with the four branches ordering the corners so width and height are
                    // positive. When the finger is level with the start in x or y, no branch
                    // matches and only the picture shows.
                    if (!showShapes) {
                        draggedX = x;
                        draggedY = y;
                        shapeGraphics.drawImage(imgPaintingArea, 0, 0, Graphics.TOP | Graphics.LEFT);
                        shapeGraphics.setColor(brushColor);
                        switch (selectedShape) {
                            case 0://rectangle
                                if (draggedX > pressedX && draggedY > pressedY) {
                                    shapeGraphics.fillRect(pressedX, pressedY, draggedX - pressedX, draggedY - pressedY);
                                } else if (pressedX > draggedX && pressedY > draggedY) {
                                    shapeGraphics.fillRect(draggedX, draggedY, pressedX - draggedX, pressedY - draggedY);
                                } else if (pressedX > draggedX && draggedY > pressedY) {
                                    shapeGraphics.fillRect(draggedX, pressedY, pressedX - draggedX, draggedY - pressedY);
                                } else if (draggedX > pressedX && pressedY > draggedY) {
                                    shapeGraphics.fillRect(pressedX, draggedY, draggedX - pressedX, pressedY - draggedY);
                                }
                                break;
                            case 1://circle
                                if (draggedX > pressedX && draggedY > pressedY) {
                                    shapeGraphics.fillArc(pressedX, pressedY, draggedX - pressedX, draggedY - pressedY, 0, 360);
                                } else if (pressedX > draggedX && pressedY > draggedY) {
                                    shapeGraphics.fillArc(draggedX, draggedY, pressedX - draggedX, pressedY - draggedY, 0, 360);
                                } else if (pressedX > draggedX && draggedY > pressedY) {
                                    shapeGraphics.fillArc(draggedX, pressedY, pressedX - draggedX, draggedY - pressedY, 0, 360);
                                } else if (draggedX > pressedX && pressedY > draggedY) {
                                    shapeGraphics.fillArc(pressedX, draggedY, draggedX - pressedX, pressedY - draggedY, 0, 360);
                                }
                                break;
                        }
                    }
                    break;
                case MODE_ERASING_ALL:
                    break;
                case MODE_COLOR_PALLET:
                    break;
                case MODE_SAVE_DOWN:
                    break;
                case MODE_SAVE_UP:
                    break;
                case MODE_SAVE:
                    break;
            }
        }
    }

    /**
     * Ends a touch. In the browser it runs the button actions, opens a tapped row or starts a
     * fling. On the painting screen it switches tools, applies slider sizes, commits clear-all,
     * colour picks and shapes, and passes the back button on to the canvas.
     */
    public static void pointerReleased(int x, int y) {
        if (isSaving) {
            return;
        }
        boolean result = false;
        if (DRAWING_MODE == MODE_SAVE) {
            result = buttonBack.isReleased(x, y);
            if (result) {
                pressBack();
            } else {
                result = buttonClose.isReleased(x, y);
                if (result) {
                    if (browseListCon != null) {
                        try {
                            browseListCon.close();
                        } catch (Exception e) {
                        }
                        browseListCon = null;
                    }
                    buttonBack.setXY(ComicsCreatorCanvas.GAME_WIDTH - 82, 15);
                    DRAWING_MODE = PaintingArea.MODE_PAINTING;
                } else {
                    result = buttonSave.isReleased(x, y);
                    if (result) {
                        if (fileName != null && fileName.trim().length() > 0 && storePath.length() > 8) {
                            if (fileName.indexOf(".jpeg") == -1 && fileName.indexOf(".jpg") == -1 && fileName.indexOf(".JPEG") == -1 && fileName.indexOf(".JPG") == -1 && fileName.indexOf(".png") == -1 && fileName.indexOf(".PNG") == -1) {
                                fileName = fileName + ".png";
                            }
                            try {
                                if (browseListCon != null) {
                                    browseListCon.close();
                                    browseListCon = null;
                                }
                                saveTheImage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        result = buttonTextBox.isReleased(x, y);
                        if (result) {
                            showTextBox("Name:", "Untitled");
                        } else if (state == 1 && Math.abs(touchedY - y) < 8) {//library browser
                            state = 0;
                            if (y > listStartY && y < listStartY + visibleClipHeight) {
                                int tempY = 0;
                                for (int i = listStartIndex; i < vectBrowser.size(); i++) {
                                    tempY = listStartY - listY + (i * listEachHeight) + diffY;
                                    if (y > tempY && y < tempY + listEachHeight && x > 0 && x < (ComicsCreatorCanvas.GAME_WIDTH >> 1)) {
                                        if (selectedRow == i) {
                                            result = true;
                                        }
                                        break;
                                    }
                                    if (tempY > listStartY + visibleClipHeight) {
                                        break;
                                    }
                                }//library browser
                            }
                            diffY = 0;
                            if (result) {
                                pressOk();
                            }
                        } else if (state > 0) {//library browser
                            state = 0;
                            listY += -diffY;
                            if (listY > 0 && listY < totalClipHeight - visibleClipHeight) {
                                if (diffY > 10 && preDiffY <= diffY) {
                                    DRAWING_MODE = MODE_SAVE_DOWN;
                                } else if (diffY < -10 && preDiffY > diffY) {
                                    DRAWING_MODE = MODE_SAVE_UP;
                                } else if (preDiffY <= diffY) {
                                    DRAWING_MODE = MODE_SAVE_DOWN;
                                } else {
                                    DRAWING_MODE = MODE_SAVE_UP;
                                }
                            }
                            // Fling speed is half the gap between the last two drag samples, e.g.
                            // samples 200 and 160 give 20.
                            speed = (Math.abs(dragY[0] - dragY[1])) >> 1;
                            preDiffY = 0;
                            diffY = 0;
                        }
                    }
                }
            }
            // Every browser release ends the list gesture, whatever it hit.
            state = 0;
            return;
        }
        // On the painting screen the save button opens the browser, and that release goes no
        // further because result stays true.
        result = buttonSave.isReleased(x, y);
        if (result) {
            DRAWING_MODE = PaintingArea.MODE_SAVE;
            reset_For_MODE_SAVE();
        }
        if (DRAWING_MODE == MODE_COLOR_PALLET) {
            if (buttonColorPallet.buttonState == 1) {
                result = false;
            }
        }
        if (!result) {
            for (byte i = 1; i < buttons.length; i++) {
                result = buttons[i].isReleased(x, y);
                if (result) {
                    switch (i) {
                        case 1:
                            DRAWING_MODE = MODE_PAINTING;
                            showSlideBar = i;
                            buttonBarSlider.y = buttons[showSlideBar].y;
                            // The size is the slider's offset from the toolbox's right edge,
                            // halved: the expression reduces to (buttonBarSlider.x - toolbox right
                            // edge) >> 1, so 40 px along the bar gives 20, and anything under 4
                            // becomes 4.
                            brushSize = (imgBar.getWidth() - ((buttons[0].x + buttons[0].width + imgBar.getWidth() - buttonBarSlider.x))) >> 1;
                            if (brushSize < 4) {
                                brushSize = 4;
                            }
                            // Choosing the brush also applies the palette cell last marked, or
                            // black while the palette has never been opened.
                            if (colorSelectRow > -1 && colorSelectCol > -1) {
                                if (colors != null) {
                                    brushColor = colors[colorSelectRow][colorSelectCol];
                                } else {
                                    brushColor = 0;
                                }
                            }
                            break;
                        case 2:
                            DRAWING_MODE = MODE_ERASING;
                            showSlideBar = i;
                            buttonBarSlider.y = buttons[showSlideBar].y;
                            eraserSize = (imgBar.getWidth() - ((buttons[0].x + buttons[0].width + imgBar.getWidth() - buttonBarSlider.x))) >> 1;
                            if (eraserSize < 4) {
                                eraserSize = 4;
                            }
                            break;
                        case 3:
                            DRAWING_MODE = MODE_ERASING_ALL;
                            showSlideBar = 0;
                            break;
                        case 4:
                            // The palette, its close button, the selector frame and the 6 by 9
                            // colour table are built on first use and then reused; the palette is
                            // centred on screen, and the close button sits 225 px right of its
                            // left edge.
                            if (buttonColorPallet == null) {
                                try {
                                    buttonColorPallet = new Button(0, 0, "/res/drawing/colorPallet2.png", null);
                                    buttonColorPallet.setXY((ComicsCreatorCanvas.GAME_WIDTH - buttonColorPallet.width) >> 1, (ComicsCreatorCanvas.GAME_HEIGHT - buttonColorPallet.height) >> 1);
                                    buttonCloseColPal = new Button(buttonColorPallet.x + 225, buttonColorPallet.y + 5, "/res/drawing/close0.png", "/res/drawing/close1.png");
                                    buttonCloseColPal.name = "";
                                    imgColorSelector = Image.createImage("/res/drawing/colorSelector.png");
                                    colors = new int[][]{
                                        {0x00000000, 0x00006600, 0x0000FF33, 0x00330033, 0x00336633, 0x0033CC33, 0x00660033, 0x00666633, 0x0066CC33},
                                        {0x00FFFFFF, 0x00003399, 0x0000CC99, 0x00330099, 0x00336699, 0x0033CC99, 0x00660099, 0x00666699, 0x0066CC99},
                                        {0x00FF0000, 0x000066FF, 0x0000CCFF, 0x003300FF, 0x003366FF, 0x0033CCFF, 0x006600FF, 0x006666FF, 0x0066CCFF},
                                        {0x0000FF00, 0x00993300, 0x0099CC33, 0x00CC0033, 0x00CC6633, 0x00CCCC33, 0x00FF0033, 0x00FF6633, 0x00FFCC33},
                                        {0x00FFFF00, 0x00993399, 0x0099CC99, 0x00CC0099, 0x00CC6699, 0x00CCCC99, 0x00FF0099, 0x00FF6699, 0x00FFCC99},
                                        {0x000000FF, 0x009966FF, 0x006BB2F9, 0x0099FFFF, 0x00CC33CC, 0x00CCCCFF, 0x00FF00FF, 0x00FF66FF, 0x00FFCCFF}
                                    };
                                } catch (Exception e) {
                                }
                            }
                            DRAWING_MODE = MODE_COLOR_PALLET;
                            showSlideBar = 0;
                            break;
                        case 5:
                            DRAWING_MODE = MODE_SHAPES;
                            showSlideBar = 0;
                            // The shape buttons and the full-screen preview buffer are created on
                            // first use. After that, shapeGraphics keeps drawing into the same image.
                            if (imgTempShape == null) {
                                buttonShapes = new Button[2];
                                buttonShapes[0] = new Button(buttons[5].x + buttons[5].width, buttons[5].y, "/res/drawing/rect0.png", "/res/drawing/rect1.png");
                                buttonShapes[1] = new Button(buttons[5].x + buttons[5].width + buttonShapes[0].width, buttons[5].y, "/res/drawing/circle0.png", "/res/drawing/circle1.png");
                                imgTempShape = Image.createImage(ComicsCreatorCanvas.GAME_WIDTH, ComicsCreatorCanvas.GAME_HEIGHT);
                                shapeGraphics = imgTempShape.getGraphics();
                            }
                            shapeGraphics.drawImage(imgPaintingArea, 0, 0, Graphics.TOP | Graphics.LEFT);
                            showShapes = true;
                            buttonShapes[0].setXY(buttons[5].x + buttons[5].width, buttons[5].y);
                            buttonShapes[1].setXY(buttons[5].x + buttons[5].width + buttonShapes[0].width, buttons[5].y);
                            break;
                    }
                    // Any tool release re-arms clear-all, so choosing it again lets the next
                    // release on the picture copy the background once more.
                    isErasedAll = false;
                    break;
                }
            }
        }
        // A release that missed the tools goes to the frame and then to the slider. If the slider
        // was not held it is hidden; if it was, the current tool's size is taken from its final
        // position.
        if (!result) {
            result = buttons[0].isReleased(x, y);
            if (!result) {
                if (buttonBarSlider.buttonState == 0) {
                    showSlideBar = 0;
                } else if (buttonBarSlider.buttonState == 1) {
                    switch (DRAWING_MODE) {
                        case MODE_PAINTING:
                            brushSize = (imgBar.getWidth() - ((buttons[0].x + buttons[0].width + imgBar.getWidth() - buttonBarSlider.x))) >> 1;
                            if (brushSize < 4) {
                                brushSize = 4;
                            }
                            break;
                        case MODE_ERASING:
                            eraserSize = (imgBar.getWidth() - ((buttons[0].x + buttons[0].width + imgBar.getWidth() - buttonBarSlider.x))) >> 1;
                            if (eraserSize < 4) {
                                eraserSize = 4;
                            }
                            break;
                    }
                }
                result = buttonBarSlider.isReleased(x, y);
            }
        }
        if (!result) {
            switch (DRAWING_MODE) {
                case MODE_PAINTING:
                    break;
                case MODE_ERASING:
                    break;
                case MODE_ERASING_ALL:
                    // Clear-all acts on the first release on the picture after the tool is chosen,
                    // copying the whole background over it once.
                    if (!isErasedAll) {
                        paintingGraphics.drawImage(imgTempPaintingArea, 0, 0, Graphics.TOP | Graphics.LEFT);
                        isErasedAll = true;
                    }
                    break;
                case MODE_COLOR_PALLET:
                    if (!result) {
                        // Closing the palette returns to the brush. A release on a colour cell
                        // commits that colour only if it is the cell the press marked; a release
                        // on another cell clears the mark, so a later brush pick keeps the current
                        // colour.
                        result = buttonCloseColPal.isReleased(x, y);
                        if (result) {
                            DRAWING_MODE = MODE_PAINTING;
                        } else {
                            result = buttonColorPallet.isReleased(x, y);
                            if (result) {
                                for (byte row = 0; row < 6; row++) {
                                    for (byte col = 0; col < 9; col++) {
                                        if (x > buttonColorPallet.x + 3 + (col * 28) && x < buttonColorPallet.x + 3 + (col * 28) + 29 && y > buttonColorPallet.y + 34 + (row * 28) && y < buttonColorPallet.y + 34 + (row * 28) + 29) {
                                            if (colorSelectRow == row && colorSelectCol == col) {
                                                brushColor = colors[row][col];
                                            } else {
                                                colorSelectRow = -1;
                                                colorSelectCol = -1;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case MODE_SHAPES:
                    // A release on a shape button picks that shape, and any other release commits
                    // the preview by drawing all of imgTempShape over the picture; the menu closes
                    // either way.
                    if (showShapes) {
                        result = buttonShapes[0].isReleased(x, y);
                        if (result) {
                            selectedShape = 0;
                        } else {
                            result = buttonShapes[1].isReleased(x, y);
                            if (result) {
                                selectedShape = 1;
                            }
                        }
                    }
                    showShapes = false;
                    if (!result) {
                        paintingGraphics.drawImage(imgTempShape, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case MODE_SAVE_DOWN:
                    break;
                case MODE_SAVE_UP:
                    break;
                case MODE_SAVE:
                    break;
            }
        }
        // Releases that nothing else claimed reach the back button, which hands control to the
        // canvas by setting its mode; the stroke points are reset to the release position.
        if (!result) {
            result = buttonBack.isReleased(x, y);
            if (result) {
                ComicsCreatorCanvas.COMICS_MODE = 33;
            }
            draggedX = x;
            pressedX = x;
            draggedY = y;
            pressedY = y;
        }
    }

    /**
     * Writes the picture on a new thread, so the file calls can block while the caller returns at
     * once. isSaving is set before the thread starts, so input is refused from this call on, and
     * it is cleared when the thread ends whether or not the write worked. On success the painting
     * screen comes back; on failure the browser stays open.
     */
    private static void saveTheImage() {
        isSaving = true;
        Thread saveThread = new Thread() {

            public void run() {
                try {
                    String filePath = storePath;
                    if (filePath.charAt(filePath.length() - 1) == '/') {
                        if (fileName.charAt(0) == '/') {
                            fileName = fileName.substring(1, fileName.length());
                        }
                        filePath += fileName;
                    } else {
                        filePath += "/" + fileName;
                    }

                    // storePath stays the folder, so a failed save can be tried again; after a
                    // save the next browse starts from the root again in reset_For_MODE_SAVE.
                    browseListCon = (FileConnection) Connector.open(filePath);
                    if (!browseListCon.exists()) {
                        browseListCon.create();
                    } else {
                        // an older, longer file of that name keeps no tail after the new bytes
                        browseListCon.truncate(0);
                    }
                    // The stream is closed before the connection, and both references are dropped,
                    // so the next browse opens its own connection.
                    OutputStream out = browseListCon.openOutputStream();
                    byte imageByte[] = ComicsCreatorCanvas.getJpgByteArray(imgPaintingArea);
                    out.write(imageByte);
                    out.close();
                    browseListCon.close();
                    browseListCon = null;
                    imageByte = null;
                    out = null;
                    buttonBack.setXY(ComicsCreatorCanvas.GAME_WIDTH - 82, 15);
                    DRAWING_MODE = PaintingArea.MODE_PAINTING;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isSaving = false;
            }
        };
        saveThread.start();
    }

    /**
     * Draws the frame and the five tools. Before the palette tool's image, a swatch of the current
     * brush colour is filled 10 px in from its top-left corner, so the swatch sits under the
     * button image.
     */
    private static void drawToolBox(Graphics g) {
        for (byte i = 0; i < buttons.length; i++) {
            if (i == 4) {
                g.setColor(brushColor);
                g.fillRect(buttons[i].x + 10, buttons[i].y + 10, buttons[i].width - 10, buttons[i].height - 10);
            }
            buttons[i].paint(g);
        }
    }

    /**
     * Draws the picture centred, then the screen for the current mode on top of it, and the save
     * button last. Nothing is drawn before the picture exists, and only the picture before
     * createToolBox has run.
     */
    public static void paint(Graphics g) {
        if (imgPaintingArea != null) {
            g.drawImage(imgPaintingArea, ComicsCreatorCanvas.GAME_WIDTH >> 1, ComicsCreatorCanvas.GAME_HEIGHT >> 1, Graphics.HCENTER | Graphics.VCENTER);
            if (buttons != null) {
                switch (DRAWING_MODE) {
                    case MODE_PAINTING:
                        drawToolBox(g);
                        // When no toolbox button is held, the active tool is drawn with its
                        // pressed image to mark it; while one is held, that button's own state
                        // shows instead.
                        if (buttons[0].buttonState == 0 && buttons[1].buttonState == 0 && buttons[2].buttonState == 0 && buttons[3].buttonState == 0 && buttons[4].buttonState == 0 && buttons[5].buttonState == 0) {
                            g.drawImage(buttons[1].imgButton[1], buttons[1].x, buttons[1].y, Graphics.TOP | Graphics.LEFT);
                        }
                        if (showSlideBar == 1) {//show brush size slider
                            // The bar is drawn 10 px below the slider and its label 12 px above,
                            // next to the toolbox's right edge.
                            g.drawImage(imgBar, buttons[0].x + buttons[0].width, buttonBarSlider.y + 10, Graphics.TOP | Graphics.LEFT);
                            buttonBarSlider.paint(g);
                            g.drawImage(imgSizeText[0], buttons[0].x + buttons[0].width + 20, buttonBarSlider.y - 12, Graphics.TOP | Graphics.LEFT);
                        }
                        buttonBack.paint(g);
                        break;
                    case MODE_ERASING:
                        drawToolBox(g);
                        if (buttons[0].buttonState == 0 && buttons[1].buttonState == 0 && buttons[2].buttonState == 0 && buttons[3].buttonState == 0 && buttons[4].buttonState == 0 && buttons[5].buttonState == 0) {
                            g.drawImage(buttons[2].imgButton[1], buttons[2].x, buttons[2].y, Graphics.TOP | Graphics.LEFT);
                        }
                        if (showSlideBar == 2) {//show eraser size slider
                            g.drawImage(imgBar, buttons[0].x + buttons[0].width, buttonBarSlider.y + 10, Graphics.TOP | Graphics.LEFT);
                            buttonBarSlider.paint(g);
                            g.drawImage(imgSizeText[1], buttons[0].x + buttons[0].width + 20, buttonBarSlider.y - 12, Graphics.TOP | Graphics.LEFT);
                        }
                        buttonBack.paint(g);
                        break;
                    case MODE_ERASING_ALL:
                        drawToolBox(g);
                        if (buttons[0].buttonState == 0 && buttons[1].buttonState == 0 && buttons[2].buttonState == 0 && buttons[3].buttonState == 0 && buttons[4].buttonState == 0 && buttons[5].buttonState == 0) {
                            g.drawImage(buttons[3].imgButton[1], buttons[3].x, buttons[3].y, Graphics.TOP | Graphics.LEFT);
                        }
                        buttonBack.paint(g);
                        break;
                    case MODE_COLOR_PALLET:
                        drawToolBox(g);
                        if (buttons[0].buttonState == 0 && buttons[1].buttonState == 0 && buttons[2].buttonState == 0 && buttons[3].buttonState == 0 && buttons[4].buttonState == 0 && buttons[5].buttonState == 0) {
                            g.drawImage(buttons[4].imgButton[1], buttons[4].x, buttons[4].y, Graphics.TOP | Graphics.LEFT);
                        }
                        buttonColorPallet.paint(g);
                        buttonCloseColPal.paint(g);
                        if (colorSelectCol > -1 && colorSelectRow > -1) {
                            g.drawImage(imgColorSelector, buttonColorPallet.x + 3 + (colorSelectCol * 28), buttonColorPallet.y + 34 + (colorSelectRow * 28), Graphics.TOP | Graphics.LEFT);
                        }
                        buttonBack.paint(g);
                        break;
                    case MODE_SHAPES:
                        // The preview buffer already holds the picture plus the shape being drawn,
                        // so it is drawn from the origin over the centred picture.
                        g.drawImage(imgTempShape, 0, 0, Graphics.TOP | Graphics.LEFT);
                        drawToolBox(g);
                        if (buttons[0].buttonState == 0 && buttons[1].buttonState == 0 && buttons[2].buttonState == 0 && buttons[3].buttonState == 0 && buttons[4].buttonState == 0 && buttons[5].buttonState == 0) {
                            g.drawImage(buttons[5].imgButton[1], buttons[5].x, buttons[5].y, Graphics.TOP | Graphics.LEFT);
                        }
                        if (showShapes) {
                            buttonShapes[0].paint(g);
                            buttonShapes[1].paint(g);
                            // With neither shape button held, the selected shape is marked with
                            // its pressed image.
                            if (buttonShapes[0].buttonState == 0 && buttonShapes[1].buttonState == 0) {
                                g.drawImage(buttonShapes[selectedShape].imgButton[1], buttonShapes[selectedShape].x, buttonShapes[selectedShape].y, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        buttonBack.paint(g);
                        break;
                    case MODE_SAVE_DOWN:
                    case MODE_SAVE_UP:
                    case MODE_SAVE:
                        // Browser: a panel over the background, then rows clipped to the list band
                        // between x 20 and 270, each placed by the same formula as the hit tests.
                        // The loop stops after the first row whose top is below the band.
                        g.drawImage(imgBrowseBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0X0007B0DE);
                        g.fillRoundRect(12, 10, 264, 339, 30, 30);
                        g.setClip(20, listStartY, 250, visibleClipHeight + 1);
                        for (int i = listStartIndex; i < vectBrowser.size(); i++) {
                            int y = listStartY - listY + (i * listEachHeight) + diffY;
                            if (i == selectedRow) {
                                g.setColor(0X00FFCC00);
                                g.fillRect(21, y, 249, listEachHeight);
                            }
                            g.setColor(0x0001698C);
                            g.drawLine(21, y, 269, y);
                            g.drawLine(21, y + listEachHeight, 269, y + listEachHeight);
                            g.setColor(0x00000000);
                            g.drawString(String.valueOf(vectBrowser.elementAt(i)), 27, y + ((listEachHeight - SystemFont.fontHeight2) >> 1), Graphics.TOP | Graphics.LEFT);
                            if (y > listStartY + visibleClipHeight) {
                                break;
                            }
                        }
                        g.setClip(0, 0, ComicsCreatorCanvas.GAME_WIDTH, ComicsCreatorCanvas.GAME_HEIGHT);
                        buttonBack.paint(g);
                        buttonClose.paint(g);
                        // The scroll bar is clipped to the list band and drawn at x 285, with
                        // small end caps at the band's top and bottom.
                        g.setClip(0, listStartY, ComicsCreatorCanvas.GAME_WIDTH, visibleClipHeight + 1);
                        if (showScrollBar) {
                            g.setColor(0X00A49F9F);
                            g.fillRoundRect(285, listStartY + scrollY, 4, scrollBarHeight, 10, 10);
                            g.setColor(0X00178BB7);
                            g.fillRect(282, listStartY, 9, 3);
                            g.fillRect(282, listStartY + visibleClipHeight - 3, 9, 3);
                        }
                        g.setClip(0, 0, ComicsCreatorCanvas.GAME_WIDTH, ComicsCreatorCanvas.GAME_HEIGHT);
                        g.setColor(0x00FFFFFF);
                        // The path box sits 70 px above the screen middle and is clipped, so a
                        // long storePath is cut at its edge; the text starts at the screen's
                        // horizontal middle.
                        g.drawRect((ComicsCreatorCanvas.GAME_WIDTH >> 1) - 10, (ComicsCreatorCanvas.GAME_HEIGHT >> 1) - 70, 295, 40);
                        g.setColor(0x00000000);
                        g.setClip((ComicsCreatorCanvas.GAME_WIDTH >> 1) - 10, (ComicsCreatorCanvas.GAME_HEIGHT >> 1) - 70, 295, 40);
                        g.drawString(storePath, ComicsCreatorCanvas.GAME_WIDTH >> 1, (ComicsCreatorCanvas.GAME_HEIGHT >> 1) - 70 + ((40 - ComicsCreatorCanvas.font.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
                        g.setClip(buttonTextBox.x, buttonTextBox.y, buttonTextBox.width, buttonTextBox.height);
                        buttonTextBox.paint(g);
                        g.setClip(0, 0, ComicsCreatorCanvas.GAME_WIDTH, ComicsCreatorCanvas.GAME_HEIGHT);
                        // While saving, the red notice shows only on frames where counter is under
                        // 5, so it blinks as run cycles the counter.
                        if (isSaving) {
                            if (counter < 5) {
                                g.setColor(0x00FF0000);
                                g.drawString("SAVING, PLEASE WAIT", buttonTextBox.x + ((buttonTextBox.width - ComicsCreatorCanvas.font.stringWidth("SAVING, PLEASE WAIT")) >> 1), buttonTextBox.y + 70, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        break;
                }
                buttonSave.paint(g);
            }
        }
    }
}
