/*
 * On tap, hides the guide panel and replaces the given image's drawable with a transparent one, so
 * the view no longer references the old picture.
 */
package com.evsaro.novel.features;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

/**
* ImageView click listener used to hide it
*/
final class HideImageClickListener implements View.OnClickListener { final NovelContentPage page;
		final ImageView image;
		
		HideImageClickListener(NovelContentPage page, ImageView image) {
			this.page =  page;
			this.image = image;
		}
		
		public void onClick(View v) {
			page.guidePanel.setVisibility(View.INVISIBLE);
			image.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
