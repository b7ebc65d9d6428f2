/*
 * Turns a map spot marker into a row for a FastAdapter list. withSpot copies the spot's
 * description, id, badge count and type colour into the item. bindView pushes them into a
 * SpotItemViewHolder, and unbindView clears the holder so a recycled row shows nothing of the
 * previous spot.
 */
package studio.solsanor.wasteapp.fragment.map;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.materialize.holder.StringHolder;

import java.util.List;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.cluster.SpotMarker;
import studio.solsanor.wasteapp.model.SpotType;

public class SpotItem extends AbstractItem<SpotItem, SpotItem.SpotItemViewHolder> {

    private String mId;
    private StringHolder mName;
    private StringHolder mIcon;
    /**
     * ARGB tint for the marker image, set only by withSpot, so it is 0 until withSpot has run.
     */
    private int color;

    /**
     * Must run before the item is bound, since bindView dereferences mName and mIcon.
     * Color.parseColor throws IllegalArgumentException if the type's colour string is in a form it
     * does not accept.
     */
    public SpotItem withSpot(SpotMarker spotMarker) {
        // Set color from the spot type, red if the type is unknown
        if (SpotType.findById(spotMarker.getTypeId()) != null) {
            this.color = Color.parseColor(SpotType.findById(spotMarker.getTypeId()).getColor());
        }
        else {
            this.color = Color.RED;
        }
        this.mName = new StringHolder(spotMarker.getDescription());
        this.mId = spotMarker.getId();
        // The count is kept as text: 3 becomes "3" and 0 becomes "0", and bindView treats "0" as
        // no badge.
        this.mIcon = new StringHolder(String.valueOf(spotMarker.getBadgeCount()));
        return this;
    }


    public String getId() {
        return mId;
    }

    public StringHolder getName() {
        return mName;
    }

    public StringHolder getIcon() {
        return mIcon;
    }

    @Override
    public int getType() {
        return R.id.row_map_spot;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_map_spot;
    }

    @Override
    public void bindView(SpotItemViewHolder viewHolder, java.util.List<Object> payloads) {
        super.bindView(viewHolder, payloads);

        // Bind the name, color and badge to the views
        this.mName.applyTo(viewHolder.name);
        viewHolder.avatarColor.setColorFilter(color);
        viewHolder.avatar.setVisibility(View.VISIBLE);
        // For "0" the badge view is not touched, so it keeps the visible, empty state that
        // unbindView leaves. Any other text is shown, or the view is hidden if the text is empty.
        if (!TextUtils.equals(this.mIcon.getText(), "0")) {
            StringHolder.applyToOrHide(this.mIcon, viewHolder.icon);
        }
    }

    @Override
    public void unbindView(SpotItemViewHolder viewHolder) {
        super.unbindView(viewHolder);
        // Clears everything bindView set so a recycled holder starts blank. The badge is made
        // visible again because applyToOrHide may have hidden it.
        viewHolder.name.setText(null);
        viewHolder.avatarColor.setColorFilter(null);
        viewHolder.avatar.setVisibility(View.VISIBLE);
        viewHolder.icon.setText(null);
        viewHolder.icon.setVisibility(View.VISIBLE);
    }

    @Override
    public SpotItemViewHolder getViewHolder(View v) {
        return new SpotItemViewHolder(v);
    }

    static class SpotItemViewHolder extends RecyclerView.ViewHolder {

        protected TextView name;
        protected TextView icon;
        protected FrameLayout avatar;
        protected ImageView avatarColor;

        SpotItemViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            avatar = (FrameLayout) view.findViewById(R.id.avatar);
            icon = (TextView) view.findViewById(R.id.badge);
            avatarColor = (ImageView) view.findViewById(R.id.marker_image_color);
        }
    }

}
