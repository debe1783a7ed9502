package com.renlalia.v2;

import com.renlalia.uc.R;

/**
 * Pay screen of the HTC channel. No payment service of that channel answers here, so a payment
 * stays unpaid and no gold is added.
 */
public class HTCSdkActivity extends PayPalPayActivity {

	{
		titleId = R.string.htc_title;
	}
}
