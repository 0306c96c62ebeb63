import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import static org.junit.Assert.fail;

/**
 * Helpers of the GameScreen2 page tests: reach the world map or a page the way the game opens it,
 * wait for a page and its message box, and paint the page off screen.
 */
class Pages {

    static GameScreen2 page() {
        return GameScreen2.instance;
    }

    /** The world map after the title menu, with the party of a new game (GameScreen3.resetGame). */
    static void toMap() throws Exception {
        toMap(0);
    }

    static void toMap(int city) throws Exception {
        Game.toTitleMenu();
        // Waiting for the title menu's pending action to clear keeps it from running after, and
        // undoing, the reset below.
        Game.waitFor("the title menu's onEnter", new Game.Condition() {
            public boolean holds() { return Game.game.pendingAction == -1; }
        });
        GameScreen3.resetGame();
        // The city is stored as a byte, so it must lie in -128..127.
        GameScene.cityId = (byte) city;
        GameScreen.resumePending = true;
        Game.game.pendingAction = 9;
        // Both the resume flag and the pending action must clear, or the map may still be
        // starting.
        Game.waitFor("the world map", new Game.Condition() {
            public boolean holds() {
                return Game.game.currentScreen instanceof GameScene && !GameScreen.resumePending && Game.game.pendingAction == -1;
            }
        });
    }

    /**
     * Opens the map menu and picks an entry (0 enters the city, 1 整理队伍, 2 招募新人, 3 复活人物,
     * 5 物品商店), then waits for GameScreen2.
     */
    static void mapMenu(int entry) throws Exception {
        Drive.mapMenu(entry);
        playScene();
    }

    /** Confirms each speech and choice of a story scene until GameScreen2 is open. */
    static void playScene() throws Exception {
        // The run gives up after 40 seconds.
        long end = System.currentTimeMillis() + 40000;
        while (!(Game.game.currentScreen instanceof GameScreen2) || Game.game.pendingAction != -1) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for GameScreen2");
            // Fire is pressed only while the scene is idle in phase 5 or 8. Other times the loop
            // sleeps 20 ms, so no key is spent between steps.
            if (Game.game.currentScreen instanceof GameScene && Game.game.pendingAction == -1
                    && (GameScene.scriptPhase == 5 || GameScene.scriptPhase == 8)) {
                Game.key(Game.FIRE);
            } else {
                Thread.sleep(20);
            }
        }
    }

    /** The town menu (page 20) at the end of the 成都 scene (stage 17). */
    static void toTownMenu() throws Exception {
        toMap(5);
        mapMenu(0);
        at(20);
    }

    /**
     * From the map, the roster (map menu 整理队伍) with the popup of a member open at a row (0
     * 出战/解雇, 1 状态, 2 物品, 3 武学, 4 商店, 5 秘籍), and that row chosen.
     */
    static void rosterPopup(int member, int row) throws Exception {
        mapMenu(1);
        // The popup needs the member count of down presses from the top row, then row presses
        // inside the popup.
        at(25, 0);
        for (int i = 0; i < member; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
        at(25, 1);
        for (int i = 0; i < row; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
    }

    static void at(final int screen) throws InterruptedException {
        Game.waitFor("page " + screen, new Game.Condition() {
            public boolean holds() { return GameScreen2.screenState == screen; }
        });
    }

    static void at(final int screen, final int menu) throws InterruptedException {
        Game.waitFor("page " + screen + "/" + menu, new Game.Condition() {
            public boolean holds() { return GameScreen2.screenState == screen && GameScreen2.menuState == menu; }
        });
    }

    /** Waits for the message box to show its text, returns the text and closes the box. */
    static String message() throws InterruptedException {
        Game.waitFor("the message box", new Game.Condition() {
            public boolean holds() { return page().boxHasText; }
        });
        String text = page().message;
        Game.key(Game.FIRE);
        // Waiting for the box to close keeps the caller's next key from landing on the closing
        // box.
        Game.waitFor("the message box to close", new Game.Condition() {
            public boolean holds() { return !page().boxHasText; }
        });
        return text;
    }

    /** Paints the current page off screen; a drawing fault fails the test. */
    static boolean draws() {
        // Returns true on success, so it can sit inside a wait condition.
        Graphics g = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight).getGraphics();
        g.setFont(GameScreen.font);
        try {
            page().drawScreen(g);
        } catch (RuntimeException e) {
            e.printStackTrace();
            fail("page " + GameScreen2.screenState + "/" + GameScreen2.menuState + " does not draw: " + e);
        }
        return true;
    }

    /** Puts a new member of the sect (disciple stats) at the end of the party. */
    static Fighter addMember(String name, int sect) {
        // Uses the slot at partyCount with no bounds check, so partyCount must be below the length
        // of party.
        Fighter f = GameState.party[GameState.partyCount];
        f.name = name;
        f.sex = 1;
        f.sect = (byte) sect;
        GameState.initStats(GameState.party, GameState.partyCount, 0);
        GameState.initSkills(GameState.party, GameState.partyCount, 0);
        // The count goes up only after the init calls, which index the new member by partyCount.
        GameState.partyCount++;
        return f;
    }

    static void give(Cell cell, int itemId, int amount, int state) {
        cell.itemId = itemId;
        // Amount and state are stored as bytes, so values over 127 wrap around.
        cell.amount = (byte) amount;
        cell.state = (byte) state;
    }
}
