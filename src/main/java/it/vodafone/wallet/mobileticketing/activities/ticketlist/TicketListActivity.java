/*
 * Lists the tickets a city offers in ViewPager tabs, one tab per known ticket type that has
 * visible tickets. onCreate reads the city id from the intent and groups the city's visible
 * tickets by the types stored in TicketCache. It then builds a TicketPagerAdapter whose
 * TicketListFragments each receive one group, and loads a clickable banner from the city's main
 * ticket. When the intent carries a "left" extra, the root layout grows from the given screen
 * rectangle to full size. Back press or Up then run the reverse animation before finishing,
 * reusing the start values computed during the open animation.
 */
package it.vodafone.wallet.mobileticketing.activities.ticketlist;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.TransportApp;
import it.vodafone.wallet.mobileticketing.activities.commons.BaseActivity;
import it.vodafone.wallet.mobileticketing.util.Logger;
import it.vodafone.wallet.mobileticketing.model.City;
import it.vodafone.wallet.mobileticketing.model.Ticket;
import it.vodafone.wallet.mobileticketing.model.TicketType;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * After the user selects the transport city we load a list of available tickets,
 * one tab for each known ticket type.
 */
public class TicketListActivity extends BaseActivity {

    private static final String TAG = TicketListActivity.class.getName();

    /**
     * Set in onCreate before the pager adapter and loadBanner are created, both of which read it.
     */
    private City city;
    /**
     * animateOpen records whether the intent supplied card geometry; closing turns true when the
     * close animation starts and is never reset, so repeated Up clicks do nothing.
     */
    private boolean animateOpen, closing;

    /**
     * Offset and scale of the launching card relative to the root layout, computed in the open
     * animation's pre-draw pass and reused as the end state of the close animation.
     */
    private float startTranslationX, startTranslationY, startScaleX, startScaleY;

    /**
     * Assigned only when animateOpen is true, and only the animation methods use it.
     */
    private ViewGroup rootLayout;

    /**
     * Holds one fragment per ticket group, all built in the constructor, with the page title kept
     * at the same index in titles.
     */
    public class TicketPagerAdapter extends FragmentStatePagerAdapter {

        private List<String> titles;
        private List<TicketListFragment> fragments;

        /**
         * titles and tickets are parallel lists: page i shows tickets.get(i) under titles.get(i).
         * Each group is handed to its fragment as a parcelable list together with the city name.
         */
        public TicketPagerAdapter(List<String> titles, List<List<Ticket>> tickets) {
            super(TicketListActivity.this.getSupportFragmentManager());
            this.titles = titles;
            fragments = new ArrayList<TicketListFragment>();
            for (List<Ticket> ts : tickets) {
                TicketListFragment f = new TicketListFragment();
                Bundle args = new Bundle();
                // The cast requires each group to be an ArrayList, which holds because onCreate
                // creates every group as one.
                args.putParcelableArrayList("tickets", (ArrayList<Ticket>) ts);

                // The city name is shown together with the transport company.
                args.putString("city name", city.getName());
                f.setArguments(args);
                fragments.add(f);
            }
        }


        @Override
        public Fragment getItem(int i) {
            // Positions outside the fragment list give null instead of throwing.
            if (fragments.size() > 0 && i < fragments.size())
                return fragments.get(i);
            return null;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position with no matching title gives null, so that tab shows no label.
            if (titles.size() > 0 && position < titles.size())
                return titles.get(position);
            return null;
        }

    }

    /**
     * Once the layout is ready, animates the card from the position and size
     * passed in the intent extras to its full size.
     */
    private void startOpenAnimation() {
        // The listener runs just before the next draw, when the root layout has its measured size
        // and screen position that the scale math needs; it removes itself so it fires only once.
        ViewTreeObserver vto = rootLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    ViewTreeObserver vo = rootLayout.getViewTreeObserver();
                    vo.removeOnPreDrawListener(this);
                    Bundle b = getIntent().getExtras();

                    int[] point = new int[2];
                    rootLayout.getLocationOnScreen(point);

                    // Missing position extras fall back to the layout's own position, giving zero
                    // translation. Example: a 300x200 card at left 100, top 400 over a 1080x1700
                    // root at (0, 75) gives translation (100, 325) and scale about 0.278 by 0.118.
                    startTranslationX = b.getInt("left", point[0]) - point[0];
                    startTranslationY = b.getInt("top", point[1]) - point[1];
                    // A missing width or height extra gives scale 0, so the layout grows from
                    // nothing along that axis.
                    startScaleX = b.getInt("width", 0) / (float) rootLayout.getWidth();
                    startScaleY = b.getInt("height", 0) / (float) rootLayout.getHeight();

                    final int duration =
                    TicketListActivity.this.getResources().getInteger(MobileTicketingResources.IntegerResources.open_card_duration);

                    // A pivot at the top-left corner makes the scaled layout's corner sit exactly
                    // on the translated point, where the card's corner was.
                    rootLayout.setPivotX(0f);
                    rootLayout.setPivotY(0f);
                    rootLayout.setScaleX(startScaleX);
                    rootLayout.setScaleY(startScaleY);
                    rootLayout.setTranslationX(startTranslationX);
                    rootLayout.setTranslationY(startTranslationY);
                    // The property animator is used only on API 12 and above; below that the
                    // layout keeps the start transform and only the fade runs.
                    if (Build.VERSION.SDK_INT >= 12) {
                        rootLayout.animate()
                            .setDuration(duration)
                            .translationX(0f)
                            .translationY(0f)
                            .scaleX(1f)
                            .scaleY(1f);
                    }

                    // now there is an alpha animation
                    ObjectAnimator anim = ObjectAnimator.ofFloat(rootLayout, "alpha", 0f, 1f);
                    // The fade takes three quarters of the duration with integer division, e.g.
                    // 400 ms gives 300 ms, so the content is fully opaque before the move ends.
                    anim.setDuration(duration * 3/4);
                    anim.start();

                    // Returning true lets this frame draw with the start transform already
                    // applied, so the first frame shown is the small card.
                    return true;
                }
            }
        );

    }

    @Override
    public void onBackPressed() {
        // Only activities opened with card geometry animate back; others use the normal back
        // handling.
        if (animateOpen) {
            startCloseAnimation();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reverses the open animation using the saved start values, then finishes after the same
     * duration with no window transition, so the shrink and fade are the only visible exit.
     */
    private void startCloseAnimation() {
        // Set first so the Up handler ignores further clicks while the animation runs;
        // onBackPressed does not check it.
        closing = true;
        // we are ready to move the card
        final int duration =
        TicketListActivity.this.getResources().getInteger(MobileTicketingResources.IntegerResources.open_card_duration);

        rootLayout.setPivotX(0f);
        rootLayout.setPivotY(0f);
        rootLayout.setScaleX(1f);
        rootLayout.setScaleY(1f);
        rootLayout.setTranslationX(0f);
        rootLayout.setTranslationY(0f);
        if (Build.VERSION.SDK_INT >= 12) {
            rootLayout.animate()
                .setDuration(duration)
                .translationX(startTranslationX)
                .translationY(startTranslationY)
                .scaleX(startScaleX)
                .scaleY(startScaleY);
        }

        // now there is an alpha animation
        ObjectAnimator anim = ObjectAnimator.ofFloat(rootLayout, "alpha", 1f, 0f);
        anim.setDuration(duration);
        anim.start();

        // Finishing is timed with a delay equal to the duration; overridePendingTransition(0, 0)
        // suppresses the default exit transition.
        new Handler().postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }, duration
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MobileTicketingResources.LayoutResources.activity_ticket_list);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        hideSettingsAction();
        closing = false;

        // A missing city id stops the activity with an exception.
        long cityId = getIntent().getLongExtra("city id", -1);
        if (cityId == -1) throw new RuntimeException("City ID is -1");

        city = TicketCache.getInstance(getApplicationContext()).findCity(cityId);

        final List<Ticket> simpleList = city.getVisibleTickets();

        // the known ticket types by id
        final Map<String, TicketType> typesMap = TicketCache.getInstance(this).getTicketTypes();

        // Without cached ticket types nothing past this point runs: no tabs, no open animation and
        // no banner.
        if (typesMap != null) {

            // This is the set of our supported ticket types
            final Set<String> knownTypes = typesMap.keySet();

            // HashMap keeps no order, so the tab order follows its key iteration order rather than
            // the order of the tickets.
            Map<String, List<Ticket>> splittedMap = new HashMap<String, List<Ticket>>();
            for (int i=0; i<simpleList.size(); i++) {
                final Ticket t = simpleList.get(i);

                final String type = t.getTicketType();

                // Tickets whose type is not in the cache are logged and left out of every tab.
                if (knownTypes.contains(type)) {
                    if (!splittedMap.containsKey(type)) {
                        Logger.debug(TAG, "New known ticket type -> " + type);
                        splittedMap.put(type, new ArrayList<Ticket>());
                    }
                    splittedMap.get(type).add(t);
                } else {
                    Logger.warn(TAG, "Unknown ticket type -> " + type);
                }
            }

            final List<String> titles = new ArrayList<String>();
            final List<List<Ticket>> tickets = new ArrayList<List<Ticket>>();

            // one tab for each known type that has tickets
            for (String key : splittedMap.keySet()) {
                titles.add(typesMap.get(key).getName());
                tickets.add(splittedMap.get(key));
            }

            PagerTabStrip tabs = (PagerTabStrip)findViewById(MobileTicketingResources.IdResources.tabStrip_ticketListActivity);
            tabs.setTabIndicatorColor(getResources().getColor(MobileTicketingResources.ColorResources.red));

            TicketPagerAdapter a = new TicketPagerAdapter(titles, tickets);
            ((ViewPager)findViewById(MobileTicketingResources.IdResources.pager_ticketListActivity)).setAdapter(a);


            // A "left" extra other than -1 turns on the card animation; the other geometry extras
            // are read later with fallbacks.
            animateOpen = getIntent().getIntExtra("left", -1) != -1;
            if (animateOpen) {
                rootLayout = (ViewGroup) findViewById(MobileTicketingResources.IdResources.lytRoot_ticketListActivity);
                startOpenAnimation();
            }

            // we load the banner (secondary image)
            loadBanner();
        }
    }

    /**
     * Shows the main ticket's secondary image when the device is online and the city has a main
     * ticket; if that ticket also has a secondary URL, the URL is stored as the view tag and
     * opened with ACTION_VIEW on tap.
     */
    private void loadBanner() {
        if (TransportApp.isOnline(this, false)) {
            final Ticket mainTicket = city.getMainTicket();
            if (mainTicket != null) {
                final ImageView secondary = (ImageView)findViewById(MobileTicketingResources.IdResources.imgBanner_ticketListActivity);
                secondary.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(
                    mainTicket.getTicketSecondaryImageUrl(),
                    secondary
                );

                if (mainTicket.getTicketSecondaryUrl() != null) {
                    secondary.setTag(mainTicket.getTicketSecondaryUrl());

                    secondary.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                // Connectivity is checked again at click time, this time with true
                                // as the second argument.
                                if (TransportApp.isOnline(TicketListActivity.this, true)) {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag()));
                                    startActivity(intent);
                                }
                            }
                        }
                    );
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // while the close animation runs, further clicks are ignored
            if (animateOpen) {
                if (!closing) {
                    startCloseAnimation();
                }
            } else {
                // Without card geometry, Up behaves exactly like the back key.
                super.onBackPressed();
            }
            return true;

        default:
            // Other items go to the base class, but the result is always reported as handled.
            super.onOptionsItemSelected(item);
            return true;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A fixed entry is added to the state bundle before the base class saves its own state
        // into it.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
