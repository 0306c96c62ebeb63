import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BattleTest {

    /** From the title menu: New game, the opening story, the lineup, and its first battle. */
    static GameState toBattle() throws Exception {
        Game.toTitleMenu();
        return newGameToBattle();
    }

    static GameState newGameToBattle() throws Exception {
        Game.key(Game.FIRE);
        Game.waitFor("the story", new Game.Condition() { public boolean holds() { return Game.settled(GameScene.class); } });
        // Each fire moves the story on; the loop ends once the lineup page has settled.
        while (!Game.settled(GameScreen2.class)) {
            Game.key(Game.FIRE);
        }
        // the lineup: the right soft key asks to start the battle (a last fire may have opened a
        // member's popup, which the same key closes)
        while (GameScreen2.menuState != 3) {
            Game.key(Game.SOFT_RIGHT);
        }
        // Stops on whichever comes first, so that no extra fire is sent while a screen switch is
        // pending.
        while (Game.game.currentScreen instanceof GameScreen2 && !GameState.battleStarted && Game.game.pendingAction == -1) {
            Game.key(Game.FIRE);
        }
        waitForBattle();
        return GameState.getInstance(Game.game);
    }

    static void waitForBattle() throws InterruptedException {
        Game.waitFor("the battle", new Game.Condition() {
            // Screen id 10 is the battle field; checking settled as well keeps keys from being
            // sent during the switch.
            public boolean holds() { return Game.settled(GameState.class) && Game.game.screenId == 10; }
        });
    }

    // Puts a fighter on a cell; a hit of over 100 (身法) makes its blows land.
    static void place(Fighter f, int x, int y, boolean sure) {
        f.posX = (byte) x;
        f.posY = (byte) y;
        // With sure off, the fighter's agility is left as it was, not lowered.
        if (sure) f.agility = 100;
    }

    // The member on the cursor stays where it is and strikes the enemy beside it.
    static void strikeInPlace(GameState battle) throws InterruptedException {
        Game.keys(Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE);
        dismiss(battle);
    }

    static void dismiss(final GameState battle) throws InterruptedException {
        // A fire sent before the message shows would act on the battle instead of closing the
        // message.
        Game.waitFor("a message", new Game.Condition() { public boolean holds() { return battle.message != null; } });
        Game.key(Game.FIRE);
    }

    @Test
    public void openingBattleWonGoesOnWithTheNextStage() throws Exception {
        GameState battle = toBattle();
        assertEquals(2, GameState.enemyCount);
        int silver = GameScreen.silver;
        place(GameState.enemyUnits[0], 5, 8, false);
        place(GameState.enemyUnits[1], 4, 8, false);
        // Life 1 so that a single blow removes each enemy.
        GameState.enemyUnits[0].hp = 1;
        GameState.enemyUnits[1].hp = 1;
        place(GameState.party[0], 5, 9, true);
        place(GameState.party[1], 4, 9, true);
        strikeInPlace(battle);
        assertEquals(1, GameState.enemyCount);
        // The star key passes the cursor to the next member, the one in column 4.
        Game.key(Game.STAR);
        assertEquals(4, GameState.cursorX);
        strikeInPlace(battle);
        Game.waitFor("the next stage", new Game.Condition() { public boolean holds() { return Game.settled(GameScene.class); } });
        assertEquals(1, GameScene.mapLoad);
        assertEquals(-1, GameScene.battleId);
        // The opening battle pays 300 silver.
        assertEquals(silver + 300, GameScreen.silver);
        assertTrue(GameState.party[0].exp > 0);
    }

    @Test
    public void retreatEndsOnTheWorldMap() throws Exception {
        toBattle();
        Game.keys(Game.SOFT_RIGHT, Game.UP, Game.FIRE);
        Game.waitFor("the world map", new Game.Condition() { public boolean holds() { return Game.settled(GameScene.class); } });
        assertEquals(0, GameScene.screenState);
        assertEquals(-1, GameScene.battleId);
    }

    @Test
    public void enemyTurnMovesAndStrikes() throws Exception {
        toBattle();
        // Puts the first enemy two rows above the leader; the other is parked at 0,0, out of
        // reach.
        place(GameState.enemyUnits[0], 5, 6, true);
        place(GameState.enemyUnits[1], 0, 0, false);
        int hp = GameState.party[0].hp;
        // both members wait
        Game.keys(Game.FIRE, Game.FIRE, Game.UP, Game.FIRE, Game.STAR, Game.FIRE, Game.FIRE, Game.UP, Game.FIRE);
        Game.waitFor("the next turn", new Game.Condition() { public boolean holds() { return GameState.turnNumber == 2; } });
        // Distance 1 shows the enemy walked up before striking.
        assertEquals(1, GameState.distance(GameState.enemyUnits[0], GameState.party[0]));
        assertTrue(GameState.party[0].hp < hp);
    }

    @Test
    public void fallenMemberAppearsOnTheRevivePage() throws Exception {
        final GameState battle = toBattle();
        place(GameState.enemyUnits[0], 4, 8, true);
        place(GameState.enemyUnits[1], 0, 0, false);
        // Life 1 so the enemy's blow fells this member during the enemy turn.
        GameState.party[1].hp = 1;
        Game.keys(Game.FIRE, Game.FIRE, Game.UP, Game.FIRE, Game.STAR, Game.FIRE, Game.FIRE, Game.UP, Game.FIRE);
        Game.waitFor("the fall", new Game.Condition() { public boolean holds() { return GameState.fallenCount == 1; } });
        assertEquals(1, GameState.partyCount);
        dismiss(battle);
        // retreat, then the map menu's 复活人物
        Game.waitFor("the next turn", new Game.Condition() { public boolean holds() { return GameState.battleSide == 0; } });
        Game.keys(Game.SOFT_RIGHT, Game.UP, Game.FIRE);
        Game.waitFor("the world map", new Game.Condition() { public boolean holds() { return Game.settled(GameScene.class); } });
        // Three down presses reach 复活人物 in the map menu.
        Game.keys(Game.SOFT_LEFT, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitFor("the revive page", new Game.Condition() { public boolean holds() { return Game.settled(GameScreen2.class); } });
        assertEquals(24, GameScreen2.screenState);
        assertEquals("段誉", GameState.fallen[0].name);
    }

    @Test
    public void leaderFallLosesTheBattleAndANewGameHasNoFallenAndAnEmptyWarehouse() throws Exception {
        GameState battle = toBattle();
        // Both the stash item and the fallen member are planted before the loss, to see which of
        // them the next new game clears.
        Pages.give(GameState.stash[0][0], 0, 15, 0);
        GameState.fallen[0].name = "段誉";
        GameState.fallenCount = 1;
        place(GameState.enemyUnits[0], 5, 8, true);
        GameState.party[0].hp = 1;
        Game.keys(Game.FIRE, Game.FIRE, Game.UP, Game.FIRE, Game.STAR, Game.FIRE, Game.FIRE, Game.UP, Game.FIRE);
        Game.waitFor("the loss", () -> GameState.battleMode == GameState.LOST);
        dismiss(battle);
        Game.waitFor("the title menu", () -> Game.settled(PaymentScreen.class) && ((PaymentScreen) Game.game.currentScreen).phase == 3);
        // The loss alone leaves the fallen list as it was; only starting a new game empties it.
        assertEquals(1, GameState.fallenCount);
        battle = newGameToBattle();
        assertEquals(-1, GameState.stash[0][0].itemId);
        // the opening battle won, its stage plays on to the world map
        GameState.enemyCount = 1;
        place(GameState.enemyUnits[0], 5, 8, false);
        GameState.enemyUnits[0].hp = 1;
        place(GameState.party[0], 5, 9, true);
        strikeInPlace(battle);
        Drive.playUntil("the world map", SceneTest.MAP);
        Drive.mapMenu(3);
        Game.waitFor("the answer", () -> Drive.scene().messageReady);
        assertEquals("没有可以复活的人物", Drive.scene().dialogText);
    }

    @Test
    public void queuedMedicineHealsInTheBattle() throws Exception {
        toBattle();
        int potion = 204;
        while (new ItemTable().getHpBonus(potion) == 0) potion++;
        Fighter hero = GameState.party[0];
        hero.items[4].itemId = potion;
        hero.items[4].amount = 1;
        hero.hp = 1;
        // select, stay, 物品
        Game.keys(Game.FIRE, Game.FIRE, Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitFor("the bag", new Game.Condition() { public boolean holds() { return Game.settled(GameScreen2.class); } });
        // Four down presses reach slot 4, then fire opens it, picks use and confirms.
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE, Game.FIRE, Game.FIRE);
        waitForBattle();
        assertTrue(hero.hp > 1);
        assertEquals(-1, hero.items[4].itemId);
        assertEquals(1, hero.actionFlag);
        // -1 means the queued use has been carried out.
        assertEquals(-1, GameState.pendingItem);
    }

    @Test
    public void savedBattleContinuesFromTheTitleMenu() throws Exception {
        toBattle();
        place(GameState.enemyUnits[0], 2, 3, false);
        // Turn 3 and the enemy at 2,3 are saved; both are changed after the save, so reading them
        // back proves the load came from the save.
        GameState.turnNumber = 3;
        // battle menu: 保存
        Game.keys(Game.SOFT_RIGHT, Game.UP, Game.UP, Game.FIRE, Game.FIRE);
        GameState.turnNumber = 9;
        place(GameState.enemyUnits[0], 9, 9, false);
        // 系统 → 回主菜单
        toSystemPage();
        // Three down presses reach 回主菜单, then fire picks it and fire confirms.
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE, Game.FIRE);
        Game.waitFor("the title menu", new Game.Condition() {
            public boolean holds() { return Game.settled(PaymentScreen.class) && ((PaymentScreen) Game.game.currentScreen).phase == 3; }
        });
        // Right then fire picks continue on the title menu.
        Game.keys(Game.RIGHT, Game.FIRE);
        waitForBattle();
        assertEquals(3, GameState.turnNumber);
        assertEquals(2, GameState.enemyCount);
        assertEquals(2, GameState.enemyUnits[0].posX);
        assertEquals(3, GameState.enemyUnits[0].posY);
    }

    @Test
    public void lastBattleWonShowsTheEndingAndTheTitleMenu() throws Exception {
        GameState battle = toBattle();
        // The last index of ENEMIES is the final battle, whose win leads to the ending story,
        // screen id 8.
        GameScene.battleId = (byte) (GameState.ENEMIES.length - 1);
        GameState.enemyCount = 1;
        place(GameState.enemyUnits[0], 5, 8, false);
        GameState.enemyUnits[0].hp = 1;
        place(GameState.party[0], 5, 9, true);
        strikeInPlace(battle);
        Game.waitFor("the ending", new Game.Condition() { public boolean holds() { return Game.settled(StoryScreen.class) && Game.game.screenId == 8; } });
        Game.waitFor("the title menu", new Game.Condition() { public boolean holds() { return Game.settled(PaymentScreen.class); } });
    }

    static void toSystemPage() throws InterruptedException {
        Game.keys(Game.SOFT_RIGHT, Game.UP, Game.UP, Game.UP, Game.FIRE);
        Drive.waitForPage(5);
    }

    @Test
    public void systemPageReturnsToTheBattle() throws Exception {
        toBattle();
        toSystemPage();
        Game.key(Game.FIRE);
        waitForBattle();
    }

    @Test
    public void musicSwitchedOnInTheBattleClosesTheTrackPlaying() throws Exception {
        toBattle();
        final javax.microedition.media.Player playing = Game.game.music.player;
        toSystemPage();
        // 音乐, then 开
        Game.keys(Game.DOWN, Game.FIRE, Game.FIRE);
        Game.waitFor("the track started again", () -> Game.game.music.player != playing);
        // The old track has to be closed, not just stopped, before a new one plays.
        assertEquals(javax.microedition.media.Player.CLOSED, playing.getState());
    }

    @Test
    public void iconMenuPagesGoBackToItAndItToTheBattle() throws Exception {
        toBattle();
        toSystemPage();
        Game.key(Game.SOFT_RIGHT);
        // The page each icon opens, in icon order.
        int[] pages = {1, 2, 3, 10, 4};
        for (int entry = 0; entry < pages.length; entry++) {
            Drive.waitForPage(0);
            // The icon menu keeps its cursor on return, as checked below, so one right press
            // reaches the next icon.
            if (entry > 0) Game.key(Game.RIGHT);
            Game.key(Game.FIRE);
            Drive.waitForPage(pages[entry]);
            if (entry == 1) {
                // the bag's item list goes back to its member view first
                Game.key(Game.FIRE);
                Pages.at(2, 1);
                Game.key(Game.SOFT_RIGHT);
                Pages.at(2, 0);
            }
            Game.key(Game.SOFT_RIGHT);
            Drive.waitForPage(0);
            assertEquals(entry, Pages.page().cursorIndex);
        }
        Game.key(Game.SOFT_RIGHT);
        waitForBattle();
    }
}
