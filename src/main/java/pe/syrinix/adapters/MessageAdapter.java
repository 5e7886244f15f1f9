/*
 * Lists chats in a RecyclerView using item_sms rows, each showing the chat user's full name and
 * the text of the last element in the chat's message list. Rows whose chat is in selecteds are
 * highlighted with the secondary color; the others are made transparent.
 */
package pe.syrinix.adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import pe.syrinix.curabiturtutores.R;
import pe.syrinix.models.Chat;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    /**
     * These initial empty lists are always replaced by the constructor's arguments, so the adapter
     * works on the caller's lists.
     */
    public List<Chat> mDataset = new ArrayList<>();
    public List<Chat> selecteds = new ArrayList<>();

    private Context mContext;
    public MessageAdapter(Context mContext, List<Chat> mDataset, List<Chat> selecteds) {
        this.mContext = mContext;
        this.mDataset = mDataset;
        this.selecteds = selecteds;

    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sms, viewGroup, false);
        return new MessageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageAdapter.ViewHolder viewHolder, int i) {
        Chat mData = mDataset.get(i);
        viewHolder.tvName.setText(mData.getUser().getFull_name());
        // The preview is the message at index size-1. Each chat needs at least one message,
        // because an empty list gives index -1 and get throws.
        viewHolder.tvChat.setText(mData.getMessages().get(
                mData.getMessages().size()-1
        ).getMessage());
        // Membership follows Chat's equals. The else branch clears a highlight left on a recycled
        // row.
        if(selecteds.contains(mDataset.get(i))){
            viewHolder.contentView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.secondaryColor));
        }else{
            viewHolder.contentView.setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.transparent));
        }


    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName,tvChat;
        CircleImageView civProfile;
        ConstraintLayout contentView;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvChat = itemView.findViewById(R.id.tvChat);
            civProfile = itemView.findViewById(R.id.civProfile);
            contentView = itemView.findViewById(R.id.contentView);
        }
    }
}
