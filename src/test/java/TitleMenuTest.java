import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TitleMenuTest {

    /** Waits for the title menu to be entered again (which puts the selection back on 0). */
    static void waitForMenu(final PaymentScreen menu) throws InterruptedException {
        // selectedButton 0 alone may hold before the menu is even left, so pendingAction -1 and a
        // non-zero frameCounter are required as well.
        Game.waitFor("the title menu", new Game.Condition() {
            public boolean holds() {
                return Game.game.currentScreen == menu && menu.selectedButton == 0 && menu.frameCounter != 0
                        && Game.game.pendingAction == -1;
            }
        });
    }

    @Test
    public void musicPlaysWithoutASoundDevice() throws Exception {
        Game.toTitleMenu();
        assertNotNull(Game.class.getResourceAsStream("/sound/menu.mid"));
        assertNotNull(Game.class.getResourceAsStream("/sound/battle.mid"));
        // The menu music is already playing after toTitleMenu.
        Player menu = Game.game.music.player;
        assertEquals(Player.STARTED, menu.getState());
        // the battle music, which only the battle's own menu starts
        Game.game.music.play((byte) 1);
        // play makes a new Player instead of reusing the menu's one.
        assertNotSame(menu, Game.game.music.player);
        assertEquals(Player.STARTED, Game.game.music.player.getState());
    }

    @Test
    public void selectionMovesOverTheReachableButtons() throws Exception {
        PaymentScreen menu = Game.toTitleMenu();
        // Six buttons, 0 to 5. Right from 5 wraps to 0, and left from 0 wraps to 5. Button 2 is
        // never selected: down from 1 goes to 3, and '2' from 3 goes back to 1.
        int[][] steps = {{Game.RIGHT, 1}, {Game.DOWN, 3}, {'6', 4}, {'8', 5}, {Game.RIGHT, 0},
            {Game.LEFT, 5}, {Game.UP, 4}, {'4', 3}, {'2', 1}, {Game.LEFT, 0}};
        for (int[] step : steps) {
            Game.key(step[0]);
            assertEquals(step[1], menu.selectedButton);
        }
    }

    @Test
    public void newGameStartsTheOpeningStoryWithAFreshParty() throws Exception {
        Game.toTitleMenu();
        Game.key(Game.FIRE);
        Game.waitFor("the opening story", new Game.Condition() {
            public boolean holds() { return Game.game.currentScreen instanceof GameScene && GameScene.scriptPhase >= 2; }
        });
        assertEquals(153, GameScene.mapLoad);
        assertEquals("序章·山道相逢", Drive.scene().stageTitle);
        assertEquals(2, GameState.partyCount);
        assertEquals("独孤凡", GameState.party[0].name);
        assertEquals(3000, GameScreen.silver);
        // The story leaves the music stopped but prefetched.
        assertEquals(Player.PREFETCHED, Game.game.music.player.getState());
    }

    @Test
    public void continueWithoutASaveStaysInTheMenu() throws Exception {
        PaymentScreen menu = Game.toTitleMenu();
        Game.keys(Game.RIGHT, Game.FIRE);
        // Without a save nothing changes that could be waited for, so a fixed pause gives the game
        // time to act on the key.
        Thread.sleep(200);
        assertSame(menu, Game.game.currentScreen);
        assertEquals(-1, Game.game.pendingAction);
        assertEquals(1, menu.selectedButton);
        assertEquals(Player.STARTED, Game.game.music.player.getState());
    }

    @Test
    public void continueFromAMapSaveOpensTheWorldMap() throws Exception {
        Drive.toMap(11);
        assertEquals(11, GameScene.cityId);
        assertEquals(2, GameState.partyCount);
        assertEquals("段誉", GameState.party[1].name);
        assertEquals(3000, GameScreen.silver);
    }

    @Test
    public void controlsPageScrollsAndEachBackKeyReturns() throws Exception {
        PaymentScreen menu = Game.toTitleMenu();
        // One round per back key. waitForMenu makes each round start with the selection back on 0,
        // so the same keys reach the controls page every time.
        for (int back : new int[] {Game.FIRE, Game.SOFT_LEFT, '5'}) {
            Game.keys(Game.RIGHT, Game.RIGHT, Game.FIRE);
            Game.waitFor("the controls page", new Game.Condition() {
                public boolean holds() { return Game.game.currentScreen instanceof InfoScreen && InfoScreen.instance.lines != null; }
            });
            InfoScreen page = InfoScreen.instance;
            assertEquals(5, Game.game.screenId);
            assertEquals("游戏控制:", page.lines.elementAt(0));
            Game.key(Game.DOWN);
            assertEquals(1, page.scrollOffset);
            // Up from 1 goes to 0, and up again wraps to the last line.
            Game.keys(Game.UP, Game.UP);
            assertEquals(page.lines.size() - 1, page.scrollOffset);
            Game.key(back);
            waitForMenu(menu);
        }
    }

    @Test
    public void settingsTurnTheSoundOffAndOn() throws Exception {
        PaymentScreen menu = Game.toTitleMenu();
        ChoiceGroup sound = openSettings();
        assertEquals(0, sound.getSelectedIndex());
        // Index 1 turns the sound off, and 确定 keeps the choice.
        sound.setSelectedIndex(1, true);
        Game.command("确定");
        waitForMenu(menu);
        assertFalse(Game.midlet.soundOn);
        assertSame(Game.game, Game.midlet.display.getCurrent());
        assertEquals(Player.PREFETCHED, Game.game.music.player.getState());

        sound = openSettings();
        assertEquals(1, sound.getSelectedIndex());
        sound.setSelectedIndex(0, true);
        // 返回 drops the choice, so the sound stays off.
        Game.command("返回");
        waitForMenu(menu);
        assertFalse(Game.midlet.soundOn);

        openSettings().setSelectedIndex(0, true);
        Game.command("确定");
        waitForMenu(menu);
        assertTrue(Game.midlet.soundOn);
        assertEquals(Player.STARTED, Game.game.music.player.getState());
    }

    static ChoiceGroup openSettings() throws InterruptedException {
        Game.keys(Game.LEFT, Game.LEFT, Game.FIRE);
        Game.waitFor("the settings form", new Game.Condition() {
            public boolean holds() {
                return SettingsForm.instance != null && SettingsForm.instance.soundChoice != null
                        && Game.midlet.display.getCurrent() == SettingsForm.instance.form;
            }
        });
        assertEquals(4, Game.game.screenId);
        return SettingsForm.instance.soundChoice;
    }

    @Test
    public void quitEndsTheGame() throws Exception {
        Game.toTitleMenu();
        // Left from button 0 wraps to button 5, the quit button.
        Game.keys(Game.LEFT, Game.FIRE);
        // The wait is bounded, so a thread that never ends fails the test instead of hanging it.
        Game.game.gameThread.join(2000);
        assertFalse(Game.game.gameThread.isAlive());
    }
}
