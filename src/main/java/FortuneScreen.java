/*
 * Runs a birth-date fortune screen on a 128-pixel canvas, with render and handleKey both switching
 * on super.state. In state 20 the digit keys fill in a two-digit month and day and the arrow keys
 * pick a blood type; confirming saves the settings and moves to state 21. In state 21 each render
 * call grows an info panel, drops the crystal ball into a bobbing range and spins three sign
 * wheels. Once the third wheel stops, generateFortune either reuses today's stored record or draws
 * new random values and saves them, then derives ratings and reads five text lines from resource
 * files. State 23 pages through three result screens behind a striped wipe. bindGame must run
 * before any render or resetState call, because both rely on the game object and the sprites it
 * supplies.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Fortune screen driven by super.state: 20 for birth date and blood type input, 21 for the crystal
 * ball spin, and 23 for the three result pages. Settings and the latest generated result are
 * kept in record stores, with the result stored alongside its date.
 */
public class FortuneScreen extends BaseScreen {
    /**
     * Spin positions of the three wheels; the advanceWheel methods keep them within 0..11.
     */
    public int wheelOne = 1;
    public int wheelTwo = 2;
    public int wheelThree = 3;
    /**
     * Slowdown counters run from 0 to 11 in advanceCounters. While a wheel's stage is closed,
     * generateFortune steps that wheel only when its counter is 1, 3, 6 or 10, so it makes four
     * more steps with growing gaps and then freezes.
     */
    public int slowdownOne;
    public int slowdownTwo;
    public int slowdownThree;
    /**
     * X positions on the result pages: textX for the category labels, listX for the value text and
     * the first rating marker, with later markers 15 px further right.
     */
    public int textX = 14;
    public int listX = 35;
    /**
     * Store holding the latest generated fortune and its date. saveFortune deletes and rewrites
     * it, and a confirm in clearMode deletes it outright.
     */
    public String recordName = "QiYuanStore";
    /**
     * Store holding the settings record, which is two shorts: sign number, then blood type index.
     */
    public String saveName = "QiYuan";
    /**
     * The message page wraps each text after this many characters, through countLines and
     * measureLine, with 15 px per wrapped line.
     */
    private int charsPerLine = 7;
    /**
     * Vertical scroll of the message page in pixels. It is always 0 or negative and moves in steps
     * of 15, one wrapped line.
     */
    private int scrollOffset;
    /**
     * Set by loadSettings once a settings record has been read. If it is still false when a
     * fortune is generated, the index table is loaded at that point instead of in bindGame.
     */
    public boolean hasSavedData;
    /**
     * True only after loadSavedFortune has read every field of a stored fortune. generateFortune
     * uses it to choose between reusing and regenerating.
     */
    public boolean hasLoadedData;
    /**
     * Left edges of the two interleaved stripe sets in the page wipe. They start off-screen at
     * -128 and 128 and are reset on every page change.
     */
    private int slideStart = -128;
    private int slideEnd = 128;
    /**
     * The five message texts read from the sign's data file. They stay empty strings until a
     * fortune is generated, and countLines gives 0 lines for an empty string.
     */
    public String textLine1 = "";
    public String textLine2 = "";
    public String textLine3 = "";
    public String textLine4 = "";
    public String textLine5 = "";
    /**
     * Each offset is 0 or 1 and picks one of two text variants stored for a rating. They are
     * rolled in bindGame, and resetState leaves them unchanged.
     */
    public int offset1;
    public int offset2;
    public int offset3;
    public int offset4;
    public int offset5;
    /**
     * Fifty ints read from "/<sign>.ind", used as byte offsets into "/<sign>.dat". They form five
     * blocks of ten, two variants for each rating from 1 to 5.
     */
    public int[] dataTable = new int[50];
    /**
     * Entries 0 to 2 are the prompt lines revealed one by one in the input bubble. Entries 3 and 4
     * are the two labels shown in the confirmation bubble.
     */
    public String[] promptTexts = {"\u8bf7\u8f93\u5165\u60a8\u7684", "\u661f\u5ea7\u548c\u60a8\u7684", "\u8840\u578b\uff1a",
                                      "\u60a8\u7684\u661f\u5ea7:", "\u60a8\u7684\u8840\u578b:"};
    /**
     * Full panel size. drawPanelAnimation snaps to it once growth passes 70, and frame counts only
     * while the width equals it.
     */
    public final int panelMaxWidth;
    public final int panelMaxHeight;
    /**
     * Current panel size: it grows by 16 a frame, shrinks by 20 a frame, and is clamped to 0..80.
     */
    public int panelWidth;
    public int panelHeight;
    /**
     * Crystal ball position. render advances the spin only while cardX is 60, the value set by the
     * constructor and resetState. cardY starts at -60 and drawZodiacCard moves it.
     */
    public int cardX;
    public int cardY;
    /**
     * Panel text timer. Every 8 frames reveals one more line, and the value is held at 50 once the
     * panel text is complete.
     */
    public int frame;
    /**
     * Set by any key in state 21 or by frame reaching 49. It stops panel growth and the
     * per-character reveal and makes the later key presses count.
     */
    public boolean pressed;
    public boolean dismissRequested;
    public boolean panelDismissed;
    /**
     * Direction of the ball's bob between 30 and 38: true moves it up one pixel a frame, false
     * moves it down.
     */
    public boolean reverseDirection;
    /**
     * Four panel lines drawn below the date and the user's sign, one every 8 frames.
     */
    public final String[] fortuneLines;
    /**
     * Result page 0, 1 or 2, advanced with wraparound by the confirm key in state 23.
     */
    private byte page;
    /**
     * sparkleTick runs modulo 31 and drives three staggered star animations. sparkleCycle runs
     * modulo 20 and flashes two fixed star sets at ticks 0 and 10.
     */
    private int sparkleTick;
    private int sparkleCycle;
    /**
     * frameTick runs modulo 4 and picks the wing frame. fairyTick runs modulo 40 and gates the
     * extra fairy overlay.
     */
    private int frameTick;
    private int fairyTick;
    /**
     * flashTick paces the sparkles on the ball. flashOffsets holds their random offsets, re-rolled
     * whenever the tick wraps to 0; only the first three slots are used.
     */
    private int flashTick;
    private int[] flashOffsets;
    /**
     * Frames since the input bubble opened. Every 5 ticks after the first 4 finishes one prompt
     * line.
     */
    private int textTick;
    public final int cardWidth;
    public final int cardHeight;
    /**
     * Input bubble size, growing 30 per frame: 30, 60, then capped at 66.
     */
    public int bubbleWidth;
    public int bubbleHeight;
    /**
     * True while the confirmation bubble replaces the entry form. Arrow and digit keys are ignored
     * then, apart from the up key's month step.
     */
    private boolean inputMode;
    /**
     * Set by the second confirm press. Once it is set, the leave key no longer closes the bubble;
     * it only returns to the menu.
     */
    private boolean inputConfirmed;
    private int frameIndex;
    /**
     * Two-digit month and day, held as separate tens and units digits so that digit keys can fill
     * them one at a time. Units start at 1, so the default date is 01/01.
     */
    private int monthTens;
    private int monthUnits;
    private int dayTens;
    private int dayUnits;
    /**
     * Selected row of the entry form: 0 is the date row and 1 is the blood type row. It wraps in
     * both directions.
     */
    private int cursorRow;
    /**
     * Index of the first of the three visible rows on page 0 (listIndex1) and page 1 (listIndex2).
     * The cap is the category count minus 3.
     */
    private int listIndex1;
    private int listIndex2;
    /**
     * Selected date field: 1 is the month and 2 is the day.
     */
    private int fieldIndex;
    /**
     * One-based blood type, 1..4, indexing bloodTypeNames after subtracting 1.
     */
    private int bloodTypeIndex;
    private String[] bloodTypeNames;
    private String[] birthLabels;
    private String[] dateUnitLabels;
    private String[] buttonLabels;
    private String[] navLabels;
    private String[] colorNames;
    /**
     * Fixed screen coordinates for the star sprites of each sparkle phase in drawStars: six, five,
     * three, six and six points.
     */
    private int[][] startPositions;
    private int[][] twinklePositions;
    private int[][] flashPositions;
    private int[][] burstPositions;
    private int[][] finalPositions;
    /**
     * One row per sign number minus 1. Entries 0 and 1 are added to the drawing position, entries
     * 4 and 5 are passed as width and height, and entries 2 and 3 go as the next two drawSprite
     * arguments.
     */
    private int[][] signSpriteData;
    /**
     * One pair per sign number minus 1. Each pair is passed after the width and height when
     * drawing one cell of the symbol sheet, which is cut into six columns and two rows.
     */
    private int[][] signSymbolData;
    /**
     * Eight labels, the last one empty, so that with the cap at length minus 3 the three-row
     * window ends on the blank row at listIndex1 5.
     */
    private String[] fortuneCategories;
    private String[] loveCategories;
    private String[] placeNames;
    private String[] giftNames;
    private String[] zodiacNames;
    private String[] timeSlots;
    /**
     * Sign shown on each wheel, always one more than the wheel position, so 1..12 once spinning. A
     * value of 0 would skip drawing.
     */
    private int sign1;
    private int sign2;
    private int sign3;
    /**
     * Rating tables indexed by element group minus 1, so each element group maps to a rating from
     * 1 to 5. For example, group 2 gives work 1 and wealth 4.
     */
    private short[] workRatings;
    private short[] wealthRatings;
    private short[] healthRatings;
    private short[] loveRatings;
    /**
     * Element group 1..5 of each of the three signs, set by computeElements. A sign outside 1..12
     * would leave the previous value in place.
     */
    private int elementA;
    private int elementB;
    private int elementC;
    /**
     * Pairwise element relations from computeCompatibility, which feed computeStarRating.
     */
    private boolean harmonyOne;
    private boolean harmonyTwo;
    private boolean harmonyThree;
    private boolean tensionOne;
    private boolean tensionTwo;
    private boolean tensionThree;
    /**
     * When true, a confirmed entry deletes the stored fortune and returns to the menu instead of
     * starting the spin. The constructor leaves it false and resetState clears it.
     */
    public boolean clearMode;
    /**
     * One-based picks into timeSlots, placeNames, zodiacNames and giftNames. Drawing subtracts 1,
     * so each must stay within 1..array length.
     */
    private short timeIndex;
    private short placeIndex;
    private short signIndex;
    private short giftIndex;
    private short ratingHealth;
    private short ratingLove;
    private short ratingWork;
    private short ratingWealth;
    /**
     * starRating runs 1..5 from computeStarRating. averageRating is the truncated mean of it and
     * the four category ratings, and it sets how many markers the first row of page 0 shows.
     */
    private short starRating;
    private int averageRating;
    private int colorIndex;
    private int numberIndex;
    /**
     * Scratch values of getSignIndex. signResult keeps its value between calls.
     */
    private int dayOfMonth;
    private int monthOfYear;
    private int signResult;
    /**
     * Fairy's vertical position, kept between 30 and 45 by animateFairy.
     */
    private int fairyY;
    /**
     * While a stage is open its wheel steps every frame. Closing stage one is the user's stop, and
     * advanceCounters closes stages two and three in turn.
     */
    private boolean stageOneOpen;
    private boolean stageTwoOpen;
    private boolean stageThreeOpen;
    /**
     * Start/stop latch. The start press flips it to false, and the stop press flips it back, which
     * closes stage one.
     */
    private boolean toggleFlag;
    /**
     * Set by the first start press in range; before that, generateFortune does nothing.
     */
    private boolean started;
    public boolean fairyDown;
    /**
     * Set when the result texts have been read. It blocks regeneration and lets the next confirm
     * in range open the result pages.
     */
    public boolean generated;
    /**
     * True after the first digit of a two-digit entry. The next digit becomes the units, and the
     * previous digit moves to tens.
     */
    private boolean editingMonth;
    private boolean editingDay;
    /**
     * Sprite handles filled by bindGame, all null until then. Every draw method dereferences them,
     * so rendering before bindGame would fail.
     */
    private ImageHolder fairyImage;
    private ImageHolder magicImage;
    private ImageHolder backgroundImage;
    private ImageHolder ballImage;
    private ImageHolder starImage;
    private ImageHolder wingImage;
    private ImageHolder flashImage;
    private ImageHolder constellationImage;
    private ImageHolder signSymbolImage;
    private ImageHolder gridImage;
    private ImageHolder markerImage;
    /**
     * dateText is today's date, rebuilt each panel frame and before reuse. savedDate is the date
     * read from the stored fortune, in the same format.
     */
    public String dateText;
    public String savedDate;
    /**
     * Sign number of the entered birth date, recomputed every render in state 20. It names the
     * "/<sign>.ind" and "/<sign>.dat" resources and is saved as the first settings field.
     */
    private short savedSign;
    /**
     * Fields of the stored fortune record, in the order loadSavedFortune reads them. They are
     * copied into the live fields only when the stored date is today.
     */
    private short savedSignA;
    private short savedSignB;
    private short savedSignC;
    private short savedSignIndex;
    private short savedGiftIndex;
    private short savedPlaceIndex;
    private short savedTimeIndex;
    private short savedColorIndex;
    private short savedNumberIndex;

    /**
     * Sets the fixed tables and starting values and leaves the screen in state 20, the entry form.
     * Game-dependent setup waits for bindGame.
     */
    public FortuneScreen() {
        this.panelMaxWidth = 80;
        this.panelMaxHeight = 80;
        this.cardX = 60;
        this.cardY = -60;
        this.dismissRequested = false;
        this.fortuneLines = new String[]{"\u7684\u4f60\u662f\u5426\u6709\u5174", "\u8da3\u5728\u6c34\u6676\u7403\u4e2d",
                                            "\u5f97\u77e5\u81ea\u5df1\u7684\u672a", "\u6765\u5462\uff1f"};
        this.flashOffsets = new int[10];
        this.cardWidth = 60;
        this.cardHeight = 60;
        this.monthUnits = 1;
        this.dayUnits = 1;
        this.fieldIndex = 1;
        this.bloodTypeIndex = 1;
        this.bloodTypeNames = new String[]{"A", "B", "O", "AB"};
        this.birthLabels = new String[]{"\u751f\u65e5:", "\u8840\u578b:"};
        this.dateUnitLabels = new String[]{"\u6708", "\u65e5"};
        this.buttonLabels = new String[]{"\u786e\u5b9a", "\u9000\u51fa", "\u4fee\u6539"};
        this.navLabels = new String[]{"\u4e0b\u4e00\u9879", "\u9000\u51fa"};
        this.colorNames = new String[]{"\u9ec4", "\u7ea2", "\u7d2b", "\u84dd", "\u7eff", "\u767d", "\u6a59"};
        this.startPositions = new int[][]{{21, 30}, {65, 68}, {74, 23}, {98, -3}, {115, 45}, {47, 25}};
        this.twinklePositions = new int[][]{{23, 58}, {64, 10}, {83, 37}, {80, -2}, {114, 10}};
        this.flashPositions = new int[][]{{15, 0}, {39, 37}, {113, 26}};
        this.burstPositions = new int[][]{{12, 52}, {28, 26}, {60, 3}, {79, 65}, {87, 12}, {118, 3}};
        this.finalPositions = new int[][]{{8, 4}, {18, 44}, {46, 6}, {48, 52}, {67, 31}, {104, 23}};
        this.signSpriteData = new int[][]{{2, 4, 16, 18, 17, 12}, {1, 2, 0, 13, 18, 15}, {0, 2, 35, 27, 20, 16},
                                              {2, 4, 0, 27, 15, 11}, {2, 4, 19, 28, 16, 11}, {3, 2, 19, 0, 14, 16},
                                              {2, 5, 34, 16, 17, 10}, {3, 2, 33, 0, 14, 16}, {1, 2, 55, 20, 19, 17},
                                              {3, 0, 61, 0, 14, 20}, {2, 3, 0, 0, 16, 13}, {4, 2, 48, 0, 13, 17}};
        this.signSymbolData = new int[][]{{69, 0}, {92, 0}, {115, 0}, {0, 23}, {23, 23}, {46, 23}, {69, 23},
                                              {92, 23}, {115, 23}, {0, 0}, {23, 0}, {46, 0}};
        this.fortuneCategories = new String[]{"\u7efc\u5408\u8fd0\u52bf:", "\u5de5\u4f5c\u72b6\u51b5:",
                                                  "\u7406\u8d22\u6295\u8d44:", "\u5065\u5eb7\u6307\u6570:",
                                                  "\u5546\u8c08\u6307\u6570:", "\u5e78\u8fd0\u989c\u8272:",
                                                  "\u5e78\u8fd0\u6570\u5b57:", ""};
        this.loveCategories = new String[]{"\u7231\u60c5\u8fd0\u52bf:", "\u901f\u914d\u661f\u5ea7:", "\u7ea6\u4f1a\u4f73\u65f6:",
                                               "\u7ea6\u4f1a\u4f73\u5883:", "\u5e78\u8fd0\u793c\u7269:", ""};
        this.placeNames = new String[]{"\u516c\u56ed", "\u7535\u5f71\u9662", "\u90ca\u5916", "\u6d77\u8fb9", "\u5bb6\u4e2d",
                                           "\u52a8\u7269\u56ed", "\u9910\u5385", "\u7f51\u7403\u573a", "\u5c55\u89c8\u9986", "\u97f3\u4e50\u5385"};
        this.giftNames = new String[]{"\u6f14\u5531\u4f1a\u95e8\u7968", "\u94f6\u5236\u7684\u9970\u54c1",
                                          "\u6c11\u65cf\u5de5\u827a\u54c1", "\u4e00\u4e2a\u5fae\u7b11",
                                          "\u7cd6\u679c", "\u6000\u65e7\u7684\u76f8\u7247", "\u53e4\u5178CD",
                                          "\u5c0f\u52a8\u7269", "\u7535\u5f71\u7968", "\u9c9c\u82b1"};
        this.zodiacNames = new String[]{"\u7267\u7f8a\u5ea7", "\u91d1\u725b\u5ea7", "\u53cc\u5b50\u5ea7", "\u5de8\u87f9\u5ea7",
                                            "\u72ee\u5b50\u5ea7", "\u5904\u5973\u5ea7", "\u5929\u79e4\u5ea7", "\u5929\u874e\u5ea7",
                                            "\u5c04\u624b\u5ea7", "\u5c71\u7f8a\u5ea7", "\u6c34\u74f6\u5ea7", "\u53cc\u9c7c\u5ea7"};
        this.timeSlots = new String[]{"9:00_10:00", "10:00_11:00", "11:00_12:00", "12:00_13:00",
                                         "13:00_14:00", "14:00_15:00", "15:00_16:00", "16:00_17:00",
                                         "17:00_18:00", "18:00_19:00"};
        this.sign1 = 7;
        this.sign2 = 7;
        this.sign3 = 7;
        this.workRatings = new short[]{5, 1, 4, 3, 2};
        this.wealthRatings = new short[]{5, 4, 3, 2, 1};
        this.healthRatings = new short[]{5, 1, 4, 3, 2};
        this.loveRatings = new short[]{5, 1, 4, 3, 2};
        this.timeIndex = 2;
        this.placeIndex = 4;
        this.signIndex = 6;
        this.giftIndex = 8;
        this.fairyY = 30;
        this.stageOneOpen   = true;
        this.stageTwoOpen   = true;
        this.stageThreeOpen = true;
        this.toggleFlag = true;
        this.started = false;
        this.generated = false;
        this.fairyImage = null;
        this.magicImage = null;
        this.backgroundImage = null;
        this.ballImage = null;
        this.starImage = null;
        this.wingImage = null;
        this.flashImage = null;
        this.constellationImage = null;
        this.signSymbolImage = null;
        this.gridImage = null;
        this.markerImage = null;

        // Ten image paths, in the same order as the ten nextSprite calls in bindGame; keep both
        // orders matching when adding an image.
        this.imagePaths = new Vector<String>();
        this.imagePaths.addElement("/fairy.png");
        this.imagePaths.addElement("/magic.png");
        this.imagePaths.addElement("/ball.png");
        this.imagePaths.addElement("/star.png");
        this.imagePaths.addElement("/wing.png");
        this.imagePaths.addElement("/ball_dot.png");
        this.imagePaths.addElement("/constellation.png");
        this.imagePaths.addElement("/constellations.png");
        this.imagePaths.addElement("/grid2.png");
        this.imagePaths.addElement("/star1.png");

        // Start on the birth date and blood type entry form.
        super.state = 20;
    }

    @Override
    public void bindGame(GameCanvas gameCanvas) {
        this.game = gameCanvas;
        this.graphics = this.game.currentGraphics;

        // The sprite fields take images in call order, with the shared background image slotted in
        // from GameCanvas rather than from nextSprite.
        this.fairyImage       = this.game.nextSprite();
        this.magicImage       = this.game.nextSprite();
        this.backgroundImage  = GameCanvas.backgroundImage;
        this.ballImage        = this.game.nextSprite();
        this.starImage        = this.game.nextSprite();
        this.wingImage        = this.game.nextSprite();
        this.flashImage       = this.game.nextSprite();
        this.constellationImage = this.game.nextSprite();
        this.signSymbolImage  = this.game.nextSprite();
        this.gridImage        = this.game.nextSprite();
        this.markerImage      = this.game.nextSprite();

        // Random starting positions for the wheels and random text variants. resetState re-rolls
        // the wheels but not the offsets.
        this.wheelOne   = this.game.randomInt(1, 12);
        this.wheelTwo   = this.game.randomInt(1, 12);
        this.wheelThree = this.game.randomInt(1, 12);
        this.offset1    = this.game.randomInt(0, 1);
        this.offset2    = this.game.randomInt(0, 1);
        this.offset3    = this.game.randomInt(0, 1);
        this.offset4    = this.game.randomInt(0, 1);
        this.offset5    = this.game.randomInt(0, 1);
        // Reading the stored sign first lets the index table for that sign be loaded now. If
        // nothing is stored, generateFortune loads it later.
        this.loadSettings();
        if (this.hasSavedData) {
            this.loadDataTable(
                    new StringBuffer().append("/").append(this.savedSign).append(".ind").toString());
        }
    }

    /**
     * Returns the sprites via resetSprites when a game is bound; with no game, it does nothing.
     */
    @Override
    public void release() {
        if (this.game != null) {
            this.game.resetSprites();
        }
    }

    /**
     * Puts the screen back to its pre-spin condition for the next visit. The entered date digits,
     * blood type, text offsets and savedSign are kept. Clearing hasSavedData makes the next
     * generateFortune reload the index table for whatever sign is current then. It needs bindGame
     * to have run first, because it calls game.randomInt.
     */
    public void resetState() {
        this.stageOneOpen   = true;
        this.stageTwoOpen   = true;
        this.stageThreeOpen = true;
        this.toggleFlag     = true;
        this.started        = false;
        this.sign1          = 7;
        this.sign2          = 7;
        this.sign3          = 7;
        this.generated      = false;
        this.page           = 0;
        this.clearMode      = false;
        this.listIndex2     = 0;
        this.listIndex1     = 0;
        this.inputConfirmed = false;
        this.inputMode      = false;
        this.textTick       = 0;
        this.bubbleWidth    = 0;
        this.bubbleHeight   = 0;
        this.textLine1      = "";
        this.textLine2      = "";
        this.textLine3      = "";
        this.textLine4      = "";
        this.textLine5      = "";
        this.wheelOne       = this.game.randomInt(1, 12);
        this.wheelTwo       = this.game.randomInt(1, 12);
        this.wheelThree     = this.game.randomInt(1, 12);
        this.scrollOffset   = 0;
        this.slowdownTwo    = 0;
        this.slowdownOne    = 0;
        this.slowdownThree  = 0;
        this.panelDismissed = false;
        this.cardX          = 60;
        this.cardY          = -60;
        this.frame          = 0;
        this.pressed        = false;
        this.dismissRequested = false;
        this.slideStart     = -128;
        this.slideEnd       = 128;
        this.hasLoadedData  = false;
        this.hasSavedData   = false;
    }

    /**
     * Key codes 48..57 are the characters '0'..'9', and 35 and 42 are '#' and '*'. Of the negative
     * codes, -7 leaves, -6 confirms, -1 and -2 move up and down, and -3 and -4 move left and
     * right.
     */
    @Override
    public void handleKey(int keyCode) {
        switch (super.state) {
            // birth date and blood type input
            case 20:
                switch (keyCode) {

                    // Outside the bubble, this key resets the screen and returns to the menu.
                    // Inside an unconfirmed bubble it only closes the bubble, so the entry can be
                    // edited again.
                    case -7:
                        if (!this.inputMode) {
                            this.resetState();
                            switchScreen();
                        }
                        if (!this.inputConfirmed) this.inputMode = false;
                        break;

                    // Two presses are needed. The first opens the confirmation bubble, and the
                    // second sets inputConfirmed and closes it. Only then is the date checked, and
                    // it passes when the month is 1..12 or the day is 1..31. For example, with
                    // month 05 and day 20, the first press only shows the bubble, and the second
                    // saves the settings and enters state 21.
                    case -6:
                        if (this.clearMode) {
                            if (this.inputMode) {
                                this.inputConfirmed = true;
                                this.inputMode = false;
                            } else {
                                this.inputMode = true;
                            }
                            if (this.inputConfirmed &&
                                    ((this.monthTens * 10 + this.monthUnits > 0 &&
                                            this.monthTens * 10 + this.monthUnits <= 12) ||
                                     (this.dayTens * 10 + this.dayUnits > 0 &&
                                            this.dayTens * 10 + this.dayUnits <= 31))) {
                                // savedSign here is the value render computed from the clamped
                                // date on the last frame, so the saved sign matches what the
                                // bubble showed.
                                this.saveSettings(this.savedSign, (short) this.bloodTypeIndex);
                                try {
                                    // A failed delete, such as a store that does not exist, is
                                    // only printed. The screen still resets and leaves.
                                    RecordStore.deleteRecordStore(this.recordName);
                                    this.hasLoadedData = false;
                                } catch (RecordStoreException e) {
                                    System.out.println(e);
                                }
                                this.resetState();
                                switchScreen();
                            }
                        } else {
                            if (this.inputMode) {
                                this.inputConfirmed = true;
                                this.inputMode = false;
                            } else {
                                this.inputMode = true;
                            }
                            if (this.inputConfirmed &&
                                    ((this.monthTens * 10 + this.monthUnits > 0 &&
                                            this.monthTens * 10 + this.monthUnits <= 12) ||
                                     (this.dayTens * 10 + this.dayUnits > 0 &&
                                            this.dayTens * 10 + this.dayUnits <= 31))) {
                                // Entering state 21 starts the panel animation on the next render.
                                this.saveSettings(this.savedSign, (short) this.bloodTypeIndex);
                                super.state = 21;
                            }
                        }
                        break;

                    // Moves the selection right in the current row, wrapping the date field
                    // between 1 and 2 and the blood type between 1 and 4. Dropping the editing
                    // flags abandons a half-typed entry, which then shows with its first digit as
                    // units, as typed.
                    case -4:
                        if (!this.inputMode) {
                            if (this.cursorRow == 0) {
                                this.fieldIndex++;
                                if (this.fieldIndex > 2) this.fieldIndex = 1;
                                this.editingMonth = false;
                                this.editingDay = false;
                            }
                            if (this.cursorRow == 1) {
                                this.bloodTypeIndex++;
                                if (this.bloodTypeIndex > 4) this.bloodTypeIndex = 1;
                            }
                        }
                        break;

                    // Mirror of the right key: it moves left with the same wraparound and the same
                    // reset of the editing flags.
                    case -3:
                        if (!this.inputMode) {
                            if (this.cursorRow == 0) {
                                this.fieldIndex--;
                                if (this.fieldIndex < 1) this.fieldIndex = 2;
                                this.editingMonth = false;
                                this.editingDay = false;
                            }
                            if (this.cursorRow == 1) {
                                this.bloodTypeIndex--;
                                if (this.bloodTypeIndex < 1) this.bloodTypeIndex = 4;
                            }
                        }
                        break;

                    // The wrap check sits outside the guard, but cursorRow only changes when the
                    // bubble is closed, so the value stays 0 or 1.
                    case -2:
                        if (!this.inputMode) {
                            this.cursorRow++;
                            this.editingMonth = false;
                            this.editingDay = false;
                        }
                        if (this.cursorRow > 1) this.cursorRow = 0;
                        break;

                    // Outside the bubble this moves the cursor up with wraparound. In the bubble
                    // with a month entry in progress, it steps the month units up to at most 12.
                    case -1:
                        if (!this.inputMode) {
                            this.cursorRow--;
                            this.editingMonth = false;
                            this.editingDay = false;
                        } else {
                            if (this.editingMonth)
                                this.monthUnits++;
                            if (this.monthUnits > 12) this.monthUnits = 12;
                        }
                        if (this.cursorRow < 0) this.cursorRow = 1;
                        break;

                    // Each digit key follows the same pattern. The first digit sets the units and
                    // marks the field as being edited. The second moves that digit to tens, stores
                    // the new units and advances: month goes to the day field, and day goes to the
                    // blood type row. For example, typing 1 then 2 on the month gives tens 1 and
                    // units 2, so month 12, with fieldIndex moving to 2.
                    case 48:
                        if (!this.inputMode && this.cursorRow == 0) {
                            if (this.fieldIndex == 2) {
                                if (!this.editingDay) {
                                    this.dayUnits = 0;
                                    this.editingDay = true;
                                } else {
                                    this.dayTens = this.dayUnits;
                                    this.dayUnits = 0;
                                    this.editingDay = false;
                                    this.cursorRow = 1;
                                }
                            }
                            // The day block is tested before the month block. Because of that
                            // order, a month that finishes and sets fieldIndex to 2 does not also
                            // feed the same digit into the day on that press.
                            if (this.fieldIndex == 1) {
                                if (!this.editingMonth) {
                                    this.monthUnits = 0;
                                    this.editingMonth = true;
                                } else {
                                    this.monthTens = this.monthUnits;
                                    this.monthUnits = 0;
                                    this.editingMonth = false;
                                    this.fieldIndex = 2;
                                }
                            }
                        }
                        break;

                    case 49:
                        if (!this.inputMode && this.cursorRow == 0) {
                            if (this.fieldIndex == 2) {
                                if (!this.editingDay) {
                                    this.dayUnits = 1;
                                    this.editingDay = true;
                                } else {
                                    this.dayTens = this.dayUnits;
                                    this.dayUnits = 1;
                                    this.editingDay = false;
                                    this.cursorRow = 1;
                                }
                            }
                            if (this.fieldIndex == 1) {
                                if (!this.editingMonth) {
                                    this.monthUnits = 1;
                                    this.editingMonth = true;
                                } else {
                                    this.monthTens = this.monthUnits;
                                    this.monthUnits = 1;
                                    this.editingMonth = false;
                                    this.fieldIndex = 2;
                                }
                            }
                        }
                        break;

                    case 50:
                        if (!this.inputMode && this.cursorRow == 0) {
                            if (this.fieldIndex == 2) {
                                if (!this.editingDay) {
                                    this.dayUnits = 2;
                                    this.editingDay = true;
                                } else {
                                    this.dayTens = this.dayUnits;
                                    this.dayUnits = 2;
                                    this.editingDay = false;
                                    this.cursorRow = 1;
                                }
                            }
                            if (this.fieldIndex == 1) {
                                if (!this.editingMonth) {
                                    this.monthUnits = 2;
                                    this.editingMonth = true;
                                } else {
                                    this.monthTens = this.monthUnits;
                                    this.monthUnits = 2;
                                    this.editingMonth = false;
                                    // fieldIndex is 1 here, so the increment moves to the day
                                    // field, the same as the assignment to 2 in the keys 0 and 1.
                                    this.fieldIndex++;
                                }
                            }
                        }
                        break;

                    case 51:
                        if (!this.inputMode && this.cursorRow == 0) {
                            if (this.fieldIndex == 2) {
                                if (!this.editingDay) {
                                    this.dayUnits = 3;
                                    this.editingDay = true;
                                } else {
                                    this.dayTens = this.dayUnits;
                                    this.dayUnits = 3;
                                    this.editingDay = false;
                                    this.cursorRow = 1;
                                }
                            }
                            if (this.fieldIndex == 1) {
                                if (!this.editingMonth) {
                                    this.monthUnits = 3;
                                    this.editingMonth = true;
                                } else {
                                    this.monthTens = this.monthUnits;
                                    this.monthUnits = 3;
                                    this.editingMonth = false;
                                    this.fieldIndex++;
                                }
                            }
                        }
                        break;

                    case 52:
                        if (!this.inputMode && this.cursorRow == 0) {
                            if (this.fieldIndex == 2) {
                                if (!this.editingDay) {
                                    this.dayUnits = 4;
                                    this.editingDay = true;
                                } else {
                                    this.dayTens = this.dayUnits;
                                    this.dayUnits = 4;
                                    this.editingDay = false;
                                    this.cursorRow = 1;
                                }
                            }
                            if (this.fieldIndex == 1) {
                                if (!this.editingMonth) {
                                    this.monthUnits = 4;
                                    this.editingMonth = true;
                                } else {
                                    this.monthTens = this.monthUnits;
                                    this.monthUnits = 4;
                                    this.editingMonth = false;
                                    this.fieldIndex++;
                                }
                            }
                        }
                        break;

                    case 53:
                        if (!this.inputMode && this.cursorRow == 0) {
                            if (this.fieldIndex == 2) {
                                if (!this.editingDay) {
                                    this.dayUnits = 5;
                                    this.editingDay = true;
                                } else {
                                    this.dayTens = this.dayUnits;
                                    this.dayUnits = 5;
                                    this.editingDay = false;
                                    this.cursorRow = 1;
                                }
                            }
                            if (this.fieldIndex == 1) {
                                if (!this.editingMonth) {
                                    this.monthUnits = 5;
                                    this.editingMonth = true;
                                } else {
                                    this.monthTens = this.monthUnits;
                                    this.monthUnits = 5;
                                    this.editingMonth = false;
                                    this.fieldIndex++;
                                }
                            }
                        }
                        break;

                    case 54:
                        if (!this.inputMode && this.cursorRow == 0) {
                            if (this.fieldIndex == 2) {
                                if (!this.editingDay) {
                                    this.dayUnits = 6;
                                    this.editingDay = true;
                                } else {
                                    this.dayTens = this.dayUnits;
                                    this.dayUnits = 6;
                                    this.editingDay = false;
                                    this.cursorRow = 1;
                                }
                            }
                            if (this.fieldIndex == 1) {
                                if (!this.editingMonth) {
                                    this.monthUnits = 6;
                                    this.editingMonth = true;
                                } else {
                                    this.monthTens = this.monthUnits;
                                    this.monthUnits = 6;
                                    this.editingMonth = false;
                                    this.fieldIndex++;
                                }
                            }
                        }
                        break;

                    case 55:
                        if (!this.inputMode && this.cursorRow == 0) {
                            if (this.fieldIndex == 2) {
                                if (!this.editingDay) {
                                    this.dayUnits = 7;
                                    this.editingDay = true;
                                } else {
                                    this.dayTens = this.dayUnits;
                                    this.dayUnits = 7;
                                    this.editingDay = false;
                                    this.cursorRow = 1;
                                }
                            }
                            if (this.fieldIndex == 1) {
                                if (!this.editingMonth) {
                                    this.monthUnits = 7;
                                    this.editingMonth = true;
                                } else {
                                    this.monthTens = this.monthUnits;
                                    this.monthUnits = 7;
                                    this.editingMonth = false;
                                    this.fieldIndex++;
                                }
                            }
                        }
                        break;

                    case 56:
                        if (!this.inputMode && this.cursorRow == 0) {
                            if (this.fieldIndex == 2) {
                                if (!this.editingDay) {
                                    this.dayUnits = 8;
                                    this.editingDay = true;
                                } else {
                                    this.dayTens = this.dayUnits;
                                    this.dayUnits = 8;
                                    this.editingDay = false;
                                    this.cursorRow = 1;
                                }
                            }
                            if (this.fieldIndex == 1) {
                                if (!this.editingMonth) {
                                    this.monthUnits = 8;
                                    this.editingMonth = true;
                                } else {
                                    this.monthTens = this.monthUnits;
                                    this.monthUnits = 8;
                                    this.editingMonth = false;
                                    this.fieldIndex++;
                                }
                            }
                        }
                        break;

                    case 57:
                        if (!this.inputMode && this.cursorRow == 0) {
                            if (this.fieldIndex == 2) {
                                if (!this.editingDay) {
                                    this.dayUnits = 9;
                                    this.editingDay = true;
                                } else {
                                    this.dayTens = this.dayUnits;
                                    this.dayUnits = 9;
                                    this.editingDay = false;
                                    this.cursorRow = 1;
                                }
                            }
                            if (this.fieldIndex == 1) {
                                if (!this.editingMonth) {
                                    this.monthUnits = 9;
                                    this.editingMonth = true;
                                } else {
                                    this.monthTens = this.monthUnits;
                                    this.monthUnits = 9;
                                    this.editingMonth = false;
                                    this.fieldIndex++;
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
                break;

            // crystal ball animation
            case 21:
                switch (keyCode) {

                    // Leaving during the spin discards the run: the screen resets before returning
                    // to the menu, and no fortune is kept unless one was already saved.
                    case -7:
                        this.resetState();
                        switchScreen();
                        break;

                    case -6:
                    case 53:
                        // The first press only sets pressed, which skips the panel reveal. Later
                        // presses toggle dismissRequested, which closes the panel once frame
                        // reaches 50.
                        if (this.pressed) {
                            this.dismissRequested = !this.dismissRequested;
                        }
                        this.pressed = true;

                        // Start and stop are accepted only while the card bobs in 30..38. The
                        // first press flips toggleFlag to false and the spin starts. The next
                        // press flips it back and clears stageOneOpen, which begins slowing the
                        // first wheel.
                        if (this.cardY >= 30 && this.cardY <= 38) {
                            this.started = true;
                            if (this.started) {
                                if (this.stageThreeOpen &&
                                        this.slowdownThree == 0 &&
                                        this.stageOneOpen) {
                                    this.toggleFlag = !this.toggleFlag;
                                }
                                if (this.toggleFlag) {
                                    this.stageOneOpen = false;
                                }
                            }
                            // After the result exists, a confirm while the ball is in its bob
                            // range opens the result pages.
                            if (this.generated) {
                                super.state = 23;
                            }
                        }
                        break;

                    // Any other key only sets pressed, which skips the panel's
                    // character-by-character reveal without affecting the spin.
                    case 35:
                    case 42:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                        this.pressed = true;
                        break;

                    default:
                        break;
                }

                break;

            // result pages
            case 23:
                switch (keyCode) {

                    // Leaving from the results returns to the menu first and resets afterwards;
                    // resetState still runs before the screen is shown again.
                    case -7:
                        switchScreen();
                        this.resetState();
                        break;

                    // Each page change restarts the wipe by putting both stripe edges back
                    // off-screen, and starts the new page at its top row and zero scroll.
                    case -6:
                    case 53:
                        this.listIndex1   = 0;
                        this.listIndex2   = 0;
                        this.scrollOffset = 0;
                        this.slideStart   = -128;
                        this.slideEnd     = 128;
                        this.page         = (byte) (this.page + 1);
                        if (this.page > 2) {
                            this.page = 0;
                        }
                        break;

                    // The list caps keep the three-row window inside its array: fortuneCategories
                    // (8) allows listIndex1 up to 5, and loveCategories (6) allows listIndex2 up
                    // to 3. On page 2 the scroll stops at minus the wrapped line count of the
                    // first four texts times 15. For example, 3, 2, 2 and 3 lines give a limit of
                    // -150.
                    case -2:
                    case 56:
                        if (this.page == 0) this.listIndex1++;
                        if (this.page == 1) this.listIndex2++;
                        if (this.listIndex1 > this.fortuneCategories.length - 3) {
                            this.listIndex1 = this.fortuneCategories.length - 3;
                        }
                        if (this.listIndex2 > this.loveCategories.length - 3) {
                            this.listIndex2 = this.loveCategories.length - 3;
                        }
                        if (this.page == 2) {
                            this.scrollOffset -= 15;
                        }
                        if (this.scrollOffset <= -(this.countLines(this.textLine1) +
                                this.countLines(this.textLine2) + this.countLines(this.textLine3) +
                                this.countLines(this.textLine4)) * 15) {
                            this.scrollOffset = -(this.countLines(this.textLine1) +
                                    this.countLines(this.textLine2) + this.countLines(this.textLine3) +
                                    this.countLines(this.textLine4)) * 15;
                        }
                        break;

                    // Clamping all three values every time is harmless, because only the current
                    // page's value changed.
                    case -1:
                    case 50:
                        if (this.page == 0) this.listIndex1--;
                        if (this.page == 1) this.listIndex2--;
                        if (this.page == 2) this.scrollOffset += 15;
                        if (this.listIndex2 < 0) this.listIndex2 = 0;
                        if (this.listIndex1 < 0) this.listIndex1 = 0;
                        if (this.scrollOffset > 0) this.scrollOffset = 0;
                        break;

                    default:
                        break;
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void keyReleased(int keyCode) {
    }

    /**
     * Draws one frame and also advances all animation state, so the frame rate sets the speed of
     * every counter here.
     */
    @Override
    public void render() {
        switch (super.state) {
            case 20:
                // The date is clamped before the sign is computed, so savedSign always comes from
                // a valid month and day.
                this.clampBirthDate();
                this.savedSign = (short) this.getSignIndex(
                        this.monthTens * 10 + this.monthUnits,
                        this.dayTens  * 10 + this.dayUnits);
                this.drawBackground();
                this.drawStars();
                this.drawGrid();
                this.drawInputScreen();
                break;

            case 21:
                this.drawBackground();
                this.drawStars();
                // The panel draws first so that the ball, fairy and button labels paint over it.
                // The spin logic runs before the ball is drawn, so the ball shows this frame's
                // signs.
                this.drawPanelAnimation();
                if (this.cardX == 60) {
                    this.advanceCounters();
                    this.generateFortune();
                }
                this.drawZodiacCard();
                this.animateFairy(0, 0);
                this.drawButtons();
                break;

            case 23:
                switch (this.page) {
                    case 0:
                        // The page itself is drawn only once the wipe's first stripe set has
                        // crossed x = 0. Until then only the stripes show; after that the stripes
                        // finish off-screen over the new page.
                        if (this.slideStart >= 0) {
                            this.drawBackground();
                            this.drawStars();
                            this.drawGrid();
                            this.drawTodayFortune();
                        }
                        if (this.slideStart < 128) {
                            this.drawSlideTransition();
                        }
                        break;
                    case 1:
                        if (this.slideStart >= 0) {
                            this.drawBackground();
                            this.drawStars();
                            this.drawGrid();
                            this.drawLoveFortune();
                        }
                        if (this.slideStart < 128) {
                            this.drawSlideTransition();
                        }
                        break;
                    case 2:
                        if (this.slideStart >= 0) {
                            this.drawBackground();
                            this.drawStars();
                            this.drawGrid();
                            this.drawMessageFortune();
                        }
                        if (this.slideStart < 128) {
                            this.drawSlideTransition();
                        }
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Resets the menu scene and hands control to the loading scene, naming this screen as the one
     * being left and the menu as the target.
     */
    public void switchScreen() {
        this.game.menuScene.reset();
        this.game.loadingScene.begin(this, this.game.menuScene);
    }

    /**
     * Wraps the position through 0..11 and shows it as sign 1..12. For example, position 11 steps
     * to 0, which gives sign1 1.
     */
    private void advanceWheelOne() {
        this.wheelOne++;
        this.wheelOne %= 12;
        this.sign1 = this.wheelOne + 1;
    }

    private void advanceWheelTwo() {
        this.wheelTwo++;
        this.wheelTwo %= 12;
        this.sign2 = this.wheelTwo + 1;
    }

    private void advanceWheelThree() {
        this.wheelThree++;
        this.wheelThree %= 12;
        this.sign3 = this.wheelThree + 1;
    }

    // Maps each of the three sign numbers to an element group 1..5
    private void computeElements(int s1, int s2, int s3) {
        // Every sign from 1 to 12 falls in exactly one group. Signs 3, 4, 6 and 11 give group 3;
        // signs 2 and 7 give 1; 1 and 12 give 4; 5 and 9 give 2; 8 and 10 give 5.
        if (s1 == 3 || s1 == 6 || s1 == 11 || s1 == 4) this.elementA = 3;
        if (s2 == 3 || s2 == 6 || s2 == 11 || s2 == 4) this.elementB = 3;
        if (s3 == 3 || s3 == 6 || s3 == 11 || s3 == 4) this.elementC = 3;
        if (s1 == 2 || s1 == 7) this.elementA = 1;
        if (s2 == 2 || s2 == 7) this.elementB = 1;
        if (s3 == 2 || s3 == 7) this.elementC = 1;
        if (s1 == 1 || s1 == 12) this.elementA = 4;
        if (s2 == 1 || s2 == 12) this.elementB = 4;
        if (s3 == 1 || s3 == 12) this.elementC = 4;
        if (s1 == 5 || s1 == 9) this.elementA = 2;
        if (s2 == 5 || s2 == 9) this.elementB = 2;
        if (s3 == 5 || s3 == 9) this.elementC = 2;
        if (s1 == 10 || s1 == 8) this.elementA = 5;
        if (s2 == 10 || s2 == 8) this.elementB = 5;
        if (s3 == 10 || s3 == 8) this.elementC = 5;
    }

    /**
     * Harmony pairs (first element, then second) follow the cycle 3, 1, 4, 5, 2 and back to 3.
     * Tension pairs follow 3, 4, 2, 1, 5 and back to 3. "One" compares A with B, "Two" compares A
     * with C, and "Three" compares C with B. All six are cleared first, so no earlier spin's
     * flags carry over.
     */
    private void computeCompatibility() {
        this.harmonyOne = this.harmonyTwo = this.harmonyThree = false;
        this.tensionOne = this.tensionTwo = this.tensionThree = false;
        // For example, sign1 4 and sign2 2 give groups A = 3 and B = 1. That is the first harmony
        // pair, so harmonyOne becomes true and no tension flag for that pair can match.
        if (this.elementA == 3 && this.elementB == 1) this.harmonyOne = true;
        if (this.elementA == 1 && this.elementB == 4) this.harmonyOne = true;
        if (this.elementA == 4 && this.elementB == 5) this.harmonyOne = true;
        if (this.elementA == 5 && this.elementB == 2) this.harmonyOne = true;
        if (this.elementA == 2 && this.elementB == 3) this.harmonyOne = true;
        if (this.elementA == 3 && this.elementC == 1) this.harmonyTwo = true;
        if (this.elementA == 1 && this.elementC == 4) this.harmonyTwo = true;
        if (this.elementA == 4 && this.elementC == 5) this.harmonyTwo = true;
        if (this.elementA == 5 && this.elementC == 2) this.harmonyTwo = true;
        if (this.elementA == 2 && this.elementC == 3) this.harmonyTwo = true;
        if (this.elementC == 3 && this.elementB == 1) this.harmonyThree = true;
        if (this.elementC == 1 && this.elementB == 4) this.harmonyThree = true;
        if (this.elementC == 4 && this.elementB == 5) this.harmonyThree = true;
        if (this.elementC == 5 && this.elementB == 2) this.harmonyThree = true;
        if (this.elementC == 2 && this.elementB == 3) this.harmonyThree = true;
        if (this.elementA == 3 && this.elementB == 4) this.tensionOne = true;
        if (this.elementA == 4 && this.elementB == 2) this.tensionOne = true;
        if (this.elementA == 2 && this.elementB == 1) this.tensionOne = true;
        if (this.elementA == 1 && this.elementB == 5) this.tensionOne = true;
        if (this.elementA == 5 && this.elementB == 3) this.tensionOne = true;
        if (this.elementA == 3 && this.elementC == 4) this.tensionTwo = true;
        if (this.elementA == 4 && this.elementC == 2) this.tensionTwo = true;
        if (this.elementA == 2 && this.elementC == 1) this.tensionTwo = true;
        if (this.elementA == 1 && this.elementC == 5) this.tensionTwo = true;
        if (this.elementA == 5 && this.elementC == 3) this.tensionTwo = true;
        if (this.elementC == 3 && this.elementB == 4) this.tensionThree = true;
        if (this.elementC == 4 && this.elementB == 2) this.tensionThree = true;
        if (this.elementC == 2 && this.elementB == 1) this.tensionThree = true;
        if (this.elementC == 1 && this.elementB == 5) this.tensionThree = true;
        if (this.elementC == 5 && this.elementB == 3) this.tensionThree = true;
    }

    /**
     * Integer division truncates the mean. For example, ratings 4, 4, 3, 3 and 2 sum to 16, which
     * gives 3 markers rather than 3.2.
     */
    private void computeAverage() {
        this.averageRating = (this.ratingHealth + this.ratingLove + this.ratingWork +
                this.ratingWealth + this.starRating) / 5;
    }

    /**
     * Called every frame while the ball is centred. It steps the wheels, and when the last wheel
     * has stopped it builds the result exactly once.
     */
    private void generateFortune() {
        if (this.started) {
            // An open stage steps its wheel every frame. A closed stage steps only on the listed
            // counter values, so after the stop press each wheel makes four more, slower steps
            // before it settles.
            if (this.stageOneOpen || (!this.stageOneOpen &&
                    (this.slowdownOne == 1 || this.slowdownOne == 3 ||
                            this.slowdownOne == 6 || this.slowdownOne == 10))) {
                this.advanceWheelOne();
            }
            if (this.stageTwoOpen || (!this.stageTwoOpen &&
                    (this.slowdownTwo == 1 || this.slowdownTwo == 3 ||
                            this.slowdownTwo == 6 || this.slowdownTwo == 10))) {
                this.advanceWheelTwo();
            }
            if (this.stageThreeOpen || (!this.stageThreeOpen &&
                    (this.slowdownThree == 1 || this.slowdownThree == 3 ||
                            this.slowdownThree == 6 || this.slowdownThree == 10))) {
                this.advanceWheelThree();
            }
            // The result is built only once. That happens after the third wheel's stage has closed
            // (stageThreeOpen false) and slowdownThree has reached 11, and not again while
            // generated is true.
            if (this.stageThreeOpen || !this.started || this.slowdownThree < 11 || this.generated) return;

            // A stored record is reused only when it was made today. In that case the element
            // groups come from the stored signs, not from the signs just shown on the wheels, so
            // the result repeats within a day. A missing record or an older date rolls new values
            // and overwrites the store.
            this.loadSavedFortune();
            if (!this.hasLoadedData) {
                this.computeElements(this.sign1, this.sign2, this.sign3);
                this.randomizeValues();
                this.saveFortune((short) this.sign1, (short) this.sign2, (short) this.sign3,
                        this.signIndex, this.giftIndex, this.placeIndex, this.timeIndex,
                        (short) this.colorIndex, (short) this.numberIndex);
            } else {
                this.updateDateText();
                if (this.dateText.equals(this.savedDate)) {
                    this.computeElements(this.savedSignA, this.savedSignB, this.savedSignC);
                    this.signIndex  = this.savedSignIndex;
                    this.giftIndex  = this.savedGiftIndex;
                    this.placeIndex = this.savedPlaceIndex;
                    this.timeIndex  = this.savedTimeIndex;
                    this.colorIndex  = this.savedColorIndex;
                    this.numberIndex = this.savedNumberIndex;
                } else {
                    this.computeElements(this.sign1, this.sign2, this.sign3);
                    this.randomizeValues();
                    this.saveFortune((short) this.sign1, (short) this.sign2, (short) this.sign3,
                            this.signIndex, this.giftIndex, this.placeIndex, this.timeIndex,
                            (short) this.colorIndex, (short) this.numberIndex);
                }
            }
            // The order matters: the flags need the element groups, the star rating needs the
            // flags, the ratings need the groups, and the average needs all five ratings.
            this.computeCompatibility();
            this.computeStarRating();
            this.computeRatings();
            this.computeAverage();
            // This covers the case where no settings were stored at bind time; savedSign has since
            // been set by the entry form.
            if (!this.hasSavedData) {
                this.loadDataTable(
                        new StringBuffer().append("/").append(this.savedSign).append(".ind").toString());
            }
            // Each text comes from block base plus (rating - 1) * 2 plus its variant: star 0,
            // health 10, wealth 20, work 30, love 40. All ratings are 1..5, so the index stays
            // within 0..49. For example, wealth 3 with offset3 1 reads entry 25.
            this.textLine1  = this.readUtfAt(this.dataTable[(this.starRating - 1) * 2 + this.offset1],
                    new StringBuffer().append("/").append(this.savedSign).append(".dat").toString());
            this.textLine2  = this.readUtfAt(
                    this.dataTable[(this.ratingHealth - 1) * 2 + 10 + this.offset2],
                    new StringBuffer().append("/").append(this.savedSign).append(".dat").toString());
            this.textLine3  = this.readUtfAt(
                    this.dataTable[(this.ratingWealth - 1) * 2 + 20 + this.offset3],
                    new StringBuffer().append("/").append(this.savedSign).append(".dat").toString());
            this.textLine4  = this.readUtfAt(
                    this.dataTable[(this.ratingWork   - 1) * 2 + 30 + this.offset4],
                    new StringBuffer().append("/").append(this.savedSign).append(".dat").toString());
            this.textLine5  = this.readUtfAt(
                    this.dataTable[(this.ratingLove   - 1) * 2 + 40 + this.offset5],
                    new StringBuffer().append("/").append(this.savedSign).append(".dat").toString());
            // Setting this last means a later frame will not rebuild the result, and the confirm
            // key can now open the pages.
            this.generated   = true;
        }
    }

    // Today's date as "year-month-day"
    private void updateDateText() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // MONTH is zero-based, hence + 1. There is no zero padding, so month 3 day 7 ends in "-3-7".
        // saveFortune builds the same string and generateFortune compares the two with equals, so
        // both formats must stay identical.
        this.dateText = new StringBuffer().append(cal.get(Calendar.YEAR)).append("-")
                .append(cal.get(Calendar.MONTH) + 1)
                .append("-").append(cal.get(Calendar.DAY_OF_MONTH)).toString();
    }

    /**
     * Three counters run in sequence and each saturates at 11. slowdownOne starts once
     * stageOneOpen is cleared, slowdownTwo once slowdownOne reaches 11, and slowdownThree once
     * slowdownTwo reaches 11. Reaching 11 closes stageTwoOpen and then stageThreeOpen, which stops
     * the second and third wheels in generateFortune.
     */
    private void advanceCounters() {
        // slowdownTwo is checked after slowdownOne has been updated in the same call. So on the
        // frame slowdownOne reaches 11, stage two closes and slowdownTwo already counts 1.
        if (!this.stageOneOpen) {
            this.slowdownOne++;
            if (this.slowdownOne > 10) this.slowdownOne = 11;
        }
        if (this.slowdownOne >= 11) this.stageTwoOpen = false;

        if (!this.stageOneOpen) {
            if (this.slowdownOne > 10) {
                this.slowdownTwo++;
                if (this.slowdownTwo > 10) this.slowdownTwo = 11;
            }
        }
        if (this.slowdownTwo >= 11) this.stageThreeOpen = false;

        if (this.slowdownTwo > 10) {
            this.slowdownThree++;
            if (this.slowdownThree > 10) this.slowdownThree = 11;
        }
    }

    /**
     * Drawing code subtracts 1 from each value to index its array, so the ranges match the array
     * sizes: 12 signs, 10 gifts, places and times, and 7 colors. numberIndex is shown as the
     * number itself.
     */
    private void randomizeValues() {
        this.signIndex  = (short) this.game.randomInt(1, 12);
        this.giftIndex  = (short) this.game.randomInt(1, 10);
        this.placeIndex = (short) this.game.randomInt(1, 10);
        this.timeIndex  = (short) this.game.randomInt(1, 10);
        this.colorIndex = (short) this.game.randomInt(1,  7);
        this.numberIndex= (short) this.game.randomInt(1, 10);
    }

    /**
     * Runs every frame in state 20. A month or day of 00 becomes 01 unless that field is the one
     * selected, so a leading 0 can still be followed by a second digit. Values above the month's
     * length are cut down once the entry is finished. For example, 02/31 becomes 02/29, and 11/31
     * becomes 11/30.
     */
    private void clampBirthDate() {
        if (this.fieldIndex != 1 || this.cursorRow != 0) {
            if (this.monthTens * 10 + this.monthUnits == 0) {
                this.monthTens = 0;
                this.monthUnits = 1;
            }
        }
        if (this.fieldIndex != 2 || this.cursorRow != 0) {
            if (this.dayTens * 10 + this.dayUnits == 0) {
                this.dayTens = 0;
                this.dayUnits = 1;
            }
        }
        // The editing guard leaves a half-typed value alone. A first digit of 9 shows as 9, not
        // 12, until the second digit arrives.
        if (!this.editingMonth && this.monthTens * 10 + this.monthUnits > 12) {
            this.monthTens = 1;
            this.monthUnits = 2;
            this.editingMonth = false;
        }
        if (!this.editingDay && this.dayTens * 10 + this.dayUnits > 31) {
            this.dayTens = 3;
            this.dayUnits = 1;
        }
        if (this.monthTens * 10 + this.monthUnits == 2 &&
                this.dayTens  * 10 + this.dayUnits > 29) {
            this.dayTens = 2;
            this.dayUnits = 9;
        }
        if (this.monthTens * 10 + this.monthUnits == 4 ||
                this.monthTens * 10 + this.monthUnits == 6 ||
                this.monthTens * 10 + this.monthUnits == 9 ||
                this.monthTens * 10 + this.monthUnits == 11) {
            if (this.dayTens * 10 + this.dayUnits > 30) {
                this.dayTens = 3;
                this.dayUnits = 0;
            }
        }
    }

    // Returns the zodiac sign number (1 = Aries .. 12 = Pisces) for a month and day
    private int getSignIndex(int month, int day) {
        // Every clamped date falls in one of the ranges below, including 02/29, which gives 12. A
        // date outside every range returns whatever signResult held from the previous call.
        this.monthOfYear = month;
        this.dayOfMonth  = day;

        if (this.dayOfMonth <= 0 && this.dayOfMonth >= 32 ||
                this.monthOfYear <= 0 && this.monthOfYear >= 13) {
            this.signResult = 0;
        }
        if (this.monthOfYear == 3 && (this.dayOfMonth >= 21 && this.dayOfMonth <= 31) ||
                this.monthOfYear == 4 && (this.dayOfMonth <= 20)) {
            this.signResult = 1;
        }
        if (this.monthOfYear == 4 && (this.dayOfMonth >= 21 && this.dayOfMonth <= 30) ||
                this.monthOfYear == 5 && (this.dayOfMonth <= 21)) {
            this.signResult = 2;
        }
        if (this.monthOfYear == 5 && (this.dayOfMonth >= 22 && this.dayOfMonth <= 31) ||
                this.monthOfYear == 6 && (this.dayOfMonth <= 21)) {
            this.signResult = 3;
        }
        if (this.monthOfYear == 6 && (this.dayOfMonth >= 22 && this.dayOfMonth <= 30) ||
                this.monthOfYear == 7 && (this.dayOfMonth <= 22)) {
            this.signResult = 4;
        }
        if (this.monthOfYear == 7 && (this.dayOfMonth >= 23 && this.dayOfMonth <= 31) ||
                this.monthOfYear == 8 && (this.dayOfMonth <= 23)) {
            this.signResult = 5;
        }
        if (this.monthOfYear == 8 && (this.dayOfMonth >= 24 && this.dayOfMonth <= 31) ||
                this.monthOfYear == 9 && (this.dayOfMonth <= 23)) {
            this.signResult = 6;
        }
        if (this.monthOfYear == 9 && (this.dayOfMonth >= 24 && this.dayOfMonth <= 30) ||
                this.monthOfYear == 10 && (this.dayOfMonth <= 23)) {
            this.signResult = 7;
        }
        if (this.monthOfYear == 10 && (this.dayOfMonth >= 24 && this.dayOfMonth <= 31) ||
                this.monthOfYear == 11 && (this.dayOfMonth <= 22)) {
            this.signResult = 8;
        }
        if (this.monthOfYear == 11 && (this.dayOfMonth >= 23 && this.dayOfMonth <= 30) ||
                this.monthOfYear == 12 && (this.dayOfMonth <= 21)) {
            this.signResult = 9;
        }
        if (this.monthOfYear == 12 && (this.dayOfMonth >= 22 && this.dayOfMonth <= 31) ||
                this.monthOfYear == 1 && (this.dayOfMonth <= 20)) {
            this.signResult = 10;
        }
        if (this.monthOfYear == 1 && (this.dayOfMonth >= 21 && this.dayOfMonth <= 31) ||
                this.monthOfYear == 2 && (this.dayOfMonth <= 18)) {
            this.signResult = 11;
        }
        if (this.monthOfYear == 2 && (this.dayOfMonth >= 19 && this.dayOfMonth <= 30) ||
                this.monthOfYear == 3 && (this.dayOfMonth <= 20)) {
            this.signResult = 12;
        }
        return this.signResult;
    }

    /**
     * Work uses the third sign's group, love the second, and health and wealth the first. Each
     * group must be 1..5 or the lookup fails, which computeElements ensures for signs 1..12.
     */
    private void computeRatings() {
        this.ratingWork   = this.workRatings[this.elementC - 1];
        this.ratingLove   = this.loveRatings[this.elementB - 1];
        this.ratingHealth = this.healthRatings[this.elementA - 1];
        this.ratingWealth = this.wealthRatings[this.elementA - 1];
    }

    /**
     * Later checks override earlier ones. The base value is 1. Exactly one tension gives 2, and
     * all three tensions with no harmony give 3. Any two harmonies give 5. Otherwise, a harmony
     * whose two other pairs have no tension gives 4. For example, harmonyOne with tensionTwo fails
     * the 4 test, and with tensionTwo alone the result is 2.
     */
    private void computeStarRating() {
        this.starRating = 1;
        if ((this.tensionOne && this.tensionTwo) || (this.tensionOne && this.tensionThree) ||
                (this.tensionTwo && this.tensionThree)) {
            this.starRating = 1;
        }
        if ((this.tensionOne && !this.tensionTwo && !this.tensionThree) ||
                (!this.tensionOne && !this.tensionThree && this.tensionTwo) ||
                (!this.tensionTwo && this.tensionThree && !this.tensionOne)) {
            this.starRating = 2;
        }
        if (!this.harmonyOne && !this.harmonyTwo && !this.harmonyThree &&
                this.tensionOne && this.tensionTwo && this.tensionThree) {
            this.starRating = 3;
        }
        if ((this.harmonyOne && this.harmonyTwo) || (this.harmonyOne && this.harmonyThree) ||
                (this.harmonyTwo && this.harmonyThree)) {
            this.starRating = 5;
        } else if ((this.harmonyOne && !this.tensionTwo && !this.tensionThree) ||
                (this.harmonyTwo && !this.tensionOne && !this.tensionThree) ||
                (this.harmonyThree && !this.tensionOne && !this.tensionTwo)) {
            this.starRating = 4;
        }
    }

    /**
     * fairyY bounces between 30 and 45 by one px a frame. The turn checks exact equality, so it
     * must start inside that range. frameTick switches between the two wing frames every 2 ticks.
     * The extra fairy sprite shows during the last 5 of every 40 ticks.
     */
    private void animateFairy(int xOffset, int yOffset) {
        this.frameTick = (this.frameTick + 1) % 4;
        this.fairyTick = (this.fairyTick + 1) % 40;
        if (this.fairyY == 45) {
            this.fairyDown = true;
        } else if (this.fairyY == 30) {
            this.fairyDown = false;
        }
        if (this.fairyDown) {
            this.fairyY--;
        } else {
            this.fairyY++;
        }
        if (this.frameTick / 2 == 0) {
            this.game.drawSprite(7 + xOffset, this.fairyY + 24 + yOffset,
                    this.wingImage.width, 8, 0, 1, this.wingImage);
        }
        if (this.frameTick / 2 == 1) {
            this.game.drawSprite(7 + xOffset, this.fairyY + 25 + yOffset,
                    this.wingImage.width, 10, 0, -2, this.wingImage);
        }
        this.game.drawSprite(11 + xOffset, this.fairyY + yOffset, 32, 55, 0, 6, this.fairyImage);
        // The overlay is drawn at the fairy's body height during the last 5 ticks of each 40-tick
        // cycle.
        if (this.fairyTick >= 35) {
            this.game.drawSprite(11 + xOffset, this.fairyY + 15 + yOffset,
                    32, 6, 0, 6 * (this.frameTick / 4), this.fairyImage);
        }
        // The magic sprite rides to the right of the fairy at the same vertical offset, so it bobs
        // with it.
        this.game.drawSprite(39 + xOffset, this.fairyY + 15 + yOffset,
                this.magicImage.width, this.magicImage.height, 0, 0, this.magicImage);
    }

    // Reads the stored sign and blood type
    public void loadSettings() {
        // The store is opened without creating it, so a missing store throws and the method
        // returns with hasSavedData unchanged. The record must hold two shorts in the order
        // saveSettings writes them.
        byte[] record;
        try {
            RecordStore store = RecordStore.openRecordStore(this.saveName, false);
            if (store.getNumRecords() == 0) {
                this.hasSavedData = false;
                return;
            }
            // Only record 1 is read; saveSettings keeps the store at exactly that one record.
            record = store.getRecord(1);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            return;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(record);
        DataInputStream dis = new DataInputStream(bis);
        try {
            this.hasSavedData   = true;
            this.savedSign      = dis.readShort();
            this.bloodTypeIndex = dis.readShort();
        } catch (IOException e) {
            System.out.println(e);
            return;
        }
    }

    /**
     * Opens the resource afresh on every call, skips offset bytes from its start and reads one
     * length-prefixed modified UTF-8 string. The offset must point at a length prefix. If reading
     * fails, the method returns the placeholder "init".
     */
    public String readUtfAt(int offset, String path) {
        String text = "init";
        try {
            DataInputStream dis =
                    new DataInputStream(this.getClass().getResourceAsStream(path));
            if (dis != null) {
                dis.skipBytes(offset);
                text = dis.readUTF();
                dis.close();
            }
        } catch (IOException e) {
            System.err.println("File Read Failed!");
        }
        return text;
    }

    /**
     * Reads fifty big-endian ints in file order. If the file ends early, the IOException leaves
     * the remaining entries with whatever they held before.
     */
    private void loadDataTable(String path) {
        try {
            DataInputStream dis =
                    new DataInputStream(this.getClass().getResourceAsStream(path));
            if (dis != null) {
                for (int i = 0; i < this.dataTable.length; i++) {
                    this.dataTable[i] = dis.readInt();
                }
                dis.close();
            }
        } catch (IOException e) {
            System.err.println("File! Read Failed!");
        }
    }

    // Reads the stored fortune record together with the date it was made
    public void loadSavedFortune() {
        // The field order must match saveFortune: three signs, the date string, then six indices.
        // hasLoadedData is set only after every field has been read.
        byte[] record;
        try {
            RecordStore store = RecordStore.openRecordStore(this.recordName, false);
            if (store.getNumRecords() == 0) {
                this.hasLoadedData = false;
                return;
            }
            // Only record 1 is read; saveFortune keeps the store at exactly one record.
            record = store.getRecord(1);
            try {
                store.closeRecordStore();
            } catch (RecordStoreNotOpenException ignore) { /* nothing */ }
        } catch (RecordStoreException e) {
            return;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(record);
        DataInputStream dis = new DataInputStream(bis);
        try {
            this.savedSignA   = dis.readShort();
            this.savedSignB   = dis.readShort();
            this.savedSignC   = dis.readShort();
            this.savedDate    = dis.readUTF();
            this.savedSignIndex   = dis.readShort();
            this.savedGiftIndex   = dis.readShort();
            this.savedPlaceIndex  = dis.readShort();
            this.savedTimeIndex   = dis.readShort();
            this.savedColorIndex  = dis.readShort();
            this.savedNumberIndex = dis.readShort();
            this.hasLoadedData   = true;
        } catch (IOException e) {
            System.out.println(e);
            return;
        }
    }

    /**
     * Serialises the two shorts (4 bytes), then deletes and recreates the store. The record added
     * to a fresh store gets ID 1, which is where loadSettings reads it. A failed delete, such as
     * the store not existing yet, is ignored.
     */
    public void saveSettings(short sign, short bloodType) {
        ByteArrayOutputStream bos =
                new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeShort(sign);
            dos.writeShort(bloodType);
        } catch (IOException e) {
            return;
        }
        byte[] bytes = bos.toByteArray();
        try {
            RecordStore.deleteRecordStore(this.saveName);
        } catch (RecordStoreException ignore) { /* nothing */ }

        try {
            RecordStore store =
                    RecordStore.openRecordStore(this.saveName, true);
            store.addRecord(bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            return;
        }
    }

    /**
     * Writes three signs, today's date string and six indices, the same order loadSavedFortune
     * reads them. Deleting first makes the new record the store's only one, with ID 1.
     */
    public void saveFortune(short signA, short signB, short signC, short signIndex, short giftIndex,
                            short placeIndex, short timeIndex, short colorIndex, short numberIndex) {
        ByteArrayOutputStream bos =
                new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // This must build exactly the string updateDateText builds, because reuse depends on
        // equals between the two.
        String dateStr = new StringBuffer().append(cal.get(Calendar.YEAR)).append("-")
                .append(cal.get(Calendar.MONTH) + 1)
                .append("-").append(cal.get(Calendar.DAY_OF_MONTH)).toString();
        try {
            dos.writeShort(signA);
            dos.writeShort(signB);
            dos.writeShort(signC);
            dos.writeUTF(dateStr);
            dos.writeShort(signIndex);
            dos.writeShort(giftIndex);
            dos.writeShort(placeIndex);
            dos.writeShort(timeIndex);
            dos.writeShort(colorIndex);
            dos.writeShort(numberIndex);
        } catch (IOException e) {
            return;
        }
        byte[] bytes = bos.toByteArray();
        try {
            RecordStore.deleteRecordStore(this.recordName);
        } catch (RecordStoreException ignore) { /* nothing */ }

        try {
            RecordStore store =
                    RecordStore.openRecordStore(this.recordName, true);
            store.addRecord(bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            return;
        }
    }

    /**
     * Clears the whole screen before the full-screen background sprite, so any area the image
     * leaves uncovered shows the flat fill colour.
     */
    private void drawBackground() {
        this.graphics.setColor(62, 62, 62);
        this.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.game.drawSprite(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, 0, this.backgroundImage);
    }

    /**
     * Draws the title and the two navigation labels, then three rows 30 px apart starting at
     * category listIndex1, clipped to y 34..110. The value for each absolute row is the average
     * markers (0), health (1), love (2), work (3) and wealth (4) markers, the color name (5) and
     * the number (6). Row 7 is the blank label.
     */
    private void drawTodayFortune() {

        this.graphics.setFont(Font.getDefaultFont());
        this.drawTextShadow("\u4eca\u65e5\u8fd0\u7a0b", 0,
                16777215, 39, 10);
        this.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < 2; i++) {
            this.drawTextShadow(this.navLabels[i], 0,
                    16776573, 0 + i * 104, 115);
        }

        this.graphics.setClip(0, 34, 128, 77);
        for (int i = 0; i < 3; i++) {
            this.drawTextShadow(this.fortuneCategories[i + this.listIndex1],
                    0, 16777215, this.textX, 36 + i * 30);

            if (i + this.listIndex1 == 0) {
                for (int idx = 0; idx < this.averageRating; idx++) {
                    this.drawClippedSprite(0, 34, 128, 77,
                            this.listX + idx * 15, 51 + i * 30,
                            this.markerImage.width, this.markerImage.height);
                }
            }
            if (i + this.listIndex1 == 1) {
                for (int idx = 0; idx < this.ratingHealth; idx++) {
                    this.drawClippedSprite(0, 34, 128, 77,
                            this.listX + idx * 15, 51 + i * 30,
                            this.markerImage.width, this.markerImage.height);
                }
            }
            if (i + this.listIndex1 == 2) {
                for (int idx = 0; idx < this.ratingLove; idx++) {
                    this.drawClippedSprite(0, 34, 128, 77,
                            this.listX + idx * 15, 51 + i * 30,
                            this.markerImage.width, this.markerImage.height);
                }
            }
            if (i + this.listIndex1 == 3) {
                for (int idx = 0; idx < this.ratingWork; idx++) {
                    this.drawClippedSprite(0, 34, 128, 77,
                            this.listX + idx * 15, 51 + i * 30,
                            this.markerImage.width, this.markerImage.height);
                }
            }
            if (i + this.listIndex1 == 4) {
                for (int idx = 0; idx < this.ratingWealth; idx++) {
                    this.drawClippedSprite(0, 34, 128, 77,
                            this.listX + idx * 15, 51 + i * 30,
                            this.markerImage.width, this.markerImage.height);
                }
            }
            // drawClippedSprite leaves the clip narrowed to one marker, so the row area is
            // restored before text is drawn.
            this.graphics.setClip(0, 34, 128, 77);
            if (i + this.listIndex1 == 5) {
                this.drawTextShadow(this.colorNames[this.colorIndex - 1], 0,
                        16777215, this.listX, 51 + i * 30);
            }
            if (i + this.listIndex1 == 6) {
                this.drawTextShadow(String.valueOf(this.numberIndex), 0,
                        16777215, this.listX, 51 + i * 30);
            }
        }
    }

    /**
     * Same layout as page 0. The absolute rows are star rating markers (0), the matched sign (1),
     * time slot (2), place (3) and gift (4), and row 5 is blank.
     */
    private void drawLoveFortune() {

        this.graphics.setFont(Font.getDefaultFont());
        this.drawTextShadow("\u4eca\u65e5\u60c5\u7f18", 0,
                16777215, 39, 10);
        this.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < 2; i++) {
            this.drawTextShadow(this.navLabels[i], 0,
                    16776573, 1 + i * 104, 115);
        }

        this.graphics.setClip(0, 34, 128, 77);
        for (int i = 0; i < 3; i++) {
            this.drawTextShadow(this.loveCategories[i + this.listIndex2],
                    0, 16777215, this.textX, 36 + i * 30);

            if (i + this.listIndex2 == 0) {
                for (int idx = 0; idx < this.starRating; idx++) {
                    // The clip is set to the row area and then narrowed to the marker, so markers
                    // scrolled partly out of the list area are cut at its edge.
                    this.graphics.setClip(0, 34, 128, 77);
                    this.graphics.clipRect(this.listX + idx * 15, 51 + i * 30,
                            this.markerImage.width, this.markerImage.height);
                    this.game.drawSprite(this.listX + idx * 15, 51 + i * 30,
                            this.markerImage.width, this.markerImage.height, 0, 0, this.markerImage);
                }
            }
            // Restores the list clip after the marker loop narrowed it, before drawing text rows.
            this.graphics.setClip(0, 34, 128, 77);
            if (i + this.listIndex2 == 1) {
                this.drawTextShadow(this.zodiacNames[this.signIndex - 1], 0,
                        16777215, this.listX, 51 + i * 30);
            }
            if (i + this.listIndex2 == 2) {
                this.drawTextShadow(this.timeSlots[this.timeIndex - 1], 0,
                        16777215, this.listX, 51 + i * 30);
            }
            if (i + this.listIndex2 == 3) {
                this.drawTextShadow(this.placeNames[this.placeIndex - 1], 0,
                        16777215, this.listX, 51 + i * 30);
            }
            if (i + this.listIndex2 == 4) {
                this.drawTextShadow(this.giftNames[this.giftIndex - 1], 0,
                        16777215, this.listX, 51 + i * 30);
            }
        }
    }

    /**
     * The left label depends on the phase: "confirm" after the panel text, "start" while idle on a
     * settled card, and "stop" during the first stage. A second "confirm" appears once
     * slowdownThree has passed 10.
     */
    private void drawButtons() {

        if (this.pressed && this.frame >= 49 && !this.panelDismissed) {
            this.drawTextShadow("\u786e\u5b9a", 0,
                    16776573, 0, 115);

        } else if (!this.started && this.cardY >= 30) {
            this.drawTextShadow("\u5f00\u59cb", 0,
                    16776573, 0, 115);
        } else if (this.stageOneOpen && this.started && this.stageTwoOpen && this.stageThreeOpen) {
            this.drawTextShadow("\u505c\u6b62", 0,
                    16776573, 0, 115);
        }

        // Drawn in the same spot as the left label above, once the third wheel's counter has
        // saturated and the result is ready to open.
        if (!this.stageTwoOpen && this.toggleFlag && this.slowdownThree > 10) {
            this.drawTextShadow("\u786e\u5b9a", 0,
                    16776573, 0, 115);
        }

        this.drawTextShadow(this.buttonLabels[1], 0,
                16776573, 104, 115);
    }

    /**
     * Each 8 frames reveals one more line: the date at 8, the user's sign at 16, then one fortune
     * line every further 8 frames. For example, frame 30 gives 30 / 8 = 3, which shows the date,
     * the sign and fortuneLines[0]. Frame 50 shows all four. savedSign must be 1..12 here.
     */
    private void drawFortuneLines() {
        this.graphics.setColor(2253055);
        if (this.frame / 8 >= 1) {
            this.graphics.drawString(this.dateText, 49, 23, 0);
        }
        if (this.frame / 8 >= 2) {
            this.graphics.drawString(
                    this.zodiacNames[this.savedSign - 1], 49, 35, 0);
        }
        // Below frame 16 no fortune line is due yet, so the loop is skipped.
        if (this.frame / 8 <= 1) return;
        for (int i = 0; i < 4; i++) {
            if (this.frame / 8 - 3 < i) break;
            this.graphics.drawString(this.fortuneLines[i], 49, 47 + i * 12, 0);
        }
    }

    /**
     * The panel grows 16 px a frame until it passes 70, then snaps to 80: 16, 32, 48, 64, 80. Once
     * dismissed, it shrinks 20 px a frame down to 0. frame counts only while the panel is full. At
     * 49, pressed is set, which ends the text reveal, and frame then stays at 50. The panel closes
     * only after dismissRequested has been toggled by a later press.
     */
    private void drawPanelAnimation() {
        if (!this.panelDismissed) {
            if (!this.pressed) {
                this.panelWidth  += 16;
                this.panelHeight += 16;
            } else {
                this.panelWidth  = this.panelMaxWidth;
                this.panelHeight = this.panelMaxHeight;
                this.frame       = 50;
            }
        } else {
            this.panelWidth  -= 20;
            this.panelHeight -= 20;
        }

        if (this.panelWidth > 70) {
            this.panelWidth = this.panelMaxWidth;
        }
        if (this.panelWidth < 0) {
            this.panelWidth = 0;
        }
        if (this.panelHeight > 70) {
            this.panelHeight = this.panelMaxHeight;
        }
        if (this.panelHeight < 0) {
            this.panelHeight = 0;
        }
        if (this.panelWidth >= this.panelMaxWidth) {
            this.frame++;
        }
        if (this.frame > 49) {
            this.frame = 50;
        }
        if (this.frame == 49) {
            this.pressed = true;
        }
        if (this.frame == 50 && this.dismissRequested &&
                this.panelWidth == this.panelMaxWidth && this.pressed) {
            this.panelDismissed = true;
        }
        // Refreshed every panel frame, so the panel always shows the current date.
        this.updateDateText();

        this.graphics.setColor(16776886);
        this.graphics.fillRoundRect(45, 20, this.panelWidth, this.panelHeight, 10, 10);
        this.graphics.setColor(0);
        // The border is inset by one pixel on the top and left and three pixels narrower, so it
        // sits inside the filled round rectangle.
        this.graphics.drawRoundRect(46, 21, this.panelWidth - 3, this.panelHeight - 3, 10, 10);
        this.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // Once the reveal has finished, the completed text is redrawn in full every frame for as
        // long as the panel stays open.
        if (this.pressed && !this.panelDismissed && this.frame == 50) {
            this.drawFortuneLines();
        }
        // Beyond frame 49, or with the panel shrunk to nothing, there is no partial line to
        // reveal.
        if (this.panelWidth <= 0 || this.frame > 49) return;
        this.drawFortuneLines();
        if (this.panelHeight <= 0 || this.frame > 49 || this.pressed) return;
        // reveal the next characters of the current line
        this.graphics.setClip(49, 23 + this.frame / 8 * 12, this.frame % 8 * 12, 12);
        this.graphics.drawString(this.dateText, 49, 23, 0);
        this.graphics.drawString(this.zodiacNames[this.savedSign - 1], 49, 35, 0);
        for (int i = 0; i < 4; i++) {
            this.graphics.drawString(this.fortuneLines[i], 49, 47 + i * 12, 0);
        }
    }

    /**
     * Draws outerColor at (x, y) and innerColor 1 px right and down, anchored left-top.
     */
    private void drawTextShadow(String str, int outerColor, int innerColor, int x, int y) {
        this.graphics.setColor(outerColor);
        this.graphics.drawString(str, x,     y,     Graphics.LEFT | Graphics.TOP);
        this.graphics.setColor(innerColor);
        this.graphics.drawString(str, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * The same two-pass shadow as drawTextShadow, for one slice of a string, used by the wrapped
     * message lines.
     */
    private void drawSubstringShadow(String str, int outerColor, int innerColor,
                                     int offset, int len, int x, int y) {
        this.graphics.setColor(outerColor);
        this.graphics.drawSubstring(str, offset, len, x, y, Graphics.LEFT | Graphics.TOP);
        this.graphics.setColor(innerColor);
        this.graphics.drawSubstring(str, offset, len, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Returns how many characters of the wrapped line starting at start remain, capped at
     * charsPerLine. For example, a 10-character text gives 7 at start 0 and 3 at start 7.
     */
    private int measureLine(String line, int start) {
        return line.substring(start).length() >= this.charsPerLine ?
                this.charsPerLine : line.substring(start).length();
    }

    /**
     * Ceiling division by charsPerLine: 10 characters give 2 lines, 14 give 2, 15 give 3, and an
     * empty string gives 0.
     */
    private int countLines(String line) {
        return line.length() % this.charsPerLine == 0 ?
                line.length() / this.charsPerLine :
                line.length() / this.charsPerLine + 1;
    }

    /**
     * The effective clip is the intersection of the given area and the sprite's own rectangle. The
     * method always draws markerImage and leaves the clip narrowed, so callers reset it before
     * drawing anything else.
     */
    private void drawClippedSprite(int left, int top, int clipWidth, int clipHeight,
                                   int drawX, int drawY, int width, int height) {
        this.graphics.setClip(left, top, clipWidth, clipHeight);
        this.graphics.clipRect(drawX, drawY, width, height);
        this.game.drawSprite(drawX, drawY, width, height, 0, 0, this.markerImage);
    }

    /**
     * Stacks the five texts vertically, each wrapped at charsPerLine with 15 px per line. Each
     * block starts scrollOffset plus 37 px down, pushed by 15 px for every wrapped line of the
     * texts before it. A wrapped line is drawn only while its y is between 1 and 127. For example,
     * a 10-character first text takes y 37 and 52, and the second text starts at 67.
     */
    private void drawMessageFortune() {
        this.graphics.setFont(Font.getDefaultFont());
        this.drawTextShadow("\u4eca\u65e5\u5bc4\u8bed", 0,
                16777215, 39, 10);
        this.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < 2; i++) {
            this.drawTextShadow(this.navLabels[i], 0,
                    16776573, 1 + i * 104, 115);
        }

        this.graphics.setClip(0, 35, 128, 77);
        for (int i = 0; i < this.countLines(this.textLine1); i++) {
            if (i * 15 + this.scrollOffset + 1 + 36 > 0 &&
                    i * 15 + this.scrollOffset + 1 + 36 < 128) {
                this.drawSubstringShadow(this.textLine1, 0, 16777215,
                        i * this.charsPerLine,
                        this.measureLine(this.textLine1, i * this.charsPerLine),
                        30, i * 15 + this.scrollOffset + 1 + 36);
            }
        }
        // Each text gets a marker at x 14, one pixel below the top of its first line, drawn only
        // while that point is on screen.
        if (this.scrollOffset + 2 + 36 >= 0 && this.scrollOffset + 2 + 36 <= 128) {
            this.drawClippedSprite(0, 35, 128, 77, 14,
                    this.scrollOffset + 2 + 36,
                    this.markerImage.width, this.markerImage.height);
        }

        this.graphics.setClip(0, 35, 128, 77);
        for (int i = 0; i < this.countLines(this.textLine2); i++) {
            if (i * 15 + this.scrollOffset + 1 + 36 + this.countLines(this.textLine1) * 15 > 0 &&
                    i * 15 + this.scrollOffset + 1 + 36 + this.countLines(this.textLine1) * 15 < 128) {
                this.drawSubstringShadow(this.textLine2, 0, 16777215,
                        i * this.charsPerLine,
                        this.measureLine(this.textLine2, i * this.charsPerLine),
                        30, i * 15 + this.scrollOffset + 1 + 36 + this.countLines(this.textLine1) * 15);
            }
        }
        if (this.scrollOffset + 2 + 36 + this.countLines(this.textLine1) * 15 > 0 &&
                this.scrollOffset + 2 + 36 + this.countLines(this.textLine1) * 15 < 128) {
            this.drawClippedSprite(0, 35, 128, 77, 14,
                    this.scrollOffset + 2 + 36 + this.countLines(this.textLine1) * 15,
                    this.markerImage.width, this.markerImage.height);
        }

        this.graphics.setClip(0, 35, 128, 77);
        for (int i = 0; i < this.countLines(this.textLine3); i++) {
            if (i * 15 + this.scrollOffset + 1 + 36 + this.countLines(this.textLine1) * 15 +
                    this.countLines(this.textLine2) * 15 > 0 &&
                    i * 15 + this.scrollOffset + 1 + 36 + this.countLines(this.textLine1) * 15 +
                            this.countLines(this.textLine2) * 15 < 128) {
                this.drawSubstringShadow(this.textLine3, 0, 16777215,
                        i * this.charsPerLine,
                        this.measureLine(this.textLine3, i * this.charsPerLine),
                        30,
                        i * 15 + this.scrollOffset + 1 + 36 +
                                this.countLines(this.textLine1) * 15 +
                                this.countLines(this.textLine2) * 15);
            }
        }
        if (this.scrollOffset + 2 + 36 + this.countLines(this.textLine1) * 15 +
                this.countLines(this.textLine2) * 15 > 0 &&
                this.scrollOffset + 2 + 36 + this.countLines(this.textLine1) * 15 +
                        this.countLines(this.textLine2) * 15 < 128) {
            this.drawClippedSprite(0, 35, 128, 77, 14,
                    this.scrollOffset + 2 + 36 +
                            this.countLines(this.textLine1) * 15 +
                            this.countLines(this.textLine2) * 15,
                    this.markerImage.width, this.markerImage.height);
        }

        this.graphics.setClip(0, 35, 128, 77);
        for (int i = 0; i < this.countLines(this.textLine4); i++) {
            if (i * 15 + this.scrollOffset + 1 + 35 + this.countLines(this.textLine1) * 15 +
                    this.countLines(this.textLine2) * 15 + this.countLines(this.textLine3) * 15 > 0 &&
                    i * 15 + this.scrollOffset + 1 + 35 + this.countLines(this.textLine1) * 15 +
                            this.countLines(this.textLine2) * 15 + this.countLines(this.textLine3) * 15 < 128) {
                this.drawSubstringShadow(this.textLine4, 0, 16777215,
                        i * this.charsPerLine,
                        this.measureLine(this.textLine4, i * this.charsPerLine),
                        30,
                        i * 15 + this.scrollOffset + 1 + 35 +
                                this.countLines(this.textLine1) * 15 +
                                this.countLines(this.textLine2) * 15 +
                                this.countLines(this.textLine3) * 15);
            }
        }
        if (this.scrollOffset + 2 + 36 + this.countLines(this.textLine1) * 15 +
                this.countLines(this.textLine2) * 15 +
                this.countLines(this.textLine3) * 15 > 0 &&
                this.scrollOffset + 2 + 36 + this.countLines(this.textLine1) * 15 +
                        this.countLines(this.textLine2) * 15 +
                        this.countLines(this.textLine3) * 15 < 128) {
            this.drawClippedSprite(0, 35, 128, 77, 14,
                    this.scrollOffset + 2 + 36 + this.countLines(this.textLine1) * 15 +
                            this.countLines(this.textLine2) * 15 +
                            this.countLines(this.textLine3) * 15,
                    this.markerImage.width, this.markerImage.height);
        }

        this.graphics.setClip(0, 35, 128, 77);
        for (int i = 0; i < this.countLines(this.textLine5); i++) {
            if (i * 15 + this.scrollOffset + 1 + 36 + this.countLines(this.textLine1) * 15 +
                    this.countLines(this.textLine2) * 15 + this.countLines(this.textLine3) * 15 +
                    this.countLines(this.textLine4) * 15 > 0 &&
                    i * 15 + this.scrollOffset + 1 + 36 + this.countLines(this.textLine1) * 15 +
                            this.countLines(this.textLine2) * 15 + this.countLines(this.textLine3) * 15 +
                            this.countLines(this.textLine4) * 15 < 128) {
                this.drawSubstringShadow(this.textLine5, 0, 16777215,
                        i * this.charsPerLine,
                        this.measureLine(this.textLine5, i * this.charsPerLine),
                        30,
                        i * 15 + this.scrollOffset + 1 + 36 +
                                this.countLines(this.textLine1) * 15 +
                                this.countLines(this.textLine2) * 15 +
                                this.countLines(this.textLine3) * 15 +
                                this.countLines(this.textLine4) * 15);
            }
        }
        if (this.scrollOffset + 2 + 36 + this.countLines(this.textLine1) * 15 +
                this.countLines(this.textLine2) * 15 +
                this.countLines(this.textLine3) * 15 +
                this.countLines(this.textLine4) * 15 > 0 &&
                this.scrollOffset + 2 + 36 + this.countLines(this.textLine1) * 15 +
                        this.countLines(this.textLine2) * 15 +
                        this.countLines(this.textLine3) * 15 +
                        this.countLines(this.textLine4) * 15 < 128) {
            this.drawClippedSprite(0, 35, 128, 77, 14,
                    this.scrollOffset + 2 + 36 + this.countLines(this.textLine1) * 15 +
                            this.countLines(this.textLine2) * 15 +
                            this.countLines(this.textLine3) * 15 +
                            this.countLines(this.textLine4) * 15,
                    this.markerImage.width, this.markerImage.height);
        }
    }

    private void drawZodiacCard() {
        // The card moves 5 px plus the 1 px bob step, 6 px a frame in all, so from -60 it lands
        // exactly on 30 after 15 frames. The bob turns only on exact 30 and 38, so cardY must
        // enter that range on a value inside it. handleKey accepts the start key only while cardY
        // is in 30..38.
        if (this.panelDismissed && this.frame == 50 && this.panelWidth == 0) {
            if (this.cardY < 30) {
                this.cardY += 5;
            }
            if (this.cardY == 38) {
                this.reverseDirection = true;
            }
            if (this.cardY == 30) {
                this.reverseDirection = false;
            }
            if (this.reverseDirection) {
                this.cardY--;
            } else {
                this.cardY++;
            }
        }
        this.game.drawSprite(this.cardX, this.cardY,
                this.ballImage.width, this.ballImage.height,
                0, 0, this.ballImage);
        // The three signs sit at different fixed offsets inside the ball: the first at the lower
        // left, the second at the top and the third at the lower right. Per-sign adjustments come
        // from signSpriteData.
        if (this.sign1 != 0) {
            this.game.drawSprite(this.cardX + 6 + this.signSpriteData[this.sign1 - 1][0],
                    this.cardY + 23 + this.signSpriteData[this.sign1 - 1][1],
                    this.signSpriteData[this.sign1 - 1][4],
                    this.signSpriteData[this.sign1 - 1][5],
                    this.signSpriteData[this.sign1 - 1][2],
                    this.signSpriteData[this.sign1 - 1][3],
                    this.constellationImage);
        }
        if (this.sign2 != 0) {
            this.game.drawSprite(this.cardX + 24 + this.signSpriteData[this.sign2 - 1][0],
                    this.cardY + 6 + this.signSpriteData[this.sign2 - 1][1],
                    this.signSpriteData[this.sign2 - 1][4],
                    this.signSpriteData[this.sign2 - 1][5],
                    this.signSpriteData[this.sign2 - 1][2],
                    this.signSpriteData[this.sign2 - 1][3],
                    this.constellationImage);
        }
        if (this.sign3 != 0) {
            this.game.drawSprite(this.cardX + 30 + this.signSpriteData[this.sign3 - 1][0],
                    this.cardY + 28 + this.signSpriteData[this.sign3 - 1][1],
                    this.signSpriteData[this.sign3 - 1][4],
                    this.signSpriteData[this.sign3 - 1][5],
                    this.signSpriteData[this.sign3 - 1][2],
                    this.signSpriteData[this.sign3 - 1][3],
                    this.constellationImage);
        }

        // While idle, or once the third stage has closed, two sparkles run on a 9-tick cycle. The
        // sprite's second half is used only when the tick is 4 or more and the offset is 18 or
        // more. During the final spin stage, three pairs of sparkles run on a faster 5-tick cycle
        // with wider offsets.
        this.flashTick++;
        if (!this.started || (this.started && !this.stageThreeOpen)) {
            this.flashTick %= 9;
            for (int i = 0; i < 2; i++) {
                if (this.flashTick == 0) {
                    this.flashOffsets[i] = this.game.randomInt(0, 25);
                }
                this.game.drawSprite(this.cardX + 9 + this.flashOffsets[i],
                        this.cardY + 9 + this.flashOffsets[i],
                        this.flashImage.width / 2, this.flashImage.height,
                        this.flashImage.width / 2 * (this.flashTick / 4) *
                                (this.flashOffsets[i] / 18),
                        0, this.flashImage);
                this.game.drawSprite(this.cardX + 15 + this.flashOffsets[1],
                        this.cardY + 35 - this.flashOffsets[1] + 5,
                        this.flashImage.width / 2, this.flashImage.height,
                        this.flashImage.width / 2 * (this.flashTick / 4) *
                                (this.flashOffsets[1] / 18),
                        0, this.flashImage);
            }
            return;
        }

        if (this.stageThreeOpen) {
            this.flashTick %= 5;
            for (int i = 0; i < 3; i++) {
                if (this.flashTick == 0) {
                    this.flashOffsets[i] = this.game.randomInt(0, 35);
                }
                this.game.drawSprite(this.cardX + 9 + this.flashOffsets[i],
                        this.cardY + 9 + this.flashOffsets[i],
                        this.flashImage.width / 2, this.flashImage.height,
                        this.flashImage.width / 2 * (this.flashTick / 2), 0, this.flashImage);
                this.game.drawSprite(this.cardX + 9 + this.flashOffsets[i],
                        this.cardY + 49 - this.flashOffsets[i],
                        this.flashImage.width / 2, this.flashImage.height,
                        this.flashImage.width / 2 * (this.flashTick % 2), 0, this.flashImage);
            }
        }
    }

    /**
     * sparkleCycle flashes the two fixed star sets on single frames, 10 frames apart. sparkleTick
     * runs the three sets through the thirds of the star sheet in overlapping windows: ticks
     * 0..11, 9..20 and 21..29.
     */
    private void drawStars() {
        this.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        this.sparkleCycle++;
        this.sparkleTick++;
        this.sparkleTick %= 31;
        this.sparkleCycle %= 20;

        if (this.sparkleCycle == 0) {
            for (int i = 0; i < 6; i++) {
                this.game.drawSprite(this.startPositions[i][0], this.startPositions[i][1] + 1,
                        this.starImage.width / 3, this.starImage.height, 0, 0, this.starImage);
            }
        }
        if (this.sparkleCycle == 10) {
            for (int i = 0; i < 5; i++) {
                this.game.drawSprite(this.twinklePositions[i][0], this.twinklePositions[i][1] + 1,
                        this.starImage.width / 3, this.starImage.height, 0, 0, this.starImage);
            }
        }

        if (this.sparkleTick < 12) {
            for (int i = 0; i < 3; i++) {
                this.game.drawSprite(this.flashPositions[i][0], this.flashPositions[i][1],
                        this.starImage.width / 3, this.starImage.height,
                        this.starImage.width / 3 * (this.sparkleTick / 4), 0, this.starImage);
            }
        }
        if (this.sparkleTick >= 9 && this.sparkleTick < 21) {
            for (int i = 0; i < 6; i++) {
                this.game.drawSprite(this.burstPositions[i][0] - 1, this.burstPositions[i][1] - 1,
                        this.starImage.width / 3, this.starImage.height,
                        this.starImage.width / 3 * (this.sparkleTick / 4 - 2), 0, this.starImage);
            }
        }
        if (this.sparkleTick < 21 || this.sparkleTick >= 30) return;
        for (int i = 0; i < 6; i++) {
            this.game.drawSprite(this.finalPositions[i][0] - 2, this.finalPositions[i][1] - 2,
                    this.starImage.width / 3, this.starImage.height,
                    this.starImage.width / 3 * (this.sparkleTick / 4 - 4), 0, this.starImage);
        }
    }

    /**
     * Tiles a 5-by-5 grid at 24 px spacing from 4 to 100. The user's sign symbol is drawn only
     * outside the entry form and when a sign has been set.
     */
    private void drawGrid() {
        for (int y = 4; y <= 120; y += 24) {
            for (int x = 4; x <= 120; x += 24) {
                this.game.drawSprite(y, x, this.gridImage.width, this.gridImage.height,
                        0, 0, this.gridImage);
            }
        }
        if (this.savedSign != 0 && super.state != 20) {
            this.game.drawSprite(12, 6,
                    this.signSymbolImage.width / 6, this.signSymbolImage.height / 2,
                    this.signSymbolData[this.savedSign - 1][0],
                    this.signSymbolData[this.savedSign - 1][1],
                    this.signSymbolImage);
        }
    }

    /**
     * The first half of the wipe moves 32 px a frame and the second half 64 px, and stripes are
     * drawn only up to x = 0. Starting at -128: -96, -64, -32, 0 with stripes, then 64 and 128
     * without. The page appears from the frame after the edge reaches 0, and slideStart ends at
     * 128, where render stops calling this.
     */
    private void drawSlideTransition() {
        this.graphics.setClip(0, 0, 128, 128);
        if (this.slideStart < 0) {
            this.slideStart += 32;
            this.slideEnd   -= 32;
        } else {
            this.slideStart += 64;
            this.slideEnd   -= 64;
        }
        if (this.slideStart > 128)  this.slideStart = 128;
        if (this.slideEnd   < -128) this.slideEnd   = -128;
        this.graphics.setColor(16777215);
        if (this.slideStart <= 0) {
            for (int i = 0; i < 128; i += 4) {
                this.graphics.fillRect(this.slideStart, i, 128, 1);
                this.graphics.fillRect(this.slideEnd,   i + 2, 128, 1);
            }
        }
    }

    /**
     * The bubble grows from 30 to 60 and is then capped at 66. In the confirmation state it shows
     * the two labels, the chosen blood type and the sign symbol, so savedSign must be 1..12 there.
     * Otherwise, once it is full, the prompt lines type out. Line i is fully drawn once (textTick
     * - 4) / 5 - 1 >= i, and the current line's clip grows 12 px per tick.
     */
    private void drawBirthDialog() {
        this.textTick++;
        this.frameIndex = (this.frameIndex + 1) % 3;
        this.bubbleWidth += 30;
        this.bubbleHeight += 30;
        if (this.bubbleWidth > 60) this.bubbleWidth = 66;
        if (this.bubbleHeight > 60) this.bubbleHeight = 66;
        this.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        this.graphics.setColor(16776886);
        this.graphics.fillRoundRect(56, 10, this.bubbleWidth, this.bubbleHeight, 10, 10);
        this.graphics.setColor(0);
        this.graphics.drawRoundRect(57, 11, this.bubbleWidth - 3, this.bubbleHeight - 3, 10, 10);
        this.graphics.setColor(2253055);
        if (this.inputMode) {
            for (int i = 0; i < 2; i++) {
                this.drawTextShadow(this.promptTexts[i + 3], 0, 2253055, 59, 11 + i * 36);
            }
            this.drawTextShadow(this.bloodTypeNames[this.bloodTypeIndex - 1], 0,
                    16717848, 80, 60);
            this.game.drawSprite(75, 24,
                    this.signSymbolImage.width / 6, this.signSymbolImage.height / 2,
                    this.signSymbolData[this.savedSign - 1][0],
                    this.signSymbolData[this.savedSign - 1][1],
                    this.signSymbolImage);
            return;
        }
        if (this.bubbleWidth >= 66) {
            for (int i = 0; i < 3; i++) {
                if ((this.textTick - 4) / 5 - 1 >= i) {
                    this.graphics.drawString(this.promptTexts[i], 59, 12 + i * 15, Graphics.LEFT | Graphics.TOP);
                }
            }
            // typewriter reveal of the current prompt line
            this.graphics.setClip(60, 12 + (this.textTick - 4) / 5 * 15,
                    (this.textTick - 4) % 5 * 12, 12);
            for (int i = 0; i < 3; i++) {
                this.graphics.drawString(this.promptTexts[i], 59, 12 + i * 15, Graphics.LEFT | Graphics.TOP);
            }
            this.graphics.setClip(0, 0, 128, 128);
        }
    }

    /**
     * Draws the bubble and then either the full entry form or, in the confirmation state, just the
     * edit and confirm labels. The fairy is drawn last so that it sits on top.
     */
    private void drawInputScreen() {
        this.drawBirthDialog();
        this.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (!this.inputMode) {
            for (int i = 0; i < 2; i++) {
                this.drawTextShadow(this.birthLabels[i], 0, 16777215, 14, 30 + i * 18 + 50);
                this.drawTextShadow(this.dateUnitLabels[i], 0, 16777215, 65 + i * 35, 80);
                this.graphics.drawLine(42 + i * 35, 95, 62 + i * 35, 95);
            }

            this.graphics.setColor(16777215);
            if (this.cursorRow == 0) {
                // The highlight box sits behind the selected date field. The field's digits are
                // drawn in the darker colour only when that field is selected and the cursor is on
                // the date row.
                this.graphics.fillRect(43 + (this.fieldIndex - 1) * 35, 82, 19, 11);
            }

            if (this.fieldIndex == 1) {
                this.graphics.setColor(0);
            } else {
                this.graphics.setColor(16777215);
            }
            if (this.cursorRow != 0) {
                this.graphics.setColor(16777215);
            }
            // While an entry is in progress only the typed digit shows. Zeroing the tens here
            // makes the stored value equal that single digit until the second digit arrives.
            if (this.editingMonth) {
                this.monthTens = 0;
                this.graphics.drawString(String.valueOf(this.monthUnits), 48, 82, Graphics.LEFT | Graphics.TOP);

            } else {
                this.graphics.drawString(
                        new StringBuffer().append(String.valueOf(this.monthTens))
                                .append(String.valueOf(this.monthUnits)).toString(),
                        47, 82, Graphics.LEFT | Graphics.TOP);
            }

            if (this.fieldIndex - 1 == 1) {
                this.graphics.setColor(0);
            } else {
                this.graphics.setColor(16777215);
            }
            if (this.cursorRow != 0) {
                this.graphics.setColor(16777215);
            }
            if (this.editingDay) {
                this.dayTens = 0;
                this.graphics.drawString(String.valueOf(this.dayUnits), 83, 82, Graphics.LEFT | Graphics.TOP);
            } else {
                this.graphics.drawString(
                        new StringBuffer().append(String.valueOf(this.dayTens))
                                .append(String.valueOf(this.dayUnits)).toString(),
                        82, 82, Graphics.LEFT | Graphics.TOP);
            }

            if (this.cursorRow == 1) {
                // The blood type highlight is 17 px per option, matching the label spacing below.
                this.graphics.fillRect(43 + (this.bloodTypeIndex - 1) * 17, 98, 18, 13);
            }

            for (int i = 0; i < 2; i++) {
                this.drawTextShadow(this.buttonLabels[i], 0, 16776573, i * 104, 115);
            }
            // The selected blood type is drawn in the default font, one pixel lower and in the
            // accent colour; the others use the small monospace font.
            for (int i = 0; i < 4; i++) {
                if (this.bloodTypeIndex - 1 == i) {
                    this.graphics.setColor(16717848);
                    this.graphics.setFont(Font.getDefaultFont());
                    this.graphics.drawString(this.bloodTypeNames[i], 52 + i * 17, 112, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    this.graphics.setColor(16777215);
                    this.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    this.graphics.drawString(this.bloodTypeNames[i], 52 + i * 17, 111, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        } else {
            this.drawTextShadow(this.buttonLabels[2], 0, 16776573, 104, 115);
            this.drawTextShadow(this.buttonLabels[0], 0, 16776573, 0, 115);
        }
        // The same fairy as on the crystal ball screen, raised by 20 px.
        this.animateFairy(0, -20);
    }
}
