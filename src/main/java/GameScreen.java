/*
 * Runs one race of a three-level top-down chase game on a Nokia full-screen canvas, where paint()
 * both advances and draws the game, so every delivered repaint is one tick. The constructor and
 * the level loaders fill the image fields. keyPressed and keyReleased set playerAction, the shot
 * and the pause flag. paint dispatches on state and screenMode to scroll the track, move the npc
 * and four enemy slots, apply pickups and crashes, and count down the timer. Reaching 10000
 * distance, running out of time or taking 100 damage leads to an end mode. Finishing level 1 or 2
 * loads the next level through resetGame; other outcomes hand control to the MIDlet's menuCanvas
 * via DeathChase_N60.screenState.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends the Nokia FullCanvas so the game owns the whole display. Most drawing uses anchor 20
 * (TOP|LEFT). Explosions, hit effects and shots use anchor 3 (HCENTER|VCENTER), so they are
 * centred on their point.
 */
final class GameScreen extends FullCanvas {

    /**
     * Second animation frame for enemy types 5 and 6 on level 3. Only the constructor and
     * unloadAssets load it; the level loaders leave it as it is.
     */
    Image enemySprite3;
    Random random;

    // Loaded image references (level-specific sprites)
    Image bgFar;
    Image bgNear;
    Image panelSprite;
    Image sideLine;
    Image playerStand;
    Image playerLeft;
    Image playerRight;
    Image frameSprite;
    Image sideLeft;
    Image sideRight;
    Image starSprite1;
    Image starSprite2;
    Image starSprite3;

    /**
     * Owning MIDlet. It supplies the screen size, hudFont, display and menuCanvas, and it receives
     * progress saves when the fire key is pressed.
     */
    DeathChase_N60 game;
    Image npcSprite;
    Image smokeSprite1;
    Image smokeSprite2;
    Image smokeSprite3;
    Image shadowSprite;
    Image trackSprite1;
    Image trackSprite2;

    // Sprite arrays
    Image[] bulletSprites;
    /**
     * Sprite for enemy types 0–2. On every level its size also gives the box used for their shot
     * and crash tests.
     */
    Image enemySprite1;

    // Bonus item images
    Image[] starBonus;
    Image[] lifeIcons;

    // Enemy sprites (extended set)
    Image enemySprite2;
    Image enemySprite4;

    /**
     * Drawn 10000 px above the player's row, so it scrolls into place exactly at the finish
     * distance.
     */
    Image finishLine;

    /**
     * Indexed by a single decimal digit, so tensDigit and onesDigit must stay within 0..9 whenever
     * the HUD is drawn.
     */
    Image digitSprites[];

    // Explosion / FX frames
    Image boomSprite1;
    /**
     * Six frames of the lose explosion that paint plays in screenMode 99, centred on the player's
     * last position.
     */
    Image boomSprite2;
    Image boomSprite3;
    Image boomSprite4;
    Image boomSprite5;
    Image boomSprite6;
    /**
     * Three frames cycled by a flying shot. fireball1's size is also the shot's box in every hit
     * test, whichever frame is showing.
     */
    Image fireball1;
    Image fireball2;
    Image fireball3;
    /**
     * Three frames of the small explosion drawn where a shot hit an enemy.
     */
    Image fxSprite1;
    Image fxSprite2;
    Image fxSprite3;
    /**
     * Four HUD icons cycled by hudFrame during racing. The end modes show only the first.
     */
    Image levelIcon1;
    Image levelIcon2;
    Image levelIcon3;
    Image levelIcon4;
    /**
     * Level-3 animation frames for the npc and for enemy types 3–4; only loadLevel3 loads them.
     */
    Image npcFrame1;
    Image npcFrame2;
    /**
     * Level-3 animation frames for enemy types 5–6; only loadLevel3 loads them.
     */
    Image enemyFrame1;
    Image enemyFrame2;

    // Level and scoring
    byte level;
    /**
     * Running total over the levels played so far. computeScore rebuilds it from the per-level
     * scores below.
     */
    int score;
    /**
     * Per-level scores kept so computeScore can sum them when a later level ends. unloadAssets
     * clears them.
     */
    int levelScore1;
    int levelScore2;
    int levelScore3;

    /**
     * Outer phase: 0 racing, with the sub-phase in screenMode; 1 the level-up banner; 2 a
     * one-paint hand-off that paint turns back into 0.
     */
    byte state;
    /**
     * Racing sub-phase while state is 0: 1 normal driving, 99 the explosion after losing, 98 the
     * npc driving off, 100 the finish run-out. The key handlers act only while it is above 0.
     */
    int screenMode;
    /**
     * Score of the level just finished, shown on the level-up banner. computeScore sets it for
     * levels 1 and 2.
     */
    int timeBonus;

    /**
     * While set, paint draws only the banner and changes no state, and keyPressed ignores the fire
     * and menu keys. The pound or -7 key toggles it.
     */
    boolean paused;
    boolean busy;

    // Frame counters
    int frameCounter;
    /**
     * 1 while a shot is in flight. Firing requires 0, so only one shot exists at a time.
     */
    int shotActive;
    /**
     * Cycles 0, 1, 2 to pick the three fireball frames. It is cleared when the shot leaves the top
     * or hits.
     */
    int shotFrame;

    // Collision flags
    boolean crashHit;
    /**
     * These hit flags only carry one overlap result to the next line and are cleared right after
     * use, so they hold nothing between paints.
     */
    boolean speedPickupHit;
    boolean shotHit;
    boolean lifePickupHit;
    boolean starPickupHit;

    // Player position
    int playerX = 52;
    /**
     * The player's screen row. It stays fixed while racing and changes only in the finish run-out
     * or when the lose explosion moves the player to -500.
     */
    int playerY = 134;
    /**
     * The npc's base row. Its screen row is npcY + scrollRel, so it drifts up or down as its
     * distance scrollPos pulls ahead of or falls behind scrollOffset.
     */
    int npcY = 134;
    /**
     * The player's forward step per paint, and the step by which enemies and bonus items fall. It
     * is 10 normally and 20 during a speed pickup; a crash resets it to 0 and it climbs back by 2.
     */
    int speed;
    /**
     * The npc's forward step per paint. advanceScroll picks it again at random on every call.
     */
    int scrollDelta;
    /**
     * Distance covered by the npc. It is compared with scrollOffset to place the npc on screen
     * and, at the finish, to decide who was ahead.
     */
    int scrollPos;
    /**
     * Distance covered by the player. Every world layer is drawn at an offset taken from it, and
     * 10000 is the finish.
     */
    int scrollOffset;
    /**
     * scrollOffset minus scrollPos, taken before the npc's latest step. A positive value pushes
     * the npc down the screen, a negative one pulls it up.
     */
    int scrollRel;

    // Screen / projectile coords
    int explosionX;
    int explosionY;
    /**
     * Shot position in screen pixels, where the shot is drawn centred. A hit sets both to -500 so
     * later slots in the same loop cannot register it again.
     */
    int shotX;
    int shotY;
    int npcDefaultY = -210;

    // Timers
    int deathTimer;
    /**
     * 0 until drawEnemies has rolled the first types and columns for the four slots. resetGame
     * sets it back to 0.
     */
    int spawnInit;
    /**
     * 0 normal; 1 speed pickup running; 2 life pickup taken; 3 star pickup, which skips crash
     * tests and flickers a shadow for 50 paints. Bonus items are drawn and can be collected only
     * in state 0.
     */
    int playerState;
    /**
     * 0 means drawEnemies rolls a new bonus on its next call; 1 while an item, or an empty turn,
     * is falling.
     */
    int bonusActive;
    /**
     * 0 and 1 give no item, 2 is the speed pickup, 3 the life pickup and 4 the star pickup.
     */
    int bonusType;
    /**
     * Rises by 10 per crash and falls by 10 per life pickup when above 0. At 100 the race is lost,
     * and the HUD bar fills damage / 2 of its 50 pixels.
     */
    int damage;
    /**
     * 1 while the player recovers from a crash. Speed climbs back from 0, and the up and down
     * actions are refused until speed is 10 again.
     */
    int flashFlag;

    // Bonus item positions
    int bonusX;
    /**
     * Screen row of the bonus item. Real items start at -500, so at speed 10 they take 50 paints
     * to reach row 0, and the turn ends at 208.
     */
    int bonusY;
    /**
     * Shared by the lose explosion in paint and by every enemy hit effect in drawEnemies, so those
     * animations all step the same counter.
     */
    int explodeFrame;
    /**
     * -100 when no speed pickup is running; it counts 0..50 during one. The up and down actions
     * are accepted only while it is negative.
     */
    int speedTimer = -100;

    // Player movement state
    int playerAction;
    /**
     * Alternates 0 and 1 on each paint of levels 1 and 2 to swap between the two background
     * images.
     */
    int bgFlip;
    /**
     * Countdown from 99 that also becomes the level's score. It drops by 1 every 15 normal racing
     * paints.
     */
    int timeLeft;
    /**
     * HUD digits of timeLeft. Only updateHudDigits changes them, so they lag until it runs.
     */
    int onesDigit;
    int tensDigit;

    // Animation helpers
    int npcFrame;
    /**
     * Cycles 0..7. Each pair of values shows one of the four level icons, two paints each.
     */
    int hudFrame;
    /**
     * Cycles 0..5 for the level-3 two-frame animation of enemy types 5–6. It steps once for each
     * such enemy drawn, not once per paint.
     */
    int animFrame;
    /**
     * Alternates 0 and 1 to pick the banner frame on the level-up screen.
     */
    int levelUpFrame;
    /**
     * Counts level-up paints. At 5 the next level loads and the counter returns to 0.
     */
    int levelUpCount;

    // Screen height (set on init)
    int height;

    // Active enemy tracking arrays
    int enemyX[] = {
            -250, -250, -250, -250
    };
    /**
     * Four enemy slots are kept in parallel arrays indexed by slot. Their starting rows are 50
     * apart, so the slots arrive in turn: at speed 10 on level 1 the first reaches row -20 after
     * 19 paints and each later one 5 paints after that.
     */
    int enemyY[] = {
            -210, -260, -310, -360
    };
    /**
     * 0 live (drawn and hit-tested), 1 removed until the slot respawns, 2 exploding at its hit
     * snapshot.
     */
    int enemyState[] = {
            0, 0, 0, 0
    };

    // Enemy hit position snapshots
    int enemyHitX[] = {
            -210, -260, -310, -360
    };
    /**
     * Where the shot was when it hit. The effect stays at that point while the slot's row keeps
     * falling underneath it.
     */
    int enemyHitY[] = {
            -210, -260, -310, -360
    };
    /**
     * Values 0–2, 3–4 and 5–6 pick one of three enemy sprites. The first roll gives 0..6, a
     * respawn gives 0..8.
     */
    int enemyType[] = {
            0, 0, 0, 0
    };
    /**
     * Smoke and animation counters. drawEnemies uses entries 0, 1 and 2 as one counter per sprite
     * group; a respawn clears the entry for the respawning slot.
     */
    int enemyFrame[] = {
            0, 0, 0, 0
    };

    // Default enemy values (used to reset on level load)
    int defaultEnemyX[] = {
            -250, -250, -250, -250
    };
    /**
     * Default arrays that resetGame copies into fresh arrays. They are only read, so every reset
     * starts from the same layout.
     */
    int defaultEnemyY[] = {
            -210, -260, -310, -360
    };
    int defaultEnemyState[] = {
            0, 0, 0, 0
    };
    int defaultHitX[] = {
            -210, -260, -310, -360
    };
    int defaultHitY[] = {
            -210, -260, -310, -360
    };
    int defaultType[] = {
            0, 0, 0, 0
    };
    int defaultFrame[] = {
            0, 0, 0, 0
    };

    // Display dimensions
    int width;

    // Initialization flag
    boolean initialized;

    // ----------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------
    public GameScreen(
            DeathChase_N60 midlet)
    {
        // Start in normal racing with a full countdown. Level, state and score keep their field
        // defaults until other methods set them.
        screenMode = 1;

        timeLeft = 99;

        // One generator serves enemy types and columns, bonus rolls and the npc's step sizes.
        random = new Random();
        game = midlet;
        // Screen size is copied once. paint still clears a fixed 250×250 area and places the HUD
        // at fixed coordinates.
        width = midlet.screenWidth;
        height = midlet.screenHeight;

        // One try block covers every load. The first image that fails stops all later loads in the
        // block, the exception is only printed, and the later fields stay null.
        try
        {
            // Level-1 images. loadLevel2, loadLevel3 and unloadAssets swap this same group of
            // fields, while the pickup, explosion, HUD and digit images loaded below stay for the
            // whole game.
            this.bgFar = Image.createImage("/bg11.png");
            this.bgNear = Image.createImage("/bg12.png");
            this.npcSprite = Image.createImage("/npc1.png");
            this.enemySprite1 = Image.createImage("/en11.png");
            this.enemySprite2 = Image.createImage("/en12.png");
            this.enemySprite4 = Image.createImage("/en13.png");
            this.enemySprite3 = Image.createImage("/en311.png");
            this.playerStand = Image.createImage("/player1.png");
            this.playerLeft = Image.createImage("/player1l.png");
            this.playerRight = Image.createImage("/player1r.png");
            this.sideLeft = Image.createImage("/side1l.png");
            this.sideRight = Image.createImage("/side1r.png");
            this.sideLine = Image.createImage("/sline1.png");
            this.smokeSprite1 = Image.createImage("/sm1.png");
            this.smokeSprite2 = Image.createImage("/sm2.png");
            this.smokeSprite3 = Image.createImage("/sm3.png");
            this.starSprite1 = Image.createImage("/st1.png");
            this.starSprite2 = Image.createImage("/st2.png");
            this.starSprite3 = Image.createImage("/st3.png");
            this.frameSprite = Image.createImage("/frame.png");
            // Two frames each for the speed, life and star pickups. drawEnemies alternates them on
            // even and odd frameCounter values.
            bulletSprites = new Image[2];
            this.bulletSprites[0] = Image.createImage("/su.png");
            this.bulletSprites[1] = Image.createImage("/su1.png");
            this.starBonus = new Image[2];
            this.lifeIcons = new Image[2];
            this.lifeIcons[0] = Image.createImage("/life.png");
            this.starBonus[0] = Image.createImage("/star.png");
            this.lifeIcons[1] = Image.createImage("/life1.png");
            this.starBonus[1] = Image.createImage("/star1.png");
            this.boomSprite1 = Image.createImage("/bz1.png");
            this.boomSprite2 = Image.createImage("/bz2.png");
            this.boomSprite3 = Image.createImage("/bz3.png");
            this.boomSprite4 = Image.createImage("/bz4.png");
            this.boomSprite5 = Image.createImage("/bz5.png");
            this.boomSprite6 = Image.createImage("/bz6.png");
            this.fxSprite1 = Image.createImage("/fx1.png");
            this.fxSprite2 = Image.createImage("/fx2.png");
            this.fxSprite3 = Image.createImage("/fx3.png");
            this.fireball1 = Image.createImage("/f1.png");
            this.fireball2 = Image.createImage("/f2.png");
            this.fireball3 = Image.createImage("/f3.png");
            this.panelSprite = Image.createImage("/ps.png");
            this.shadowSprite = Image.createImage("/shd.png");
            this.finishLine = Image.createImage("/fline.png");
            this.levelIcon1 = Image.createImage("/lv1.png");
            this.levelIcon2 = Image.createImage("/lv2.png");
            this.levelIcon3 = Image.createImage("/lv3.png");
            this.levelIcon4 = Image.createImage("/lv4.png");
            // digitSprites[n] shows digit n. updateHudDigits produces the indexes.
            this.digitSprites = new Image[10];
            this.digitSprites[0] = Image.createImage("/0.png");
            this.digitSprites[1] = Image.createImage("/1.png");
            this.digitSprites[2] = Image.createImage("/2.png");
            this.digitSprites[3] = Image.createImage("/3.png");
            this.digitSprites[4] = Image.createImage("/4.png");
            this.digitSprites[5] = Image.createImage("/5.png");
            this.digitSprites[6] = Image.createImage("/6.png");
            this.digitSprites[7] = Image.createImage("/7.png");
            this.digitSprites[8] = Image.createImage("/8.png");
            this.digitSprites[9] = Image.createImage("/9.png");
        }
        catch(Exception exception)
        {
            System.out.println("Error in image loading" + exception);
        }
    }

    // ----------------------------------------------------------
    // Initialization
    // ----------------------------------------------------------
    public final void init()
    {
        // TextRenderer.init runs only once per GameScreen, however often the canvas is shown
        // again.
        if(!initialized)
        {
            TextRenderer.init();
            initialized = true;
        }
    }

    // ----------------------------------------------------------
    // Overlap / hit-detection helpers
    // ----------------------------------------------------------

    private static boolean overlaps(
            Image first, Image second,
            int x1, int y1, int x2, int y2)
    {
        // Box test for two sprites. The box has the first image's size at (x1, y1) and is tested
        // against the second image's size at (x2, y2); only the images' sizes are used. Each clause
        // is one arrangement of the first box's left and top edges relative to the second box.
        // Bounds are inclusive, so touching edges count. Example: a 20×30 box at (50, 100) against
        // a 15×15 box at (60, 120) passes the first clause, since 50 ≤ 60 ≤ 70 ≤ 75 and
        // 100 ≤ 120 ≤ 130 ≤ 135. Used for the player against an enemy.
        int w1 = first.getWidth();
        int h1 = first.getHeight();
        int w2 = second.getWidth();
        int h2 = second.getHeight();

        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        // The only clause with strict bounds. It accepts the first box lying wholly inside the
        // second: a 10×10 box at (57, 36) inside a 20×30 box at (50, 30) passes, since 50 < 57 <
        // 70, 67 < 70, 30 ≤ 36 ≤ 60 and 46 ≤ 60.
        if(x1 > x2 && x1 < x2 + w2 && x1 + w1 < x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        // Accepts the second box lying wholly inside the first, the case the clauses above leave
        // out when the first box is the larger one.
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        // The last arrangement is returned directly. A pair matching none of the clauses gives
        // false.
        return x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2;
    }

    /**
     * Same clauses as overlaps. It tests the player's standing sprite box against the speed
     * pickup's first frame, and a hit makes drawEnemies set playerState to 1.
     */
    private static boolean overlapsSpeedPickup(
            Image first, Image second,
            int x1, int y1, int x2, int y2)
    {
        int w1 = first.getWidth();
        int h1 = first.getHeight();
        int w2 = second.getWidth();
        int h2 = second.getHeight();

        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 > x2 && x1 < x2 + w2 && x1 + w1 < x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        return x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2;
    }

    /**
     * Same clauses as overlaps, after moving the first box 3 px left and 14 px up. The shot is
     * drawn centred on (shotX, shotY) with anchor 3, while the enemy box is top-left. With the
     * shot at (60, 50), the tested box starts at (57, 36).
     */
    private static boolean overlapsOffset(
            Image first, Image second,
            int x1, int y1, int x2, int y2)
    {
        int w1 = first.getWidth();
        int h1 = first.getHeight();
        int w2 = second.getWidth();
        int h2 = second.getHeight();
        // The shift is applied before the edge sums, so x1 + w1 and y1 + h1 are measured from the
        // moved corner.
        x1 -= 3;
        y1 -= 14;

        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 > x2 && x1 < x2 + w2 && x1 + w1 < x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        return x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2;
    }

    /**
     * Same clauses as overlaps, used for the player against the star pickup's second frame. A hit
     * gives playerState 3.
     */
    private static boolean overlapsStarPickup(
            Image first, Image second,
            int x1, int y1, int x2, int y2)
    {
        int w1 = first.getWidth();
        int h1 = first.getHeight();
        int w2 = second.getWidth();
        int h2 = second.getHeight();

        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 > x2 && x1 < x2 + w2 && x1 + w1 < x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        return x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2;
    }

    /**
     * Same clauses as overlaps, used for the player against the life pickup's second frame. A hit
     * gives playerState 2 and lowers damage.
     */
    private static boolean overlapsLifePickup(
            Image first, Image second,
            int x1, int y1, int x2, int y2)
    {
        int w1 = first.getWidth();
        int h1 = first.getHeight();
        int w2 = second.getWidth();
        int h2 = second.getHeight();

        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 > x2 && x1 < x2 + w2 && x1 + w1 < x2 + w2 && y1 >= y2 && y1 <= y2 + h2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
        {
            return true;
        }
        if(x1 <= x2 && x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2)
        {
            return true;
        }
        return x1 >= x2 && x1 <= x2 + w2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 && y1 + h1 >= y2 + h2;
    }

    // ----------------------------------------------------------
    // Canvas lifecycle
    // ----------------------------------------------------------

    public final void showNotify()
    {
        // Runs each time the canvas becomes visible. init itself prevents the text setup from
        // repeating.
        init();
    }

    // ----------------------------------------------------------
    // Main rendering
    // ----------------------------------------------------------

    public final void paint(Graphics g)
    {
        // All game state advances inside paint, so each paint is one game tick. While paused only
        // the banner is drawn, and the method returns before any counter or position changes.
        // Anchor 17 is TOP|HCENTER.
        if(paused)
        {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(255, 255, 255);
            // A white strip 20 px tall, centred vertically behind the text.
            g.fillRect(0, height / 2 - 10, width, 20);
            g.setColor(0, 0, 0);
            g.drawString("PAUSED", width / 2, height / 2 - 5, 17);
            return;
        }
        g.setColor(0, 0, 0);
        // Clears a fixed 250×250 square, not width×height, before anything else is drawn.
        g.fillRect(0, 0, 250, 250);
        // frameCounter advances only in normal racing. In the end modes every use of it, such as
        // the pickup frame choice in drawEnemies, sees a fixed value.
        if(screenMode == 1)
        {
            frameCounter++;
        }
        if(state == 0)
        {
            switch(screenMode)
            {
                case 1: // scroll screen
                    // Level 3 tiles bgFar vertically every 208 px at scrollOffset − 208·i and
                    // skips copies outside rows -258..208. With scrollOffset 500, only i = 2 (row
                    // 84) and i = 3 (row -124) are drawn.
                    if(level == 3)
                    {
                        for(int i = 0; i < 50; i++)
                        {
                            if(scrollOffset - 208 * i <= 208 && scrollOffset - 208 * i >= -258)
                            {
                                g.drawImage(bgFar, 19, scrollOffset - 208 * i, 20);
                            }
                        }

                    } else
                    {
                        // Levels 1 and 2 keep the background still and swap between bgFar and
                        // bgNear on alternate paints.
                        switch(bgFlip)
                        {
                            case 0:
                                g.drawImage(bgFar, 19, 0, 20);
                                bgFlip = 1;
                                break;

                            case 1:
                                g.drawImage(bgNear, 19, 0, 20);
                                bgFlip = 0;
                                break;
                        }
                    }
                    // Draw order sets the layering: track, finish line, npc smoke and sprite,
                    // enemies and pickups, player, then the HUD. Each later image covers earlier
                    // ones.
                    drawTrack(g);
                    // The finish line sits 10000 px above the player's row. At scrollOffset 10000
                    // it is drawn at row 134, the player's fixed row.
                    g.drawImage(finishLine, 43, -10000 + scrollOffset + 134, 20);
                    if(flashFlag == 0)
                    {
                        // Speed pickup: speedTimer running 0..50 gives 51 paints at speed 20.
                        // After that speed returns to 10, the timer to -100, and the speed state
                        // ends so that pickups show again.
                        if(speedTimer < 0 || speedTimer > 50)
                        {
                            speed = 10;
                            speedTimer = -100;
                            if(playerState == 1)
                            {
                                playerState = 0;
                            }

                        } else
                        {
                            speedTimer++;
                            speed = 20;
                        }

                    } else
                    {
                        // Crash recovery starts from speed 0 and adds 2 on every fifth
                        // frameCounter value, giving 2, 4, 6, 8, 10 over about 25 paints. Landing
                        // exactly on 10 ends it; speedTimer is already -100 because the crash set
                        // it.
                        if(frameCounter % 5 == 0)
                        {
                            speed += 2;
                        }
                        if(speed == 10)
                        {
                            flashFlag = 0;
                        }
                    }
                    // Actions 0, 4 and 6 advance by speed. Actions 2 and 8 use fixed steps of 15
                    // and 5, except during a star pickup or crash recovery, when they also use
                    // speed.
                    switch(playerAction)
                    {
                        case 0:
                            scrollOffset += speed;
                            break;

                        case 2:
                            if(playerState == 3 || flashFlag == 1)
                            {
                                scrollOffset += speed;
                            } else
                            {
                                scrollOffset += 15;
                            }
                            break;

                        case 4:
                            // The bound is checked before the step. On levels 1 and 2, steering
                            // left from 52 goes to 44 and stops, since 44 < 49; on level 3 it goes
                            // 52, 44, 36, 28.
                            if(level == 3 ? playerX >= 34 : playerX >= 49)
                            {
                                playerX -= 8;
                            }
                            scrollOffset += speed;
                            break;

                        case 6:
                            // Steering right on levels 1 and 2 goes 52, 60 … 100, 108 and stops;
                            // level 3 stops at 92.
                            if(level == 3 ? playerX <= 86 : playerX <= 100)
                            {
                                playerX += 8;
                            }
                            scrollOffset += speed;
                            break;

                        case 8:
                            if(playerState == 3 || flashFlag == 1)
                            {
                                scrollOffset += speed;
                            } else
                            {
                                scrollOffset += 5;
                            }
                            break;
                    }
                    // The counter runs 0..6 on level 1, 0..5 on level 2 and 0..4 on level 3. Each
                    // range of values picks one smoke frame for both the player and the npc, and a
                    // value outside every range draws none that paint.
                    switch(level)
                    {
                        case 1:
                            if(npcFrame > 5)
                            {
                                npcFrame = 0;
                            } else
                            {
                                npcFrame++;
                            }
                            if(npcFrame >= 0 && npcFrame <= 1)
                            {
                                g.drawImage(smokeSprite1, playerX + 5, playerY + 30, 20);
                                // The npc's smoke uses column 133 like its sprite, shifted down by
                                // its screen row npcY + scrollRel.
                                g.drawImage(smokeSprite1, 133, npcY + 26 + scrollRel, 20);
                            } else
                            if(npcFrame > 1 && npcFrame <= 3)
                            {
                                g.drawImage(smokeSprite2, playerX + 5, playerY + 30, 20);
                                g.drawImage(smokeSprite2, 133, npcY + 26 + scrollRel, 20);
                            } else
                            if(npcFrame > 3 && npcFrame <= 5)
                            {
                                g.drawImage(smokeSprite3, playerX + 5, playerY + 30, 20);
                                g.drawImage(smokeSprite3, 133, npcY + 26 + scrollRel, 20);
                            }
                            break;

                        case 2:
                            if(npcFrame > 4)
                            {
                                npcFrame = 0;
                            } else
                            {
                                npcFrame++;
                            }
                            if(npcFrame >= 0 && npcFrame <= 1)
                            {
                                g.drawImage(smokeSprite1, playerX - 16, playerY, 20);
                                g.drawImage(smokeSprite1, 118, npcY + scrollRel, 20);
                            } else
                            if(npcFrame > 1 && npcFrame <= 3)
                            {
                                g.drawImage(smokeSprite2, playerX - 16, playerY, 20);
                                g.drawImage(smokeSprite2, 118, npcY + scrollRel, 20);
                            } else
                            if(npcFrame > 3 && npcFrame <= 5)
                            {
                                g.drawImage(smokeSprite3, playerX - 16, playerY, 20);
                                g.drawImage(smokeSprite3, 118, npcY + scrollRel, 20);
                            }
                            break;

                        case 3:
                            if(npcFrame > 3)
                            {
                                npcFrame = 0;
                            } else
                            {
                                npcFrame++;
                            }
                            if(npcFrame >= 0 && npcFrame <= 1)
                            {
                                // On level 3 the npc shows npcFrame1 for counter values 0–1 and
                                // npcFrame2 for 2–4, in place of smoke.
                                g.drawImage(npcFrame1, 137, npcY + scrollRel + 27, 20);
                            } else
                            if(npcFrame > 1 && npcFrame <= 4)
                            {
                                g.drawImage(npcFrame2, 137, npcY + scrollRel + 27, 20);
                            }
                            break;
                    }
                    // The npc always sits in column 133; only its row moves.
                    g.drawImage(npcSprite, 133, npcY + scrollRel, 20);
                    drawEnemies(g);
                    // During a star pickup a shadow sprite flickers on even frameCounter values.
                    // deathTimer counts the star paints and after 50 clears playerState, which
                    // turns crash tests back on.
                    if(playerState == 3)
                    {
                        deathTimer++;
                        if(level == 3)
                        {
                            // On level 3 the player alternates playerStand and playerLeft on every
                            // paint, whatever the steering.
                            if(frameCounter % 2 == 0)
                            {
                                g.drawImage(playerStand, playerX, playerY, 20);
                            } else
                            {
                                g.drawImage(playerLeft, playerX, playerY, 20);
                            }
                            if(frameCounter % 2 == 0)
                            {
                                g.drawImage(shadowSprite, playerX - 7, playerY - 10, 20);
                            }
                        } else
                        {
                            switch(playerAction)
                            {
                                case 0:
                                case 2:
                                case 8:
                                    g.drawImage(playerStand, playerX, playerY, 20);
                                    if(frameCounter % 2 == 0)
                                    {
                                        g.drawImage(shadowSprite, playerX - 15, playerY - 10, 20);
                                    }
                                    break;

                                case 4:
                                    g.drawImage(playerLeft, playerX, playerY, 20);
                                    if(frameCounter % 2 == 0)
                                    {
                                        g.drawImage(shadowSprite, playerX - 15, playerY - 10, 20);
                                    }
                                    break;

                                case 6:
                                    if(frameCounter % 2 == 0)
                                    {
                                        g.drawImage(shadowSprite, playerX - 15, playerY - 10, 20);
                                    }
                                    g.drawImage(playerRight, playerX, playerY, 20);
                                    break;
                            }
                        }
                        if(deathTimer >= 50)
                        {
                            deathTimer = 0;
                            playerState = 0;
                        }

                    } else
                    {
                        if(level == 3)
                        {
                            if(frameCounter % 2 == 0)
                            {
                                g.drawImage(playerStand, playerX, playerY, 20);
                            } else
                            {
                                g.drawImage(playerLeft, playerX, playerY, 20);
                            }
                        } else
                        {
                            switch(playerAction)
                            {
                                case 0:
                                case 2:
                                case 8:
                                    g.drawImage(playerStand, playerX, playerY, 20);
                                    break;

                                case 4:
                                    g.drawImage(playerLeft, playerX, playerY, 20);
                                    break;

                                case 6:
                                    g.drawImage(playerRight, playerX, playerY, 20);
                                    break;
                            }
                        }
                    }
                    // advanceScroll runs after the npc has been drawn. This paint showed the npc
                    // at the previous scrollRel, and the new gap takes effect on the next paint.
                    advanceScroll(g);
                    g.setColor(255, 0, 0);
                    g.drawImage(frameSprite, 0, 0, 20);
                    // hudFrame runs 0..7; values 0–1, 2–3, 4–5 and 6–7 pick the four icons.
                    if(hudFrame > 6)
                    {
                        hudFrame = 0;
                    } else
                    {
                        hudFrame++;
                    }
                    if(hudFrame >= 0 && hudFrame <= 1)
                    {
                        g.drawImage(levelIcon1, 30, 190, 20);
                    } else
                    if(hudFrame > 1 && hudFrame <= 3)
                    {
                        g.drawImage(levelIcon2, 30, 190, 20);
                    } else
                    if(hudFrame > 3 && hudFrame <= 5)
                    {
                        g.drawImage(levelIcon3, 30, 190, 20);
                    } else
                    if(hudFrame > 5 && hudFrame <= 7)
                    {
                        g.drawImage(levelIcon4, 30, 190, 20);
                    }
                    g.drawImage(panelSprite, 3, 21, 20);
                    // One countdown tick every 15 racing paints. From 99, time runs out after 1485
                    // paints.
                    if(frameCounter % 15 == 0)
                    {
                        timeLeft--;
                        updateHudDigits();
                    }
                    // The digits are read from tensDigit and onesDigit, which change only when
                    // updateHudDigits runs.
                    g.drawImage(digitSprites[tensDigit], 158, 193, 20);
                    g.drawImage(digitSprites[onesDigit], 165, 193, 20);
                    g.setColor(255, 0, 0);
                    // The player's progress marker moves from row 151 at the start to row 21 at
                    // scrollOffset 10000, 13 px per 1000. At 5000 it sits at 151 − 65 = 86.
                    g.fillRect(5, 151 - (13 * scrollOffset) / 1000, 6, 6);
                    g.setColor(128, 128, 255);
                    // The npc marker uses the player's marker row. It is moved 2 px up while the
                    // npc is above the screen and 2 px down while it is below.
                    if(npcY + scrollRel >= 0 && npcY + scrollRel < 208)
                    {
                        g.fillRect(13, (151 - (13 * scrollOffset) / 1000) - 0, 6, 6);
                    } else
                    if(npcY + scrollRel >= 208)
                    {
                        g.fillRect(13, (151 - (13 * scrollOffset) / 1000) + 2, 6, 6);
                    } else
                    if(npcY + scrollRel < 0)
                    {
                        g.fillRect(13, (151 - (13 * scrollOffset) / 1000) - 2, 6, 6);
                    }
                    g.setFont(game.hudFont);
                    g.setColor(255, 0, 0);
                    g.drawString("DAMAGE:", 52, 193, 20);
                    g.setColor(255, 255, 255);
                    g.fillRect(100, 195, 50, 8);
                    g.setColor(255, 0, 0);
                    // damage / 2 fills the 50 px bar; at 60 damage it fills 30 px.
                    g.fillRect(100, 195, damage / 2, 8);
                    g.setColor(0, 0, 0);
                    g.drawRect(100, 195, 50, 8);
                    // Losing by damage or time: the explosion point is saved from the player's
                    // position, then the player is moved off-screen to (-500, -500).
                    if(damage >= 100 || timeLeft <= 0)
                    {
                        explosionX = playerX;
                        explosionY = playerY;
                        playerX = -500;
                        playerY = -500;
                        screenMode = 99;
                    }
                    // Running out of time also switches to menu screen 18 in this same paint,
                    // without waiting for the explosion in mode 99.
                    if(timeLeft <= 0)
                    {
                        DeathChase_N60.screenState = 18;
                        game.display.setCurrent(game.menuCanvas);
                    }
                    // Checked last, so reaching the finish in the same paint as losing sends the
                    // race to mode 100 instead of 99. Either side reaching 10000 ends the race.
                    if(scrollOffset >= 10000 || scrollPos >= 10000)
                    {
                        screenMode = 100;
                    }
                    break;

                // Lose explosion. The track stays still because only mode 1 changes scrollOffset,
                // while the enemies keep falling at the last speed and advanceScroll keeps moving
                // the npc.
                case 99:
                    if(level == 3)
                    {
                        for(int j = 0; j < 50; j++)
                        {
                            if(scrollOffset - 208 * j <= 208 && scrollOffset - 208 * j >= -258)
                            {
                                g.drawImage(bgFar, 19, scrollOffset - 208 * j, 20);
                            }
                        }

                    } else
                    {
                        switch(bgFlip)
                        {
                            case 0:
                                g.drawImage(bgFar, 19, 0, 20);
                                bgFlip = 1;
                                break;

                            case 1:
                                g.drawImage(bgNear, 19, 0, 20);
                                bgFlip = 0;
                                break;
                        }
                    }
                    g.drawImage(finishLine, 43, -10000 + scrollOffset + 134, 20);
                    drawEnemies(g);
                    advanceScroll(g);
                    drawTrack(g);
                    // explodeFrame runs 1..21 and the boom frames cover 1..18, so the last three
                    // paints show none. On the paint after 21 the score is computed and menu
                    // screen 18 is shown. drawEnemies, called earlier in this paint, can step the
                    // same counter while an enemy is exploding.
                    if(explodeFrame > 20)
                    {
                        explodeFrame = 0;
                        computeScore();
                        DeathChase_N60.screenState = 18;
                        game.display.setCurrent(game.menuCanvas);
                    } else
                    {
                        explodeFrame++;
                    }
                    if(explodeFrame > 0 && explodeFrame <= 3)
                    {
                        g.drawImage(boomSprite1, explosionX, explosionY, 3);
                    } else
                    if(explodeFrame > 3 && explodeFrame <= 5)
                    {
                        g.drawImage(boomSprite2, explosionX, explosionY, 3);
                    } else
                    if(explodeFrame > 5 && explodeFrame <= 8)
                    {
                        g.drawImage(boomSprite3, explosionX, explosionY, 3);
                    } else
                    if(explodeFrame > 8 && explodeFrame <= 11)
                    {
                        g.drawImage(boomSprite4, explosionX, explosionY, 3);
                    } else
                    if(explodeFrame > 11 && explodeFrame <= 15)
                    {
                        g.drawImage(boomSprite5, explosionX, explosionY, 3);
                    } else
                    if(explodeFrame > 15 && explodeFrame <= 18)
                    {
                        g.drawImage(boomSprite6, explosionX, explosionY, 3);
                    }
                    g.drawImage(frameSprite, 0, 0, 20);
                    g.drawImage(levelIcon1, 30, 190, 20);
                    g.drawImage(digitSprites[tensDigit], 158, 193, 20);
                    g.drawImage(digitSprites[onesDigit], 165, 193, 20);
                    g.drawImage(panelSprite, 3, 21, 20);
                    g.setColor(255, 0, 0);
                    // In this mode both progress markers are drawn at the start row 151;
                    // multiplying by 0 leaves the width at 6.
                    g.fillRect(5, 151, 6 - (0 * scrollOffset), 6);
                    g.setColor(128, 128, 255);
                    g.fillRect(13, 151, 6 - (0 * scrollPos), 6);
                    g.setFont(game.hudFont);
                    g.setColor(255, 0, 0);
                    g.drawString("DAMAGE:", 52, 193, 20);
                    g.setColor(255, 255, 255);
                    g.fillRect(100, 195, 50, 8);
                    g.setColor(255, 0, 0);
                    g.fillRect(100, 195, damage / 2, 8);
                    g.setColor(0, 0, 0);
                    g.drawRect(100, 195, 50, 8);
                    break;

                // The npc climbs 20 px per paint until its screen row is below -50, then menu
                // screen 18 is shown. The player is drawn standing, and the HUD digits read 00.
                case 98:
                    if(level == 3)
                    {
                        for(int k = 0; k < 50; k++)
                        {
                            if(scrollOffset - 208 * k <= 208 && scrollOffset - 208 * k >= -258)
                            {
                                g.drawImage(bgFar, 19, scrollOffset - 208 * k, 20);
                            }
                        }

                    } else
                    {
                        switch(bgFlip)
                        {
                            case 0:
                                g.drawImage(bgFar, 19, 0, 20);
                                bgFlip = 1;
                                break;

                            case 1:
                                g.drawImage(bgNear, 19, 0, 20);
                                bgFlip = 0;
                                break;
                        }
                    }
                    g.drawImage(finishLine, 43, -10000 + scrollOffset + 134, 20);
                    drawTrack(g);
                    if(npcY + scrollRel >= -50)
                    {
                        npcY -= 20;
                    } else
                    {
                        DeathChase_N60.screenState = 18;
                        game.display.setCurrent(game.menuCanvas);
                    }
                    g.setColor(255, 0, 0);
                    g.drawImage(playerStand, playerX, playerY, 20);
                    g.drawImage(npcSprite, 133, npcY + scrollRel, 20);
                    g.drawImage(frameSprite, 0, 0, 20);
                    g.drawImage(levelIcon1, 30, 190, 20);
                    g.drawImage(digitSprites[0], 158, 193, 20);
                    g.drawImage(digitSprites[0], 165, 193, 20);
                    g.drawImage(panelSprite, 3, 21, 20);
                    g.setFont(game.hudFont);
                    g.setColor(255, 0, 0);
                    g.drawString("DAMAGE:", 52, 193, 20);
                    g.setColor(255, 255, 255);
                    g.fillRect(100, 195, 50, 8);
                    g.setColor(255, 0, 0);
                    g.fillRect(100, 195, damage / 2, 8);
                    g.setColor(0, 0, 0);
                    g.drawRect(100, 195, 50, 8);
                    g.setColor(255, 0, 0);
                    g.fillRect(5, 151, 6 - (0 * scrollOffset), 6);
                    g.setColor(128, 128, 255);
                    g.fillRect(13, 151, 6 - (0 * scrollPos), 6);
                    break;

                // Finish run-out, decided by distance. If scrollPos exceeds scrollOffset, the npc
                // drives off the top and the race ends on menu screen 18. Otherwise, including a
                // tie, the player drives off and the level-up phase follows.
                case 100:
                    if(level == 3)
                    {
                        for(int l = 0; l < 50; l++)
                        {
                            if(scrollOffset - 208 * l <= 208 && scrollOffset - 208 * l >= -258)
                            {
                                g.drawImage(bgFar, 19, scrollOffset - 208 * l, 20);
                            }
                        }

                    } else
                    {
                        switch(bgFlip)
                        {
                            case 0:
                                g.drawImage(bgFar, 19, 0, 20);
                                bgFlip = 1;
                                break;

                            case 1:
                                g.drawImage(bgNear, 19, 0, 20);
                                bgFlip = 0;
                                break;
                        }
                    }
                    g.drawImage(finishLine, 43, -10000 + scrollOffset + 134, 20);
                    drawTrack(g);
                    if(scrollPos > scrollOffset)
                    {
                        if(npcY + scrollRel >= -50)
                        {
                            npcY -= 20;
                        } else
                        {
                            computeScore();
                            DeathChase_N60.screenState = 18;
                            game.display.setCurrent(game.menuCanvas);
                        }
                        g.setColor(255, 0, 0);
                    } else
                    {
                        g.setColor(255, 0, 0);
                        // From row 134 the player moves 20 px per paint and is at -66 after ten
                        // paints. The next paint computes the score and sets state 1.
                        if(playerY >= -50)
                        {
                            playerY -= 20;
                        } else
                        {
                            computeScore();
                            state = 1;
                        }
                    }
                    g.drawImage(playerStand, playerX, playerY, 20);
                    g.drawImage(npcSprite, 133, npcY + scrollRel, 20);
                    g.setColor(255, 0, 0);
                    g.drawImage(frameSprite, 0, 0, 20);
                    g.drawImage(levelIcon1, 30, 190, 20);
                    g.drawImage(panelSprite, 3, 21, 20);
                    g.drawImage(digitSprites[tensDigit], 158, 193, 20);
                    g.drawImage(digitSprites[onesDigit], 165, 193, 20);
                    g.setFont(game.hudFont);
                    g.setColor(255, 0, 0);
                    g.drawString("DAMAGE:", 52, 193, 20);
                    g.setColor(255, 255, 255);
                    g.fillRect(100, 195, 50, 8);
                    g.setColor(255, 0, 0);
                    g.fillRect(100, 195, damage / 2, 8);
                    g.setColor(0, 0, 0);
                    g.drawRect(100, 195, 50, 8);
                    g.setColor(255, 0, 0);
                    g.fillRect(5, 151, 6 - (0 * scrollOffset), 6);
                    g.setColor(128, 128, 255);
                    g.fillRect(13, 151, 6 - (0 * scrollPos), 6);
                    break;
            }
        } else
        if(state == 1)
        {
            // After level 3, or any level other than 1 or 2, the level-up phase goes straight to
            // menu screen 17.
            if(level != 1 && level != 2)
            {
                DeathChase_N60.screenState = 17;
                game.display.setCurrent(game.menuCanvas);
            } else
            {
                // levelUpFrame alternates between the two banner frames. levelUpCount reaches 5 on
                // the fifth banner paint, when the next level loads.
                levelUpFrame++;
                levelUpCount++;
                if(levelUpFrame > 1)
                {
                    levelUpFrame = 0;
                }
                g.drawImage(game.menuCanvas.bannerFrames[levelUpFrame], game.screenWidth / 2, 0, 17);
                g.drawImage(frameSprite, 0, 0, 20);
                g.drawImage(panelSprite, 3, 21, 20);
                TextRenderer.drawText(g, "LEVEL UP", game.screenWidth / 2 + 10, game.screenHeight / 2 - 30, 0, 0, 0, 255, 255, 255);
                TextRenderer.drawText(g, "TIME BONUS: " + timeBonus, game.screenWidth / 2 + 10, game.screenHeight / 2 - 10, 0, 0, 0, 255, 255, 255);
                switch(level)
                {
                    case 1:
                        if(levelUpCount == 5)
                        {
                            // loadLevel2 runs resetGame, so the new level starts from the default
                            // layout. Level is then raised, and state 2 makes this paint end by
                            // resuming play.
                            loadLevel2();
                            level = 2;
                            state = 2;
                            levelUpCount = 0;
                            levelUpFrame = 0;
                        }
                        break;

                    case 2:
                        if(levelUpCount == 5)
                        {
                            loadLevel3();
                            level = 3;
                            state = 2;
                            levelUpCount = 0;
                            levelUpFrame = 0;
                        }
                        break;
                }
                TextRenderer.drawText(g, "Loading next terrain...", game.screenWidth / 2 + 10, game.screenHeight - 15, 255, 255, 255, 255, 0, 0);
            }
        }
        // This is a separate if, not an else. The paint that sets state 2 also turns it back to 0
        // and zeroes menuCanvas.frameTimer, so racing resumes on the next paint.
        if(state == 2)
        {
            state = 0;
            game.menuCanvas.frameTimer = 0;
        }
    }

    // ----------------------------------------------------------
    // Input handling
    // ----------------------------------------------------------

    public final void keyPressed(int keyCode)
    {
        // Each case pairs a keypad constant with a negative key code. The movement keys only set
        // playerAction, which paint applies on each tick.
        switch(keyCode)
        {
            case KEY_NUM5:
            case -5:
                if(paused || busy)
                {
                    break;
                }
                // A shot starts 10 px right of playerX (15 on level 3) and 2 px above playerY.
                // Another cannot start until this one leaves the top or hits.
                if(state == 0 && !busy && screenMode > 0 && shotActive == 0)
                {
                    shotX = level == 3 ? playerX + 15 : playerX + 10;
                    shotY = playerY - 2;
                    shotActive = 1;
                }
                // Firing also records progress. On level 3 with unlockedLevel 0, it becomes 2 and
                // is saved; level 1 gives 0, which never exceeds an unlockedLevel of 0 or more.
                if(level - 1 > game.menuCanvas.unlockedLevel)
                {
                    game.menuCanvas.unlockedLevel = (byte) (level - 1);
                    game.saveProgress();
                }
                break;

            case KEY_NUM8:
            case -2:
                // The fixed-step actions are refused during a speed pickup or crash recovery, so
                // they cannot replace those speeds.
                if(!paused && screenMode > 0 && speedTimer < 0 && flashFlag == 0)
                {
                    playerAction = 8;
                }
                break;

            case KEY_NUM4:
            case -3:
                if(!paused && screenMode > 0)
                {
                    playerAction = 4;
                }
                break;

            case KEY_NUM6:
            case -4:
                if(!paused && screenMode > 0)
                {
                    playerAction = 6;
                }
                break;

            case KEY_NUM2:
            case -1:
                if(!paused && screenMode > 0 && speedTimer < 0 && flashFlag == 0)
                {
                    playerAction = 2;
                }
                break;

            case -6:
            case KEY_STAR:
                if(paused || busy)
                {
                    break;
                }
                // Leaves the race for menu screen 15. No race state is reset here.
                DeathChase_N60.screenState = 15;
                game.display.setCurrent(game.menuCanvas);
                break;

            case -7:
            case KEY_POUND:
                // Also works while busy, and it repaints at once so the banner appears or clears.
                paused = !paused;
                repaint();
                break;
        }
    }

    public final void keyReleased(int keyCode)
    {
        // Releasing a key returns playerAction to 0. Releases of the up and down keys are ignored
        // while speedTimer is 0 or more, the same condition under which keyPressed refuses those
        // actions.
        switch(keyCode)
        {
            case KEY_NUM4:
            case -3:
                if(!paused && screenMode > 0)
                {
                    playerAction = 0;
                }
                break;

            case KEY_NUM6:
            case -4:
                if(!paused && screenMode > 0)
                {
                    playerAction = 0;
                }
                break;

            case KEY_NUM8:
            case -2:
                if(!paused && screenMode > 0 && speedTimer < 0)
                {
                    playerAction = 0;
                }
                break;

            case KEY_NUM2:
            case -1:
                if(!paused && screenMode > 0 && speedTimer < 0)
                {
                    playerAction = 0;
                }
                break;

            default:
                return;
        }
    }

    // ----------------------------------------------------------
    // Track drawing and level loading
    // ----------------------------------------------------------

    private void drawTrack(Graphics g)
    {
        // Every copy is drawn on each call, on screen or not. The graphics clip discards pixels
        // that fall off screen.
        switch(level)
        {
            case 1:
                // Level 1 draws 50 copies 206 px apart at scrollOffset − 206·i, the highest 10094
                // px above the lowest. Star sprites sit along the right edge at offsets 0, 60, 120
                // and 165 within each copy.
                for(int i = 0; i < 50; i++)
                {
                    g.drawImage(sideLeft, 28, -206 * i + scrollOffset, 20);
                    g.drawImage(sideRight, 153, -206 * i + scrollOffset, 20);
                    g.drawImage(sideLine, 124, -206 * i + scrollOffset, 20);
                    g.drawImage(starSprite2, 153, -206 * i + scrollOffset, 20);
                    g.drawImage(starSprite3, 153, -206 * i + scrollOffset + 60, 20);
                    g.drawImage(starSprite1, 153, -206 * i + scrollOffset + 120, 20);
                    g.drawImage(starSprite1, 153, -206 * i + scrollOffset + 165, 20);
                }

                break;

            case 2:
                // Level 2 repeats the side pieces three times per 206 px section, at offsets 0, 70
                // and 140, with one sideLine per section.
                for(int i = 0; i < 50; i++)
                {
                    g.drawImage(sideLeft, 28, -206 * i + scrollOffset + 140, 20);
                    g.drawImage(sideRight, 153, -206 * i + scrollOffset + 140, 20);
                    g.drawImage(sideLeft, 28, -206 * i + scrollOffset + 70, 20);
                    g.drawImage(sideRight, 153, -206 * i + scrollOffset + 70, 20);
                    g.drawImage(sideLeft, 28, -206 * i + scrollOffset + 0, 20);
                    g.drawImage(sideRight, 153, -206 * i + scrollOffset + 0, 20);
                    g.drawImage(sideLine, 124, -206 * i + scrollOffset, 20);
                }

                break;

            case 3:
                // Level 3 draws 63 copies. The two track sprites move at 1/2 and 1/3 of
                // scrollOffset, with spacings of 155 and 151 px, so they scroll slower than the
                // sideLine.
                for(int i = 0; i < 63; i++)
                {
                    g.drawImage(sideLine, 124, -206 * i + scrollOffset, 20);
                    g.drawImage(trackSprite1, 30, -155 * i + (scrollOffset / 2), 20);
                    g.drawImage(trackSprite2, 50, -151 * i + (scrollOffset / 3), 20);
                }

                break;
        }
    }

    /**
     * The level-specific references are dropped and System.gc is requested before loading, so the
     * old images can be reclaimed first.
     */
    private void loadLevel2()
    {
        bgFar = null;
        bgNear = null;
        npcSprite = null;
        enemySprite1 = null;
        enemySprite2 = null;
        enemySprite4 = null;
        playerStand = null;
        playerLeft = null;
        playerRight = null;
        sideLeft = null;
        sideRight = null;
        sideLine = null;
        smokeSprite1 = null;
        smokeSprite2 = null;
        smokeSprite3 = null;
        // The star sprites are released without a replacement; only the level-1 track draws them.
        starSprite1 = null;
        starSprite2 = null;
        starSprite3 = null;
        System.gc();
        try
        {
            // A single try as in the constructor: a failed load skips the remaining files and is
            // only printed.
            this.bgFar = Image.createImage("/bg21.png");
            this.bgNear = Image.createImage("/bg22.png");
            this.npcSprite = Image.createImage("/npc2.png");
            this.enemySprite1 = Image.createImage("/en21.png");
            this.enemySprite2 = Image.createImage("/en22.png");
            this.enemySprite4 = Image.createImage("/en23.png");
            this.playerStand = Image.createImage("/player2.png");
            this.playerLeft = Image.createImage("/player2l.png");
            this.playerRight = Image.createImage("/player2r.png");
            this.sideLeft = Image.createImage("/side2l.png");
            this.sideRight = Image.createImage("/side2r.png");
            this.sideLine = Image.createImage("/sline2.png");
            this.smokeSprite1 = Image.createImage("/wt1.png");
            this.smokeSprite2 = Image.createImage("/wt2.png");
            this.smokeSprite3 = Image.createImage("/wt3.png");
        }
        catch(Exception exception)
        {
            System.out.println("Error in image loading" + exception);
        }
        // resetGame runs once the images are in place and restores positions, timers and enemy
        // slots. timeLeft and the HUD digits are then set for 99.
        resetGame();
        timeLeft = 99;
        updateHudDigits();
    }

    /**
     * Level 3 loads no bgNear or side images, since its background uses only bgFar and its track
     * only sideLine and the two track sprites. enemySprite2 uses npcSprite's file, and playerRight
     * uses playerStand's.
     */
    private void loadLevel3()
    {
        bgFar = null;
        bgNear = null;
        npcSprite = null;
        enemySprite1 = null;
        enemySprite2 = null;
        enemySprite4 = null;
        playerStand = null;
        playerLeft = null;
        playerRight = null;
        sideLeft = null;
        sideRight = null;
        sideLine = null;
        smokeSprite1 = null;
        smokeSprite2 = null;
        smokeSprite3 = null;
        starSprite1 = null;
        starSprite2 = null;
        starSprite3 = null;
        System.gc();
        try
        {
            this.trackSprite1 = Image.createImage("/s1.png");
            this.trackSprite2 = Image.createImage("/s2.png");
            this.bgFar = Image.createImage("/bg3.png");
            this.npcSprite = Image.createImage("/npc3.png");
            this.enemySprite1 = Image.createImage("/en32.png");
            this.enemySprite2 = Image.createImage("/npc3.png");
            this.enemySprite4 = Image.createImage("/en31.png");
            this.playerStand = Image.createImage("/player3.png");
            this.playerLeft = Image.createImage("/player31.png");
            this.playerRight = Image.createImage("/player3.png");
            this.sideLine = Image.createImage("/sline2.png");
            this.smokeSprite1 = Image.createImage("/en31f1.png");
            this.smokeSprite2 = Image.createImage("/en31f2.png");
            this.smokeSprite3 = Image.createImage("/en31f3.png");
            this.npcFrame1 = Image.createImage("/npc3f1.png");
            this.npcFrame2 = Image.createImage("/npc3f2.png");
            this.enemyFrame1 = Image.createImage("/en3f1.png");
            this.enemyFrame2 = Image.createImage("/en3f2.png");
        }
        catch(Exception exception)
        {
            System.out.println("Error in image loading" + exception);
        }
        resetGame();
        timeLeft = 99;
        updateHudDigits();
    }

    // ----------------------------------------------------------
    // Game logic helpers
    // ----------------------------------------------------------

    private void advanceScroll(Graphics g)
    {
        // scrollRel is taken before this call's step, so it holds the gap as of this paint. The
        // step then adds to the npc's own distance.
        scrollRel = scrollOffset - scrollPos;
        scrollPos += scrollDelta;
        // The npc's speed adjusts to where it is. On screen it draws 9–11 on level 1, 10–13 on
        // level 2 and 10–14 on level 3, against the player's usual 10. Below the screen it draws
        // 15–19, above it 8–9. Math.abs of nextInt() % n keeps each draw in 0..n−1.
        if(npcY + scrollRel >= 0 && npcY + scrollRel <= 208)
        {
            g.drawImage(enemySprite1, 134, npcDefaultY, 20);
            switch(level)
            {
                case 1:
                    scrollDelta = 9 + Math.abs(random.nextInt() % 3);
                    break;

                case 2:
                    scrollDelta = 10 + Math.abs(random.nextInt() % 4);
                    break;

                case 3:
                    scrollDelta = 10 + Math.abs(random.nextInt() % 5);
                    break;
            }
            // The return stops the later checks, so only one band sets scrollDelta per call.
            return;
        }
        if(npcY + scrollRel > 208)
        {
            scrollDelta = 15 + Math.abs(random.nextInt() % 5);
            return;
        }
        if(npcY + scrollRel < 0)
        {
            scrollDelta = 8 + Math.abs(random.nextInt() % 2);
        }
    }

    private void drawEnemies(Graphics g)
    {
        // The first call after a reset rolls types 0..6 and columns for all four slots: 41..108,
        // or 31..98 on level 3. The rows come from the defaults.
        if(spawnInit == 0)
        {
            enemyType[0] = Math.abs(random.nextInt() % 7);
            enemyType[1] = Math.abs(random.nextInt() % 7);
            enemyType[2] = Math.abs(random.nextInt() % 7);
            enemyType[3] = Math.abs(random.nextInt() % 7);
            for(int i = 0; i < enemyX.length; i++)
            {
                if(level == 3)
                {
                    enemyX[i] = 31 + Math.abs(random.nextInt() % 68);
                } else
                {
                    enemyX[i] = 41 + Math.abs(random.nextInt() % 68);
                }
            }

            spawnInit++;
        }
        // Each slot falls by speed, plus 1 on level 2 or 2 on level 3. It acts only while its row
        // is in -20..207 and respawns once the row reaches 208.
        for(int i = 0; i < enemyX.length; i++)
        {
            switch(level)
            {
                case 1:
                    enemyY[i] += speed;
                    break;

                case 2:
                    enemyY[i] += speed;
                    enemyY[i]++;
                    break;

                case 3:
                    enemyY[i] += speed;
                    enemyY[i] += 2;
                    break;
            }
            if(enemyY[i] >= -20 && enemyY[i] < 208)
            {
                switch(enemyType[i])
                {
                    default:
                        break;

                    case 0:
                    case 1:
                    case 2:
                        // Only a live enemy is drawn and given shot and crash tests; states 1 and
                        // 2 skip this.
                        if(enemyState[i] == 0)
                        {
                            switch(level)
                            {
                                case 1:
                                    // Group 0–2 uses enemyFrame[0] as its smoke counter, shared by
                                    // every enemy of that group on screen, so two such enemies
                                    // step it twice per paint.
                                    if(enemyFrame[0] > 5)
                                    {
                                        enemyFrame[0] = 0;
                                    } else
                                    {
                                        enemyFrame[0]++;
                                    }
                                    if(enemyFrame[0] > 0 && enemyFrame[0] <= 1)
                                    {
                                        g.drawImage(smokeSprite1, enemyX[i] + 5, enemyY[i] + 30, 20);
                                    } else
                                    if(enemyFrame[0] > 1 && enemyFrame[0] <= 3)
                                    {
                                        g.drawImage(smokeSprite2, enemyX[i] + 5, enemyY[i] + 30, 20);
                                    } else
                                    if(enemyFrame[0] > 3 && enemyFrame[0] <= 5)
                                    {
                                        g.drawImage(smokeSprite3, enemyX[i] + 5, enemyY[i] + 30, 20);
                                    }
                                    break;

                                case 2:
                                    if(enemyFrame[0] > 4)
                                    {
                                        enemyFrame[0] = 0;
                                    } else
                                    {
                                        enemyFrame[0]++;
                                    }
                                    if(enemyFrame[0] >= 0 && enemyFrame[0] <= 1)
                                    {
                                        g.drawImage(smokeSprite1, enemyX[i] - 15, enemyY[i], 20);
                                    } else
                                    if(enemyFrame[0] > 1 && enemyFrame[0] <= 3)
                                    {
                                        g.drawImage(smokeSprite2, enemyX[i] - 15, enemyY[i], 20);
                                    } else
                                    if(enemyFrame[0] > 3 && enemyFrame[0] <= 5)
                                    {
                                        g.drawImage(smokeSprite3, enemyX[i] - 15, enemyY[i], 20);
                                    }
                                    break;

                                case 3:
                                    if(enemyFrame[0] > 4)
                                    {
                                        enemyFrame[0] = 0;
                                    } else
                                    {
                                        enemyFrame[0]++;
                                    }
                                    if(enemyFrame[0] >= 0 && enemyFrame[0] <= 1)
                                    {
                                        g.drawImage(smokeSprite1, enemyX[i] + 2, enemyY[i] + 21, 20);
                                    } else
                                    if(enemyFrame[0] > 1 && enemyFrame[0] <= 3)
                                    {
                                        g.drawImage(smokeSprite2, enemyX[i] + 2, enemyY[i] + 21, 20);
                                    } else
                                    if(enemyFrame[0] > 3 && enemyFrame[0] <= 5)
                                    {
                                        g.drawImage(smokeSprite3, enemyX[i] + 2, enemyY[i] + 21, 20);
                                    }
                                    break;
                            }
                            g.drawImage(enemySprite1, enemyX[i], enemyY[i], 20);
                            // The shot is tested against the live enemy. On a hit, the shot's
                            // position is kept as the effect point, and the shot is moved to -500
                            // so no later slot in this loop also registers it.
                            shotHit = overlapsOffset(fireball1, enemySprite1, shotX, shotY, enemyX[i], enemyY[i]);
                            if(shotHit)
                            {
                                shotActive = 0;
                                shotFrame = 0;
                                enemyHitX[i] = shotX;
                                enemyHitY[i] = shotY;
                                shotX = -500;
                                shotY = -500;
                                enemyState[i] = 2;
                                shotHit = false;
                            }
                            // No crash test during a star pickup. A crash removes the enemy, adds
                            // 10 damage, stops the player and starts recovery. It also ends any
                            // pickup state by forcing speedTimer to -100 and playerState to 0.
                            if(playerState != 3)
                            {
                                crashHit = overlaps(playerStand, enemySprite1, playerX, playerY, enemyX[i], enemyY[i]);
                                if(crashHit)
                                {
                                    enemyState[i] = 1;
                                    damage += 10;
                                    speed = 0;
                                    flashFlag = 1;
                                    speedTimer = -100;
                                    playerState = 0;
                                    crashHit = false;
                                    break;
                                }
                            }
                        }
                        break;

                    case 3:
                    case 4:
                        if(enemyState[i] == 0)
                        {
                            switch(level)
                            {
                                case 1:
                                    if(enemyFrame[1] > 5)
                                    {
                                        enemyFrame[1] = 0;
                                    } else
                                    {
                                        enemyFrame[1]++;
                                    }
                                    if(enemyFrame[1] > 0 && enemyFrame[1] <= 1)
                                    {
                                        g.drawImage(smokeSprite1, enemyX[i] + 5, enemyY[i] + 30, 20);
                                    } else
                                    if(enemyFrame[1] > 1 && enemyFrame[1] <= 3)
                                    {
                                        g.drawImage(smokeSprite2, enemyX[i] + 5, enemyY[i] + 30, 20);
                                    } else
                                    if(enemyFrame[1] > 3 && enemyFrame[1] <= 5)
                                    {
                                        g.drawImage(smokeSprite3, enemyX[i] + 5, enemyY[i] + 30, 20);
                                    }
                                    break;

                                case 2:
                                    if(enemyFrame[1] > 4)
                                    {
                                        enemyFrame[1] = 0;
                                    } else
                                    {
                                        enemyFrame[1]++;
                                    }
                                    if(enemyFrame[1] >= 0 && enemyFrame[1] <= 1)
                                    {
                                        g.drawImage(smokeSprite1, enemyX[i] - 15, enemyY[i], 20);
                                    } else
                                    if(enemyFrame[1] > 1 && enemyFrame[1] <= 3)
                                    {
                                        g.drawImage(smokeSprite2, enemyX[i] - 15, enemyY[i], 20);
                                    } else
                                    if(enemyFrame[1] > 3 && enemyFrame[1] <= 5)
                                    {
                                        g.drawImage(smokeSprite3, enemyX[i] - 15, enemyY[i], 20);
                                    }
                                    break;

                                case 3:
                                    if(enemyFrame[1] > 3)
                                    {
                                        enemyFrame[1] = 0;
                                    } else
                                    {
                                        enemyFrame[1]++;
                                    }
                                    if(enemyFrame[1] >= 0 && enemyFrame[1] <= 1)
                                    {
                                        g.drawImage(npcFrame2, enemyX[i] + 4, enemyY[i] + 27, 20);
                                    } else
                                    if(enemyFrame[1] > 1 && enemyFrame[1] <= 4)
                                    {
                                        g.drawImage(npcFrame1, enemyX[i] + 4, enemyY[i] + 27, 20);
                                    }
                                    break;
                            }
                            g.drawImage(enemySprite2, enemyX[i], enemyY[i], 20);
                            shotHit = overlapsOffset(fireball1, enemySprite2, shotX, shotY, enemyX[i], enemyY[i]);
                            if(shotHit)
                            {
                                shotActive = 0;
                                shotFrame = 0;
                                enemyHitX[i] = shotX;
                                enemyHitY[i] = shotY;
                                shotX = -500;
                                shotY = -500;
                                enemyState[i] = 2;
                                shotHit = false;
                            }
                            if(playerState != 3)
                            {
                                crashHit = overlaps(playerStand, enemySprite2, playerX, playerY, enemyX[i], enemyY[i]);
                                if(crashHit)
                                {
                                    enemyState[i] = 1;
                                    damage += 10;
                                    speed = 0;
                                    flashFlag = 1;
                                    speedTimer = -100;
                                    playerState = 0;
                                    crashHit = false;
                                    break;
                                }
                            }
                        }
                        break;

                    case 5:
                    case 6:
                        if(enemyState[i] == 0)
                        {
                            switch(level)
                            {
                                case 1:
                                    if(enemyFrame[2] > 5)
                                    {
                                        enemyFrame[2] = 0;
                                    } else
                                    {
                                        enemyFrame[2]++;
                                    }
                                    if(enemyFrame[2] > 0 && enemyFrame[2] <= 1)
                                    {
                                        g.drawImage(smokeSprite1, enemyX[i] + 5, enemyY[i] + 30, 20);
                                    } else
                                    if(enemyFrame[2] > 1 && enemyFrame[2] <= 3)
                                    {
                                        g.drawImage(smokeSprite2, enemyX[i] + 5, enemyY[i] + 30, 20);
                                    } else
                                    if(enemyFrame[2] > 3 && enemyFrame[2] <= 5)
                                    {
                                        g.drawImage(smokeSprite3, enemyX[i] + 5, enemyY[i] + 30, 20);
                                    }
                                    break;

                                case 2:
                                    if(enemyFrame[2] > 4)
                                    {
                                        enemyFrame[2] = 0;
                                    } else
                                    {
                                        enemyFrame[2]++;
                                    }
                                    if(enemyFrame[2] >= 0 && enemyFrame[2] <= 1)
                                    {
                                        g.drawImage(smokeSprite1, enemyX[i] - 15, enemyY[i], 20);
                                    } else
                                    if(enemyFrame[2] > 1 && enemyFrame[2] <= 3)
                                    {
                                        g.drawImage(smokeSprite2, enemyX[i] - 15, enemyY[i], 20);
                                    } else
                                    if(enemyFrame[2] > 3 && enemyFrame[2] <= 5)
                                    {
                                        g.drawImage(smokeSprite3, enemyX[i] - 15, enemyY[i], 20);
                                    }
                                    break;

                                case 3:
                                    if(enemyFrame[2] > 5)
                                    {
                                        enemyFrame[2] = 0;
                                    } else
                                    {
                                        enemyFrame[2]++;
                                    }
                                    if(enemyFrame[2] > 0 && enemyFrame[2] <= 2)
                                    {
                                        g.drawImage(enemyFrame1, enemyX[i] + 8, enemyY[i] + 29, 20);
                                    } else
                                    if(enemyFrame[2] > 2 && enemyFrame[2] <= 5)
                                    {
                                        g.drawImage(enemyFrame2, enemyX[i] + 8, enemyY[i] + 29, 20);
                                    }
                                    break;
                            }
                            // On level 3, types 5–6 alternate enemySprite4 and enemySprite3 every
                            // three steps of animFrame. Hit boxes always use enemySprite4's size.
                            if(level == 3)
                            {
                                if(animFrame < 5)
                                {
                                    animFrame++;
                                } else
                                {
                                    animFrame = 0;
                                }
                                if(animFrame >= 0 && animFrame <= 2)
                                {
                                    g.drawImage(enemySprite4, enemyX[i], enemyY[i], 20);
                                } else
                                if(animFrame >= 3 && animFrame <= 5)
                                {
                                    g.drawImage(enemySprite3, enemyX[i], enemyY[i], 20);
                                }
                            } else
                            {
                                g.drawImage(enemySprite4, enemyX[i], enemyY[i], 20);
                            }
                            shotHit = overlapsOffset(fireball1, enemySprite4, shotX, shotY, enemyX[i], enemyY[i]);
                            if(shotHit)
                            {
                                shotActive = 0;
                                shotFrame = 0;
                                enemyHitX[i] = shotX;
                                enemyHitY[i] = shotY;
                                shotX = -500;
                                shotY = -500;
                                enemyState[i] = 2;
                                shotHit = false;
                            }
                            if(playerState != 3)
                            {
                                crashHit = overlaps(playerStand, enemySprite4, playerX, playerY, enemyX[i], enemyY[i]);
                                if(crashHit)
                                {
                                    enemyState[i] = 1;
                                    damage += 10;
                                    speed = 0;
                                    flashFlag = 1;
                                    speedTimer = -100;
                                    playerState = 0;
                                    crashHit = false;
                                    break;
                                }
                            }
                        }
                        break;
                }
                // An exploding slot shows the fx frames at its hit snapshot for explodeFrame 1..5,
                // then a blank step at 6. On the next call it becomes removed and explodeFrame
                // returns to 0: seven calls when nothing else steps the counter.
                if(enemyState[i] == 2)
                {
                    if(explodeFrame > 5)
                    {
                        explodeFrame = 0;
                        enemyState[i] = 1;
                    } else
                    {
                        explodeFrame++;
                    }
                    if(explodeFrame > 0 && explodeFrame <= 1)
                    {
                        g.drawImage(fxSprite1, enemyHitX[i], enemyHitY[i], 3);
                    } else
                    if(explodeFrame > 1 && explodeFrame <= 3)
                    {
                        g.drawImage(fxSprite2, enemyHitX[i], enemyHitY[i], 3);
                    } else
                    if(explodeFrame > 3 && explodeFrame <= 5)
                    {
                        g.drawImage(fxSprite3, enemyHitX[i], enemyHitY[i], 3);
                    }
                }
            } else
            if(enemyY[i] >= 208)
            {
                // A respawn draws a new type 0..8 and a new column, and clears the slot's state.
                // Row -30 is just above the active band, so at speed 10 it enters after one paint.
                enemyType[i] = Math.abs(random.nextInt() % 9);
                if(level == 3)
                {
                    enemyX[i] = 31 + Math.abs(random.nextInt() % 68);
                } else
                {
                    enemyX[i] = 41 + Math.abs(random.nextInt() % 68);
                }
                enemyY[i] = -30;
                enemyState[i] = 0;
                enemyFrame[i] = 0;
            }
        }

        // The shot climbs 10 px per paint and cycles three fireball frames. Fired from row 132, it
        // is drawn at 122, 112 … down to -8 and ends on the next paint, once its row is below 0.
        if(shotActive == 1)
        {
            if(shotY >= 0)
            {
                shotY -= 10;
                switch(shotFrame)
                {
                    case 0:
                        g.drawImage(fireball1, shotX, shotY, 3);
                        shotFrame = 1;
                        break;

                    case 1:
                        g.drawImage(fireball2, shotX, shotY, 3);
                        shotFrame = 2;
                        break;

                    case 2:
                        g.drawImage(fireball3, shotX, shotY, 3);
                        shotFrame = 0;
                        break;
                }
            } else
            {
                shotActive = 0;
                shotFrame = 0;
            }
        }
        // With no item active, a new type 0..4 is rolled. Types 2–4 start at row -500 in a column
        // from 41..108. Types 0 and 1 leave bonusX and bonusY untouched, giving an empty turn that
        // lasts until the old bonusY reaches 208.
        if(bonusActive == 0)
        {
            bonusType = Math.abs(random.nextInt() % 5);
            switch(bonusType)
            {
                case 0:
                case 1:
                    break;

                case 2:
                    bonusX = 41 + Math.abs(random.nextInt() % 68);
                    bonusY = -500;
                    break;

                case 3:
                    bonusX = 41 + Math.abs(random.nextInt() % 68);
                    bonusY = -500;
                    break;

                case 4:
                    bonusX = 41 + Math.abs(random.nextInt() % 68);
                    bonusY = -500;
                    break;
            }
            bonusActive = 1;
        } else
        if(bonusY < 208)
        {
            // Items fall at the player's speed, so a crash halts them too. They are drawn and
            // tested only in playerState 0, so during any pickup effect the current item falls
            // unseen.
            bonusY += speed;
            switch(bonusType)
            {
                default:
                    break;

                case 0:
                case 1:
                    break;

                case 2:
                    if(playerState == 0)
                    {
                        if(frameCounter % 2 == 0)
                        {
                            g.drawImage(bulletSprites[0], bonusX, bonusY, 20);
                        } else
                        {
                            g.drawImage(bulletSprites[1], bonusX, bonusY, 20);
                        }
                        // Collecting moves the item to column -500 so it cannot be taken twice.
                        // speedTimer 0 starts the boost that paint runs.
                        speedPickupHit = overlapsSpeedPickup(playerStand, bulletSprites[0], playerX, playerY, bonusX, bonusY);
                        if(speedPickupHit)
                        {
                            playerState = 1;
                            speedTimer = 0;
                            bonusX = -500;
                            speedPickupHit = false;
                        }
                    }
                    break;

                case 3:
                    if(playerState == 0)
                    {
                        if(frameCounter % 2 == 0)
                        {
                            g.drawImage(lifeIcons[0], bonusX, bonusY, 20);
                        } else
                        {
                            g.drawImage(lifeIcons[1], bonusX, bonusY, 20);
                        }
                        lifePickupHit = overlapsLifePickup(playerStand, lifeIcons[1], playerX, playerY, bonusX, bonusY);
                        if(lifePickupHit)
                        {
                            playerState = 2;
                            // Damage drops only when above 0; from 10 it returns to 0.
                            if(damage > 0)
                            {
                                damage -= 10;
                            }
                            bonusX = -500;
                            lifePickupHit = false;
                        }
                    }
                    break;

                case 4:
                    if(playerState == 0)
                    {
                        if(frameCounter % 2 == 0)
                        {
                            g.drawImage(starBonus[0], bonusX, bonusY, 20);
                        } else
                        {
                            g.drawImage(starBonus[1], bonusX, bonusY, 20);
                        }
                        starPickupHit = overlapsStarPickup(playerStand, starBonus[1], playerX, playerY, bonusX, bonusY);
                        if(starPickupHit)
                        {
                            // playerState 3 starts the 50-paint star effect that paint counts with
                            // deathTimer.
                            playerState = 3;
                            bonusX = -500;
                            starPickupHit = false;
                        }
                    }
                    break;
            }
        } else
        if(bonusY >= 208)
        {
            if(playerState == 2)
            {
                playerState = 0;
            }
            bonusActive = 0;
        }
    }

    // ----------------------------------------------------------
    // State management
    // ----------------------------------------------------------

    final void resetGame()
    {
        // Returns per-race state to its starting values; level, score and the loaded images are
        // left to the caller. speed starts at 0, and the first racing paint sets it to 10.
        frameCounter = 0;
        screenMode = 1;

        shotActive = 0;
        shotFrame = 0;
        crashHit = false;
        speedPickupHit = false;
        shotHit = false;
        lifePickupHit = false;
        starPickupHit = false;
        playerX = 52;
        playerY = 134;
        npcY = 134;
        speed = 0;
        scrollDelta = 0;
        scrollPos = 0;
        scrollOffset = 0;
        scrollRel = 0;
        explosionX = 0;
        explosionY = 0;
        shotX = 0;
        shotY = 0;
        npcDefaultY = -210;
        deathTimer = 0;
        spawnInit = 0;
        playerState = 0;
        bonusActive = 0;
        bonusType = 0;
        damage = 0;
        flashFlag = 0;
        bonusX = 0;
        bonusY = 0;
        explodeFrame = 0;
        speedTimer = -100;
        timeLeft = 99;
        // Fresh arrays are allocated and then filled from the default arrays, so the defaults are
        // never written.
        enemyX = new int[enemyX.length];
        enemyY = new int[enemyY.length];
        enemyState = new int[enemyState.length];
        enemyHitX = new int[enemyHitX.length];
        enemyHitY = new int[enemyHitY.length];
        enemyType = new int[enemyType.length];
        enemyFrame = new int[enemyFrame.length];
        for(int i = 0; i < enemyX.length; i++)
        {
            enemyX[i] = defaultEnemyX[i];
            enemyY[i] = defaultEnemyY[i];
            enemyState[i] = defaultEnemyState[i];
            enemyHitX[i] = defaultHitX[i];
            enemyHitY[i] = defaultHitY[i];
            enemyType[i] = defaultType[i];
            enemyFrame[i] = defaultFrame[i];
        }

    }

    final void updateHudDigits()
    {
        // Splits timeLeft using its decimal string: 47 gives tens 4 and ones 7, and 7 gives 0 and
        // 7. Values outside 0..99 leave both digits unchanged.
        String s = "" + timeLeft;
        if(timeLeft >= 0 && timeLeft <= 9)
        {
            tensDigit = 0;
            onesDigit = timeLeft;
        } else
        if(timeLeft >= 10 && timeLeft <= 99)
        {
            tensDigit = Integer.parseInt(s.substring(0, 1));
            onesDigit = Integer.parseInt(s.substring(1));
        }
    }

    private void computeScore()
    {
        // A level scores its remaining time, or 1 when damage reached 100 or time hit 0, and score
        // sums the levels so far. Finishing level 1 with 42 left and level 2 with 30 gives 42,
        // then 72.
        switch(level)
        {
            case 1:
                levelScore1 = damage < 100 && timeLeft != 0 ? timeLeft : 1;
                timeBonus = levelScore1;
                score = levelScore1;
                break;

            case 2:
                levelScore2 = damage < 100 && timeLeft != 0 ? timeLeft : 1;
                timeBonus = levelScore2;
                score = levelScore1 + levelScore2;
                break;

            case 3:
                levelScore3 = damage < 100 && timeLeft != 0 ? timeLeft : 1;
                score = levelScore1 + levelScore2 + levelScore3;
                break;
        }
    }

    final void unloadAssets()
    {
        // Clears all scores, returns to level 1 and reloads the level-1 image set. The current
        // images are released and System.gc is requested first. Positions and timers are left to
        // resetGame.
        score = 0;
        levelScore1 = 0;
        levelScore2 = 0;
        levelScore3 = 0;
        timeBonus = 0;
        level = 1;
        enemySprite3 = null;
        bgFar = null;
        bgNear = null;
        npcSprite = null;
        enemySprite1 = null;
        enemySprite2 = null;
        enemySprite4 = null;
        playerStand = null;
        playerLeft = null;
        playerRight = null;
        sideLeft = null;
        sideRight = null;
        sideLine = null;
        smokeSprite1 = null;
        smokeSprite2 = null;
        smokeSprite3 = null;
        starSprite1 = null;
        starSprite2 = null;
        starSprite3 = null;
        System.gc();
        try
        {
            this.bgFar = Image.createImage("/bg11.png");
            this.bgNear = Image.createImage("/bg12.png");
            this.npcSprite = Image.createImage("/npc1.png");
            this.enemySprite1 = Image.createImage("/en11.png");
            this.enemySprite2 = Image.createImage("/en12.png");
            this.enemySprite4 = Image.createImage("/en13.png");
            this.enemySprite3 = Image.createImage("/en311.png");
            this.playerStand = Image.createImage("/player1.png");
            this.playerLeft = Image.createImage("/player1l.png");
            this.playerRight = Image.createImage("/player1r.png");
            this.sideLeft = Image.createImage("/side1l.png");
            this.sideRight = Image.createImage("/side1r.png");
            this.sideLine = Image.createImage("/sline1.png");
            this.smokeSprite1 = Image.createImage("/sm1.png");
            this.smokeSprite2 = Image.createImage("/sm2.png");
            this.smokeSprite3 = Image.createImage("/sm3.png");
            this.starSprite1 = Image.createImage("/st1.png");
            this.starSprite2 = Image.createImage("/st2.png");
            this.starSprite3 = Image.createImage("/st3.png");
        }
        catch(Exception exception)
        {
            System.out.println("Error in image loading" + exception);
        }
    }

    public final void refresh()
    {
        // Requests a repaint of the whole width×height area. Since paint advances the game, each
        // delivered paint is one tick, and the platform may merge repaint requests made close
        // together.
        repaint(0, 0, width, height);
    }
}
