import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Page 24: reviving the fallen, from the map menu (复活人物). */
public class ReviveTest {

    @Test
    public void reviveBringsBackTheFallenForItsPriceUpToThirtyMembers() throws Exception {
        Pages.toMap();
        // With 29 members, the revive brings the party to 30, the highest count the name allows.
        while (GameState.partyCount < 29) {
            Pages.addMember("队员" + GameState.partyCount, 1);
        }
        Fighter fallen = GameState.fallen[0];
        fallen.name = "老王";
        fallen.sect = 4;
        fallen.sex = 2;
        fallen.headSprite = 5;
        GameState.initStats(GameState.fallen, 0, 2);
        GameState.initSkills(GameState.fallen, 0, 2);
        fallen.items[0].itemId = 210;
        fallen.items[0].amount = 2;
        // The member is recorded before the revive, so the revived copy must match it field by
        // field.
        String kept = ModelTest.describe(fallen);
        GameState.fallenCount = 1;
        Pages.mapMenu(3);
        Pages.at(24, 0);
        Pages.draws();
        Game.key(Game.FIRE);
        Pages.at(24, 1);
        assertEquals("是否复活 老王？", Pages.page().message);
        // the page is painted once more after the last revive, with an empty list
        Drive.Watch emptyListDraws = new Drive.Watch(() -> GameScreen2.screenState == 24 && GameState.fallenCount == 0
                && Game.game.currentScreen instanceof GameScreen2 && Pages.draws());
        Game.key(Game.FIRE);
        Game.waitFor("the map", new Game.Condition() {
            public boolean holds() { return Game.game.currentScreen instanceof GameScene; }
        });
        assertEquals(30, GameState.partyCount);
        assertEquals(kept, ModelTest.describe(GameState.party[29]));
        assertEquals(2000, GameScreen.silver);
        assertEquals(0, GameState.fallenCount);
        // The revived member gets its own items array, so later changes to the fallen slot do not
        // reach it.
        assertNotSame(GameState.party[29].items, GameState.fallen[0].items);
        assertTrue(emptyListDraws.seen());
    }

    @Test
    public void townMenuRevivesTheFallenOrSaysThereAreNone() throws Exception {
        Pages.toTownMenu();
        // Two down presses pick the town menu's revive entry.
        Game.keys(Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals("没有可以复活的人物", Pages.message());
        Pages.at(20);
        GameState.fallen[0].name = "老王";
        GameState.fallenCount = 1;
        Game.key(Game.FIRE);
        Pages.at(24, 0);
        Pages.draws();
        Game.key(Game.FIRE);
        Pages.at(24, 1);
        assertEquals("是否复活 老王？", Pages.page().message);
        // The first right soft key cancels the confirm box and the second leaves the page.
        Game.keys(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        Game.waitFor("the map", () -> Game.settled(GameScene.class));
    }
}
