import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OpeningTest {

    @Test
    public void splashMovesOnToTheRevealSlides() throws Exception {
        Game.start(-1);
        GameScreen3 opening = (GameScreen3) Game.game.currentState;
        assertEquals(opening.stateSplash, opening.state);
        Game.key(Game.FIRE);
        Game.waitFor("the reveal slides", new Game.Condition() {
            public boolean holds() { return ((GameScreen3) Game.game.currentState).state == 6; }
        });
        assertTrue(Game.game.currentState instanceof GameScreen3);
    }
}
