/*
 * Draws and drives the main menu and the paged help text. bindGame must run before render or any
 * key handling, because both use the game, graphics and sprites it sets. handleKey and render each
 * branch on state, 0 for the menu and 3 for help. Menu choices hand off to the fortune scene
 * through the loading scene, open help, or set exitCode, which render turns into an exit request
 * on the next menu frame. Starting a session first reads the record store to pick the fortune
 * scene's state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 主菜单及帮助界面
 */
public class HelpScreen extends BaseScreen {

    /**
     * Menu row 0 to 3, wrapping at both ends; it also sets the cursor's y as 60 + 16 per row.
     */
    private byte menuIndex;   // 菜单选项
    /**
     * Toggles between 0 and 1 each menu frame to pick one of two cursor frames.
     */
    private int animFrame;    // 光标动画帧

    /**
     * Cycles 0 to 30 and drives the three sequential star groups.
     */
    private int tick;         // 星星动画计时
    /** 帮助文本当前页首行 */
    private int pageOffset = 0;
    /** 标题文本 */
    private String[] titles = {"【游戏简介】", "【操作说明】", "【版权所属】"};
    /** 帮助文本 */
    private String[] helpLines = {
        "在12星座中，总有", "一个是属于你的，",
        "就象是你生命的见",
        "证。当你徘徊不前",
        "时，何不看看你的",
        "星座之神给你什么",
        "意见呢？",
        "（此应用程序仅供",
        "娱乐)","  ", "数字键输入生日。","上下方向键，或数",
        "字键2、8翻页。","进入游戏后，转动",
        "水晶球（功能左键","“开始”“停止”）,","得到预测结果。",
        "功能左键查看下一","项内容。","功能右键退出。",
        "示例星光互动","娱乐工作室","更多帮助请访问：",
        "www.starfun.example",
        "游戏版本："+GameCanvas.versionText
    };
    /** 星位位置 */
    private int startPositions[][] = {
        {21, 30}, {65, 68}, {74, 23}, {98, -3}, {115, 45}, {47, 25}
    };
    /**
     * Second twinkle group; it alternates with startPositions, each flashing for one frame out of
     * 20.
     */
    private int twinklePositions[][] = {
        {23, 58}, {64, 10}, {83, 37}, {80, -2}, {114, 10}
    };
    private int[][] flashPositions = {
        {15, 0}, {39, 37}, {113, 26}
    };
    private int burstPositions[][] = {
        {12, 52}, {28, 26}, {60, 3}, {79, 65}, {87, 12}, {118, 3}
    };
    /**
     * The last sequential group is drawn shifted up and left by 2 pixels, the burst group by 1.
     */
    private int finalPositions[][] = {
        {8, 4}, {18, 44}, {46, 6}, {48, 52}, {67, 31}, {104, 23}
    };

    /**
     * Cycles 0 to 19; only the values 0 and 10 draw anything.
     */
    private int phaseTimer;    // 帧数
    private ImageHolder menuTile = null; // 菜单图像
    private ImageHolder panelSprite = null;
    private ImageHolder backgroundImage = null;
    private ImageHolder cursorSprite = null;
    private ImageHolder starSprite = null; // 星星图像
    private ImageHolder gridSprite = null;

    /**
     * Name of the record store that checkRecordStore opens without creating it.
     */
    public String recordStoreName = "QiYuan";

    public HelpScreen() {
        imagePaths = new Vector();
        imagePaths.addElement("/menu_main.png");
        imagePaths.addElement("/title_main.png");
        imagePaths.addElement("/menu_options1.png");
        imagePaths.addElement("/star.png");
        imagePaths.addElement("/grid2.png");
    }

    /**
     * Recomputes the shared static centre, which changes it for every screen.
     */
    public void bindGame(GameCanvas game) {
        this.game = game;
        graphics = this.game.currentGraphics;
        centerX = GameCanvas.screenWidth / 2;
        centerY = GameCanvas.screenHeight / 2;
        // Five holders come from successive nextSprite calls, as many as the paths queued in the
        // constructor, so the field assignments depend on this call order.
        menuTile = this.game.nextSprite();
        panelSprite = this.game.nextSprite();
        backgroundImage = GameCanvas.backgroundImage;
        cursorSprite = this.game.nextSprite();
        starSprite = this.game.nextSprite();
        gridSprite = this.game.nextSprite();
    }

    /**
     * Skips resetting sprites if bindGame never ran.
     */
    public void release() {
        if (game != null) {
            game.resetSprites();
        }
    }

    /**
     * Keys in any other state are ignored.
     */
    public void handleKey(int keyCode) {
        switch (state) {
            // 主菜单
            case 0:
                handleMenuKey(keyCode);
                break;
            // 显示帮助界面
            case 3:
                handlePageKey(keyCode);
                break;
        }
    }

    public void keyReleased(int keyCode) {
    }

    private void handlePageKey(int keyCode) {
        switch (keyCode) {
            // 软右键，返回主菜单
            case -7:
                if (state == 3) {
                    pageOffset = 0;
                    state = 0;
                }
                break;
            // 上键
            case -1:
            // Paging moves 5 lines; with 25 help lines, going up from offset 0 gives -5, which
            // wraps to 20, the last page.
            case 50:
                pageOffset -= 5;
                if (pageOffset < 0) {
                    pageOffset = helpLines.length - 5;
                }
                break;
            // 下键
            case -2:
            case 56:
                pageOffset += 5;
                // Because offsets stay multiples of 5, this keeps pageOffset at most 20, so
                // drawHelpPage's lines up to pageOffset + 4 stay inside the array.
                if (pageOffset > helpLines.length - 5) {
                    pageOffset = 0;
                }
                break;
            // 左软键、5键
            case -6:
            // The left soft key and 5 page forward exactly like the down key, going from 20 to 25
            // and wrapping to 0.
            case 53:
                pageOffset += 5;
                if (pageOffset > helpLines.length - 5) {
                    pageOffset = 0;
                }
                break;
        }

    }

    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            // 左软键、5键，执行当前选项
            case -6:
            case 53:
                switch (menuIndex) {
                    case 0:
                        // Sets fortuneScene to state 20 for an empty store or 21 for a store with
                        // records, before loading starts.
                        checkRecordStore();
                        // The loading scene is told to leave this screen and open the fortune
                        // scene.
                        refreshView();
                        pageOffset = 0;
                        break;
                    case 1:
                        // Forces the empty-store state and sets clearMode whatever the store
                        // holds, instead of reading it.
                        game.fortuneScene.state = 20;
                        game.fortuneScene.clearMode = true;
                        refreshView();
                        pageOffset = 0;
                        break;
                    case 2:
                        state = 3;
                        break;
                    case 3:
                        // Only recorded here; render sees it on the next frame in state 0 and
                        // raises game.exitRequested.
                        exitCode = -1;
                        break;
                }

                break;

            // 上键
            case -1:
            case 50:
                // Up from the first row wraps to the last, down from the last wraps to the first.
                if (menuIndex == 0) {
                    menuIndex = 3;
                } else {
                    menuIndex--;
                }
                break;

            // 下键
            case -2:
            case 56:
                if (menuIndex == 3) {
                    menuIndex = 0;
                } else {
                    menuIndex++;
                }
                break;

        }
    }

    /**
     * Drawing the outline colour first and the fill one pixel down and right leaves the fill on
     * top with a dark edge peeking out as a shadow.
     */
    private void drawOutlinedText(String text, int outline, int fill, int x, int y, int anchor) {
        graphics.setColor(outline);
        graphics.drawString(text, x, y, anchor);
        graphics.setColor(fill);
        graphics.drawString(text, x + 1, y + 1, anchor);
    }

    private void drawHelpPage() {
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        // Offsets 0 and 5 show the first title, 10 and 15 the second, and 20 the third.
        if (pageOffset < 10) {
            drawOutlinedText(titles[0], 0x000000, 0xFFFFFF, 30, 8, Graphics.TOP | Graphics.LEFT);
        }
        if (pageOffset >= 10 && pageOffset < 20) {
            drawOutlinedText(titles[1], 0x000000, 0xFFFFFF, 30, 8, Graphics.TOP | Graphics.LEFT);
        }
        if (pageOffset >= 20 && pageOffset < 25) {
            drawOutlinedText(titles[2], 0x000000, 0xFFFFFF, 30, 8, Graphics.TOP | Graphics.LEFT);
        }
        drawOutlinedText("退出", 0x000000, 0xFFFD7D, 104, 115, Graphics.TOP | Graphics.LEFT);
        drawOutlinedText("翻页", 0x000000, 0xFFFD7D, 0, 115, Graphics.TOP | Graphics.LEFT);
        // Page number is pageOffset / 5 + 1, so offset 15 shows 4/5; the total is fixed at 5.
        drawOutlinedText((pageOffset / 5 + 1) + "/5", 0x000000, 0xFFFFFF, 60, 115, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 5; i++) {
            // Lines are drawn 18 pixels apart from y 28 and clipped to the text panel area.
            graphics.setClip(9, 22, 118, 95);
            graphics.setColor(0xFFFFFF);
            drawOutlinedText(helpLines[i + pageOffset], 0x000000, 0xFFFFFF, 16, 28 + i * 18, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Shared by both game menu choices to start the switch to the fortune scene.
     */
    public void refreshView() {
        game.loadingScene.begin(this, game.fortuneScene);
    }

    private void drawGrid() {
        // Steps of 24 from 4 up to 120 give x and y of 4, 28, 52, 76 and 100, a 5 by 5 grid of 25
        // tiles.
        for (int x = 4; x <= 120; x += 24) {
            for (int y = 4; y <= 120; y += 24) {
                game.drawSprite(x, y, gridSprite.width, gridSprite.height, 0, 0, gridSprite);
            }
        }
    }

    /**
     * pageOffset is left as it is.
     */
    public void reset() {
        exitCode = 0;
        menuIndex = 0;
        state = 0;
    }

    public void render() {
        switch (state) {
            // 主菜单
            case 0:
                drawBackground();
                // Stars are drawn after the background and before the menu, so the menu art covers
                // them.
                updateAnimations();
                drawMenu();
                // Anchored bottom right, so the version text hugs the screen corner.
                drawOutlinedText(GameCanvas.versionText, 0x000000, 0xFFFFFF, GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                // The exit check comes after drawing, so the final menu frame is still shown.
                if (exitCode == -1) {
                    game.exitRequested = true;
                    return;
                }

                break;

            // 显示帮助界面
            case 3:
                drawBackground();
                drawGrid();
                drawHelpPage();
                break;
        }
    }

    private void drawBackground() {

        // The grey fill shows wherever the background image leaves the screen uncovered.
        graphics.setColor(62, 62, 62);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        game.drawSprite(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, 0, backgroundImage);
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
    }

    private void drawMenu() {
        animFrame++;
        animFrame %= 2;
        game.drawSprite(3, 16, panelSprite.width, panelSprite.height, 0, 0, panelSprite);
        for (int i = 0; i < 4; i++) {
            // menuTile holds four rows stacked vertically; row i is the strip starting at i
            // quarters of its height.
            game.drawSprite(38, 60 + i * 16, menuTile.width, menuTile.height / 4, 0, i * menuTile.height / 4, menuTile);
        }

        // Shows half the cursor image, stepping 17 pixels across it for the second frame.
        game.drawSprite(13, 60 + menuIndex * 16, cursorSprite.width / 2, cursorSprite.height, animFrame * 17, 0, cursorSprite);
    }

    private void updateAnimations() {
        phaseTimer++;

        //==========星星动画===========
        tick++;
        // phaseTimer is incremented before its modulo, so it runs 1 to 19 then 0.
        tick %= 31;   // 取余31
        phaseTimer %= 20;
        //============两组星星交替闪烁=====================
        if (phaseTimer == 0) {
            for (int i = 0; i < 6; i++) {
                game.drawSprite(startPositions[i][0], startPositions[i][1], starSprite.width / 3, starSprite.height, 0, 0, starSprite);
            }
        }

        if (phaseTimer == 10) {
            for (int i = 0; i < 5; i++) {
                game.drawSprite(twinklePositions[i][0], twinklePositions[i][1], starSprite.width / 3, starSprite.height, 0, 0, starSprite);
            }
        }
        //=======三组星星依次播放帧序列============
        if (tick < 12) {
            for (int i = 0; i < 3; i++) {
                game.drawSprite(flashPositions[i][0], flashPositions[i][1], starSprite.width / 3, starSprite.height, starSprite.width / 3 * (tick / 4), 0, starSprite);
            }
        }
        // Ticks 9 to 11 overlap the flash group, so both groups show together for those three
        // frames.
        if (tick >= 9 && tick < 21) {
            for (int i = 0; i < 6; i++) {
                game.drawSprite(burstPositions[i][0] - 1, burstPositions[i][1] - 1, starSprite.width / 3, starSprite.height, starSprite.width / 3 * ((tick - 9) / 4), 0, starSprite);
            }
        }
        // At tick 29 the frame is (29 - 21) / 4 = 2; tick 30 draws none of the three groups, a
        // one-frame gap.
        if (tick >= 21 && tick < 30) {
            for (int i = 0; i < 6; i++) {
                game.drawSprite(finalPositions[i][0] - 2, finalPositions[i][1] - 2, starSprite.width / 3, starSprite.height, starSprite.width / 3 * ((tick - 21) / 4), 0, starSprite);
            }
        }
    }

    public void checkRecordStore() {
        try {
            // false means the store is not created. A missing store throws RecordStoreException,
            // which is swallowed, and fortuneScene keeps its state.
            RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, false);
            // An empty store gives state 20, one with records gives 21.
            if (recordStore.getNumRecords() == 0) {
                game.fortuneScene.state = 20;
            } else {
                game.fortuneScene.state = 21;
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }

    }

}
