import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MapMenuTest {

    /**
     * Both flags must hold, so an earlier box that still shows the same text cannot end the wait.
     */
    static void waitForMessage(final String text) throws InterruptedException {
        Game.waitFor("the message " + text, new Game.Condition() {
            public boolean holds() { return Drive.scene().messageReady && text.equals(Drive.scene().dialogText); }
        });
    }

    /**
     * Opens a map menu entry from city 8 and checks the page and selection it lands on. The right
     * soft key must then bring back the map at the same city.
     */
    static void page(int entry, int page, int selection) throws Exception {
        Drive.toMap(8);
        Drive.mapMenu(entry);
        Drive.waitForPage(page);
        assertEquals(selection, Game.game.selection);
        Game.key(Game.SOFT_RIGHT);
        Drive.waitForMap(8);
    }

    @Test
    public void partyPageOpensAndReturnsToTheMap() throws Exception {
        page(1, 25, 0);
    }

    @Test
    public void recruitPageOpensAndReturnsToTheMap() throws Exception {
        page(2, 21, 10);
    }

    @Test
    public void shopPageOpensAndReturnsToTheMap() throws Exception {
        page(5, 10, 11);
    }

    @Test
    public void reviveTellsWhenNobodyHasFallenAndOtherwiseOpensItsPage() throws Exception {
        // With no fallen members, the revive entry only shows a message and screenState stays 0.
        Drive.toMap(8);
        Drive.mapMenu(3);
        waitForMessage("没有可以复活的人物");
        assertEquals(0, GameScene.screenState);
        // The setup seeds one fallen member before the map opens, so the same entry now opens page
        // 24.
        Drive.toMap(8, () -> {
            GameState.fallen[0].name = "宋远桥";
            GameState.fallenCount = 1;
        });
        Drive.mapMenu(3);
        Drive.waitForPage(24);
        assertEquals(13, Game.game.selection);
        Game.key(Game.SOFT_RIGHT);
        Drive.waitForMap(8);
    }

    @Test
    public void bonusPanelOpensFromTheRightSoftKeyAndTheMenu() throws Exception {
        GameScene scene = Drive.toMap(8);
        // up and 8 move the panel's highlight (wrapping over its three offers), not the cursor
        Game.keys(Game.SOFT_RIGHT, Game.UP);
        // Up from the first offer wraps to the third, index 2. Key 8 then wraps from 2 back to 0.
        assertEquals(2, scene.changeyJing);
        Game.key('8');
        assertEquals(0, scene.changeyJing);
        Game.keys(Game.SOFT_RIGHT, Game.UP);
        // A second right soft key closes the panel, so this up moves the map cursor to city 3.
        Drive.waitForMap(3);
        Drive.mapMenu(4);
        // Opened from the menu, the panel again takes up and wraps to offer 2, while the cursor
        // stays on city 3.
        Game.key(Game.UP);
        assertEquals(2, scene.changeyJing);
        assertFalse(scene.menuOpen);
        assertEquals(3, GameScene.cursorCity);
    }

    @Test
    public void bonusOffersUnpaidShowTheFailureAndGrantNothing() throws Exception {
        Drive.toMap(8);
        Game.key(Game.SOFT_RIGHT);
        // Each offer is tried in turn: its prompt, a send that fails, then a key that closes the
        // failure box.
        for (int offer = 0; offer < 3; offer++) {
            if (offer > 0) Game.key(Game.DOWN);
            Game.key(Game.FIRE);
            Game.waitFor("the offer's prompt", () -> GameScene.promptState == 0);
            assertTrue(Drive.scene().dialogText.endsWith("需发送一条短信，信息费2元（不含通信费）"));
            Game.key(Game.FIRE);
            waitForMessage("发送失败");
            Game.key(Game.FIRE);
        }
        // Nothing may be granted: no full version, no exp, the starting 3000 silver, an empty
        // stash and no message sent.
        assertFalse(GameScreen.fullVersion);
        assertEquals(0, new RecordStorage().readExp());
        assertEquals(3000, GameScreen.silver);
        for (Cell[] row : GameState.stash) {
            for (Cell cell : row) assertEquals(-1, cell.itemId);
        }
        assertTrue(org.microemu.cldc.sms.Connection.SENT.isEmpty());
    }

    @Test
    public void bonusOfferPaidGrantsTheSilver() throws Exception {
        // Sends succeed only while accepting is on. The finally restores the failing default and
        // empties SENT, since later tests count on both.
        org.microemu.cldc.sms.Connection.setAccepting(true);
        try {
            Drive.toMap(8);
            Game.keys(Game.SOFT_RIGHT, Game.DOWN, Game.FIRE);
            Game.waitFor("the offer's prompt", () -> GameScene.promptState == 0);
            Game.key(Game.FIRE);
            waitForMessage("发送成功");
            Game.key(Game.FIRE);
            waitForMessage("银两+ 2000");
            // The starting 3000 silver plus the 2000 granted gives 5000.
            assertEquals(5000, GameScreen.silver);
        } finally {
            org.microemu.cldc.sms.Connection.setAccepting(false);
            org.microemu.cldc.sms.Connection.SENT.removeAllElements();
        }
    }

    @Test
    public void saveAsksBeforeOverwritingAndKeepsTheCityReached() throws Exception {
        Drive.toMap(8);
        // Key 6 moves the cursor from city 8 to city 9, so the save holds a city the test reached.
        Game.key('6');
        Drive.waitForMap(9);
        Drive.mapMenu(0);
        Drive.playUntil("the map", SceneTest.MAP);
        Drive.waitForMap(9);
        Drive.mapMenu(6);
        assertEquals(2, GameScene.menuState);
        assertEquals("存储将覆盖以前的纪录", Drive.scene().dialogText);
        Game.key(Game.FIRE);
        waitForMessage("存储完毕");
        // After closing the box, down moves the cursor to city 10. The load must bring it back to
        // 9.
        Game.keys(Game.FIRE, Game.SOFT_RIGHT, Game.DOWN);
        Drive.waitForMap(10);
        Drive.mapMenu(7);
        Game.key(Game.FIRE);
        Drive.waitForMap(9);
    }

    @Test
    public void loadAsksAndReturnsToTheSavedCity() throws Exception {
        Drive.toMap(8);
        Game.key('6');
        Drive.waitForMap(9);
        Drive.mapMenu(7);
        assertEquals(3, GameScene.menuState);
        assertEquals("是否读取进度？", Drive.scene().dialogText);
        Game.key(Game.FIRE);
        waitForMessage("读取完毕");
        // Loading sets the cursor to the saved city 8, not to city 9 where the cursor stood.
        assertEquals(8, GameScene.cursorCity);
    }

    @Test
    public void soundSwitchesOffAndOn() throws Exception {
        Drive.toMap(8);
        Drive.mapMenu(8);
        assertEquals(4, GameScene.menuState);
        // Down then fire picks the second row and turns sound off. Key 2 moves back to the first
        // row and turns it on.
        Game.keys(Game.DOWN, Game.FIRE);
        assertFalse(Game.midlet.soundOn);
        assertEquals(0, GameScene.menuState);
        Drive.mapMenu(8);
        Game.keys('2', Game.FIRE);
        assertTrue(Game.midlet.soundOn);
    }

    @Test
    public void helpScrollsLikeEveryOtherList() throws Exception {
        GameScene scene = Drive.toMap(8);
        // menuPos is not public, so it is read by reflection.
        java.lang.reflect.Field menuPos = GameScene.class.getDeclaredField("menuPos");
        menuPos.setAccessible(true);
        Drive.mapMenu(9);
        assertEquals(5, GameScene.menuState);
        assertEquals("游戏控制:", GameScreen.textLines.elementAt(0));
        int[][] steps = {{Game.DOWN, 1}, {'8', 2}, {Game.UP, 1}, {'2', 0}, {Game.UP, GameScreen.textLines.size() - 1}};
        for (int[] step : steps) {
            Game.key(step[0]);
            assertEquals(step[1], menuPos.getInt(scene));
        }
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, GameScene.menuState);
        // Closing help drops the text lines, not only the menu state.
        assertNull(GameScreen.textLines);
    }

    @Test
    public void backToTitleAsksFirst() throws Exception {
        Drive.toMap(8);
        Drive.mapMenu(10);
        assertEquals("是否返回标题？", Drive.scene().dialogText);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, GameScene.menuState);
        assertEquals(0, GameScene.screenState);
        // The wait ends once PaymentScreen is current, which is how the title menu is detected.
        Game.keys(Game.FIRE, Game.FIRE);
        Game.waitFor("the title menu", () -> Game.game.currentScreen instanceof PaymentScreen);
    }

    @Test
    public void moreGamesOpensTheirPage() throws Exception {
        Drive.toMap(8);
        // Clearing the field first means the wait can only see this entry's request.
        Game.lastUrl = null;
        Drive.mapMenu(11);
        Game.waitFor("the platform request", () -> Game.lastUrl != null);
        assertEquals("http://wap.example", Game.lastUrl);
    }
}
