/*
 * Declares one callback method that hands an int id to whoever implements it.
 */
package com.drabera.liekong.interfaces;

/**
 * Fragment 回调接口。
 */
public interface FragmentCallBack {

	public void callbackFun(int id);
	
}
