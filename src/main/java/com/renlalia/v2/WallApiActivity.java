package com.renlalia.v2;

import com.renlalia.uc.R;

/**
 * Pay screen of the payment wall channel. No payment service of that channel answers here, so
 * a payment stays unpaid and no gold is added.
 */
public class WallApiActivity extends PayPalPayActivity {

	{
		titleId = R.string.wallapi_title;
	}
}
