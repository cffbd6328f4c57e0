/*
 * Shows tracking steps as a vertical timeline in a RecyclerView, one row per
 * NithraBookStore_TimeLineModel. getItemViewType asks TimelineView which line shape a position
 * needs from its place in the list. onCreateViewHolder passes that type to the holder so the row's
 * TimelineView is initialised with it once. onBindViewHolder then colours the marker and lines
 * from the model's status and fills in the date and details text.
 */
package com.lorvavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vipulasri.timelineview.TimelineView;
import com.lorvavia.R;
import com.lorvavia.pojoclass.NithraBookStore_TimeLineModel;
import com.lorvavia.supports.NithraBookStore_VectorDrawableUtils;

import java.util.ArrayList;

public class NithraBookStore_TrackAdapter extends RecyclerView.Adapter<NithraBookStore_TrackAdapter.MyViewHolder> {
Context context;
    private ArrayList<NithraBookStore_TimeLineModel> timeLineModels;


    public NithraBookStore_TrackAdapter(Context context,ArrayList<NithraBookStore_TimeLineModel> timeLineModels) {
        this.context = context;
        this.timeLineModels = timeLineModels;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView text_timeline_date, text_timeline_title;
        TimelineView timelineView;
        LinearLayout layout_track;

        /**
         * viewType here is the timeline line type from getItemViewType, not a layout choice;
         * initLine uses it so the first, last and only rows can draw their line ends differently
         * from middle rows.
         */
        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            text_timeline_date = itemView.findViewById(R.id.text_track_date_time);
            text_timeline_title = itemView.findViewById(R.id.text_track_title);
            layout_track = itemView.findViewById(R.id.layout_track);
            timelineView = itemView.findViewById(R.id.timelineView);
            timelineView.initLine(viewType);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The type depends on getItemCount, so a position can change type when the list grows or
        // shrinks: with 3 items position 2 is the last row, with 4 items it is a middle row.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nithra_book_store_activity_product_track_3, parent, false);
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NithraBookStore_TimeLineModel model = timeLineModels.get(position);

        // status "0" draws a red marker, solid red lines and the row at half opacity. Any other
        // status draws a green marker, dashed grey lines and the row at full opacity. The line type
        // passed is the row's own, so the first and last rows keep their open ends. status must
        // not be null.
        if (model.status.equals("0")) {
            holder.timelineView.setEndLineColor(context.getResources().getColor(R.color.nithra_book_store_red), getItemViewType(position));
            holder.timelineView.setStartLineColor(context.getResources().getColor(R.color.nithra_book_store_red), getItemViewType(position));
            // This branch uses the marker drawable untinted and colours it with setMarkerColor,
            // while the other branch builds an already tinted drawable through setMarker.
            holder.timelineView.setMarker(context.getResources().getDrawable(R.drawable.nithra_book_store_ic_marker_active));
            holder.timelineView.setMarkerColor(context.getResources().getColor(R.color.nithra_book_store_red));
            holder.timelineView.setLineStyle(0);
            holder.layout_track.setAlpha(0.5f);
        } else {
            setMarker(holder, R.drawable.nithra_book_store_ic_marker_active, R.color.nithra_book_store_green);
            holder.timelineView.setEndLineColor(context.getResources().getColor(android.R.color.darker_gray), getItemViewType(position));
            holder.timelineView.setStartLineColor(context.getResources().getColor(android.R.color.darker_gray), getItemViewType(position));
            holder.timelineView.setLineStyle(1);
            // Lines, style and alpha are set in both branches because recycled holders keep their
            // previous ones.
            holder.layout_track.setAlpha(1.0f);
        }
        // date must not be null. An empty string hides the date view, and VISIBLE is set again in
        // the other branch because a recycled holder may have been hidden for an earlier row.
        if (!model.date.isEmpty()) {
            holder.text_timeline_date.setVisibility(View.VISIBLE);
            holder.text_timeline_date.setText(model.date);
        } else
            holder.text_timeline_date.setVisibility(View.GONE);

        holder.text_timeline_title.setText(model.details);
    }


    @Override
    public int getItemCount() {
        return timeLineModels.size();
    }

    /**
     * Tints the vector marker with the given colour resource, resolving both through the holder's
     * own view context rather than the adapter's context field.
     */
    private void setMarker(MyViewHolder holder, int drawableResId, int colorFilter) {
        holder.timelineView.setMarker(NithraBookStore_VectorDrawableUtils.getDrawable(holder.itemView.getContext(), drawableResId, ContextCompat.getColor(holder.itemView.getContext(), colorFilter)));
    }
}
