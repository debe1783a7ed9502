package com.renlalia.v2;

import com.renlalia.uc.R;

/**
 * A base tile (field types 12 and 13), shown like any other tile under the base title.
 */
public class CsbBaseActivity extends TileInfoActivity {

	public CsbBaseActivity() {
		defaultTitle = R.string.csb_base;
	}
}
