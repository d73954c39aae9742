/*
 * Adds search entry points to the screen built by MyViewPageActivity. Both the title search area
 * and the right button open HqQueryActivity and close this screen.
 */
package com.wk.xianhuobao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.futures.MyViewPageActivity;
import com.wk.oem.R;

public class HqlibActivity extends MyViewPageActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.title_find_btn);
		Button rightbtn = (Button) findViewById(R.id.rightbtn);
		final Activity activity = this;
		
		// timestype defaults to 0 when the extra is absent. Only 0 wires the two buttons; any
		// other value leaves them without click handlers.
		int timestype = 0;
		if(getIntent().hasExtra("timestype")){
        	timestype = getIntent().getIntExtra("timestype", 0);
		}
		
		if(timestype==0){
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity,HqQueryActivity.class);
					startActivity(intent);
					finish();
				}
			});
			
			rightbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity,HqQueryActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}

	}
	
}
