/*
 * Loads libGDX textures from internal files with Nearest filtering and keeps them in a static map
 * keyed by file name, so repeated requests for one file share a single Texture. getTexture or
 * isLoaded creates the map when it is first needed, and flush drops it so that later calls load
 * the files again. preLoad walks the element children of a configuration node and calls
 * loadFromResource on a throwaway sprite for each one.
 */
package co.ellazo.junkyard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;

import org.w3c.dom.Node;

public class TexMex {
	private static HashMap<String, Texture> textures;

	/**
	 * A hit returns the shared instance. A miss loads the file, sets Nearest filtering and stores
	 * the texture under its file name.
	 */
	public static Texture getTexture(String filename) {
		if (textures == null) {
			textures = new HashMap<String, Texture>();
		}
		Texture tex = textures.get(filename);
		if (tex == null) {
			tex = new Texture(Gdx.files.internal(filename));
			tex.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			textures.put(filename, tex);
		}
		return tex;
	}

	/**
	 * Skips the map, so each call yields a new Texture that no other caller holds.
	 */
	public static Texture getTextureNoCache(String filename) {
		Texture tex = new Texture(Gdx.files.internal(filename));
		tex.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		return tex;
	}

	public static TextureRegion getTextureRegion(String filename) {
		return new TextureRegion(getTexture(filename));
	}

	public static boolean isLoaded(String filename) {
		if (textures == null) {
			textures = new HashMap<String, Texture>();
		}
		Texture tex = textures.get(filename);
		if (tex != null) {
			return true;
		}
		return false;
	}

	/**
	 * Clears the cache by dropping the map. The next getTexture or isLoaded builds a new map and
	 * loads files again on demand.
	 */
	public static void flush() {
		textures = null;
	}

	private static String attr(Node node, String attrname) {
		Node aNode = node.getAttributes().getNamedItem(attrname);
		if (aNode == null) {
			return "";
		} else {
			return aNode.getNodeValue();
		}
	}

	public static void preLoad(TConfig config, String path) {
		Node node = config.Exists(path);
		if (node == null) { return; }

		Node child = node.getFirstChild();
		while (child != null) {
			// Whitespace between elements shows up as #text nodes, which are skipped.
			if (child.getNodeName().equals("#text")) {
				child = child.getNextSibling();
				continue;
			}
			// The child's resource path is the given path plus a dot and the child's name, for
			// example resources.sprites.foo. The sprite itself is dropped once that call returns.
			imGDXSprite spr = new imGDXSprite(null, "N", "sprites", "blank", "png", 1, false, true, false, false, false);
			spr.loadFromResource(config, path +"."+ child.getNodeName());
			child = child.getNextSibling();
		}
	}
}
