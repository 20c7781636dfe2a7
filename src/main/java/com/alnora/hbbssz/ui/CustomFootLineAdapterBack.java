/*
 * Feeds a list of trace actions (footprints along a line), with an optional map row at the top and
 * a fixed row of add buttons at the bottom. getCount and getView share one row layout: when
 * isCoord, row 0 is the map row and row n shows dataSource[n-1]; the last row is always the bottom
 * bar. Data rows are built by CreateView and bound in getView from the TraceAction's type, its
 * cached image and the shared player's state. Their buttons get a buttonListener, which turns a
 * tap into a local broadcast carrying the data index and an Item_ code. The map and back-to-top
 * taps go through TopButtonPressListener, which must be set before those rows can react.
 */
package com.alnora.hbbssz.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.hbbssz.MyApp;
import com.alnora.hbbssz.R;
import com.alnora.hbbssz.happytour.utils.AudioUtil;
import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.happytour.utils.RingPlayer;
import com.alnora.hbbssz.image.ImageDownLoader;
import com.alnora.hbbssz.image.RoundedImageView;
import com.alnora.hbbssz.service.NetWorkTools;
import com.alnora.hbbssz.trace.DateUtil;
import com.alnora.hbbssz.trace.TraceAction;

import java.text.DecimalFormat;
import java.util.List;

public class CustomFootLineAdapterBack extends BaseAdapter
{

	/**
	 * Event codes sent as FOOT_LINE_EVENT_TYPE by buttonListener and also set as view tags;
	 * Item_Add_Foot is tagged but never broadcast, because its tap only opens the add panel.
	 */
	public static final int Item_Set_Cover = 1101;
	public static final int Item_Delete = 1102;
	public static final int Item_Modify = 1103;
	public static final int Item_ImageView = 1104;
	public static final int Item_Play = 1105;
	public static final int Item_Rotate = 1106;
	public static final int Item_Add_Foot = 1107;
	public static final int Item_Add_Note = 1108;
	public static final int Item_Add_Photo = 1109;
	public static final int Item_Add_Record = 1110;

	private Context mContext;
	private LayoutInflater mInflater;
	final List<TraceAction> dataSource;
	/**
	 * When true, delete and modify icons are hidden, and images missing from the cache are fetched
	 * from the share URL.
	 */
	final boolean dataType;
	final String lineMd5;
	/**
	 * When true, a map row is inserted at position 0, shifting every data row down by one.
	 */
	final boolean isCoord;
	/**
	 * Template from tv_periphery; getView replaces its $name placeholder with the action's spot
	 * tag.
	 */
	String sAgeFormat = "";

	public CustomFootLineAdapterBack(Context pContext, List<TraceAction> traceAction, String lineMd5, boolean pdatatype, boolean isCoord)
	{
		mContext = pContext;
		dataSource = traceAction;
		dataType = pdatatype;
		this.isCoord = isCoord;
		this.lineMd5 = lineMd5;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Header and footer are inflated once here and returned by getView each time, so each is a
		// single shared view instance.
		layoutMap = mInflater.inflate(R.layout.foot_list_item_2, null);
		layoutBottom = mInflater.inflate(R.layout.foot_list_item_bottom, null);
		sAgeFormat = mContext.getResources().getString(R.string.tv_periphery);
	}

	public static interface TopButtonPressListener
	{
		public void onTopButtonPress();
		public void gotoMap();
	}

	/**
	 * May stay null; both callers check it before invoking.
	 */
	public TopButtonPressListener listener;

	public void setTopButtonPressListener(TopButtonPressListener mButtonPressListener)
	{
		this.listener = mButtonPressListener;
	}

	@Override
	public int getCount()
	{
		// Adds the bottom row, plus the map row when isCoord; e.g. 3 actions with isCoord give 5
		// rows: 0 map, 1 to 3 data, 4 bottom.
		if (dataSource == null)
			return 0;
		else
		{
			if (isCoord)
				return dataSource.size() + 2;
			else
				return dataSource.size() + 1;
		}
	}

	@Override
	public Object getItem(int index)
	{

		// Indexes dataSource by the raw index with no isCoord shift, and returns null for any
		// index outside 0 to size-1, such as the bottom row.
		if ((dataSource != null) && (index >= 0) && (index < dataSource.size()))
		{
			return dataSource.get(index);
		}
		else
		{
			return null;
		}
	}

	@Override
	public long getItemId(int index)
	{
		return index;
	}

	/**
	 * Turns a list row into a data index, clamped at 0 so the map row maps to item 0.
	 */
	public int getPos(int position)
	{

		int newPos = position;
		if (isCoord)
			newPos = position - 1;
		if (newPos < 0)
		{
			newPos = 0;
		}
		return newPos;

	}

	/**
	 * Same shift as getPos without the clamp, so with isCoord row 0 yields -1.
	 */
	public int getDataPos(int position)
	{

		int newPos = position;
		if (isCoord)
			newPos = position - 1;
		return newPos;

	}

	View layoutMap;
	View layoutBottom;

	/**
	 * Holds the child views of one row; the header and footer rows fill only the fields their
	 * layouts use, and the rest stay null.
	 */
	private class ViewHolder
	{
		private RoundedImageView img_icon;// 缩放图片
		private ImageView img_add_foot;// 底部按钮
		private ImageView img_add_note;// 文字
		private ImageView img_add_photo;// 拍照
		private ImageView img_add_record;// 录音
		private ImageView img_delete;// 删除按钮
		private ImageView img_modify;// 修改按钮
		private ImageView img_rotate;// 旋转图片
		private ImageView img_audio;// 语音

		private RelativeLayout layout_audio;// 语音区域
		private RelativeLayout rl_toparea;// 顶部区域
		private TextView tv_audio_info;// 语音内容

		private TextView tv_note;// 文档
		private TextView tv_timer;// 时间标注
		private LinearLayout ll_totop;// 回到顶部

		private LinearLayout ll_addfoot_detail;// 添加足迹
	}

	/**
	 * Inflates a fresh data row, stores its children in a ViewHolder set as the root's tag, and
	 * tags the buttons with their Item_ codes; getView reads the holder back through getTag.
	 */
	public View CreateView()
	{
		ViewHolder holder = new ViewHolder();
		View convertView = mInflater.inflate(R.layout.foot_list_item_back, null);

		holder.img_icon = ((RoundedImageView) convertView.findViewById(R.id.img_icon));
		holder.ll_addfoot_detail = ((LinearLayout) convertView.findViewById(R.id.ll_addfoot_detail));
		holder.tv_note = ((TextView) convertView.findViewById(R.id.tv_note)); // 文字
		holder.tv_timer = (TextView) convertView.findViewById(R.id.tv_timer);

		holder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);// 删除按钮
		holder.img_modify = (ImageView) convertView.findViewById(R.id.img_modify);// 编辑按钮
		holder.img_rotate = (ImageView) convertView.findViewById(R.id.img_rotate);// 旋转图片

		holder.img_add_foot = (ImageView) convertView.findViewById(R.id.img_add_foot);
		holder.img_add_note = (ImageView) convertView.findViewById(R.id.img_add_note);
		holder.img_add_photo = (ImageView) convertView.findViewById(R.id.img_add_photo);
		holder.img_add_record = (ImageView) convertView.findViewById(R.id.img_add_record);

		holder.img_audio = (ImageView) convertView.findViewById(R.id.img_audio);// 播放按钮
		holder.tv_audio_info = (TextView) convertView.findViewById(R.id.tv_audio_info);// 播放内容
		holder.layout_audio = (RelativeLayout) convertView.findViewById(R.id.layout_audio);// 播放区域

		holder.rl_toparea = (RelativeLayout) convertView.findViewById(R.id.rl_toparea);

		holder.img_icon.setTag(Item_ImageView);
		holder.img_delete.setTag(Item_Delete);
		holder.img_modify.setTag(Item_Modify);
		holder.img_audio.setTag(Item_Play);
		holder.img_rotate.setTag(Item_Rotate);

		holder.img_add_foot.setTag(Item_Add_Foot);
		holder.img_add_note.setTag(Item_Add_Note);
		holder.img_add_photo.setTag(Item_Add_Photo);
		holder.img_add_record.setTag(Item_Add_Record);

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2)
	{

		int width = DefinitionAdv.getScreenWidth();


		Log.e("ShowFootPrint_SdkMap","  position  "+position);
		// Map row: rebinds the shared layoutMap on every call and wires its icon to
		// listener.gotoMap.
		if (isCoord && position == 0)
		{
			Log.e("ShowFootPrint_SdkMap"," isCoord&&position==0 ");
			convertView = layoutMap;

			ViewHolder holder = new ViewHolder();
			holder.img_icon = ((RoundedImageView) convertView.findViewById(R.id.img_icon));
			holder.img_icon.setImageResource(R.drawable.map_mode);
			convertView.setTag(holder);

			holder.img_icon.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					if (listener != null)
					{
						listener.gotoMap();
					}

				}
			});
			return convertView;

		}
		else if (position == getCount() - 1)
		{
			// The last row is always the bottom bar, whether or not isCoord; the index its buttons
			// broadcast works out to dataSource.size(), one past the last action.
			Log.e("ShowFootPrint_SdkMap"," position==getCount()-1 ");
			convertView = layoutBottom;
			ViewHolder holder = new ViewHolder();
			convertView.setTag(holder);
			// 底部按钮
			holder.img_add_foot = ((ImageView) convertView.findViewById(R.id.img_add_foot));
			holder.img_add_note = ((ImageView) convertView.findViewById(R.id.img_add_note));
			holder.img_add_photo = ((ImageView) convertView.findViewById(R.id.img_add_photo));
			holder.img_add_record = ((ImageView) convertView.findViewById(R.id.img_add_record));

			holder.ll_addfoot_detail = ((LinearLayout) convertView.findViewById(R.id.ll_addfoot_detail));
			holder.ll_totop = ((LinearLayout) convertView.findViewById(R.id.ll_totop));

			holder.img_add_foot.setTag(Item_Add_Foot);
			holder.img_add_note.setTag(Item_Add_Note);
			holder.img_add_photo.setTag(Item_Add_Photo);
			holder.img_add_record.setTag(Item_Add_Record);

			holder.img_add_foot.setOnClickListener(new buttonListener(holder, position));
			holder.img_add_note.setOnClickListener(new buttonListener(holder, position));
			holder.img_add_photo.setOnClickListener(new buttonListener(holder, position));
			holder.img_add_record.setOnClickListener(new buttonListener(holder, position));
			holder.ll_totop.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onTopButtonPress();
					}
				}
			});

			return convertView;
		}
		else
		{

			// 正常布局改变
			ViewHolder holder;
			if (convertView == null)
			{
				Log.e("ShowFootPrint_SdkMap"," CreateView。。。s");
				convertView = CreateView();
				holder = (ViewHolder) convertView.getTag();
			}
			else
			{
				Log.e("ShowFootPrint_SdkMap"," convertView not null ");
				// A recycled view may be the shared map or bottom view, which lack the data-row
				// children, so a fresh row is built instead of reusing it.
				holder = (ViewHolder) convertView.getTag();
				// 如果是map
				if (convertView == layoutMap||convertView==layoutBottom)
				{
					Log.e("ShowFootPrint_SdkMap"," convertView==layoutMap ");
					convertView=CreateView();
					holder = (ViewHolder) convertView.getTag();
				}
			}
			// Listeners are recreated on every bind so each one captures this row's position and
			// holder.
			holder.img_icon.setOnClickListener(new buttonListener(holder, position));
			holder.img_delete.setOnClickListener(new buttonListener(holder, position));
			holder.img_modify.setOnClickListener(new buttonListener(holder, position));
			holder.img_rotate.setOnClickListener(new buttonListener(holder, position));

			holder.img_add_foot.setOnClickListener(new buttonListener(holder, position));
			holder.img_add_note.setOnClickListener(new buttonListener(holder, position));
			holder.img_add_photo.setOnClickListener(new buttonListener(holder, position));
			holder.img_add_record.setOnClickListener(new buttonListener(holder, position));

			holder.img_audio.setOnClickListener(new buttonListener(holder, position));// 播放按钮

			holder.tv_note.setOnClickListener(new buttonListener(holder, position));// 文档

			holder.rl_toparea.setOnClickListener(new buttonListener(holder, position));
			
			// Turns the row into a data index; e.g. with isCoord, row 3 reads dataSource[2].
			int mp=position;
			if(isCoord)
				mp--;
			TraceAction action = dataSource.get(mp);
			
		
			// Rotation is offered only for type 0 or below.
			if(action.getType()>0)
			{
				holder.img_rotate.setVisibility(View.INVISIBLE);//隐藏
			}else{
				holder.img_rotate.setVisibility(View.VISIBLE);//显示旋转功能
			}
			
			MyApp.saveLog("position "+position+"  "+action.getParentTimeStamp()+" getTimeStamp "+action.getTimeStamp()+
					" getType "+action.getType()+" getImageWidth  "+action.getImageWidth() +"  getImageHeight "+action.getImageHeight()
			+" mTraceAction.actionFileName "+action.actionFileName,"a_trace.txt");
			
			
			
			String audioPath = action.getActionAudioPath(lineMd5);
			// Image and audio state is reset first, because a recycled view may still show the
			// previous action's content.
			holder.img_icon.setVisibility(View.GONE);
			holder.img_icon.setImageBitmap(null);
			holder.img_icon.setImageHeight(0);
			holder.layout_audio.setVisibility(View.GONE);// 无声音
			if (dataType)
			{
				holder.img_delete.setVisibility(View.INVISIBLE);// 隐藏图标
				holder.img_modify.setVisibility(View.INVISIBLE);// 隐藏图标
			}

			if (action.getType() == 0)// 图片
			{

				// A nonzero record timestamp marks an image that has a recording attached.
				if ((action.getRecordTimeStamp() != 0))// 有声音
				{
					holder.layout_audio.setVisibility(View.VISIBLE);
				}

				String picpath = action.getActionImagePath(lineMd5);

				Bitmap bmp = ImageDownLoader.getInstance().showCacheBitmap(
						picpath);// 显示图片见ImageDownLoader
				Log.e("lineimg", "picpath=" + picpath);

				if (bmp != null)
				{
					Log.e("lineimg", "bmp=" + bmp.getWidth());
					Log.e("lineimg", "bmp=" + bmp.getHeight());
					holder.img_icon.setVisibility(View.VISIBLE);
					holder.img_icon.setImageWidth(width);
					// Height keeps the bitmap's aspect ratio at full screen width; an 800x600
					// bitmap on a 1080-pixel screen gives 1080*600/800 = 810.
					holder.img_icon.setImageHeight((width * bmp.getHeight()) / bmp.getWidth());
					holder.img_icon.setImageBitmap(bmp);
					// 显示图片
				}
				else if (dataType)
				{
					holder.img_icon.setVisibility(View.VISIBLE);

					int resid = R.drawable.def_load;

					// When both stored dimensions are at least 1, they reserve the final aspect
					// ratio for the placeholder, and the check also avoids dividing by zero; a
					// portrait size switches to def_load2.
					if (action.getImageWidth() >= 1
							&& action.getImageHeight() >= 1)
					{
						holder.img_icon.setImageWidth(width);
						holder.img_icon.setImageHeight(action.getImageHeight() * width
								/ action.getImageWidth());
					}
					if (action.getImageWidth() < action.getImageHeight())
					{
						resid = R.drawable.def_load2;
					}
					// The remote image is at share URL + lineMd5 + "/" + timestamp + ".jpg";
					// setUrl also receives the local path and the placeholder resource.
					String url = (NetWorkTools.getShareUrl()) + lineMd5 + "/"
							+ action.getTimeStamp() + ".jpg";
					holder.img_icon.setUrl(url, picpath, resid);// 后台下载
				}

			}
			else if (action.getType() == 1)// 声音
			{
				holder.layout_audio.setVisibility(View.VISIBLE);
				// Audio-only actions use the .amr file named by timestamp in the line's foot
				// folder, replacing the path from getActionAudioPath.
				audioPath = DefinitionAdv.getFootfolder(lineMd5)
						+ action.getTimeStamp() + ".amr";
			}

			// 该文件在播放，且播放状态为播放，则显示为暂停按钮
			if (RingPlayer.getShareRingPlayer().currentPlayPath
					.equalsIgnoreCase(audioPath)
					&& RingPlayer.getShareRingPlayer().state() == 1)
			{
				// The pause icon shows only when the shared player's path matches this one
				// (case-insensitive) and its state() is 1; any other case shows play.
				holder.img_audio.setImageResource(R.drawable.re_pause);
			}
			else
			{
				holder.img_audio.setImageResource(R.drawable.re_play);
			}
			// 如果存在声音，则显示声音内容//获取播放时间
			if (holder.layout_audio.getVisibility() == View.VISIBLE)
			{
				// The duration comes from AudioUtil for the resolved path each time the row is
				// bound.
				int iDuration = AudioUtil.getAudioDuration(audioPath);
				holder.tv_audio_info.setText(AudioUtil.getDurationFormat(iDuration));
			}
			else
			{
				holder.tv_audio_info.setText("");
			}

			holder.tv_note.setText(action.getActionNote());
			String strTVTimer = DateUtil.getFootLineTimeString(action.getTimeStamp());
			// The spot tag is appended only when it is neither the DefSpotTag nor the
			// NoFindSpotTag marker; e.g. tag Lake replaces $name in the template with Lake.
			if ((!action.getSpotTag().equalsIgnoreCase("DefSpotTag")) && (!action.getSpotTag().equalsIgnoreCase("NoFindSpotTag")))
			{

				strTVTimer += " " + sAgeFormat.replace("$name", action.getSpotTag());

			}
			holder.tv_timer.setText(strTVTimer);
			return convertView;
		}

	}

	/**
	 * From 1000 up, the value is divided by 1000 and given the km unit string, otherwise the raw
	 * value gets spot_dist_mi; "0.##" keeps at most two decimals, so 1500 gives 1.5 plus the km
	 * string.
	 */
	public String FormatDistance(float fDistance)
	{

		DecimalFormat df = new DecimalFormat("0.##");//格式化小数
		String fn = "";
		float distance = fDistance;
		if (fDistance >= 1000)
		{
			distance = fDistance / 1000;
			fn = df.format(distance) + mContext.getResources().getString(R.string.spot_dist_km);
		}
		else
		{
			fn = df.format(distance) + mContext.getResources().getString(R.string.spot_dist_mi);
		}

		return fn;
	}

	/**
	 * Joins two whole numbers with a dot rather than forming a decimal fraction: 3725 s gives hour
	 * 1 and minute 2, so "1.2" plus the hour string; 125 s gives "2.5" plus the minute string,
	 * meaning 2 min 5 s.
	 */
	public String FormatDuration_foot(int iDuration)
	{
		int iHour = iDuration / 3600;
		int iMinute = (iDuration % 3600) / 60;
		int iSecond = (iDuration % 60);
		String strDuration = "";
		if (iHour > 0)
		{
			strDuration = iHour + "." + iMinute + mContext.getResources().getString(R.string.hour);
		}
		else
		{
			strDuration = iMinute + "." + iSecond + mContext.getResources().getString(R.string.minute);
		}
		return strDuration;
	}

	// 按钮类

	class buttonListener implements View.OnClickListener
	{
		/**
		 * Raw list row, still including the map-row offset; onClick converts it.
		 */
		private int position;
		/**
		 * Row whose add panel and play icon this click toggles.
		 */
		private ViewHolder mViewHolder;

		public buttonListener(ViewHolder view, int pos)
		{
			position = pos;
			mViewHolder = view;
		}

		@Override
		public void onClick(View view)
		{

			// -1 means the tap only changes local visibility and sends no broadcast, as for
			// img_add_foot and rl_toparea.
			int itemid = -1;
			switch (view.getId())
			{
			case R.id.img_icon:
				itemid = Item_ImageView;
				break;

			case R.id.img_delete:
				itemid = Item_Delete;
				break;

			case R.id.img_modify:
				itemid = Item_Modify;
				break;

			// Tapping the note text raises the same event as the modify button.
			case R.id.tv_note:
				itemid = Item_Modify;
				break;

			case R.id.img_audio:// 播放语音
				itemid = Item_Play;
				break;

			case R.id.img_rotate:
				itemid = Item_Rotate;
				break;

			// Opens the add panel and hides the plus button; the add cases below and a tap on the
			// top area close it again.
			case R.id.img_add_foot:
				mViewHolder.ll_addfoot_detail.setVisibility(View.VISIBLE);
				mViewHolder.img_add_foot.setVisibility(View.GONE);
				break;
			case R.id.img_add_note:
				itemid = Item_Add_Note;
				mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
				mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
				break;
			case R.id.img_add_photo:
				itemid = Item_Add_Photo;
				mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
				mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
				break;
			case R.id.img_add_record:
				itemid = Item_Add_Record;
				mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
				mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
				break;
			case R.id.rl_toparea:
				mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
				mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
				break;

			}

			if (itemid == -1)
				return;
			int p = position;

			if (isCoord)
				p = position - 1;

			// Receivers get type 1015, the data index p and the Item_ code; p equals
			// dataSource.size() for taps in the bottom row.
			Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
			mIntent.putExtra("WEBINFTERFACE_TYPE", 1015);
			mIntent.putExtra("FOOT_LINE_EVENT_ID", p);
			mIntent.putExtra("FOOT_LINE_EVENT_TYPE", itemid);
			LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(mIntent);
			if (itemid == Item_Play)
			{
				
				// Guards the case where p equals dataSource.size(), which has no action to read.
				if (p < dataSource.size())
				{
					String audioPath = dataSource.get(p).getActionAudioPath(lineMd5);
					if (!RingPlayer
							.getShareRingPlayer().currentPlayPath
							.equalsIgnoreCase(audioPath))
					{
						// The icon flips at once: pause when the player was on another path, play
						// when this path was already current.
						mViewHolder.img_audio.setImageResource(R.drawable.re_pause);
					}
					else
					{
						mViewHolder.img_audio.setImageResource(R.drawable.re_play);
					}
				}
			}
		}// onclik
	}// 类结束

}
