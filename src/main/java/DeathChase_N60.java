import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet that starts the game. It builds the menu and the race screen, keeps the unlocked level
 * in a record store, and runs the loop that ticks whichever of the two is shown.
 */
public final class DeathChase_N60 extends MIDlet implements Runnable {

    /**
     * Which page the menu shows next: 0 the start page, 15 the race left by the menu key, 17 the
     * game complete, 18 game over.
     */
    static int screenState;

    Display display;
    MenuCanvas menuCanvas;
    GameScreen gameScreen;
    Font hudFont;
    int screenWidth;
    int screenHeight;

    /**
     * The loop runs while this names it; pauseApp and destroyApp clear it.
     */
    Thread loop;

    public void startApp()
    {
        // A resume after pauseApp keeps both screens as they were and only restarts the loop.
        if(menuCanvas == null)
        {
            screenState = 0;
            display = Display.getDisplay(this);
            hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            menuCanvas = new MenuCanvas(this);
            // The menu is full-screen too, so its size is the one GameScreen copies.
            screenWidth = menuCanvas.getWidth();
            screenHeight = menuCanvas.getHeight();
            try
            {
                RecordStore store = RecordStore.openRecordStore("progress", true);
                if(store.getNumRecords() > 0)
                {
                    menuCanvas.unlockedLevel = store.getRecord(1)[0];
                }
                store.closeRecordStore();
            }
            catch(Exception exception)
            {
                System.out.println("Error in progress loading" + exception);
            }
            gameScreen = new GameScreen(this);
            display.setCurrent(menuCanvas);
        }
        loop = new Thread(this);
        loop.start();
    }

    public void pauseApp()
    {
        loop = null;
    }

    public void destroyApp(boolean unconditional)
    {
        loop = null;
    }

    /**
     * About 15 ticks a second: the race paints once per tick, and otherwise the menu repaints so
     * that its banner moves.
     */
    public void run()
    {
        while(loop == Thread.currentThread())
        {
            if(display.getCurrent() == gameScreen)
            {
                gameScreen.refresh();
            } else
            {
                menuCanvas.repaint();
            }
            try
            {
                Thread.sleep(66);
            }
            catch(InterruptedException exception)
            {
                return;
            }
        }
    }

    /**
     * Writes the unlocked level as the store's first record.
     */
    final void saveProgress()
    {
        byte[] data = {
                menuCanvas.unlockedLevel
        };
        try
        {
            RecordStore store = RecordStore.openRecordStore("progress", true);
            if(store.getNumRecords() > 0)
            {
                store.setRecord(1, data, 0, 1);
            } else
            {
                store.addRecord(data, 0, 1);
            }
            store.closeRecordStore();
        }
        catch(Exception exception)
        {
            System.out.println("Error in progress saving" + exception);
        }
    }
}
