package com.renlalia.v2;

import com.renlalia.uc.R;

/**
 * Pay screen of the Nduo channel. No payment service of that channel answers here, so a payment
 * stays unpaid and no gold is added.
 */
public class NduoPayActivity extends PayPalPayActivity {

	{
		titleId = R.string.nduo_title;
	}
}
