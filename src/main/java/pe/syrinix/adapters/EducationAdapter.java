/*
 * Binds each Education in mDataset to an item_education row showing the career, the place, a
 * start-to-end date range and a photo from the server. The photo URL is the app's host string
 * followed by the item's url_photo path, and Picasso loads it into the row's image view. Rows
 * found in selecteds get the secondary color on both the row and the image background; other rows
 * get a transparent row background.
 */
package pe.syrinix.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.List;

import pe.syrinix.curabiturtutores.R;
import pe.syrinix.models.Education;

public class EducationAdapter extends RecyclerView.Adapter<EducationAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, and shared with the caller; changes only show after
     * RecyclerView is notified.
     */
    public List<Education> mDataset;
    public List<Education> selecteds;
    private Context mContext;

    public EducationAdapter(Context mContext, List<Education> mDataset, List<Education> selecteds) {
        this.mContext=mContext;
        this.mDataset = mDataset;
        this.selecteds = selecteds;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_education, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        Education mData = mDataset.get(i);

        viewHolder.txtEducation.setText("Carrera: "+mData.getCareer());
        viewHolder.lblPlace.setText(mData.getPlace());

        // A null end marks an ongoing entry: a start of A shows "A- Al Presente", while an end of
        // B gives "A-B".
        if(mData.getEnd() == null){
            viewHolder.lblDate.setText(mData.getStart()+"- Al Presente");
        }else{
            viewHolder.lblDate.setText(mData.getStart()+"-"+mData.getEnd());
        }

        // Without a photo path, the image view only gets the primary color as its background and
        // no image is loaded.
        if(mData.getUrl_photo() != null){
            Uri uri = Uri.parse(mContext.getString(R.string.host)+mData.getUrl_photo());
            Picasso.get().load(uri).into(viewHolder.ivEducation);
        }else{
            viewHolder.ivEducation.setBackgroundColor(ContextCompat.getColor(mContext,R.color.primaryColor));
        }

        // The selection check runs after the photo step, so for selected rows its image and color
        // settings are the last ones applied.
        if(selecteds.contains(mDataset.get(i))){
            viewHolder.ivEducation.setImageURI("");
            viewHolder.contentView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.secondaryColor));
            viewHolder.ivEducation.setBackgroundColor(ContextCompat.getColor(mContext,R.color.secondaryColor));
        }else{
            viewHolder.contentView.setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.transparent));
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivEducation;
        TextView lblPlace,txtEducation,lblDate;
        FrameLayout contentView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivEducation = itemView.findViewById(R.id.ivEducation);
            lblPlace = itemView.findViewById(R.id.lblPlace);
            txtEducation = itemView.findViewById(R.id.txtEducation);
            lblDate = itemView.findViewById(R.id.lblDate);
            contentView = itemView.findViewById(R.id.contentView);

        }
    }
}
