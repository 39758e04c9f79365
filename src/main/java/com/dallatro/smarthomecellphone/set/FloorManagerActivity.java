/*
 * Lists the saved floors in a drag-sortable list and lets the user add, edit, delete and reorder
 * them. Each onResume calls initValue, which reloads the floors from ServerListDao, hands them to
 * the adapter and reattaches the delete and edit listeners. FunctionClickListener toggles a popup
 * whose buttons switch the adapter between edit and sort modes. In sort mode dropListener moves
 * items inside the adapter. onStop writes each entry of floors back with its list position as its
 * order. The popup and mode flags are static, so they are shared by every instance of this
 * activity.
 */
package com.dallatro.smarthomecellphone.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.FloorMessageAdapter;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.storage.ServerListDao;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.unit.dslv.DragSortListView;
import com.dallatro.smarthomecellphone.unit.dslv.DragSortListView.DropListener;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class FloorManagerActivity extends BaseActivity{

	/**
	 * popupVisible tracks the popup; editMode and sortMode are never both true, because each
	 * branch that sets one clears the other.
	 */
	private static boolean popupVisible=false,editMode=false,sortMode=false;
	
	private FloorMessageAdapter floorAdapter;
	private ServerListDao floorDao;
	/**
	 * Replaced on every initValue with the DAO result; the click listeners read this field at
	 * click time, so they always index the current list.
	 */
	private ArrayList<FloorInfo> floors;
	
	private View functionView;
	private DragSortListView listView;
	private LinearLayout backLayout,popupLayout;
	private Button addButton,sortButton,editButton,functionButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_manager_floor);
		
		backLayout=(LinearLayout) this.findViewById(R.id.line_floor_backset);
		functionButton=(Button) this.findViewById(R.id.btn_floor_function);
		backLayout.setOnClickListener(new FunctionClickListener());
		functionButton.setOnClickListener(new FunctionClickListener());
		
		listView=(DragSortListView) this.findViewById(R.id.lv_floor_manager);
		// Rows have a fixed height of 70dp, converted to pixels for this screen's density.
		listView.setmItemHeightNormal(DensityUtil.dpToPx(this, 70));
		
		functionView=this.findViewById(R.id.include_floor_function);
		popupLayout=(LinearLayout) functionView.findViewById(R.id.line_floor_pop);
		addButton=(Button) functionView.findViewById(R.id.btn_floor_add);
		sortButton=(Button) functionView.findViewById(R.id.btn_floor_sort);
		editButton=(Button) functionView.findViewById(R.id.btn_floor_edit);
		
		addButton.setOnClickListener(new FunctionClickListener());
		sortButton.setOnClickListener(new FunctionClickListener());
		editButton.setOnClickListener(new FunctionClickListener());
		
		// The popup starts hidden; only the function button shows it.
		popupLayout.setVisibility(View.GONE);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The DAO is created lazily in several places, so each path that uses it checks for null
		// first.
		if (floorDao==null) {
			floorDao=new ServerListDao(this);
		}
		// Store the current list order
		for (int i = 0; i < floors.size(); i++) {
			// Orders are stored 1-based: the first row gets order 1, the third row gets order 3.
			floorDao.updateFloorOrder(floors.get(i).getId(), i+1);
		}
	}
	
	@Override
	public void initValue() {
		if (floors == null) {
			floors = new ArrayList<FloorInfo>();
		}
		if (floorDao == null) {
			floorDao = new ServerListDao(this);
		}
		floors = floorDao.getAllServers();
		
		// The first call creates and binds the adapter. Later calls, such as when returning from
		// the add or edit screen, hide an open popup and give the fresh list to the existing
		// adapter.
		if (floorAdapter == null) {
			floorAdapter = new FloorMessageAdapter(floors, this);
			listView.setAdapter(floorAdapter);
		} else {
			if(popupVisible)
			{
				popupLayout.setVisibility(View.GONE);				
				popupVisible=false;
			}
			floorAdapter.setFloors(floors);
		}
		
		// The listeners are set on every reload, whether the adapter is new or reused.
		floorAdapter.setDeleteListener(createDeleteListener());
		floorAdapter.setEditListener(createEditListener());
	}
	
	protected OnClickListener createEditListener() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The view's tag is read as the row index. The bounds check drops clicks whose
				// index no longer fits the list.
				int index = (Integer) v.getTag();
				if (index < floors.size()) {
					Intent intent = new Intent(FloorManagerActivity.this,EditFloorActivity.class);
					// The selected FloorInfo goes to the edit screen as a Serializable extra under
					// "floorInfo".
					intent.putExtra("floorInfo", (Serializable)floors.get(index));
					startActivity(intent);
				}
			}
		};
	}

	protected OnClickListener createDeleteListener() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int position=(Integer) v.getTag();
				if (position < floors.size()) {
					// The floor currently logged in to cannot be deleted
					FloorInfo loginFloor=AppPreferences.getLastLoginInfo(FloorManagerActivity.this);
					boolean isOwnFloor=false;
					if(AppPreferences.getLastLoginModel(FloorManagerActivity.this)){
						if(loginFloor.getOutAccount().equals(floors.get(position).getOutAccount())){
							isOwnFloor=true;
						}						
					}else{
						if(loginFloor.getIp().equals(floors.get(position).getIp())){
							isOwnFloor=true;
						}
					}
					if(isOwnFloor){
						ToastUtil.showShortResource(FloorManagerActivity.this, R.string.LOGINING_NO_DEL);
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(FloorManagerActivity.this);
						builder.setTitle(getString(R.string.IS_SURE_DEL) + "("+ floors.get(position).getName() + ")？");
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (floorDao == null) {
									floorDao = new ServerListDao(FloorManagerActivity.this);
								}
								// The row leaves the in-memory list and the view only when the DAO
								// reports success; position is the index captured when the delete
								// button was clicked.
								if(floorDao.deleteServer(floors.get(position).getId())) {
									floors.remove(floors.get(position));
									floorAdapter.notifyDataSetChanged();	
								}
							}
						});
						builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						builder.show();
					}
				}
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		// Data is reloaded every time the screen comes to the foreground, so additions and edits
		// made on other screens show up here.
		initValue();
		super.onResume();
	}

	/**
	 * One handler, dispatching on view id, serves the back area and all four function buttons.
	 */
	public class FunctionClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_floor_function:
					
					if(popupVisible)
					{
						popupLayout.setVisibility(View.GONE);				
						popupVisible=false;
					}
					else
					{
						popupLayout.setVisibility(View.VISIBLE);				
						popupVisible=true;
					}
					
					break;
				case R.id.btn_floor_add:
					 Intent intent = new Intent(FloorManagerActivity.this, AddFloorActivity.class);
					 startActivity(intent);					 
					break;
				case R.id.btn_floor_sort:
					
					// Sort toggles only while the popup is open. Turning sort on attaches
					// dropListener and passes 3 to setSortMode; turning it off detaches the
					// listener and passes 2. Both paths hide the popup and clear edit mode.
					if(popupVisible)
					{
						if(sortMode)
						{
							floorAdapter.setSortMode(2);
							listView.setDropListener(null);
							popupLayout.setVisibility(View.INVISIBLE);
							popupVisible=false;
							sortMode=false;
							editMode=false;
						}
						else
						{
							listView.setDropListener(dropListener);
							floorAdapter.setSortMode(3);
							popupLayout.setVisibility(View.INVISIBLE);
							popupVisible=false;
							sortMode=true;
							editMode=false;	
						}
															
					}
					
					break;
				case R.id.btn_floor_edit:
					
					if(popupVisible)
					{
						// Edit toggles the same way: on passes 1 to setSortMode, off passes 0.
						// Both paths clear sort mode and hide the popup.
						if(editMode)
						{
							floorAdapter.setSortMode(0);
							popupLayout.setVisibility(View.INVISIBLE);
							popupVisible=false;
							editMode=false;
							sortMode=false;
						}
						else
						{							
							floorAdapter.setSortMode(1);
							popupLayout.setVisibility(View.INVISIBLE);
							popupVisible=false;
							editMode=true;
							sortMode=false;
						}									
					}
					
					break;
				case R.id.line_floor_backset:					
					FloorManagerActivity.this.finish();
					break;
			}
		}		
	}
	
	// Moves the dragged floor to the position it was dropped at
	protected DropListener dropListener = new DropListener() {
        @Override
        public void drop(int from, int to) {
        	// The item is read before removal, because from refers to the positions as they were
        	// before the drag.
        	FloorInfo item = (FloorInfo) floorAdapter.getItem(from);
        	Log.i("boke", "-->--"+from+"-->>--"+to);
        	floorAdapter.removeFloor(item);
        	floorAdapter.insertFloor(item, to);
        }
    };
}
