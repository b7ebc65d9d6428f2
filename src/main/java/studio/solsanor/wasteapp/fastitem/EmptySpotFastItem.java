/*
 * Chat list row shown when there is no spot content, holding a single start button. The click
 * listener given to withOnClickListener is attached to the button on bind and detached on unbind,
 * so a recycled view never keeps a listener from an earlier item.
 */
package studio.solsanor.wasteapp.fastitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import java.util.List;

import studio.solsanor.wasteapp.R;

public class EmptySpotFastItem extends ChatItem<EmptySpotFastItem.ViewHolder> {

    private View.OnClickListener mOnClickListener;

    public EmptySpotFastItem withOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
        return this;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        // A null listener here leaves the button with no click handling.
        holder.button.setOnClickListener(mOnClickListener);
    }

    @Override
    public void unbindView(ViewHolder holder) {
        // Detaching the listener lets the holder be reused without firing this item's callback.
        holder.button.setOnClickListener(null);
        super.unbindView(holder);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_empty_spot;
    }

    @Override
    public int getType() {
        return R.id.item_empty_spot;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        Button button;

        public ViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.start_button);
        }
    }
}
