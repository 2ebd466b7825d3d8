/*
 * Feeds a list with rows built from three parallel arrays, where each row shows the title,
 * subtitle and icon at its position. Each row is inflated once and then reused. A holder kept in
 * the view's tag lets later binds skip the view lookups.
 */
package about.feature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ramona0.eye.R;

public class FeatureListAdapter extends BaseAdapter {
    private  String[] titles;
    private  String[] subtitles;
    private  int[] iconIds;
    private Context context;

    public FeatureListAdapter(Context context, String[] titles, int[] iconIds, String[] subtitles) {
        this.titles = titles;
        this.subtitles = subtitles;
        this.iconIds = iconIds;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count comes from titles alone, so subtitles and iconIds must each be at least as
        // long, or getView throws ArrayIndexOutOfBoundsException for the last rows.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is just its position boxed as an Integer; callers map it back to the arrays
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FeatureViewHolder holder = null;
        if (convertView == null) {
            holder = new FeatureViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_about_featurelist, null);
            holder.titleView = convertView.findViewById(R.id.textView1);
            holder.subtitleView = convertView.findViewById(R.id.textView2);
            holder.iconView = convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder stored when it was first inflated.
            holder = (FeatureViewHolder) convertView.getTag();
        }
        holder.titleView.setText(titles[position]);
        holder.iconView.setImageResource(iconIds[position]);
        holder.subtitleView.setText(subtitles[position]);

        return convertView;
    }
    private class FeatureViewHolder{
        private TextView titleView;
        private TextView subtitleView;
        private ImageView iconView;
    }

}
