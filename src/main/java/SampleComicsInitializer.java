/*
 * Seeds two sample comics on first launch, working on its own thread against a
 * ComicsCreatorCanvas. run checks the "SETTING" record store, and when it holds no records and the
 * canvas reports a file root longer than one character, it tests whether root/Sample1 exists. If
 * it does not, run fills the canvas's shared static slides 0 and 1 with backgrounds, speech
 * bubbles and characters, saves them as "Sample1", empties them, refills them and saves "Sample2".
 * Each save is followed by polling canvas.isSaving every 20 ms, and only then are the slides
 * emptied. Once the file step is done, a one-byte record marks the store so later launches skip
 * the work, and canvas.storedDefault is set to 2 as the thread's last step, whether seeding
 * succeeded or failed.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Extends Thread, so start() runs run on a new thread; setting canvas.storedDefault to 2 at the
 * end of run is the only completion signal this class gives.
 */
class SampleComicsInitializer extends Thread {

    /**
     * The canvas whose allocation, root lookup, size tables and save routine run uses; the sample
     * content itself goes into the static ComicsCreatorCanvas.slides array.
     */
    private final ComicsCreatorCanvas canvas;

    /**
     * Only keeps the canvas; nothing is read from it until run executes.
     */
    SampleComicsInitializer(ComicsCreatorCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Builds and saves the samples in a fixed order: allocate, find the root, check Sample1, fill,
     * save, wait, empty, fill, save, wait, empty, then write the marker record and close the
     * store.
     */
    public void run() {
        // Starts as null so the close after the try runs only if the store was opened and the
        // normal close below was not reached.
        RecordStore rs = null;
        try {
            // On first launch the settings store is empty: write the sample comics, then mark it
            rs = RecordStore.openRecordStore("SETTING", true);
            // Any record at all means seeding already happened on an earlier launch, so the store
            // is just closed and storedDefault still becomes 2.
            if (rs.getNumRecords() == 0) {
                // Runs before any slide is touched; slides[0] is used below without being created
                // here, so it must already be non-null at this point.
                canvas.memoryAllocationForCreateComic();
                // getRoot must run before canvas.root is read on the next line; a null root would
                // throw there and land in the general catch below.
                canvas.getRoot();
                // A root of length 0 or 1 skips all file work and also the marker record, so the
                // next launch tries again.
                if (canvas.root.length() > 1) {
                    {
                        int n;
                        String path;
                        FileConnection fcon;
                        // Only the existence of Sample1 decides whether both samples are written;
                        // Sample2 is never checked on its own.
                        path = canvas.root + "/" + "Sample1";
                        // The connection serves just for the exists test; it is closed in both
                        // branches before any saving starts.
                        fcon = (FileConnection) Connector.open(path, Connector.READ_WRITE);
                        if (!fcon.exists()) {
                            if (fcon != null) {
                                fcon.close();
                            }
                            // Slide 0 of Sample1: white colour, background type 1, and the image
                            // chosen by row/column 1 and 15.
                            ComicsCreatorCanvas.slides[0].comicBgColor = 0xFFFFFF;
                            ComicsCreatorCanvas.slides[0].comicBgType = 1;
                            ComicsCreatorCanvas.slides[0].comicImgBgRC[0] = 1;
                            ComicsCreatorCanvas.slides[0].comicImgBgRC[1] = 15;
                            // The path is built from the two indices: "/res/Bg/" + 1 + "_" + 15 +
                            // ".png" gives "/res/Bg/1_15.png"; comicImgBgRC must be set first, and
                            // a missing resource throws and ends seeding through the catch below.
                            ComicsCreatorCanvas.slides[0].imgComicBg = Image.createImage("/res/Bg/" + ComicsCreatorCanvas.slides[0].comicImgBgRC[0] + "_" + ComicsCreatorCanvas.slides[0].comicImgBgRC[1] + ".png");
                            ComicsCreatorCanvas.slides[0].firstPaintTheBgImg = false;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0] = new Bubble(100, 20, "/res/SpeechBubble/large/1_2.png", null);
                            // Every Sample1 bubble uses size 3 with R = 1 and C = 2, which picks
                            // entry [1][2] of each comicBubbleLarge table for text width, text
                            // position and clip height; the "large" image path goes with this
                            // size.
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSize = 3;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeR = 1;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeC = 2;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleHoriFlip = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleVertFlip = 0;
                            // name and fontComicBubble must be set before splitString runs two
                            // lines down, since it reads both.
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].name = "Sir, your car loan dues have not been paid for months...";
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].fontComicBubble = SystemFont.font2;
                            // The wrapping width is the bubble's width minus
                            // comicBubbleLargeWidth[1][2], and splitString breaks name into lines
                            // for font2 within that width, storing them in splittedString.
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].splittedString = SystemFont.splitString(ComicsCreatorCanvas.slides[0].buttonComicBubble[0].name, ComicsCreatorCanvas.slides[0].buttonComicBubble[0].fontComicBubble, ComicsCreatorCanvas.slides[0].buttonComicBubble[0].width - canvas.comicBubbleLargeWidth[ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeC]);
                            // Text x is the bubble's x plus the table offset, so moving a bubble
                            // means recomputing nameX and nameY as well.
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].nameX = ComicsCreatorCanvas.slides[0].buttonComicBubble[0].x + canvas.comicBubbleLargeNameX[ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeC];
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].nameY = ComicsCreatorCanvas.slides[0].buttonComicBubble[0].y + canvas.comicBubbleLargeNameY[ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeC];
                            // The clip height is taken straight from the table, not offset by y.
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].nameClipHeight = canvas.comicBubbleLargeHeight[ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeC];


                            // Second bubble of slide 0, built like the first but flipped
                            // vertically.
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[1] = new Bubble(141, 205, "/res/SpeechBubble/large/1_2.png", null);
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[1].bubbleSize = 3;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[1].bubbleSizeR = 1;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[1].bubbleSizeC = 2;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[1].bubbleHoriFlip = 0;
                            // A vertical flip changes two later steps: nameY comes from
                            // comicBubbleLargeNameVertY instead of comicBubbleLargeNameY, and the
                            // image gets TRANS_MIRROR_ROT180.
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[1].bubbleVertFlip = 1;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[1].name = "We have come to confiscate your car now.";
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[1].fontComicBubble = SystemFont.font2;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[1].splittedString = SystemFont.splitString(ComicsCreatorCanvas.slides[0].buttonComicBubble[1].name, ComicsCreatorCanvas.slides[0].buttonComicBubble[1].fontComicBubble, ComicsCreatorCanvas.slides[0].buttonComicBubble[1].width - canvas.comicBubbleLargeWidth[ComicsCreatorCanvas.slides[0].buttonComicBubble[1].bubbleSizeR][ComicsCreatorCanvas.slides[0].buttonComicBubble[1].bubbleSizeC]);
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[1].nameX = ComicsCreatorCanvas.slides[0].buttonComicBubble[1].x + canvas.comicBubbleLargeNameX[ComicsCreatorCanvas.slides[0].buttonComicBubble[1].bubbleSizeR][ComicsCreatorCanvas.slides[0].buttonComicBubble[1].bubbleSizeC];
                            // The vertical-flip y offset table is used because bubbleVertFlip is
                            // 1.
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[1].nameY = ComicsCreatorCanvas.slides[0].buttonComicBubble[1].y + canvas.comicBubbleLargeNameVertY[ComicsCreatorCanvas.slides[0].buttonComicBubble[1].bubbleSizeR][ComicsCreatorCanvas.slides[0].buttonComicBubble[1].bubbleSizeC];
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[1].nameClipHeight = canvas.comicBubbleLargeHeight[ComicsCreatorCanvas.slides[0].buttonComicBubble[1].bubbleSizeR][ComicsCreatorCanvas.slides[0].buttonComicBubble[1].bubbleSizeC];
                            // Copies the region 0,0,width,height of the loaded image through
                            // TRANS_MIRROR_ROT180, which is a vertical flip in MIDP, and replaces
                            // imgButton[0]; width and height must fit inside the loaded image or
                            // createImage throws.
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[1].imgButton[0] = Image.createImage(ComicsCreatorCanvas.slides[0].buttonComicBubble[1].imgButton[0], 0, 0, ComicsCreatorCanvas.slides[0].buttonComicBubble[1].width, ComicsCreatorCanvas.slides[0].buttonComicBubble[1].height, Sprite.TRANS_MIRROR_ROT180);

                            // The resource path repeats the index fields set next: category0/9/9_2
                            // matches charCategoryIndex 0, characterIndex 9 and
                            // characterFrameIndex 2, so keep both in step when changing a
                            // character.
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0] = new Character(158, 155, "/res/Characters/char/category0/9/9_2.png", null);
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].charCategoryIndex = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].characterIndex = 9;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].characterFrameIndex = 2;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].characterSize = 0;
                            // HoriFlip 1 is paired with the TRANS_MIRROR copy two lines down;
                            // characters with HoriFlip 0 keep the image as loaded.
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].characterHoriFlip = 1;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].characterVertFlip = 0;
                            // TRANS_MIRROR reflects the image left to right; the new image
                            // replaces the loaded one in imgButton[0].
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].imgButton[0] = Image.createImage(ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].imgButton[0], 0, 0, ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].width, ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].height, Sprite.TRANS_MIRROR);

                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1] = new Character(65, 155, "/res/Characters/char/category0/2/2_0.png", null);
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].charCategoryIndex = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].characterIndex = 2;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].characterFrameIndex = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].characterSize = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].characterHoriFlip = 1;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].characterVertFlip = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].imgButton[0] = Image.createImage(ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].imgButton[0], 0, 0, ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].width, ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].height, Sprite.TRANS_MIRROR);

                            // Third character of slide 0: frame 4 of character 7 with no flip, so
                            // no transformed copy is made.
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[2] = new Character(363, 185, "/res/Characters/char/category0/7/7_4.png", null);
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[2].charCategoryIndex = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[2].characterIndex = 7;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[2].characterFrameIndex = 4;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[2].characterSize = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[2].characterHoriFlip = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[2].characterVertFlip = 0;

                            // Front ordering is set only for slide 0 of Sample1; both fields go
                            // back to -1 and 0 after the save.
                            ComicsCreatorCanvas.slides[0].bringToFrontType = 1;
                            ComicsCreatorCanvas.slides[0].bringToFrontSelIndex = 1;

                            // Slide 1 is created here with the inner-class syntax, unlike slide 0,
                            // and this same object is reused for Sample2.
                            ComicsCreatorCanvas.slides[1] = canvas.new Slide();
                            // Slide 1 gets no comicBgColor in Sample1; only the image background
                            // type and indices are set.
                            ComicsCreatorCanvas.slides[1].comicBgType = 1;
                            ComicsCreatorCanvas.slides[1].comicImgBgRC[0] = 1;
                            ComicsCreatorCanvas.slides[1].comicImgBgRC[1] = 15;
                            ComicsCreatorCanvas.slides[1].imgComicBg = Image.createImage("/res/Bg/" + ComicsCreatorCanvas.slides[1].comicImgBgRC[0] + "_" + ComicsCreatorCanvas.slides[1].comicImgBgRC[1] + ".png");
                            ComicsCreatorCanvas.slides[1].firstPaintTheBgImg = false;
                           
                            // First bubble of slide 1: same size-3 setup as slide 0's bubbles with
                            // new text and position.
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0] = new Bubble(300, 29, "/res/SpeechBubble/large/1_2.png", null);
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSize = 3;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeR = 1;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeC = 2;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleHoriFlip = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleVertFlip = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].name = "Had i known this earlier.";
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].fontComicBubble = SystemFont.font2;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].splittedString = SystemFont.splitString(ComicsCreatorCanvas.slides[1].buttonComicBubble[0].name, ComicsCreatorCanvas.slides[1].buttonComicBubble[0].fontComicBubble, ComicsCreatorCanvas.slides[1].buttonComicBubble[0].width - canvas.comicBubbleLargeWidth[ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeC]);
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].nameX = ComicsCreatorCanvas.slides[1].buttonComicBubble[0].x + canvas.comicBubbleLargeNameX[ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeC];
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].nameY = ComicsCreatorCanvas.slides[1].buttonComicBubble[0].y + canvas.comicBubbleLargeNameY[ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeC];
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].nameClipHeight = canvas.comicBubbleLargeHeight[ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeC];
                          

                            // Second bubble of slide 1 is flipped both ways, so it takes both
                            // transforms and both flipped offset tables.
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1] = new Bubble(290, 205, "/res/SpeechBubble/large/1_2.png", null);
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleSize = 3;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleSizeR = 1;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleSizeC = 2;
                            // HoriFlip 1 and VertFlip 1 together select comicBubbleLargeNameVertY
                            // for y and comicBubbleLargeNameHorizX for x below.
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleHoriFlip = 1;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleVertFlip = 1;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1].name = "I'd have taken a loan for my marriage also!";
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1].fontComicBubble = SystemFont.font2;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1].splittedString = SystemFont.splitString(ComicsCreatorCanvas.slides[1].buttonComicBubble[1].name, ComicsCreatorCanvas.slides[1].buttonComicBubble[1].fontComicBubble, ComicsCreatorCanvas.slides[1].buttonComicBubble[1].width - canvas.comicBubbleLargeWidth[ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleSizeR][ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleSizeC]);
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1].nameX = ComicsCreatorCanvas.slides[1].buttonComicBubble[1].x + canvas.comicBubbleLargeNameX[ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleSizeR][ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleSizeC];
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1].nameClipHeight = canvas.comicBubbleLargeHeight[ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleSizeR][ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleSizeC];
                            // The vertical flip is applied first, as for slide 0's second bubble.
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1].imgButton[0] = Image.createImage(ComicsCreatorCanvas.slides[1].buttonComicBubble[1].imgButton[0], 0, 0, ComicsCreatorCanvas.slides[1].buttonComicBubble[1].width, ComicsCreatorCanvas.slides[1].buttonComicBubble[1].height, Sprite.TRANS_MIRROR_ROT180);
                            // y uses the vertical-flip offset table because bubbleVertFlip is 1.
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1].nameY = ComicsCreatorCanvas.slides[1].buttonComicBubble[1].y + canvas.comicBubbleLargeNameVertY[ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleSizeR][ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleSizeC];
                            // TRANS_MIRROR on the already vertically flipped copy adds the
                            // horizontal flip, so the stored image ends up flipped both ways as
                            // the two flip fields describe.
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1].imgButton[0] = Image.createImage(ComicsCreatorCanvas.slides[1].buttonComicBubble[1].imgButton[0], 0, 0, ComicsCreatorCanvas.slides[1].buttonComicBubble[1].width, ComicsCreatorCanvas.slides[1].buttonComicBubble[1].height, Sprite.TRANS_MIRROR);
                            // With the horizontal flip the text x offset comes from
                            // comicBubbleLargeNameHorizX; this assignment replaces the nameX
                            // computed from comicBubbleLargeNameX above.
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[1].nameX = ComicsCreatorCanvas.slides[1].buttonComicBubble[1].x + canvas.comicBubbleLargeNameHorizX[ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleSizeR][ComicsCreatorCanvas.slides[1].buttonComicBubble[1].bubbleSizeC];
                           
                            // Slide 1 repeats slide 0's three characters at the same positions and
                            // flips; only the third one changes, from frame 4 to frame 3.
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0] = new Character(158, 155, "/res/Characters/char/category0/9/9_2.png", null);
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].charCategoryIndex = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].characterIndex = 9;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].characterFrameIndex = 2;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].characterSize = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].characterHoriFlip = 1;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].characterVertFlip = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].imgButton[0] = Image.createImage(ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].imgButton[0], 0, 0, ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].width, ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].height, Sprite.TRANS_MIRROR);

                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1] = new Character(65, 155, "/res/Characters/char/category0/2/2_0.png", null);
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].charCategoryIndex = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].characterIndex = 2;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].characterFrameIndex = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].characterSize = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].characterHoriFlip = 1;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].characterVertFlip = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].imgButton[0] = Image.createImage(ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].imgButton[0], 0, 0, ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].width, ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].height, Sprite.TRANS_MIRROR);

                            // Frame 3 of character 7, unflipped, so imgButton stays as loaded.
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[2] = new Character(363, 185, "/res/Characters/char/category0/7/7_3.png", null);
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[2].charCategoryIndex = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[2].characterIndex = 7;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[2].characterFrameIndex = 3;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[2].characterSize = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[2].characterHoriFlip = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[2].characterVertFlip = 0;

                           
                            
                            // Two slides were filled above, and nowNoOfSlide is set to match just
                            // before saving; it is put back to 0 once seeding ends.
                            canvas.nowNoOfSlide = 2;
                            // saveTheComicFrames receives only a name, so it works from the slides
                            // and nowNoOfSlide set here; they must be complete before this call.
                            canvas.saveTheComicFrames("Sample1");
                            // counter is 35 at the start of the wait and becomes 62 only if the
                            // loop sleeps at least once.
                            ComicsCreatorCanvas.counter = 35;
                            // Polls every 20 ms until the save clears isSaving, so the slides are
                            // not emptied while Sample1 is still being written; an
                            // InterruptedException from sleep goes to the general catch.
                            while (canvas.isSaving) {
                                Thread.sleep(20);
                                ComicsCreatorCanvas.counter = 62;
                            }
                            // The length of slide 0's bubble array bounds all four loops, so slide
                            // 0's character array and both of slide 1's arrays must be at least
                            // that long.
                            n = ComicsCreatorCanvas.slides[0].buttonComicBubble.length;
                            // index is a byte, so n must stay below 128 for this loop to end.
                            for (byte index = 0; index < n; index++) {
                                ComicsCreatorCanvas.slides[0].buttonComicBubble[index] = null;
                                ComicsCreatorCanvas.slides[0].buttonComicCharacter[index] = null;
                                ComicsCreatorCanvas.slides[1].buttonComicBubble[index] = null;
                                ComicsCreatorCanvas.slides[1].buttonComicCharacter[index] = null;
                            }
                            // -1 clears the background row and column of both slides before
                            // Sample2 sets its own.
                            ComicsCreatorCanvas.slides[0].comicImgBgRC[0] = -1;
                            ComicsCreatorCanvas.slides[0].comicImgBgRC[1] = -1;
                            ComicsCreatorCanvas.slides[1].comicImgBgRC[0] = -1;
                            ComicsCreatorCanvas.slides[1].comicImgBgRC[1] = -1;
                           
                            // Front ordering goes back to type -1 and index 0 on both slides.
                            ComicsCreatorCanvas.slides[0].bringToFrontType = -1;
                            ComicsCreatorCanvas.slides[0].bringToFrontSelIndex = 0;
                            ComicsCreatorCanvas.slides[1].bringToFrontType = -1;
                            ComicsCreatorCanvas.slides[1].bringToFrontSelIndex = 0;

                            // Sample2 begins: slide 0 reuses the same Slide object, now with
                            // background indices 1 and 17, giving "/res/Bg/1_17.png".
                            ComicsCreatorCanvas.slides[0].comicBgColor = 0xFFFFFF;
                            ComicsCreatorCanvas.slides[0].comicBgType = 1;
                            ComicsCreatorCanvas.slides[0].comicImgBgRC[0] = 1;
                            ComicsCreatorCanvas.slides[0].comicImgBgRC[1] = 17;
                            ComicsCreatorCanvas.slides[0].imgComicBg = Image.createImage("/res/Bg/" + ComicsCreatorCanvas.slides[0].comicImgBgRC[0] + "_" + ComicsCreatorCanvas.slides[0].comicImgBgRC[1] + ".png");
                            ComicsCreatorCanvas.slides[0].firstPaintTheBgImg = false;

                            // Sample2 bubbles use size 4 with the "large1" image folder and the
                            // comicBubbleLarge1 tables; size, folder and table family must change
                            // together.
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0] = new Bubble(165, 4, "/res/SpeechBubble/large1/1_2.png", null);
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSize = 4;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeR = 1;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeC = 2;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleHoriFlip = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleVertFlip = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].name = "I'am giving you job as a driver. Your starting salary Rs.2000. Is it ok?";
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].fontComicBubble = SystemFont.font2;
                            // Same wrapping rule as before, with the margin from
                            // comicBubbleLarge1Width[1][2].
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].splittedString = SystemFont.splitString(ComicsCreatorCanvas.slides[0].buttonComicBubble[0].name, ComicsCreatorCanvas.slides[0].buttonComicBubble[0].fontComicBubble, ComicsCreatorCanvas.slides[0].buttonComicBubble[0].width - canvas.comicBubbleLarge1Width[ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeC]);
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].nameX = ComicsCreatorCanvas.slides[0].buttonComicBubble[0].x + canvas.comicBubbleLarge1NameX[ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeC];
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].nameY = ComicsCreatorCanvas.slides[0].buttonComicBubble[0].y + canvas.comicBubbleLarge1NameY[ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeC];
                            ComicsCreatorCanvas.slides[0].buttonComicBubble[0].nameClipHeight = canvas.comicBubbleLarge1Height[ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[0].buttonComicBubble[0].bubbleSizeC];

                            // A category-1 character: path category1/0/0_1 matches
                            // charCategoryIndex 1, characterIndex 0 and frame 1.
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0] = new Character(160, 150, "/res/Characters/char/category1/0/0_1.png", null);
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].charCategoryIndex = 1;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].characterIndex = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].characterFrameIndex = 1;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].characterSize = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].characterHoriFlip = 1;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].characterVertFlip = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].imgButton[0] = Image.createImage(ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].imgButton[0], 0, 0, ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].width, ComicsCreatorCanvas.slides[0].buttonComicCharacter[0].height, Sprite.TRANS_MIRROR);

                            // Second character of slide 0, unflipped, so no mirrored copy is made.
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1] = new Character(431, 165, "/res/Characters/char/category0/7/7_0.png", null);
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].charCategoryIndex = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].characterIndex = 7;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].characterFrameIndex = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].characterSize = 0;
                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].characterHoriFlip = 0;

                            ComicsCreatorCanvas.slides[0].buttonComicCharacter[1].characterVertFlip = 0;


                            //Slide 2

                            ComicsCreatorCanvas.slides[1].comicBgColor = 0xFFFFFF;
                            // Slide 1 of Sample2 reuses the Slide created for Sample1, with the
                            // same background 1_17 as slide 0.
                            ComicsCreatorCanvas.slides[1].comicBgType = 1;
                            ComicsCreatorCanvas.slides[1].comicImgBgRC[0] = 1;
                            ComicsCreatorCanvas.slides[1].comicImgBgRC[1] = 17;
                            ComicsCreatorCanvas.slides[1].imgComicBg = Image.createImage("/res/Bg/" + ComicsCreatorCanvas.slides[1].comicImgBgRC[0] + "_" + ComicsCreatorCanvas.slides[1].comicImgBgRC[1] + ".png");
                            ComicsCreatorCanvas.slides[1].firstPaintTheBgImg = false;

                            // One bubble on this slide, with the same size-4 setup as slide 0's.
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0] = new Bubble(382, 13, "/res/SpeechBubble/large1/1_2.png", null);
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSize = 4;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeR = 1;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeC = 2;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleHoriFlip = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleVertFlip = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].name = "The STARTING salary is fine, but what about my DRIVING salary?";
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].fontComicBubble = SystemFont.font2;
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].splittedString = SystemFont.splitString(ComicsCreatorCanvas.slides[1].buttonComicBubble[0].name, ComicsCreatorCanvas.slides[1].buttonComicBubble[0].fontComicBubble, ComicsCreatorCanvas.slides[1].buttonComicBubble[0].width - canvas.comicBubbleLarge1Width[ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeC]);
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].nameX = ComicsCreatorCanvas.slides[1].buttonComicBubble[0].x + canvas.comicBubbleLarge1NameX[ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeC];
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].nameY = ComicsCreatorCanvas.slides[1].buttonComicBubble[0].y + canvas.comicBubbleLarge1NameY[ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeC];
                            ComicsCreatorCanvas.slides[1].buttonComicBubble[0].nameClipHeight = canvas.comicBubbleLarge1Height[ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeR][ComicsCreatorCanvas.slides[1].buttonComicBubble[0].bubbleSizeC];

                            // Same character as on slide 0 but frame 0 and a different x, mirrored
                            // as before.
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0] = new Character(180, 150, "/res/Characters/char/category1/0/0_0.png", null);
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].charCategoryIndex = 1;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].characterIndex = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].characterFrameIndex = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].characterSize = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].characterHoriFlip = 1;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].characterVertFlip = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].imgButton[0] = Image.createImage(ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].imgButton[0], 0, 0, ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].width, ComicsCreatorCanvas.slides[1].buttonComicCharacter[0].height, Sprite.TRANS_MIRROR);

                            // Character 7 again, frame 1, unflipped, so it keeps the loaded image.
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1] = new Character(421, 165, "/res/Characters/char/category0/7/7_1.png", null);
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].charCategoryIndex = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].characterIndex = 7;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].characterFrameIndex = 1;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].characterSize = 0;
                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].characterHoriFlip = 0;

                            ComicsCreatorCanvas.slides[1].buttonComicCharacter[1].characterVertFlip = 0;


                            // Again two slides are marked for the save; slide 1 of Sample2 has
                            // only one bubble and two characters, the other slots were emptied
                            // earlier.
                            canvas.nowNoOfSlide = 2;
                            // Writes Sample2 from the refilled slides; this happens only on the
                            // branch where Sample1 was missing.
                            canvas.saveTheComicFrames("Sample2");
                            ComicsCreatorCanvas.counter = 35;
                            // Same wait as for Sample1; emptying before isSaving drops would
                            // change what the save sees.
                            while (canvas.isSaving) {
                                Thread.sleep(20);
                                ComicsCreatorCanvas.counter = 62;
                            }
                            // Empties both slides once more, leaving the shared slides with no
                            // bubbles or characters after seeding.
                            n = ComicsCreatorCanvas.slides[0].buttonComicBubble.length;
                            for (byte index = 0; index < n; index++) {
                                ComicsCreatorCanvas.slides[0].buttonComicBubble[index] = null;
                                ComicsCreatorCanvas.slides[0].buttonComicCharacter[index] = null;
                                ComicsCreatorCanvas.slides[1].buttonComicBubble[index] = null;
                                ComicsCreatorCanvas.slides[1].buttonComicCharacter[index] = null;
                            }
                            // Both slides' background indices return to -1.
                            ComicsCreatorCanvas.slides[0].comicImgBgRC[0] = -1;
                            ComicsCreatorCanvas.slides[0].comicImgBgRC[1] = -1;
                            ComicsCreatorCanvas.slides[1].comicImgBgRC[0] = -1;
                            ComicsCreatorCanvas.slides[1].comicImgBgRC[1] = -1;
                            // Only slide 0's front fields are reset here; slide 1's have held -1
                            // and 0 since the reset after Sample1.
                            ComicsCreatorCanvas.slides[0].bringToFrontType = -1;
                            ComicsCreatorCanvas.slides[0].bringToFrontSelIndex = 0;
                        } else if (fcon != null) {
                            fcon.close();
                        }
                    }
                    // Both branches end here: the slide count returns to 0 and root is dropped, so
                    // a later getRoot has to fill it again.
                    canvas.nowNoOfSlide = 0;
                    canvas.root = null;
                    // Only the record count is checked at the top, so the value of this byte is
                    // never read in this code.
                    byte[] set = {1};
                    // Adding the record makes getNumRecords non-zero, which stops all later
                    // launches from seeding.
                    rs.addRecord(set, 0, set.length);
                }
            }
            // Normal close on the success path, including when seeding was skipped.
            rs.closeRecordStore();
            // Clearing rs stops the close after the try from running a second time.
            rs = null;
            // Requests collection of the images and objects dropped while building the samples.
            System.gc();
        } catch (SecurityException se) {
            // MIDP raises SecurityException when file or record store access is not permitted;
            // that switches the canvas to mode 29 and, since no record was added, the next launch
            // retries.
            ComicsCreatorCanvas.COMICS_MODE = 29;
        } catch (Exception e) {
            // Any other failure, such as a missing image or an interrupted sleep, is only printed;
            // if Sample1 had been written, the next launch finds it and adds the record without
            // writing Sample2.
            e.printStackTrace();
        }
        // a failed attempt closes the store too
        if (rs != null) {
            // rs is non-null here only when a failure came after the store opened and before the
            // normal close finished; errors from this second close are ignored.
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        // Set on every path, after the store close has been attempted, so storedDefault 2 means
        // the thread has finished, not that the samples exist.
        canvas.storedDefault = 2;
    }
}
