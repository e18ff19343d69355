/*
 * Builds the slide-out function menu. Menu items are read from a raw XML resource, filtered by the
 * function list that UIUtility returns, split into two expandable groups and shown through an
 * inner adapter that highlights one selected child. onCreate must run first, because parsing and
 * the click handlers use the activity it captures. onCreateView then parses, groups, binds the
 * adapter and expands every group. A child click maps the item's numeric id to a fragment swap on
 * the host CCTVMainActivity or to a started activity, then moves the highlight unless the switch
 * was refused; the host can also move it through setSelectedMenu.
 */
package com.mm.android.direct.gdmssphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.about.HelpListActivity;
import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.emap.EMapGridtFragment;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.localsetting.LocalSettingActivity;
import com.mm.android.direct.more.MoreFragment;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.utility.UIUtility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Silences the lint hint to use a SparseArray for the Integer-keyed mChildren map.
 */
@SuppressLint("UseSparseArrays")
public class FunctionListFragment extends Fragment{
	/**
	 * Root layout whose background refresh() re-applies.
	 */
	private RelativeLayout mParentView;
    private ExpandableListView mExpListView;  
    /**
     * Every kept XML item as a MenuItem, in XML order, before grouping.
     */
    private List<MenuItem> menuItemList;  
    /**
     * Keyed by group position (0, 1), not by the string ids in mGroup; the adapter looks children
     * up by position.
     */
    private HashMap<Integer, List<MenuItem>> mChildren;  
    /**
     * String resource ids of the group titles. Its size sets the group count, but getGroupView
     * never draws these titles.
     */
    private List<Integer> mGroup;  
    private Activity mActivity;  
    /**
     * One map per kept XML item, holding the keys id, image and title.
     */
    private List<Map<String, Object>> mDataList;
    /**
     * A single toast is reused, so a new message replaces the shown one instead of queueing behind
     * it.
     */
    private Toast mToast;
    /**
     * Stays null until onCreateView, so setSelectedMenu must not be called before the view exists.
     */
    private ExplandListAdapter exAdapter;
    
    /**
     * Like the other go methods, this builds a fresh fragment and hands it to the host's
     * switchContent. When mActivity is unset or the host is another activity, nothing changes.
     */
    private void goDeviceManagerFragment()
    {
        if (mActivity != null) {
            DeviceManagerFragment mDeviceManagerFragment = new DeviceManagerFragment();

            if (mActivity instanceof CCTVMainActivity) {
            	((CCTVMainActivity)mActivity).switchContent(mDeviceManagerFragment);
            }
        }
    }
    
    private void goEmapFragment()
    {
        if (mActivity != null) {
        	EMapGridtFragment mEmapFragment = new EMapGridtFragment();
            if (mActivity instanceof CCTVMainActivity) {
            	((CCTVMainActivity)mActivity).switchContent(mEmapFragment);
            }
        }
    }
    
    private void goFavoriteFragment()
    {
        if (mActivity != null) {
        	FavoriteListFragment mFavListFragment = new FavoriteListFragment();
            if (mActivity instanceof CCTVMainActivity) {
            	((CCTVMainActivity)mActivity).switchContent(mFavListFragment);
            }
        }
    }
    
    private void goLocalFileFragment()
    {
        if (mActivity != null) {
            LocalFileFragment mLocalFileFragment = new LocalFileFragment();

            if (mActivity instanceof CCTVMainActivity) {
            	((CCTVMainActivity)mActivity).switchContent(mLocalFileFragment);
            }
        }
    }
    
    private void goMoreFragment()
    {
        if (mActivity != null) {
            MoreFragment mMoreFragment = new MoreFragment();

            if (mActivity instanceof CCTVMainActivity) {
            	((CCTVMainActivity)mActivity).switchContent(mMoreFragment);
            }
        }
    }

    /**
     * Returns whether the menu should move its highlight. It is false when mActivity is unset or
     * the SD card check fails, and true otherwise, even if the host is not CCTVMainActivity.
     */
    private boolean goPlaybackFragment()
    {
    	boolean isSwitched = false;
        if (mActivity != null) {
        	// When the card check fails, only a toast is shown and the current screen stays.
        	if (!UIUtility.checkSDCard()) {
        		showToast(getString(R.string.common_msg_sdcard_full));
            } else {
            	PlayBackTabFragment mPlayBackTabFragment = new PlayBackTabFragment();
                if (mActivity instanceof CCTVMainActivity) {
                	((CCTVMainActivity)mActivity).switchContent(mPlayBackTabFragment);
                }
                isSwitched = true;
            }
        }
        return isSwitched;
    }
    
    private void goPreviewFragment() {
        if (mActivity != null) {
            LivePreviewFragment mLivePreviewFragment = new LivePreviewFragment();
            if (mActivity instanceof CCTVMainActivity) {
            	((CCTVMainActivity)mActivity).switchContent(mLivePreviewFragment);
            }
        }
    }
    
    private void goPushConfigFragment() {
    	if (mActivity != null) {
    		PushFragment mPushConfigFragment = new PushFragment();
    		if (mActivity instanceof CCTVMainActivity) {
    			((CCTVMainActivity)mActivity).switchContent(mPushConfigFragment);
    		}
    	}
    }
    
    private void goPushMessageFragment() {
    	if (mActivity != null) {
    		PushFragment mPushMessageFragment = new PushFragment();
    		if (mActivity instanceof CCTVMainActivity) {
    			((CCTVMainActivity)mActivity).switchContent(mPushMessageFragment);
    		}
    	}
    }
	
    /**
     * Turns mDataList into MenuItems, then fills two groups by id. Ids below 10 go to group 0 and
     * id 10 goes to group 1; any other id appears in neither group. For example, ids 1, 2, 10 and
     * 12 give group 0 = [1, 2] and group 1 = [10], each in XML order.
     */
    private void initData() {
    	menuItemList = new ArrayList<MenuItem>();
        for (int i = 0; i < mDataList.size(); i++) {
            MenuItem menuItem = new MenuItem();
            // The casts rely on the parser storing Integer values under id and image.
            menuItem.id = (Integer) mDataList.get(i).get("id");
            menuItem.imageID = (Integer) mDataList.get(i).get("image");
            menuItem.title = mDataList.get(i).get("title").toString();
            menuItemList.add(menuItem);
        }
        mGroup = new ArrayList<Integer>();
        mGroup.add(R.string.fun_commonly_used);
        mGroup.add(R.string.fun_more);
        mChildren = new HashMap<Integer, List<MenuItem>>();
        for (int i = 0; i < mGroup.size(); i++) {
            List<MenuItem> childItemList = new ArrayList<MenuItem>();
            for (int j = 0; j < menuItemList.size(); j++) {
                if (menuItemList.get(j).id<10 && i == 0) {
                    childItemList.add(menuItemList.get(j));
                } else if (menuItemList.get(j).id==10 && i==1){
                    childItemList.add(menuItemList.get(j));
                }

            }
            mChildren.put(i, childItemList);
        }
    }
    
    /**
     * Parses R.raw.menu_listitems as items/item elements with id, image and title children, using
     * android.sax listeners. The child handlers fill one shared map as each child ends, and the
     * item end handler copies that map into the result. Image and title text are resource names
     * resolved against the app package; each title is then turned into its string.
     */
    private List<Map<String, Object>> parseDemosXml() {
        final List<Map<String, Object>> demos = new ArrayList<Map<String, Object>>();
        final Map<String, Object> demo = new HashMap<String, Object>();
        // When this is null, every item is kept. Otherwise only items whose id text equals one
        // entry are kept; for example, entries {"1","3"} keep ids 1 and 3.
        final String[] functionItems = UIUtility.getFunctionItems(mActivity.getApplicationContext());

        RootElement root = new RootElement("items");
        Element item = root.getChild("item");
        item.setEndElementListener(new EndElementListener() {
            public void end() {
                boolean isExist = false;
                if (functionItems != null) {
                    for (int i = 0; i < functionItems.length; i++){
                        if (functionItems[i].equals(demo.get("id").toString())){
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        return;
                    }
                }
                // A copy is needed because demo is reused for the next item; adding demo itself
                // would leave every entry showing the last item's values.
                demos.add(new HashMap<String, Object>(demo));
            }
        });
        Element imgItem = item.getChild("image");
        imgItem.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // With no default type given, the text must also name the resource type, as in a
                // drawable/name form; an unknown name yields 0.
                int resId = getResources().getIdentifier(body, null, mActivity.getPackageName());
                demo.put("image", resId);
            }
        });
        Element titleItem = item.getChild("title");
        titleItem.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                int resId = getResources().getIdentifier(body, null, mActivity.getPackageName());
                // An unresolved title name gives 0 here, which getString rejects with an
                // exception.
                String title = getString(resId);
                demo.put("title", title);
            }
        });
        Element idItem = item.getChild("id");
        idItem.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // Non-numeric id text throws here, and that surfaces through the catch below.
                demo.put("id", Integer.parseInt(body));
            }
        });
        // Any parse or I/O failure is rethrown unchecked, so a bad menu resource stops view
        // creation.
        try {
            InputStream menuStream = getResources().openRawResource(R.raw.menu_listitems);
            Xml.parse(menuStream, Xml.Encoding.UTF_8, root.getContentHandler());
            menuStream.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return demos;
	}
	
	/**
	 * Posts to the UI thread, so it can be called from any thread. It is skipped once the activity
	 * is finishing.
	 */
	private void showToast(final String msg) {
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mToast == null) {
                        mToast = Toast.makeText(mActivity, msg, Toast.LENGTH_LONG);
                    }
                    mToast.setText(msg);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the parser, the toasts and the go methods, all of which run after this.
		mActivity = getActivity();
		UIUtility.checkInit(mActivity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here; the fragment manager adds the returned view to the container.
		View mView = inflater.inflate(R.layout.main, container, false);
		// Order matters: initData reads mDataList, and the adapter below reads the mGroup and
		// mChildren that initData builds.
		mDataList = parseDemosXml();
        initData();
		mParentView = (RelativeLayout)mView.findViewById(R.id.main_view);
		mExpListView = (ExpandableListView) mView.findViewById(R.id.mainmenu_leftmenu);
        exAdapter = new ExplandListAdapter(mGroup, mChildren);   
        // The first child of group 0 is highlighted before any click.
        exAdapter.setSelectItem(0, 0);
        mExpListView.setAdapter(exAdapter);  
        mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {  
            	boolean isNeedSelect = true;
            	// Dispatch uses the item's data id, not its position, so the actions stay correct
            	// when filtering shifts positions.
            	int itemId = ((MenuItem)exAdapter.getChild(groupPosition, childPosition)).id;
            	// Id 10 is handled only in group 1, matching where initData places it.
            	switch (groupPosition) {
                case 0:
                    switch (itemId) {
                        case 1:
                            goPreviewFragment();
                            break;
                        case 2:
                            isNeedSelect = goPlaybackFragment();
                            break;
                        case 3:
                            goDeviceManagerFragment();
                            break;
                        case 4:
                            goLocalFileFragment();
                            break;
                        case 5:
                            goEmapFragment();
                            break;
                        case 6:
                        	goFavoriteFragment();
                        	break;
                        case 7:
                        	goPushConfigFragment();
                        	break;
                        case 8:
                        	Intent intent = new Intent();
                        	intent.setClass(getActivity(), LocalSettingActivity.class);
                        	// Request codes 0 and 2 tell the two started activities apart when
                        	// their results come back.
                        	startActivityForResult(intent, 0);
                        	// Applied right after the start call so that the slide animation is
                        	// used for this transition.
                        	getActivity().overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                        	break;
                        case 9:
                        	Intent i = new Intent();
                        	i.setClass(getActivity(), HelpListActivity.class);
                        	startActivityForResult(i, 2);
                        	getActivity().overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                        	break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (itemId) {
                        case 10:
                            goMoreFragment();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
                }
            	// When playback was refused, the highlight stays on the previous item. Otherwise
            	// the adapter is invalidated so that every child view redraws and the old
            	// highlight clears.
            	if (isNeedSelect) {
            		exAdapter.setSelectItem(groupPosition, childPosition);
                    exAdapter.notifyDataSetInvalidated();
            	}
                // Returning false lets the list run its default click handling as well.
                return false;
            }
        });  
  
        // groups stay expanded; clicking a group header does nothing
        mExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
  
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,  
                    int groupPosition, long id) {
                // Returning true consumes the click, so the list never collapses a group.
                return true;
            }
            
        });  
        // Expands every group once at creation, which the group click handler above then keeps.
        for (int i = 0; i < mGroup.size(); i++) {  
        	mExpListView.expandGroup(i);  
        }
        return mView;
	}
	
	/**
	 * Detaching and re-attaching the same background drawable makes the view take it anew and
	 * redraw.
	 */
	public void refresh() {
		Drawable drawable = mParentView.getBackground();
		mParentView.setBackgroundDrawable(null);
		mParentView.setBackgroundDrawable(drawable);
	}

	/**
	 * Lets the host move the highlight, for example after it switches content itself. It needs
	 * exAdapter, so it only works after onCreateView.
	 */
	public void setSelectedMenu(int groupPosition, int childPosition) {
		exAdapter.setSelectItem(groupPosition, childPosition);  
        exAdapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Draws the grouped menu and keeps the highlighted child as a group/child position pair.
	 */
	class ExplandListAdapter extends BaseExpandableListAdapter {  
        private List<Integer> mGroup;  
        private Map<Integer, List<MenuItem>> mChildren;  
        /**
         * A value of -1 means no child is highlighted until setSelectItem runs.
         */
        private int groupSelectItem = -1;
        private int childSelectItem = -1;
  
        public ExplandListAdapter(List<Integer> mGroup, Map<Integer, List<MenuItem>> mChildren) {  
            this.mGroup = mGroup;  
            this.mChildren = mChildren;  
        }  
  
        @Override  
        public Object getChild(int groupPosition, int childPosition) {  
            // Every group position from 0 to the group count minus 1 has a list in mChildren,
            // because initData puts one for each.
            return mChildren.get(groupPosition).get(childPosition);  
        }  
  
        @Override  
        public long getChildId(int groupPosition, int childPosition) {  
            return childPosition;  
        }  
  
        @Override  
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,  
                View convertView, ViewGroup parent) {
        	ChildHolder childHolder;
        	// The holder is cached in the view's tag, so recycled rows skip the findViewById
        	// lookups.
        	if (null == convertView) {  
        		childHolder = new ChildHolder();
        		convertView = LayoutInflater.from(getActivity()).inflate(R.layout.slidingmenu_menu_child_item, null);
        		childHolder.title = (TextView) convertView.findViewById(R.id.menu_child_name);
        		childHolder.image = (ImageView) convertView.findViewById(R.id.menu_child_icon);
            	convertView.setTag(childHolder);  
            } else {  
            	childHolder = (ChildHolder) convertView.getTag();
            }
            
            MenuItem item = (MenuItem)getChild(groupPosition, childPosition);  
            childHolder.image.setImageResource(item.imageID);  
            childHolder.title.setText(item.title);
            // The background is set in both branches because a recycled row still carries the
            // previous row's background.
            if (groupPosition == groupSelectItem && childPosition == childSelectItem) {
            	convertView.setBackgroundResource(R.drawable.menu_body_bg_h);
            } else {
            	convertView.setBackgroundResource(R.drawable.menu_body_bg_n);  
            }
            return convertView;  
        }  
  
        @Override  
        public int getChildrenCount(int groupPosition) {  
            return mChildren.get(groupPosition).size();  
        }  
  
        @Override  
        public Object getGroup(int groupPosition) {  
            return mGroup.get(groupPosition);  
        }  
  
        @Override  
        public int getGroupCount() {  
            return mGroup.size();  
        }  
  
        @Override  
        public long getGroupId(int groupPosition) {  
            return groupPosition;  
        }  
  
        @Override  
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,  
                ViewGroup parent) { 
        	View mView;
            // Group 0 shows no header. Later groups show a full-width divider line instead of a
            // title. convertView and isExpanded are ignored, and each call builds a new view.
            if (groupPosition == 0) {
            	mView = new View(mActivity);
            } else {
            	mView = new View(mActivity);
            	mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            	mView.setBackgroundResource(R.drawable.menu_body_divideline_n);
            }
            return mView;
        }  
        
	    class ChildHolder { 
	    	TextView title; 
	        ImageView image;
	    }
  
        @Override  
        public boolean hasStableIds() {  
            return true;  
        }  
  
        @Override  
        public boolean isChildSelectable(int groupPosition, int childPosition) {  
            return true;  
        }
        
        /**
         * Only stores the pair; callers must notify the adapter for the rows to redraw.
         */
        public void setSelectItem(int groupPosition, int childPosition) {
        	groupSelectItem = groupPosition;
        	childSelectItem = childPosition;
        }
    }  
    /**
     * id decides both the group and the click action, imageID is a drawable resource id, and title
     * is the already-resolved display text.
     */
    class MenuItem { 
        public String title; 
        public int imageID; 
        public int id;
    }

}
