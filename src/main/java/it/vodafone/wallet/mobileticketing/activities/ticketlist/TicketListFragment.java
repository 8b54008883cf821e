/*
 * Shows one group of tickets as a sorted list under a header with the transport company, the city
 * name and the company logo, and opens the purchase screen for a tapped ticket. The parent passes
 * the group and city name as fragment arguments. onActivityCreated sorts the tickets, binds them
 * to TicketAdapter and fills the header from the first ticket. TicketAdapter recycles rows through
 * a view holder and gives each row the image of its ticket type from TicketCache. A tap on a
 * disabled ticket, or on one whose city is disabled, shows a toast and closes the host activity
 * instead.
 */
package it.vodafone.wallet.mobileticketing.activities.ticketlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.activities.purchase.PurchaseTicketActivity;
import it.vodafone.wallet.mobileticketing.model.Ticket;
import it.vodafone.wallet.mobileticketing.model.TicketType;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a fragment that shows the tickets of one ticket type.
 */
public class TicketListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Created in onActivityCreated; item clicks read tickets back from it by position.
     */
    private TicketAdapter ticketAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), MobileTicketingResources.LayoutResources.fragment_ticket_list, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // the views of the fragment can be looked up here
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        List<Ticket> tickets = args.getParcelableArrayList("tickets");
        final String cityName = args.getString("city name");

        // Sorts in place by Ticket's natural ordering; the same list object goes to the adapter,
        // so rows appear in that order.
        Collections.sort(tickets);

        ticketAdapter = new TicketAdapter(tickets);

        // The company text and the logo come from the first ticket of the group only.
        if (getView() != null) {
            ((TextView)getView().findViewById(MobileTicketingResources.IdResources.tvCompany_ticketListFragment))
                .setText(tickets.get(0).getTransportCompany() + "\n\n" + cityName);

            ListView lstTickets = (ListView)getView().findViewById(MobileTicketingResources.IdResources.lstTickets_ticketListFragment);
            lstTickets.setOnItemClickListener(TicketListFragment.this);
            lstTickets.setAdapter(ticketAdapter);

            ImageView companyLogo = ((ImageView)getView().findViewById(MobileTicketingResources.IdResources.imgCompany_ticketListFragment));
            // The city icon is shown while the logo loads and when loading fails; the image is
            // cached in memory and on disk.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(MobileTicketingResources.DrawableResources.ic_city)
            .showImageOnFail(MobileTicketingResources.DrawableResources.ic_city)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

            ImageLoader.getInstance().displayImage(
                tickets.get(0).getCompanyLogoUrl(),
                companyLogo,
                options
            );
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Clicks are ignored unless the fragment is attached, so getActivity() is not null.
        if (isAdded() && getActivity() != null) {
            // We switch to a payment activity
            Ticket ticket = (Ticket)ticketAdapter.getItem(index);
            final Context appContext = getActivity().getApplicationContext();

            // The city is looked up in the cache again at click time, so the ticket's own flag and
            // its city's flag must both be enabled to proceed.
            if (ticket.isEnabled() && TicketCache.getInstance(appContext).findCity(ticket.getCityId()).isEnabled()) {
                Intent intent = new Intent(getActivity(), PurchaseTicketActivity.class);
                intent.putExtra("ticket id", ticket.getId());
                intent.putExtra("city id", ticket.getCityId());
                startActivity(intent);
            } else {
                Toast.makeText(appContext, MobileTicketingResources.StringResources.this_ticket_is_not_available, Toast.LENGTH_LONG).show();
                // Closing the host activity takes the user out of the whole ticket list, not just
                // this tab.
                getActivity().finish();
            }
        }
    }

    public class TicketAdapter extends BaseAdapter {

        private List<Ticket> tickets;

        public TicketAdapter(List<Ticket> tickets) {
            // A null list becomes an empty one so getCount returns 0 instead of throwing.
            if (tickets == null)
                this.tickets = new ArrayList<Ticket>();
            else
                this.tickets = tickets;
        }

        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Object getItem(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the ticket ids, so the id passed to onItemClick matches the ticket.
            return tickets.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TicketViewHolder holder;
            // New rows are inflated and their child views cached in a holder stored as the view
            // tag; recycled rows reuse that holder and skip the lookups.
            if (convertView == null) {
                holder = new TicketViewHolder();

                convertView = View.inflate(getActivity(), MobileTicketingResources.LayoutResources.row_ticket, null);
                holder.image = (ImageView) convertView
                    .findViewById(MobileTicketingResources.IdResources.imgTicket_ticketRow);

                holder.name = (TextView) convertView
                    .findViewById(MobileTicketingResources.IdResources.tvName_ticketRow);

                holder.description = (TextView) convertView
                    .findViewById(MobileTicketingResources.IdResources.tvDescription_ticketRow);

                convertView.setTag(holder);
            } else {
                holder = (TicketViewHolder) convertView.getTag();
            }

            final Ticket ticket = tickets.get(position);

            holder.name.setText(ticket.getTicketShortName());
            holder.description.setText(ticket.getTicketShortDescription());

            final String ticketTypeId = ticket.getTicketType();
            // The type is looked up in the cache each time a row is bound, including for recycled
            // rows.
            final TicketType type = TicketCache.getInstance(getActivity()).getTicketType(ticketTypeId);

            // Without a known type the row shows the default image, not a recycled row's.
            if (type != null) {
                // the ticket shows the image of its type
                final String imgUrl = type.getImageUrl();
                DisplayImageOptions options =
                    new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .showImageOnFail(MobileTicketingResources.DrawableResources.ic_ticket_default)
                        .showImageOnLoading(MobileTicketingResources.DrawableResources.ic_ticket_default)
                        .build();
                ImageLoader.getInstance().displayImage(imgUrl, holder.image, options);
            } else {
                holder.image.setImageResource(MobileTicketingResources.DrawableResources.ic_ticket_default);
            }

            return convertView;
        }

        /**
         * Caches the three child views of one row so binding does not search the row again.
         */
        private class TicketViewHolder {

            public ImageView image;
            public TextView name, description;

        }
    } // end of inner class
}
