/*
 * Lets the user add a new room or edit an existing one, with an optional picture, and saves it to
 * the server. The intent extra "room" switches on edit mode. Save validates the name and sends
 * addRoom or editRoom through sendDatatoServer, tagging each request's Message with a `what` code
 * that the shared handler dispatches on. A successful save produces a room id (parsed from the
 * reply, or taken from a follow-up room list on older versions), and uploadRoomImage then uploads
 * pickedFile with ImageUploadTask or just closes the screen. pickedFile, roomIconName,
 * selectedHost and defaultIconPicked are filled by the picture and host pickers through
 * onActivityResult and read at save time, so picking must happen before saving.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.ActionSheet;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.network.ImageUploadTask;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.CryptoUtils;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.ImageCache;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.NetworkHelper;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.UnicodeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRoomActivity extends BaseActivity {

	/**
	 * Folder on external storage for the temporary camera file and the timestamped PNGs written
	 * after a camera crop; takePhoto and the crop result create it when missing.
	 */
	public static final String ROOM_ICON_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/smarthome/roomico/";

    private EditText roomNameEdit;
	private ImageView roomImageView;
	private ActionSheet actionSheet;

    /**
     * Set by loadRooms to the id of the last parsed room.
     */
    private int lastRoomId;
    private ArrayList<SceneData> roomList = new ArrayList<>();
    private JSONArray roomArray;
	
	/**
	 * Image to upload after the room is saved, set by the camera crop result (request 2) or the
	 * gallery crop result (request 201); when it is null or missing, uploadRoomImage just closes
	 * the screen.
	 */
	private File pickedFile;
	/**
	 * Target the camera writes to; it is deleted once the crop result has been handled.
	 */
	private File tempPhotoFile;
    /** 拍照 */
	final int cameraRequestCode = 1;
	/** 裁剪 */
	final int cropRequestCode = 2;
	
	/**
	 * Gallery flow file output_image.png, used both as the pick output and as the crop output.
	 */
	private Uri outputUri;
	/**
	 * Camera flow crop output (room.png at the storage root), read back in the request 2 result.
	 */
	Uri cropOutputUri;
	
	/**
	 * In edit mode, the room's picture from the disk cache; together with defaultIconPicked it
	 * decides whether saving removes the server picture.
	 */
	private Bitmap roomBitmap;
	private TextView hostTextView;
    private RelativeLayout selectHostLayout;
	/**
	 * Gateway chosen through SelectHostActivity (request 13); its home id goes into addRoom as
	 * devId and is the upload device id when adding.
	 */
	private GatewayInfo selectedHost;

	private boolean iconChanged = false;
    private SceneData room;
    /**
     * Room type name, "bedroom" for a new room or the room's scene image in edit mode; a
     * default-icon pick replaces it and a camera crop resets it to "bedroom". When adding it is
     * sent as the type and, with ".png" appended, as the icon.
     */
    private String roomIconName;
	private String lockTag = "LOCK";
    private boolean isEditMode = false;
    /**
     * Set only when a default icon is chosen (request 12); in edit mode it makes save delete the
     * server picture and the cached copy.
     */
    private boolean defaultIconPicked = false;

    /**
     * Server address and account from the last login, passed to ImageUploadTask.
     */
    private String serverIp;
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_add_rooming);
        // Must run before setupActionBar and findView, since the title and the prefilled fields
        // depend on isEditMode and room.
        initIntentData();
        setupActionBar();
        FloorInfo info = AppPreferences.getLastLoginInfo(this);
        serverIp = info.getIp();
        account = info.getAccount();
        findView();
        initValue();
    }

    /**
     * Edit mode is on exactly when the intent carries a "room" extra; otherwise the room starts
     * with the "bedroom" type.
     */
    private void initIntentData() {
        Intent intent=getIntent();
        room = (SceneData) intent.getSerializableExtra("room");
        if(room!=null){
            isEditMode = true;
            roomIconName = room.getSceneImg();
            String bitmapUrl = intent.getStringExtra("bitmapUrl");
            if (bitmapUrl != null) {
                // Disk cache entries are keyed by the string form of the URL's hashCode, the same
                // scheme deleteCachedRoomImage uses to remove them.
                roomBitmap = ImageCache.getInstance().loadDiskCacheBitmap(String.valueOf(bitmapUrl.hashCode()));
            }
        }else{
            roomIconName = "bedroom";
            isEditMode = false;

        }
    }

    public void setupActionBar() {
        ActionBar abar = new ActionBar(this);
        if(isEditMode){
            abar.setTitle(getString(R.string.edit_room));
        }else{
            abar.setTitle(getString(R.string.add_room));
        }
        abar.setSaveListener(saveClickListener);
    }

    /**
     * The picture row first checks the network, which leads to the options sheet; the host row
     * opens SelectHostActivity, whose result comes back as request 13.
     */
    public void onClick(View view){
    	switch(view.getId()){
    		case R.id.rl_select_img:
				checkNetworkAndHint();
    			break;
    		case R.id.rl_select_host:
    			Intent intent = new Intent(this,SelectHostActivity.class);
    			startActivityForResult(intent, 13);
    			break;
    	}
    }

    @Override
    public void findView() {
        roomNameEdit = (EditText) findViewById(R.id.et_rname);
        roomImageView = (ImageView) findViewById(R.id.selected_pic);
        hostTextView = (TextView) findViewById(R.id.sel_host);
        selectHostLayout=(RelativeLayout) findViewById(R.id.rl_select_host);
       // The host row appears only when adding with cameraVersion at least 500, matching the save
       // check that requires a host in that case.
       if(SysApplication.cameraVersion>=500&&!isEditMode){
           selectHostLayout.setVisibility(View.VISIBLE);
       }
       if(isEditMode){
           roomNameEdit.setText(room.getSceneName());
           // Prefers the cached picture; otherwise it shows the built-in icon resolved from the
           // room's scene image name.
           if(roomBitmap!=null){
               roomImageView.setImageBitmap(roomBitmap);
           }else{
               roomImageView.setImageResource(DeviceIconResolver.getRoomIcon(room.getSceneImg()));
           }
       }
    }

    /**
     * 添加房间
     */
    private void submitAddRoom(String roomName,String roomIconName,String type){
        // The reply is handled by the handler's case 5. When cameraVersion is at least 500,
        // selectedHost must be set, which the save listener checks first. For example, name
        // "Kitchen" with type "bedroom" builds
        // "addRoom?name=Kitchen&icon=bedroom.png&type=bedroom", plus &devId when a host is
        // required.
        Message msg = handler.obtainMessage();
        msg.what = 5;
        if(SysApplication.cameraVersion >= 500){
          sendDatatoServer(String.format("addRoom?name=%s&icon=%s&type=%s&devId=%s",roomName,roomIconName,type,selectedHost.getHomeId()),msg);
        }else{
            sendDatatoServer(String.format("addRoom?name=%s&icon=%s&type=%s",roomName,roomIconName,type),msg);
        }
    }

    /**
     * 编辑房间
     */
    private void editRoom(String roomName,String type) {
        // The reply goes to case 1059. The room's scene icon field is sent as devId, so in edit
        // mode that field carries the device id; for room 7 the request starts "editRoom?id=7".
        Message msg = handler.obtainMessage();
        msg.what = 1059;

        sendDatatoServer(String.format("editRoom?id=%d&name=%s&type=%s&devId=%s",
                room.getSceneId(),roomName,type,room.getSceneIcon()),msg);
    }

    private void deleteRoomIconOnServer(){
        Message msg = handler.obtainMessage();
        msg.what = 204;

        // Newer versions delete by room id and device; older ones delete by the file name kept in
        // sceneTime, which loadRooms fills from RoomIcon. The what code 204 has no case of its
        // own, so its reply only closes the loading dialog.
        if(SysApplication.cameraVersion >= 330){
            sendDatatoServer("iconDelV2?rid=" + room.getSceneId()+"&devId="+room.getSceneIcon(), msg);
        }else{
            sendDatatoServer("iconDel?file=" + room.getSceneTime(), msg);
        }
    }

    protected String buildRoomImageUrl(String fileName,String devId){
        // The path is the MD5 of the device id followed by the file name, then passed through
        // AppPreferences.resolveHost.
        return AppPreferences.resolveHost(String.format("http://203.0.113.10/RoomImg/%s/%s", CryptoUtils.md5String(devId), fileName));
    }

    private void deleteCachedRoomImage() {
        // Uses the login's device id unless the room carries its own in the scene icon field.
        String devId = AppPreferences.getLastLoginInfo(this).getDevid();
        if (room.getSceneIcon() != null) {
            devId = room.getSceneIcon();
        }
        // For room 7 the name is "<md5 of devId>-7.png". The disk entry is found through the hash
        // of the full URL, and the memory entry through the room id, so the room's picture is not
        // served from either cache afterwards.
        String fileName = String.format("%s-%d.png", CryptoUtils.md5String(devId), room.getSceneId());
        String cacheKey = buildRoomImageUrl(fileName,devId);
        Logger.logInfo("删除缓存图片==",fileName);
        ImageCache.getInstance().deleteDiskCache(String.valueOf(cacheKey.hashCode()));
        ImageCache.getInstance().removeMemoryCacheById(room.getSceneId());
    }
    /** 网络检测未在200ms内返回时显示提示 */
    private Runnable hostHintRunnable= new Runnable() {
        @Override
        public void run() {
            // Reached only when no successful 102 reply arrives within 200 ms. A failed check
            // never cancels it, so the user then gets this hint and no picture options.
            new CustomAlertDialog(AddRoomActivity.this).createView().createView()
                    .setMessage(AddRoomActivity.this.getString(R.string.room_limit_default))
                    .show();
        }
    };
    private void checkNetworkAndHint() {
        // The check runs off the main thread and reports back as message 102, with arg1 set to 1
        // when the network is reachable. If success arrives after the 200 ms delay, both the hint
        // and the options sheet appear.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean netAvailable = NetworkHelper.pingBaidu();
                Message msg = handler.obtainMessage();
                msg.what = 102;
                msg.arg1 = netAvailable ? 1 : 0;
                msg.sendToTarget();
            }
        }).start();
        handler.postDelayed(hostHintRunnable, 200);
    }

    private void uploadRoomImage(int rid){
    	if(pickedFile!=null && pickedFile.exists()){
    		// Message 1 shows the loading dialog while the upload runs.
    		handler.sendEmptyMessage(1);
            String deviceId=null;
            // When adding, the chosen host's home id is used; when editing, the room's scene icon
            // field is used. Either way, the login's device id is the fallback.
            if(isEditMode==false){
                if(selectedHost!=null){
                    deviceId = selectedHost.getHomeId();
                }
            }else{
                deviceId=room.getSceneIcon();
            }

            if(deviceId==null){
                deviceId = AppPreferences.getLastLoginInfo(AddRoomActivity.this).getDevid();
            }
            Logger.logInfo("上传房间图片--", rid + "/" + pickedFile.getName());
            new ImageUploadTask(account, rid, handler, this).setDeviceId(deviceId).execute(serverIp, pickedFile);
    	}else{
    		// The room itself has already been saved, so having no picture simply ends the screen.
    		finish();
    	}
       
    }
    
    /**
     * Reads data.Rid, so {"status":1,"data":{"Rid":12}} gives 12. Any parse failure is caught and
     * returns 0.
     */
    private int parseRoomId(String jsonStr){
    	JSONObject obj;
    	int roomId = 0;
		try {
			obj = new JSONObject(jsonStr);
			JSONObject dataObj = obj.getJSONObject("data");
			roomId = dataObj.getInt("Rid");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return roomId;
    }
    
    /**
     * 版本<332时使用
     */
    private void requestRoomList(){
    	// The reply goes to case 123, which uploads the picture against the last room in the
    	// returned list.
    	Message msg = handler.obtainMessage();
    	msg.what = 123;
    	sendDatatoServer("getRoom", msg);
    }

    /**
     * Replaces roomList with one SceneData per entry. RoomType is optional. A JSONException stops
     * filling that entry but the entry is still added. An empty array makes get(-1) throw when
     * reading lastRoomId.
     */
    protected void loadRooms(JSONArray data) {
		if(data != null){
			roomArray = data;
			if(roomList == null){
				roomList = new ArrayList<SceneData>();
			}else{
				roomList.clear();
			}
			
			for (int i = 0; i < data.length(); i++) {
				
				SceneData s = new SceneData();
				try {
					JSONObject room = (JSONObject) data.opt(i);
					
					s.setSceneName(room.getString("RoomName"));
					s.setSceneId(room.getInt("RoomID"));
					s.setSceneTime(room.getString("RoomIcon"));
					s.setSceneSort(room.getInt("Order"));
					s.setSceneStatus(room.getInt("eleCount"));
					if(!room.isNull("RoomType")){
					  s.setSceneImg(room.getString("RoomType"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				roomList.add(s);
			}
			
			lastRoomId = roomList.get(roomList.size() - 1).getSceneId();
			
		}
	}

	protected void showPicOptions(){
		// Not cancelable, so the user must pick one of the three sources. Default icon leads to
		// request 12, the camera to request 1 and the gallery to request 200.
		actionSheet = new ActionSheet(this, 2).create()
			.setTitle(getResources().getString(R.string.select_operation))
			.setCancelable(false).setCanceledOnTouchOutside(false)
			.addItem(getString(R.string.default_picture), ActionSheet.ActionSheetColor.Blue, defaultPicListener)
			.addItem(getString(R.string.take_picture), ActionSheet.ActionSheetColor.Blue, takePhotoListener)
			.addItem(getString(R.string.choose_source), ActionSheet.ActionSheetColor.Blue, choosePhotoListener);
		actionSheet.show();
	}
	
	protected void takePhoto() {
		try {
            try {
                File path = new File(ROOM_ICON_DIR);
                if (!path.exists()) {
                    path.mkdirs();
                }
                // A fresh temp PNG in ROOM_ICON_DIR. Its file URI is passed as EXTRA_OUTPUT so the
                // camera writes the photo there, and the result comes back as request 1.
                tempPhotoFile = File.createTempFile("temp",".png", path);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri photoUri = Uri.fromFile(tempPhotoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, cameraRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
		} catch (ActivityNotFoundException anfe) {
			ToastUtil.showShortResource(this, R.string.DEVICE_NOT_SUPPORT);
		}
	}
	
	protected void pickPhoto() {
		// The gallery result is cropped into this same file (requests 200, then 201). It is
		// emptied and recreated first and becomes the upload file once the crop succeeds.
		File file=new File(Environment.getExternalStorageDirectory(),"output_image.png");
		outputUri=Uri.fromFile(file);
		 try {
	            if (file.exists()) {
	                file.delete();
	            }
	            file.createNewFile();
	      } catch (IOException e) {
	          e.printStackTrace();
	      }
		Intent intent1=new Intent(Intent.ACTION_PICK, null);
		intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		intent1.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		// The pick result (request 200) starts a crop writing back into the same file.
		startActivityForResult(intent1, 200);
	}
	
	protected void cropImage(Uri uri){
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			
			// Crops to a 3:2 aspect ratio scaled to 300x200 PNG; the result comes back as request
			// 2 and is read from cropOutputUri.
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 2);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 200);

			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			
			intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
			cropOutputUri=Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/room.png");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);

			startActivityForResult(intent, cropRequestCode);
		} catch (ActivityNotFoundException anfe) {
			ToastUtil.showShortResource(this, R.string.DEVICE_NOT_SUPPORT);
		}
	}

    private View.OnClickListener saveClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The name must be 2 to 8 characters inclusive, so "A" is rejected and "Kitchen" (7)
            // is accepted.
            String roomName = roomNameEdit.getText().toString();
            if(roomName==null||roomName.equals("")){
                ToastUtil.showShortResource(AddRoomActivity.this, R.string.ROOM_NAME_IS_NULL);
            }else{
                if(roomName.length() <= 8 && roomName.length() >= 2){
                    // When adding with cameraVersion at least 500, a host is required;
                    // submitAddRoom reads selectedHost's home id in that case.
                    if (SysApplication.cameraVersion >= 500 && selectedHost == null && !isEditMode) {
                        ToastUtil.showLong(AddRoomActivity.this, getString(R.string.please_select_host));
                        return;
                    }
                    if (isEditMode == false) {
                        submitAddRoom(roomName,roomIconName+".png",roomIconName);
                    } else {
                        // Choosing a default icon for a room that had a cached picture removes the
                        // picture on the server and in the caches before the edit is sent.
                        if(roomBitmap!=null && defaultIconPicked){
                            Logger.logInfo("remove--cache-roomPic", "mark");
                            deleteRoomIconOnServer();
                            deleteCachedRoomImage();
                        }
                        editRoom(roomName, roomIconName);
                    }

                }else{
                    ToastUtil.showShortResource(AddRoomActivity.this, R.string.room_name_pattern);
                }

            }
        }
    };

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    // Every message first closes the loading dialog. Case 1 then reopens it, so message 1
		    // still ends with the dialog shown.
		    loadingDialog.dismissDialog();
			JSONObject obj = null;
			int status=-1;String backMsg = getString(R.string.ERROR);
            // When msg.obj is null or not JSON, status stays -1 and backMsg keeps the generic
            // error text, which sends the edit and add replies down their failure paths.
            if(msg.obj!=null){
                try {
                    obj=new JSONObject(msg.obj.toString());
                    status=obj.getInt("status");
                    if(!obj.isNull("msg")) backMsg=obj.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
			switch (msg.what) {
				case 102:
                    if(msg.arg1 == 1){
                        // Cancels the pending no-network hint before it fires, then offers the
                        // picture sources.
                        this.removeCallbacks(hostHintRunnable);
                        showPicOptions();
                    }
					break;
                case 1059:
                        // On a successful edit, the picture is uploaded against the existing room
                        // id; when no new picture was chosen, uploadRoomImage just finishes.
                        if(status==1){
                            uploadRoomImage(room.getSceneId());

                        }else{
                            ToastUtil.showLong(AddRoomActivity.this, backMsg);
                            finish();
                        }
                    break;
				case 6:
					loadingDialog.dismissDialog();

					try {
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						JSONArray data = jsonObj.getJSONArray("data");
						loadRooms(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case 11111:
				    // Handles the upload reply. Message 2 closes the loading dialog, and the
				    // reply's "info" field, when present, replaces the message shown.
				    Logger.logInfo("上传图片返回==",UnicodeUtil.unescape(backMsg)+"/"+msg.obj.toString());
				    sendEmptyMessage(2);
					try{
						if(!obj.isNull("info")) backMsg= UnicodeUtil.unescape(obj.getString("info"));
					}catch (Exception e){
						e.printStackTrace();
					}
					if(isEditMode){
						Logger.logInfo("isEditRoom==", "更新图片");
						if(status==1){
						    // After a successful re-upload in edit mode, the cached copy is
						    // dropped so the new picture is loaded next time.
						    deleteCachedRoomImage();
						}else{
						    ToastUtil.showLong(AddRoomActivity.this, UnicodeUtil.unescape(backMsg));
						}
					}else{
					    ToastUtil.showLong(AddRoomActivity.this, UnicodeUtil.unescape(backMsg));
					}
					Logger.logInfo("上传结果--","status="+status);
				    // The screen closes whatever the upload status was.
				    finish();
					break;
                case 3000001:
                    handler.sendEmptyMessage(2);
                    if(msg.obj!=null){
                        Bitmap newBm = (Bitmap) msg.obj;
                    }
                    initValue();
                    break;
                case 1:
					if(loadingDialog != null){
						loadingDialog.showDialog();
					}
					break;
				
				case 2:
					if(loadingDialog != null){
						loadingDialog.dismissDialog();
					}
					break;
				case 5:
                    Logger.logInfo("添加房间", status + "/backMsg=" + backMsg);
					if(status==1){
                        try {
                            if(SysApplication.cameraVersion < 332){
                                // Older versions get no room id in the add reply, so the room list
                                // is fetched and case 123 takes it from there.
                                requestRoomList();
                            }else{
                                int roomId = parseRoomId(msg.obj.toString());
                                uploadRoomImage(roomId);

                                // Leaves the switch right after starting the upload.
                                break;
                            }
                        }catch (Exception e1) {
                            e1.printStackTrace();
                        }
					}else{
					    ToastUtil.showLong(AddRoomActivity.this, backMsg);
						finish();
					}
					break;
                case 123:
                    try {
                        // Takes the last element of the returned data array, on the basis that the
                        // room just added is listed last, and uploads against its RoomID.
                        JSONObject rcuObj = obj.getJSONArray("data").getJSONObject(obj.getJSONArray("data").length()-1);
                        if(rcuObj!=null){
                            int rcuId = rcuObj.getInt("RoomID");
                            Logger.logInfo("<332-:","rid="+rcuId);
                            uploadRoomImage(rcuId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
				}
		}
	};


	/**
	 * 默认图标
	 */
	private ActionSheet.SheetClickListener defaultPicListener=new ActionSheet.SheetClickListener() {
		@Override
		public void onClick(int index) {
			// The chosen icon comes back as request 12, with "drawable" and "roomType" extras.
			Intent intent=new Intent(AddRoomActivity.this,DefaultRoomPicActivity.class);
			startActivityForResult(intent, 12);
		}
	};

	/**
	 * 拍照
	 */
	private ActionSheet.SheetClickListener takePhotoListener=new ActionSheet.SheetClickListener() {

		@Override
		public void onClick(int index) {
			takePhoto();
		}
	};

	/**
	 * 相册
	 */
	private ActionSheet.SheetClickListener choosePhotoListener=new ActionSheet.SheetClickListener() {
		@Override
		public void onClick(int position) {
			pickPhoto();
		}
	};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = null;
        switch (requestCode) {
            case cameraRequestCode:
                Uri selectedImage = null;
                // When the camera returns no intent, it falls back to the temp file the camera was
                // told to write.
                if(data != null) {
                    selectedImage = data.getData();
                }else {
                    Logger.logVerbose("onActivityResult", "data null");
                    if (tempPhotoFile != null && tempPhotoFile.exists()) {
                        selectedImage = Uri.fromFile(tempPhotoFile);
                    }
                }

                if (selectedImage != null) {
                    Logger.logInfo("onActivityResult", "uri:" + selectedImage.getPath());
                    cropImage(selectedImage);
                }
                break;
            case cropRequestCode:
                Logger.logInfo("onActivityResult","PIC_CROP");
                if(data != null){
                    Bundle extras = data.getExtras();
                    try {
                        // Reads the crop output, then re-encodes it as a new timestamped PNG in
                        // ROOM_ICON_DIR, which becomes pickedFile; the quality value has no effect
                        // for PNG.
                        photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropOutputUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    File path = new File(ROOM_ICON_DIR);
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    String iconName=System.currentTimeMillis()+".png";
                    try {
                        Logger.logVerbose("onActivityResult", "try");

                        pickedFile = new File(ROOM_ICON_DIR + iconName);
                        FileOutputStream out=new FileOutputStream(pickedFile);
                        if (photo != null) {
                            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                            roomImageView.setImageBitmap(photo);
                            roomIconName="bedroom";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally{
                        // Runs whether or not writing succeeded, so the camera's temp file is
                        // always removed once the crop result arrives.
                        if(tempPhotoFile!=null && tempPhotoFile.exists()){
                            tempPhotoFile.delete();
                        }
                    }
                }
                break;
            case 12://默认图标
                if(data != null){
                    int resId=-1;
                    resId=data.getIntExtra("drawable", -1);
                    // A value of -1 means nothing was chosen. Otherwise the shown icon and the
                    // room type change, and the flag set here makes an edit remove the server
                    // picture on save.
                    if(resId != -1){
                        defaultIconPicked = true;
                        roomImageView.setImageResource(resId);
                        roomIconName=data.getStringExtra("roomType");
                    }
                }
                break;
            case 13:
                if(data != null){
                    // The host's gateway name is shown; its home id is later used for addRoom and
                    // for the upload.
                    selectedHost = (GatewayInfo) data.getSerializableExtra("host");
                    if(selectedHost != null){
                        hostTextView.setText(selectedHost.getGatewayName());
                    }
                }
                break;
            case 200:
                if (resultCode== Activity.RESULT_OK) {
                    // Unlike cropImage, this crop sets no aspect or size and writes back into
                    // output_image.png, returning as request 201.
                    Intent intent1=new Intent("com.android.camera.action.CROP");
                    String uri=outputUri.toString();
                    intent1.setDataAndType(data.getData(), "image/*");
                    intent1.putExtra("scale", true);
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    startActivityForResult(intent1, 201);
                }
                break;
            case 201:
                if (resultCode== Activity.RESULT_OK) {
                    try {
                        photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(outputUri));
                        roomImageView.setImageBitmap(photo);
                        // The gallery crop output itself becomes the upload file.
                        pickedFile = new File(outputUri.getPath());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

}
