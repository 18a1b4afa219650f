package co.ellazo.junkyard;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * UI layers by tag. put() stamps a layer's ID with the order its tag was first put, and a layer
 * that replaces one with the same tag keeps that ID, so layers draw in the order their tags
 * arrived and later tags draw on top.
 */
public class imUIParts extends HashMap<String, imLayerStack> {
	private long seq = 0;

	@Override
	public imLayerStack put(String tag, imLayerStack layer) {
		imLayerStack old = get(tag);
		layer.setID(old != null ? old.getID() : ++seq);
		return super.put(tag, layer);
	}

	/**
	 * A new list of the layers in drawing order (ascending ID).
	 */
	public ArrayList<imLayerStack> sorted() {
		ArrayList<imLayerStack> list = new ArrayList<imLayerStack>(values());
		Collections.sort(list);
		return list;
	}

	/**
	 * The top-most layer hit at pos, or null.
	 */
	public imLayerStack isLayerClicked(Vector2 pos) {
		ArrayList<imLayerStack> list = sorted();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).isClicked(pos))
				return list.get(i);
		}
		return null;
	}
}
