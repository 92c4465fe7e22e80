/*
 * Supplies fixed layout numbers for a 96 by 64 pixel play area and cuts sprite sheets into frame
 * images. The board is 8 by 8 tiles of 9 by 8 pixels and fills the left 72 pixels. The score,
 * piece preview, character and time bar sit in the column to the right of it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameResources {
    /**
     * Cuts numbers.png into 11 images, each 4 pixels wide. Image i is made by drawing the sheet
     * shifted left by 4*i, so it holds sheet columns 4*i to 4*i+3. Index 10 is the glyph that
     * GameScreen draws in place of leading zeros. Anchor 20 is TOP|LEFT.
     */
    public Image[] loadDigitImages() throws Exception {
        Image image = Image.createImage("/numbers.png");
        int sourceX = 0;
        Image[] digits = new Image[11];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = Image.createImage(this.getDigitWidth(), image.getHeight());
            Graphics g = digits[i].getGraphics();
            g.drawImage(image, -sourceX, 0, 20);
            sourceX += this.getDigitWidth();
        }
        return digits;
    }

    public int getDigitWidth() {
        return 4;
    }

    public int getScoreX() {
        return 77;
    }

    public int getScoreY() {
        return 1;
    }

    public int getTileWidth() {
        return 9;
    }

    public int getTileHeight() {
        return 8;
    }

    public int getPreviewX() {
        return 80;
    }

    public int getPreviewY() {
        return 9;
    }

    public int getPreviewSpacing() {
        return 11;
    }

    public int getCharacterX() {
        return 78;
    }

    public int getCharacterY() {
        return 30;
    }

    public int getGameOverX() {
        return 7;
    }

    public int getGameOverY() {
        return 25;
    }

    public int getBarX() {
        return 78;
    }

    public int getBarY() {
        return 61;
    }

    public int getBarLength() {
        return 13;
    }

    /**
     * White in 0xRRGGBB form; GameScreen splits it into its three components.
     */
    public int getBarColor() {
        return 0xFFFFFF;
    }

    public int getBoardX() {
        return 0;
    }

    public int getBoardY() {
        return 0;
    }

    /**
     * GameScreen indexes board cells as x + y*columns; 8 by 8 gives 64 cells.
     */
    public int getBoardColumns() {
        return 8;
    }

    public int getBoardRows() {
        return 8;
    }

    public int getCanvasWidth() {
        return 96;
    }

    public int getCanvasHeight() {
        return 64;
    }

    /**
     * Produces 8 frames of 14 by 29 pixels. Java's % and / keep the sign of a negative offset, so
     * the sheet is shifted left within a row, and shifted up by whole 29-pixel rows once the
     * offset passes the sheet width. With a 56-pixel-wide sheet, frame 5 (offset -70) is drawn at
     * x -14 and y -29, which is the second frame of the second row.
     */
    public Image[] loadCharacterImages() throws Exception {
        Image[] images = new Image[8];
        Image image = Image.createImage("/zepp.png");
        // Negative running offset into the sprite sheet, 14 pixels per frame
        int offset = 0;
        for (int i = 0; i < images.length; i++) {
            images[i] = Image.createImage(14, 29);
            int sourceX = offset % image.getWidth();
            int sourceY = offset / image.getWidth() * 29;
            images[i].getGraphics().drawImage(image, sourceX, sourceY, 20);
            offset -= 14;
        }
        return images;
    }
}
