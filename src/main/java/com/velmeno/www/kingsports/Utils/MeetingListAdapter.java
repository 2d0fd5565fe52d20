/*
 * Shows events in a RecyclerView, one row each with the event's name and a live or not-live label,
 * and reports taps to a listener set from outside. updateData swaps the whole list and redraws
 * every row. Each holder passes the tapped row's adapter position, so the listener looks the event
 * up in the list it handed over.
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

public class MeetingListAdapter extends RecyclerView.Adapter<MeetingListAdapter.EventViewHolder> {

    private final Context context;
    /**
     * Not final because updateData replaces it; it must never be null, since getItemCount calls
     * size on it.
     */
    private List<Event> events;
    private OnListItemClickListener onListItemClickListener;

    public interface OnListItemClickListener {
        void onListItemClick(View v, int position);
    }

    public MeetingListAdapter(Context context, List<Event> events) {
        this.context = context;
        this.events = events;
    }

    public void setOnItemClickListener(OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
    }

    public void updateData(List<Event> events) {
        this.events = events;
        // The whole data set is reported as changed, so every visible row is rebound even if only
        // one event differs.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.meeting_list_item, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        Event event = events.get(position);
        holder.eventName.setText(event.getEventName());
        holder.eventStatus.setText(event.getEventLive() ? R.string.event_live : R.string.event_not_live);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView eventName;
        private final TextView eventStatus;

        EventViewHolder(@NonNull View itemView) {
            super(itemView);
            eventName = itemView.findViewById(R.id.event_name);
            eventStatus = itemView.findViewById(R.id.event_status);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is optional; taps before setOnItemClickListener is called are ignored.
            if (onListItemClickListener != null) {
                // getAdapterPosition gives RecyclerView.NO_POSITION (-1) when the row no longer
                // matches the data, for example right after updateData, so a listener can receive
                // -1.
                onListItemClickListener.onListItemClick(v, getAdapterPosition());
            }
        }
    }
}
