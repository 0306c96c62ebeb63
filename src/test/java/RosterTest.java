import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/** Page 25: the roster from the map menu, the lineup before the first battle, the bonus menu. */
public class RosterTest {

    @Test
    public void rosterScrollsToAMemberAndDismissesHimWithHisGearToTheWarehouse() throws Exception {
        Pages.toMap();
        // Members 2 to 8 are added with sects 2..6, 0 and 1, for nine members in all.
        for (int i = 2; i < 9; i++) {
            Pages.addMember("队员" + i, i % 7);
        }
        // Member 7 wears the item in slot 0, so dismissing him must move that gear to the stash.
        Pages.give(GameState.party[7].items[0], 160, 30, 2);
        GameState.party[7].clothesSlot = 0;
        // member 7 is on row 6 of the first page, then the list scrolls by one
        Pages.rosterPopup(7, 0);
        // The list scrolled, so this checks that the row chosen after scrolling maps back to
        // member 7.
        assertEquals(7, GameScreen2.assistIndex);
        assertEquals("是否解雇 队员7？", Pages.message());
        Game.key(Game.FIRE);
        assertEquals("队员7 被解雇", Pages.message());
        assertEquals("身上装备放入仓库", Pages.message());
        Pages.at(25, 0);
        assertEquals(8, GameState.partyCount);
        // The members after him move up one slot.
        assertEquals("队员6", GameState.party[6].name);
        assertEquals("队员8", GameState.party[7].name);
        assertEquals(160, GameState.stash[6][0].itemId);
        // After that shift, neighbouring slots must still hold separate items arrays.
        assertNotSame(GameState.party[7].items, GameState.party[8].items);
        Pages.draws();
    }

    @Test
    public void lineupKeepsTheLeaderAndTheLimitAndStartsTheBattle() throws Exception {
        Game.toTitleMenu();
        Game.waitFor("the title menu's onEnter", new Game.Condition() {
            public boolean holds() { return Game.game.pendingAction == -1; }
        });
        Game.key(Game.FIRE);
        Game.waitFor("the opening scene", new Game.Condition() {
            public boolean holds() { return GameState.partyCount == 2 && Game.game.currentScreen instanceof GameScene; }
        });
        // A third member with state 99 is added before the scene reaches the lineup.
        Pages.addMember("阿朱", 2).state = 99;
        Pages.playScene();
        Pages.at(25, 0);
        assertEquals(3, Game.game.selection);
        assertEquals(2, GameScene.maxParty);
        // The leader is on the first row. The popup refuses to take him out.
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals("主角必须出战", Pages.message());
        // The third member cannot join because the limit of 2 is already reached, so his state
        // stays 99.
        Game.keys(Game.DOWN, Game.DOWN, Game.FIRE, Game.FIRE);
        assertEquals("可出战人数已满", Pages.message());
        assertEquals(99, GameState.party[2].state);
        // The second member is taken out, which leaves only the leader deployed.
        Game.keys(Game.UP, Game.FIRE, Game.FIRE);
        Pages.at(25, 0);
        assertEquals(99, GameState.party[1].state);
        assertEquals(1, GameScene.deployedCount);
        Game.key(Game.SOFT_RIGHT);
        Pages.at(25, 3);
        assertEquals("是否开始战斗？", Pages.page().message);
        Game.key(Game.FIRE);
        Game.waitFor("the battle screen", new Game.Condition() {
            public boolean holds() { return Game.settled(GameState.class) && Game.game.screenId == 10; }
        });
        assertEquals(2, GameState.enemyCount);
    }

    @Test
    public void bonusMenuTeachesEveryMoveOfTheSect() throws Exception {
        org.microemu.cldc.sms.Connection.setAccepting(true);
        try {
            Pages.toMap();
            // 段誉 (天龙寺) knows moves 0 and 5 and, here, the last move of the first chain
            GameState.party[1].skills[4][0] = 84;
            GameState.party[1].skills[4][1] = 1;
            Pages.rosterPopup(1, 5);
            // Four down presses pick the fifth row of the bonus menu.
            Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
            Game.waitFor("the offer", () -> GameScene.promptState == 0);
            Game.key(Game.FIRE);
            assertEquals("感谢使用", Pages.message());
            assertEquals("所有武功已学会", Pages.message());
            // The third message is closed without checking its text.
            Pages.message();
            // Rows 0 to 9 must hold moves 80 to 89 after exactly one message sent.
            for (int i = 0; i < 10; i++) {
                assertEquals(80 + i, GameState.party[1].skills[i][0]);
            }
            assertEquals(5, GameState.party[1].skills[0][1]);
            assertEquals(1, org.microemu.cldc.sms.Connection.SENT.size());
        } finally {
            org.microemu.cldc.sms.Connection.setAccepting(false);
            org.microemu.cldc.sms.Connection.SENT.removeAllElements();
        }
    }

    @Test
    public void bonusMenuUnpaidShowsTheFailureAndGrantsNothing() throws Exception {
        Pages.toMap();
        Pages.rosterPopup(1, 5);
        // Without accepting, the send fails: silver stays at 3000 and the prompt state returns to
        // -1.
        Game.keys(Game.DOWN, Game.FIRE);
        Game.waitFor("the offer", () -> GameScene.promptState == 0);
        Game.key(Game.FIRE);
        assertEquals("发送失败", Pages.message());
        assertEquals(3000, GameScreen.silver);
        assertEquals(-1, GameScene.promptState);
    }
}
