/*
 * Loads one saved comic frame from storage into a slot of canvas.slides and renders that slide
 * into the canvas's off-screen image. On first use it also counts the entries of the comic's
 * folder into noOfStoredComicsFrames. The frame's Frame_text.txt is read as an untagged
 * DataInputStream sequence: background fields, one record per bubble slot, one per character slot,
 * then two ordering bytes, so each read must match the writer's order exactly. A background of
 * type 2 comes from bgImage.jpg beside it. Whatever happens, the run ends with selectedType 0 and
 * isEditing false.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class LoadComicFrameThread extends Thread {

    private final ComicsCreatorCanvas canvas;
    private final String comicTitle;
    /**
     * Picks the folder Frame<frameIndex> inside the comic, and becomes hScrollIndex once the frame
     * has loaded.
     */
    private final int frameIndex;
    /**
     * Index into canvas.slides of the slide that is filled and then drawn.
     */
    private final int slideIndex;

    LoadComicFrameThread(ComicsCreatorCanvas canvas, String comicTitle, int frameIndex, int slideIndex) {
        this.canvas = canvas;
        this.comicTitle = comicTitle;
        this.frameIndex = frameIndex;
        this.slideIndex = slideIndex;
    }

    public void run() {
        FileConnection fcon = null;
        DataInputStream din = null;
        InputStream is = null;
        try {
            // The count is taken only while it is zero, so later loads reuse it; every entry that
            // list() returns counts once.
            if (canvas.noOfStoredComicsFrames == 0) {
                fcon = (FileConnection) Connector.open(canvas.root + "/" + comicTitle, Connector.READ_WRITE);
                Enumeration enm = fcon.list();
                while (enm.hasMoreElements()) {
                    canvas.noOfStoredComicsFrames++;
                    enm.nextElement();
                }
                if (fcon != null) {
                    fcon.close();
                    fcon = null;
                }
            }
            // For comic "Trip" and frame 2 this is root + "/Trip/Frame2", and the text file is
            // root + "/Trip/Frame2/Frame_text.txt".
            String path = canvas.root + "/" + comicTitle + "/Frame" + frameIndex;
            String fileName = path + "/" + "Frame_text.txt";
            fcon = (FileConnection) Connector.open(fileName, Connector.READ_WRITE);
            // With no text file the slide is neither reset nor read, and the code goes straight on
            // to the background check and drawing.
            if (fcon.exists()) {
                canvas.memoryAllocationForCreateComic();
                din = fcon.openDataInputStream();
                // A slot that already holds a slide is reused, which is why its background fields
                // are reset before the new values are read.
                if (canvas.slides[slideIndex] == null) {
                    canvas.slides[slideIndex] = canvas.new Slide();
                }
                canvas.slides[slideIndex].comicBgColor = 0x00ffffff;
                canvas.slides[slideIndex].imgComicBg = null;
                canvas.slides[slideIndex].comicBgType = 0;
                if (canvas.slides[slideIndex].comicImgBgRC == null) {
                    canvas.slides[slideIndex].comicImgBgRC = new byte[2];
                }
                // -1 in both grid cells marks that no bundled background is chosen; they change
                // only when the type read next is 1.
                canvas.slides[slideIndex].comicImgBgRC[0] = -1;
                canvas.slides[slideIndex].comicImgBgRC[1] = -1;
                canvas.slides[slideIndex].comicBgColor = din.readInt();
                canvas.slides[slideIndex].imgComicBg = null;
                canvas.slides[slideIndex].comicBgType = 0;
                // Type 1 names a bundled picture by row and column, type 2 a stored bgImage.jpg
                // loaded after this file is closed; any other type leaves imgComicBg null and
                // keeps just the colour read above.
                canvas.slides[slideIndex].comicBgType = din.readByte();
                if (canvas.slides[slideIndex].comicBgType == 1) {
                    canvas.slides[slideIndex].comicImgBgRC[0] = din.readByte();
                    canvas.slides[slideIndex].comicImgBgRC[1] = din.readByte();
                    // Row 0, column 5 loads /res/Bg/0_5.png, the same naming the background
                    // thumbnail loader uses.
                    canvas.slides[slideIndex].imgComicBg = Image.createImage("/res/Bg/" + canvas.slides[slideIndex].comicImgBgRC[0] + "_" + canvas.slides[slideIndex].comicImgBgRC[1] + ".png");
                }
                canvas.slides[slideIndex].firstPaintTheBgImg = din.readBoolean();
                canvas.memoryAllocationForSpeechBubble();
                String tempStr = "";
                canvas.slides[slideIndex].nowNoOfComicBubbles = 0;
                int tempX = 0;
                int tempY = 0;
                byte tempHori;
                byte tempVert;
                // Each bubble slot, however many the array holds, starts with a UTF marker; only
                // "not null" is followed by a bubble record, and any other marker leaves the slot
                // empty without reading more.
                int n = canvas.slides[slideIndex].buttonComicBubble.length;
                for (byte i = 0; i < n; i++) {
                    canvas.slides[slideIndex].buttonComicBubble[i] = null;
                    tempStr = din.readUTF();
                    if (tempStr.equals("not null")) {
                        canvas.slides[slideIndex].buttonComicBubble[i] = new Bubble();
                        canvas.slides[slideIndex].buttonComicBubble[i].setMovable(true);
                        // A bubble record is size, row, column, horizontal flip, vertical flip, x,
                        // y, text, text x and text y, in that order.
                        canvas.slides[slideIndex].buttonComicBubble[i].bubbleSize = din.readByte();
                        canvas.slides[slideIndex].buttonComicBubble[i].bubbleSizeR = din.readByte();
                        canvas.slides[slideIndex].buttonComicBubble[i].bubbleSizeC = din.readByte();
                        // The flips and text position are kept in locals because the sizing calls
                        // below work on the whole bubble; they are written back after it is sized.
                        tempHori = canvas.slides[slideIndex].buttonComicBubble[i].bubbleHoriFlip = din.readByte();
                        tempVert = canvas.slides[slideIndex].buttonComicBubble[i].bubbleVertFlip = din.readByte();
                        canvas.slides[slideIndex].buttonComicBubble[i].x = din.readInt();
                        canvas.slides[slideIndex].buttonComicBubble[i].y = din.readInt();
                        canvas.slides[slideIndex].buttonComicBubble[i].name = din.readUTF();
                        tempX = canvas.slides[slideIndex].buttonComicBubble[i].nameX = din.readInt();
                        tempY = canvas.slides[slideIndex].buttonComicBubble[i].nameY = din.readInt();
                        // A positive size is lowered by one and the bubble is handed to
                        // zoomTheSelectedObject with selectedType 1; a stored size of 2 reaches
                        // that call as 1.
                        if (canvas.slides[slideIndex].buttonComicBubble[i].bubbleSize > 0) {
                            canvas.slides[slideIndex].buttonComicBubble[i].bubbleSize--;
                            canvas.selectedType = 1;
                            canvas.zoomTheSelectedObject(i, slideIndex);
                        } else {
                            canvas.slides[slideIndex].buttonComicBubble[i].imgButton[0] = canvas.imgSpeechBubbleThumb[canvas.slides[slideIndex].buttonComicBubble[i].bubbleSizeR][canvas.slides[slideIndex].buttonComicBubble[i].bubbleSizeC];
                            canvas.slides[slideIndex].buttonComicBubble[i].fontComicBubble = SystemFont.font0;
                            canvas.slides[slideIndex].buttonComicBubble[i].width = canvas.slides[slideIndex].buttonComicBubble[i].imgButton[0].getWidth();
                            canvas.slides[slideIndex].buttonComicBubble[i].height = canvas.slides[slideIndex].buttonComicBubble[i].imgButton[0].getHeight();
                            canvas.wrapTheBubbleText(canvas.slides[slideIndex].buttonComicBubble[i]);
                        }
                        // Flips are applied to the sized image, horizontal first; a bubble saved
                        // with both flags gets both transforms.
                        if (tempHori == 1) {
                            canvas.slides[slideIndex].buttonComicBubble[i].imgButton[0] = Image.createImage(canvas.slides[slideIndex].buttonComicBubble[i].imgButton[0], 0, 0, canvas.slides[slideIndex].buttonComicBubble[i].width, canvas.slides[slideIndex].buttonComicBubble[i].height, Sprite.TRANS_MIRROR);
                            canvas.slides[slideIndex].buttonComicBubble[i].bubbleHoriFlip = tempHori;
                        }
                        if (tempVert == 1) {
                            canvas.slides[slideIndex].buttonComicBubble[i].imgButton[0] = Image.createImage(canvas.slides[slideIndex].buttonComicBubble[i].imgButton[0], 0, 0, canvas.slides[slideIndex].buttonComicBubble[i].width, canvas.slides[slideIndex].buttonComicBubble[i].height, Sprite.TRANS_MIRROR_ROT180);
                            canvas.slides[slideIndex].buttonComicBubble[i].bubbleVertFlip = tempVert;
                        }
                        canvas.slides[slideIndex].buttonComicBubble[i].nameX = tempX;
                        canvas.slides[slideIndex].buttonComicBubble[i].nameY = tempY;
                        // Both button images point at the same final picture, and width and height
                        // are re-read from it.
                        canvas.slides[slideIndex].buttonComicBubble[i].imgButton[1] = canvas.slides[slideIndex].buttonComicBubble[i].imgButton[0];
                        canvas.slides[slideIndex].buttonComicBubble[i].width = canvas.slides[slideIndex].buttonComicBubble[i].imgButton[0].getWidth();
                        canvas.slides[slideIndex].buttonComicBubble[i].height = canvas.slides[slideIndex].buttonComicBubble[i].imgButton[0].getHeight();
                        canvas.slides[slideIndex].nowNoOfComicBubbles++;
                    }
                }
                canvas.slides[slideIndex].nowNoOfComicCharacters = 0;
                n = canvas.slides[slideIndex].buttonComicCharacter.length;
                // Character slots use the same marker scheme as bubble slots.
                for (byte i = 0; i < n; i++) {
                    canvas.slides[slideIndex].buttonComicCharacter[i] = null;
                    tempStr = din.readUTF();
                    if (tempStr.equals("not null")) {
                        canvas.slides[slideIndex].buttonComicCharacter[i] = new Character();
                        canvas.slides[slideIndex].buttonComicCharacter[i].setMovable(true);
                        // A character record is x, y, category, character, frame, size, horizontal
                        // flip and vertical flip; the image is opened after the frame byte, which
                        // does not change the byte order.
                        canvas.slides[slideIndex].buttonComicCharacter[i].x = din.readInt();
                        canvas.slides[slideIndex].buttonComicCharacter[i].y = din.readInt();
                        canvas.slides[slideIndex].buttonComicCharacter[i].charCategoryIndex = din.readByte();
                        canvas.slides[slideIndex].buttonComicCharacter[i].characterIndex = din.readByte();
                        canvas.slides[slideIndex].buttonComicCharacter[i].characterFrameIndex = din.readByte();
                        // Category 1, character 3, frame 0 loads
                        // /res/Characters/char/category1/3/3_0.png.
                        canvas.slides[slideIndex].buttonComicCharacter[i].imgButton[0] = Image.createImage("/res/Characters/char/category" + canvas.slides[slideIndex].buttonComicCharacter[i].charCategoryIndex + "/" + canvas.slides[slideIndex].buttonComicCharacter[i].characterIndex + "/" + canvas.slides[slideIndex].buttonComicCharacter[i].characterIndex + "_" + canvas.slides[slideIndex].buttonComicCharacter[i].characterFrameIndex + ".png");
                        canvas.slides[slideIndex].buttonComicCharacter[i].characterSize = din.readByte();
                        canvas.slides[slideIndex].buttonComicCharacter[i].characterHoriFlip = din.readByte();
                        canvas.slides[slideIndex].buttonComicCharacter[i].characterVertFlip = din.readByte();
                        // Size counts in steps of ten: size 7 asks scaleImage for 70 by 70, while
                        // size 0 keeps the picture's own dimensions.
                        if (canvas.slides[slideIndex].buttonComicCharacter[i].characterSize > 0) {
                            canvas.slides[slideIndex].buttonComicCharacter[i].imgButton[0] = canvas.scaleImage(canvas.slides[slideIndex].buttonComicCharacter[i].imgButton[0],
                                    canvas.slides[slideIndex].buttonComicCharacter[i].characterSize * 10,
                                    canvas.slides[slideIndex].buttonComicCharacter[i].characterSize * 10);
                        }
                        // Width and height are taken before flipping because each flip copies a
                        // region of exactly that size.
                        canvas.slides[slideIndex].buttonComicCharacter[i].width = canvas.slides[slideIndex].buttonComicCharacter[i].imgButton[0].getWidth();
                        canvas.slides[slideIndex].buttonComicCharacter[i].height = canvas.slides[slideIndex].buttonComicCharacter[i].imgButton[0].getHeight();
                        if (canvas.slides[slideIndex].buttonComicCharacter[i].characterHoriFlip == 1) {
                            canvas.slides[slideIndex].buttonComicCharacter[i].imgButton[0] = Image.createImage(canvas.slides[slideIndex].buttonComicCharacter[i].imgButton[0], 0, 0, canvas.slides[slideIndex].buttonComicCharacter[i].width, canvas.slides[slideIndex].buttonComicCharacter[i].height, Sprite.TRANS_MIRROR);
                        }
                        if (canvas.slides[slideIndex].buttonComicCharacter[i].characterVertFlip == 1) {
                            canvas.slides[slideIndex].buttonComicCharacter[i].imgButton[0] = Image.createImage(canvas.slides[slideIndex].buttonComicCharacter[i].imgButton[0], 0, 0, canvas.slides[slideIndex].buttonComicCharacter[i].width, canvas.slides[slideIndex].buttonComicCharacter[i].height, Sprite.TRANS_MIRROR_ROT180);
                        }
                        canvas.slides[slideIndex].buttonComicCharacter[i].imgButton[1] = canvas.slides[slideIndex].buttonComicCharacter[i].imgButton[0];
                        canvas.slides[slideIndex].buttonComicCharacter[i].width = canvas.slides[slideIndex].buttonComicCharacter[i].imgButton[0].getWidth();
                        canvas.slides[slideIndex].buttonComicCharacter[i].height = canvas.slides[slideIndex].buttonComicCharacter[i].imgButton[0].getHeight();
                        canvas.slides[slideIndex].nowNoOfComicCharacters++;
                    }
                }
                // The two trailing bytes, read only after all slots, give the bring-to-front type
                // and selected index.
                canvas.slides[slideIndex].bringToFrontType = din.readByte();
                canvas.slides[slideIndex].bringToFrontSelIndex = din.readByte();
                if (din != null) {
                    din.close();
                    din = null;
                }
            }
            if (fcon != null) {
                fcon.close();
                fcon = null;
            }
            // For a slide whose background type is 2, the photo is read from bgImage.jpg in the
            // same frame folder.
            if (canvas.slides[slideIndex].comicBgType == 2) {
                fileName = path + "/" + "bgImage.jpg";
                fcon = (FileConnection) Connector.open(fileName, Connector.READ_WRITE);
                if (!fcon.exists()) {
                    fcon.create();
                }
                is = fcon.openInputStream();
                canvas.slides[slideIndex].imgComicBg = Image.createImage(is);
                // A photo wider or taller than the game area is passed to createThumbnail with
                // GAME_WIDTH and GAME_HEIGHT; one that fits in both dimensions is kept as read.
                if (canvas.slides[slideIndex].imgComicBg.getWidth() > canvas.GAME_WIDTH || canvas.slides[slideIndex].imgComicBg.getHeight() > canvas.GAME_HEIGHT) {
                    canvas.slides[slideIndex].imgComicBg = canvas.createThumbnail(canvas.slides[slideIndex].imgComicBg, canvas.GAME_WIDTH, canvas.GAME_HEIGHT);
                }
                if (is != null) {
                    is.close();
                    is = null;
                }
                if (fcon != null) {
                    fcon.close();
                    fcon = null;
                }
            }
            // The off-screen image and its Graphics gg are made once and reused for every later
            // frame.
            if (canvas.imgSlideView == null) {
                canvas.imgSlideView = Image.createImage(canvas.GAME_WIDTH, canvas.GAME_HEIGHT);
                canvas.gg = canvas.imgSlideView.getGraphics();
            }
            // The current selection is put aside so drawCreateComicArea sees selectedType -1 and
            // index 0, then it is restored.
            byte tempSelectedType = canvas.selectedType;
            byte tempSelectedIndex = canvas.selectedIndex;
            canvas.selectedType = -1;
            canvas.selectedIndex = 0;
            canvas.drawCreateComicArea(canvas.gg,slideIndex);
            canvas.selectedType = tempSelectedType;
            canvas.selectedIndex = tempSelectedIndex;
            // hScrollIndex moves to this frame only when every step above has succeeded.
            canvas.hScrollIndex = frameIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // a read that failed leaves its stream open
        try {
            if (din != null) {
                din.close();
            }
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
        }
        // The connection is closed in its own try, so a failure while closing a stream cannot skip
        // it.
        if (fcon != null) {
            try {
                fcon.close();
            } catch (Exception e) {
            }
            fcon = null;
        }
        // These run after success or failure alike; selectedType ends as 0, replacing the value
        // restored above.
        canvas.selectedType = 0;
        canvas.isEditing = false;
    }
}
