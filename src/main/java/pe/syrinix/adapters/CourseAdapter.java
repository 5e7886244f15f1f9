/*
 * Feeds a RecyclerView with item_course rows, one per Clase in mDataset, each showing the course
 * name with its type and the price with its coin. Each bind also sets the row background from the
 * selecteds list. The screen that owns both lists can therefore mark rows by editing selecteds and
 * asking the adapter to redraw.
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
import pe.syrinix.models.Clase;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.ViewHolder> {
    /**
     * Both lists are kept as given, not copied, so the caller and this adapter share them; after
     * either changes, RecyclerView must be notified before the rows update.
     */
    public List<Clase> mDataset;
    public List<Clase> selecteds;
    private Context mContext;

    public CourseAdapter(Context mContext, List<Clase> mDataset, List<Clase> selecteds) {
        this.mContext=mContext;
        this.mDataset = mDataset;
        this.selecteds = selecteds;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_course, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        Clase mData = mDataset.get(i);

        // The name and type are joined with " / ", so a course Math of type Online reads "Math /
        // Online".
        viewHolder.lblNameCurse.setText(mData.getCourse().getCourse_name()+" / "+mData.getType());
        viewHolder.lblAmountCourse.setText(String.valueOf("S/"+mData.getCourse_value()+" - "+mData.getCoin()));
        // Membership follows the model's equals. The else branch is needed because a recycled row
        // keeps the color of the row it last showed.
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
        TextView lblNameCurse,lblAmountCourse;
        ConstraintLayout contentView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.contentView);
            lblNameCurse = itemView.findViewById(R.id.lblNameCurse);
            lblAmountCourse = itemView.findViewById(R.id.lblAmountCourse);
        }
    }
}
