import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Page 3: the warehouse, opened from the roster's popup (物品, then 仓库). */
public class WarehouseTest {

    /** From the map, the item list of a warehouse row, its action menu open at an action. */
    static void act(int row, int slotsUp, int action) throws Exception {
        Pages.rosterPopup(0, 2);
        Pages.at(25, 2);
        Game.keys(Game.DOWN, Game.FIRE);
        Pages.at(3, 0);
        // Rows are picked by right presses from row 0.
        for (int i = 0; i < row; i++) {
            Game.key(Game.RIGHT);
        }
        Game.key(Game.FIRE);
        Pages.at(3, 1);
        // Up from slot 0 wraps to the last slot.
        for (int i = 0; i < slotsUp; i++) {
            Game.key(Game.UP);
        }
        Game.key(Game.FIRE);
        Pages.at(3, 2);
        // Actions are picked by down presses: 0 gives, 1 sells and 2 discards.
        for (int i = 0; i < action; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
    }

    @Test
    public void warehouseGivesAnItemToTheChosenMember() throws Exception {
        Pages.toMap();
        Pages.give(GameState.stash[6][0], 160, 38, 0);
        Pages.give(GameState.stash[6][1], 151, 22, 0);
        act(6, 0, 0);
        Pages.at(3, 3);
        // One down press picks party member 1, who receives the item.
        Game.keys(Game.DOWN, Game.FIRE);
        Pages.at(3, 1);
        assertEquals(160, GameState.party[1].items[4].itemId);
        assertEquals(38, GameState.party[1].items[4].amount);
        // The second item moves up into slot 0, leaving slot 1 empty.
        assertEquals(151, GameState.stash[6][0].itemId);
        assertEquals(-1, GameState.stash[6][1].itemId);
    }

    @Test
    public void warehouseSellsTheItemInItsLastSlotForHalfItsPrice() throws Exception {
        Pages.toMap();
        // Nineteen stacks fill slots 0 to 18, so 参茸丸 sits in slot 19, one up press away.
        for (int i = 0; i < 19; i++) {
            Pages.give(GameState.stash[8][i], 204, 5, 0);
        }
        Pages.give(GameState.stash[8][19], 216, 3, 0);
        // up from the first slot wraps to slot 19
        act(8, 1, 1);
        Pages.at(3, 4);
        assertEquals("是否出售 参茸丸", Pages.page().message);
        Game.key(Game.FIRE);
        assertEquals("获得 110 两", Pages.message());
        // 3000 + 110.
        assertEquals(3110, GameScreen.silver);
        assertEquals(-1, GameState.stash[8][19].itemId);
        // Only the sold slot is emptied; the stacks before it stay.
        assertEquals(204, GameState.stash[8][18].itemId);
    }

    @Test
    public void warehouseDiscardsAnItemAndTheRowMovesUp() throws Exception {
        Pages.toMap();
        Pages.give(GameState.stash[0][0], 0, 15, 0);
        Pages.give(GameState.stash[0][1], 1, 15, 0);
        act(0, 0, 2);
        Pages.at(3, 4);
        assertEquals("是否丢弃 飞蝗石", Pages.page().message);
        Game.key(Game.FIRE);
        Pages.at(3, 1);
        assertEquals(1, GameState.stash[0][0].itemId);
        assertEquals(-1, GameState.stash[0][1].itemId);
        // Discarding pays nothing.
        assertEquals(3000, GameScreen.silver);
    }

    @Test
    public void armourGivenFromTheWarehouseIsWornWithItsLifeAndTakenOffWithout() throws Exception {
        Pages.toMap();
        Fighter member = Pages.addMember("队员2", 0);
        int hp = member.hp;
        // 棉袍: 生命 +30
        Pages.give(GameState.stash[6][0], 160, 38, 0);
        act(6, 0, 0);
        Pages.at(3, 3);
        // Two down presses pick the member just added, party member 2.
        Game.keys(Game.DOWN, Game.DOWN, Game.FIRE);
        Pages.at(3, 1);
        assertEquals(0, member.clothesSlot);
        assertEquals(2, member.items[0].state);
        assertEquals(hp + 30, member.hp);
        // Four soft right presses back out to the roster page, and one more leaves for the map.
        Game.keys(Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        Pages.at(25, 0);
        Game.key(Game.SOFT_RIGHT);
        // The bag keys are sent only once the map has settled.
        Game.waitFor("the map", () -> Game.settled(GameScene.class));
        BagTest.openBag(2);
        BagTest.act(0, 0);
        Game.key(Game.FIRE);
        Pages.at(2, 1);
        assertEquals(-1, member.clothesSlot);
        // Taking the armour off removes the 30 again.
        assertEquals(hp, member.hp);
    }
}
