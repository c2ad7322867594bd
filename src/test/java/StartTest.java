/*
 * Starts the MIDlet under MicroEmulator to check that its own loop moves a started race and that
 * saved progress is read on a fresh start.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The MIDlet as MicroEmulator starts it: the menu, the loop, and the saved progress.
 */
public class StartTest {

    @Test
    public void theLoopRunsTheRaceThatNewGameStarts() throws Exception
    {
        Phone phone = new Phone("memory");
        assertSame(phone.midlet.menuCanvas, phone.shown());
        assertTrue(phone.menuText().contains("New game"));
        phone.newGame();
        assertEquals(1, phone.game.level);
        // startApp again, as after a pause, restarts the loop on the screens it built.
        phone.midlet.startApp();
        long end = System.currentTimeMillis() + 10000;
        // At 10 scroll per paint, 100 takes about ten 66 ms loop ticks; the 10-second limit stops
        // a dead loop from hanging the test.
        while(phone.game.scrollOffset < 100 && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        phone.midlet.destroyApp(true);
        assertTrue("the race did not advance by itself", phone.game.scrollOffset >= 100);
    }

    @Test
    public void fireOnLevelTwoSavesProgressForTheNextStart() throws Exception
    {
        // Deleting the emulator's stored files makes the file-backed record store start empty, so
        // the first start reads level 0.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        Phone first = new Phone("file");
        assertEquals(0, first.midlet.menuCanvas.unlockedLevel);
        first.newGame();
        first.game.level = 2;
        first.game.keyPressed(Canvas.KEY_NUM5);
        // The second Phone's startApp reads the record that the fire press wrote on level 2, which
        // stores level 2 less one.
        assertEquals(1, new Phone("file").midlet.menuCanvas.unlockedLevel);
    }

    private static void delete(File file)
    {
        File[] files = file.listFiles();
        for(int i = 0; files != null && i < files.length; i++)
        {
            delete(files[i]);
        }
        file.delete();
    }
}
