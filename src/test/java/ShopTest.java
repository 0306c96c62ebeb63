import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Pages 10 and 11: the shop, from the map menu (物品商店) and from the roster's popup (商店). */
public class ShopTest {

    @Test
    public void shopOnTheMapSellsIntoTheWarehouseAndRefusesWhenSilverIsShort() throws Exception {
        Pages.toMap();
        Pages.mapMenu(5);
        Pages.at(10, 0);
        assertEquals(0, Pages.page().listBaseIndex + Pages.page().pageIndex);
        Pages.draws();
        Game.keys(Game.LEFT, Game.FIRE);
        Pages.at(11, 0);
        Game.key(Game.FIRE);
        Pages.at(11, 1);
        assertEquals("是否购买 金疮药", Pages.page().message);
        Game.key(Game.FIRE);
        assertEquals("购买成功 放入仓库", Pages.message());
        assertEquals(204, GameState.stash[8][0].itemId);
        assertEquals(5, GameState.stash[8][0].amount);
        // 3000 silver at the start, less 50 for the five 金疮药, gives 2950.
        assertEquals(2950, GameScreen.silver);
        // One short of the 50 just paid, so the next buy is refused.
        GameScreen.silver = 49;
        Game.key(Game.FIRE);
        assertEquals("银两不足", Pages.message());
        Game.waitFor("the silver offer", new Game.Condition() {
            public boolean holds() { return GameScene.promptState == 0 && GameScreen2.menuState == 0; }
        });
        Game.key(Game.SOFT_RIGHT);
        Game.keys(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        Game.waitFor("the map", new Game.Condition() {
            public boolean holds() { return Game.game.currentScreen instanceof GameScene; }
        });
        // The offer was declined: silver stays at 49 and no second stack was added.
        assertEquals(49, GameScreen.silver);
        assertEquals(-1, GameState.stash[8][1].itemId);
    }

    @Test
    public void shopOnTheRosterSellsIntoTheMembersBag() throws Exception {
        Pages.toMap();
        Pages.rosterPopup(1, 4);
        Pages.at(10);
        assertEquals(1, GameScreen2.assistIndex);
        Game.keys(Game.RIGHT, Game.FIRE);
        Pages.at(11, 0);
        Game.keys(Game.FIRE, Game.FIRE);
        assertEquals("购买成功 放入人物行囊", Pages.message());
        assertEquals(15, GameState.party[1].items[4].itemId);
        // 3000 less 100 for this item.
        assertEquals(2900, GameScreen.silver);
        Game.keys(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        Pages.at(25, 1);
    }
}
