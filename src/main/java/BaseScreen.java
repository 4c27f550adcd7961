/*
 * Abstract base for game screens: a subclass is bound to a GameCanvas, then gets key and render
 * calls until release. Screen size and centre are static, read from GameCanvas once at class load
 * and shared by all subclasses.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 其他场景的基类
 */
public abstract class BaseScreen {

    /** 父窗口 */
    public GameCanvas game;
    /** 图片资源 */
    public Vector imagePaths;
    /** 当前画布 */
    public Graphics graphics;
    /** 当前状态 */
    public byte state;
    /** 退出码：0未退出，-1退出 */
    public int exitCode;
    // 屏幕尺寸及中心点
    public static int screenWidth = GameCanvas.screenWidth;
    public static int screenHeight = GameCanvas.screenHeight;
    public static int centerX = screenWidth / 2;
    public static int centerY = screenHeight / 2;

    /** 绑定对象 */
    public abstract void bindGame(GameCanvas game);

    /** 释放资源 */
    public abstract void release();

    /** 绘制 */
    public abstract void render();

    /** 处理按下键盘 */
    public abstract void handleKey(int keyCode);

    /** 处理放开键盘 */
    public abstract void keyReleased(int keyCode);

}
