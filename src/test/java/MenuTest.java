/*
 * Ends a run both ways, game over and game complete, then checks that any key returns to the start
 * page and that New game rebuilds a clean level 1. A second test leaves the race with the menu key
 * and resumes it with Continue.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The menu's pages, as the race hands the display to them.
 */
public class MenuTest {

    @Test
    public void newGameFromGameOverAndFromGameCompleteIsACleanLevelOne() throws Exception
    {
        Phone phone = new Phone("memory");
        phone.newGame();
        GameScreen game = phone.game;
        // Damage 100 explodes the player, in mode 99, then shows game over.
        game.damage = 100;
        game.playerAction = 4;
        phone.tick(23);
        assertSame(phone.midlet.menuCanvas, phone.shown());
        assertEquals(18, DeathChase_N60.screenState);
        assertEquals(99, game.screenMode);
        startAgain(phone);

        // Winning level 3 leaves state at 1 and shows the game complete page.
        game.level = 3;
        game.levelScore1 = 40;
        // The scores are set above zero so that the zero sum in startAgain proves New game cleared
        // them.
        game.score = 90;
        game.state = 1;
        phone.tick(1);
        assertSame(phone.midlet.menuCanvas, phone.shown());
        assertTrue(phone.menuText().contains("GAME COMPLETE"));
        startAgain(phone);
    }

    private static void startAgain(Phone phone) throws Exception
    {
        // KEY_NUM0 is not a key the menu handles, which shows that any key leaves page 17 or 18.
        phone.midlet.menuCanvas.keyPressed(Canvas.KEY_NUM0);
        assertEquals(0, DeathChase_N60.screenState);
        phone.newGame();
        GameScreen game = phone.game;
        assertEquals(1, game.level);
        assertEquals(0, game.state);
        assertEquals(1, game.screenMode);
        assertEquals(0, game.score + game.levelScore1 + game.levelScore2 + game.levelScore3);
        assertEquals(0, game.damage);
        assertEquals(52, game.playerX);
        assertEquals(0, game.playerAction);
        assertFalse(game.paused);
        // A countdown of 99 appears as tens digit 9 and ones digit 9, which choose refreshes
        // through updateHudDigits.
        assertEquals(99, game.timeLeft);
        assertEquals(9, game.tensDigit);
        assertEquals(9, game.onesDigit);
    }

    @Test
    public void menuKeyLeavesForPageFifteenAndContinueResumesTheRace() throws Exception
    {
        Phone phone = new Phone("memory");
        phone.newGame();
        phone.clearRoad();
        GameScreen game = phone.game;
        game.keyPressed(Canvas.KEY_NUM6);
        phone.tick(3);
        game.keyReleased(Canvas.KEY_NUM6);
        game.damage = 20;
        game.keyPressed(-6);
        assertSame(phone.midlet.menuCanvas, phone.shown());
        assertEquals(15, DeathChase_N60.screenState);
        assertTrue(phone.menuText().startsWith("Continue\nNew game\nExit"));
        int scrollOffset = game.scrollOffset;
        int frameCounter = game.frameCounter;
        // Continue is selected here because showNotify set selected to the first entry, which is 0
        // on page 15.
        phone.midlet.menuCanvas.keyPressed(Canvas.KEY_NUM5);
        assertSame(game, phone.shown());
        // Showing the race again paints it once, and it goes on from where it was left.
        phone.awaitPaint(frameCounter);
        // One more frame and one 10-pixel scroll step show the race was neither restarted nor
        // stepped twice; 76 and 20 are the values from before it was left.
        assertEquals(frameCounter + 1, game.frameCounter);
        assertEquals(scrollOffset + 10, game.scrollOffset);
        assertEquals(76, game.playerX);
        assertEquals(20, game.damage);
        assertEquals(1, game.level);
    }
}
