/*
 * Implements a tile-matching puzzle. Each piece has four edges (left, top, right, bottom) valued 0
 * or 1, and it may go on an empty cell that touches at least one placed piece when every
 * neighbouring facing edge matches. start() seeds the board and a two-piece queue, onKey moves the
 * cursor and requests a placement or a queue swap, update() advances a state machine (idle, place,
 * slide, clear, over) by elapsed time, and drawScreen() renders from the same fields. pieceImages
 * and pieceColors form a parallel queue that is rotated together, and index 0 is the piece at the
 * cursor. A countdown refills on each placement, and the game ends when it runs out.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends ScoredCanvas {

    private GameResources layout;
    private int level = 1;
    private boolean gameOver = false;
    private boolean running;

    private final int idleState = 0;
    /**
     * placeState lasts a single update step: the placement is attempted there and the state moves
     * on at once.
     */
    private final int placeState = 1;
    private final int slideState = 4;
    private final int overState = 5;
    private final int clearState = 6;
    private int state;

    private Image boardImage;
    private Image backgroundImage;
    private Image tileImage;
    private Image gameOverImage;
    private Image[] pieceImages;
    private Random random;
    private int tileWidth;
    private int tileHeight;
    private Image cursorImage;
    private Image[] scoreDigitImages;
    private int cursorX;
    private int cursorY;
    /**
     * Edge values of the queued pieces, kept index for index with pieceImages; every rotation
     * moves both arrays together.
     */
    private byte[][] pieceColors;
    // Four edge values per cell: left, top, right, bottom; -1 marks an empty cell
    private byte[] board;
    /**
     * Pixels moved so far by the preview slide; grows by 2 per update step until it reaches the
     * preview spacing.
     */
    private int slideOffset;
    /**
     * True when the current slide follows a placement rather than a swap; it chooses how
     * drawScreen animates the last queue slot.
     */
    private boolean piecePlaced;
    private int tick;
    /**
     * Recomputed for the cursor cell on each idle step; false switches the cursor to its third
     * frame.
     */
    private boolean canPlace;
    private int overTimer;
    /**
     * Countdown in the same units as update's elapsed argument; refilled to maxTime after every
     * placement.
     */
    private int timeLeft;
    private int maxTime = 12000;
    private Image[] characterImages;
    /**
     * Base index into characterImages (0, 2, 4 or 6); characterFrame adds 0 or 1.
     */
    private int characterState;
    private int characterFrame;
    /**
     * Counts placements since start(), the only place that resets it. It is at most 63, since the
     * board has 64 cells and one is seeded.
     */
    private int combo;
    private int scoreMultiplier = 100;
    /**
     * Half the cell count, which is 32 for an 8 by 8 board.
     */
    private int scoreDivisor;
    private int score;
    private int animCounter;
    /**
     * Reaction queued by a placement; the next update step applies it and clears it.
     */
    private int nextCharacterState;
    private int lastScore;
    /**
     * Elapsed time gathered until an update step is due.
     */
    private int tickAccum;

    public GameScreen() {
    }

    /**
     * Must run before start(). It caches the tile size, allocates the two tile-sized queue images,
     * the board (4 bytes per cell, 256 for 8 by 8) and the queue's edge arrays, and seeds the
     * random generator from the clock.
     */
    public void initialize(Object resources) throws Exception {
        super.initialize(resources);
        this.layout = (GameResources) resources;
        this.tileWidth = this.layout.getTileWidth();
        this.tileHeight = this.layout.getTileHeight();
        this.pieceImages = new Image[2];
        for (int i = 0; i < this.pieceImages.length; i++) {
            this.pieceImages[i] = Image.createImage(this.tileWidth, this.tileHeight);
        }
        this.random = new Random(System.currentTimeMillis());
        this.board = new byte[this.layout.getBoardColumns() * this.layout.getBoardRows() * 4];
        this.pieceColors = new byte[2][4];
        this.scoreDivisor = this.layout.getBoardColumns() * this.layout.getBoardRows() / 2;
    }

    /**
     * Only board[index], the left edge, is tested for occupancy; setPiece always writes all four
     * bytes. Each neighbour contributes the edge that faces this cell, or -1 when it is off the
     * board or empty. For cell (3,2) on 8 columns the index is 76, and the reads are left 74,
     * right 80, top 47 and bottom 109.
     */
    private boolean canPlacePiece(int cellX, int cellY, byte[] piece) {
        int cols = this.layout.getBoardColumns();
        int index = (cellX + cellY * cols) * 4;
        if (this.board[index] != -1) {
            return false;
        }
        byte left = -1;
        byte top = -1;
        byte right = -1;
        byte bottom = -1;
        if (cellX > 0) {
            left = this.board[index - 4 + 2];
        }
        if (cellX < cols - 1) {
            right = this.board[index + 4 + 0];
        }
        if (cellY > 0) {
            top = this.board[index - cols * 4 + 3];
        }
        if (cellY < this.layout.getBoardRows() - 1) {
            bottom = this.board[index + cols * 4 + 1];
        }
        // An isolated cell is rejected, so every piece must touch the existing group.
        if (top == -1 && right == -1 && bottom == -1 && left == -1) {
            return false;
        }
        // Every present neighbour must match; empty sides impose nothing.
        if (((piece[0] != left) && (left != -1)) || ((piece[1] != top) && (top != -1))
                || ((piece[2] != right) && (right != -1)) || ((piece[3] != bottom) && (bottom != -1))) {
            return false;
        }
        return true;
    }

    /**
     * Copies the edge values into the board, so later changes to the piece array do not alter
     * placed cells.
     */
    private void setPiece(int cellX, int cellY, byte[] piece) {
        int index = (cellX + cellY * this.layout.getBoardColumns()) * 4;
        for (int i = 0; i < 4; i++) {
            this.board[index + i] = piece[i];
        }
    }

    /**
     * Each edge becomes 0 or 1. Integer.MIN_VALUE stays negative after negation, but it is even,
     * so its remainder is still 0. The tile image is then redrawn.
     */
    private void drawRandomPiece(Graphics g, byte[] piece) {
        for (int i = 0; i < 4; i++) {
            int v = this.random.nextInt();
            if (v < 0) {
                v = -v;
            }
            piece[i] = (byte) (v % 2);
        }
        this.drawPiece(g, piece);
    }

    /**
     * Builds a 9 by 8 tile from four quadrants of tiles.png, each picked by the two edges it
     * touches: top-left by left and top, top-right by top and right, bottom-left by left and
     * bottom, bottom-right by bottom and right. Within a quadrant the variant is 2*first+second,
     * so left 1 with top 0 selects the third 6-pixel variant at sheet x 12.
     */
    private void drawPiece(Graphics g, byte[] piece) {
        g.setClip(0, 0, this.tileWidth + 1, this.tileHeight + 1);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.tileWidth, this.tileHeight);
        int leftW = 6;
        int topH = 5;
        int rightW = 5;
        int bottomH = 5;
        // Neighbouring quadrants share one pixel column at x 5 and one pixel row at y 4.
        int overlap = 1;

        g.setClip(0, 0, leftW, topH);
        if ((piece[0] == 0) && (piece[1] == 0)) {
            g.drawImage(this.tileImage, 0, 0, 20);
        } else if ((piece[0] == 0) && (piece[1] == 1)) {
            g.drawImage(this.tileImage, -leftW, 0, 20);
        } else if ((piece[0] == 1) && (piece[1] == 0)) {
            g.drawImage(this.tileImage, -(leftW * 2), 0, 20);
        } else {
            g.drawImage(this.tileImage, -(leftW * 3), 0, 20);
        }
        // Top-right variants start at sheet x 24: drawing at -19 puts sheet column 24 at the
        // clip's left edge, x 5.
        int rightX = leftW - overlap - (leftW * 4);
        g.setClip(leftW - overlap, 0, rightW, topH);
        if ((piece[1] == 0) && (piece[2] == 0)) {
            g.drawImage(this.tileImage, rightX, 0, 20);
        } else if ((piece[1] == 0) && (piece[2] == 1)) {
            g.drawImage(this.tileImage, rightX - rightW, 0, 20);
        } else if ((piece[1] == 1) && (piece[2] == 0)) {
            g.drawImage(this.tileImage, rightX - rightW * 2, 0, 20);
        } else {
            g.drawImage(this.tileImage, rightX - rightW * 3, 0, 20);
        }
        // Bottom-left variants start at x 44, after four 6-wide and four 5-wide variants; drawing
        // at y 4 lines the sheet up with the clip's top edge.
        int leftX = -((leftW * 4) + (rightW * 4));
        g.setClip(0, topH - overlap, leftW, bottomH);
        if ((piece[0] == 0) && (piece[3] == 0)) {
            g.drawImage(this.tileImage, leftX, 4, 20);
        } else if ((piece[0] == 0) && (piece[3] == 1)) {
            g.drawImage(this.tileImage, leftX - leftW, 4, 20);
        } else if ((piece[0] == 1) && (piece[3] == 0)) {
            g.drawImage(this.tileImage, leftX - leftW * 2, 4, 20);
        } else {
            g.drawImage(this.tileImage, leftX - leftW * 3, 4, 20);
        }
        // Bottom-right variants start at x 68; drawing at -63 puts that column at x 5.
        int rightBottomX = leftW - overlap - ((leftW * 4) * 2 + rightW * 4);
        g.setClip(leftW - overlap, topH - overlap, rightW, bottomH);
        // Here bottom is the first edge and right the second.
        if ((piece[3] == 0) && (piece[2] == 0)) {
            g.drawImage(this.tileImage, rightBottomX, 4, 20);
        } else if ((piece[3] == 0) && (piece[2] == 1)) {
            g.drawImage(this.tileImage, rightBottomX - rightW, 4, 20);
        } else if ((piece[3] == 1) && (piece[2] == 0)) {
            g.drawImage(this.tileImage, rightBottomX - rightW * 2, 4, 20);
        } else {
            g.drawImage(this.tileImage, rightBottomX - rightW * 3, 4, 20);
        }
    }

    /**
     * Tries the piece on every cell (64 for an 8 by 8 board) and returns how many would accept it;
     * the board is not changed.
     */
    private int countPlaceable(byte[] piece) {
        int count = 0;
        int cols = this.layout.getBoardColumns();
        int rows = this.layout.getBoardRows();
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                if (this.canPlacePiece(x, y, piece)) {
                    count++;
                }
            }
        }
        return count;
    }

    public void setLevel(int levelValue) {
        this.level = levelValue;
    }

    public int getLevel() {
        return this.level;
    }

    public int getScore() {
        return this.score;
    }

    /**
     * Cursor moves are accepted in both idle and slide; placing and swapping are accepted only in
     * idle.
     */
    public synchronized void onKey(int keyCode, int gameAction) {
        if ((this.state == this.idleState) || (this.state == this.slideState)) {
            // At most one move happens per call, and each move is clamped to the board.
            if (((keyCode == KEY_NUM4) || (gameAction == LEFT)) && (this.cursorX > 0)) {
                this.cursorX--;
            } else if (((keyCode == KEY_NUM6) || (gameAction == RIGHT))
                    && (this.cursorX < this.layout.getBoardColumns() - 1)) {
                this.cursorX++;
            } else if (((keyCode == KEY_NUM2) || (gameAction == UP)) && (this.cursorY > 0)) {
                this.cursorY--;
            } else if (((keyCode == KEY_NUM8) || (gameAction == DOWN))
                    && (this.cursorY < this.layout.getBoardRows() - 1)) {
                this.cursorY++;
            } else {
                // Diagonal keys clamp each axis on its own, so at column 0 key 1 still moves up if
                // it can.
                if (keyCode == KEY_NUM1) {
                    if (this.cursorX > 0) {
                        this.cursorX--;
                    }
                    if (this.cursorY > 0) {
                        this.cursorY--;
                    }
                } else if (keyCode == KEY_NUM3) {
                    if (this.cursorX < this.layout.getBoardColumns() - 1) {
                        this.cursorX++;
                    }
                    if (this.cursorY > 0) {
                        this.cursorY--;
                    }
                } else if (keyCode == KEY_NUM7) {
                    if (this.cursorX > 0) {
                        this.cursorX--;
                    }
                    if (this.cursorY < this.layout.getBoardRows() - 1) {
                        this.cursorY++;
                    }
                } else if (keyCode == KEY_NUM9) {
                    if (this.cursorX < this.layout.getBoardColumns() - 1) {
                        this.cursorX++;
                    }
                    if (this.cursorY < this.layout.getBoardRows() - 1) {
                        this.cursorY++;
                    }
                }
            }
        }
        if (this.state == this.idleState) {
            if ((keyCode == KEY_NUM5) || (gameAction == FIRE)) {
                // Placement is only requested here; the next update step checks the cell and
                // places the piece.
                this.state = this.placeState;
            } else if (keyCode == KEY_NUM0) {
                // With two queue slots this swaps the current and next piece, images and edges
                // together, and the slide state then animates the exchange.
                Image tmp = this.pieceImages[0];
                byte[] tmpColors = this.pieceColors[0];
                for (int i = 0; i < this.pieceImages.length - 1; i++) {
                    this.pieceImages[i] = this.pieceImages[i + 1];
                    this.pieceColors[i] = this.pieceColors[i + 1];
                }
                this.pieceImages[this.pieceImages.length - 1] = tmp;
                this.pieceColors[this.pieceColors.length - 1] = tmpColors;
                this.state = this.slideState;
            }
        }
    }

    /**
     * Images are reloaded on every start because release() drops them. A load failure is ignored
     * and leaves the fields as they were.
     */
    public void start() {
        try {
            this.boardImage = Image.createImage(this.layout.getCanvasWidth(),
                    this.layout.getCanvasHeight());
            this.backgroundImage = Image.createImage("/bg.png");
            this.tileImage = Image.createImage("/tiles.png");
            this.cursorImage = Image.createImage("/cursor.png");
            this.gameOverImage = Image.createImage("/gameover.png");
            this.characterImages = this.layout.loadCharacterImages();
            this.scoreDigitImages = this.layout.loadDigitImages();
        } catch (Exception e) {
        }
        this.gameOver = false;
        this.running = true;
        this.tickAccum = 0;
        this.slideOffset = 0;
        this.piecePlaced = false;
        this.score = 0;
        this.combo = 0;
        this.timeLeft = this.maxTime;
        this.overTimer = 0;
        this.lastScore = -1;
        this.nextCharacterState = -1;
        this.animCounter = 0;
        this.tick = 0;
        this.canPlace = true;
        this.characterState = 0;
        this.characterFrame = 0;
        Graphics g = this.boardImage.getGraphics();
        g.drawImage(this.backgroundImage, 0, 0, 20);
        // Every byte is set to -1, so every cell reads as empty.
        for (int i = 0; i < this.board.length; i++) {
            this.board[i] = -1;
        }
        this.drawRandomPiece(this.pieceImages[0].getGraphics(), this.pieceColors[0]);
        // The seed piece goes in the middle, cell (4,4) on an 8 by 8 board, and is drawn straight
        // into boardImage.
        int startX = this.layout.getBoardColumns() / 2;
        int startY = this.layout.getBoardRows() / 2;
        this.setPiece(startX, startY, this.pieceColors[0]);
        g.drawImage(this.pieceImages[0], this.layout.getBoardX() + (startX * this.tileWidth),
                this.layout.getBoardY() + (startY * this.tileHeight), 20);
        // setPiece already copied the seed's edges, so the queue can be refilled below. The saved
        // top edge becomes the first piece's bottom edge, which makes that piece fit at the
        // cursor's start cell directly above the seed, its only occupied neighbour.
        byte startTopEdge = this.pieceColors[0][1];
        for (int i = 0; i < this.pieceColors.length; i++) {
            this.drawRandomPiece(this.pieceImages[i].getGraphics(), this.pieceColors[i]);
        }
        this.pieceColors[0][3] = startTopEdge;
        this.drawPiece(this.pieceImages[0].getGraphics(), this.pieceColors[0]);
        this.cursorX = startX;
        this.cursorY = startY - 1;
        this.state = this.idleState;
        super.start();
    }

    public void pause() {
        super.pause();
    }

    /**
     * Drops accumulated time so that the first step after a resume starts counting from zero.
     */
    public void reset() {
        this.lastScore = -1;
        this.tickAccum = 0;
        super.reset();
    }

    /**
     * start() must run again before the next draw, since it reloads these images.
     */
    public void release() {
        super.release();
        this.boardImage = null;
        this.backgroundImage = null;
        this.tileImage = null;
        this.cursorImage = null;
        this.gameOverImage = null;
        this.characterImages = null;
        this.scoreDigitImages = null;
    }

    /**
     * A step runs only once at least 30 units have gathered, and it uses the whole gathered
     * amount. For example, elapsed 20 gives no step, and a second elapsed 20 then gives one step
     * with delta 40.
     */
    public void update(int elapsed, int extra) {
        this.tickAccum += elapsed;
        if (this.tickAccum < 30) {
            return;
        }
        int delta = this.tickAccum;
        this.tickAccum = 0;
        this.tick++;
        this.animCounter++;
        // Game over forces the last pair of frames, 6 and 7.
        if (this.state == this.overState) {
            this.characterState = 6;
        } else if (this.nextCharacterState > 0) {
            this.characterState = this.nextCharacterState;
            this.nextCharacterState = -1;
            this.animCounter = 0;
        }
        // By default the frame flips every 10 steps.
        this.characterFrame = this.animCounter / 10;
        switch (this.characterState) {
            // The placement reaction holds for 20 steps, then falls through to the time-based
            // choice below.
            case 4:
                if (this.characterFrame < 2) {
                    break;
                }
            case 0:
            case 2:
                // With maxTime 12000, below 6000 pair 2 is used; it flips every 6 steps below 4800
                // and every 4 steps below 3428. At 6000 or more, pair 0 returns.
                if (this.timeLeft < this.maxTime / 2) {
                    this.characterState = 2;
                    if (this.timeLeft < this.maxTime * 2 / 7) {
                        this.characterFrame = this.animCounter / 4;
                    } else if (this.timeLeft < this.maxTime * 2 / 5) {
                        this.characterFrame = this.animCounter / 6;
                    }
                } else if (this.timeLeft >= this.maxTime / 2) {
                    this.characterState = 0;
                }
        }
        // Leaves 0 or 1, so characterState + characterFrame stays within the 8 character frames.
        this.characterFrame %= 2;
        switch (this.state) {
            case idleState:
                // Running out of time ends the game here, and canPlace is still recomputed in that
                // same step.
                this.timeLeft -= delta;
                if (this.timeLeft < 0) {
                    this.overTimer = 0;
                    this.state = this.overState;
                }
                this.canPlace = this.canPlacePiece(this.cursorX, this.cursorY, this.pieceColors[0]);
                break;
            case placeState:
                // An invalid cell returns to idle with no penalty beyond the time already used.
                if (this.canPlacePiece(this.cursorX, this.cursorY, this.pieceColors[0])) {
                    this.setPiece(this.cursorX, this.cursorY, this.pieceColors[0]);
                    Graphics g = this.boardImage.getGraphics();
                    g.drawImage(this.pieceImages[0],
                            this.layout.getBoardX() + (this.cursorX * this.tileWidth),
                            this.layout.getBoardY() + (this.cursorY * this.tileHeight), 20);
                    // The placed piece's arrays move to the last slot and are refilled with a new
                    // random piece, so the former next piece becomes current.
                    Image tmp = this.pieceImages[0];
                    byte[] tmpColors = this.pieceColors[0];
                    for (int i = 0; i < this.pieceImages.length - 1; i++) {
                        this.pieceImages[i] = this.pieceImages[i + 1];
                        this.pieceColors[i] = this.pieceColors[i + 1];
                    }
                    this.pieceImages[this.pieceImages.length - 1] = tmp;
                    this.pieceColors[this.pieceColors.length - 1] = tmpColors;
                    this.drawRandomPiece(this.pieceImages[this.pieceImages.length - 1].getGraphics(),
                            this.pieceColors[this.pieceColors.length - 1]);
                    this.nextCharacterState = 4;
                    this.combo++;
                    // The gain scales with combo and remaining time and is divided by 32. Combo 1
                    // with 9000 left adds 100*1*9000/12000/32 = 2, and combo 3 with the full 12000
                    // adds 9. With combo at most 63 the product stays below 76 million, inside int
                    // range.
                    this.score +=
                            (this.scoreMultiplier * this.combo * this.timeLeft / this.maxTime)
                                    / this.scoreDivisor;
                    this.timeLeft = this.maxTime;
                    this.piecePlaced = true;
                    this.slideOffset = 0;
                    this.state = this.slideState;
                } else {
                    this.state = this.idleState;
                }
                break;
            case slideState:
                this.timeLeft -= delta;
                if (this.timeLeft < 0) {
                    this.overTimer = 0;
                    this.state = this.overState;
                }
                // The slide lasts until the offset reaches the preview spacing. With spacing 11 it
                // stops at 12, after six steps; a negative spacing runs the same way in the other
                // direction.
                int slideStep = this.layout.getPreviewSpacing();
                if (slideStep < 0) {
                    this.slideOffset -= 2;
                } else {
                    this.slideOffset += 2;
                }
                if (((slideStep > 0) && (this.slideOffset >= slideStep))
                        || ((slideStep < 0) && (this.slideOffset <= slideStep))) {
                    this.slideOffset = 0;
                    this.state = this.clearState;
                }
                break;
            case overState:
                // The game-over image stays for 5000 units before running and gameOver change;
                // GameMIDlet's loop waits for gameOver.
                this.overTimer += delta;
                if (this.overTimer >= 5000) {
                    this.running = false;
                    this.gameOver = true;
                }
                break;
            case clearState:
                // A one-step state that ends the slide and hands control back to the player.
                this.piecePlaced = false;
                this.state = this.idleState;
                break;
        }
    }

    /**
     * Centres the 96 by 64 area on the canvas, so a 128 by 128 screen gives an origin of (16, 32);
     * everything below is drawn relative to that origin.
     */
    public void drawScreen(Graphics g) {
        int cx = (this.getWidth() - this.layout.getCanvasWidth()) / 2;
        int cy = (this.getHeight() - this.layout.getCanvasHeight()) / 2;
        g.setClip(cx, cy, this.layout.getCanvasWidth(), this.layout.getCanvasHeight());
        g.drawImage(this.boardImage, cx, cy, 20);
        g.drawImage(this.characterImages[this.characterState + this.characterFrame],
                cx + this.layout.getCharacterX(), cy + this.layout.getCharacterY(), 20);

        // The bar length follows the remaining time: 6000 of 12000 gives 6 pixels out of 13.
        int barWidth = this.layout.getBarLength() * this.timeLeft / this.maxTime;
        int barColor = this.layout.getBarColor();
        int red = (barColor >> 16) & 0xFF;
        int green = (barColor >> 8) & 0xFF;
        int blue = barColor & 0xFF;
        g.setColor(red, green, blue);
        g.drawLine(cx + this.layout.getBarX(), cy + this.layout.getBarY(),
                cx + this.layout.getBarX() + barWidth, cy + this.layout.getBarY());

        // During a slide the queue is drawn in motion: each remaining piece starts one slot lower
        // and rises by slideOffset.
        if (this.state == this.slideState) {
            int offsetY = cy + this.layout.getPreviewY() + this.layout.getPreviewSpacing();
            for (int i = 0; i < this.pieceColors.length - 1; i++) {
                g.drawImage(this.pieceImages[i], cx + this.layout.getPreviewX(),
                        offsetY - this.slideOffset, 20);
                offsetY += this.layout.getPreviewSpacing();
            }
            // After a swap, the old current piece sinks from the top slot. After a placement, the
            // new random piece slides in from one spacing to the right at the second slot.
            if (!this.piecePlaced) {
                g.drawImage(this.pieceImages[this.pieceColors.length - 1],
                        cx + this.layout.getPreviewX(),
                        cy + this.layout.getPreviewY() + this.slideOffset, 20);
            } else {
                g.drawImage(this.pieceImages[this.pieceColors.length - 1],
                        cx + this.layout.getPreviewX() + this.layout.getPreviewSpacing()
                                - this.slideOffset, cy + this.layout.getPreviewY()
                                + this.layout.getPreviewSpacing(), 20);
            }
        }
        if (this.state != this.slideState) {
            int offsetY = cy + this.layout.getPreviewY();
            for (int i = 0; i < this.pieceColors.length; i++) {
                g.drawImage(this.pieceImages[i], cx + this.layout.getPreviewX(), offsetY, 20);
                offsetY += this.layout.getPreviewSpacing();
            }
        }
        if ((this.state == this.idleState) || (this.state == this.slideState)) {
            // The cursor sheet holds three equal frames side by side. Frames 0 and 1 alternate
            // every 5 ticks, and frame 2 shows when the piece cannot go here or a slide is
            // running.
            int cursorFrame = ((this.tick / 5) % 2);
            if (!this.canPlace || (this.state != this.idleState)) {
                cursorFrame = 2;
            }
            // Centres the cursor frame over the tile when it is larger than the tile.
            int drawX = cx + this.layout.getBoardX() + (this.cursorX * this.tileWidth)
                    - (((this.cursorImage.getWidth() / 3) - this.tileWidth) / 2);
            int drawY = cy + this.layout.getBoardY() + (this.cursorY * this.tileHeight)
                    - (this.cursorImage.getHeight() - this.tileHeight) / 2;
            // The clip is kept inside the drawing area, and one pixel is trimmed when it reaches
            // the right or bottom edge. The sheet is then shifted left by whole frames, so only
            // the chosen frame shows.
            int clipX = drawX;
            if (clipX < cx) {
                clipX = cx;
            }
            int clipY = drawY;
            if (clipY < cy) {
                clipY = cy;
            }
            int clipWidth = this.cursorImage.getWidth() / 3;
            if (clipX + clipWidth >= cx + this.layout.getCanvasWidth()) {
                clipWidth--;
            }
            int clipHeight = this.cursorImage.getHeight();
            if (clipY + clipHeight >= cy + this.layout.getCanvasHeight()) {
                clipHeight--;
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            int spriteX = drawX - ((this.cursorImage.getWidth() / 3) * cursorFrame);
            g.drawImage(this.cursorImage, spriteX, drawY, 20);
        }
        // The current piece is drawn over the cursor, at the cursor cell.
        if ((this.state == this.idleState) || (this.state == this.slideState)) {
            g.drawImage(this.pieceImages[0], cx + this.layout.getBoardX() + (this.cursorX * this.tileWidth),
                    cy + this.layout.getBoardY() + (this.cursorY * this.tileHeight), 20);
        }

        g.setClip(cx, cy, this.layout.getCanvasWidth(), this.layout.getCanvasHeight());
        // Four digits of 4 pixels each are drawn from the score position.
        this.drawNumber(g, cx + this.layout.getScoreX(), cy + this.layout.getScoreY(), this.scoreDigitImages,
                this.layout.getDigitWidth(), 4, this.score);
        this.lastScore = this.score;

        if (this.state == this.overState) {
            g.setClip(cx, cy, this.layout.getCanvasWidth(), this.layout.getCanvasHeight());
            g.drawImage(this.gameOverImage, cx + this.layout.getGameOverX(), cy + this.layout.getGameOverY(), 20);
        }
    }

    /**
     * Draws from the rightmost digit position leftwards. A zero with nothing left above it, except
     * in the rightmost place, uses glyph 10: 305 in four places draws 5, 0, 3, then glyph 10, and
     * 0 draws a single 0 followed by three glyph 10s. Only the lowest four digits of larger values
     * appear.
     */
    private void drawNumber(Graphics g, int x, int y, Image[] parts, int width, int digits, int value) {
        int posX = x + (digits - 1) * width;
        for (int i = 0; i < digits; i++) {
            int digit = value % 10;
            value /= 10;
            if ((digit == 0) && (i != 0) && (value == 0)) {
                digit = 10;
            }
            g.drawImage(parts[digit], posX, y, 20);
            posX -= width;
        }
    }

    /**
     * running and gameOver change together in the over state, and start() restores both.
     */
    public boolean isRunning() {
        return this.running;
    }

    public boolean isGameOver() {
        return this.gameOver;
    }
}
