/*
 * Uses a balance item on the current city. onCreate takes the item id from the intent or, failing
 * that, from the cached bag. It then shows the city's wood, clay, iron and food, and enables the
 * button only when an item id was found. The button sends "heroinventory" with the item id, action
 * 1, the current city and the selected server id. dispactch handles the reply: on "ok" it asks for
 * the city's resources again and finishes with result USED; otherwise it re-enables the button.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.CityInfo;
import com.renlalia.client.Goods;
import com.renlalia.client.UserGoods;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;

/**
 * Resource balance of the current city with the balance item (goods effect 9984). The item is the
 * handed "usergoodsid", else the first one in the bag. It is used like any consumable; once used,
 * the city's resources are asked for again and the screen answers 1.
 */
public class BalanceActivity extends CustomizeActivity {

	/**
	 * Result code handed back to the caller after a successful use; it is a different channel from
	 * the request code USEGOODS, although both are 1.
	 */
	private static final int USED = 1;
	private final int USEGOODS = 1;
	private int usergoodsid;
	private Button balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.balanceactivity);

		usergoodsid = getIntent().getIntExtra("usergoodsid", 0);
		// An id of 0 means no item was handed in, so the bag is searched instead.
		if (usergoodsid == 0) {
			usergoodsid = findBalanceGoods();
		}
		TextView res = (TextView) findViewById(R.id.balance_res);
		CityInfo city = getCurrentUser().getCityInfo();
		if (city != null) {
			res.setText(getString(R.string.balance_res, city.getWood(), city.getClay(),
					city.getIron(), city.getFood()));
		}
		if (usergoodsid == 0) {
			((TextView) findViewById(R.id.balance_status)).setText(R.string.balance_none);
		}
		balance = (Button) findViewById(R.id.balance_btn);
		balance.setEnabled(usergoodsid != 0);
		balance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button is disabled while the command is pending, so a second tap cannot send
				// it twice; only a failed reply enables it again.
				balance.setEnabled(false);
				progress.show();
				Orderbroadcast.sendCommand(BalanceActivity.this, USEGOODS, "heroinventory",
						usergoodsid, 1, getCurrentUser().getCurrentCity(),
						MGameApplication.Instance().getServer().getSelectedServer().getSvrId());
			}
		});
		findViewById(R.id.balance_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Walks the cached "_user_goods" list in order and returns the id of the first entry whose
	 * catalogue goods has effect 9984. It returns 0 when the cache is absent or holds no such
	 * entry.
	 */
	private int findBalanceGoods() {
		ArrayList<UserGoods> gs = (ArrayList<UserGoods>) CacheMgr.getCache("_user_goods", false);
		if (gs != null) {
			for (UserGoods ug : gs) {
				Goods g = getCurrentUser().getGood(ug.getGoodsId());
				if (g != null && g.getEffect() == 9984) {
					return ug.getId();
				}
			}
		}
		return 0;
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case USEGOODS:
			progress.dismiss();
			if (strs[0].equals("ok")) {
				Orderbroadcast.sendCommand("getresource", getCurrentUser().getCurrentCity());
				setResult(USED);
				finish();
			} else {
				Utils.getToastShort(this, R.string.failed).show();
				balance.setEnabled(true);
			}
			break;
		}
	}
}
