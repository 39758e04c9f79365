/*
 * Posts a feedback topic and its text as form fields to the feedback URL from AppConstants,
 * handing the request to PostUploadThread on a new thread together with an optional Handler.
 */
package com.dallatro.smarthomecellphone.util;

import android.content.Context;
import android.os.Handler;

import com.dallatro.smarthomecellphone.thread.PostUploadThread;
import com.dallatro.smarthomecellphone.unit.AppConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用于发布信息的辅助类
 */
public class MessagePublisher {
    String serverUrl = null;
    private Handler handler;
    private Context context;
    /**
     * Sent as the platform form field; it is fixed at 3 for every request from this class.
     */
    int platform=3;
    public MessagePublisher(Context context) {
        serverUrl = AppConstants.feedbackUrl;
        this.context = context;
    }
    public MessagePublisher(Context context,Handler handler) {
        serverUrl = AppConstants.feedbackUrl;
        this.handler = handler;
        this.context=context;
    }


    /**
     * 发布新的Topic
     * @param topic
     * @param content
     */
    public void publishTopic(String topic,String content) {

        // A null content sends nothing, while topic is passed as-is, even when null. The
        // one-argument constructor leaves handler null, so that publisher passes a null handler to
        // the upload thread.
        if(content != null) {
            List<NameValuePair> formParams = new ArrayList<NameValuePair>();
            BasicNameValuePair platform_bnvp = new BasicNameValuePair("platform",platform+"");
            BasicNameValuePair topic_bnvp = new BasicNameValuePair("topic",topic );
            BasicNameValuePair content_bnvp = new BasicNameValuePair("content",content);

            formParams.add(platform_bnvp);
            formParams.add(topic_bnvp);
            formParams.add(content_bnvp);
            Thread th = new Thread(new PostUploadThread(serverUrl, formParams,handler));
            th.start();
        }

    }


}
