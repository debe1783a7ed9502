package com.renlalia.v2.drag;

/**
 * Scrolls the container's contents to the right or to the left.
 */
public interface DragScroller {
    
	/**
	 * Tells the scroll container to scroll its contents to the right.
	 */
	void scrollRight();
	
	/**
	 * Tells the scroll container to scroll its contents to the left.
	 */
	void scrollLeft();
}
