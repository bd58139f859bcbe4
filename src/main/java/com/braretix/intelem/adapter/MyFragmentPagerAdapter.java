/*
 * Supplies pager fragments from FragmentFactory, keyed by a group id and page position. The page
 * count and tab titles come from the varargs titles.
 */
package com.braretix.intelem.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	FragmentFactory factory;
	String[] titles;
	int id;

	/**
	 * Leaves titles null and id 0, so getCount returns -1 and getPageTitle returns null.
	 */
	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);

	}

	public MyFragmentPagerAdapter(FragmentManager fm, int id, String... titles) {
		super(fm);
		this.id = id;
		this.titles = titles;
		factory = FragmentFactory.getInstance();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (titles != null && titles.length > 0) {
			// The modulo keeps the index inside the array. Uppercasing uses the default locale.
			return titles[position % titles.length].toUpperCase();
		}
		return null;
	}

	@Override
	public Fragment getItem(int position) {
		// The same id with a different position gives each page of the group its own fragment.
		return FragmentFactory.getFragment(id, position);
	}

	@Override
	public int getCount() {
		if (titles != null && titles.length > 0) {
			return titles.length;
		}
		return -1;
	}
}
