/*
 * A list row for a picker that shows a title and an optional description, while the id is kept
 * only for the caller to identify the chosen entry and is never displayed. Values are set through
 * chainable with-methods and applied in bindView. unbindView clears both texts and hides the
 * description again before the holder is reused.
 */
package studio.solsanor.wasteapp.fastitem;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import studio.solsanor.wasteapp.R;

public class PickerListFastItem extends AbstractItem<PickerListFastItem, PickerListFastItem.ViewHolder> {

    /**
     * Returned by getId so the caller can tell which entry was picked; it is not shown in the row.
     */
    private String mId;
    private String mTitle;
    private String mDescription;

    public PickerListFastItem withId(String id) {
        this.mId = id;
        return this;
    }

    public PickerListFastItem withTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public PickerListFastItem withDescription(String description) {
        this.mDescription = description;
        return this;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        holder.title.setText(mTitle);
        // The description is shown only when non-empty; a null or empty one leaves it as
        // unbindView left it, which is hidden.
        if (!TextUtils.isEmpty(mDescription)) {
            holder.description.setText(mDescription);
            holder.description.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void unbindView(ViewHolder holder) {
        holder.title.setText(null);
        holder.description.setText(null);
        // Hiding here is what lets bindView skip the empty case, so a recycled row never shows an
        // earlier item's description.
        holder.description.setVisibility(View.GONE);
        super.unbindView(holder);
    }

    public String getId() {
        return mId;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_picker_list;
    }

    @Override
    public int getType() {
        // The view id serves as the row type key for the adapter.
        return R.id.item_picker_list;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView description;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
        }
    }
}
