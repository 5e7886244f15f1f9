/*
 * Shows each Collection as an item_report row with a date, the amount prefixed by "S/", the course
 * name of its class and its description as title. The date comes from the first entry of the
 * collection's class cycle list. Rows found in selecteds get the secondary color; the others get a
 * transparent background.
 */
package pe.syrinix.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pe.syrinix.curabiturtutores.R;
import pe.syrinix.models.Collection;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {

    /**
     * Shared by reference with the caller, who must notify the adapter after changing them.
     */
    public List<Collection> mDataset;
    public List<Collection> selecteds;
    private Context mContext;

    public ReportAdapter(Context mContext, List<Collection> mDataset, List<Collection> selecteds) {
        this.mContext=mContext;
        this.mDataset = mDataset;
        this.selecteds = selecteds;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_report, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        Collection mData = mDataset.get(i);
        // Requires a non-empty class_cycle list with a non-null date_reserved on its first entry.
        String dateB = mData.getClass_cycle().get(0).getDate_reserved();
        // Only the text before the first space is shown, so "A B" yields "A", and a value with no
        // space is shown whole.
        String[] lblDate = dateB.split(" ");

        viewHolder.tvDate.setText(lblDate[0]);
        viewHolder.tvAmount.setText(String.valueOf("S/"+mData.getAmount()));
        viewHolder.tvCourse.setText(mData.getClase().getCourse().getCourse_name());
        viewHolder.tvTitle.setText(mData.getDescription());
        // Reset in the else branch, because a recycled row would otherwise keep an earlier
        // highlight.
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
        TextView tvDate,tvTitle,tvCourse,tvAmount;
        LinearLayout contentView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.contentView);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvCourse = itemView.findViewById(R.id.tvCourse);
            tvAmount = itemView.findViewById(R.id.tvAmount);
        }
    }

}
