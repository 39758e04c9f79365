/*
 * Plays a door opening animation when the single button is pressed and closes the doors again
 * three seconds later. Each press calls the base class's sendOn. doorState, 0 for closed and 1 for
 * open, keeps a press during the open period from restarting the animation. The click sets
 * doorState to 1 and posts a delayed message to animHandler, whose handler plays the closing
 * animations and resets doorState to 0. initValue loads the four animations and must run before
 * any click.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.AnimationUtil;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

public class Autodoor extends BaseEleActivity {
    private Button doorButton;
    private ImageView rightDoorImage;
    private ImageView leftDoorImage;
    Animation leftOpenAnim;
    Animation rightOpenAnim;
    Animation leftCloseAnim;
    Animation rightCloseAnim;

    /**
     * Only touched on the main thread, by the click listener and by animHandler, which is bound to
     * the thread that builds the activity.
     */
    int doorState = 0;

    // Closes the opened doors again
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message's what is never checked; only doorState decides whether to close.
            if (doorState ==1){
                // The two calls use mirrored offsets, -225 for the left door and 225 for the
                // right, with the same 1000 argument.
                AnimationUtil.startTranslateAnimation(leftDoorImage,0,-225,0,0,1000);
                AnimationUtil.startTranslateAnimation(rightDoorImage,0,225,0,0,1000);
                leftDoorImage.startAnimation(leftCloseAnim);
                rightDoorImage.startAnimation(rightCloseAnim);
                // Resetting here lets the next press open the doors again.
                doorState = 0;
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_autodoor);
        findView();
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(backLabel, electricName);
        initValue();
    }

    @Override
    public void findView() {
        doorButton = (Button) findViewById(R.id.btn_autodoor);
        rightDoorImage = (ImageView) findViewById(R.id.img_autodoor_right);
        leftDoorImage = (ImageView) findViewById(R.id.img_autodoor_left);
        doorButton.setOnClickListener(createDoorClickListener());
    }



    @Override
    public void initValue(){
        leftOpenAnim = AnimationUtils.loadAnimation(this,R.anim.animleft);
        rightOpenAnim = AnimationUtils.loadAnimation(this,R.anim.animright);

        leftCloseAnim = AnimationUtils.loadAnimation(this,R.anim.animleftoff);
        rightCloseAnim = AnimationUtils.loadAnimation(this,R.anim.animrightoff);

    }

    private View.OnClickListener createDoorClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent on every press, even while the doors are still open; doorState guards only
                // the animation.
                sendOn();
                if (doorState == 0){
                    leftDoorImage.startAnimation(leftOpenAnim);

                    rightDoorImage.startAnimation(rightOpenAnim);


                    doorState = 1;
                    // After 3000 ms the runnable sends a message with what set to 1 to
                    // animHandler, which then closes the doors.
                    animHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Message msg = animHandler.obtainMessage();
                            msg.what = 1;
                            msg.sendToTarget();
                        }
                    }, 3000);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
