/*
 * Door lock screen with a single button that sends the base class's on command and shows the open
 * image. After 3000 ms a Runnable posted on the image view puts the closed image back. The image
 * follows this local timer, not any reply from the device.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

public class Doorlock extends BaseEleActivity {
	private ImageView doorImage;
	private Button doorButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_doorlock);
        findView();
                
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(backLabel, electricName);
	}
	
    @Override
    public void findView() {
        doorButton = (Button)findViewById(R.id.btn_door);
        doorImage  = (ImageView)findViewById(R.id.img_door);
        // The closed image is set before the listener exists, so the screen always starts out
        // showing the lock closed.
        doorImage.setImageResource(R.drawable.doorlock_close);    
        doorButton.setOnClickListener(createClickListener());
    }
    
    @Override
    public void initValue() {
    }
   
    private View.OnClickListener createClickListener() {
    	return new View.OnClickListener() {
    		
    		@Override
			public void onClick(View v) {
				sendOn();
                doorImage.setImageResource(R.drawable.doorlock_open);
                // Each press posts its own Runnable; presses within 3 seconds of each other each
                // restore the closed image 3000 ms after their own press.
                doorImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doorImage.setImageResource(R.drawable.doorlock_close);
                    }
                }, 3000); 
			}
		};
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
