/*
 * Maps characters to glyph textures for a bitmap font. Lookups use two pairs: valid with names for
 * ordinary characters, and dingsValid with dingNames for shifted symbols. A character's position
 * in the string is its index into the name array and into the matching texture list. The
 * constructor loads every glyph image from the base folder through TexMex, in name order, so each
 * list lines up with its names.
 */
package co.ellazo.junkyard;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class imGDXFont {

	private String base = "font";
	/**
	 * Order matters: each character's position must match the same position in names, and both
	 * hold 57 entries.
	 */
	public String valid = "abcdefghijklmnopqrstuvwxyz0123456789/'*:,-!>[(<.?\"]);/~_#";
	public String[] names = {
			"a", "b", "c", "d", "e", "f", "g", "h", "i", "j",
			"k", "l", "m", "n", "o", "p", "q", "r", "s", "t",
			"u", "v", "w", "x", "y", "z", "0", "1", "2", "3",
			"4", "5", "6", "7", "8", "9", "slash", "apostrophe", "asterisk", "colon",
			"comma", "dash", "exclamationmark", "greaterthan", "leftangle", "leftbracket", "lessthan", "period", "questionmark", "quotationmark",
			"rightangle", "rightbracket", "semicolon", "slash", "twiddle", "twiddle", "hash"
	};
	/**
	 * Used for shifted characters, and indexes dingNames and dingTexturelist.
	 */
	public String dingsValid = "fcdklmt123456xhprs$!u|%";
	public String[] dingNames = {
			"char_R", "char_C", "char_D", "char_K", "char_L", "char_M", "char_T", "char_1", "char_2", "char_3", 
			"char_4", "char_5", "char_6", "exitbutton", "helpbutton", "pawsbutton", "playbutton", "restartbutton", "tom-coin", "goldentom", 
			"umbrella", "pipeofpeace", "teleport"
	};
	
	public imGDXTextureList texturelist = new imGDXTextureList();
	public imGDXTextureList dingTexturelist = new imGDXTextureList();
	
	public imGDXFont(String base) {
		this.base = base;
		loadTextures();
		loadDingTextures();
	}

	public String baseFromChar(char ch) {
		int idx = P.Pos(ch,valid);
		// A negative position from P.Pos means the character is not in valid, so null is returned.
		if  ( idx > -1 ) {
			return names[idx];
		} else {
			return null;
		}
	}
	
	public void loadTextures() {
		// Clears first so that reloading does not append a second set, which keeps list indexes
		// equal to names indexes.
		texturelist.clear();
		for(String glyphname : names) {
			String path = base + "/" + glyphname + ".png";
			TextureRegion tex = TexMex.getTextureRegion(path);
			texturelist.add(tex);
		}
	}
	
	public void loadDingTextures() {
		dingTexturelist.clear();
		for(String glyphname : dingNames) {
			String path = base + "/" + glyphname + ".png";
			TextureRegion tex = TexMex.getTextureRegion(path);
			dingTexturelist.add(tex);
		}		
	}
	
	/**
	 * The result indexes the ding list when shifted and the main list otherwise.
	 */
	public int getTextureIndex(char c, boolean shifted) {
		if ( shifted ) {
			return P.Pos(c,dingsValid);
		} else {
			return P.Pos(c,valid);			
		}
	}
	
	public imGDXTextureList getTextureList() {
		return texturelist;
	}
	
	public imGDXTextureList getDingTextureList() {
		return dingTexturelist;
	}
	
}
