package com.renlalia.v2.drag;

import android.view.View;

/**
 * Interface fields are implicitly final, so DRAG_ACTION_MOVE (0) and DRAG_ACTION_COPY (1) are
 * fixed constants. They are the only dragAction values documented for startDrag and onDragStart.
 */
public interface DragController {
    
	/**
	 * Indicates the drag is a move.
	 */
	public static int DRAG_ACTION_MOVE = 0;

	/**
	 * Indicates the drag is a copy.
	 */
	public static int DRAG_ACTION_COPY = 1;

	/**
	 * Interface to receive notifications when a drag starts or stops
	 */    
	interface  DragListener {

		/**
		 * A drag has begun
		 * 
		 * @param source An object representing where the drag originated
		 * @param info The data associated with the object that is being dragged
		 * @param dragAction The drag action: either {@link DragController#DRAG_ACTION_MOVE}
		 *        or {@link DragController#DRAG_ACTION_COPY}
		 */
		void onDragStart(View dragV, DragSource source, Object info, int dragAction);

		/**
		 * The drag has ended
		 */
		void onDragEnd();
	}

	/**
	 * Starts a drag.
	 * 
	 * @param v The view that is being dragged
	 * @param source An object representing where the drag originated
	 * @param dragInfo The data associated with the object that is being dragged
	 * @param dragAction The drag action: either {@link DragController#DRAG_ACTION_MOVE}
	 *        or {@link DragController#DRAG_ACTION_COPY}
	 */
	void startDrag(View v, DragSource source, Object dragInfo, int dragAction);
}
