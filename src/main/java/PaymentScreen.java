/*
 * Runs the title menu and a two-message SMS purchase flow on one shared screen object. update
 * advances a timer-driven intro animation and performs any pending send, while onKeyPressed moves
 * the integer state between the menu (-1), waiting to send message one or two (0, 1), sending (2,
 * 3) and showing the result (4). The static GameScreen.previousScreen and nextScreen flags record
 * whether the first and second messages went out, and each success is persisted through
 * RecordStorage. Menu choices hand control back to GameScreen by setting its pendingAction.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PaymentScreen implements Screen{
    static PaymentScreen instance = null;
    GameScreen game;
    /**
     * Menu cursor, kept between 0 and 5 with 2 skipped by the arrow keys; it also picks which
     * frame of menuWords is drawn.
     */
    byte selectedButton = 0;
    public static Image cornerPiece, topCornerPiece, cursorArrow, digitStrip, moneyIcon, softKeyIcons, upArrow, signStrip, equipMarker;

    Image menuWords;
    Image background;

    /**
     * Intro stage from 0 to 3; menu choices are accepted only at 3, and onEnter starts there.
     */
    byte phase;

    /**
     * Cycles 0 to 23, so the even-frame checks in update run every second call.
     */
    byte frameCounter;

    int animTimer;

    /**
     * Horizontal offset that runs from -150 up to screenWidth + 120 and wraps, one step per two
     * frames outside phase 0.
     */
    int scrollX;

    RecordStorage store;
    private byte saveType;
    // swallows the key press that follows a failed load
    private boolean skipNextKey;
    int state = -1;
    private boolean sendOk;
    /**
     * Status line for the current send, set when a send starts and replaced by its result.
     */
    String message;
    String payText;
    /**
     * payText broken into lines no wider than the screen width less 20 pixels.
     */
    Vector lines;

    public PaymentScreen(GameScreen g) {
        this.game = g;
    }

    public static PaymentScreen getInstance(GameScreen g) {
        if (instance == null) {
            instance = new PaymentScreen(g);
        }
        return instance;
    }

    public void releaseResources() {
        background = null;
        menuWords = null;
    }

    /**
     * Both flags are set to 1 here, the combination that menu item 0 treats as ready to start a
     * new game; cursor, intro position and menu music are reset on every entry.
     */
    public void onEnter() {
        lines = new Vector();
        GameScreen.nextScreen = 1;
        GameScreen.previousScreen = 1;
        background = GameMidlet.loadImage(background, "/showbg.png");
        menuWords = GameMidlet.loadImage(menuWords, "/menuwords.png");
        selectedButton = 0;
        phase = 3;
        animTimer = 0;
        frameCounter = 0;
        scrollX = -150;
        if (game.midlet.soundOn) game.music.play((byte) 0);
    }

    public void update() {
        if (frameCounter >= 23) frameCounter = 0; else frameCounter++;
        if (phase != 0) {
            if (frameCounter % 2 == 0) {
                if (scrollX < GameScreen.screenWidth + 120) scrollX++; else scrollX = -150;
            }
        }
        // Example: phase 0 climbs to 16 on even frames only, phase 1 climbs by 2 from -115 to
        // screenWidth + 110, then phase 2 climbs by 2 from 0 to 85 and stops at phase 3.
        switch (phase) {
            case 0:
                if (frameCounter % 2 == 0) {
                    if (animTimer < 16) animTimer++; else { animTimer = -115; phase = 1; }
                }
                break;
            case 1:
                if (animTimer < GameScreen.screenWidth + 110) animTimer += 2; else { animTimer = 0; phase = 2; }
                break;
            case 2:
                if (animTimer < 85) animTimer += 2; else phase = 3;
                break;
        }
        // The send runs synchronously inside update, so the frame waits until sendSms returns. A
        // success sets its flag, saves it and shows the result (state 4); a failure returns to the
        // matching confirm state so the user can retry.
        switch (state) {
            case 2:
                sendOk = false;
                sendOk = GameScene.sendSms(GameScreen.playerName, GameScreen.saveName);
                if (sendOk) message = "第1条发送成功"; else message = "发送失败";
                if (sendOk) {
                    GameScreen.previousScreen = 1;
                    store = new RecordStorage();
                    store.saveMessage();
                    store = null;
                    state = 4;
                } else state = 0;
                break;
            case 3:
                sendOk = false;
                sendOk = GameScene.sendSms(GameScreen.playerName, GameScreen.saveName);
                if (sendOk) message = "第2条发送成功"; else message = "发送失败";
                if (sendOk) {
                    GameScreen.nextScreen = 1;
                    store = new RecordStorage();
                    store.saveMessage();
                    store = null;
                    state = 4;
                } else state = 1;
                break;
        }
    }

    public void drawScreen(Graphics g) {
        // Centres the background, then draws the 72 by 18 frame of menuWords picked by
        // selectedButton, centred horizontally at three quarters of the height.
        g.drawImage(background, (game.getWidth() - background.getWidth()) / 2, (game.getHeight() - background.getHeight()) / 2, 0);
        GameMidlet.drawSpriteFrame(g, menuWords, (game.getWidth() - 72) / 2, game.getHeight() * 3 / 4, 72, 18, selectedButton);
    }

    public void onKeyPressed(int keyCode) {
        if (skipNextKey) { skipNextKey = false; return; }
        // In states 0 and 1, -6 starts the send (moving to 2 or 3) and -7 cancels back to the
        // menu; other keys are ignored.
        if (state == 0) {
            switch (keyCode) {
                case -6:
                    state = 2;
                    message = "第1条发送中...";
                    break;
                case -7:
                    state = -1;
                    break;
            }
        } else if (state == 1) {
            switch (keyCode) {
                case -6:
                    state = 3;
                    message = "第2条发送中...";
                    break;
                case -7:
                    state = -1;
                    break;
            }
        } else if (state == 4) {
            // After a result, the flags pick the next step: nothing sent goes to confirm one, only
            // the first sent goes to confirm two, and any other combination returns to the menu.
            if (GameScreen.previousScreen == 0 && GameScreen.nextScreen == 0) {
                payText = "只需支付2元钱即可享有本游戏及其中的所有增值服务！信息费1元/条(共发2条，合计2元)，不含通讯费，客服电话：010-12345678，已发送0条,还需发送2条";
                lines = GameMidlet.wrapText(payText, GameScreen.screenWidth - 20, game.font);
                state = 0;
            } else if (GameScreen.previousScreen == 1 && GameScreen.nextScreen == 0) {
                payText = "只需支付2元钱即可享有本游戏及其中的所有增值服务！信息费1元/条(共发2条，合计2元)，不含通讯费，客服电话：010-12345678，已发送1条,还需发送1条";
                lines = GameMidlet.wrapText(payText, GameScreen.screenWidth - 20, game.font);
                state = 1;
            } else {
                state = -1;
            }
        } else if (state == -1) {
            // Menu keys act only once the intro reaches phase 3; before that a key jumps animTimer
            // to the end value of the current phase, so the next update moves on.
            if (phase == 3) {
                switch (keyCode) {
                    case -6:
                    case Canvas.KEY_NUM5:
                    case -7:
                    case -5:
                        switch (selectedButton) {
                            case 0:
                                // With both flags at 1, item 0 resets the game, sets mapLoad to
                                // 153 and starts it; otherwise it opens the confirm step for
                                // whichever message is still due.
                                if (GameScreen.previousScreen == 1 && GameScreen.nextScreen == 1) {
                                    GameScreen3.resetGame();
                                    GameScene.mapLoad = 153;
                                    game.selection = -1;
                                    game.pendingAction = 9;
                                    if (game.midlet.soundOn) game.music.stop((byte) 0);
                                } else if (GameScreen.previousScreen == 0) {
                                    state = 0;
                                    payText = "只需支付2元钱即可享有本游戏及其中的所有增值服务！信息费1元/条(共发2条，合计2元)，不含通讯费，客服电话：010-12345678，已发送0条,还需发送2条";
                                    lines = GameMidlet.wrapText(payText, GameScreen.screenWidth - 20, game.font);
                                } else {
                                    state = 1;
                                    payText = "只需支付2元钱即可享有本游戏及其中的所有增值服务！信息费1元/条(共发2条，合计2元)，不含通讯费，客服电话：010-12345678，已发送1条,还需发送1条";
                                    lines = GameMidlet.wrapText(payText, GameScreen.screenWidth - 20, game.font);
                                }
                                break;
                            case 1:
                                if (game.midlet.soundOn) game.music.stop((byte) 0);
                                // readType picks the save kind: 1 restores the player and 2 the
                                // full game, each with its own pendingAction; 0 means nothing was
                                // loaded, so the stopped music is restarted. loadProgress is
                                // cleared in every case.
                                store = new RecordStorage();
                                saveType = (byte) store.readType();
                                if (saveType == 1) {
                                    GameScreen.resumePending = true;
                                    store.loadPlayer();
                                    game.pendingAction = 9;
                                } else if (saveType == 2) {
                                    GameScreen.resumePending = true;
                                    store.loadGame();
                                    game.pendingAction = 10;
                                    GameState.loadedFromSave = true;
                                } else if (saveType == 0) {
                                    skipNextKey = true;
                                    if (game.midlet.soundOn) game.music.play((byte) 0);
                                }
                                store = null;
                                game.loadProgress = 0;
                                break;
                            case 2:
                                if (game.midlet.soundOn) game.music.stop((byte) 0);
                                game.inputText = "";
                                game.pendingAction = 5;
                                break;
                            case 3:
                                if (game.midlet.soundOn) game.music.stop((byte) 0);
                                // Help entries in this text are separated by '&'.
                                game.inputText = "游戏控制:&上键 2键:方向上&下键 8键:方向下&左键 4键:方向左&右键 6键:方向右&中键 5键:确定&右软键:取消/购买菜单&* 键:切换未移动的角色";
                                game.pendingAction = 5;
                                break;
                            case 4:
                                if (game.midlet.soundOn) game.music.stop((byte) 0);
                                game.pendingAction = 4;
                                break;
                            case 5:
                                try { game.quitGame(); } catch (Exception e) {}
                                break;
                            case 6:
                                try { game.midlet.platformRequest("分享游戏"); } catch (ConnectionNotFoundException e) {}
                                break;
                        }
                        break;
                    case -3:
                    case -1:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM4:
                        // Trace: from 3 the cursor drops to 2 and is skipped to 1; from 0 it drops
                        // to -1 and wraps to 5.
                        selectedButton--;
                        if (selectedButton == 2) selectedButton--;
                        if (selectedButton < 0) selectedButton = 5;
                        break;
                    case -4:
                    case -2:
                    case Canvas.KEY_NUM6:
                    case Canvas.KEY_NUM8:
                        // Trace: from 1 it steps past 2 to 3; from 5 it wraps to 0.
                        selectedButton++;
                        if (selectedButton == 2) selectedButton++;
                        if (selectedButton > 5) selectedButton = 0;
                        break;
                }
            } else {
                switch (phase) {
                    case 1:
                        animTimer = GameScreen.screenWidth + 110;
                        break;
                    case 2:
                        animTimer = 85;
                        break;
                }
            }
        }
    }
    /**
     * Key releases, destroy, show and hide need no handling on this screen.
     */
    public void onKeyReleased(int keyCode) {
    }

    public void onDestroy() {

    }
    public void onShow() {

    }

    public void onHide() {

    }
}
