/*
 * Uploads an image as a multipart POST on an AsyncTask and reports connection stages and percent
 * progress to an optional TextView. execute takes three arguments: a String, the File, and a
 * TextView or null. upload adds the file's MD5, its path and the logged-in device id as form
 * fields, and postMultipart streams the fields and then the file. Stages are posted as message
 * codes to uiHandler, which updates the view. On completion, a reply with status 1 triggers a
 * follow-up request through the shared RequestManager, the raw result goes to the caller's
 * handler, and finished becomes true.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.sdk.login.RequestManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class  ImageUploader extends AsyncTask<Object, Void, String> {

    private Context context;
    private Handler callbackHandler;
    private TextView statusView;
    /**
     * Holds the form fields; upload fills them with the md5, file and devid keys before posting.
     */
    Map<String, String> params;
    File imageFile;
    private int requestId;
    private RequestManager dataSender;
    /**
     * Set only in onUploadResult after the caller's handler is notified, so it stays false while
     * the upload runs or if the task is cancelled.
     */
    private boolean finished = false;
    /**
     * Passed to the follow-up request as is; nothing in this class adds entries to it.
     */
    private HashMap<String, Object> extras;

    @Override
    protected String doInBackground(Object... params) {
        return upload(params);
    }

    @Override
    protected void onPostExecute(String obj) {
        onUploadResult(obj);
    }

    public ImageUploader(Context context, String folder, int requestId, Handler handler) {
        callbackHandler = handler;
        this.context = context;
        params = new HashMap<>();
        this.requestId = requestId;
        // Takes the RequestManager held by the application instance, so SysApplication must
        // already be initialised.
        dataSender = SysApplication.getInstance().httpRequester;
        extras = new HashMap<String, Object>();
    }

    public boolean isFinished() {
        return finished;
    }

    protected String upload(Object... para) {
        Log.v("UploadImgToServer", "doInBackground");
        String request = null;
        // With fewer than three arguments this returns null, and onUploadResult passes that null
        // on to the handler.
        if (para.length < 3) {
            return request;
        }
        String url = (String) para[0];
        imageFile = (File) para[1];
        String md5 = CryptoUtils.getFileMd5ByPath(imageFile.getPath());
        // A last-login record must exist; this line sits outside the try, so a failure here is not
        // turned into the error JSON.
        String devid = AppPreferences.getLastLoginInfo(context).getDevid();
        params.put("md5", md5);
        params.put("file", imageFile.getPath());
        params.put("devid", devid);

        // A third argument that is not a TextView leaves statusView null, so every status message
        // is dropped.
        if (para[2] != null && para[2] instanceof TextView) {
            statusView = (TextView) para[2];
        }
        try {
            uiHandler.sendEmptyMessage(11115);
            // The request goes to the host resolved by AppPreferences.
            request = postMultipart(AppPreferences.resolveHost("http://203.0.113.10/scms/File/upload"), params,
                    imageFile);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the POST becomes a status-0 JSON, so a network failure reaches
            // the handler as an ordinary result.
            request = buildErrorJson();
        }
        return request;
    }

    /**
     * Runs on the main thread after doInBackground. The handler message is sent even when the
     * result is null or not JSON, and arg1 carries the requestId from the constructor.
     */
    protected void onUploadResult(String result) {
        super.onPostExecute(result);
        if (result != null) {
            Log.v("UploadImgToServer", "result:" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");
                // Only status 1 triggers the follow-up "musicDownload" request; the 0 from
                // buildErrorJson skips it.
                if (status == 1) {
                    dataSender.sendRequest("musicDownload", extras, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.v("UploadImgToServer", "JSONException");
            }
        }
        if (callbackHandler != null) {
            Message msg = new Message();
            msg.what = 11111;
            msg.arg1 = requestId;
            msg.obj = result;
            callbackHandler.sendMessage(msg);
        }
        finished = true;
    }

    protected String postMultipart(String url, Map<String, String> data, File file)
            throws IOException {
        Log.v("UploadImgToServer", "post");
        String result = "";
        // A random UUID is very unlikely to appear inside the image bytes or field values, so it
        // can mark where each part ends.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--";
        String LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";
        String CHARSET = "UTF-8";
        URL uri = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(60000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", CHARSET);
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

        StringBuilder sb = new StringBuilder();
        // Each field becomes its own part: a boundary line, a Content-Disposition header naming
        // the key, a blank line, then the value.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
            sb.append(LINE_END);
            sb.append(entry.getValue() + LINE_END);
        }

        // Getting the output stream opens the connection, so the connecting message comes before
        // the start-upload message.
        DataOutputStream out_writer = new DataOutputStream(conn.getOutputStream());
        uiHandler.sendEmptyMessage(11113);
        out_writer.write(sb.toString().getBytes());
        // If the file is missing, only the fields and the closing boundary are sent.
        if (file.exists()) {
            StringBuilder sb1 = new StringBuilder();
            sb1.append(PREFIX);
            sb1.append(BOUNDARY);
            sb1.append(LINE_END);
            // The file part is always named "ff" and labelled image/png, whatever the actual image
            // type.
            String name = "ff";
            sb1.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                    + file.getName()
                    + "\"" + LINE_END);
            sb1.append("Content-Type: " + "image/png" + LINE_END);
            sb1.append(LINE_END);
            out_writer.write(sb1.toString().getBytes());
            InputStream is = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            int len = 0;
            long uploadByte = 0;
            long len_total = file.length();
            while ((len = is.read(bytes)) != -1) {
                out_writer.write(bytes, 0, len);
                uploadByte += len;
                // Percent is bytes sent over file length, so 512000 of 1024000 bytes reports 50. A
                // zero-length file never enters the loop, so the division is never reached with
                // zero.
                reportProgress((int) (uploadByte * 100 / len_total));

            }
            is.close();
            out_writer.write(LINE_END.getBytes());
        }
        // The closing boundary has "--" on both sides, which marks the end of the body.
        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
        out_writer.write(end_data);
        out_writer.flush();

        uiHandler.sendEmptyMessage(11114);

        // 返回结果
        int res = conn.getResponseCode();
        InputStream in = conn.getInputStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuffer strBuffer = new StringBuffer();
        String line = "";
        if (res == 200) {
            while ((line = br.readLine()) != null) {
                strBuffer.append(line);
            }
        }
        out_writer.close();
        conn.disconnect();
        result = strBuffer.toString();
        return result;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the task, so
     * create the task on the main thread for these TextView updates to run there.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11112:
                    if (statusView != null) {
                        statusView.setText(msg.arg1 + "%");
                    }
                    break;
                case 11113:
                    if (statusView != null) {
                        statusView.setText(R.string.musicfile_start_upload);
                    }
                    break;
                case 11114:
                    if (statusView != null) {
                        statusView.setText(R.string.musicfile_upload_wait_result);
                    }
                    break;
                case 11115:
                    if (statusView != null) {
                        statusView.setText(R.string.musicfile_upload_connecting);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called from the background write loop; posting through uiHandler keeps TextView writes off
     * the worker thread.
     */
    public void reportProgress(int progress) {
        Message msg = new Message();
        msg.what = 11112;
        msg.arg1 = progress;
        uiHandler.sendMessage(msg);
    }

    /**
     * Builds JSON with status 0 and the localized failure message; if building fails, an empty
     * string is returned instead.
     */
    private String buildErrorJson() {
        String errorStr = "";
        JSONObject errorObj = new JSONObject();
        try {
            errorObj.put("status", 0);
            errorObj.put("msg", context.getString(R.string.musicfile_upload_failed));
            errorStr = errorObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorStr;
    }

}
