/*
 * Adapter that shows connection records in two styles. The current record and every other record
 * differ in background, label text and which side carries the wide margin. The margins come from
 * dimension resources read once in the constructor, and each row also shows the record's formatted
 * date and host.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevik.supervpnfree.R;

import app.vpn.client.model.ConnectionRecord;
import app.vpn.client.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {

    public final LayoutInflater inflater;
    /**
     * Starts empty; callers fill or replace this public list, and getCount and getView read it
     * directly.
     */
    public List<ConnectionRecord> records = new ArrayList<>();

    public int wideMargin;
    public int narrowMargin;

    public RecordAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);

        // getDimension returns pixels as a float, and the int cast truncates, so 7.9 becomes 7.
        this.narrowMargin = (int) context.getResources().getDimension(R.dimen.record_margin_narrow);
        this.wideMargin = (int) context.getResources().getDimension(R.dimen.record_margin_wide);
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
            convertView = inflater.inflate(R.layout.item_record, null);
        }

        LinearLayout container = convertView.findViewById(R.id.container);
        ConnectionRecord record = records.get(position);

        TextView label = convertView.findViewById(R.id.labelText);
        TextView date = convertView.findViewById(R.id.dateText);
        TextView host = convertView.findViewById(R.id.hostText);

        // This cast requires the container to sit inside a LinearLayout; the same params object is
        // changed and then set back.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        // The current record gets the wide margin on the left and other records get it on the
        // right. For example, with narrow 8 and wide 48, current is (48,8,8,8) and others
        // are (8,8,48,8).
        if (record.current) {
            container.setBackgroundResource(R.drawable.bg_record_current);
            label.setText(R.string.record_current);

            params.setMargins(wideMargin, narrowMargin, narrowMargin, narrowMargin);

        } else {
            container.setBackgroundResource(R.drawable.bg_record_other);
            label.setText(R.string.record_other);

            params.setMargins(narrowMargin, narrowMargin, wideMargin, narrowMargin);
        }
        // Setting the params again makes the view apply the changed margins.
        container.setLayoutParams(params);

        // Both branches above set the background, the label and all four margins, so a recycled
        // row carries none of its old styling.
        date.setText(TimeUtil.formatDate(record.time));
        host.setText(record.host);

        return convertView;
    }
}
