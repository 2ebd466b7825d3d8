/*
 * Lists text options in a picker and marks the option at selectedIndex with a right-hand check
 * image, hiding it on every other row. selectedIndex is public, so callers move the mark by
 * assigning it and then refreshing the list.
 */
package app.devicelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ramona0.eye.R;

public class DevicePickerAdapter extends BaseAdapter {

    /**
     * Scratch reference reset at each getView call; it holds nothing between binds.
     */
    private PickerViewHolder holder = null;
    private String[] items;
	private int[] numbers;
	private Context context;
	public int selectedIndex = 0;

	public DevicePickerAdapter(Context context, String[] items,int selectedIndex) {
		this.context = context;
	    this.items = items;
	    this.selectedIndex = selectedIndex;
	}
	public String getItem(int position) {
	    return items[position];
	}

	public int getCount() {
	    return items.length;
	}

	public long getItemId(int position) {
	    return position;
	}

	public View getView(int position, View convertView, ViewGroup parent){
	        holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.adddev_dialog_item, parent,false);
                holder = new PickerViewHolder();
                holder.label = convertView.findViewById(R.id.tv_left);
                holder.check = convertView.findViewById(R.id.iv_right);
                convertView.setTag(holder);
            } else
                holder = (PickerViewHolder) convertView.getTag();
	        
            if (items == null) {
		        holder.label.setText(""+numbers[position]);
			}
            else
                holder.label.setText(items[position]);
            
            // Every row sets the check visibility both ways, so a recycled row never keeps a stale
            // mark.
            if (selectedIndex == position) {
				holder.check.setVisibility(View.VISIBLE);
			}
            else 
                holder.check.setVisibility(View.GONE);
            
	    return convertView;
	}
    private class PickerViewHolder {
        private TextView label;
        private ImageView check;
    }
}
