package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one ServerListAdapter row, kept in the row's tag.
 */
public class ServerViewHolder {
    public ImageView flagView;
    public TextView nameText;
    public View container;
    public ImageView statusIcon;

    public ServerViewHolder(ServerListAdapter adapter, Object unused) {
    }
}
