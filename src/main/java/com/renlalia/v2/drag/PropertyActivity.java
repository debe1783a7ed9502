/*
 * Shows cached user goods at once, then sends the list command ("usergoodslist", "0") so the
 * server reply replaces them. Replies and pushes all arrive through dispactch, keyed on the what
 * code. The list reply parses JSON into goods. A slot push edits the held goods in place. A bag
 * command reply either resends the list command or ends with a failure toast. Every change goes
 * through bindUI, which filters the held goods and builds a new adapter each time.
 */
package com.renlalia.v2.drag;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Goods;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.UserGoods;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.GoodsActivity;
import com.renlalia.v2.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The bag: the user's goods that no hero wears (slot 0), each opening GoodsActivity. Goods
 * screens push here: 5 before a bag command (progress), 6 {user-goods id, slot} when an item is
 * put on or taken off, and the bag command replies 10, 11, 20, 40, where "ok" reloads the bag.
 */
public class PropertyActivity extends CustomizeActivity {

	private final int GETGOODS = 1;
	private ArrayList<UserGoods> goods;
	private ListView list;
	private TextView empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.propertyactivity);

		list = (ListView) findViewById(R.id.property_list);
		empty = (TextView) findViewById(R.id.property_empty);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(PropertyActivity.this, GoodsActivity.class);
				intent.putExtra("user_goods", (UserGoods) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
		findViewById(R.id.property_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The cache lets the bag appear before the server answers. It may be null, which bindUI
		// treats as an empty bag.
		goods = (ArrayList<UserGoods>) CacheMgr.getCache("_user_goods", false);
		bindUI();
		Orderbroadcast.sendCommand(this, GETGOODS, "usergoodslist", "0");
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case GETGOODS:
			// Needed because an "ok" bag command reply resends this command while the progress
			// shown on push 5 is still up.
			progress.dismiss();
			goods = (ArrayList<UserGoods>) JsonParseUtil.parse(strs[0], UserGoods.class);
			bindUI();
			break;
		case 5:
			progress.show();
			break;
		case 6:
			if (goods != null && strs != null) {
				// strs[0] is the user-goods id and strs[1] the new slot. Every entry with that id
				// gets the slot, since the loop does not stop at the first match. A non-numeric
				// value throws NumberFormatException.
				int id = Integer.parseInt(strs[0]);
				for (UserGoods ug : goods) {
					if (ug.getId().intValue() == id) {
						ug.setSlot(Integer.valueOf(strs[1]));
					}
				}
			}
			// The list is rebuilt even when no id matched. An item moved to a nonzero slot drops
			// out of the list, and one set back to 0 reappears.
			bindUI();
			break;
		case 10:
		case 11:
		case 20:
		case 40:
			// Anything but a first string of "ok", including no strings at all, counts as failure.
			// On success the progress stays up until the reloaded list arrives.
			if (strs != null && strs.length > 0 && strs[0].equals("ok")) {
				Orderbroadcast.sendCommand(this, GETGOODS, "usergoodslist", "0");
			} else {
				progress.dismiss();
				Utils.getToastShort(this, R.string.failed).show();
			}
			break;
		}
	}

	private void bindUI() {
		List<UserGoods> shown = new ArrayList<UserGoods>();
		if (goods != null) {
			for (UserGoods ug : goods) {
				// A null slot counts as 0, meaning unworn. Goods whose id the user's goods table
				// lacks are skipped, so getView never gets a null Goods for a row.
				if ((ug.getSlot() == null || ug.getSlot().intValue() == 0)
						&& getCurrentUser().getGood(ug.getGoodsId()) != null) {
					shown.add(ug);
				}
			}
		}
		list.setAdapter(new GoodsAdapter(this, shown));
		empty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** A row: the goods icon, its name and the amount held. */
	class GoodsAdapter extends ArrayAdapter<UserGoods> {

		GoodsAdapter(Context context, List<UserGoods> objects) {
			super(context, android.R.layout.simple_list_item_1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = (TextView) super.getView(position, convertView, parent);
			UserGoods ug = getItem(position);
			Goods g = getCurrentUser().getGood(ug.getGoodsId());
			v.setText(getString(R.string.goods_count, g.getName(), ug.getAmount()));
			Drawable d = getGameResource().getGoodsDrawable(ug.getGoodsId());
			if (d != null) {
				// Bounds are required because setCompoundDrawables, unlike the WithIntrinsicBounds
				// variant, draws nothing for a drawable without bounds.
				d.setBounds(0, 0, 48, 48);
			}
			v.setCompoundDrawables(d, null, null, null);
			return v;
		}
	}
}
