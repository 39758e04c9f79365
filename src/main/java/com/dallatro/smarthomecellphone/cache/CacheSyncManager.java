/*
 * Keeps the per-account JSON caches in CacheManager in step with the server. Each cache lives
 * under SysApplication.accountId plus a list name, and electric lists also add a room id
 * (accountId + "ElectricList" + roomId). syncUpdateNos hands the server's per-type update numbers
 * to compareUpdateNos, which drops the caches whose numbers changed and broadcasts one refresh
 * action per dropped type. updateCache and updateElectric instead patch single records in place
 * and then tell the optional CacheChangeListener. getInstance must run before any other method,
 * because it sets the static store and context they all use.
 */
package com.dallatro.smarthomecellphone.cache;

import android.content.Context;
import android.content.Intent;

import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheSyncManager {
	
	private static CacheSyncManager instance;
	/**
	 * Replaced on every getInstance call, so the singleton always works against the store and
	 * Context of the latest caller.
	 */
	private static CacheManager store;
	private static Context context;
	
	private CacheSyncManager(){
		
	}
	
	/**
	 * Every call, including one that returns the existing instance, refreshes the static store and
	 * context before the singleton is checked.
	 */
	public static CacheSyncManager getInstance(Context context){
		store = CacheManager.getInstance(context);
		CacheSyncManager.context = context;
		if(instance==null){
			synchronized(CacheManager.class){
				if(instance==null){
					instance = new CacheSyncManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Joins account and devid of the last saved login, e.g. account "a1" and devid "d9" give
	 * "a1d9"; updateElectric removes this key, and AppPreferences keys its appCache flag the same
	 * way.
	 */
	public String getUserKey() {
		FloorInfo info = AppPreferences.getLastLoginInfo(context);
		return info.getAccount() + info.getDevid();
	}
	
	/**
	 * 标记最后一次执行的情景模式
	 * @param sightId 情景模式id
	 * @param devid devid
	 */
	public void markLatestSight(int sightId, String devid) {
		try {
			// Reorders the cached SightList so the sight that ran comes first with Lastest 1 and
			// the others follow in their old order with Lastest -1, e.g. [A,B,C] with B run
			// becomes [B(1),A(-1),C(-1)].
			String key = SysApplication.accountId + "SightList";
			String value = store.get(key);
			if (value != null) {
				JSONArray lastSightArray = null;
				JSONArray jsonArray = new JSONArray(value);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					String tempDevid = "";
					// A record without devId is compared as "", and a null devid argument matches
					// no record.
					if (!jsonObject.isNull("devId")){
						tempDevid = jsonObject.getString("devId");
					}
					if (sightId == jsonObject.getInt("ID") && tempDevid.equals(devid)) {
						Logger.logInfo("当前执行情景:", jsonObject.getString("Name"));
						lastSightArray = new JSONArray();
						jsonObject.put("Lastest", 1);// 标记为最新执行的情景
						lastSightArray.put(jsonObject);
						// Removing the match here lets the second loop walk only the other sights;
						// the break is needed because the indexes have just shifted.
						jsonArray.remove(i);
						break;
					}
				}
				if (lastSightArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonArray.getJSONObject(i).put("Lastest", -1);// 标记没有被执行的情景
						lastSightArray.put(jsonArray.opt(i));
					}
				}
				store.put(key, lastSightArray.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * 递增某一类缓存数据的更新流水号
	 * 
	 * @param type
	 *            数据类型如SecurityModel、SightList、RoomList等
	 * @throws JSONException
	 */
	public void incrementUpdateNo(String type) throws JSONException {
		// Update numbers are stored per account as a JSON array of {Type, No} objects; only the
		// first entry with this Type is raised by one, and the next compareUpdateNos refreshes the
		// type only if the server's number differs from the raised one.
		String key = SysApplication.accountId + "LastUpdateNo";
		String array = store.get(key);
		if (array != null) {
			JSONArray jsonarray = new JSONArray(array);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject obj = jsonarray.getJSONObject(i);
				if (obj.getString("Type").equals(type)) {
					obj.put("No", obj.getInt("No") + 1);
					break;
				}
			}
			store.put(key, jsonarray.toString());
		}
	}
	
	/**
	 * 同步更新流水号
	 * 
	 * @param updateNoArray 最新的更新流水号
	 */
	public void syncUpdateNos(JSONArray updateNoArray) {
		try {
			String key = SysApplication.accountId + "LastUpdateNo";
			String array = store.get(key);
			if (array == null) {
				// 尚未保存过更新流水号，首次保存更新流水号
				store.put(key, updateNoArray.toString());
			} else {
				// 比对updateNoArray和上次保存的更新流水号，更新数据缓存
				compareUpdateNos(key,new JSONArray(array), updateNoArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 比较本地保存的更新流水号和最新流水号，清除有变动的缓存并广播通知
	 * @param key 保存流水号的缓存键
	 * @param origin 原更新流水号
	 * @param newer 最新获取的更新流水号
	 * @throws JSONException 
	 */
	public void compareUpdateNos(String key,JSONArray origin,JSONArray newer) throws JSONException {
		if(origin!=null){
			Logger.logError("更新编号比对--", origin.toString());
		}
		// Types are mapped to their numbers so each newer type can be looked up in the saved set;
		// a Type listed twice keeps its last number.
		Map<String,Integer> originMap = new HashMap<String, Integer>();
		Map<String,Integer> newerMap = new HashMap<String, Integer>();
		List<String> moduleList = new ArrayList<String>();
		List<String> refreshList = new ArrayList<String>();
		for(int i=0;i<origin.length();i++){
			JSONObject jsonObject = origin.getJSONObject(i);
			originMap.put(jsonObject.getString("Type"), jsonObject.getInt("No"));
		}
		for(int i=0;i<newer.length();i++){
			JSONObject jsonObject = newer.getJSONObject(i);
			newerMap.put(jsonObject.getString("Type"), jsonObject.getInt("No"));
			moduleList.add(jsonObject.getString("Type"));
		}
		// ElectricList is handled first, because clearing the electric lists needs the cached room ids.
		if(moduleList.remove("ElectricList")){moduleList.add(0, "ElectricList");}
		for(int i=0;i<moduleList.size();i++){
			String module = moduleList.get(i);
			Logger.logError("对比=", "["+module+"/"+newerMap.get(module)+"]/["+originMap.get(module)+"]");
			// A type is refreshed when its number changed, when it is new (the saved map has no
			// entry, so equals(null) is false), or when the server sends 0. E.g. saved RoomList 3
			// and newer 4 removes accountId + "RoomList" and queues a RoomList broadcast, while 5
			// and 5 keeps the cache.
			if(!newerMap.get(module).equals(originMap.get(module))||newerMap.get(module)==0){
				Logger.logError("更新=", "["+module+"/"+newerMap.get(module)+"]/["+originMap.get(module)+"]");
				refreshList.add(module);
				if("ElectricList".equals(module)){
					// clearElectricCache finds the rooms through the cached RoomList, which is
					// still cached here because ElectricList is handled first.
					clearElectricCache();
				}else{
					// Non-electric caches live under accountId plus the type name, so removing
					// that key makes the list load again.
					store.remove(SysApplication.accountId+module);
				}
			}
		}
		// 更新流水号
		store.put(key, newer.toString());
		// 通知更新
		for(int i=0;i<refreshList.size();i++){
			// Broadcasts go out only after the new numbers are stored; each carries one type name
			// in the refreshModule extra.
			Intent intent = new Intent("com.dallatro.cache.refresh");
			intent.putExtra("refreshModule", refreshList.get(i));
			context.sendBroadcast(intent);
		}
	}
	
	//==================================以下代码用来做数据缓存的相关处理===================================//
	public interface CacheChangeListener{
		 /**
		  * Called after updateCache or updateElectric stores a list, with the list name and the
		  * array just written.
		  */
		 void onCacheUpdated(String cacheName,JSONArray updatedArray);
	}
	
	/**
	 * One listener at a time: setting another replaces it, and null turns notifications off.
	 */
	private CacheChangeListener listener;
	/**
	 * Returns this so the call can be chained after getInstance.
	 */
	public CacheSyncManager setListener(CacheChangeListener listener) {
		this.listener = listener;
		return this;
	}
	
	/**
	 * 更新缓存数据
	 * @param cacheName 缓存名称
	 * @param operation 执行操作
	 * @param param 操作附加参数
	 * @throws JSONException
	 * @throws Exception
	 */
	public void updateCache(String cacheName, String operation, JSONObject param)
			throws JSONException, Exception {
		// The id field follows the list name: RoomID for RoomList, and ID for SightList, CamerList
		// and SecurityModel.
		String key = SysApplication.accountId + cacheName;
		JSONArray results = new JSONArray();
		int idValue = -1;
		String devid = null;
		String field = null;
		if("RoomList".equals(cacheName)){
			field = "RoomID";
		}else if("SightList".equals(cacheName)||"CamerList".equals(cacheName)||"SecurityModel".equals(cacheName)){
			field = "ID";
		}
		idValue = param.getInt(field);
		if (!param.isNull("devId")){devid = param.getString("devId");}
		String oldValue = store.get(key);
		Logger.logInfo("cacheJsonArray=", "/value--"+oldValue);
		// A delete removes the first record matching id and devId; with nothing cached, results
		// stays empty and [] is stored.
		if ("del".equals(operation)||"delAuthority".equals(operation)) {// 删除
			if (oldValue != null) {
				JSONArray jsonArray = new JSONArray(oldValue);
				results = removeItem(field, jsonArray, idValue, devid);
			}
		}
		if ("mod".equals(operation)||"addAuthority".equals(operation)||"add".equals(operation)||"allAuthority".equals(operation)) {// 替换或新增
			// An empty or missing list simply takes param as its only record; otherwise
			// replaceItem replaces the match or appends param.
			if (oldValue == null||new JSONArray(oldValue).length()==0) {
				results.put(param);
			} else {
				results = replaceItem(oldValue, param, field, devid);
			}
			if ("RoomList".equals(cacheName)) {// 房间列表按Order字段升序排列
				results = sortRooms(results);
			}
		}
		// 保存更新后的缓存
		store.put(key, results.toString());
		if (listener != null){
			listener.onCacheUpdated(cacheName, results);
		}
	}
	/**
	 * 替换记录，找不到对应记录时追加
	 * @param cacheValue 原缓存的JSON字符串
	 * @param param 替换后的记录
	 * @param field id字段名
	 * @param devid devid
	 * @return 更新后的数组
	 * @throws JSONException
	 */
	private JSONArray replaceItem(String cacheValue, JSONObject param,String field,String devid)
			throws JSONException {
		JSONArray results;
		results = new JSONArray(cacheValue);
		int idValue = param.getInt(field);
		int replacePosition = -1;
		String tempDevid = null;
		for (int i = 0; i < results.length(); i++) {
			JSONObject obj = (JSONObject) results.opt(i);
			int tempId = obj.getInt(field);
			tempDevid = null;
			if(!obj.isNull("devId")){
				tempDevid = obj.getString("devId");
			}
			// An id match with both devIds present and equal ends the scan, while an id match with
			// a devId missing on either side is remembered and the scan goes on. E.g. ids [5 (no
			// devId), 5 ("d1")] with devid "d1" replace index 1.
			if (tempId == idValue) {
				// param is changed in place: the cached IsHp of every id match overwrites whatever
				// param carried, so the last match's value is kept.
				if(!obj.isNull("IsHp")){
					param.put("IsHp",obj.getString("IsHp"));
				}
				if (devid == null || tempDevid == null) {// 缺少devid时忽略devid比较，继续查找完全匹配的记录
					replacePosition = i;
				} else if(devid.equals(tempDevid)){
					replacePosition = i;
					break;
				}
			}
		}
		if (replacePosition != -1) {// 替换
			// put at an index overwrites that slot, so the list keeps its order.
			results.put(replacePosition, param);
		} else {// 增加
			results.put(param);
		}
		return results;
	}
	
	/**
	 * 更新电器的缓存
	 * @param operation 操作类别
	 * @param oldRoomId 旧的房间，房间变动的情况才使用本参数
	 * @param newRoomId 新的房间
	 * @param param 电器记录json
	 * @throws Exception
	 */
	public void updateElectric(String operation, int oldRoomId,int newRoomId, JSONObject param)
			throws Exception {
		JSONArray oldRoomResults = null;
		String devid = null;
		// Each room has its own electric list, and the record is written into newRoomId's list.
		String key = SysApplication.accountId + "ElectricList" + newRoomId;
		String oldValue = store.get(key);
		JSONArray results = new JSONArray();
		if(!param.isNull("devId")){devid = param.getString("devId");}
		if ("add".equals(operation)) {
			if (oldValue != null) {
				results = new JSONArray(oldValue);
			}
			// 避免重复同步新增数据，电器已存在时不做任何处理
			for (int i = 0; i < results.length(); i++) {
				JSONObject obj = results.getJSONObject(i);
				int id = obj.getInt("ElectricID");
				String tempDevid = null;
				if (!obj.isNull("devId")){
					tempDevid = obj.getString("devId");
				}
				// A missing devId on either side counts as the same electric here.
				if (id == param.getInt("ElectricID") && (devid==null||tempDevid==null||devid.equals(tempDevid))) {
					return;
				}
			}
			results.put(param);
		} else if ("del".equals(operation)||"delAuthority".equals(operation)) {// 删除某一电器
			if (oldValue != null) {
				JSONArray jsonArray = new JSONArray(oldValue);
				results = removeItem("ElectricID", jsonArray, param.getInt("ElectricID"), devid);
			}
		} else if("allAuthority".equals(operation)||"addAuthority".equals(operation)){
			if (oldValue == null||new JSONArray(oldValue).length()==0) {
				results.put(param);
			} else {
				results = replaceItem(oldValue, param, "ElectricID", devid);
			}
		} else if ("mod".equals(operation)) {
			// A positive oldRoomId means a move: the electric is taken out of the old room's list
			// and appended to the new room's list, and both lists are stored.
			if (oldRoomId > 0) {//转入到新房间
				// 电器修改所属房间要同时更新2个房间缓存
				String oldKey = SysApplication.accountId + "ElectricList" + oldRoomId;
				String origin = store.get(oldKey);
				if (origin != null) {
					oldRoomResults = removeItem("ElectricID", new JSONArray(origin), param.getInt("ElectricID"), devid);
					store.put(oldKey, oldRoomResults.toString());
				}
				if (oldValue != null) {
					results = new JSONArray(oldValue);
				}
				results.put(param);
				store.put(key, results.toString());
				if (listener != null){
					// The listener gets the old room's updated list, and this branch returns
					// before the user's cache key is removed below.
					listener.onCacheUpdated("ElectricList", oldRoomResults);
				}
				return;
			}else{
				if (oldValue == null||new JSONArray(oldValue).length()==0) {
					results.put(param);
				} else {
					results = replaceItem(oldValue, param, "ElectricID", devid);
				}
			} 
		}
		store.put(key, results.toString());
		if (listener != null){
			listener.onCacheUpdated("ElectricList", results);
		}
		store.remove(getUserKey());// 电器发生了变动，删除当前用户的相关缓存
	}
	
	/**
	 * 清除所有本地缓存信息
	 */
	public void clearAllCache(){
		try {
			// ElectricList is cleared first because clearElectricCache finds the per-room keys
			// through the cached RoomList, which is removed later in this loop.
			List<String> reservedList = new ArrayList<String>();
			reservedList.add("ElectricList");
			reservedList.add("RoomList");
			reservedList.add("SightList");
			reservedList.add("CamerList");
			reservedList.add("SecurityModel");
			for(int i=0;i<reservedList.size();i++){
				String module = reservedList.get(i);
				String key = SysApplication.accountId+module;
				if("ElectricList".equals(module)){
					clearElectricCache();
				}else{
					store.remove(key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清除各房间的电器数据
	 * @throws JSONException 
	 */
	private void clearElectricCache() throws JSONException{
		// Only rooms listed in the cached RoomList are cleared; with no RoomList cached, no
		// electric list is removed.
		String roomList = store.get(SysApplication.accountId+"RoomList");
		if(roomList!=null){
			JSONArray roomArray = new JSONArray(roomList);
			for (int i = 0; i < roomArray.length(); i++) {
				JSONObject room = roomArray.getJSONObject(i);
				int roomId = room.getInt("RoomID");
				store.remove(SysApplication.accountId+"ElectricList"+roomId);
			}
		}
	}

	/****************************
	 * 以下为内部工具方法
	 *****************************/

	/**
	 * 删除第一条id和devid相匹配的条目
	 * 
	 * @param field
	 *            id字段名
	 * @param results
	 *            存有条目的数组
	 * @param idValue
	 *            要删除条目的id
	 * @param devid
	 *            要删除条目的devid，为null时不比较
	 * @throws Exception 
	 */
	private JSONArray removeItem(String field, JSONArray results, int idValue, String devid) throws Exception {
		// Only the first match is removed; a missing devId on either side, or a null devid,
		// matches any devId. The array is changed in place and also returned.
		for (int i = 0; i < results.length(); i++) {
			JSONObject obj = (JSONObject) results.opt(i);
			int tempId = obj.getInt(field);
			String tempDevid = null;
			if(!obj.isNull("devId")){tempDevid = obj.getString("devId");}
			if (tempId == idValue) {
				if(devid==null||tempDevid==null||devid.equals(tempDevid)){
					removeAt(results, i);
					break;
				}
			}
		}
		return results;
	}
	
	/**
	 * 删除JSONArray中指定位置的单个元素
	 * @param jsonArray
	 * @param position
	 * @throws Exception 
	 */
	private void removeAt(JSONArray jsonArray,int position) throws Exception{
		// A negative position, or one past the end, leaves the array unchanged.
		if(position<0){return;}
		// 通过反射获取JSONArray内部的List values
		Field values = JSONArray.class.getDeclaredField("values");
		// values is a private field, so setAccessible must run before get; getDeclaredField throws
		// NoSuchFieldException if JSONArray has no field by that name.
		values.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) values.get(jsonArray);
		// 利用List中的内置方法删除指定位置元素
		if(position<list.size()){list.remove(position);}
	}
	

	/**
	 * 按Order、RoomID升序排列房间
	 * 
	 * @param mJSONArray
	 * @throws JSONException
	 */
	private JSONArray sortRooms(JSONArray mJSONArray) throws JSONException {
		// The rooms are copied to a List so Collections.sort can order them, and a new array is
		// built, which leaves the input array in its old order.
		List<JSONObject> rooms = new ArrayList<JSONObject>();
		for (int i = 0; i < mJSONArray.length(); i++) {
			JSONObject room = mJSONArray.getJSONObject(i);
			rooms.add(room);
		}
		Collections.sort(rooms, new FieldComparator("Order", "RoomID"));

		JSONArray roomList = new JSONArray();
		for (int i = 0; i < rooms.size(); i++) {
			roomList.put(rooms.get(i));
		}
		return roomList;
	}

	/**
	 * JSONObject自定义排序规则
	 * 
	 */
	class FieldComparator implements Comparator {
		private String orderKey;
		private String idKey;

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareJson((JSONObject) lhs, (JSONObject) rhs);
		}

		public FieldComparator(String orderKey, String idKey) {
			this.orderKey = orderKey;
			this.idKey = idKey;
		}

		/**
		 * Orders by orderKey ascending and falls back to idKey ascending when orders tie, e.g.
		 * Order 2 comes before Order 3, and two rooms with Order 1 and RoomID 7 and 4 put 4 first;
		 * if either key is missing or not a number, the pair compares as 0.
		 */
		public int compareJson(JSONObject lhs, JSONObject rhs) {
			int result = 0;
			try {
				int order1 = lhs.getInt(orderKey);
				int order2 = rhs.getInt(orderKey);
				if (order1 > order2) {
					result = 1;
				}
				if (order1 < order2) {
					result = -1;
				}
				if (order1 == order2) {
					int id1 = lhs.getInt(idKey);
					int id2 = rhs.getInt(idKey);
					if (id1 > id2) {
						result = 1;
					} else {
						result = -1;
					}
				}
			} catch (JSONException e) {
				result = 0;
				e.printStackTrace();
			}
			return result;
		}
	}
	
}
