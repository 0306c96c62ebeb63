import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Pages 20, 21 and 22: hiring from the map menu (招募新人) and the town menu, and dismissing. */
public class RecruitTest {

    @Test
    public void recruitHiresAClassWithTheChosenNameSexAndLooks() throws Exception {
        Pages.toMap();
        Pages.mapMenu(2);
        Pages.at(21, 0);
        // Fire on a class opens the confirm box (menu 1), and fire again opens the form (menu 2).
        Game.key(Game.FIRE);
        Pages.at(21, 1);
        assertEquals("是否招募 武当弟子？", Pages.page().message);
        Game.key(Game.FIRE);
        Pages.at(21, 2);
        Pages.draws();
        Game.key(Game.FIRE);
        Game.waitFor("the name form", new Game.Condition() {
            public boolean holds() { return Game.game.screenId == 6 && SettingsForm.instance != null && SettingsForm.instance.nameField != null; }
        });
        SettingsForm.instance.nameField.setString("张三");
        // The name form runs as screen 6, and confirming returns to screen 11.
        Game.command("确定");
        Game.waitFor("the return from the name form", new Game.Condition() {
            public boolean holds() { return Game.game.screenId == 11 && Game.game.pendingAction == -1; }
        });
        Pages.at(21, 2);
        // sex: female
        Game.keys(Game.DOWN, Game.FIRE, Game.FIRE, Game.DOWN, Game.FIRE);
        Pages.at(21, 2);
        // looks: head 0 → 1 → 2 → 1 (keys right, 6, 4), body 1 → 0 (key left)
        Game.keys(Game.DOWN, Game.FIRE);
        Pages.at(21, 4);
        Game.keys(Game.RIGHT, '6', '4', Game.DOWN, Game.LEFT);
        Pages.draws();
        Game.keys(Game.DOWN, Game.FIRE);
        Pages.at(21, 2);
        Game.keys(Game.DOWN, Game.FIRE);
        assertEquals("张三 加入", Pages.message());
        // A new game has two members, so the hire lands in slot 2.
        Fighter hired = GameState.party[2];
        assertEquals(3, GameState.partyCount);
        assertEquals("张三", hired.name);
        assertEquals(2, hired.sex);
        assertEquals(1, hired.headSprite);
        assertEquals(0, hired.bodySprite);
        assertEquals(0, hired.sect);
        assertEquals(99, hired.state);
        // The hire's price leaves 1000 of the new game's silver.
        assertEquals(1000, GameScreen.silver);
        // up from the top of the class list wraps to its last class
        Pages.at(21, 0);
        Game.key(Game.UP);
        // The list scrolls, so the last class index, 13, is split between cursor and offset.
        assertEquals(13, Pages.page().cursorIndex + Pages.page().listOffset);
        Pages.draws();
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor("the map", new Game.Condition() {
            public boolean holds() { return Game.game.currentScreen instanceof GameScene; }
        });
    }

    @Test
    public void townMenuRecruitsFromTheWholeClassList() throws Exception {
        Pages.toTownMenu();
        // Ending at 1000 means this class costs 5000.
        GameScreen.silver = 6000;
        Game.key(Game.FIRE);
        Pages.at(21, 0);
        Game.keys(Game.UP, Game.FIRE);
        Pages.at(21, 1);
        assertEquals("是否招募 唐门高手？", Pages.page().message);
        Game.key(Game.FIRE);
        Pages.at(21, 2);
        Pages.draws();
        // Three down presses from the top row reach the row that hires.
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals("唐门高手 加入", Pages.message());
        assertEquals(6, GameState.party[2].sect);
        assertEquals(1000, GameScreen.silver);
    }

    @Test
    public void townMenuRecruitListGoesBackToTheTownMenu() throws Exception {
        Pages.toTownMenu();
        Game.key(Game.FIRE);
        Pages.at(21, 0);
        Game.keys(Game.DOWN, Game.SOFT_RIGHT);
        Pages.at(20);
        // Leaving the list returns to the town menu with its cursor on the first entry.
        assertEquals(0, Pages.page().cursorIndex);
    }

    @Test
    public void townMenuDismissesTheChosenMember() throws Exception {
        Pages.toMap(5);
        for (int i = 0; i < 4; i++) {
            // Gives a party of six: two from the new game and four added.
            Pages.addMember("队员" + i, i);
        }
        Pages.mapMenu(0);
        Pages.at(20);
        Game.keys(Game.DOWN, Game.FIRE);
        Pages.at(22, 0);
        Game.keys(Game.DOWN, Game.FIRE);
        Pages.at(22, 1);
        assertEquals("是否解雇 段誉", Pages.page().message);
        Game.key(Game.FIRE);
        // Dismissing the second member leaves five.
        Pages.at(22, 0);
        assertEquals(5, GameState.partyCount);
        // up from the top wraps to the last member
        Game.keys(Game.UP, Game.FIRE);
        Pages.at(22, 1);
        assertEquals("是否解雇 队员3", Pages.page().message);
        Pages.draws();
        Game.key(Game.FIRE);
        Pages.at(22, 0);
        assertEquals(4, GameState.partyCount);
        // Later members move up one slot after a dismissal, so party[3] now holds 队员2.
        assertEquals("队员2", GameState.party[3].name);
        Pages.draws();
    }
}
