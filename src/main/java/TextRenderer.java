import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Outlined text for the level-up screen, readable over any background.
 */
final class TextRenderer {

    static Font font;

    static void init()
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    /**
     * Draws text centred on x with its top at y, in the second colour with a one-pixel outline in
     * the first. Anchor 17 is TOP|HCENTER.
     */
    static void drawText(Graphics g, String text, int x, int y, int r1, int g1, int b1, int r2, int g2, int b2)
    {
        g.setFont(font);
        g.setColor(r1, g1, b1);
        for(int i = -1; i <= 1; i++)
        {
            for(int j = -1; j <= 1; j++)
            {
                if(i != 0 || j != 0)
                {
                    g.drawString(text, x + i, y + j, 17);
                }
            }
        }
        g.setColor(r2, g2, b2);
        g.drawString(text, x, y, 17);
    }
}
