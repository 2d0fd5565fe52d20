/*
 * Lists events by name only in a RecyclerView and passes the tapped row's adapter position to a
 * listener. The list reference is final and no method replaces it. Changes show up only if the
 * caller edits that same list and then calls one of the adapter's notify methods.
 */
package com.velmeno.www.kingsports.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velmeno.www.kingsports.ModalClasses.Event;
import com.velmeno.www.kingsports.R;

import java.util.List;

public class OtherEventsAdapter extends RecyclerView.Adapter<OtherEventsAdapter.OtherEventViewHolder> {

    private final List<Event> events;
    private final Context context;
    private OnListItemClickListener onListItemClickListener;

    public interface OnListItemClickListener {
        void onItemClick(int clickedItemIndex);
    }

    public OtherEventsAdapter(List<Event> events, Context context) {
        this.events = events;
        this.context = context;
    }

    public void setOnListItemClickListener(OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
    }

    @NonNull
    @Override
    public OtherEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the row takes the parent's layout
        // params and RecyclerView adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.other_event_item, parent, false);
        return new OtherEventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OtherEventViewHolder holder, int position) {
        // Binds only the name; live status is not shown in this list.
        holder.eventName.setText(events.get(position).getEventName());
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    class OtherEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView eventName;

        OtherEventViewHolder(@NonNull View itemView) {
            super(itemView);
            eventName = itemView.findViewById(R.id.other_event_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are dropped.
            if (onListItemClickListener != null) {
                // Can be RecyclerView.NO_POSITION (-1) while the data is changing, so the index
                // given to onItemClick is not always a valid list index.
                onListItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
