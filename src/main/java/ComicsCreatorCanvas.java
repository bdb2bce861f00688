/*
 * Runs the comic maker on one full-screen game canvas, and COMICS_MODE decides what each frame
 * ticks and paints and which buttons a touch can reach. The canvas thread calls tick and
 * paintTheScreen under the canvas lock about every 50 ms. The touch handlers take the same lock,
 * so input never lands halfway through a frame. Slow work such as loading, saving, deleting and
 * sending runs in worker threads, and a volatile flag is raised before each one starts; most of
 * these flags block touches and bring up a wait box. Slides hold each page's background, bubbles
 * and characters. Saving writes every slide to a folder under the phone's Comics folder as a
 * binary record plus JPEG pictures, and the same baseline encoder at the end also produces the MMS
 * pictures.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

/**
 * The screen the MIDlet shows. Its own thread runs each screen's work and paints it; touches,
 * keys and the commands of every TextBox come here and go to the current screen.
 */
public class ComicsCreatorCanvas extends GameCanvas implements Runnable, CommandListener {

    /**
     * Logical screen size: every layout number, clip and full-screen image uses it, and touch
     * coordinates are compared with it exactly as they arrive.
     */
    static final int GAME_WIDTH = 640;
    static final int GAME_HEIGHT = 360;
    /**
     * The screen: 0 loading, 1 main menu, 2 editor, 3 gallery, 4 characters, 5 speech bubbles,
     * 6 frame viewer, 7 sample comics, 8 one sample comic, 9 colour backgrounds, 10 photo
     * browser, 12 painting pad, 14 bundled backgrounds, 16 send by MMS, 17 send by e-mail, 28
     * editor while a stored frame is deleted, 29 file access refused, 33 leaving the painting pad.
     */
    static int COMICS_MODE = 0;
    /**
     * Set by the constructor; used to switch the display between a TextBox and this canvas, and to
     * exit.
     */
    static ComicsCreatorMidlet midlet;
    /**
     * Every frame starts with this font; drawTheBubble switches to the bubble's font and then sets
     * this one again.
     */
    static Font font = SystemFont.font1;
    // the editor's slides and one more slot, the last, for the frame viewer
    static Slide[] slides;
    /**
     * Slot in slides that the editor shows and edits; the arrows keep it between 0 and
     * nowNoOfSlide - 1.
     */
    static int slideIndex;
    /**
     * Number of comics the gallery last read; multiplied by listEachHeight it sets the gallery's
     * scroll range.
     */
    static int noOfStoredComics;
    // 0 means not counted yet
    static int noOfStoredComicsFrames;
    // the frame the viewer shows, or the character whose poses are listed
    static int hScrollIndex;
    // progress of the loading screen, out of 100
    static int counter;
    /**
     * Pages of each sample comic, as [comic][page]; mode 8 draws one page full screen, and its
     * arrows step the second index.
     */
    static Image[][] imgSamples;
    /**
     * One thumbnail per sample comic; resetMode(7) makes one button for each, 200 pixels apart
     * starting at x 150.
     */
    static Image[] imgSamplesThumb;
    /**
     * Picture previewed in the photo browser; while it is set, the TAKE button appears and the
     * picture is drawn beside the list.
     */
    static Image imgPreview;
    // one back button for every screen, the painting pad's
    static Button buttonBack = PaintingArea.buttonBack;
    /**
     * One row of sixteen colours; the colour screen adds one item per entry, so the index of the
     * picked item selects the colour directly from row 0.
     */
    static int[][] colorPallet = {
        {0x00FFFFFF, 0x00000000, 0x00FF0000, 0x0000FF00, 0x000000FF, 0x00FFFF00, 0x00FF00FF, 0x0000FFFF,
            0x00FF9900, 0x00993300, 0x00999999, 0x00CCCCCC, 0x0066CCFF, 0x00FFCCCC, 0x00336633, 0x00330066}
    };
    // keyPad[r][c] is the character 33 + 16r + c
    static char[][] keyPad = new char[6][16];

    static {
        // Fills six rows of sixteen with character codes 33 to 128 in turn; for example, i = 17
        // gives row 1, column 1, code 50.
        for (int i = 0; i < 96; i++) {
            keyPad[i >> 4][i & 15] = (char) (33 + i);
        }
    }
    // objects a slide holds of each kind; the frame file has one marker a slot
    private static final int MAX_OBJECTS = 10;
    // selectedType of a character; 1 is a bubble
    private static final byte TYPE_CHARACTER = 2;
    // the picture folders of the bubble sizes 0 to 4
    private static final String[] BUBBLE_FOLDER = {"thumb", "small", "medium", "large", "large1"};
    /**
     * Text room of each bubble size: width less than the bubble for wrapping, clip height, text
     * x and y from the bubble corner, y when flipped vertically, x when flipped horizontally.
     */
    private static final int[][] BUBBLE_TEXT_ROOM = {
        {14, 20, 7, 4, 12, 7},
        {20, 40, 10, 6, 20, 10},
        {24, 56, 12, 8, 26, 12},
        {30, 80, 15, 10, 30, 15},
        {36, 96, 18, 12, 32, 18}
    };
    /**
     * Bubble shapes form a 2 x 3 grid: flat item index i is row i / 3 and column i % 3, and
     * picture files are named R_C.
     */
    private static final int BUBBLE_ROWS = 2, BUBBLE_COLUMNS = 3;
    /**
     * Face colour and pressed colour of every box button that newButton makes.
     */
    private static final int COLOUR_UP = 0x00FFCC66, COLOUR_DOWN = 0x00CC9933;

    /**
     * Thread of the painting loop; startThread makes a new one only when none is alive.
     */
    private Thread thread;
    /**
     * Volatile so the loop sees the false that clean writes from another thread, and stops after
     * its current frame.
     */
    private volatile boolean isRunning;
    /**
     * Each flag is raised here before a worker thread starts and is read by the canvas thread
     * every frame. All except isLoadingBg make isBusy true, which drops touches, and each one
     * selects the wait message that paintTheScreen shows.
     */
    volatile boolean isLoading, isLoadingBg, isSaving, isDeleting, isEditing, isSending, isPreview;
    /**
     * First-launch sample setup for mode 0: 0 means not started, 1 means tick has started the
     * writer, and 2 lets tick open the menu. Another thread writes it, hence volatile.
     */
    volatile int storedDefault;
    /**
     * URL of the comics folder, cached by getRoot; save, load and gallery paths all start from it.
     */
    String root;
    /**
     * Size of saved thumbnails: 96 x 54 keeps the shape of the 640 x 360 frame, shrunk by the same
     * factor of about 6.67 in each direction.
     */
    int thumbWidth = 96, thumbHeight = 54;
    /**
     * Number of editor slides, held in slides[0] to slides[nowNoOfSlide - 1]; it can reach at most
     * slides.length - 1, because the last slot belongs to the viewer.
     */
    int nowNoOfSlide;
    /**
     * Kind of the selected object: -1 none, 1 bubble, 2 character (TYPE_CHARACTER); selectedIndex
     * is its slot in the current slide.
     */
    byte selectedType = -1;
    byte selectedIndex;
    /**
     * Previous and next arrows, made once by memoryAllocationForCreateComic and shared by the
     * editor and the frame viewer.
     */
    Button[] buttonArrow;
    /**
     * Page arrows of mode 8, which step samplePage through the chosen sample comic.
     */
    Button[] buttonArrowTrans;
    /**
     * Picture buttons for bubble text, bigger and smaller; they appear only while an object is
     * selected, and the text button only for a bubble.
     */
    Button buttonText, buttonP, buttonM;
    /**
     * Input boxes of the MMS and e-mail screens. Their name holds the typed number or address, and
     * touching one opens a TextBox holding that text.
     */
    Button buttonMmsTextBox, buttonEmailTextBox;
    /**
     * Horizontal picker shared by modes 4, 5, 9 and 14; it is painted, pressed and scrolled only
     * in those modes.
     */
    ScrollView scrollViewCB;
    /**
     * Depth of the character picker: 0 lists categories, 1 the characters of charCategoryIndex, 2
     * the poses of character hScrollIndex. Back climbs one level at a time.
     */
    int showChars;
    int charCategoryIndex;
    /**
     * Titles of the picker's second level, indexed by charCategoryIndex.
     */
    String[] charCategoryName = {"Category 1", "Category 2", "Category 3"};
    /**
     * Size 0 picture of each bubble shape, as [row][column]; a new bubble starts with it, and the
     * bubble picker lists these.
     */
    Image[][] imgSpeechBubbleThumb;
    /**
     * References to the size 3 slices of bubbleTables, the same arrays rather than copies, set by
     * memoryAllocationForSpeechBubble.
     */
    int[][] comicBubbleLargeWidth, comicBubbleLargeHeight, comicBubbleLargeNameX, comicBubbleLargeNameY,
            comicBubbleLargeNameVertY, comicBubbleLargeNameHorizX;
    /**
     * The same kind of references for size 4.
     */
    int[][] comicBubbleLarge1Width, comicBubbleLarge1Height, comicBubbleLarge1NameX, comicBubbleLarge1NameY;
    // [size][R][C], one table a column of BUBBLE_TEXT_ROOM; the Large tables are sizes 3 and 4
    private int[][][][] bubbleTables;
    /**
     * Gallery rows: names, thumbnails, delete buttons and send buttons are parallel vectors, one
     * entry per stored comic, filled together by refreshTheGallery.
     */
    Vector vectComicName = new Vector();
    Vector vectThumb = new Vector();
    Vector vectDeleteButton = new Vector();
    Vector vectSendEmailButton = new Vector();
    /**
     * When true, the gallery reads phone memory again the next time it opens; saving sets it.
     */
    boolean refreshTheGallery = true;
    /**
     * Highlighted row of the gallery or the browser, -1 for none; in the viewer it still
     * identifies the opened comic for nameOfTheComic.
     */
    int selectedComicThumb = -1;
    /**
     * List geometry shared by the gallery and the photo browser, each of which sets it on entry:
     * row height, visible height and full list height.
     */
    int listEachHeight, visibleClipHeight, totalClipHeight;
    /**
     * listY is how far the list is scrolled, from 0 to totalClipHeight - visibleClipHeight; touchY
     * and touchListY record where the current drag began.
     */
    private int listStartY, listY, touchY, touchListY, scrollBarHeight, scrollRatio;
    /**
     * Set when a touch starts inside the list band; drags scroll only while it is set, and a
     * release clears it.
     */
    private boolean isListTouched;
    /**
     * Open folder connection of the browser, or null at the roots; closeTheBrowser releases it.
     */
    FileConnection browseListCon;
    Enumeration browseEnum;
    Vector vectBrowser = new Vector();
    /**
     * Folder depth of the browser: 0 lists the roots, and goUpTheBrowser lowers it by one.
     */
    int browseIndex;
    String previousPath;
    /**
     * Phone-memory URL of the previewed picture; TAKE reads it again at full size.
     */
    String previewImgPath;
    /**
     * True when the e-mail screen was opened from a gallery row, with that comic named in
     * sendFullComicName; false when it was opened from the viewer. Back returns to the gallery or
     * the viewer to match.
     */
    boolean sendFullComic;
    String sendFullComicName = "";
    /**
     * The frame the viewer draws full screen; addPart encodes this picture for MMS.
     */
    Image imgSlideView;
    Graphics gg;
    /**
     * Parts gathered for the next MMS; sendMMS sends all of them in one message and then empties
     * the list.
     */
    private Vector mmsParts = new Vector();
    /**
     * Box buttons of the menu, editor, object tools and viewer, made once in the constructor;
     * sampleButtons is made again on every visit to mode 7.
     */
    private Button[] menuButtons, editorButtons, objectButtons, viewerButtons, sampleButtons;
    private Button buttonSend, buttonTake, buttonOk;
    private Image imgMenuBg;
    private int sampleIndex, samplePage;
    /**
     * The open TextBox, or null; commandAction acts only on commands that come from this exact
     * box.
     */
    private TextBox textBox;
    // what the open TextBox is for: 0 bubble text, 1 number, 2 address, 3 comic name
    private int textBoxFor;
    /**
     * Both commands are shared by every TextBox made here; commandAction tells them apart by
     * identity.
     */
    private Command okCommand = new Command("OK", Command.OK, 0);
    private Command cancelCommand = new Command("CANCEL", Command.BACK, 1);

    ComicsCreatorCanvas(ComicsCreatorMidlet midlet) {
        // false keeps key events flowing to keyPressed, which the painting pad uses.
        super(false);
        setFullScreenMode(true);
        ComicsCreatorCanvas.midlet = midlet;
        scrollViewCB = new ScrollView(10, 80, GAME_WIDTH - 20, 200, 62, ScrollView.HORIZONTAL, this);
        String[] names = {"CREATE A COMIC", "MY COMICS", "PAINT", "MORE APPS", "EXIT"};
        menuButtons = new Button[names.length];
        for (int i = 0; i < names.length; i++) {
            // Menu buttons 220 wide, centred at x 210, 50 pixels apart from y 80; the fifth, EXIT,
            // spans y 280 to 320.
            menuButtons[i] = newButton((GAME_WIDTH - 220) >> 1, 80 + i * 50, 220, 40, names[i]);
        }
        // Button order matters: pressTheButton picks each action by index, so CHARACTER is
        // editorButtons[0] and SAVE is editorButtons[8].
        names = new String[]{"CHARACTER", "BUBBLE", "BACKGROUND", "COLOUR", "PHOTO", "SAMPLES",
            "ADD SLIDE", "DEL SLIDE", "SAVE"};
        editorButtons = new Button[names.length];
        for (int i = 0; i < names.length; i++) {
            // A column on the left edge, 31 pixels apart; the ninth button, SAVE, spans y 252 to
            // 280.
            editorButtons[i] = newButton(0, 4 + i * 31, 110, 28, names[i]);
        }
        // Tools for the selected object; pressTheButton maps index 0 to a horizontal flip, 1 to a
        // vertical flip, 2 to bring to front and 3 to delete.
        names = new String[]{"FLIP H", "FLIP V", "FRONT", "DELETE"};
        objectButtons = new Button[names.length];
        for (int i = 0; i < names.length; i++) {
            // Stacked at x 540 from y 192, below the three picture buttons that tick places at x
            // 570.
            objectButtons[i] = newButton(GAME_WIDTH - 100, 192 + i * 30, 96, 28, names[i]);
        }
        // Viewer actions by index: 0 deletes the frame on view, 1 edits it, 2 sends it by MMS, 3
        // sends it by e-mail.
        names = new String[]{"DELETE", "EDIT", "MMS", "E-MAIL"};
        viewerButtons = new Button[names.length];
        for (int i = 0; i < names.length; i++) {
            viewerButtons[i] = newButton(10, 60 + i * 40, 100, 34, names[i]);
        }
        // Both boxes occupy the same place, since only one of modes 16 and 17 is on screen at a
        // time; the name starts as "" so the length checks in pressTheButton always have a string.
        buttonMmsTextBox = new Button(170, 130, 300, 40, 0x00FFFFFF, 0x00CCCCFF);
        buttonMmsTextBox.name = "";
        buttonEmailTextBox = new Button(170, 130, 300, 40, 0x00FFFFFF, 0x00CCCCFF);
        buttonEmailTextBox.name = "";
        // SEND, TAKE and OK each belong to particular screens; buttonsOfTheScreen decides where
        // they appear.
        buttonSend = newButton(270, 200, 100, 40, "SEND");
        buttonTake = newButton((GAME_WIDTH >> 1) + 20, GAME_HEIGHT - 60, 100, 40, "TAKE");
        buttonOk = newButton(270, 220, 100, 40, "OK");
        // A missing menu background is only logged.
        try {
            imgMenuBg = Image.createImage("/res/MainMenu/bg1.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Box button in the shared colours, with a caption that Button places 10 pixels in from its
     * left edge.
     */
    private static Button newButton(int x, int y, int width, int height, String name) {
        Button button = new Button(x, y, width, height, COLOUR_UP, COLOUR_DOWN);
        button.name = name;
        return button;
    }

    /**
     * Starts the screen's thread, unless it runs already (startApp after a pause).
     */
    void startThread() {
        // A missing or dead thread means the loop has ended or never started; a live thread keeps
        // running, so a second call starts nothing.
        if (thread == null || !thread.isAlive()) {
            // Raised before start so that the new thread's first loop test passes.
            isRunning = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Stops the thread and lets go of what the screens hold.
     */
    void clean() {
        // The loop sees this at its next test and stops after the frame in progress; the lines
        // below drop the screen images and the browser connection.
        isRunning = false;
        scrollViewCB.destroy();
        closeTheBrowser();
        imgSlideView = null;
        gg = null;
        imgPreview = null;
        PaintingArea.imgPaintingArea = null;
        PaintingArea.imgTempPaintingArea = null;
    }

    public void run() {
        // The single off-screen Graphics of GameCanvas; flushGraphics copies what it drew onto the
        // display.
        Graphics g = getGraphics();
        while (isRunning) {
            long start = System.currentTimeMillis();
            // The touch handlers and listTheEntries take this same lock, so a touch or a browser
            // refill never lands between tick and paint.
            synchronized (this) {
                tick();
                // Clip and font are reset each frame, because the previous frame's drawing may
                // have left a narrower clip or another font.
                g.setClip(0, 0, GAME_WIDTH, GAME_HEIGHT);
                g.setFont(font);
                paintTheScreen(g);
            }
            // Done outside the lock, so a touch can be handled while the finished frame is being
            // shown.
            flushGraphics();
            // Aims at one frame per 50 ms but always sleeps at least 10 ms: a 35 ms frame sleeps
            // 15, and a 45 ms frame sleeps only 10.
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 10 ? wait : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Per-frame step for screens that poll: finishing the loading screen, placing the editor's
     * picture buttons, driving the painting pad, ending the delete wait and closing the painting
     * pad.
     */
    private void tick() {
        switch (COMICS_MODE) {
            case 0:
                // the sample writer marks a first launch done; later launches pass at once
                if (storedDefault == 0) {
                    // Set before the writer starts, so the next tick does not start a second one.
                    storedDefault = 1;
                    // the sample writer sizes its bubbles by the bubble tables
                    memoryAllocationForSpeechBubble();
                    new SampleComicsInitializer(this).start();
                } else if (storedDefault == 2) {
                    counter = 100;
                    resetMode(1);
                }
                break;
            case 2:
                // the loader makes the picture buttons at 0, 0: they go to the right edge
                if (!isLoading && buttonText != null && buttonText.x == 0) {
                    // The x == 0 test makes the move happen once, on the first frame after loading
                    // ends, because afterwards x is 570.
                    buttonText.setXY(GAME_WIDTH - 70, 56);
                    buttonP.setXY(GAME_WIDTH - 70, 100);
                    buttonM.setXY(GAME_WIDTH - 70, 144);
                }
                break;
            case 12:
                // The painting pad runs its own per-frame step while mode 12 is on.
                PaintingArea.run();
                break;
            case 28:
                // Mode 28 keeps the editor drawn while the stored frame is deleted. Once
                // isDeleting drops, resetMode(2) also removes the slide, because it is leaving
                // mode 28.
                if (!isDeleting) {
                    resetMode(2);
                }
                break;
            case 33:
                // Drops every painting pad image and Graphics before the menu, so the two
                // full-screen pictures made for mode 12 can be reclaimed.
                PaintingArea.imgPaintingArea = null;
                PaintingArea.imgTempPaintingArea = null;
                PaintingArea.imgTempShape = null;
                PaintingArea.paintingGraphics = null;
                PaintingArea.shapeGraphics = null;
                resetMode(1);
                break;
        }
    }

    /**
     * Goes to a screen and sets it up. Leaving mode 28 takes the deleted slide out of the editor.
     */
    void resetMode(int mode) {
        // Tested before COMICS_MODE changes: only a switch that starts in mode 28 removes the
        // slide whose stored frame was deleted.
        if (COMICS_MODE == 28) {
            removeTheSlide(slideIndex);
        }
        // Stops a list touch from the previous screen turning into a drag or tap on the new one.
        isListTouched = false;
        // set first: the loaders started below check it
        COMICS_MODE = mode;
        switch (mode) {
            case 3:
                // Gallery geometry: four 70-pixel rows are visible at once, from y 60 to 340.
                listEachHeight = 70;
                visibleClipHeight = listEachHeight * 4;
                listStartY = 60;
                listY = 0;
                // Never below the visible height, so an empty or short list has a scroll range of
                // 0.
                totalClipHeight = Math.max(noOfStoredComics * listEachHeight, visibleClipHeight);
                resetScrollBar();
                // Stored comics are read again only when flagged; isLoading hides the list and
                // blocks touches while it is raised.
                if (refreshTheGallery) {
                    isLoading = true;
                    new RefreshGalleryThread(this).start();
                }
                break;
            case 4:
                // The character picker always opens at the category level.
                showChars = 0;
                loadTheCharacters();
                break;
            case 5:
                // Thumbnails load on the first visit only, but the picker is refilled with all six
                // shapes every time, row by row, so item i is shape i / 3, i % 3.
                memoryAllocationForSpeechBubble();
                scrollViewCB.deleteTheAllItem();
                scrollViewCB.setMarginSpace(15, 15, 0, 0);
                for (int r = 0; r < BUBBLE_ROWS; r++) {
                    for (int c = 0; c < BUBBLE_COLUMNS; c++) {
                        scrollViewCB.addItem(imgSpeechBubbleThumb[r][c]);
                    }
                }
                break;
            case 7:
                sampleButtons = new Button[imgSamplesThumb.length];
                for (int i = 0; i < sampleButtons.length; i++) {
                    sampleButtons[i] = new Button(150 + i * 200, 150, imgSamplesThumb[i], null);
                }
                break;
            case 9:
                scrollViewCB.deleteTheAllItem();
                scrollViewCB.setMarginSpace(6, 6, 0, 0);
                // see-through squares: paintOnColors shows each colour through them
                Image clear = Image.createRGBImage(new int[60 * 60], 60, 60, true);
                // One item per palette colour, so the index of the picked item is the colour's
                // index in colorPallet[0].
                for (int i = 0; i < colorPallet[0].length; i++) {
                    scrollViewCB.addItem(clear);
                }
                break;
            case 10:
                // The browser always opens at the roots with no preview.
                imgPreview = null;
                closeTheBrowser();
                browseIndex = 0;
                listTheRoots();
                break;
            case 12:
                // Two full-screen images are made on every entry to the pad; mode 33 drops them on
                // the way out.
                PaintingArea.imgPaintingArea = Image.createImage(GAME_WIDTH, GAME_HEIGHT);
                PaintingArea.paintingGraphics = PaintingArea.imgPaintingArea.getGraphics();
                PaintingArea.imgTempPaintingArea = Image.createImage(GAME_WIDTH, GAME_HEIGHT);
                PaintingArea.createToolBox();
                PaintingArea.DRAWING_MODE = PaintingArea.MODE_PAINTING;
                break;
            case 14:
                // A second press while the thumbnails are still loading starts no second loader.
                if (!isLoadingBg) {
                    isLoadingBg = true;
                    new LoadBackgroundThumbsThread(this).start();
                }
                break;
        }
    }

    // ---------------------------------------------------------------- painting

    private void paintTheScreen(Graphics g) {
        // Draws the mode's own content first, then the screen's buttons, captions and wait box, so
        // those stay on top.
        switch (COMICS_MODE) {
            case 0:
                g.setColor(0x001E3C5A);
                g.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT);
                g.setColor(0x00FFFFFF);
                g.drawRect(120, 200, 400, 16);
                // Inner bar width is in proportion to counter out of 100: counter 50 fills 198 of
                // the 396 pixels.
                g.fillRect(122, 202, 396 * counter / 100, 12);
                drawTheTitle(g, "LOADING");
                break;
            case 1:
                g.drawImage(imgMenuBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawTheTitle(g, "COMICS");
                break;
            case 2:
            case 28:
                // Mode 28 draws the editor too, so the slide being deleted stays visible under the
                // DELETING box.
                drawCreateComicArea(g, slideIndex);
                g.setColor(0x00000000);
                // Slide position, for example 2 / 3 for the second of three slides.
                g.drawString((slideIndex + 1) + " / " + nowNoOfSlide, GAME_WIDTH >> 1, GAME_HEIGHT - 70,
                        Graphics.TOP | Graphics.HCENTER);
                break;
            case 3:
                g.setColor(0x001E3C5A);
                g.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT);
                drawTheTitle(g, "MY COMICS");
                // A worker refills the gallery vectors, so they are drawn only while isLoading is
                // down.
                if (!isLoading) {
                    drawTheGallery(g);
                }
                break;
            case 4:
            case 5:
            case 14:
                g.setColor(0x001E3C5A);
                g.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT);
                // Mode 4's title follows the picker depth: CHARACTERS at the top level, the
                // category's name below it.
                drawTheTitle(g, COMICS_MODE == 14 ? "BACKGROUNDS" : COMICS_MODE == 5 ? "SPEECH BUBBLES"
                        : showChars == 0 ? "CHARACTERS" : charCategoryName[charCategoryIndex]);
                scrollViewCB.paintOnWhite(g);
                break;
            case 6:
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT);
                // Not drawn while isEditing is raised, which leaves the white page under the
                // LOADING box.
                if (!isEditing && imgSlideView != null) {
                    g.drawImage(imgSlideView, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                g.setColor(0x00000000);
                g.drawString((hScrollIndex + 1) + " / " + noOfStoredComicsFrames, GAME_WIDTH >> 1,
                        GAME_HEIGHT - 70, Graphics.TOP | Graphics.HCENTER);
                break;
            case 7:
                g.setColor(0x001E3C5A);
                g.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT);
                drawTheTitle(g, "SAMPLE COMICS");
                break;
            case 8:
                g.drawImage(imgSamples[sampleIndex][samplePage], 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 9:
                g.setColor(0x001E3C5A);
                g.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT);
                drawTheTitle(g, "COLOURS");
                scrollViewCB.paintOnColors(g, 0);
                break;
            case 10:
                g.setColor(0x001E3C5A);
                g.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT);
                // At the roots, or before any folder is open, the title is fixed; inside a folder
                // it shows the folder's URL.
                drawTheTitle(g, browseListCon == null || browseIndex == 0 ? "PHONE MEMORY" : browseListCon.getURL());
                drawTheBrowser(g);
                break;
            case 12:
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT);
                PaintingArea.paint(g);
                break;
            case 16:
            case 17:
                g.setColor(0x001E3C5A);
                g.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT);
                drawTheTitle(g, COMICS_MODE == 16 ? "SEND BY MMS: NUMBER" : "SEND BY E-MAIL: ADDRESS");
                break;
            case 29:
                g.setColor(0x001E3C5A);
                g.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT);
                drawTheTitle(g, "FILE ACCESS WAS REFUSED");
                g.drawString("Allow the application to read and write files, then try again.",
                        GAME_WIDTH >> 1, 150, Graphics.TOP | Graphics.HCENTER);
                break;
        }
        // Each button is clipped to its own box, so a picture larger than the box cannot spill
        // past it.
        Button[] buttons = buttonsOfTheScreen();
        for (int i = 0; i < buttons.length; i++) {
            g.setClip(buttons[i].x, buttons[i].y, buttons[i].width, buttons[i].height);
            buttons[i].paint(g);
        }
        g.setClip(0, 0, GAME_WIDTH, GAME_HEIGHT);
        // Captions sit to the left of the picture buttons, right-aligned 4 pixels before each at
        // its vertical centre. buttonText's caption shows only for a bubble, matching what
        // buttonsOfTheScreen lists.
        if (COMICS_MODE == 2 && buttonText != null && objectOfTheSelection() != null) {
            // captions of the picture buttons
            Button[] named = {buttonText, buttonP, buttonM};
            g.setColor(0x00000000);
            for (int i = 0; i < named.length; i++) {
                if (selectedType == 1 || named[i] != buttonText) {
                    g.drawString(named[i].name, named[i].x - 4, named[i].y + (named[i].height >> 1),
                            Graphics.BASELINE | Graphics.RIGHT);
                }
            }
        }
        // One wait message, chosen by priority: saving, then deleting, then sending, then any
        // loading. Background thumbnail loading counts only on its own screen.
        String message = isSaving ? "SAVING, PLEASE WAIT" : isDeleting ? "DELETING" : isSending
                ? "SENDING, PLEASE WAIT" : isLoading || isEditing || isPreview
                || (COMICS_MODE == 14 && isLoadingBg) ? "LOADING" : null;
        // The loading screen and the painting pad never show the box.
        if (message != null && COMICS_MODE != 0 && COMICS_MODE != 12) {
            g.setColor(0x00000000);
            // A 240 x 40 black box centred on the screen, spanning x 200 to 440 and y 160 to 200.
            g.fillRect((GAME_WIDTH >> 1) - 120, (GAME_HEIGHT >> 1) - 20, 240, 40);
            g.setColor(0x00FFFFFF);
            g.drawString(message, GAME_WIDTH >> 1, (GAME_HEIGHT >> 1) - (font.getHeight() >> 1),
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * White title centred at the top of the screen; every titled screen goes through here.
     */
    private void drawTheTitle(Graphics g, String title) {
        g.setColor(0x00FFFFFF);
        g.drawString(title, GAME_WIDTH >> 1, 24, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * The buttons the current screen shows, in the order a touch tests them.
     */
    private Button[] buttonsOfTheScreen() {
        // Built anew on each call, because the set depends on the mode, the selection and whether
        // the editor's buttons exist yet.
        Vector v = new Vector();
        switch (COMICS_MODE) {
            case 1:
                addAll(v, menuButtons);
                break;
            case 2:
                // Until the asset loader has made the picture buttons, the editor lists no
                // buttons, so none of them can be touched.
                if (buttonArrow == null || buttonText == null) {
                    break;
                }
                // Back comes first: touches test buttons in this order, and the first one that
                // takes the touch wins.
                v.addElement(buttonBack);
                addAll(v, buttonArrow);
                addAll(v, editorButtons);
                // Object tools are listed only when something is selected, so their actions can
                // rely on a selection.
                if (objectOfTheSelection() != null) {
                    if (selectedType == 1) {
                        v.addElement(buttonText);
                    }
                    v.addElement(buttonP);
                    v.addElement(buttonM);
                    addAll(v, objectButtons);
                }
                break;
            case 3:
            case 4:
            case 5:
            case 9:
            case 14:
                v.addElement(buttonBack);
                break;
            case 6:
                v.addElement(buttonBack);
                addAll(v, buttonArrow);
                addAll(v, viewerButtons);
                break;
            case 7:
                v.addElement(buttonBack);
                addAll(v, sampleButtons);
                break;
            case 8:
                v.addElement(buttonBack);
                addAll(v, buttonArrowTrans);
                break;
            case 10:
                v.addElement(buttonBack);
                if (imgPreview != null) {
                    v.addElement(buttonTake);
                }
                break;
            case 16:
                v.addElement(buttonBack);
                v.addElement(buttonMmsTextBox);
                v.addElement(buttonSend);
                break;
            case 17:
                v.addElement(buttonBack);
                v.addElement(buttonEmailTextBox);
                v.addElement(buttonSend);
                break;
            // The refusal screen has only OK, which returns to the menu.
            case 29:
                v.addElement(buttonOk);
                break;
        }
        Button[] buttons = new Button[v.size()];
        v.copyInto(buttons);
        return buttons;
    }

    /**
     * Appends in array order, which keeps the touch order that buttonsOfTheScreen promises.
     */
    private static void addAll(Vector v, Button[] buttons) {
        for (int i = 0; i < buttons.length; i++) {
            v.addElement(buttons[i]);
        }
    }

    /**
     * Background (colour, then picture), characters, bubbles with their text, the object brought
     * to front last, and a mark on the selected object unless selectedType is -1.
     */
    void drawCreateComicArea(Graphics g, int slideIndex) {
        // The slide is passed in rather than read from slideIndex, so writeTheFrame can draw any
        // slide into a thumbnail.
        Slide slide = slides[slideIndex];
        g.setClip(0, 0, GAME_WIDTH, GAME_HEIGHT);
        g.setColor(slide.comicBgColor);
        g.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT);
        // A picture background is centred, so a photo fitted with its shape kept leaves the colour
        // showing at the sides or at top and bottom.
        if (slide.imgComicBg != null) {
            g.drawImage(slide.imgComicBg, GAME_WIDTH >> 1, GAME_HEIGHT >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        // Characters are drawn in slot order, leaving out the one brought to front.
        for (int i = 0; i < slide.buttonComicCharacter.length; i++) {
            if (slide.buttonComicCharacter[i] != null
                    && !(slide.bringToFrontType == TYPE_CHARACTER && slide.bringToFrontSelIndex == i)) {
                slide.buttonComicCharacter[i].paint(g);
            }
        }
        // Bubbles come after characters, so any bubble covers any character.
        for (int i = 0; i < slide.buttonComicBubble.length; i++) {
            if (slide.buttonComicBubble[i] != null
                    && !(slide.bringToFrontType == 1 && slide.bringToFrontSelIndex == i)) {
                drawTheBubble(g, slide.buttonComicBubble[i]);
            }
        }
        // The front object is drawn last, over everything; it is matched by the same 1 and 2 that
        // selectedType uses.
        if (slide.bringToFrontType == TYPE_CHARACTER && slide.buttonComicCharacter[slide.bringToFrontSelIndex] != null) {
            slide.buttonComicCharacter[slide.bringToFrontSelIndex].paint(g);
        } else if (slide.bringToFrontType == 1 && slide.buttonComicBubble[slide.bringToFrontSelIndex] != null) {
            drawTheBubble(g, slide.buttonComicBubble[slide.bringToFrontSelIndex]);
        }
        // selectedType -1 gives no object; writeTheFrame sets it to -1 while drawing thumbnails.
        Button selected = selectedType == -1 ? null : objectOfTheSelection(slideIndex);
        if (selected != null) {
            g.setColor(0x00FF0000);
            // A red frame one pixel outside the object's box.
            g.drawRect(selected.x - 1, selected.y - 1, selected.width + 1, selected.height + 1);
        }
    }

    /**
     * Draws the bubble picture, then its text lines one font height apart from nameX, nameY, cut
     * off by a clip as wide as the bubble and nameClipHeight tall.
     */
    private void drawTheBubble(Graphics g, Bubble bubble) {
        bubble.paint(g);
        if (bubble.splittedString != null) {
            g.setColor(0x00000000);
            g.setFont(bubble.fontComicBubble);
            // The clip keeps long text from running out below the bubble; clip and font are both
            // restored for the drawing that follows.
            g.setClip(bubble.x, bubble.nameY, bubble.width, bubble.nameClipHeight);
            for (int i = 0; i < bubble.splittedString.length; i++) {
                g.drawString(bubble.splittedString[i], bubble.nameX,
                        bubble.nameY + i * bubble.fontComicBubble.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, GAME_WIDTH, GAME_HEIGHT);
            g.setFont(font);
        }
    }

    /**
     * Rows of thumbnail, name, delete and send; the buttons keep the place of their row in the
     * unscrolled list, so they are drawn and touched listY higher.
     */
    private void drawTheGallery(Graphics g) {
        // Rows are clipped to the visible band, 280 pixels high from y 60.
        g.setClip(0, listStartY, GAME_WIDTH, visibleClipHeight);
        for (int i = 0; i < vectComicName.size(); i++) {
            // Screen y of row i: with listY 70, the second row (i = 1) is drawn at 60 - 70 + 70 =
            // 60, the top of the band.
            int y = listStartY - listY + i * listEachHeight;
            g.setColor(i == selectedComicThumb ? 0x00FFCC00 : 0x00FFFFFF);
            g.fillRect(20, y + 2, GAME_WIDTH - 40, listEachHeight - 4);
            // A row whose thumbnail could not be read holds null and is drawn without one.
            if (i < vectThumb.size() && vectThumb.elementAt(i) != null) {
                g.drawImage((Image) vectThumb.elementAt(i), 30, y + 8, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0x00000000);
            g.drawString(String.valueOf(vectComicName.elementAt(i)), 140, y + 25, Graphics.TOP | Graphics.LEFT);
        }
        // Row buttons keep unscrolled y values, so the drawing is shifted up by listY instead;
        // touch tests add listY to y for the same reason.
        g.translate(0, -listY);
        for (int i = 0; i < vectDeleteButton.size(); i++) {
            ((Button) vectDeleteButton.elementAt(i)).paint(g);
            ((Button) vectSendEmailButton.elementAt(i)).paint(g);
        }
        // Undone straight away, so the scroll bar and later drawing are not shifted.
        g.translate(0, listY);
        drawTheScrollBar(g);
        g.setClip(0, 0, GAME_WIDTH, GAME_HEIGHT);
        if (vectComicName.size() == 0) {
            g.setColor(0x00FFFFFF);
            g.drawString("No comics yet", GAME_WIDTH >> 1, 150, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Browser rows are 35 high, from x 20 and 280 wide, which leaves the right half for the
     * preview.
     */
    private void drawTheBrowser(Graphics g) {
        g.setClip(20, listStartY, 280, visibleClipHeight);
        for (int i = 0; i < vectBrowser.size(); i++) {
            int y = listStartY - listY + i * listEachHeight;
            g.setColor(i == selectedComicThumb ? 0x00FFCC00 : 0x00FFFFFF);
            g.fillRect(20, y + 1, 280, listEachHeight - 2);
            g.setColor(0x00000000);
            // Each entry, a root or a file name, is centred on its row's height.
            g.drawString(String.valueOf(vectBrowser.elementAt(i)), 27,
                    y + ((listEachHeight - font.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
        }
        drawTheScrollBar(g);
        g.setClip(0, 0, GAME_WIDTH, GAME_HEIGHT);
        if (imgPreview != null) {
            g.drawImage(imgPreview, (GAME_WIDTH >> 1) + 10, listStartY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Only a list longer than its view gets a bar. Its top sits listY / scrollRatio below the
     * band's top, so it moves scrollRatio times slower than the list.
     */
    private void drawTheScrollBar(Graphics g) {
        if (totalClipHeight > visibleClipHeight) {
            g.setColor(0x00A49F9F);
            g.fillRect(GAME_WIDTH - 16, listStartY + listY / scrollRatio, 4, scrollBarHeight);
        }
    }

    // ---------------------------------------------------------------- touches, keys, commands

    private boolean isBusy() {
        // Any running worker blocks touches; isLoadingBg is left out, so the background screen
        // keeps a working Back button.
        return isLoading || isSaving || isEditing || isDeleting || isSending || isPreview;
    }

    /**
     * The painting pad handles every touch itself, busy or not.
     */
    protected synchronized void pointerPressed(int x, int y) {
        if (COMICS_MODE == 12) {
            PaintingArea.pointerPressed(x, y);
            return;
        }
        if (isBusy()) {
            return;
        }
        // A button under the finger takes the press, and nothing behind it is tested.
        Button[] buttons = buttonsOfTheScreen();
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isPressed(x, y)) {
                return;
            }
        }
        switch (COMICS_MODE) {
            case 2:
                // Otherwise a press in the editor selects the object under it, or clears the
                // selection when there is none.
                pressTheObject(x, y);
                break;
            case 3:
                for (int i = 0; i < vectDeleteButton.size(); i++) {
                    // A row button counts only inside the visible band, and is tested at y +
                    // listY, its unscrolled place.
                    if (y >= listStartY && y < listStartY + visibleClipHeight
                            && (((Button) vectDeleteButton.elementAt(i)).isPressed(x, y + listY)
                            || ((Button) vectSendEmailButton.elementAt(i)).isPressed(x, y + listY))) {
                        return;
                    }
                }
                // Any other press in the list band may become a drag or a tap.
                touchTheList(y);
                break;
            case 10:
                touchTheList(y);
                break;
            case 4:
            case 5:
            case 9:
            case 14:
                scrollViewCB.isPressed(x, y);
                break;
        }
    }

    /**
     * Touches outside the band start nothing, so they can neither scroll nor tap a row.
     */
    private void touchTheList(int y) {
        if (y >= listStartY && y < listStartY + visibleClipHeight) {
            isListTouched = true;
            touchY = y;
            touchListY = listY;
        }
    }

    /**
     * Drags go to the painting pad first; no busy check is made for drags on any screen.
     */
    protected synchronized void pointerDragged(int x, int y) {
        if (COMICS_MODE == 12) {
            PaintingArea.pointerDragged(x, y);
            return;
        }
        switch (COMICS_MODE) {
            case 2:
                // pressTheObject pressed the selected object, so a movable one follows the finger.
                Button selected = objectOfTheSelection();
                if (selected != null) {
                    selected.isDragged(x, y);
                }
                break;
            case 3:
            case 10:
                if (isListTouched) {
                    // Moving the finger up scrolls the list down: at listY 0, a drag from y 200 to
                    // 150 gives 50, kept between 0 and totalClipHeight - visibleClipHeight.
                    listY = Math.max(0, Math.min(totalClipHeight - visibleClipHeight, touchListY + touchY - y));
                }
                break;
            case 4:
            case 5:
            case 9:
            case 14:
                scrollViewCB.isScrolled(x, y);
                break;
        }
    }

    protected synchronized void pointerReleased(int x, int y) {
        if (COMICS_MODE == 12) {
            PaintingArea.pointerReleased(x, y);
            return;
        }
        if (isBusy()) {
            return;
        }
        Button[] buttons = buttonsOfTheScreen();
        Button released = null;
        // Every button gets isReleased, so a pressed one always comes back up even when another
        // wins; the first that reports a release takes the action.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isReleased(x, y) && released == null) {
                released = buttons[i];
            }
        }
        // A released button never also acts on the list or on objects.
        if (released != null) {
            pressTheButton(released);
            return;
        }
        switch (COMICS_MODE) {
            case 2:
                Button selected = objectOfTheSelection();
                if (selected != null) {
                    // Puts the dragged object back into its up state; the result is not needed.
                    selected.isReleased(x, y);
                }
                break;
            case 3:
                for (int i = 0; i < vectDeleteButton.size(); i++) {
                    // Row buttons are tested at their unscrolled place, y + listY.
                    if (((Button) vectDeleteButton.elementAt(i)).isReleased(x, y + listY)) {
                        deleteTheComic(i);
                        return;
                    }
                    if (((Button) vectSendEmailButton.elementAt(i)).isReleased(x, y + listY)) {
                        // Sending a whole comic keeps the comic's name and opens the e-mail
                        // screen.
                        sendFullComic = true;
                        sendFullComicName = String.valueOf(vectComicName.elementAt(i));
                        resetMode(17);
                        return;
                    }
                }
                // A tap opens the row under it; a drag gives -1 and opens nothing.
                int row = rowOfTheTouch(y);
                if (row >= 0 && row < vectComicName.size()) {
                    openTheComic(row);
                }
                break;
            case 10:
                // Highlights the row and starts the browse worker with isPreview raised, which
                // blocks touches until it is lowered.
                row = rowOfTheTouch(y);
                if (row >= 0 && row < vectBrowser.size()) {
                    selectedComicThumb = row;
                    isPreview = true;
                    new ComicsCreatorBrowseThread(this).start();
                }
                break;
            case 4:
            case 5:
            case 9:
            case 14:
                // The picker reports the index of the picked item, or -1 for none.
                int index = scrollViewCB.isReleased(x, y);
                if (index > -1) {
                    pickTheItem(index);
                }
                break;
        }
    }

    /**
     * The row tapped in a list, or -1 when the finger moved: then it was a drag.
     */
    private int rowOfTheTouch(int y) {
        // Under 8 pixels between press and release counts as a tap; the list touch is cleared
        // either way.
        boolean tapped = isListTouched && Math.abs(y - touchY) < 8;
        isListTouched = false;
        // Row from the scrolled position: in the gallery, y 200 with listY 70 gives (200 - 60 +
        // 70) / 70 = 3.
        return tapped ? (y - listStartY + listY) / listEachHeight : -1;
    }

    /**
     * Only the painting pad uses keys; every other screen works by touch.
     */
    protected void keyPressed(int keyCode) {
        if (COMICS_MODE == 12) {
            PaintingArea.keyPressed(keyCode);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // The painting pad's own TextBox shares this listener and handles its own commands.
        if (displayable == PaintingArea.textBox) {
            PaintingArea.commandAction(command, displayable);
            return;
        }
        if (displayable == textBox) {
            // Only OK acts; CANCEL goes straight to closing the box.
            if (command == okCommand) {
                // Leading and trailing spaces are dropped from every kind of input.
                String text = textBox.getString().trim();
                if (textBoxFor == 0) {
                    Bubble bubble = (Bubble) objectOfTheSelection();
                    bubble.name = text;
                    // New text changes the wrap, so the bubble's size is set again, which also
                    // rebuilds an unflipped picture; applyTheFlips then restores the flips and the
                    // text position.
                    setBubbleSize(bubble, bubble.bubbleSize);
                    applyTheFlips(bubble);
                } else if (textBoxFor == 1) {
                    buttonMmsTextBox.name = text;
                } else if (textBoxFor == 2) {
                    buttonEmailTextBox.name = text;
                } else if (text.length() > 0) {
                    saveTheComicFrames(text);
                }
            }
            // After OK or CANCEL alike, the box is dropped and the canvas shown again.
            textBox = null;
            midlet.display.setCurrent(this);
        }
    }

    /**
     * Records what the box is for, so commandAction knows where the text goes; maxSize caps how
     * many characters can be typed.
     */
    private void showTextBox(int textBoxFor, String title, String text, int maxSize) {
        this.textBoxFor = textBoxFor;
        textBox = new TextBox(title, text, maxSize, TextField.ANY);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
        midlet.display.setCurrent(textBox);
    }

    // ---------------------------------------------------------------- the screens' actions

    private void pressTheButton(Button button) {
        // Null before the editor's slides exist, as on the menu.
        Slide slide = slides == null ? null : slides[slideIndex];
        if (button == buttonBack) {
            goBack();
        } else if (button == buttonOk) {
            resetMode(1);
        } else if (button == menuButtons[0]) {
            // A new comic clears every slot except the first, the viewer's last slot included, and
            // gives slot 0 a fresh slide.
            memoryAllocationForCreateComic();
            for (int i = 1; i < slides.length; i++) {
                slides[i] = null;
            }
            slides[0] = new Slide();
            nowNoOfSlide = 1;
            slideIndex = 0;
            openTheEditor();
        } else if (button == menuButtons[1]) {
            resetMode(3);
        } else if (button == menuButtons[2]) {
            resetMode(12);
        } else if (button == menuButtons[3]) {
            new OpenStoreThread(this).start();
        } else if (button == menuButtons[4]) {
            midlet.exit();
        } else if (button == editorButtons[0]) {
            resetMode(4);
        } else if (button == editorButtons[1]) {
            resetMode(5);
        } else if (button == editorButtons[2]) {
            resetMode(14);
        } else if (button == editorButtons[3]) {
            resetMode(9);
        } else if (button == editorButtons[4]) {
            resetMode(10);
        } else if (button == editorButtons[5]) {
            resetMode(7);
        } else if (button == editorButtons[6]) {
            // There is room for slides.length - 1 editor slides, since the last slot stays the
            // viewer's; with three slides the new one goes into slot 3 and becomes current.
            if (nowNoOfSlide < slides.length - 1) {
                slides[nowNoOfSlide] = new Slide();
                slideIndex = nowNoOfSlide++;
                selectedType = -1;
            }
        } else if (button == editorButtons[7]) {
            if (slide.isEditedSlide) {
                // the stored frame goes too, its comic's frames counted afresh; leaving mode 28
                // takes the slide out
                noOfStoredComicsFrames = 0;
                isDeleting = true;
                COMICS_MODE = 28;
                new ComicsCreatorDeleteFrameThread(this, slide.editedComicName, slide.editedComicFrameIndex).start();
            } else {
                // A slide not opened from a stored frame is simply taken out.
                removeTheSlide(slideIndex);
            }
        } else if (button == editorButtons[8]) {
            // Saving asks for the comic's name first; commandAction saves on OK.
            showTextBox(3, "Name:", "", 20);
        } else if (buttonArrow != null && (button == buttonArrow[0] || button == buttonArrow[1])) {
            // on a later launch the arrows are made only with the editor or the viewer
            int step = button == buttonArrow[0] ? -1 : 1;
            // In the viewer the arrows load the neighbouring stored frame; in the editor they move
            // between slides and clear the selection.
            if (COMICS_MODE == 6) {
                showTheFrame(hScrollIndex + step);
            } else if (slideIndex + step >= 0 && slideIndex + step < nowNoOfSlide) {
                slideIndex += step;
                selectedType = -1;
            }
        } else if (button == buttonText) {
            // The bubble's current text is offered for editing, up to 200 characters.
            showTextBox(0, "TYPE TEXT", ((Bubble) objectOfTheSelection()).name, 200);
        } else if (button == buttonP || button == buttonM) {
            if (button == buttonP) {
                zoomTheSelectedObject(selectedIndex, slideIndex);
            } else {
                reduceTheSelectedObject(selectedIndex, slideIndex);
            }
            // Resizing reloads an unflipped picture, so the flips are applied again.
            applyTheFlips(objectOfTheSelection());
        } else if (button == objectButtons[0] || button == objectButtons[1]) {
            Button selected = objectOfTheSelection();
            // XOR toggles the flag between 0 and 1; the current picture is then mirrored once
            // more, so a second flip restores it.
            if (button == objectButtons[0]) {
                if (selectedType == 1) {
                    ((Bubble) selected).bubbleHoriFlip ^= 1;
                } else {
                    ((Character) selected).characterHoriFlip ^= 1;
                }
            } else if (selectedType == 1) {
                ((Bubble) selected).bubbleVertFlip ^= 1;
            } else {
                ((Character) selected).characterVertFlip ^= 1;
            }
            // A mirror for horizontal; a mirror plus a half turn, which flips top to bottom, for
            // vertical.
            flipTheImage(selected, button == objectButtons[0] ? Sprite.TRANS_MIRROR : Sprite.TRANS_MIRROR_ROT180);
            if (selectedType == 1) {
                // A flipped bubble takes its text offsets from the flipped tables.
                placeTheText((Bubble) selected);
            }
        } else if (button == objectButtons[2]) {
            // The selected object is now drawn last and tested first.
            slide.bringToFrontType = selectedType;
            slide.bringToFrontSelIndex = selectedIndex;
        } else if (button == objectButtons[3]) {
            // The slot is emptied and its count lowered; freeSlot can hand the slot to a later
            // object.
            if (selectedType == 1) {
                slide.buttonComicBubble[selectedIndex] = null;
                slide.nowNoOfComicBubbles--;
            } else {
                slide.buttonComicCharacter[selectedIndex] = null;
                slide.nowNoOfComicCharacters--;
            }
            // Clears the front mark when it named the deleted slot; otherwise a new object placed
            // in that slot would be drawn in front.
            if (slide.bringToFrontType == selectedType && slide.bringToFrontSelIndex == selectedIndex) {
                slide.bringToFrontType = -1;
            }
            selectedType = -1;
        } else if (button == viewerButtons[0]) {
            // Deletes the frame on view from the opened comic; isDeleting blocks touches
            // meanwhile.
            isDeleting = true;
            new ComicsCreatorDeleteFrameThread(this, nameOfTheComic(), hScrollIndex).start();
        } else if (button == viewerButtons[1]) {
            if (nowNoOfSlide < slides.length - 1) {
                // EDIT appends the stored frame as a new editor slide marked with its comic and
                // frame, so SAVE writes it back over that same frame.
                int slot = nowNoOfSlide++;
                slides[slot] = new Slide();
                slides[slot].isEditedSlide = true;
                slides[slot].editedComicName = nameOfTheComic();
                slides[slot].editedComicFrameIndex = hScrollIndex;
                slideIndex = slot;
                // editTheComicFrame raises isEditing and openTheEditor raises isLoading, so
                // touches wait for both.
                editTheComicFrame(slides[slot].editedComicName, hScrollIndex, slot);
                openTheEditor();
            }
        } else if (button == viewerButtons[2]) {
            resetMode(16);
        } else if (button == viewerButtons[3]) {
            // Sending a single frame, started from the viewer.
            sendFullComic = false;
            resetMode(17);
        } else if (button == buttonMmsTextBox) {
            showTextBox(1, "Number:", buttonMmsTextBox.name, 20);
        } else if (button == buttonEmailTextBox) {
            showTextBox(2, "E-mail address:", buttonEmailTextBox.name, 60);
        } else if (button == buttonSend) {
            // Sending needs a non-empty number or address; with an empty one the button does
            // nothing.
            if (COMICS_MODE == 16 && buttonMmsTextBox.name.length() > 0) {
                isSending = true;
                new SendMmsThread(this).start();
            } else if (COMICS_MODE == 17 && buttonEmailTextBox.name.length() > 0) {
                isSending = true;
                new SendFullComicThread(this).start();
            }
        } else if (button == buttonTake) {
            takeThePhoto();
        } else if (buttonArrowTrans != null && (button == buttonArrowTrans[0] || button == buttonArrowTrans[1])) {
            // Page steps stay within the pages of the sample comic.
            int page = samplePage + (button == buttonArrowTrans[0] ? -1 : 1);
            if (page >= 0 && page < imgSamples[sampleIndex].length) {
                samplePage = page;
            }
        } else if (sampleButtons != null) {
            for (int i = 0; i < sampleButtons.length; i++) {
                if (button == sampleButtons[i]) {
                    sampleIndex = i;
                    samplePage = 0;
                    // Set directly, since mode 8 needs no setup; Back from mode 8 returns to mode
                    // 7 the same way, keeping the sample buttons.
                    COMICS_MODE = 8;
                }
            }
        }
    }

    /**
     * Where Back leads depends on the screen; the editor's picker screens and any other unlisted
     * mode fall to default, which returns to the editor.
     */
    private void goBack() {
        switch (COMICS_MODE) {
            case 2:
                // Leaving the editor clears the selection.
                selectedType = -1;
                resetMode(1);
                break;
            case 3:
                resetMode(1);
                break;
            case 4:
                // In the character picker, Back climbs the levels first: poses, then characters,
                // then categories, then the editor.
                if (showChars > 0) {
                    showChars--;
                    loadTheCharacters();
                } else {
                    resetMode(2);
                }
                break;
            case 6:
                resetMode(3);
                break;
            case 8:
                COMICS_MODE = 7;
                break;
            case 10:
                // In the browser, Back climbs folders; from the roots it returns to the editor.
                goUpTheBrowser();
                break;
            case 16:
            case 17:
                // A send started in the gallery goes back to the gallery; one started in the
                // viewer returns to it without reloading.
                if (sendFullComic) {
                    sendFullComic = false;
                    resetMode(3);
                } else {
                    COMICS_MODE = 6;
                }
                break;
            default:
                resetMode(2);
                break;
        }
    }

    private void openTheEditor() {
        // Raised before the loader starts, so the editor is busy from its first frame.
        isLoading = true;
        new ComicsCreatorAssetLoader(this).start();
        // Set directly, since resetMode has no setup for mode 2.
        COMICS_MODE = 2;
    }

    private void loadTheCharacters() {
        // isLoading blocks touches while the character loader works.
        isLoading = true;
        new ComicsCreatorCharacterLoader(this).start();
    }

    private String nameOfTheComic() {
        // The viewer's comic is the gallery row last opened.
        return String.valueOf(vectComicName.elementAt(selectedComicThumb));
    }

    private void openTheComic(int row) {
        selectedComicThumb = row;
        // Opening a comic starts at Frame0 with its frames not yet counted; the frame loads into
        // the last slides slot, which belongs to the viewer.
        noOfStoredComicsFrames = 0;
        hScrollIndex = 0;
        memoryAllocationForCreateComic();
        editTheComicFrame(nameOfTheComic(), 0, slides.length - 1);
        COMICS_MODE = 6;
    }

    private void showTheFrame(int frame) {
        // Frames outside 0 to noOfStoredComicsFrames - 1 are ignored, so the arrows stop at either
        // end.
        if (frame >= 0 && frame < noOfStoredComicsFrames) {
            editTheComicFrame(nameOfTheComic(), frame, slides.length - 1);
        }
    }

    /**
     * A picked item of scrollViewCB: a category, character or pose, a bubble shape, a colour or a
     * bundled background.
     */
    private void pickTheItem(int index) {
        // What is picked goes into the current editor slide.
        Slide slide = slides[slideIndex];
        if (COMICS_MODE == 4) {
            // Picking a category or a character reloads the picker one level down; at the third
            // level the pose is placed.
            if (showChars == 0) {
                charCategoryIndex = index;
                showChars = 1;
                loadTheCharacters();
            } else if (showChars == 1) {
                hScrollIndex = index;
                showChars = 2;
                loadTheCharacters();
            } else {
                // A full slide (ten characters) gains nothing, but the picker still returns to the
                // editor.
                int slot = freeSlot(slide.buttonComicCharacter);
                if (slot >= 0) {
                    // A new character starts at x 320, y 100, selected and draggable; category 1,
                    // character 2, pose 3 loads /res/Characters/char/category1/2/2_3.png.
                    Character character = new Character(GAME_WIDTH >> 1, 100, "/res/Characters/char/category"
                            + charCategoryIndex + "/" + hScrollIndex + "/" + hScrollIndex + "_" + index + ".png", null);
                    character.charCategoryIndex = (byte) charCategoryIndex;
                    character.characterIndex = (byte) hScrollIndex;
                    character.characterFrameIndex = (byte) index;
                    character.setMovable(true);
                    slide.buttonComicCharacter[slot] = character;
                    slide.nowNoOfComicCharacters++;
                    selectedType = TYPE_CHARACTER;
                    selectedIndex = (byte) slot;
                }
                resetMode(2);
            }
        } else if (COMICS_MODE == 5) {
            int slot = freeSlot(slide.buttonComicBubble);
            if (slot >= 0) {
                // Item index to grid position: index 4 gives row 1, column 1; the bubble starts at
                // size 0 with empty text.
                Bubble bubble = new Bubble(GAME_WIDTH >> 1, 60, imgSpeechBubbleThumb[index / BUBBLE_COLUMNS][index % BUBBLE_COLUMNS], null);
                bubble.bubbleSizeR = (byte) (index / BUBBLE_COLUMNS);
                bubble.bubbleSizeC = (byte) (index % BUBBLE_COLUMNS);
                bubble.name = "";
                bubble.setMovable(true);
                // Size 0 uses the thumbnail picture and sets the font and text position.
                setBubbleSize(bubble, 0);
                slide.buttonComicBubble[slot] = bubble;
                slide.nowNoOfComicBubbles++;
                selectedType = 1;
                selectedIndex = (byte) slot;
            }
            resetMode(2);
        } else if (COMICS_MODE == 9) {
            // A plain colour background drops any picture.
            slide.comicBgType = 0;
            slide.comicBgColor = colorPallet[0][index];
            slide.imgComicBg = null;
            resetMode(2);
        } else {
            try {
                // Item i is bundled picture R_C with R = i / 31 and C = i % 31, so item 40 loads
                // /res/Bg/1_9.png; the row and column are kept for saving.
                slide.imgComicBg = Image.createImage("/res/Bg/" + (index / 31) + "_" + (index % 31) + ".png");
                slide.comicBgType = 1;
                slide.comicImgBgRC[0] = (byte) (index / 31);
                slide.comicImgBgRC[1] = (byte) (index % 31);
            } catch (IOException e) {
                e.printStackTrace();
            }
            resetMode(2);
        }
    }

    /**
     * First empty slot, or -1 when every slot is taken.
     */
    private static int freeSlot(Object[] objects) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes a slide out of the editor; the editor always keeps one.
     */
    private void removeTheSlide(int index) {
        // Later slides move down one slot: removing slot 1 of 4 moves slots 2 and 3 to 1 and 2 and
        // clears slot 3.
        for (int i = index; i < nowNoOfSlide - 1; i++) {
            slides[i] = slides[i + 1];
        }
        slides[--nowNoOfSlide] = null;
        // An empty editor gets a fresh blank slide at once.
        if (nowNoOfSlide == 0) {
            slides[0] = new Slide();
            nowNoOfSlide = 1;
        }
        // Keeps the current index on an existing slide, which is the new last slide when the last
        // one was removed.
        if (slideIndex >= nowNoOfSlide) {
            slideIndex = nowNoOfSlide - 1;
        }
        selectedType = -1;
    }

    // ---------------------------------------------------------------- slide objects

    /**
     * The selected object of a slide, or null.
     */
    private Button objectOfTheSelection(int slideIndex) {
        // Looks among the bubbles or the characters according to kind; any other selectedType
        // gives null.
        if (selectedType == 1) {
            return slides[slideIndex].buttonComicBubble[selectedIndex];
        }
        return selectedType == TYPE_CHARACTER ? slides[slideIndex].buttonComicCharacter[selectedIndex] : null;
    }

    private Button objectOfTheSelection() {
        return objectOfTheSelection(slideIndex);
    }

    /**
     * Selects and presses the object under the finger, the one drawn on top first.
     */
    private void pressTheObject(int x, int y) {
        Slide slide = slides[slideIndex];
        // Cleared first, so a press on empty space drops the selection.
        selectedType = -1;
        // Test order is the reverse of drawing order: the front object, then bubbles from slot 9
        // down, then characters from slot 9 down, stopping at the first hit.
        if (slide.bringToFrontType != -1) {
            selectTheObject(slide.bringToFrontType, slide.bringToFrontSelIndex, x, y);
        }
        for (int i = MAX_OBJECTS - 1; i >= 0 && selectedType == -1; i--) {
            selectTheObject((byte) 1, i, x, y);
        }
        for (int i = MAX_OBJECTS - 1; i >= 0 && selectedType == -1; i--) {
            selectTheObject(TYPE_CHARACTER, i, x, y);
        }
    }

    private void selectTheObject(byte type, int index, int x, int y) {
        Slide slide = slides[slideIndex];
        Button object = type == 1 ? (Button) slide.buttonComicBubble[index] : slide.buttonComicCharacter[index];
        // isPressed both tests the point and presses the object, so a following drag moves it.
        if (object != null && object.isPressed(x, y)) {
            selectedType = type;
            selectedIndex = (byte) index;
        }
    }

    /**
     * One size up for the object: a bubble when selectedType is 1, else a character. The picture
     * is unflipped; the caller applies the flips.
     */
    void zoomTheSelectedObject(int index, int slideIndex) {
        resizeTheObject(index, slideIndex, 1);
    }

    private void reduceTheSelectedObject(int index, int slideIndex) {
        resizeTheObject(index, slideIndex, -1);
    }

    private void resizeTheObject(int index, int slideIndex, int step) {
        // selectedType decides whether index refers to a bubble or a character.
        if (selectedType == 1) {
            Bubble bubble = slides[slideIndex].buttonComicBubble[index];
            // Bubble sizes stay within 0 to 4, one per picture folder.
            int size = bubble.bubbleSize + step;
            if (size >= 0 && size < BUBBLE_FOLDER.length) {
                setBubbleSize(bubble, size);
            }
        } else {
            Character character = slides[slideIndex].buttonComicCharacter[index];
            // size 0 is the pose as loaded, the same as 10
            int size = (character.characterSize == 0 ? 10 : character.characterSize) + step;
            // Character sizes run from 5 to 20 in tenths: size 12 scales the loaded pose to 120%,
            // size 5 to 50%.
            if (size >= 5 && size <= 20) {
                try {
                    // Always scaled from the file rather than from the current picture.
                    Image img = Image.createImage("/res/Characters/char/category" + character.charCategoryIndex + "/"
                            + character.characterIndex + "/" + character.characterIndex + "_"
                            + character.characterFrameIndex + ".png");
                    character.characterSize = (byte) size;
                    character.imgButton[0] = scaleImage(img, size * 10, size * 10);
                    // No separate pressed picture: paint falls back to the up picture.
                    character.imgButton[1] = null;
                    character.width = character.imgButton[0].getWidth();
                    character.height = character.imgButton[0].getHeight();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A bubble's picture, font, text wrap, text place and clip for a size, unflipped.
     */
    private void setBubbleSize(Bubble bubble, int size) {
        // The shape's row and column choose both the picture file and the table entries.
        int r = bubble.bubbleSizeR;
        int c = bubble.bubbleSizeC;
        try {
            // Size 0 reuses the thumbnail; sizes 1 to 4 load /res/SpeechBubble/<folder>/R_C.png,
            // so size 2 of shape 1_0 loads medium/1_0.png.
            Image img = size == 0 ? imgSpeechBubbleThumb[r][c]
                    : Image.createImage("/res/SpeechBubble/" + BUBBLE_FOLDER[size] + "/" + r + "_" + c + ".png");
            bubble.bubbleSize = (byte) size;
            bubble.imgButton[0] = img;
            bubble.imgButton[1] = null;
            bubble.width = img.getWidth();
            bubble.height = img.getHeight();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Size 0 bubbles use font0; every larger size uses font2.
        bubble.fontComicBubble = size == 0 ? SystemFont.font0 : SystemFont.font2;
        wrapTheBubbleText(bubble);
        // Unflipped text corner; applyTheFlips swaps in the flipped offsets when needed. Size 2
        // puts the text 12 right of and 8 below the bubble's corner.
        bubble.nameX = bubble.x + bubbleTables[2][size][r][c];
        bubble.nameY = bubble.y + bubbleTables[3][size][r][c];
    }

    /**
     * A bubble's text in lines that fit its size, and the clip height of its text.
     */
    void wrapTheBubbleText(Bubble bubble) {
        // The wrap width is the bubble's width less the table's margin: a size 3 bubble 150 wide
        // wraps at 120.
        int[][] wrap = bubbleTables[0][bubble.bubbleSize];
        // Null or empty text gives no lines, and drawTheBubble then draws no text.
        bubble.splittedString = bubble.name == null || bubble.name.length() == 0 ? null : SystemFont.splitString(
                bubble.name, bubble.fontComicBubble, bubble.width - wrap[bubble.bubbleSizeR][bubble.bubbleSizeC]);
        bubble.nameClipHeight = bubbleTables[1][bubble.bubbleSize][bubble.bubbleSizeR][bubble.bubbleSizeC];
    }

    /**
     * Mirrors an object's picture: TRANS_MIRROR flips it horizontally, TRANS_MIRROR_ROT180
     * vertically.
     */
    private static void flipTheImage(Button object, int transform) {
        // Flips the current picture, so two flips restore it; width and height stay the same,
        // because a mirror keeps both.
        object.imgButton[0] = Image.createImage(object.imgButton[0], 0, 0, object.width, object.height, transform);
        object.imgButton[1] = null;
    }

    /**
     * Brings a freshly sized, unflipped picture in line with the object's flips.
     */
    private void applyTheFlips(Button object) {
        // Any object that is not a Bubble is treated as a Character.
        boolean isBubble = object instanceof Bubble;
        // Each set flag mirrors once; with both set, the picture ends up turned half way round.
        if (isBubble ? ((Bubble) object).bubbleHoriFlip == 1 : ((Character) object).characterHoriFlip == 1) {
            flipTheImage(object, Sprite.TRANS_MIRROR);
        }
        if (isBubble ? ((Bubble) object).bubbleVertFlip == 1 : ((Character) object).characterVertFlip == 1) {
            flipTheImage(object, Sprite.TRANS_MIRROR_ROT180);
        }
        if (isBubble) {
            placeTheText((Bubble) object);
        }
    }

    /**
     * A bubble's text corner, from the NameHorizX and NameVertY tables when flipped.
     */
    private void placeTheText(Bubble bubble) {
        int size = bubble.bubbleSize;
        int r = bubble.bubbleSizeR;
        int c = bubble.bubbleSizeC;
        // A horizontal flip takes x from the NameHorizX column and a vertical flip takes y from
        // NameVertY: a size 1 bubble flipped vertically puts its text 20 down instead of 6.
        bubble.nameX = bubble.x + bubbleTables[bubble.bubbleHoriFlip == 1 ? 5 : 2][size][r][c];
        bubble.nameY = bubble.y + bubbleTables[bubble.bubbleVertFlip == 1 ? 4 : 3][size][r][c];
    }

    // ---------------------------------------------------------------- memory

    /**
     * Makes once what the editor and the frame loader write into.
     */
    void memoryAllocationForCreateComic() {
        // Eleven slots: ten for editor slides and, last, one for the viewer.
        if (slides == null) {
            slides = new Slide[11];
        }
        if (slides[0] == null) {
            slides[0] = new Slide();
        }
        // Arrows are made once: < at x 240 and > at x 345, with their tops 80 above the bottom
        // edge.
        if (buttonArrow == null) {
            buttonArrow = new Button[2];
            buttonArrow[0] = newButton((GAME_WIDTH >> 1) - 80, GAME_HEIGHT - 80, 60, 40, "<");
            buttonArrow[1] = newButton((GAME_WIDTH >> 1) + 25, GAME_HEIGHT - 80, 60, 40, ">");
        }
    }

    /**
     * Loads the bubble shapes' thumbnails and the bubble tables once.
     */
    void memoryAllocationForSpeechBubble() {
        // The thumbnail grid also serves as the done mark: once it is set, nothing is built again.
        if (imgSpeechBubbleThumb != null) {
            return;
        }
        // Six tables, one per BUBBLE_TEXT_ROOM column, each indexed [size][row][column]; every
        // shape of a given size gets the same value.
        bubbleTables = new int[BUBBLE_TEXT_ROOM[0].length][BUBBLE_FOLDER.length][BUBBLE_ROWS][BUBBLE_COLUMNS];
        for (int t = 0; t < bubbleTables.length; t++) {
            for (int s = 0; s < BUBBLE_FOLDER.length; s++) {
                for (int r = 0; r < BUBBLE_ROWS; r++) {
                    for (int c = 0; c < BUBBLE_COLUMNS; c++) {
                        // A transposed copy: bubbleTables[2][1][r][c] is BUBBLE_TEXT_ROOM[1][2],
                        // which is 10, for every r and c.
                        bubbleTables[t][s][r][c] = BUBBLE_TEXT_ROOM[s][t];
                    }
                }
            }
        }
        comicBubbleLargeWidth = bubbleTables[0][3];
        comicBubbleLargeHeight = bubbleTables[1][3];
        comicBubbleLargeNameX = bubbleTables[2][3];
        comicBubbleLargeNameY = bubbleTables[3][3];
        comicBubbleLargeNameVertY = bubbleTables[4][3];
        comicBubbleLargeNameHorizX = bubbleTables[5][3];
        comicBubbleLarge1Width = bubbleTables[0][4];
        comicBubbleLarge1Height = bubbleTables[1][4];
        comicBubbleLarge1NameX = bubbleTables[2][4];
        comicBubbleLarge1NameY = bubbleTables[3][4];
        // Filled in a local grid and published when the loop ends.
        Image[][] thumbs = new Image[BUBBLE_ROWS][BUBBLE_COLUMNS];
        try {
            for (int r = 0; r < BUBBLE_ROWS; r++) {
                for (int c = 0; c < BUBBLE_COLUMNS; c++) {
                    thumbs[r][c] = Image.createImage("/res/SpeechBubble/thumb/" + r + "_" + c + ".png");
                }
            }
        } catch (IOException e) {
            // A missing thumbnail stops the loop, leaving that cell and the cells after it null.
            e.printStackTrace();
        }
        imgSpeechBubbleThumb = thumbs;
    }

    // ---------------------------------------------------------------- pictures

    /**
     * Scaled to fit width x height, proportions kept.
     */
    Image createThumbnail(Image img, int width, int height) {
        // Compares aspect ratios by cross-multiplying: a relatively wider picture is fitted to the
        // width, any other to the height. A 1200 x 1600 photo fitted into 640 x 360 becomes 270 x
        // 360.
        int w = img.getWidth();
        int h = img.getHeight();
        if (w * height > h * width) {
            // At least 1 pixel, so even a very thin picture still gives an image.
            return resizeImage(img, width, Math.max(1, h * width / w));
        }
        return resizeImage(img, Math.max(1, w * height / h), height);
    }

    /**
     * Scaled to widthPercent and heightPercent of its size.
     */
    Image scaleImage(Image img, int widthPercent, int heightPercent) {
        // Each side is scaled by its percentage: 200 x 300 at 120% becomes 240 x 360.
        return resizeImage(img, Math.max(1, img.getWidth() * widthPercent / 100),
                Math.max(1, img.getHeight() * heightPercent / 100));
    }

    /**
     * Nearest-neighbour scaling: each target pixel copies the source pixel at the same fraction of
     * the way across and down, alpha included.
     */
    private static Image resizeImage(Image img, int width, int height) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] source = new int[w * h];
        img.getRGB(source, 0, w, 0, 0, w, h);
        int[] target = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Source row for target row y: when 360 rows shrink to 54, row 10 copies row 66.
            int row = (y * h / height) * w;
            for (int x = 0; x < width; x++) {
                // Integer division keeps the index inside the source, because x * w / width is
                // below w for every x < width.
                target[y * width + x] = source[row + x * w / width];
            }
        }
        // Kept with alpha, so the clear parts of character pictures stay clear.
        return Image.createRGBImage(target, width, height, true);
    }

    // ---------------------------------------------------------------- phone memory

    /**
     * The comics folder under the first root, made when missing; "" when the phone has no root.
     */
    String getRoot() {
        // Looked up once and cached; later calls return the same URL.
        if (root == null) {
            Enumeration roots = FileSystemRegistry.listRoots();
            String folder = "";
            if (roots.hasMoreElements()) {
                folder = "file:///" + roots.nextElement() + "Comics";
                try {
                    // Opened with a trailing slash, as FileConnection expects for folders, and
                    // made when absent; a failure is only logged.
                    FileConnection fcon = (FileConnection) Connector.open(folder + "/", Connector.READ_WRITE);
                    if (!fcon.exists()) {
                        fcon.mkdir();
                    }
                    fcon.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            root = folder;
        }
        return root;
    }

    /**
     * Writes the editor's slides as the frames of a comic, in a thread; a slide opened from a
     * stored frame goes back into that frame.
     */
    void saveTheComicFrames(final String comicName) {
        // Raised on the caller's thread before the worker starts, so the very next frame shows
        // SAVING.
        isSaving = true;
        new Thread() {

            public void run() {
                try {
                    // Makes sure root is set before any path is built from it.
                    getRoot();
                    int frame = 0;
                    // New slides are numbered from 0 in order, while slides opened from stored
                    // frames go back to their own comic and frame. Slides new, edited (A, 3), new
                    // saved as B write B/Frame0, A/Frame3 and B/Frame1.
                    for (int s = 0; s < nowNoOfSlide; s++) {
                        Slide slide = slides[s];
                        if (slide.isEditedSlide) {
                            writeTheFrame(s, slide.editedComicName, slide.editedComicFrameIndex);
                        } else {
                            writeTheFrame(s, comicName, frame++);
                        }
                    }
                    // The gallery reads phone memory again the next time it opens.
                    refreshTheGallery = true;
                } catch (SecurityException se) {
                    // Refused file access brings up the refusal screen.
                    COMICS_MODE = 29;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Lowered after any caught exception as well, so the editor does not stay blocked.
                isSaving = false;
            }
        }.start();
    }

    /**
     * Frame_text.txt in the order LoadComicFrameThread reads it, the thumbnail and the photo.
     */
    private void writeTheFrame(int s, String comicName, int frame) throws IOException {
        Slide slide = slides[s];
        String path = root + "/" + comicName;
        // The comic folder, then the frame folder, each made when missing.
        makeTheFolder(path + "/");
        path += "/Frame" + frame;
        makeTheFolder(path + "/");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bytes);
        // Field order must match the reader's: colour, background kind, the picture's row and
        // column only for kind 1, then the flag.
        dout.writeInt(slide.comicBgColor);
        dout.writeByte(slide.comicBgType);
        if (slide.comicBgType == 1) {
            dout.writeByte(slide.comicImgBgRC[0]);
            dout.writeByte(slide.comicImgBgRC[1]);
        }
        dout.writeBoolean(slide.firstPaintTheBgImg);
        // Ten bubble records, one per slot: a marker string alone for an empty slot, or the other
        // marker followed by the bubble's fields.
        for (int i = 0; i < slide.buttonComicBubble.length; i++) {
            Bubble bubble = slide.buttonComicBubble[i];
            dout.writeUTF(bubble == null ? "null" : "not null");
            if (bubble != null) {
                dout.writeByte(bubble.bubbleSize);
                dout.writeByte(bubble.bubbleSizeR);
                dout.writeByte(bubble.bubbleSizeC);
                dout.writeByte(bubble.bubbleHoriFlip);
                dout.writeByte(bubble.bubbleVertFlip);
                dout.writeInt(bubble.x);
                dout.writeInt(bubble.y);
                dout.writeUTF(bubble.name);
                dout.writeInt(bubble.nameX);
                dout.writeInt(bubble.nameY);
            }
        }
        // Then ten character records in the same scheme, with size and flips but no text.
        for (int i = 0; i < slide.buttonComicCharacter.length; i++) {
            Character character = slide.buttonComicCharacter[i];
            dout.writeUTF(character == null ? "null" : "not null");
            if (character != null) {
                dout.writeInt(character.x);
                dout.writeInt(character.y);
                dout.writeByte(character.charCategoryIndex);
                dout.writeByte(character.characterIndex);
                dout.writeByte(character.characterFrameIndex);
                dout.writeByte(character.characterSize);
                dout.writeByte(character.characterHoriFlip);
                dout.writeByte(character.characterVertFlip);
            }
        }
        // Last come the front object's kind and slot.
        dout.writeByte(slide.bringToFrontType);
        dout.writeByte(slide.bringToFrontSelIndex);
        // Closing flushes the data stream into the byte buffer before the bytes are taken.
        dout.close();
        writeTheFile(path + "/Frame_text.txt", bytes.toByteArray());
        // the thumbnail is drawn without the selection mark, as the frame loader does
        Image img = Image.createImage(GAME_WIDTH, GAME_HEIGHT);
        // selectedType is lowered only while this slide is drawn and is put back right after.
        byte tempSelectedType = selectedType;
        selectedType = -1;
        drawCreateComicArea(img.getGraphics(), s);
        selectedType = tempSelectedType;
        // The full 640 x 360 drawing is shrunk to 96 x 54 and stored as JPEG bytes.
        writeTheFile(path + "/thumbimage.dat", getJpgByteArray(createThumbnail(img, thumbWidth, thumbHeight)));
        // Only a photo background is stored as a picture; colours and bundled pictures are rebuilt
        // from the record.
        if (slide.comicBgType == 2) {
            writeTheFile(path + "/bgImage.jpg", getJpgByteArray(slide.imgComicBg));
        }
    }

    private static void makeTheFolder(String url) throws IOException {
        FileConnection fcon = (FileConnection) Connector.open(url, Connector.READ_WRITE);
        if (!fcon.exists()) {
            fcon.mkdir();
        }
        fcon.close();
    }

    private static void writeTheFile(String url, byte[] bytes) throws IOException {
        FileConnection fcon = (FileConnection) Connector.open(url, Connector.READ_WRITE);
        // An existing file is cut to zero length first, so a shorter write leaves no old bytes at
        // its end.
        if (fcon.exists()) {
            fcon.truncate(0);
        } else {
            fcon.create();
        }
        OutputStream out = fcon.openOutputStream();
        out.write(bytes);
        out.close();
        fcon.close();
    }

    /**
     * Loads a stored frame into a slide slot, in LoadComicFrameThread.
     */
    void editTheComicFrame(String comicName, int frameIndex, int slideIndex) {
        // root is set here, on the caller's thread, before the loader builds any paths.
        getRoot();
        isEditing = true;
        new LoadComicFrameThread(this, comicName, frameIndex, slideIndex).start();
    }

    void deleteTheComic(int row) {
        isDeleting = true;
        new ComicsCreatorDeleteComicThread(this, String.valueOf(vectComicName.elementAt(row)), row).start();
    }

    /**
     * Reads the stored comics for the gallery: names, Frame0 thumbnails, delete and send buttons.
     */
    void refreshTheGallery() {
        // The four parallel vectors are emptied together, so row indexes keep matching across
        // them.
        vectComicName.removeAllElements();
        vectThumb.removeAllElements();
        vectDeleteButton.removeAllElements();
        vectSendEmailButton.removeAllElements();
        selectedComicThumb = -1;
        try {
            getRoot();
            FileConnection fcon = (FileConnection) Connector.open(root + "/", Connector.READ);
            // Lists the comics folder; folder names in a FileConnection listing end in a slash,
            // which is cut off.
            Enumeration names = fcon.list();
            fcon.close();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                if (name.endsWith("/")) {
                    name = name.substring(0, name.length() - 1);
                }
                // Buttons get unscrolled list positions: row n's buttons sit at y 60 + 70n + 20,
                // so the third row's are at y 220.
                int y = listStartY + vectComicName.size() * listEachHeight + 20;
                vectComicName.addElement(name);
                vectThumb.addElement(readTheImage(root + "/" + name + "/Frame0/thumbimage.dat"));
                vectDeleteButton.addElement(newButton(400, y, 90, 30, "DELETE"));
                vectSendEmailButton.addElement(newButton(500, y, 90, 30, "SEND"));
            }
        } catch (SecurityException se) {
            COMICS_MODE = 29;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The gallery's height follows the count just read, and is always at least one view high.
        noOfStoredComics = vectComicName.size();
        totalClipHeight = Math.max(noOfStoredComics * listEachHeight, visibleClipHeight);
        resetScrollBar();
        refreshTheGallery = false;
    }

    /**
     * A picture in phone memory, or null when it cannot be read.
     */
    private static Image readTheImage(String url) {
        try {
            FileConnection fcon = (FileConnection) Connector.open(url, Connector.READ);
            InputStream in = fcon.openInputStream();
            Image img = Image.createImage(in);
            in.close();
            fcon.close();
            return img;
        } catch (IOException e) {
            // Any read failure gives null, so a row with a missing thumbnail is drawn without one.
            return null;
        }
    }

    // ---------------------------------------------------------------- the photo browser

    /**
     * List geometry of the file browser, as the painting pad's save list.
     */
    void resetForBrowseImage() {
        // Rows 35 high, seven of them visible: a 245-pixel band starting at y 60.
        listEachHeight = 35;
        visibleClipHeight = listEachHeight * 7;
        listStartY = 60;
        listY = 0;
        selectedComicThumb = -1;
        resetScrollBar();
    }

    /**
     * scrollRatio list pixels to a scroll bar pixel, at least 1; the bar is at least about 20
     * pixels.
     */
    void resetScrollBar() {
        // Bar height is the view's height less the hidden part, with the hidden part divided by
        // scrollRatio when it is large. Ten gallery rows: hidden 420, ratio 420 / 260 + 1 = 2, bar
        // 280 - 210 = 70; five rows: hidden 70, ratio 1, bar 210.
        int remainingHeight = totalClipHeight - visibleClipHeight;
        scrollBarHeight = visibleClipHeight;
        // With a 280 view and under 260 hidden pixels, the bar shrinks one pixel per hidden pixel.
        if (remainingHeight < scrollBarHeight - 20) {
            scrollRatio = 1;
            scrollBarHeight -= remainingHeight;
        } else {
            scrollRatio = (remainingHeight / (scrollBarHeight - 20)) + 1;
            scrollBarHeight -= remainingHeight / scrollRatio;
        }
    }

    private void listTheRoots() {
        listTheEntries(FileSystemRegistry.listRoots());
    }

    /**
     * The browser's list anew: the entries, from the top. The canvas thread paints the list, so
     * it is refilled between two frames; the list's height is never below the visible height.
     */
    synchronized void listTheEntries(Enumeration entries) {
        // The refill happens under the canvas lock, so no frame ever paints a half-filled list.
        vectBrowser.removeAllElements();
        while (entries.hasMoreElements()) {
            vectBrowser.addElement(entries.nextElement());
        }
        resetForBrowseImage();
        totalClipHeight = Math.max(vectBrowser.size() * listEachHeight, visibleClipHeight);
        resetScrollBar();
    }

    /**
     * Back in the browser: one folder up, the roots at depth 1, the editor from the roots. The
     * parent folder is opened by its URL: the emulator's setFileConnection("..") stays put.
     */
    private void goUpTheBrowser() {
        try {
            // Depth 0 is the roots: Back closes the browser and returns to the editor.
            if (browseIndex == 0) {
                closeTheBrowser();
                imgPreview = null;
                resetMode(2);
            } else if (--browseIndex == 0) {
                listTheRoots();
            } else {
                String url = browseListCon.getURL();
                url = url.substring(0, url.lastIndexOf('/', url.length() - 2) + 1);
                // The old connection is closed before the parent folder is opened.
                closeTheBrowser();
                browseListCon = (FileConnection) Connector.open(url);
                browseEnum = browseListCon.list();
                listTheEntries(browseEnum);
            }
        } catch (SecurityException se) {
            COMICS_MODE = 29;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeTheBrowser() {
        if (browseListCon != null) {
            try {
                browseListCon.close();
            } catch (IOException e) {
            }
            browseListCon = null;
        }
    }

    /**
     * The previewed picture, fitted to the screen, becomes the slide's background.
     */
    private void takeThePhoto() {
        try {
            // Reads the full picture again rather than the preview; an unreadable file leaves the
            // browser as it is.
            Image img = readTheImage(previewImgPath);
            if (img == null) {
                return;
            }
            Slide slide = slides[slideIndex];
            // Fitted inside 640 x 360 with its shape kept; drawCreateComicArea centres it.
            slide.imgComicBg = createThumbnail(img, GAME_WIDTH, GAME_HEIGHT);
            // Kind 2 makes writeTheFrame store the photo alongside the frame.
            slide.comicBgType = 2;
            closeTheBrowser();
            imgPreview = null;
            resetMode(2);
        } catch (SecurityException se) {
            COMICS_MODE = 29;
        }
    }

    // ---------------------------------------------------------------- MMS

    /**
     * The frame on view as a JPEG part of the next message.
     */
    void addPart() {
        // Ids run frame0.jpg, frame1.jpg and so on, in the order the parts were added.
        String id = "frame" + mmsParts.size() + ".jpg";
        mmsParts.addElement(new MessagePart(getJpgByteArray(imgSlideView), "image/jpeg", id, id, null));
    }

    /**
     * One MMS with the parts gathered, then the parts are cleared.
     */
    void sendMMS(String address) {
        MessageConnection conn = null;
        try {
            // A JSR-205 message connection to the typed number; the message carries every gathered
            // part.
            conn = (MessageConnection) Connector.open("mms://" + address);
            MultipartMessage message = (MultipartMessage) conn.newMessage(MessageConnection.MULTIPART_MESSAGE);
            message.setSubject("Comic");
            for (int i = 0; i < mmsParts.size(); i++) {
                message.addMessagePart((MessagePart) mmsParts.elementAt(i));
            }
            conn.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException e) {
            }
        }
        // Parts are dropped whether or not the send worked, so the next message starts empty.
        mmsParts.removeAllElements();
    }

    /**
     * Each frame of a stored comic loaded and added, then one send.
     */
    void sendAllFramesInComic(String comicName, String address) {
        // Makes sure the viewer's slot exists, since frames load into the last slides slot.
        memoryAllocationForCreateComic();
        noOfStoredComicsFrames = 0;
        int frame = 0;
        do {
            // Loads one frame, then polls every 20 ms until isEditing drops; addPart then encodes
            // imgSlideView.
            editTheComicFrame(comicName, frame, slides.length - 1);
            while (isEditing) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
            }
            addPart();
            frame++;
        } while (frame < noOfStoredComicsFrames);
        sendMMS(address);
    }

    // ---------------------------------------------------------------- JPEG: baseline (ITU T.81), YCbCr 4:2:0, quality about 85

    /** Scale applied to the Annex K quantisation tables, in percent (quality 85). */
    private static final int QUANT_SCALE_PERCENT = 30;

    /** Annex K table K.1: luminance quantisation, in natural (row by row) order. */
    private static final int[] LUMINANCE_QUANT = {
        16, 11, 10, 16, 24, 40, 51, 61,
        12, 12, 14, 19, 26, 58, 60, 55,
        14, 13, 16, 24, 40, 57, 69, 56,
        14, 17, 22, 29, 51, 87, 80, 62,
        18, 22, 37, 56, 68, 109, 103, 77,
        24, 35, 55, 64, 81, 104, 113, 92,
        49, 64, 78, 87, 103, 121, 120, 101,
        72, 92, 95, 98, 112, 100, 103, 99 };

    /** Annex K table K.2: chrominance quantisation, in natural order. */
    private static final int[] CHROMINANCE_QUANT = {
        17, 18, 24, 47, 99, 99, 99, 99,
        18, 21, 26, 66, 99, 99, 99, 99,
        24, 26, 56, 99, 99, 99, 99, 99,
        47, 66, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99 };

    /** APP0 segment: "JFIF\0", version 1.1, no units, 1:1 pixel aspect, no thumbnail. */
    private static final int[] JFIF_APP0 = { 0xFF, 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0 };

    /** SOF0 components: count, then id, sampling (Y 2x2, Cb and Cr 1x1) and quantisation table of each. */
    private static final int[] FRAME_COMPONENTS = { 3, 1, 0x22, 0, 2, 0x11, 1, 3, 0x11, 1 };

    /** SOS segment: Y uses Huffman tables 0/0, Cb and Cr 1/1; full spectrum, no approximation. */
    private static final int[] SCAN_HEADER = { 0xFF, 0xDA, 0, 12, 3, 1, 0x00, 2, 0x11, 3, 0x11, 0, 63, 0 };

    /** Natural index of each coefficient in zig-zag order (Figure A.6). */
    private static final int[] ZIGZAG = {
        0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
        12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
        35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
        58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63 };

    // Annex K.3 Huffman tables as stored in DHT: the number of codes of each length 1..16, then the symbols
    private static final int[] DC_LUMINANCE_HUFFMAN = {
        0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0,
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
    /**
     * Sixteen counts that add up to twelve, followed by the DC categories 0 to 11.
     */
    private static final int[] DC_CHROMINANCE_HUFFMAN = {
        0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0,
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
    /**
     * Counts for code lengths 1 to 16 add up to 162, and the 162 run/size symbols follow in order
     * of code length.
     */
    private static final int[] AC_LUMINANCE_HUFFMAN = {
        0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7D,
        0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
        0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xA1, 0x08, 0x23, 0x42, 0xB1, 0xC1, 0x15, 0x52, 0xD1, 0xF0,
        0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0A, 0x16, 0x17, 0x18, 0x19, 0x1A, 0x25, 0x26, 0x27, 0x28,
        0x29, 0x2A, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3A, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
        0x4A, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5A, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
        0x6A, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7A, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
        0x8A, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9A, 0xA2, 0xA3, 0xA4, 0xA5, 0xA6, 0xA7,
        0xA8, 0xA9, 0xAA, 0xB2, 0xB3, 0xB4, 0xB5, 0xB6, 0xB7, 0xB8, 0xB9, 0xBA, 0xC2, 0xC3, 0xC4, 0xC5,
        0xC6, 0xC7, 0xC8, 0xC9, 0xCA, 0xD2, 0xD3, 0xD4, 0xD5, 0xD6, 0xD7, 0xD8, 0xD9, 0xDA, 0xE1, 0xE2,
        0xE3, 0xE4, 0xE5, 0xE6, 0xE7, 0xE8, 0xE9, 0xEA, 0xF1, 0xF2, 0xF3, 0xF4, 0xF5, 0xF6, 0xF7, 0xF8,
        0xF9, 0xFA };
    /**
     * Same layout with 162 symbols, but with code lengths that differ from the luminance table.
     */
    private static final int[] AC_CHROMINANCE_HUFFMAN = {
        0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77,
        0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
        0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xA1, 0xB1, 0xC1, 0x09, 0x23, 0x33, 0x52, 0xF0,
        0x15, 0x62, 0x72, 0xD1, 0x0A, 0x16, 0x24, 0x34, 0xE1, 0x25, 0xF1, 0x17, 0x18, 0x19, 0x1A, 0x26,
        0x27, 0x28, 0x29, 0x2A, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3A, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
        0x49, 0x4A, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5A, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68,
        0x69, 0x6A, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7A, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,
        0x88, 0x89, 0x8A, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9A, 0xA2, 0xA3, 0xA4, 0xA5,
        0xA6, 0xA7, 0xA8, 0xA9, 0xAA, 0xB2, 0xB3, 0xB4, 0xB5, 0xB6, 0xB7, 0xB8, 0xB9, 0xBA, 0xC2, 0xC3,
        0xC4, 0xC5, 0xC6, 0xC7, 0xC8, 0xC9, 0xCA, 0xD2, 0xD3, 0xD4, 0xD5, 0xD6, 0xD7, 0xD8, 0xD9, 0xDA,
        0xE2, 0xE3, 0xE4, 0xE5, 0xE6, 0xE7, 0xE8, 0xE9, 0xEA, 0xF2, 0xF3, 0xF4, 0xF5, 0xF6, 0xF7, 0xF8,
        0xF9, 0xFA };

    /** DCT basis: entry [u * 8 + x] is C(u) / 2 * cos((2x + 1) * u * pi / 16). */
    private static final float[] DCT_COSINES = createDctCosines();

    /**
     * Fills the basis once at class load: row 0 is the constant sqrt(1/8), about 0.354, and the
     * other rows are 0.5 times a cosine.
     */
    private static float[] createDctCosines() {
        float[] cosines = new float[64];
        for (int u = 0; u < 8; u++) {
            double scale = u == 0 ? Math.sqrt(0.125) : 0.5;
            for (int x = 0; x < 8; x++) {
                cosines[u * 8 + x] = (float) (scale * Math.cos((2 * x + 1) * u * Math.PI / 16));
            }
        }
        return cosines;
    }

    /**
     * Encodes a picture as a baseline JPEG (JFIF, YCbCr 4:2:0, quality about 85).
     * @param img the picture; alpha is ignored
     * @return the JPEG file bytes
     */
    static byte[] getJpgByteArray(Image img) {
        // Reads every pixel as ARGB; a 640 x 360 frame needs 230,400 ints.
        int width = img.getWidth();
        int height = img.getHeight();
        int[] argb = new int[width * height];
        img.getRGB(argb, 0, width, 0, 0, width, height);
        return encodeJpeg(argb, width, height);
    }

    /** Encodes ARGB pixels (row by row, alpha ignored) as a baseline JPEG file. */
    private static byte[] encodeJpeg(int[] argb, int width, int height) {
        // Tables 0 are for luminance, tables 1 for chrominance
        int[][] quantTables = { scaleQuantTable(LUMINANCE_QUANT), scaleQuantTable(CHROMINANCE_QUANT) };
        // Each table becomes 256 entries indexed by symbol, with the code length in the high half.
        int[][] dcCodes = { buildHuffmanCodes(DC_LUMINANCE_HUFFMAN), buildHuffmanCodes(DC_CHROMINANCE_HUFFMAN) };
        int[][] acCodes = { buildHuffmanCodes(AC_LUMINANCE_HUFFMAN), buildHuffmanCodes(AC_CHROMINANCE_HUFFMAN) };
        JpegOutputStream out = new JpegOutputStream();
        writeHeaders(out, width, height, quantTables);

        // One 16x16 MCU: four Y blocks, then one Cb and one Cr block, 64 samples each
        float[] samples = new float[6 * 64];
        int[] previousDc = new int[3]; // per component: Y, Cb, Cr
        // MCUs go in row order, 16 x 16 pixels each; a 640 x 360 frame gives 40 across and 23
        // down, with the last row padded.
        for (int top = 0; top < height; top += 16) {
            for (int left = 0; left < width; left += 16) {
                loadMcu(argb, width, height, left, top, samples);
                for (int block = 0; block < 6; block++) {
                    // Blocks 0 to 3 are Y (component 0, tables 0); block 4 is Cb (component 1) and
                    // block 5 is Cr (component 2), both using tables 1.
                    int component = block < 4 ? 0 : block - 3;
                    int table = block < 4 ? 0 : 1;
                    // Each component predicts its DC from its own previous block, as decoders
                    // expect.
                    previousDc[component] = encodeBlock(out, samples, block * 64, quantTables[table],
                            dcCodes[table], acCodes[table], previousDc[component]);
                }
            }
        }
        // Pads the last entropy byte before the end marker.
        out.flushBits();
        out.writeShort(0xFFD9); // EOI
        return out.toByteArray();
    }

    /** Returns an Annex K table scaled to the chosen quality (entries stay within 3..36). */
    private static int[] scaleQuantTable(int[] table) {
        int[] scaled = new int[64];
        for (int i = 0; i < 64; i++) {
            // Rounded to the nearest integer: 16 gives (480 + 50) / 100 = 5, the largest entry,
            // 121, gives 36, and the smallest, 10, gives 3.
            scaled[i] = (table[i] * QUANT_SCALE_PERCENT + 50) / 100;
        }
        return scaled;
    }

    /** Builds the code of each symbol (Annex C): entry = (code length << 16) | code. */
    private static int[] buildHuffmanCodes(int[] table) {
        // 256 entries cover every symbol byte; unused entries stay 0.
        int[] codes = new int[256];
        int code = 0;
        // Symbols start right after the sixteen counts.
        int symbol = 16;
        for (int length = 1; length <= 16; length++) {
            for (int i = 0; i < table[length - 1]; i++) {
                // Canonical codes: each code is the previous one plus 1, shifted left whenever the
                // length grows. In the DC luminance table, symbol 0 gets 00, symbols 1 to 5 get
                // 010 to 110, and symbol 6 gets 1110.
                codes[table[symbol++]] = (length << 16) | code++;
            }
            code <<= 1;
        }
        return codes;
    }

    /** Writes SOI, APP0 (JFIF), DQT, SOF0, DHT and SOS. */
    private static void writeHeaders(JpegOutputStream out, int width, int height, int[][] quantTables) {
        out.writeShort(0xFFD8); // SOI
        out.writeAll(JFIF_APP0);

        out.writeShort(0xFFDB); // DQT: two 8-bit tables in zig-zag order
        // Length: 2 for itself, then for each table 1 byte of precision and id plus 64 values, 132
        // in all.
        out.writeShort(2 + 2 * 65);
        for (int table = 0; table < 2; table++) {
            out.write(table);
            for (int i = 0; i < 64; i++) {
                // Tables are kept in natural order and written out in zig-zag order, as DQT
                // requires.
                out.write(quantTables[table][ZIGZAG[i]]);
            }
        }

        out.writeShort(0xFFC0); // SOF0: 8-bit samples
        // 17 bytes: the length itself, precision, height, width and the ten component bytes.
        out.writeShort(7 + FRAME_COMPONENTS.length);
        out.write(8);
        // Height comes before width, as SOF0 requires, and each side is written in 16 bits.
        out.writeShort(height);
        out.writeShort(width);
        out.writeAll(FRAME_COMPONENTS);

        out.writeShort(0xFFC4); // DHT: the four Annex K tables
        // The length counts itself, the four class-and-id bytes and the four tables.
        out.writeShort(2 + 4 + DC_LUMINANCE_HUFFMAN.length + AC_LUMINANCE_HUFFMAN.length
                + DC_CHROMINANCE_HUFFMAN.length + AC_CHROMINANCE_HUFFMAN.length);
        out.write(0x00); // class DC, id 0
        out.writeAll(DC_LUMINANCE_HUFFMAN);
        out.write(0x10); // class AC, id 0
        out.writeAll(AC_LUMINANCE_HUFFMAN);
        out.write(0x01); // class DC, id 1
        out.writeAll(DC_CHROMINANCE_HUFFMAN);
        out.write(0x11); // class AC, id 1
        out.writeAll(AC_CHROMINANCE_HUFFMAN);

        // SOS with its 12-byte length; the entropy-coded data follows straight after.
        out.writeAll(SCAN_HEADER);
    }

    /** Converts the 16x16 pixels at (left, top) to level-shifted Y blocks, then 2x2-averaged Cb and Cr. */
    private static void loadMcu(int[] argb, int width, int height, int left, int top, float[] samples) {
        // Only the chroma blocks are cleared: they are summed with +=, while every Y sample is
        // overwritten.
        for (int i = 256; i < 384; i++) {
            samples[i] = 0;
        }
        for (int dy = 0; dy < 16; dy++) {
            // Pixels past the right or bottom edge repeat the edge
            int row = Math.min(top + dy, height - 1) * width;
            for (int dx = 0; dx < 16; dx++) {
                int pixel = argb[row + Math.min(left + dx, width - 1)];
                int red = (pixel >> 16) & 0xFF;
                int green = (pixel >> 8) & 0xFF;
                int blue = pixel & 0xFF;
                // The Y block is (dy / 8) * 2 + dx / 8 in raster order: dx 10, dy 3 lands in block
                // 1 at 64 + 24 + 2 = 90.
                int lumaIndex = ((dy >> 3) * 2 + (dx >> 3)) * 64 + (dy & 7) * 8 + (dx & 7);
                // Luma uses the BT.601 weights, less 128 to centre it on zero before the DCT.
                samples[lumaIndex] = 0.299f * red + 0.587f * green + 0.114f * blue - 128;
                // Each chroma sample averages a 2 x 2 square, taking a quarter from each pixel; dx
                // 10, dy 3 adds into 256 + 8 + 5 = 269.
                int chromaIndex = 256 + (dy >> 1) * 8 + (dx >> 1);
                // Cb and Cr here lack the usual +128, so they are already centred on zero and need
                // no shift.
                samples[chromaIndex] += 0.25f * (-0.168736f * red - 0.331264f * green + 0.5f * blue);
                samples[chromaIndex + 64] += 0.25f * (0.5f * red - 0.418688f * green - 0.081312f * blue);
            }
        }
    }

    /**
     * Transforms, quantises and Huffman codes the 8x8 block at samples[offset..offset + 63]
     * (overwritten). Returns its quantised DC value, the prediction for the next block.
     */
    private static int encodeBlock(JpegOutputStream out, float[] samples, int offset, int[] quant,
            int[] dcCodes, int[] acCodes, int previousDc) {
        // The 2-D DCT is done as eight row transforms followed by eight column transforms, in
        // place.
        for (int i = 0; i < 8; i++) {
            transform8(samples, offset + i * 8, 1); // rows
        }
        for (int i = 0; i < 8; i++) {
            transform8(samples, offset + i, 8); // columns
        }
        int dc = 0;
        int zeroRun = 0;
        for (int k = 0; k < 64; k++) {
            int index = ZIGZAG[k];
            // Divided by the table entry at the same natural index; reading in zig-zag order puts
            // the high-frequency zeros together in long runs.
            float scaled = samples[offset + index] / quant[index];
            // Rounds half away from zero: 2.5 gives 3, and -2.6 gives -3.
            int value = (int) (scaled >= 0 ? scaled + 0.5f : scaled - 0.5f);
            if (k == 0) {
                dc = value;
                // DC is coded as the difference from the previous block of the same component.
                writeCoefficient(out, dcCodes, 0, value - previousDc);
            } else if (value == 0) {
                zeroRun++;
            } else {
                // A run of more than 15 zeros before a non-zero value needs ZRL codes: 20 zeros
                // then a 7 writes one ZRL, then symbol 0x43 with the bits of 7.
                for (; zeroRun > 15; zeroRun -= 16) {
                    out.writeCode(acCodes[0xF0]); // ZRL: sixteen zeros
                }
                writeCoefficient(out, acCodes, zeroRun << 4, value);
                zeroRun = 0;
            }
        }
        // EOB is written only when zeros remain at the end; a block ending in a non-zero value
        // needs none.
        if (zeroRun > 0) {
            out.writeCode(acCodes[0x00]); // EOB
        }
        return dc;
    }

    /** Writes the code for (run << 4 | size), then the size low bits of the value (F.1.2). */
    private static void writeCoefficient(JpegOutputStream out, int[] codes, int runShifted, int value) {
        // size is the bit count of the magnitude: 5 has size 3, and 0 has size 0 with no extra
        // bits.
        int magnitude = value < 0 ? -value : value;
        int size = 0;
        while (magnitude != 0) {
            size++;
            magnitude >>= 1;
        }
        out.writeCode(codes[runShifted | size]);
        // A negative value is sent as value - 1 in size bits: -5 becomes -6, whose low three bits
        // are 010, the complement of 101.
        out.writeBits(value < 0 ? value - 1 : value, size);
    }

    /** One-dimensional 8-point DCT, in place, on data[offset + i * step] for i = 0..7. */
    private static void transform8(float[] data, int offset, int step) {
        // Even rows of the basis are symmetric, odd rows antisymmetric
        float sum0 = data[offset] + data[offset + 7 * step];
        float sum1 = data[offset + step] + data[offset + 6 * step];
        float sum2 = data[offset + 2 * step] + data[offset + 5 * step];
        float sum3 = data[offset + 3 * step] + data[offset + 4 * step];
        float difference0 = data[offset] - data[offset + 7 * step];
        float difference1 = data[offset + step] - data[offset + 6 * step];
        float difference2 = data[offset + 2 * step] - data[offset + 5 * step];
        float difference3 = data[offset + 3 * step] - data[offset + 4 * step];
        // All eight inputs are already held in the sums and differences, so the outputs can
        // overwrite them.
        for (int u = 0; u < 8; u++) {
            int c = u * 8;
            // Only the first four cosines of row u are needed; row 0 gives sqrt(1/8) times the sum
            // of all eight inputs.
            data[offset + u * step] = (u & 1) == 0
                    ? DCT_COSINES[c] * sum0 + DCT_COSINES[c + 1] * sum1
                            + DCT_COSINES[c + 2] * sum2 + DCT_COSINES[c + 3] * sum3
                    : DCT_COSINES[c] * difference0 + DCT_COSINES[c + 1] * difference1
                            + DCT_COSINES[c + 2] * difference2 + DCT_COSINES[c + 3] * difference3;
        }
    }

    /** Byte output with a bit writer for the entropy-coded data (0xFF is followed by 0x00). */
    static final class JpegOutputStream extends java.io.ByteArrayOutputStream {
        /**
         * Bits not yet written, right-aligned; bitCount of them are pending, always fewer than 8
         * between calls.
         */
        private int bitBuffer;
        private int bitCount;

        /** Writes a 16-bit value, high byte first. */
        void writeShort(int value) {
            write(value >> 8);
            write(value & 0xFF);
        }

        /** Writes each value as one byte. */
        void writeAll(int[] values) {
            for (int i = 0; i < values.length; i++) {
                write(values[i]);
            }
        }

        /** Writes a Huffman code entry made by buildHuffmanCodes. */
        void writeCode(int entry) {
            // Length from the high half, code from the low half of the entry.
            writeBits(entry & 0xFFFF, entry >>> 16);
        }

        /** Writes the low length bits of bits, most significant first. */
        void writeBits(int bits, int length) {
            // Appends the new bits below the pending ones; at most 7 pending plus 16 new makes 23
            // bits, which fit in the int.
            bitBuffer = (bitBuffer << length) | (bits & ((1 << length) - 1));
            bitCount += length;
            // Every full byte goes out, highest bits first.
            while (bitCount >= 8) {
                bitCount -= 8;
                int octet = (bitBuffer >> bitCount) & 0xFF;
                write(octet);
                // Byte stuffing: a 0xFF in entropy data is followed by 0x00 so decoders do not
                // take it for a marker.
                if (octet == 0xFF) {
                    write(0);
                }
            }
            // Keeps only the pending low bits.
            bitBuffer &= (1 << bitCount) - 1;
        }

        /** Pads the last byte with 1 bits. */
        void flushBits() {
            if (bitCount > 0) {
                // Fills the partial byte with 1 bits: 3 pending bits get 5 ones.
                writeBits(0xFF, 8 - bitCount);
            }
        }
    }

    /**
     * One slide of a comic: its background, bubbles and characters.
     */
    class Slide {

        /**
         * White until a colour is picked.
         */
        int comicBgColor = 0x00FFFFFF;
        // 0 colour, 1 bundled picture /res/Bg/R_C.png, 2 photo
        byte comicBgType = 0;
        /**
         * Row and column of the bundled picture for kind 1; -1 until one is picked.
         */
        byte[] comicImgBgRC = {-1, -1};
        /**
         * The background picture drawn, bundled or photo; when null, only the colour shows.
         */
        Image imgComicBg;
        /**
         * Written into every frame record.
         */
        boolean firstPaintTheBgImg;
        /**
         * Ten fixed slots of each kind; empty slots are null and are skipped when drawing and
         * testing touches.
         */
        Bubble[] buttonComicBubble = new Bubble[MAX_OBJECTS];
        Character[] buttonComicCharacter = new Character[MAX_OBJECTS];
        /**
         * Object counts, kept alongside the slots as objects are added and deleted.
         */
        int nowNoOfComicBubbles;
        int nowNoOfComicCharacters;
        // -1 none, else the selectedType of the object drawn last
        byte bringToFrontType = -1;
        /**
         * Slot of the front object, meaningful only while bringToFrontType is not -1.
         */
        byte bringToFrontSelIndex;
        /**
         * Set for a slide opened from a stored frame: saving writes it back to Frame
         * editedComicFrameIndex of editedComicName, and deleting the slide deletes that frame too.
         */
        boolean isEditedSlide;
        String editedComicName;
        int editedComicFrameIndex;
    }
}
