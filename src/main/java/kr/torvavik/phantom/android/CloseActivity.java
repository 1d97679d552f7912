/*
 * Shows a transparent, dimmed confirmation window that can appear over the lock screen and either
 * closes itself or closes the app's activities. OK only finishes this activity, returning to the
 * screen beneath. The cancel button calls finishAffinity, which also finishes the activities below
 * it in the same task that share its affinity.
 */
package kr.torvavik.phantom.android;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import kr.torvavik.phantom.R;

public class CloseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// requestWindowFeature has to run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// The flags added above are kept.
		params.flags = getWindow().getAttributes().flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// 0.7 dims whatever is behind the window most of the way to black; it only takes effect
		// because FLAG_DIM_BEHIND is set.
		params.dimAmount = 0.7f;
		
		getWindow().setAttributes(params);
		
		setContentView(R.layout.activity_close);
		
		Button okButton = (Button) findViewById(R.id.btn_ok);
		Button closeButton = (Button) findViewById(R.id.btn_cancel);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike OK, this finishes every activity below in the task with the same
				// affinity, not only this one.
				finishAffinity();
			}
		});
	}

}
