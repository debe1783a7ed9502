/*
 * Adapter for a GridView. setList swaps in a new troop list and tells the grid to redraw. Each
 * cell is built in code as a vertical LinearLayout with the icon above the count text. A Holder
 * stored in the cell's tag lets a recycled cell be refilled without looking up its views again.
 * Until setList is called, getCount is 0, so the grid asks for no cells.
 */
package com.renlalia.v2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.client.CityTroop;
import com.renlalia.v2.application.MGameApplication;

import java.util.List;

/**
 * Grid cells for a list of troops: the troop's picture with its count under it. getItem gives the
 * CityTroop, which the screens open on a tap. A grid made with showQuantity false (troops of
 * someone else's city) shows "???" instead of the counts.
 */
public class TroopGridAdapter extends BaseAdapter {

	private Context context;
	private List<CityTroop> list;
	/**
	 * Stays true when the one-argument constructor is used.
	 */
	private boolean showQuantity = true;

	public TroopGridAdapter(Context context) {
		this.context = context;
	}

	public TroopGridAdapter(Context context, boolean showQuantity) {
		this.context = context;
		this.showQuantity = showQuantity;
	}

	public void setList(List<CityTroop> list) {
		// The list is stored as given, not copied.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// No null check: only positions below getCount are valid, and getCount is 0 while the list
		// is null.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new cell is built only when the grid has no recycled view to hand over.
		if (convertView == null) {
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			holder = new Holder();
			holder.icon = new ImageView(context);
			holder.quantity = new TextView(context);
			holder.quantity.setGravity(Gravity.CENTER);
			cell.addView(holder.icon, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			cell.addView(holder.quantity, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			cell.setTag(holder);
			convertView = cell;
		} else {
			// The tag holds the Holder set when this cell was built.
			holder = (Holder) convertView.getTag();
		}
		CityTroop troop = list.get(position);
		holder.icon.setImageDrawable(MGameApplication.Instance().getGameResource()
				.getTroopBitmap(context, troop.getTroopID().intValue()));
		// The cell always shows some text, so every cell keeps the same height whether counts are
		// shown or hidden.
		holder.quantity.setText(showQuantity ? String.valueOf(troop.getQuantity()) : "???");
		return convertView;
	}

	private static class Holder {
		ImageView icon;
		TextView quantity;
	}
}
