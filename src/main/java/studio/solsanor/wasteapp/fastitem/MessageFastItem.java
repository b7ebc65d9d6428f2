/*
 * Renders one chat message bubble, either the user's own or another participant's. bindView fills
 * the optional avatar and username for others, the text, a picture fetched through Glide with a
 * custom decoder, and for own messages the send state. Bind mostly only switches views to visible
 * and relies on unbindView having hidden and cleared every view, so the two must stay in step when
 * a view is added. An image tag holding the message's local id prevents reloading the same picture
 * into the same view.
 */
package studio.solsanor.wasteapp.fastitem;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.eyalbira.loadingdots.LoadingDots;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropSquareTransformation;
import jp.wasabeef.glide.transformations.MaskTransformation;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.activity.PhotoViewActivity;
import studio.solsanor.wasteapp.glide.module.MessagePictureDecoder;
import studio.solsanor.wasteapp.interfaces.ResendMessageInterface;
import studio.solsanor.wasteapp.model.Message;
import studio.solsanor.wasteapp.parse.ParseCloudManager;
import studio.solsanor.wasteapp.utils.ImageUtils;

public class MessageFastItem extends ChatItem<MessageFastItem.ViewHolder> {

    private static final String TAG = "MessageFastItem";
    private boolean mMe;
    private String mAvatarUrl;
    private Message mMessage;
    private ResendMessageInterface mResendMessageInterface;
    /**
     * Defaults to true so an avatar is drawn unless the caller turns it off.
     */
    private boolean mShowAvatar = true;


    public MessageFastItem withMe(boolean me) {
        this.mMe = me;
        return this;
    }

    public MessageFastItem withAvatarUrl(String avatarUrl) {
        this.mAvatarUrl = avatarUrl;
        return this;
    }

    public MessageFastItem withShowAvatar(boolean showAvatar) {
        this.mShowAvatar = showAvatar;
        return this;
    }

    public MessageFastItem withUsername(String username) {
        return this;
    }

    public MessageFastItem withMessage(Message message) {
        this.mMessage = message;
        return this;
    }

    public MessageFastItem withResendMessageInterface(ResendMessageInterface resendMessageInterface) {
        this.mResendMessageInterface = resendMessageInterface;
        return this;
    }

    @Override
    public int getType() {
        // Type and layout both follow mMe, so the adapter never recycles an own-message holder for
        // another's message or the reverse.
        return mMe ? R.id.item_me : R.id.item_other;
    }

    @Override
    public int getLayoutRes() {
        return mMe ? R.layout.item_chat_mine : R.layout.item_chat_other;
    }

    @Override
    public void bindView(final ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);

        // The avatar block runs only for others' messages with an avatar URL; with mShowAvatar
        // false the views become INVISIBLE, which keeps their space in the layout unlike GONE.
        if (mAvatarUrl != null && !mMe) {
            if (mShowAvatar) {
                ImageUtils.glideProfilePicture(holder.profilePicture, mAvatarUrl);
                holder.profilePicture.setVisibility(View.VISIBLE);

                holder.profilePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                // The username row is shown only when the sender has a non-empty username;
                // otherwise it is hidden and its text cleared.
                if (!TextUtils.isEmpty(mMessage.getSenderPublic().getUsername())) {
                    holder.usernameTextView.setVisibility(View.VISIBLE);
                    holder.usernameTextView.setText(mMessage.getSenderPublic().getUsername());
                } else {
                    holder.usernameTextView.setVisibility(View.GONE);
                    holder.usernameTextView.setText(null);
                }
            } else {
                holder.profilePicture.setVisibility(View.INVISIBLE);
                holder.usernameTextView.setVisibility(View.INVISIBLE);
            }
        }
        // A null text leaves the text view as unbindView left it, which is GONE.
        if (mMessage.getText() != null) {
            holder.text.setText(mMessage.getText());
            holder.text.setVisibility(View.VISIBLE);
        }
        // The picture is loaded only when the view's tag differs from this message's local id;
        // after a load the tag is set to that id, so rebinding the same message to the same view
        // starts no new request.
        if (mMessage.getImageURL() != null && !TextUtils.equals((String) holder.image.getTag(R.id.message_id), mMessage.getLocalId())) {
            holder.image.setVisibility(View.VISIBLE);
            // The decoder gets the default cloud parameters plus this message's server id under
            // chatMessageId, together with the message itself.
            Map<String, Object> params = ParseCloudManager.getDefaultParams();
            params.put("chatMessageId", mMessage.getId());
            MessagePictureDecoder messagePictureDecoder = new MessagePictureDecoder(holder.itemView.getContext(),
                    params,
                    mMessage);
            // The source download is disk cached and read back through the same decoder wrapped as
            // a cache decoder; the image is then cropped square and masked with the mine or other
            // placeholder shape.
            Glide.with(holder.itemView.getContext())
                    .load(mMessage.getImageURL())
                    .asBitmap()
                    .centerCrop()
                    .imageDecoder(messagePictureDecoder)
                    .cacheDecoder(new FileToStreamDecoder<Bitmap>(messagePictureDecoder))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(mMe ? R.drawable.placeholder_image_mine : R.drawable.placeholder_image_other)
                    .transform(new CropSquareTransformation(holder.itemView.getContext()),
                            new MaskTransformation(holder.itemView.getContext(), mMe ? R.drawable.placeholder_image_mine : R.drawable.placeholder_image_other))
                    .crossFade()
                    .into(holder.image);

            // Tagging with the local id rather than the server id lets the check above match the
            // row for a message that has no server id yet.
            holder.image.setTag(R.id.message_id, mMessage.getLocalId());
        }
        // The tap always opens the message bound now, also when the image was not reloaded (a
        // sent message rebinds the row that showed it unsaved).
        if (mMessage.getImageURL() != null) {
            // The listener reads mMessage at tap time and passes its image URL, its id and the
            // type string to the photo viewer.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoViewActivity.startActivity(holder.itemView.getContext(), mMessage.getImageURL(),
                            mMessage.getId(), "type_message");
                }
            });
        }
        // Own messages have three states: not dirty shows neither indicator, dirty and sending
        // shows the loading dots, and dirty but not sending shows the resend button.
        if (mMe) {
            if (!mMessage.isDirty()) {
                holder.loadingDots.setVisibility(View.GONE);
                holder.resend.setVisibility(View.GONE);
                holder.resend.setOnClickListener(null);

            } else if (mMessage.isSending()) {
                holder.loadingDots.setVisibility(View.VISIBLE);
                holder.resend.setVisibility(View.GONE);
                holder.resend.setOnClickListener(null);
            } else {
                holder.loadingDots.setVisibility(View.GONE);
                holder.resend.setVisibility(View.VISIBLE);
                holder.resend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resend is keyed by local id, the one id every message in this row is
                        // tagged with.
                        mResendMessageInterface.resend(mMessage.getLocalId());
                    }
                });
            }
        }
    }

    @Override
    public void unbindView(ViewHolder holder) {
        // Clears the tag so the next bind into this view always reloads its picture.
        holder.image.setImageBitmap(null);
        holder.image.setVisibility(View.GONE);
        holder.image.setOnClickListener(null);
        holder.image.setTag(R.id.message_id, null);
        holder.text.setText(null);
        holder.text.setVisibility(View.GONE);
        holder.topMargin.setVisibility(View.GONE);
        // Only the views each side uses are reset: send state for own rows, avatar and username
        // for others.
        if (mMe) {
            holder.resend.setVisibility(View.GONE);
            holder.resend.setOnClickListener(null);
            holder.loadingDots.setVisibility(View.GONE);
        } else {
            holder.profilePicture.setImageBitmap(null);
            holder.usernameTextView.setText(null);
            holder.profilePicture.setVisibility(View.GONE);
            holder.usernameTextView.setVisibility(View.GONE);
        }
        super.unbindView(holder);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView text;
        private ImageView image;
        private ImageView profilePicture;
        private TextView usernameTextView;
        private View topMargin;
        private ImageView resend;
        private LoadingDots loadingDots;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
            profilePicture = itemView.findViewById(R.id.profile_picture);
            usernameTextView = itemView.findViewById(R.id.profile_username);
            topMargin = itemView.findViewById(R.id.top_margin);
            resend = itemView.findViewById(R.id.resend);
            loadingDots = itemView.findViewById(R.id.loading_dots);
        }
    }

}
