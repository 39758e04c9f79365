/*
 * Collects a feedback text with a topic and a one-digit addition captcha, then publishes it
 * through MessagePublisher and closes. onCreate wires the views: the radio group sets
 * selectedTopic from each button's tag, and a text watcher shows how many characters remain out of
 * 150. Tapping the question layout opens a dialog whose checkboxes add or remove preset questions
 * in the content box, and the save button checks the input and submits it. Publishing results come
 * back on the handler, which shows the server's message for code 50000. The captcha operands live
 * in firstNumber and secondNumber, are set by refreshCaptcha and are checked at submit.
 */
package com.dallatro.smarthomecellphone.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.QuestionDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.MessagePublisher;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈界面
 */
public class UserFeedbackActivity extends BaseActivity {
    private final String TAG = UserFeedbackActivity.class.getSimpleName();
    private EditText contentInput,identifyInput;
    private TextView identifyTextView, inputCountText;
    private LinearLayout chooseQuestionLayout;
    private RadioGroup topicGroup;
    private RadioButton radioTopic0, radioTopic1, radioTopic2;
    private Button saveButton;
    /**
     * This is the topic tag that gets sent if the user never changes the radio selection.
     */
    private String selectedTopic = "3";
    /**
     * These are the current captcha operands, each from 0 to 9, so the expected answer is between
     * 0 and 18.
     */
    private int firstNumber = 0, secondNumber = 0;

    /**
     * Parses msg.obj as JSON and shows its msg field as a long toast only when what is 50000; any
     * other code is ignored. If the body lacks an integer status, getInt throws before msg is
     * read, so the toast text stays empty.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String text = "";
            if (null != msg.obj) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    int status = jsonObject.getInt("status");
                    if (!jsonObject.isNull("msg")) {
                        text = jsonObject.getString("msg");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            switch (msg.what) {
                case 50000:
                    ToastUtil.showLong(UserFeedbackActivity.this,text);
                    break;
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this,R.layout.activity_user_feedback);

        new HeaderBar(UserFeedbackActivity.this,R.id.tv_room_name,R.id.tv_ele_name)
                .setTexts(getResources().getString(R.string.back),getResources().getString(R.string.user_feedback));


        contentInput = (EditText) findViewById(R.id.content_etxt);
        identifyInput = (EditText) findViewById(R.id.identifying_result_etxt);
        saveButton = (Button) findViewById(R.id.save_btn);

        identifyTextView = (TextView) findViewById(R.id.identifying_txt);
        inputCountText = (TextView) findViewById(R.id.input_number_txt);
        chooseQuestionLayout = (LinearLayout) findViewById(R.id.choose_question_ll);
        topicGroup = (RadioGroup) findViewById(R.id.topic_rg);
        radioTopic0 = (RadioButton) findViewById(R.id.radio0);
        radioTopic1 = (RadioButton) findViewById(R.id.radio1);
        radioTopic2 = (RadioButton) findViewById(R.id.radio2);
        radioTopic0.setButtonDrawable(R.drawable.radio_bg);
        radioTopic1.setButtonDrawable(R.drawable.radio_bg);
        radioTopic2.setButtonDrawable(R.drawable.radio_bg);

        // Sets the first captcha before anything can be submitted; tapping the captcha text draws
        // a new pair.
        refreshCaptcha();
        identifyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });
        topicGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group
                        .findViewById(checkedId);
                // Each radio button's tag holds its topic code; a button without a tag would throw
                // NullPointerException here.
                selectedTopic = radioButton.getTag().toString();

            }
        });
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the characters remaining against 150; for example, 40 typed characters
                // show 110. The watcher only reports the count and never trims the text.
                inputCountText.setText(getString(R.string.can_input)+(150
                        - editable.length())+getString(R.string.words));
            }
        });
        chooseQuestionLayout.setOnClickListener(createChooseQuestionListener());

        saveButton.setOnClickListener(createSubmitListener());

        // Turns the button text white while pressed and back to blue on release, cancel or
        // outside. Returning false lets the click listener still get the event.
        saveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        saveButton.setTextColor(Color.parseColor("#ffffff"));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                        saveButton.setTextColor(Color.parseColor("#1f95d9"));
                        break;

                }
                return false;
            }
        });
    }

    /**
     * Draws two digits from 0 to 9; for example, 4 and 7 show "4 + 7 =" and expect the answer 11.
     */
    private void refreshCaptcha() {
        firstNumber = new Random().nextInt(10);
        secondNumber = new Random().nextInt(10);
        identifyTextView.setText(firstNumber + " + " + secondNumber + " =  ");
    }

    private View.OnClickListener createSubmitListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty content is rejected before the captcha is checked, so the captcha message
                // only appears once some text exists.
                String content = contentInput.getText().toString();
                if (content == null || content.length() == 0) {
                    ToastUtil.showShortResource(UserFeedbackActivity.this, R.string.PLEASE_INPUT_SUGGEST);
                } else {
                    // An empty or non-numeric answer leaves result at 0. That answer passes only
                    // when the captcha is 0 + 0.
                    int result = 0;
                    try {
                        String resultString = identifyInput.getText().toString();
                        if (resultString != null && resultString.length() != 0) {
                            result = Integer.parseInt(resultString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (result != firstNumber + secondNumber) {
                        ToastUtil.showShortResource(UserFeedbackActivity.this, R.string.PLEASE_INPUT_IDENTIFY);
                    } else {
                            // The outcome arrives later on handler; the activity finishes right
                            // away without waiting for it.
                            new MessagePublisher(UserFeedbackActivity.this, handler).
                                    publishTopic(selectedTopic, content);

                        finish();
                    }
                }


            }
        };
    }

    /**
     * Opens the preset-question dialog as wide as the screen and as tall as the screen height in
     * pixels minus 340 dp converted by DensityUtil. The dialog is drawn at 0.9 alpha, with its y
     * offset set to half the screen height and the mystyle animation.
     */
    private View.OnClickListener createChooseQuestionListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v(TAG, "chooseQuestionOnClickListener");
                QuestionDialog dialog = new QuestionDialog(UserFeedbackActivity.this);

                Window window = dialog.getWindow();


                dialog.setContentView(R.layout.dialog_choose_question);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(
                        displayMetrics);
                Rect rect = new Rect();
                View view = getWindow().getDecorView();

                view.getWindowVisibleDisplayFrame(rect);
                WindowManager.LayoutParams wl = window.getAttributes();
                int y = 340;
                wl.height = displayMetrics.heightPixels
                        - DensityUtil.dpToPx(UserFeedbackActivity.this, y);
                wl.width = displayMetrics.widthPixels;
                wl.alpha = 0.9f;
                wl.y = ScreenUtil.getScreenHeight(UserFeedbackActivity.this) / 2;

                dialog.getWindow().setWindowAnimations(R.style.mystyle);

                dialog.setListener(new QuestionDialog.OnQuestionCheckListener() {

                    @Override
                    public void onCheckChanged(String question, boolean isChecked) {
                        // Keeps the content box in step with the dialog's checkboxes. Checking
                        // appends the question once, so content "Door" plus "Noise" gives
                        // "DoorNoise". Unchecking removes every occurrence of the question,
                        // including matching text the user typed, so unchecking "Noise" turns
                        // "DoorNoise" back into "Door".
                        String content = contentInput.getText().toString();
                        if (isChecked) {
                            if (!content.contains(question)) {
                                content += question;
                            }
                        } else {

                            if (content.contains(question)) {
                                content = content.replace(question, "");
                                Log.v(TAG, "replace");
                            } else {
                                Log.v(TAG, " !contains");
                            }
                        }
                        contentInput.setText(content);
                        // Moves the cursor to the end, since setText would otherwise place it at
                        // the start.
                        contentInput.setSelection(content.length());

                    }
                });
                dialog.show();

            }
        };

    }

}
