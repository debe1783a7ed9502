package com.renlalia.v2.drag;

/**
 * Every method gets the drop-site x and y, the offset of the original touch inside the dragged
 * object, and the drag data.
 */
public interface DropTarget {

	/**
	 * Handle an object dropped on the target
	 * 
	 * @param source DragSource where the drag started
	 * @param x X coordinate of the drop location
	 * @param y Y coordinate of the drop location
	 * @param xOffset Horizontal offset with the object being dragged where the original
	 *          touch happened
	 * @param yOffset Vertical offset with the object being dragged where the original
	 *          touch happened
	 * @param dragInfo Data associated with the object being dragged
	 *
	 */
	void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

	/**
	 * Same arguments as onDrop, given while the drag is in progress rather than at the drop.
	 */
	void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, 
			Object dragInfo);

	/**
	 * Same arguments as onDragEnter.
	 */
	void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, 
			Object dragInfo);

	/**
	 * Same arguments as onDragEnter.
	 */
	void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, 
			Object dragInfo);

	/**
	 * Check if a drop action can occur at, or near, the requested location.
	 * @param source DragSource where the drag started
	 * @param x X coordinate of the drop location
	 * @param y Y coordinate of the drop location
	 * @param xOffset Horizontal offset with the object being dragged where the
	 *            original touch happened
	 * @param yOffset Vertical offset with the object being dragged where the
	 *            original touch happened
	 * @param dragInfo Data associated with the object being dragged
	 * @return True if the drop will be accepted, false otherwise.
	 */
	boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo);
}
