/*
 * Shows one avatar image in a list row, using the stored int id directly as a drawable resource id
 * together with an accessibility content description. Both values are set through chainable
 * with-methods and applied in bindView. unbindView clears the image before the view is recycled.
 */
package studio.solsanor.wasteapp.fastitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import studio.solsanor.wasteapp.R;

public class AvatarFastItem extends AbstractItem<AvatarFastItem, AvatarFastItem.AvatarViewHolder> {

    private int mId;
    private String mContentDescription;


    public int getId() {
        return mId;
    }

    public String getContentDescription() {
        return mContentDescription;
    }

    public AvatarFastItem withId(int id) {
        this.mId = id;
        return this;
    }

    public AvatarFastItem withContentDescription(String contentDescription) {
        this.mContentDescription = contentDescription;
        return this;
    }


    @Override
    public void bindView(AvatarViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        // mId must be a valid drawable resource id, since it is passed straight to
        // setImageResource.
        holder.avatar.setImageResource(mId);
        holder.avatar.setContentDescription(mContentDescription);
    }

    @Override
    public void unbindView(AvatarViewHolder holder) {
        // Resource 0 clears the image, so a recycled holder never briefly shows the previous
        // avatar.
        holder.avatar.setImageResource(0);
        super.unbindView(holder);
    }

    @Override
    public AvatarViewHolder getViewHolder(View v) {
        return new AvatarViewHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_avatar_list;
    }

    @Override
    public int getType() {
        // The view id is used as the row's type key, separating avatar rows from other item kinds
        // in the same adapter.
        return R.id.item_avatar_list;
    }

    static class AvatarViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;

        AvatarViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar);
        }
    }

}
