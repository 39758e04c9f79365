/*
 * Shows an update dialog with release notes and version, then on confirmation downloads the APK
 * over HTTP into a fixed folder on external storage and hands it to the system package installer.
 * checkUpdate must come first: it stores the download URL and builds the dialog and progress
 * button, all kept in fields. The download callback later reads those fields to report progress,
 * close the dialog and start the install.
 */
package com.dallatro.smarthomecellphone.unit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.widget.DownloadProgressButton;
import com.dallatro.smarthomecellphone.util.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class AppUpdater {
    private Context context;
    private String downloadUrl = "";
    private DownloadProgressButton downloadButton;
    private Dialog dialog;

    public AppUpdater(Context mContext) {
        this.context = mContext;
    }

    /**
     * The URL is saved before the dialog is built because downloadApk reads it only later, when
     * the user taps update. A second call replaces the URL, dialog and button fields.
     */
    public void checkUpdate(String content, String version, String downloadUrl) {
        this.downloadUrl = downloadUrl;
        showDialog(content, version);
    }

    private void showDialog(String content, String version) {

        Logger.logInfo("apk升级信息----", content + "");
        dialog = new Dialog(context, R.style.dialog2);
        dialog.show();
        dialog.setContentView(R.layout.dialog_update_app);
        // Outside touches do not close the dialog, so before a download starts only the cancel
        // view dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tvcontent);
        TextView tvVersion = (TextView) dialog.findViewById(R.id.tv_version);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // For version "2.1" this shows the localized version label, then " : 2.1".
        tvVersion.setText(String.format("%s : %s", context.getString(R.string.version), version));
        tvContent.setText(content);
        downloadButton = (DownloadProgressButton) dialog.findViewById(R.id.downloadBtn);
        downloadButton.setOnDownLoadClickListener(downloadListener);
        final RelativeLayout cancelOk = (RelativeLayout) dialog.findViewById(R.id.cancel_ok);
        dialog.findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the cancel/update row with the progress button and starts the download
                // through the same listener the button itself uses.
                cancelOk.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadListener.onDownloadClick();
            }
        });
    }

    /**
     * Only onDownloadClick acts. Both the button's own click and the update view route through it.
     */
    DownloadProgressButton.DownloadListener downloadListener = new DownloadProgressButton.DownloadListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onDownloadClick() {
            downloadApk();
        }
    };

    private void downloadApk() {
        OkHttpUtils
                .get()
                .url(downloadUrl)
                .build()
                .execute(new FileCallBack(updateDir, "SmartHomeCellphone.apk") {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // Progress arrives as a fraction, so 0.456 truncates to 45 and 100 is
                        // reached only at a full 1.0.
                        int percent = (int) (progress * 100);
                        Logger.logInfo("progress--", percent + "%" + "/Total=" + total + "/Curent=" + progress);
                        downloadButton.setProgress(percent);
                        // The install starts from the progress callback. Nulling the dialog makes
                        // any further 100 report skip the dismiss.
                        if (percent == 100) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            installApk();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(File response, int id) {
                    }
                });

    }

    /**
     * Computed once when the class loads, from the external storage root.
     */
    private static final String updateDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/boke/update/";
    private static final String apkFilePath = updateDir + "SmartHomeCellphone.apk";

    private void installApk() {
        File apkFile = new File(updateDir + "SmartHomeCellphone.apk");
        // If the download left no file here, nothing happens and no installer opens.
        if (apkFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the activity start from a Context that may not be an Activity. The
            // read grant lets the installer open a content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // From Android 7 a file URI may not leave the app, so the installer gets the file
            // through the app's FileProvider there.
            Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile)
                    : Uri.parse("file://" + apkFile.toString());
            intent.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
            // The app's own process ends right after the installer activity is requested.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
