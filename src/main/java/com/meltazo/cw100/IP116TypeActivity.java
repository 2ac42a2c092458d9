/*
 * Device category picker: tapping the first row opens the ip6 MainActivity and the second opens
 * LoginActivity. Each tap also sets the inherited isInIp116 flag and finishes this screen. The
 * back button only finishes it, leaving the flag unchanged.
 */
package com.meltazo.cw100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meltazo.ip6.BaseActivity;
import com.selnevik.activity.LoginActivity;

/**
 * 选择设备类别
 */
public class IP116TypeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ip116type);
        
        RelativeLayout ip116_rlt = (RelativeLayout)this.findViewById(R.id.ip116_rlt);
        ip116_rlt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// startActivity followed by finish replaces this picker with the chosen screen, so
				// it is not left on the back stack.
				Intent intent = new Intent(IP116TypeActivity.this,com.meltazo.ip6.activity.MainActivity.class);
				startActivity(intent);
				finish();
				// Set after finish(); finish only schedules the close, so this assignment still
				// runs on this instance.
				isInIp116 = true;
			}
		});
        
        RelativeLayout ip116plus_rlt = (RelativeLayout)this.findViewById(R.id.ip116plus_rlt);
        ip116plus_rlt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(IP116TypeActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				isInIp116 = true;
			}
		});
        
        Button ip116back = (Button)this.findViewById(R.id.ip116back);
        ip116back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        
    }
}
