/*
 * Shows the portfolio home screen as a CategoryActivity, filling its demo image with one of two
 * drawables picked by the default locale's country.
 */
package com.velnedor.aclassonemobile.portfolio;

import android.os.Bundle;
import android.widget.ImageView;

import com.velnedor.aclassonemobile.CategoryActivity;
import com.velnedor.aclassonemobile.R;

import java.util.Locale;

public class ProtfolioHomeActivity extends CategoryActivity {

	private ImageView imageView;
	
	@Override
	public void onAlert() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.protfolio_home);
		super.onCreate(savedInstanceState);
		imageView = (ImageView) findViewById(R.id.demoimage);
		// Only the exact country code "CN" gets the first drawable; any other country, including
		// an empty one, gets the second.
		if (Locale.getDefault().getCountry().equals("CN")) {
			imageView.setImageResource(R.drawable._fakedata_zhcn_1080);
		} else {
			imageView.setImageResource(R.drawable._fakedata_zhtw_1080);
		}
	}
	
}
