import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Pages 4 and 12: training and learning martial arts, opened from the roster's popup (武学). */
public class SkillsTest {

    @Test
    public void trainingSpendsOnePointPerLevelUpToLevelTen() throws Exception {
        Pages.toMap();
        Fighter duan = GameState.party[1];
        // Level 9 with 2 points: one training reaches the cap of 10 and leaves 1 point. The next
        // training is refused without spending that point.
        duan.skills[0][1] = 9;
        duan.trainPoints = 2;
        Pages.rosterPopup(1, 3);
        Pages.at(25, 2);
        Game.key(Game.FIRE);
        Pages.at(4, 1);
        Game.key(Game.FIRE);
        Pages.at(4, 3);
        Game.key(Game.FIRE);
        Pages.at(4, 1);
        assertEquals(10, duan.skills[0][1]);
        assertEquals(1, duan.trainPoints);
        Game.key(Game.FIRE);
        assertEquals("已修炼至顶", Pages.message());
        assertEquals(10, duan.skills[0][1]);
        assertEquals(1, duan.trainPoints);
        Pages.draws();
    }

    @Test
    public void learningNeedsThePreviousSkillAboveLevelSevenAndCostsItsPrice() throws Exception {
        Pages.toMap();
        Fighter duan = GameState.party[1];
        duan.skills[5][1] = 8;
        Pages.rosterPopup(1, 3);
        Pages.at(25, 2);
        Game.keys(Game.DOWN, Game.FIRE);
        Pages.at(12, 0);
        // skill 81 needs skill 80 (level 5) above level 7
        Game.keys(Game.DOWN, Game.FIRE);
        Pages.at(12, 1);
        Game.key(Game.FIRE);
        assertEquals("需要 " + GameMidlet.getSkillName((byte) 80) + " 八级以上", Pages.message());
        assertEquals(-1, duan.skills[1][0]);
        // A refused lesson costs nothing.
        assertEquals(3000, GameScreen.silver);
        // skill 86 follows skill 85 at level 8
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        Pages.at(12, 1);
        Game.key(Game.FIRE);
        assertEquals("习得 " + GameMidlet.getSkillName((byte) 86), Pages.message());
        // The new skill takes row 6 at level 1.
        assertEquals(86, duan.skills[6][0]);
        assertEquals(1, duan.skills[6][1]);
        // 3000 less 750, the price of skill 86.
        assertEquals(2250, GameScreen.silver);
    }
}
