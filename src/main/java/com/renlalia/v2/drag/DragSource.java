package com.renlalia.v2.drag;

import android.view.View;

/**
 * Implemented by the place a drag starts. It is told the drop target and whether the drop was
 * accepted.
 */
public interface DragSource {

	/**
	 * This method is called after the drop has occured, and lets you know where
	 * the drop ended up so you can appropriately animate the object being dragged
	 * to its final resting place.
	 * 
	 * @param target The object you're dragging onto
	 * @param success A boolean indicating whether the drop was accepted
	 */
	void onDropCompleted(View target, boolean success);
}
