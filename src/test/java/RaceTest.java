/*
 * Plays each part of the race from a fresh New game with the road cleared, where one call of paint
 * through Phone counts as one tick. The checks rest on the race's own counts: 10 pixels of scroll
 * per paint at normal pace, the countdown falling every fifteenth paint, 10 damage a crash, and
 * fixed lengths for pickups, explosions and the level-up screen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * Each job of the race, played from New game with the keys a player presses, one paint a tick.
 */
public class RaceTest {

    Phone phone;
    GameScreen game;

    @Before
    public void newGame() throws Exception
    {
        phone = new Phone("memory");
        phone.newGame();
        game = phone.game;
        phone.clearRoad();
        // The paint that newGame waits for has already been counted, so zeroing the counter lets
        // the countdown checks start from a known frame.
        game.frameCounter = 0;
    }

    @Test
    public void theTrackAdvancesTheRivalRacesAndTheCountdownFalls()
    {
        int scrollOffset = game.scrollOffset;
        int scrollPos = game.scrollPos;
        // Fourteen paints leave the countdown at 99 and the fifteenth drops it, while the scroll
        // gains 15 × 10 = 150 and the rival must gain at least 9 × 14 = 126.
        phone.tick(14);
        assertEquals(99, game.timeLeft);
        phone.tick(1);
        assertEquals(scrollOffset + 150, game.scrollOffset);
        assertTrue(game.scrollPos >= scrollPos + 9 * 14);
        assertEquals(98, game.timeLeft);
        assertEquals(9, game.tensDigit);
        assertEquals(8, game.onesDigit);
    }

    @Test
    public void steeringKeysMoveWithinTheLaneAndChangePace()
    {
        game.keyPressed(Canvas.KEY_NUM4);
        phone.tick(3);
        assertEquals(44, game.playerX);
        game.keyReleased(Canvas.KEY_NUM4);
        game.keyPressed(-4);
        phone.tick(10);
        assertEquals(108, game.playerX);
        game.keyReleased(-4);
        assertEquals(0, game.playerAction);
        int scrollOffset = game.scrollOffset;
        game.keyPressed(Canvas.KEY_NUM2);
        phone.tick(1);
        // One paint with KEY_NUM2 held scrolls 15; the next, with -2 held, scrolls only 5 (total
        // 20); after release it is 10 again (total 30).
        assertEquals(scrollOffset + 15, game.scrollOffset);
        game.keyReleased(Canvas.KEY_NUM2);
        game.keyPressed(-2);
        phone.tick(1);
        assertEquals(scrollOffset + 20, game.scrollOffset);
        game.keyReleased(-2);
        phone.tick(1);
        assertEquals(scrollOffset + 30, game.scrollOffset);
    }

    @Test
    public void oneShotAtATimeExplodesTheEnemyItHits()
    {
        phone.placeEnemy(0, game.playerX, 40);
        game.keyPressed(Canvas.KEY_NUM5);
        assertEquals(1, game.shotActive);
        phone.tick(1);
        int shotY = game.shotY;
        game.keyPressed(-5);
        // Fire starts a shot at once, before any paint, and a second fire while that shot is in
        // flight leaves it where it is.
        assertEquals(shotY, game.shotY);
        phone.tick(2);
        assertEquals(2, game.enemyState[0]);
        assertEquals(0, game.shotActive);
        // State 2 holds through five more paints and becomes 1 on the next, so the explosion lasts
        // up to the eighth paint and ends on the ninth.
        phone.tick(5);
        assertEquals(2, game.enemyState[0]);
        phone.tick(1);
        assertEquals(1, game.enemyState[0]);
    }

    @Test
    public void crashesAddDamageAndAHundredEndsTheRun() throws Exception
    {
        phone.placeEnemy(0, game.playerX, game.playerY - 10);
        phone.tick(1);
        assertEquals(10, game.damage);
        assertEquals(0, game.speed);
        assertEquals(1, game.flashFlag);
        assertEquals(1, game.enemyState[0]);
        // The crash stops the car and starts the flash, and after 30 more paints both have
        // recovered.
        phone.tick(30);
        assertEquals(0, game.flashFlag);
        assertEquals(10, game.speed);

        // Two crashes in one paint take damage from 90 past 100, which ends the run all the same.
        game.damage = 90;
        phone.placeEnemy(0, game.playerX, game.playerY - 10);
        phone.placeEnemy(1, game.playerX, game.playerY - 10);
        phone.tick(1);
        assertEquals(110, game.damage);
        assertEquals(99, game.screenMode);
        // The crash paint plus these 22 make the same 23 paints that MenuTest waits for game over.
        phone.tick(22);
        assertEquals(18, DeathChase_N60.screenState);
        assertSame(phone.midlet.menuCanvas, phone.shown());
        assertTrue(phone.menuText().contains("GAME OVER\nSCORE: 1\n"));
    }

    @Test
    public void pickupsGiveSpeedLifeAndStar()
    {
        phone.placePickup(4);
        phone.tick(1);
        assertEquals(3, game.playerState);
        phone.placeEnemy(0, game.playerX, game.playerY - 10);
        // Pickup type 4 holds state 3 for 49 paints, during which a crash adds no damage, and the
        // 50th paint ends it.
        phone.tick(48);
        assertEquals(0, game.damage);
        assertEquals(3, game.playerState);
        phone.tick(1);
        assertEquals(0, game.playerState);

        phone.clearRoad();
        game.damage = 30;
        phone.placePickup(3);
        phone.tick(1);
        // Pickup type 3 takes 10 off the damage, here from 30 to 20.
        assertEquals(20, game.damage);
        // The life state lasts until its pickup has left the screen.
        phone.tick(9);
        assertEquals(0, game.playerState);

        phone.placePickup(2);
        phone.tick(1);
        int scrollOffset = game.scrollOffset;
        phone.tick(51);
        // Pickup type 2 gives 20 scroll per paint for the 51 paints after the one that collects
        // it, and the next paint is back to 10.
        assertEquals(scrollOffset + 51 * 20, game.scrollOffset);
        phone.tick(1);
        assertEquals(scrollOffset + 51 * 20 + 10, game.scrollOffset);
        // The speed state ends with its boost, so later pickups show again.
        assertEquals(0, game.playerState);
    }

    @Test
    public void finishingFirstLevelsUpThroughLevelThreeToGameComplete() throws Exception
    {
        win();
        // gameText is itself the first level-up paint, so with the four below the next level
        // starts on the fifth.
        String levelUp = phone.gameText();
        assertTrue(levelUp, levelUp.contains("LEVEL UP\n"));
        assertTrue(levelUp, levelUp.contains("TIME BONUS: " + game.timeBonus + "\n"));
        assertTrue(levelUp, levelUp.contains("Loading next terrain...\n"));
        Object levelOnePlayer = game.playerStand;
        phone.tick(4);
        assertEquals(2, game.level);
        assertEquals(0, game.state);
        assertEquals(0, game.scrollOffset);
        assertNotNull(game.playerStand);
        assertNotSame(levelOnePlayer, game.playerStand);
        phone.tick(1);
        assertEquals(10, game.scrollOffset);

        win();
        phone.tick(5);
        assertEquals(3, game.level);
        assertNotNull(game.trackSprite1);
        phone.tick(1);

        win();
        // On level 3 a single paint after the win goes to the game complete page instead of a
        // level-up screen.
        phone.tick(1);
        assertEquals(17, DeathChase_N60.screenState);
        assertSame(phone.midlet.menuCanvas, phone.shown());
        int score = game.levelScore1 + game.levelScore2 + game.levelScore3;
        assertTrue(score > 3);
        assertTrue(phone.menuText().contains("GAME COMPLETE\nSCORE: " + score + "\n"));
    }

    /**
     * Puts the player just short of the finish, well ahead of the rival, and plays on until the
     * level is won.
     */
    private void win()
    {
        phone.clearRoad();
        // The player stands 5 short of the same mark that the rival test uses for its finish, and
        // the rival is far behind; up to 20 paints allow for the level's closing steps.
        game.scrollOffset = 9995;
        game.scrollPos = 5000;
        for(int i = 0; i < 20 && game.state == 0; i++)
        {
            phone.tick(1);
        }
        assertEquals(1, game.state);
    }

    @Test
    public void theRivalFirstAtTheFinishDrivesOffToGameOver() throws Exception
    {
        // The reverse of win: the rival is now 5 short and the player far behind, so the next
        // paint sets mode 100.
        game.scrollPos = 9995;
        game.scrollOffset = 5000;
        phone.tick(1);
        assertEquals(100, game.screenMode);
        phone.tick(1);
        assertEquals(18, DeathChase_N60.screenState);
        assertSame(phone.midlet.menuCanvas, phone.shown());
        assertEquals(game.timeLeft, game.score);
        assertTrue(phone.menuText().contains("GAME OVER\nSCORE: " + game.timeLeft + "\n"));
    }

    @Test
    public void theCountdownReachingZeroIsGameOverAtOnce() throws Exception
    {
        game.timeLeft = 1;
        // Fourteen counted paints make the next one the fifteenth, which drops the countdown from
        // 1 to 0 and ends the run in that same paint.
        game.frameCounter = 14;
        phone.tick(1);
        assertEquals(18, DeathChase_N60.screenState);
        assertSame(phone.midlet.menuCanvas, phone.shown());
    }

    @Test
    public void pauseFreezesTheRaceAndRefusesFireAndMenu() throws Exception
    {
        game.keyPressed(Canvas.KEY_POUND);
        assertTrue(phone.gameText().contains("PAUSED"));
        int scrollOffset = game.scrollOffset;
        int frameCounter = game.frameCounter;
        phone.tick(20);
        game.keyPressed(Canvas.KEY_NUM5);
        game.keyPressed(Canvas.KEY_STAR);
        assertEquals(scrollOffset, game.scrollOffset);
        assertEquals(frameCounter, game.frameCounter);
        assertEquals(0, game.shotActive);
        assertSame(game, phone.shown());
        // -7 resumes the race, and waiting for the repaint it requests keeps that paint from being
        // counted as the single tick below.
        game.keyPressed(-7);
        phone.awaitPaint(frameCounter);
        scrollOffset = game.scrollOffset;
        phone.tick(1);
        assertEquals(scrollOffset + 10, game.scrollOffset);
    }
}
