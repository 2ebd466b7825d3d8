/*
 * Lists playback speed options by label and colors the one matching the selected speed blue, the
 * rest in the plain text color. A null array gives an empty list rather than an error.
 */
package playback.speed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ramona0.eye.R;

import com.taltalia.eye.publico.entity.PlaybackSpeed;

public class SpeedAdapter extends BaseAdapter {
    private Context context;
    private PlaybackSpeed[] items;
    /**
     * The speed to highlight; there is no setter, so a new choice needs a new adapter.
     */
    private PlaybackSpeed selected;

    public SpeedAdapter(Context context, PlaybackSpeed[] items, PlaybackSpeed selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    @Override
    public PlaybackSpeed getItem(int position) {
        // With a null array getCount is 0, so the list itself never asks for a position and the
        // DEFAULT fallback is not reached that way.
        return items == null ? PlaybackSpeed.DEFAULT : items[position];
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpeedViewHolder holder = null;
        if (convertView == null) {
            holder = new SpeedViewHolder();
            // Inflated only when there is no row to reuse; the holder in the tag spares later
            // lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.playback_list_item_speed, null);
            holder.speedLabel = (TextView) convertView.findViewById(R.id.playback_tv_speed_type);
            convertView.setTag(holder);
        } else {
            holder = (SpeedViewHolder) convertView.getTag();
        }
        PlaybackSpeed item = getItem(position);
        holder.speedLabel.setText(item.getLabel());
        item.isSame(selected);
        // Every row sets its color both ways, so a recycled row never stays blue.
        boolean isSelected = item.isSame(selected);
        int color = context.getResources().getColor(
                isSelected ? R.color.public_text_blue : R.color.public_text);
        holder.speedLabel.setTextColor(color);
        return convertView;
    }

    static class SpeedViewHolder {
        TextView speedLabel;
    }

}
