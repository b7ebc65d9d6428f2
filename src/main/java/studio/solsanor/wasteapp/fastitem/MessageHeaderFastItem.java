/*
 * Chat list row that only sets one TextView from the text given to withText, each time the adapter
 * binds the row.
 */
package studio.solsanor.wasteapp.fastitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import studio.solsanor.wasteapp.R;

/**
 * Chat row with a single centred text: a date header, or a message without a sender.
 */
public class MessageHeaderFastItem extends ChatItem<MessageHeaderFastItem.ViewHolder> {

    private String mText;

    /**
     * Returns the item itself so the text can be set while building the list; text set after
     * binding shows only on the next bind.
     */
    public MessageHeaderFastItem withText(String text) {
        this.mText = text;
        return this;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        holder.text.setText(mText);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_chat_header;
    }

    @Override
    public int getType() {
        // The layout's id doubles as the view type, so the adapter keeps these rows' holders apart
        // from other chat rows.
        return R.id.item_chat_header;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.header_text);
        }
    }
}
