/*
 * Binds each Experience in mDataset to an item_experience row showing the career as title, the
 * place and a start-to-end date line. The row background switches between the secondary color and
 * transparent depending on whether the item is in selecteds, a list the caller shares and can
 * change.
 */
package pe.syrinix.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pe.syrinix.curabiturtutores.R;
import pe.syrinix.models.Experience;

public class ExperienceAdapter extends RecyclerView.Adapter<ExperienceAdapter.ViewHolder> {
    /**
     * Both lists are the caller's own instances; after changing them, the caller must notify
     * RecyclerView for the rows to redraw.
     */
    public List<Experience> mDataset;
    public List<Experience> selecteds;
    private Context mContext;

    public ExperienceAdapter(Context mContext, List<Experience> mDataset, List<Experience> selecteds) {
        this.mContext=mContext;
        this.mDataset = mDataset;
        this.selecteds = selecteds;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_experience, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        Experience mData = mDataset.get(i);
        viewHolder.txtTitleExp.setText(mData.getCareer());
        viewHolder.txtPlaceExp.setText(mData.getPlace());
        String dateEnd;
        // A null end means the experience is still going, so a start of A gives "A-En curso", and
        // an end of B gives "A-B".
        dateEnd = (mData.getEnd() == null)? "En curso" : mData.getEnd();
        viewHolder.txtDateExp.setText(String.valueOf(
                mData.getStart()+"-"+dateEnd));
        // This is checked on every bind and reset in the else branch, since a recycled row would
        // otherwise keep its previous highlight.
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
        TextView txtTitleExp,txtPlaceExp,txtDateExp;
        ConstraintLayout contentView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtTitleExp = itemView.findViewById(R.id.txtTitleExp);
            txtPlaceExp = itemView.findViewById(R.id.txtPlaceExp);
            txtDateExp = itemView.findViewById(R.id.txtDateExp);
            contentView = itemView.findViewById(R.id.contentView);
        }
    }
}
