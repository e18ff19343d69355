/*
 * Lets the user turn alarm push notifications for one device on or off and pick which channels,
 * alarm inputs and storage events should push. onCreate reads the intent extras and the cached
 * registration id in initDate, then wires the views in initViewElement. When push is enabled,
 * loginDevcieAndGetPushData runs on a worker thread: it logs in, builds one child list per event
 * type from the device's channels, wraps those lists in PushParent rows and marks the entries
 * already stored in PushManager. Row taps open CommonSpinnerActivity, and onActivityResult writes
 * the choices back into the same child lists. Saving runs a worker thread that registers for an id
 * if needed, logs in, calls PushHelper, rewrites the stored PushItems and finishes with a result.
 */
package com.mm.android.direct.push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.c2dm.C2DMRegisterListenter;
import com.mm.android.direct.c2dm.C2DMessaging;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonSpinner.CommonSpinnerItem;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements C2DMRegisterListenter so that getRegisiterId can wake the save thread once
 * registration answers.
 */
public class PushConfigActivity extends BaseActivity implements C2DMRegisterListenter{
    /**
     * Read once when the class loads and passed to C2DMessaging.register whenever no usable
     * registration id is cached.
     */
    private final static String SENDER_ID = OEMConfig.instance().getSender_ID();
    /**
     * Preference file holding the cached registration id (PREKEY), the time read for its age check
     * (PRETIME) and the first-run flag (ISANEWKEY).
     */
    private static final String PREFERENCE = "com.google.android.c2dm";
    /**
     * Used only as the period argument when push is turned off for a direct-VTO device.
     */
    private static final int PERIOD = 1000;
    private static final String PREKEY = "dm_registration";
    private static final String PRETIME = "time";
    private static final String ISANEWKEY = "is_a_new_key";
    private static final String PUSHUPDATE = "push_update";
    
    /**
     * These ids index mTypeArray for row titles and become PushParent ids, which initPushList and
     * getPushMap switch on; they are not list positions.
     */
    public static final int VEDIO_MOTION_ID = 0;
    public static final int VEDIO_BLIND_ID = 1;
    public static final int VEDIO_FACE_ID = 2;
    public static final int ALARM_LOCAL__ID = 3;
    public static final int VTO_ID = 4;
    public static final int STORAGE_ID = 5;
    
    /**
     * Position j pairs with entry j of push_storage_type: initStorageList assigns types by index,
     * and initPushList maps a stored type back, e.g. "StorageLowSpace" marks mStorageList.get(1).
     */
    private final static String[] STORAGEPUSHTYPE = {"StorageNotExist","StorageLowSpace","StorageFailure"};
    
    /**
     * Stays at -1 when the "deviceId" extra is missing.
     */
    private int mDeviceId;
    private Device mDevice;
    private List<Channel> mChannels;
    private ImageView mSwitchBtn, mRightBtn;
    private View mSwitchOpenView, mPushTypeLayout;
    private TextView mPushTypeText;
    /**
     * Number of local alarm inputs; zero leaves the AlarmLocal row out.
     */
    private Integer mAlarmInCount;
    
    /**
     * Position in mPushTypeArray and mPushTypeList, where 0 is the preview entry;
     * swichPushTypeByPosition turns it into the stored push type.
     */
    private int mPushTypeIndex;
    private String[] mPushTypeArray;
    private ArrayList<CommonSpinnerItem> mPushTypeList;
    
    /**
     * 下拉框结果标记IndexRecorder
     */
    private IndexRecorder mIndexRecorder;
    
    // push
    private String mAPPID;
    /**
     * When true, turning push on skips the device login and list loading, and saving sends
     * PushHelper's fixed VTO map instead of the user's choices.
     */
    private boolean mIsDirectVTO;
    
    /**
     * Null or empty makes the save thread register before contacting the device.
     */
    private String REGISITERID = null;
    
    /**
     * Rows of the list; each PushParent holds one of the child lists below by reference, so
     * checking a child there shows up in the adapter and in getPushMap.
     */
    private ArrayList<PushParent> mPushParents;
    private ArrayList<PushChild> mVideoMotionList;
    private ArrayList<PushChild> mVideoBlindList;
    private ArrayList<PushChild> mFaceDetechList;
    private ArrayList<PushChild> mAlarmLocalList;
    private ArrayList<PushChild> mVTOList;
    private ArrayList<PushChild> mStorageList;
    /**
     * Items already stored for this device, loaded once per data load in initPushList.
     */
    private ArrayList<PushItem> mPushList;
    
    private String[] mTypeArray;
    
    private TreeViewAdapter mAdapter = null;
    private ListView mListView;
    
    private TextView mDevcieNameText;
    
    /**
     * Monitor the save thread waits on for up to 30 seconds; getRegisiterId sets and notifies it.
     */
    private Event mEvent = new Event(false);
    
    /**
     * Kept so onDestroy can join a save still in progress.
     */
    private Thread mStartPushThread;
    
    private boolean mHasVTO = false;
    
    /**
     * Needs the "deviceId" extra to resolve a stored device, since mDevice is dereferenced right
     * after the lookup.
     */
    private void initDate() {
    	Bundle bundle = getIntent().getExtras();
    	if (bundle != null) {
    		mDeviceId = bundle.getInt("deviceId", -1);
            mIsDirectVTO = bundle.getBoolean("isDirectVTO", false);
            mAlarmInCount = bundle.getInt("alarmInCount", 0);
    	}
    	
    	if (mDeviceId != -1) {
    		mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
    	}
    	mHasVTO = mDevice.isHasVTO();
    	// The OEM flag overrides the device's own VTO capability, hiding the NoAnswerCall row.
    	if (OEMConfig.instance().getEnableVTO().equals("false")) {
    		mHasVTO = false;
    	}
    	
    	// Section 0, index 0 until a row or the push-type entry is tapped.
    	mIndexRecorder = new IndexRecorder(0,0);
    	
    	mTypeArray = getResources().getStringArray(R.array.push_type);
    	
    	SharedPreferences prefs = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        mAPPID = this.getPackageName();
        
        REGISITERID = prefs.getString(PREKEY, null);
        
        // The flag defaults to true, so the first launch drops any cached id, making the next save
        // register anew, and clears the flag.
        if(prefs.getBoolean(ISANEWKEY, true)) {
        	REGISITERID = null;
        	SharedPreferences.Editor editor = prefs.edit();
        	editor.putBoolean(ISANEWKEY, false);
        	editor.commit();
        }else {
        	// 一个月取一次 (2592000000L = 30天)
        	long time = prefs.getLong(PRETIME, System.currentTimeMillis());
        	long delt = (System.currentTimeMillis() - time) - 2592000000L;
        	if (delt > 0) {
        		REGISITERID = null;
        	}
        }
        
        // Starts empty so the adapter shows no rows until device data loads.
        mPushParents = new ArrayList<PushParent>();
        initPushTypeItem();
    }
    
    private void initPushTypeItem() {
    	// Prepends the preview label to push_display_type; a two-entry resource gives [preview,
    	// t0, t1], with spinner item ids 1, 2, 3.
    	String[] tempArray = getResources().getStringArray(R.array.push_display_type);
    	mPushTypeArray = new String[tempArray.length + 1];
    	mPushTypeList = new ArrayList<CommonSpinnerItem>();
    	
    	mPushTypeArray[0] = getString(R.string.fun_preview);
    	
    	for (int i=0; i < tempArray.length; i++) {
    		mPushTypeArray[i+1] = tempArray[i];
    	}
    	
    	for (int i=0; i<mPushTypeArray.length; i++) {
    		CommonSpinnerItem item = new CommonSpinnerItem(mPushTypeArray[i], i+1);
    		mPushTypeList.add(item);
    	}
    }
    
    /**
     * One child per channel, carrying its name, id and num; the type string must equal the
     * parent's type so that initHasPushedItems can match stored items.
     */
    private void initMotionItem() {
		mVideoMotionList = new ArrayList<PushChild>();		
    	for (int i=0; i<mChannels.size(); i++) {
    		Channel c = mChannels.get(i);
    		PushChild pC = new PushChild(c.getName(), c.getId(), c.getNum());
    		pC.setType("VideoMotion");
    		mVideoMotionList.add(pC);
    	}
	}
	
	private void initBlindItem() {
		mVideoBlindList = new ArrayList<PushChild>();		
		for (int i=0; i<mChannels.size(); i++) {
    		Channel c = mChannels.get(i);
    		PushChild pC = new PushChild(c.getName(), c.getId(), c.getNum());
    		pC.setType("VideoBlind");
    		mVideoBlindList.add(pC);
    	}
	}
	
	private void initFaceItem() {
		mFaceDetechList = new ArrayList<PushChild>();
		for (int i=0; i<mChannels.size(); i++) {
    		Channel c = mChannels.get(i);
    		PushChild pC = new PushChild(c.getName(), c.getId(), c.getNum());
    		pC.setType("FaceDetection");
    		mFaceDetechList.add(pC);
    	}
	}
	
	/**
	 * One child per alarm input, titled by the AlarmLocal label plus a two-digit number, e.g.
	 * input index 2 becomes "... 03".
	 */
	private void initAlarmLocalItem() {
		mAlarmLocalList = new ArrayList<PushChild>();
		
		Channel c = null;
		for (int i=0; i<mAlarmInCount; i++) {
			// Inputs beyond the channel count reuse the last channel's id and num, e.g. 4 inputs
			// on 2 channels map inputs 3 and 4 to channel 2.
			if (i >= mChannels.size()) {
				c = mChannels.get(mChannels.size() -1);	// 使用最后一个通道
			} else {
				c = mChannels.get(i);
			}
			
			// Locale.US keeps the digits ASCII whatever the device locale.
			String name = mTypeArray[ALARM_LOCAL__ID] + " " + String.format(Locale.US, "%02d", i+1);
			PushChild pC = new PushChild(name, c.getId(), c.getNum());
    		pC.setType("AlarmLocal");
    		mAlarmLocalList.add(pC);
		}
	}
    
	/**
	 * Only channels flagged as VTO get a child here.
	 */
	private void initVTOItem() {
		mVTOList = new ArrayList<PushChild>();
		for (int i=0; i<mChannels.size();i++) {
			Channel c = mChannels.get(i);
			if (c.isVTO()) {
				PushChild pc = new PushChild(c.getName(), c.getId(), c.getNum());
				pc.setType("NoAnswerCall");
				mVTOList.add(pc);
			}
		}
	}
	
	/**
	 * Every storage child uses the first channel's id and num 0; its type comes from
	 * STORAGEPUSHTYPE by position, so the resource array must not be longer than that array's
	 * three entries.
	 */
	private void initStorageList() {
		mStorageList = new ArrayList<PushChild>();
		String[] arr =  getResources().getStringArray(R.array.push_storage_type);
		for (int i=0; i<arr.length; i++) {
			PushChild pc = new PushChild(arr[i], mChannels.get(0).getId(), 0);
			pc.setType(STORAGEPUSHTYPE[i]);
			mStorageList.add(pc);
		}
	}
	
	/**
	 * Rows go in this order: motion, blind, face, then alarm inputs only when mAlarmInCount is
	 * above zero, VTO only when mHasVTO, then storage, so a row's list position can differ from
	 * its id.
	 */
	private void initPushParent() {
		mPushParents = new ArrayList<PushParent>();
		
		PushParent pPush = new PushParent();
		pPush.setTitle(mTypeArray[VEDIO_MOTION_ID]);
		pPush.setType("VideoMotion");
		pPush.setId(VEDIO_MOTION_ID);
		pPush.setPushItems(mVideoMotionList);
		mPushParents.add(pPush);
		
		pPush = new PushParent();
		pPush.setTitle(mTypeArray[VEDIO_BLIND_ID]);
		pPush.setType("VideoBlind");
		pPush.setId(VEDIO_BLIND_ID);
		pPush.setPushItems(mVideoBlindList);
		mPushParents.add(pPush);
		
		pPush = new PushParent();
		pPush.setTitle(mTypeArray[VEDIO_FACE_ID]);
		pPush.setType("FaceDetection");
		pPush.setId(VEDIO_FACE_ID);
		pPush.setPushItems(mFaceDetechList);
		mPushParents.add(pPush);
		
		if (mAlarmInCount > 0) {
			pPush = new PushParent();
			pPush.setTitle(mTypeArray[ALARM_LOCAL__ID]);
			pPush.setType("AlarmLocal");
			pPush.setId(ALARM_LOCAL__ID);
			pPush.setPushItems(mAlarmLocalList);
			mPushParents.add(pPush);
		}
		
		if (mHasVTO) {
			pPush = new PushParent();
			pPush.setTitle(mTypeArray[VTO_ID]);
			pPush.setType("NoAnswerCall");
			pPush.setId(VTO_ID);
			pPush.setPushItems(mVTOList);
			mPushParents.add(pPush);
		}
		
		pPush = new PushParent();
		pPush.setTitle(getResources().getString(R.string.push_type_disk_alarm));
		// This parent type is not sent to the device; getPushMap keys each checked storage child
		// by its own type instead.
		pPush.setType("HDD Alarm");
		pPush.setId(STORAGE_ID);
		pPush.setPushItems(mStorageList);
		mPushParents.add(pPush);
	}
	
	/**
	 * Motion, blind, face and alarm rows fall through to initHasPushedItems, and the VTO row
	 * reaches it through default; storage entries are matched by type name instead of by channel.
	 */
	private void initPushList() {
		// The cast relies on PushManager returning an ArrayList.
		mPushList = (ArrayList<PushItem>) PushManager.instance().getPushItemsByDid(mDeviceId);
		for (int i = 0; i < mPushParents.size(); i++) {
			PushParent pushParent = mPushParents.get(i);
			int parentId = pushParent.getId(); 
			switch (parentId) {
			case VEDIO_MOTION_ID:
				
			case VEDIO_BLIND_ID:
				
			case VEDIO_FACE_ID:
				
			case ALARM_LOCAL__ID:
				initHasPushedItems(pushParent);
				break;
			case STORAGE_ID:
				for (PushItem item:mPushList) {
					int n = STORAGEPUSHTYPE.length;
					for (int j = 0; j < n; j++) {
						if (item.getType().equals(STORAGEPUSHTYPE[j])) {
							mStorageList.get(j).setChecked(true);
						}
					}
				}
				break;
			default:
				initHasPushedItems(pushParent);
				break;
			}
		}
		// With nothing stored, the preview entry is selected; otherwise only the first stored item
		// decides the push type.
		if (mPushList.size() == 0) {
			mPushTypeIndex = 0;
		} else {
			int pushType = mPushList.get(0).getPushType();
			mPushTypeIndex = swichPositionByPushType(pushType);
		}
	}
	
	/**
	 * Maps stored push type to spinner position: 0 gives 1, 1 gives 2, anything else gives 0.
	 */
	private int swichPositionByPushType(int pushType) {
		int position = 0;
		switch (pushType) {
		case 0:
			position = 1;
			break;
			
		case 1:
			position = 2;
			break;
		}
		
		return position;
	}
	
	/**
	 * Reverse mapping: position 0 gives 2, position 2 gives 1, anything else gives 0, so stored
	 * types 0, 1 and 2 each round-trip through positions 1, 2 and 0.
	 */
	private int swichPushTypeByPosition(int position) {
		int pushType = 0;
		switch (position) {
		case 0:
			pushType = 2;
			break;
			
		case 2:
			pushType = 1;
			break;
		}
		return pushType;
	}
	
	/**
	 * For each channel, checks every stored item; a matching channel id and type marks the
	 * parent's child whose id is that channel id.
	 */
	private void initHasPushedItems(PushParent pPush) {
		String type = pPush.getType();
		for (int i=0; i<mChannels.size(); i++) {
			Channel c = mChannels.get(i);
			for (PushItem item:mPushList) {
				if(c.getId() == item.getChannelId() && item.getType().equals(type)){
					PushChild pChild = pPush.getPushChildByChildId(c.getId());
					pChild.setChecked(true);
				}
			}
		}
	}
    
    private void initViewElement(View v) {
    	// Runs first because it creates mRightBtn, which the subscribed branch below makes
    	// visible.
    	initTitle(v);
    	
    	mSwitchOpenView = v.findViewById(R.id.switch_open_layout);
    	
    	mDevcieNameText = (TextView) v.findViewById(R.id.push_config_device_name);
    	mDevcieNameText.setText(mDevice.getDeviceName());
    	
    	mSwitchBtn = (ImageView) v.findViewById(R.id.push_config_enable_img);
    	// An already subscribed direct-VTO device shows as on without a login; any other
    	// subscribed device loads its data, and that load turns the switch on.
    	if (PushManager.instance().isDeviceSubscribed(mDeviceId)) {
	        if (mIsDirectVTO) {
	            mSwitchBtn.setSelected(true);
	            mRightBtn.setVisibility(View.VISIBLE);
	        } else {
	        	loginDevcieAndGetPushData();
	        }
    	}
    	mSwitchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!UIUtility.isFastDoubleClick()) {
					// On with a stored subscription asks for confirmation and removes push on the
					// device; on without one only clears the local selection; off turns on
					// directly for direct VTO and otherwise loads device data.
					if (mSwitchBtn.isSelected()) {
						if (PushManager.instance().isDeviceSubscribed(mDeviceId)) {
							new AlertDialog.Builder(PushConfigActivity.this).setMessage(R.string.push_delete_push)
			                		.setTitle(R.string.common_msg_title).setCancelable(false)
			                		.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
	
										public void onClick(DialogInterface dialog, int which) {
											 showProgressDialog(getString(R.string.common_msg_connecting), false);
					                        new Thread(new Runnable() {
					
					                            public void run() {
					                            	LoginHandle loginHandle = logDevice();
				                                    if(0 != loginHandle.handle) {
				                                        // A direct-VTO device is turned off by sending
				                                        // startPushAlarmCfg an empty map; others call
				                                        // stopPushAlarm with the cached id.
				                                        final boolean result = mIsDirectVTO ? PushHelper.instance().startPushAlarmCfg(loginHandle.handle, REGISITERID, mAPPID, PERIOD, new HashMap<String, ArrayList<Integer>>(), mDevice.getUid(), mDevice.getDeviceName()) : PushHelper.instance().stopPushAlarm(loginHandle.handle, REGISITERID);
					                                        runOnUiThread(new Runnable() {
							                                    public void run() {
							                                    	if (result) {
								                                        ArrayList<Integer> list = new ArrayList<Integer>();
								                            			list.add(mDeviceId);
								                            			// On success the device id is passed to
								                            			// updateRePushDeviceID, stored items are deleted and
								                            			// the screen returns result 130 with the device id.
								                            			PushHelper.instance().updateRePushDeviceID(PushConfigActivity.this, list);
								                            			clearPusheditems();
								                            			PushManager.instance().delPushByDeviceId(mDeviceId);
					                            					
								                                        mSwitchBtn.setSelected(false);
								                                        mSwitchOpenView.setVisibility(View.GONE);
								                                        mRightBtn.setVisibility(View.INVISIBLE);
								                                        mAdapter.notifyDataSetChanged();
								                                        showToast(R.string.push_cancel_push);
								                                        Bundle bundle = new Bundle();
					    														bundle.putInt("deviceId", mDeviceId);
									                    						Intent intent = new Intent();
									                    						intent.putExtras(bundle);
									                    						PushConfigActivity.this.setResult(130, intent);
									                    						PushConfigActivity.this.finish();
							                                    	}
							                                    	else {
							                                    		showToast(R.string.push_cancel_push_failed);
							                                    	}
							                                    	hindProgressDialog();
							                                    }
					                                    });
				                                    } else {
				                                    	// logDevice has already posted the error toast, so
				                                    	// only the progress dialog is closed.
				                                    	hindProgressDialog();
				                                    }
					                                // The login is released on the worker thread
					                                // whatever the outcome, possibly before the posted
					                                // UI work runs.
					                                LoginManager.instance().release(String.valueOf(mDeviceId));
					                            }
					                        }).start();
										}
									}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
	
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
						}else {
							// Nothing is stored on the device yet, so only local state is reset;
							// clearPusheditems empties the child lists, and a new load rebuilds
							// them.
							clearPusheditems();
							mSwitchBtn.setSelected(false);
							mSwitchOpenView.setVisibility(View.GONE);
							mRightBtn.setVisibility(View.INVISIBLE);
							mAdapter.notifyDataSetChanged();
						}
					}else {
						if (mIsDirectVTO) {
				            mSwitchBtn.setSelected(true);
				            mSwitchOpenView.setVisibility(View.GONE);
							mRightBtn.setVisibility(View.VISIBLE);
				        }
						else {
					        showProgressDialog(getString(R.string.common_msg_wait), false);
					        loginDevcieAndGetPushData();
				        }
					}
				}
			}
		});
    	
    	
    	mPushTypeLayout = v.findViewById(R.id.push_config_pushtype_layout);
    	mPushTypeText = (TextView) v.findViewById(R.id.push_config_pushtype_text);
    	mPushTypeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Section 0 tells onActivityResult that the result belongs to the push-type
				// choice.
				mIndexRecorder.setSectionAndIndex(0, 0);
				// Single choice, event id 9.
				gotoSpinnerFragment(mPushTypeList, false, getResources().getString(R.string.push_type), 9);
			}
		});
        
    	mListView = (ListView) v.findViewById(R.id.common_list);
        mAdapter = new TreeViewAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	// Section 1 plus the tapped position, which onActivityResult uses to find the row
            	// in mPushParents.
            	mIndexRecorder.setSectionAndIndex(1, position);
            	ArrayList<PushChild> pushChilds = mPushParents.get(position).getPushItems();
            	// Multiple choice, event id 10, seeded with each child's current checked state.
            	gotoSpinnerFragment(transferSpinnerItems(pushChilds), true, mPushParents.get(position).getTitle(), 10);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Returning false leaves long clicks unconsumed.
                return false;
            }

        });
    }


	private void initTitle(View v) {
    	View view = v.findViewById(R.id.title_layout);
        TextView title = (TextView) view.findViewById(R.id.title_center);
        title.setText(mDevice.getDeviceName());
        ImageView imageView = (ImageView) view.findViewById(R.id.title_left_image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(R.drawable.title_btn_back);
        // Back closes the screen with the slide-back animation and no result.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            	overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
        });

        mRightBtn = (ImageView) view.findViewById(R.id.title_right_image);
        // The save button stays hidden until data is loaded or a direct-VTO switch is turned on.
        mRightBtn.setVisibility(View.INVISIBLE);
        mRightBtn.setBackgroundResource(R.drawable.title_save_btn);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (!UIUtility.isFastDoubleClick()) {
					// The selection map is built on the UI thread before the worker starts.
					final HashMap<String, ArrayList<Integer>> pushMap = getPushMap();

					// Saving with nothing checked is refused except for direct VTO, which sends a
					// fixed map.
					if(pushMap.size() == 0 && !mIsDirectVTO) {
						showToast(R.string.push_no_data);
					}
					else {
						showProgressDialog(getString(R.string.common_msg_wait), false);
						mStartPushThread = new Thread(new Runnable() {

							public void run() {
								// Registers only when no id is cached; the answer arrives through
								// getRegisiterId, and the id is then read back from C2DMessaging.
								if (REGISITERID == null || REGISITERID.equals("")) {
									try {
										Log.d("C2DM", "go to regsister");
										C2DMessaging.register(PushConfigActivity.this, SENDER_ID, PushConfigActivity.this);
									}
									catch (Exception e) {
										showToast(R.string.push_push_failed);
										hindProgressDialog();
										return;
									}
									try {
										// The wait times out after 30 seconds; bSet is checked
										// afterwards, so a callback that fired before the wait
										// began still counts.
										synchronized (mEvent) {
											mEvent.wait(1000*30);
										}
									}
									catch (InterruptedException e) {
										e.printStackTrace();
									}
									REGISITERID = C2DMessaging.getRegistrationId(PushConfigActivity.this);
									// Both the event flag and a non-empty id are needed to go on.
									if (mEvent.bSet && (REGISITERID != null && !(REGISITERID.equals("")))) {
										Log.d("C2DM", REGISITERID);
									}
									else {
										showToast(R.string.push_subscribe_failed);
										hindProgressDialog();
										return;	
									}
								}
								// The device login happens only after a registration id is
								// available.
								LoginHandle logHandle = logDevice();
								if (0 == logHandle.handle) {
									hindProgressDialog();
									return;
								}
								// Direct VTO sends PushHelper's VTO map through startPushAlarmCfg;
								// any other device sends the user's pushMap through
								// startPushAlarm; both pass the same fixed span that is added to
								// the current time for each stored pushTime.
								boolean result = mIsDirectVTO ? PushHelper.instance().startPushAlarmCfg(logHandle.handle, REGISITERID, mAPPID, 500654080L, PushHelper.instance().getVTOPushMap(), mDevice.getUid(), mDevice.getDeviceName()) : PushHelper.instance().startPushAlarm(logHandle.handle, REGISITERID, 500654080L, pushMap, mDevice.getUid(), mDevice.getDeviceName());
								if (result) {
									ArrayList<Integer> list = new ArrayList<Integer>();
									list.add(mDeviceId);
									PushHelper.instance().updateRePushDeviceID(PushConfigActivity.this, list);
									
									// 把本地的全部删除
									PushManager.instance().delPushByDeviceId(mDeviceId);
									
									// Direct VTO stores one CallNoAnswered item on the device's
									// first channel with push type 2.
									if (mIsDirectVTO) {
										long pushTime = System.currentTimeMillis() + 500654080L;
										int channelId = ChannelManager.instance().getChannelsByDid(mDeviceId).get(0).getId();
										PushItem item = new PushItem(channelId, mDeviceId, mDevice.getUid(), "CallNoAnswered", 2, pushTime);
										PushManager.instance().insertPushItem(item);
									}
									else {
										// 在成功之后把本地的推送报警信息更新
										for (PushParent pPush:mPushParents) {
											ArrayList<PushChild> pushChilds = pPush.getPushItems();
											for (PushChild pChild:pushChilds) {
					                            if(pChild.isChecked()){    
					                            	long pushTime = System.currentTimeMillis() + 500654080L;
					        	                	PushItem item = new PushItem(pChild.getId(), mDeviceId, mDevice.getUid(), pChild.getType(), swichPushTypeByPosition(mPushTypeIndex), pushTime);
					        	                	PushManager.instance().insertPushItem(item);
					                            }
					                        }
										}
									}
									
									showToast(R.string.push_push_success);
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putInt("deviceId", mDeviceId);
									intent.putExtras(bundle);
									// Result 129 carries the device id back to the caller.
									PushConfigActivity.this.setResult(129, intent);
									PushConfigActivity.this.finish();
								}
								else {
									showToast(R.string.push_push_failed);
								}
								// Runs after both success and failure, so the login is always
								// released once logged in.
								LoginManager.instance().release(String.valueOf(mDeviceId));
								hindProgressDialog();
							}
						});
						mStartPushThread.start();
					}
				}
            }
        });
    }

    /**
     * On a worker thread: logs in, loads the normal channels, builds the child lists, then the
     * parents that wrap them, then marks stored items, which needs both; the UI is refreshed
     * through runOnUiThread, and the dialog and login are released whether or not the login
     * succeeded.
     */
    private void loginDevcieAndGetPushData() {
		new Thread(new Runnable() {
	
			public void run() {
				LoginHandle loginHandle = logDevice();
	            if(0 != loginHandle.handle) {
	            	mChannels = ChannelManager.instance().getNormalChannelsByDid(mDeviceId);
	        		initMotionItem();
	        		initBlindItem();
	        		initFaceItem();
	        		initAlarmLocalItem();
	        		initVTOItem();
	        		initStorageList();
	        		
	        		initPushParent();
	        		initPushList();
	        		
	        		runOnUiThread(new Runnable() {
	        			
	        			@Override
	        			public void run() {
	        				// Shows and checks the push type chosen by initPushList.
	        				mPushTypeText.setText(mPushTypeArray[mPushTypeIndex]);
							mPushTypeList.get(mPushTypeIndex).isChecked = true;
							mSwitchBtn.setSelected(true);
							mSwitchOpenView.setVisibility(View.VISIBLE);
							mRightBtn.setVisibility(View.VISIBLE);
							mAdapter.notifyDataSetChanged();
	        			}
	        		});
	            }
	            hindProgressDialog();
	            LoginManager.instance().release(String.valueOf(mDeviceId));
	        }
		}).start();
	}
    
    /**
     * Request code 118 is what onActivityResult checks for.
     */
    private void gotoSpinnerFragment(ArrayList<CommonSpinnerItem> items, boolean isMutSelect, String title, int eventId) {
    	Bundle bundle = getBundleByParams(items, title, isMutSelect, eventId);

    	Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, CommonSpinnerActivity.class);
        startActivityForResult(intent, 118);
    }
    
    private Bundle getBundleByParams(ArrayList<CommonSpinnerItem> items, String title, boolean isMutSelect, int eventId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("items", items);
        bundle.putBoolean("isMutSelect", isMutSelect);
        bundle.putInt("eventId", eventId);
        bundle.putString("title", title);

        return bundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 118 is the request code used by gotoSpinnerFragment.
        if(requestCode == 118 && resultCode == RESULT_OK){
            ArrayList<Integer> arrayList = data
                    .getIntegerArrayListExtra("item_selected_ids");
            // The section set before launching the spinner decides whether the ids belong to the
            // push type or to a row's children.
            switch (mIndexRecorder.getSection()) {
			case 0:
        		Iterator<CommonSpinnerItem> iCSI = mPushTypeList.iterator();
        		while (iCSI.hasNext()) {
        			iCSI.next().isChecked = false;
        		}
        		// The first returned value is used directly as an index into mPushTypeList and
        		// mPushTypeArray.
        		int selectedIndex = arrayList.get(0);
        		mPushTypeList.get(selectedIndex).isChecked = true;
        		mPushTypeText.setText(mPushTypeArray[selectedIndex]);
        		mPushTypeIndex = selectedIndex;
				break;
				
			case 1:
				// mIndexRecorder's index is the list position recorded in onItemClick.
				ArrayList<PushChild> pushChilds = mPushParents.get(mIndexRecorder.getIndex()).getPushItems();
				handleSpinnerResult(pushChilds, arrayList);
				break;
			}
        }
        
    }
    
    /**
     * Unchecks every child, then checks each returned value used as a position in the list, e.g.
     * [0, 2] checks the first and third children.
     */
    private void handleSpinnerResult(ArrayList<PushChild> list, ArrayList<Integer> indexs) {
    	for (PushChild pc : list) {
    		pc.setChecked(false);
    	}
    	
    	for (Integer index : indexs) {
    		PushChild pc = list.get(index);
    		pc.setChecked(true);
    	}
    	
    	mAdapter.notifyDataSetChanged();
    }

	/**
	 * Each spinner item takes the child's title, its id (the channel id) and its checked state.
	 */
	private ArrayList<CommonSpinnerItem> transferSpinnerItems(ArrayList<PushChild> from) {
    	ArrayList<CommonSpinnerItem> to = new ArrayList<CommonSpinnerItem>();
    	for (PushChild fromItem : from) {
    		CommonSpinnerItem item = new CommonSpinnerItem(fromItem.getTitle(), fromItem.getId());
    		item.isChecked = fromItem.isChecked();
    		to.add(item);
    	}
    	return to;
    }

    /**
     * Groups checked channel nums under the parent type, e.g. motion children with nums 0 and 2
     * give "VideoMotion" to [0, 2]; checked storage children are keyed by their own type with a
     * null value; rows with nothing checked are left out.
     */
    private HashMap<String, ArrayList<Integer>> getPushMap() {
        HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();
        ArrayList<Integer> values = null;
        for (PushParent pPush:mPushParents) {
        	values = new ArrayList<Integer>();
        	ArrayList<PushChild> list = pPush.getPushItems();
        	int parentId = pPush.getId();
        	if (parentId == STORAGE_ID) {
        		for (PushChild pChild:list) {
        			if (pChild.isChecked()) {
        				pushMap.put(pChild.getType(), null);
        			}
        		}
        	}
        	else {
            	for (PushChild pChild:list) {
                    if(pChild.isChecked()){         
                        values.add(pChild.getNum());
                    }
                }
                if (values.size() > 0) {
                	pushMap.put(pPush.getType(), values);
                }
                
        	}
		}
        return pushMap;
    }

    /**
     * A handle of 0 means failure; the error toast is posted to the UI thread, and callers release
     * the login through LoginManager.
     */
    private LoginHandle logDevice() {
        final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
        if (loginHandle.handle == 0) {
        	runOnUiThread(new Runnable() {
                public void run() {
                    showToast(ErrorHelper.getError(loginHandle.errorCode, PushConfigActivity.this));
                }
            });
        }
        return loginHandle;
    }
    
    /**
     * Unchecks and then empties each child list; because parents share those lists, rows then show
     * titles only.
     */
    private void clearPusheditems() {
    	for (PushParent pP:mPushParents) {
    		ArrayList<PushChild> list = pP.getPushItems();
    		for (PushChild pC:list) {
    			pC.setChecked(false);
    		}
    		list.clear();
    	}
    }

    /**
     * One row per PushParent; the state text lists the titles of checked children.
     */
    private class TreeViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TreeViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Null-safe so the list can be drawn before any data exists.
            return null == mPushParents ? 0 : mPushParents.size();
        }

        public PushParent getItem(int position) {
            return mPushParents.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
        
        public View getView(final int position, View convertView, ViewGroup parent) {
        	        	
            ViewHolder viewHolder;
            if(null == convertView) {
                convertView = mInflater.inflate(R.layout.device_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.device_item_desc);
                viewHolder.state = (TextView) convertView.findViewById(R.id.device_state);
                viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PushParent parentP = mPushParents.get(position);

            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.state.setVisibility(View.VISIBLE);
            // Reused rows are reset so an empty row shows no stale names.
            viewHolder.state.setText("");
            viewHolder.arrowIcon.setVisibility(View.VISIBLE);
            viewHolder.arrowIcon.setImageResource(R.drawable.devicemanager_arrow_select);

            viewHolder.name.setText(parentP.getTitle());
            ArrayList<String> pushNames = new ArrayList<String>();
            ArrayList<PushChild> list = parentP.getPushItems();
            for (PushChild pC:list) {
                if(pC.isChecked()){         
                    pushNames.add(pC.getTitle());
                }
            }
            
            if (pushNames.size() > 0) {
            	
            	StringBuffer pushName = new StringBuffer();
                
                for (int i = 0; i < pushNames.size(); i++) {
                    pushName.append(pushNames.get(i));
                    // Breaking on the last name avoids a trailing separator, e.g. "A  B" rather
                    // than "A  B  ".
                    if (i == pushNames.size() - 1) {
                        break;
                    }
                    pushName.append("  ");
                }
                viewHolder.state.setText(pushName.toString());
            }

            return convertView;
        }
        
        class ViewHolder {
            ImageView icon;
            ImageView arrowIcon;
            TextView name;
            TextView state;
        }
    }

    @Override
    protected void onDestroy() {
    	// Joins a running save thread, holding the UI thread until registration waits and device
    	// calls finish.
    	if (mStartPushThread != null && mStartPushThread.isAlive()) {
			try {
				mStartPushThread.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	hindProgressDialog();
    	super.onDestroy();
    }
    
    /**
     * The registration id argument is not read; the save thread fetches it from C2DMessaging after
     * being woken.
     */
    public void getRegisiterId(String registerId) {
    	synchronized (mEvent) {
			mEvent.setEvent();
			mEvent.notify();
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_config_layout);
        // initDate must run before initViewElement, which reads mDevice and mIndexRecorder.
        initDate();
        initViewElement(UIUtility.getRootView(this));
    }
    
}
