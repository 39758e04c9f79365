/*
 * Caches the active account's cameras in memory, filling the cache from ContactDao for
 * GlobalState.accountId on first use and dropping it in clearCache, and writes P2P state reports
 * into those Contact objects. refreshDeviceStates sends every camera id to P2PHandler; the reply
 * is passed to updateState, which sets onLineState or defenceState and forwards the report to the
 * single registered listener. The static getInstance and findContact use the most recently
 * constructed instance. The LAN device list is a separate collection with its own lock.
 */
package com.landalia.global;

import android.content.Intent;

import com.landalia.entity.LanDevice;
import com.landalia.model.Contact;
import com.landalia.model.ContactDao;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The P2P cameras of the active account (GlobalState.accountId) as the camera screens show them:
 * loaded from ContactDao, with their online and arming states as the P2P service reports them
 * (through P2PListener / P2PCallback), and the cameras found on the LAN without a password.
 * Creating a ContactManager loads the list and makes it the one getInstance() returns.
 */
public class ContactManager {

    /** Told when a camera's state changes: kind 1 online state, kind 2 arming state. */
    public interface OnCameraStateListener {
        void onCameraState(String contactId, int value, int kind);
    }

    /**
     * Every constructor call sets this, so a later new ContactManager() replaces what getInstance
     * returns.
     */
    private static ContactManager instance;

    /**
     * null means not loaded yet; getContacts fills it on first use.
     */
    private List<Contact> contacts;
    private final List<LanDevice> localDevices = new ArrayList<LanDevice>();
    private OnCameraStateListener cameraStateListener;

    public ContactManager() {
        // Uses the class monitor, the same lock the static getInstance holds, so setting instance
        // cannot interleave with getInstance's null check.
        synchronized (ContactManager.class) {
            instance = this;
        }
        getContacts();
    }

    public static synchronized ContactManager getInstance() {
        if (instance == null) {
            // The constructor stores itself in instance. The monitor is reentrant, so the
            // constructor's synchronized block runs while this method already holds the lock.
            new ContactManager();
        }
        return instance;
    }

    /** The camera with that id among the active account's cameras, or null. */
    public static Contact findContact(String contactId) {
        // Linear scan of the cached list. Ids are compared with equals, so a null contactId
        // argument matches nothing.
        for (Contact contact : getInstance().getContacts()) {
            if (contact.contactId != null && contact.contactId.equals(contactId)) {
                return contact;
            }
        }
        return null;
    }

    /** The active account's cameras; read again from the database after clearCache(). */
    public synchronized List<Contact> getContacts() {
        if (contacts == null) {
            contacts = new ArrayList<Contact>();
            // With no application or no account, the cache becomes an empty list and stays empty
            // until clearCache, even if the account is set later.
            if (MyApp.app != null && GlobalState.accountId != null) {
                contacts.addAll(ContactDao.findContacts(MyApp.app, GlobalState.accountId));
            }
        }
        return contacts;
    }

    public synchronized void clearCache() {
        contacts = null;
    }

    public void setOnCameraStateListener(OnCameraStateListener listener) {
        this.cameraStateListener = listener;
    }

    /** Marks a camera whose arming state the user is changing (cleared when the answer came). */
    public void setDefenceChanging(String contactId, boolean changing) {
        Contact contact = findContact(contactId);
        if (contact != null) {
            contact.clickedDefenceState = changing;
        }
    }

    /** How many cameras refreshDeviceStates asks about (0: no answer will come). */
    public synchronized int getUpdateState() {
        return getContacts().size();
    }

    /**
     * Asks the P2P service for the online state of every camera; the answer arrives as a
     * "com.zben.ieye.GET_FRIENDS_STATE" broadcast after updateState has stored it.
     */
    public void refreshDeviceStates() {
        List<Contact> list;
        synchronized (this) {
            // Copies the list under the lock, so the P2P call below works on a fixed snapshot even
            // if the cache is cleared or reloaded meanwhile.
            list = new ArrayList<Contact>(getContacts());
        }
        // With no cameras no request is sent, so no state broadcast follows.
        if (list.isEmpty()) {
            return;
        }
        String[] ids = new String[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).contactId;
        }
        P2PHandler.getInstance().getFriendStatus(ids);
    }

    /**
     * Stores a state the P2P service reported for a camera (kind 1 online state, kind 2 arming
     * state) and tells the listener.
     */
    public void updateState(String contactId, int value, int kind) {
        Contact contact = findContact(contactId);
        if (contact != null) {
            // Any other kind changes no field but still reaches the listener; an unknown camera id
            // likewise only reaches the listener.
            if (kind == 1) {
                contact.onLineState = value;
            } else if (kind == 2) {
                contact.defenceState = value;
            }
        }
        if (cameraStateListener != null) {
            cameraStateListener.onCameraState(contactId, value, kind);
        }
    }

    /**
     * Looks for cameras on the LAN that have no password yet. The P2P stand-in has no cameras on
     * the LAN, so the search ends with none found; the end is announced with a
     * "com.zben.ieye.LOCAL_DEVICE_SEARCH_END" broadcast.
     */
    public void searchLocalDevices() {
        synchronized (localDevices) {
            // Emptied first, so once the end is announced readers see no devices from an earlier
            // search.
            localDevices.clear();
        }
        if (MyApp.app != null) {
            Intent intent = new Intent("com.zben.ieye.LOCAL_DEVICE_SEARCH_END");
            intent.setPackage(MyApp.app.getPackageName());
            MyApp.app.sendBroadcast(intent);
        }
    }

    public List<LanDevice> getLocalDevices() {
        synchronized (localDevices) {
            // Returns a copy, so callers can iterate over it while a new search clears the list.
            return new ArrayList<LanDevice>(localDevices);
        }
    }

    public int getLanDeviceCount() {
        synchronized (localDevices) {
            return localDevices.size();
        }
    }

    /** The LAN camera with that id, or null. */
    public LanDevice findLanDevice(String contactId) {
        synchronized (localDevices) {
            for (LanDevice device : localDevices) {
                if (device.deviceId.equals(contactId)) {
                    return device;
                }
            }
        }
        return null;
    }
}
