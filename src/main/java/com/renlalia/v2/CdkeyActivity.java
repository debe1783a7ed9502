/*
 * Lists the gift packages from the "gps" extra. onCreate passes them to giftLines, which turns
 * each package into one text line, and shows the lines in a simple list with a close button.
 * giftLines is static and needs only a Context for its strings.
 */
package com.renlalia.v2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.GiftPackage;
import com.renlalia.client.Goods;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the gift packages handed in the "gps" extra: gold (type 2) and goods (type 1).
 */
public class CdkeyActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cdkeyactivity);

		ArrayList<GiftPackage> gps = (ArrayList<GiftPackage>) getIntent().getSerializableExtra("gps");
		ListView list = (ListView) findViewById(R.id.cdkey_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				giftLines(this, gps)));
		findViewById(R.id.cdkey_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** One line per package with a positive count. */
	static List<String> giftLines(Context c, List<GiftPackage> gps) {
		List<String> lines = new ArrayList<String>();
		// A missing extra yields an empty list, so the adapter never receives null.
		if (gps == null) {
			return lines;
		}
		for (GiftPackage g : gps) {
			if (g.getNums() <= 0) {
				continue;
			}
			// Packages whose type is neither 1 nor 2 add no line, even when their count is
			// positive.
			if (g.getType() == 2) {
				lines.add(c.getString(R.string.gift_gold, g.getNums()));
			} else if (g.getType() == 1) {
				Goods goods = MGameApplication.Instance().getCurrentUser().getGood(g.getGoodsId());
				// If the goods id is not in the user's catalogue, the raw id takes the place of
				// the name; for example, an unknown id 305 with a count of 2 is shown with 305 as
				// its name and 2 as its count.
				lines.add(c.getString(R.string.goods_count,
						goods != null ? goods.getName() : String.valueOf(g.getGoodsId()), g.getNums()));
			}
		}
		return lines;
	}
}
