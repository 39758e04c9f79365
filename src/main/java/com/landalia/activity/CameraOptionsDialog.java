/*
 * Holds the camera's details, which the caller sets through the setters before show, and turns
 * each button into one host-app call. Every button first dismisses the menu. Edit and delete then
 * branch on cameraType, choosing between the gateway camera id and the P2P contactId. Edits come
 * back through editCallback and deletes through replyHandler, and both end in the
 * OnOperateListener so the caller can reload.
 */
package com.landalia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.home.camera.R;
import com.landalia.global.GlobalState;
import com.landalia.global.MyApp;
import com.landalia.model.Contact;
import com.landalia.utils.ContactDbHelper;
import com.landalia.utils.ToastUtils;
import com.landalia.widget.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Long-press menu of a camera in the camera list: edit, delete, add to the desktop and, on gateways
 * from 4.0.0, the authority screen. cameraType 1 is a camera of the gateway (old kind, known by its
 * gateway id and edited with the host's camera list dialog), 2 a P2P camera (known by its P2P id,
 * contactId). The host app does the gateway work (MyApp.hostClient); after an edit or a delete the
 * OnOperateListener is told, and the list reloads.
 */
public class CameraOptionsDialog extends Dialog implements View.OnClickListener {

    /**
     * Told after an edit is saved or a delete succeeds; the dialog itself does nothing more to the
     * list.
     */
    public interface OnOperateListener {
        void onOperate();
    }

    private final Context context;
    private OnOperateListener operateListener;
    private Contact contact;
    private int contactId;
    /**
     * Name and password start as empty strings, so the title and the add-camera dialog get text
     * even when the caller sets neither.
     */
    private String name = "";
    private String password = "";
    private int cameraId;
    private int authority;
    private int cameraType;
    private String devId = "";
    /**
     * Only used when cameraType is 1, where it goes with cameraId to the host's camera list
     * dialog.
     */
    private JSONArray cameraArray = new JSONArray();

    public static CameraOptionsDialog create(Context context) {
        return new CameraOptionsDialog(context);
    }

    private CameraOptionsDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setOnOperateListener(OnOperateListener listener) {
        this.operateListener = listener;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setCameraArray(JSONArray cameraArray) {
        this.cameraArray = cameraArray;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before the content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_camera_options);
        ((TextView) findViewById(R.id.camera_name)).setText(name);
        ((Button) findViewById(R.id.camera_edit)).setOnClickListener(this);
        ((Button) findViewById(R.id.camera_delete)).setOnClickListener(this);
        ((Button) findViewById(R.id.camera_desktop)).setOnClickListener(this);
        Button authorityButton = (Button) findViewById(R.id.camera_authority);
        authorityButton.setOnClickListener(this);
        // The version is compared as a number, so 400 matches the 4.0.0 limit. Older gateways get
        // no authority button.
        if (MyApp.hostClient.getCameraVersion() < 400) {
            authorityButton.setVisibility(View.GONE);
        }
    }

    /** The model the gateway keeps for a P2P camera of this type. */
    private String p2pModel() {
        // A contact whose contactType is 2 gets the first model. A null contact or any other type
        // gets the second.
        return contact != null && contact.contactType == 2 ? "NPC006" : "ZB-IPDH08";
    }

    /**
     * The edited name and password are not used here. Only the listener is told, and the caller's
     * reload picks up the change.
     */
    private final MyApp.DialogCallback editCallback = new MyApp.DialogCallback() {
        @Override
        public void onEdited(String name, String password) {
            if (operateListener != null) {
                operateListener.onOperate();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dismissed first, so the menu is gone whichever dialog or screen the tap opens next.
        dismiss();
        int id = v.getId();
        if (id == R.id.camera_edit) {
            Dialog editDialog;
            if (cameraType == 1) {
                // context is cast to Activity, so the dialog must be created with an Activity
                // context for edit to work.
                editDialog = MyApp.hostClient.createCameraListDialog(cameraArray, cameraId, (Activity) context, editCallback);
            } else {
                editDialog = MyApp.hostClient.createAddCameraDialog((Activity) context, contactId, name, password, p2pModel(), devId, editCallback);
            }
            editDialog.show();
        } else if (id == R.id.camera_delete) {
            LoadingDialog confirmDialog = new LoadingDialog(context, name, context.getString(R.string.sure_del_camera),
                    context.getString(R.string.sure), context.getString(R.string.cancel));
            confirmDialog.setOnConfirmClickListener(new LoadingDialog.ClickListener() {
                @Override
                public void onClick() {
                    // Gateway cameras are deleted by their gateway camera id. P2P cameras are
                    // deleted by contactId plus the model from p2pModel. Both reply on
                    // replyHandler.
                    if (cameraType == 1) {
                        MyApp.hostClient.deleteCamera(String.valueOf(cameraId), devId, replyHandler);
                    } else {
                        MyApp.hostClient.deleteCameraV2(String.valueOf(contactId), p2pModel(), devId, replyHandler);
                    }
                }
            });
            confirmDialog.show();
        } else if (id == R.id.camera_desktop) {
            // The desktop add also replies on replyHandler, which only shows its message for this
            // reply and does not reload the list.
            MyApp.hostClient.addToDesktop(replyHandler, cameraId, devId);
        } else if (id == R.id.camera_authority) {
            Intent intent = new Intent();
            // The authority screen is started by class name within this app's package. It receives
            // the camera's authority, the camera id with objectType 3, and the gateway devId.
            intent.setClassName(context.getPackageName(), "com.dallatro.smarthomecellphone.security.ObjectAuthorizeActivity");
            intent.putExtra("authority", authority);
            intent.putExtra("objectType", 3);
            intent.putExtra("objectId", cameraId);
            intent.putExtra("devId", devId);
            context.startActivity(intent);
        }
    }

    /** Forgets a deleted P2P camera on this phone too, so the reloaded list no longer shows it. */
    private void deleteLocalContact() {
        ContactDbHelper helper = new ContactDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Rows are matched on the logged-in account and the P2P id, so only this account's
            // copy of the camera is removed.
            db.delete(ContactDbHelper.TABLE_CONTACT, "activeUser=? AND contactId=?",
                    new String[]{String.valueOf(GlobalState.accountId), String.valueOf(contactId)});
        } finally {
            // Closed in finally, so the database is released even when the delete throws.
            db.close();
        }
    }

    /** Replies of the gateway: what 1001 to a delete, 1012 to a desktop add. */
    private final Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // status stays -1 and text stays empty when obj is null or not JSON, so such a reply
            // neither shows a toast nor counts as success.
            int status = -1;
            String text = "";
            if (msg.obj != null) {
                try {
                    JSONObject reply = new JSONObject(msg.obj.toString());
                    status = reply.optInt("status", -1);
                    text = reply.optString("msg", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!text.equals("")) {
                ToastUtils.show(context, text);
            }
            // Only a delete reply with status 1 changes anything. Example: what 1001 with status 1
            // for cameraType 2 removes the local row, then calls onOperate. Status 0 only shows
            // the message.
            if (msg.what == 1001 && status == 1) {
                if (cameraType != 1) {
                    deleteLocalContact();
                }
                if (operateListener != null) {
                    operateListener.onOperate();
                }
            }
        }
    };
}
