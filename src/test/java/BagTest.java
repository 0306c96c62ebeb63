import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Pages 1 and 2: the member's status, combat stats and bag, opened from the roster's popup. */
public class BagTest {

    /** From the map, the bag list (page 2/1) of a member: popup 物品, then 行囊. */
    static void openBag(int member) throws Exception {
        Pages.rosterPopup(member, 2);
        // The popup has to be showing before the fire press, or the press lands on another page.
        Pages.at(25, 2);
        Game.key(Game.FIRE);
        Pages.at(2, 1);
    }

    /** Moves the bag cursor down to a slot, opens its action menu and picks an action. */
    static void act(int slot, int action) throws Exception {
        // No presses for slot 0: the cursor starts on the first slot.
        for (int i = 0; i < slot; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
        Pages.at(2, 2);
        for (int i = 0; i < action; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
        // Page 2/3 is the yes/no prompt; callers check its message and answer it with fire.
        Pages.at(2, 3);
    }

    @Test
    public void statusAndCombatStatsSwitchWithLeftAndRight() throws Exception {
        Pages.toMap();
        Pages.rosterPopup(0, 1);
        Pages.at(1, 0);
        assertEquals(0, GameScreen2.assistIndex);
        Pages.draws();
        Game.key(Game.RIGHT);
        Pages.at(2, 0);
        Pages.draws();
        Game.key(Game.LEFT);
        Pages.at(1, 0);
        Game.key(Game.SOFT_RIGHT);
        Pages.at(25, 1);
    }

    @Test
    public void bagUsesUpTheLastMedicineOfAStack() throws Exception {
        Pages.toMap();
        Fighter hero = GameState.party[0];
        Pages.give(hero.items[4], 204, 1, 0);
        Pages.give(hero.items[5], 211, 5, 0);
        // Life is set low so the whole +40 shows: 1 + 40 = 41.
        hero.hp = 1;
        openBag(0);
        act(4, 0);
        assertEquals("是否使用 金疮药", Pages.page().message);
        Game.key(Game.FIRE);
        assertEquals(" 生命+40", Pages.message());
        assertEquals(41, hero.hp);
        // The emptied stack is closed up: the stack from slot 5 moves into slot 4 and slot 5 reads
        // -1.
        assertEquals(211, hero.items[4].itemId);
        assertEquals(-1, hero.items[5].itemId);
    }

    @Test
    public void bagEquipsClothesInPlaceOfTheWornOnesAndTakesThemOff() throws Exception {
        Pages.toMap();
        Fighter hero = GameState.party[0];
        ItemTable items = new ItemTable();
        int worn = hero.items[hero.clothesSlot].itemId;
        Pages.give(hero.items[4], 160, 38, 0);
        hero.hp = 100;
        openBag(0);
        // The member's defence with no clothes on, so both the equip and the take-off can be
        // checked against it.
        int defence = Pages.page().calcDefense(GameState.party, (byte) 0) - items.getDefense(worn);
        act(4, 0);
        assertEquals("是否装备 棉袍", Pages.page().message);
        Game.key(Game.FIRE);
        Pages.at(2, 1);
        assertEquals(defence + items.getDefense(160), Pages.page().calcDefense(GameState.party, (byte) 0));
        assertEquals(4, hero.clothesSlot);
        assertEquals(0, hero.items[2].state);
        // Old clothes' life bonus removed, 30 from 棉袍 added.
        assertEquals(100 - items.getLife(worn) + 30, hero.hp);
        // Reopens slot 4; its first action is now 卸下.
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals("是否卸下 棉袍", Pages.page().message);
        Game.key(Game.FIRE);
        Pages.at(2, 1);
        // -1 means no clothes are worn.
        assertEquals(-1, hero.clothesSlot);
        assertEquals(defence, Pages.page().calcDefense(GameState.party, (byte) 0));
        assertEquals(0, hero.items[4].state);
        assertEquals(100 - items.getLife(worn), hero.hp);
        Pages.draws();
    }

    @Test
    public void bagStoresAnItemInTheWarehouseUntilItsRowIsFull() throws Exception {
        Pages.toMap();
        Fighter hero = GameState.party[0];
        Pages.give(hero.items[4], 204, 3, 0);
        Pages.give(hero.items[5], 150, 20, 0);
        // Fills row 6 with 20 entries so that the later store of item 150 finds its row full.
        for (int i = 0; i < 20; i++) {
            Pages.give(GameState.stash[6][i], 151, 22, 0);
        }
        openBag(0);
        act(4, 1);
        assertEquals("金疮药 是否放入仓库", Pages.page().message);
        Game.key(Game.FIRE);
        Pages.at(2, 1);
        assertEquals(204, GameState.stash[8][0].itemId);
        assertEquals(3, GameState.stash[8][0].amount);
        assertEquals(150, hero.items[4].itemId);
        // Opens slot 4, now holding 150, picks its second action (store) and confirms.
        Game.key(Game.FIRE);
        Game.keys(Game.DOWN, Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals("仓库已满", Pages.message());
        // A refused store leaves the action menu open and the item in the bag.
        Pages.at(2, 2);
        assertEquals(150, hero.items[4].itemId);
    }

    @Test
    public void bagDiscardsAnItemAndTheWornOnesAboveItMoveDown() throws Exception {
        Pages.toMap();
        Fighter f = Pages.addMember("阿紫", 6);
        Pages.give(f.items[0], 1, 15, 0);
        Pages.give(f.items[1], 150, 20, 2);
        // Marks slot 1 as worn; after the discard the index must follow the item down to slot 0.
        f.clothesSlot = 1;
        openBag(2);
        act(0, 2);
        assertEquals("是否丢弃 铁蒺藜", Pages.page().message);
        Game.key(Game.FIRE);
        Pages.at(2, 1);
        assertEquals(150, f.items[0].itemId);
        assertEquals(-1, f.items[1].itemId);
        assertEquals(0, f.clothesSlot);
    }
}
