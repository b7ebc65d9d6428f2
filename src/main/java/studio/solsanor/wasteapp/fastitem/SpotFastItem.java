/*
 * Renders one Spot as a row of a FastAdapter list. Callers set the item up through the chained
 * with* setters, and the adapter then calls getViewHolder to wrap the inflated item_search_spot
 * layout, bindView to fill that layout from the stored Spot, and unbindView to clear it before the
 * holder is reused. Each text field passes the raw and treated form of its string, the treated
 * search string and two colour resources to StringUtils.getSpannableString. A tap on the row
 * reports the spot's id to the stored listener.
 */
package studio.solsanor.wasteapp.fastitem;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.interfaces.OnSpotFastItemClickListener;
import studio.solsanor.wasteapp.model.Spot;
import studio.solsanor.wasteapp.utils.ImageUtils;
import studio.solsanor.wasteapp.utils.StringUtils;
import studio.solsanor.wasteapp.utils.TextViewUtils;

public class SpotFastItem extends AbstractItem<SpotFastItem, SpotFastItem.ViewHolder> {

    private Spot mSpot;
    private OnSpotFastItemClickListener mOnClickListener;
    /**
     * Treated search string handed to every getSpannableString call in bindView; the favorite and
     * my-spot lists set it to null.
     */
    private String mSearchStringTreated;
    /**
     * Defaults to true, so the avatar is shown unless withShowAvatar(false) is called, as the
     * my-spots list does.
     */
    private boolean mShowAvatar = true;

    public SpotFastItem() {

    }

    /**
     * Each with* setter only stores its value and returns this, so an item can be built in one
     * chained expression; a value set after binding shows only on the next bindView.
     */
    public SpotFastItem withSpot(Spot spot) {
        mSpot = spot;
        return this;
    }

    public SpotFastItem withOnClickListener(OnSpotFastItemClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    public SpotFastItem withSearchStringTreated(String searchStringTreated) {
        this.mSearchStringTreated = searchStringTreated;
        return this;
    }

    public SpotFastItem withShowAvatar(boolean showAvatar) {
        this.mShowAvatar = showAvatar;
        return this;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int getType() {
        // The view type reuses the row's id resource, so the adapter recycles holders only between
        // items of this type.
        return R.id.item_search_spot;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_search_spot;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);

        Context context = viewHolder.itemView.getContext();
        // The click listener is set on every bind because unbindView removes it; the lambda reads
        // mSpot when tapped and passes only its id.
        viewHolder.itemView.setOnClickListener(view -> mOnClickListener.onClick(mSpot.getId()));

        viewHolder.typeCircle.setImageResource(R.drawable.shape_circle);
        // The spot type's colour string goes through Color.parseColor, which throws for a string
        // it cannot parse, and the result tints the circle drawable.
        viewHolder.typeCircle.setColorFilter(Color.parseColor(mSpot.getSpotType().getColor()));

        CharSequence description = StringUtils.getSpannableString(
                context,
                mSpot.getDescription(),
                mSpot.getDescriptionTreated(),
                mSearchStringTreated,
                R.color.primary,
                android.R.color.black);
        viewHolder.title.setText(description);
        // A positive badge count selects the bold title appearance. Both branches set an
        // appearance because a recycled holder may still carry the other one.
        if (mSpot.getBadgeCount() > 0) {
            TextViewUtils.setTextAppearanceCompat(viewHolder.title, R.style.TextAppearance_LB_Body_Black_Bold);
        } else {
            TextViewUtils.setTextAppearanceCompat(viewHolder.title, R.style.TextAppearance_LB_Body_Black);
        }


        // Only spot types with a category show the category line. bindView never sets this view
        // back to visible; unbindView does that before the holder is reused.
        if (mSpot.getSpotType().hasCategory()) {
            CharSequence categories = StringUtils.getSpannableString(
                    context,
                    mSpot.getSpotCategory().getName(),
                    mSpot.getSpotCategory().getNameTreated(),
                    mSearchStringTreated,
                    R.color.primary,
                    R.color.defaultGrey);
            viewHolder.spotCategory.setText(categories);
        } else {
            viewHolder.spotCategory.setVisibility(View.GONE);
        }

        // The site name is always shown. When a building exists, its spannable is appended after "
        // - ", so site A and building B give "A - B", with each part styled separately.
        CharSequence siteBuilding = StringUtils.getSpannableString(
                context,
                mSpot.getSite().getName(),
                mSpot.getSite().getNameTreated(),
                mSearchStringTreated,
                R.color.primary,
                R.color.defaultGrey);
        if (mSpot.getBuilding() != null) {
            CharSequence buildingSpannable = StringUtils.getSpannableString(
                    context,
                    mSpot.getBuilding().getName(),
                    mSpot.getBuilding().getNameTreated(),
                    mSearchStringTreated,
                    R.color.primary,
                    R.color.defaultGrey);
            siteBuilding = TextUtils.concat(siteBuilding, " - ", buildingSpannable);
        }
        viewHolder.siteBuilding.setText(siteBuilding);

        viewHolder.subtitle.setText(mSpot.getCreatedAtString(context));
        // Avatar visibility is set in both branches so a recycled holder does not keep the other
        // state; the picture is loaded from the owner's public profile picture URL through
        // ImageUtils.
        if (mShowAvatar) {
            ImageUtils.glideProfilePicture(viewHolder.avatar, mSpot.getUserPublic().getProfilePictureUrl());
            viewHolder.avatar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.avatar.setVisibility(View.GONE);
        }
        // Closed spots are drawn at half opacity. Open ones are reset to full opacity because the
        // holder may come from a closed row.
        if (mSpot.isClosed()) {
            viewHolder.linearLayout.setAlpha(0.5f);
        } else {
            viewHolder.linearLayout.setAlpha(1f);

        }
    }

    @Override
    public void unbindView(ViewHolder holder) {
        // Undoes what bindView set, including the click listener and the hidden category line, so
        // the next item bound to this holder starts from a blank row.
        holder.itemView.setOnClickListener(null);
        holder.typeCircle.setImageBitmap(null);
        holder.title.setText(null);
        holder.spotCategory.setText(null);
        holder.spotCategory.setVisibility(View.VISIBLE);
        holder.siteBuilding.setText(null);
        holder.subtitle.setText(null);
        holder.avatar.setImageBitmap(null);
        super.unbindView(holder);
    }


    /**
     * Looks up each child view once per inflated row so that bindView and unbindView can reuse the
     * references.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View linearLayout;
        ImageView typeCircle;
        TextView title;
        TextView siteBuilding;
        TextView subtitle;
        TextView spotCategory;
        ImageView avatar;

        public ViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.linearLayout);
            typeCircle = view.findViewById(R.id.type_circle);
            title = view.findViewById(R.id.title);
            siteBuilding = view.findViewById(R.id.site_building);
            subtitle = view.findViewById(R.id.subtitle);
            spotCategory = view.findViewById(R.id.spot_category_sub_category);
            avatar = view.findViewById(R.id.avatar);
        }
    }
}
