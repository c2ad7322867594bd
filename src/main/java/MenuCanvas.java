import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu the race hands the display to. Its page follows the MIDlet's screenState: the start
 * page, the race left by the menu key (15), the game complete (17) and game over (18).
 */
final class MenuCanvas extends FullCanvas {

    static final String[] ENTRIES = {
            "Continue", "New game", "Exit"
    };

    DeathChase_N60 game;
    /**
     * Two frames, alternated by frameTimer; the level-up screen draws them too.
     */
    Image[] bannerFrames;
    /**
     * Counts menu paints to pick the banner frame; GameScreen clears it when a level begins.
     */
    int frameTimer;
    /**
     * The highest level reached, less one; the MIDlet saves and loads it.
     */
    byte unlockedLevel;
    /**
     * Index into ENTRIES. Only page 15 offers Continue, so elsewhere it starts at 1.
     */
    int selected = 1;

    MenuCanvas(DeathChase_N60 midlet)
    {
        game = midlet;
        bannerFrames = new Image[2];
        try
        {
            this.bannerFrames[0] = Image.createImage("/banner1.png");
            this.bannerFrames[1] = Image.createImage("/banner2.png");
        }
        catch(Exception exception)
        {
            System.out.println("Error in image loading" + exception);
        }
    }

    private int firstEntry()
    {
        return DeathChase_N60.screenState == 15 ? 0 : 1;
    }

    public final void showNotify()
    {
        selected = firstEntry();
    }

    public final void paint(Graphics g)
    {
        frameTimer++;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Each banner frame stays for four paints. Anchor 17 is TOP|HCENTER.
        g.drawImage(bannerFrames[frameTimer / 4 % 2], getWidth() / 2, 0, 17);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(255, 255, 255);
        if(DeathChase_N60.screenState == 17 || DeathChase_N60.screenState == 18)
        {
            g.drawString(DeathChase_N60.screenState == 17 ? "GAME COMPLETE" : "GAME OVER", getWidth() / 2, 80, 17);
            g.drawString("SCORE: " + game.gameScreen.score, getWidth() / 2, 105, 17);
            g.drawString("Press any key", getWidth() / 2, 150, 17);
            return;
        }
        for(int i = firstEntry(); i < ENTRIES.length; i++)
        {
            if(i == selected)
            {
                g.setColor(255, 0, 0);
            } else
            {
                g.setColor(255, 255, 255);
            }
            g.drawString(ENTRIES[i], getWidth() / 2, 80 + 25 * i, 17);
        }
    }

    public final void keyPressed(int keyCode)
    {
        // Any key leaves the game complete and game over pages for the start page.
        if(DeathChase_N60.screenState == 17 || DeathChase_N60.screenState == 18)
        {
            DeathChase_N60.screenState = 0;
            repaint();
            return;
        }
        switch(keyCode)
        {
            case KEY_NUM2:
            case -1:
                if(selected > firstEntry())
                {
                    selected--;
                }
                break;

            case KEY_NUM8:
            case -2:
                if(selected < ENTRIES.length - 1)
                {
                    selected++;
                }
                break;

            case KEY_NUM5:
            case -5:
                choose();
                break;
        }
        repaint();
    }

    private void choose()
    {
        GameScreen screen = game.gameScreen;
        switch(selected)
        {
            case 0: // Continue: the race as it was left
                game.display.setCurrent(screen);
                break;

            case 1: // New game: a clean level 1, whatever state the last race ended in
                screen.unloadAssets();
                screen.resetGame();
                screen.updateHudDigits();
                screen.state = 0;
                screen.paused = false;
                screen.playerAction = 0;
                game.display.setCurrent(screen);
                break;

            case 2:
                game.destroyApp(true);
                game.notifyDestroyed();
                break;
        }
    }
}
