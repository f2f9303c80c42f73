/*
 * Shows the saved addresses as a RecyclerView list of their formatted text, in one of two modes.
 * In normal mode each row shows a delete button, and tapping a row reports its position to the
 * ForecastClickListener. Confirming a delete removes that single address from the list and from
 * Preference storage. In edit mode the delete buttons are hidden, tapping a row toggles its
 * selection, and selected rows are highlighted. A confirmed delete then removes every selected
 * address from storage by its text and notifies LocationChangeListener, leaving the shown list as
 * it is.
 */
package com.cyleto.mobile.weather.radar.widget.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.database.Preference;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.ForecastClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide the UI where the user can change address
 */

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.LocationViewHolder> {

    private Context context;

    private ArrayList<Address> addresses = new ArrayList<>();

    private ForecastClickListener listener;

    private LocationChangeListener callback;

    /**
     * Holds formatted address strings, not positions, so two rows with the same text are selected
     * and highlighted together.
     */
    private List<String> selectedAddresses = new ArrayList<>();

    private boolean editMode = false;

    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private ImageView deleteButton;
        private LinearLayout container;

        public LocationViewHolder(View view) {
            super(view);
            addressText = view.findViewById(R.id.tvInfoLocation);
            deleteButton = view.findViewById(R.id.ivDelete);
            container = view.findViewById(R.id.ll_my_location);
        }
    }

    public LocationListAdapter(Context context, ArrayList<Address> addresses, boolean editMode, ForecastClickListener listener, LocationChangeListener callback) {
        this.context = context;
        this.addresses = addresses;
        this.editMode = editMode;
        this.listener = listener;
        this.callback = callback;
    }

    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * The given list is kept by reference; setEditMode later calls clear() on that same list.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * Switching in either direction drops the whole selection and rebinds every row.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        this.selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return this.selectedAddresses.isEmpty();
    }

    /**
     * Makes the row at index the only selected one.
     */
    public void setSelectedIndex(int index) {
        // Clearing first means the toggle always adds, so this row ends up as the only selection;
        // an index outside the list throws from ArrayList.get.
        selectedAddresses.clear();
        toggleSelection(addresses.get(index).getFormatted_address());
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, final int position) {
        // Recycled holders may still carry the highlight from another row, so the background is
        // reset before the edit-mode check.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));
        if (editMode) {
            holder.deleteButton.setVisibility(View.GONE);
            String formattedAddress = addresses.get(position).getFormatted_address();
            if (selectedAddresses.contains(formattedAddress)) {
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.addressText.setText(addresses.get(position).getFormatted_address());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time; deleteAddress rebinds the following rows
                // so their captured positions shift along with them.
                confirmDelete(position);
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    // The listener is not null-checked on this path.
                    listener.onViewItemSelected(view, position, false);
                }
            }
        });
    }

    private void toggleSelection(String formattedAddress) {
        if (selectedAddresses.contains(formattedAddress)) {
            selectedAddresses.remove(formattedAddress);
        } else {
            selectedAddresses.add(formattedAddress);
        }
        // Every toggle rebinds the whole list, not just the tapped row.
        notifyDataSetChanged();
    }

    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (editMode) {
                    // In edit mode the tapped position is ignored and all selected addresses are
                    // deleted.
                    deleteSelected();
                } else {
                    deleteAddress(position);
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    private void deleteSelected() {
        for (int i = 0; i < selectedAddresses.size(); i++) {
            // Deletes from storage by address text; the addresses list itself is not changed and
            // no notify is sent here.
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }
        selectedAddresses.clear();
        callback.onLocationsChanged();
    }

    private void deleteAddress(int position) {
        // Removes from the list first and then from storage at the same position, so storage order
        // must match list order. The range notify rebinds the rows that follow: after deleting row
        // 1 of 4, the old row 2 becomes row 1 and gets handlers capturing 1.
        addresses.remove(position);
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, addresses.size());
        callback.onLocationsChanged();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public interface LocationChangeListener {
        void onLocationsChanged();
    }
}
