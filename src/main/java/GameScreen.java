/*
 * Runs the game on a full-screen canvas whose single thread, each frame, repaints, applies any
 * queued screen change and updates the active Screen. Screen changes are queued in pendingAction
 * and applied on the loop thread. A change releases the old screen, records screenId, fetches the
 * new singleton through getInstance and calls onEnter. Key, paint and visibility callbacks all go
 * to currentScreen, so it must not be null once the canvas is shown. The constructor also works
 * out layout metrics from the screen and font, and reads saved records, before the first screen
 * change.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends FullCanvas implements Runnable {

    public static boolean fullVersion = false;
    public static byte[] buffer;
    public MidiPlayer music;
    public String message;
    public String label;
    public static int charWidth;
    public static int fontHeight;
    public static int charsPerLine;
    public static int contentWidth;
    public static int screenWidth;
    public static int screenHeight;
    public static byte columnCount;
    public static byte rowCount;
    public static int gridOffset;
    Screen currentScreen;
    public GameMidlet midlet;
    public static byte difficulty;
    public static int silver;
    public byte selection;
    public int loadProgress;
    public static byte previousScreen;
    public static byte nextScreen;
    public static Font font;
    public byte screenId;
    public static boolean resumePending;
    public static String statusText;
    public static Vector textLines;
    public static String playerName;
    public static String saveName;
    public static int bonusSilver = 2000;
    public String inputText;
    int padding;
    /**
     * Target frame time in milliseconds; run sleeps for whatever remains of it after each frame.
     */
    int frameDelay = 40;
    public long elapsedTime = 0;
    public byte mode = 1;
    private boolean running = true;
    public Thread gameThread;
    /**
     * -1 means no request. Any other value is consumed once by dispatchAction on the loop thread.
     */
    public byte pendingAction = -1;
    RecordStorage loader;
    int tempValue;

    static { // initializer
        buffer = new byte[]{
                    0, 0, 0, 0, 0, 0, 0};
        charWidth = 0;
        fontHeight = 0;
        charsPerLine = 0;
    }

    public GameScreen(GameMidlet midlet) {
        this.message = "";
        this.label = "";
        this.inputText = "";


        this.loader = null;
        // Registered before anything loads, because GameMidlet.loadResourceImage finds resources
        // through GameState.gameScreen.
        GameState.gameScreen = this;
        this.midlet = midlet;
        this.music = MidiPlayer.getInstance(this);
        // currentScreen must be set before the thread starts, because run() calls
        // currentScreen.update() on every frame.
        initScreen();

        // font must exist before the thread starts, because paint sets it on the Graphics every
        // frame.
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // start game thread
        gameThread = new Thread(this);
        gameThread.start();
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Leaves a 20 px margin in total, and charsPerLine is derived from this width.
        contentWidth = screenWidth - 20;

        // Counts of 16 px tiles, always odd. A 208 px high screen has 13 whole tiles, (13 - 1) / 2
        // * 2 = 12, plus 3 gives 15 rows. A 176 px wide screen gives 13 columns by the same steps.
        rowCount = (byte) (((screenHeight / 16 - 1) / 2 * 2) + 3);
        columnCount = (byte) (((screenWidth / 16 - 1) / 2 * 2) + 3);
        // The offset is 8 px when the number of whole tiles across is even. At 128 px there are 8
        // tiles and 4 differs from 3, so the offset is 8; at 176 px there are 11 tiles and 5
        // equals 5, so it is 0.
        if (screenWidth / 16 / 2 != (screenWidth / 16 - 1) / 2) {
            gridOffset = 8;
        } else {
            gridOffset = 0;
        }
        charWidth = font.stringWidth("\u5B57");
        fontHeight = font.getHeight();

        // If the sample character measures zero, the width of "AA" becomes the unit. With a 156 px
        // content width and 12 px characters, 13 characters fit on a line.
        if (charWidth != 0) {
            charsPerLine = contentWidth / charWidth;
        } else {
            charsPerLine = contentWidth / font.stringWidth("AA");
        }
        loader = new RecordStorage();
        int exp = loader.readExp();
        // Only a stored value of exactly 1 enables the full version.
        if (exp == 1) {
            fullVersion = true;
        } else {
            fullVersion = false;
        }
        loader.loadStage();
        // The record helper is dropped once the flag and the stage have been read.
        loader = null;
    }

    protected void paint(Graphics g) {
        g.setFont(font);
        currentScreen.drawScreen(g);
    }

    public void run() {
        long time = System.currentTimeMillis();
        long elapsed = 0;
        
        while (running) {
            time = System.currentTimeMillis();
            // serviceRepaints blocks until paint has run, so each frame is drawn before that
            // frame's queued action and update.
            repaint();
            serviceRepaints();
            dispatchAction();

            elapsed = System.currentTimeMillis() - time;
            // A frame that takes 15 ms sleeps for 25 ms; a frame that takes over 40 ms starts the
            // next one at once.
            if (elapsed < frameDelay) {
                try {
                    Thread.sleep(frameDelay - elapsed);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Applies at most one queued screen change per frame. Code 2 and any unlisted code are cleared
     * without effect.
     */
    private void dispatchAction() {
        if (pendingAction != -1) {
            switch (pendingAction) {
                case 0:
                    reenterScreen();
                    break;
                case 1:
                    enterTitleMenu();
                    break;
                case 3:
                    enterScoreTable();
                    break;
                case 4:
                    showSoundSettings();
                    break;
                case 5:
                    enterTextPage();
                    break;
                case 6:
                    showNameEntry();
                    break;
                case 7:
                    enterIntro();
                    break;
                case 8:
                    enterEnding();
                    break;
                case 9:
                    enterScene();
                    break;
                case 10:
                    enterBattle();
                    break;
                case 11:
                    enterPages();
                    break;
            }
            pendingAction = -1;
        }
        // Runs every frame even when no change was queued, including while a SettingsForm covers
        // the canvas.
        currentScreen.update();
    }

    protected void keyPressed(int key) {
        currentScreen.onKeyPressed(key);
    }

    protected void keyReleased(int key) {
        currentScreen.onKeyReleased(key);
    }

    /**
     * Releases and re-enters the current screen without changing screenId, which restarts it in
     * place.
     */
    private void reenterScreen() {
        if (currentScreen != null) {
            currentScreen.releaseResources();
        }

        currentScreen.onEnter();
    }

    /**
     * The first screen is entered without a release, because no screen was current before it.
     */
    private void initScreen() {
        currentScreen = GameScreen3.getInstance(this);
        currentScreen.onEnter();
    }

    private void enterTitleMenu() {
        if (currentScreen != null) {
            currentScreen.releaseResources();
        }
        screenId = 1;
        currentScreen = PaymentScreen.getInstance(this);
        currentScreen.onEnter();
    }

    private void enterScene() {
        if (currentScreen != null) {
            currentScreen.releaseResources();
        }
        screenId = 9;
        currentScreen = GameScene.getInstance(this);
        currentScreen.onEnter();
    }

    private void enterBattle() {
        if (currentScreen != null) {
            currentScreen.releaseResources();
        }
        screenId = 10;
        currentScreen = GameState.getInstance(this);
        currentScreen.onEnter();
    }

    private void enterPages() {
        if (currentScreen != null) {
            currentScreen.releaseResources();
        }
        screenId = 11;
        currentScreen = GameScreen2.getInstance(this);
        currentScreen.onEnter();
    }

    private void enterScoreTable() {
        if (currentScreen != null) {
            currentScreen.releaseResources();
        }
        screenId = 3;
        currentScreen = InfoScreen.getInstance(this);
        currentScreen.onEnter();
    }

    private void enterIntro() {
        if (currentScreen != null) {
            currentScreen.releaseResources();
        }
        screenId = 7;
        currentScreen = StoryScreen.getInstance(this);
        currentScreen.onEnter();
    }

    private void enterEnding() {
        if (currentScreen != null) {
            currentScreen.releaseResources();
        }
        screenId = 8;
        currentScreen = StoryScreen.getInstance(this);
        currentScreen.onEnter();
    }

    /**
     * Shows screen 2 synchronously on the calling thread: it enters the screen, forces one paint,
     * then frees the screen's resources at once. currentScreen still refers to InfoScreen after
     * this returns.
     */
    public void showLoadingScreen() {
        screenId = 2;
        currentScreen = InfoScreen.getInstance(this);
        currentScreen.onEnter();
        repaint();
        serviceRepaints();
        currentScreen.releaseResources();
    }

    /**
     * The returnTo methods change the active screen without calling onEnter or releasing the
     * old one.
     */
    public void returnToScene() {
        screenId = 9;
        currentScreen = GameScene.getInstance(this);
    }

    public void returnToPages() {
        screenId = 11;
        currentScreen = GameScreen2.getInstance(this);
    }

    public void returnToBattle() {
        screenId = 10;
        currentScreen = GameState.getInstance(this);
    }

    /**
     * Hands the display to the SettingsForm's form while the canvas loop keeps running. The only
     * difference from showNameEntry is screenId, which is 4 here and 6 there.
     */
    public void showSoundSettings() {
        screenId = 4;
        SettingsForm form = SettingsForm.getInstance(this);
        form.show();
        midlet.display.setCurrent(form.form);
    }

    public void showNameEntry() {
        screenId = 6;
        SettingsForm form = SettingsForm.getInstance(this);
        form.show();
        midlet.display.setCurrent(form.form);
    }

    /**
     * Uses the same InfoScreen as ids 2 and 3, set here to screenId 5.
     */
    public void enterTextPage() {
        if (currentScreen != null) {
            currentScreen.releaseResources();
        }
        screenId = 5;
        currentScreen = InfoScreen.getInstance(this);
        currentScreen.onEnter();
    }

    /**
     * Only sets the flag, so once run has returned this does not start the loop again.
     */
    public void resumeRunning() {

        running = true;
    }

    public void stopRunning() {

        // run checks this flag at the top of each iteration, so the current frame finishes first.
        running = false;
    }

    /**
     * Stops the loop, then ends the MIDlet; any exception from destroyApp is ignored.
     */
    public void quitGame() {
        stopRunning();
        try {
            midlet.notifyDestroyed();
            midlet.destroyApp(true);
        } catch (Exception e) {
        }
    }

    protected void showNotify() {
        currentScreen.onShow();
    }

    protected void hideNotify() {
        currentScreen.onHide();
    }
}
