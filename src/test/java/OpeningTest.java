import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OpeningTest {

    /**
     * The cast means this only works while the opening screen is current.
     */
    static void waitForState(final int state) throws InterruptedException {
        Game.waitFor("opening state " + state, new Game.Condition() {
            public boolean holds() { return ((GameScreen3) Game.game.currentScreen).state == state; }
        });
    }

    @Test
    public void splashMovesOnToTheRevealSlides() throws Exception {
        Game.start(-1);
        GameScreen3 opening = (GameScreen3) Game.game.currentScreen;
        assertEquals(opening.stateSplash, opening.state);
        Game.key(Game.FIRE);
        Game.waitFor("the reveal slides", new Game.Condition() {
            public boolean holds() { return ((GameScreen3) Game.game.currentScreen).state == 6; }
        });
        assertTrue(Game.game.currentScreen instanceof GameScreen3);
    }

    @Test
    public void slidesAndFlashEndOnTheShareScreenWhichKeysDoNotLeaveOnADesktopHeap() throws Exception {
        // Started this way, the opening has a single frame.
        Game.start(2);
        GameScreen3 opening = (GameScreen3) Game.game.currentScreen;
        assertEquals(1, opening.frames.length);
        Game.key(Game.FIRE);
        // The states are awaited in order, so a skipped state makes the next wait time out.
        waitForState(opening.stateSlideH);
        waitForState(opening.stateSlideV);
        waitForState(opening.stateFlash);
        waitForState(opening.stateShare);
        // The tick counter shows that frames kept running after the key while the state stayed on
        // the share screen.
        final int tick = opening.frameTick;
        Game.key(Game.FIRE);
        Game.waitFor("a few more frames", new Game.Condition() {
            public boolean holds() { return ((GameScreen3) Game.game.currentScreen).frameTick > tick + 5; }
        });
        assertEquals(opening.stateShare, opening.state);
        assertTrue(Game.game.currentScreen instanceof GameScreen3);
    }

    @Test
    public void paidStartShowsTheIntroThenTheTitleMenu() throws Exception {
        Game.start(3);
        // Waiting until the offset is past 3 makes sure the intro is scrolling before key 1 leaves
        // it.
        Game.waitFor("the intro scrolling", new Game.Condition() {
            public boolean holds() { return Game.game.currentScreen instanceof StoryScreen && StoryScreen.instance.scrollOffset > 3; }
        });
        assertEquals(7, Game.game.screenId);
        assertTrue(((String) StoryScreen.instance.introLines.elementAt(0)).startsWith("北宋年间"));
        Game.key('1');
        Game.waitFor("the title menu", new Game.Condition() {
            public boolean holds() { return Game.game.currentScreen instanceof PaymentScreen; }
        });
        assertEquals(1, Game.game.screenId);
    }
}
