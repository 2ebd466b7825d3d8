/*
 * Feeds a sticky-header list of alarm records. Each row shows the time, the parent device name, a
 * channel or port label and a type label, coloured by whether AlarmStateCache reports the alarm as
 * read. Alarms are grouped under headers by their section number, and each header shows an alarm's
 * YM text. Rows are inflated once and then reused through a holder stored as the view's tag, and
 * each row's select icon passes its type label and alarm to an OnItemSelectListener. removeAlarms
 * and clearAll change the shared list and the read-state cache together, then redraw the list.
 */
package app.list;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cache.AlarmStateCache;
import com.velvelix.mvpart.util.ClickUtils;
import com.taltalia.eye.publico.entity.AlarmEntity;
import com.taltalia.eye.publico.entity.AlarmSource;
import com.taltalia.eye.publico.widget.stickyListHeaders.StickyHeaderAdapter;
import com.ramona0.eye.R;
import listener.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class AlarmAdapter extends BaseAdapter implements StickyHeaderAdapter, SectionIndexer  {
  private LayoutInflater inflater;
  private AlarmItemHolder holder;
  /**
   * Holds the list object the caller passed in, not a copy, so removals made here also change the
   * caller's list.
   */
  private List alarms = new ArrayList<AlarmEntity>();
  private Context context;
  private AlarmSource source;
  private SparseArray<AlarmEntity> selectedItems = new SparseArray<>();
  private SparseArray<Integer> removedItems = new SparseArray<>();
  private OnItemSelectListener itemSelectListener;

  public AlarmAdapter(Context context, List<AlarmEntity> alarms, AlarmSource source) {
    this.context = context;
    this.alarms = alarms;
    this.inflater = LayoutInflater.from(context);
    this.source = source;
  }
  /**
   * Returns the text after "num=" in the first ";"-separated segment that contains it, or "" for
   * null, empty or unmatched text. For "a=1;num=7;b=2" the result is "7". Because replace strips
   * the marker wherever it occurs, "xnum=5" gives "x5".
   */
  private String extractNum(String text){
    String num = "";
    if (!TextUtils.isEmpty(text)){
      String[] arr = text.split(";");
      for (int i = 0; i < arr.length; i++){
        String str = arr[i];
        if (str.contains("num=")){
          num = str.replace("num=","");
          break;
        }
      }
    }

    return num;
  }
  @Override
  public View getHeaderView(int position, View view, ViewGroup viewGroup) {
    // A recycled header reuses its tagged holder, and every header is refilled with the YM text of
    // the alarm at this position.
    HeaderHolder headerHolder;
    if (view == null) {
      headerHolder = new HeaderHolder();
      view = inflater.inflate(R.layout.item_alarm_header, viewGroup, false);
      headerHolder.headerView = view.findViewById(R.id.header);
      view.setTag(headerHolder);
    } else {
      headerHolder = (HeaderHolder) view.getTag();
    }
    AlarmEntity item = getItem(position);
    headerHolder.headerView.setText(item.YM);
    return view;
  }

  @Override
  public long getHeaderId(int position) {
    // Alarms with the same section number share one header. Positions at or past the end give 0
    // instead of indexing past the list.
    if(position < getCount())
      return getItem(position).getSection();
    else
      return 0;
  }
  public void clearSelected() {
    this.selectedItems.clear();
  }

  @Override
  public AlarmEntity getItem(int position) {
    return (AlarmEntity) alarms.get(position);
  }

  @Override
  public int getCount() {
    return alarms.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getPositionForSection(int sectionIndex) {
    // Every section maps to position 0, and getSections returns null, so no section labels are
    // offered.
    return 0;
  }

  @Override
  public int getSectionForPosition(int position) {
    if(position < getCount())
      return getItem(position).getSection();
    else
      return 0;
  }

  @Override
  public Object[] getSections() {
    return null;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    holder = null;
    View view = null;
    // A row is inflated only when the list has no recycled view to give. Otherwise the holder
    // stored as the tag supplies the child views, so findViewById is skipped.
    if (convertView == null) {
      view = inflater.inflate(R.layout.item_alarmlist, parent, false);
      holder = new AlarmItemHolder();
      holder.timeView = view.findViewById(R.id.tv_time);
      holder.devNameView = view.findViewById(R.id.tv_devname);
      holder.channelView = view.findViewById(R.id.tv_channelname);
      holder.typeView = view.findViewById(R.id.tv_alarmtype);
      holder.selectView = view.findViewById(R.id.img_item_alarm_select);
      view.setTag(holder);
    }else{
      view = convertView;
      holder = (AlarmItemHolder) view.getTag();
    }

    final AlarmEntity alarm = getItem(position);
    // Maps the alarm_event code to a label string. Codes 5 and 33 share one string, and any code
    // not listed leaves the label empty.
    int alarmType = alarm.getAlarm_event();
    String type = "";
    if (alarmType == 2) {
      type = context.getString(R.string.channel_type3);
    } else if (alarmType == 3) {
      type = context.getString(R.string.ALARM_TYPE_VIDEO_BLIND);
    } else if (alarmType == 4) {
      type = context.getString(R.string.ALARM_TYPE_VIDEO_LOSS);
    } else if (alarmType == 10) {
      type = context.getString(R.string.ALARM_TYPE_VIDEO_CROSS);
    } else if (alarmType == 11) {
      type = context.getString(R.string.ALARM_TYPE_VIDEO_AREA);
    } else if (alarmType == 5) {
      type = context.getString(R.string.channel_type4);
    } else if (alarmType == 12) {
      type = context.getString(R.string.alarm_type_in);
    }else if (alarmType == 13) {
      type = context.getString(R.string.alarm_type_out);
    }else if (alarmType == 14) {
      type = context.getString(R.string.alarm_type_foget);
    }else if (alarmType == 15) {
      type = context.getString(R.string.alarm_type_pickup);
    }else if (alarmType == 16) {
      type = context.getString(R.string.alarm_type_move);
    }else if (alarmType == 17) {
      type = context.getString(R.string.alarm_type_face);
    }else if (alarmType == 19) {
      type = context.getString(R.string.alarm_type_loitering);
    }else if (alarmType == 20) {
      type = context.getString(R.string.alarm_type_forbidden_parking);
    }else if (alarmType == 21) {
      type = context.getString(R.string.alarm_type_gathering);
    }else if (alarmType == 33) {
      type = context.getString(R.string.channel_type4);
    }else if (alarmType == 34) {
      type = context.getString(R.string.alarm_type_human);
    }else if (alarmType == 36) {
      type = context.getString(R.string.alarm_type_vehicle);
    }else if (alarmType == 35) {
      type = context.getString(R.string.alarm_type_license_plate);
    }

    final String typeName = type;
    // The listener is rebuilt on each bind so that it captures this row's alarm rather than the
    // alarm a recycled view showed before. itemSelectListener must be set before a click arrives,
    // because it is called without a null check.
    holder.selectView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks that ClickUtils reports as too quick for this view id are dropped.
        if (ClickUtils.isFastClick(v.getId())) {
          return;
        }

        itemSelectListener.onItemSelect(typeName, alarm);
      }
    });
    int color;
    String id = alarm.getAlarm_id();
    // The row counts as read only when the cache returns a value equal to the alarm's own id. A
    // different value or null gives the unread colour and the _pre icon. Colour and icon are set
    // in every branch, so a recycled row never keeps the previous alarm's look.
    String state = AlarmStateCache.getInstance(context).getReadAlarmId(id);
    if (state != null) {
      if (state.equals(id)) {
        //已读
        color = Color.parseColor("#767575");
        holder.selectView.setBackgroundResource(R.drawable.ico_alarminfor_select);
      } else {
        // 未读
        color = Color.parseColor("#ee1d24");
        holder.selectView.setBackgroundResource(R.drawable.ico_alarminfor_select_pre);
      }
    } else {
      color = Color.parseColor("#ee1d24");
      holder.selectView.setBackgroundResource(R.drawable.ico_alarminfor_select_pre);
    }
    boolean isShowPort = false;
    // Rows with code 33 show a port label instead of the device name. For example, the info
    // "num=3" gives the dev_port string followed by " : 3".
    if (alarmType == 33){
      isShowPort = true;
    }
    holder.timeView.setText(alarm.getTime());
    holder.timeView.setTextColor(color);
    holder.devNameView.setText(alarm.getDev_parent_name());
    holder.devNameView.setTextColor(color);
    String devName;
    if (isShowPort){
      String num = extractNum(alarm.getAlarm_info());
      devName = context.getString(R.string.dev_port)+" : "+num;
    }else{
      devName = alarm.getDev_name();
    }
    holder.channelView.setText(devName);
    holder.channelView.setTextColor(color);
    holder.typeView.setText(type);
    holder.typeView.setTextColor(color);
    return view;
  }

  /**
   * Swaps the backing list without calling notifyDataSetChanged, so the caller must trigger the
   * redraw.
   */
  public void setAlarms(List<AlarmEntity> alarms) {
    this.alarms = alarms;
  }

  public static class AlarmItemHolder {
    private TextView timeView, devNameView, channelView, typeView;
    private ImageView selectView;
  }

  static class HeaderHolder {
    TextView headerView;
  }

  public void setOnItemSelectorListener(OnItemSelectListener listener) {
    this.itemSelectListener = listener;
  }

  /**
   * For each entity in ents, removes the first alarm whose time, device name and alarm_event all
   * match, and deletes its id from the read-state cache. The break ends the scan right after
   * remove shifts the indices. As a result, a list holding duplicates loses only one copy per
   * entity. Afterwards both the selection and the caller's ents array are emptied.
   */
  public void removeAlarms(SparseArray<AlarmEntity> ents) {
    int len = ents.size();
    for (int i = 0; i < len; i++) {
      AlarmEntity alarm = ents.valueAt(i);
      String resTime = alarm.getTime();
      String resDevName = alarm.getDev_name();
      int resType = alarm.getAlarm_event();
      for (int k = 0; k < this.alarms.size(); k++) {
        AlarmEntity localAlarm = (AlarmEntity) this.alarms.get(k);
        if (localAlarm.getTime().equals(resTime) &&
            localAlarm.getDev_name().equals(resDevName) &&
            localAlarm.getAlarm_event() == resType) {
          this.alarms.remove(localAlarm);
          AlarmStateCache.getInstance(this.context).deleteAlarm(localAlarm.getAlarm_id());
          break;
        }
      }
    }
    clearSelected();
    ents.clear();
    notifyDataSetChanged();
  }

  public void clearAll() {
    // Empties the same list object the caller supplied, then drops every entry from the read-state
    // cache.
    this.alarms.removeAll(this.alarms);
    AlarmStateCache.getInstance(this.context).deleteAll();
    notifyDataSetChanged();
  }
}
