package com.valtarel.sdk;

import android.view.View;

/**
 * click listener that does nothing, so clicks on the dialog are consumed.
 *
 */
public final class ConsumeClickListener implements View.OnClickListener {

	/**
	 * Left empty on purpose: having a listener makes the view clickable, so taps stop here.
	 */
	@Override
	public final void onClick(View v) {
		
	}

}
