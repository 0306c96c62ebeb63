import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's data: the party, the fallen members that may be revived, the stash and the state of
 * a battle, which RecordStorage saves and loads. Its one instance is the battle screen (screen
 * 10).
 */
public class GameState implements Screen {
    public static GameScreen gameScreen;

    public static Fighter[] party;
    public static byte partyCount;
    // the ten members who fell most recently, for revival
    public static Fighter[] fallen;
    public static byte fallenCount;
    // one row of 20 slots per item category
    public static Cell[][] stash;

    public static Fighter[] enemyUnits = new Fighter[0];
    public static byte enemyCount;
    public static int scrollX;
    public static int scrollY;
    public static int cursorX;
    public static int cursorY;
    public static byte turnPhase;
    public static byte turnSide;
    public static byte turnStep;
    public static byte battleMode;
    public static byte battleSide;
    public static byte battleStep;
    public static int turnNumber;
    public static int frameCount;
    public static int tickCount;

    // set when a battle save was just loaded
    public static boolean loadedFromSave;
    // set by the lineup when a new battle starts
    public static boolean battleStarted;
    // medicine queued from the bag during a battle, -1 when none
    public static int pendingItem = -1;

    static Random random = new Random();
    static GameState instance = null;

    // base 力道, 体质, 身法, 慧根 and 轻功 at level 1, by sect (7 is for enemies only)
    static final byte[][] SECT_STATS = {
        {14, 12, 14, 14, 14}, {18, 16, 10, 10, 10}, {10, 10, 16, 16, 14}, {16, 14, 12, 10, 12},
        {14, 10, 16, 12, 16}, {12, 12, 12, 18, 12}, {12, 10, 18, 12, 18}, {18, 16, 16, 16, 16}
    };

    GameScreen game;

    public GameState(GameScreen game) {
        this.game = game;
    }

    public static GameState getInstance(GameScreen game) {
        if (instance == null) {
            instance = new GameState(game);
        }
        return instance;
    }

    /**
     * Gives f[index] the level-1 stats of its sect and raises it two levels per tier (0 for a
     * disciple, 2 for a master). Items and worn slots are left alone.
     */
    public static void initStats(Fighter[] f, int index, int tier) {
        Fighter m = f[index];
        byte[] base = SECT_STATS[m.sect];
        m.level = 1;
        m.exp = 0;
        m.nextExp = 100;
        m.strength = base[0];
        m.constitution = base[1];
        m.agility = base[2];
        m.wisdom = base[3];
        m.lightness = base[4];
        m.maxHp = 20 + m.constitution * 2;
        m.maxMp = 10 + m.wisdom * 2;
        m.trainPoints = 0;
        m.state = 0;
        m.status = 0;
        for (int i = 0; i < tier * 2; i++) {
            levelUp(m);
        }
        m.hp = m.maxHp;
        m.mp = m.maxMp;
    }

    /**
     * One level more: each stat grows by a sixth of its sect's base, life and inner power with
     * constitution and wisdom, and one training point (修炼) is gained.
     */
    static void levelUp(Fighter m) {
        byte[] base = SECT_STATS[m.sect];
        m.level++;
        m.strength = (byte) Math.min(120, m.strength + base[0] / 6);
        m.constitution = (byte) Math.min(100, m.constitution + base[1] / 6);
        m.agility = (byte) Math.min(100, m.agility + base[2] / 6);
        m.wisdom = (byte) Math.min(100, m.wisdom + base[3] / 6);
        m.lightness = (byte) Math.min(100, m.lightness + base[4] / 6);
        m.maxHp = Math.min(999, m.maxHp + 8 + m.constitution / 10);
        m.maxMp = Math.min(999, m.maxMp + 5 + m.wisdom / 10);
        m.trainPoints++;
        m.nextExp = m.level * 100;
    }

    /**
     * The first skills of f[index]'s sect: the first move and the first inner art, and for a
     * master (tier 2 and up) also the first move of the second family, at level 1 + tier.
     */
    public static void initSkills(Fighter[] f, int index, int tier) {
        Fighter m = f[index];
        for (int i = 0; i < 16; i++) {
            m.skills[i][0] = -1;
            m.skills[i][1] = 0;
        }
        m.skills[0][0] = (byte) (m.sect * 16);
        m.skills[0][1] = (byte) (1 + tier);
        if (m.sect == 7) {
            return;
        }
        m.skills[10][0] = (byte) (m.sect * 16 + 10);
        m.skills[10][1] = (byte) (1 + tier);
        if (tier >= 2) {
            m.skills[5][0] = (byte) (m.sect * 16 + 5);
            m.skills[5][1] = (byte) (1 + tier);
        }
    }

    // A random int from min to max inclusive. The third argument is unused.
    public static int rollValue(int min, int max, int unused) {
        return min + GameMidlet.randomInt(random, max - min + 1);
    }

    // Draws the w by h region of img at (sx, sy) with its top left corner at (x, y).
    public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
        g.drawRegion(img, sx, sy, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // The same, mirrored when transform is 8192 (the Nokia FLIP_HORIZONTAL code).
    public static void drawRegionTransformed(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int transform) {
        g.drawRegion(img, sx, sy, w, h, transform == 8192 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void onEnter() {
    }

    public void releaseResources() {
    }

    public void drawScreen(Graphics g) {
    }

    public void update() {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onShow() {
    }

    public void onHide() {
    }
}
