/*
 * Binds a list of Contact records to list rows showing name, online state, device-type icon,
 * unread badge and an arming control, and routes taps to the monitor screen, a call screen, the
 * device setup screen or the owning fragment's contact menu. Rows are recycled through a
 * ViewHolder kept in the view tag, so getView resets visibility and listeners on every bind.
 * Device lookups go through the ContactManager singleton, and arming and alarm-receiver requests
 * go through the P2PHandler singleton. The alarm methods share per-adapter state: addAlarm
 * requests a device's receiver list, setAlarmIds records that list and adds the active user if
 * absent, and applyAlarmIds sends a recorded list again.
 */
package com.landalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.app.R;
import com.landalia.CallActivity;
import com.landalia.activity.AddContactNextActivity;
import com.landalia.activity.ApMonitorActivity;
import com.landalia.contact.ContactFragment;
import com.landalia.entity.LanDevice;
import com.landalia.global.ContactManager;
import com.landalia.global.GlobalState;
import com.landalia.model.AppManager;
import com.landalia.model.CameraSnapshot;
import com.landalia.model.Contact;
import com.landalia.model.ContactDao;
import com.landalia.utils.AppLogger;
import com.landalia.utils.ToastUtils;
import com.landalia.widget.HeaderView;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Row count and contents come from the list passed in; row layout is the same for both view types.
 */
public class ContactAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes the caller makes to this list show up after
     * notifyDataSetChanged; getCount and getView read it directly.
     */
    private ArrayList<Contact> contacts;
    Context context;
    /**
     * Owning fragment, used here only to open the contact menu when a non-LAN row is tapped with
     * external access available.
     */
    private ContactFragment handler;
    /**
     * Installed as the row click handler only for contacts of type 1008; every other row gets its
     * own handler inside getView.
     */
    private View.OnClickListener itemClickListener;
    /**
     * Installed on every bound row regardless of contact type.
     */
    private View.OnLongClickListener itemLongClickListener;
    private JSONArray jsonData;

    public ContactAdapter(Context context, ContactFragment handler, ArrayList<Contact> contacts) {
        this.context = context;
        this.handler = handler;
        this.contacts = contacts;
    }

    /**
     * Read when a row is bound, so rows already on screen keep the previous listener until they
     * are bound again.
     */
    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Like the click listener, this only reaches rows bound after the call.
     */
    public void setOnItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    /**
     * Follows ArrayList.get, so a position outside 0 to getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public Contact getContact(int i) {
        return this.contacts.get(i);
    }

    @Override
    public Object getItem(int i) {
        return getContact(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not stay with a contact when the list changes.
        return (long) i;
    }

    /**
     * Opens the remote monitor screen for a device that is not on the LAN, after checking that it
     * has a non-empty id and password; each failed check shows a toast instead.
     */
    private void openMonitor(Contact contact) {
        AppLogger.debug("toMonitor", "toMonitor");
        // Devices found on the local network are skipped without any message.
        if (ContactManager.getInstance().findLanDevice(contact.contactId) == null) {
            if (contact.contactId == null || contact.contactId.equals("")) {
                ToastUtils.show(this.context, R.string.username_error);
            } else if (contact.contactPassword == null || contact.contactPassword.equals("")) {
                ToastUtils.show(this.context, R.string.password_error);
            } else {
                AppLogger.info("toMonitor==", contact.toString());
                Intent intent = new Intent();
                intent.setClass(this.context, ApMonitorActivity.class);
                intent.putExtra("contact", contact);
                intent.putExtra("connectType", 0);
                intent.putExtra("devId", contact.devId);
                // NEW_TASK lets the start succeed when the adapter was built with a non-Activity
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
            }
        }
    }

    /**
     * Positions below the LAN device count get type 1 and the rest type 0; with 3 LAN devices,
     * positions 0 to 2 give 1 and position 3 gives 0.
     */
    @Override
    public int getItemViewType(int i) {
        return i >= ContactManager.getInstance().getLanDeviceCount() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, or the list view can hand back a
        // recycled row of the wrong type.
        return 2;
    }

    /**
     * Fills one row; because recycled rows keep the visibility, images and listeners of whatever
     * contact they showed before, each branch sets them again.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // With an empty list the passed view, possibly null, is returned unchanged.
        if (this.contacts.size() > 0) {
            ViewHolder viewHolder;
            // Child views are looked up once per inflated row and cached in the holder; recycled
            // rows take the holder from the tag.
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(R.layout.list_contact_item, null);
                viewHolder = new ViewHolder();
                viewHolder.setIcon((HeaderView) view.findViewById(R.id.user_icon));
                viewHolder.setNameText((TextView) view.findViewById(R.id.user_name));
                viewHolder.setStateText((TextView) view.findViewById(R.id.online_state));
                viewHolder.setLoginTypeView((ImageView) view.findViewById(R.id.login_type));
                viewHolder.setMsgCountText((TextView) view.findViewById(R.id.msgCount));
                viewHolder.setPlayIcon((ImageView) view.findViewById(R.id.header_icon_play));
                viewHolder.setDefenceLayout((RelativeLayout) view.findViewById(R.id.layout_defence_btn));
                viewHolder.setDefenceStateIcon((ImageView) view.findViewById(R.id.image_defence_state));
                viewHolder.setDefenceProgress((ProgressBar) view.findViewById(R.id.progress_defence));
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final Contact contact = this.contacts.get(position);
            ((ViewHolder) view.getTag()).getIcon().setTag(contact);
            view.setOnLongClickListener(this.itemLongClickListener);
            // Type 1008 rows are treated as camera snapshots; the cast needs the object to be a
            // CameraSnapshot, or it throws ClassCastException.
            if (contact.contactType == 1008) {
                // Every status widget is hidden because a recycled row may still show them from a
                // device contact.
                viewHolder.stateText.setVisibility(View.GONE);
                viewHolder.loginTypeView.setVisibility(View.GONE);
                viewHolder.defenceProgress.setVisibility(View.GONE);
                viewHolder.getDefenceLayout().setVisibility(View.GONE);
                viewHolder.getDefenceStateIcon().setVisibility(View.GONE);
                viewHolder.msgCountText.setVisibility(View.GONE);
                viewHolder.nameText.setText(contact.contactName);
                ((CameraSnapshot) contact).setImageView(viewHolder.icon);
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                // Drops any call or monitor handler the icon kept from an earlier contact in this
                // recycled row.
                viewHolder.icon.setOnClickListener(null);
                view.setOnClickListener(this.itemClickListener);
                viewHolder.getPlayIcon().setVisibility(View.GONE);
            } else {
                // Drops the empty play-icon handler a recycled snapshot row may still carry.
                viewHolder.playIcon.setOnClickListener(null);
                viewHolder.stateText.setVisibility(View.VISIBLE);
                viewHolder.loginTypeView.setVisibility(View.VISIBLE);
                int contactType = contact.contactType;
                // An onLineState of 1 means online; any other value takes the offline branch.
                if (contact.onLineState == 1) {
                    viewHolder.getIcon().updateImage(contact.contactId, false);
                    viewHolder.getStateText().setText(R.string.online_state);
                    viewHolder.getStateText().setTextColor(this.context.getResources().getColor(R.color.text_color_blue));
                    // Types 0 and 3 never show the arming control, even when online.
                    if (contact.contactType == 0 || contact.contactType == 3) {
                        viewHolder.getDefenceLayout().setVisibility(View.GONE);
                    } else {
                        viewHolder.getDefenceLayout().setVisibility(View.VISIBLE);
                        // Maps the arming state: 2 shows the spinner; 1 and 0 show the on and off
                        // icons; 3 and 4 share the warning icon; 5 shows the limit icon; any other
                        // value leaves spinner and icon as the recycled row had them.
                        if (contact.defenceState == 2) {
                            viewHolder.getDefenceProgress().setVisibility(View.VISIBLE);
                            viewHolder.getDefenceStateIcon().setVisibility(View.GONE);
                        } else if (contact.defenceState == 1) {
                            viewHolder.getDefenceProgress().setVisibility(View.GONE);
                            viewHolder.getDefenceStateIcon().setVisibility(View.VISIBLE);
                            viewHolder.getDefenceStateIcon().setImageResource(R.drawable.ic_defence_on);
                        } else if (contact.defenceState == 0) {
                            viewHolder.getDefenceProgress().setVisibility(View.GONE);
                            viewHolder.getDefenceStateIcon().setVisibility(View.VISIBLE);
                            viewHolder.getDefenceStateIcon().setImageResource(R.drawable.ic_defence_off);
                        } else if (contact.defenceState == 4) {
                            viewHolder.getDefenceProgress().setVisibility(View.GONE);
                            viewHolder.getDefenceStateIcon().setVisibility(View.VISIBLE);
                            viewHolder.getDefenceStateIcon().setImageResource(R.drawable.ic_defence_warning);
                        } else if (contact.defenceState == 3) {
                            viewHolder.getDefenceProgress().setVisibility(View.GONE);
                            viewHolder.getDefenceStateIcon().setVisibility(View.VISIBLE);
                            viewHolder.getDefenceStateIcon().setImageResource(R.drawable.ic_defence_warning);
                        } else if (contact.defenceState == 5) {
                            viewHolder.getDefenceProgress().setVisibility(View.GONE);
                            viewHolder.getDefenceStateIcon().setVisibility(View.VISIBLE);
                            viewHolder.getDefenceStateIcon().setImageResource(R.drawable.limit);
                        }
                    }
                } else {
                    // Offline rows pass true to updateImage and always hide the arming control.
                    viewHolder.getIcon().updateImage(contact.contactId, true);
                    viewHolder.getStateText().setText(R.string.offline_state);
                    viewHolder.getStateText().setTextColor(this.context.getResources().getColor(R.color.text_color_gray));
                    viewHolder.getDefenceLayout().setVisibility(View.GONE);
                    viewHolder.getStateText().setVisibility(View.VISIBLE);
                }
                // Types 2, 3, 5 and 7 have their own icon; every other type, 0 included, gets the
                // unknown-device icon.
                switch (contactType) {
                    case 2:
                        viewHolder.getLoginTypeView().setImageResource(R.drawable.ic_device_type_npc);
                        break;
                    case 3:
                        viewHolder.getLoginTypeView().setImageResource(R.drawable.ic_device_type_phone);
                        break;
                    case 5:
                        viewHolder.getLoginTypeView().setImageResource(R.drawable.ic_device_type_door_bell);
                        break;
                    case 7:
                        viewHolder.getLoginTypeView().setImageResource(R.drawable.ic_device_type_ipc);
                        break;
                    default:
                        viewHolder.getLoginTypeView().setImageResource(R.drawable.ic_device_type_unknown);
                        break;
                }
                // The badge caps its text at ten: a count of 10 shows "10", 11 shows "10+", and 0
                // or less hides the badge.
                if (contact.messageCount > 0) {
                    TextView msgCountText = viewHolder.getMsgCountText();
                    msgCountText.setVisibility(View.VISIBLE);
                    if (contact.messageCount > 10) {
                        msgCountText.setText("10+");
                    } else {
                        msgCountText.setText("" + contact.messageCount);
                    }
                } else {
                    viewHolder.getMsgCountText().setVisibility(View.GONE);
                }
                viewHolder.getNameText().setText(contact.contactName);
                // Icon taps are routed by type: 2, 5 and 7 open the monitor path, 3 starts a call,
                // and any other type is decided by its numeric id.
                if (!(contactType == 2 || contactType == 7 || contactType == 5)) {
                    if (contactType == 3) {
                        // Phone contacts start an outgoing call of type 0 with no password; an
                        // empty id shows a toast instead.
                        viewHolder.getIcon().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (contact.contactId == null || contact.contactId.equals("")) {
                                    ToastUtils.show(ContactAdapter.this.context, R.string.username_error);
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setClass(ContactAdapter.this.context, CallActivity.class);
                                intent.putExtra("callId", contact.contactId);
                                intent.putExtra("contactName", contact.contactName);
                                intent.putExtra("isOutCall", true);
                                intent.putExtra("type", 0);
                                ContactAdapter.this.context.startActivity(intent);
                            }
                        });
                        viewHolder.getPlayIcon().setVisibility(View.VISIBLE);
                    } else if (Integer.parseInt(contact.contactId) < 256) {
                        viewHolder.getIcon().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(ContactAdapter.this.context, CallActivity.class);
                                intent.putExtra("callId", contact.contactId);
                                intent.putExtra("contactName", contact.contactName);
                                intent.putExtra("password", contact.contactPassword);
                                intent.putExtra("isOutCall", true);
                                intent.putExtra("type", 1);
                                ContactAdapter.this.context.startActivity(intent);
                            }
                        });
                    } else {
                        // Ids of 256 or more get a toast on tap and no play icon.
                        viewHolder.getIcon().setOnClickListener(null);
                        viewHolder.getPlayIcon().setVisibility(View.GONE);
                        viewHolder.getIcon().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toast.makeText(ContactAdapter.this.context, R.string.camera_not_open, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    // Returns silently for LAN devices, then checks id, password and the
                    // fragment's external-access flag before calling openMonitor, which repeats
                    // the LAN and empty checks.
                    viewHolder.getIcon().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ContactManager.getInstance().findLanDevice(contact.contactId) != null) {
                                return;
                            }
                            if (contact.contactId == null || contact.contactId.equals("")) {
                                ToastUtils.show(ContactAdapter.this.context, R.string.username_error);
                            } else if (contact.contactPassword == null || contact.contactPassword.equals("")) {
                                ToastUtils.show(ContactAdapter.this.context, R.string.password_error);
                            } else if (ContactFragment.canConnectExternal) {
                                ContactAdapter.this.openMonitor(contact);
                            } else {
                                ToastUtils.show(ContactAdapter.this.context, "当前网络无法连接外网，导致P2P摄像头无法使用!");
                            }
                        }
                    });
                    viewHolder.getPlayIcon().setVisibility(View.VISIBLE);
                }
                // The holder is copied into a final local so the anonymous listener below can
                // refer to it.
                final ViewHolder finalViewHolder = viewHolder;
                // Toggles arming, or re-queries the state when it shows a warning
                viewHolder.getDefenceLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // States 2 and 5 are ignored on tap. In the other cases the spinner
                        // replaces the icon at once, and the contact is marked as changing in
                        // ContactManager.
                        if (contact.defenceState == 4 || contact.defenceState == 3) {
                            finalViewHolder.getDefenceProgress().setVisibility(View.VISIBLE);
                            finalViewHolder.getDefenceStateIcon().setVisibility(View.GONE);
                            P2PHandler.getInstance().queryDefenceState(contact.contactId, contact.contactPassword);
                            ContactManager.getInstance().setDefenceChanging(contact.contactId, true);
                        } else if (contact.defenceState == 1) {
                            finalViewHolder.getDefenceProgress().setVisibility(View.VISIBLE);
                            finalViewHolder.getDefenceStateIcon().setVisibility(View.GONE);
                            // Armed (1) sends 0 to disarm.
                            P2PHandler.getInstance().setDefence(contact.contactId, contact.contactPassword, 0);
                            ContactManager.getInstance().setDefenceChanging(contact.contactId, true);
                        } else if (contact.defenceState == 0) {
                            finalViewHolder.getDefenceProgress().setVisibility(View.VISIBLE);
                            finalViewHolder.getDefenceStateIcon().setVisibility(View.GONE);
                            // Disarmed (0) sends 1 to arm.
                            P2PHandler.getInstance().setDefence(contact.contactId, contact.contactPassword, 1);
                            ContactManager.getInstance().setDefenceChanging(contact.contactId, true);
                        }
                    }
                });
                // Broadcasts on every touch event, not only on taps; returning false lets the
                // row's click and long-click handling still receive the event.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        Intent intent = new Intent();
                        intent.setAction("com.zben.ieye.DIAPPEAR_ADD");
                        ContactAdapter.this.context.sendBroadcast(intent);
                        return false;
                    }
                });
                // Row tap: LAN devices go to the setup screen, other devices open the fragment's
                // contact menu when external access is available, and otherwise a toast is shown.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LanDevice lanDevice = ContactManager.getInstance().findLanDevice(contact.contactId);
                        if (lanDevice != null) {
                            // The setup screen gets a new contact built from the LAN device, owned
                            // by the active account, with no unread messages.
                            Contact newContact = new Contact();
                            newContact.contactId = lanDevice.deviceId;
                            newContact.contactType = lanDevice.deviceType;
                            newContact.messageCount = 0;
                            newContact.activeUser = GlobalState.accountId;
                            Intent intent = new Intent();
                            intent.setClass(ContactAdapter.this.context, AddContactNextActivity.class);
                            intent.putExtra("isCreatePassword", true);
                            intent.putExtra("contact", newContact);
                            String hostAddress = lanDevice.address.getHostAddress();
                            intent.putExtra("ipFlag", hostAddress.substring(hostAddress.lastIndexOf(".") + 1, hostAddress.length()));
                            ContactAdapter.this.context.startActivity(intent);
                        } else if (ContactFragment.canConnectExternal) {
                            ContactAdapter.this.handler.showContactMenu(view, contact);
                            AppLogger.info("P2P摄像头点击事件....", contact.toString());
                        } else {
                            ToastUtils.show(ContactAdapter.this.context, "当前网络无法连接外网，导致P2P摄像头无法使用!");
                        }
                    }
                });
                viewHolder.getPlayIcon().setVisibility(View.GONE);
            }
        }
        return view;
    }

    public void setJsonData(JSONArray jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * alarmIds maps a device id to the receiver list recorded for it by setAlarmIds.
     */
    List<String> pendingIds = new ArrayList<>();
    Map<String, String[]> alarmIds = new HashMap<>();

    /**
     * Asks the device for its alarm receiver list; the request is only sent for a contact stored
     * under the active account, and only while the counter allows it.
     */
    public void addAlarm(String id) {
        Contact contact = ContactDao.findContact(this.context, GlobalState.accountId, id);
        // The check is <=, so counts 0 through 20 pass and at most 21 requests go out per adapter;
        // nothing in this class resets the counter.
        if (contact != null && this.alarmCount <= this.maxAlarmCount) {
            P2PHandler.getInstance().requestAlarmReceivers(contact.contactId, contact.contactPassword);
            AppLogger.debug("dxsdoorbell", "获得报警列表id-->" + id);
            this.alarmCount++;
        }
    }

    /**
     * Number of receiver-list requests addAlarm has sent so far.
     */
    private int alarmCount = 0;
    private int maxAlarmCount = 20;

    /**
     * Takes a device's reported receiver ids; if the active user is missing it sends the list with
     * the user appended, and in either case records the resulting list under the device id.
     */
    public void setAlarmIds(String id, String[] ids) {
        int i = 0;

        int othersCount = 0;
        // othersCount counts the entries that differ from the active user. It equals ids.length only when
        // the user is absent.
        for (int k = 0; k < ids.length; k++) {
            if (!GlobalState.accountId.equals(ids[k])) {
                othersCount++;
            }
        }
        String[] strs = ids;
        // The current user is not among the receivers yet, so append it
        if (othersCount == ids.length) {
            // Copies the existing ids and puts the active user last; for ids {"a","b"} and user
            // "c" the list sent is {"a","b","c"} with length 3, and an empty ids array gives just
            // {"c"}.
            strs = new String[(ids.length + 1)];
            while (i < strs.length - 1) {
                strs[i] = ids[i];
                i++;
            }
            strs[strs.length - 1] = GlobalState.accountId;
            // The contact is looked up under the active account to get the id and password for the
            // request.
            Contact contact = ContactDao.findContact(context, GlobalState.accountId, id);
            P2PHandler.getInstance().setAlarmReceivers(contact.contactId, contact.contactPassword, strs.length, strs);
            AppLogger.debug("dxsdoorbell", "设置报警列表id-->" + id + "ids大小-->" + ids.length);
        }
        // When the user was already listed, the original array is stored as is.
        alarmIds.put(id, strs);
    }

    /**
     * Sends the list stored by setAlarmIds to the device again; it does nothing if the contact is
     * not found, nothing was stored for this id, or the map is empty.
     */
    public void applyAlarmIds(String id) {
        Contact contact = ContactDao.findContact(context, GlobalState.accountId, id);
        if (contact != null && !alarmIds.isEmpty()) {
            String[] strs = alarmIds.get(id);
            if (strs == null) {
                return;
            }
            P2PHandler.getInstance().setAlarmReceivers(contact.contactId, contact.contactPassword, strs.length, strs);
            AppLogger.debug("dxsdoorbell", "设置报警列表id-->" + id + "ids大小-->" + strs.length);
        }
    }

    /**
     * Passes the id with a true flag and this adapter's context to AppManager, which does the
     * refresh.
     */
    public void updateDeviceState(final String id) {
        AppManager.getInstance().refreshDeviceState(id, true, context);
    }

    /**
     * Caches one row's child views so recycled rows avoid repeated findViewById calls; getView
     * fills it once per inflated row and reads it back from the view tag.
     */
    class ViewHolder {
        private HeaderView icon;
        private TextView msgCountText;
        private TextView nameText;
        private TextView stateText;
        private ImageView loginTypeView;
        private ImageView playIcon;
        private RelativeLayout defenceLayout;
        private ImageView defenceStateIcon;
        private ProgressBar defenceProgress;
        
        public TextView getMsgCountText() {
            return this.msgCountText;
        }

        public void setMsgCountText(TextView msgCountText) {
            this.msgCountText = msgCountText;
        }

        public ImageView getLoginTypeView() {
            return this.loginTypeView;
        }

        public void setLoginTypeView(ImageView loginTypeView) {
            this.loginTypeView = loginTypeView;
        }

        public TextView getStateText() {
            return this.stateText;
        }

        public void setStateText(TextView stateText) {
            this.stateText = stateText;
        }

        public HeaderView getIcon() {
            return this.icon;
        }

        public void setIcon(HeaderView icon) {
            this.icon = icon;
        }

        public TextView getNameText() {
            return this.nameText;
        }

        public void setNameText(TextView nameText) {
            this.nameText = nameText;
        }

        public ImageView getPlayIcon() {
            return this.playIcon;
        }

        public void setPlayIcon(ImageView playIcon) {
            this.playIcon = playIcon;
        }

        public RelativeLayout getDefenceLayout() {
            return defenceLayout;
        }

        public void setDefenceLayout(RelativeLayout defenceLayout) {
            this.defenceLayout = defenceLayout;
        }

        public ImageView getDefenceStateIcon() {
            return defenceStateIcon;
        }

        public void setDefenceStateIcon(ImageView defenceStateIcon) {
            this.defenceStateIcon = defenceStateIcon;
        }

        public ProgressBar getDefenceProgress() {
            return defenceProgress;
        }

        public void setDefenceProgress(ProgressBar defenceProgress) {
            this.defenceProgress = defenceProgress;
        }
    }
}
