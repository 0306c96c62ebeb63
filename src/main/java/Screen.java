import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. GameScreen holds the current one, calls onEnter after switching to it
 * and releaseResources before leaving it, and drives it every frame with drawScreen and update.
 */
public interface Screen {

    /**
     * Runs after the switch, so this screen is already the current one while it sets up.
     */
    void onEnter();

    void releaseResources();

    void drawScreen(Graphics g);

    void update();

    void onKeyPressed(int keyCode);

    void onKeyReleased(int keyCode);

    void onShow();

    void onHide();
}
