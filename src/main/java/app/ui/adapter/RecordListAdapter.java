/*
 * Adapter that shows connection records as rows with a success or failure icon, a date and a host.
 * Successful records use the highlight color for date and host, and the others use the normal
 * color. Both colors are resolved once in the constructor, and each row is tagged with its record.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevik.supervpnfree.R;

import app.vpn.client.model.ConnectionRecord;
import app.vpn.client.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordListAdapter extends BaseAdapter {

    public LayoutInflater inflater;

    public List<ConnectionRecord> records;

    public int normalColor;
    public int highlightColor;

    public RecordListAdapter(Context context) {
        records = new ArrayList<>();

        inflater = LayoutInflater.from(context);
        // Resolving the colors here means getView does no color lookups per row.
        normalColor = context.getResources().getColor(R.color.record_normal);
        highlightColor = context.getResources().getColor(R.color.record_highlight);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_record_list, null);
        }

        ImageView icon = convertView.findViewById(R.id.recordIcon);
        TextView date = convertView.findViewById(R.id.dateText);
        TextView hostname = convertView.findViewById(R.id.hostText);

        ConnectionRecord record = records.get(position);

        date.setText(TimeUtil.formatDate(record.time));
        hostname.setText(record.host);

        // The chosen color matches the branch below, so a successful record gets highlightColor
        // for both date and host. The icon and both text colors are reset on every bind, so
        // recycled rows keep nothing.
        int color = (record.success) ? highlightColor : normalColor;
        if (record.success) {
            icon.setImageResource(R.drawable.ic_record_success);
            date.setTextColor(highlightColor);
        } else {
            icon.setImageResource(R.drawable.ic_record_failed);
            date.setTextColor(normalColor);
        }
        hostname.setTextColor(color);

        // Storing the record as the tag lets code holding the row view recover its record.
        convertView.setTag(record);
        return convertView;
    }

}
