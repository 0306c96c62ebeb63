import com.nokia.mid.ui.DirectGraphics;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's data: the party, the fallen members that may be revived, the stash and the state of
 * a battle, which RecordStorage saves and loads. Its one instance is the battle screen (screen
 * 10).
 */
public class GameState implements Screen {
    public static GameScreen gameScreen;

    public static Fighter[] party;
    public static byte partyCount;
    // the ten members who fell most recently, for revival
    public static Fighter[] fallen;
    public static byte fallenCount;
    // one row of 20 slots per item category
    public static Cell[][] stash;

    public static Fighter[] enemyUnits = new Fighter[0];
    public static byte enemyCount;
    public static int scrollX;
    public static int scrollY;
    public static int cursorX;
    public static int cursorY;
    public static byte turnPhase;
    // party index of the member on the move, -1 when none
    public static byte actingMember;
    public static byte turnStep;
    public static byte battleMode;
    public static byte battleSide;
    public static byte battleStep;
    public static int turnNumber;
    public static int frameCount;
    public static int tickCount;

    // set when a battle save was just loaded
    public static boolean loadedFromSave;
    // set by the lineup when a new battle starts
    public static boolean battleStarted;
    // medicine queued from the bag during a battle, -1 when none
    public static int pendingItem = -1;

    static Random random = new Random();
    static GameState instance = null;

    // base 力道, 体质, 身法, 慧根 and 轻功 at level 1, by sect (7 is for enemies only)
    static final byte[][] SECT_STATS = {
        {14, 12, 14, 14, 14}, {18, 16, 10, 10, 10}, {10, 10, 16, 16, 14}, {16, 14, 12, 10, 12},
        {14, 10, 16, 12, 16}, {12, 12, 12, 18, 12}, {12, 10, 18, 12, 18}, {18, 16, 16, 16, 16}
    };

    GameScreen game;

    public GameState(GameScreen game) {
        this.game = game;
    }

    public static GameState getInstance(GameScreen game) {
        // The first game passed in is kept, and later arguments are ignored.
        if (instance == null) {
            instance = new GameState(game);
        }
        return instance;
    }

    /**
     * Gives f[index] the level-1 stats of its sect and raises it two levels per tier (0 for a
     * disciple, 2 for a master). Items and worn slots are left alone.
     */
    public static void initStats(Fighter[] f, int index, int tier) {
        Fighter m = f[index];
        // sect must run 0 to 7 to index SECT_STATS.
        byte[] base = SECT_STATS[m.sect];
        m.level = 1;
        m.exp = 0;
        m.nextExp = 100;
        m.strength = base[0];
        m.constitution = base[1];
        m.agility = base[2];
        m.wisdom = base[3];
        m.lightness = base[4];
        // Wudang (sect 0) starts with 体质 12 and 慧根 14, which gives life 44 and inner power 38.
        m.maxHp = 20 + m.constitution * 2;
        m.maxMp = 10 + m.wisdom * 2;
        m.trainPoints = 0;
        m.state = 0;
        m.status = 0;
        for (int i = 0; i < tier * 2; i++) {
            levelUp(m);
        }
        // Life and inner power are filled after the level-ups, so the fighter starts at its raised
        // maxima.
        m.hp = m.maxHp;
        m.mp = m.maxMp;
    }

    /**
     * One level more: each stat grows by a sixth of its sect's base, life and inner power with
     * constitution and wisdom, and one training point (修炼) is gained.
     */
    static void levelUp(Fighter m) {
        byte[] base = SECT_STATS[m.sect];
        m.level++;
        // Each stat grows by a sixth of its base, rounded down: 14 adds 2 a level, 10 adds 1 and
        // 18 adds 3. Life grows with the already raised 体质, so Wudang at level 2 has 体质 14 and
        // life 44 + 8 + 1 = 53. The caps keep every stat within a byte.
        m.strength = (byte) Math.min(120, m.strength + base[0] / 6);
        m.constitution = (byte) Math.min(100, m.constitution + base[1] / 6);
        m.agility = (byte) Math.min(100, m.agility + base[2] / 6);
        m.wisdom = (byte) Math.min(100, m.wisdom + base[3] / 6);
        m.lightness = (byte) Math.min(100, m.lightness + base[4] / 6);
        m.maxHp = Math.min(999, m.maxHp + 8 + m.constitution / 10);
        m.maxMp = Math.min(999, m.maxMp + 5 + m.wisdom / 10);
        m.trainPoints++;
        // The thresholds run 100, 200, 300 for levels 1, 2, 3.
        m.nextExp = m.level * 100;
    }

    /**
     * The first skills of f[index]'s sect: the first move and the first inner art, and for a
     * master (tier 2 and up) also the first move of the second family, at level 1 + tier.
     */
    public static void initSkills(Fighter[] f, int index, int tier) {
        Fighter m = f[index];
        for (int i = 0; i < 16; i++) {
            m.skills[i][0] = -1;
            m.skills[i][1] = 0;
        }
        // Skill ids are sect * 16 + slot, so a sect's 16 ids match its 16 slots. Enemies (sect 7)
        // learn only move 112.
        m.skills[0][0] = (byte) (m.sect * 16);
        m.skills[0][1] = (byte) (1 + tier);
        if (m.sect == 7) {
            return;
        }
        m.skills[10][0] = (byte) (m.sect * 16 + 10);
        m.skills[10][1] = (byte) (1 + tier);
        if (tier >= 2) {
            // A master also gets slot 5. All learned skills start at level 1 + tier, which is 3
            // for a master.
            m.skills[5][0] = (byte) (m.sect * 16 + 5);
            m.skills[5][1] = (byte) (1 + tier);
        }
    }

    // A random int from min to max inclusive. The third argument is unused.
    public static int rollValue(int min, int max, int unused) {
        return min + GameMidlet.randomInt(random, max - min + 1);
    }

    // Draws the w by h region of img at (sx, sy) with its top left corner at (x, y).
    public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
        g.drawRegion(img, sx, sy, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // The same, mirrored when transform is DirectGraphics.FLIP_HORIZONTAL.
    public static void drawRegionTransformed(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int transform) {
        // Any other transform draws unmirrored.
        g.drawRegion(img, sx, sy, w, h, transform == DirectGraphics.FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // ---- the battle screen ----

    // The battle field is a grid of 11 by 11 cells of 16 px with the status bar below it.
    static final int COLS = 11;
    static final int ROWS = 11;
    static final int CELL = 16;

    // The battle table, one entry per battle id that a script names with /battle=. Each enemy is
    // {sect, tier, level, x, y}; the enemies' names follow in the same order.
    static final byte[][][] ENEMIES = {
        {{3, 0, 2, 5, 2}, {6, 0, 1, 7, 3}},
        {{0, 2, 6, 5, 1}, {0, 0, 4, 3, 2}, {0, 0, 4, 7, 2}},
        {{7, 4, 12, 5, 1}, {6, 2, 8, 3, 2}, {6, 2, 8, 7, 2}, {1, 2, 8, 5, 3}}
    };
    /**
     * These names must match ENEMIES row for row and enemy for enemy, since setUp reads both with
     * the same indices.
     */
    static final String[][] ENEMY_NAMES = {
        {"黑衣人", "黑衣刀客"},
        {"七截阵主", "武当弟子", "武当弟子"},
        {"黑道首领", "唐门刺客", "唐门刺客", "少林叛僧"}
    };
    // cells of the deployed members, in party order
    static final byte[][] START = {{5, 9}, {4, 9}, {6, 9}, {3, 10}, {7, 10}, {5, 10}};
    static final String CONGRATULATIONS = "黑道首领伏诛，另外半卷残谱终于回到独孤凡手中。&段誉拱手作别，回大理去了。&独孤凡将两卷残谱合而为一，回到师父坟前焚香禀告。&江湖风波暂息，而少年的故事才刚刚开始。&全剧终，谢谢游玩！";

    // turnPhase values while the player is on the move
    static final byte FREE = 0, MOVE = 1, ACTIONS = 2, MOVES = 3, TARGET = 4, MENU = 5;
    // battleMode values
    static final byte FIGHTING = 0, WON = 1, LOST = 2;

    static final String[] ACTION_MENU = {"攻击", "武功", "物品", "待命"};
    static final String[] BATTLE_MENU = {"状态", "行囊", "仓库", "武学", "学习", "商店", "系统", "保存", "撤退"};
    // GameScreen2 selections opened by the battle menu's first seven entries
    static final byte[] MENU_SELECTION = {4, 5, 6, 7, 8, 9, 2};

    ItemTable itemTable = new ItemTable();
    SkillEffects skillEffects = new SkillEffects();
    int pendingKey = 0;
    // cells the acting member may move to, or the targets it may strike
    boolean[][] marked = new boolean[COLS][ROWS];
    byte menuCursor;
    // learned moves of the acting member, as skill slots
    byte[] moveSlots;
    byte moveSlot = -1;
    String message;
    int messageTimer;

    /**
     * Builds a new battle when the lineup started one, restores a loaded one, and otherwise goes
     * on as it was left for one of GameScreen2's pages, using a medicine queued in the bag.
     */
    public void onEnter() {
        pendingKey = 0;
        if (battleStarted || loadedFromSave) {
            if (battleStarted) {
                // Only a new battle is built; a loaded one keeps its restored enemies and
                // positions.
                setUp();
            }
            // Both flags are cleared, so coming back from a page does not rebuild the battle.
            battleStarted = false;
            loadedFromSave = false;
            turnPhase = FREE;
            // This makes 62 redraws of the loading screen, with the progress going from 2 to 124.
            for (int step = 2; step <= 124; step += 2) {
                game.loadProgress = step;
                game.showLoadingScreen();
            }
            game.returnToBattle();
            if (game.midlet.soundOn) {
                game.music.play((byte) 1);
            }
        } else if (pendingItem != -1) {
            // Each member marked 12 takes the queued item and its action ends, which may start the
            // enemies' turn.
            for (byte i = 0; i < partyCount; i++) {
                if (party[i].status == 12) {
                    GameScreen2 pages = pages();
                    pages.applyItemBonus(party, i, pendingItem);
                    pages.messageShown = false;
                    show(party[i].name + pages.message);
                    party[i].status = 0;
                    endAction(i);
                }
            }
            pendingItem = -1;
        }
    }

    // A new battle: the enemies of battle GameScene.battleId and the deployed members on their
    // start cells.
    void setUp() {
        // GameScene.battleId must index ENEMIES and ENEMY_NAMES.
        byte[][] table = ENEMIES[GameScene.battleId];
        enemyCount = (byte) table.length;
        enemyUnits = new Fighter[enemyCount];
        for (int i = 0; i < enemyCount; i++) {
            Fighter e = enemyUnits[i] = new Fighter();
            e.name = ENEMY_NAMES[GameScene.battleId][i];
            e.sect = table[i][0];
            initStats(enemyUnits, i, table[i][1]);
            // Tier 2 leaves a fighter at level 5, so the row {0, 2, 6, ...} adds one more level. A
            // table level below the tier's level is kept as is.
            while (e.level < table[i][2]) {
                levelUp(e);
            }
            // The refill comes after the extra levels, so enemies start at their raised maxima.
            e.hp = e.maxHp;
            e.mp = e.maxMp;
            initSkills(enemyUnits, i, table[i][1]);
            e.posX = table[i][3];
            e.posY = table[i][4];
        }
        int placed = 0;
        for (int i = 0; i < partyCount; i++) {
            party[i].actionFlag = 0;
            party[i].status = 0;
            if (party[i].state == 0) {
                // Benched members keep their old positions; only members with state 0 take the
                // next start cell.
                party[i].posX = START[placed][0];
                party[i].posY = START[placed][1];
                placed++;
            }
        }
        cursorX = START[0][0];
        cursorY = START[0][1];
        scrollX = 0;
        scrollY = 0;
        turnNumber = 1;
        battleSide = 0;
        battleMode = FIGHTING;
        battleStep = 0;
        turnStep = 0;
        actingMember = -1;
    }

    // GameScreen2 works out the stats and applies medicines with these tables.
    GameScreen2 pages() {
        GameScreen2 pages = GameScreen2.getInstance(game);
        pages.itemTable = itemTable;
        pages.skillEffects = skillEffects;
        return pages;
    }

    public void releaseResources() {
        marked = new boolean[COLS][ROWS];
    }

    public void onKeyPressed(int keyCode) {
        // Only the last key pressed before an update is handled, and update clears it.
        pendingKey = keyCode;
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void update() {
        frameCount++;
        int key = pendingKey;
        pendingKey = 0;
        if (message != null) {
            messageTimer++;
            // Any key or the 41st frame closes the message. Input and the enemy turn wait while it
            // is shown.
            if (key != 0 || messageTimer > 40) {
                message = null;
                afterMessage();
            }
            return;
        }
        if (battleSide == 1) {
            // The enemies act one at a time, one every 11 updates.
            if (++tickCount > 10) {
                tickCount = 0;
                enemyStep();
            }
            return;
        }
        if (key == 0) {
            return;
        }
        int dx = 0, dy = 0;
        if (key == -1 || key == Canvas.KEY_NUM2) dy = -1;
        if (key == -2 || key == Canvas.KEY_NUM8) dy = 1;
        if (key == -3 || key == Canvas.KEY_NUM4) dx = -1;
        if (key == -4 || key == Canvas.KEY_NUM6) dx = 1;
        // -6 fires as well as -5 and 5.
        boolean fire = key == -5 || key == -6 || key == Canvas.KEY_NUM5;
        switch (turnPhase) {
            case FREE:
            case MOVE:
            case TARGET:
                cursorX = Math.max(0, Math.min(COLS - 1, cursorX + dx));
                cursorY = Math.max(0, Math.min(ROWS - 1, cursorY + dy));
                if (fire) {
                    pick();
                } else if (key == -7) {
                    back();
                } else if (key == Canvas.KEY_STAR && turnPhase == FREE) {
                    nextMember();
                }
                break;
            default:
                int size = turnPhase == ACTIONS ? ACTION_MENU.length : turnPhase == MOVES ? moveSlots.length : BATTLE_MENU.length;
                // The cursor wraps: up from the first entry goes to the last.
                menuCursor = (byte) ((menuCursor + dy + size) % size);
                if (fire) {
                    choose();
                } else if (key == -7) {
                    back();
                }
                break;
        }
    }

    // Fire on the battle field.
    void pick() {
        int member = memberAt(cursorX, cursorY);
        switch (turnPhase) {
            case FREE:
                if (member != -1 && party[member].actionFlag == 0) {
                    actingMember = (byte) member;
                    markReach(party[member]);
                    turnPhase = MOVE;
                }
                break;
            case MOVE:
                // The reach includes the member's own cell, so it may act without moving.
                if (marked[cursorX][cursorY]) {
                    party[actingMember].posX = (byte) cursorX;
                    party[actingMember].posY = (byte) cursorY;
                    openMenu(ACTIONS);
                }
                break;
            case TARGET:
                if (marked[cursorX][cursorY]) {
                    // A member under the cursor can only be marked for a healing move, so the
                    // target is then a party index; otherwise it is an enemy index.
                    act(member != -1 ? member : enemyAt(cursorX, cursorY));
                }
                break;
        }
    }

    // The right soft key: the battle menu on the free field, otherwise one step back.
    void back() {
        // In the action menu the right soft key does nothing, because the move is already made.
        switch (turnPhase) {
            case FREE:
                openMenu(MENU);
                break;
            case MOVE:
            case MENU:
                turnPhase = FREE;
                break;
            case MOVES:
                openMenu(ACTIONS);
                break;
            case TARGET:
                openMenu(moveSlot == -1 ? ACTIONS : MOVES);
                break;
        }
    }

    void openMenu(byte phase) {
        turnPhase = phase;
        menuCursor = 0;
    }

    // '*' puts the cursor on the next deployed member that has not acted.
    void nextMember() {
        for (int k = 1; k <= partyCount; k++) {
            // The search starts after the member under the cursor, or after member 0 when the
            // cursor is on none. With no members the loop does not run, so the modulo never sees
            // 0.
            int i = (Math.max(0, memberAt(cursorX, cursorY)) + k) % partyCount;
            if (party[i].state == 0 && party[i].actionFlag == 0) {
                cursorX = party[i].posX;
                cursorY = party[i].posY;
                return;
            }
        }
    }

    // Fire in a menu.
    void choose() {
        Fighter m = actingMember >= 0 ? party[actingMember] : null;
        if (turnPhase == ACTIONS) {
            switch (menuCursor) {
                case 0:
                    moveSlot = -1;
                    aim(false);
                    break;
                case 1:
                    int count = 0;
                    // Only slots 0-9, the moves, are offered; the inner arts in 10-15 are not.
                    for (int i = 0; i < 10; i++) {
                        if (m.skills[i][0] != -1) count++;
                    }
                    moveSlots = new byte[count];
                    count = 0;
                    for (byte i = 0; i < 10; i++) {
                        if (m.skills[i][0] != -1) moveSlots[count++] = i;
                    }
                    if (count == 0) {
                        show("没有可用的武功");
                    } else {
                        openMenu(MOVES);
                    }
                    break;
                case 2:
                    openPage(5, actingMember);
                    break;
                case 3:
                    endAction(actingMember);
                    break;
            }
        } else if (turnPhase == MOVES) {
            moveSlot = moveSlots[menuCursor];
            int id = m.skills[moveSlot][0];
            // A move costs its inner cost times its level; it is checked here and paid in act.
            if (m.mp < skillEffects.getInnerCost(id) * m.skills[moveSlot][1]) {
                show("内力不足");
            } else {
                aim(skillEffects.getHeal(id) > 0);
            }
        } else if (menuCursor < MENU_SELECTION.length) {
            int member = memberAt(cursorX, cursorY);
            // The page opens for the member under the cursor, or for the leader when there is
            // none.
            turnPhase = FREE;
            openPage(MENU_SELECTION[menuCursor], member == -1 ? 0 : member);
        } else if (menuCursor == 7) {
            turnPhase = FREE;
            new RecordStorage().saveBattle();
            show("保存完毕");
        } else {
            // Retreat gives up the task: back to the world map at the current city.
            GameScreen.resumePending = true;
            leave(9);
        }
    }

    // Opens one of GameScreen2's pages for member; its back key returns to the battle.
    void openPage(int selection, int member) {
        GameScreen2.assistIndex = (byte) member;
        // The system page (selection 2) also needs GameScreen2's states reset.
        if (selection == 2) {
            GameScreen2.screenState = 5;
            GameScreen2.menuState = 0;
        }
        game.selection = (byte) selection;
        game.pendingAction = 11;
    }

    // Marks the targets of the acting member: allies beside it (and itself) for a healing move,
    // enemies beside it otherwise.
    void aim(boolean heal) {
        Fighter m = party[actingMember];
        marked = new boolean[COLS][ROWS];
        boolean any = false;
        for (int i = 0; i < (heal ? partyCount : enemyCount); i++) {
            Fighter t = heal ? party[i] : enemyUnits[i];
            // A distance of 1 or less covers the four neighbours, and the actor's own cell when
            // healing. Only deployed members can be healed. The cursor ends on the last target
            // found.
            if ((!heal || t.state == 0) && Math.abs(t.posX - m.posX) + Math.abs(t.posY - m.posY) <= 1) {
                marked[t.posX][t.posY] = true;
                cursorX = t.posX;
                cursorY = t.posY;
                any = true;
            }
        }
        if (any) {
            turnPhase = TARGET;
        } else {
            show("附近没有目标");
        }
    }

    // The acting member strikes or heals the fighter at target (a party index when healing).
    void act(int target) {
        Fighter m = party[actingMember];
        int damage = 0, hit = 0;
        String text = m.name;
        if (moveSlot != -1) {
            int id = m.skills[moveSlot][0];
            int level = m.skills[moveSlot][1];
            // Inner power is paid when the move is used, whether it lands or not.
            m.mp -= skillEffects.getInnerCost(id) * level;
            text += " " + GameMidlet.getSkillName((byte) id);
            if (skillEffects.getHeal(id) > 0) {
                int max = pages().calcMaxHp(party, (byte) target);
                // Skill 40 heals a share of the target's full life: a heal value of 10 at level 2
                // on a maximum of 200 restores 40. Other moves heal their heal value times level.
                // The result never exceeds calcMaxHp.
                int heal = id == 40 ? max * skillEffects.getHeal(id) * level / 100 : skillEffects.getHeal(id) * level;
                party[target].hp = Math.min(max, party[target].hp + heal);
                show(text + " " + party[target].name + "生命+" + heal);
                endAction(actingMember);
                return;
            }
            damage = skillEffects.getDamage(id) * level;
            hit = skillEffects.getHit(id) * level;
        }
        int dealt = strike(party, actingMember, enemyUnits, target, damage, hit);
        show(text + (dealt > 0 ? " 伤害" + dealt : " 未击中"));
        if (enemyUnits[target].hp == 0) {
            // The later enemies shift down over the fallen one. The array keeps its length, and
            // only the first enemyCount entries count. This must run before endAction, which wins
            // when enemyCount is 0.
            for (int i = target; i < enemyCount - 1; i++) {
                enemyUnits[i] = enemyUnits[i + 1];
            }
            enemyCount--;
        }
        endAction(actingMember);
    }

    /**
     * One blow of attackers[attacker] against targets[target], with the stats of GameScreen2's
     * status pages: it lands with a chance of 50% plus hit (命中) less dodge (躲闪), deals attack
     * (攻击) less defence (防御), at least 1, and twice that with a chance of rage (怒击) in percent.
     * Returns the damage, 0 for a miss.
     */
    int strike(Fighter[] attackers, int attacker, Fighter[] targets, int target, int moveDamage, int moveHit) {
        GameScreen2 pages = pages();
        int chance = 50 + pages.calcHit(attackers, (byte) attacker) + moveHit - pages.calcDodge(targets, (byte) target);
        // A roll of 1 to 100 is compared with chance, so at 100 or more every blow lands and at 0
        // or less none does. With hit 10 and dodge 5, rolls 1 to 55 land.
        if (rollValue(1, 100, 0) > chance) {
            return 0;
        }
        // Attack 30 against defence 40 still deals 1.
        int damage = Math.max(1, pages.calcAttack(attackers, (byte) attacker) + moveDamage - pages.calcDefense(targets, (byte) target));
        if (rollValue(1, 100, 0) <= pages.calcCritical(attackers, (byte) attacker)) {
            damage *= 2;
        }
        targets[target].hp = Math.max(0, targets[target].hp - damage);
        return damage;
    }

    // The member has acted; when every deployed member has, the enemies move.
    void endAction(int member) {
        party[member].actionFlag = 1;
        actingMember = -1;
        moveSlot = -1;
        marked = new boolean[COLS][ROWS];
        turnPhase = FREE;
        // This is tested before the remaining members, so the last kill ends the battle even if
        // others have not acted.
        if (enemyCount == 0) {
            win();
            return;
        }
        for (int i = 0; i < partyCount; i++) {
            if (party[i].state == 0 && party[i].actionFlag == 0) {
                return;
            }
        }
        battleSide = 1;
        turnStep = 0;
        tickCount = 0;
    }

    // One enemy moves toward the nearest deployed member and strikes it when beside it.
    void enemyStep() {
        // Once all enemies have moved, the party's turn begins and every member's action flag is
        // cleared, benched ones included.
        if (turnStep >= enemyCount) {
            turnNumber++;
            battleSide = 0;
            for (int i = 0; i < partyCount; i++) {
                party[i].actionFlag = 0;
            }
            return;
        }
        Fighter e = enemyUnits[turnStep];
        int target = -1;
        for (int i = 0; i < partyCount; i++) {
            // Nearest means the fewest cells walked. On a tie, the member with the lower index
            // stays the target.
            if (party[i].state == 0 && (target == -1 || distance(e, party[i]) < distance(e, party[target]))) {
                target = i;
            }
        }
        // turnStep advances before the blow, so the attacking enemy's index is turnStep - 1. An
        // enemy with no deployed member to chase still uses up its step.
        turnStep++;
        if (target == -1) {
            return;
        }
        Fighter t = party[target];
        if (distance(e, t) > 1) {
            markReach(e);
            int bestX = e.posX, bestY = e.posY;
            for (int x = 0; x < COLS; x++) {
                for (int y = 0; y < ROWS; y++) {
                    // Only a cell strictly closer to the target replaces the best. On a tie, the
                    // first cell in column-then-row order wins, and an enemy with no closer cell
                    // stays put.
                    if (marked[x][y] && Math.abs(t.posX - x) + Math.abs(t.posY - y) < Math.abs(t.posX - bestX) + Math.abs(t.posY - bestY)) {
                        bestX = x;
                        bestY = y;
                    }
                }
            }
            // This clears the enemy's reach so it is not drawn as the player's marks.
            marked = new boolean[COLS][ROWS];
            e.posX = (byte) bestX;
            e.posY = (byte) bestY;
        }
        // Distance is checked again after moving, so an enemy still out of reach does not strike.
        if (distance(e, t) == 1) {
            int id = e.skills[0][0];
            int level = e.skills[0][1];
            int damage = 0, hit = 0;
            String text = e.name;
            // The slot-0 move is used only when it harms and the inner power pays for it.
            // Otherwise the blow carries no move bonus.
            if (id != -1 && skillEffects.getHeal(id) == 0 && e.mp >= skillEffects.getInnerCost(id) * level) {
                e.mp -= skillEffects.getInnerCost(id) * level;
                damage = skillEffects.getDamage(id) * level;
                hit = skillEffects.getHit(id) * level;
                text += " " + GameMidlet.getSkillName((byte) id);
            }
            int dealt = strike(enemyUnits, turnStep - 1, party, target, damage, hit);
            show(text + (dealt > 0 ? " " + t.name + "伤害" + dealt : " 未击中"));
            if (t.hp == 0) {
                fall(target);
            }
        }
    }

    /**
     * A member whose life reached 0 joins the list of the fallen, which keeps the ten most recent,
     * and leaves the party. The leader's fall loses the battle.
     */
    void fall(int member) {
        // The leader is not moved to the fallen list and stays in the party.
        if (member == 0) {
            battleMode = LOST;
            show("主角倒下，战斗失败");
            return;
        }
        // With ten fallen already, the oldest at index 0 is dropped to make room.
        if (fallenCount == 10) {
            for (int i = 0; i < 9; i++) {
                fallen[i] = fallen[i + 1];
            }
            fallenCount = 9;
        }
        Fighter m = party[member];
        show(m.name + "倒下了");
        // Fallen members are stored at full life and inner power and benched (99), so one taken
        // back from this list is ready but not deployed.
        m.hp = m.maxHp;
        m.mp = m.maxMp;
        m.state = 99;
        m.actionFlag = 0;
        fallen[fallenCount++] = m;
        party[member] = new Fighter();
        GameScreen2.removeMember((byte) member);
    }

    // Victory: experience for the deployed members (doubled in the full version), silver, then the
    // story goes on; the last battle of the table ends the game.
    void win() {
        int levels = 0;
        for (int i = 0; i < ENEMIES[GameScene.battleId].length; i++) {
            levels += ENEMIES[GameScene.battleId][i][2];
        }
        // Experience and silver come from the table's enemy levels, not from who is still
        // standing. Battle 0 totals 3 levels, which gives 60 experience (120 in the full version)
        // and 300 silver.
        int exp = levels * 20 * (GameScreen.fullVersion ? 2 : 1);
        int silver = levels * 100;
        GameScreen.silver += silver;
        for (int i = 0; i < partyCount; i++) {
            if (party[i].state == 0) {
                party[i].exp += exp;
                // nextExp is a running total (level times 100) and exp is not spent here, so one
                // large gain can pass several levels: 720 experience at level 1 ends at level 8
                // with nextExp 800.
                while (party[i].exp >= party[i].nextExp) {
                    levelUp(party[i]);
                }
            }
        }
        battleMode = WON;
        show("战斗胜利！经验+" + exp + " 银两+" + silver);
    }

    void afterMessage() {
        if (battleMode == WON) {
            for (int i = 0; i < partyCount; i++) {
                party[i].actionFlag = 0;
            }
            // The last row of ENEMIES is the final battle, and winning it shows the ending text.
            if (GameScene.battleId == ENEMIES.length - 1) {
                game.inputText = CONGRATULATIONS;
                leave(8);
                return;
            }
            // A loaded battle left GameScene idle: the world map when the script went back to it,
            // otherwise the stage after the battle.
            if (GameScreen.resumePending && GameScene.nextStage != -1) {
                GameScreen.resumePending = false;
                GameScene.screenState = 1;
            }
            GameScene.battleId = -1;
            leave(9);
        } else if (battleMode == LOST) {
            leave(1);
        }
    }

    // Leaves the battle for another screen; the battle music stops.
    void leave(int action) {
        game.music.stop((byte) 1);
        // The reset keeps afterMessage from acting on later messages.
        battleMode = FIGHTING;
        game.pendingAction = (byte) action;
    }

    // Shows text until a key is pressed or 40 frames pass; text shown in the same frame is added.
    void show(String text) {
        // Texts are joined with a full-width comma, and the timer restarts so the whole text gets
        // its 40 frames.
        message = message == null ? text : message + "，" + text;
        messageTimer = 0;
    }

    static int distance(Fighter a, Fighter b) {
        return Math.abs(a.posX - b.posX) + Math.abs(a.posY - b.posY);
    }

    int memberAt(int x, int y) {
        for (int i = 0; i < partyCount; i++) {
            if (party[i].state == 0 && party[i].posX == x && party[i].posY == y) return i;
        }
        return -1;
    }

    int enemyAt(int x, int y) {
        for (int i = 0; i < enemyCount; i++) {
            if (enemyUnits[i].posX == x && enemyUnits[i].posY == y) return i;
        }
        return -1;
    }

    // Marks the free cells that f reaches in 2 + 轻功 / 20 steps, its own cell included.
    void markReach(Fighter f) {
        marked = new boolean[COLS][ROWS];
        marked[f.posX][f.posY] = true;
        // Each pass widens the reach by one cell: 轻功 14 gives 2 steps and 40 gives 4. Cells held
        // by a deployed member or any enemy block the way, but the fighter's own cell is marked
        // from the start.
        for (int step = 2 + f.lightness / 20; step > 0; step--) {
            boolean[][] next = new boolean[COLS][ROWS];
            for (int x = 0; x < COLS; x++) {
                for (int y = 0; y < ROWS; y++) {
                    next[x][y] = marked[x][y] || (memberAt(x, y) == -1 && enemyAt(x, y) == -1
                            && (x > 0 && marked[x - 1][y] || x < COLS - 1 && marked[x + 1][y] || y > 0 && marked[x][y - 1] || y < ROWS - 1 && marked[x][y + 1]));
                }
            }
            marked = next;
        }
    }

    public void drawScreen(Graphics g) {
        int w = GameScreen.screenWidth;
        int h = GameScreen.screenHeight;
        g.setColor(0x5A8A3C);
        g.fillRect(0, 0, w, h);
        for (int x = 0; x < COLS; x++) {
            for (int y = 0; y < ROWS; y++) {
                if (marked[x][y]) {
                    g.setColor(turnPhase == TARGET ? 0xD06050 : 0x6A9AD8);
                    g.fillRect(x * CELL, y * CELL, CELL, CELL);
                }
                g.setColor(0x4A7A2C);
                g.drawRect(x * CELL, y * CELL, CELL, CELL);
            }
        }
        for (int i = 0; i < partyCount; i++) {
            if (party[i].state == 0) {
                drawUnit(g, party[i], party[i].actionFlag == 0 ? 0x3050C0 : 0x707080);
            }
        }
        for (int i = 0; i < enemyCount; i++) {
            drawUnit(g, enemyUnits[i], 0xB03030);
        }
        // The cursor blinks every 3 frames, white then yellow.
        g.setColor(frameCount % 6 < 3 ? 0xFFFFFF : 0xFFFF00);
        g.drawRect(cursorX * CELL, cursorY * CELL, CELL - 1, CELL - 1);

        // The status bar: the fighter under the cursor, or the turn.
        int top = ROWS * CELL;
        GameMidlet.drawPlainBox(g, 0, top, w - 1, h - top - 1);
        g.setColor(0xFFFFFF);
        int member = memberAt(cursorX, cursorY);
        int enemy = enemyAt(cursorX, cursorY);
        if (member != -1 || enemy != -1) {
            Fighter f = member != -1 ? party[member] : enemyUnits[enemy];
            Fighter[] side = member != -1 ? party : enemyUnits;
            int i = member != -1 ? member : enemy;
            GameScreen2 pages = pages();
            g.drawString(f.name + " 等级" + f.level, 4, top + 3, 0);
            g.drawString("生命" + f.hp + "/" + pages.calcMaxHp(side, (byte) i) + " 内力" + f.mp + "/" + pages.calcMaxMp(side, (byte) i), 4, top + 3 + GameScreen.fontHeight, 0);
        } else {
            g.drawString("第" + turnNumber + "回合 " + (battleSide == 0 ? "我方" : "敌方"), 4, top + 3, 0);
        }

        if (turnPhase == ACTIONS || turnPhase == MOVES || turnPhase == MENU) {
            // The move names are built again each frame from moveSlots.
            String[] items = turnPhase == ACTIONS ? ACTION_MENU : turnPhase == MENU ? BATTLE_MENU : new String[moveSlots.length];
            for (int i = 0; turnPhase == MOVES && i < items.length; i++) {
                items[i] = GameMidlet.getSkillName(party[actingMember].skills[moveSlots[i]][0]);
            }
            // The box is wide enough for six characters plus the frame and the arrow.
            int bw = GameScreen.charWidth * 6 + 24;
            int bh = GameScreen.fontHeight * items.length + 12;
            GameMidlet.drawCornerFrame(g, w - bw - 2, 2, bw, bh, (byte) 0);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < items.length; i++) {
                g.drawString(items[i], w - bw + 16, 8 + i * GameScreen.fontHeight, 0);
            }
            g.drawImage(PaymentScreen.cursorArrow, w - bw + 4, 8 + menuCursor * GameScreen.fontHeight + 2, 0);
        }
        if (message != null) {
            Vector lines = GameMidlet.wrapText(message, w - 16, GameScreen.font);
            int bh = GameScreen.fontHeight * lines.size() + 16;
            // The message box is centred on the field, above the status bar.
            GameMidlet.drawCornerFrame(g, 0, (top - bh) / 2, w - 1, bh, (byte) 1);
            g.setColor(0);
            for (int i = 0; i < lines.size(); i++) {
                g.drawString((String) lines.elementAt(i), 8, (top - bh) / 2 + 8 + i * GameScreen.fontHeight, 0);
            }
        }
    }

    // A fighter: a box in its side's colour with the first character of its name and a life bar.
    void drawUnit(Graphics g, Fighter f, int color) {
        int x = f.posX * CELL;
        int y = f.posY * CELL;
        g.setColor(color);
        g.fillRect(x + 1, y + 1, CELL - 2, CELL - 2);
        g.setColor(0xFFFFFF);
        // An empty name draws nothing.
        g.drawString(f.name.substring(0, Math.min(1, f.name.length())), x + 2, y + 1, 0);
        g.setColor(0x20C020);
        // The life bar is up to 14 px, so 22 of 44 life fills 7. It is scaled by the base maxHp,
        // so life raised by gear shows full. max(1, ...) keeps a maxHp of 0 from dividing by zero.
        g.fillRect(x + 1, y + CELL - 3, Math.min(CELL - 2, (CELL - 2) * f.hp / Math.max(1, f.maxHp)), 2);
    }
}
