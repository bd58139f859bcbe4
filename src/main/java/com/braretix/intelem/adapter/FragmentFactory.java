/*
 * Maps a screen type and a tab position to a new Fragment instance, and maps a non-empty string to
 * a new TabActivity. getFragment and getActivity are static, so they work without the singleton
 * that getInstance creates lazily through double-checked locking. getFragment builds a new
 * fragment on every call and caches nothing. It falls back to ZrmdFragment whenever the pair has
 * no mapping, so callers never get null.
 */
package com.braretix.intelem.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.braretix.intelem.TabActivity;
import com.braretix.intelem.ui.BandFragment;
import com.braretix.intelem.ui.CanshuWebFragment;
import com.braretix.intelem.ui.CanshuWebFragment2;
import com.braretix.intelem.ui.CgFragment;
import com.braretix.intelem.ui.DZLFragment;
import com.braretix.intelem.ui.DtFragment;
import com.braretix.intelem.ui.FenxiangFragment;
import com.braretix.intelem.ui.FwgjjlFragment;
import com.braretix.intelem.ui.GzsgFragment;
import com.braretix.intelem.ui.HuodongFragment;
import com.braretix.intelem.ui.JFragment;
import com.braretix.intelem.ui.JYDQFragment;
import com.braretix.intelem.ui.JxmdFragment;
import com.braretix.intelem.ui.JxmdFragment2;
import com.braretix.intelem.ui.JxzFragment;
import com.braretix.intelem.ui.JyfkFragment;
import com.braretix.intelem.ui.KaoshiWebFragment;
import com.braretix.intelem.ui.LbFragment;
import com.braretix.intelem.ui.Online_Cyzx_WebFragment;
import com.braretix.intelem.ui.Online_DIY_WebFragment;
import com.braretix.intelem.ui.Online_MSR_WebFragment;
import com.braretix.intelem.ui.Online_OEM_WebFragment;
import com.braretix.intelem.ui.Online_exam_WebFragment;
import com.braretix.intelem.ui.PlFragment;
import com.braretix.intelem.ui.QbFragment;
import com.braretix.intelem.ui.SHLFragment;
import com.braretix.intelem.ui.ShakeFragment;
import com.braretix.intelem.ui.SjtimeFragment;
import com.braretix.intelem.ui.SymdFragment;
import com.braretix.intelem.ui.TjhdFragment;
import com.braretix.intelem.ui.TjjyFragment;
import com.braretix.intelem.ui.TjmdFragment;
import com.braretix.intelem.ui.TuijianFragment;
import com.braretix.intelem.ui.WdfxFragment;
import com.braretix.intelem.ui.WdgzFragment;
import com.braretix.intelem.ui.WebFragment;
import com.braretix.intelem.ui.WebFragment2;
import com.braretix.intelem.ui.WeiduFragment;
import com.braretix.intelem.ui.XiaoshouFragment;
import com.braretix.intelem.ui.XszmWebFragment;
import com.braretix.intelem.ui.YiduFragment;
import com.braretix.intelem.ui.YwcFragment;
import com.braretix.intelem.ui.ZrmdFragment;

public class FragmentFactory {

	/**
	 * The field is volatile so that a thread which sees a non-null factory also sees it fully
	 * constructed, which double-checked locking depends on.
	 */
	private static volatile FragmentFactory factory;
	/**
	 * This lock object is used only inside getFragment.
	 */
	private static final Object mLoc = new Object();

	private FragmentFactory() {

	}

	public static FragmentFactory getInstance() {
		// The outer check skips locking once the instance exists. The inner check stops two
		// threads that both saw null from each creating an instance.
		if (factory == null) {
			synchronized (FragmentFactory.class) {
				if (factory == null) {
					factory = new FragmentFactory();
				}
			}
		}
		return factory;
	}

	public static Activity getActivity(String str) {
		Activity Fragment = null;
		// A null or empty string returns null, since TextUtils.isEmpty treats both as empty; any
		// other string, whatever its content, gives a new TabActivity.
		if (!TextUtils.isEmpty(str)) {
			Fragment = new TabActivity();
		}
		return Fragment;
	}

	/**
	 * 得到当次显示的fragment，未匹配时返回ZrmdFragment
	 * 
	 * @param typeId
	 * @param pstion
	 * @return
	 */
	public static Fragment getFragment(int typeId, int pstion) {
		// Stays null when typeId matches a case but pstion is not listed for it, and the check
		// after the switch handles that case.
		Fragment fragment = null;
		// The lock serializes fragment creation across threads. It is released before the fallback
		// check, which only touches this local variable.
		synchronized (mLoc) {
			switch (typeId) {
			// Types 1 to 6, 9 and 13 map positions 0 to 3; types 10 and 11 map positions 0 to 2;
			// types 7, 8 and 12 map positions 0 and 1.
			case 1:
				if (pstion == 0) {
					fragment = new ZrmdFragment();
				} else if (pstion == 1) {
					fragment = new SymdFragment();
				} else if (pstion == 2) {
					fragment = new WdfxFragment();
				} else if (pstion == 3) {
					fragment = new WdgzFragment();
				}
				break;
			case 2:
				if (pstion == 0) {
					fragment = new DtFragment();
				} else if (pstion == 1) {
					fragment = new PlFragment();
				} else if (pstion == 2) {
					fragment = new ShakeFragment();
				} else if (pstion == 3) {
					fragment = new CgFragment();
				}
				break;
			case 3:
				if (pstion == 0) {
					fragment = new JYDQFragment();
				} else if (pstion == 1) {
					fragment = new QbFragment();// 全部
				} else if (pstion == 2) {
					fragment = new SHLFragment();// 售后量;
				} else if (pstion == 3) {
					fragment = new DZLFragment();
				}
				break;
			case 4:
				if (pstion == 0) {
					fragment = new LbFragment();
				} else if (pstion == 1) {
					fragment = new BandFragment();
				} else if (pstion == 2) {
					fragment = new JFragment();
				} else if (pstion == 3) {
					fragment = new SjtimeFragment();
				}
				break;
			case 5:
				if (pstion == 0) {
					fragment = new WebFragment();
				} else if (pstion == 1) {
					fragment = new CanshuWebFragment();
				} else if (pstion == 2) {
					fragment = new JxmdFragment();
				} else if (pstion == 3) {
					fragment = new XszmWebFragment();
				}
				break;
			case 6:
				if (pstion == 0) {
					fragment = new TuijianFragment();
				} else if (pstion == 1) {
					fragment = new FenxiangFragment();
				} else if (pstion == 2) {
					fragment = new XiaoshouFragment();
				} else if (pstion == 3) {
					fragment = new HuodongFragment();
				}
				break;
			case 7:
				if (pstion == 0) {
					fragment = new JxzFragment();
				} else if (pstion == 1) {
					fragment = new YwcFragment();
				}
				break;
			case 8:
				if (pstion == 0) {
					fragment = new WeiduFragment();
				} else if (pstion == 1) {
					fragment = new YiduFragment();
				}
				break;
			case 9:
				if (pstion == 0) {
					fragment = new WebFragment2();
				} else if (pstion == 1) {
					fragment = new CanshuWebFragment2();
				} else if (pstion == 2) {
					fragment = new JxmdFragment2();
				} else if (pstion == 3) {
					fragment = new KaoshiWebFragment();
				}
				break;
			case 10:
				if (pstion == 0) {
					fragment = new TjmdFragment();
				} else if (pstion == 1) {
					fragment = new TjhdFragment();
				} else if (pstion == 2) {
					fragment = new TjjyFragment();
				}
				break;
			case 11:
				if (pstion == 0) {
					fragment = new GzsgFragment();
				} else if (pstion == 1) {
					fragment = new JyfkFragment();
				} else if (pstion == 2) {
					fragment = new FwgjjlFragment();
				}
				break;
				//在线考试
			case 12:
				// Both positions create a new Online_exam_WebFragment, so the two tabs get
				// separate instances of the same class.
				if (pstion == 0) {
					fragment = new Online_exam_WebFragment();
				} else if (pstion == 1) {
					fragment = new Online_exam_WebFragment();
				} 
				break;
				//创意中心
			case 13:
				if (pstion == 0) {
					fragment = new Online_OEM_WebFragment();
				} else if (pstion == 1) {
					fragment = new Online_DIY_WebFragment();
				} else if (pstion == 2) {
					fragment = new Online_MSR_WebFragment();
				} else if (pstion == 3) {
					fragment = new Online_Cyzx_WebFragment();
				}
				break;
			default:
				// Any typeId outside 1 to 13, such as 0 or 14, lands here whatever pstion is.
				fragment = new ZrmdFragment();
				break;
			}
		}
		// This covers a typeId that is in range with an unmapped pstion. For example,
		// getFragment(7, 2) matches case 7 but neither branch fits, so fragment is still null here
		// and a ZrmdFragment is returned.
		if (fragment == null) {
			fragment = new ZrmdFragment();
		}
		return fragment;
	}
}
