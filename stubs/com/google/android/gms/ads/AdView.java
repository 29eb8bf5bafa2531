package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner view. It fetches nothing: a loaded banner is a plain
 * grey slot. a() destroys it.
 */
public class AdView extends View implements AdRequest.Loader {
	private AdListener listener;
	public AdSize adSize;
	public String adUnitId;
	public boolean destroyed = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	public void setAdUnitId(String unitId) {
		adUnitId = unitId;
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.answer(this);
	}

	@Override
	public AdListener listener() {
		return destroyed ? null : listener;
	}

	@Override
	public void loaded() {
		setBackgroundColor(Color.GRAY);
	}

	/** Destroys the banner: it loads and tells nothing more. */
	public void a() {
		destroyed = true;
	}
}
