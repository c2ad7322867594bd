import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode and ends its loop, so that a test ticks the
 * game itself. As a Graphics it draws on an off-screen image and keeps the strings drawn.
 */
final class Phone extends Graphics {

    DeathChase_N60 midlet;
    GameScreen game;
    Graphics real;
    StringBuffer text = new StringBuffer();

    Phone(String rms) throws Exception
    {
        Headless.main(new String[] {
                "--rms", rms, "--appclassloader", "system", "DeathChase_N60"
        });
        midlet = (DeathChase_N60) MIDletBridge.getCurrentMIDlet();
        Thread loop = midlet.loop;
        midlet.pauseApp();
        loop.join();
        shown();
        game = midlet.gameScreen;
        real = Image.createImage(midlet.screenWidth, midlet.screenHeight).getGraphics();
    }

    /**
     * The screen shown, once the display has handled what came before, and the paint that
     * showing a screen asks for.
     */
    Object shown() throws InterruptedException
    {
        for(int i = 0; i < 2; i++)
        {
            CountDownLatch handled = new CountDownLatch(1);
            midlet.display.callSerially(handled::countDown);
            handled.await(10, TimeUnit.SECONDS);
        }
        return midlet.display.getCurrent();
    }

    /**
     * New game from the start page.
     */
    void newGame() throws InterruptedException
    {
        midlet.menuCanvas.keyPressed(Canvas.KEY_NUM5);
        if(shown() != game)
        {
            throw new AssertionError("New game did not show the race");
        }
        awaitPaint(0);
    }

    /**
     * Waits for the paint that showing the race, or its repaint, asks of the display, so that no
     * other paint than the test's own comes after.
     */
    void awaitPaint(int frameCounter) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while(game.frameCounter == frameCounter && System.currentTimeMillis() < end)
        {
            shown();
        }
    }

    /**
     * Moves every enemy and pickup far above the screen, so that only what a test places meets
     * the player.
     */
    void clearRoad()
    {
        for(int i = 0; i < game.enemyY.length; i++)
        {
            game.enemyY[i] = -3000;
        }
        game.bonusActive = 1;
        game.bonusY = -3000;
    }

    /**
     * Puts the enemy of a slot at x, y, as the first group draws it.
     */
    void placeEnemy(int slot, int x, int y)
    {
        game.enemyType[slot] = 0;
        game.enemyState[slot] = 0;
        game.enemyX[slot] = x;
        game.enemyY[slot] = y;
    }

    /**
     * Puts a pickup of the given type where the player meets it on the next paint.
     */
    void placePickup(int type)
    {
        game.bonusActive = 1;
        game.bonusType = type;
        game.bonusX = game.playerX;
        game.bonusY = game.playerY - game.speed;
    }

    void tick(int paints)
    {
        for(int i = 0; i < paints; i++)
        {
            game.paint(this);
        }
    }

    /**
     * What one paint of the race shows.
     */
    String gameText()
    {
        text.setLength(0);
        game.paint(this);
        return text.toString();
    }

    /**
     * What the menu shows now.
     */
    String menuText()
    {
        text.setLength(0);
        midlet.menuCanvas.paint(this);
        return text.toString();
    }

    public void drawString(String s, int x, int y, int anchor)
    {
        text.append(s).append('\n');
        real.drawString(s, x, y, anchor);
    }

    public void drawImage(Image image, int x, int y, int anchor)
    {
        real.drawImage(image, x, y, anchor);
    }

    public void fillRect(int x, int y, int width, int height)
    {
        real.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height)
    {
        real.drawRect(x, y, width, height);
    }

    public void setColor(int r, int g, int b)
    {
        real.setColor(r, g, b);
    }

    public void setFont(Font font)
    {
        real.setFont(font);
    }
}
