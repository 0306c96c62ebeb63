import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ModelTest {

    // Every field of a member that the screens show or use.
    static String describe(Fighter f) {
        StringBuilder b = new StringBuilder(f.name);
        int[] values = {f.hp, f.maxHp, f.mp, f.maxMp, f.exp, f.level, f.sect, f.sex, f.headSprite, f.bodySprite,
            f.strength, f.constitution, f.agility, f.wisdom, f.lightness, f.trainPoints, f.weaponSlot, f.headgearSlot,
            f.clothesSlot, f.bootsSlot, f.weaponKind, f.state};
        for (int v : values) b.append(',').append(v);
        for (int i = 0; i < 16; i++) b.append(';').append(f.skills[i][0]).append(':').append(f.skills[i][1]);
        for (int i = 0; i < 10; i++) b.append('|').append(f.items[i].itemId).append(':').append(f.items[i].amount).append(':').append(f.items[i].state);
        return b.toString();
    }

    static String describeGame() {
        StringBuilder b = new StringBuilder();
        // The "fallen" marker keeps a member that moves from one list to the other from giving the
        // same string.
        for (int i = 0; i < GameState.partyCount; i++) b.append(describe(GameState.party[i])).append('\n');
        b.append("fallen\n");
        for (int i = 0; i < GameState.fallenCount; i++) b.append(describe(GameState.fallen[i])).append('\n');
        // The stash is read as 9 rows of 20 slots.
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 20; col++) b.append(GameState.stash[row][col].itemId).append(':').append(GameState.stash[row][col].amount)
                    .append(':').append(GameState.stash[row][col].state).append(' ');
        }
        return b.append('\n').append(GameScene.progressFlags).append(GameScene.eventFlags).append(GameScene.cityId).append(' ').append(GameScreen.silver).toString();
    }

    @Test
    public void savedGameContinuesWithTheSameParty() throws Exception {
        Game.toTitleMenu();
        GameScreen3.resetGame();
        GameState.fallen[0].name = "甲";
        GameState.fallen[0].sect = 4;
        GameState.initStats(GameState.fallen, 0, 2);
        GameState.initSkills(GameState.fallen, 0, 2);
        GameState.fallen[0].items[0].itemId = 210;
        GameState.fallen[0].items[0].amount = 3;
        GameState.fallenCount = 1;
        GameState.stash[2][0].itemId = 40;
        GameState.stash[2][0].amount = 30;
        // a slot's state survives the sign byte of the slot after it
        Pages.give(GameState.stash[2][1], 41, 30, 0);
        GameScene.progressFlags.addElement("4");
        GameScene.eventFlags.addElement("12");
        GameScene.cityId = 7;
        GameScreen.silver = 4321;
        // The expected state is taken right after saving, so it matches what was written.
        new RecordStorage().saveGame();
        String saved = describeGame();

        // Clearing the values afterwards means only the load can make the strings equal again.
        GameScreen3.resetGame();
        GameState.fallenCount = 0;
        GameState.stash[2][0].itemId = -1;
        GameScene.cityId = 0;
        GameScreen.silver = 0;
        // These keys on the title menu load the save. The wait ends only once GameScene has
        // settled.
        Game.keys(Game.RIGHT, Game.FIRE);
        Game.waitFor("the world map", new Game.Condition() { public boolean holds() { return Game.settled(GameScene.class); } });
        assertEquals(saved, describeGame());
        assertEquals(0, GameScene.screenState);
    }

    @Test
    public void rollItemGivesTheAskedCategoryAndQuality() {
        ItemTable items = new ItemTable();
        for (int category = 0; category < 8; category++) {
            for (int quality = 0; quality < 3; quality++) {
                for (int sex = 0; sex < 3; sex++) {
                    int id = items.rollItem(category, quality, sex);
                    assertEquals(category, items.getCategory(id));
                    assertEquals(quality, items.getQuality(id));
                    assertTrue(items.getGender(id) == -1 || items.getGender(id) == sex);
                }
            }
        }
    }
}
