package com.simple.customactivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.kakao.api.Kakao;

/**
 * The screen the Kakao SDK opens to post a picture to KakaoStory; it shows the picture.
 */
public class KakaoPostStoryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap((Bitmap) getIntent().getParcelableExtra(Kakao.EXTRA_POST_STORY_IMAGE));
		setContentView(imageView);
	}
}
