import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Story scenes, the world map and the SMS challenge prompt, each test driven by keys from the
 * title menu or from a map.
 */
public class SceneTest {

    /**
     * The world map is up: the scene is current with screenState 0. Ends playUntil once a script
     * hands the map back.
     */
    static final Game.Condition MAP = new Game.Condition() {
        public boolean holds() { return Game.game.currentScreen == Drive.scene() && GameScene.screenState == 0; }
    };

    /**
     * Only the prompt of the given stage counts: mapLoad must equal it, and promptState and
     * scriptPhase must both be 0.
     */
    static void waitForPrompt(final int stage) throws InterruptedException {
        Game.waitFor("the prompt", new Game.Condition() {
            public boolean holds() { return GameScene.promptState == 0 && GameScene.mapLoad == stage && GameScene.scriptPhase == 0; }
        });
    }

    /**
     * Fire is pressed only after messageReady, so the key closes the message rather than being
     * spent before it shows.
     */
    static void dismissMessage() throws InterruptedException {
        Game.waitFor("the message", new Game.Condition() { public boolean holds() { return Drive.scene().messageReady; } });
        Game.key(Game.FIRE);
    }

    @Test
    public void newGameStoryPlaysToTheLineupAndTheBattleRequest() throws Exception {
        Game.toTitleMenu();
        // The shake of actor 2 is brief. The Watch is set before the story starts so it records
        // whether offsetX ever left 0; a check afterwards would miss it.
        Drive.Watch shake = new Drive.Watch(new Game.Condition() {
            public boolean holds() { return Drive.scene().actors[2].offsetX != 0; }
        });
        Game.key(Game.FIRE);
        Drive.playUntil("the hero's first words", new Game.Condition() {
            public boolean holds() { return GameScene.scriptPhase == 5 && Drive.scene().currentActor == 0; }
        });
        GameScene scene = Drive.scene();
        assertEquals("序章·山道相逢", scene.stageTitle);
        assertEquals(2, scene.fadeState);
        assertEquals(2, scene.actors[0].state);
        assertEquals(-1, scene.actors[1].state);
        assertEquals("独孤凡", scene.actors[0].label);
        Drive.choose(1);
        assertTrue(shake.seen());
        assertEquals(58, scene.actors[2].xPercent);
        // Set before the wait, so actor 1 reaching state -1 on the way to the lineup is seen even
        // if it changes again.
        Drive.Watch left = new Drive.Watch(new Game.Condition() {
            public boolean holds() { return Drive.scene().actors[1].state == -1; }
        });
        GameScreen2 lineup = Drive.waitForPage(25);
        assertTrue(left.seen());
        assertEquals(-1, scene.fadeState);
        assertEquals(3, Game.game.selection);
        assertEquals(2, GameScene.maxParty);
        assertEquals(0, GameScene.battleId);
        assertEquals(2, GameScene.deployedCount);
        assertEquals(1, GameScene.mapLoad);
        // Soft right asks whether to start the battle, and fire below confirms it.
        Game.key(Game.SOFT_RIGHT);
        assertEquals("是否开始战斗？", lineup.message);
        Game.key(Game.FIRE);
        Game.waitFor("the battle screen", new Game.Condition() {
            public boolean holds() { return Game.settled(GameState.class) && Game.game.screenId == 10; }
        });
        assertEquals(2, GameState.enemyCount);
    }

    @Test
    public void loadingScreenWithATipShowsWhileASceneLoads() throws Exception {
        Drive.toMap(9);
        // The loading screen is gone by the time the scene plays, and loadingImage is null
        // afterwards. Only this Watch can show that it appeared.
        Drive.Watch loading = new Drive.Watch(new Game.Condition() {
            public boolean holds() {
                return Game.game.currentScreen instanceof InfoScreen && Game.game.screenId == 2 && InfoScreen.instance.loadingImage != null;
            }
        });
        Drive.mapMenu(0);
        Game.waitFor("the scene", new Game.Condition() { public boolean holds() { return GameScene.scriptPhase >= 2; } });
        assertTrue(loading.seen());
        assertEquals(9, Game.game.screenId);
        assertEquals(124, Game.game.loadProgress);
        assertNull(InfoScreen.instance.loadingImage);
    }

    @Test
    public void worldMapCursorMovesBetweenCitiesWithArrowsAndDigits() throws Exception {
        Drive.toMap(8);
        // Pairs of a key and the city the cursor must reach, using arrows and keypad digits alike.
        // The walk starts at city 8 and ends at city 9.
        int[][] steps = {{Game.UP, 3}, {'6', 9}, {Game.DOWN, 10}, {'4', 11}, {'2', 8}, {Game.LEFT, 7}, {'8', 8}, {Game.RIGHT, 9}};
        for (int[] step : steps) {
            Game.key(step[0]);
            Drive.waitForMap(step[1]);
        }
        // City 9 is where the walk ends.
        assertEquals("泰山", Drive.scene().getCityName(GameScene.cursorCity));
    }

    @Test
    public void enteringACityPlaysItsScriptAndReturnsToTheMapThere() throws Exception {
        Drive.toMap(8);
        Game.key('6');
        Drive.waitForMap(9);
        Drive.mapMenu(0);
        Game.waitFor("the scene", new Game.Condition() { public boolean holds() { return GameScene.scriptPhase >= 2; } });
        // Entering city 9 loads map 37.
        assertEquals(37, GameScene.mapLoad);
        assertEquals("泰山", Drive.scene().stageTitle);
        Drive.playUntil("the map", MAP);
        Drive.waitForMap(9);
        // The map reopens at the city just entered.
        assertEquals(9, GameScene.cityId);
        assertEquals(-1, GameScene.nextStage);
    }

    @Test
    public void pointerShowsTheCityOfThePendingEvent() throws Exception {
        Drive.toMap(5, "11");
        int[] atChengdu = findPointer();
        Drive.toMap(5, "12");
        int[] atWudang = findPointer();
        // With no second argument the map draws no pointer, so findPointer gives null.
        Drive.toMap(5);
        assertNull(findPointer());
        // 成都 is node 5 at (6, 66), 武当山 node 8 at (123, 106); the pointer bobs by 3 pixels
        assertEquals(123 - 6, atWudang[0] - atChengdu[0]);
        assertEquals(106 - 66, atWudang[1] - atChengdu[1], 3);
    }

    /** The top left pixel of the pointer (the colour of /8.png) on the map as drawn now. */
    static int[] findPointer() {
        // Draws into an off-screen image so the pixels can be read back.
        int w = GameScreen.screenWidth, h = GameScreen.screenHeight;
        Image image = Image.createImage(w, h);
        Drive.scene().drawScreen(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        // The scan runs top to bottom and left to right, so the first match is the leftmost pixel
        // of the topmost row with that colour. The colour must appear nowhere else on the map.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // getRGB gives ARGB, and the mask drops the alpha before the compare.
                if ((rgb[y * w + x] & 0xffffff) == 0xbe463c) return new int[] {x, y};
            }
        }
        // No pixel has the colour, so no pointer is drawn.
        return null;
    }

    @Test
    public void townMenuAfterAScriptIsLeftForTheMapAtThatCity() throws Exception {
        Drive.toMap(5);
        Drive.mapMenu(0);
        Game.waitFor("the scene", new Game.Condition() { public boolean holds() { return GameScene.scriptPhase >= 2; } });
        assertEquals(17, GameScene.mapLoad);
        Drive.playUntil("the town menu", new Game.Condition() {
            public boolean holds() { return Game.game.currentScreen instanceof GameScreen2; }
        });
        Drive.waitForPage(20);
        Game.keys(Game.UP, Game.FIRE);
        Drive.waitForMap(5);
    }

    @Test
    public void challengePromptDeclinedOrUnpaidGoesOnWithTheCitysStage() throws Exception {
        Drive.toMap(8);
        Drive.mapMenu(0);
        Drive.choose(0);
        waitForPrompt(139);
        assertTrue(Drive.scene().dialogText.startsWith("是否永久开启挑战真武七截阵，"));
        assertTrue(Drive.scene().dialogText.endsWith("，需发送一条短信，信息费2元（不含通信费）"));
        // Soft right declines. Nothing is unlocked, and the city's stage 3 plays instead.
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor("stage 3 again", new Game.Condition() { public boolean holds() { return GameScene.scriptPhase >= 2; } });
        assertEquals(3, GameScene.mapLoad);

        // The prompt comes again, since declining unlocked nothing.
        Drive.choose(0);
        waitForPrompt(139);
        // Fire accepts, but the stub connection refuses every send until setAccepting(true), so
        // the send fails.
        Game.key(Game.FIRE);
        Game.waitFor("the send", new Game.Condition() { public boolean holds() { return Drive.scene().messageShown; } });
        assertEquals("发送失败", Drive.scene().dialogText);
        assertEquals(3, GameScene.mapLoad);
        // buffer[0] stays 0 here and becomes 1 once the send is paid.
        assertEquals(0, GameScreen.buffer[0]);
        assertTrue(org.microemu.cldc.sms.Connection.SENT.isEmpty());
        dismissMessage();
        Drive.choose(1);
        Drive.waitForMap(8);
    }

    @Test
    public void challengePaidUnlocksTheFormationAndPlaysIt() throws Exception {
        // Must be on before the send. The finally block turns it off and empties SENT, so other
        // tests meet the refusing default and the empty SENT that the unpaid test asserts.
        org.microemu.cldc.sms.Connection.setAccepting(true);
        try {
            Drive.toMap(8);
            Drive.mapMenu(0);
            Drive.choose(0);
            waitForPrompt(139);
            Game.key(Game.FIRE);
            dismissMessage();
            Game.waitFor("the unlock", new Game.Condition() { public boolean holds() { return GameScene.promptState == 3; } });
            assertEquals(1, GameScreen.buffer[0]);
            assertEquals("开启挑战真武七截阵", Drive.scene().dialogText);
            // Address and text, joined by "|" as the stub stores them.
            assertEquals("sms://10660000|WX01", org.microemu.cldc.sms.Connection.SENT.lastElement());
            dismissMessage();
        } finally {
            org.microemu.cldc.sms.Connection.setAccepting(false);
            org.microemu.cldc.sms.Connection.SENT.removeAllElements();
        }
        Drive.playUntil("the lineup", new Game.Condition() {
            public boolean holds() { return Game.game.currentScreen instanceof GameScreen2; }
        });
        Drive.waitForPage(25);
        assertEquals(139, GameScene.mapLoad);
        assertEquals(3, GameScene.maxParty);
        assertEquals(1, GameScene.battleId);
        assertEquals(1, GameScene.deployedCount);
    }
}
