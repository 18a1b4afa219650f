/*
 * Holds a keyed set of sprites that are drawn and hit-tested as one unit, built either from a
 * string of font glyphs or from a single sprite. The setText overloads lay glyphs out left to
 * right in cw by ch cells. reDimension then measures the bounding box and, unless align is None,
 * moves the stack's X and Y within an 18 by 10 area. Both render methods redo that alignment each
 * frame, skip drawing during blink's off phase, draw sprites in descending key order and drop
 * expired ones afterwards. isClicked, spriteAt and isCharClicked map a point to the glyph under it
 * and return that glyph's command character.
 */
package co.ellazo.junkyard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Represents a layerStack, which is a hash of sprites, usually collected to form words and other visual interface
 * elements such as buttons, windows etc.
 */
public class imLayerStack extends HashMap<String, imGDXSprite> implements Comparable<imLayerStack>
{
    /**
     * Orders stacks by ID alone, ascending; stacks with equal IDs compare as 0, whatever sprites
     * they hold.
     */
    @Override
    public int compareTo (imLayerStack value)
    {
        int result = 0;
        if (getID() > value.getID ())
        {
            result = 1;
        }
        else if (getID() < value.getID())
        {
            result = -1;
        }
        
        return result;
    }
    
    public enum Align
    {
        None,
        TopLeft,
        Top,
        TopRight,
        Left,
        Center,
        Right,
        BottomLeft,
        Bottom,
        BottomRight
    }
    
    
    /**
     * Stack origin, added to each sprite's position in render and used as the hit box corner;
     * reDimension overwrites it whenever align is not None.
     */
    private Float X = 0f;
    private Float Y = 0f;
    /**
     * Bounding width and height from reDimension, measured from the origin to the far edges of the
     * sprites.
     */
    private Float width = 0f;
    private Float height = 0f;
    private Align align = Align.None;
    /**
     * Random by default, so stacks have distinct tags until setTag is called.
     */
    private  String tag = UUID.randomUUID().toString ();
    private long created_ms = System.currentTimeMillis();
    private long expiry_ms = 0;
    private long blink = 0;
    /**
     * Last layout settings, kept so setText(String) can lay out new text the same way.
     */
    private imGDXFont font;
    private float cw, ch;
    private float kerning = 1;
    private String text = "";
    private long ID = 0;
    /**
     * Shift the hit box in isClicked and isCharClicked: x_offset is subtracted from X and y_offset
     * is added to Y.
     */
    private float y_offset, x_offset;
    private boolean scrollable = false;
    private boolean wobble = true;
    private float rotation = 0, rotdiff = 1, rotmax = 10;
    /**
     * Only read by setText, so a change affects glyphs laid out afterwards.
     */
    private float opacity = 1;
    
    private static final long serialVersionUID = 2163248675794461514L;
    
    public void renderGLPos(SpriteBatch spriteBatch)
    {
        if (blink > 0)
        {
            // The stack is visible while the time modulo twice blink is at most blink; e.g. blink
            // 500 at 1700 ms gives 700, so nothing is drawn this frame.
            long offset = (System.currentTimeMillis () % (blink * 2));
            if (offset > blink)
            {
                return;
            }
        }
        
        if (align != Align.None)
        {
            // Realigns every frame, so added or expired sprites move the stack.
            reDimension();
        }
        
        TStringList removeMe = new TStringList();
        long epoch = System.currentTimeMillis();
        // Sorted copy of the keys, walked from last to first, so drawing follows descending key
        // order and removals cannot disturb the walk.
        SortedSet<String>  keyList = new TreeSet<>(keySet());
        String [] keys = keyList.toArray(new String[keyList.size()]);
        for (int i = keys.length - 1; i >= 0; i --)
        {
            String sprkey = keys[i];
            imGDXSprite spr = get (sprkey);
            spr.Update();
            // expiry_ms 0 never expires; a positive value lives while created_ms plus expiry_ms is
            // after now; a negative or elapsed value sends the sprite to removal without drawing
            // it.
            if (spr.expiry_ms == 0)
            {
                // Never expires
            }
            else if (spr.expiry_ms > 0 && (spr.created_ms + spr.expiry_ms) > epoch)
            {
                // Not expired yet
            }
            else
            {
                removeMe.add (sprkey);
                continue;
            }
            
            Sprite sfc = spr.Surface();
            if (sfc != null)
            {
                // Centres the rotation origin, scaled by kerning; the sprite's own position is
                // used and the stack's X and Y are not added.
                sfc.setOrigin(sfc.getWidth()/2 * kerning, sfc.getHeight()/2 * kerning);
                sfc.draw(spriteBatch);
            }
        }
        
        // Removals are applied after the loop, all together, under the stack's own lock.
        synchronized (this)
        {
            for (String remkey : removeMe) remove (remkey);
        }
    }
    
    public void render(SpriteBatch spriteBatch, float ppuX, float ppuY)
    {
        // Same blink, alignment and expiry handling as renderGLPos.
        if (blink > 0)
        {
            long offset = (System.currentTimeMillis () % (blink * 2));
            if (offset > blink)
            {
                return;
            }
        }
        
        if (align != Align.None)
        {
            reDimension();
        }
        
        TStringList removeMe = new TStringList();
        long epoch = System.currentTimeMillis();
        SortedSet<String>  keyList = new TreeSet<>(keySet());
        String [] keys = keyList.toArray(new String[keyList.size()]);
        for (int i = keys.length - 1; i >= 0; i --)
        {
            String sprkey = keys[i];
            imGDXSprite spr = get (sprkey);
            spr.Update();
            if (spr.expiry_ms == 0)
            {
                // Never expires
            }
            else if (spr.expiry_ms > 0 && (spr.created_ms + spr.expiry_ms) > epoch)
            {
                // Not expired yet
            }
            else
            {
                removeMe.add (sprkey);
                continue;
            }
            
            float rotate = spr.Rotation();
                    // Converts units to pixels: position 2 with X 3 and ppuX 32 draws at 160; the
                    // rotation origin is half a unit in from the corner and the scale stays 1.
                    spriteBatch.draw(spr.SurfaceTexture(),
                            (spr.position.x + X) * ppuX,
                            (spr.position.y + Y) * ppuY,
                            0.5f * ppuX,
                            0.5f * ppuY,
                            spr.SIZEW * ppuX,
                            spr.SIZEH * ppuY,
                            1,
                            1,
                            rotate
                    );
        }
        
        synchronized (this)
        {
            for (String remkey : removeMe) remove (remkey);
        }
    }
    
    public void reDimension()
    {
        // Starts from zero, so the box always includes the origin and sprites at negative
        // positions do not widen it.
        width = 0f;
        height = 0f;
        
        for (String sprkey : keySet())
        {
            imGDXSprite spr = get (sprkey);
            if (width < spr.position.x + spr.SIZEW) width = spr.position.x + spr.SIZEW;
            if (height < spr.position.y + spr.SIZEH) height = spr.position.y + spr.SIZEH;
        }
        
        // Places the box inside an 18 by 10 area with Y rising upward; e.g. Center with width 4
        // and height 2 gives X 7, Y 4. None leaves X and Y as they were.
        if (align == Align.BottomLeft)
        {
            X = 0f;
            Y = 0f;
        }
        else if (align == Align.BottomRight)
        {
            X = 18f - width;
            Y = 0f;
        }
        else if (align == Align.Bottom)
        {
            X = (18f - width) /  2f;
            Y = 0f;
        }
        else if (align == Align.Top)
        {
            X = (18f - width) / 2f;
            Y = 10f - height;
        }
        else if (align == Align.TopLeft)
        {
            X = 0f;
            Y = 10f - height;
        }
        else if (align == Align.TopRight)
        {
            X = 18f - width;
            Y = 10f - height;
        }
        else if (align == Align.Right)
        {
            X = 18f - width;
            Y = (10f - height) / 2f;
        }
        else if (align == Align.Left)
        {
            X = 0f;
            Y = (10f - height) / 2;
        }
        else if (align == Align.Center)
        {
            X = (18f - width) / 2f;
            Y = (10f - height) / 2;
        }
    }
    
    public boolean isClicked(Vector2 pos)
    {
        // Inclusive edges, so a point exactly on the border counts as a hit.
        if (pos.x >= X - x_offset && pos.x <= X + width - x_offset &&
                pos.y >= Y + y_offset && pos.y <= Y + height + y_offset ) return true;
        return false;
    }
    
    public imGDXSprite spriteAt(float x, float y)
    {
        for (imGDXSprite s : values())
        {
            // Coordinates are relative to the stack origin and width is scaled by kerning. With
            // overlapping sprites the first met in map order wins; null means no sprite covers the
            // point.
            if (x >= s.position.x && x <= s.position.x + (s.SIZEW * kerning) &&
                    y >= s.position.y && y <= s.position.y + s.SIZEH) return s;
        }
        
        return null;
    }
    
    /**
     * Returns the glyph's command character, or char 0 when the point misses the box or falls
     * between glyphs.
     */
    public char isCharClicked (Vector2 pos)
    {
        if (!isClicked(pos))
        {
            P.writeln("NOT CLICKED");
            return 0;
        }
        
        // Subtracts the same corner isClicked tests against, giving coordinates local to the
        // stack.
        float within_x = pos.x - (X - x_offset);
        float within_y = pos.y - (Y + y_offset);
        
        imGDXSprite spr = spriteAt(within_x, within_y);
        if (spr != null) return spr.getCommand ();
        return 0;
    }
    
    public Float getX()
    {
        return X;
    }
    
    public void setX (Float x)
    {
        this.X = x;
    }
    
    public Float getY()
    {
        return Y;
    }
    
    public void setY (Float y)
    {
        this.Y = y;
    }
    
    public Float getWidth()
    {
        return width;
    }
    
    public void setWidth (Float width)
    {
        this.width = width;
    }
    
    public Float getHeight()
    {
        return height;
    }
    
    public void setHeight (Float height)
    {
        this.height = height;
    }
    
    public Align getAlign()
    {
        return align;
    }
    
    public void setAlign (Align align)
    {
        this.align = align;
    }
    
    public void setText(String text)
    {
        // Needs an earlier full setText call, since it reuses the stored font and sizes; align
        // stays as it is.
        setText(font, cw, ch, kerning, text, expiry_ms, wobble);
    }
    
    public void setText(imGDXFont font, float x, float y, float cw, float ch, float kerning, String text, long expiry_ms, boolean wobble)
    {
        setText(font, cw, ch, kerning, text, expiry_ms, wobble);
        
        setX (x);
        setY (y);
        // Align None keeps the given position, so the following reDimension only measures width
        // and height.
        setAlign(Align.None);
        reDimension();
    }
    
    public void setText(imGDXFont font, Align align, float cw, float ch, float kerning, String text, long expiry_ms, boolean wobble)
    {
        setText(font, cw, ch, kerning, text, expiry_ms, wobble);
        // The inner call measured with the old align; the next line positions the box with the new
        // one.
        setAlign(align);
        reDimension();
    }
    
    public void setText(imGDXFont font, float cw, float ch, float kerning, String text, long expiry_ms, boolean wobble)
    {
        float y = 0f, x = 0f;
        
        this.font = font;
        this.cw = cw;
        this.ch = ch;
        this.kerning = kerning;
        // Stored before @br is replaced, so getText returns the text as passed in.
        this.text = text;
        this.wobble = wobble;
        
        if (P.Pos("@br", text) > -1)
        {
            text = text.replaceAll("@br", "\n");
        }
        
        setExpiry_ms(expiry_ms);
        // Replaces all sprites of the stack with the new layout.
        clear ();
        boolean shifted = false;
        float lc_adjust = 0;
        
        for (char c : text.toCharArray())
        {
            // A '^' is not drawn; it makes the next character come from the ding texture list, and
            // the flag is cleared after that character.
            if (c == '^')
            {
                shifted = true;
                continue;
            }
            
            // Maps ASCII A to Z onto a to z, so the command of an 'A' glyph is 'a'.
            if (c >= 'A' && c <= 'Z') c = (char)( c + 32);        // Force lowercase
            
            int idx = font.getTextureIndex(c, shifted);
            if (idx > -1)
            {
                TextureRegion tex;
                if (shifted)
                {
                    tex = font.getDingTextureList().get (idx);
                }
                else
                {
                    tex = font.getTextureList().get (idx);
                }
                
                imGDXSprite spr = new imGDXSprite(tex, x, y, cw, ch);
                
                // Only normal glyphs wobble; each gets a random rotation offset and a rotation
                // step of 2 in a random direction, capped at 5.
                if (wobble && !shifted)
                {
                    spr.setWobble(wobble);
                    spr.setRotmod(P.Random(8) - 4);
                    spr.setRotdiff(2f);
                    spr.setRotmax(5);
                    if (P.Random (2) == 0) spr.setRotdiff(-spr.getRotdiff());
                }
                if (opacity < 1)
                {
                    // Grey tint with matching alpha, held for an hour (3600000 ms).
                    spr.setTintColor(new Color(opacity, opacity, opacity, opacity));
                    spr.setTintUntil(System.currentTimeMillis() + 3600000L);
                }

                spr.expiry_ms = expiry_ms;
                spr.setCommand(c);
                
                put(spr.spriteKey (), spr);
                // Each character, drawn or not, advances x by cw times kerning; e.g. cw 1 and
                // kerning 0.8 put the third glyph at x 1.6.
                x = x + ((cw) * kerning);
            }
            else
            {
                x = x + (cw * kerning);
                
                // A newline starts a new row one ch lower at x 0 and adds that drop to lc_adjust.
                if (c == '\n')
                {
                    y = y - ch;
                    x = 0f ;
                    lc_adjust = lc_adjust + ch;
                }
            }
            
            shifted = false;
        }
        
        // Lifts every row by the total drop so the last row sits at y 0; with ch 1, "ab@brcd" puts
        // ab at y 1 and cd at y 0.
        if (lc_adjust > 0)
        {
            for (String sprkey : keySet())
            {
                imGDXSprite spr = get (sprkey);
                spr.position.y = spr.position.y + lc_adjust;
            }
        }
        
        reDimension();
    }
    
    public void setSprite(Align align, imGDXSprite spr, long expiry_ms)
    {
        // Replaces the contents with this one sprite; its created_ms is left unchanged here.
        clear ();
        spr.expiry_ms = expiry_ms;
        put(spr.spriteKey (), spr);
        this.align = align;
        setExpiry_ms(expiry_ms);
        reDimension();
    }
    
    public void setSprite(float x, float y, imGDXSprite spr, long expiry_ms)
    {
        clear ();
        put(spr.spriteKey(), spr);
        spr.expiry_ms = expiry_ms;
        // Restarts the sprite's expiry clock and ties the stack's created time to it.
        spr.created_ms = System.currentTimeMillis();
        spr.visible = true;
        // Fixed position: reDimension only measures the size here.
        this.align = Align.None;
        X = x;
        Y = y;
        setExpiry_ms (expiry_ms);
        setCreated_ms (spr.created_ms);
        reDimension();
        
        L.d ("Added sprite with key " + spr.spriteKey());
    }
    
    public String getTag()
    {
        return tag;
    }
    
    public void setTag (String tag)
    {
        this.tag = tag;
    }
    
    public long getExpiry_ms()
    {
        return expiry_ms;
    }
    
    public void setExpiry_ms (long expiry_ms)
    {
        this.expiry_ms = expiry_ms;
    }
    
    public long getCreated_ms()
    {
        return created_ms;
    }
    
    public void setCreated_ms (long created_ms)
    {
        // Set by setSprite(float, float, ...) to the sprite's created time; setText does not
        // change it.
        this.created_ms = created_ms;
    }
    
    public long getBlink()
    {
        return blink;
    }
    
    public void setBlink(long blink)
    {
        this.blink = blink;
    }
    
    public long getID()
    {
        return ID;
    }
    
    public void setID(long iD)
    {
        // Sole key used by compareTo.
        ID = iD;
    }
    
    public void setYOffset(float offsetY)
    {
        y_offset = offsetY;
    }
    
    public void setXOffset(float offsetX)
    {
        x_offset = offsetX;
    }
    
    public boolean isScrollable()
    {
        return scrollable;
    }
    
    public void setScrollable(boolean scrollable)
    {
        this.scrollable = scrollable;
    }
    
    public String getText()
    {
        return text;
    }
    
    public float getOpacity()
    {
        return opacity;
    }
    
    public void setOpacity(float opacity)
    {
        this.opacity = opacity;
    }
}
