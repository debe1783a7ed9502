/*
 * On open, asks for the contents of gift level FIRSTCHARGE (0) and lists them through
 * CdkeyActivity.giftLines. The get button shows progress and sends the claim command for the same
 * level. A successful claim parses the returned packages, hands them to CdkeyActivity and finishes
 * this screen. A failed claim shows a toast for three known error codes and nothing for any other.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.GiftPackage;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.uc.R;

import java.util.ArrayList;

/**
 * The first-charge gift: level 0 of the VIP gift table. Shows its contents and claims it; the
 * claimed packages open in CdkeyActivity. The caller asks for the gift table again on return.
 */
public class firstchargeActivity extends CustomizeActivity {

	private final int VIEWGIFT = 1;
	private final int GETGIFT = 2;
	private final int FIRSTCHARGE = 0;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.firstchargeactivity);

		list = (ListView) findViewById(R.id.firstcharge_list);
		Button get = (Button) findViewById(R.id.firstcharge_get);
		get.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progress.show();
				Orderbroadcast.sendCommand(firstchargeActivity.this, GETGIFT, "vipgift", FIRSTCHARGE);
			}
		});
		findViewById(R.id.firstcharge_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Orderbroadcast.sendCommand(this, VIEWGIFT, "vipgiftview", FIRSTCHARGE);
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case VIEWGIFT:
			// Only a JSON reply fills the list. An "err" reply leaves the list empty with no
			// message.
			if (!strs[0].equals("err")) {
				ArrayList<GiftPackage> gps = (ArrayList<GiftPackage>) JsonParseUtil.parse(strs[0],
						GiftPackage.class);
				list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
						CdkeyActivity.giftLines(this, gps)));
			}
			break;
		case GETGIFT:
			if (progress.isShowing())
				progress.dismiss();
			if (strs[0].equals("err")) {
				// The error code is the second string. A reply without one becomes "", which
				// matches no case, so no toast appears.
				String m = strs.length > 1 ? strs[1] : "";
				if (m.equals("-83")) {
					Utils.getToastLong(this, getString(R.string.gift_10)).show();
				} else if (m.equals("-84")) {
					Utils.getToastLong(this, getString(R.string.gift_13)).show();
				} else if (m.equals("-8")) {
					Utils.getToastLong(this, getString(R.string.loading_85)).show();
				}
			} else {
				Intent intent = new Intent(this, CdkeyActivity.class);
				intent.putExtra("gps", (ArrayList<GiftPackage>) JsonParseUtil.parse(strs[0],
						GiftPackage.class));
				startActivity(intent);
				// Finished so that closing CdkeyActivity leads back to the caller rather than to
				// this already-claimed gift.
				finish();
			}
			break;
		}
	}
}
