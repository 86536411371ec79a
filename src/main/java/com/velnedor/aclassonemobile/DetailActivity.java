package com.velnedor.aclassonemobile;

/**
 * The type Detail activity.
 * 
 * 
 */
public class DetailActivity extends CategoryActivity {

	/**
	 * Alerts are ignored here. CategoryActivity also skips course loading for this screen.
	 */
	@Override
	public void onAlert() {

	}

}
