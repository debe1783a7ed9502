/*
 * Pairs an equipment item with a gem from the cached bag and sends the inlay command. onCreate
 * finds the handed bag entry by its user-goods id, then adds every other entry of the opposite
 * type to partners and its name to the list, so a row's position is its index in partners. A tap
 * decides which side is the equipment and which the gem, keeps both in fields, and sends
 * "heroinventory" with action 5. dispactch relies on those fields when the "ok" reply comes back.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Goods;
import com.renlalia.client.UserGoods;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Gem inlay. Handed an item ("goodsid" catalogue id, "id" user-goods id): for equipment it lists
 * the gems in the bag, for a gem the equipment. A tap inlays the gem into the equipment; the
 * equipment then carries the gem's level, the gem leaves the bag, and GoodsActivity (0x284) and
 * the bag (20) are told.
 */
public class GoodsStarActivity extends CustomizeActivity {

	/**
	 * Request code for the inlay command; dispactch checks it to recognise the reply.
	 */
	private final int INLAY = 1;
	private UserGoods self;
	private UserGoods equip, gem;
	private List<UserGoods> partners = new ArrayList<UserGoods>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goodsstaractivity);

		int id = getIntent().getIntExtra("id", 0);
		Goods handed = getCurrentUser().getGood(getIntent().getIntExtra("goodsid", 0));
		// Anything that is not a gem, including a catalogue id the user does not know, is treated
		// as the equipment side and is offered gems.
		final boolean handedIsGem = handed != null && handed.getType() == UserGoods.Star;
		int partnerType = handedIsGem ? UserGoods.Armoy : UserGoods.Star;
		List<String> names = new ArrayList<String>();
		ArrayList<UserGoods> gs = (ArrayList<UserGoods>) CacheMgr.getCache("_user_goods", false);
		if (gs != null) {
			for (UserGoods ug : gs) {
				if (ug.getId().intValue() == id) {
					self = ug;
				}
			}
			for (UserGoods ug : gs) {
				Goods g = getCurrentUser().getGood(ug.getGoodsId());
				// Without a matching handed entry no partners are listed, so there is nothing to
				// tap.
				if (self != null && ug != self && g != null && g.getType() == partnerType) {
					partners.add(ug);
					names.add(g.getName());
				}
			}
		}
		TextView title = (TextView) findViewById(R.id.star_title);
		if (handed != null) {
			title.setText(handed.getName());
		}
		if (partners.isEmpty()) {
			((TextView) findViewById(R.id.star_status)).setText(R.string.star_none);
		}
		ListView list = (ListView) findViewById(R.id.star_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
				UserGoods pick = partners.get(position);
				// The handed entry and the picked one swap roles according to the handed type, so
				// the command always receives the equipment id first and the gem id last.
				equip = handedIsGem ? pick : self;
				gem = handedIsGem ? self : pick;
				progress.show();
				Orderbroadcast.sendCommand(GoodsStarActivity.this, INLAY, "heroinventory",
						equip.getId(), 5, gem.getId());
			}
		});
		findViewById(R.id.star_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case INLAY:
			progress.dismiss();
			if (strs[0].equals("ok")) {
				// The gem's catalogue level is read before the gem leaves the bag.
				equip.setGem(getCurrentUser().getGood(gem.getGoodsId()).getLevel());
				UserGoods.removeUG(gem.getId(), 1);
				Orderbroadcast.forwardCommandPush("com.renlalia.v2.GoodsActivity", 0x284, null);
				Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity", 20,
						new String[] { "ok" });
				finish();
			} else {
				// On failure the screen stays open, so another partner can be tried.
				Utils.getToastShort(this, R.string.failed).show();
			}
			break;
		}
	}
}
