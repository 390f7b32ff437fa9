/*
 * Hosts three pages (profile, event list and about) in a CustomViewPager with paging turned off,
 * switched by a bottom navigation bar. The bar's items and the pager's pages match by index, so
 * tapping item n shows page n, and both start on 1. Each page change resets the toolbar menu,
 * which only page 0 fills. onOptionsItemSelected handles a logout item by ending the session and
 * returning to the login screen once the server confirms.
 */
package com.selvalin.waseventguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.JsonObject;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.selvalin.waseventguide.Fragments.AboutFragment;
import com.selvalin.waseventguide.Fragments.EventListFragment2;
import com.selvalin.waseventguide.Fragments.ProfileFragment;
import com.selvalin.waseventguide.adapter.FragmentTabsAdapter;
import com.selvalin.waseventguide.api.ApiClient;
import com.selvalin.waseventguide.api.SessionManager;
import com.selvalin.waseventguide.api2.ApiCallback;
import com.selvalin.waseventguide.widget.CustomViewPager;

public class MainActivity extends AppCompatActivity {
	private CustomViewPager pager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
		pager = (CustomViewPager) findViewById(R.id.view_pager);
		pager.setPagingEnabled(false);

		// Set pager`s adapter
		pager.setOffscreenPageLimit(3);
		FragmentTabsAdapter fragmentAdapter = new FragmentTabsAdapter(getSupportFragmentManager());
		// The order of insertion sets page positions 0, 1 and 2, matching the order in which the
		// bottom-bar items are added below.
		fragmentAdapter.addFragment(ProfileFragment.newInstance(0), getString(R.string.bar_profile));
		fragmentAdapter.addFragment(EventListFragment2.newInstance(1), getString(R.string.bar_home));
		fragmentAdapter.addFragment(AboutFragment.newInstance(2), getString(R.string.bar_about));
		pager.setAdapter(fragmentAdapter);

		// Show the profile menu only on the profile page
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if(position==0){
					// Clearing first keeps a second visit to page 0 from adding the menu items
					// twice.
					toolbar.getMenu().clear();
					toolbar.inflateMenu(R.menu.menu_profile);
				}
				else{
					toolbar.getMenu().clear();
      }
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Force to tint the drawable (useful for font with icon for example)
		bottomNavigation.setForceTint(true);

		// Set colors
		bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
		bottomNavigation.setInactiveColor(ContextCompat.getColor(this, android.R.color.white));
		bottomNavigation.setAccentColor(ContextCompat.getColor(this, android.R.color.white));
		bottomNavigation.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
		bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

		AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.bar_profile, R.drawable.ic_person_grey_400_24dp, android.R.color.white);
		AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.bar_home, R.drawable.ic_home_black_48dp, android.R.color.white);
		AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.bar_about, R.drawable.ic_help_white_48dp, android.R.color.white);
		bottomNavigation.addItem(item1);
		bottomNavigation.addItem(item2);
		bottomNavigation.addItem(item3);
		bottomNavigation.setCurrentItem(1);

		// Set listeners
		bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {

			@Override
			public boolean onTabSelected(int position, boolean wasSelected) {
				// The tab position is used directly as the page index.
				pager.setCurrentItem(position);

				return true;
			}
		});
		// Moving from page 0 to page 1 fires onPageSelected, which clears the toolbar menu for the
		// starting page.
		pager.setCurrentItem(1);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Handle presses on the action bar menu items
		switch (menuItem.getItemId()) {
			case R.id.logout:
				ApiClient.createApiService(this)
						.logout(SessionManager.getToken(this))
						.enqueue(new ApiCallback<JsonObject>(MainActivity.this, true, true) {
							@Override
							public void onSuccess(JsonObject jsonObject) {
								// clear session and goto login screen
								SessionManager.clearToken(MainActivity.this);
								Intent i = new Intent(MainActivity.this, ActivityLogin.class);
								// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
								// login screen in the task, and finish closes this one in either
								// case.
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							}

							@Override
							public void onError(JsonObject jsonObject) {

							}
						});
				return true;
		}
		// Any other item falls through to the default handling.
		return super.onOptionsItemSelected(menuItem);
	}
}
