package com.braretix.intelem;

/**
 * 主界面的另一个名字(FragmentFactory.getActivity 使用)
 */
public class TabActivity extends MainActivity {
}
