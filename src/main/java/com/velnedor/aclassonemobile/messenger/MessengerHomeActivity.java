/*
 * Shows a screen of two stacked images, top and bottom, picked by the device's default locale
 * country. The country "CN" gets one image pair, and every other country, including an empty one,
 * gets the other pair.
 */
package com.velnedor.aclassonemobile.messenger;

import android.os.Bundle;
import android.widget.ImageView;

import com.velnedor.aclassonemobile.CategoryActivity;
import com.velnedor.aclassonemobile.R;

import java.util.Locale;

public class MessengerHomeActivity extends CategoryActivity
{
    private ImageView imageViewTop;
    private ImageView imageViewBot;
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        setContentView(R.layout.messenger_home);
        super.onCreate(savedInstanceState);

        imageViewTop = (ImageView)findViewById(R.id.topimage);
        imageViewBot = (ImageView)findViewById(R.id.botimage);

        // The default locale is read each time onCreate runs, so a changed region setting only
        // takes effect when the screen is created again.
        final String country = Locale.getDefault().getCountry();
        if (country.equals("CN"))
        {
            imageViewTop.setImageResource(R.drawable.fake_massenger_1080_zhcn_top);
            imageViewBot.setImageResource(R.drawable.fake_massenger_1080_zhcn_bottom);
        }
        else
        {
            imageViewTop.setImageResource(R.drawable.fake_massenger_1080_zhtw_top);
            imageViewBot.setImageResource(R.drawable.fake_massenger_1080_zhtw_bottom);
        }
    }

    @Override
    public void onAlert()
    {
    }

}
